/*
 * Shows one user's posted moments in a RecyclerView inside a pull-up scroll view, under a header
 * with that user's nickname and avatar taken from the launching intent. initData reads the extras,
 * and initViews builds the header and adapter and then loads page 0 when a user id is present.
 * Each pull-up increments the shared page counter and calls loadData, whose response goes to
 * parseData. parseData replaces the adapter's data for page 0 and appends it for later pages.
 * showDeleteDialog confirms a deletion, then deleteMoment sends a DELETE request and removes the
 * row from the adapter on success.
 */
package com.ralreren.albatross.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.activity.PhotoActivity;
import com.ralreren.albatross.adapter.mine.MineDynamicAdapter;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.community.ContentEntity;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.ToastUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

public class MineDynamicActivity extends BaseActivity {

    /**
     * Tag for the Log.i calls in parseData and deleteMoment.
     */
    private String TAG = "MineDynamicActivity";

    /**
     * The empty defaults are overwritten in initData by getStringExtra, which gives null when an
     * extra is absent.
     */
    private String userId = "";
    private String nickname = "";
    private String headerUrl = "";
    /**
     * Starts as the empty list handed to the adapter, but parseData reassigns it to each
     * response's page, so afterwards it holds only the latest page rather than the adapter's
     * contents.
     */
    private List<ContentEntity> contentList;
    private MineDynamicAdapter adapter;

    private RecyclerView recyclerView;
    private PullToRefreshScrollView scrollView;
    private View headerView;
    private SimpleDraweeView headerImage;

    /**
     * Zero-based page index sent as "page". It is incremented before each pull-up request and
     * decremented on error, so a failed page is asked for again. For example, page 0 loads, a
     * pull-up sends 1, it fails and page returns to 0, and the next pull-up sends 1 again.
     */
    private int page = 0;
    /**
     * Number of moments requested per page, sent as "size".
     */
    private int pageSize = 5;

    @Override
    public void initData(Bundle savedInstanceState) {
        userId = getIntent().getStringExtra("id");
        nickname = getIntent().getStringExtra("nickname");
        headerUrl = getIntent().getStringExtra("headerurl");
        // The list must exist before initRecyclerView, which passes it to the adapter constructor.
        contentList = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_dynamic;
    }

    @Override
    public void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh_scroll_view);

    }

    @Override
    public void initViews(LayoutInflater inflater) {
        setRightVisible(false);
        setMiddleImage(R.drawable.image_homepage);
        // Only the pull-from-end gesture is enabled, and it drives paging through
        // onPullUpToRefresh.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The header is inflated without a parent and later added to the adapter as a header row,
        // which shifts every data row down by one adapter position.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_mine_dynamic_header, null, false);
        headerImage = (SimpleDraweeView) headerView.findViewById(R.id.header);
        TextView nickName = (TextView) headerView.findViewById(R.id.nick_name);
        nickName.setText(nickname);
        headerImage.setImageURI(headerUrl);
        // Must run after headerView is inflated, because initRecyclerView adds that view to the
        // adapter.
        initRecyclerView();

        // Without a user id no request is made and only the no-moments toast is shown.
        if (StringUtils.isNotEmpty(userId)) {
            loadData();
        } else {
            ToastUtils.show(this, "暂无相关动态");
        }
    }

    @Override
    public void setListeners() {
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PhotoActivity receives a one-element list holding the avatar URL under the
                // "data" key.
                ArrayList<String> data  = new ArrayList<String>();
                data.add(headerUrl);
                Intent intent = new Intent(MineDynamicActivity.this, PhotoActivity.class);
                intent.putStringArrayListExtra("data",data);
                startActivity(intent);
            }
        });

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page advances before the request, and onError rolls it back if the request
                // fails.
                page++;
                loadData();
            }
        });
    }

    /**
     * Shows progress and requests one page with user_id, page and size. A non-empty result goes to
     * parseData, which dismisses progress. An empty result dismisses it here. onFinished ends the
     * pull indicator in either case.
     */
    private void loadData() {
        showProgress();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(pageSize));

        HttpUtils.request(ApiUrls.USER_MOMENTS_URL, params, new org.xutils.common.Callback.CommonCallback() {


            @Override
            public void onSuccess(Object result) {
                handleResult((String) result);
            }

            public void handleResult(String result) {
                LogUtils.debug("~~~~~onSuccess result = " + result);
                if (StringUtils.isNotEmpty(result)) {
                    parseData(result);
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The guard keeps page from going below 0 when the first load fails.
                if (page > 0) {
                    page--;
                }
                // A toast is shown only when the device is offline. Any exception from that check
                // is dropped, and finally still dismisses the progress indicator.
                try {
                    if (!NetworkUtils.isConnected(MineDynamicActivity.this)) {
                        ToastUtils.show(MineDynamicActivity.this, getResources().getString(R.string.network_unreachable_title));
                    }
                } catch (Exception e) {

                } finally {
                    dismissProgress();
                }
                LogUtils.debug("~~~~~onError ex = " + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Ends the pull-up indicator after both success and error.
                scrollView.onRefreshComplete();
            }
        });
    }


    /**
     * Deserializes the body through a Gson TypeToken into
     * HttpRespObjectEntity<CommonEntity<ContentEntity>>. A null entity or null data leaves the
     * adapter untouched, and progress is still dismissed at the end.
     */
    private void parseData(String result) {
        HttpRespObjectEntity<CommonEntity<ContentEntity>> httpRespObjectEntity = JsonParser.fromJson(result, new TypeToken<HttpRespObjectEntity<CommonEntity<ContentEntity>>>() {
        }.getType());
        if (httpRespObjectEntity != null && httpRespObjectEntity.getData() != null) {
            contentList = (List<ContentEntity>) httpRespObjectEntity.getData().getContent();
            if (contentList != null) {
                // On the first page an empty list only triggers a toast, and the adapter keeps its
                // current data.
                if (page == 0) {
                    if (contentList.size() > 0) {
                        adapter.setNewData(contentList);
                    } else {
                        ToastUtils.show(MineDynamicActivity.this, "暂无相关动态");
                    }
                } else {
                    // Pages after the first are appended to what the adapter already holds.
                    adapter.addData(contentList, true);
                }
                Log.i(TAG, "parseData:list:size=" + contentList.size());
            } else {
                // A null content list is taken as the end of the data.
                Toast.makeText(MineDynamicActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
            }
        }

        dismissProgress();
    }


    private void initRecyclerView() {
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.gray_divider)
                .sizeResId(R.dimen.community_divider_height)
                .build());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new MineDynamicAdapter(this, contentList);
        // Inflated against the RecyclerView's parent only to get layout params; the false argument
        // keeps it unattached.
        View v =  getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(v);
        adapter.addHeaderView(headerView);

        adapter.setupLoadMore();
        recyclerView.setAdapter(adapter);
    }


    /**
     * Takes a data position that does not count the header. The positive button leads to
     * deleteMoment, and the negative button only closes the dialog.
     */
    public void showDeleteDialog(final int position) {
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .positiveColorRes(R.color.red_del)
                .negativeColorRes(R.color.gray_location)
                .title(R.string.tips)
                .content("您确定要删除这条动态吗?")
                .positiveText(R.string.delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteMoment(position);
                    }
                })
                .negativeText(R.string.cancel)
                .cancelable(true)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    private void deleteMoment(final int position) {
        // The moment id is read from the adapter's list at this position when the request is
        // built, and no parameters are sent.
        HttpUtils.request(HttpMethod.DELETE, ApiUrls.DELETE_MOMENT_URL + adapter.getData().get(position).getId(), null, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((String) result);
            }

            public void handleResult(String result) {
                Log.i(TAG, "result=" + result);
                // The row is removed only after the server answers successfully.
                adapter.getData().remove(position);
                // the header view occupies adapter position 0
                adapter.notifyItemRemoved(position + 1);
                // Rebinds every row from the removed one onward so that they show their new
                // positions. For example, deleting data position 2 removes adapter row 3 and
                // refreshes from row 3 over the remaining count.
                adapter.notifyItemRangeChanged(position + 1, adapter.getData().size());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The failure toast appears only when a connection exists; offline failures show
                // nothing here.
                if (NetworkUtils.isConnected(MineDynamicActivity.this)) {
                    LogUtils.debug("~~~~~deleteMoment onError = " + ex.toString());
                    ToastUtils.show(MineDynamicActivity.this, "删除失败,请重试");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
