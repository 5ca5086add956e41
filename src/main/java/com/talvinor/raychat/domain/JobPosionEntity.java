/*
 * Mutable holder for one contact row of a job. All seven fields are Strings that stay null until
 * set.
 */
package com.talvinor.raychat.domain;

/**
 * 外呼任务联系人
 */
public class JobPosionEntity {
	private String name;
	private String phone;
	/**
	 * Neither pinyin field is computed from name here. Both must be filled by whoever builds the
	 * object, and they can disagree.
	 */
	private String pinYin;
	private String firstPinYin;
	private String beizhu;
	private String statue;
	/**
	 * A plain name string. Nothing here keeps it in step with any JobEntity.
	 */
	private String jobname;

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

	public String getBeizhu() {
		return beizhu;
	}

	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}

	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}

	public String getJobname() {
		return jobname;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}
}
