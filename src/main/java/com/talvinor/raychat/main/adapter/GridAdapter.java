/*
 * Fills a grid of group members, one cell per EaseUser with avatar, nickname and a delete mark
 * shown while isInDeleteMode is set. For groups whose type is not "0" it appends one extra add
 * cell, which opens OpenGroupChatActivity with the group id and every current member's username.
 * getCount and getView agree on where that cell sits: at index super.getCount(), just past the
 * last member.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.OpenGroupChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 群设置页的成员格子:头像和昵称,删除模式下显示删除标记
 */
public class GridAdapter extends ArrayAdapter<EaseUser> {

    /**
     * Public so the owning screen can switch it; only getView reads it, so the grid has to be
     * redrawn before a change shows.
     */
    public boolean isInDeleteMode;
    private String groupId;
    private String groupType;

    public GridAdapter(Context context, List<EaseUser> members, boolean isOwner, String groupId, String groupType) {
        super(context, 0, members);
        this.groupId = groupId;
        this.groupType = groupType;
    }

    /**
     * 普通群最后一格为添加成员,预置群由管理员维护
     */
    @Override
    public int getCount() {
        // Example: 5 members and type "1" give 6 cells, the sixth being the add cell, while type
        // "0" gives 5 and no add cell.
        return super.getCount() + ("0".equals(groupType) ? 0 : 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == super.getCount()) {
            View add = LayoutInflater.from(getContext()).inflate(R.layout.fx_item_grid_user, parent, false);
            // The tag marks this as the add cell, so getView inflates a new view instead of
            // rebinding it as a member row.
            add.setTag("add");
            ((TextView) add.findViewById(R.id.tv_nick)).setText("添加");
            ((ImageView) add.findViewById(R.id.iv_avatar)).setImageResource(R.drawable.fx_icon_add);
            add.findViewById(R.id.iv_delete).setVisibility(View.GONE);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // super.getCount() counts members only, so the loop stops before the add slot,
                    // where getItem would be out of range.
                    ArrayList<String> usernames = new ArrayList<String>();
                    for (int i = 0; i < GridAdapter.super.getCount(); i++) {
                        usernames.add(getItem(i).getUsername());
                    }
                    getContext().startActivity(new Intent(getContext(), OpenGroupChatActivity.class)
                            .putExtra("groupId", groupId).putStringArrayListExtra("usernames", usernames));
                }
            });
            return add;
        }
        // Tagged views are skipped, so a recycled add cell is replaced rather than reused for a
        // member.
        if (convertView == null || convertView.getTag() != null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fx_item_grid_user, parent, false);
        }
        EaseUser user = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_nick)).setText(user.getNickName() != null ? user.getNickName() : user.getUsername());
        convertView.findViewById(R.id.iv_delete).setVisibility(isInDeleteMode ? View.VISIBLE : View.GONE);
        Glide.with(getContext()).load(RayChatConstant.URL_AVATAR + user.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.fx_default_useravatar).into((ImageView) convertView.findViewById(R.id.iv_avatar));
        return convertView;
    }
}
