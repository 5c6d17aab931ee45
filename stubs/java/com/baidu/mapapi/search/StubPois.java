// Stand-in helper, not part of the Baidu SDK: the POIs of the class-path data file pois.json
// (beside this class), and their real distances, for GeoCoder, PoiSearch and LocationClient.
package com.baidu.mapapi.search;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class StubPois {
    private static class Row { String name, address, city; double lat, lng; }

    private static List<PoiInfo> all;

    private static synchronized List<PoiInfo> all() {
        if (all == null) {
            InputStream in = StubPois.class.getResourceAsStream("pois.json");
            if (in == null) throw new IllegalStateException("com/baidu/mapapi/search/pois.json is not on the class path");
            Row[] rows;
            try {
                rows = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Row[].class);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            all = new ArrayList<PoiInfo>();
            for (Row r : rows) {
                PoiInfo p = new PoiInfo();
                p.name = r.name;
                p.address = r.address;
                p.city = r.city;
                p.location = new LatLng(r.lat, r.lng);
                all.add(p);
            }
        }
        return all;
    }

    /** Metres between two points (haversine). */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** POIs within radius metres of centre whose name or address holds keyword (null: any), nearest first. */
    public static List<PoiInfo> near(final LatLng centre, int radius, String keyword) {
        List<PoiInfo> out = new ArrayList<PoiInfo>();
        for (PoiInfo p : all()) {
            boolean match = keyword == null || p.name.toLowerCase().contains(keyword.toLowerCase())
                    || p.address.toLowerCase().contains(keyword.toLowerCase());
            if (match && distance(centre, p.location) <= radius) out.add(p);
        }
        Collections.sort(out, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(centre, a.location), distance(centre, b.location));
            }
        });
        return out;
    }
}
