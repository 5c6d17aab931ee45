package com.letv.loginsdk.bean;

import java.io.Serializable;

/** Base of the sign-in server's answers: status (1 = success), errorCode, message. */
public class LetvBaseBean implements Serializable {
    protected String status;
    protected int errorCode;
    protected String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /** True when the server answered status 1. */
    public boolean succeeded() {
        return "1".equals(status);
    }
}
