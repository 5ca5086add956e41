/*
 * Holds one call-history row as a plain bean: who called whom (fromraydaid, torayadid, fromphone),
 * when, the call type in text and numeric form, display fields for name, departments, jobs and
 * formatted numbers, and a selection flag. Every field is filled by its caller; no setter parses,
 * validates or derives anything, so one field never updates another.
 */
package com.talvinor.raychat.domain;

/**
 * 通话记录,id为服务器记录id(historyid),typeP为calltype的数值
 */
public class PhoneDetail {
	private String id;
	private String name;
	private String ruixinID;
	/**
	 * Times are kept as the strings given; nothing here parses or checks their format.
	 */
	private String time;
	private String calltype;
	/**
	 * Setting calltype does not change typeP, or the reverse; code that changes one must set the
	 * other itself to keep the pair matching.
	 */
	private int typeP;
	private String depts;
	private String jobs;
	private String berforephone;
	private String pinyin;
	/**
	 * Both formatted numbers hold text prepared by the caller; no formatting happens in this
	 * class.
	 */
	private String formattedNumber;
	private String formattedQuanNumber;
	private String fromraydaid;
	private String torayadid;
	private String fromphone;
	private String staretime;
	/**
	 * Defaults to false on a new record and is read through isselect().
	 */
	private boolean isselect;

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

	public String getRuixinID() {
		return ruixinID;
	}

	public void setRuixinID(String ruixinID) {
		this.ruixinID = ruixinID;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCalltype() {
		return calltype;
	}

	public void setCalltype(String calltype) {
		this.calltype = calltype;
	}

	public int getTypeP() {
		return typeP;
	}

	public void setTypeP(int typeP) {
		this.typeP = typeP;
	}

	public String getDepts() {
		return depts;
	}

	public void setDepts(String depts) {
		this.depts = depts;
	}

	public String getJobs() {
		return jobs;
	}

	public void setJobs(String jobs) {
		this.jobs = jobs;
	}

	public String getBerforephone() {
		return berforephone;
	}

	public void setBerforephone(String berforephone) {
		this.berforephone = berforephone;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getFormattedNumber() {
		return formattedNumber;
	}

	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	public String getFormattedQuanNumber() {
		return formattedQuanNumber;
	}

	public void setFormattedQuanNumber(String formattedQuanNumber) {
		this.formattedQuanNumber = formattedQuanNumber;
	}

	public String getFromraydaid() {
		return fromraydaid;
	}

	public void setFromraydaid(String fromraydaid) {
		this.fromraydaid = fromraydaid;
	}

	public String getTorayadid() {
		return torayadid;
	}

	public void setTorayadid(String torayadid) {
		this.torayadid = torayadid;
	}

	public String getFromphone() {
		return fromphone;
	}

	public void setFromphone(String fromphone) {
		this.fromphone = fromphone;
	}

	public String getStaretime() {
		return staretime;
	}

	public void setStaretime(String staretime) {
		this.staretime = staretime;
	}

	public boolean isselect() {
		return isselect;
	}

	public void setIsselect(boolean isselect) {
		this.isselect = isselect;
	}
}
