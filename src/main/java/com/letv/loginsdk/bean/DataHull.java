package com.letv.loginsdk.bean;

/** What came back besides the parsed bean: the server's error code and message. */
public class DataHull {
    public int errMsg;
    public String message;
}
