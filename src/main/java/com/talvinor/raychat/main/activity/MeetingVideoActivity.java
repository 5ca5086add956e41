/*
 * Shows the details of one video meeting and lets the user enter it through the Nemo SDK. The
 * meeting arrives either as a serialized Meeting extra or as an id. For an id, MeetingThread posts
 * it to the server, stores the parsed result in videoMeeting, and signals the handler, whose
 * RELOAD_MEETING case runs initData to fill the views. Pressing attend asks the server for an
 * existing conference number. With one, addVideoMeetingCall joins it. Without one,
 * startVideoMeetingCall creates a conference, uploads its number and password, invites the other
 * members by CMD message, then joins. Destroying the activity posts an EventBus event.
 */
package com.talvinor.raychat.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ainemo.sdk.callback.CreateMeetingCallback;
import com.ainemo.sdk.callback.MakeCallMeetingCallback;
import com.ainemo.sdk.model.CreateMeetingParam;
import com.ainemo.sdk.model.Result;
import com.ainemo.sdk.model.User;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.domain.EventModel;
import com.talvinor.raychat.domain.Meeting;
import com.talvinor.raychat.domain.MeetingMember;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.VideoMeetingGridAdapter;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.widget.ExpandGridView;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.GsonUtil;
import com.talvinor.raychat.utils.NemoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import weiweiwang.github.search.utils.StringUtils;

public class MeetingVideoActivity extends BaseActivity {

	/**
	 * Intent extra keys: onCreate reads the serialized Meeting under VIDEO_MEETING first and falls
	 * back to a bare id under VIDEO_MEETING_ID.
	 */
	public static final String VIDEO_MEETING = "videoMeeting";
	public static final String VIDEO_MEETING_ID = "meetingId";

	private TextView meetingName;
	private TextView meetingCreateTime;
	private TextView meetingRemark;
	private TextView meetingNo;
	private ExpandGridView meetingMember;
	private Button attendMeeting;
	private Meeting videoMeeting;
	private String meetingId;
	/**
	 * Set by initView before any click. talvinorId identifies the local user to the SDK and is
	 * also compared against member ids to skip self when inviting.
	 */
	private String talvinorId;
	private String userName;
	private VideoMeetingGridAdapter adapter;

	public static final int RELOAD_MEETING = 1;

	/**
	 * Created with the thread that constructs the activity, so worker-thread fetches can post here
	 * and initData touches views on that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RELOAD_MEETING:
				// Runs on every RELOAD_MEETING message, even after a failed fetch; if videoMeeting
				// is still null, initData shows the invalid-meeting toast and finishes.
				initData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_activity_video_meeting_detail);

		// Must run before initData, which writes into the view fields found here.
		initView();
		if (getIntent().getSerializableExtra(VIDEO_MEETING) != null) {
			videoMeeting = (Meeting) getIntent().getSerializableExtra(VIDEO_MEETING);
		} else {
			// Only reached without a Meeting extra; meetingId stays null if this extra is missing
			// too.
			meetingId = getIntent().getExtras().getString(VIDEO_MEETING_ID);
		}

		if (videoMeeting != null) {
			initData();
		} else {
			// With neither a meeting nor an id, nothing is loaded and the views stay empty.
			if (StringUtils.isNotEmpty(meetingId)) {
				// The fetch runs off the main thread; its result comes back only through the
				// handler.
				MeetingThread meetingThread = new MeetingThread(RELOAD_MEETING);
				Thread rtMeeting = new Thread(meetingThread);
				rtMeeting.start();
			}
		}
	}


	private void initView() {
		JSONObject userJson= RayChatApplication.getInstance().getUserJson();
		// Without stored user JSON the helper's current username serves as the id and userName
		// stays null.
		if(userJson==null){
			talvinorId= RayChatHelper.getInstance().getCurrentUsernName();
		}else {
			talvinorId = userJson.getString("raydaid");
			userName = userJson.getString("nickName");
		}

		meetingName = (TextView) findViewById(R.id.tv_video_name);
		meetingCreateTime = (TextView) findViewById(R.id.tv_video_createTime);
		meetingRemark = (TextView) findViewById(R.id.tv_video_meeting_remark);
		meetingNo = (TextView) findViewById(R.id.tv_video_meeting_no);
		meetingMember = (ExpandGridView) findViewById(R.id.egv_video_meeting_member);
		attendMeeting = (Button) findViewById(R.id.btn_attend_meeting);
		attendMeeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final ProgressDialog pd = new ProgressDialog(MeetingVideoActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage(getString(R.string.creating_video_meeting));
				pd.show();
				List<Param> params = new ArrayList<Param>();
				// meetingId is set by initData, so the request depends on the meeting having been
				// loaded.
				params.add(new Param("id",meetingId));
				OkHttpManager.getInstance().post(params, RayChatConstant.URL_VIDEO_MEETING_GET_NEMO, new OkHttpManager.HttpCallBack() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						pd.dismiss();
						// Only ret 0 counts as failure. For example, {"ret":1,"confNum":""} goes
						// to the else branch and, with an empty number, to startVideoMeetingCall.
						int ret = jsonObject.getInteger("ret");
						if (ret == 0) {
							Toast.makeText(MeetingVideoActivity.this, "入会失败，请重试！", Toast.LENGTH_SHORT).show();
						} else {
							String meetingNo = jsonObject.getString("confNum");
							String meetingPwd = jsonObject.getString("confPwd");
							// A non-empty confNum means a conference already exists for this
							// meeting, so it is joined instead of creating another.
							if(StringUtils.isNotEmpty(meetingNo)){
								addVideoMeetingCall(userName, meetingNo, meetingPwd);
							}else{
								startVideoMeetingCall();
							}
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						pd.dismiss();
						Toast.makeText(MeetingVideoActivity.this, "入会失败，请重试！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}


	private void initData(){
		// A missing meeting and a meeting without an id both end the activity; this is also where
		// a failed fetch ends up via the handler.
		if (videoMeeting == null || StringUtils.isEmpty(videoMeeting.getId())){
			Toast.makeText(this, "当前会议无效。", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			// Refreshed from the meeting so the attend request sends the right id even when the
			// screen was opened with a Meeting extra.
			meetingId = videoMeeting.getId();
			meetingName.setText(videoMeeting.getName());
			meetingCreateTime.setText(videoMeeting.getUpdateTime());
			meetingNo.setText("会议号: " + videoMeeting.getMeetingNo());
			// The label text is always set but stays hidden while the number is empty.
			meetingNo.setVisibility(StringUtils.isEmpty(videoMeeting.getMeetingNo())? View.GONE:View.VISIBLE);
			if(videoMeeting.getDesc() == null||"".equals(videoMeeting.getDesc())){
				meetingRemark.setVisibility(View.GONE);
			}else {
				meetingRemark.setVisibility(View.VISIBLE);
				// Two full-width spaces indent the remark like a paragraph.
				meetingRemark.setText("　　" + videoMeeting.getDesc());
			}

			// With no members the grid gets no adapter; otherwise a fresh copy of the list backs
			// it.
			if (videoMeeting.getMembers() != null && videoMeeting.getMembers().size() > 0){
				List<MeetingMember> mmList = new ArrayList<MeetingMember>();
				for (MeetingMember mm : videoMeeting.getMembers()) {
					mmList.add(mm);
				}
				showMembers(mmList);
			}
		}
	}

	private void showMembers(List<MeetingMember> members){
		adapter = new VideoMeetingGridAdapter(this, members);
		meetingMember.setAdapter(adapter);
	}


	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * The local user goes to the SDK under display name and talvinorId. Only a failed result gives
	 * feedback here.
	 */
	private void addVideoMeetingCall (String userName, String meetingNo, String meetingPwd) {
		User me = new User();
		me.setDisplayName(userName);
		me.setExternalUserId(talvinorId);
		NemoUtil.getInstance().makeCallMeeting(new com.ainemo.sdk.model.Meeting(meetingNo, meetingPwd), me, new MakeCallMeetingCallback() {
			@Override
			public void onDone(com.ainemo.sdk.model.Meeting meeting, Result result) {
				if (!result.isSucceed()) {
					Toast.makeText(MeetingVideoActivity.this, "入会失败，请重试。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 创建一个视频会议
	 */
	private void startVideoMeetingCall() {
		// The dialog stays up until the SDK create callback arrives.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.creating_video_meeting));
		pd.show();
		long start_time = System.currentTimeMillis();
		String meetingName = videoMeeting.getName();
		// Start time is now; duration, participant limit and the password requirement come from
		// NemoUtil constants.
		CreateMeetingParam confParam = new CreateMeetingParam(start_time, NemoUtil.DURATION, meetingName, NemoUtil.MAX_PARTICIPANT_COUNT, NemoUtil.REQUIRE_PASSWORD);

		NemoUtil.getInstance().createMeeting(confParam, new CreateMeetingCallback() {
			@Override
			public void onDone(com.ainemo.sdk.model.Meeting meeting, Result result) {
				pd.dismiss();
				if (result.isSucceed()) {
					String meetingPwd = "";
					// A null or blank password becomes "", so the upload and invites never carry
					// null.
					if (meeting.getPassword() != null && meeting.getPassword().trim().length() > 0) {
						meetingPwd = meeting.getPassword();
					}
					String meetingNo = meeting.getNumber();
					// Storing the number on the server lets later attend clicks get confNum and
					// join instead of creating a new conference. The upload runs on its own
					// thread.
					UploadNomeNo unn = new UploadNomeNo(videoMeeting.getId(), meetingNo, meetingPwd);
					Thread unnt = new Thread(unn);
					unnt.start();

					JSONObject userJson= RayChatApplication.getInstance().getUserJson();
					// Without stored user JSON, neither invites nor the creator's own join happen
					// after creation.
					if(userJson!=null) {
						String userName = userJson.getString("nickName");
						String dept = userJson.getString("dept");
						String job = userJson.getString("job");
						InviteThread imt = null;
						// Creator info in parentheses: dept "Sales" and job "Lead" give
						// "(Sales/Lead)", dept only gives "(Sales)", neither gives "()". Each
						// invite thread first waits 1000 ms.
						if (dept != null && !dept.isEmpty() && job != null && !job.isEmpty()) {
							imt = new InviteThread(meetingNo, meetingPwd, userName, "(" + dept + "/" + job + ")", 1000);
						} else {
							if (dept != null && !dept.isEmpty()) {
								imt = new InviteThread(meetingNo, meetingPwd, userName, "(" + dept + ")", 1000);
							} else if (job != null && !job.isEmpty()) {
								imt = new InviteThread(meetingNo, meetingPwd, userName, "(" + job + ")", 1000);
							} else {
								imt = new InviteThread(meetingNo, meetingPwd, userName, "()", 1000);
							}
						}
						Thread imtt = new Thread(imt);
						imtt.start();

						// The join starts while the invite thread is still sleeping or sending, so
						// both proceed concurrently.
						addVideoMeetingCall(userName, meetingNo, meetingPwd);
					}
				} else {
					pd.dismiss();
					Toast.makeText(MeetingVideoActivity.this, "发起视频会议失败，请重试。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns 0 if the package info cannot be read, which selects the per-attribute invite format
	 * below.
	 */
	private int getVersionCode() {
		int versionCode = 0;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);

			if (packInfo != null) {
				versionCode = packInfo.versionCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Sends CMD_VIDEO_MEETING_INVITE to every member except the local user, one at a time after an
	 * initial sleepTime delay, reading the meeting from the enclosing activity.
	 */
	private class InviteThread implements Runnable {
		private long sleepTime;
		private String meeting_no;
		private String meeting_pwd;
		private String createName;
		private String createInfo;

		public InviteThread(String meeting_no, String meeting_pwd, String createName, String createInfo, long sleepTime) {
			this.meeting_no = meeting_no;
			this.meeting_pwd = meeting_pwd;
			this.createName = createName;
			this.createInfo = createInfo;
			this.sleepTime = sleepTime;
		}

		@Override
		public void run() {
			// An interrupt only cuts the delay short; sending still follows.
			if (sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {

				}
			}
			// older builds send the invite fields as separate attributes, newer ones as one JSON attribute
			if (getVersionCode() <= 1752) {
				// Each recipient gets a message of its own, with its own id, as a send is not
				// finished when sendMessage returns.
				for (MeetingMember mm : videoMeeting.getMembers()) {
					// The local user is skipped by comparing each member's raydaid with
					// talvinorId.
					if (!talvinorId.equals(mm.getRaydaid())) {
						EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
						cmdMsg.setAttribute("MEETING_ID", videoMeeting.getId());
						cmdMsg.setAttribute("MEETING_NAME", videoMeeting.getName());
						cmdMsg.setAttribute("MEETING_NO", meeting_no);
						cmdMsg.setAttribute("MEETING_PWD", meeting_pwd);
						cmdMsg.setAttribute("MEETING_CREATE_ID", talvinorId);
						cmdMsg.setAttribute("NEMO_MEETING_CREATE_NAME", createName);
						cmdMsg.setAttribute("MEETING_CREATE_INFO", createInfo);
						// Sent as a long here, whereas the JSON format below carries it as a
						// string.
						cmdMsg.setAttribute("NEMO_MEETING_CREATE_TIME", System.currentTimeMillis());
						EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_VIDEO_MEETING_INVITE");
						cmdMsg.setTo(mm.getRaydaid());
						cmdMsg.addBody(cmdBody);
						EMClient.getInstance().chatManager().sendMessage(cmdMsg);
						try {
							Thread.sleep(1000);
						} catch (Exception e1) {
						}
					}
				}
			} else {

				// Built once and shared by all recipients; only the time entry is overwritten
				// before each serialization, so each message carries its own send time.
				Map<String, Object> cmdMsgMap = new HashMap<String, Object>();
				cmdMsgMap.put("MEETING_ID", videoMeeting.getId());
				cmdMsgMap.put("MEETING_NAME", videoMeeting.getName());
				cmdMsgMap.put("MEETING_NO", meeting_no);
				cmdMsgMap.put("MEETING_PWD", meeting_pwd);
				cmdMsgMap.put("MEETING_CREATE_ID", talvinorId);
				cmdMsgMap.put("NEMO_MEETING_CREATE_NAME", createName);
				cmdMsgMap.put("MEETING_CREATE_INFO", createInfo);
				for (MeetingMember mm : videoMeeting.getMembers()) {
					if (!talvinorId.equals(mm.getRaydaid())) {
						EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
						cmdMsgMap.put("NEMO_MEETING_CREATE_TIME", String.valueOf(System.currentTimeMillis()));
						// All invite fields travel as one JSON string in a single attribute.
						cmdMsg.setAttribute("NEMO_MEETING_CREATE_EXT", GsonUtil.getInstance().ObjectToString(cmdMsgMap));
						EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_VIDEO_MEETING_INVITE");
						cmdMsg.setTo(mm.getRaydaid());
						cmdMsg.addBody(cmdBody);
						EMClient.getInstance().chatManager().sendMessage(cmdMsg);
						try {
							// One second between recipients, so n recipients take about n seconds
							// after the initial delay.
							Thread.sleep(1000);
						} catch (Exception e1) {
						}
					}
				}
			}
		}
	}


	/**
	 * 上传创建的会议号
	 */
	private class UploadNomeNo implements Runnable {

		/**
		 * The post passes no callback, so the upload result is never checked.
		 */
		private String id;
		private String meetingNo;
		private String meetingPwd;

		public UploadNomeNo(String id, String meetingNo, String meetingPwd) {
			this.id = id;
			this.meetingNo = meetingNo;
			this.meetingPwd = meetingPwd;
		}

		@Override
		public void run() {
			List<Param> params = new ArrayList<Param>();
			params.add(new Param("id",id));
			params.add(new Param("confNum",meetingNo));
			params.add(new Param("confPwd",meetingPwd));
			OkHttpManager.getInstance().post(params, RayChatConstant.URL_VIDEO_MEETING_UPLOAD, null);
		}
	};

	/**
	 * 获取系统会议信息
	 */
	private class MeetingThread implements Runnable {
		/**
		 * Selects the request to run; only RELOAD_MEETING does anything.
		 */
		private int type = 0;

		public MeetingThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			switch (type){
				case RELOAD_MEETING :
					List<Param> params = new ArrayList<Param>();
					// The meeting is requested by the user's raydaid together with the meeting id.
					params.add(new Param("raydaid",talvinorId));
					params.add(new Param("id",meetingId));
					OkHttpManager.getInstance().post(params, RayChatConstant.URL_VIDEO_MEETING, new OkHttpManager.HttpCallBack() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							int ret = jsonObject.getInteger("ret");
							// A non-1 ret still sends RELOAD_MEETING, so initData runs and, with
							// videoMeeting null, closes the screen.
							if (ret != 1) {
								handler.sendEmptyMessage(RELOAD_MEETING);
							} else {
								JSONArray confsJsonArray = jsonObject.getJSONArray("videoConfs");
								if (confsJsonArray != null && confsJsonArray.size() > 0) {
									// Only the first entry of videoConfs is used.
									JSONObject confsJson = confsJsonArray.getJSONObject(0);
									// Assigned in the callback before the handler message is sent,
									// so initData reads a fully built object.
									videoMeeting = new Meeting();
									Log.e("MeetingPhone", confsJson.getString("id") +" - "+confsJson.getString("name"));
									videoMeeting.setId(confsJson.getString("id"));
									videoMeeting.setName(confsJson.getString("name"));
									videoMeeting.setDesc(confsJson.getString("remark"));
									videoMeeting.setUpdateTime(confsJson.getString("updateTime"));
									videoMeeting.setCreater(confsJson.getString("creater"));
									// Null number or password become "", which makes initData hide
									// the number label.
									videoMeeting.setMeetingNo(confsJson.getString("confNum") == null ? "" : confsJson.getString("confNum"));
									videoMeeting.setPassword(confsJson.getString("confPwd") == null ? "" : confsJson.getString("confPwd"));
									videoMeeting.setCateGory("2");
									JSONArray memberJsonArray = confsJson.getJSONArray("members");
									if (memberJsonArray != null && memberJsonArray.size() > 0){
										for (int j = 0; j < memberJsonArray.size(); j++) {
											JSONObject memberJson = memberJsonArray.getJSONObject(j);
											MeetingMember mm = new MeetingMember();
											// The server's cid becomes the member id, and each
											// member is linked to the meeting through confId.
											mm.setId(memberJson.getString("cid"));
											mm.setConfId(videoMeeting.getId());
											mm.setName(memberJson.getString("nickName"));
											mm.setRaydaid(memberJson.getString("raydaid"));
											mm.setProvince(memberJson.getString("province"));
											mm.setCity(memberJson.getString("city"));
											mm.setDept(memberJson.getString("dept"));
											mm.setJob(memberJson.getString("job"));
											mm.setAvatar_status(memberJson.getString("avatar_status"));
											mm.setAvatar(memberJson.getString("avatar"));
											videoMeeting.addMember(mm);
										}
									}

									handler.sendEmptyMessage(RELOAD_MEETING);
								} else {
									// An empty list leaves videoMeeting as it was (null on a first
									// load), so initData finishes the screen.
									handler.sendEmptyMessage(RELOAD_MEETING);
								}

							}
						}

						@Override
						public void onFailure(String errorMsg) {
							handler.sendEmptyMessage(RELOAD_MEETING);
						}
					});
					break;
				default:
					break;
			}
		}
	};



	private void startMeetingVideo(){
		startActivity(new Intent(this,MeetingVideoListActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventModel event = new EventModel();
		// Posted on every destroy so subscribers elsewhere can react to this screen closing.
		event.setEventType(50000);
		EventBus.getDefault().post(event);
	}

}
