/*
 * Lists matches in a pull-to-refresh sticky list, fetching live matches (status "3") and other
 * matches (status "2") with separate page counters. Four flags set by each trigger choose the
 * request and how the reply is merged: useLiveStatus, isFullRefresh, isAppendMode and isFirstLoad.
 * loadMatches captures the flags and restores them before parseMatches reads them. The first load
 * replaces the list. A later swipe-down prepends a page of other matches and moves scrollOffset
 * down. A pull-up at the end appends a page of live matches. If the first live page is empty,
 * other matches are loaded instead. A floating location bar fades in and out around scrollOffset,
 * and a subscription observer redraws the list when subscriptions change.
 */
package com.ralreren.albatross.activity.match;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.match.MatchAllAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.match.ContentMoreMatchEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.rss.MatchSubscriptionManager;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.SharedPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;
import org.xutils.common.Callback;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MatchAllActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener ,View.OnClickListener
{

    private  AutoSwipeRefreshLayout swipeLayout;

    private PullToRefreshStickyListView stickyListView;

    private MatchAllAdapter adapter;

    private ListView contentListView;

    //第一次进入展示的提示框
    private RelativeLayout tipView;

    //悬浮条，显示实况的位置
    private RelativeLayout locationView;
    
    //直播赛事的当前分页
    private int livePage = 0;

    //其他赛事的当前分页
    private int otherPage = 0;

    //分页的大小
    private int pageSize = 20;

    //判断是否是追加数据
    private boolean isAppendMode = false;

    //判断是否是下拉列表刷新
    private boolean isFullRefresh = false;

    //判断是否首次加载
    private boolean isFirstLoad= true;

    /**
     * When true, a request uses liveStatus with livePage. When false, it uses otherStatus with
     * otherPage.
     */
    private boolean useLiveStatus = true;

    /**
     * Sent as the "status" parameter when live matches are requested.
     */
    private String liveStatus = "3";

    /**
     * Sent as the "status" parameter when other matches are requested.
     */
    private String otherStatus= "2";

    /**
     * Counts the rows prepended since the last full replace. It is the list position around which
     * the location bar fades, and it goes back to 0 on a replace.
     */
    private int scrollOffset = 0;

    /**
     * This flag and canFadeOutLocation take turns being true, so each fade runs once for each
     * change of scroll direction.
     */
    private boolean canFadeInLocation = true;

    private boolean canFadeOutLocation = true;

    /**
     * When false, the next onScroll keeps swipe-refresh disabled and then sets this back to true.
     * The block therefore lasts for one scroll callback.
     */
    private boolean isTopCheckEnabled = true;

    @Override
    public int getLayoutId()
    {
        return R.layout.match_all_layout;
    }

    @Override
	public void handleArguments(Bundle args)
	{

	}

    @Override
    public void initViews()
    {
        //注册观察者
        MatchSubscriptionManager.getInstance().addObserver(dataObserver);
    }

    @Override
    public void initData2(LayoutInflater inflater)
    {
        adapter = new MatchAllAdapter(this);

        tipView = (RelativeLayout) findViewById(R.id.view_tip);
        locationView = (RelativeLayout) findViewById(R.id.layout_set_location);
        // Hidden until scrolling above scrollOffset fades it in.
        locationView.setVisibility(View.GONE);

        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);

        // 下拉刷新
        stickyListView = (PullToRefreshStickyListView) findViewById(R.id.layout_all_listview);
        stickyListView.setShowIndicator(false);
        stickyListView.setAdapter(adapter);

        stickyListView.getRefreshableView().refreshDrawableState();
        stickyListView.setPullToRefreshOverScrollEnabled(false);
        // This mode is replaced straight away by setupLoadMoreFooter, which leaves pull-from-end
        // as the only pull gesture on this list.
        stickyListView.setMode(PullToRefreshBase.Mode.DISABLED);

        //这里禁用掉悬浮，针对分组式的直播数据列表，UI不好看
        stickyListView.getRefreshableView().setAreHeadersSticky(false);

        setupLoadMoreFooter(stickyListView);

        // The inner ListView is kept for setSelection and smooth scrolling after rows are
        // prepended.
        contentListView = stickyListView.getRefreshableView().getWrappedList();

        //通过上拉加载更多数据
        stickyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView)
            {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView)
            {
                // A pull-up appends the next live page at the end of the list, because
                // isFullRefresh selects appendData in parseMatches.
                useLiveStatus = true;
                isFullRefresh = true;
                isAppendMode = false;
                loadMatches();
            }
        });

        //监听赛事列表滑动界面的滚动
        stickyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
            
            
            //处理首尾悬浮条在加载更多时候展示的效果问题
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                // An empty list counts as top 0. Swiping is therefore allowed on an empty list,
                // and otherwise only while the list's first row is visible and its top is not
                // above the list edge.
                int top = (absListView == null || absListView.getChildCount() == 0) ?
                        0 : absListView.getChildAt(0).getTop();

                //当正在加载数据的时候，这里不再去检测从上往下滚动的手势
                if (isTopCheckEnabled) {

                    // Swipe-refresh is allowed only when the first visible position is 0 and its
                    // top is not above the list edge.
                    swipeLayout.setEnabled(i == 0 && top >= 0);
                }else {
                    swipeLayout.setEnabled(false);
                }

                // Re-enabled after every callback, so a block set during loading or a fade-in
                // covers only the next scroll event.
                isTopCheckEnabled = true;


                //根据滚动位置动态隐藏和显示悬浮在头部的标识
                if (i > scrollOffset && canFadeOutLocation) {
                    canFadeOutLocation = false;
                    canFadeInLocation = true;

                    //逐渐消失的动画
                    final AlphaAnimation animation = new AlphaAnimation(1.0f,0.0f);
                    animation.setDuration(1500);
                    locationView.startAnimation(animation);
                    //监听动画受否完成
                    animation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // Set to GONE after the fade, so the bar no longer takes up space or
                            // receives taps.
                            locationView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }
                    });
                }


                // While scrollOffset is 0 the first position can never be below it, so the bar
                // appears only after some rows have been prepended.
                if (i < scrollOffset && canFadeInLocation) {
                    canFadeOutLocation = true;
                    canFadeInLocation = false;


                    //针对列表加载更多的时候屏蔽顶部的手势
                    isTopCheckEnabled = false;

                    //展示
                    locationView.setVisibility(View.VISIBLE);
                    final AlphaAnimation animation = new AlphaAnimation(0.0f,1.0f);
                    animation.setDuration(1500);
                    locationView.startAnimation(animation);
                    //监听动画受否完成
                    animation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            //设置可见
                            locationView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }
                    });
                }


            }
        });

        setRightVisible(false);
        setMiddleText(getString(R.string.title_match_all));

        //首次进入时显示提示框，否则直接刷新

        if (SharedPrefs.getBoolean2(this,"file_params_data","match_all_first_into",true)) {

            // On a first visit the refresh waits until the user taps the tip.
            tipView.setVisibility(View.VISIBLE);
        }else {
            tipView.setVisibility(View.GONE);

            //进入直播界面直接刷新数据
            swipeLayout.autoRefresh();
        }

        //添加用户教程信息提示框
        tipView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipView.setVisibility(View.GONE);

                swipeLayout.autoRefresh();

                // Storing false means later visits skip the tip and refresh as soon as the screen
                // opens.
                SharedPrefs.putBoolean(MatchAllActivity.this, "file_params_data", "match_all_first_into", false);
            }
        });

        //添加locationView的监听器
        locationView.setOnClickListener(new View.OnClickListener()
        {
            // Example: with scrollOffset 20, a tap scrolls to position 23, a few rows past the
            // prepended block.
            @Override
            public void onClick(View v)
            {
                //滚动回到正在播放的位置
                contentListView.smoothScrollToPosition(scrollOffset + 3);
            }
        });

    }

    @Override
	public void initListeners()
	{
	}

    /**
     * Enables pull-from-end and labels only the end loading layout. The arguments false, true
     * select the end proxy, not the start one.
     */
    private void setupLoadMoreFooter(PullToRefreshStickyListView stickyListView) {
        // 底部加载更多设置
        stickyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout endLabels = stickyListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多的数据");
        endLabels.setRefreshingLabel("正在加载更多的数据...");
        endLabels.setReleaseLabel("释放加载更多的数据");
    }


    /**
     * 加载赛事列表
     */
    private void loadMatches() {
        HashMap<String, String> args = new HashMap<>();
        args.put("size", String.valueOf(pageSize));

        // Copied because the fields can change before the reply arrives, for example in the
        // empty-live fallback or a new gesture.
        final boolean requestLive = useLiveStatus;
        final boolean requestFullRefresh = isFullRefresh;
        final boolean requestAppendMode = isAppendMode;
        final boolean requestFirstLoad = isFirstLoad;

        // The page and status both come from the useLiveStatus value read here. Each status has
        // its own page counter.
        if(useLiveStatus){
            args.put("page", String.valueOf(livePage));
            args.put("status", liveStatus);
        }else{
            args.put("page", String.valueOf(otherPage));
            args.put("status", otherStatus);
        }
        args.put("type", 0+"");

        HttpUtils.get(ApiUrls.matchesUrl, args, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((String) result);
            }

            /**
             * 记录当前分页并解析结果
             * @param result
             */
            public void handleResult(String result) {
                // The reply is handled with the flags that were in force when it was requested.
                useLiveStatus = requestLive;
                isFullRefresh = requestFullRefresh;
                isAppendMode = requestAppendMode;
                isFirstLoad = requestFirstLoad;

                // The counter advances after every successful reply, even an empty one. For
                // example, livePage 0 is requested, the reply arrives and livePage becomes 1. That
                // is why parseMatches treats livePage == 1 as the first live page.
                if(useLiveStatus){
                    livePage++;
                }else{
                    otherPage++;
                }

                // A null result shows the "no live matches" toast. Parsing and the page counters
                // are unaffected.
                if (result != null) {
                    parseMatches(result);
                }else{
                    ToastUtils.show(MatchAllActivity.this,MatchAllActivity.this.getResources().getString(R.string.competition_no_live));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

                // A toast appears only when checkNetwork reports that there is no connection.
                // onFinished still stops the indicators.
                if (!NetworkUtils3.checkNetwork(MatchAllActivity.this)) {
                    ToastUtils.show(MatchAllActivity.this,MatchAllActivity.this.getResources().getString(R.string.network_unreachable_title));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

                if (stickyListView != null) {
                    stickyListView.onRefreshComplete();
                }
            }

            @Override
            public void onFinished() {

                swipeLayout.setRefreshing(false);
                if (stickyListView != null) {
                    stickyListView.onRefreshComplete();
                }

                // In the empty-live fallback, the second request has already captured isFirstLoad
                // as true before this clears it. On the first load, its reply therefore still
                // replaces the list.
                isFirstLoad=false;
            }
        });
    }

    private void parseMatches(String result) {
        try {
            if (StringUtil.isNotEmpty(result)) {
                JSONObject jo = new JSONObject(result);
                // A missing or non-numeric "code" throws here. The outer catch then shows the
                // no-more-data toast.
                int code = jo.getInt("code");
                // Any code other than 1 is ignored, with no toast and no list change.
                if (code == 1) {
                    HttpRespObjectEntity<ContentMoreMatchEntity> respObject = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<ContentMoreMatchEntity>>() {
                    }.getType());

                    List<MatchDetailEntity> all = null;
                    try {
                        // A missing data object throws inside this try, leaving all as null. That
                        // falls through to the fallback or the toast below.
                        all = respObject.getData().getContent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (all != null && all.size() > 0) {
                        // A pull-up appends at the end. A swipe-down after the first load
                        // prepends. Anything else, chiefly the first load, replaces the whole
                        // list.
                        if (isFullRefresh){
                            adapter.appendData(respObject.getData());
                        }
                        else if(!isFirstLoad&&isAppendMode){

                            //这里屏蔽自动刷新
                            isTopCheckEnabled = false;
                            int size = respObject.getData().getContent().size();
                            //加入locationView，需要额外的偏移变量来记录它
                            scrollOffset = scrollOffset + size;

                            adapter.prependData(respObject.getData());
                            // Example: prepending 20 rows selects position 20, which keeps the
                            // previously first row in view. scrollOffset has already grown by
                            // those 20 rows.
                            contentListView.setSelection(size);
                            contentListView.smoothScrollToPosition(size);
                        }
                        else{

                            // A replace removes all prepended rows, so the offset starts again
                            // from 0.
                            scrollOffset = 0;

                            adapter.replaceData(respObject.getData());
                        }
                    }else if((all == null || all.size() == 0)&&useLiveStatus&&livePage==1){

                        // Runs only when the first live page, after livePage was raised to 1,
                        // comes back empty. The other-matches request that follows keeps the same
                        // merge flags.
                        useLiveStatus = false;

                        //当加载第一页的直播赛事数据为空时候加载其他赛事数据到第一列
                        loadMatches();


                    }else{
                        ToastUtils.show(MatchAllActivity.this, getResources().getString(R.string.no_more_data));
                    }
                }

            }
        } catch (Exception e) {
            // Any parse or JSON error ends with the no-more-data toast.
            e.printStackTrace();
            ToastUtils.show(MatchAllActivity.this, getResources().getString(R.string.no_more_data));
        }finally {
            // Runs after every parse, successful or not, and clears the pull indicator half a
            // second later.
            stickyListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stickyListView != null) {
                        stickyListView.onRefreshComplete();
                    }
                }
            }, 500);
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onRefresh()
    {
        //直播界面这里手动调用刷新
        if(!isFirstLoad){
            // After the first load, a swipe-down fetches other matches. On the very first refresh
            // useLiveStatus keeps its value, so live matches are requested.
            useLiveStatus = false;
        }
        // These flags are set before loadMatches, which records them for its reply.
        isAppendMode = true;
        isFullRefresh = false;
        loadMatches();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        //注销观察者
        MatchSubscriptionManager.getInstance().deleteObserver(dataObserver);
    }

    //观察者对象
    private Observer dataObserver = new Observer()
    {
        // Called on whichever thread notifies the manager. The adapter may still be null if a
        // notification comes before initData2 creates it.
        @Override
        public void update(Observable observable, Object data)
        {
            //调用刷新方法
            if (adapter != null)
            {
                //刷新表格适配器
                adapter.notifyDataSetChanged();
            }
        }
    };
}
