// Stand-in for the AndBase (com.ab) library's multi-column (waterfall) adapter view; the library can't be had.
package com.ab.view.pullview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Lays the adapter's views out in columns, each view under the shortest column so far, and
 * tells a click with the view's adapter position.
 */
public class AbMultiColumnAdapterView<T extends ListAdapter> extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(AbMultiColumnAdapterView<?> parent, View view, int position, long id);
    }

    private final LinearLayout[] columns;
    private T adapter;
    private OnItemClickListener listener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public AbMultiColumnAdapterView(Context context, int columnCount) {
        super(context);
        columns = new LinearLayout[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(VERTICAL);
            addView(columns[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setAdapter(T adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void fill() {
        int[] heights = new int[columns.length];
        int width = getWidth() > 0 ? getWidth() / columns.length : getResources().getDisplayMetrics().widthPixels / columns.length;
        for (LinearLayout column : columns) column.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            int shortest = 0;
            for (int c = 1; c < columns.length; c++) if (heights[c] < heights[shortest]) shortest = c;
            final View view = adapter.getView(i, null, columns[shortest]);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heights[shortest] += view.getMeasuredHeight();
            columns[shortest].addView(view);
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(AbMultiColumnAdapterView.this, view, position, adapter.getItemId(position));
                }
            });
        }
    }
}
