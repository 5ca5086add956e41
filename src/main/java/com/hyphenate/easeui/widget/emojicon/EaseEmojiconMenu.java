/*
 * Flattens the given emoji groups into one list, or uses the default set when no groups are given.
 * A null entry is appended to stand for the delete cell, and the list is shown as a seven-column
 * grid of text cells. The same list backs both the adapter and the click handler, so a clicked
 * position maps straight to its emoji or to the delete action. Either is passed to the listener
 * held by the base class.
 */
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 表情菜单:各组表情排成一格一个,最后一格删除
 */
public class EaseEmojiconMenu extends EaseEmojiconMenuBase {

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param groups 为null时用默认表情
     */
    public void init(List<EaseEmojiconGroupEntity> groups) {
        final List<EaseEmojicon> emojicons = new ArrayList<EaseEmojicon>();
        if (groups == null) {
            emojicons.addAll(Arrays.asList(EaseDefaultEmojiconDatas.getData()));
        } else {
            for (EaseEmojiconGroupEntity group : groups) {
                emojicons.addAll(group.getEmojiconList());
            }
        }
        // This null sentinel is always the last cell; getView and the click handler both treat
        // null as delete.
        emojicons.add(null);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(7);
        // Resource id 0 is never used, because getView is overridden and builds every cell itself.
        grid.setAdapter(new ArrayAdapter<EaseEmojicon>(getContext(), 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(22);
                EaseEmojicon emojicon = getItem(position);
                // Normal-type emoji show their emoji text; any other type falls back to its name.
                cell.setText(emojicon == null ? "⌫" : emojicon.getType() == EaseEmojicon.Type.NORMAL ? emojicon.getEmojiText() : emojicon.getName());
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at click time, so one set after init still receives clicks.
                if (listener == null) {
                    return;
                }
                if (emojicons.get(position) == null) {
                    listener.onDeleteImageClicked();
                } else {
                    listener.onExpressionClicked(emojicons.get(position));
                }
            }
        });
        // Clears any earlier grid, so calling init again replaces the grid instead of stacking a
        // second one.
        removeAllViews();
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
