/*
 * Performs a GET for one page of users tied to an id and reports the parsed page to a
 * UserListCallback. The anonymous xUtils callback starts out assuming failure. Only a parse that
 * yields a response with non-null data clears that flag. onFinished then reports failure in every
 * other case, including network errors, cancellation and bodies that do not parse.
 */
package com.ralreren.albatross.activity.medal.request.impl;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.activity.medal.presenter.UserListCallback;
import com.ralreren.albatross.activity.medal.request.GrantUsersRequest;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;

import java.util.HashMap;

import org.xutils.common.Callback;

public class GrantUsersRequestImpl implements GrantUsersRequest {
    /**
     * The %s slot receives the id through String.format in loadGrantUsers.
     */
    public static String GRANT_USERS_URL = ApiUrls.getApiBase() + "/v1/users/%s/grant-users";

    @Override
    public void loadGrantUsers(String id, int page, int size, final UserListCallback callback) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Both numbers are sent as text query values; for example, page 2 and size 20 become "2"
        // and "20".
        paramsMap.put("page", String.valueOf(page));
        paramsMap.put("size", String.valueOf(size));
        HttpUtils.get(String.format(GRANT_USERS_URL, id), paramsMap, new Callback.CommonCallback() {
            // Starts true so that errors and cancellation, whose handlers do nothing, still end in
            // onUsersFailed from onFinished.
            boolean failed = true;

            @Override
            public void onSuccess(Object result) {
                parseResponse((String) result);
            }

            public void parseResponse(String result) {
                HttpRespObjectEntity<CommonEntity<UserBean>> respEntity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<UserBean>>>() {
                }.getType());
                // A reply that parses but has no data is treated like a network failure.
                if (respEntity != null && respEntity.getData() != null) {
                    // Cleared before calling back, so onFinished does not report failure on top of
                    // the loaded users.
                    failed = false;
                    callback.onUsersLoaded(respEntity.getData().getContent(), respEntity.getData().getHasNext());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (failed) {
                    callback.onUsersFailed();
                }
            }
        });
    }
}
