/*
 * Builds the learning screen: a header with a banner, a horizontal album strip and two section
 * titles, above a paged list of teaching items. onRefresh resets paging and starts independent
 * requests for albums, params titles, banners and the first teaching page. Each success is parsed
 * into its view and saved under its own cache key, and each failure reparses the last saved copy.
 * A second refresh callback on the list sets loadingMore and requests the next page, and
 * parseTeaching then appends that page instead of replacing the list. pageIndex and loadingMore
 * are the state the callbacks share: they decide which page is requested and how its items reach
 * the adapter.
 */
package com.ralreren.albatross.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.adapter.learn.LearningMainAdapter;
import com.ralreren.albatross.adapter.learn.LearningMainAlbumAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespNorlistEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.learn.BannerEntity;
import com.ralreren.albatross.entity.learn.ParamsTitleEntity;
import com.ralreren.albatross.entity.learn.TeachingAlbumEntity;
import com.ralreren.albatross.entity.learn.TeachingEntity;
import com.ralreren.albatross.utils.CacheUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.ShareEnvUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.ToastUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;

/**
 * <p/>
 * 学习页面
 */
public class LearningFragment extends BannerViewPageFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * List of teaching items. The header holding the banner, albums and titles is added to it as a
     * list header.
     */
    private PullToRefreshListView listView;

    private LearningMainAdapter adapter;
    private LearningMainAlbumAdapter albumAdapter;

    private TextView albumTitleView;
    private TextView teachingTitleView;

    /**
     * Zero-based number of the next teaching page to request. onRefresh resets it to 0, and
     * parseTeaching advances it only when a page brings items.
     */
    private int pageIndex = 0;

    private AutoSwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while the pending teaching request is a next-page load. It decides whether
     * parseTeaching appends or replaces, and onRefresh and onError clear it.
     */
    private boolean loadingMore = false;

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_learning, null);
        return view;
    }

    @Override
    public void initView(View view) {
        // All view setup happens here, including the first automatic refresh, which is why
        // initData is empty.
        setupViews(view);
    }

    @Override
    public void initParams(Bundle params) {

    }

    @Override
    public void initData(LayoutInflater inflater) {

    }

    @Override
    public void bindListeners() {

    }

    private void setupViews(View view) {
        swipeRefreshLayout = (AutoSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        listView = (PullToRefreshListView) view.findViewById(R.id.layout_main_listview);

        // The header is inflated separately and attached near the end of setupViews, so the
        // banner, albums and titles scroll with the list.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.learn_main_headerview, null);

        //对于头部添加banner的相关处理
        initBannerView(headerView);

        HListView albumListView = (HListView) headerView.findViewById(R.id.layout_hlistview);
        albumTitleView = (TextView) headerView.findViewById(R.id.tv_type_1);
        teachingTitleView = (TextView) headerView.findViewById(R.id.tv_type_2);
        // Stays empty until parseAlbums sets its data.
        albumAdapter = new LearningMainAlbumAdapter(getActivity());
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(this);

        adapter = new LearningMainAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setShowIndicator(false);


        //disable overscroll feature
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setMode(PullToRefreshBase.Mode.g);

        ShareEnvUtils.initPullToRefresh(listView);
        listView.requestFocus();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                //加载更多数据
                loadingMore = true;
                try {
                    loadTeachingList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int visibleTop = 0;
                if (view != null && view.getChildCount() != 0) {
                    visibleTop = view.getChildAt(0).getTop();
                }
                // Swipe refresh is allowed only while the header row is fully at the top. For
                // example, first row 0 with its top at -40 px disables it.
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && visibleTop >= 0);
            }
        });

        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);

        // The header is attached before the first refresh is triggered, so its views are in the
        // list when parsed data arrives.
        swipeRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh() {
        // Refresh items
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // 加载相册列表
        try {
            // The album request has its own try block, so a failure starting it does not stop the
            // teaching reload below.
            loadAlbumList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 加载教学列表
        pageIndex = 0;
        // Resetting both fields makes the next teaching response replace the whole list. For
        // example, after three loaded pages, pageIndex 3 goes back to 0 and page 0 is requested.
        loadingMore = false;
        try {
            // These three calls share one try block, so an exception starting loadParams skips the
            // banner and teaching requests.
            loadParams();
            loadBanner();
            loadTeachingList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载banner
     */
    private void loadBanner() {
        // Banner JSON. A success is parsed and cached under learn_banner_data, and a failure
        // reparses that cached copy.
        HttpUtils.request(ApiUrls.bannerUrl, new Callback.CacheCallback() {
            @Override
            public boolean onCache(Object o) {
                return shouldUseCache((String) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleBanner((String) o);
            }

            public void handleBanner(String result) {
                if (StringUtils.isNotEmpty(result)) {
                    try {
                        parseBanner(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored whatever the outcome of parsing. The stored copy is what onError
                    // reads back.
                    CacheUtils.putString(getActivity(), "file_cache_data", "learn_banner_data", result);
                }
            }

            public boolean shouldUseCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("on onerror data");
                // An absent cache yields the empty default, which parseBanner ignores, so the
                // current banner stays.
                String result = CacheUtils.getString(getActivity(), "file_cache_data", "learn_banner_data", "");
                if (result != null) {
                    try {
                        parseBanner(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (listView != null) {
                    // Runs 200 ms after the banner request ends, and checks the field again when
                    // the delayed task runs.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null) {
                                listView.j();
                            }
                        }
                    }, 200);
                }
                // The banner, params and teaching requests each clear the spinner when they
                // finish, so it hides when the earliest of them ends.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 加载学习页当中的一些常量文字标题
     */
    private void loadParams() {
        // Section title texts. They are stored under file_params_data/params_title, the same key
        // CompetitionFragment writes, then applied to the two header titles.
        HttpUtils.request(ApiUrls.paramsUrl, new Callback.CacheCallback() {
            @Override
            public boolean onCache(Object o) {
                return shouldUseCache((String) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleParams((String) o);
            }

            public boolean shouldUseCache(String result) {
                return false;
            }

            public void handleParams(String result) {
                try {
                    if (StringUtils.isNotEmpty(result)) {
                        // Stored before parsing, so the raw body is kept for onError even if
                        // parseParams applies nothing.
                        CacheUtils.putString(getActivity(), "file_params_data", "params_title", result);
                        parseParams(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String result = CacheUtils.getString(getActivity(), "file_params_data", "params_title", "");
                // Falls back to the saved titles, which either fragment may have written. An empty
                // default is ignored by parseParams.
                parseParams(result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Requests page pageIndex with 10 items per page. For example, after two successful pages the
     * next call sends page 2 and size 10.
     */
    private void loadTeachingList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageIndex));
        params.put("size", String.valueOf(10));
        HttpUtils.request(ApiUrls.teachingListUrl, params,
                new Callback.CacheCallback() {
                    @Override
                    public boolean onCache(Object o) {
                        return shouldUseCache((String) o);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleTeaching((String) o);
                    }

                    public boolean shouldUseCache(String result) {
                        return false;
                    }

                    public void handleTeaching(String result) {
                        if (StringUtils.isNotEmpty(result)) {
                            LogUtils.d("on online data");
                            try {
                                parseTeaching(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The cache holds only the most recent page. A refresh that fails
                            // shows that page, whichever page number it was.
                            CacheUtils.putString(getActivity(), "file_cache_data", "learn_learning_data", result);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Cleared before parsing, so the cached page replaces the list instead of
                        // being appended. A failed load-more keeps the list and pageIndex as they
                        // are. A non-empty cached page also advances pageIndex.
                        boolean wasLoadingMore = loadingMore;
                        loadingMore = false;
                        String result = CacheUtils.getString(getActivity(), "file_cache_data", "learn_learning_data", "");
                        if (result != null && !wasLoadingMore) {
                            try {
                                parseTeaching(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        // Clears the spinner whether the page loaded, failed or was cancelled.
                        swipeRefreshLayout.setRefreshing(false);
                        listView.j();
                    }
                });
    }

    private void loadAlbumList() {
        HttpUtils.request(ApiUrls.albumListUrl, new Callback.CacheCallback() {
            private boolean cached = false;
            private String cachedData = null;

            @Override
            public boolean onCache(Object o) {
                return shouldUseCache((String) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleAlbums((String) o);
            }

            public boolean shouldUseCache(String result) {
                return false;
            }

            // Unlike the other handlers, this one does not wrap the parse in try, because
            // parseAlbums catches its own exceptions.
            public void handleAlbums(String result) {
                if (StringUtils.isNotEmpty(result)) {
                    LogUtils.d("on online data");
                    parseAlbums(result);
                    // The raw body is saved after parsing as the offline copy for onError.
                    CacheUtils.putString(getActivity(), "file_cache_data", "learn_album_data", result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the album strip is refilled from the saved copy. The empty default
                // leaves it unchanged.
                String result = CacheUtils.getString(getActivity(), "file_cache_data", "learn_album_data", "");
                if (result != null) {
                    try {
                        parseAlbums(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (listView != null) {
                    listView.j();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Parses a wrapper whose data is a list of banners and passes it to the inherited
     * setBannerData. A null parse result or an empty string leaves the banner as it is.
     */
    private void parseBanner(String result) {
        try {
            if (StringUtils.isNotEmpty(result)) {
                TypeToken<HttpRespNorlistEntity<BannerEntity>> bannerType =
                        new TypeToken<HttpRespNorlistEntity<BannerEntity>>() {
                        };
                final HttpRespNorlistEntity<BannerEntity> bannerList =
                        (HttpRespNorlistEntity<BannerEntity>) JsonParser.fromJson(result, bannerType.getType());
                if (bannerList != null) {
                    setBannerData(bannerList.getData());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches title entries by name: ALBUM sets the album heading, TEACHING_LIST sets the teaching
     * heading, and any other name is ignored. With duplicate names, the last entry wins.
     */
    private void parseParams(String result) {
        try {
            if (StringUtils.isNotEmpty(result)) {
                TypeToken<HttpRespNorlistEntity<ParamsTitleEntity>> paramsType =
                        new TypeToken<HttpRespNorlistEntity<ParamsTitleEntity>>() {
                        };
                final HttpRespNorlistEntity<ParamsTitleEntity> paramsList =
                        (HttpRespNorlistEntity<ParamsTitleEntity>) JsonParser.fromJson(result, paramsType.getType());
                List<ParamsTitleEntity> paramsTitleEntityList = paramsList.getData();
                for (ParamsTitleEntity entityParams : paramsTitleEntityList) {
                    // equals is called on getParamName, so an entry without a name throws. The
                    // catch below then skips every remaining entry.
                    if (entityParams.getParamName().equals("ALBUM")) {
                        albumTitleView.setText(entityParams.getParamValue());
                    } else if (entityParams.getParamName().equals("TEACHING_LIST")) {
                        teachingTitleView.setText(entityParams.getParamValue());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the page content from the wrapper's data object. A non-empty page is appended or set
     * depending on loadingMore and advances pageIndex. An empty page shows the no-more-data toast
     * and leaves pageIndex alone. For example, with loadingMore true and pageIndex 2, ten items
     * are appended and pageIndex becomes 3.
     */
    private void parseTeaching(String result) {
        try {
            if (StringUtils.isNotEmpty(result)) {
                TypeToken<HttpRespObjectEntity<CommonEntity<TeachingEntity>>> teachingType =
                        new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingEntity>>>() {
                        };
                HttpRespObjectEntity<CommonEntity<TeachingEntity>> teachingList =
                        (HttpRespObjectEntity<CommonEntity<TeachingEntity>>)
                                JsonParser.fromJson(result, teachingType.getType());
                // A response with no data object throws here and is caught, so neither the adapter
                // nor pageIndex changes.
                List<TeachingEntity> teachingEntities = teachingList.getData().getContent();
                if (teachingEntities != null && teachingEntities.size() > 0) {
                    if (loadingMore) {
                        adapter.appendItems(teachingList.getData().getContent());
                    } else {
                        adapter.setItems(teachingList.getData().getContent());
                    }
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
     * The album strip is always replaced, never appended, since album requests carry no page
     * parameters.
     */
    private void parseAlbums(String result) {
        try {
            if (StringUtils.isNotEmpty(result)) {
                TypeToken<HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>>> albumType =
                        new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>>>() {
                        };
                final HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>> albumList =
                        (HttpRespObjectEntity<CommonEntity<TeachingAlbumEntity>>)
                                JsonParser.fromJson(result, albumType.getType());
                // Only the outer result is null-checked. A missing data object throws into the
                // catch below and leaves the strip unchanged.
                if (albumList != null) {
                    albumAdapter.setAlbums(albumList.getData().getContent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
