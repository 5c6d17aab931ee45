package com.letv.loginsdk.parser;

import com.google.gson.Gson;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.LetvBaseBean;

/**
 * Reads a sign-in server answer {"status":1|0,"errorCode":n,"message":"..", fields...} into the bean
 * class. A failed answer (status 0) gives no bean unless keepFailed, as login-type answers are read by
 * their status; the hull holds errorCode and message either way.
 */
public class LetvBaseParser<T> {
    private final Class<T> type;
    private final boolean keepFailed;

    public LetvBaseParser(Class<T> type, boolean keepFailed) {
        this.type = type;
        this.keepFailed = keepFailed;
    }

    /** The bean, or null for a failed answer; throws on text that is not JSON. */
    public T parse(String json, DataHull hull) {
        T bean = new Gson().fromJson(json, type);
        if (bean == null) {
            throw new IllegalArgumentException("empty answer");
        }
        LetvBaseBean base = (LetvBaseBean) bean;
        hull.errMsg = base.getErrorCode();
        hull.message = base.getMessage();
        return base.succeeded() || keepFailed ? bean : null;
    }
}
