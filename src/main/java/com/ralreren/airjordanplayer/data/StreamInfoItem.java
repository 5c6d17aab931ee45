/*
 * One stream entry for a video: a URL plus numeric flags and times. The flags are exposed as
 * booleans that are true only when the stored value is exactly 1, so 0, 2 or -1 all read as false.
 */
package com.ralreren.airjordanplayer.data;

import java.io.Serializable;

public class StreamInfoItem implements Serializable {
    /**
     * This field has a setter but no getter. Callers see it only through canPlay().
     */
    private int code;

    private String url;

    private long prestart;

    private long preend;

    private int isPre;

    private long curTime;

    /**
     * Stored as a long, but getIsPay compares it to 1 in the same way as isPre.
     */
    private long isPay;

    public boolean canPlay() {
        return code == 1;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getPrestart() {
        return prestart;
    }

    public void setPrestart(long prestart) {
        this.prestart = prestart;
    }

    public long getPreend() {
        return preend;
    }

    public void setPreend(long preend) {
        this.preend = preend;
    }

    public boolean isPre() {
        return isPre == 1;
    }

    public void setIsPre(int isPre) {
        this.isPre = isPre;
    }

    public long getCurTime() {
        return curTime;
    }

    public void setCurTime(long curTime) {
        this.curTime = curTime;
    }

    public boolean getIsPay() {
        return isPay == 1;
    }

    public void setIsPay(long isPay) {
        this.isPay = isPay;
    }
}
