/*
 * Shows nearby places as rows with a title and a second line from the "lr" key, and puts a check
 * mark on rows whose "isShow" value is Boolean.TRUE. Rows are maps with Object keys, and getmList
 * returns the same list the adapter draws from.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvinor.raychat.R;

import java.util.List;
import java.util.Map;

/**
 * 发布社交圈时选择所在位置的列表:每行一个附近地点(title, lr),isShow为选中
 */
public class SocialPublishAddressAdaper extends BaseAdapter {
	private Context context;
	private List<Map<Object, Object>> mList;

	public SocialPublishAddressAdaper(Context context, List<Map<Object, Object>> mList) {
		this.context = context;
		this.mList = mList;
	}

	public List<Map<Object, Object>> getmList() {
		return mList;
	}

	public void updateAdapter(List<Map<Object, Object>> mList) {
		this.mList = mList;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_social_publish_address, parent, false);
		}
		Map<Object, Object> map = mList.get(position);
		((TextView) convertView.findViewById(R.id.item_address_title)).setText((String) map.get("title"));
		((TextView) convertView.findViewById(R.id.item_address_lr)).setText((String) map.get("lr"));
		// Any value other than Boolean.TRUE, including a missing key or the string "true", hides
		// the mark; INVISIBLE keeps its space so rows stay aligned.
		convertView.findViewById(R.id.item_address_check).setVisibility(
				Boolean.TRUE.equals(map.get("isShow")) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
