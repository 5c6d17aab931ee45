/*
 * Shows a paged grid of users, either those who liked a moment (request type 1) or the
 * participants of a challenge (type 2), in a full-window screen without the title bar. Users
 * passed in the intent are shown at once. Page 0 from the server then replaces them, and each
 * later page is appended. Load-more requests raise pageIndex while hasNextPage is true, and a
 * failed load lowers it again so the same page is retried. Tapping a user opens their moments and
 * closes the list. A touch released above the header also closes it.
 */
package com.ralreren.albatross.activity.personal;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.personal.UserListAdapter;
import com.ralreren.albatross.custom.CustomLoadMoreView;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.community.LikeBean;
import com.ralreren.albatross.entity.user.BriefUserBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.HttpUtils;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private UserListAdapter adapter;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Id of the moment or challenge the users belong to, taken from the intent.
     */
    private String requestId;
    /**
     * Page currently being requested, starting at 0; raised by onLoadMoreRequested and lowered
     * after a failed load.
     */
    private int pageIndex = 0;
    /**
     * Starts false and is set from each successful response; it decides whether a load-more
     * fetches another page or ends.
     */
    private boolean hasNextPage;
    private int requestType = -1; //-1 未定义 1:点赞用户 2:挑战赛参与者
    private ArrayList<BriefUserBean> initialList;
    /**
     * Grid height in pixels from the intent; 0 means the default is computed in initData2.
     */
    private int initialHeight;

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        // The translucent status bar flag is applied only from API 19 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setUseTitleBar(false);
        disableFitsSystemWindows();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Any type other than 1 or 2 gives no title and no requests.
        requestType = getIntent().getIntExtra("request_type", -1);
        requestId = getIntent().getStringExtra("request_id");
        initialList = getIntent().getParcelableArrayListExtra("initial_list");
        initialHeight = getIntent().getIntExtra("initial_height", 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_list;
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_user);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();

        if (initialHeight == 0) {
            // Default height is half the screen height minus 41 dp. Example: 1920 px height at
            // density 3 gives 960 - 123 = 837 px.
            initialHeight = DeviceUtils.getScreenHeight(this) / 2 - DensityUtils.dip2px(this, 41);
        }
        layoutParams.height = initialHeight;
        recyclerView.setLayoutParams(layoutParams);
        initAdapter();
        // Intent-supplied users are shown before the first page arrives; page 0 then replaces
        // them.
        if (initialList != null && initialList.size() > 0) {
            adapter.setNewData(initialList);
        }
        switch (requestType) {
            case 1:
                titleView.setText("点赞好友");
                break;
            case 2:
                titleView.setText("挑战赛参与者");
                break;
        }
        loadUsers();
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initAdapter() {
        // Guarded so the layout manager, listeners and load-more view are set up only once.
        if (adapter == null) {
            adapter = new UserListAdapter(2);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
            adapter.setLoadMoreView(new CustomLoadMoreView());
            adapter.setOnLoadMoreListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The size check keeps a stale position from reading past the data.
                    if (adapter != null && adapter.getData() != null && adapter.getData().size() > position) {
                        ActivityNavigator.goToUserMoments(UserListActivity.this, ((BriefUserBean) adapter.getItem(position)).getUserId());
                        finish();
                    }
                }
            });
        }
    }

    private void loadUsers() {
        switch (requestType){
            case 1:
                loadLikeUsers();
                break;
            case 2:
                loadChallengeParticipants();
                break;
        }
    }

    private void loadChallengeParticipants(){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page", String.valueOf(pageIndex));
        params.put("size", String.valueOf(20));

        // Challenge participants are fetched 20 per page from the challenge URL with the id as a
        // path segment.
        HttpUtils.get(ApiUrls.teachingChallengeUrl+"/"+requestId, params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            // Cleared only by a parsed code-1 response with data, so an error, cancel or bad body
            // all leave it true.
            boolean failed = true;

            public void handleResponse(String resultData) {
                HttpRespObjectEntity<CommonEntity<BriefUserBean>> objectEntity = GsonUtils.fromJson2(resultData, new TypeToken<HttpRespObjectEntity<CommonEntity<BriefUserBean>>>() {
                }.getType());
                if (objectEntity != null && objectEntity.getCode() == 1
                        && objectEntity.getData() != null) {
                    failed = false;
                    hasNextPage = objectEntity.getData().getHasNext();
                    // Page 0 replaces whatever is shown, including intent-supplied users; later
                    // pages are appended.
                    if (pageIndex == 0) {
                        adapter.setNewData(objectEntity.getData().getContent());
                    } else {
                        adapter.addData(objectEntity.getData().getContent());
                    }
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
                    // Undoes the increment so the same page is requested again. Example: loading
                    // page 3 fails, pageIndex drops to 2, and the next load-more asks for 3 again.
                    // Page 0 is never lowered below 0.
                    if (pageIndex > 0) pageIndex--;
                    adapter.loadMoreFail();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });
    }


    private void loadLikeUsers(){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page", String.valueOf(pageIndex));
        params.put("size", String.valueOf(20));
        params.put("sort", "DESC");

        // Likes are fetched 20 per page, newest first, from the moment's favourites URL.
        HttpUtils.get(String.format(ApiUrls.momentFavoritesFormat2, requestId), params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            boolean failed = true;

            public void handleResponse(String resultData) {
                LogOut.debug("result="+resultData);
                HttpRespObjectEntity<CommonEntity<LikeBean>> objectEntity = GsonUtils.fromJson2(resultData, new TypeToken<HttpRespObjectEntity<CommonEntity<LikeBean>>>() {
                }.getType());
                if (objectEntity != null && objectEntity.getCode() == 1
                        && objectEntity.getData() != null) {
                    failed = false;
                    hasNextPage = objectEntity.getData().getHasNext();
                    if (pageIndex == 0) {
                        // Likes are turned into their source users before reaching the adapter,
                        // which holds BriefUserBean items.
                        adapter.setNewData(toBriefUsers(objectEntity.getData().getContent()));
                    } else {
                        adapter.addData(toBriefUsers(objectEntity.getData().getContent()));
                    }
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
                    if (pageIndex > 0) pageIndex--;
                    adapter.loadMoreFail();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });
    }

    /**
     * A null or empty list gives an empty result; each like becomes its source user, in the same
     * order.
     */
    private List<BriefUserBean> toBriefUsers(List<LikeBean> likeBeanList){
        List<BriefUserBean> result = new ArrayList<>();
        if(likeBeanList != null && likeBeanList.size() > 0){
            for (LikeBean likeBean: likeBeanList) {
                result.add(likeBean.getSourceUser());
            }
        }
        return result;
    }


    @Override
    public void onLoadMoreRequested() {
        // The check runs 100 ms later on the view's queue; with no next page the adapter is told
        // that loading has ended.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasNextPage) {
                    pageIndex++;
                    loadUsers();
                } else {
                    adapter.loadMoreEnd();
                }
            }
        }, 100);

    }

    /**
     * Reached only by touches that no view handled; it compares the touch y with the header's top.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int header_top = findViewById(R.id.layout_header).getTop();
        int y = (int) event.getY();
        if(event.getAction() == MotionEvent.ACTION_UP){
            if (y< header_top){
                finish();
            }
        }
        // Every touch reaching the activity is reported as consumed.
        return true;
    }
}
