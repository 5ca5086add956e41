/*
 * Restarts the app. It schedules the package's launch activity one second ahead through the alarm
 * service, then kills its own process, so the alarm starts a fresh process with a clean task.
 */
package android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.talvinor.raychat.RayChatApplication;

/**
 * 崩溃后重启应用
 */
public class RestartHandler {
    public static void restart() {
        Context context = RayChatApplication.getInstance();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK drops
        // any back stack left over from before the restart.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        // This must come after alarmManager.set, because the pending alarm is held by the system
        // and outlives the killed process.
        Process.killProcess(Process.myPid());
    }
}
