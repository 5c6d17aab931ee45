package com.letv.loginsdk.bean;

/** The server clock, seconds. */
public class GetServiceDataBean extends LetvBaseBean {
    private long stime;

    public long getStime() { return stime; }
}
