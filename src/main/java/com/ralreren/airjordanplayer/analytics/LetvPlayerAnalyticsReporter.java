/*
 * Sends a play event to a statistics endpoint. reportPlay turns the event details into query
 * parameters, hands the request to Ion with a callback, and returns at once without waiting. The
 * callback only logs the outcome, so the caller never learns through this class whether the report
 * arrived.
 */
package com.ralreren.airjordanplayer.analytics;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.HttpURLConnection;

public class LetvPlayerAnalyticsReporter {

    private static final String TAG = "utils/AnalyticsReporter";

    private static final Logger logger = LoggerFactory.getLogger(LetvPlayerAnalyticsReporter.class);

    /**
     * The player.stats.url system property can override the endpoint; otherwise the default is
     * used. It is read once, when the reporter is created.
     */
    private final String BASE_PLAY_COMMIT_URL = System.getProperty("player.stats.url", "http://stats.example/pl/?");

    private Context mContext;

    public LetvPlayerAnalyticsReporter(Context context) {
        mContext = context;
    }

    public int reportPlay(LetvPlayerAnalyticsEventDetails detail) {
        Multimap multimap = detail.toMultimap();
        Ion.with(mContext)
                .load(BASE_PLAY_COMMIT_URL)
                .addQueries(multimap)
                .setLogging("debug : ", 3)
                .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                // A null result, or a null from result.getHeaders(), is logged as a failure to reach the
                // server, and the callback stops there.
                if (result == null || result.getHeaders() == null) {
                    logger.error("reportPlay() failed！无法连接服务器。");
                    return;
                }
                // Any status other than 200, including other 2xx codes, is logged as an error
                // together with the request URI.
                if (result.getHeaders().code() == HttpURLConnection.HTTP_OK) {
                    logger.info("reportPlay(), ok!");
                } else {
                    logger.error("reportPlay(), net error。code=" + result.getHeaders().code() + ", uri=" + result.getRequest().getUri().toString());
                }
            }
        });
        // This is always 0, because the request is still in flight here, so it says nothing about
        // delivery.
        return 0;
    }

}
