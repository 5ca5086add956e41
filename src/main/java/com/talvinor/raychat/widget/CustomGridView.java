/*
 * Gives ExpandGridView a name in the widget package, with only the (Context, AttributeSet)
 * constructor that XML inflation calls.
 */
package com.talvinor.raychat.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.talvinor.raychat.main.widget.ExpandGridView;

/**
 * 列表行和可滚动页面里的图片/成员格子,展开到全部高度
 */
public class CustomGridView extends ExpandGridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
