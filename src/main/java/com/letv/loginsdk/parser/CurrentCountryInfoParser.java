package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.CurrentCountryInfoBean;

public class CurrentCountryInfoParser extends LetvBaseParser<CurrentCountryInfoBean> {
    public CurrentCountryInfoParser() {
        super(CurrentCountryInfoBean.class, false);
    }
}
