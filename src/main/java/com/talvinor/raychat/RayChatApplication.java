/*
 * Application object for the whole process. onCreate publishes the instance, then sets up the chat
 * helper, crash reporting and the meeting SDK in that order. It also holds state shared across
 * screens: the login response JSON (kept in memory and saved to private preferences), a list of
 * activities that can be finished together, and a public user map.
 */
package com.talvinor.raychat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.utils.ACRACrashSender;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.main.db.TopUser;
import com.talvinor.raychat.main.db.TopUserDao;
import com.talvinor.raychat.utils.NemoUtil;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ReportsCrashes
public class RayChatApplication extends Application {

	private static RayChatApplication instance;

	public Map<String, EaseUser> userMap = new HashMap<String, EaseUser>();

	private List<Activity> activities = new ArrayList<Activity>();

	private JSONObject userJson;

	private String raydaid;

	private String time;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set first, because code run from the init calls below, such as the database
		// manager, reaches the app through getInstance.
		instance = this;
		// 在任何地方读取RayChatConstant之前初始化,使其主机地址取自设置
		RayChatHelper.getInstance().init(this);
		// 崩溃时写日志文件并重启应用
		ACRA.init(this);
		ACRA.getErrorReporter().setReportSender(new ACRACrashSender());
		// 视频会议SDK
		NemoUtil.init(this);
	}

	public static RayChatApplication getInstance() {
		return instance;
	}

	/**
	 * 登录返回的用户信息,保存下来供免登陆后使用
	 */
	public JSONObject getUserJson() {
		if (userJson == null) {
			// Loaded lazily; a null result means nothing was saved or the value was cleared.
			String saved = userPrefs().getString("userJson", null);
			if (saved != null) {
				userJson = JSON.parseObject(saved);
			}
		}
		return userJson;
	}

	public void setUserJson(JSONObject userJson) {
		this.userJson = userJson;
		// A null JSON puts null, which SharedPreferences treats as removing the key, so later
		// reads also return null.
		userPrefs().edit().putString("userJson", userJson == null ? null : userJson.toJSONString()).apply();
	}

	private SharedPreferences userPrefs() {
		return getSharedPreferences("user_json", Context.MODE_PRIVATE);
	}

	public void setRadidyid(String raydaid) {
		this.raydaid = raydaid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void saveActivity(Activity activity) {
		// Each activity is held until finishActivities finishes it and clears the list.
		activities.add(activity);
	}

	public void finishActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * 置顶的会话
	 */
	public Map<String, TopUser> getTopUserList() {
		// A new DAO is built on each call; nothing is cached here.
		return new TopUserDao(this).getTopUserList();
	}
}
