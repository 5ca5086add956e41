/*
 * Re-exposes the easeui SideBar in this package with only the (Context, AttributeSet) constructor
 * that XML inflation calls.
 */
package com.talvinor.raychat.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 字母条的第二个名字,同com.hyphenate.easeui.widget.SideBar
 */
public class SideBar extends com.hyphenate.easeui.widget.SideBar {

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
