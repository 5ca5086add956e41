/*
 * Reads and writes one boolean flag per SharedPreferences file. The file name and the entry name
 * are both the key.
 */
package com.talvinor.raychat.main.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * 主要功能：SharedPreference 获取、写入字段
 * **/
public class SplashUtil {

    //写入key对应的字段的值
    public static void setBoolean(Context context,String key,Boolean value){
        SharedPreferences prefs = context.getSharedPreferences(key,Context.MODE_PRIVATE);
        SharedPreferences.Editor preEditor = prefs.edit();
        // commit writes synchronously, so a getBoolean called right after sees the new value.
        preEditor.putBoolean(key,value).commit();
    }

    //获取key对应的字段的值
    public static Boolean getBoolean(Context context,String key,Boolean dfValue){
        SharedPreferences prefs = context.getSharedPreferences(key,Context.MODE_PRIVATE);
        // Returns dfValue when this key's file has never been written.
        return prefs.getBoolean(key,dfValue);
    }

}
