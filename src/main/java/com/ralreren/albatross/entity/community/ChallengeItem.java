/*
 * Stored as rows of the xUtils table "challenge_item" and passed between Android components as a
 * Parcelable. The no-arg constructor serves reflective loading from the table. The Parcel
 * constructor rebuilds an item from the values writeToParcel wrote, in the same order. The id key
 * column is not written to the parcel, so an item rebuilt from a Parcel has a null id.
 */
package com.ralreren.albatross.entity.community;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "challenge_item")
public class ChallengeItem implements Parcelable {
    /**
     * Primary key column via isId; kept in the table but left out of the parcel.
     */
    @Column(name = "id", isId = true)
    private String id;
    @Column(name = "challenge_type")
    private String challenge_type;
    @Column(name = "challenge_id")
    private String challenge_id;
    @Column(name = "challenge_title")
    private String challenge_title;
    @Column(name = "challenge_status")
    private int challenge_status;

    /**
     * Lets the table mapping build instances reflectively before filling the columns.
     */
    public ChallengeItem() {
    }

    /**
     * Reads must follow writeToParcel's order exactly (type, challenge_id, title, status);
     * reordering either side swaps fields silently.
     */
    public ChallengeItem(Parcel parcel) {
        challenge_type = parcel.readString();
        challenge_id = parcel.readString();
        challenge_title = parcel.readString();
        challenge_status = parcel.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChallenge_type() {
        return challenge_type;
    }

    public void setChallenge_type(String challenge_type) {
        this.challenge_type = challenge_type;
    }

    public String getChallenge_id() {
        return challenge_id;
    }

    public void setChallenge_id(String challenge_id) {
        this.challenge_id = challenge_id;
    }

    public String getChallenge_title() {
        return challenge_title;
    }

    public void setChallenge_title(String challenge_title) {
        this.challenge_title = challenge_title;
    }

    public int getChallenge_status() {
        return challenge_status;
    }

    public void setChallenge_status(int challenge_status) {
        this.challenge_status = challenge_status;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(challenge_type);
        parcel.writeString(challenge_id);
        parcel.writeString(challenge_title);
        parcel.writeInt(challenge_status);
    }

    /**
     * Android looks up this field by the exact name CREATOR to unparcel items, so it must stay
     * public, static and named so.
     */
    public static final Parcelable.Creator<ChallengeItem> CREATOR = new Creator<ChallengeItem>() {
        @Override
        public ChallengeItem createFromParcel(Parcel source) {
            return new ChallengeItem(source);
        }

        @Override
        public ChallengeItem[] newArray(int size) {
            return new ChallengeItem[size];
        }
    };
}
