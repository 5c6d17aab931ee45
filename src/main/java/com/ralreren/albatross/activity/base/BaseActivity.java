/*
 * Base screen for the app. onCreate runs a fixed order of subclass hooks: handleArguments,
 * getLayoutId, initViews, initData2, initListeners. Between them it wraps the layout in a
 * TitleBarLayout (unless turned off), fits the content under the status bar, and either colors the
 * status bar or makes it translucent. The layout flags are read during onCreate, so a subclass
 * must set them inside handleArguments, which runs first. Title bar clicks come back through
 * onClick to the overridable left, right and middle hooks. The class also keeps one lazily created
 * loading dialog and tracks whether the app went to the background.
 */
package com.ralreren.albatross.activity.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralreren.albatross.R;
import com.ralreren.albatross.custom.NetDisconnectLayout;
import com.ralreren.albatross.custom.TitleBarLayout;
import com.ralreren.albatross.custom.dialog.LeFullScreenProgressDialog;
import com.ralreren.albatross.custom.dialog.LeProgressDialog;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StatusBarUtils;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private TitleBarLayout titleBar;
    private LeProgressDialog progressDialog;
    private LeFullScreenProgressDialog fullScreenProgressDialog;
    /**
     * Set to false in onStop only when NetworkUtils2.isBackground reports true, and set back to
     * true on the next onResume.
     */
    public boolean isActive = true;
    /**
     * Found by R.id.refresh_view only when netDisconnectEnabled was true at the moment
     * setTitleBarLayout ran.
     */
    private NetDisconnectLayout netDisconnectLayout;

    /**
     * Read once in onCreate, so change it through setUseTitleBar from handleArguments, not later.
     */
    private boolean useTitleBar = true;
    /**
     * Requested setting only. The show, dismiss and reset methods check hasNetDisconnect, which
     * copies this value when setTitleBarLayout runs.
     */
    private boolean netDisconnectEnabled = false;
    private boolean hasNetDisconnect = false;
    /**
     * When true, onCreate makes the first content child fit system windows and styles the status
     * bar. disableFitsSystemWindows clears it, and it must do so before that step.
     */
    private boolean systemWindowsFit = true;
    /**
     * Picks a translucent status bar with the header bar padded below it, instead of a solid
     * purple status bar. It is only looked at when systemWindowsFit is true.
     */
    private boolean headerBarMode = false;

    /**
     * Returning 0 skips setting content and initViews, but initData2 and initListeners still run,
     * so they must then avoid views.
     */
    public abstract int getLayoutId();

    /**
     * Runs before any content view exists. This is where intent extras are read and the layout
     * flags are set.
     */
    public abstract void handleArguments(Bundle savedInstanceState);

    public abstract void initViews();

    public abstract void initData2(LayoutInflater mInflater);

    public abstract void initListeners();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before getLayoutId and the flag checks, because subclasses set
        // useTitleBar, headerBarMode and the rest here.
        handleArguments(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            if (useTitleBar) {
                setTitleBarLayout(layoutId);
            } else {
                setContentView(layoutId);
            }
            if (systemWindowsFit) {
                // The first child of android.R.id.content is whatever setContentView installed:
                // either the TitleBarLayout or the inflated layout.
                ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
                View siblingContent = viewGroup.getChildAt(0);
                // View.setFitsSystemWindows first appeared in API 14, hence the version guard.
                if (siblingContent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    siblingContent.setFitsSystemWindows(true);
                }
                if (!headerBarMode) {
                    StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.purple_title));
                } else {
                    StatusBarUtils.setTranslucentStatus(this);
                    // titleBar is null when useTitleBar was false, so the header fitting is
                    // skipped in that case.
                    if (titleBar != null) {
                        StatusBarUtils.fitHeaderView(this, titleBar.getHeader_bar());
                    }
                }
            }
            // Views exist only in this branch, so initViews runs only when a layout was set.
            initViews();
        }
        initData2(LayoutInflater.from(this));
        initListeners();
    }

    /**
     * Builds a TitleBarLayout around layoutId, makes it the content view, and sends all three
     * title areas to this activity's onClick.
     */
    protected void setTitleBarLayout(int layoutId) {
        titleBar = new TitleBarLayout(this, layoutId);
        setContentView(titleBar);
        titleBar.getLeftLayout().setOnClickListener(this);
        titleBar.getMiddleLayout().setOnClickListener(this);
        titleBar.getRightLayout().setOnClickListener(this);
        // The value is copied at this point, so calling setNetDisconnectEnabled afterwards does
        // not affect the show, dismiss or reset methods until this method runs again.
        hasNetDisconnect = netDisconnectEnabled;
        if (hasNetDisconnect) {
            // The cast expects the view with id refresh_view in the content hierarchy to be a
            // NetDisconnectLayout.
            netDisconnectLayout = (NetDisconnectLayout) findViewById(R.id.refresh_view);
            netDisconnectLayout.setNetDisConnectListener(new NetDisconnectLayout.NetDisconnectListener() {
                @Override public void onRefresh() {
                    retryNetConnection();
                }

                @Override public void onBack() {
                    finish();
                }
            });
        }
    }

    /**
     * Posts resetNetDisconnect to the UI thread. It is the refresh action of the disconnect view,
     * and subclasses may override it.
     */
    public void retryNetConnection() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                resetNetDisconnect();
            }
        });
    }

    /**
     * Dispatches on the clicked view's id. The left, right and middle ids go to their hooks, and
     * any other id does nothing here.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                onLeftClick();
                break;
            case R.id.right:
                onRightClick();
                break;
            case R.id.middle:
                onMiddleClick();
            default:
                break;
        }
    }

    /**
     * This method, showNetDisconnect and resetNetDisconnect do nothing unless the disconnect view
     * was enabled and found. Each posts its work to the UI thread, so it can be called from
     * background callbacks.
     */
    public void dismissNetDisconnect() {
        if (hasNetDisconnect && netDisconnectLayout != null) {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    netDisconnectLayout.hide();
                }
            });
        }
    }

    public void showNetDisconnect() {
        if (hasNetDisconnect && netDisconnectLayout != null) {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    netDisconnectLayout.show();
                }
            });
        }
    }

    protected void setNetDisconnectEnabled(boolean netDisconnectEnabled) {
        this.netDisconnectEnabled = netDisconnectEnabled;
    }

    protected void resetNetDisconnect() {
        if (hasNetDisconnect && netDisconnectLayout != null) {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    netDisconnectLayout.showWithoutRefresh();
                }
            });
        }
    }

    protected void setUseTitleBar(boolean useTitleBar) {
        this.useTitleBar = useTitleBar;
    }

    /**
     * This and the other title bar setters dereference titleBar, so they only work when
     * useTitleBar was true during onCreate.
     */
    protected void setHeaderBarVisible(boolean visible) {
        titleBar.getHeader_bar().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void onNewsSelected() {
    }

    protected void onTagsSelected() {
    }

    protected void onRightClick() {
    }

    protected void onMiddleClick() {
    }

    /**
     * By default the left item closes the screen.
     */
    protected void onLeftClick() {
        finish();
    }

    /**
     * Replaces the listener that setTitleBarLayout attached, so left clicks skip onClick but still
     * reach onLeftClick.
     */
    protected void setLeftVisible(boolean visible) {
        titleBar.getLeftLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
        titleBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onLeftClick();
            }
        });
    }

    /**
     * Swaps the middle title for two tabs, starts with news selected, and wires each tab to
     * restyle itself before calling its hook.
     */
    protected void showCommunityTabs() {
        titleBar.getMiddleCommunityLayout().setVisibility(View.VISIBLE);
        titleBar.getMiddleLayout().setVisibility(View.GONE);
        selectNewsTab();
        titleBar.getNewsLayout().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectNewsTab();
                onNewsSelected();
            }
        });
        titleBar.getTagsLayout().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectTagsTab();
                onTagsSelected();
            }
        });
    }

    protected void showMiddleTitle() {
        titleBar.getMiddleCommunityLayout().setVisibility(View.GONE);
        titleBar.getMiddleLayout().setVisibility(View.VISIBLE);
    }

    /**
     * The selected tab gets its arrow and the highlight color, and the other tab gets white text
     * and no arrow.
     */
    protected void selectNewsTab() {
        titleBar.getNewsArrow().setVisibility(View.VISIBLE);
        titleBar.getTagsArrow().setVisibility(View.GONE);
        titleBar.getNewsText().setTextColor(Color.parseColor("#ffda82"));
        titleBar.getTagsText().setTextColor(Color.parseColor("#ffffff"));
    }

    protected void selectTagsTab() {
        titleBar.getNewsArrow().setVisibility(View.GONE);
        titleBar.getTagsArrow().setVisibility(View.VISIBLE);
        titleBar.getNewsText().setTextColor(Color.parseColor("#ffffff"));
        titleBar.getTagsText().setTextColor(Color.parseColor("#ffda82"));
    }

    /**
     * In each slot, text and image exclude each other: setting one hides the other.
     */
    protected void setLeftText(String text) {
        titleBar.getLeftTv().setText(text);
        titleBar.getLeftTv().setVisibility(View.VISIBLE);
        titleBar.getLeftImg().setVisibility(View.GONE);
    }

    protected void setRightImageResource(int imgId) {
        titleBar.getRightImg().setImageResource(imgId);
        titleBar.getRightTv().setVisibility(View.GONE);
        titleBar.getRightImg().setVisibility(View.VISIBLE);
    }

    protected void setRightDrawable(Drawable drawable) {
        titleBar.getRightImg().setImageDrawable(drawable);
        titleBar.getRightTv().setVisibility(View.GONE);
        titleBar.getRightImg().setVisibility(View.VISIBLE);
    }

    protected void setRightVisible(boolean visible) {
        titleBar.getRightLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setRightText(String text) {
        titleBar.getRightTv().setText(text);
        titleBar.getRightImg().setVisibility(View.GONE);
        titleBar.getRightTv().setVisibility(View.VISIBLE);
    }

    protected void setMiddleText(String text) {
        titleBar.getMiddleTv().setText(text);
        titleBar.getMiddleImg().setVisibility(View.GONE);
        titleBar.getMiddleTv().setVisibility(View.VISIBLE);
    }

    protected void setMiddleTextYellow(String text) {
        titleBar.getMiddleTv().setText(text);
        // Only this variant changes the text color. A later setMiddleText keeps the yellow,
        // because it never resets the color.
        titleBar.getMiddleTv().setTextColor(ContextCompat.getColor(this, R.color.title_yellow));
        titleBar.getMiddleImg().setVisibility(View.GONE);
        titleBar.getMiddleTv().setVisibility(View.VISIBLE);
    }

    protected void setMiddleImageResource(int imgId) {
        titleBar.getMiddleImg().setImageResource(imgId);
        titleBar.getMiddleTv().setVisibility(View.GONE);
        titleBar.getMiddleImg().setVisibility(View.VISIBLE);
    }

    /**
     * The null checks make this a no-op when no dialog has been created.
     */
    public void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (fullScreenProgressDialog != null) {
            fullScreenProgressDialog.dismiss();
        }
    }

    public void showLoading() {
        showLoadingDialog(true);
    }

    /**
     * Reuses a single LeProgressDialog made on first use, and shows nothing once the activity is
     * finishing.
     */
    public void showLoadingDialog(boolean cancelable) {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new LeProgressDialog(this);
            }
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }
    }

    /**
     * Must be called before onCreate reaches the fitting step, in practice from handleArguments.
     */
    public void disableFitsSystemWindows() {
        systemWindowsFit = false;
    }

    public void enableHeaderBar() {
        headerBarMode = true;
    }

    @Override protected void onResume() {
        super.onResume();
        if (!isActive) {
            isActive = true;
        }
        // AnalyticsUtil.init on resume pairs with AnalyticsUtil.finish in onPause.
        AnalyticsUtil.init(this);
    }

    @Override protected void onStop() {
        super.onStop();
        if (NetworkUtils2.isBackground(this)) {
            isActive = false;
        }
    }

    @Override protected void onPause() {
        super.onPause();
        AnalyticsUtil.finish(this);
    }

    @Override
    public void onDestroy() {
        // The dialogs are dismissed and dropped before super.onDestroy, so their windows do not
        // outlive the activity.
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

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }
}
