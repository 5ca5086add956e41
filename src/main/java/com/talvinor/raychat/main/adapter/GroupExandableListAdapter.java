/*
 * Shows groups as an expandable list. Each top row is an XZGroupItem with its name and member
 * count in parentheses, and its children are that group's members, shown by nickname in the same
 * row layout with the count field blanked. Counts and lookups read straight from the list given to
 * the constructor, and nothing here calls notifyDataSetChanged.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.hyphenate.easeui.domain.XZGroupMember;
import com.talvinor.raychat.R;
import com.talvinor.raychat.domain.XZGroupItem;

import java.util.List;

/**
 * 可展开的群列表:一级为群,二级为群成员
 */
public class GroupExandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<XZGroupItem> groups;

    public GroupExandableListAdapter(Context context, List<XZGroupItem> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group needs a non-null member list; calling size() on a null list throws here and
        // in getGroupView.
        return groups.get(groupPosition).getMembers().size();
    }

    @Override
    public XZGroupItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public XZGroupMember getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getMembers().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_chat, parent, false);
        }
        XZGroupItem group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(group.getName());
        ((TextView) convertView.findViewById(R.id.tv_group_num)).setText("(" + group.getMembers().size() + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_chat, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(getChild(groupPosition, childPosition).getNickName());
        ((TextView) convertView.findViewById(R.id.tv_group_num)).setText("");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child clicks for members.
        return true;
    }
}
