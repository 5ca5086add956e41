/*
 * Shows a list of BumenInfo records, one inflated bumen_item row per entry, with only the getBumen
 * text displayed. The adapter keeps the caller's list reference, so counts and rows follow that
 * list as it stands when the list view asks.
 */
package com.talvinor.raychat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.domain.BumenInfo;

import java.util.List;

public class BumenAdapter extends BaseAdapter {
	List<BumenInfo> bumenInfos;
	Context context;
	
	public BumenAdapter(List<BumenInfo> bumenInfos,Context context){
		this.bumenInfos = bumenInfos;
		this.context = context;
	}

	@Override
	public int getCount() {
		return bumenInfos.size();
	}

	@Override
	public BumenInfo getItem(int position) {
		return bumenInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.bumen_item, null);
		TextView textView = (TextView) v.findViewById(R.id.bumen_name);
		// Reads the shared list directly, so position must lie within 0 to size-1.
		BumenInfo info = getItem(position);
		textView.setText(info.getBumen());
		return v;
	}
	
	

}
