/*
 * Represents a comment, the users on each side of it and a list of nested replies of the same
 * type, and makes the whole tree Parcelable. writeToParcel writes the seven strings, then the two
 * users, then the reply list. The Parcel constructor reads them in that order and rebuilds replies
 * through this class's own CREATOR, so nested replies are restored the same way at any depth. Both
 * methods must change together when a field changes.
 */
package com.ralreren.albatross.entity.personal;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralreren.albatross.entity.user.UserBean;

import java.util.List;

public class CommentEntity implements Parcelable {
    private String id;
    private String message;
    private String reply_comment_id;
    private String target_comment_id;
    private String time;
    private String type;
    private String uuid;
    private UserBean source_user;
    private UserBean target_user;

    /**
     * Each element is a full CommentEntity, so replies can hold their own replies; a null list and
     * an empty list both survive parcelling as they were.
     */
    private List<CommentEntity> replys;

    public CommentEntity() {
    }

    public UserBean getSource_user() {
        return source_user;
    }

    public void setSource_user(UserBean source_user) {
        this.source_user = source_user;
    }

    public UserBean getTarget_user() {
        return target_user;
    }

    public void setTarget_user(UserBean target_user) {
        this.target_user = target_user;
    }

    public List<CommentEntity> getReplys() {
        return replys;
    }

    public void setReplys(List<CommentEntity> replys) {
        this.replys = replys;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReply_comment_id() {
        return reply_comment_id;
    }

    public void setReply_comment_id(String reply_comment_id) {
        this.reply_comment_id = reply_comment_id;
    }

    public String getTarget_comment_id() {
        return target_comment_id;
    }

    public void setTarget_comment_id(String target_comment_id) {
        this.target_comment_id = target_comment_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // replys is appended through List.toString, which calls toString on each nested comment,
        // so the output grows with the whole reply tree.
        return "CommentEntity{" +
                "id='" + id + '\'' +
                ", message='" + message + '\'' +
                ", reply_comment_id='" + reply_comment_id + '\'' +
                ", target_comment_id='" + target_comment_id + '\'' +
                ", time='" + time + '\'' +
                ", type='" + type + '\'' +
                ", uuid='" + uuid + '\'' +
                ", source_user=" + source_user +
                ", target_user=" + target_user +
                ", replys=" + replys +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.message);
        dest.writeString(this.reply_comment_id);
        dest.writeString(this.target_comment_id);
        dest.writeString(this.time);
        dest.writeString(this.type);
        dest.writeString(this.uuid);
        // writeParcelable records the object's class name before its content so readParcelable can
        // find the matching CREATOR; a null user is written as a marker and read back as null.
        dest.writeParcelable(this.source_user, flags);
        dest.writeParcelable(this.target_user, flags);
        // Writes a count, then each element through its own writeToParcel, which recurses into
        // that reply's replies; a null list is written as -1.
        dest.writeTypedList(this.replys);
    }

    protected CommentEntity(Parcel in) {
        this.id = in.readString();
        this.message = in.readString();
        this.reply_comment_id = in.readString();
        this.target_comment_id = in.readString();
        this.time = in.readString();
        this.type = in.readString();
        this.uuid = in.readString();
        // UserBean's class loader is passed so the platform can load the class named in the
        // parcel.
        this.source_user = in.readParcelable(UserBean.class.getClassLoader());
        this.target_user = in.readParcelable(UserBean.class.getClassLoader());
        // Reads the count written by writeTypedList and builds each reply with CREATOR; the -1
        // marker yields null, so a null list stays null after the round trip.
        this.replys = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<CommentEntity> CREATOR = new Creator<CommentEntity>() {
        @Override
        public CommentEntity createFromParcel(Parcel source) {
            return new CommentEntity(source);
        }

        @Override
        public CommentEntity[] newArray(int size) {
            return new CommentEntity[size];
        }
    };
}
