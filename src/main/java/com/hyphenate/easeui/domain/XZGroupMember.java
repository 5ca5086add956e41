/*
 * Serializable group member record holding raydaid, nick, avatar, department and job, each with a
 * getter and a setter. avatar_status, cid, province and city have setters only. Nothing in this
 * class reads them back, though Java serialization still carries them.
 */
package com.hyphenate.easeui.domain;

import java.io.Serializable;

/**
 * 群组成员,取自群组接口的members
 */
public class XZGroupMember implements Serializable {
	private String raydaid;
	private String nickName;
	private String avatar;
	private String avatar_status;
	private String cid;
	private String dept;
	private String job;
	private String province;
	private String city;

	public String getRaydaid() {
		return raydaid;
	}

	public void setRaydaid(String raydaid) {
		this.raydaid = raydaid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAvatar_status(String avatar_status) {
		this.avatar_status = avatar_status;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
