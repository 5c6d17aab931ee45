package com.ralreren.airjordanplayer.analytics;

import android.content.Context;

import com.a.a.b.f;
import com.a.a.c.p;
import com.a.b.i;
import com.a.b.u;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.HttpURLConnection;

public class LetvPlayerAnalyticsReporter {

    private static final String TAG = "utils/AnalyticsReporter";

    private static final Logger logger = LoggerFactory.getLogger(LetvPlayerAnalyticsReporter.class);

    private final String BASE_PLAY_COMMIT_URL = "http://stats.example/pl/?";

    private Context mContext;

    public LetvPlayerAnalyticsReporter(Context context) {
        mContext = context;
    }

    /**
     * Sends the report asynchronously and always returns 0 at once. The outcome is only logged and
     * never reaches the caller.
     */
    public int reportPlay(LetvPlayerAnalyticsEventDetails detail) {
        p multimap = detail.toMultimap();
        i.a(mContext)
                .b(BASE_PLAY_COMMIT_URL)
                .b(multimap)
                .b("debug : ", 3)
                .a().l().a(new f<u<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, u<JsonObject> result) {
                // A null result, or a null from result.e(), is logged as a failure to reach the
                // server, and the callback stops there.
                if (result == null || result.e() == null) {
                    logger.error("reportPlay() failed！无法连接服务器。");
                    return;
                }
                // Only a value equal to HTTP_OK (200) counts as success. Anything else is logged
                // together with the request URI.
                if (result.e().b() == HttpURLConnection.HTTP_OK) {
                    logger.info("reportPlay(), ok!");
                } else {
                    logger.error("reportPlay(), net error。code=" + result.e().b() + ", uri=" + result.b().d().toString());
                }
            }
        });
        return 0;
    }

}
