/*
 * Lists the user's notifications. On create it cancels this app's status bar notifications; the
 * swipe layout's autoRefresh then drives onRefresh, which requests the notifications API for the
 * current user and parses the reply. A successful, non-empty list fills a MessageAdapter, which is
 * created once and given new data on later refreshes, and tapping an item opens that item's
 * moment. Any other outcome shows a non-cancelable dialog that closes the screen. Leaving by the
 * back key or the left title item returns RESULT_OK.
 */
package com.ralreren.albatross.activity.community;

import android.app.NotificationManager;
import android.content.Context;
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
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.MessageAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.community.MessageEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.login.UserUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.xutils.common.Callback;

import java.util.HashMap;

public class MessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private AutoSwipeRefreshLayout swipeLayout;
    private RecyclerView messageList;
    private MessageAdapter messageAdapter = null;

    @Override public void handleArguments(Bundle savedInstanceState) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationManager.cancelAll removes every notification this app is currently showing.
        mNotificationManager.cancelAll();
    }

    @Override public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override public void initViews() {
        setMiddleText("消息");
        setRightVisible(false);
        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        messageList = (RecyclerView) findViewById(R.id.rv_message);
    }

    @Override public void initData2(LayoutInflater mInflater) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
        messageList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.divider_color)
                .sizeResId(R.dimen.community_message_divider_height).build());
        ((SimpleItemAnimator) messageList.getItemAnimator()).setSupportsChangeAnimations(false);
        // The first load is left to the swipe layout's autoRefresh, and onRefresh is the only
        // caller of loadMessages.
        swipeLayout.autoRefresh();
    }

    @Override public void initListeners() {

    }

    @Override public void onRefresh() {
        loadMessages();
    }

    private void loadMessages() {
        HashMap<String, String> params = new HashMap<>();
        // Asks for all message types for the user id stored by UserUtils.
        params.put("type", "all");
        params.put("user_id", UserUtils.getUserId(this));
        HttpUtils.request(ApiUrls.notificationsUrl, params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String s) {
                handleResponse(s);
            }

            private void handleResponse(String result) {
                // The TypeToken keeps the generic element type for Gson. A null result is handled
                // the same way as any other failure.
                HttpRespNorListEntity<MessageEntity> messageEntities = (HttpRespNorListEntity<MessageEntity>) GsonUtils
                        .fromJson2(result, new TypeToken<HttpRespNorListEntity<MessageEntity>>() {}.getType());
                if (messageEntities != null) {
                    // Only code 1 with non-null, non-empty data counts as success. Every other
                    // branch ends in the same deleted-message dialog.
                    if (messageEntities.getCode() == 1) {
                        if (messageEntities.getData() != null) {
                            if (!messageEntities.getData().isEmpty()) {
                                // The adapter and the item touch listener are set up only once, so
                                // later refreshes swap data without adding a second listener.
                                if (messageAdapter == null) {
                                    messageAdapter = new MessageAdapter(MessageActivity.this, messageEntities.getData());
                                    messageList.setAdapter(messageAdapter);
                                    messageList.addOnItemTouchListener(new OnItemClickListener() {
                                        @Override public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // Reads the adapter's current data, so after
                                            // setNewData a tapped position maps into the newest
                                            // list.
                                            ActivityNavigator.goToMomentDetails(MessageActivity.this, messageAdapter.getData().get(position).getMomentID());
                                        }
                                    });
                                } else {
                                    messageAdapter.setNewData(messageEntities.getData());
                                }
                            } else {
                                showDeletedMessage();
                            }
                        } else {
                            showDeletedMessage();
                        }
                    } else {
                        showDeletedMessage();
                    }
                } else {
                    showDeletedMessage();
                }
            }

            @Override public void onError(Throwable throwable, boolean b) {
                // Without network the dialog asks the user to go back and retry. With network, a
                // failed request is shown as a deleted message.
                if (!NetworkUtils3.isNetworkAvailable(MessageActivity.this)) {
                    showMessageDialog("网络不可用,请返回重试");
                } else {
                    showDeletedMessage();
                }
            }

            @Override public void onCancelled(Callback.CancelledException e) {

            }

            @Override public void onFinished() {
                // Runs after both success and error, so the spinner stops either way.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void showDeletedMessage() {
        showMessageDialog("该消息已经被删除");
    }

    private void showMessageDialog(String message) {
        // The dialog cannot be canceled by back or by an outside touch. Dismissing it and pressing
        // the positive button both finish the activity, so the screen closes once the dialog
        // appears.
        new MaterialDialog.Builder(MessageActivity.this).theme(Theme.LIGHT).contentColorRes(R.color.black_content).content(message).cancelable(false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).positiveText(R.string.quit).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                finish();
            }
        }).build().show();
    }

    @Override protected void onLeftClick() {
        // Both ways out report RESULT_OK to the caller, unlike the base left click, which only
        // finishes.
        setResult(RESULT_OK);
        finish();
    }

    @Override public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
