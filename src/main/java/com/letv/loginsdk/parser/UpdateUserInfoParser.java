package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.UpdateUserInfoBean;

public class UpdateUserInfoParser extends LetvBaseParser<UpdateUserInfoBean> {
    public UpdateUserInfoParser() {
        super(UpdateUserInfoBean.class, false);
    }
}
