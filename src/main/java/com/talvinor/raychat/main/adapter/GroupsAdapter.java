/*
 * Lists groups by name with the member count in parentheses, treating a null member list as 0. The
 * backing list can be swapped with updateAdapter or shortened with removeAdapter, and both redraw
 * the list.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.domain.XZGroupItem;

import java.util.List;

/**
 * 群聊列表:群名称和人数
 */
public class GroupsAdapter extends BaseAdapter {

    private Context context;
    private List<XZGroupItem> groups;

    public GroupsAdapter(Context context, List<XZGroupItem> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    /**
     * 超出范围时为null
     */
    @Override
    public XZGroupItem getItem(int position) {
        return position >= 0 && position < groups.size() ? groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 退出或解散后移除该群
     */
    public void removeAdapter(String groupid) {
        // Removes only the first group whose id matches. Groups with a null id are skipped, and a
        // null argument matches nothing because equals is called on the stored id. The list is
        // changed in place, so the caller's reference sees the removal as well.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroupid() != null && groups.get(i).getGroupid().equals(groupid)) {
                groups.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void updateAdapter(List<XZGroupItem> groups) {
        // Keeps the caller's list rather than a copy, so later removals change that list.
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_chat, parent, false);
        }
        XZGroupItem group = groups.get(position);
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(group.getName());
        ((TextView) convertView.findViewById(R.id.tv_group_num)).setText("(" + (group.getMembers() == null ? 0 : group.getMembers().size()) + ")");
        return convertView;
    }
}
