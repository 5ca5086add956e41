/*
 * Shows and cancels a persistent notification that reopens the app, and starts GrayService each
 * time it is shown. The singleton keeps the NotificationManager that showCzNotify looks up, so
 * cancelCzNotify does nothing until showCzNotify has run at least once. Both methods use the fixed
 * id 100, so showing the notification again replaces the one already posted.
 */
package com.talvinor.raychat.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talvinor.raychat.R;
import com.talvinor.raychat.main.service.GrayService;

public class NotifyUtil {

    private NotificationManager mNotificationManager;
    private int notifyId = 100;
    private static NotifyUtil instance;

    private NotifyUtil() {
    }

    public static NotifyUtil getInstance() {
        if (instance == null) {
            instance = new NotifyUtil();
        }
        return instance;
    }

    public void showCzNotify(Activity mAct) {
        mNotificationManager = (NotificationManager) mAct.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mAct);
        // Wraps the activity's own current intent with request code 0 and flags 0, so a tap
        // relaunches with the intent that started this activity.
        PendingIntent contentIntent = PendingIntent.getActivity(mAct, 0,
                mAct.getIntent(), 0);
        mBuilder.setSmallIcon(R.drawable.app_logo)
                .setTicker("锐信常驻通知")// 设置状态栏上的文字
                .setContentTitle("锐信常驻通知") // 设置消息标题
                .setContentText("触摸以进入应用").setContentIntent(contentIntent);
        // The fields set after build override what the builder produced. The ticker becomes the
        // second text, and the flags assignment replaces any builder flags with FLAG_ONGOING_EVENT
        // alone.
        Notification mNotification = mBuilder.build();
        //设置Notification的通知图标
        mNotification.icon = R.drawable.app_logo;
        //Notification.FLAG_ONGOING_EVENT意味着Notification常驻通知栏
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        //使用默认震动
        mNotification.defaults = Notification.DEFAULT_VIBRATE;
        //设置状态栏提示文字
        mNotification.tickerText = "通知来了";
        //设置消息到达的时间
        mNotification.when = System.currentTimeMillis();
        // Because the id stays at 100, a repeat call updates this same entry instead of adding a
        // second one.
        mNotificationManager.notify(notifyId, mNotification);
        Intent StartServiceint = new Intent(mAct, GrayService.class);
        // Started on every call, not only the first.
        mAct.startService(StartServiceint);
    }

    public void cancelCzNotify() {
        if(mNotificationManager!=null){
            // Removes only the notification with id 100; GrayService, started alongside it, is not
            // stopped here.
            mNotificationManager.cancel(notifyId);
        }

    }
}
