/*
 * Lets the user join a video meeting by typing its number and an optional password. initView takes
 * the local identity from stored user JSON, or else the helper's username with an empty display
 * name, and wires the button. A click validates the number, then addVideoMeetingCall asks the Nemo
 * SDK to join, showing a progress dialog until the callback. Errors appear in an inline notice
 * text view.
 */
package com.talvinor.raychat.main.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

import weiweiwang.github.search.utils.StringUtils;

public class MeetingVideoAttendActivity extends BaseActivity {

	private TextView et_meeting_no;
	private TextView et_meeting_pwd;
	private TextView tv_attend_notice;
	private Button attendMeeting;
	private String talvinorId;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_activity_video_meeting_attend);

		initView();
	}

	private void initView() {
		JSONObject userJson= RayChatApplication.getInstance().getUserJson();
		if(userJson!=null) {
			talvinorId = userJson.getString("raydaid");
			userName = userJson.getString("nickName");

		}else {
			// Without user JSON the display name is "" rather than null.
			talvinorId = RayChatHelper.getInstance().getCurrentUsernName();
			userName = "";
		}

		tv_attend_notice = (TextView) findViewById(R.id.tv_attend_notice);
		tv_attend_notice.setVisibility(View.GONE);
		et_meeting_no = (TextView) findViewById(R.id.et_meeting_no);
		et_meeting_pwd = (TextView) findViewById(R.id.et_meeting_pwd);
		attendMeeting = (Button) findViewById(R.id.btn_attend_video_meeting);
		attendMeeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hidden at each click so an earlier error disappears before the new attempt.
				tv_attend_notice.setVisibility(View.GONE);
				String meetingNo = et_meeting_no.getText().toString().trim();
				// The number is trimmed, so whitespace-only input counts as empty and no SDK call
				// is made.
				if (StringUtils.isEmpty(meetingNo)){
					tv_attend_notice.setText("请输入会议号!");
					tv_attend_notice.setVisibility(View.VISIBLE);
				} else {
					String meetingPwd = "";
					if (et_meeting_no.getText() != null) {
						// A trimmed password, possibly empty, is passed on as-is.
						meetingPwd = et_meeting_pwd.getText().toString().trim();
					}
					addVideoMeetingCall(meetingNo, meetingPwd);
				}
			}
		});
	}

	@Override
	public void back(View view) {
		finish();
	}

	private void addVideoMeetingCall (String meetingNo, String meetingPwd) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在进入会议，请稍后！");
		pd.show();
		User me = new User();
		me.setDisplayName(userName);
		me.setExternalUserId(talvinorId);
		NemoUtil.getInstance().makeCallMeeting(new Meeting(meetingNo, meetingPwd), me, new MakeCallMeetingCallback() {
			@Override
			public void onDone(Meeting meeting, Result result) {
				pd.dismiss();
				// Only failure changes the screen; success leaves it untouched.
				if (!result.isSucceed()) {
					tv_attend_notice.setText("加入会议失败，请核实该会议是否存在!");
					tv_attend_notice.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
}
