// Stand-in for Huawei HMS's client: connect() connects at once and tells the callbacks.
package com.huawei.hms.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class HuaweiApiClient {
    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<Object> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    private HuaweiApiClient(Builder b) {
        context = b.context;
        apis = b.apis;
        callbacks = b.callbacks;
        failedListeners = b.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    /**
     * This connects at once and calls the callbacks before returning, failing with code 1 only
     * when no API was added; the HMS client binds to the HMS service asynchronously and reports
     * later.
     */
    public void connect() {
        if (apis.isEmpty()) {
            for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(new ConnectionResult(1));
            return;
        }
        connected = true;
        for (ConnectionCallbacks c : callbacks) c.onConnected();
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final Context context;
        private final List<Object> apis = new ArrayList<Object>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Object api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(this);
        }
    }
}
