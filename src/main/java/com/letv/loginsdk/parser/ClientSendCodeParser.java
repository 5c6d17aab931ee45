package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.ClientSendCodeBean;

public class ClientSendCodeParser extends LetvBaseParser<ClientSendCodeBean> {
    public ClientSendCodeParser() {
        super(ClientSendCodeBean.class, true);
    }
}
