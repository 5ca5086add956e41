/*
 * Shows a help screen whose rows open a chat with a support account, a help page, a permission
 * page or a call dialog, while a timer polls the server for a virtual-number binding. getData
 * fetches the support account id and hotline text, then starts the timer. Each timer tick posts
 * message 0 to the handler, which runs rayChatCall on the main thread. A reply with ret 1 and
 * bindType "9" stores a binding record and stops the timer. showCallDialog reads binding 1 and
 * either dials its number or falls back to the hotline, and onDestroy stops the timer and deletes
 * binding 1.
 */
package com.talvinor.raychat.main.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.BindDao;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BindInfo;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.OkHttpManager.HttpCallBack;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.utils.TalvinorTelHistory;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import weiweiwang.github.search.utils.StringUtils;

public class QuestionActivity extends BaseActivity {
	
	private RelativeLayout zaixiankefu;
	private RelativeLayout dadianhua;
	private RelativeLayout question;
	private RelativeLayout permission;
	private RelativeLayout summary;//客服总结功能
	private ImageView back;
	private TextView serviceHotLine;
	
	/**
	 * Shared by getData, rayChatCall and onDestroy; it is set to null once cancelled, and each use
	 * checks for null first.
	 */
	private Timer timer = new Timer();
	
	/**
	 * Call-type codes written into the history record and sent as "type" to the server; here only
	 * CALL_OUTING is passed.
	 */
	static final String CALL_OUTING = "0";
	static final String CALL_COMING = "1";
	/**
	 * Shared static formatter that turns epoch millis into the start-time string used for both the
	 * local record and the upload.
	 */
	static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * The current user's id, passed as the caller in status polls and call uploads; toTalvinorId
	 * is the support account and stays null until getData's reply sets it.
	 */
	private String fromTalvinorId;
	private String toTalvinorId;
	
	/**
	 * Milliseconds between status polls, so 10*1000 gives one request every ten seconds.
	 */
	private static final int DELAY = 10*1000;
	
	/**
	 * The no-argument Handler binds to the thread that builds the activity, so timer-thread
	 * messages run rayChatCall on the main thread; phone, nick, dept and job go as empty strings.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				rayChatCall(fromTalvinorId,toTalvinorId,"","","","");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		initView();
		// Runs after initView because the reply writes into serviceHotLine, which must already be
		// found.
		getData();
	}
	
	private void initView() {
		serviceHotLine = (TextView) findViewById(R.id.phone_rexian);
		
		dadianhua = (RelativeLayout) findViewById(R.id.re_setting_xitong);
		// Prefers "raydaid" from the cached user JSON and falls back to the helper's current user
		// name when no JSON is cached.
		if(RayChatApplication.getInstance().getUserJson()!=null){
			fromTalvinorId = RayChatApplication.getInstance().getUserJson().getString("raydaid");
		}else{
			fromTalvinorId = RayChatHelper.getInstance().getCurrentUsernName();
		}
		dadianhua.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCallDialog();
			}
		});
		
		zaixiankefu = (RelativeLayout) findViewById(R.id.re_setting_zaixian);
		zaixiankefu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(QuestionActivity.this,
						ChatActivity.class);
				// Carries null if the service reply has not arrived or had no "service" key.
				intent.putExtra("userId",toTalvinorId);
				startActivity(intent);
			}
		});
		
		question = (RelativeLayout) findViewById(R.id.re_setting_question);
		question.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(QuestionActivity.this,
						CommonQuestionActivity.class).putExtra("url", RayChatConstant.URL_HELP_AND_FEEKBACK));
			}
		});
		
		permission = (RelativeLayout) findViewById(R.id.re_setting_permission);
		permission.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(QuestionActivity.this,
						PermissionSettingActivity.class).putExtra("url", RayChatConstant.URL_PERMISSION_SETTING));
			}
		});
		
		summary = (RelativeLayout) findViewById(R.id.re_setting_summary);
		// The row is hidden, so its click listener only fires if something later makes it visible.
		summary.setVisibility(View.GONE);
		summary.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(QuestionActivity.this,
						RXSummaryActivity.class).putExtra("url", RayChatConstant.URL_PERMISSION_SETTING));
			}
		});
		
		back = (ImageView) findViewById(R.id.local_back_FAP);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void getData() {
		List<Param> params = new ArrayList<Param>();
		// The online-service request sends an empty parameter list.
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_ONLINE_SERVICE, new HttpCallBack() {
			
			@Override
			public void onResponse(JSONObject jsonObject) {
				if(jsonObject!=null){
					if(jsonObject.containsKey("service")){
						toTalvinorId = jsonObject.getString("service");
					}
					if(jsonObject.containsKey("hotLine")){
						serviceHotLine.setText(jsonObject.getString("hotLine"));
					}
				}
				// The first status request fires at once and then every DELAY. This also runs when
				// the response is null, so toTalvinorId can still be null when polling starts. No
				// polling starts if the request fails.
				if (timer != null) {// 开启在线状态定时任务
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							handler.sendEmptyMessage(0);
						}
					}, 0, DELAY);
				}
			}
			
			// A failed request leaves the hotline text at its layout default and starts no
			// polling.
			@Override
			public void onFailure(String errorMsg) {
				
			}
		});
	}
	
	/**
	 * Builds the confirm dialog from send_call_dialog; the OK and cancel buttons both dismiss it
	 * first.
	 */
	private void showCallDialog() {
		View dialog = LayoutInflater.from(QuestionActivity.this).inflate(R.layout.send_call_dialog, null);
		Builder alert = new AlertDialog.Builder(QuestionActivity.this);
		alert.setView(dialog);
		final AlertDialog alertDialog = alert.create();
		alertDialog.show();
		TextView send_call_ok = (TextView) dialog.findViewById(R.id.send_call_ok);
		send_call_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Dashes are stripped before dialing, so "400-123-4567" becomes "4001234567"; if
				// the text is empty, OK just closes the dialog.
				final String hotLine = serviceHotLine.getText().toString().replace("-", "");
				if (StringUtils.isNotEmpty(hotLine)) {
					String depts = "";
					String jobs = "";
					String nick = "";
					// Looks up the support account to fill nick, dept and job for the history
					// entry; these stay empty strings if the user is not stored.
					UserDao userDao = new UserDao(QuestionActivity.this);
					EaseUser user = userDao.getUser(toTalvinorId);
					if(user!=null){
						depts = user.getDept();
						jobs = user.getJob();
						nick = user.getNickName();
					}
					BindDao dao = new BindDao(QuestionActivity.this);
					// Binding 1 is the record onDestroy deletes, so this branch depends on a
					// binding saved since the last screen close.
					BindInfo info = dao.getBindInfo(1);
					if(info!=null){
						int state = info.getState();
						if(state==1){
							// Stores the support id in the global constant before the virtual
							// number is dialed.
							RayChatConstant.talvinorId=toTalvinorId;
							String vNum = info.getNumber();
							
							// ACTION_CALL dials without a confirm screen and needs the CALL_PHONE
							// permission to be granted.
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.fromParts("tel", vNum, null));
							startActivity(intent);
							
							// One timestamp is taken so the local history row and the server
							// record share the same start time.
							long now = System.currentTimeMillis();
							String startTime = format.format(now);
							savePhone(toTalvinorId,"",CALL_OUTING,startTime,nick,depts,jobs);
							uploadCall(fromTalvinorId, toTalvinorId, "", CALL_OUTING, startTime);
						}else{
							// A binding whose state is not 1 falls back to the hotline, as does a
							// missing record below.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotLine));
							startActivity(intent);
						}
					}else{
		               Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotLine));
		               startActivity(intent);
					}
				}
			}
		});
		TextView send_call_cancel = (TextView) dialog.findViewById(R.id.send_call_cancel);
		send_call_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Builds a PhoneDetail with typeP 0 and the given fields, passes it through
	 * TalvinorTelHistory.setPhoneDetail, and saves the returned object as a one-item list.
	 */
	private void savePhone(String toTalvinorId,String dnis,String type,String time,String nickName,String depts,String jobs){
		PhoneDetail oh = new PhoneDetail();
		oh.setName(nickName);
		/* 设置拨打或接听时间 */
		oh.setTime(time);
		/* 设置类型,是已接、未接或已拨 */
		oh.setCalltype(type);
		/* 设置类型,是人民、还是联系人 */
		oh.setTypeP(0);
		oh.setDepts(depts);
		oh.setJobs(jobs);
		/* 设置通话对应号码 */
		oh.setBerforephone(dnis);
		/* 设置用户睿信号、或者保存电话 */
		oh.setRuixinID(toTalvinorId);
		TalvinorTelHistory call = new TalvinorTelHistory(oh);
		PhoneDetail phone = call.setPhoneDetail();
		
		List<PhoneDetail> list = new ArrayList<PhoneDetail>();
		list.add(phone);
		TeleDetailDao teleDetailDao = new TeleDetailDao(this);
		teleDetailDao.saveTeleDetailList(list);
	}
	
	/**
	 * Posts a call record whose duration is empty and whose creator equals fromId; both reply
	 * callbacks do nothing.
	 */
	private void uploadCall(String fromTalvinorId,String toTalvinorId,String fromPhone,String type,String startTime) {
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("fromId", fromTalvinorId));
		params.add(new Param("toId", toTalvinorId));
		params.add(new Param("duration", ""));
		params.add(new Param("startTime", startTime));
		params.add(new Param("creator", fromTalvinorId));
		params.add(new Param("type", type));
		params.add(new Param("fromPhone", fromPhone));
		OkHttpManager.getInstance().post(params, RayChatConstant.DIAL_CALL_ADD_CALL_RECORD, new HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
			}
			@Override
			public void onFailure(String errorMsg) {
			}
		});
	}
	
	/**
	 * Sends the two ids and phone with fixed app fields and version "1.0" through postMap; only a
	 * ret of 1 with bindType "9" changes any state.
	 */
	private void rayChatCall(String fromTalvinorId,String toTalvinorId,String dnis,String nickName,String dept,String job) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fromRaydaid", fromTalvinorId);
		map.put("toRaydaid", toTalvinorId);
		map.put("toPhone", dnis);
		
		map.put("userData", "YOUR_APP_ID");
		map.put("appid", "YOUR_APP_ID");
		map.put("version", "1.0");
		
		OkHttpManager.getInstance().postMap(map, RayChatConstant.DIAL_CALL_ACTIVE,
				true, new HttpCallBack() {

					@Override
					public void onResponse(JSONObject jsonObject) {
							if(jsonObject!=null){
								try {
									// A missing "ret" throws here and falls into the catch. The
									// replies schedule nothing: the timer asks every DELAY until a
									// binding is saved.
									int code = jsonObject.getInteger("ret");
									if(code==0){
									}else if(code==1){
										/*
										 * ani_vnum:成功后返回的虚拟号
										 * 
										 * appid:在服务器分配的APPID
										 * 
										 * bindid:绑定在服务器的BINDID
										 */
										if(jsonObject.containsKey("bindType")){
											String bindType = jsonObject.getString("bindType");
											if(bindType!=null && !"".equals(bindType) && "9".equals(bindType)){
												// The server-assigned appid and bindid are kept in
												// global constants for use outside this screen.
												RayChatConstant.appid = jsonObject.getString("appid");
												RayChatConstant.bindid = jsonObject.getString("bindid");
												
												BindDao bindDao = new BindDao(QuestionActivity.this);
												BindInfo info = new BindInfo();
												info.setState(1);
												info.setNumber(jsonObject.getString("ani_vnum"));
												// The creation time uses the same pattern as the
												// shared formatter.
												info.setCreatetime(DateUtil.getDateFormatString(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
												bindDao.saveBindInfo(info);
												
												//如果绑定成功取消在线状态定时任务
												if (timer != null) {
													timer.cancel();
													timer.purge();
													timer = null;
												}
												return;
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
					}

					// Network failures keep polling on the same timer.
					@Override
					public void onFailure(String errorMsg) {
					}
				});
	}
	
	/**
	 * Stops the timer so no more polls are queued, then deletes binding 1, so the next visit dials
	 * the hotline until a new binding arrives.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//在线状态定时任务
		if(timer!=null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
		
		//删除拨打时的绑定信息
		BindDao dao = new BindDao(QuestionActivity.this);
		dao.deleteBindInfo(1);
	}

}
