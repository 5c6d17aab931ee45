// Stand-in for handmark PullToRefresh's PullToRefreshBase, written from the app's calls: a vertical
// LinearLayout holding a text indicator, the refreshable view and another indicator. Pulling down at
// the top (or up at the end) past a threshold calls the OnRefreshListener2 as the Mode allows.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * There is no MANUAL_REFRESH_ONLY constant here, unlike the library's Mode, and none of its
     * deprecated aliases either.
     */
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final Indicator header, footer;
    private final int touchSlop;
    private final float threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private Indicator pulling;
    private float startY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The release point is a fixed 64dp of finger travel here, whereas the library releases
        // once the pull reaches the size of its loading layout.
        threshold = 64 * getResources().getDisplayMetrics().density;
        header = new Indicator(context, "下拉刷新", "松开刷新");
        footer = new Indicator(context, "上拉加载", "松开加载");
        refreshableView = createRefreshableView(context, attrs);
        // Every refreshable view gets android.R.id.list here; the library gives its ListView that
        // id, but its GridView and ScrollView get ids of their own.
        refreshableView.setId(android.R.id.list);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Children inflated inside this layout go into a refreshable view that is a plain ViewGroup. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            // The library throws UnsupportedOperationException when the refreshable view cannot
            // take the child; here the child joins this LinearLayout instead, which setEmptyView
            // relies on.
            super.addView(child, index, params);
        }
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Only OnRefreshListener2 is accepted here; the library also offers an overload taking the
     * single-method OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** The indicator here is plain text, so this has no effect. */
    public void setShowIndicator(boolean showIndicator) {
    }

    /** This layout does no over-scroll, so this has no effect. */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) header.updated = label;
                if (includeEnd) footer.updated = label;
            }

            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) header.pull = pullLabel;
                if (includeEnd) footer.pull = pullLabel;
            }

            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) header.refreshing = refreshingLabel;
                if (includeEnd) footer.refreshing = refreshingLabel;
            }

            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) header.release = releaseLabel;
                if (includeEnd) footer.release = releaseLabel;
            }
        };
    }

    /** Shows the refreshing state at the end the mode pulls from and calls the listener. */
    public void setRefreshing(boolean doScroll) {
        // doScroll is ignored here, and the indicator just appears, whereas the library scrolls
        // its loading layout into view when doScroll is true.
        if (!refreshing) {
            startRefresh(mode == Mode.PULL_FROM_END ? footer : header);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        pulling = null;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private void startRefresh(Indicator end) {
        refreshing = true;
        pulling = end;
        end.show(end.refreshing);
        if (listener != null) {
            if (end == header) listener.onPullDownToRefresh(this);
            else listener.onPullUpToRefresh(this);
        }
    }

    /** Starts a pull once the finger moved past the slop toward an end the view cannot scroll to. */
    private boolean checkPull(MotionEvent ev) {
        float dy = ev.getY() - startY;
        if (dy > touchSlop && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH)
                && !refreshableView.canScrollVertically(-1)) {
            pulling = header;
        } else if (dy < -touchSlop && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH)
                && !refreshableView.canScrollVertically(1)) {
            pulling = footer;
        }
        return pulling != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            pulling = null;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED) return false;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            pulling = null;
            return true;
        }
        if (pulling == null && !checkPull(ev)) return action == MotionEvent.ACTION_MOVE;
        boolean release = Math.abs(ev.getY() - startY) > threshold;
        if (action == MotionEvent.ACTION_MOVE) {
            pulling.show(release ? pulling.release : pulling.pull);
        } else if (action == MotionEvent.ACTION_UP && release) {
            startRefresh(pulling);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pulling.setVisibility(GONE);
            pulling = null;
        }
        return true;
    }

    /** The text shown at one end while pulling or refreshing. */
    private static final class Indicator extends TextView {
        CharSequence pull, release, refreshing = "正在刷新...", updated;

        Indicator(Context context, CharSequence pull, CharSequence release) {
            super(context);
            this.pull = pull;
            this.release = release;
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            setGravity(Gravity.CENTER);
            setVisibility(GONE);
        }

        void show(CharSequence label) {
            setText(updated == null ? label : label + "\n" + updated);
            setVisibility(VISIBLE);
        }
    }
}
