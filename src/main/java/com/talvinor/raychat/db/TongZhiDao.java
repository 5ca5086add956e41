/*
 * Stores and reads back the notice data as one string through RayChatDBManager.getInstance(), and
 * names the tongzhi table and its name column.
 */
package com.talvinor.raychat.db;

import android.content.Context;

public class TongZhiDao {

    public static final String TABLE_NAME = "tongzhi";

    // 通知列名
    public static final String COLUMN_NAME = "name";

    public TongZhiDao(Context context) {
    }

    //存入通知数据
    public void saveTongZhiList(String tongzhitext) {
        RayChatDBManager.getInstance().saveTongZhiList(tongzhitext);
    }

    //查询通知数据
    public String qureyTongZhiList() {
        String list = RayChatDBManager.getInstance().qureyTongZhiList();
        return list;
    }
}
