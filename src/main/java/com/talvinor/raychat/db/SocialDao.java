/*
 * Saves, reads and deletes community feed entries, held as fastjson JSONObject values, by passing
 * each call straight to RayChatDBManager.getInstance(). The constants name the socials table and
 * its columns, one per entry field such as sid, userid, title and imageStr.
 */
package com.talvinor.raychat.db;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 数据库类，存取社区
 */
public class SocialDao {

    public static final String TABLE_NAME = "socials";
    public static final String COLUMN_ID = "id";

    // 社区列名
    public static final String COLUMN_LOGIC = "logic";
    public static final String COLUMN_SID = "sid";
    public static final String COLUMN_USERID = "userid";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_NICKNAME = "nickname";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_HREF = "href";
    public static final String COLUMN_FAVICON = "favicon";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_GOOD = "good";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_CONTENTTYPE = "contenttype";
    public static final String COLUMN_DEPTIDS = "deptids";
    public static final String COLUMN_JOBIDS = "jobids";
    public static final String COLUMN_IMAGESTR = "imageStr";

    /**
     * No state is taken from the context; every method reaches the database through the manager
     * when it runs.
     */
    public SocialDao(Context context) {
    }

    //存储salon界面数据
    public void saveSocialInfos(List<JSONObject> socialInfos) {
        RayChatDBManager.getInstance().saveSocialInfos(socialInfos);
    }

    //查询salon界面数据
    public List<JSONObject> querySocialInfos() {
        return RayChatDBManager.getInstance().querySocialInfos();
    }

    //删除符合条件的salon界面数据
    public void deleteSocialInfo(String strid) {
        RayChatDBManager.getInstance().deleteSocialInfo(strid);
    }

}
