/*
 * Puts a two-column waterfall view in a ScrollView under a hidden "refreshing" header. Releasing
 * after a downward drag of more than 120 pixels at the top shows the header and calls onRefresh;
 * the same upward drag at the bottom calls onLoadMore. The header stays visible until stopRefresh.
 */
package com.talvinor.raychat.main.widget.pullwater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbMultiColumnAdapterView;

/**
 * 下拉刷新的瀑布流(两列):在顶部下拉松手时刷新,上拉到底松手时加载更多;
 * 刷新头算一项,点击的位置比适配器里的位置大1
 */
public class PullToRefreshWaterFallListView extends ScrollView {

    /**
     * Measured in raw pixels, not dp.
     */
    private static final int PULL_DISTANCE = 120;

    private TextView header;
    private AbMultiColumnAdapterView<ListAdapter> waterFall;
    private AbOnListViewListener listener;
    /**
     * -1 means no press is recorded; it is set on each press and cleared after each release.
     */
    private float downY = -1;

    public PullToRefreshWaterFallListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 24, 0, 24);
        header.setText("正在刷新...");
        header.setVisibility(View.GONE);
        content.addView(header);
        waterFall = new AbMultiColumnAdapterView<ListAdapter>(context, 2);
        content.addView(waterFall);
        addView(content);
    }

    public void setAdapter(ListAdapter adapter) {
        waterFall.setAdapter(adapter);
    }

    public void setAbOnListViewListener(AbOnListViewListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(final AbMultiColumnAdapterView.OnItemClickListener itemClickListener) {
        waterFall.setOnItemClickListener(new AbMultiColumnAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AbMultiColumnAdapterView<?> parent, View view, int position, long id) {
                // The header counts as an item, so adapter position 0 reaches the listener as 1.
                itemClickListener.onItemClick(parent, view, position + 1, id);
            }
        });
    }

    public void stopRefresh() {
        header.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here too, because a press that lands on a child may never reach
            // onTouchEvent as a down event.
            downY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0 && listener != null) {
            float pulled = ev.getY() - downY;
            // Example: pressing at y 100 and releasing at 260 gives 160, which is over 120, so a
            // refresh runs if the view is scrolled to the top.
            if (pulled > PULL_DISTANCE && getScrollY() == 0) {
                header.setVisibility(View.VISIBLE);
                listener.onRefresh();
            } else if (-pulled > PULL_DISTANCE && getScrollY() + getHeight() >= getChildAt(0).getHeight()) {
                listener.onLoadMore();
            }
            downY = -1;
        }
        return super.onTouchEvent(ev);
    }
}
