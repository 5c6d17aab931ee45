/*
 * Shows one page of events in a list that is filled by a pull-to-refresh started as soon as the
 * views are set up. initViews binds the refresh layout and list, initData2 configures the list and
 * starts a refresh, and onRefresh calls loadEvents, whose callback parses the JSON reply and
 * either creates the adapter on the first load or replaces its data later. An empty, unparseable
 * or non-success reply, or an error while the network is unavailable, opens a modal dialog that
 * closes the activity. Leaving by back or the left title button reports RESULT_OK with no data.
 */
package com.ralreren.albatross.activity.event;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.R;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.event.LifeShowAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.activities.LifeShowEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.xutils.common.Callback;

import java.util.HashMap;

public class OperatedEventHomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Stays null until the first non-empty successful reply; handleResponse uses this null check
     * to choose between building the adapter and click listener once, or only swapping in new
     * data.
     */
    private LifeShowAdapter adapter = null;
    private RecyclerView recyclerView;
    private AutoSwipeRefreshLayout refreshLayout;

    @Override
    public void handleArguments(Bundle arguments) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_operated_event;
    }

    @Override
    public void initViews() {
        setMiddleText("全部活动");
        setRightVisible(false);
        // The cast requires the swipeLayout view in the layout to be an AutoSwipeRefreshLayout.
        refreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_message);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData2(LayoutInflater layoutInflater) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.divider_color).sizeResId(R.dimen.community_message_divider_height).build());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Runs after initViews, which registered this activity as the refresh listener; onRefresh
        // is the only caller of loadEvents.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh() {
        loadEvents();
    }

    private void loadEvents() {
        HashMap<String, String> params = new HashMap<>();
        // Always asks for page "0" with size "20", and nothing requests later pages, so at most
        // the first 20 events as sent by the server are shown.
        params.put("page", "0");
        params.put("size", "20");
        HttpUtils.getWithParams(ApiUrls.activitiesUrl, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            // The dialog appears only when the network is unavailable; any other error is dropped,
            // and onFinished just stops the spinner, leaving the current list on screen.
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!NetworkUtils3.isNetworkAvailable(OperatedEventHomeActivity.this)) {
                    showDialog("网络不可用,请返回重试");
                }
            }

            public void onCancelled(Callback.CancelledException cex) {
            }

            // Runs after success or error alike, so the spinner stops on every outcome.
            public void onFinished() {
                refreshLayout.setRefreshing(false);
            }

            public void handleResponse(String result) {
                HttpRespObjectEntity<CommonEntity<LifeShowEntity>> respObjectEntity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<LifeShowEntity>>>() {
                }.getType());
                if (respObjectEntity != null) {
                    // Only code 1 counts as success; each failing check below ends in
                    // showEmptyMessage, so even a later refresh that returns an empty list closes
                    // the screen although a list was already shown.
                    if (respObjectEntity.getCode() == 1) {
                        if (respObjectEntity.getData() != null) {
                            if (!respObjectEntity.getData().getContent().isEmpty()) {
                                if (adapter == null) {
                                    adapter = new LifeShowAdapter(OperatedEventHomeActivity.this, respObjectEntity.getData().getContent());
                                    recyclerView.setAdapter(adapter);
                                    // The touch listener is added only in the branch that creates
                                    // the adapter, so repeated refreshes do not stack listeners.
                                    recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                                        @Override
                                        public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                                            // Reads the tapped item from the adapter's current
                                            // data, not from the first reply, so positions stay
                                            // correct after setNewData replaces the list.
                                            ActivityNavigator.goToOperatedEvent(OperatedEventHomeActivity.this, ((LifeShowEntity) OperatedEventHomeActivity.this.adapter.getData().get(position)).getId(), ((LifeShowEntity) OperatedEventHomeActivity.this.adapter.getData().get(position)).getType());
                                        }
                                    });
                                } else {
                                    adapter.setNewData(respObjectEntity.getData().getContent());
                                }
                            } else {
                                showEmptyMessage();
                            }
                        } else {
                            showEmptyMessage();
                        }
                    } else {
                        showEmptyMessage();
                    }
                } else {
                    showEmptyMessage();
                }
            }
        });
    }

    private void showEmptyMessage() {
        showDialog("暂无活动");
    }

    /**
     * Every way of dismissing this dialog runs finish(), so showing it always ends the activity.
     * Nothing is shown once the activity is finishing.
     */
    private void showDialog(String errorMsg) {
        if (isFinishing()) {
            return;
        }
        // cancelable(false) keeps outside taps and the back key from dismissing the dialog, so the
        // quit button is the way out.
        new MaterialDialog.Builder(this).theme(Theme.LIGHT)
                .contentColorRes(R.color.black_content).content(errorMsg).cancelable(false)
                .dismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        OperatedEventHomeActivity.this.finish();
                    }
                })
                .positiveText(R.string.quit).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog,
                          @NonNull DialogAction which) {
                materialDialog.dismiss();
                finish();
            }
        }).build().show();
    }

    @Override
    protected void onLeftClick() {
        // Both exits report RESULT_OK without an intent, so the caller gets no data from this
        // screen.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
