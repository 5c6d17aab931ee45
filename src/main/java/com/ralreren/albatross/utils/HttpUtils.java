/*
 * Every public method builds xUtils RequestParams and passes them to x.http().request, wrapping
 * the caller's callback in a typed relay. Most overloads reduce to send, which fixes the method,
 * puts the map into the query string and, when a body is given, marks the content as JSON. The
 * RequestParams overload and upload build their params separately but add the same header. The
 * static deviceInfo is read when each request is built, so requests made before setDeviceInfo go
 * out without the header.
 */
package com.ralreren.albatross.utils;

import com.ralreren.albatross.json.GsonUtils;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Static HTTP calls over xUtils. Map entries go in the query string; a body is sent as JSON
 * (a non-String body is written with GsonUtils). Results are Strings, delivered on the main thread.
 */
public class HttpUtils {

    /**
     * Shared by all requests; while it is null, no X-Device-Info header is added.
     */
    private static String deviceInfo;

    /** Sent as the X-Device-Info header on every request. */
    public static void setDeviceInfo(String info) {
        deviceInfo = info;
    }

    public static Callback.Cancelable get(String url, Callback.CommonCallback callback) {
        return send(HttpMethod.GET, url, null, null, callback);
    }

    public static Callback.Cancelable get(String url, Map<String, ?> params, Callback.CommonCallback callback) {
        return send(HttpMethod.GET, url, params, null, callback);
    }

    public static Callback.Cancelable getWithParams(String url, Map<String, ?> params, Callback.CommonCallback callback) {
        return send(HttpMethod.GET, url, params, null, callback);
    }

    public static Callback.Cancelable requestGet(String url, Map<String, ?> params, Callback.CommonCallback callback) {
        return send(HttpMethod.GET, url, params, null, callback);
    }

    public static Callback.Cancelable requestGetNoParams(String url, Callback.CommonCallback callback) {
        return send(HttpMethod.GET, url, null, null, callback);
    }

    /**
     * Sends the same plain GET as get(url, params, callback); cached results only reach the caller
     * when the callback it passes is a CacheCallback, through relay.
     */
    public static Callback.Cancelable requestWithCache(String url, Map<String, ?> params, Callback.CommonCallback callback) {
        return send(HttpMethod.GET, url, params, null, callback);
    }

    public static Callback.Cancelable request(String url, Callback.CommonCallback callback) {
        return send(HttpMethod.GET, url, null, null, callback);
    }

    public static Callback.Cancelable request(String url, Map<String, ?> params, Callback.CommonCallback callback) {
        return send(HttpMethod.GET, url, params, null, callback);
    }

    /** GET with the caller's own params, sent to url. */
    public static Callback.Cancelable request(String url, RequestParams params, Callback.CommonCallback callback) {
        // Writes the url and the header into the caller's own params object, so those changes stay
        // on it after the call.
        params.setUri(url);
        addDeviceInfo(params);
        return x.http().request(HttpMethod.GET, params, relay(callback));
    }

    /** POST with a JSON body. */
    public static Callback.Cancelable request(String url, Map<String, ?> params, Object body, Callback.CommonCallback callback) {
        // Unlike request(method, url, params, callback), the method here is fixed to POST and body
        // becomes the JSON content.
        return send(HttpMethod.POST, url, params, body, callback);
    }

    public static Callback.Cancelable request(HttpMethod method, String url, Map<String, ?> params, Callback.CommonCallback callback) {
        return send(method, url, params, null, callback);
    }

    public static Callback.Cancelable requestWithMethod(HttpMethod method, String url, Map<String, ?> params, Callback.CommonCallback callback) {
        return send(method, url, params, null, callback);
    }

    public static Callback.Cancelable requestWithBody(String url, Map<String, ?> params, Object body, Callback.CommonCallback callback) {
        return send(HttpMethod.POST, url, params, body, callback);
    }

    public static Callback.Cancelable post(String url, Map<String, ?> params, Callback.CommonCallback callback) {
        // With no body, the map still goes into the query string, not into a form body.
        return send(HttpMethod.POST, url, params, null, callback);
    }

    public static Callback.Cancelable post(String url, Map<String, ?> params, Object body, Callback.CommonCallback callback) {
        return send(HttpMethod.POST, url, params, body, callback);
    }

    public static Callback.Cancelable postJson(String url, Map<String, ?> params, Object body, Callback.CommonCallback callback) {
        return send(HttpMethod.POST, url, params, body, callback);
    }

    public static Callback.Cancelable put(String url, Map<String, ?> params, Object body, Callback.CommonCallback callback) {
        return send(HttpMethod.PUT, url, params, body, callback);
    }

    public static Callback.Cancelable sendJson(String url, Map<String, ?> params, Object body, Callback.CommonCallback callback) {
        // Sends PUT, the same as put.
        return send(HttpMethod.PUT, url, params, body, callback);
    }

    public static Callback.Cancelable delete(String url, Map<String, ?> params, Callback.CommonCallback callback) {
        return send(HttpMethod.DELETE, url, params, null, callback);
    }

    /** Multipart POST: each field is a text part, each file a part named key with its map key as file name. */
    public static Callback.Cancelable upload(String url, Map<String, ?> fields, String key, HashMap<String, File> files,
                                             String mimeType, Callback.CommonCallback callback) {
        RequestParams params = newParams(url, null);
        params.setMultipart(true);
        if (fields != null) {
            for (Map.Entry<String, ?> e : fields.entrySet()) {
                params.addBodyParameter(e.getKey(), e.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                // Every file gets the same part name key, and its map key becomes the file name.
                // For example, key "file" with {"a.jpg": f1, "b.jpg": f2} sends two parts named
                // file, with file names a.jpg and b.jpg.
                params.addBodyParameter(key, e.getValue(), mimeType, e.getKey());
            }
        }
        // The query string stays empty here because newParams was given no map.
        return x.http().request(HttpMethod.POST, params, relay(callback));
    }

    private static Callback.Cancelable send(HttpMethod method, String url, Map<String, ?> query, Object body,
                                            Callback.CommonCallback callback) {
        RequestParams params = newParams(url, query);
        // A null body leaves the request without content, so only the query string carries data.
        if (body != null) {
            params.setAsJsonContent(true);
            // A String body is sent as given, so a caller can pass ready-made JSON; any other
            // object is serialized through GsonUtils.toJson2.
            params.setBodyContent(body instanceof String ? (String) body : GsonUtils.toJson2(body));
        }
        return x.http().request(method, params, relay(callback));
    }

    private static RequestParams newParams(String url, Map<String, ?> query) {
        RequestParams params = new RequestParams(url);
        // Adds the header first, then one query parameter per map entry; a null map adds none.
        addDeviceInfo(params);
        if (query != null) {
            for (Map.Entry<String, ?> e : query.entrySet()) {
                params.addQueryStringParameter(e.getKey(), e.getValue());
            }
        }
        return params;
    }

    private static void addDeviceInfo(RequestParams params) {
        if (deviceInfo != null) {
            params.addHeader("X-Device-Info", deviceInfo);
        }
    }

    /** The caller's callback may be raw; xUtils reads the result type from this typed relay. */
    private static Callback.CommonCallback<String> relay(Callback.CommonCallback callback) {
        // A CacheCallback gets CacheRelay so that its onCache still receives cached results; any
        // other callback gets the plain Relay.
        return callback instanceof Callback.CacheCallback ? new CacheRelay(callback) : new Relay(callback);
    }

    /**
     * Forwards each of the four callback events unchanged to the caller's callback; its only
     * addition is the String type parameter that xUtils reads.
     */
    private static class Relay implements Callback.CommonCallback<String> {
        final Callback.CommonCallback target;

        Relay(Callback.CommonCallback target) {
            this.target = target;
        }

        @Override
        public void onSuccess(String result) {
            target.onSuccess(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            target.onError(ex, isOnCallback);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            target.onCancelled(cex);
        }

        @Override
        public void onFinished() {
            target.onFinished();
        }
    }

    private static class CacheRelay extends Relay implements Callback.CacheCallback<String> {
        CacheRelay(Callback.CommonCallback target) {
            super(target);
        }

        @Override
        public boolean onCache(String result) {
            // Passes the caller's boolean return back to xUtils unchanged.
            return ((Callback.CacheCallback) target).onCache(result);
        }
    }
}
