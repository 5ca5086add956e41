/*
 * Fills a contact's firstPinYin with the uppercase initial of its name, converting a Chinese first
 * character through HanziToPinyin; an empty name leaves the field unset.
 */
package com.talvinor.raychat.utils;

import android.text.TextUtils;

import com.hyphenate.util.HanziToPinyin;
import com.talvinor.raychat.domain.Phoneinfo;

import java.util.ArrayList;

public class CommonUtil {

    public static void setPhoneInitialLetter(final Phoneinfo phone) {
        if (!TextUtils.isEmpty(phone.getName())) {
            class GetInitialLetter {
                String getLetter(String name) {
                    String letter = "#";
                    if (TextUtils.isEmpty(name)) {
                        return letter;
                    }
                    // 获取第一个汉字的首字母,如果是英文再获取第一个字母的大写
                    // 输入"c",返回"C","陈奕迅",返回"C"
                    char c = name.toLowerCase().charAt(0);
                    // A leading digit, as in "9 Lee", gives "#" without consulting the converter.
                    if (Character.isDigit(c)) {
                        return letter;
                    }
                    // Only the first character is converted, so the rest of the name never affects
                    // the result.
                    ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name.substring(0, 1));
                    // With no token or an empty target, letter keeps its "#" default.
                    if (tokens != null && tokens.size() > 0 && tokens.get(0).target.length() > 0) {
                        HanziToPinyin.Token token = tokens.get(0);
                        letter = token.target.substring(0, 1).toUpperCase();
                        char c1 = letter.charAt(0);
                        // A target starting with anything outside A–Z, such as punctuation, also
                        // falls back to "#".
                        if (c1 < 'A' || c1 > 'Z') {
                            letter = "#";
                        }
                    }
                    return letter;
                }

            }
            GetInitialLetter l = new GetInitialLetter();
            phone.setFirstPinYin(l.getLetter(phone.getName()));
        }
    }
}
