/*
 * Reads, saves and deletes pinned conversations by passing each call straight to the
 * RayChatDBManager singleton; deletion is by user name.
 */
package com.talvinor.raychat.main.db;

import android.content.Context;

import com.talvinor.raychat.db.RayChatDBManager;

import java.util.Map;

/**
 * 置顶会话,表top_user
 */
public class TopUserDao {
	/**
	 * Names of the table and its columns for the pinned-conversation store.
	 */
	public static final String TABLE_NAME = "top_user";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_IS_GROUP = "is_group";

	public TopUserDao(Context context) {
	}

	public Map<String, TopUser> getTopUserList() {
		return RayChatDBManager.getInstance().getTopUserList();
	}

	public void saveTopUser(TopUser user) {
		RayChatDBManager.getInstance().saveTopUser(user);
	}

	public void deleteTopUser(String username) {
		RayChatDBManager.getInstance().deleteTopUser(username);
	}
}
