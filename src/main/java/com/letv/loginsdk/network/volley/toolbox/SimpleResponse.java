package com.letv.loginsdk.network.volley.toolbox;

import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse.CacheResponseState;
import com.letv.loginsdk.network.volley.VolleyResponse.NetworkResponseState;

/** Request callback with empty defaults; callers override what they need. */
public class SimpleResponse<T> {
    public void onNetworkResponse(VolleyRequest<T> request, T result, DataHull hull, NetworkResponseState state) {
    }

    public void onCacheResponse(VolleyRequest<T> request, T result, DataHull hull, CacheResponseState state) {
    }

    public void onErrorReport(VolleyRequest<T> request, String message) {
    }
}
