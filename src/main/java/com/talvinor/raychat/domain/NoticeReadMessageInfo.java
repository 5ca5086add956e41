/*
 * Holds one notice's unread count keyed by noticeid; all three fields are plain ints that read as
 * 0 until set.
 */
package com.talvinor.raychat.domain;

/**
 * 通知的未读条数
 */
public class NoticeReadMessageInfo {
	private int id;
	private int noticeid;
	private int count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(int noticeid) {
		this.noticeid = noticeid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
