/*
 * Accepts broadcasts but takes no action, since onReceive ignores both the context and the intent.
 */
package com.talvinor.raychat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听Home键等关闭系统对话框的广播
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
