/*
 * Lets the user pick a place and hands it back as a LocationBean posted on EventBus before the
 * screen closes. A Baidu location client gets one fix; if its coordinates differ from the previous
 * fix, a reverse geocode fills the main list with the current city followed by nearby POIs. Typing
 * in the search bar runs a nearby POI search around that fix, and its results fill the keyword
 * list. Both lists read the same poiInfos list, and searches use the latitude and longitude of the
 * last new fix. The refresh layout and lists set in initViews must exist before the first location
 * callback arrives.
 */
package com.ralreren.albatross.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.community.LocationSearchAdapter;
import com.ralreren.albatross.adapter.publish.LocationAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.community.LocationBean;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BDLocationListener, OnGetGeoCoderResultListener, OnGetPoiSearchResultListener {

    private AutoSwipeRefreshLayout refreshLayout;
    private RecyclerView locationList;
    /**
     * latitude and longitude stay 0 until the first new fix, so a search typed before then is
     * centred on (0, 0).
     */
    private double latitude;
    private double longitude;
    private GeoCoder geoCoder;
    private LinearLayout titleLayout;
    private RelativeLayout searchLayout;
    private View maskView;
    private TextView cancelButton;
    private EditText searchEdit;
    private ImageView deleteButton;
    private LinearLayout resultLayout;
    private RecyclerView keywordList;
    private LocationSearchAdapter locationAdapter;
    private LocationAdapter poiAdapter = null;
    private List<Poi> pois = new ArrayList<>();
    private LocationClient locationClient = null;
    private LocationBean locationBean = null;

    //poi搜索条件
    private int pageNum = 0;
    /**
     * Replaced by the fix's city on every location result; it is used as the name of the first row
     * of the main list.
     */
    private String currentCity = "北京";//默认北京
    private PoiSearch poiSearch = null;
    /**
     * Shared by both adapters: a reverse geocode fills it with the city row plus POIs, and a
     * keyword search replaces its whole contents.
     */
    private List<PoiInfo> poiInfos = new ArrayList<>();
    /**
     * Radius passed to every nearby search; pageNum is never changed in this class, so each search
     * asks for page 0 only.
     */
    private int radius = 5000;
    /**
     * Previous fix, kept so a repeat of the same coordinates can skip the reverse geocode.
     */
    private BDLocation lastLocation = null;
    /**
     * Read when a search result arrives, so the search adapter gets the latest trimmed text rather
     * than the text at the moment the request was sent.
     */
    private String searchWord = "";

    @Override
    public void handleArguments(Bundle bundle) {
        // Services must be created and configured before start(), because startLocating uses
        // locationClient.
        initLocationServices();
        startLocating();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    public void initViews() {
        refreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        // Shows the spinner until a location or geocode result clears it.
        refreshLayout.autoRefresh();
        locationList = (RecyclerView) findViewById(R.id.list_location);
        locationList.setLayoutManager(new LinearLayoutManager(this));
        titleLayout = (LinearLayout) findViewById(R.id.layout_search_title);
        searchLayout = (RelativeLayout) findViewById(R.id.layout_search_view);
        maskView = findViewById(R.id.view_mark);
        searchEdit = (EditText) findViewById(R.id.search_title_auto_edit);
        deleteButton = (ImageView) findViewById(R.id.search_title_delete);
        cancelButton = (TextView) findViewById(R.id.search_title_cancel);
        resultLayout = (LinearLayout) findViewById(R.id.layout_list_result);
        keywordList = (RecyclerView) findViewById(R.id.list_search_keyword);
        keywordList.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText("所在位置");
        setRightVisible(false);
        setLeftVisible(true);
        setLeftText("取消");
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches on every edit with the untrimmed text; afterTextChanged then overwrites
                // searchWord with the trimmed text.
                searchWord = s.toString();
                LogUtils.debug("onchange searchWord:" + searchWord);
                if (StringUtil.isNotEmpty(searchWord)) {
                    LogUtils.debug("searchWord:" + searchWord);
                    searchPoi(searchWord);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchWord = searchEdit.getText().toString().trim();
                if (StringUtil.isNotEmpty(searchWord)) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchWord = searchEdit.getText().toString().trim();
                    if (StringUtil.isNotEmpty(searchWord)) {
                        searchPoi(searchWord);
                    } else {
                        ToastUtils.show(LocationActivity.this, getString(R.string.quiz_null_search));
                    }
                    KeyboardUtil.hideKeyboard(LocationActivity.this);
                }
                // Returning false leaves the IME action unconsumed, so default handling still runs
                // after the search.
                return false;
            }
        });
    }

    @Override
    public void initListeners() {
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchMode();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchMode();
                KeyboardUtil.hideKeyboard(LocationActivity.this);
            }
        });
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchMode();
                KeyboardUtil.hideKeyboard(LocationActivity.this);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged, which hides this button; no search
                // runs because the text is empty.
                searchEdit.setText("");
                hideSearchResults();
            }
        });
    }

    private void showSearchMode() {
        //展开搜索模式
        titleLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
        // Stops the spinner but leaves pull-to-refresh enabled; only showSearchResults disables
        // it.
        refreshLayout.setRefreshing(false);
        KeyboardUtil.showKeyboard(this, searchEdit);
    }


    private void hideSearchMode() {
        //收起搜索模式
        titleLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        refreshLayout.setEnabled(true);
        resultLayout.setVisibility(View.GONE);
    }


    private void showSearchResults() {
        // Pull-to-refresh stays off while results are shown and is turned back on by
        // hideSearchResults or hideSearchMode.
        refreshLayout.setEnabled(false);
        titleLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    private void hideSearchResults() {
        refreshLayout.setEnabled(true);
        resultLayout.setVisibility(View.GONE);
        // Returns to the masked search state with the search bar still open.
        maskView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化定位服务
     */
    private void initLocationServices() {
        // All three services report back to this activity through the implemented listener
        // interfaces.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        // 注册百度定位监听器
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(this);
        // 配置百度地图定位参数
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        locationClientOption.setCoorType("bd09ll");//设置返回的定位结果坐标系，配合百度地图使用
        locationClientOption.setScanSpan(5000);//设置发起连续定位请求的间隔
        locationClientOption.setIsNeedAddress(true);//需要地址信息
        locationClientOption.setOpenGps(true);//使用gps
        locationClientOption.setLocationNotify(true);//设置是否当gps有效时输出GPS结果
        locationClientOption.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        locationClientOption.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        locationClientOption.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
        locationClientOption.SetIgnoreCacheException(true);//设置是否收集Crash信息
        locationClientOption.setEnableSimulateGps(true);//设置是否需要过滤gps仿真结果
        locationClientOption.setTimeOut(5000);//设置发起定位请求时的超时时间
        locationClientOption.disableCache(false);//不禁用缓存定位
        locationClient.setLocOption(locationClientOption);

    }


    /**
     * 开始定位
     **/
    private void startLocating() {
        // Each start yields one handled result, because onReceiveLocation stops the client
        // afterwards even though a 5000 ms scan span is set.
        locationClient.start();
    }

    /**
     * 停止定位
     **/
    private void stopLocating() {
        locationClient.stop();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {
            handleLocation(bdLocation);
        } else {
            Toast.makeText(LocationActivity.this, "定位失败,请重试", Toast.LENGTH_SHORT).show();
        }
        // Stops after both success and failure; a pull-to-refresh calls startLocating again.
        stopLocating();
    }

    /**
     * 处理百度定位结果
     **/
    private void handleLocation(BDLocation bdLocation) {
        // The city is updated even when the coordinates repeat, but in that case the list is not
        // rebuilt.
        currentCity = bdLocation.getCity();
        if (bdLocation.getPoiList() != null && !bdLocation.getPoiList().isEmpty()) {
            LogUtils.debug("===ye localLocation:" + bdLocation.getPoiList().get(0).getName());
        }
        LogUtils.debug("===ye currentCity:" + currentCity);
        LogUtils.debug("===ye AddrStr:" + bdLocation.getAddrStr());
        // Coordinates are compared exactly; an identical fix just stops the spinner and keeps the
        // current list.
        if (lastLocation != null && lastLocation.getLatitude() == bdLocation.getLatitude()
                && lastLocation.getLongitude() == bdLocation.getLongitude()) {
            LogUtils.debug("===ye same location");
            refreshLayout.setRefreshing(false);
            return;
        }
        lastLocation = bdLocation;
        latitude = bdLocation.getLatitude();
        longitude = bdLocation.getLongitude();
        // The list is rebuilt only when the result arrives in onGetReverseGeoCodeResult.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
    }


    /**
     * 周边检索
     **/
    public void searchPoi(String keyWord) {
        PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
        poiNearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
        // Centred on the coordinates of the last new fix, with results ordered nearest first.
        poiNearbySearchOption.location(new LatLng(latitude, longitude));
        poiNearbySearchOption.radius(radius);
        poiNearbySearchOption.pageNum(pageNum);
        poiNearbySearchOption.keyword(keyWord);
        poiSearch.searchNearby(poiNearbySearchOption);
    }


    /**
     * Only reverse geocoding is requested, so this forward-geocode callback has nothing to handle.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        LogUtils.debug("===ye GeoCodeResult:" + (result != null ? result.error : null));
        // The spinner stops whatever the outcome.
        refreshLayout.setRefreshing(false);
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                List<PoiInfo> infos = result.getPoiList();
                // 当前城市作为列表首项
                PoiInfo cityPoi = new PoiInfo();
                cityPoi.name = currentCity;
                // The list is rebuilt from scratch: with 3 POIs it holds 4 rows, where position 0
                // is the city and position 2 is the second POI. If the geocoder returns no list,
                // it stays empty and the city row is left out too.
                poiInfos.clear();
                if (infos != null) {
                    poiInfos.add(cityPoi);
                    poiInfos.addAll(infos);
                }
                // The adapter and its click listener are created once; later fixes only notify the
                // existing adapter of the refilled list.
                if (poiAdapter == null) {
                    poiAdapter = new LocationAdapter(poiInfos);
                    locationList.setAdapter(poiAdapter);
                    locationList.addOnItemTouchListener(new OnItemClickListener() {
                        @Override
                        public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                            // Positions match poiInfos directly, so position 0 returns the city
                            // row.
                            finishWithLocation(poiInfos.get(position));
                        }

                    });
                } else {
                    poiAdapter.notifyDataSetChanged();
                }
            }
        } else {
            Toast.makeText(LocationActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // The results panel opens before the outcome is checked, so a failed search still shows
        // it.
        showSearchResults();
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(LocationActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        // Errors other than RESULT_NOT_FOUND and NO_ERROR leave the lists unchanged, with no
        // message.
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (poiInfos != null && poiInfos.size() > 0) {
                poiInfos.clear();
            }
            // Because the main list's adapter reads this same list, the main list also switches to
            // the search results, without the city row.
            poiInfos.addAll(poiResult.getAllPoi());
            if (poiAdapter != null) {
                poiAdapter.notifyDataSetChanged();
            }
            // A new adapter is built for every result so it carries the current searchWord, but
            // the touch listener is added only the first time, so only one is ever registered.
            boolean firstSearch = locationAdapter == null;
            locationAdapter = new LocationSearchAdapter(this, poiInfos, searchWord);
            keywordList.setAdapter(locationAdapter);
            if (firstSearch) {
                keywordList.addOnItemTouchListener(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // poiInfos holds the search results at this point, so the position matches
                        // the keyword list.
                        finishWithLocation(poiInfos.get(position));
                    }
                });
            }
        }
    }

    private void finishWithLocation(PoiInfo poi) {
        locationBean = new LocationBean();
        // The name is the POI name, or the current city for the first row of the main list.
        locationBean.setLocation_name(poi.name);
        // the place's position; the city row (no position) takes the fix's
        locationBean.setLatitude(poi.location != null ? poi.location.latitude : latitude);
        locationBean.setLongitude(poi.location != null ? poi.location.longitude : longitude);
        // Delivered to whatever is subscribed to LocationBean; the screen then closes.
        EventBus.getDefault().post(locationBean);
        KeyboardUtil.hideKeyboard(this);
        finish();
    }

    /**
     * Only nearby searches are issued, so detail and indoor results never need handling here.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onRefresh() {
        // With no network the spinner is stopped at once and no new fix is requested.
        if (NetworkUtils3.isNetworkAvailable(this)) {
            startLocating();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the search and geocode services and stops the location client before the base
        // teardown.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (locationClient != null) {
            stopLocating();
        }
        super.onDestroy();
    }
}
