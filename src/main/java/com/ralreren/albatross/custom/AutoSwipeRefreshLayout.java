package com.ralreren.albatross.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout that can start a refresh from code: it shows the spinner and calls the
 * refresh listener, as a pull would.
 */
public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {

    private OnRefreshListener listener;

    public AutoSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        super.setOnRefreshListener(listener);
    }

    /** Posted, so a listener set later in the same pass still gets the call. */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public void startAutoRefresh() {
        autoRefresh();
    }
}
