/*
 * Fills the text views of a search-result row and colours every occurrence of the query inside
 * them.
 */
package com.hyphenate.easeui.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * 搜索结果行:昵称和部门/职位,其中的搜索词高亮
 */
public class EaseUserUtils {

    /**
     * 昵称(没有昵称用用户名),搜索词高亮
     */
    public static void setUserNick(String username, TextView textView, EaseUser user, String query) {
        // The username is used only when the user or its nickname is null.
        String nick = user != null && user.getNickName() != null ? user.getNickName() : username;
        textView.setText(highlight(nick, query));
    }

    /**
     * 部门/职位,搜索词高亮
     */
    public static void setUserPhone(String username, TextView textView, EaseUser user, String query) {
        String dept = user == null || user.getDept() == null ? "" : user.getDept();
        String job = user == null || user.getJob() == null ? "" : user.getJob();
        // The slash appears only when both parts are non-empty; for example, dept "Sales" with no
        // job gives "Sales".
        textView.setText(highlight(dept.length() > 0 && job.length() > 0 ? dept + "/" + job : dept + job, query));
    }

    private static CharSequence highlight(String text, String query) {
        SpannableString span = new SpannableString(text);
        if (query != null && query.length() > 0) {
            // Matching is case-sensitive and non-overlapping, because the next search starts after
            // the previous match; for example, "aaa" with query "aa" colours only the first two
            // characters.
            for (int i = text.indexOf(query); i >= 0; i = text.indexOf(query, i + query.length())) {
                span.setSpan(new ForegroundColorSpan(Color.rgb(0x19, 0x76, 0xD2)), i, i + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
