/*
 * Base activity that hands each instance to RayChatApplication.saveActivity on creation and
 * registers a HomeWatcherReceiver for the close-system-dialogs broadcast, unregistering it in
 * onDestroy; back simply finishes.
 */
package com.talvinor.raychat.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.receiver.HomeWatcherReceiver;

/**
 * 所有Activity的父类
 */
public class BaseActivity extends EaseBaseActivity {

	protected HomeWatcherReceiver registerReceiver;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// 把此activity 放入application的栈中
		RayChatApplication.getInstance().saveActivity(this);

		// The receiver is only created while the field is still null, so one already held in the
		// field is reused.
		if (registerReceiver == null) {
			registerReceiver = new HomeWatcherReceiver();
		}
		registerReceiver(registerReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void back(View view) {
		finish();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the single registration made in onCreate.
		unregisterReceiver(registerReceiver);
	}
}
