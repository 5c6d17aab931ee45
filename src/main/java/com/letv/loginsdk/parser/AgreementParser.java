package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.AgreementBean;

public class AgreementParser extends LetvBaseParser<AgreementBean> {
    public AgreementParser() {
        super(AgreementBean.class, false);
    }
}
