/*
 * Plain data holder for a bound number with its state and creation time string.
 */
package com.talvinor.raychat.domain;

/**
 * 外呼绑定的号码,state 1为已绑定
 */
public class BindInfo {
	/**
	 * Stays 0 until setState is called, so a fresh object does not read as bound.
	 */
	private int state;
	private String number;
	private String createtime;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
