/*
 * Shows a view count and a five-column grid of the users listed as viewers of one video. initData2
 * reads the video id and type from the launching intent and falls back to VOD for the type. When
 * an id is present, initViews calls showProgress and loadViewers, which requests the viewers URL
 * with the id appended. parseViewers accepts only code 1, maps the body to a ViewerEntity and
 * passes it to showViewers, which sets the count text and the grid adapter. dismissProgress is
 * called from onError and from parseViewers.
 */
package com.ralreren.albatross.activity.race;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.adapter.learn.ViewersAdapter;
import com.ralreren.albatross.custom.view.SpacingItemDecoration;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.user.UserEntity;
import com.ralreren.albatross.entity.user.ViewerEntity;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 观看用户
 */
public class ViewedUsersActivity extends BaseActivity {

    private RecyclerView usersView;

    //用户列表
    private ViewersAdapter usersAdapter;

    //观看用户实体对象
    private ViewerEntity viewerEntity;

    private TextView viewCountView;

    private String videoId;
    private String videoType;

    private SpacingItemDecoration spacingDecoration;

    private String TAG = "ViewedUsersActivity";

    @Override
    public void initData2(Bundle savedInstanceState) {

        // A missing video_id stays null, and initViews then skips the request altogether.
        videoId = getIntent().getStringExtra("video_id");
        videoType = getIntent().getStringExtra("video_type");
        // An empty or missing type falls back to VOD.
        if (StringUtils.isEmpty(videoType)) {
            videoType = "VOD";
        }
        // Built once here and added to the grid in initViews.
        spacingDecoration = new SpacingItemDecoration(14, 12, 14, 12);
    }

    @Override
    public int getLayoutId() {
        return R.layout.competition_viewed_users_activity;
    }

    @Override
    public void findViews() {
        usersView = (RecyclerView) findViewById(R.id.view_users);
        viewCountView = (TextView) findViewById(R.id.view_count);
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        setRightVisible(false);
        setMiddleImage(R.drawable.activity_viewer);
        // Five columns, filled vertically.
        usersView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        usersView.addItemDecoration(spacingDecoration);
        if (videoId != null) {
            // The progress started here is dismissed by parseViewers or onError.
            showProgress();
            loadViewers(videoId, videoType);
        }
    }

    @Override
    public void setListeners() {

    }

    private void loadViewers(String vid, String vt) {

        HashMap<String, String> params = new HashMap<>();
        // The id goes both in the params and at the end of the URL.
        params.put("video_type", vt);
        params.put("video_id", vid);

        HttpUtils.request(ApiUrls.VIEWED_USERS_URL + vid, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            private void handleResult(String s) {

                // 请求加载成功,解析数据
                Log.i(TAG, getString(R.string.base_request_success_log));
                // Every success body goes to parseViewers, which handles the empty case itself.
                parseViewers(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

                // String.valueOf turns a null message into "null", because Log.i rejects a null
                // message.
                Log.i(TAG, String.valueOf(throwable.getMessage()));
                // 请求加载失败，隐藏等待框
                dismissProgress();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                // 请求加载取消
                Log.i(TAG, getString(R.string.base_request_cancel_log));
            }

            @Override
            public void onFinished() {
                // 请求加载完毕
                Log.i(TAG, getString(R.string.base_request_finish_log));
            }
        });
    }

    /**
     * 处理观看用户数据
     */
    private void parseViewers(String result) {
        // 判断字符串是否返回了有效数据
        if (StringUtils.isEmpty(result)) {
            // An empty body only hides the progress.
            dismissProgress();
            return;
        }
        try {
            JSONObject object = null;
            object = new JSONObject(result);
            // Any code other than 1 returns early, and the finally block below still dismisses the
            // progress.
            if (object.getInt("code") != 1) {
                return;
            }
            //解析观看用户
            HttpRespObjectEntity<ViewerEntity> mHttpRespObjectEntity = JsonParser.fromJson(result, new TypeToken<HttpRespObjectEntity<ViewerEntity>>() {
            }.getType());
            // Kept in a field as well as being passed to showViewers.
            viewerEntity = mHttpRespObjectEntity.getData();
            if (null != viewerEntity) {
                showViewers(viewerEntity);
                Log.i(TAG, " 观看人数解析成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success, the early return and parse failures alike.
            dismissProgress();
        }
    }

    private void showViewers(ViewerEntity viewerEntity) {
        if (viewerEntity != null) {
            List<UserEntity> datas = viewerEntity.getViewedUsers();
            // A null user list leaves both the count text and the grid untouched.
            if (datas != null) {
                viewCountView.setText(String.valueOf(viewerEntity.getViews()));
                // The adapter is built once from the first list; later calls reuse it and do not
                // pass it the new list.
                if (usersAdapter == null) {
                    usersAdapter = new ViewersAdapter(ViewedUsersActivity.this, datas, ViewersAdapter.DisplayMode.NORMAL, videoId, videoType);
                }
                usersView.setAdapter(usersAdapter);
            }
        }
    }
}
