/*
 * Static helpers that compute a user's index letter for sorting contacts, check for mounted
 * external storage and build big-expression text messages.
 */
package com.hyphenate.easeui.utils;

import android.os.Environment;

import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.HanziToPinyin;

import java.util.ArrayList;

public class EaseCommonUtils {

    /**
     * 根据昵称(没有昵称用用户名)的拼音设置首字母,A-Z以外为"#"
     */
    public static void setUserInitialLetter(EaseUser user) {
        // An empty nickname falls back to the username just as a null one does.
        String name = user.getNick() != null && user.getNick().length() > 0 ? user.getNick() : user.getUsername();
        String letter = "#";
        if (name != null && name.length() > 0) {
            // Only the first character is converted; the first letter of its first token's target,
            // uppercased, becomes the initial.
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name.substring(0, 1));
            if (tokens.size() > 0 && tokens.get(0).target.length() > 0) {
                char c = tokens.get(0).target.toUpperCase().charAt(0);
                // Digits, symbols or an empty conversion leave the default "#", which the contact
                // list sorts last.
                if (c >= 'A' && c <= 'Z') {
                    letter = String.valueOf(c);
                }
            }
        }
        user.setInitialLetter(letter);
    }

    /**
     * 是否有SD卡
     */
    public static boolean isSdcardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 大表情消息:文字为"[名字]",带表情标识
     */
    public static EMMessage createExpressionMessage(String toChatUsername, String expressioName, String identityCode) {
        EMMessage message = EMMessage.createTxtSendMessage("[" + expressioName + "]", toChatUsername);
        // Without an identity code the message carries only the big-expression flag.
        if (identityCode != null) {
            message.setAttribute(EaseConstant.MESSAGE_ATTR_EXPRESSION_ID, identityCode);
        }
        message.setAttribute(EaseConstant.MESSAGE_ATTR_IS_BIG_EXPRESSION, "true");
        return message;
    }
}
