/*
 * Shows the competition screen, a sticky-header list whose adapter holds races and news parsed
 * from one JSON response. onRefresh runs after a swipe or after the automatic refresh at the end
 * of initData, and it requests both the params text and the competition list. A successful list
 * response is parsed into the adapter and written to a local cache in the background. A failed one
 * is replaced by that cached copy. An observer registered on RaceOrderManager in initView redraws
 * the shared adapter whenever the manager notifies, and onDestroy removes it.
 */
package com.ralreren.albatross.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.adapter.compertition.CompertitionMainAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.HttpRespListEntity;
import com.ralreren.albatross.entity.compertition.ContentNewsEntity;
import com.ralreren.albatross.entity.compertition.RaceDetailEntity;
import com.ralreren.albatross.rss.RaceOrderManager;
import com.ralreren.albatross.utils.CacheUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.ShareEnvUtils;
import com.ralreren.albatross.utils.StringUtils;

import java.util.Observable;
import java.util.Observer;

import org.xutils.common.Callback;
import org.xutils.x;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * <p/>
 * 赛事页面
 */
public class CompetitionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Pull-to-refresh wrapper around the sticky-header list. initData turns off its own pull mode,
     * so refreshes come from swipeRefreshLayout.
     */
    private PullToRefreshStickyListView stickyListView;

    /**
     * Created in initData and filled only by parseCompetitionData. It is null before then, which
     * is why the observer checks it.
     */
    private CompertitionMainAdapter adapter;

    /**
     * Outer swipe container that drives onRefresh. The scroll listener in initData enables it only
     * while the list sits at its top.
     */
    private AutoSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Redraws the list when RaceOrderManager notifies its observers. It is added in initView and
     * removed in onDestroy, so the manager does not keep calling into a destroyed fragment.
     */
    private Observer dataObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // A notification can arrive before initData has created the adapter, or after the
            // fragment is detached. Both cases are ignored.
            if (isAdded() && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent, so no container layout parameters are applied to the root.
        View view = inflater.inflate(R.layout.fragment_competition, null);
        return view;
    }

    @Override
    public void initView(View view) {
        // initData, onRefresh and every request callback use this field, so it has to be assigned
        // before any of them runs.
        swipeRefreshLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        //Setting the colors to be cycled during the animation.
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        stickyListView = (PullToRefreshStickyListView) view.findViewById(R.id.layout_main_listview);

        // Registration pairs with deleteObserver in onDestroy.
        RaceOrderManager.getInstance().addObserver(dataObserver);
    }

    @Override
    public void initParams(Bundle params) {

    }

    @Override
    public void initData(LayoutInflater inflater) {
        ShareEnvUtils.initPullToRefresh(stickyListView);

        // The adapter starts empty and is filled once a network or cached response has been
        // parsed.
        adapter = new CompertitionMainAdapter(getActivity());
        stickyListView.setAdapter(adapter);
        stickyListView.setShowIndicator(false);

        StickyListHeadersListView stickyListHeadersListView = stickyListView.getRefreshableView();
        stickyListHeadersListView.refreshDrawableState();

        //disable overscroll feature
        stickyListView.setPullToRefreshOverScrollEnabled(false);
        // The list's own pull gesture is disabled, which leaves swipeRefreshLayout as the only
        // refresh trigger.
        stickyListView.setMode(PullToRefreshBase.Mode.DISABLED);

        ((StickyListHeadersListView) stickyListView.getRefreshableView()).setAreHeadersSticky(false);

        stickyListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // visibleTop stays 0 when the list has no children, so an empty list keeps swipe
                // refresh enabled. For example, a first row at index 0 with its top at -12 px
                // disables the swipe.
                int visibleTop = 0;
                if (view != null && view.getChildCount() != 0) {
                    visibleTop = view.getChildAt(0).getTop();
                }
                // Swipe refresh is enabled only while the list's first row is visible and not
                // scrolled above the top edge, so pulling down in the middle of the list scrolls it
                // instead of refreshing.
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && visibleTop >= 0);
            }
        });

        // Triggers the first load without a user gesture. The adapter and listeners above are
        // already in place by this point.
        swipeRefreshLayout.autoRefresh();
    }

    @Override
    public void bindListeners() {

    }

    private void loadCompetitionList() {
        // Fetches the combined race and news JSON. A success goes through handleData, a failure
        // falls back to loadCompetitionCache, and onFinished then stops the spinner.
        HttpUtils.request(ApiUrls.competitionListUrl, new Callback.CacheCallback() {
            private boolean cached = false;
            private String cachedData = null;

            @Override
            public boolean onCache(Object o) {
                // Returning false declines the cached copy, so the request still goes to the
                // network.
                return handleCache((String) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleData((String) o);
            }

            public boolean handleCache(String result) {
                LogUtils.d("on cache data");
                return false;
            }


            public void handleData(String result) {
                // A null body is skipped, so neither the adapter nor the stored cache is
                // overwritten.
                if (result != null) {
                    parseCompetitionData(result);
                    // The raw string is stored even when parsing failed, because
                    // parseCompetitionData catches its own exceptions.
                    saveCache(result);
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stickyListView.j();
                LogUtils.d("on onerror data");
                // On a network failure the last saved response is shown instead, read off the main
                // thread.
                loadCompetitionCache();
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.d("on cancel data");
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_SHORT).show();
                stickyListView.j();
            }

            @Override
            public void onFinished() {
                // Clears the spinner that onRefresh set. loadParamsData clears it too, so the
                // spinner hides when the first of the two requests ends.
                swipeRefreshLayout.setRefreshing(false);
                stickyListView.j();
            }
        });
    }

    /**
     * Writes the response on a background thread so the disk write stays off the main thread.
     */
    private void saveCache(String result) {
        new AsyncTask<Integer, Void, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                return saveInBackground(params);
            }

            @Override
            protected void onPostExecute(String s) {
                onPostSave(s);
            }

            protected String saveInBackground(Integer... params) {
                // This key pair has to match the one read in loadCompetitionCache, or the offline
                // fallback finds nothing.
                CacheUtils.putString(x.app(), "file_cache_data", "competition_data", result);
                return null;
            }

            protected void onPostSave(String result) {

            }
        }.execute();
    }

    /**
     * Reads the saved response in the background, then parses it in onPostExecute on the main
     * thread, where the adapter may be touched.
     */
    private void loadCompetitionCache() {
        new AsyncTask<Integer, Void, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                return loadFromCache(params);
            }

            @Override
            protected void onPostExecute(String s) {
                onPostCache(s);
            }

            protected String loadFromCache(Integer... params) {
                // When nothing is stored, the empty default is returned. parseCompetitionData
                // ignores it, so the list stays as it was.
                String result = CacheUtils.getString(x.app(), "file_cache_data", "competition_data", "");
                return result;
            }

            protected void onPostCache(String result) {
                if (result != null) {
                    parseCompetitionData(result);
                }
            }
        }.execute();
    }

    /**
     * Parses the same JSON string twice, once with races and once with news as the list element
     * type, and hands both lists to the adapter.
     */
    private void parseCompetitionData(String result) {
        try {
            if (StringUtils.isNotEmpty(result)) {
                TypeToken<HttpRespListEntity<RaceDetailEntity>> raceType =
                        new TypeToken<HttpRespListEntity<RaceDetailEntity>>() {
                        };
                HttpRespListEntity<RaceDetailEntity> raceList =
                        (HttpRespListEntity<RaceDetailEntity>) JsonParser.fromJson(result, raceType.getType());

                TypeToken<HttpRespListEntity<ContentNewsEntity>> newsType =
                        new TypeToken<HttpRespListEntity<ContentNewsEntity>>() {
                        };
                HttpRespListEntity<ContentNewsEntity> newsList =
                        (HttpRespListEntity<ContentNewsEntity>) JsonParser.fromJson(result, newsType.getType());

                // If either parse result is null, the dereference throws and is caught below. A
                // null news result still leaves the races already set.
                adapter.setRaces(raceList.getData());
                adapter.setNews(newsList.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The spinner is shown through post, so it is set on a later pass of the view's message queue.
     * Both requests then start independently, and neither waits for the other.
     */
    @Override
    public void onRefresh() {
        // Refresh items
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        loadParamsData();
        loadCompetitionList();
    }

    /**
     * Downloads the params text and stores it under file_params_data/params_title, the key
     * LearningFragment reads when its own request fails. Nothing is displayed here.
     */
    private void loadParamsData() {
        HttpUtils.request(ApiUrls.paramsUrl, new Callback.CacheCallback() {
            @Override
            public boolean onCache(Object o) {
                return shouldUseCache((String) o);
            }

            @Override
            public void onSuccess(Object o) {
                saveParams((String) o);
            }

            public boolean shouldUseCache(String result) {
                return false;
            }

            public void saveParams(String result) {
                try {
                    if (StringUtils.isNotEmpty(result)) {
                        CacheUtils.putString(getActivity(), "file_params_data", "params_title", result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Null-checked because the cancel callback can run whatever the state of the view
                // setup.
                if (stickyListView != null) {
                    stickyListView.j();
                }
            }

            @Override
            public void onFinished() {
                // Clears the spinner in the same way as the competition request.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, so RaceOrderManager no longer holds this fragment or its
        // adapter.
        RaceOrderManager.getInstance().deleteObserver(dataObserver);
        super.onDestroy();
    }
}
