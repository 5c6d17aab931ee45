package com.letv.loginsdk.bean;

/** The device facts sent with a password login. */
public class GSMInfo extends LetvBaseBean {
    public String deviceId;
    public String model;
}
