/*
 * Shows the current user's messages in a pull-to-refresh list. Opening the screen clears this
 * app's notifications. Each refresh calls loadMessages, which posts type all and the user id to
 * the message list API, parses the reply, and then either creates the adapter or hands it the new
 * list. Any failed, empty or non-success reply opens a dialog, and closing that dialog ends the
 * activity. Tapping an entry opens the moment detail for its moment id, and the left button and
 * the back key both finish with RESULT_OK.
 */
package com.ralreren.albatross.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.f;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.adapter.community.MessageAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.HttpRespNorlistEntity;
import com.ralreren.albatross.entity.community.MessageEntity;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils;
import com.ralreren.albatross.utils.RaceRouter;
import com.ralreren.albatross.utils.user.UserUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.xutils.common.Callback;

import java.util.HashMap;

public class MessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.a_2 {
    private RecyclerView messageList;
    private MessageAdapter adapter = null;
    private AutoSwipeRefreshLayout refreshLayout;

    @Override
    public void initData2(Bundle savedInstanceState) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the message ones.
        notificationManager.cancelAll();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void findViews() {
        // Works here because the header bar is on by default, so onCreate has already built the
        // title bar before calling findViews.
        setMiddleText("消息");
        setRightVisible(false);
        refreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        // Pull gestures come back to onRefresh, which starts loadMessages.
        refreshLayout.setOnRefreshListener(this);
        messageList = (RecyclerView) findViewById(R.id.rv_message);
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .b((R.color.divider_color))
                .d(R.dimen.community_message_divider_height)
                .b());
        ((SimpleItemAnimator) messageList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Runs after findViews, so refreshLayout and its listener are already set.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onLeftClick() {
        // The left button and the back key both set RESULT_OK before finishing; closing through
        // the notice dialog calls finish without it, which leaves the default canceled result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void a(View view, int position) {
        // Looks up the tapped entry by position in the list returned from adapter.a() and opens
        // its moment detail.
        RaceRouter.openMomentDetail(MessageActivity.this, ((MessageEntity) adapter.a().get(position)).getMoment_id());
    }

    @Override
    public void onRefresh() {
        loadMessages();
    }

    private void loadMessages() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "all");
        paramsMap.put("user_id", UserUtils.getUserId(this));
        HttpUtils.request(ApiUrls.MESSAGE_LIST, paramsMap, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                // The callback is expected to hand back the raw response body as a String.
                String response = (String) result;
                handleResponse(response);

            }

            public void handleResponse(String response) {
                // The TypeToken keeps the generic MessageEntity type, so the list is parsed into
                // entities rather than plain maps.
                HttpRespNorlistEntity<MessageEntity> respNormalListEntity = (HttpRespNorlistEntity<MessageEntity>) JsonParser.fromJson(response,
                        new TypeToken<HttpRespNorlistEntity<MessageEntity>>() {
                        }.getType());
                if (respNormalListEntity != null) {
                    // Any code other than 1 counts as failure and shows the deleted notice, which
                    // ends the screen.
                    if (respNormalListEntity.getCode() != 1) {
                        showDeletedNotice();
                        return;
                    }
                    // An empty list is handled like an error, so a user with no messages sees the
                    // notice and the screen closes.
                    if (respNormalListEntity.getData() != null && !respNormalListEntity.getData().isEmpty()) {
                        // The adapter is made only on the first non-empty reply; later refreshes
                        // pass the new list to adapter.a instead of rebuilding it.
                        if (adapter == null) {
                            adapter = new MessageAdapter(MessageActivity.this, respNormalListEntity.getData());
                            messageList.setAdapter(adapter);
                            adapter.a(new BaseQuickAdapter.a_2() {
                                @Override
                                public void a(View view, int position) {
                                    RaceRouter.openMomentDetail(MessageActivity.this, ((MessageEntity) adapter.a().get(position)).getMoment_id());
                                    adapter.a(MessageActivity.this);
                                }
                            });
                        } else {
                            adapter.a(respNormalListEntity.getData());
                        }
                    } else {
                        showDeletedNotice();
                    }
                } else {
                    showDeletedNotice();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Picks the message: with no network the user is asked to go back and retry, and
                // any other error shows the deleted notice.
                if (!NetworkUtils.isNetworkAvailable(MessageActivity.this)) {
                    showDialog("网络不可用,请返回重试");
                } else {
                    showDeletedNotice();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the refresh spinner always stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showDeletedNotice() {
        showDialog("该消息已经被删除");
    }

    /**
     * Both the dismiss listener and the button callback call finish, so every way of closing this
     * dialog ends the activity.
     */
    private void showDialog(String content) {
        new MaterialDialog.Builder(this)
                .a(f.LIGHT)
                .d(R.color.black_content)
                .b(content)
                .a(false)
                .a(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .c(R.string.quit)
                .a(new MaterialDialog.i() {
                    @Override
                    public void a(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.b_2 action) {
                        dialog.dismiss();
                        finish();
                    }
                }).b().show();
    }
}
