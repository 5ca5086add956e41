/*
 * Reuses the moments feed screen for one person's posts. It hides the camera button, makes the
 * back button and the back key simply close the screen, and titles it with the friend's nickname.
 */
package com.talvinor.raychat.main.moments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;

/**
 * 某个人的社交圈(friendID),列表、点赞和评论同社交圈首页
 */
public class SocialFriendActivity extends SocialMainActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// If the parent's setup has already finished the activity, the views below are left alone.
		if (isFinishing()) {
			return;
		}
		findViewById(R.id.iv_camera).setVisibility(View.GONE);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String friendID = getIntent().getStringExtra("friendID");
		// The title changes only for someone else's ID: it shows the contact's nickname, or the
		// raw ID when there is no such contact.
		if (!friendID.equals(RayChatHelper.getInstance().getCurrentUsernName())) {
			EaseUser user = RayChatHelper.getInstance().geContact(friendID);
			((TextView) findViewById(R.id.tv_nick)).setText(user != null ? user.getNickName() : friendID);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
