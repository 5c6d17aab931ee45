/*
 * Shows a paged, pull-to-refresh list of news for the match in the enclosing MatchDetailActivity.
 * loadNews requests a page from the news URL for the activity's episodeId, and only runs once
 * onAttach has stored that activity and it has an episodeId. Each successful response advances
 * pageIndex and goes to handleNewsResponse, which appends items when isLoadingMore is set and
 * replaces the list otherwise. Pull-down resets to page 0 in replace mode; pull-up switches to
 * append mode.
 */
package com.ralreren.albatross.fragment.match;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.match.MatchDetailActivity;
import com.ralreren.albatross.adapter.match.MatchMoreNewsAdapter;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.match.ContentMoreNewsEntity;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.CompetitionPrefs;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class MatchNewsFragment extends BaseFragment{
    private PullToRefreshListView newsListView;
    private MatchMoreNewsAdapter newsAdapter;

    private String matchId;
    private String className =  this.getClass().getName();
    /**
     * Zero-based page to request next; it goes up after every successful response, even one with a
     * non-1 code. After the first load it is 1, so a pull-up asks for page 1.
     */
    private int pageIndex=0;
    private int pageSize = 20;

    private MatchDetailActivity detailActivity;

    private boolean isLoadingMore = false;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.race_competition_news, null);
    }

    @Override
    public void bindViews(View contentView) {
        newsListView=(PullToRefreshListView) contentView.findViewById(R.id.match_related_news_listview);
    }

    @Override
    public void loadArguments(Bundle arguments) {
        if (getArguments()!=null){
            matchId=getArguments().getString("extra_match_id");
        }else {
            // Without arguments the id comes from the stored competition preferences.
            matchId = CompetitionPrefs.getCompetitionId(getActivity());
        }

        newsAdapter=new MatchMoreNewsAdapter(getActivity());
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        newsListView.setShowIndicator(false);
        newsListView.setPullToRefreshOverScrollEnabled(false);

        NetworkUtils2.initRefreshView(newsListView);
        // Shows the refresh spinner for the first load started just below.
        newsListView.setRefreshing(true);
        newsListView.setAdapter(newsAdapter);

        loadNews();

        AnalyticsUtil.trackEvent("app::match_detail::browse_news");
    }

    @Override
    public void initAfterCreate(){
        newsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "上次更新于" + DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down starts again from page 0 and replaces the list instead of appending.
                pageIndex=0;
                isLoadingMore = false;
                try {
                    loadNews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageIndex is not changed here; it already points past the last page loaded.
                isLoadingMore = true;
                try {
                    loadNews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing until the hosting activity is attached and has an episodeId.
     */
    public void loadNews(){
        if(detailActivity !=null&& detailActivity.episodeId!=null){
            HashMap params = new HashMap();
            params.put("page",String.valueOf(pageIndex));
            params.put("size",String.valueOf(pageSize));
            HttpUtils.get(ApiUrls.matchNewsUrlPrefix + detailActivity.episodeId, params, new Callback.CommonCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleNewsResponse((String)result);
                }

                public void handleNewsResponse(String result){
                    // Runs before the null check, so a null body still moves to the next page.
                    pageIndex++;
                    if (result!=null){
                        MatchNewsFragment.this.handleNewsResponse(result);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // The toast appears only when checkNetwork reports no connection.
                    if (getActivity()!=null&&!NetworkUtils3.checkNetwork(getActivity())){
                        ToastUtils.showToast(getActivity(),getResources().getString(R.string.network_unreachable_title));
                    }
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                    if (newsListView !=null){
                        newsListView.onRefreshComplete();
                    }
                }

            });
        }
    }

    /**
     * Checks the code with JSONObject before the typed Gson parse. Any failure, such as missing
     * data, is caught and printed. The finally block always schedules one more refresh completion
     * after 500 ms, beside the one already done in onFinished.
     */
    public void handleNewsResponse(String result){
        try {
            if (StringUtil.isNotEmpty(result)) {
                JSONObject obj = new JSONObject(result);
                int code = obj.getInt("code");
                if(code == 1){
                    Type type = new TypeToken<HttpRespObjectEntity<ContentMoreNewsEntity>>(){}.getType();
                    HttpRespObjectEntity<ContentMoreNewsEntity> object = GsonUtils.fromJson2(result,type);
                    // The mode comes from the last pull direction: append for pull-up, replace for
                    // pull-down and for the first load.
                    if(isLoadingMore){
                        newsAdapter.appendItems(object.getData().getContent());
                    }else{
                        newsAdapter.replaceItems(object.getData().getContent(),null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            newsListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (newsListView !=null){
                        newsListView.onRefreshComplete();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context!=null){
            // Stores the hosting activity for loadNews; attaching to any other activity type
            // throws ClassCastException.
            detailActivity= (MatchDetailActivity) context;
        }
    }

}
