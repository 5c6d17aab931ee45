// Stand-in for the Baidu search SDK's PoiNearbySearchOption (results always come nearest first).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
    LatLng location;
    int radius;
    int pageNum;
    String keyword;

    /**
     * The argument is ignored in this stub; the Baidu SDK keeps it.
     */
    public PoiNearbySearchOption sortType(PoiSortType sortType) { return this; }

    public PoiNearbySearchOption location(LatLng location) { this.location = location; return this; }

    public PoiNearbySearchOption radius(int radius) { this.radius = radius; return this; }

    public PoiNearbySearchOption pageNum(int pageNum) { this.pageNum = pageNum; return this; }

    public PoiNearbySearchOption keyword(String keyword) { this.keyword = keyword; return this; }
}
