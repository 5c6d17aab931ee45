/*
 * Loads a user's medals over HTTP and passes the parsed list to a MedalCallback. The user id is
 * put into the URL template, and the response string is parsed with Gson into a list wrapper of
 * MedalEntity. A pending flag on each request records whether parsing produced an entity. The
 * request callback's onFinished reports any request that ended without a parsed entity as a
 * failure, followed by a null medal list.
 */
package com.ralreren.albatross.activity.personal.medal.api.impl;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.activity.personal.medal.api.MedalApi;
import com.ralreren.albatross.activity.personal.medal.presenter.MedalCallback;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.medal.MedalEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;

import org.xutils.common.Callback;

public class MedalApiImpl implements MedalApi {
    /**
     * The %s placeholder takes the user id, so id 42 gives the API base followed by
     * /v1/users/42/medal.
     */
    public static final String MEDAL_URL = ApiUrls
            .getApiBase() + "/v1/users/%s/medal";
    @Override
    public void loadMedal(String userId, final MedalCallback callback) {
        HttpUtils.get(String.format(MEDAL_URL,userId),  new Callback.CommonCallback() {
                    // Stays true unless parseResponse gets a non-null entity, so onFinished treats
                    // errors, cancels and unparseable bodies as failures.
                    boolean pending = true;

                    @Override
                    public void onSuccess(Object result) {
                        // The cast assumes the request library delivers the body as a String.
                        parseResponse((String) result);
                    }

                    public void parseResponse(String resultString) {

                        HttpRespNorListEntity<MedalEntity> entity = GsonUtils
                                .fromJson2(resultString, new TypeToken<HttpRespNorListEntity<MedalEntity>>() {
                                }.getType());
                        if (null != entity) {
                            // Cleared before the callback runs, so onFinished skips the failure
                            // path for this request.
                            pending = false;
                            callback.onMedalLoaded(entity.getData());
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
                            // Both calls are made in this order, so a listener first sees the
                            // failure and then an empty load with a null list.
                            callback.onFailure();
                            callback.onMedalLoaded(null);
                        }
                    }
                });
    }
}
