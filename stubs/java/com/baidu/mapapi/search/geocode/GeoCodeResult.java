// Stand-in for Baidu's search SDK (not served anywhere reachable): a forward geocode's result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
