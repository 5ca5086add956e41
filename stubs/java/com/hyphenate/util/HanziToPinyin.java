// Stand-in for the Hyphenate SDK's HanziToPinyin: hands the conversion on to pinyin4j.
package com.hyphenate.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.ArrayList;

public class HanziToPinyin {
    private static final HanziToPinyin instance = new HanziToPinyin();

    /**
     * Unlike the SDK's token, this one has no type field telling Latin, pinyin and unknown text
     * apart.
     */
    public static class Token {
        public String source;
        public String target;
    }

    public static HanziToPinyin getInstance() {
        return instance;
    }

    /** One token per character: its pinyin, or the character itself where it has none. */
    public ArrayList<Token> get(String input) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        ArrayList<Token> tokens = new ArrayList<>();
        for (char c : input.toCharArray()) {
            Token token = new Token();
            token.source = String.valueOf(c);
            token.target = token.source;
            try {
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (pinyin != null && pinyin.length > 0) {
                    token.target = pinyin[0];
                }
            } catch (Exception ignored) {
            }
            tokens.add(token);
        }
        return tokens;
    }
}
