/*
 * Base screen that drives a fixed setup order in onCreate: subclass data first, then the layout
 * (wrapped in a TitleBarLayout unless the header bar was turned off), then view lookup, view setup
 * and listeners. Clicks on the title bar's left, middle and right areas come back through onClick
 * and go to overridable hooks, and the left hook finishes the activity by default. An optional
 * network-disconnect view is wired up only while the title bar is built, and its show, hide and
 * reset calls are posted to the UI thread. One lazily created progress dialog is reused, and both
 * dialogs are dismissed on destroy.
 */
package com.ralreren.albatross.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.ralreren.albatross.R;
import com.ralreren.albatross.custom.TitleBarLayout;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.custom.dialog.LeFullScreenProgressDialog;
import com.ralreren.albatross.custom.dialog.LeProgressDialog;
import com.ralreren.albatross.custom.NetDisconnectLayout;

/**
 * Activity基类，封装了一些通用操作
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Null when the header bar is disabled or getLayoutId returns 0, so every title bar setter
     * below throws in those cases.
     */
    private TitleBarLayout titleBar;
    private LeProgressDialog progressDialog;
    private LeFullScreenProgressDialog fullScreenProgressDialog;
    private boolean headerBarEnabled = true;
    /**
     * Read only inside initTitleBar, so changing it after onCreate has no effect.
     */
    private boolean netDisconnectEnabled = false;
    /**
     * Snapshot of netDisconnectEnabled taken when the title bar is built; the show, hide and reset
     * methods do nothing while it is false.
     */
    private boolean netDisconnectShown = false;
    private NetDisconnectLayout netDisconnectLayout;
    /**
     * Set back to true on resume, and cleared on stop only when NetworkUtils2.isBackground returns
     * true.
     */
    boolean foreground = Boolean.TRUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is chosen, so a subclass can call setHeaderBarEnabled or
        // setNetDisconnectEnabled here; PhotoActivity turns the header bar off this way.
        initData2(savedInstanceState);

        int layoutId = getLayoutId();
        // A layout id of 0 sets no content and skips findViews, but initViews and setListeners
        // still run.
        if (layoutId != 0) {
            if (headerBarEnabled) {
                initTitleBar(layoutId);
            } else {
                setContentView(layoutId);
            }
            findViews();
        }
        initViews(LayoutInflater.from(BaseActivity.this));

        setListeners();
    }

    protected void initTitleBar(int layoutId) {
        titleBar = new TitleBarLayout(BaseActivity.this, layoutId);
        setContentView(titleBar);
        titleBar.getLeftLayout().setOnClickListener(this);
        titleBar.getMiddleLayout().setOnClickListener(this);
        titleBar.getRightLayout().setOnClickListener(this);

        // This is the only place the flag is copied, so a screen built without the title bar never
        // gets the disconnect view wired, even when it is enabled.
        netDisconnectShown = netDisconnectEnabled;

        if (netDisconnectShown) {
            // When enabled, the content tree must hold a NetDisconnectLayout with id refresh_view;
            // otherwise the lookup yields null and the next call throws.
            netDisconnectLayout = (NetDisconnectLayout) findViewById(R.id.refresh_view);
            netDisconnectLayout.setNetDisConnectListener(new NetDisconnectLayout.NetDisconnectListener() {
                @Override
                public void onRefresh() {
                    retryLoad();
                }

                @Override
                public void onBack() {
                    finish();
                }
            });
        }
    }

    /**
     * Public so subclasses can override it with a real reload; the base version only resets the
     * disconnect view through resetNetDisconnect, which posts to the UI thread again.
     */
    public void retryLoad() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetNetDisconnect();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than left, right and middle are ignored, so other views that use this activity
        // as their listener reach no hook.
        switch (v.getId()) {
            case R.id.left:
                onLeftClick();
                break;
            case R.id.right:
                onRightClick();
                break;
            case R.id.middle:
                onMiddleClick();
                break;
            default:
                break;
        }
    }

    public void hideNetDisconnect() {
        // Posting through runOnUiThread lets network callbacks on other threads call this; on the
        // UI thread the work runs at once.
        if (netDisconnectShown && netDisconnectLayout != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    netDisconnectLayout.hide();
                }
            });
        }
    }

    public void showNetDisconnect() {
        if (netDisconnectShown && netDisconnectLayout != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    netDisconnectLayout.show();
                }
            });
        }
    }

    protected void setNetDisconnectEnabled(boolean netDisconnectEnabled) {
        this.netDisconnectEnabled = netDisconnectEnabled;
    }

    protected void resetNetDisconnect() {
        if (netDisconnectShown && netDisconnectLayout != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    netDisconnectLayout.showWithoutRefresh();
                }
            });
        }
    }

    protected void setHeaderBarEnabled(boolean enabled) {
        headerBarEnabled = enabled;
    }

    protected void setHeaderBarVisible(boolean visible) {
        // Like the other title bar setters, call this only after onCreate has built the title bar.
        titleBar.getHeader_bar().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置返回键是否可见
     */
    protected void setLeftVisible(boolean visible) {
        titleBar.getLeftLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
        // Replaces the listener set in initTitleBar with one that calls onLeftClick directly, so a
        // click has the same outcome as the onClick route.
        titleBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
    }

    /**
     * 设置返回键的文字
     */
    protected void setLeftText(String text) {
        // Text and image share the left slot, so showing the text hides the image; the right and
        // middle setters swap text and image the same way.
        titleBar.getLeftTv().setText(text);
        titleBar.getLeftTv().setVisibility(View.VISIBLE);
        titleBar.getLeftImg().setVisibility(View.GONE);
    }

    /**
     * 设置右键图片
     */
    protected void setRightImage(int resourceId) {
        titleBar.getRightImg().setImageResource(resourceId);
        titleBar.getRightTv().setVisibility(View.GONE);
        titleBar.getRightImg().setVisibility(View.VISIBLE);
    }

    protected void setRightVisible(boolean visible) {
        titleBar.getRightLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置右键文字
     */
    protected void setRightText(String text) {
        titleBar.getRightTv().setText(text);
        titleBar.getRightImg().setVisibility(View.GONE);
        titleBar.getRightTv().setVisibility(View.VISIBLE);
    }

    /**
     * 右键点击回调
     */
    protected void onRightClick() {
    }

    /**
     * 设置中间标题文字
     */
    protected void setMiddleText(String text) {
        titleBar.getMiddleTv().setText(text);
        titleBar.getMiddleImg().setVisibility(View.GONE);
        titleBar.getMiddleTv().setVisibility(View.VISIBLE);
    }

    /**
     * 设置中间标题图片
     */
    protected void setMiddleImage(int resourceId) {
        titleBar.getMiddleImg().setImageResource(resourceId);
        titleBar.getMiddleTv().setVisibility(View.GONE);
        titleBar.getMiddleImg().setVisibility(View.VISIBLE);
    }

    protected void setMiddleVisible(boolean visible) {
        titleBar.getMiddleLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 中间标题点击回调
     */
    protected void onMiddleClick() {
    }

    /**
     * 左边返回按钮点击回调
     */
    protected void onLeftClick() {
        finish();
    }

    /**
     * 隐藏进度条
     */
    public void dismissProgress() {
        // hide keeps each dialog for later reuse; onDestroy is where they are dismissed and
        // dropped.
        if (progressDialog != null) {
            progressDialog.hide();
        }
        if (fullScreenProgressDialog != null) {
            fullScreenProgressDialog.hide();
        }
    }

    public void showProgress() {
        showProgressDialog(true);
    }

    public void showProgressDialog(boolean isCancelable) {
        // Skipped while the activity is finishing, so a late callback does not open a dialog on a
        // closing window.
        if (!isFinishing()) {
            // Created once and reused; only the cancelable flag changes between calls.
            if (progressDialog == null) {
                progressDialog = new LeProgressDialog(BaseActivity.this);
            }
            progressDialog.setCancelable(isCancelable);
            progressDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!foreground) {
            foreground = true;
        }
        // Called on every resume and paired with AnalyticsUtil.finish in onPause.
        AnalyticsUtil.init(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (NetworkUtils2.isBackground(this)) {
            foreground = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtil.finish(this);
    }

    @Override
    public void onDestroy() {
        // Dismissed and set to null before super.onDestroy, so no dialog outlives the activity
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (fullScreenProgressDialog != null) {
            fullScreenProgressDialog.dismiss();
            fullScreenProgressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 用于保存获取传过来的Intent或savedInstanceState数据
     */
    public abstract void initData2(Bundle savedInstanceState);

    /**
     * 界面初始化，设置界面内容、参数
     */
    public abstract void initViews(LayoutInflater inflater);

    /**
     * 加载布局方法
     */
    public abstract int getLayoutId();

    /**
     * 获取布局中控件
     */
    public abstract void findViews();

    /**
     * 控件相关事件以及监听
     */
    public abstract void setListeners();
}
