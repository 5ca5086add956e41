/*
 * Contact record whose fields are filled by name, with helpers for sorting and display. Identity
 * rests on username alone: equals and hashCode both use String.valueOf(username), so a null
 * username counts as the text "null". The initial letter is computed lazily through
 * EaseCommonUtils on first read. The pinyin of the nick name comes from ToPinYin.
 */
package com.hyphenate.easeui.domain;

import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.talvinor.raychat.utils.ToPinYin;

/**
 * 联系人。字段名与服务器用户JSON的键相同(Gson按字段名解析),username为raydaid,
 * userInfo为该用户的原始JSON;群成员伪联系人以group为true,hxid为成员raydaid。
 */
public class EaseUser {
	/**
	 * This is the key for equals and hashCode. Change it only before the object is put in a hash
	 * set or map, or later lookups will miss it.
	 */
	private String username;
	private String raydaid;
	private String nickName;
	private String avatar;
	private String dept;
	private String deptId;
	private String job;
	private String pname;
	private String type;
	private String tel;
	private String partTel;
	private String desTel;
	private String desTel2;
	private String province;
	private String city;
	private String userInfo;
	private String initialLetter;
	private String sortLetters;
	private String hxid;
	private boolean check;
	private boolean group;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRaydaid() {
		return raydaid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Same value as getNickName, because both read nickName.
	 */
	public String getNick() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	/**
	 * "1"为手机通讯录用户(非锐信用户)
	 */
	public String getType() {
		return type;
	}

	/**
	 * The phone number lives in the field tel. setPhone writes that same field.
	 */
	public String getPhone() {
		return tel;
	}

	public void setPhone(String phone) {
		this.tel = phone;
	}

	/**
	 * Returns partTel, not tel.
	 */
	public String getTypephone() {
		return partTel;
	}

	public String getDesTel() {
		return desTel;
	}

	public String getDesTel2() {
		return desTel2;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * 昵称的全拼(小写,无声调),非汉字原样保留
	 */
	public String getPinyin() {
		try {
			// String.valueOf turns a null nickName into "null" rather than passing null on. If
			// conversion throws, the raw nick, or "null", is returned instead.
			return ToPinYin.getPinYin(String.valueOf(nickName));
		} catch (Exception e) {
			return String.valueOf(nickName);
		}
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 没设过时按昵称算出(群成员伪联系人不经过setUserInitialLetter)
	 */
	public String getInitialLetter() {
		// Computed only while the field is null. What is returned is whatever setUserInitialLetter
		// left in the field, so a value set earlier through setInitialLetter is kept.
		if (initialLetter == null) {
			EaseCommonUtils.setUserInitialLetter(this);
		}
		return initialLetter;
	}

	public void setInitialLetter(String initialLetter) {
		this.initialLetter = initialLetter;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getHxid() {
		return hxid;
	}

	public void setHxid(String hxid) {
		this.hxid = hxid;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	/**
	 * 同一username即同一联系人,分别从库里取出的对象也相等
	 */
	@Override
	public boolean equals(Object o) {
		// Example: two objects built with "a1" are equal even if read separately. Two objects with
		// null usernames are also equal, because both become "null".
		return o instanceof EaseUser && String.valueOf(username).equals(String.valueOf(((EaseUser) o).username));
	}

	@Override
	public int hashCode() {
		// Must stay in step with equals: the same string always gives the same hash.
		return String.valueOf(username).hashCode();
	}
}
