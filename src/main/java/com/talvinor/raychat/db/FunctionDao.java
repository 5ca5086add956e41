/*
 * Names the functions table and its columns, which DbOpenHelper uses to create it. It forwards the
 * saving, querying, ordering and clearing of FunctionInfo rows to RayChatDBManager with the
 * arguments unchanged.
 */
package com.talvinor.raychat.db;

import android.content.Context;

import com.talvinor.raychat.domain.FunctionInfo;

import java.util.List;

public class FunctionDao {
	public static final String TABLE_NAME = "functions";
	public static final String COLUMN_ID = "id";
	
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_USE = "isuse";
	/**
	 * Added by ALTER only for databases that were at version 30; tables created by onCreate or by
	 * the upgrade from below 30 already include it.
	 */
	public static final String COLUMN_FUNID = "funid";
	public static final String COLUMN_SORT = "sort";
	public FunctionDao(Context context) {

	}
	
	public void saveFunctionInfos(List<FunctionInfo> functions){
		RayChatDBManager.getInstance().saveFunctions(functions);

	}
	/**
	 * 更新 功能信息
	 */
	public int updateFunctionInfo(int id,int isuse){
		return RayChatDBManager.getInstance().updateFunction(id, isuse);	
	}
	/**
	 * Query functions by use flag
	 */
	public List<FunctionInfo> queryFunctions(int isuse) {
		return RayChatDBManager.getInstance().queryFunctions(isuse);	
	}
	/**
	 * Query local functions
	 */
	public List<FunctionInfo> queryFunctions() {
		return RayChatDBManager.getInstance().queryFunctions();	
	}

	/**
	 * change the order of the app functions
	 */
	public void sortFunctions(List<FunctionInfo> funs){
		RayChatDBManager.getInstance().sortFunctions(funs);
	}
	public void clearFunctions(){
		RayChatDBManager.getInstance().clearFunctions();
	}
}
