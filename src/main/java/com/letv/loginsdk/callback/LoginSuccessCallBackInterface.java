package com.letv.loginsdk.callback;

import com.letv.loginsdk.bean.LetvBaseBean;

public interface LoginSuccessCallBackInterface {
    void loginSuccessCallBack(LoginSuccessCallBack.LoginSuccessState state, LetvBaseBean bean);
}
