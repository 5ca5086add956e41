/*
 * Holds one meeting member's profile as plain strings, with the member's raydaid among them. It
 * implements Serializable, so an instance can be written with standard Java object serialization.
 * Every field stays null until its setter runs, and no setter checks or converts what it is given.
 */
package com.talvinor.raychat.domain;

import java.io.Serializable;

/**
 * 会议成员,raydaid为成员的锐信号
 */
public class MeetingMember implements Serializable {
	private String id;
	private String name;
	private String phone;
	private String remark;
	private String raydaid;
	/**
	 * The avatar value is stored exactly as passed in; nothing in this class joins it to a base
	 * address.
	 */
	private String avatar;
	private String confId;
	private String province;
	private String city;
	private String dept;
	private String job;
	private String avatar_status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRaydaid() {
		return raydaid;
	}

	public void setRaydaid(String raydaid) {
		this.raydaid = raydaid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setConfId(String confId) {
		this.confId = confId;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setAvatar_status(String avatar_status) {
		this.avatar_status = avatar_status;
	}
}
