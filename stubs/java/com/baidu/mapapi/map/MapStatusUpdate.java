// Stand-in for Baidu's map SDK (not served anywhere reachable): a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus apply(MapStatus from) {
        return new MapStatus(target != null ? target : from.target, zoom);
    }
}
