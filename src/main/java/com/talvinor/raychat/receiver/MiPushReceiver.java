/*
 * Handles MiPush callbacks for the chat app: pass-through messages are sorted by exact title into
 * incoming-call display, account removal, and contact add or remove actions. Contact actions
 * update both the UserDao store and RayChatApplication's userMap. A successful registration
 * uploads the push token, and on server success downloads a contact list into the device address
 * book and sets the push alias to the current user name. Notification arrival posts an EventBus
 * event, and a click opens a notice page. appContext is set only by the pass-through and register
 * callbacks, and the helpers that read it rely on one of those running first on the same instance.
 */
package com.talvinor.raychat.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.EventModel;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.CMDCallShowActivity;
import com.talvinor.raychat.main.activity.NoticeDetailActivity;
import com.talvinor.raychat.main.fragment.MainActivity;
import com.talvinor.raychat.main.service.CMDCallShowService;
import com.talvinor.raychat.main.service.CallShowService;
import com.talvinor.raychat.main.utils.JSONUtil;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import weiweiwang.github.search.utils.StringUtils;

/**
 * Fields prefixed with m keep the last values seen in callbacks; within this class, the action
 * taken is decided only by mTitle and mMessage.
 */
public class MiPushReceiver extends PushMessageReceiver {
	private String mRegId;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mMessage;
	private String mTopic;
	private String mTitle;
	private String mAlias;
	private String mUserAccount;
	private String mStartTime;
	private String mEndTime;
	/**
	 * Titles compared exactly by onReceivePassThroughMessage; a title matching none of them is
	 * ignored.
	 */
	private final String CMD_CALL_TITLE = "CMD_RECEIVER_CALL";
	private final String CMD_DELETE_USER_TITLE = "CMD_DELETE_USER";
	private final String CMD_DISABLE_USER_TO_ALL = "CMD_DISABLE_USER_TO_ALL";
	private final String CMD_ENABLE_USER_TO_ALL = "CMD_ENABLE_USER_TO_ALL";
	private final String CMD_ADD_USER = "CMD_ADD_USER";
	private static final String TAG = "MiPushReceiver";

	/**
	 * The two index constants below must match the column order of this projection.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER};

	/** 联系人显示名称 **/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/** 电话号码 **/
	private static final int PHONES_NUMBER_INDEX = 1;

	/**
	 * Read by the contact, call-display and lock helpers; assigned only in
	 * onReceivePassThroughMessage and onReceiveRegisterResult.
	 */
	private Context appContext;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		// Stored first because every handler dispatched below reads appContext instead of the
		// context argument.
		appContext = context;
		mMessage = message.getContent();
		mTitle = message.getTitle();
		// Only the first non-empty field among topic, alias and user account is recorded; the
		// others keep earlier values.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mUserAccount = message.getUserAccount();
		}
		Log.e(TAG, "透传消息:" + mMessage + " = " + mTitle);
		// Empty content or an empty title ends the callback with no action.
		if (mMessage != null && !"".equals(mMessage)) {
			if(mTitle!=null&&!"".equals(mTitle)){
				if (CMD_CALL_TITLE.equals(mTitle)) {
					initCallShow(JSONObject.parseObject(mMessage));
					return;
				}
				else if(CMD_DELETE_USER_TITLE.equals(mTitle)){
					// The body must be non-empty to get here, but its contents are not read.
					onCurrentAccountRemoved();
					return;
				}else if(CMD_ADD_USER.equals(mTitle)){
					// If the body lacks a "users" key, nothing is added and the method simply
					// ends.
					JSONObject jsonObject = JSONObject.parseObject(mMessage);
					if(jsonObject!=null){
						if(jsonObject.containsKey("users")) {
							JSONArray jsonArray = jsonObject.getJSONArray("users");
							onCurrentUserAdd(jsonArray);
							return;
						}
					}
				}else if(CMD_DISABLE_USER_TO_ALL.equals(mTitle)){
					JSONObject jsonObject = JSONObject.parseObject(mMessage);
					if (jsonObject!=null){
						if(jsonObject.containsKey("raydaid")) {
							// The "raydaid" value names the contact to remove everywhere except
							// for the logged-in user.
							onCurrentAccountAllRemoved(jsonObject.getString("raydaid"));
							return;
						}
					}
				}else if(CMD_ENABLE_USER_TO_ALL.equals(mTitle)){
					JSONObject jsonObject = JSONObject.parseObject(mMessage);
					if (jsonObject.containsKey("user")){
						JSONObject jsonObjectUser = jsonObject.getJSONObject("user");
						onCurrentAccountAllAdd(jsonObjectUser);
						return;
					}
				}
			}
		}
	}

	/**
	 * 用户点击通知后，若附带 web_uri 则打开公告详情页
	 */
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		if (message != null){
			Log.e(TAG, "点击后触发通知消息:" + message.toString());
			Map<String, String> mapMessage = message.getExtra();
			if (mapMessage != null && mapMessage.containsKey("web_uri")){
				// A missing key and an empty URL are both treated as a plain notification, with no
				// page opened.
				if (mapMessage.get("web_uri") != null && !"".equals(mapMessage.get("web_uri"))){
					Intent intent = new Intent(context, NoticeDetailActivity.class);
					intent.putExtra("url",mapMessage.get("web_uri"));
					intent.putExtra("title", message.getDescription());
					String content = message.getContent();
					if (content!=null&&!"".equals(content)) {
						// "sid" is optional; if the content is empty or has no such key, the
						// detail page gets only url and title.
						JSONObject jsonObject = JSONObject.parseObject(content);
						if(jsonObject!=null){
							if(jsonObject.containsKey("sid")){
								intent.putExtra("sid", jsonObject.getString("sid"));
							}
						}
					}
					// Required because the activity is started from a receiver context rather than
					// from an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * 通知消息到达客户端时，通过 EventBus 通知界面刷新
	 */
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mUserAccount = message.getUserAccount();
		}
		// Topic, alias and account may be left over from earlier callbacks, since each is only
		// overwritten when the new value is non-empty.
		Log.e(TAG, "消息到达客户端时触发通知消息:" + mMessage + " - " + mTopic + " - " + mAlias + " - " + mUserAccount);
		EventModel model = new EventModel();
		// Subscribers tell this event apart by type 20000; nothing from the message is attached.
		model.setEventType(20000);
		EventBus.getDefault().post(model);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Missing arguments give null; for accept-time, arguments ["08:00","22:00"] become the
		// start and end times.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			// Every branch updates its field only when the result code is 0.
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				mAlias = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		Log.e(TAG, "注册:" + cmdArg1 + " - " + cmdArg2);
		// Unlike onCommandResult, a successful register here also triggers the token upload, so
		// appContext is set before that upload runs.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
				appContext = context;
				uploadPushTokenServer(context,mRegId);
			}
		}
	}

	/**
	 * Sends the current user name and push token; success means "ret" equals the string "1", and
	 * only then are contacts synced and the alias set, in that order.
	 */
	private void uploadPushTokenServer(final Context mContext, String pushtoken){
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
		params.add(new Param("pushToken", pushtoken));
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_UPDATE_USER, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject!=null){
					if (jsonObject.containsKey("ret")) {
						String ret = jsonObject.getString("ret");
						if ("1".equals(ret)){
							Log.i(TAG,"PushToken上传成功");
							getContactData();
							MiPushClient.setAlias(mContext, RayChatHelper.getInstance().getCurrentUsernName(), RayChatHelper.getInstance().getCurrentUsernName());
						}else{
							Log.i(TAG,"PushToken上传失败");
						}
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				Log.i(TAG,"PushToken上传失败");
			}
		});
	}

	/**
	 * Posts with no parameters; expects a "contacts" field holding a JSON array string, and passes
	 * each non-null object to saveExist. Failures are ignored.
	 */
	private void getContactData(){
		List<Param> params = new ArrayList<Param>();
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_CONTACT_LIST, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject json) {
				if (json!=null){
					if (json.containsKey("ret")) {
						String ret = json.getString("ret");
						if ("1".equals(ret)){
							JSONArray jsonArray = JSONArray.parseArray(json.getString("contacts"));
							if (jsonArray != null && jsonArray.size() > 0){
								for (int i=0;i<jsonArray.size();i++){
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									if (jsonObject!=null){
										saveExist(jsonObject);
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
			}
		});
	}

	/**
	 * Writes a contact from the "tel" and "des" fields into the device address book, unless
	 * isExestContact finds the same number under the same name.
	 */
	public void saveExist(JSONObject jsonObject){
		ContentResolver resolver = appContext.getContentResolver();
		Uri mPhoneUri = Phone.CONTENT_URI;
		if (!isExestContact(resolver,mPhoneUri,jsonObject.getString("tel"),jsonObject.getString("des"))){
			Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			// A raw contact with a null account name is created; its row id is used by the two
			// data inserts below.
			ContentProviderOperation op1 = ContentProviderOperation.newInsert(uri)
					.withValue("account_name", null)
					.build();
			operations.add(op1);
			uri = Uri.parse("content://com.android.contacts/data");
			ContentProviderOperation op2 = ContentProviderOperation.newInsert(uri)
					.withValueBackReference("raw_contact_id", 0)
                    .withValue("mimetype", "vnd.android.cursor.item/name")
                    .withValue("data2", jsonObject.getString("des"))
                    .build();
			operations.add(op2);
			ContentProviderOperation op3 = ContentProviderOperation.newInsert(uri)
					.withValueBackReference("raw_contact_id", 0)
                    .withValue("mimetype", "vnd.android.cursor.item/phone_v2")
                    .withValue("data2", "2")
                    .withValue("data1", jsonObject.getString("tel"))
                    .build();
			operations.add(op3);
			try {
				// The batch runs in list order; an exception is only printed, so the caller cannot
				// tell whether the contact was written.
				resolver.applyBatch("com.android.contacts", operations);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scans every phone row. Stored numbers have spaces removed before an exact compare, so a
	 * stored "555 0100" matches an incoming "5550100". If a matching number has a different name,
	 * contacts with that old name are deleted, false is returned, and saveExist inserts a fresh
	 * entry.
	 */
	private boolean isExestContact(ContentResolver resolver,Uri mPhoneUri,String number,String name){
		boolean isExest = false;
		Cursor phoneCursor = resolver.query(mPhoneUri, PHONES_PROJECTION, null,
				null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if (!TextUtils.isEmpty(phoneNumber)) {
					// 得到联系人名称
					String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					if (phoneNumber!=null&&!"".equals(phoneNumber)&&contactName!=null&&!"".equals(contactName)){
						if (number.equals(phoneNumber.replace(" ",""))){
							if (name.equals(contactName)) {
								isExest = true;
								break;
							} else {
								int delete = deleteUserName(contactName);
								// If nothing was deleted, the scan continues to later rows.
								if (delete > 0) {
									isExest = false;
									break;
								}
							}
						}
					}
				}
			}
		phoneCursor.close();
		}
		return isExest;
	}

	/**
	 * Finds the first raw contact with this display name and rewrites the number on its phone data
	 * rows. Returns the number of rows updated, or -1 if no contact matched.
	 */
	private int updateUserPhone(String phone, String displayname){
		int update = -1;
		Uri uri=Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = appContext.getContentResolver();
		int id;
		Cursor cursor=resolver.query(uri,new String[]{"_id"},"display_name=?",new String[]{displayname},null);
		//判断是否有此联系人
		if(cursor.moveToFirst()){
			id=cursor.getInt(0);
			//更新data表中该联系人的电话号码
			Uri datauri=Uri.parse("content://com.android.contacts/data");
			ContentValues values=new ContentValues();
			values.put("data1", phone);
			update=resolver.update(datauri, values,"mimetype=? and raw_contact_id=?", new String[]{"vnd.android.cursor.item/phone_v2",id+""});
		}
		return update;
	}

	/**
	 * Deletes every raw contact with this display name, then the data rows of the first match. The
	 * returned count is from the data delete, which overwrites the first count; -1 means no match.
	 */
	private int deleteUserName(String displayname){
		int delete = -1;
		Uri uri=Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = appContext.getContentResolver();
		int id;
		Cursor cursor=resolver.query(uri,new String[]{"_id"},"display_name=?",new String[]{displayname},null);
		//判断是否有此联系人
		if(cursor.moveToFirst()){
			id=cursor.getInt(0);
			delete = resolver.delete(uri, "display_name=?", new String[]{displayname});
			uri=Uri.parse("content://com.android.contacts/data");
			delete = resolver.delete(uri, "raw_contact_id=?", new String[]{id + ""});
		}
		cursor.close();
		return delete;
	}

	/**
	 * Acts only when the payload has "time" and is at most 15000 ms old by network time. A message
	 * sent 10 s earlier gives 10000 and is shown, while one sent 20 s earlier is dropped. An empty
	 * time counts as age 0, and an unparsable one becomes 0 ms, so it looks far too old.
	 */
	private void initCallShow(JSONObject jsonObject){
		if(jsonObject.containsKey("time")){
			String createTimeStr = jsonObject.getString("time");
			long current = getBaiDuDate();
			long createTime = current;
			if (!StringUtils.isEmpty(createTimeStr)){
				createTime = stringToLong(createTimeStr,"yyyy-MM-dd HH:mm:ss");
			}
			if(current-createTime<=15000) {
				final JSONObject userJson = jsonObject.getJSONObject("user");
				if (userJson!=null) {
					// Caller details are copied into static fields of RayChatConstant so other
					// screens can read them without the intent.
					RayChatConstant.nickName = userJson.getString("nickName");
					RayChatConstant.raydaid = userJson.getString("raydaid");
					RayChatConstant.avatar = userJson.getString("avatar");
					RayChatConstant.province = userJson.getString("province");
					RayChatConstant.city = userJson.getString("city");
					RayChatConstant.dept = userJson.getString("dept");
					RayChatConstant.job = userJson.getString("job");
					RayChatConstant.time = jsonObject.getString("time");
					RayChatConstant.dnis = jsonObject.getString("dnis");
					RayChatConstant.dnis_vnum = jsonObject.getString("dnis_vnum");
					PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
					// The activity is used only when the screen was locked, or was off, and a
					// secure lock is set. Every other case falls through to the service below.
					if (isLockScreen()) {
						wakeUpAndUnlock(pm);
						if (isUserPwdLock()) {
							Intent intent = new Intent(appContext, CMDCallShowActivity.class);
							intent.putExtra("RECEIVER_CALL_NAME", userJson.getString("nickName"));
							intent.putExtra("RECEIVER_CALL_RAYDAID", userJson.getString("raydaid"));
							intent.putExtra("RECEIVER_CALL_AVATAR", userJson.getString("avatar"));
							intent.putExtra("RECEIVER_CALL_PROVINCE", userJson.getString("province"));
							intent.putExtra("RECEIVER_CALL_CITY", userJson.getString("city"));
							intent.putExtra("RECEIVER_CALL_BUMEN", userJson.getString("dept"));
							intent.putExtra("RECEIVER_CALL_JOB", userJson.getString("job"));
							intent.putExtra("RECEIVER_CALL_DNIS", jsonObject.getString("dnis"));
							intent.putExtra("RECEIVER_CALL_DNIS_NUMBER", jsonObject.getString("dnis_vnum"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
							return;
						}
					} else {//没有处于锁屏状态
						if (!pm.isScreenOn()) {//黑屏幕
							wakeUpAndUnlock(pm);
							if (isUserPwdLock()) {//设置了安全锁屏时
								Intent intent = new Intent(appContext, CMDCallShowActivity.class);
								intent.putExtra("RECEIVER_CALL_NAME", userJson.getString("nickName"));
								intent.putExtra("RECEIVER_CALL_RAYDAID", userJson.getString("raydaid"));
								intent.putExtra("RECEIVER_CALL_AVATAR", userJson.getString("avatar"));
								intent.putExtra("RECEIVER_CALL_PROVINCE", userJson.getString("province"));
								intent.putExtra("RECEIVER_CALL_CITY", userJson.getString("city"));
								intent.putExtra("RECEIVER_CALL_BUMEN", userJson.getString("dept"));
								intent.putExtra("RECEIVER_CALL_JOB", userJson.getString("job"));
								intent.putExtra("RECEIVER_CALL_DNIS", jsonObject.getString("dnis"));
								intent.putExtra("RECEIVER_CALL_DNIS_NUMBER", jsonObject.getString("dnis_vnum"));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								appContext.startActivity(intent);
								return;
							}
						}
					}
					// Any running CMDCallShowService is stopped before the new start, and
					// CallShowService too if it is running, so the two call-display services are
					// not left running together.
					appContext.stopService(new Intent(appContext, CMDCallShowService.class));
					// This string must match CallShowService's fully qualified class name, or the
					// check never finds it.
					if (isServiceWork(appContext,"com.talvinor.raychat.main.service.CallShowService")){
						appContext.stopService(new Intent(appContext, CallShowService.class));
					}
					Intent intent = new Intent();
					intent.setClass(appContext, CMDCallShowService.class);
					intent.putExtra("RECEIVER_CALL_NAME", userJson.getString("nickName"));
					intent.putExtra("RECEIVER_CALL_RAYDAID", userJson.getString("raydaid"));
					intent.putExtra("RECEIVER_CALL_AVATAR", userJson.getString("avatar"));
					intent.putExtra("RECEIVER_CALL_PROVINCE", userJson.getString("province"));
					intent.putExtra("RECEIVER_CALL_CITY", userJson.getString("city"));
					intent.putExtra("RECEIVER_CALL_BUMEN", userJson.getString("dept"));
					intent.putExtra("RECEIVER_CALL_JOB", userJson.getString("job"));
					intent.putExtra("RECEIVER_CALL_DNIS", jsonObject.getString("dnis"));
					intent.putExtra("RECEIVER_CALL_DNIS_NUMBER", jsonObject.getString("dnis_vnum"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startService(intent);
				}
			}
		}
	}

	/**
	 * Posts a fixed success report, with tag "0" and the current device time; the response and any
	 * failure are ignored.
	 */
	public void uploadCrash() {
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("terminalInfo", "Android"));
		params.add(new Param("tag", "0"));
		params.add(new Param("context", "来电提醒接收成功"));
		params.add(new Param("dt", getSystemTime(System.currentTimeMillis())));
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_CRASH, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
			}

			@Override
			public void onFailure(String errorMsg) {
			}
		});
	}

	/**
	 * Formats a millisecond time as "yyyy-MM-dd HH:mm:ss" in the default time zone; returns "" if
	 * formatting throws.
	 */
	private String getSystemTime(Long longTime){
		String strTime ="";
		Date date = new Date(longTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			strTime = sdf.format(date);
		} catch (Exception e) {
		}
		return strTime;
	}

	/**
	 * 判断指定的服务是否正在运行
	 * @param mContext 上下文对象
	 * @param serviceName 包名+服务的类名
	 * @return true代表正在运行，false代表服务没有正在运行
	 */
	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = activityManager.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}

	/**
	 * Reads the HTTP Date header from a fixed web address, which gives whole-second precision. Any
	 * exception falls back to the device clock. A missing header makes getDate return 0, so the
	 * result is 0.
	 */
	private long getBaiDuDate(){
		long time = 0;
		try {
			URL url = new URL("http://www.baidu.com");
			URLConnection uc = url.openConnection();
			uc.connect(); // 连接
			long ld = uc.getDate(); // 取得网站日期时间
			if (uc instanceof HttpURLConnection) {
				((HttpURLConnection) uc).disconnect();
			}
			Date date = new Date(ld); // 转换为标准时间对象
			time = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
			time = System.currentTimeMillis();
		}
		return time;
	}

	/**
	 * Parses in the default time zone, so the message "time" is read as device-local time; on a
	 * parse error it returns null.
	 */
	public Date stringToDate(String strTime, String formatType){
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		Date date = null;
		try {
			date = formatter.parse(strTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Returns 0 when parsing fails, which initCallShow treats as a very old message.
	 */
	public long stringToLong(String strTime,String formatType){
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

	/**
	 * 方法描述：判断是否锁屏
	 * @return true代表已经锁屏，false代表没有处于锁屏状态
	 */
	private boolean isLockScreen(){
		KeyguardManager mKeyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
		boolean flag;
		if(Build.VERSION.SDK_INT>=16){
			flag = mKeyguardManager.isKeyguardLocked();
		}else{
			flag = mKeyguardManager.inKeyguardRestrictedInputMode();
		}
		return flag;
	}

	/**
	 * 方法描述：点亮屏幕，再解除键盘锁
	 * @param pm PowerManager
	 */
	private void wakeUpAndUnlock(PowerManager pm){
		@SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		// 点亮屏幕
		wl.acquire();
        wl.release();
		// 得到键盘锁管理器对象
		if (RayChatConstant.callKeyguardLock == null) {
			RayChatConstant.callKeyguardLock = ((KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("unLock");
		}
		// 解锁
		RayChatConstant.callKeyguardLock.disableKeyguard();
	}

	/**
	 * Calls the internal LockPatternUtils.isSecure through reflection; any failure, such as a
	 * missing class or method, yields false.
	 */
	private boolean isSecured(){
		String classPath="com.android.internal.widget.LockPatternUtils";
		boolean isSecured = false;
		try
		{
			Class<?> lockPatternClass = Class.forName(classPath);
			Object lockPatternObject = lockPatternClass.getConstructor(Context.class).newInstance(appContext);
			Method method = lockPatternClass.getMethod("isSecure");
			isSecured = (Boolean)method.invoke(lockPatternObject);
		}
		catch (Exception e) {
		}
		return isSecured;
	}

	@SuppressLint("NewApi")
	private boolean isUserPwdLock(){
		boolean isPwdLock = false;
		if(Build.VERSION.SDK_INT>=16){
			KeyguardManager keyguardManager=(KeyguardManager)appContext.getSystemService(Context.KEYGUARD_SERVICE);
			isPwdLock = keyguardManager.isKeyguardSecure();
		}else{
			isPwdLock = isSecured();
		}
		return isPwdLock;
	}

	/**判断应用是否处于前台
	 */
	private boolean isTopForeground(String packageName){
		boolean isTop = false;
		ActivityManager activityManager = (ActivityManager) appContext.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		//获取当前正在运行的进程
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		if (appProcessInfos.size() == 0) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)) {
				isTop = true;
				break;
			}
		}
		return isTop;
	}

	/**判断栈顶的activity是否为指定的activity
	 * @param activityName
	 * @return 是否处于栈顶
	 */
	private boolean isTopActivity(String activityName){
		boolean isTop = false;
		if(appContext == null || TextUtils.isEmpty(activityName)){
			return isTop;
		}
		// 获取Activity管理者
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			//获取处于栈顶的Activity
			ComponentName cpn = list.get(0).topActivity;
			if (activityName.equals(cpn.getClassName())) {
				isTop = true;
			}
		}
		return isTop;
	}

	/**
	 * 当前登录账户被删除
	 */
	private void onCurrentAccountRemoved(){
		// The removal screen opens only when the application holds user JSON; MainActivity
		// receives the account_removed flag.
		if (RayChatApplication.getInstance().getUserJson()!=null) {
			Intent intent = new Intent(appContext, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("account_removed", true);
			appContext.startActivity(intent);
		}
	}

	private void onCurrentAccountAllRemoved(String raydaid){
		if(raydaid!=null&&!"".equals(raydaid)){
			// A removal naming the logged-in user is ignored; any other id is deleted from UserDao
			// and from userMap.
			if (!raydaid.equals(RayChatHelper.getInstance().getCurrentUsernName())) {
				UserDao userDao = new UserDao(appContext);
				userDao.deleteContact(raydaid);
				RayChatApplication.getInstance().userMap.remove(raydaid);
			}
		}
	}

	/**
	 * Converts one user object with JSONUtil.Json2User; a null result is skipped, and otherwise
	 * the user is saved and stored in userMap under its username.
	 */
	private void onCurrentAccountAllAdd(JSONObject jsonObject){
		if (jsonObject != null) {
			UserDao dao = new UserDao(appContext);
			EaseUser user = JSONUtil.Json2User(jsonObject);
			if (user != null){
				dao.saveContact(user);
				RayChatApplication.getInstance().userMap.put(user.getUsername(),user);
			}
		}
	}

	/**
	 * Same conversion as onCurrentAccountAllAdd, applied to each non-null element; an empty array
	 * does nothing.
	 */
	private void onCurrentUserAdd(JSONArray jsonArray){
		if (jsonArray!=null&&jsonArray.size()>0){
			UserDao dao = new UserDao(appContext);
			for (int i = 0;i<jsonArray.size();i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject != null) {
					EaseUser user = JSONUtil.Json2User(jsonObject);
					if (user != null){
						dao.saveContact(user);
						RayChatApplication.getInstance().userMap.put(user.getUsername(),user);
					}
				}
			}
		}
	}
}
