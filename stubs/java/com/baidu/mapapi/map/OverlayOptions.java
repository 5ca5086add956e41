// Stand-in for Baidu's map SDK (not served anywhere reachable): something drawn over the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
