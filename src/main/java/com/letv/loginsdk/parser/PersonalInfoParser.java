package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.PersonalInfoBean;

public class PersonalInfoParser extends LetvBaseParser<PersonalInfoBean> {
    public PersonalInfoParser() {
        super(PersonalInfoBean.class, false);
    }
}
