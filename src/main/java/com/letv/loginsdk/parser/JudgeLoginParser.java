package com.letv.loginsdk.parser;

import com.letv.loginsdk.bean.JudgeLoginBean;

public class JudgeLoginParser extends LetvBaseParser<JudgeLoginBean> {
    public JudgeLoginParser() {
        super(JudgeLoginBean.class, false);
    }
}
