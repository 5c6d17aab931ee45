/*
 * Connects `CoinsDetailsActivity`'s annotated fields to the views in its layout and routes clicks
 * on the exchange and task labels to `exchange()` and `doTask()`. Each lookup names the field, so
 * a missing or wrongly typed view fails with a message naming it. The click listeners debounce, so
 * a quick double tap starts the target screen once.
 */
package com.ralreren.albatross.activity.mall.coin;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralreren.albatross.R;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;

public class CoinsDetailsActivity_ViewBinding implements Unbinder {

    private CoinsDetailsActivity target;
    /**
     * These hold the clicked views that received listeners, kept apart from the activity's own
     * fields.
     */
    private View exchangeView;
    private View taskView;

    @UiThread
    public CoinsDetailsActivity_ViewBinding(CoinsDetailsActivity target, View view) {
        this.target = target;

        target.tvCoinsCount = Utils.findRequiredViewAsType(view, R.id.personal_coins_count, "field 'tvCoinsCount'", TextView.class);
        // One lookup serves both the field and the click method, so the description names both.
        View exchange = Utils.findRequiredView(view, R.id.tv_exchange, "field 'tvExchange' and method 'exchange'");
        target.tvExchange = Utils.castView(exchange, R.id.tv_exchange, "field 'tvExchange'", TextView.class);
        exchangeView = exchange;
        // `DebouncingOnClickListener` ignores clicks that arrive right after a previous one.
        exchange.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.exchange();
            }
        });

        View task = Utils.findRequiredView(view, R.id.tv_task, "field 'tvTask' and method 'doTask'");
        target.tvTask = Utils.castView(task, R.id.tv_task, "field 'tvTask'", TextView.class);
        taskView = task;
        task.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.doTask();
            }
        });

        target.autoSwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.swipe_layout, "field 'autoSwipeRefreshLayout'", AutoSwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.conis_details, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {

    }
}
