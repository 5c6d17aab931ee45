/*
 * Carries the basic user identity (id, avatar link, nickname and username) both as an xUtils
 * database entity and as an Android Parcelable. writeToParcel and the Parcel constructor move the
 * four strings in one fixed order, and CREATOR rebuilds a BriefUserBean from that stream.
 */
package com.ralreren.albatross.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralreren.albatross.utils.NetworkUtils2;

import org.xutils.db.annotation.Column;

public class BriefUserBean implements Parcelable {

    @Column(name = "user_id", isId = true)
    protected String user_id;
    @Column(name = "avatar_uri")
    protected String avatar_uri;
    @Column(name = "nickname")
    protected String nickname;
    protected String username;

    public BriefUserBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field has to go into both methods at
     * the same position, or every later string is read into the wrong field.
     */
    protected BriefUserBean(Parcel in) {
        user_id = in.readString();
        avatar_uri = in.readString();
        nickname = in.readString();
        username = in.readString();
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getAvatarUri() {
        return avatar_uri;
    }

    public void setAvatarUri(String avatar_uri) {
        this.avatar_uri = avatar_uri;
    }

    /**
     * Returns NetworkUtils2.formatNickname applied to the field rather than the raw value, while
     * writeToParcel writes the raw field.
     */
    public String getNickname() {
        return NetworkUtils2.formatNickname(nickname);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(avatar_uri);
        dest.writeString(nickname);
        dest.writeString(username);
    }

    public static final Creator<BriefUserBean> CREATOR = new Creator<BriefUserBean>() {
        public BriefUserBean createFromParcel(Parcel source) {
            return new BriefUserBean(source);
        }

        public BriefUserBean[] newArray(int size) {
            return new BriefUserBean[size];
        }
    };
}
