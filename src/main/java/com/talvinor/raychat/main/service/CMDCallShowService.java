/*
 * Shows an incoming-call notice as a floating overlay above other apps and takes it away after ten
 * seconds. onCreate starts a repeating timer whose first tick, passed through the main-thread
 * handler, stops the service; it also records the user id and the start time. onStartCommand then
 * builds the overlay and fills in the caller's avatar, name and job from the intent extras. Either
 * the close button or onDestroy removes the overlay, and whichever runs first nulls mWindowManger
 * so the other skips removal. onDestroy also clears the shared call-show flag and turns the
 * keyguard back on if the call push had turned it off.
 */
package com.talvinor.raychat.main.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.PermissionUtils;
import com.talvinor.raychat.main.utils.TalvinorTelHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CMDCallShowService extends Service {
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
	/**
	 * Local time at service creation, formatted to the second with the yyyy-MM-dd HH:mm:ss
	 * pattern.
	 */
	private String  starttime;
	/**
	 * Id of the signed-in user: the raydaid field of the stored user JSON when there is one, else
	 * the current user name.
	 */
	private String  toid;
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public void onCreate() {
		super.onCreate();
		// Takes the keyguard the call push turned off, to turn it on again in onDestroy
		keyguardLock = RayChatConstant.callKeyguardLock;
		// Clearing the shared slot leaves this instance as the only holder of the lock, so no
		// later reader of that slot gets the same lock.
		RayChatConstant.callKeyguardLock = null;

		// Both the delay and the period are DELAY (10000 ms). The first tick, after ten seconds,
		// stops the service, and onDestroy cancels the timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, DELAY, DELAY);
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
		// With a null intent nothing is built or shown; only the timer from onCreate keeps
		// running.
		if(intent != null){

			// Must run before the text is set, because it assigns the views that are filled below.
			createFloatView();

			// The avatar extra is appended to the avatar base URL. Glide shows the app logo until
			// the image loads and caches it on disk.
			String avat = RayChatConstant.URL_AVATAR + intent.getStringExtra("RECEIVER_CALL_AVATAR");
			Glide.with(this)
					.load(avat)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.app_logo)
					.into(imgavare);
			job.setText(intent.getStringExtra("RECEIVER_CALL_JOB"));
			callname.setText(intent.getStringExtra("RECEIVER_CALL_NAME"));
			ruixinhao=intent.getStringExtra("RECEIVER_CALL_RAYDAID");
			name.setText("正在给您打电话，请准备接听");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Builds an overlay window pinned to the top of the screen; FLAG_NOT_FOCUSABLE keeps key input
	 * going to the app underneath.
	 */
	private void createFloatView() {



		wmparams = new WindowManager.LayoutParams();
		mWindowManger = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for app overlays; older
		// versions use TYPE_PHONE.
		wmparams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		wmparams.format = PixelFormat.RGBA_8888;
		wmparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmparams.x = 0;
		wmparams.y = 200;

		wmparams.gravity = Gravity.TOP;
		RayChatModel chatModel = RayChatHelper.getInstance().getModel();
		// Sizes are in pixels: the width is the screen width less 20, e.g. 1080 gives 1060; the
		// height is 350 on screens with density 2 or more and 200 otherwise.
		wmparams.width = chatModel.getScreenWidth()-20;

		if (chatModel.getScreenDensity() >= 2){
			wmparams.height = 350;
		} else {
			wmparams.height = 200;
		}

		mFloatLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.cmd_call_show_layout, null);
		// Without the overlay permission the view is still inflated, wired and filled by
		// onStartCommand, but never added to the window.
		if (PermissionUtils.hasPermission(this,Manifest.permission.SYSTEM_ALERT_WINDOW)) {
			mWindowManger.addView(mFloatLayout, wmparams);
		}
		imgclose=(ImageView)mFloatLayout.findViewById(R.id.close_id);
		imgavare=(ImageView)mFloatLayout.findViewById(R.id.call_show_img);
		name = (TextView) mFloatLayout.findViewById(R.id.ruxintext);

		job=(TextView)mFloatLayout.findViewById(R.id.job_call_show_id);
		callname=(TextView)mFloatLayout.findViewById(R.id.name_call_show_id);

		imgclose.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public void onClick(View v) {
				if (mWindowManger != null&& mFloatLayout != null) {
					/**关闭服务**/
					if(mFloatLayout.isAttachedToWindow()){
						stopService(new Intent(getApplicationContext(), CMDCallShowService.class));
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
				stopService(new Intent(getApplicationContext(), CMDCallShowService.class));
				mWindowManger.removeView(mFloatLayout);
				mWindowManger = null;
			}
		}
		// Reset so the shared flag shows that no call overlay is open any more.
		RayChatConstant.isCallShowOpen=false;
		timer.cancel();
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
	}

	/**
	 * Ten seconds, used both as the first delay and as the repeat period of the timer.
	 */
	private static final int DELAY = 10000;

	/**
	 * Created when the service is constructed on the main thread, so stopService runs on that
	 * thread rather than on the Timer's own thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				stopService(new Intent(getApplicationContext(),CMDCallShowService.class));
			}
		}
	};
	/**
	 * Field initializers run at construction, so the timer and the handler exist before onCreate
	 * schedules the task.
	 */
	private Timer timer = new Timer();
	/**
	 * Builds a PhoneDetail from the arguments and passes it through TalvinorTelHistory. The result is
	 * saved as a one-element list.
	 */
	private void savePhone(String name,String time,String type,String depts,String jobs,String ruixinid,String fromraydaid,String torayadid,String staretime,String fromphone){

		PhoneDetail oh = new PhoneDetail();

		oh.setName(name);
		oh.setTime(time);
		oh.setCalltype(type);
		oh.setDepts(depts);
		oh.setJobs(jobs);
		oh.setRuixinID(ruixinid);
		oh.setFromraydaid(fromraydaid);
		oh.setFromphone(fromphone);
		oh.setStaretime(staretime);
		oh.setTorayadid(torayadid);
		TalvinorTelHistory mHistory = new TalvinorTelHistory(oh);

		PhoneDetail h =  mHistory.setPhoneDetail();
		List<PhoneDetail> list = new ArrayList<PhoneDetail>();
		list.add(h);
		TeleDetailDao teleDetailDao = new TeleDetailDao(getApplicationContext());
		teleDetailDao.saveTeleDetailList(list);



	}



}
