/*
 * Base for the feedback screens: it wraps each subclass layout under a shared header with title,
 * theme color and back button, and drives setup in a fixed order. onCreate calls initData, then
 * reads the header settings from the Intent and builds the layout, then calls initViews,
 * setupViews and initListeners, so subclasses can find their views from initViews on.
 */
package com.ralreren.component.feedback.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreren.component.feedback.R;
import com.ralreren.component.feedback.util.FeedbackConfig;
import com.ralreren.component.feedback.util.StatusBarUtil;

public abstract class BaseActivity2 extends FragmentActivity {

    public abstract int getLayoutResId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initViews();

    public abstract void setupViews(LayoutInflater layoutInflater);

    public abstract void initListeners();

    protected String title = "";
    protected int themeColorRes;
    protected boolean needTintStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the Intent extras are copied into title, themeColorRes and
        // needTintStatusBar, so subclasses must not rely on those fields here.
        initData(savedInstanceState);
        int contentLayoutId = getLayoutResId();
        // With a zero layout id there is no content, header or status bar tint, and initViews is
        // skipped, yet setupViews and initListeners still run.
        if (contentLayoutId != 0) {
            title = getIntent().getStringExtra("title");
            // Missing extras fall back to the FeedbackConfig defaults, as when a screen is opened
            // without going through FeedbackAgent.
            themeColorRes = getIntent().getIntExtra("themeColorRes", FeedbackConfig.titleColor);
            needTintStatusBar = getIntent().getBooleanExtra("needTintStatusBar", FeedbackConfig.enabled);
            addContentLayout(contentLayoutId);
            if (needTintStatusBar) {
                // Makes the inflated root leave room for the system bars so the header is not
                // drawn under the tinted status bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
                    View rootView = contentView.getChildAt(0);
                    if (rootView != null) {
                        rootView.setFitsSystemWindows(true);
                    }
                }
                // themeColorRes is a color resource id, resolved to the actual color value here
                // and again for the header.
                StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, themeColorRes));
            }
            initViews();
        }
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        setupViews(layoutInflater);
        initListeners();
    }

    protected void addContentLayout(int contentLayoutId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The base layout holds the header and the container that the subclass content is added
        // to.
        View rootView = inflater.inflate(R.layout.feedback_activity_base, null);
        RelativeLayout baseLayout = (RelativeLayout) rootView.findViewById(R.id.feedback_layout_base);
        RelativeLayout headerLayout = (RelativeLayout) rootView.findViewById(R.id.feedback_layout_header);
        headerLayout.setBackgroundColor(ContextCompat.getColor(this, themeColorRes));
        // An empty title leaves whatever text the base layout defines.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) rootView.findViewById(R.id.feedback_title);
            titleView.setText(title);
        }

        ImageView backButton = (ImageView) rootView.findViewById(R.id.feedback_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
        View contentView = inflater.inflate(contentLayoutId, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Placing the content below the header and letting it fill the rest keeps the header
        // visible above any subclass layout.
        params.addRule(RelativeLayout.BELOW, R.id.feedback_layout_header);
        baseLayout.addView(contentView, params);
        setContentView(rootView);
    }

    /**
     * Back button hook; subclasses can override it to do more than finish.
     */
    protected void closeActivity() {
        finish();
    }
}
