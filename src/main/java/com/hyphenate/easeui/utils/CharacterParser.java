/*
 * Wraps the pinyin conversion so that any exception from it gives back the original text.
 */
package com.hyphenate.easeui.utils;

import com.talvinor.raychat.utils.ToPinYin;

/**
 * 汉字转全拼
 */
public class CharacterParser {

    public String getSelling(String chs) {
        try {
            return ToPinYin.getPinYin(chs);
        } catch (Exception e) {
            return chs;
        }
    }
}
