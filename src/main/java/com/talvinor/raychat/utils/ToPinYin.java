/*
 * Converts text to lowercase pinyin without tones, one char at a time, using pinyin4j; characters
 * with no reading pass through unchanged.
 */
package com.talvinor.raychat.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转小写无声调拼音,其余字符原样保留
 */
public class ToPinYin {

    public static String getPinYin(String src) throws BadHanyuPinyinOutputFormatCombination {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder pinyin = new StringBuilder();
        for (char c : src.toCharArray()) {
            String[] spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // Only the first reading of a character with several is kept. Characters with no
            // reading keep their case, so "A张" becomes "Azhang"; a character outside the Basic
            // Multilingual Plane arrives as two surrogates, and both pass through.
            pinyin.append(spells != null && spells.length > 0 ? spells[0] : String.valueOf(c));
        }
        return pinyin.toString();
    }
}
