/*
 * Adds nothing to the EaseUI pull-refresh list; it only forwards the constructor so layouts can
 * use this class name.
 */
package com.talvinor.raychat.main.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新列表的第二个名字,同com.hyphenate.easeui.utils.MyListView
 */
public class MyListView extends com.hyphenate.easeui.utils.MyListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
