package com.talvinor.raychat.ui;

import com.talvinor.raychat.utils.ToPinYin;

/**
 * 汉字转全拼(同ToPinYin)
 */
public class PinyinUtils {

    public static String getPingYin(String src) {
        try {
            return ToPinYin.getPinYin(src);
        } catch (Exception e) {
            return src;
        }
    }
}
