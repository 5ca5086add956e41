// Stand-in for Baidu's location SDK (not served anywhere reachable): start() reports one fix, on the main thread, unless stop() comes first.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** The device's position as this stand-in reports it (bd09ll). */
    public static double latitude = 30.274085, longitude = 120.155070;

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        final BDLocation fix = new BDLocation(latitude, longitude);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(fix);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
