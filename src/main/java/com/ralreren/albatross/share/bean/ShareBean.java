/*
 * Carries the data for one share action as eight nullable strings and moves it between Android
 * components as a Parcelable. Instances come from the nested Builder, because the no-argument
 * constructor is private, or from CREATOR when a Parcel is read back. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, because strings in a Parcel carry no
 * names.
 */
package com.ralreren.albatross.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareBean implements Parcelable {
    private String id;
    private String url;
    private String pic;
    private String title;
    private String desc;
    private String shareType;
    private String momentNickName;
    private String teachingTag;

    private ShareBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later value into the wrong field.
     */
    protected ShareBean(Parcel in) {
        id = in.readString();
        url = in.readString();
        pic = in.readString();
        title = in.readString();
        desc = in.readString();
        shareType = in.readString();
        momentNickName = in.readString();
        teachingTag = in.readString();
    }

    /**
     * Required by the Parcelable contract; the framework uses it to rebuild single ShareBean
     * objects and arrays of them when unparcelling.
     */
    public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
        @Override
        public ShareBean createFromParcel(Parcel in) {
            return new ShareBean(in);
        }

        @Override
        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The image accessors expose the pic field, and getText/setText below expose desc, so these
     * accessor names differ from the field names that are parcelled.
     */
    public String getImagePath() {
        return pic;
    }

    public void setImagePath(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return desc;
    }

    public void setText(String desc) {
        this.desc = desc;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getMomentNickName() {
        return momentNickName;
    }

    public void setMomentNickName(String momentNickName) {
        this.momentNickName = momentNickName;
    }

    public String getTeachingTag() {
        return teachingTag;
    }

    public void setTeachingTag(String teachingTag) {
        this.teachingTag = teachingTag;
    }

    @Override
    public int describeContents() {
        // Zero because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(pic);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(shareType);
        dest.writeString(momentNickName);
        dest.writeString(teachingTag);
    }

    /**
     * Fills one ShareBean created up front, and each setter returns the Builder for chaining.
     * create() hands out that same instance, so setters called after create() still change the
     * returned bean, and repeated create() calls return one object.
     */
    public static class Builder {
        private ShareBean shareBean = new ShareBean();

        public Builder setId(String id) {
            shareBean.setId(id);
            return this;
        }

        public Builder setUrl(String url) {
            shareBean.setUrl(url);
            return this;
        }

        public Builder setImagePath(String pic) {
            shareBean.setImagePath(pic);
            return this;
        }

        public Builder setTitle(String title) {
            shareBean.setTitle(title);
            return this;
        }

        public Builder setShareType(String shareType) {
            shareBean.setShareType(shareType);
            return this;
        }

        public Builder setMomentNickname(String momentNickname) {
            shareBean.setMomentNickName(momentNickname);
            return this;
        }

        public Builder setTeachingTag(String teachingTag) {
            shareBean.setTeachingTag(teachingTag);
            return this;
        }

        public Builder setText(String text) {
            shareBean.setText(text);
            return this;
        }

        public ShareBean create() {
            return shareBean;
        }
    }
}
