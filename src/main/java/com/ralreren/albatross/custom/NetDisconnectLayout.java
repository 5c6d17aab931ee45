/*
 * Shows a network-disconnected view with a back button and a tappable refresh area, and forwards
 * taps to a single NetDisconnectListener. show makes everything visible and wires both taps. hide
 * makes the view gone and detaches the refresh tap, but keeps back wired. showWithoutRefresh only
 * changes visibility. The listener is checked at tap time, so it can be set before or after show.
 */
package com.ralreren.albatross.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreren.albatross.R;

public class NetDisconnectLayout extends RelativeLayout {

    private ImageView backImage;//返回按钮
    public TextView refreshText;//重新刷新
    private RelativeLayout refreshLayout;// 将刷新控件加到relativelayout中，点击该layout刷新
    private NetDisconnectListener listener;

    public NetDisconnectLayout(Context context) {
        super(context);
        initView();
    }

    public NetDisconnectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NetDisconnectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout to this view, so mView is this view and
        // the lookups search its new children.
        View mView = View.inflate(getContext(), R.layout.netdisconnect_layout, this);
        backImage = (ImageView) mView.findViewById(R.id.community_mine_back);
        refreshText = (TextView) mView.findViewById(R.id.refresh_text);
        refreshLayout = (RelativeLayout) mView.findViewById(R.id.refresh_layout);
    }

    public void setNetDisConnectListener(NetDisconnectListener listener) {
        this.listener = listener;
    }

    public void hide() {
        setVisibility(GONE);
        refreshLayout.setVisibility(GONE);
        refreshLayout.setOnClickListener(null);
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    public void show() {
        setVisibility(VISIBLE);
        refreshLayout.setVisibility(VISIBLE);
        refreshLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    /**
     * Leaves the click listeners as set by any earlier show or hide; if neither ran, the back
     * button has no listener.
     */
    public void showWithoutRefresh() {
        setVisibility(VISIBLE);
        refreshLayout.setVisibility(GONE);
    }

    public interface NetDisconnectListener {
        void onRefresh();

        void onBack();
    }
}
