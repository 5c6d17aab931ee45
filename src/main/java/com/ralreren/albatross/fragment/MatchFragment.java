/*
 * Shows a list of matches and news from the daily-feed endpoint. Each refresh starts two
 * independent requests. One stores the subtitle settings text under file_params_data, the file
 * where HomeFragment keeps its home-page titles. The other parses the feed into match and news
 * lists. The feed text is stored only after parseData reports full success, and a failed request
 * parses that stored copy. A MatchSubscriptionManager observer is added in bindViews and removed
 * in onDestroy, and it redraws the list on subscription changes.
 */
package com.ralreren.albatross.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.match.MatchMainAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.HttpRespListEntity;
import com.ralreren.albatross.entity.match.ContentNewsEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.rss.MatchSubscriptionManager;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.login.SharedPrefs;

import java.util.Observable;
import java.util.Observer;

import org.xutils.common.Callback;
import org.xutils.x;


public class MatchFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private PullToRefreshStickyListView listView;
    private MatchMainAdapter adapter;
    private AutoSwipeRefreshLayout swipeLayout;
    /**
     * Reset and set by parseData and read by successData straight after the call; this works
     * because parseData runs synchronously in the same callback.
     */
    private boolean lastParseSucceeded;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_competition, null);
    }

    @Override
    public void bindViews(View rootView) {
        swipeLayout = (AutoSwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        // This fragment handles its own refresh, so pulls and autoRefresh both lead to onRefresh.
        swipeLayout.setOnRefreshListener(this);

        listView = (PullToRefreshStickyListView) rootView.findViewById(R.id.layout_main_listview);
        MatchSubscriptionManager.getInstance().addObserver(dataObserver);
    }

    @Override
    public void loadArguments(Bundle arguments) {

    }

    @Override
    public void initViews(LayoutInflater inflater) {
        NetworkUtils2.initListView(listView);

        adapter = new MatchMainAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setShowIndicator(false);
        listView.getRefreshableView().refreshDrawableState();
        listView.setPullToRefreshOverScrollEnabled(false);
        // The list's own pull gesture is turned off, so refresh comes only from swipeLayout, which
        // onScroll enables only at the list's top.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView().setAreHeadersSticky(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ?
                        0 : view.getChildAt(0).getTop();

                swipeLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
        swipeLayout.autoRefresh();
    }

    @Override
    public void initAfterCreate() {

    }

    private void loadRemoteData() {
        HttpUtils.get(ApiUrls.dailyFeedsUrl, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Always false, so the request cache is never shown; the fallback is the
                // SharedPrefs copy read in loadCachedData.
                return cacheData(result);
            }

            @Override
            public void onSuccess(String result) {
                successData(result);
            }

            public boolean cacheData(String result) {
                LogUtils.debug("on cache data");
                return false;
            }

            public void successData(String result) {
                if (result != null) {
                    parseData(result);
                    // Stored after parsing, and only when parseData read the text completely.
                    if (lastParseSucceeded) {
                        saveCache(result);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listView.onRefreshComplete();

                LogUtils.debug("on onerror data");

                // The stored copy is parsed after a background read. With nothing stored, "" still
                // reaches parseData, which stops the spinner at its end.
                loadCachedData();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtils.debug("on cancel data");
                listView.onRefreshComplete();
            }

            // Nothing happens here; the spinner is stopped by parseData, or by loadParams'
            // onFinished, whichever runs first.
            @Override
            public void onFinished() {

            }
        });
    }

    private void saveCache(final String json) {
        AsyncTask<Integer, Float, String> saveTask = new AsyncTask<Integer, Float, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                // The key is competition_data in the same file HomeFragment uses for home_data, so
                // the two caches sit side by side.
                SharedPrefs.putString(x.app(), "file_cache_data", "competition_data", json);
                return null;
            }

            @Override
            protected void onPostExecute(String data) {
                onSaved(data);
            }

            protected void onSaved(String data) {
            }
        };
        saveTask.execute();
    }

    private void loadCachedData() {
        AsyncTask<Integer, Float, String> loadTask = new AsyncTask<Integer, Float, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                return SharedPrefs.getString2(x.app(), "file_cache_data", "competition_data", "");
            }

            @Override
            protected void onPostExecute(String data) {
                onLoaded(data);
            }

            protected void onLoaded(String data) {
                if (data != null) {
                    parseData(data);
                }
            }
        };
        loadTask.execute();
    }

    /**
     * The same text is read twice, once with MatchDetailEntity and once with ContentNewsEntity as
     * the element type, and the two lists go to separate adapter setters. The flag becomes true
     * only when both setters are reached. Empty input or any exception leaves it false, and the
     * cache is then not overwritten. The spinner and the list's refresh state are cleared on every
     * path, including failures.
     */
    private void parseData(String json) {
        lastParseSucceeded = false;
        try {
            if (StringUtil.isNotEmpty(json)) {
                HttpRespListEntity<MatchDetailEntity> matchEntity = GsonUtils.fromJson2(json, new TypeToken<HttpRespListEntity<MatchDetailEntity>>() {
                }.getType());
                HttpRespListEntity<ContentNewsEntity> newsEntity = GsonUtils.fromJson2(json, new TypeToken<HttpRespListEntity<ContentNewsEntity>>() {
                }.getType());


                adapter.setMatchData(matchEntity.getData());
                adapter.setNewsData(newsEntity.getData());
                lastParseSucceeded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        swipeLayout.setRefreshing(false);
        listView.onRefreshComplete();
    }

    @Override
    public void onRefresh() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        // The two requests are independent; starting loadParams first does not make it finish
        // first, and either one may end the spinner.
        loadParams();
        loadRemoteData();
    }

    /**
     * The raw response is stored as is, only when non-empty; errors are ignored, so the previously
     * stored text remains.
     */
    private void loadParams() {
        HttpUtils.get(ApiUrls.subtitleSettingUrl, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return checkCache(result);
            }

            @Override
            public void onSuccess(String result) {
                saveParams(result);
            }

            public boolean checkCache(String result) {
                return false;
            }

            public void saveParams(String result) {
                try {
                    if (StringUtil.isNotEmpty(result)) {
                        SharedPrefs.putString(getActivity(), "file_params_data", "params_title", result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onFinished() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so the manager stops calling into this fragment once it
        // is gone.
        MatchSubscriptionManager.getInstance().deleteObserver(dataObserver);
        super.onDestroy();
    }

    /**
     * Redraws the existing rows when subscriptions change, returning early when the fragment is
     * detached or before initViews has created the adapter.
     */
    private Observer dataObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            if (!isAdded() ||adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    };
}
