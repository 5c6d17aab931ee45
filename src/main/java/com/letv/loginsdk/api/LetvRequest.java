/*
 * Fluent setters that fill the inherited request fields and return this, so a request is
 * configured in one chained expression before being queued. Each setter replaces its field, so a
 * second call to the same setter overrides the first.
 */
package com.letv.loginsdk.api;

import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.network.volley.toolbox.VolleyNoCache;
import com.letv.loginsdk.parser.LetvBaseParser;

import java.util.Map;

/** Builds a {@link VolleyRequest}: new LetvRequest<>(Bean.class).setUrl(..).setParser(..).setCallback(..).add(). */
public class LetvRequest<T> extends VolleyRequest<T> {

    public LetvRequest(Class<T> type) {
    }

    public LetvRequest<T> setRequestType(RequestManner manner) {
        mManner = manner;
        return this;
    }

    public LetvRequest<T> setUrl(String url) {
        mUrl = url;
        return this;
    }

    public LetvRequest<T> setParser(LetvBaseParser<T> parser) {
        mParser = parser;
        return this;
    }

    public LetvRequest<T> setCallback(SimpleResponse<T> callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Any call, whatever cache is passed, marks the request as not cached; there is no way here to
     * turn that back off.
     */
    public LetvRequest<T> setCache(VolleyNoCache cache) {
        mNoCache = true;
        return this;
    }

    /**
     * Keeps the given map itself as the form body, replacing any earlier map; later changes to
     * that map before sending show up in the request.
     */
    public LetvRequest<T> addPostParams(Map<String, String> params) {
        mPostParams = params;
        return this;
    }
}
