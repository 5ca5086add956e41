/*
 * Places a call to the number the user types: the button handler checks that the field isn't
 * empty, then addVideoMeetingCall passes the number and the user's identity to
 * NemoUtil.makeCallNemo. initView reads that identity once into talvinorId and userName, which
 * each later call uses. A progress dialog covers the call until onDone, and failures are shown in
 * tv_attend_notice.
 */
package com.talvinor.raychat.main.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ainemo.sdk.callback.MakeCallNemoCallback;
import com.ainemo.sdk.model.Nemo;
import com.ainemo.sdk.model.Result;
import com.ainemo.sdk.model.User;
import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.NemoUtil;

import weiweiwang.github.search.utils.StringUtils;

/**
 * 接入视频会议
 */
public class NemoVideoAttendActivity extends BaseActivity {

	private TextView et_meeting_no;
	private TextView et_meeting_pwd;

	private TextView tv_attend_notice;
	private Button attendMeeting;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_activity_video_nemo_attend);
		initView();
	}

	private void initView() {
		// A cached profile supplies raydaid and nickName; without one, the helper's current user
		// name is used and the display name is empty.
		JSONObject user = RayChatApplication.getInstance().getUserJson();
		if (user != null) {
			talvinorId = user.getString("raydaid");
			userName = user.getString("nickName");
		} else {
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
			public void onClick(View v) {
				tv_attend_notice.setVisibility(View.GONE);
				String meetingNo = et_meeting_no.getText().toString().trim();
				// A trimmed empty number shows the notice and makes no call.
				if (StringUtils.isEmpty(meetingNo)) {
					tv_attend_notice.setText("请输入小鱼号!");
					tv_attend_notice.setVisibility(View.VISIBLE);
				} else {
					addVideoMeetingCall(meetingNo);
				}
			}
		});
	}
	
	@Override
    public void back(View view) {
        finish();
    }
	
	/**
	 * Set in initView before any click can reach addVideoMeetingCall.
	 */
	private String talvinorId;
	private String userName;
	
	private void addVideoMeetingCall(String nemoNo) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在直呼小鱼，请稍后！");
		pd.show();
		User user2 = new User();
		user2.setDisplayName(userName);
		user2.setExternalUserId(talvinorId);
		NemoUtil.getInstance().makeCallNemo(new Nemo(nemoNo),
				user2, new MakeCallNemoCallback() {

					@Override
					public void onDone(Nemo nemo, Result result) {
						pd.dismiss();
						// On failure the number stays for editing; on success the number field is
						// cleared.
						if (!result.isSucceed()) {
							tv_attend_notice.setText("直呼小鱼失败，请核实该小鱼号是否存在!");
							tv_attend_notice.setVisibility(View.VISIBLE);
						} else {
							et_meeting_no.setText("");
						}
					}
				});
	}
}
