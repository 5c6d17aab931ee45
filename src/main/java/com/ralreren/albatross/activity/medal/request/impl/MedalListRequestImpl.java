/*
 * Loads the medal list with a cache-aware GET and hands the parsed list to a MedalListCallback.
 * The anonymous callback keeps the latest body it has seen: first any cached copy, then the
 * network reply. It decides the outcome once, in onFinished. A network error sets the failure
 * flag, so in that case any cached body is discarded and the callback hears onMedalsFailed.
 */
package com.ralreren.albatross.activity.medal.request.impl;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.activity.medal.presenter.MedalListCallback;
import com.ralreren.albatross.activity.medal.request.MedalListRequest;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.medal.MedalEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;

import org.xutils.common.Callback;

public class MedalListRequestImpl implements MedalListRequest {
    private static final String MEDAL_URL = ApiUrls.getApiBase() + "/v1/users/medal";

    @Override
    public void loadMedals(final MedalListCallback callback) {
        HttpUtils.get(MEDAL_URL, new Callback.CacheCallback() {
            // Only onError sets this. Cancellation leaves it false, so onFinished still parses
            // whatever body holds.
            boolean failed = false;
            // Holds the cached text until a non-null network reply replaces it.
            String body = null;

            @Override
            public boolean onCache(Object result) {
                return cacheResult((String) result);
            }

            /**
             * 记录缓存数据，返回 false 以继续请求网络数据
             */
            public boolean cacheResult(String result) {
                if (result != null) {
                    this.body = result;
                }
                return false;
            }

            @Override
            public void onSuccess(Object result) {
                // Overwrites a cached body, so the network reply wins when both arrive.
                storeBody((String) result);
            }

            /**
             * 记录网络请求返回的数据
             */
            public void storeBody(String result) {
                if (result != null) {
                    this.body = result;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                failed = true;
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Parsing waits until here so that a cached body and a later network body are
                // parsed only once, whichever came last.
                if (!failed) {
                    HttpRespNorListEntity<MedalEntity> respEntity = GsonUtils.fromJson2(body, new TypeToken<HttpRespNorListEntity<MedalEntity>>() {
                    }.getType());
                    // A null parse result is reported as failure, the same way as a network error.
                    if (respEntity != null) {
                        callback.onMedalsLoaded(respEntity.getData());
                    } else {
                        callback.onMedalsFailed();
                    }
                } else {
                    callback.onMedalsFailed();
                }
            }
        });
    }
}
