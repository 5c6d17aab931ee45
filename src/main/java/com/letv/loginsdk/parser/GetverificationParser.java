package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.GetverificationBean;

public class GetverificationParser extends LetvBaseParser<GetverificationBean> {
    public GetverificationParser() {
        super(GetverificationBean.class, false);
    }
}
