/*
 * Adds pull-to-refresh to a ListView, with a plain text header as row 0. A drag counts only when
 * it starts while the first row is visible. Releasing far enough down calls the listener once and
 * sets refreshing, until onRefreshComplete resets the flag and the header text.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的ListView:自带一个刷新头(第0行),在顶部下拉松手后回调OnRefreshListener
 */
public class MyListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView refreshHeader;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    /**
     * Y of a press that started at the top, or -1 when no pull is being tracked.
     */
    private float downY = -1;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new TextView(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setPadding(0, 8, 0, 8);
        refreshHeader.setText("下拉刷新");
        // Added as not selectable; it counts in getHeaderViewsCount, so adapter positions are
        // offset by one.
        addHeaderView(refreshHeader, null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        refreshHeader.setText("下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press starting below the top stores -1, so that drag is ignored.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && !refreshing && refreshListener != null
                        && ev.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    refreshHeader.setText("正在刷新...");
                    refreshListener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        // Normal scrolling and clicks still go through the ListView.
        return super.onTouchEvent(ev);
    }
}
