/*
 * Base for emoji menus. It keeps the click and delete listener in a protected field so that
 * subclasses read it when a cell is tapped; callers may set it before or after the menu is built.
 */
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;

/**
 * 表情菜单的基类:点击表情和删除的回调
 */
public class EaseEmojiconMenuBase extends LinearLayout {

    protected EaseEmojiconMenuListener listener;

    public interface EaseEmojiconMenuListener {
        void onExpressionClicked(EaseEmojicon emojicon);

        void onDeleteImageClicked();
    }

    public EaseEmojiconMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }
}
