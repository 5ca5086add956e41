/*
 * Names the columns of the binds table and forwards each bind-record save, lookup and delete to
 * the RayChatDBManager singleton. Lookup and delete are keyed by state, and the class holds no
 * state of its own.
 */
package com.talvinor.raychat.db;

import android.content.Context;

import com.talvinor.raychat.domain.BindInfo;

public class BindDao{
	
	public static final String TABLE_NAME = "binds";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_STATE = "state";//绑定的状态
	public static final String COLUMN_CREATETIME = "createtime";//创建时间
	

	public BindDao(Context mContext) {

	}
	
	//保存绑定记录
	public int saveBindInfo(BindInfo info){
		return RayChatDBManager.getInstance().saveBindInfo(info);
	}
	//获取
	public BindInfo getBindInfo(int state){
		return RayChatDBManager.getInstance().getBindInfo(state);
	}
	//删除记录
	public int deleteBindInfo(int state) {
		return RayChatDBManager.getInstance().deleteBindInfo(state);
	}
	
}
