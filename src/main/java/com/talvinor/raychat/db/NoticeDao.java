/*
 * Names the notices table and its columns, which DbOpenHelper creates on fresh installs and on
 * upgrades from below version 28. It forwards the saving and reading of TongZhiEntity lists to
 * RayChatDBManager.
 */
package com.talvinor.raychat.db;

import android.content.Context;

import com.talvinor.raychat.domain.TongZhiEntity;

import java.util.List;

/**
 * 应用中心
 *
 */
public class NoticeDao {
	
	public static final String TABLE_NAME = "notices";
	/**
	 * Created as INTEGER PRIMARY KEY AUTOINCREMENT, while itemid is a separate plain INTEGER
	 * column.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ITEMLOGO = "itemlogo";
	public static final String COLUMN_ITEMNAME = "itemname";
	public static final String COLUMN_ITEMID = "itemid";
	public static final String COLUMN_UPDATETIME = "updatetime";
	public static final String COLUMN_ITEMLEVEL= "itemlevel";
	public static final String COLUMN_COUNT = "count";
	public static final String COLUMN_CONCEPT = "concept";
	public static final String COLUMN_NOTICE = "notice";
	public static final String COLUMN_HREFADD = "hrefadd";

	public NoticeDao(Context context) {
		
	}

	/**
	 * save notice items
	 */
	public void saveNoticeInfos(List<TongZhiEntity> NoticeItems) {
		 // Nothing is handed back, so callers get no count or status from the save.
		 RayChatDBManager.getInstance().saveNoticeInfos(NoticeItems);	
		
	}
	/**
     * 获取消息
     */
	public List<TongZhiEntity> queryNoticeInfos() {
		return RayChatDBManager.getInstance().queryNoticeInfos();
		
	}
}
