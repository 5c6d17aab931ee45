package com.letv.loginsdk.callback;

public interface RegisterShowPersonInfoInterface {
    void showPersonInfo(boolean isShow);
}
