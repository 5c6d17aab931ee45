// Stand-in for the Sohu Changyan comment SDK's CyanRequestListener: the result of one request, on the main thread.
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {
    void onRequestSucceeded(T response);

    void onRequestFailed(CyanException e);
}
