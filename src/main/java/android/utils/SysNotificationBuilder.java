package android.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

public class SysNotificationBuilder {

	/**
	 * 构造
	 * 
	 * @param ctx  
	 * @param title  标题
	 * @param content  内容
	 * @param when  显示时间  毫秒数
	 * @param silent  是否静默(不闪灯)
	 * @param notificationID  识别ID
	 * @param resSmallIcon  小图标资源ID
	 * @param resRaw  声音资源ID
	 * @param handlerActivity  点击处理到页面(可空)
	 */
	public static void build(Context ctx,String title,String content,long when,boolean silent,int notificationID,int resSmallIcon,int resRaw,String handlerActivity)
	{
		// A zero or negative time is replaced with the current time.
		if(when<=0)
			when = System.currentTimeMillis();

		// Silent clears all defaults. Otherwise only the lights default is used, and sound comes
		// from resRaw.
		int defaults = Notification.DEFAULT_LIGHTS;

		if(silent)
			defaults = 0;

		PendingIntent intent;
		
		// A null or empty handler opens ctx's own class as a launcher entry. Any other value is
		// used as an intent action string, not as a class name.
		if(BaseUtils.isEmpty(handlerActivity))
			intent = getIntent(ctx);
		else
			intent = getIntent(ctx,handlerActivity);

		execute(ctx,title,content,when,defaults,notificationID,resSmallIcon,resRaw,intent);
	}


	/**
	 * 执行
	 * 
	 * @param ctx
	 * @param title  标题
	 * @param content  内容
	 * @param when  显示时间  毫秒数
	 * @param defaults
	 * @param notificationID  识别ID
	 * @param resSmallIcon  小图标资源ID
	 * @param resRaw  声音资源ID
	 * @param pi
	 */
	@SuppressLint("NewApi")
	private static void execute(Context ctx,String title,String content,long when,int defaults,int notificationID,int resSmallIcon,int resRaw,PendingIntent pi)
	{
		NotificationManager mgr = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
		Notification.Builder builder = getBuilder(ctx,title,content,when,defaults,resSmallIcon,resRaw,pi);
		// Posting again with the same notificationID replaces the earlier notification.
		mgr.notify(notificationID,builder.getNotification());
	}
	

	/**
	 * 通知构造
	 * 
	 * @param ctx
	 * @param title  标题
	 * @param content  内容
	 * @param when  显示时间  毫秒数
	 * @param defaults
	 * @param resSmallIcon  小图标资源ID
	 * @param resRaw  声音资源ID
	 * @param pi
	 * @return
	 */
	private static Notification.Builder getBuilder(Context ctx,String title,String content,long when,int defaults,int resSmallIcon,int resRaw,PendingIntent pi)
	{
		Notification.Builder builder = new Notification.Builder(ctx);
		
		builder.setTicker(content);
		builder.setDefaults(defaults);
		
		if(resRaw>0)
			builder.setSound(Uri.parse("android.resource://"+ctx.getPackageName()+"/"+resRaw));

		
		builder.setAutoCancel(true);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setContentIntent(pi);
		// A non-positive id leaves the builder with no small icon.
		if(resSmallIcon>0)
			builder.setSmallIcon(resSmallIcon);
		builder.setWhen(when);

		return builder;
	}	
	
	/**
	 *跳转入口
	 * 
	 * @param ctx
	 * @return
	 */
	@SuppressLint("NewApi")
	private static PendingIntent getIntent(Context ctx)
	{
		Intent intent = new Intent(ctx, ctx.getClass());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK lets the activity start from a notification, which is outside any existing
		// task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A random request code gives each notification its own PendingIntent, so
		// FLAG_UPDATE_CURRENT rarely touches another notification's intent.
		return PendingIntent.getActivity(ctx,UUID.randomUUID().hashCode(),intent,PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 跳转入口
	 * 
	 * @param ctx
	 * @param handlerActivity
	 * @return
	 */
	@SuppressLint("NewApi")
	private static PendingIntent getIntent(Context ctx,String handlerActivity)
	{
		Intent intent = new Intent(handlerActivity);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(ctx,UUID.randomUUID().hashCode(),intent,PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
}
