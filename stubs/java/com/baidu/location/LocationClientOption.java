// Stand-in for Baidu's location SDK (not served anywhere reachable): options, which the stand-in does not need.
package com.baidu.location;

/**
 * Every setter here ignores its argument, so no option reaches LocationClient; Baidu's SDK applies
 * them, such as setScanSpan's fix interval.
 */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) {}
    public void setCoorType(String type) {}
    public void setScanSpan(int span) {}
    public void setIsNeedAddress(boolean need) {}
    public void setOpenGps(boolean open) {}
    public void setLocationNotify(boolean notify) {}
    public void setOpenAutoNotifyMode(int minTime, int distance, int sensitivity) {}
    public void setIsNeedLocationDescribe(boolean need) {}
    public void setIsNeedLocationPoiList(boolean need) {}
    public void setIgnoreKillProcess(boolean ignore) {}
    public void SetIgnoreCacheException(boolean ignore) {}
    public void setEnableSimulateGps(boolean enable) {}
    public void setAddrType(String type) {}
}
