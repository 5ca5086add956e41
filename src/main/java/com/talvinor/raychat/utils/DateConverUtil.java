/*
 * Turns the current date and given timestamps into text through one shared instance, using
 * Chinese-locale patterns.
 */
package com.talvinor.raychat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式转换
 */
public class DateConverUtil {

    private static DateConverUtil instance = new DateConverUtil();

    public static DateConverUtil getInstance() {
        return instance;
    }

    /**
     * 今天的日期,如"2017年03月08日"
     */
    public String getCurrentYMD() {
        // Each call creates a new SimpleDateFormat, so no formatter is shared between threads; the
        // device's default time zone applies.
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date());
    }

    /**
     * 时间戳转为"HH:mm"
     */
    public String TimeToHM(long time) {
        // time is in epoch milliseconds, and HH is the 24-hour clock, so the output reads 13:05,
        // not 1:05.
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
    }
}
