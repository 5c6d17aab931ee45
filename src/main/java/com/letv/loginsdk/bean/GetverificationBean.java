package com.letv.loginsdk.bean;

/** Where to download a captcha image. */
public class GetverificationBean extends LetvBaseBean {
    private String url;

    public String getUrl() { return url; }
}
