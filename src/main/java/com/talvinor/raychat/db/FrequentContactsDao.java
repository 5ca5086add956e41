/*
 * Facade over the frequent contacts data. Its constants name the frequentcontacts table and
 * columns that DbOpenHelper builds, and every method forwards its arguments unchanged to the
 * RayChatDBManager singleton and returns that result. Neither constructor reads the context.
 */
package com.talvinor.raychat.db;

import android.content.Context;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;

public class FrequentContactsDao {
	private String username;

	public static final String TABLE_NAME = "frequentcontacts";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_USERNAME = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_PNAME = "pname";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	/**
	 * The phone column is named tel in the table built from these constants.
	 */
	public static final String COLUMN_NAME_PHONE = "tel";
	public static final String COLUMN_NAME_DEPTID = "deptid";
	public static final String COLUMN_NAME_DEPT = "dept";
	public static final String COLUMN_NAME_JOBID = "jobid";
	public static final String COLUMN_NAME_JOB = "job";
	/**
	 * Created as an INTEGER column; getFrequentContacts and updateFrequentContactLike take the
	 * like value as an int.
	 */
	public static final String COLUMN_NAME_LIKE = "like";
	public FrequentContactsDao(Context context){
		
	}
	public FrequentContactsDao(Context context,String username){
		this.username = username;
	}
	
	 /**
     * save a list of frequent contacts
     */
	public int saveFrequentContacts(List<EaseUser> frequentContacts,int position){
		return RayChatDBManager.getInstance().saveFrequentContacts(frequentContacts, position);
	}

	/**
     * save one frequent contact
     */
	public int saveFrequentContact(EaseUser frequentContact,int position){
		return RayChatDBManager.getInstance().saveFrequentContact(frequentContact, position);
	}

	/**
     * delete a frequent contact 
     */
	public  int deleteFrequentContact(String raydaid){
		return RayChatDBManager.getInstance().deleteFrequentContact(raydaid);
	}
	/**
     * update  frequent contact
     */
	public  int updateFrequentContact(EaseUser frequentContact,int position){
		return RayChatDBManager.getInstance().updateFrequentContact(frequentContact, position);
	}

	/**
     * update  frequent contact like
     */
	public  int updateFrequentContactLike(EaseUser frequentContact,int like){
		return RayChatDBManager.getInstance().updateFrequentContactLike(frequentContact, like);
	}
	/**
     * 从常用联系人表中查询数据 只分页查询
     */
	public List<EaseUser> getFrequentContacts(int like,int offset,int size){
		return RayChatDBManager.getInstance().getFrequentContacts(like,offset,size);
	}

	/**
     * get one frequent contact
     */
	public EaseUser getFrequentContact(String username){
		// The parameter shadows the username field; the argument, not the field, is what gets
		// passed on.
		return RayChatDBManager.getInstance().getFrequentContact(username);
	}

}
