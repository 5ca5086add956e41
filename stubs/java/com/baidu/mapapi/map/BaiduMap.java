// Stand-in for Baidu's map SDK (not served anywhere reachable): keeps the status and overlays, draws nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);
        void onMapStatusChangeFinish(MapStatus status);
        void onMapStatusChange(MapStatus status);
    }

    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(null, 12);
    private OnMapStatusChangeListener listener;

    public void clear() {
        overlays.clear();
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.apply(status);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * The listener is stored but never called in this stub; Baidu's map calls it as the map status
     * changes.
     */
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public Projection getProjection() {
        return new Projection(status);
    }
}
