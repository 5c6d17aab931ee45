package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.GetServiceDataBean;

public class GetServiceDataParser extends LetvBaseParser<GetServiceDataBean> {
    public GetServiceDataParser() {
        super(GetServiceDataBean.class, false);
    }
}
