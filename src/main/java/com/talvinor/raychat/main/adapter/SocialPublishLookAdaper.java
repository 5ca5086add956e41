/*
 * Lists selectable options, with one row per entry. Each entry is a list of strings: a name, an
 * explanation, and a flag where "1" shows a check mark. `updateAdapter` replaces the contents of
 * the same list object it holds and then redraws.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinor.raychat.R;

import java.util.ArrayList;
import java.util.List;

public class SocialPublishLookAdaper extends BaseAdapter {
    private Context context;
    /**
     * Held by reference. `getmList` returns this same live list, and `updateAdapter` rewrites it
     * in place.
     */
    private List<List<String>> mList;

    public SocialPublishLookAdaper(Context context, List<List<String>> vals) {
        this.context = context;
        this.mList = vals;
    }

    public List<List<String>> getmList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_social_publish_look, null);
            holder.item_social_publish_name = (TextView) convertView.findViewById(R.id.item_social_publish_name);
            holder.item_social_publish_explain = (TextView) convertView.findViewById(R.id.item_social_publish_explain);
            holder.item_social_publish_check = (ImageView) convertView.findViewById(R.id.item_social_publish_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        List<String> strs = mList.get(position);
        // A non-empty entry must have at least three strings: index 0 is the name, 1 the
        // explanation and 2 the check flag. An empty or null entry leaves the recycled row's old
        // text in place.
        if (strs != null && strs.size() > 0) {
            holder.item_social_publish_name.setText(strs.get(0));
            holder.item_social_publish_explain.setText(strs.get(1));
            if ("1".equals(strs.get(2))) {
                holder.item_social_publish_check.setVisibility(View.VISIBLE);
            } else {
                holder.item_social_publish_check.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    /**
     * 修改数据
     */
    public void updateAdapter(List<List<String>> vals) {
        // Copying first means that passing the held list itself still works after `clear`. An
        // empty `vals` leaves the current data and display unchanged.
        List<List<String>> mtempList = new ArrayList<List<String>>();
        mtempList.addAll(vals);
        if (mtempList.size() > 0) {
            this.mList.clear();
            this.mList.addAll(mtempList);
            this.notifyDataSetChanged();
        }
    }

    class ViewHolder {
        TextView item_social_publish_name;
        TextView item_social_publish_explain;
        ImageView item_social_publish_check;
    }

}
