// Stand-in for the Baidu search SDK's PoiSearch: searchNearby answers, on the main thread, with the
// data file's POIs whose name or address holds the keyword, within the radius, nearest first,
// 10 a page (RESULT_NOT_FOUND when the page is empty); see com.baidu.mapapi.search.StubPois.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.StubPois;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() { return new PoiSearch(); }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener l) { listener = l; }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> found = StubPois.near(option.location, option.radius, option.keyword);
        int from = Math.min(option.pageNum * 10, found.size());
        final PoiResult r = new PoiResult();
        r.allPoi = new ArrayList<PoiInfo>(found.subList(from, Math.min(from + 10, found.size())));
        r.error = r.allPoi.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiResult(r);
            }
        });
        return true;
    }

    public void destroy() { listener = null; }
}
