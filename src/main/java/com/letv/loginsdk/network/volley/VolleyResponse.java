package com.letv.loginsdk.network.volley;

/** How a request ended, from the network and from the cache. */
public class VolleyResponse {
    public enum NetworkResponseState {
        SUCCESS, RESULT_ERROR, RESULT_NOT_UPDATE, NETWORK_ERROR, NETWORK_NOT_AVAILABLE, PRE_FAIL
    }

    public enum CacheResponseState {
        SUCCESS, ERROR
    }
}
