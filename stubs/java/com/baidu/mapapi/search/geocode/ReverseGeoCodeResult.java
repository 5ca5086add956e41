// Stand-in for Baidu's search SDK (not served anywhere reachable): the places around a coordinate.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    List<PoiInfo> poiList;

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
