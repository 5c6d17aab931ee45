/*
 * Runs the teaching home screen: a swipe-refresh layout around a pull-up list whose header holds a
 * banner pager, a horizontal tag strip, a topic title and one challenge card. onRefresh resets
 * paging and sends separate GET requests for subtitle params, banners, tags and one challenge. A
 * parsed tag list picks the current tagId and then requests the teaching list for it. Each
 * non-empty response is stored in SharedPrefs, and on a network error the stored copy is parsed
 * instead. The shared fields pageIndex, refreshing, tagId and tagName decide which page is asked
 * for and whether it is appended or replaces the list, and EventBus tag and login events rerun the
 * tag load.
 */
package com.ralreren.albatross.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.teaching.TeachingTagsActivity;
import com.ralreren.albatross.adapter.teaching.TeachingMainAdapter;
import com.ralreren.albatross.adapter.teaching.TeachingMainTagsAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.view.ViewPageForInner;
import com.ralreren.albatross.db.XDbManager;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.teaching.BannerEntity;
import com.ralreren.albatross.entity.teaching.ParamsTitleEntity;
import com.ralreren.albatross.entity.teaching.TeachingChallengesEntity;
import com.ralreren.albatross.entity.teaching.TeachingMainEntity;
import com.ralreren.albatross.entity.teaching.TeachingTagsEntity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.ralreren.albatross.utils.login.SharedPrefs;
import com.ralreren.albatross.utils.login.UserUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;

/**
 * Banner setup comes from the inherited initView(headerView, typeTeaching) and showBanners calls.
 * The fragment is the swipe layout's refresh listener; its own item-click method has an empty
 * body.
 */
public class TeachingFragment extends BannerViewPageFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * refreshLayout handles the top swipe refresh, while listView only pulls from the end to load
     * further pages.
     */
    private AutoSwipeRefreshLayout refreshLayout;
    private PullToRefreshListView listView;

    private TeachingMainAdapter mainAdapter;
    private TeachingMainTagsAdapter tagsAdapter;

    private TextView topicText, moreText;

    /**
     * Assigned at the end of initViews(View); parseTags writes the tag list here only when a user
     * id is present.
     */
    private XDbManager cacheDb;
    private View headerView;
    private ListView innerListView;
    private LinearLayout challengeLayout;
    private SimpleDraweeView iconView;
    private TextView challengeTitleText, challengeTotalTitleText, numText, startButton;
    /**
     * First item of the last parsed challenge response; null until parseChallenge succeeds, and
     * both challenge click handlers do nothing while it is null.
     */
    private TeachingChallengesEntity challenge;
    private LinearLayout challengeContainer;

    /**
     * Zero-based page number sent as "page". It goes back to 0 on refresh, tag click and bus
     * events, and rises by one after each non-empty list response; after two full pages of 20 it
     * is 2.
     */
    private int pageIndex = 0;

    /**
     * True only between a pull-up and the next reset; parseTeachingList uses it to choose append
     * or replace.
     */
    private boolean refreshing = false;
    /**
     * Last parsed tag list; the strip's click position indexes straight into it, so it must match
     * what tagsAdapter shows.
     */
    private List<TeachingTagsEntity> tags = null;
    /**
     * An empty tagId means no tag has been chosen yet; parseTags then takes the first tag's id and
     * name.
     */
    private String tagId = "";
    private String tagName = "";
    /**
     * Raw JSON of the last tag response, handed as is to TeachingTagsActivity by the "more" link.
     */
    private String tagsCache = "";

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_teaching, null);
        return view;
    }

    @Override
    public void bindViews(View view) {
        // Delegates to the private initViews(View) overload, which is separate from
        // initViews(LayoutInflater) below.
        initViews(view);
    }

    @Override
    public void loadArguments(Bundle bundle) {

    }

    @Override
    public void initViews(LayoutInflater inflater) {
        // Registration is needed for the two @Subscribe methods to receive events; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initAfterCreate() {

    }

    private void initViews(View view) {
        refreshLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullToRefreshListView) view.findViewById(R.id.layout_main_listview);
        // Inner ListView kept for scrollToTagsDelayed, which scrolls it directly.
        innerListView=listView.getRefreshableView();
        // The header is inflated without a parent and attached to the list as a header view
        // further down.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.teach_main_headerview, null);
        initView(headerView, typeTeaching);

        HListView tagsList = (HListView) headerView.findViewById(R.id.layout_tags_hlistview);
        topicText = (TextView) headerView.findViewById(R.id.tv_type_2);
        moreText = (TextView) headerView.findViewById(R.id.tv_goto_more);

        challengeLayout = (LinearLayout) headerView.findViewById(R.id.layout_challenger_view);
        iconView = (SimpleDraweeView) headerView.findViewById(R.id.img_icon);
        challengeTotalTitleText = (TextView) headerView.findViewById(R.id.tv_challenger_total_title);
        challengeTitleText = (TextView) headerView.findViewById(R.id.tv_challenger_title);
        numText = (TextView) headerView.findViewById(R.id.tv_num);
        startButton = (TextView) headerView.findViewById(R.id.bt_start_challenger);
        challengeContainer = (LinearLayout) headerView.findViewById(R.id.layout_challenge_view);

        // The start button and the whole card container open the same challenge screen and log the
        // same analytics event.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (challenge != null) {
                    AnalyticsUtil.trackEvent("app::teaching::challenge");
                    ActivityNavigator.goToTeachingChallenge(getActivity(), challenge.getId(), challenge.getContent_id(), challenge.getChallenge_type());
                }
            }
        });
        challengeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (challenge != null) {
                    AnalyticsUtil.trackEvent("app::teaching::challenge");
                    ActivityNavigator.goToTeachingChallenge(getActivity(), challenge.getId(), challenge.getContent_id(), challenge.getChallenge_type());
                }
            }
        });
        tagsAdapter = new TeachingMainTagsAdapter(getActivity());
        tagsList.setAdapter(tagsAdapter);
        ViewPageForInner viewPage = (ViewPageForInner) headerView.findViewById(R.id.banner_pager);
        // Disable swipe-to-refresh while the user drags the banner horizontally
        viewPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the pager still handles the
                // swipe; only the outer refresh is toggled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Same touch rule as the banner: swipe refresh is off while the tag strip is dragged
        // sideways and back on at release or cancel.
        tagsList.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            switch (event.getAction()) {
                                                case MotionEvent.ACTION_UP:
                                                case MotionEvent.ACTION_CANCEL:
                                                    refreshLayout.setEnabled(true);
                                                    break;
                                                case MotionEvent.ACTION_MOVE:
                                                    refreshLayout.setEnabled(false);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return false;
                                        }
                                    }
        );

        tagsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing refreshing and pageIndex makes the response replace the list from page
                // 0 for the new tag, even if a pull-up was the last action.
                refreshing = false;
                TeachingTagsEntity tagsBean = tags.get(i);
                tagId = tagsBean.getTag_id();
                tagName = tagsBean.getName();

                pageIndex = 0;
                // The adapter marks the selected tag by name, so tagName and tagId are updated
                // together before the request.
                tagsAdapter.selectTag(tagName);
                loadTeachingList(tagId);
                try {
                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("tag_id", tagsBean.getTag_id());
                    paramsMap.put("tag_name", tagsBean.getName());
                    AnalyticsUtil.trackEvent("app::teaching::tag_clicked");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a login the user is sent to login. Otherwise the first tag (null if the
                // list is empty) and the raw tag JSON go to the tag screen.
                if (!UserUtils.isLogin(getActivity())) {
                    ActivityNavigator.goToLogin(getActivity());
                } else {
                    TeachingTagsEntity tagsBean = null;
                    if (tags != null && !tags.isEmpty())
                        tagsBean = tags.get(0);
                    Intent intent = new Intent(getActivity(), TeachingTagsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TagsBean", tagsBean);
                    bundle.putString("tagsCache", tagsCache);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    AnalyticsUtil.trackEvent("app::teaching::tag_more_tags");

                }
            }
        });

        mainAdapter = new TeachingMainAdapter(getActivity());
        listView.setAdapter(mainAdapter);
        listView.setShowIndicator(false);
        listView.setPullToRefreshOverScrollEnabled(false);
        // PULL_FROM_END lets only the bottom pull fire, so onPullDownToRefresh is never reached.
        // The top refresh comes from refreshLayout instead.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        NetworkUtils2.setupListView(listView);
        listView.requestFocus();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Set before the request so parseTeachingList appends the next page rather than
                // replacing the list.
                refreshing = true;
                try {
                    loadTeachingList(tagId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // Swipe-to-refresh is allowed only while the list's first row is visible and its top
                // is at or below the list's top edge. An empty list counts as 0, so refresh stays
                // enabled.
                int topRowVerticalPosition =
                        (absListView == null || absListView.getChildCount() == 0) ? 0 : absListView.getChildAt(0).getTop();
                refreshLayout.setEnabled(i == 0 && topRowVerticalPosition >= 0);
            }
        });
        listView.getRefreshableView().addHeaderView(headerView);
        // Starts the first load through the swipe layout; the loaded data arrives through the
        // callbacks below.
        refreshLayout.autoRefresh();
        // parseTags uses this instance to store tags for logged-in users.
        cacheDb = XDbManager.getInstance();

    }

    /**
     * After 500 ms, smooth-scrolls the inner list so adapter position 2 sits below the top. If the
     * header has no height yet the offset is 400 px, otherwise two fifths of its height; a 1000 px
     * header gives 400.
     */
    public void scrollToTagsDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
                public void run() {
                try {
                    // Height is read inside the delayed task, so it reflects any layout done
                    // during the wait.
                    int height = headerView.getHeight();
                    if (height == 0)
                        innerListView.smoothScrollToPositionFromTop(2,400);
                    else
                        innerListView.smoothScrollToPositionFromTop(2,height*2/5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

    }

    @Override
    public void onRefresh() {
        // Posted to the layout's message queue, so the indicator is switched on after the current
        // call returns.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // Resets paging so the list request that follows the tag load replaces the list from page
        // 0.
        pageIndex = 0;
        refreshing = false;
        try {
            loadParams();
            loadBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tags and challenges load outside the try; the teaching list is not requested here but
        // from parseTags once tags arrive.
        loadTags();
        loadChallenges();

    }


    /**
     * Fetches banner images and passes them to showBanners via parseBanner. Its onFinished stops
     * both refresh indicators.
     */
    private void loadBanner() {
        HttpUtils.get(ApiUrls.focusImagesUrl, new Callback.CacheCallback() {
            @Override
            public boolean onCache(Object o) {
                return handleCache((String) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((String) o);
            }

            public void handleSuccess(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    try {
                        parseBanner(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The raw response is stored after the parse attempt, so even a body that
                    // fails to parse becomes the fallback copy.
                    SharedPrefs.putString(getActivity(), "file_cache_data", "learn_banner_data", result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On failure the last stored banner JSON is parsed so the pager still shows the
                // earlier banners.
                String jsonCache = SharedPrefs.getString2(getActivity(), "file_cache_data", "learn_banner_data", "");
                if (jsonCache != null) {
                    try {
                        parseBanner(jsonCache);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onRefreshComplete() runs after 200 ms, and listView is checked again at that point
                // because the Runnable runs later.
                if (listView != null)
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null)
                                listView.onRefreshComplete();
                        }
                    }, 200);
                // Stops the top spinner at once, while the list's own indicator is cleared by the
                // delayed task above.
                refreshLayout.setRefreshing(false);
            }

            // The HTTP cache is not used; data always comes from the server
            public boolean handleCache(String result) {
                return false;
            }
        });
    }

    /**
     * Fetches subtitle parameters and, through parseParams, sets the topic heading. On error it
     * uses the stored copy.
     */
    private void loadParams() {
        HttpUtils.get(ApiUrls.subtitleSettingUrl, new Callback.CacheCallback() {
            @Override
            public boolean onCache(Object o) {
                return handleCache((String) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((String) o);
            }

            public void handleSuccess(String msg) {
                try {
                    if (StringUtil.isNotEmpty(msg)) {
                        // Here the response is stored before parsing, unlike the banner flow, and
                        // both steps share one try block.
                        SharedPrefs.putString(getActivity(), "file_params_data", "params_title", msg);
                        parseParams(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                String jsonCache = SharedPrefs.getString2(getActivity(), "file_params_data", "params_title", "");
                // parseParams checks for emptiness itself and catches its own exceptions, so the
                // stored value is passed straight in.
                parseParams(jsonCache);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Each of the parallel requests clears the spinner on its own, so the spinner
                // stops when the first request ends.
                refreshLayout.setRefreshing(false);
            }

            // The HTTP cache is not used; data always comes from the server
            public boolean handleCache(String result) {
                return false;
            }
        });
    }

    /**
     * Requests one page of 20 items for a tag as teachingMatchUrl/<tagId> with page=pageIndex and
     * size=20; for pageIndex 1 that is the second page, items 20 to 39.
     */
    private void loadTeachingList(String tagId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(pageIndex));
        map.put("size", String.valueOf(20));
        HttpUtils.get(ApiUrls.teachingMatchUrl + "/" + tagId, map, new Callback.CacheCallback() {
            @Override
            public boolean onCache(Object o) {
                return handleCache((String) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((String) o);
            }

            public void handleSuccess(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    LogUtils.debug("on online data");
                    try {
                        parseTeachingList(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored after a successful parse attempt, so an offline start or failed
                    // reload can still show the latest page.
                    SharedPrefs.putString(getActivity(), "file_cache_data", "learn_learning_data", result);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed next-page request keeps the list and pageIndex, so the next pull asks
                // for the same page again. Any other failed request falls back to replace mode, so
                // the cached page is shown in place of the list instead of being appended to it.
                if (refreshing) {
                    return;
                }
                refreshing = false;
                String jsonCache = SharedPrefs.getString2(getActivity(), "file_cache_data", "learn_learning_data", "");
                if (jsonCache != null) {
                    try {
                        parseTeachingList(jsonCache);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Clears both the top spinner and the bottom pull indicator, since this request
                // may come from either.
                refreshLayout.setRefreshing(false);
                listView.onRefreshComplete();
            }

            // The HTTP cache is not used; data always comes from the server
            public boolean handleCache(String result) {
                return false;
            }
        });
    }


    /**
     * Asks for page 0 with size 1, so at most one challenge is used for the card.
     */
    public void loadChallenges() {

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("page", "0");
        paramMap.put("size", "1");
        HttpUtils.get(ApiUrls.teachingChallengesUrl, paramMap, new Callback.CacheCallback() {
            @Override
            public boolean onCache(Object o) {
                return handleCache((String) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((String) o);
            }

            public void handleSuccess(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    // parseChallenge catches its own errors and hides the card on failure, so no
                    // try is needed here.
                    parseChallenge(result);
                    SharedPrefs.putString(getActivity(), "file_cache_data", "learn_challenges_data", result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // With no stored copy the card is hidden rather than left showing empty or old
                // views.
                String jsonCache = SharedPrefs.getString2(getActivity(), "file_cache_data", "learn_challenges_data", "");
                if (StringUtil.isNotEmpty(jsonCache)) {
                    try {
                        parseChallenge(jsonCache);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    challengeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Only the list's pull indicator is completed here; the top spinner is left to the
                // other requests.
                if (listView != null)
                    listView.onRefreshComplete();
            }

            // The HTTP cache is not used; data always comes from the server
            public boolean handleCache(String result) {
                return false;
            }
        });
    }

    /**
     * 加载标签
     */
    private void loadTags() {
        // With no user id the map stays null and the request goes without parameters; a logged-in
        // user gets a user_id parameter.
        HashMap<String, String> paramsMap = null;
        String userId = UserUtils.getUserId(getContext());
        if (StringUtil.isNotEmpty(userId)) {
            paramsMap = new HashMap<>();
            paramsMap.put("user_id", userId);
        }
        HttpUtils.get(ApiUrls.teachingGroupTagsUrl, paramsMap, new Callback.CacheCallback() {
            private boolean fromCache = false;
            private String cachedTags = null;

            @Override
            public boolean onCache(Object o) {
                return handleCache((String) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((String) o);
            }

            public void handleSuccess(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    LogUtils.debug("===sam tags home:" + result);
                    // tagsCache is updated before parsing, so the "more" screen gets the raw JSON
                    // even if parsing then fails.
                    tagsCache = result;
                    parseTags(result);
                    SharedPrefs.putString(getActivity(), "file_cache_data", "learn_home_tags_data", result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                String jsonCache = SharedPrefs.getString2(getActivity(), "file_cache_data", "learn_home_tags_data", "");
                if (StringUtil.isNotEmpty(jsonCache)) {
                    try {
                        tagsCache = jsonCache;
                        parseTags(jsonCache);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                if (listView != null)
                    listView.onRefreshComplete();
            }

            // The HTTP cache is not used; data always comes from the server
            public boolean handleCache(String result) {
                return false;
            }
        });
    }

    /**
     * Parses the body as a list response of BannerEntity and shows its data; a null result or any
     * exception leaves the banners unchanged.
     */
    private void parseBanner(String result) {
        try {
            if (StringUtil.isNotEmpty(result)) {
                Type sType = new TypeToken<HttpRespNorListEntity<BannerEntity>>() {
                }.getType();
                HttpRespNorListEntity<BannerEntity> banners = GsonUtils.fromJson2(result, sType);
                if (banners != null)
                    showBanners(banners.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks through the parameter list for the entry named TEACHING_TOPIC and shows its value as
     * the topic heading; if several match, the last one wins.
     */
    private void parseParams(String result) {
        try {
            if (StringUtil.isNotEmpty(result)) {
                Type sType = new TypeToken<HttpRespNorListEntity<ParamsTitleEntity>>() {
                }.getType();
                HttpRespNorListEntity<ParamsTitleEntity> params = GsonUtils.fromJson2(result, sType);
                List<ParamsTitleEntity> paramsTitleList = params.getData();
                for (ParamsTitleEntity paramsTitleEntity : paramsTitleList) {
                    if (paramsTitleEntity.getParamName().equals("TEACHING_TOPIC")) {
                        topicText.setText(paramsTitleEntity.getParamValue());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one page of teaching items. It appends or replaces based on refreshing, and pageIndex
     * moves on only when the page has items.
     */
    private void parseTeachingList(String result) {
        try {
            if (StringUtil.isNotEmpty(result)) {
                Type sType = new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingMainEntity>>>() {
                }.getType();
                HttpRespObjectEntity<CommonEntity<TeachingMainEntity>> objEnttiy = GsonUtils.fromJson2(result, sType);
                List<TeachingMainEntity> temp = objEnttiy.getData().getContent();
                if (temp != null && temp.size() > 0) {
                    // The refreshing flag picks between appending and replacing. Only the list's
                    // onPullUpToRefresh callback sets it to true, so a pull there adds the next
                    // page. A tag click, onRefresh or a tag or login event clears it, so the
                    // response replaces the whole list for the current tagId.
                    if (refreshing) {
                        mainAdapter.appendItems(objEnttiy.getData().getContent());
                    } else {
                        mainAdapter.setItems(objEnttiy.getData().getContent(), tagId);
                    }
                    // Incremented only for a non-empty page. An empty page shows the no-more-data
                    // toast and leaves pageIndex as is, so the next pull asks for the same page.
                    pageIndex++;
                } else {
                    ToastUtils.show(getActivity(), R.string.no_more_data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the tags in the strip, keeps a copy in the local database for logged-in users, picks or
     * keeps the selected tag, then loads its teaching list.
     */
    private void parseTags(String result) {
        try {
            if (StringUtil.isNotEmpty(result)) {
                Type sType = new TypeToken<HttpRespNorListEntity<TeachingTagsEntity>>() {
                }.getType();
                HttpRespNorListEntity<TeachingTagsEntity> objEnttiy = GsonUtils.fromJson2(result, sType);
                if (objEnttiy != null) {
                    tags = objEnttiy.getData();
                    if (null != tags && tags.size() > 0) {
                        tagsAdapter.setTags(tags);
                        try {
                            if (StringUtil.isNotEmpty(UserUtils.getUserId(getActivity()))) {
                                // The stored set is cleared before saving, so tags missing from
                                // the new response do not remain; each entry is saved by its
                                // getId.
                                cacheDb.deleteAll(TeachingTagsEntity.class);
                                for (TeachingTagsEntity teachingTagsBean : tags) {
                                    cacheDb.saveOrUpdate(teachingTagsBean, teachingTagsBean.getId());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On the first load the first tag becomes current. Later loads keep the
                        // user's choice and only reselect it by tagName in the refreshed strip.
                        if (StringUtil.isEmpty(tagId)) {
                            tagId = tags.get(0).getTag_id();
                            tagsAdapter.selectTag(tags.get(0).getName());
                        } else {
                            tagsAdapter.selectTag(tagName);
                        }

                        // Each non-empty tag parse starts a list request. Refresh and bus events
                        // clear refreshing first, so the result replaces the list.
                        loadTeachingList(tagId);
                    } else {
                        // An empty or null list clears the strip, and no teaching list is
                        // requested.
                        tagsAdapter.setTags(null);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the challenge card from the first item in the response. A null result hides the card,
     * and any exception, such as an empty content list or missing cover URLs, also hides it.
     */
    private void parseChallenge(String result) {
        try {
            if (StringUtil.isNotEmpty(result)) {
                Type sType = new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingChallengesEntity>>>() {
                }.getType();
                HttpRespObjectEntity<CommonEntity<TeachingChallengesEntity>> challenges = GsonUtils.fromJson2(result, sType);
                if (challenges != null) {
                    // get(0) throws on an empty list. The catch block below turns that into a
                    // hidden card.
                    challenge = challenges.getData().getContent().get(0);
                    challengeLayout.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().display(getActivity(), new ImageConfig.Builder().setUrl(challenge.getCover_image_url().get(0)).setSize(192, 144).setPlaceholderResId(R.mipmap.default_diagram).setDraweeView(iconView).build());
                    challengeTitleText.setText(challenge.getContent_title());
                    challengeTotalTitleText.setText(challenge.getTitle());
                    int peopleNum = challenge.getUser_num();
                    // Puts the participant count, formatted by NetworkUtils2.formatNumber, into
                    // the challenge_num_text string.
                    numText.setText(String.format(getString(R.string.challenge_num_text), NetworkUtils2.formatNumber(peopleNum)));
                } else {
                    challengeLayout.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            challengeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Required by the interface but does nothing; tag clicks use the anonymous listener on the tag
     * strip.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Runs on the main thread when a TeachingTagsEntity is posted. It resets paging and reloads
     * tags, and the list then reloads for the kept tagId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdataTags(TeachingTagsEntity tagsBean) {
        pageIndex = 0;
        refreshing = false;
        loadTags();
    }

    /**
     * A login posts a UserBean. Reloading tags now sends the user_id, and the list reloads from
     * page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(UserBean userBean) {
        pageIndex = 0;
        refreshing = false;
        loadTags();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no bus event reaches the fragment after its views
        // are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
