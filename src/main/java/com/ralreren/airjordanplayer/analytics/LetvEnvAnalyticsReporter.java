/*
 * Sends one environment report. reportEnv turns the details into query parameters on a fixed base
 * URL and issues the request through Ion, whose callback only logs the outcome.
 */
package com.ralreren.airjordanplayer.analytics;

import android.content.Context;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;

public class LetvEnvAnalyticsReporter {

    private final String BASE_ENV_COMMIT_URL = "http://env.example/env/?";

    private Context mContext;

    private static final String TAG = "utils/AnalyticsReporter";

    public LetvEnvAnalyticsReporter(Context context) {
        mContext = context;
    }

    public int reportEnv(LetvEnvAnalyticsEventDetails ped) {
        Multimap map = ped.toMultimap();
        // setLogging at level 3, the android.util.Log DEBUG level, turns on Ion's request logging
        // under the "debug : " tag.
        Ion.with(mContext).load(BASE_ENV_COMMIT_URL).addQueries(map).setLogging("debug : ", 3).asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> response) {
                // A null response or null getHeaders() is treated as a connection failure. Only status 200
                // counts as success.
                if (response == null || response.getHeaders() == null) {
                    Log.e(TAG, "reportEnv() failed! 无法连接服务器。");
                    return;
                }
                if (response.getHeaders().code() == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "reportEnv(), ok!");
                } else {
                    Log.e(TAG, "reportEnv(), net error。code=" + response.getHeaders().code());
                }
            }
        });

        // Returns 0 as soon as the request is set up. The result is known only inside the
        // callback, and callers get no signal of it.
        return 0;
    }
}
