/*
 * Shows video meeting members in a grid, each with an avatar and a name. The constructor sorts the
 * given list in place by name in reverse order, and every method reads that list. Tapping an
 * avatar opens `UserDetailsActivity` for that member.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvinor.raychat.R;
import com.talvinor.raychat.domain.MeetingMember;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.UserDetailsActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoMeetingGridAdapter extends BaseAdapter {
	private List<MeetingMember> users;
	private Context context;
	public VideoMeetingGridAdapter(Context context,List<MeetingMember> users){
		this.users = users;
		this.context = context;
		// Sorts the caller's list in place, in descending order of name, because the comparison is
		// `valB.compareTo(valA)`. For example, "Ann" and "Bob" end up as Bob then Ann. Ordering is
		// case-sensitive.
		Collections.sort(this.users, new Comparator<MeetingMember>() {

			@Override
			public int compare(MeetingMember a, MeetingMember b) {
				String valA = a.getName();
				String valB = b.getName();
				int flag = valB.compareTo(valA);
				return flag;
			}
		});
	}
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fx_item_grid_user, null);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MeetingMember user = users.get(position);
		holder.tvNick.setText(user.getName());
        String avatar = RayChatConstant.URL_AVATAR + user.getAvatar();
        Glide.with(context).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.fx_default_useravatar).into(holder.ivAvatar);
		// Hides the delete icon with `INVISIBLE` rather than `GONE`, so the cell keeps the same
		// layout as cells that show it.
		convertView.findViewById(R.id.iv_delete).setVisibility(View.INVISIBLE);
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the member's raydaid under the extra key "raydaid". This starts the
				// activity from the adapter's own context.
				context.startActivity(new Intent(context,
						UserDetailsActivity.class)
						.putExtra("raydaid",user.getRaydaid()));
			}
		});
		return convertView;
	}

	private static class ViewHolder{
		private ImageView ivAvatar;
		private TextView tvNick;
	}
}
