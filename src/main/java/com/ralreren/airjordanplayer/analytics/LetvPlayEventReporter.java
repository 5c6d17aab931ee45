/*
 * Posts a play event. reportPlayEvent turns the details into query parameters, adds them to the
 * test play-event URL and sends the request through Ion.
 */
package com.ralreren.airjordanplayer.analytics;

import android.content.Context;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.google.gson.JsonObject;

public class LetvPlayEventReporter {

    private static final String PLAY_EVEENT_COMMIT_URL_TEST = "http://test.play.example/user/v1/actions/play?caller=1001";
    private static final String PLAY_EVEENT_COMMIT_URL_OFFICIAL = "http://play.example/user/v1/actions/play?caller=1001";
    private String TAG = "LetvPlayEventReporter ";

    private Context mContext;

    public LetvPlayEventReporter(Context context) {
        mContext = context;
    }

    public void reportPlayEvent(LetvPlayEventDetails ped) {
        Multimap map = ped.toMultimap();

        Ion.with(mContext).load(PLAY_EVEENT_COMMIT_URL_TEST).addQueries(map).asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> response) {
                // The callback reads neither e nor response and logs the same line on every
                // completion, failures included.
                Log.w(TAG, "post play event sucess");
            }
        });
    }
}
