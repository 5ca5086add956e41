/*
 * Tracks unread counts per notice by handing every call to RayChatDBManager.getInstance(), looked
 * up again in each method, and keeps no instance fields of its own. Each row pairs a notice id
 * with a count, and the constants give the table and column names as strings.
 */
package com.talvinor.raychat.db;

import android.content.Context;

import com.talvinor.raychat.domain.NoticeReadMessageInfo;

import java.util.List;

/**
 * 数据库类，存储未读消息
 */
public class NoticeReadMessageDao {

    public static final String TABLE_NAME = "noticereadmessage";// 表名
    public static final String COLUMN_ID = "id";// 列名
    public static final String COLUMN_NOTICE_ID = "noticeid";// 列名
    public static final String COLUMN_COUNT = "count";// 列名

    /**
     * Nothing is kept from the context, so instances are interchangeable and can be built wherever
     * needed.
     */
    public NoticeReadMessageDao(Context context) {
    }

    //存入未读消息
    public void saveNoticeReadMessages(List<NoticeReadMessageInfo> noticeReadMessgaes) {
        RayChatDBManager.getInstance().saveNoticeReadMessages(noticeReadMessgaes);

    }

    //修改未读消息
    public void updateNoticeReadMessage(int noticeid, int count) {
        RayChatDBManager.getInstance().updateNoticeReadMessage( noticeid,  count);

    }

    //删除指定未读消息
    public void deleteNoticeReadMessage(int noticeid) {
        RayChatDBManager.getInstance().deleteNoticeReadMessage( noticeid);
    }



    //返回未读消息总数
    public int queryAllNoticeReadMessageNum() {
        return RayChatDBManager.getInstance().queryAllNoticeReadMessageNum();
    }

    //返回指定未读消息数量
    public int querySingleNoticeReadMessageNum(int noticeid) {
        return RayChatDBManager.getInstance().querySingleNoticeReadMessageNum( noticeid);
    }
    //查询未读消息
    public List<NoticeReadMessageInfo> queryNoticeReadMessage() {
        return RayChatDBManager.getInstance().queryNoticeReadMessage();
    }
}
