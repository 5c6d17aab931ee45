// Stand-in for the Sohu Changyan comment SDK's Passport: the author of a comment.
package com.sohu.cyan.android.sdk.entity;

public class Passport {
    public String isv_refer_id;
    public String nickname;
    public String img_url;
}
