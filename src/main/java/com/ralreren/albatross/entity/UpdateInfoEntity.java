/*
 * Gson model for update information. @SerializedName maps snake_case JSON keys onto camelCase
 * fields, so a Java field can be renamed freely, but changing a key string breaks parsing. Every
 * field is a String with a plain getter and setter, and each stays null when its key is absent.
 */
package com.ralreren.albatross.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateInfoEntity {
    @Expose
    @SerializedName("desc")
    private String desc;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * Kept as the raw text from the JSON; nothing in this class parses or compares versions.
     */
    @Expose
    @SerializedName("version_info")
    private String versionInfo;
    /**
     * Stored as received; no date or time parsing happens here.
     */
    @Expose
    @SerializedName("effect_time")
    private String effectTime;
    /**
     * Both URL fields are held exactly as received and are not checked or rewritten.
     */
    @Expose
    @SerializedName("channel_url")
    private String channelUrl;
    @Expose
    @SerializedName("patch_url")
    private String patchUrl;
    /**
     * A separate key from version_info, also kept as an unparsed string.
     */
    @Expose
    @SerializedName("last_force_version_info")
    private String lastForceVersionInfo;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(String effectTime) {
        this.effectTime = effectTime;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public String getLastForceVersionInfo() {
        return lastForceVersionInfo;
    }

    public void setLastForceVersionInfo(String lastForceVersionInfo) {
        this.lastForceVersionInfo = lastForceVersionInfo;
    }
}
