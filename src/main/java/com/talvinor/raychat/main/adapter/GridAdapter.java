package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovel.easeui.domain.EaseUser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.RayChatConstant;

import java.util.List;

/**
 * 群设置页的成员格子:头像和昵称,删除模式下显示删除标记
 */
public class GridAdapter extends ArrayAdapter<EaseUser> {

    public boolean isInDeleteMode;

    public GridAdapter(Context context, List<EaseUser> members, boolean isOwner, String groupId, String groupType) {
        super(context, 0, members);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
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
