/*
 * Process-wide singleton that tracks which matches the user has subscribed to. It keeps an
 * in-memory id set in step with the local RssSubscriber store and tells java.util.Observable
 * observers after each change. subscribe and unsubscribe write the store first and touch the set
 * only when the store reports success. syncFromServer fetches the server's list and
 * replaceSubscriptions rewrites the store from it. Observers receive the entity on subscribe, the
 * id string on unsubscribe, and no argument otherwise.
 */
package com.ralreren.albatross.rss;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.db.RSSProvider;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.rss.callback.SubscribeCallback;
import com.ralreren.albatross.rss.subscription.RssSubscriber;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.login.UserUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;

import org.xutils.common.Callback;

/**
 * Description :  比赛订阅管理类
 */
public class MatchSubscriptionManager extends Observable {

    /**
     * volatile is needed for the double-checked locking below, so another thread cannot see a
     * reference to a partly built instance.
     */
    private static volatile MatchSubscriptionManager instance;//唯一实例

    /**
     * Public and mutable; loadSubscriptions swaps in a new set, so read the field each time rather
     * than keeping a reference.
     */
    public HashSet<String> subscribedIds = new HashSet<>();//订阅了的列表
    /**
     * Holds the ids that were in the store when replaceSubscriptions last ran.
     */
    public HashSet<String> storedIds = new HashSet<>();
    private RssSubscriber store = new RssSubscriber();

    private MatchSubscriptionManager() {

    }

    public static MatchSubscriptionManager getInstance() {
        if (instance == null) {//双重锁
            synchronized (MatchSubscriptionManager.class) {
                if (instance == null) {
                    instance = new MatchSubscriptionManager();
                }
            }
        }
        return instance;
    }

    public void subscribe(Context context, MatchDetailEntity data, SubscribeCallback callback) {
        if (store.upsertSubscription(context, data, callback)) {
            subscribedIds.add(data.getId());
            // Observable.notifyObservers does nothing unless setChanged has been called first, so
            // each notify is preceded by it.
            setChanged();
            notifyObservers(data);
            AnalyticsUtil.trackEvent(" app::match::subscribe");
        }
    }

    public void unsubscribe(Context context, MatchDetailEntity data, SubscribeCallback callback) {
        if (store.unsubscribe(context, data, callback)) {
            subscribedIds.remove(data.getId());
            setChanged();
            notifyObservers(data.getId());
            AnalyticsUtil.trackEvent(" app::match::unSubscribe");
        }

    }

    public void loadSubscriptions(Context context) {
        // Replaces the set reference on the calling thread, while observers hear of it later on
        // the main thread.
        subscribedIds = store.getSubscribedMatchIds(context);
        // MainActivity loads on a worker thread; observers update lists, so they are told on the main thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers();
            }
        });
    }

    //从服务器同步订阅
    public void syncFromServer(final Context context) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", UserUtils.getUserId(context));
            // Requests only page 0 with up to 30 entries, and replaceSubscriptions keeps exactly
            // what that page returns.
            params.put("page", "0");
            params.put("size", "30");

            HttpUtils.request(ApiUrls.matchReservationUrl, params, new Callback.CacheCallback<String>() {

                @Override
                public boolean onCache(String result) {
                    // Returning false tells xUtils not to use a cached reply, so onSuccess gets
                    // the network result.
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    if (StringUtil.isNotEmpty(result)) {
                        HttpRespObjectEntity<CommonEntity<MatchDetailEntity>> respEntity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<MatchDetailEntity>>>() {
                        }.getType());
                        CommonEntity<MatchDetailEntity> entity = respEntity.getData();
                        List<MatchDetailEntity> content = entity.getContent();
                        // An empty response string changes nothing, but an empty content list
                        // clears every local subscription. Errors and cancels leave local state as
                        // it was.
                        replaceSubscriptions(context, content);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {

        }
    }

    public void replaceSubscriptions(Context context, List<MatchDetailEntity> content) {
        // Wipes, then rewrites: with stored ids {1,2} and a server list [2,3], ids 1 and 2 are
        // removed from the store, 2 and 3 are written back, and subscribedIds ends as {"2","3"}.
        subscribedIds.clear();
        storedIds.clear();
        storedIds = store.getSubscribedMatchIds(context);

        for (String match : storedIds) {
            store.unsubscribeById(context, match);
        }
        if (content != null && content.size() > 0) {
            for (MatchDetailEntity match : content) {
                if (StringUtil.isNotEmpty(match.getId())) {
                    subscribedIds.add(String.valueOf(match.getId()));
                    // Uses the overload without a callback, and its result is not checked before
                    // the id is kept in subscribedIds.
                    store.upsertSubscription(context, match);
                }
            }
        }
        setChanged();
        notifyObservers();
    }

    public void clearSubscriptions(Context context) {
        subscribedIds.clear();
        setChanged();
        notifyObservers();
        // Observers are told before the rows go. A delete with null selection removes every row
        // under CONTENT_URI.
        context.getContentResolver().delete(RSSProvider.CONTENT_URI, null, null);
    }

}
