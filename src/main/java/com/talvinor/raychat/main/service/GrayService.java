/*
 * Only stays started. START_STICKY asks the system to recreate it after its process is killed, and
 * the intent is then null.
 */
package com.talvinor.raychat.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 常驻服务,保持进程
 */
public class GrayService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
