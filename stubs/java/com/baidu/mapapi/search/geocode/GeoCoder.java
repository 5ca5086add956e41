// Stand-in for Baidu's search SDK (not served anywhere reachable): reverse geocodes with POIs computed from the coordinate, on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Locale;

public class GeoCoder {
    private static final String[] KINDS = {"大厦", "广场", "公园", "酒店", "地铁站"};
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** One POI per kind, a little north-east of the coordinate; a coordinate off the globe finds nothing. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng ll = option.location;
        if (ll == null || Math.abs(ll.latitude) > 90 || Math.abs(ll.longitude) > 180) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.poiList = new ArrayList<>();
            for (int i = 0; i < KINDS.length; i++) {
                PoiInfo poi = new PoiInfo();
                poi.location = new LatLng(ll.latitude + i * 0.0005, ll.longitude + i * 0.0005);
                poi.name = String.format(Locale.US, "%.3f,%.3f%s", poi.location.latitude, poi.location.longitude, KINDS[i]);
                poi.address = String.format(Locale.US, "北纬%.6f 东经%.6f", poi.location.latitude, poi.location.longitude);
                result.poiList.add(poi);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
