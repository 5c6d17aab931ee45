package com.ralreren.airjordanplayer.analytics;

import android.content.Context;
import android.util.Log;

import com.a.a.b.f;
import com.a.a.c.p;
import com.a.b.b.b_2;
import com.a.b.i;
import com.a.b.u;
import com.google.gson.JsonObject;

public class LetvPlayEventReporter {

    private static final String PLAY_EVEENT_COMMIT_URL_TEST = "http://test.play.example/user/v1/actions/play?caller=1001";
    private static final String PLAY_EVEENT_COMMIT_URL_OFFICIAL = "http://play.example/user/v1/actions/play?caller=1001";
    private String TAG = "LetvPlayEventReporter ";

    private Context mContext;

    public LetvPlayEventReporter(Context context) {
        mContext = context;
    }

    /**
     * Posts the event's fields to PLAY_EVEENT_COMMIT_URL_TEST.
     */
    public void reportPlayEvent(LetvPlayEventDetails ped) {
        p map = ped.toMultimap();

        b_2.a_2.a_3 ab = (b_2.a_2.a_3) i.a(mContext).b(PLAY_EVEENT_COMMIT_URL_TEST);
        ((b_2.a_2.a_3) ab.b(map)).a().l().a(new f<u<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, u<JsonObject> response) {
                // Logs the same message whether or not e is set; the response is not read.
                Log.w(TAG, "post play event sucess");
            }
        });
    }
}
