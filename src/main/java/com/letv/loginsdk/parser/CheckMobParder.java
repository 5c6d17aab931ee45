package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.ChechMobBean;

public class CheckMobParder extends LetvBaseParser<ChechMobBean> {
    public CheckMobParder() {
        super(ChechMobBean.class, true);
    }
}
