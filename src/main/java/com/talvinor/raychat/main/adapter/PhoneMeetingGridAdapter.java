/*
 * Backs a meeting-member grid of avatar tiles that open a member's details, plus, when the current
 * user created the meeting, a trailing add tile and delete badges on member tiles. The member list
 * is sorted in place in the constructor and shared with the caller through getList; add and delete
 * taps are handed to the hosting MeetingPhoneActivity, which must be the context passed in.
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.domain.MeetingMember;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.MeetingPhoneActivity;
import com.talvinor.raychat.main.activity.UserDetailsActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoneMeetingGridAdapter extends BaseAdapter {

	private Context context;
	private List<MeetingMember> users;
	/**
	 * True only when a non-empty creator equals the current user; it adds the trailing add tile
	 * and shows delete badges.
	 */
	private boolean isShow;

	public PhoneMeetingGridAdapter(Context context, List<MeetingMember> list, String creater) {
		this.users = list;
		this.context = context;
		// Sorts the caller's list itself by name in descending order, e.g. "Al", "Bo" becomes
		// "Bo", "Al"; a null name makes compareTo throw.
		Collections.sort(users, new Comparator<MeetingMember>() {
			@Override
				public int compare(MeetingMember object1, MeetingMember object2) {
				String va = object1.getName();
				String vb = object2.getName();
				int result = vb.compareTo(va);
				return result;
			}
		});
		// A null or empty creator leaves isShow at its default false.
		if (creater != null && !"".equals(creater)) {
			if (RayChatHelper.getInstance().getCurrentUsernName().equals(creater)) {
				isShow = true;
			} else {
				isShow = false;
			}
		}
	}

	public List<MeetingMember> getList() {
		return users;
	}

	@Override
	public int getCount() {
		// E.g. 3 members with isShow gives 4 cells, the last being the add tile.
		return isShow ? users.size() + 1 : users.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fx_item_grid_user, null);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
			holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isShow) {
			// The add tile hides the nick and delete views, so member tiles set them visible again
			// when they reuse that view.
			if (position == getCount() - 1) {
				Glide.with(context).load(R.drawable.fx_icon_add).into(holder.ivAvatar);
				holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addMeetingMembers();
					}
				});
				holder.ivDelete.setVisibility(View.GONE);
				holder.tvNick.setVisibility(View.GONE);
			} else {
				final MeetingMember user = users.get(position);
				if (user != null) {
					holder.tvNick.setVisibility(View.VISIBLE);
					holder.tvNick.setText(user.getName());
					String avatar = RayChatConstant.URL_AVATAR + user.getAvatar();
					Glide.with(context).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar).into(holder.ivAvatar);
					// Opens the member's details, passing their raydaid under the "raydaid" extra.
					holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(context, UserDetailsActivity.class)
									.putExtra("raydaid", user.getRaydaid()));
						}
					});
					if (isShow) {
						holder.ivDelete.setVisibility(View.VISIBLE);
					} else {
						holder.ivDelete.setVisibility(View.GONE);
					}
					holder.ivDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteMeetingMember(user);
						}
					});
				}
			}
		} else {
			// Without creator rights the delete badge is hidden, so only avatar taps act.
			final MeetingMember user = users.get(position);
			if (user != null) {
				holder.tvNick.setText(user.getName());
				String avatar = RayChatConstant.URL_AVATAR + user.getAvatar();
				Glide.with(context).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.fx_default_useravatar).into(holder.ivAvatar);
				holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, UserDetailsActivity.class)
								.putExtra("raydaid", user.getRaydaid()));
					}
				});
				if (isShow) {
					holder.ivDelete.setVisibility(View.VISIBLE);
				} else {
					holder.ivDelete.setVisibility(View.GONE);
				}
				holder.ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteMeetingMember(user);
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Casts the context, so the adapter must be built with a MeetingPhoneActivity.
	 */
	private void addMeetingMembers() {
		((MeetingPhoneActivity)context).addMeetingMembers();
	}

	private void deleteMeetingMember(MeetingMember user) {
		// A member whose raydaid matches the current user cannot be removed; a toast says so and
		// the activity is not called.
		if (RayChatHelper.getInstance().getCurrentUsernName().equals(user.getRaydaid())) {
			Toast.makeText(context, "当前自己不能删除", Toast.LENGTH_SHORT).show();
		} else {
			((MeetingPhoneActivity) context).deleteMeetingMember(user);
		}
	}

	/**
	 * Holds a tile's views, stored as the view tag for reuse.
	 */
	private static class ViewHolder {
		private ImageView ivAvatar;
		private ImageView ivDelete;
		private TextView tvNick;
	}

}
