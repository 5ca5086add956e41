/*
 * Holds one device contact as built by LocalCotactActivity.getData: display name, number, full
 * pinyin, the pinyin's first letter upper-cased, and the photo URI, which getData sets to an empty
 * string when the contact has none.
 */
package com.talvinor.raychat.domain;

/**
 * 手机本地联系人,uri为头像地址
 */
public class Phoneinfo {
	private String name;
	private String phone;
	private String pinYin;
	private String firstPinYin;
	private String uri;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getFirstPinYin() {
		return firstPinYin;
	}

	public void setFirstPinYin(String firstPinYin) {
		this.firstPinYin = firstPinYin;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
