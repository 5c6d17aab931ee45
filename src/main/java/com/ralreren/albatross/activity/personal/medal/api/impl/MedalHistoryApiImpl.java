/*
 * Loads one page of a user's history medals over HTTP and reports it to a HistoryMedalCallback.
 * The user id goes into the URL path, and page and size go in the query map. The response is
 * parsed with Gson into an object wrapper whose data holds the page content and a hasNext flag. A
 * pending flag on each request lets onFinished report a failure when no entity was parsed.
 */
package com.ralreren.albatross.activity.personal.medal.api.impl;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.activity.personal.medal.api.MedalHistoryApi;
import com.ralreren.albatross.activity.personal.medal.presenter.HistoryMedalCallback;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.medal.HistoryMedalEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class MedalHistoryApiImpl implements MedalHistoryApi {
    /**
     * The %s placeholder takes the user id, so id 42 gives the API base followed by
     * /v1/users/42/history-medals.
     */
    public static final String HISTORY_MEDALS_URL = ApiUrls
            .getApiBase() + "/v1/users/%s/history-medals";

    @Override
    public void loadHistoryMedals(String userId, int page, int size, final HistoryMedalCallback callback) {
        // Page and size are sent as decimal strings, so page 0 and size 20 become "0" and "20".
        Map<String,String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        HttpUtils.get(String.format(HISTORY_MEDALS_URL,userId), params,
                new Callback.CommonCallback() {
                    // Cleared only after a non-null parse. onFinished runs after success, error
                    // and cancel alike, and reads this flag to decide whether to report a failure.
                    boolean pending = true;

                    @Override
                    public void onSuccess(Object result) {
                        parseResponse((String) result);
                    }

                    public void parseResponse(String resultString) {

                        HttpRespObjectEntity<CommonEntity<HistoryMedalEntity>> entity = GsonUtils
                                .fromJson2(resultString, new TypeToken<HttpRespObjectEntity<CommonEntity<HistoryMedalEntity>>>() {
                                }.getType());
                        if (null != entity) {
                            pending = false;
                            // The content list and the hasNext flag both come from the data
                            // object. The view uses hasNext to decide whether to advance its page
                            // counter.
                            callback.onHistoryMedalsLoaded(entity.getData().getContent(),entity.getData().getHasNext());

                        }

                    }



                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        //防止出错(如自动解析报错),进行提示
                        if (pending) {
                            // Only onFailure is reported here. No empty page is delivered, so the
                            // view's list keeps what it already showed.
                            callback.onFailure();
                        }
                    }
                });
    }
}
