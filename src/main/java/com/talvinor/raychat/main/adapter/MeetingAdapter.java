/*
 * Shows meetings as rows with a name, a member count and description line, a status label, and a
 * round badge holding the name's first character. The badge colour comes from the first pinyin
 * letter of that character. The adapter keeps the caller's list and mutates it in removeAdapter
 * and updateAdapter before refreshing.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.domain.Meeting;
import com.talvinor.raychat.utils.ColorUtil;
import com.talvinor.raychat.utils.ToPinYin;

import java.util.ArrayList;
import java.util.List;

import org.zoolu.tools.Random;

import weiweiwang.github.search.utils.StringUtils;

public class MeetingAdapter extends BaseAdapter {
	private Context context;
	private List<Meeting> meetingList = new ArrayList<>();
	private LayoutInflater inflater;

	public MeetingAdapter(Context context, List<Meeting> meetingList) {
		this.context = context;
		this.meetingList = meetingList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return meetingList.size();
	}

	@Override
	public Meeting getItem(int position) {
		return  meetingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.fx_activity_meetings, parent, false);
			holder 					 = new ViewHolder();
			holder.tv_meeting_name   = (TextView) convertView.findViewById(R.id.tv_meeting_name);
			holder.tv_meeting_desc   = (TextView) convertView.findViewById(R.id.tv_meeting_desc);
			holder.tv_meeting_status = (TextView) convertView.findViewById(R.id.tv_meeting_status);
			holder.tv_bg_text 		 = (TextView) convertView.findViewById(R.id.tv_bg_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Meeting meeting = meetingList.get(position);
		if(meeting != null) {
			holder.tv_meeting_name.setText(meeting.getName()); //会议名称
			//当前会议人数，描述
			String des = "";
			// A meeting with an id shows its member count, e.g. 3 members and description "weekly"
			// give "3人 | weekly"; one without an id shows only its description.
			if(StringUtils.isNotEmpty(meeting.getId())) {
				des = meeting.getMembers().size() + "人";
				if(StringUtils.isNotEmpty(meeting.getDesc())) {
					des = des + " | " + meeting.getDesc();
				}
			} else {
				des = meeting.getDesc();
			}

			holder.tv_meeting_desc.setText(des);

			//根据会议状态判断看是否进行中,是否展示真实的状态（已结束）
			String status = "进行中";
			// The label is shown only for a video meeting that has a meeting number; otherwise its
			// status text is set but hidden.
			if(meeting.isVideoMeeting() && StringUtils.isNotEmpty(meeting.getMeetingNo())){
				holder.tv_meeting_status.setText(status);//设置文字状态
				holder.tv_meeting_status.setVisibility(View.VISIBLE);
			} else {
				holder.tv_meeting_status.setText(meeting.getStatus());//设置文字状态
				holder.tv_meeting_status.setVisibility(View.GONE);
			}

			//截取会议室首字，展示
			String substring = meeting.getName().substring(0, 1);
			// The badge text is the first character of the name, so the name must not be empty.
			holder.tv_bg_text.setText(substring);

			//获取汉字，并获取颜色值
			String pinYin = "";
			// Any conversion failure is ignored and leaves pinYin empty.
			try {
				pinYin = ToPinYin.getPinYin(substring);
			} catch (Exception e) { }

			// The letter's char code minus 97 maps "a" to 0 and "c" to 2, while codes below 97
			// stay as they are. An empty pinyin uses Random.nextInt() instead, and a negative
			// result leaves the background untouched.
			int color = StringUtils.isEmpty(pinYin) ? Random.nextInt() : pinYin.substring(0, 1).toLowerCase().charAt(0);
			if(color >= 97){
				color -= 97;
			}

			if(color >= 0){
				// mutate gives this row its own drawable state, so setting its colour does not
				// recolour other badges built from the same resource.
				GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
				drawable.setColor(context.getResources().getColor(ColorUtil.getColor(color)));
				holder.tv_bg_text.setBackground(drawable);
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView tv_meeting_name;
		TextView tv_meeting_desc;
		TextView tv_meeting_status;
		TextView tv_bg_text;
	}

	public void removeAdapter(String meetingId) {
		// Removes only the first meeting with the id; breaking right after the removal stops the
		// for-each from stepping on the changed list, which would throw
		// ConcurrentModificationException.
		for (Meeting buffer : meetingList) {
			if (null != buffer && buffer.getId().equals(meetingId)) {
				meetingList.remove(buffer);
				break;
			}

		}
		notifyDataSetChanged();
	}

	public void updateAdapter(List<Meeting> list){

		// Copies the input first, so passing the adapter's own list still works instead of being
		// emptied by clear.
		List<Meeting> mMeetingList = new ArrayList<>();
		mMeetingList.addAll(list);

		meetingList.clear();
		meetingList.addAll(mMeetingList);
		notifyDataSetChanged();
	};
}
