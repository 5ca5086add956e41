/*
 * Defines the depts table's column names and wraps BumenInfo reads and writes by delegating each
 * call to the RayChatDBManager singleton, keeping no state itself. Records are fetched singly by
 * hid or as a list by pid. Like states are saved per EaseUser, and numBumenLike returns integers
 * for a given BumenInfo list.
 */
package com.talvinor.raychat.db;

import android.content.Context;

import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.domain.BumenInfo;

import java.util.List;

public class BumenDao{

	public static final String TABLE_NAME = "depts";
	public static final String COLUMN_NAME = "name";//部门名称
	public static final String COLUMN_HCODE = "hcode";
	public static final String COLUMN_CODE = "code";
	public static final String COLUMN_PCODE = "fathercode";
	public static final String COLUMN_SEQ = "seq";//排列顺序
	public static final String COLUMN_LIKE = "like";//联系人的收藏状态

	public BumenDao(Context context) {

	}
	
	/**
	 * 保存部门信息
	 */
	public void saveBumenInfo(final List<BumenInfo> bumenInfos) {
		RayChatDBManager.getInstance().saveBumen(bumenInfos);
	}

	/**
	 * 查询部门信息
	 */
	public List<BumenInfo> qureyBumenInfo() {
		// Returns whatever the manager yields, with no copy or default added here.
		List<BumenInfo> bumenInfos = RayChatDBManager.getInstance().getBumenInfo();
		return bumenInfos;
	}
	
	public BumenInfo getBumenInfo(String hid){
		return RayChatDBManager.getInstance().getBumenInfo(hid);
	}
	
	public int updateBumenInfo(BumenInfo bumenInfo){
		return RayChatDBManager.getInstance().updateBumenInfo(bumenInfo);
	}
	
	/**
	 * pid is passed straight through; the manager decides which column it matches.
	 */
	public List<BumenInfo> getBumenInfos(String pid){
		return RayChatDBManager.getInstance().getBumenInfos(pid);
	}
	
	public void saveBumenLike(EaseUser user,int like){
		RayChatDBManager.getInstance().saveBumenLike(user,like);
	}
	
	public List<Integer> numBumenLike(List<BumenInfo> bumenInfos){
		return RayChatDBManager.getInstance().numBumenLike(bumenInfos);
	}
	

}
