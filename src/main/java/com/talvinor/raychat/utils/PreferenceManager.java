/*
 * Keeps app settings and small counters in the default SharedPreferences. Each setter writes one
 * key, and each getter reads it back with a fixed default. init must run once with a context
 * before getInstance; until then getInstance returns null, and a later init keeps the first
 * instance. Writes go through apply, so they are in memory at once and reach disk in the
 * background. Methods that take a key or code append it to a fixed prefix, which gives one stored
 * value per argument.
 */
package com.talvinor.raychat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置,存于应用默认的SharedPreferences。带key参数的方法以该key区分多条记录。
 */
public class PreferenceManager {

	/**
	 * Only init creates this; it stays null until init runs.
	 */
	private static PreferenceManager instance;

	/**
	 * The default preferences file for the context passed to the first init.
	 */
	private SharedPreferences prefs;

	private PreferenceManager(Context context) {
		prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Synchronized together with getInstance so two threads cannot both create an instance; a
	 * later call with another context is ignored.
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new PreferenceManager(context);
		}
	}

	/**
	 * Returns null before init has run, so any getter called that early throws a
	 * NullPointerException.
	 */
	public static synchronized PreferenceManager getInstance() {
		return instance;
	}

	private String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	/**
	 * apply returns no result; a read through prefs right afterwards already sees the new value.
	 */
	private void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	private boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	private void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	/**
	 * A missing int key reads as 0, so a counter that was never set looks the same as one set to
	 * 0.
	 */
	private int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	private void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	/**
	 * One welcome version is kept per raynumber; raynumber 1001 is stored under
	 * welcome_version_1001.
	 */
	public void setwelcomeversion(String raynumber, String welcomeversion) {
		putString("welcome_version_" + raynumber, welcomeversion);
	}

	/**
	 * Returns the empty string when nothing has been stored for that number.
	 */
	public String getWelcomeversion(String raynumber) {
		return getString("welcome_version_" + raynumber, "");
	}

	public void setIsVNetWork(boolean isvnetwork) {
		putBoolean("is_vnetwork", isvnetwork);
	}

	public boolean getIsVNetWork() {
		return getBoolean("is_vnetwork", false);
	}

	/**
	 * Stored per key under vnetwork_time_ followed by the key, and read back as empty when unset.
	 */
	public void setIsVNetWorkTime(String key, String time) {
		putString("vnetwork_time_" + key, time);
	}

	public String getIsVNetWorkTime(String key) {
		return getString("vnetwork_time_" + key, "");
	}

	/**
	 * One id is stored per key under tongzhi_id_ followed by the key.
	 */
	public void setTongZhiID(String key, String id) {
		putString("tongzhi_id_" + key, id);
	}

	/**
	 * 未存过时为"0",调用方按数字解析
	 */
	public String getTongZhiID(String key) {
		return getString("tongzhi_id_" + key, "0");
	}

	/**
	 * A single global counter, unlike the per-key entries; it reads 0 when unset.
	 */
	public void setTongZhiRead(int num) {
		putInt("tongzhi_read", num);
	}

	public int getTongZhiRead() {
		return getInt("tongzhi_read");
	}

	public void setAllTongZhiNoRead(int num) {
		putInt("tongzhi_all_noread", num);
	}

	public int getAllTongZhiNoRead() {
		return getInt("tongzhi_all_noread");
	}

	public void setIsFirstInstall(boolean first) {
		putBoolean("is_first_install", first);
	}

	public boolean getIsFirstInstall() {
		// Defaults to false, so a fresh install reads false until setIsFirstInstall(true) has been
		// called.
		return getBoolean("is_first_install", false);
	}

	public void setversionself(String version) {
		putString("version_self", version);
	}

	public String getversionself() {
		return getString("version_self", "");
	}

	/**
	 * The setter and getter are spelled differently, but both use the key version_service.
	 */
	public void setversionsevice(String version) {
		putString("version_service", version);
	}

	public String getversionservice() {
		return getString("version_service", "");
	}

	public void setDeptCode(String code) {
		putString("notification_dept_code", code);
	}

	public String getDeptCode() {
		return getString("notification_dept_code", "");
	}

	public void setDeptAll(String code) {
		putString("notification_dept_all", code);
	}

	public String getDeptAll() {
		return getString("notification_dept_all", "");
	}

	public void setJobCode(String code) {
		putString("notification_job_code", code);
	}

	public String getJobCode() {
		return getString("notification_job_code", "");
	}

	public void setNotificationGroupCode(String code) {
		putString("notification_group_code", code);
	}

	public String getNotificationGroupCode() {
		return getString("notification_group_code", "");
	}

	public void setDept(boolean dept) {
		putBoolean("notification_dept", dept);
	}

	public boolean getDept() {
		return getBoolean("notification_dept", false);
	}

	public void setJob(boolean job) {
		putBoolean("notification_job", job);
	}

	public boolean getJob() {
		return getBoolean("notification_job", false);
	}

	/**
	 * Two separate sets of ints keyed by code; code "A1" with like 3 is stored as dept_like_one_A1
	 * = 3, and the second setter uses dept_like_two_ in the same way.
	 */
	public void setNotificationOneDeptLike(String code, int like) {
		putInt("dept_like_one_" + code, like);
	}

	public int getNotificationOneDeptLike(String code) {
		return getInt("dept_like_one_" + code);
	}

	public void setNotificationTwoDeptLike(String code, int like) {
		putInt("dept_like_two_" + code, like);
	}

	public int getNotificationTwoDeptLike(String code) {
		return getInt("dept_like_two_" + code);
	}

	/**
	 * A plain int that is not checked here; it reads 0 when unset.
	 */
	public void setstatue(int statue) {
		putInt("call_statue", statue);
	}

	public int getstatue() {
		return getInt("call_statue");
	}

	public void setIsComing(boolean iscoming) {
		putBoolean("call_is_coming", iscoming);
	}

	public boolean getIsComing() {
		return getBoolean("call_is_coming", false);
	}

	public void setLogic(boolean logic) {
		putBoolean("notification_logic", logic);
	}

	public boolean getLogic() {
		return getBoolean("notification_logic", false);
	}

	public void setCurrentUserName(String username) {
		putString("current_username", username);
	}

	/**
	 * 未登录过时为null
	 */
	public String getCurrentUsername() {
		return getString("current_username", null);
	}

	public void setSettingMsgNotification(boolean on) {
		putBoolean("setting_msg_notification", on);
	}

	public boolean getSettingMsgNotification() {
		// The four message settings default to true, unlike every other boolean here, so
		// notification, sound, vibration and speaker are on until turned off.
		return getBoolean("setting_msg_notification", true);
	}

	public void setSettingMsgSound(boolean on) {
		putBoolean("setting_msg_sound", on);
	}

	public boolean getSettingMsgSound() {
		return getBoolean("setting_msg_sound", true);
	}

	public void setSettingMsgVibrate(boolean on) {
		putBoolean("setting_msg_vibrate", on);
	}

	public boolean getSettingMsgVibrate() {
		return getBoolean("setting_msg_vibrate", true);
	}

	public void setSettingMsgSpeaker(boolean on) {
		putBoolean("setting_msg_speaker", on);
	}

	public boolean getSettingMsgSpeaker() {
		return getBoolean("setting_msg_speaker", true);
	}

	public void setGroupsSynced(boolean synced) {
		putBoolean("groups_synced", synced);
	}

	public boolean isGroupsSynced() {
		return getBoolean("groups_synced", false);
	}

	public void setSettingAllowChatroomOwnerLeave(boolean value) {
		putBoolean("allow_chatroom_owner_leave", value);
	}

	public boolean getSettingAllowChatroomOwnerLeave() {
		return getBoolean("allow_chatroom_owner_leave", false);
	}

	public void setDeleteMessagesAsExitGroup(boolean value) {
		putBoolean("delete_messages_as_exit_group", value);
	}

	public boolean isDeleteMessagesAsExitGroup() {
		return getBoolean("delete_messages_as_exit_group", false);
	}

	public void setAutoAcceptGroupInvitation(boolean value) {
		putBoolean("auto_accept_group_invitation", value);
	}

	public boolean isAutoAcceptGroupInvitation() {
		return getBoolean("auto_accept_group_invitation", false);
	}

	public void setAdaptiveVideoEncode(boolean value) {
		putBoolean("adaptive_video_encode", value);
	}

	public boolean isAdaptiveVideoEncode() {
		return getBoolean("adaptive_video_encode", false);
	}

	public void setScreenWidth(int width) {
		putInt("screen_width", width);
	}

	/**
	 * Screen width, height and density all read 0 until they have been stored.
	 */
	public int getScreenWidth() {
		return getInt("screen_width");
	}

	public void setScreenHeight(int height) {
		putInt("screen_height", height);
	}

	public int getScreenHeight() {
		return getInt("screen_height");
	}

	public void setScreenDensity(int density) {
		putInt("screen_density", density);
	}

	public int getScreenDensity() {
		return getInt("screen_density");
	}

	public void setTalvinorHost(String host) {
		putString("talvinor_host", host);
	}

	/**
	 * The three host getters return the empty string, not null, when unset.
	 */
	public String getTalvinorHost() {
		return getString("talvinor_host", "");
	}

	public void setAssetsHost(String host) {
		putString("assets_host", host);
	}

	public String getAssetsHost() {
		return getString("assets_host", "");
	}

	public void setTalvinorMeetingHost(String host) {
		putString("talvinor_meeting_host", host);
	}

	public String getTalvinorMeetingHost() {
		return getString("talvinor_meeting_host", "");
	}

	public void setDownLoadAPKID(long id) {
		// Written as a long directly through prefs because the private helpers cover only strings,
		// booleans and ints; it reads -1 when unset.
		prefs.edit().putLong("download_apk_id", id).apply();
	}

	public long getDownLoadAPKID() {
		return prefs.getLong("download_apk_id", -1);
	}

	public void setUserUpdateTime(String updateTime) {
		putString("user_update_time", updateTime);
	}

	public String getUserUpdateTime() {
		return getString("user_update_time", "");
	}

	public void setPushCall(boolean pushCall) {
		putBoolean("push_call", pushCall);
	}

	public boolean isPushCall() {
		return getBoolean("push_call", false);
	}
}
