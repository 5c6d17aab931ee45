/*
 * Holds one medal record as plain fields with getters and setters, and makes it an Android
 * Parcelable so it can be passed in a Bundle or Intent. writeToParcel writes the fields in a fixed
 * order. The protected Parcel constructor reads them back in that same order. CREATOR is the hook
 * the platform calls to run that constructor. Any field added, removed or reordered must change
 * both methods together, or every later field is read from the wrong slot.
 */
package com.ralreren.albatross.entity.medal;

import android.os.Parcel;
import android.os.Parcelable;

public class MedalEntity implements Parcelable {
    private String name;
    private int width;
    private int height;
    private boolean enabled;
    private String user_id;
    private String small_icon_url;
    private boolean is_notice;
    private boolean is_show;
    private String id;
    private String large_icon_url;
    private String thumbnailBaseUri;

    public String getSmall_icon_url() {
        return small_icon_url;
    }

    public void setSmall_icon_url(String small_icon_url) {
        this.small_icon_url = small_icon_url;
    }

    /**
     * Returns the same field as isIs_notice(), so the two accessors are interchangeable; only
     * setIs_notice writes it.
     */
    public boolean is_notice() {
        return is_notice;
    }

    /**
     * Reads the same field as isIs_show(); only setIs_show writes it.
     */
    public boolean is_show() {
        return is_show;
    }


    public MedalEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isIs_notice() {
        return is_notice;
    }

    public void setIs_notice(boolean is_notice) {
        this.is_notice = is_notice;
    }

    public boolean isIs_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    public String getLarge_icon_url() {
        return large_icon_url;
    }

    public void setLarge_icon_url(String large_icon_url) {
        this.large_icon_url = large_icon_url;
    }

    public String getThumbnailBaseUri() {
        return thumbnailBaseUri;
    }

    public void setThumbnailBaseUri(String thumbnailBaseUri) {
        this.thumbnailBaseUri = thumbnailBaseUri;
    }

    /**
     * Returns 0 because no field is a file descriptor, so there is no special content to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // Booleans are written as a single byte, true as 1 and false as 0; the constructor maps
        // any non-zero byte back to true.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.user_id);
        dest.writeString(this.small_icon_url);
        dest.writeByte(this.is_notice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        dest.writeString(this.id);
        dest.writeString(this.large_icon_url);
        dest.writeString(this.thumbnailBaseUri);
    }

    /**
     * Must read in exactly the order writeToParcel writes, so each value comes from the slot it
     * was written to.
     */
    protected MedalEntity(Parcel in) {
        this.name = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.enabled = in.readByte() != 0;
        this.user_id = in.readString();
        this.small_icon_url = in.readString();
        this.is_notice = in.readByte() != 0;
        this.is_show = in.readByte() != 0;
        this.id = in.readString();
        this.large_icon_url = in.readString();
        this.thumbnailBaseUri = in.readString();
    }

    /**
     * Parcel APIs look up this static field by the name CREATOR to rebuild single medals and to
     * size arrays of them, so it must stay public, static and keep that name.
     */
    public static final Creator<MedalEntity> CREATOR = new Creator<MedalEntity>() {
        @Override
        public MedalEntity createFromParcel(Parcel source) {
            return new MedalEntity(source);
        }

        @Override
        public MedalEntity[] newArray(int size) {
            return new MedalEntity[size];
        }
    };
}
