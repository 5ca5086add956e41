/*
 * Shows a video meeting invitation built from intent extras and alerts the user according to the
 * phone's ringer mode. The user can mute the alert, join the meeting by number and password, open
 * the meeting details, or decline. Each choice stops the alert before finishing, and onDestroy
 * stops it again in case the screen closes some other way.
 */
package com.talvinor.raychat.main.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ainemo.sdk.callback.MakeCallMeetingCallback;
import com.ainemo.sdk.model.Meeting;
import com.ainemo.sdk.model.Result;
import com.ainemo.sdk.model.User;
import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.NemoUtil;

/**
 * 视频会议邀请:显示谁邀请参加哪个会议并响铃,可接听、查看详情或拒绝(同TableShowView)
 */
public class VideoMeetingInviteActivity extends BaseActivity implements View.OnClickListener {

	private String meetingId;
	private String meetingNo;
	private String meetingPwd;
	private ImageView ring_mode;
	private int ringerMode = 0;//0:响铃,1:静音
	private Vibrator vibrator;
	private Ringtone ringtone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_meeting_invite_layout);
		Intent intent = getIntent();
		meetingId = intent.getStringExtra("MEETING_ID");
		meetingNo = intent.getStringExtra("MEETING_NO");
		meetingPwd = intent.getStringExtra("MEETING_PWD");
		((TextView) findViewById(R.id.tv_create_name)).setText(intent.getStringExtra("NEMO_MEETING_CREATE_NAME"));
		((TextView) findViewById(R.id.tv_create_info)).setText(intent.getStringExtra("MEETING_CREATE_INFO"));
		((TextView) findViewById(R.id.tv_video_meeting_name)).setText(intent.getStringExtra("MEETING_NAME"));
		ring_mode = (ImageView) findViewById(R.id.iv_ringer_mode);
		ring_mode.setOnClickListener(this);
		findViewById(R.id.btn_id_ok).setOnClickListener(this);
		findViewById(R.id.btn_id_detail).setOnClickListener(this);
		findViewById(R.id.btn_id_cancel).setOnClickListener(this);
		// The alert starts as soon as the screen is built.
		startAlarm();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_ringer_mode:
				// 只对本次邀请静音
				if (ringerMode == 0) {
					ring_mode.setImageResource(R.drawable.ringer_mode_silent);
					ringerMode = 1;
					// The silent icon and ringerMode track only this screen; the phone's own
					// ringer mode is left unchanged.
					stopAlarm();
				} else {
					ring_mode.setImageResource(R.drawable.ringer_mode_normal);
					ringerMode = 0;
					// The ringer mode is read again here, so if the phone was switched to silent
					// in the meantime, unmuting plays nothing.
					startAlarm();
				}
				break;
			case R.id.btn_id_ok:
				stopAlarm();
				// The join request is sent and the screen finishes at once; the result arrives
				// later in the callback.
				addVideoMeetingCall();
				finish();
				break;
			case R.id.btn_id_detail:
				stopAlarm();
				startActivity(new Intent(this, MeetingVideoActivity.class).putExtra("meetingId", meetingId));
				finish();
				break;
			case R.id.btn_id_cancel:
				stopAlarm();
				finish();
				break;
			default:
				break;
		}
	}

	private void addVideoMeetingCall() {
		JSONObject json = RayChatApplication.getInstance().getUserJson();
		String userName = "";
		String userId;
		if (json != null) {
			userName = json.getString("nickName");
			userId = json.getString("raydaid");
		} else {
			// Without the user JSON the display name stays empty and the current login name is
			// used as the external user id.
			userId = RayChatHelper.getInstance().getCurrentUsernName();
		}
		User mUser = new User();
		mUser.setDisplayName(userName);
		mUser.setExternalUserId(userId);
		// The application context is kept for the toast because this activity has finished by the
		// time the callback runs.
		final Context context = getApplicationContext();
		// The meeting is joined by its number and password; meetingId is used only by the details
		// screen.
		NemoUtil.getInstance().makeCallMeeting(new Meeting(meetingNo, meetingPwd), mUser, new MakeCallMeetingCallback() {
			@Override
			public void onDone(Meeting meeting, Result result) {
				// Only a failed join shows a message; a successful one stays silent here.
				if (!result.isSucceed()) {
					Toast.makeText(context, "加入会议失败，请核实该会议是否存在", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 按系统响铃模式振动或响铃
	 */
	private void startAlarm() {
		// In silent mode neither branch runs, so the invite is shown with no sound or vibration.
		int mode = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		if (mode == AudioManager.RINGER_MODE_VIBRATE) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern {300, 500} with repeat index 0 waits 300 ms, vibrates 500 ms and loops from
			// the start until cancel.
			vibrator.vibrate(new long[]{300, 500}, 0);
		} else if (mode == AudioManager.RINGER_MODE_NORMAL) {
			// The default ringtone may be unavailable, in which case nothing plays.
			ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}

	private void stopAlarm() {
		// The null checks let this run when nothing was started, such as in silent mode or on a
		// repeated call from onDestroy.
		if (vibrator != null) vibrator.cancel();
		if (ringtone != null) ringtone.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAlarm();
	}
}
