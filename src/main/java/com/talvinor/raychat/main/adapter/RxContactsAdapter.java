/*
 * Lists contacts with an avatar, the nickname, and a department-and-job line, with a letter header
 * above the first contact of each initial. The list must already be ordered by initial letter,
 * because a header shows only where the letter differs from the row before it.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.RayChatConstant;

import java.util.List;

/**
 * 联系人列表:按首字母分组显示头像、姓名、部门/职位
 */
public class RxContactsAdapter extends BaseAdapter {
    private Context context;
    private List<EaseUser> list;

    public RxContactsAdapter(Context context, List<EaseUser> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EaseUser getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_frequent_contact, parent, false);
            // The checkbox and remark of the shared row layout are hidden once, at inflation;
            // nothing here shows them again, so recycled rows keep them hidden.
            convertView.findViewById(R.id.cb_checked).setVisibility(View.GONE);
            convertView.findViewById(R.id.remark).setVisibility(View.GONE);
        }
        EaseUser user = list.get(position);
        TextView header = (TextView) convertView.findViewById(R.id.header);
        String letter = user.getInitialLetter();
        header.setText(letter);
        // Example: initials A, A, B show headers on rows 0 and 2. getInitialLetter must not be
        // null, since equals is called on it.
        header.setVisibility(position == 0 || !letter.equals(list.get(position - 1).getInitialLetter()) ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.name)).setText(user.getNickName());
        String dept = user.getDept() == null ? "" : user.getDept();
        String job = user.getJob() == null ? "" : user.getJob();
        ((TextView) convertView.findViewById(R.id.signature)).setText(dept.length() > 0 && job.length() > 0 ? dept + "/" + job : dept + job);
        Glide.with(context).load(RayChatConstant.URL_AVATAR + user.getAvatar())
                .placeholder(R.drawable.fx_default_useravatar).into((ImageView) convertView.findViewById(R.id.iv_local_avatar));
        return convertView;
    }
}
