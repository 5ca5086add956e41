/*
 * Keeps the call history by passing every operation to RayChatDBManager.getInstance(): save a list
 * of PhoneDetail, read them all back, clear them, fetch one by history id, and delete one or
 * several. Entries are addressed by the historyid string named in TELETRUE_ID, and the other
 * constants name the columns of the teledetail table.
 */
package com.talvinor.raychat.db;

import android.content.Context;

import com.talvinor.raychat.domain.PhoneDetail;

import java.util.List;

/**
 * 数据库类 存入电话记录
 */
public class TeleDetailDao {

    public static final String TABLE_NAME = "teledetail";
    public static final String TELETRUE_ID = "historyid";

    // 电话列名
    public static final String TELE_ID = "teleid";
    public static final String TELE_RUIXINID = "teleruixinid";
    public static final String TELE_NAME = "telename";
    public static final String TELE_PHONRNUMBER = "telephone";
    public static final String TELE_FORMARNUMBER = "formatnumber";
    public static final String TELE_TIME = "teletime";
    public static final String TELE_PINYIN = "telepinyin";
    public static final String TELE_TIMES = "telecreattime";
    public static final String TELE_TYPE = "type";
    public static final String TELE_TIMETHROUGH = "timethrough";
    public static final String TELE_staretime = "staretime";
    public static final String TELE_fromraydaid = "fromraydaid";
    public static final String TELE_torayadid = "torayadid";
    public static final String TELE_fromphone = "fromphone";
    public static final String TELE_CALL_TYPE = "teletype";
    public static final String TELE_BERFER = "zhenphone";
    public static final String TELE_FORMATQUAN = "formatquan";
    public static final String TELE_DEPTS = "teledepts";
    public static final String TELE_JOBS = "telejobs";

    /**
     * The context is not stored; each method looks up the manager when it is called.
     */
    public TeleDetailDao(Context context) {
    }

    //存入电话记录
    public void saveTeleDetailList(List<PhoneDetail> telephonedetail) {
        RayChatDBManager.getInstance().saveTeleDetailList(telephonedetail);
    }

    //查询电话记录
    public List<PhoneDetail> qureyTeleDetailList() {
        List<PhoneDetail> list = RayChatDBManager.getInstance().qureyTeleDetailList();
        return list;
    }

    //全部删除
    public void delete() {
        RayChatDBManager.getInstance().deleTeleDetailList();
    }

    //返回查询电话详情
    public PhoneDetail update(String historyid) {
        PhoneDetail phoneDetail = RayChatDBManager.getInstance().updateTel(historyid);
        return phoneDetail;
    }

    //删除指定电话
    public int deleteSelect(List<String> historyids) {
        int numdelete = RayChatDBManager.getInstance().deleteSelectDetailList(historyids);
        return numdelete;
    }

    //删除指定电话
    public void deleteTel(String historyid) {
        RayChatDBManager.getInstance().deleteTel(historyid);
    }
}
