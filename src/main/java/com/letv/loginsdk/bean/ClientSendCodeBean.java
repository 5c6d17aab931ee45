package com.letv.loginsdk.bean;

/** Answer of a code request (SMS or e-mail); status "1" means sent. */
public class ClientSendCodeBean extends LetvBaseBean {
    public String getStatus() { return status; }
}
