/*
 * Shows a contact's profile and lets the user message them, start a voice or video call, call a
 * landline, or dial a server-assigned number. onCreate takes profile JSON from the intent or from
 * the local UserDao cache, draws it with initView, then calls refresh to fetch the latest profile,
 * which redraws and caches it. Whatever that fetch returns, refresh starts the shared Timer, which
 * every DELAY ms sends message 0 to the Handler; the handler calls rayChatCall, and a matching
 * reply saves a BindInfo and cancels the timer. The dial button reads that BindInfo and logs each
 * call through savePhone and uploadCall, while onDestroy stops the timer and deletes the binding.
 */
package com.talvinor.raychat.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.chat.EMClient;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.db.BindDao;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BindInfo;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.JSONUtil;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.utils.TalvinorTelHistory;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.ui.VideoCallActivity;
import com.talvinor.raychat.ui.VoiceCallActivity;
import com.talvinor.raychat.utils.DateUtil;
import com.talvinor.raychat.utils.RayChatCallUtils;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import weiweiwang.github.search.utils.StringUtils;

public class UserDetailsActivity extends BaseActivity {
	
	/**
	 * Caller and callee ids plus the callee's nick, dept and job are set by each initView call;
	 * the click handlers and the polling handler read whatever the latest render stored.
	 */
	private String fromTalvinorId;
	private String toTalvinorId;
	private String nick;
	private String dept;
	private String job;
	private ImageView iv_telephone;
	private TextView tv_telephone;
	/**
	 * Call-direction codes, written into the local call log and the upload; the dial button only
	 * ever uses CALL_OUTING.
	 */
	static final String CALL_COMING = "1";
	static final String CALL_OUTING = "0";
	public String callType;
	/**
	 * Polling period in milliseconds: 10 * 1000 = 10000, so the server is asked for a number every
	 * 10 seconds.
	 */
	private static final int DELAY = 10 * 1000;

	/**
	 * Shared by refresh, rayChatCall and onDestroy; it is set to null once cancelled, and every
	 * user checks for null, so a null timer means polling has ended.
	 */
	private Timer timer = new Timer();

	/**
	 * Stamps dialled calls so the local record and the upload carry the same time string.
	 */
	static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Cache of contact profiles, read in onCreate, in refresh's failure path and in getVNetWork.
	 */
	private UserDao dao;
	private RayChatModel chatModel;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.fx_activity_userinfo);
		chatModel = RayChatHelper.getInstance().getModel();

		dao = new UserDao(this);
		//获取传递过来的对象信息
		String userInfo = getIntent().getStringExtra("userInfo");
		// Three paths: valid intent JSON is drawn and then refreshed; unparsable intent JSON goes
		// straight to refresh; with no intent JSON the cached profile is drawn and then refreshed.
		if(userInfo != null && !"".equals(userInfo)) {
			//解析数据对象
			JSONObject userJson = null;
			try {
				userJson = JSONObject.parseObject(userInfo);
			} catch(JSONException e) {
				String talvinorId = getIntent().getStringExtra("raydaid");
				if(talvinorId != null && !"".equals(talvinorId)) {
					// Each call in onCreate passes true, so no loading dialog is shown.
					refresh(talvinorId, true);
				}
				return;
			}
			// A null parse result is handled like a parse failure: refresh alone.
			if(userJson != null) {
				initView(userJson);
				String talvinorId = getIntent().getStringExtra("raydaid");
				if(talvinorId != null && !"".equals(talvinorId)) {
					refresh(talvinorId, true);
				}
			} else {
				String talvinorId = getIntent().getStringExtra("raydaid");
				if(talvinorId != null && !"".equals(talvinorId)) {
					refresh(talvinorId, true);
				}
			}

		} else {
			String talvinorId = getIntent().getStringExtra("raydaid");
			if(talvinorId != null && !"".equals(talvinorId)) {
				// Without a cached user, or with unusable cached JSON, only the server fetch can
				// fill the screen.
				EaseUser user = dao.getUser(talvinorId);
				if(user != null) {
					String userInfo2 = user.getUserInfo();
					if(userInfo2 != null && !"".equals(userInfo2)) {
						JSONObject userJson = null;
						try {
							userJson = JSONObject.parseObject(userInfo2);

						} catch(JSONException e) {

						}
						if(userJson != null) {
							initView(userJson);
						}
					}
				}
				// Runs whether or not the cache held the user, so the server copy can still
				// replace or supply the profile.
				refresh(talvinorId, true);
			}

		}

	}

	/**UI刷新布局*/
	private void initView(final JSONObject jsonObject) {
		// Called for each render (intent, cache, server reply or cache fallback), so views are
		// looked up and listeners attached again each time; the last call's JSON wins.
		RelativeLayout rl_multifunctional_menu = (RelativeLayout) findViewById(R.id.rl_multifunctional_menu);
		final LinearLayout ll_btn_voice = (LinearLayout) findViewById(R.id.ll_btn_voice);
		final LinearLayout ll_btn_video = (LinearLayout) findViewById(R.id.ll_btn_video);
		final LinearLayout ll_btn_telephone = (LinearLayout) findViewById(R.id.ll_btn_telephone);
		LinearLayout ll_btn_msg = (LinearLayout) findViewById(R.id.ll_btn_msg);
		Button btn_talvinor_call = (Button) findViewById(R.id.btn_talvinor_call);

		ImageView iv_avatar = (ImageView) findViewById(R.id.iv_avatar);

		ImageView iv_sex = (ImageView) findViewById(R.id.iv_sex);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_talvinorId = (TextView) findViewById(R.id.tv_talvinorId);

		TextView tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		TextView tv_dept_context = (TextView) findViewById(R.id.tv_dept_context);
		TextView tv_job_context = (TextView) findViewById(R.id.tv_job_context);

		TextView tv_region = (TextView) findViewById(R.id.tv_region);

		toTalvinorId = jsonObject.getString("raydaid");
		// The caller id prefers the app's stored user JSON and falls back to the chat SDK's
		// current username.
		if(RayChatApplication.getInstance().getUserJson() != null) {
			fromTalvinorId = RayChatApplication.getInstance().getUserJson().getString("raydaid");
		} else {
			fromTalvinorId = RayChatHelper.getInstance().getCurrentUsernName();
		}
		nick = jsonObject.getString("nickName");

		dept = jsonObject.getString("dept");

		job = jsonObject.getString("job");

		String province = jsonObject.getString("province");

		String city = jsonObject.getString("city");

		final String telPhone = jsonObject.getString("partTel");
		final String telephone = jsonObject.getString("landLine");

		iv_telephone = (ImageView) findViewById(R.id.iv_telephone);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);

		// With no landline the landline button is hidden, so its click handler never runs with an
		// empty number.
		if(StringUtils.isEmpty(telephone)) {
			tv_telephone.setText("无");
			iv_telephone.setImageResource(R.drawable.zuo_ji_no_call);
			ll_btn_telephone.setVisibility(View.GONE);
		} else {
			tv_telephone.setText(telephone);
			iv_telephone.setImageResource(R.drawable.zuo_ji_call);
			ll_btn_telephone.setVisibility(View.VISIBLE);
			iv_telephone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		// The avatar field is appended to the URL base; if the key is absent, Java string
		// concatenation appends the text "null".
		String avatar = RayChatConstant.URL_AVATAR + jsonObject.getString("avatar");
		// Glide runs only on the main thread; otherwise the avatar view keeps its current image.
		if(this != null && iv_avatar != null && Util.isOnMainThread()) {
			Glide.with(this)
					.load(avatar)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.fx_default_useravatar)
					.into(iv_avatar);

		}
		tv_name.setText(nick);
		tv_talvinorId.setText(toTalvinorId);
		tv_mobile.setText(telPhone);
		tv_dept_context.setText(dept);
		tv_job_context.setText(job);

		// Both present gives "province city", trimmed, so province "A" with city "" shows "A"; one
		// present shows it alone; neither leaves the previous text.
		if(province != null && city != null) {
			tv_region.setText((new StringBuilder()).append(province).append(" ").append(city).toString().trim());
		} else if(province != null) {
			tv_region.setText(province.trim());
		} else if(city != null) {
			tv_region.setText(city.trim());
		}

		btn_talvinor_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				BindDao bindDao = new BindDao(UserDetailsActivity.this);
				BindInfo bindInfo = bindDao.getBindInfo(1);
				// Dialling needs a stored binding with id 1 in state 1. The dialled number is the
				// bound one, not the contact's, so the log and upload name toTalvinorId and leave the
				// phone field empty.
				if(bindInfo != null) {
					int state = bindInfo.getState();
					if(state == 1) {
						RayChatConstant.talvinorId = toTalvinorId;
						String vNum = bindInfo.getNumber();
						Intent intent = new Intent(Intent.ACTION_CALL);

						intent.setData(Uri.fromParts("tel", vNum, null));

						startActivity(intent);

						// One timestamp feeds both savePhone and uploadCall, so the two records
						// match.
						String time = format.format(System.currentTimeMillis());
						savePhone(toTalvinorId, "", CALL_OUTING, time, nick, dept, job);
						uploadCall(fromTalvinorId, toTalvinorId, "", CALL_OUTING, time);

					} else {
						Toast.makeText(UserDetailsActivity.this, "分配号码失败，请稍后拨打", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(UserDetailsActivity.this, "分配号码失败，请稍后拨打", Toast.LENGTH_SHORT).show();

				}

			}
		});
		String sex = jsonObject.getString("sex");

		// Only "0" selects the male icon; any other value, including a missing one, shows the
		// female icon.
		iv_sex.setImageResource("0".equals(sex) ? R.drawable.fx_icon_male :
				R.drawable.fx_icon_female);

		// On the user's own profile the call controls and menu are hidden.
		if(toTalvinorId != null && RayChatHelper.getInstance().getCurrentUsernName().equals(toTalvinorId)) {
			iv_telephone.setVisibility(View.GONE);
			btn_talvinor_call.setVisibility(View.GONE);
			rl_multifunctional_menu.setVisibility(View.GONE);
		}

		ll_btn_msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chat opens with the raydaid of the JSON this render used.
				startActivity(new Intent(UserDetailsActivity.this, ChatActivity.class).putExtra("userId", jsonObject.getString("raydaid")));
			}
		});
		ll_btn_voice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Voice and video calls need a live chat SDK connection; otherwise only a toast
				// appears.
				if(!EMClient.getInstance().isConnected()) {
					Toast.makeText(UserDetailsActivity.this, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(UserDetailsActivity.this, VoiceCallActivity.class).putExtra("username", toTalvinorId).putExtra("gotoChatFragment", true)
							.putExtra("isComingCall", false));
				}
			}
		});
		ll_btn_video.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!EMClient.getInstance().isConnected()) {
					Toast.makeText(UserDetailsActivity.this, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(UserDetailsActivity.this, VideoCallActivity.class).putExtra("username", toTalvinorId).putExtra("gotoChatFragment", true)
							.putExtra("isComingCall", false));
				}
			}
		});
		ll_btn_telephone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拨打电话
				String numberPhone = telephone;
				// Uses the landline captured at render time and hands the call and its logging to
				// RayChatCallUtils.
				if(StringUtils.isNotEmpty(numberPhone)) {
					RayChatCallUtils call = new RayChatCallUtils(UserDetailsActivity.this);
					call.call(fromTalvinorId, toTalvinorId, numberPhone, nick, dept, job);
				}

			}
		});

		iv_avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserDetailsActivity.this, UserAvatarDetailActivity.class);
				intent.putExtra("url", jsonObject.getString("avatar"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds one outgoing-call record and stores it in the local call history.
	 */
	private void savePhone(String toTalvinorId, String dnis, String type, String time, String nickName, String depts, String jobs) {
		//将电话信息存储在本地数据库中
		PhoneDetail oh = new PhoneDetail();

		oh.setName(nickName);
		oh.setTime(time);
		oh.setCalltype(type);
		// TypeP is fixed at 0 for every record written here.
		oh.setTypeP(0);
		oh.setDepts(depts);
		oh.setJobs(jobs);
		oh.setBerforephone(dnis);
		oh.setRuixinID(toTalvinorId);

		// The record passes through TalvinorTelHistory before saving. The DAO takes a list, so the
		// record is wrapped in a list of one.
		TalvinorTelHistory history = new TalvinorTelHistory(oh);
		PhoneDetail detail = history.setPhoneDetail();
		List<PhoneDetail> list = new ArrayList<PhoneDetail>();
		list.add(detail);

		TeleDetailDao dao = new TeleDetailDao(this);
		dao.saveTeleDetailList(list);
	}

	/**
	 * Reports a dialled call to the server; duration is sent empty because the upload happens at
	 * dial time.
	 */
	private void uploadCall(String fromTalvinorId, String toTalvinorId, String fromPhone, String type, String startTime) {
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("fromId", fromTalvinorId));
		params.add(new Param("toId", toTalvinorId));
		params.add(new Param("duration", ""));
		params.add(new Param("startTime", startTime));
		params.add(new Param("creator", fromTalvinorId));
		params.add(new Param("type", type));
		params.add(new Param("fromPhone", fromPhone));
		// Both callbacks do nothing, so a failed upload is neither retried nor shown.
		OkHttpManager.getInstance().post(params, RayChatConstant.DIAL_CALL_ADD_CALL_RECORD, new OkHttpManager.HttpCallBack() {
			
			@Override
			public void onResponse(JSONObject jsonObject) {
				//上传成功，啥也不用干
			}

			@Override
			public void onFailure(String errorMsg) {
				//上传失败，啥也不用干
			}
		});
	}

	/** 通过网络获取最新的数据*/
	private void refresh(final String talvinorId, boolean backTask) {
		// The dialog is built on every call but shown only when backTask is false.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载资料...");
		progressDialog.setCanceledOnTouchOutside(false);
		if(!backTask) {
			progressDialog.show();
		}
		List<Param> parms = new ArrayList<Param>();
		parms.add(new Param("raydaid", talvinorId));
		// The stored update time is sent with the query and replaced by the reply's updatetime,
		// when one is present.
		parms.add(new Param("updatetime", chatModel.getUserUpdateTime()));
		OkHttpManager.getInstance().post(parms, RayChatConstant.URL_QUERY_BY_RAYID, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Only ret 1 redraws, caches the profile and updates the model; any other ret
				// leaves the screen as it was.
				if(jsonObject.getInteger("ret") == 1) {
					initView(jsonObject);
					if(jsonObject.containsKey("updatetime")) {
						String updatetime = jsonObject.getString("updatetime");
						if(updatetime != null && !"".equals(updatetime)) {
							chatModel.setUserUpdateTime(updatetime);
						}
					}
					if(jsonObject != null) {
						UserDao dao = new UserDao(UserDetailsActivity.this);
						EaseUser user = JSONUtil.Json2User(jsonObject);
						if(user != null) {
							dao.saveContact(user);
						}
						// Refreshing one's own profile also replaces the app-wide user JSON that
						// initView reads for the caller id.
						if(talvinorId.equals(RayChatHelper.getInstance().getCurrentUsernName())) {
							RayChatApplication.getInstance().setUserJson(jsonObject);
						}
					}
				}
				// Delay 0 makes the first poll immediate, then one every DELAY; each call to
				// refresh adds another task while the timer is still live.
				if(timer != null) {
					timer.schedule(new TimerTask(){
				        @Override
				        public void run() {
							handler.sendEmptyMessage(0);
						}				    	

					}, 0, DELAY);
				}

			}

			@Override
			public void onFailure(String errorMsg) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// With the network down, the cached profile is drawn instead, if one parses.
				if(talvinorId != null && !"".equals(talvinorId)) {
					EaseUser user = dao.getUser(talvinorId);
					if(user != null) {
						String userInfo = user.getUserInfo();
						if(userInfo != null && !"".equals(userInfo)) {
							JSONObject userJson = null;
							try {
								userJson = JSONObject.parseObject(userInfo);
							} catch(JSONException e) {

							}
							if(userJson != null) {
								initView(userJson);
							}
						}
					}

				}
				//网络不可用属于正常情况,每隔10秒钟更新一次
				if(timer != null) {
					timer.schedule(new TimerTask(){
				        @Override
				        public void run() {
							handler.sendEmptyMessage(0);
						}				    	

					}, 0, DELAY);
				}
			}

			

		});
	}

	/**向服务器请求绑定号码，未成功时定时重试*/
	private void rayChatCall(String fromTalvinorId, String toTalvinorId, final String dnis, final String nickName, final String dept, final String job) {
		// Asks the server to assign a callable number for this caller and callee pair.
		Map<String, Object> map = new HashMap<>();
		map.put("fromRaydaid", fromTalvinorId);
		map.put("toRaydaid", toTalvinorId);
		map.put("toPhone", dnis);
		map.put("userData", "YOUR_APP_ID");
		map.put("appid", "YOUR_APP_ID");
		map.put("version", "1.0");
		OkHttpManager.getInstance().postMap(map, RayChatConstant.DIAL_CALL_ACTIVE, true, new OkHttpManager.HttpCallBack() {
		
			@Override
            public void onResponse(JSONObject jsonObject) {
				// The replies schedule nothing: the timer asks every DELAY until a binding is saved.
				if(jsonObject != null) {
					try {
						int code = jsonObject.getInteger("ret");
						if(code == 0) {
							// ret 0 means no number yet: the next poll asks again.
						} else if(code == 1) {
							// A binding is stored only for ret 1 with bindType "9"; any other
							// reply leaves the timer running, so the next tick asks again.
							if(jsonObject.containsKey("bindType")) {
								String bindType = jsonObject.getString("bindType");
								if(bindType != null && !"".equals(bindType) && "9".equals(bindType)) {
									//保存绑定的号码
									RayChatConstant.appid = jsonObject.getString("appid");
									RayChatConstant.bindid = jsonObject.getString("bindid");
									BindDao bindDao = new BindDao(UserDetailsActivity.this);
									BindInfo bindInfo = new BindInfo();
									bindInfo.setState(1);
									bindInfo.setNumber(jsonObject.getString("ani_vnum"));
									bindInfo.setCreatetime(DateUtil.getDateFormatString(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
									bindDao.saveBindInfo(bindInfo);
									// 定时器关闭
									if(timer != null) {
										// Cancel and purge stop further ticks; null makes later
										// refresh and onDestroy checks skip the timer.
										timer.cancel();
										timer.purge();
										timer = null;
									}
									return;
								}
							}
						}
					} catch(Exception e) {
						// An exception is only logged, and polling goes on.
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(String errorMsg) {
			}

		});
				
	}

	/**
	 * Message 0 comes from the timer and triggers a number request; message 1 carries a map with
	 * "date" (ms) and "raydaid" and triggers the network check.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0) { 
				rayChatCall(fromTalvinorId, toTalvinorId, "", nick, dept, job);
			} else if(msg.what == 1) {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if(map.size() > 0) {
					long date = (long) map.get("date");
					String raydaid = (String) map.get("raydaid");
					// A date of 0 (no usable server time) skips the check.
					if(date > 0) {
						getVNetWork(date, raydaid);
					}
				}
			}
		}

	};

	/**
	 * Asks the server whether the two users' phones share a network, at most once per 30 minutes
	 * of server time, and never for one's own id.
	 */
	private void getVNetWork(final long date, final String raydaid) {
		if(!raydaid.equals(RayChatHelper.getInstance().getCurrentUsernName())) {
			String verifyTime = chatModel.getIsVNetWorkTime(raydaid);
			// With no stored time the difference is 0 and nothing is sent; an unparsable stored
			// time becomes 0, so the check runs.
			long verifyLong = date;
			if(!StringUtils.isEmpty(verifyTime)) {
				verifyLong = stringToLong(verifyTime, "yyyy-MM-dd HH:mm:ss");
			}
			long days = (date - verifyLong);
			// Threshold is 30 * 60 * 1000 = 1800000 ms; a stored time 40 minutes before date gives
			// 2400000, so the request is made.
			if(days >= 30 * 60 * 1000) {
				// The DAO reads and the request run off the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String otherPhone = "";
						EaseUser otherUser = dao.getUser(raydaid);
						if(otherUser != null) {
							// getDesTel is preferred, then getDesTel2, otherwise an empty string
							// is sent.
							if(!StringUtils.isEmpty(otherUser.getDesTel())) {
								otherPhone = otherUser.getDesTel();
							} else if(!StringUtils.isEmpty(otherUser.getDesTel2())) {
								otherPhone = otherUser.getDesTel2();
							}
						}
						String mePhone = "";
						EaseUser meUser = dao.getUser(RayChatHelper.getInstance().getCurrentUsernName());
						if(meUser != null) {
							if(!StringUtils.isEmpty(meUser.getDesTel())) {
								mePhone = meUser.getDesTel();
							} else if(!StringUtils.isEmpty(meUser.getDesTel2())) {
								mePhone = meUser.getDesTel2();
							}
						}
						List<Param> parms = new ArrayList<Param>();
						parms.add(new Param("tel0", otherPhone));
						parms.add(new Param("tel1", mePhone));

						OkHttpManager.getInstance().post(parms, RayChatConstant.URL_V_NETWORK, new OkHttpManager.HttpCallBack() {

							@Override
							public void onResponse(JSONObject jsonObject) {
								// ret "1" sets the flag true, and any other reply or a failure
								// sets it false; a returned time becomes the next baseline for the
								// 30-minute check.
								if(jsonObject != null && jsonObject.containsKey("ret")) {
									if(jsonObject.containsKey("time")) {
										chatModel.setIsVNetWorkTime(raydaid, jsonObject.getString("time"));
									}
									if("1".equals(jsonObject.getString("ret"))) {
										chatModel.setIsVNetWork(true);
									} else {
										chatModel.setIsVNetWork(false);
									}
								} else {
									chatModel.setIsVNetWork(false);
								}
							}

							@Override
							public void onFailure(String errorMsg) {
								chatModel.setIsVNetWork(false);
							}

						});
					}
				}).start();
			}
		}
	}

	/**
	 * Reads the Date header of a remote web page as network time and posts it with the id as
	 * message 1.
	 */
	private void getBaiDuDate(final String raydaid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String webUrl = "http://www.baidu.com";// 百度路径

					URL url = new URL(webUrl);
					URLConnection uc = url.openConnection();
					uc.connect();
					// getDate returns 0 when the header is missing, which the handler's date > 0
					// check filters out.
					long ld = uc.getDate();
					Date date = new Date(ld);

					Message me = new Message();
					Map<String, Object> map = new HashMap<>();
					map.put("date", date.getTime());
					map.put("raydaid", raydaid);
					me.obj = map;
					me.what = 1;
					handler.sendMessage(me);
				} catch(Exception e) {
					// On any failure nothing is posted, so no check runs.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public Date stringToDate(String strTime, String formatType) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		Date date = null;
		try {
			date = formatter.parse(strTime);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * An unparsable string yields 0, which getVNetWork treats as a very old check.
	 */
	public long stringToLong(String strTime, String formatType) {
		Date date = stringToDate(strTime, formatType); // String类型转成date类型
		if(date == null) {
			return 0;
		} else {
			long currentTime = dateToLong(date); // date类型转成long类型
			return currentTime;
		}
	}

	public long dateToLong(Date date) {
		return date.getTime();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling so no further ticks reach the handler after the screen closes.
		if(timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		BindDao bindDao = new BindDao(this);
		// The binding with id 1 is removed, so the dial button shows the failure toast until a
		// later poll stores a binding again.
		bindDao.deleteBindInfo(1);
	}
}
