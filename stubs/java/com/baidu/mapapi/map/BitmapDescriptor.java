// Stand-in for Baidu's map SDK (not served anywhere reachable): a marker's picture, by resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
