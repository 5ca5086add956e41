/*
 * Fills the area with a pull-to-refresh list and docks a letter sidebar on the right; the sidebar
 * stays hidden until setShowSiderBar(true).
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.hyphenate.easeui.utils.MyListView;

/**
 * 联系人列表控件:下拉刷新的列表,右侧是字母条
 */
public class EaseContactList extends RelativeLayout {

    private final MyListView listView;
    private final SideBar sidebar;

    public EaseContactList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new MyListView(context);
        // Gives the list the standard android list id, so it can be found by that id.
        listView.setId(android.R.id.list);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sidebar = new SideBar(context, null);
        // Sidebar width is 24 dp in pixels; for example, density 3 gives 72 px, and the cast drops
        // any fraction.
        LayoutParams params = new LayoutParams((int) (24 * getResources().getDisplayMetrics().density),
                LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        sidebar.setVisibility(GONE);
        // Added after the list, so it draws over the list's right edge.
        addView(sidebar, params);
        setGravity(Gravity.TOP);
    }

    public MyListView getListView() {
        return listView;
    }

    public SideBar getSidebar() {
        return sidebar;
    }

    public void setShowSiderBar(boolean show) {
        sidebar.setVisibility(show ? VISIBLE : GONE);
    }
}
