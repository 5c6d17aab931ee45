// Stand-in for ShareSDK's PlatformDb: the stored account of a platform; empty, as no sign-in happens.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String platform;

    PlatformDb(String platform) { this.platform = platform; }

    public String getToken() { return null; }
    public String getUserIcon() { return null; }
    public String getUserName() { return null; }
    public String getUserId() { return null; }
    public String getPlatformNname() { return platform; }
}
