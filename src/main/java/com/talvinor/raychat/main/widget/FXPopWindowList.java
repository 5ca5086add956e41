/*
 * Inflates a menu layout as a popup. Each direct child with a tag closes the popup and reports
 * that tag as an int position; showPopupWindow toggles the menu below an anchor.
 */
package com.talvinor.raychat.main.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 标题栏右上角的下拉菜单:菜单布局里带tag(位置)的项被点击时,以该位置回调并关闭菜单
 */
public class FXPopWindowList extends PopupWindow {

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public FXPopWindowList(Activity context, int layoutId, final OnItemClickListener listener) {
        super(LayoutInflater.from(context).inflate(layoutId, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background together with outside touch lets a tap outside close the menu.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        ViewGroup menu = (ViewGroup) getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            final View item = menu.getChildAt(i);
            // Untagged children and nested views are not items. A tag that is not a whole number
            // makes parseInt throw when tapped.
            if (item.getTag() != null) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        listener.onClick(Integer.parseInt(String.valueOf(item.getTag())));
                    }
                });
            }
        }
    }

    /**
     * 在anchor下方显示,再点一次关闭
     */
    public void showPopupWindow(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }
}
