// Stand-in for the Baidu location SDK's LocationClientOption: the options are accepted and ignored.
package com.baidu.location;

/**
 * Unlike the Baidu SDK, scan span, timeout and coordinate type change nothing here.
 */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) {}
    public void setCoorType(String coorType) {}
    public void setScanSpan(int ms) {}
    public void setIsNeedAddress(boolean b) {}
    public void setOpenGps(boolean b) {}
    public void setLocationNotify(boolean b) {}
    public void setIsNeedLocationDescribe(boolean b) {}
    public void setIsNeedLocationPoiList(boolean b) {}
    public void setIgnoreKillProcess(boolean b) {}
    public void SetIgnoreCacheException(boolean b) {}
    public void setEnableSimulateGps(boolean b) {}
    public void setTimeOut(int ms) {}
    public void disableCache(boolean b) {}
}
