/*
 * Text-based on/off toggle that keeps its state in a boolean and shows it by label and background
 * colour.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 开关按钮,初始为关闭;显示"开"或"关"
 */
public class EaseSwitchButton extends TextView {

    private boolean open;

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // openSwitch and closeSwitch each set the flag, the label and the colour together, keeping
        // them in step; this call gives the starting look.
        closeSwitch();
    }

    public boolean isSwitchOpen() {
        return open;
    }

    public void openSwitch() {
        open = true;
        setText("开");
        setBackgroundColor(0xFF1976D2);
    }

    public void closeSwitch() {
        open = false;
        setText("关");
        setBackgroundColor(0xFFBDBDBD);
    }
}
