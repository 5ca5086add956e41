/*
 * Shows notices held as fastjson JSONObjects, each row with its title, sm_time and a picture. The
 * picture is the imageStr URL when that key holds a non-empty value, otherwise the colorId
 * resource, which also serves as the placeholder while loading. getView hides the text tile and
 * shows the image in every row.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talvinor.raychat.R;
import com.talvinor.raychat.widget.RoundCornersImageView;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Resource id loaded by Glide as the fallback picture and placeholder, and read as a colour by
	 * setImageBackground.
	 */
	private int colorId;
	private List<JSONObject> mList;
	
	public NoticeListAdapter(Context mContext, List<JSONObject> mList, int colorId) {
		this.mContext = mContext;
		this.mList = mList;
		this.colorId = colorId;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_list, null);
			holder.item_notice_img = (RoundCornersImageView) convertView.findViewById(R.id.item_notice_img);
			holder.item_notice_title = (TextView) convertView.findViewById(R.id.item_notice_title);
			holder.item_notice_time = (TextView) convertView.findViewById(R.id.item_notice_time);
			holder.item_notice_tv = (TextView) convertView.findViewById(R.id.item_notice_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject jsonObject = mList.get(position);
		if (jsonObject != null) {
			holder.item_notice_title.setText(jsonObject.getString("title"));
			holder.item_notice_time.setText(jsonObject.getString("sm_time"));

			// Reset on every bind because rows are recycled and a reused view keeps what an
			// earlier row set.
			holder.item_notice_tv.setVisibility(View.GONE);
			holder.item_notice_img.setVisibility(View.VISIBLE);

			// An absent key, a null value and an empty string all fall back to colorId;
			// skipMemoryCache makes Glide bypass its memory cache on each load.
			if (jsonObject.containsKey("imageStr")) { //网络头像
				if (jsonObject.getString("imageStr") == null || "".equals(jsonObject.getString("imageStr"))) {

					Glide.with(mContext)
							.load(colorId)
							.skipMemoryCache(true)
							.placeholder(colorId)
							.into(holder.item_notice_img);
				} else {
					Glide.with(mContext)
							.load(jsonObject.getString("imageStr"))
							.skipMemoryCache(true)
							.placeholder(colorId)
							.into(holder.item_notice_img);
				}
			} else { // 颜色文字头像
				Glide.with(mContext)
						.load(colorId)
						.skipMemoryCache(true)
						.placeholder(colorId)
						.into(holder.item_notice_img);
			}
		}

		return convertView;
	}

	/**
	 * Swaps the image for a text tile showing the first character of title, or nothing when title
	 * is null or empty, on a rectangle background tinted with colorId; mutate keeps the tint from
	 * reaching other users of that drawable.
	 */
	private void setImageBackground(ImageView image, TextView tv, int colorId, String title) {
		tv.setVisibility(View.VISIBLE);
		image.setVisibility(View.GONE);

		String keyStr = "";
		if (title != null && !"".equals(title)) {
			keyStr = title.substring(0, 1);
		}
		tv.setText(keyStr);

		GradientDrawable drawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.bg_text_picture_rectangle).mutate();
		drawable.setColor(mContext.getResources().getColor(colorId));
		tv.setBackground(drawable);
	}

	class ViewHolder {
		private RoundCornersImageView item_notice_img;
		private TextView item_notice_title;
		private TextView item_notice_time;
		private TextView item_notice_tv;
	}
}
