/*
 * Converts text to pinyin through ToPinYin and returns the input unchanged if the conversion
 * throws.
 */
package com.talvinor.raychat.utils;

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
