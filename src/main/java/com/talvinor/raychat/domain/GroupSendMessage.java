/*
 * Mutable record of one group-send message. Fields are set one by one, and nothing checks them
 * against each other.
 */
package com.talvinor.raychat.domain;

/**
 * 群发消息记录,msgmembers为"a,b,"形式的收信人
 */
public class GroupSendMessage {
	private int msgid;
	private String msgtime;
	private String msgcreate;
	private String msgtype;
	private String msgbody;
	/**
	 * Splitting "a,b," with String.split(",") gives [a, b], because Java drops the trailing empty
	 * piece.
	 */
	private String msgmembers;
	private String secret;
	/**
	 * Stored as given. Nothing here ties it to the length of msgbody.
	 */
	private int length;

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public String getMsgtime() {
		return msgtime;
	}

	public void setMsgtime(String msgtime) {
		this.msgtime = msgtime;
	}

	public String getMsgcreate() {
		return msgcreate;
	}

	public void setMsgcreate(String msgcreate) {
		this.msgcreate = msgcreate;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getMsgbody() {
		return msgbody;
	}

	public void setMsgbody(String msgbody) {
		this.msgbody = msgbody;
	}

	public String getMsgmembers() {
		return msgmembers;
	}

	public void setMsgmembers(String msgmembers) {
		this.msgmembers = msgmembers;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
