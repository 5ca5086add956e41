/*
 * Shows a video-meeting invitation as a floating overlay at the top of the screen and stops itself
 * after ten seconds. onCreate schedules a timer whose first tick, passed to the main-thread
 * handler, stops the service; it also records the user id and the start time. onStartCommand
 * builds the overlay and writes the meeting name, plus a line naming its creator, from the intent
 * extras. The close button and onDestroy each remove the overlay only while it is attached, and
 * then null mWindowManger, so the removal happens once.
 */
package com.talvinor.raychat.main.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.main.utils.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class CMDVideoMeetingShowService extends Service {
	private View mFloatLayout;
	private WindowManager.LayoutParams wmparams;
	public  WindowManager mWindowManger;
	private LinearLayout layoutShow;
	public  ImageView imgShow,imgclose;
	public  ImageView imglog;
	public  TextView name;
	public  TextView callname;
	public  TextView phone;
	public  TextView dept;
	public  TextView job;
	public  TextView city;
	public  TextView sheng;
	public ImageView imgavare;
	private String type = "";
	private String  ruixinhao = "";
	private String  starttime;
	private String  toid;

	@Override
	public void onCreate() {
		super.onCreate();

		// The delay and the period are both DELAY, 10000 ms, so the first tick stops the service
		// after ten seconds; onDestroy cancels the timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, DELAY, DELAY);
		// Uses the raydaid field of the stored user JSON if it is present, else the current user
		// name.
		if(RayChatApplication.getInstance().getUserJson()!=null){
			toid = RayChatApplication.getInstance().getUserJson().getString("raydaid");
		}else{
			toid = RayChatHelper.getInstance().getCurrentUsernName();
		}
		Long times=System.currentTimeMillis();
		SimpleDateFormat format =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		starttime =format.format(times);

	}





	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With a null intent no overlay is built, and only the timer keeps running.
		if(intent != null){

			createFloatView();

			// The intent carries the creator id, the meeting name and the creator's display name;
			// a missing name extra is concatenated as the text "null".
			ruixinhao = intent.getStringExtra("MEETING_CREATE_ID");
			callname.setText(intent.getStringExtra("MEETING_NAME"));
			name.setText(intent.getStringExtra("NEMO_MEETING_CREATE_NAME")+"发起了视频会议");

		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Same overlay setup as the call notice, but it spans the full screen width, sits 100 px from
	 * the top, and is 200 px high on screens with density 2 or more, 180 px otherwise.
	 */
	private void createFloatView() {



		wmparams = new WindowManager.LayoutParams();
		mWindowManger = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		wmparams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		wmparams.format = PixelFormat.RGBA_8888;
		wmparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmparams.x = 0;
		wmparams.y = 100;

		wmparams.gravity = Gravity.TOP;
		RayChatModel chatModel = RayChatHelper.getInstance().getModel();
		wmparams.width = chatModel.getScreenWidth();

		if (chatModel.getScreenDensity() >= 2){
			wmparams.height = 200;
		} else {
			wmparams.height = 180;
		}

		mFloatLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.cmd_video_meeting_show_layout, null);
		// Without the overlay permission the view is built and filled but never shown, and the
		// attached checks then skip removal.
		if (PermissionUtils.hasPermission(this,Manifest.permission.SYSTEM_ALERT_WINDOW)) {
			mWindowManger.addView(mFloatLayout, wmparams);
		}
		imgclose=(ImageView)mFloatLayout.findViewById(R.id.close_id);
		imgavare=(ImageView)mFloatLayout.findViewById(R.id.call_show_img);
		name = (TextView) mFloatLayout.findViewById(R.id.ruxintext);
		callname=(TextView)mFloatLayout.findViewById(R.id.name_call_show_id);

		// Removes the view and nulls mWindowManger in this click, so onDestroy, triggered by the
		// stopService call, finds nothing left to remove.
		imgclose.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public void onClick(View v) {
				if (mWindowManger != null&& mFloatLayout != null) {
					/**关闭服务**/
					if(mFloatLayout.isAttachedToWindow()){
						stopService(new Intent(getApplicationContext(), CMDVideoMeetingShowService.class));
						mWindowManger.removeView(mFloatLayout);
						mWindowManger = null;
					}
				}
			}
		});

		// Measures the layout at its natural size in both directions.
		mFloatLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));;

	}





	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onDestroy() {
		super.onDestroy();
		/**关闭服务**/
		if(mWindowManger != null&& mFloatLayout != null){
			if(mFloatLayout.isAttachedToWindow()){
				stopService(new Intent(getApplicationContext(), CMDVideoMeetingShowService.class));
				mWindowManger.removeView(mFloatLayout);
				mWindowManger = null;
			}
		}

		timer.cancel();
	}

	private static final int DELAY = 10000;

	/**
	 * Built on the main thread when the service is constructed, so the timer's message is handled
	 * on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				stopService(new Intent(getApplicationContext(),CMDVideoMeetingShowService.class));
			}
		}
	};
	private Timer timer = new Timer();

}
