// Stand-in for Baidu's search SDK (not served anywhere reachable): receives geocode results.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);
    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
