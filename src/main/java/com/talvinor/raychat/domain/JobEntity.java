/*
 * Plain data holder for a job entry with three string fields, all null until set.
 */
package com.talvinor.raychat.domain;

/**
 * 外呼任务,job为任务id
 */
public class JobEntity {
	private String name;
	/**
	 * Held as a String, so compare ids with equals, not ==.
	 */
	private String job;
	private String stutare;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getStutare() {
		return stutare;
	}

	public void setStutare(String stutare) {
		this.stutare = stutare;
	}
}
