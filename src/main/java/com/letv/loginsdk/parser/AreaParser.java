package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.AreaBean;

public class AreaParser extends LetvBaseParser<AreaBean> {
    public AreaParser() {
        super(AreaBean.class, false);
    }
}
