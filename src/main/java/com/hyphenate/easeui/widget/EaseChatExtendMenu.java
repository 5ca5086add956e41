/*
 * Grid of extension actions, four per row, built from items added at runtime. Each registration
 * adds a name resource, a drawable resource and an item id, plus its own listener at the same
 * index. A tap on cell N calls listener N with that cell's item id.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏"+"展开的菜单:拍照、图片、视频、文件等
 */
public class EaseChatExtendMenu extends GridView {

    /**
     * Each entry is {name string resource, top drawable resource, item id}; its index matches its
     * listener's index in listeners.
     */
    private final List<int[]> items = new ArrayList<int[]>();
    private final List<EaseChatExtendMenuItemClickListener> listeners = new ArrayList<EaseChatExtendMenuItemClickListener>();

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    public EaseChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                TextView item = new TextView(getContext());
                item.setGravity(Gravity.CENTER);
                item.setPadding(0, 16, 0, 16);
                item.setText(items.get(position)[0]);
                item.setCompoundDrawablesWithIntrinsicBounds(0, items.get(position)[1], 0, 0);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured per cell, so the listener and id used are the ones
                        // registered at that position.
                        listeners.get(position).onClick(items.get(position)[2], v);
                    }
                });
                return item;
            }
        });
    }

    /**
     * 添加一项
     */
    public void registerMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        // Adding to both lists together keeps their indices aligned; a repeated item id is allowed
        // and shows as a separate cell.
        items.add(new int[]{nameRes, drawableRes, itemId});
        listeners.add(listener);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }
}
