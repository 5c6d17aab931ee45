package com.letv.loginsdk.callback;

/** Told the new nickname after ModifyNickNameActivity saved it. */
public class ModifyNickNameSuccessCallBack {
    public void modifyNickNameSuccess(String nickName) {
    }
}
