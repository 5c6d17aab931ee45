package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.UserBean;

public class UserBeanParser extends LetvBaseParser<UserBean> {
    public UserBeanParser() {
        super(UserBean.class, true);
    }
}
