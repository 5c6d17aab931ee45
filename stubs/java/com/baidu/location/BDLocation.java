// Stand-in for the Baidu location SDK's BDLocation: a location fix.
package com.baidu.location;

import java.util.List;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String addrStr;
    private final List<Poi> poiList;

    BDLocation(double latitude, double longitude, String city, String addrStr, List<Poi> poiList) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
        this.poiList = poiList;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getCity() { return city; }
    public String getAddrStr() { return addrStr; }
    public List<Poi> getPoiList() { return poiList; }
}
