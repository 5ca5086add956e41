// Stand-in for Baidu's map SDK (not served anywhere reachable): map coordinates to screen pixels (Web Mercator at the zoom).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapStatus status;

    Projection(MapStatus status) {
        this.status = status;
    }

    public Point toScreenLocation(LatLng ll) {
        double scale = 256 * Math.pow(2, status.zoom);
        double x = (ll.longitude + 180) / 360 * scale;
        double s = Math.sin(Math.toRadians(ll.latitude));
        double y = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
