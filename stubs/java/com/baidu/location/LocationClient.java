// Stand-in for the Baidu location SDK's LocationClient: each start() delivers one fix, on the main
// thread, to the registered listeners (none if stop() comes first). The position comes from the
// system properties stub.location.lat / stub.location.lng / stub.location.city (default: central
// Beijing); its POI list and address are the data file's POIs within 1 km (com.baidu.mapapi.search.StubPois).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.StubPois;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {}

    public void registerLocationListener(BDLocationListener l) { listeners.add(l); }

    public void setLocOption(LocationClientOption option) {}

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                double lat = Double.parseDouble(System.getProperty("stub.location.lat", "39.915"));
                double lng = Double.parseDouble(System.getProperty("stub.location.lng", "116.404"));
                String city = System.getProperty("stub.location.city", "北京市");
                List<PoiInfo> near = StubPois.near(new LatLng(lat, lng), 1000, null);
                List<Poi> pois = new ArrayList<Poi>();
                for (PoiInfo p : near) pois.add(new Poi(p.name));
                BDLocation loc = new BDLocation(lat, lng, city, near.isEmpty() ? city : near.get(0).address, pois);
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(loc);
            }
        });
    }

    public void stop() { started = false; }
}
