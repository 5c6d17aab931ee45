/*
 * Profile answer for a user: ids, contact data, avatar addresses in three sizes plus the original,
 * gender, birthday and address. Status is read through getStatus as an int derived from the base
 * bean's text status.
 */
package com.letv.loginsdk.bean;

/** A user's profile (user info by uid). gender: 1 man, 2 woman. */
public class PersonalInfoBean extends LetvBaseBean {
    private String uid;
    private String username;
    private String nickname;
    private String mobile;
    private String email;
    private String picture;
    private String picture200x200;
    private String picture70x70;
    private String picture50x50;
    /**
     * A primitive, so it reads 0 when the answer leaves it out, a value outside the documented 1
     * and 2.
     */
    private int gender;
    private String birthday;
    private String address;

    /**
     * Maps the text status to an int: "1" gives 1, anything else, null included, gives 0.
     */
    public int getStatus() { return succeeded() ? 1 : 0; }
    public String getUid() { return uid; }
    public String getUsername() { return username; }
    public String getNickname() { return nickname; }
    public String getMobile() { return mobile; }
    public String getEmail() { return email; }
    public String getPicture() { return picture; }
    public String getPicture200x200() { return picture200x200; }
    public String getPicture70x70() { return picture70x70; }
    public String getPicture50x50() { return picture50x50; }
    public int getGender() { return gender; }
    public String getBirthday() { return birthday; }
    public String getAddress() { return address; }
}
