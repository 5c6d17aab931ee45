/*
 * Extends BriefUserBean with profile data (gender, identity flag, email, mobile, signature,
 * introduction, medal and credits), plus a show-following flag and a numeric relation to the
 * logged-in user, and maps to the xUtils table "user". The relation helpers read only
 * relation_with_logined_user. It replaces the parent's parcel handling entirely: its own Parcel
 * constructor and writeToParcel cover every field in one order, and its CREATOR hides the
 * parent's, so UserBean.CREATOR rebuilds a UserBean.
 */
package com.ralreren.albatross.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralreren.albatross.entity.medal.MedalEntity;

import org.xutils.db.annotation.Table;

@Table(name = "user")
public class UserBean extends BriefUserBean implements Parcelable {

    /**
     * For every constant, toString returns the same text as name(). The gender field is a String,
     * and this class never converts it to or from this enum.
     */
    public enum Gender {
        M, F, NA;

        @Override
        public String toString() {
            String gender;
            switch (this) {
                case M:
                    gender = "M";
                    break;
                case F:
                    gender = "F";
                    break;
                case NA:
                default:
                    gender = "NA";
                    break;
            }
            return gender;
        }
    }

    private boolean isShowFollowing;
    private String gender;
    private String is_identify;
    private String email;
    private String mobile;
    private String signature;
    /**
     * The default of -100 is none of 0, 1 or 2, so until a value is set, isFollow, isFans and
     * isFriends all return false.
     */
    private int relation_with_logined_user = -100;
    private String introduction;
    private MedalEntity medal;
    private long credits;

    public MedalEntity getMedal() {
        return medal;
    }

    public void setMedal(MedalEntity medal) {
        this.medal = medal;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getRelation_with_logined_user() {
        return relation_with_logined_user;
    }

    public void setRelation_with_logined_user(int relation_with_logined_user) {
        this.relation_with_logined_user = relation_with_logined_user;
    }

    /**
     * Traced through the three helpers: 0 makes only isFollow true, 1 makes only isFans true, 2
     * makes both isFollow and isFriends true, and any other value makes all three false.
     */
    public boolean isFollow() {
        return relation_with_logined_user == 0 || relation_with_logined_user == 2;
    }

    public boolean isFans() {
        return relation_with_logined_user == 1;
    }

    public boolean isFriends() {
        return relation_with_logined_user == 2;
    }

    public UserBean() {
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIsIdentify() {
        return is_identify;
    }

    public void setIsIdentify(String is_identify) {
        this.is_identify = is_identify;
    }

    public long getCredits() {
        return credits;
    }

    public void setCredits(long credits) {
        this.credits = credits;
    }

    public boolean isShowFollowing() {
        return isShowFollowing;
    }

    public void setShowFollowing(boolean showFollowing) {
        isShowFollowing = showFollowing;
    }

    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    /**
     * This constructor does not call super(in); the implicit BriefUserBean() runs and the
     * inherited fields are assigned here. The read order is a byte, then strings (with gender and
     * is_identify between nickname and username), an int, a string, the medal and a long, and it
     * must mirror writeToParcel exactly or later values are read from the wrong place.
     */
    protected UserBean(Parcel in) {
        // The boolean travels as a byte: true is written as 1, and any non-zero byte reads back as
        // true.
        isShowFollowing = in.readByte() != 0;
        user_id = in.readString();
        avatar_uri = in.readString();
        nickname = in.readString();
        gender = in.readString();
        is_identify = in.readString();
        username = in.readString();
        email = in.readString();
        mobile = in.readString();
        signature = in.readString();
        relation_with_logined_user = in.readInt();
        introduction = in.readString();
        // The medal is read with MedalEntity's class loader. writeParcelable with a null medal
        // writes a null marker, and readParcelable then returns null.
        medal = in.readParcelable(MedalEntity.class.getClassLoader());
        credits = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isShowFollowing ? 1 : 0));
        dest.writeString(user_id);
        dest.writeString(avatar_uri);
        dest.writeString(nickname);
        dest.writeString(gender);
        dest.writeString(is_identify);
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(signature);
        dest.writeInt(relation_with_logined_user);
        dest.writeString(introduction);
        dest.writeParcelable(medal, flags);
        dest.writeLong(credits);
    }
}
