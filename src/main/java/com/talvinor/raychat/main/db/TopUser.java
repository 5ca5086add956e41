/*
 * Holds one pinned conversation: the user or group name, a time value and a type code, with plain
 * getters and setters.
 */
package com.talvinor.raychat.main.db;

/**
 * 置顶的会话,type 1为群组
 */
public class TopUser {
	private String userName;
	private long time;
	private int type;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
