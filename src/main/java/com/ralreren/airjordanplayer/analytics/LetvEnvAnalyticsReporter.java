package com.ralreren.airjordanplayer.analytics;

import android.content.Context;
import android.util.Log;

import com.a.a.b.f;
import com.a.a.c.p;
import com.a.b.b.b_2;
import com.a.b.i;
import com.a.b.u;
import com.google.gson.JsonObject;

public class LetvEnvAnalyticsReporter {

    private final String BASE_ENV_COMMIT_URL = "http://env.example/env/?";

    private Context mContext;

    private static final String TAG = "utils/AnalyticsReporter";

    public LetvEnvAnalyticsReporter(Context context) {
        mContext = context;
    }

    /**
     * Always returns 0. The request's outcome arrives later in the callback and is only logged.
     */
    public int reportEnv(LetvEnvAnalyticsEventDetails ped) {
        p map = ped.toMultimap();
        b_2.a_2.a_3 ab = (b_2.a_2.a_3) i.a(mContext).b(BASE_ENV_COMMIT_URL);
        ((b_2.a_2.a_3) ab.b(map).b("debug : ", 3)).a().l().a(new f<u<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, u<JsonObject> response) {
                // A null response or null e() is treated as a connection failure. Only status 200
                // counts as success.
                if (response == null || response.e() == null) {
                    Log.e(TAG, "reportEnv() failed! 无法连接服务器。");
                    return;
                }
                if (response.e().b() == 200) {
                    Log.i(TAG, "reportEnv(), ok!");
                } else {
                    Log.e(TAG, "reportEnv(), net error。code=" + response.e().b());
                }
            }
        });

        return 0;
    }
}
