/*
 * Shows a selectable contact list with letter section headers and a text search, and records which
 * entries the user checks or unchecks. The displayed list and the two selection lists are held by
 * reference from the caller, so toggles made in getView land directly in the caller's ischeck and
 * isnotcheck lists, while allList is the adapter's own search source. MyFilter searches allList on
 * a worker thread and publishResults rewrites the displayed list in place. The overridden
 * notifyDataSetChanged reports emptiness to the Hasnodatalistener and, when a filter publish with
 * active search text calls it, replaces allList with the filtered rows, so the next search runs
 * over those rows.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.RayChatConstant;

import java.util.ArrayList;
import java.util.List;

public class OpenGroupChatAdapter extends ArrayAdapter<EaseUser> {

	/**
	 * Snapshot buffer used only by updateAdapter to copy the displayed rows.
	 */
	private List<EaseUser> tempList = new ArrayList<EaseUser>();
	private Context context;
	private String label;
	/**
	 * Search source for MyFilter, filled with a copy of the constructor argument; the filter holds
	 * this same list object, so setData and the refill in notifyDataSetChanged change what later
	 * searches see.
	 */
	private List<EaseUser> allList = new ArrayList<EaseUser>();
	/**
	 * True only while publishResults calls notifyDataSetChanged, which lets that call tell a
	 * filter publish apart from other refreshes.
	 */
	private boolean notiyfyByFilter;
	private MyFilter myFilter;
	/**
	 * Current trimmed search text set by performFiltering, or null after an empty search; getView
	 * switches name and subtitle rendering on it.
	 */
	private String select;
	/**
	 * Keys the user has checked (hxid for groups, username otherwise); replaced by the caller's
	 * list in the constructor.
	 */
	private List<String> ischeck = new ArrayList<String>();
	/**
	 * Keys the user has unchecked; each toggle moves a key into one of the two lists and out of
	 * the other.
	 */
	private List<String> isnotcheck = new ArrayList<String>();

	/**
	 * Told true when the displayed list is null or empty at a refresh, false otherwise.
	 */
	public interface Hasnodatalistener{
		public void showNoData(boolean show);
	}
	private Hasnodatalistener listerner;

	/**
	 * Displayed rows, held by reference so the caller's list, setData1 and MyFilter all edit the
	 * same object.
	 */
	private List<EaseUser> list;

	public OpenGroupChatAdapter(Context context, int textViewResourceId,
								List<EaseUser> list, List<EaseUser> allList, List<String> ischeck, List<String> isnotcheck) {
		// Nothing is passed to ArrayAdapter's own storage; getCount and getItem read list instead.
		super(context, textViewResourceId);
		this.list = list;
		this.ischeck = ischeck;
		this.isnotcheck = isnotcheck;
		this.context = context;
		this.allList.addAll(allList);
	}

	/**
	 * Replaces the search source only; the displayed rows stay as they are until a filter runs.
	 */
	public void setData(ArrayList<EaseUser> easeUsers) {
		allList.clear();
		allList.addAll(easeUsers);
	}

	/**
	 * Refills the displayed list in place without notifying.
	 */
	public void setData1(ArrayList<EaseUser> contactList) {
		list.clear();
		list.addAll(contactList);
	}

	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public EaseUser getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_send, null);
			viewholder = new ViewHolder();

			viewholder.box = (TextView) convertView.findViewById(R.id.cb_checked);
			viewholder.box.setVisibility(View.VISIBLE);

			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.headerView = (TextView) convertView.findViewById(R.id.header);

			viewholder.signature = (TextView) convertView.findViewById(R.id.signature);
			viewholder.imageView = (ImageView) convertView.findViewById(R.id.iv_local_avatar);
			viewholder.remark = (TextView) convertView.findViewById(R.id.remark);
			convertView.setTag(viewholder);
		}else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final EaseUser person = getItem(position);
		if (person != null) {
			// The header shows only on the first row whose initial letter matches this row's; e.g.
			// letters A, A, B give headers at positions 0 and 2 only.
			int selection = person.getInitialLetter().charAt(0);
			int positionForSection = getPositionForSelection(selection);
			if (position == positionForSection) {
				viewholder.headerView.setVisibility(View.VISIBLE);
				viewholder.headerView.setText(person.getInitialLetter());
			} else {
				viewholder.headerView.setVisibility(View.GONE);
			}
			// Recycled views keep the old drawable, so both states are set explicitly.
			if (person.isCheck()){
				updateSelectItem(viewholder.box, true);
			}else{
				updateSelectItem(viewholder.box, false);
			}
			final ViewHolder holder = viewholder;
			// Type "1" rows are labelled as address-book users and get a disabled name and box; a
			// disabled View does not run its click listener, so these rows cannot be toggled.
			if(person.getType()!=null&&!"".equals(person.getType())){
				if("1".equals(person.getType())){
					viewholder.remark.setVisibility(View.VISIBLE);

					viewholder.name.setEnabled(false);
					viewholder.box.setEnabled(false);
					viewholder.remark.setText("(通讯录用户)");
				}else{
					viewholder.remark.setVisibility(View.GONE);
					viewholder.name.setEnabled(true);
					viewholder.box.setEnabled(true);
				}
			}else{
				viewholder.remark.setVisibility(View.GONE);
				viewholder.name.setEnabled(true);
				viewholder.box.setEnabled(true);
			}
			// Tapping the name toggles exactly like the box: flip the item's check flag, move its
			// key between ischeck and isnotcheck without adding duplicates, then redraw.
			viewholder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String username;
					if(person.isGroup()){
						username = person.getHxid();
					}else {
						username = person.getUsername();
					}
					if (!person.isCheck()) {
						person.setCheck(true);
						if(!ischeck.contains(username)){
							ischeck.add(username);
						}
						if(isnotcheck.contains(username)){
							isnotcheck.remove(username);
						}
					}else {
						person.setCheck(false);
						if(!isnotcheck.contains(username)){
							isnotcheck.add(username);
						}
						if(ischeck.contains(username)){
							ischeck.remove(username);
						}
					}
					updateSelectItem(holder.box, person.isCheck());
					notifyDataSetChanged();
				}
			});
			viewholder.box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String username;
					if(person.isGroup()){
						username = person.getHxid();
					}else {
						username = person.getUsername();
					}
					if (!person.isCheck()) {
						person.setCheck(true);
						if(!ischeck.contains(username)){
							ischeck.add(username);
						}
						if(isnotcheck.contains(username)){
							isnotcheck.remove(username);
						}
					}else {
						person.setCheck(false);
						if(!isnotcheck.contains(username)){
							isnotcheck.add(username);
						}
						if(ischeck.contains(username)){
							ischeck.remove(username);
						}
					}
					updateSelectItem(holder.box, person.isCheck());
					notifyDataSetChanged();
				}
			});
			// During a search, name and subtitle are filled by EaseUserUtils with the search text;
			// otherwise the nickname and a department/job line are used.
			if(select!=null && select.length() > 0){
				String username;
				if(person.isGroup()){
					username = person.getHxid();
				}else {
					username = person.getUsername();
				}
				EaseUserUtils.setUserNick(username, viewholder.name, person,  select);
				EaseUserUtils.setUserPhone(username, viewholder.signature, person, select);
			}else{
				viewholder.name.setText(person.getNickName());
				// Both present gives "Dept/Job", either alone is shown by itself, and the empty
				// fallback clears text left from a recycled row.
				if(person.getDept()!=null&&!"".equals(person.getDept())&&
						person.getJob()!=null&&!"".equals(person.getJob())){
					viewholder.signature.setText(person.getDept()+"/"+person.getJob());
				}else if(person.getDept()!=null&&!"".equals(person.getDept())){
					viewholder.signature.setText(person.getDept());
				}else if(person.getJob()!=null&&!"".equals(person.getJob())){
					viewholder.signature.setText(person.getJob());
				}else {
					viewholder.signature.setText("");
				}
			}
			// The avatar field is appended to the URL_AVATAR prefix; the placeholder shows until
			// the load finishes.
			Glide.with(context).load(RayChatConstant.URL_AVATAR + person.getAvatar())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.fx_default_useravatar)
					.into(viewholder.imageView);
		}
		return convertView;
	}
	class ViewHolder {
		public TextView box,
				name, headerView, signature, remark, dept;
		public ImageView imageView;
	}
	/**
	 * Draws the on or off check image to the left of the text.
	 */
	private void updateSelectItem(TextView tvOption, boolean checked) {
		Drawable drawable;
		if (checked)
			drawable = context.getResources().getDrawable(
					R.drawable.umeng_update_btn_check_on_holo_light);
		else
			drawable = context.getResources().getDrawable(
					R.drawable.umeng_update_btn_check_off_holo_light);
		// setCompoundDrawables uses the drawable's bounds as given, so they are set here to the
		// image's minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvOption.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Returns the index of the first row whose upper-cased initial letter equals selection, or -1
	 * when none matches.
	 */
	public int getPositionForSelection(int selection) {

		for (int i = 0; i < list.size(); i++) {
			String Fpinyin = list.get(i).getInitialLetter();
			char first = Fpinyin.toUpperCase().charAt(0);
			if (first == selection) {
				return i;
			}
		}
		return -1;

	}

	/**
	 * The argument is only tested for size; its items are never read. A non-empty argument
	 * rebuilds list from a snapshot of itself in tempList, leaving the rows unchanged; an empty or
	 * null one appends the last snapshot to list.
	 */
	public void updateAdapter(List<EaseUser> list) {
		if (list != null && list.size() > 0 ) {
			tempList.clear();
			tempList.addAll(this.list);
			this.list.clear();
			this.list.addAll(tempList);
		}else {
			this.list.addAll(tempList);
		}
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// Created once over the displayed list, so publishResults writes into the rows getView
		// reads.
		if (myFilter == null) {
			myFilter = new MyFilter(list);
		}
		return myFilter;
	}
	@Override
	public void notifyDataSetChanged() {
		if (list != null && list.size() > 0) {
			if (listerner != null) {
				listerner.showNoData(false);
			}
		} else {
			if (listerner != null) {
				listerner.showNoData(true);
			}
		}
		super.notifyDataSetChanged();
		// Only for a filter publish with non-empty search text: allList, which is also the
		// filter's source, becomes the filtered rows, so a following search looks only within
		// them.
		if(notiyfyByFilter&& select != null && select.length() > 0){
			allList.clear();
			allList.addAll(list);
		}
	}

	public  void setOnHasnodatalistener(Hasnodatalistener Listener){
		this.listerner = Listener;
	}
	protected class MyFilter extends Filter {

		List<EaseUser> userList = new ArrayList<EaseUser>();
		List<EaseUser> allCopyList = new ArrayList<EaseUser>();

		public MyFilter(List<EaseUser> myList) {
			this.userList = myList;
			// allCopyList is allList itself, not a copy, so later changes to allList reach the
			// filter.
			this.allCopyList = allList;
		}

		@Override
		protected synchronized FilterResults performFiltering(
				CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (allCopyList == null)
				allCopyList = new ArrayList<EaseUser>();
			// An empty query copies the displayed list as it stands, which may still hold an
			// earlier filter's result rather than all of allList.
			if (prefix == null || prefix.length() == 0) {
				select = null;
				ArrayList<EaseUser> list = new ArrayList<EaseUser>(OpenGroupChatAdapter.this.list);
				results.values = list;
				results.count = OpenGroupChatAdapter.this.list.size();
			} else {
				String selectString = prefix.toString().trim();
				select = selectString;
				final int count = allCopyList.size();
				final ArrayList<EaseUser> newValues = new ArrayList<EaseUser>();
				//按name、dept或job模糊搜索
				for (int i = 0; i < count; i++) {
					final EaseUser user = allCopyList.get(i);

					// Matching is a case-sensitive substring test tried on nickname, then
					// department, then job; the else-if chain adds each user at most once, e.g.
					// query "ab" matches nickname "cab".
					if (user.getNickName() != null && user.getNickName().contains(selectString)) {
						newValues.add(user);
					} else if (user.getDept() != null && user.getDept().contains(selectString)) {
						newValues.add(user);
					} else if (user.getJob() != null && user.getJob().contains(selectString)) {
						newValues.add(user);
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected synchronized void publishResults(CharSequence constraint,
												   FilterResults results) {
			// userList is the adapter's displayed list, so it is emptied before the results are
			// copied in.
			userList.clear();
			if (results.values != null) {
				userList.addAll((List<EaseUser>) results.values);
			}
			// The flag is raised only around this call so notifyDataSetChanged copies the results
			// into allList.
			if (results.count > 0) {
				notiyfyByFilter = true;
				notifyDataSetChanged();
				notiyfyByFilter = false;
			} else {
				// Emptiness is judged from list as it now stands; invalidating instead of
				// notifying leaves allList untouched.
				if (list != null && list.size() > 0) {
					if (listerner != null) {
						listerner.showNoData(false);
					}
				} else {
					if (listerner != null) {
						listerner.showNoData(true);
					}
				}
				notifyDataSetInvalidated();
			}
		}
	}
}
