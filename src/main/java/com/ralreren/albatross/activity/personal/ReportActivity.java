/*
 * Lets the user report a moment. It shows a two-column grid of single-choice reasons, an optional
 * free-text reason and a submit action that posts a ReportEntity as JSON. The grid starts from a
 * built-in list, which is replaced by the server's list when that request returns code 1 with
 * data; the grid is filled either way once the request finishes. A global layout listener on the
 * scroll view works out whether the keyboard is showing from the visible window frame. It resizes
 * the bottom block once, then posts delayed handler messages that scroll the text area up when the
 * keyboard appears and back to the top when it hides. The listener is added in initListeners and
 * removed in onDestroy.
 */
package com.ralreren.albatross.activity.personal;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.custom.view.SpaceItemDecoration2;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.personal.ReportEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 举报
 */
public class ReportActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener{
    private final String tag = "ReportActivity";
    private ReportAdapter adapter;
    /**
     * Built-in report categories, kept when the server list can't be loaded; the chosen string is
     * sent as the report type.
     */
    private final String[] reasons = new String[]{"政治", "色情", "暴力", "欺骗", "广告", "抄袭", "诽谤", "其他"};
    private ReportEntity report;
    /**
     * Backs the grid; adapter positions index into this list, so it must be the list the adapter
     * was last given in onFinished.
     */
    private List<String> reasonList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView submitView;
    private EditText reasonEdit;
    private LinearLayout bottomLayout;
    private ScrollView scrollRoot;
    /**
     * What codes for the scroll messages that onGlobalLayout posts with a 100 ms delay.
     */
    private final int MSG_SCROLL_TOP = 1;
    private final int MSG_SCROLL_DOWN = 2;
    /**
     * Set once the bottom block has been resized, so the resize in onGlobalLayout happens at most
     * once.
     */
    private boolean layoutAdjusted = false;
    /**
     * Last keyboard state seen by onGlobalLayout. A message is posted only when this flips, and
     * the handler checks it again, so a message whose state was reversed within the delay does
     * nothing.
     */
    boolean keyboardShown = false;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SCROLL_TOP:
                    if(!keyboardShown){
                        scrollRoot.fullScroll(View.FOCUS_UP);
                    }
                    break;
                case MSG_SCROLL_DOWN:
                    // Scrolls by the bottom block's screen y minus (status bar + 42 dp), which
                    // brings its top to that offset. Example: y 1200, status bar 72 px, 42 dp at
                    // density 3 = 126 px, so it scrolls by 1002 px.
                    if (keyboardShown) {
                        int [] location = new int[2];
                        bottomLayout.getLocationOnScreen(location);
                        scrollRoot.smoothScrollBy(0, location[1] - (NetworkUtils2.getStatusBarHeight(ReportActivity.this) + DensityUtils.dip2px(ReportActivity.this,42)));
                        // Puts the cursor after any text already typed.
                        reasonEdit.setSelection(reasonEdit.getText().length());
                    }
                    break;
            }
        }
    };

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        // Starts from the built-in reasons; loadReasons may swap in the server list.
        reasonList = Arrays.asList(reasons);
        report = new ReportEntity();
        // The reporting user comes from stored prefs; the moment and publisher ids come from
        // intent extras and stay null if the extras are absent.
        report.setReportUserId(UserCenterPrefs.getInstance(this).getUserId());
        if(getIntent()!= null ){
            report.setMomentId(getIntent().getStringExtra("momentId"));
            report.setPublishUserId(getIntent().getStringExtra("publishUserId"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view_checkbox);
        submitView = (TextView) findViewById(R.id.tv_edit_in);
        reasonEdit = (EditText)findViewById(R.id.et_content);
        scrollRoot = (ScrollView)findViewById(R.id.scroll_root);
        bottomLayout = (LinearLayout)findViewById(R.id.layout_bottom);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText("举报");
        setRightText("提交");
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration2(0,0,0,24));
        adapter = new ReportAdapter();
        recyclerView.setAdapter(adapter);
        loadReasons();
    }

    @Override
    protected void onRightClick() {
        // -1 means nothing is selected; the size check keeps a position from indexing past the
        // list.
        if(adapter != null && adapter.getSelectedPosition() != -1){
            if(adapter.getSelectedPosition() < reasonList.size()){
                report.setType(reasonList.get(adapter.getSelectedPosition()));
            }
        }
        // The text reason is optional and is only set when non-empty.
        if(reasonEdit.getText() != null && StringUtil.isNotEmpty(reasonEdit.getText().toString())){
            report.setReason(reasonEdit.getText().toString());
        }
        // Type is the only required field; without it a toast is shown and nothing is sent.
        if(StringUtil.isEmpty(report.getType())){
            ToastUtils.show(this, "少年，选择举报类型");
            return;
        }
        submitReport();
    }

    @Override
    public void initListeners() {
        submitView.setOnClickListener(this);
        // Registered here and removed in onDestroy; it fires on every layout pass of the window.
        scrollRoot.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除布局变化监听（监听全局位置）
        if (scrollRoot.getViewTreeObserver().isAlive()) {
            // Before API 16 only the older removeGlobalOnLayoutListener name exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                scrollRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                scrollRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    private void loadReasons(){
        showLoading();
        // String.format with no arguments only processes format sequences in the URL itself.
        HttpUtils.get(String.format(ApiUrls.momentReportTypesUrl),null, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
            public void handleResponse(String result){
                if (StringUtil.isNotEmpty(result)) {
                    HttpRespNorListEntity<String> respEntity = GsonUtils.fromJson2(result, new TypeToken<HttpRespNorListEntity<String>>() {
                    }.getType());
                    // The server list replaces the built-in reasons only on code 1 with at least
                    // one entry; otherwise the defaults stay.
                    if (respEntity != null && respEntity.getCode() == 1) {
                        if (respEntity.getData() != null && respEntity.getData().size() > 0) {
                            reasonList = respEntity.getData();
                        }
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
                // Runs after success, error or cancel, so the grid always gets either the server
                // list or the built-in one, and the loading indicator is always dismissed.
                adapter.setNewData(reasonList);
                dismissLoading();
            }
        });
    }

    private void submitReport(){
        // The whole ReportEntity, with type, optional reason and ids, is sent as the JSON body.
        HttpUtils.post(ApiUrls.momentReportUrl, null, GsonUtils.toJson2(report), new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
            public void handleResponse(String result){
                LogOut.i(tag, "doReport=" + result);
                HttpRespObjectEntity respEntity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity>() {
                }.getType());
                // Only code 1 counts as reported and closes the screen.
                if (respEntity != null && respEntity.getCode() == 1) {
                    ToastUtils.show(ReportActivity.this, "举报成功，感谢您的贡献");
                    finish();
                    KeyboardUtil.hideKeyboard(ReportActivity.this);
                } else {
                    ToastUtils.show(ReportActivity.this, "举报失败");
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error shows the same failure toast as a non-1 response; the screen
                // stays open so the user can submit again.
                ToastUtils.show(ReportActivity.this, "举报失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        // Keyboard height is the root view height minus the visible frame height, less the status
        // bar when larger. Example: root 1920, frame 72–1100, so 1920 − 1028 = 892, then 892 − 72
        // = 820.
        Rect r = new Rect();
        scrollRoot.getWindowVisibleDisplayFrame(r);
        int screenHeight = scrollRoot.getRootView().getHeight();
        int statusBarHeight = NetworkUtils2.getStatusBarHeight(this);
        int keyboardHeight = screenHeight - (r.bottom - r.top);
        if (keyboardHeight > statusBarHeight) {
            keyboardHeight -= statusBarHeight;
        }
        // Waits until the grid has data, so the bottom block's position reflects the laid-out
        // reasons.
        if(!layoutAdjusted && adapter != null && adapter.getData() != null && adapter.getData().size() > 0){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
            int [] location= new int[2];
            bottomLayout.getLocationOnScreen(location);
            // Stretches the bottom block from its top to the bottom of the root view. Example:
            // root 1920, top at y 900 gives height 1020.
            layoutParams.height = screenHeight - location[1];
            bottomLayout.setLayoutParams(layoutParams);
            layoutAdjusted = true;
        }
        Message msg = Message.obtain();
        // More than a third of the root height counts as a shown keyboard; with 1920 that
        // threshold is 640, so 820 counts as shown.
        if (!keyboardShown && keyboardHeight > screenHeight / 3) {
            keyboardShown = true;
            msg.what = MSG_SCROLL_DOWN;
            handler.sendMessageDelayed(msg, 100);
        } else if (keyboardShown && keyboardHeight <= screenHeight / 3) {
            keyboardShown = false;
            msg.what = MSG_SCROLL_TOP;
            handler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * Single-choice adapter over the reason strings; selection lives only in selectedPosition, and
     * the CheckBox states are redrawn from it.
     */
    private class ReportAdapter extends BaseQuickAdapter<String, BaseViewHolder>{

        /**
         * -1 when no reason is chosen, else the adapter position of the chosen reason.
         */
        private int selectedPosition = -1;

        private ReportAdapter() {
            super(R.layout.activity_report_radio_button_item, null);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            bindItem(helper,item);
        }
        protected void bindItem(BaseViewHolder viewHolder, String item) {
            CheckBox checkBox =(CheckBox) viewHolder.getView(R.id.tv_report);
            checkBox.setText(item);
            // Only the item at selectedPosition is checked, so the CheckBoxes act as radio
            // buttons.
            checkBox.setChecked(viewHolder.getAdapterPosition() == selectedPosition);
            // The position is captured at bind time; the full rebind after each click keeps it
            // current.
            checkBox.setOnClickListener(new ReportItemClickListener(viewHolder.getAdapterPosition()));
        }

        private class ReportItemClickListener implements View.OnClickListener{
            private int position;

            private ReportItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Tapping the selected item clears the selection; tapping another moves it there.
                adapter.setSelectedPosition(adapter.getSelectedPosition() == position ? -1 : position);
                // Rebinds every item so the previously checked box is unchecked.
                adapter.notifyDataSetChanged();
            }
        }
    }

}
