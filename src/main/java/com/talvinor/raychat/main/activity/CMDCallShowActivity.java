/*
 * Shows an incoming-call alert that can appear over the lock screen, filled from RECEIVER_CALL_*
 * intent extras: avatar, name, department with job. It takes over a keyguard lock left in a static
 * field and re-enables that keyguard when the screen is destroyed; the close button just finishes
 * the activity.
 */
package com.talvinor.raychat.main.activity;

import android.app.KeyguardManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.ui.BaseActivity;

/**
 * 锁屏时的来电提醒:显示推送来的来电人(RECEIVER_CALL_*)
 */
public class CMDCallShowActivity extends BaseActivity {
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Takes the keyguard the call push turned off, to turn it on again in onDestroy
		keyguardLock = RayChatConstant.callKeyguardLock;
		// Clearing the static hands the lock to this instance alone, so no later instance
		// re-enables the same keyguard a second time.
		RayChatConstant.callKeyguardLock = null;
		// These flags let the window show above the lock screen and switch the screen on when it
		// opens.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.cmd_call_show_layout);
		// The avatar extra is appended to URL_AVATAR; the app logo shows while the image loads or
		// when it fails.
		Glide.with(this)
				.load(RayChatConstant.URL_AVATAR + getIntent().getStringExtra(RayChatConstant.RECEIVER_CALL_AVATAR))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.app_logo)
				.into((ImageView) findViewById(R.id.call_show_img));
		((TextView) findViewById(R.id.name_call_show_id)).setText(getIntent().getStringExtra(RayChatConstant.RECEIVER_CALL_NAME));
		((TextView) findViewById(R.id.job_call_show_id)).setText(getIntent().getStringExtra(RayChatConstant.RECEIVER_CALL_BUMEN)
				+ " " + getIntent().getStringExtra(RayChatConstant.RECEIVER_CALL_JOB));
		((TextView) findViewById(R.id.ruxintext)).setText("正在给您打电话，请准备接听");
		findViewById(R.id.close_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when no lock was stored before this screen opened, in which case there is nothing
		// to re-enable.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
	}
}
