/*
 * Mutable holder for one searchable contact entry. Every field is a String that stays null until
 * its setter runs.
 */
package com.talvinor.raychat.domain;

/**
 * 搜索用的联系人:type "A"手机通讯录, "B"云通讯录, "C"外呼任务
 */
public class Contactss {
	private String name;
	private String number;
	private String phonety;
	/**
	 * Not derived from name here. It stays null unless a caller sets it, so search code that
	 * relies on it gets nothing by default.
	 */
	private String pinyin;
	/**
	 * Held as a free string with no check, so any value, including null or lowercase, is stored
	 * unchanged.
	 */
	private String type;
	private String pname;
	private String depts;
	private String job;
	private String raydaid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPhonety() {
		return phonety;
	}

	public void setPhonety(String phonety) {
		this.phonety = phonety;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getDepts() {
		return depts;
	}

	public void setDepts(String depts) {
		this.depts = depts;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setRaydaid(String raydaid) {
		this.raydaid = raydaid;
	}
}
