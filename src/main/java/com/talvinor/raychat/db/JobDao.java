/*
 * Names the jobs table and its name, spell and phone columns for DbOpenHelper, and passes job
 * position lists to and from RayChatDBManager unchanged.
 */
package com.talvinor.raychat.db;

import android.content.Context;

import com.talvinor.raychat.domain.JobPosionEntity;

import java.util.List;

public class JobDao {

	public static final String TABLE_NAME = "jobs";

	public static final String COLUMN_NAME = "name";
	/**
	 * The pinyin column is stored under the name spell.
	 */
	public static final String COLUMN_PINYIN = "spell";
	public static final String COLUMN_PHONE = "phone";

	public JobDao(Context context) {
	}

	/**
	 * save job contact list
	 */
	public void saveJobContactList(List<JobPosionEntity> jobPositions) {
		
		RayChatDBManager.getInstance().saveJobContactList(jobPositions);
		
	}

	/**
	 * get job contact list
	 */
	public List<JobPosionEntity> qureyJobContactList() {

		// Reads through the manager's queryContacyList and returns that list directly.
		List<JobPosionEntity> lists = RayChatDBManager.getInstance().queryContacyList();
	
		return lists;
	}

}
