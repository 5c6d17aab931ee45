/*
 * A serializable holder for the values of one play report: payment, push origin, user id,
 * membership flag and type, the current quality name, and whether the stream was switched. Every
 * string is stored as given, with no parsing or validation.
 */
package com.ralreren.airjordanplayer.data;

import java.io.Serializable;

public class ReportRequest implements Serializable {

    private String payment;

    private String fromPush;

    private String user_id;

    private String isMember;

    private String memberType;

    private String mCurrentQualityName;

    /**
     * Defaults to false until setSwitchStream is called.
     */
    private boolean isSwitchStream;

    public boolean isSwitchStream() {
        return isSwitchStream;
    }

    public void setSwitchStream(boolean switchStream) {
        isSwitchStream = switchStream;
    }

    public String getmCurrentQualityName() {
        return mCurrentQualityName;
    }

    public void setmCurrentQualityName(String mCurrentQualityName) {
        this.mCurrentQualityName = mCurrentQualityName;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getFromPush() {
        return fromPush;
    }

    public void setFromPush(String fromPush) {
        this.fromPush = fromPush;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getIsMember() {
        return isMember;
    }

    public void setIsMember(String isMember) {
        this.isMember = isMember;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    @Override
    public String toString() {
        // Prints only the five string fields for the user, membership and payment. The quality
        // name and switch flag are left out, so they do not appear wherever this text is logged.
        return "ReportRequest{" +
                "payment='" + payment + '\'' +
                ", fromPush='" + fromPush + '\'' +
                ", user_id='" + user_id + '\'' +
                ", isMember='" + isMember + '\'' +
                ", memberType='" + memberType + '\'' +
                '}';
    }
}
