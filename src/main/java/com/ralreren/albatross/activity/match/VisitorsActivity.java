/*
 * Shows the users who viewed a video or a teaching resource. handleArguments reads the video id,
 * video type and resource type from the launching intent. initData2 uses the views from initViews
 * and the decoration from handleArguments to set the title, label and a five-column staggered
 * grid, and starts the request when an id is present. The JSON reply goes through parseVisitors to
 * showVisitors, which fills the count label and the adapter. The loading indicator shown before
 * the request is dismissed on error, on an empty reply, and after every parse attempt.
 */
package com.ralreren.albatross.activity.match;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.match.ViewersAdapter;
import com.ralreren.albatross.custom.view.SpaceItemDecoration2;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.entity.user.VisitorBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class VisitorsActivity extends BaseActivity {
    private final String TAG = VisitorsActivity.class.getSimpleName();


    private String videoId;
    private String videoType;
    /**
     * Only the value 1 selects the teaching title and label; any other value, including the
     * default 0 when the extra is absent, selects the match wording.
     */
    private int resourceType;
    private RecyclerView recyclerView;
    private TextView viewCount,content;
    private SpaceItemDecoration2 itemDecoration;
    private VisitorBean visitorBean;
    private ViewersAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.match_viewed_users_activity;
    }

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        videoId = getIntent().getStringExtra("video_id");
        videoType = getIntent().getStringExtra("video_type");
        resourceType = getIntent().getIntExtra("resource_type", 0);
        // Built once here and attached to the grid in initData2, so the grid gets a single
        // decoration.
        itemDecoration = new SpaceItemDecoration2(14, 12, 14, 12);
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.view_users);
        viewCount = (TextView) findViewById(R.id.view_count);
        content = (TextView) findViewById(R.id.content);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setRightVisible(false);
        setMiddleText(resourceType== 1 ?getString(R.string.title_teach_visitor):getString(R.string.title_match_visitor));
        // A resourceType of 1 takes priority over videoType; otherwise equals is called on the
        // constant, so a null videoType falls through to the last branch.
        if(resourceType == 1){
            content.setText("\u548c\u4f60\u4e00\u8d77\u5b66");
        }else if("LIVE".equals(videoType)){
            content.setText("\u4eba\u540c\u65f6\u89c2\u770b\u6bd4\u8d5b");
        }else{
            content.setText("\u4eba\u89c2\u770b\u4e86\u6bd4\u8d5b");
        }
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(itemDecoration);
        // Without a video id no request is made, the loader is never shown, and the grid stays
        // empty.
        if (videoId != null) {
            showLoading();
            requestVisitors(videoId, videoType);
        }
    }

    private void requestVisitors(String videoId, String videoType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_type", videoType);
        params.put("video_id", videoId);
        // The id is sent both as a URL suffix and as a request parameter; onSuccess leaves the
        // loader alone because parseVisitors dismisses it.
        HttpUtils.request(ApiUrls.videoStatsUrlPrefix + videoId, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, getString(R.string.base_request_success_log));
                parseVisitors(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null exception message into the text "null" before
                // logging.
                Log.i(TAG, String.valueOf(ex.getMessage()));
                dismissLoading();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.i(TAG, getString(R.string.base_request_cancel_log));
            }

            @Override
            public void onFinished() {
                Log.i(TAG, getString(R.string.base_request_finish_log));
            }
        });
    }



    /**
     * An empty reply hides the grid. A reply whose code is not 1, or whose data is null, leaves
     * the grid visible and empty. Malformed JSON or a missing "code" field throws, which hides the
     * grid; finally dismisses the loader in every non-empty case.
     */
    private void parseVisitors(String result) {
        if (StringUtil.isEmpty(result)) {
            hideRecyclerView();
            dismissLoading();
        } else {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.getInt("code");
                if (code == 1) {
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson can
                    // build a VisitorBean inside the data field instead of a plain map.
                    Type type = new TypeToken<HttpRespObjectEntity<VisitorBean>>(){}.getType();
                    HttpRespObjectEntity<VisitorBean> httpRespObjectEntity = GsonUtils.fromJson2(result, type);
                    visitorBean = httpRespObjectEntity.getData();
                    if (visitorBean != null) {
                        showVisitors(visitorBean);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                hideRecyclerView();
            }finally {
                dismissLoading();
            }
        }
    }

    private void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Nothing changes unless the user list is non-null. The adapter is created only once and
     * reused on later calls, and the view count is taken from the bean rather than from the list
     * size.
     */
    private void showVisitors(VisitorBean visitorBean) {
        if (visitorBean != null){
            List<UserBean> viewedUsers = visitorBean.getViewedUsers();
            if (viewedUsers != null) {
                viewCount.setText(String.valueOf(visitorBean.getViews()));
                if (adapter == null)
                    adapter = new ViewersAdapter(this,ViewersAdapter.ViewerStyle.NORMAL);
                adapter.setData(viewedUsers, videoId, videoType, 11);
                recyclerView.setAdapter(adapter);
            }
        }

    }
}
