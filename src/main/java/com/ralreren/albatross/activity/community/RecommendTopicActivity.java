/*
 * Shows a pull-to-refresh list of recommended topics from the server, each drawn as its name
 * between '#' marks. A swipe calls onRefresh, which requests up to 20 topics, and initViews also
 * calls autoRefresh on the layout. A good response replaces the topics list. The first good
 * response creates the adapter and later ones hand it the new data. Tapping a row logs an
 * analytics event and opens that topic's screen, and the spinner is stopped in onFinished whatever
 * the request outcome.
 */
package com.ralreren.albatross.activity.community;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.community.Topic;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 热门话题
 */
public class RecommendTopicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView topicList;
    private TopicAdapter adapter;

    private AutoSwipeRefreshLayout swipeLayout;
    /**
     * Replaced as a whole by each good response rather than appended to, so it holds only the
     * latest batch.
     */
    private List<Topic> topics = new ArrayList<>();

    @Override
    public void handleArguments(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_topic;
    }

    @Override
    public void initViews() {
        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        // The listener is attached before autoRefresh is called, since onRefresh is the only path
        // here that issues the topic request.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.autoRefresh();
        // The RecyclerView gets only its layout manager here; its adapter is created later, on the
        // first good response.
        topicList = (RecyclerView) findViewById(R.id.list_topic);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        topicList.setLayoutManager(lm);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText("热门话题");
        setRightVisible(false);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onRefresh() {
        loadRecommendTopics();
    }

    private void loadRecommendTopics(){

        HashMap<String, String> params = new HashMap<>();
        // The count goes out as the text "20"; String.valueOf on a String gives back the same
        // text.
        params.put("count", String.valueOf("20"));

        HttpUtils.request(ApiUrls.recommendedTopicsUrl, params, new Callback.CacheCallback<String>() {

            // Cached text is passed to onCacheResult, which rejects it, so the list is filled only
            // from network responses in onSuccess.
            @Override
            public boolean onCache(String result) {
                // 得到缓存数据, 缓存过期后不会进入这个方法.
                                // 如果你只想信任缓存数据, 这里应该return true.
                                return onCacheResult(result);
            }

            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public boolean onCacheResult(String result) {
                // 得到了缓存数据, 缓存过期后不会进入这个方法.
                                // 如果你只想信任缓存数据, 这里应该return true.
                                return false;
                            }

            public void handleResponse(String result) {

                LogOut.debug("getRecommendTopic:" + result);
                HttpRespNorListEntity<Topic> recommendTopics = GsonUtils.fromJson2(result, new TypeToken<HttpRespNorListEntity<Topic>>(){}.getType());
                // Only a parsed body with code 1 and a non-null data list changes the screen. A
                // parse that yields null, any other code or missing data leaves the topics already
                // shown in place.
                if(recommendTopics != null && recommendTopics.getCode() == 1 && recommendTopics.getData() != null){
                    topics = recommendTopics.getData();
                    // The adapter and its touch listener are created only once. Later responses
                    // just swap the data, so repeated refreshes never stack extra click handlers
                    // on the RecyclerView.
                    if(adapter == null){
                        adapter = new TopicAdapter(topics);
                        topicList.setAdapter(adapter);
                        topicList.addOnItemTouchListener(new OnItemClickListener() {
                            @Override
                            public void onSimpleItemClick(BaseQuickAdapter adapter, final View view, int position) {
                                // The adapter parameter shadows the field; the guard skips taps
                                // whose position yields no item.
                                if (adapter == null || adapter.getItem(position) == null) {
                                    return;
                                }
                                final Topic topic = (Topic) adapter.getItem(position);
                                HashMap<String, String> maps = new HashMap<String, String>();
                                maps.put("topic_id", topic.getId());
                                maps.put("topic_title", topic.getName());
                                AnalyticsUtil.trackEvent("app::recommend_topic_list::recommend_topic_entry", maps);
                                // The name is passed wrapped in '#' marks, e.g. "Run" becomes
                                // "#Run#", the same form the rows display.
                                ActivityNavigator.goToTopic(RecommendTopicActivity.this, topic.getId(), "#" + topic.getName() + "#");
                            }
                        });
                    } else {
                        adapter.setNewData(topics);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogOut.debug("getRecommendTopic:" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancellation alike, so the refresh
                // spinner stops in every case.
                swipeLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Binds each Topic to the recommend_topic_list_item layout, writing only its name between '#'
     * marks into tv_topic_name.
     */
    public class TopicAdapter extends BaseQuickAdapter<Topic, BaseViewHolder> {

        public TopicAdapter(List<Topic> datas) {
            super(R.layout.recommend_topic_list_item,datas);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Topic topic) {
            bindTopic(baseViewHolder, topic);
        }

        protected void bindTopic(BaseViewHolder holder, Topic topic) {
            holder.setText(R.id.tv_topic_name, "#" + topic.getName() + "#");
        }
    }
}
