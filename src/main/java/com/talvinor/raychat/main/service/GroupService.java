/*
 * Calls the chat SDK's loadAllGroups once per start request and then stops itself;
 * START_NOT_STICKY keeps the system from restarting it after a kill.
 */
package com.talvinor.raychat.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hyphenate.chat.EMClient;

/**
 * 加载群组
 */
public class GroupService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EMClient.getInstance().groupManager().loadAllGroups();
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
