package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.WXLoginBean;

public class WxLoginParser extends LetvBaseParser<WXLoginBean> {
    public WxLoginParser() {
        super(WXLoginBean.class, false);
    }
}
