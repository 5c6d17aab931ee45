/*
 * Both methods hand the match to MatchSubscriptionManager and only turn its outcome into an
 * optional short toast. With toast false, the callbacks show nothing.
 */
package com.ralreren.albatross.rss.reminder;

import android.content.Context;
import android.widget.Toast;

import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.rss.MatchSubscriptionManager;
import com.ralreren.albatross.rss.callback.SubscribeCallback;
import com.ralreren.albatross.rss.subscription.RssSubscriber;

/**
 * Records a booked (or cancelled) match reminder locally after the server accepted it, with an
 * optional toast of the outcome.
 */
public class SubscribeToastHelper {

    public static void subscribe(final Context context, MatchDetailEntity match, final boolean toast) {
        // context and toast are final so the anonymous callback can still read them when the
        // manager reports back.
        MatchSubscriptionManager.getInstance().subscribe(context, match, new SubscribeCallback() {
            @Override
            public void onSuccess() {
                if (toast) Toast.makeText(context, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errCode) {
                // ERROR_MAX picks the 50-reservation message; any other code, such as a store
                // error, shows the generic failure text.
                if (toast) Toast.makeText(context, errCode == RssSubscriber.ERROR_MAX ? R.string.max_50_order : R.string.order_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void unsubscribe(final Context context, MatchDetailEntity match, final boolean toast) {
        MatchSubscriptionManager.getInstance().unsubscribe(context, match, new SubscribeCallback() {
            @Override
            public void onSuccess() {
                if (toast) Toast.makeText(context, R.string.unsubscribe_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errCode) {
                // Unsubscribe failures are not told apart: every error code shows the same cancel
                // message.
                if (toast) Toast.makeText(context, R.string.cancel_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
