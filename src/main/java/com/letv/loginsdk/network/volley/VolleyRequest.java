package com.letv.loginsdk.network.volley;

import android.os.Handler;
import android.os.Looper;

import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.network.volley.VolleyResponse.CacheResponseState;
import com.letv.loginsdk.network.volley.VolleyResponse.NetworkResponseState;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.parser.LetvBaseParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One request: runs on a background thread and delivers on the main thread. NETWORK_THEN_CACHE also
 * delivers onCacheResponse after the network answer: the fresh bean, or the last one kept for the URL.
 */
public class VolleyRequest<T> {
    public enum RequestManner {
        NETWORK_ONLY, NETWORK_THEN_CACHE
    }

    /** Daemon workers: a pending request never keeps the process alive. */
    public static final ExecutorService POOL = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "loginsdk-http");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Map<String, Object> CACHE = new HashMap<String, Object>();

    protected String mUrl;
    protected RequestManner mManner = RequestManner.NETWORK_ONLY;
    protected LetvBaseParser<T> mParser;
    protected SimpleResponse<T> mCallback;
    protected Map<String, String> mPostParams;
    protected boolean mNoCache;

    public String getUrl() {
        return mUrl;
    }

    /** Sends the request. */
    public void add() {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final DataHull hull = new DataHull();
                T parsed = null;
                NetworkResponseState state;
                try {
                    String body = HurlStack.perform(mUrl, mPostParams);
                    try {
                        parsed = mParser.parse(body, hull);
                        state = parsed != null ? NetworkResponseState.SUCCESS : NetworkResponseState.RESULT_ERROR;
                    } catch (RuntimeException e) {
                        state = NetworkResponseState.RESULT_ERROR;
                    }
                } catch (IOException e) {
                    state = NetworkResponseState.NETWORK_ERROR;
                    hull.message = String.valueOf(e.getMessage());
                }
                final T result = parsed;
                final NetworkResponseState finalState = state;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result, hull, finalState);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(T result, DataHull hull, NetworkResponseState state) {
        if (mCallback == null) {
            return;
        }
        if (state == NetworkResponseState.NETWORK_ERROR) {
            mCallback.onErrorReport(this, hull.message);
        }
        mCallback.onNetworkResponse(this, result, hull, state);
        if (mManner == RequestManner.NETWORK_THEN_CACHE) {
            T cached = result;
            synchronized (CACHE) {
                if (result != null && !mNoCache) {
                    CACHE.put(mUrl, result);
                } else if (result == null && state == NetworkResponseState.NETWORK_ERROR) {
                    cached = (T) CACHE.get(mUrl);
                }
            }
            mCallback.onCacheResponse(this, cached, hull, cached != null ? CacheResponseState.SUCCESS : CacheResponseState.ERROR);
        }
    }
}
