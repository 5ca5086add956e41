/*
 * Wraps text as a Spannable without adding any image spans; null text becomes an empty string.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 表情文字:表情以unicode字符写在文字里,原样显示
 */
public class EaseSmileUtils {

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text == null ? "" : text);
    }
}
