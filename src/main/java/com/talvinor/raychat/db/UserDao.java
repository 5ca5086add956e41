/*
 * Thin facade over the RayChatDBManager singleton. Every method calls getInstance() each time,
 * passes its arguments through unchanged and returns whatever the manager returns. There are no
 * fields, so any number of UserDao instances behave the same and share the manager's storage.
 */
package com.talvinor.raychat.db;

import android.content.Context;

import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.domain.RobotUser;

import java.util.List;
import java.util.Map;

/**
 * 联系人(表uers)、机器人(robots)和屏蔽设置(pref),都交给RayChatDBManager。
 */
public class UserDao {

	/**
	 * Both constructors ignore their arguments, so nothing is kept per instance.
	 */
	public UserDao(Context context) {
	}

	public UserDao(Context context, String username) {
	}

	/**
	 * 按username覆盖保存,返回1
	 */
	public int saveContactList(List<EaseUser> contactList) {
		return RayChatDBManager.getInstance().saveContactList(contactList);
	}

	public Map<String, EaseUser> getContactList() {
		return RayChatDBManager.getInstance().getContactList();
	}

	/**
	 * Paging arguments pass through unchecked. How page and pagesize are read is up to the
	 * manager.
	 */
	public Map<String, EaseUser> getPageContactList(int page, int pagesize) {
		return RayChatDBManager.getInstance().getPageContactList(page, pagesize);
	}

	public EaseUser getUser(String username) {
		return RayChatDBManager.getInstance().getUser(username);
	}

	public void saveContact(EaseUser user) {
		RayChatDBManager.getInstance().saveContact(user);
	}

	public void deleteContact(String username) {
		RayChatDBManager.getInstance().deleteContact(username);
	}

	public Map<String, RobotUser> getRobotUser() {
		return RayChatDBManager.getInstance().getRobotList();
	}

	public void saveRobotUser(List<RobotUser> robotList) {
		RayChatDBManager.getInstance().saveRobotList(robotList);
	}

	/**
	 * The pref key here must match the one in getDisabledGroups, or the saved list cannot be read
	 * back. The same pairing holds for disabled_ids below.
	 */
	public void setDisabledGroups(List<String> groups) {
		RayChatDBManager.getInstance().setPrefList("disabled_groups", groups);
	}

	public List<String> getDisabledGroups() {
		return RayChatDBManager.getInstance().getPrefList("disabled_groups");
	}

	public void setDisabledIds(List<String> ids) {
		RayChatDBManager.getInstance().setPrefList("disabled_ids", ids);
	}

	public List<String> getDisabledIds() {
		return RayChatDBManager.getInstance().getPrefList("disabled_ids");
	}
}
