/*
 * A service with no binding or start work of its own; its static helper reports whether an active
 * network is connected.
 */
package com.talvinor.raychat.main.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

public class MyVersionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as unavailable; reading it needs the network
        // state permission.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
