package com.letv.loginsdk.callback;

/** Holds the caller's nickname callback (see LoginSdk.showModifyNicknameDialog). */
public class ModifyNickNameSuccess {
    private static final ModifyNickNameSuccess INSTANCE = new ModifyNickNameSuccess();
    private ModifyNickNameSuccessCallBack mCallBack;

    public static ModifyNickNameSuccess getInstance() {
        return INSTANCE;
    }

    public void setmCallBack(ModifyNickNameSuccessCallBack callBack) {
        mCallBack = callBack;
    }

    public ModifyNickNameSuccessCallBack getmCallBack() {
        return mCallBack;
    }
}
