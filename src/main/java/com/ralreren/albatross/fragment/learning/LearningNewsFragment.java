/*
 * Lists the episodes of the stored teaching series in a pull-to-refresh list and, on a tap, asks
 * LearningDetailActivity to play the chosen one. Pulling down resets paging and replaces the rows,
 * while pulling up appends the next page. Both directions share the page counter: loadNews sends
 * it, and showNews advances it only after a reply with code 1. handler lets a message with code
 * 102 restart the list for another series id.
 */
package com.ralreren.albatross.fragment.learning;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.activity.learning.LearningDetailActivity;
import com.ralreren.albatross.adapter.learn.TeachingNewsAdapter;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.learn.TeachingAlbumEntity;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.user.PlaybackPreferences;

import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class LearningNewsFragment extends BaseFragment {
    private PullToRefreshListView listView;
    private LearningDetailActivity hostActivity;
    private TeachingNewsAdapter newsAdapter;

    private String tag = this.getClass().getName();
    /**
     * Index of the next page to request; together with pageSize it forms the request's paging
     * parameters.
     */
    private int page = 0;
    private int pageSize = 10;
    private String teachingId;
    /**
     * Set before each request and read by showNews: true appends the reply, false replaces the
     * list.
     */
    private boolean loadingMore = false;
    private final int loadNewsMessage = 102;

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.learn_news, null);
        return view;
    }

    @Override
    public void findViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.match_related_news_listview);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Read once; when it is null, setupList turns the spinner on but starts no request.
        teachingId = PlaybackPreferences.getTeachingId(getActivity());
        newsAdapter = new TeachingNewsAdapter(getActivity());
    }

    @Override
    public void setupList(LayoutInflater inflater) {
        listView.setAdapter(newsAdapter);
        listView.setShowIndicator(false);
        listView.setPullToRefreshOverScrollEnabled(false);
        setupRefreshLabels(listView);
        // Shows the indicator for the first load; onFinished in loadNews and the delayed call in
        // showNews close it.
        listView.setRefreshing(true);
        if (teachingId != null) {
            loadNews(teachingId);
        }
    }

    @Override
    public void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(tag, "position=" + position + ";id=" + id);
                // The row id, cast to int, is the adapter index for both the id and the title of
                // the tapped episode, which are sent to the activity as a play message.
                sendPlayMessage(String.valueOf(((TeachingAlbumEntity) newsAdapter.getItem((int) id)).getId()), ((TeachingAlbumEntity) newsAdapter.getItem((int) id)).getTitle());
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "上次更新于"
                        + DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reset before the request so it asks for page 0 and the reply replaces the rows
                // instead of appending.
                page = 0;
                loadingMore = false;
                try {
                    loadNews(teachingId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page already points at the next page after the last successful load
                loadingMore = true;
                try {
                    loadNews(teachingId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupRefreshLabels(PullToRefreshListView listView) {
        // BOTH turns on pull-down at the header and pull-up at the footer.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // (true, false) selects only the header, which carries the pull-down labels; (false, true)
        // below selects only the footer, for pull-up.
        ILoadingLayout headerLabels = listView.getLoadingLayoutProxy(true, false);
        headerLabels.setPullLabel("下拉可以刷新");
        headerLabels.setRefreshingLabel("正在刷新数据中...");
        headerLabels.setReleaseLabel("松开立即刷新");

        ILoadingLayout footerLabels = listView.getLoadingLayoutProxy(false, true);
        footerLabels.setPullLabel("上拉加载更多的数据");
        footerLabels.setRefreshingLabel("正在加载更多的数据...");
        footerLabels.setReleaseLabel("释放加载更多的数据");
    }

    public void loadNews(String videoId) {
        // A null id falls back to the teaching id stored in PlaybackPreferences; the value is
        // placed in the episodes path as the series id.
        if (videoId == null) {
            videoId = PlaybackPreferences.getTeachingId(getActivity());
        }
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("page", String.valueOf(page));
        requestParams.put("size", String.valueOf(pageSize));
        // After one successful load page is 1, so a pull-up sends page 1 with size 10.
        HttpUtils.get(ApiUrls.TEACHING_URL + "/" + videoId + "/episodes", requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false declines any cached result xUtils offers, so the reply still
                // comes from the network.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // page advances in showNews only when the response code shows the data was loaded.
                if (result != null) {
                    showNews(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(tag, String.valueOf(ex.getMessage()));
                // The fragment may be detached by the time this runs, in which case getActivity is
                // null; the toast appears only when the device has no network, and other errors
                // are just logged.
                if (getActivity() != null) {
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.show(getActivity(), getResources().getString(R.string.network_unreachable_title));
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the indicator closes in
                // each case.
                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }

        });
    }

    public void showNews(String data) {
        try {
            if (StringUtils.isNotEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                if (code == 1) {
                    HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>> oe = JsonParser.fromJson(data, new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>>>() {
                    }.getType());
                    // Worked case: a pull-down sends page 0, and its reply replaces the rows and
                    // leaves page at 1; a pull-up then sends 1, appends, and leaves page at 2.
                    page++;
                    if (loadingMore) {
                        newsAdapter.addData(oe.getData().getContent());
                    } else {
                        newsAdapter.setData(oe.getData().getContent());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The indicator is closed again half a second later, after the adapter has been
            // updated.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                }
            }, 500L);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            // The cast needs LearningDetailActivity as host, since sendPlayMessage posts to its
            // messageHandler.
            hostActivity = (LearningDetailActivity) context;
        }
    }

    private void sendPlayMessage(String videoId, String videoTitle) {
        hostActivity = (LearningDetailActivity) getActivity();
        if (hostActivity != null) {
            if (hostActivity.messageHandler != null) {
                Log.i(tag, "activity!=NULL && video_id=" + videoId);
                Bundle bundle = new Bundle();
                bundle.putString("videoId", videoId);
                bundle.putString("resourceName", videoTitle);
                Message message = Message.obtain();
                // Code 101 with videoId and resourceName in the data; the detail fragment sends
                // the same keys under 100.
                message.what = 101;
                message.setData(bundle);
                hostActivity.messageHandler.sendMessage(message);
            }
        }
    }

    /**
     * Code 102 resets paging to a first, replacing load and reloads for the videoId in the data; a
     * null id falls back to the stored teaching id inside loadNews.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case loadNewsMessage:
                    page = 0;
                    loadingMore = false;
                    loadNews(msg.getData().getString("videoId"));
                    break;
            }
        }
    };
}
