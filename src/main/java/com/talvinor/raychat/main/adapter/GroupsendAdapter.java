/*
 * Lists contacts and groups as checkable rows for choosing message recipients, with letter section
 * headers and a text search. Tapping a row's name or check box flips the EaseUser's check flag and
 * moves its id between the caller's ischeck and isnotcheck lists, which the adapter shares rather
 * than copies. The rows live in list, which the filter rewrites in place, while allList is the
 * pool that searches match against. After a search with matches, notifyDataSetChanged copies the
 * shown rows back into allList, and every data change reports emptiness to the optional
 * Hasnodatalistener.
 */
package com.talvinor.raychat.main.adapter;

import android.annotation.SuppressLint;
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

public class GroupsendAdapter extends ArrayAdapter<EaseUser> {
	private Hasnodatalistener listerner;
	private Context context;
	/**
	 * Rows on screen; the constructor stores the caller's list itself, so setData1 and filtering
	 * also change that caller's list.
	 */
	private List<EaseUser> list = new ArrayList<EaseUser>();
	private List<EaseUser> tempList = new ArrayList<EaseUser>();
	/**
	 * Search pool; the filter holds this same object, so setData changes what later searches
	 * match.
	 */
	private List<EaseUser> allList = new ArrayList<EaseUser>();
	private String mText;
	/**
	 * Current trimmed query, null after the filter runs with an empty one; getView uses it to pick
	 * how names are drawn.
	 */
	private String select;
	/**
	 * True only while publishResults calls notifyDataSetChanged, letting that override tell a
	 * filter refresh from other refreshes.
	 */
	private boolean notiyfyByFilter;
	/**
	 * Ids the user has checked and unchecked; each tap keeps an id in at most one of the two
	 * lists.
	 */
	private List<String> ischeck = new ArrayList<>();
	private List<String> isnotcheck = new ArrayList<>();
	
	/**
	 * The ArrayAdapter base is given no items; getCount and getItem read list instead.
	 */
	public GroupsendAdapter(Context context, int resource, List<EaseUser> objects,List<EaseUser> allObjects,List<String> ischeck,List<String> isnotcheck) {
		super(context, resource);
		this.list = objects;
		this.ischeck =ischeck;
		this.isnotcheck =isnotcheck;
		this.context = context;
		this.allList.addAll(allObjects);
	}
	
	public void setData(ArrayList<EaseUser> easeUsers) {
		allList.clear();
		allList.addAll(easeUsers);
	}
	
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
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_send, null);
			viewholder = new ViewHolder();
			viewholder.box = (TextView) convertView
					.findViewById(R.id.cb_checked);
			viewholder.box.setVisibility(View.VISIBLE);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.headerView = (TextView) convertView.findViewById(R.id.header);
			viewholder.signature = (TextView) convertView.findViewById(R.id.signature);
			viewholder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_local_avatar);
			viewholder.remark = (TextView) convertView
					.findViewById(R.id.remark);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final EaseUser person = getItem(position);
		if (person != null) {
			// A header shows only on the first row whose initial matches this row's; with initials
			// A, A, B, rows 0 and 2 get headers.
			int selection = person.getInitialLetter().charAt(0);
			int positionForSelection = getPositionForSelection(selection);
			if (position == positionForSelection) {
				viewholder.headerView.setVisibility(View.VISIBLE);
				viewholder.headerView.setText(person.getInitialLetter());
			} else {
				viewholder.headerView.setVisibility(View.GONE);
			}
			
			if(person.isCheck()){
				updateSelectItem(viewholder.box, true);
			}else{
				updateSelectItem(viewholder.box, false);
			}
			// Type "1" marks an entry shown with a remark and with its name and box disabled, so
			// taps on them do nothing.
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
			
			final ViewHolder holder = viewholder;
			// Groups are keyed by hxid and other users by username. Checking adds the key to
			// ischeck and drops it from isnotcheck, unchecking does the reverse, and the contains
			// checks keep duplicates out.
			viewholder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final String username;
					if(person.isGroup()){
						username=person.getHxid();
					}else
						username=person.getUsername();
					if(!person.isCheck()){
						person.setCheck(true);
						if(!ischeck.contains(username))
							ischeck.add(username);
						if(isnotcheck.contains(username))
							isnotcheck.remove(username);
					}else{
						person.setCheck(false);
						if(!isnotcheck.contains(username))
							isnotcheck.add(username);
						if(ischeck.contains(username))
							ischeck.remove(username);
					}
					updateSelectItem(holder.box, person.isCheck());
					notifyDataSetChanged();
				}
			});
			
			// Same toggle as the name, so a tap on either part of the row has one effect.
			viewholder.box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final String username;
					if(person.isGroup())
						username=person.getHxid();
					else
						username=person.getUsername();
					if(!person.isCheck()){
						person.setCheck(true);
						if(!ischeck.contains(username))
							ischeck.add(username);
						if(isnotcheck.contains(username))
							isnotcheck.remove(username);
					}else{
						person.setCheck(false);
						if(!isnotcheck.contains(username))
							isnotcheck.add(username);
						if(ischeck.contains(username))
							ischeck.remove(username);
					}
					updateSelectItem(holder.box, person.isCheck());
					notifyDataSetChanged();
				}
			});
			
			// While a query is active EaseUserUtils fills the name and phone lines with the query
			// passed along; otherwise the nickname shows and the second line joins dept and job,
			// e.g. "Sales/Lead", or shows whichever one is set, or nothing.
			if(select!=null&&select.length()>0){
				String username;
				if(person.isGroup())
					username=person.getHxid();
				else
					username=person.getUsername();
				EaseUserUtils.setUserNick(username, viewholder.name,person,select);
				EaseUserUtils.setUserPhone(username, viewholder.signature, person, select);
			}else{
				viewholder.name.setText(person.getNickName());
				if((person.getDept()!=null&&!"".equals(person.getDept()))&&(person.getJob()!=null&&!"".equals(person.getJob()))){
					viewholder.signature.setText(person.getDept()+"/"+person.getJob());
				}else if(person.getDept()!=null&&!"".equals(person.getDept())){
					viewholder.signature.setText(person.getDept());
				}else if(person.getJob()!=null&&!"".equals(person.getJob())){
					viewholder.signature.setText(person.getJob());
				}else{
					viewholder.signature.setText("");
				}
			}


			//设置成员头像
			Glide.with(context)
					.load(RayChatConstant.URL_AVATAR + person.getAvatar())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.fx_default_useravatar)
					.into(viewholder.imageView);
		}
		return convertView;
	}

	@SuppressLint("NewApi")
	private void updateSelectItem(TextView tvOption, boolean select) {
		Drawable drawable = select ? context.getResources().getDrawable(R.drawable.umeng_update_btn_check_on_holo_light) : context.getResources().getDrawable(R.drawable.umeng_update_btn_check_off_holo_light);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvOption.setCompoundDrawables(drawable, null, null, null); // 设置左图标
	}
	
	class ViewHolder {  
		public ImageView imageView;  
		public TextView name;  
		public TextView signature;  
		public TextView dept;
		public TextView box;
		public TextView headerView;
		public TextView remark;
	}

	/**
	 * Returns the index of the first row whose upper-cased initial letter equals the given char
	 * code, or -1 when none does; getView compares this with the row's position.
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
	 * Only whether mList is null or empty matters; its items are never added. A non-empty one
	 * copies the rows into tempList and back, leaving them as they were, while an empty one
	 * appends the last such copy to the rows.
	 */
	public void updateAdapter(List<EaseUser> mList) {
		if(mList!=null&&mList.size()>0){
			tempList.clear();
			tempList.addAll(list);
			list.clear();
			list.addAll(tempList);
		}else{
			list.addAll(tempList);
		}
		notifyDataSetChanged();
	}
	
	private MyFilter myFilter;
	@Override
	public Filter getFilter() {
		// Made once and bound to list, so every search writes into the adapter's own rows.
		if (myFilter == null) {
			myFilter = new MyFilter(list);
		}
		return myFilter;
	}
	
	/**
	 * 内部类,实现搜索过滤
	 *
	 */
	protected class MyFilter extends Filter {
		/**
		 * userList is the adapter's list and allCopyList the adapter's allList, the same objects,
		 * not copies.
		 */
		List<EaseUser> userList = new ArrayList<EaseUser>();
		List<EaseUser> allCopyList = new ArrayList<EaseUser>();
		public MyFilter(List<EaseUser> myList) {
			this.userList = myList;
			allCopyList = allList;
		}

		@Override
		protected synchronized FilterResults performFiltering(
				CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (allCopyList == null) {
				allCopyList = new ArrayList<EaseUser>();
			}

			// An empty query clears select and returns a copy of the current rows, so publishing
			// it leaves them unchanged.
			if (prefix == null || prefix.length() == 0) {
				select = null;
				ArrayList<EaseUser> newValues = new ArrayList<EaseUser>(list);
				results.values = newValues;
				results.count = list.size();
			} else {
				String prefixString = prefix.toString().trim();
				select = prefixString;
				int count = allCopyList.size();

				final ArrayList<EaseUser> newValues = new ArrayList<EaseUser>();
				
				// Case-sensitive substring match on nickname, then dept, then job; the else-if
				// chain adds each user once even when several fields match, so for "Li" a user
				// with nickname "Li Wei" and dept "Li group" is added once.
				for (int i = 0; i < count; i++) {
					final EaseUser aUser = allCopyList.get(i);
					if (aUser.getNickName() != null && aUser.getNickName().contains(prefixString)) {
						newValues.add(aUser);
					}else if (aUser.getDept() != null && aUser.getDept().contains(prefixString)) {
						newValues.add(aUser);
					}else if (aUser.getJob() != null && aUser.getJob().contains(prefixString)) {
						newValues.add(aUser);
					}
				}
				

				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected synchronized void publishResults(CharSequence constraint,
				FilterResults results) {
			// Clears then refills the list that getView reads, so the rows become exactly the
			// results.
			userList.clear();
			if (results.values != null) {
				userList.addAll((List<EaseUser>) results.values);
			}

			// With matches, the flag makes notifyDataSetChanged copy them into allList when a
			// query is set, so the next query searches only these until setData resets the pool.
			// With none, the listener hears whether rows remain and the list is invalidated.
			if (results.count > 0) {
				notiyfyByFilter = true;
				notifyDataSetChanged();
				notiyfyByFilter = false;
			} else {
				if(list!=null&&list.size()>0){
					if(listerner!=null){
						listerner.showNoData(false);
					}
				}else{
					if(listerner!=null){
						listerner.showNoData(true);
					}
				}
				notifyDataSetInvalidated();
			}
		}

	}
	
	@Override
	public void notifyDataSetChanged(){
		if(list!=null&&list.size()>0){
			if(listerner!=null){
				listerner.showNoData(false);
			}
		}else{
			if(listerner!=null){
				listerner.showNoData(true);
			}
		}
		super.notifyDataSetChanged();
		if(notiyfyByFilter){
			if(select!=null&&select.length()>0){
				allList.clear();
				allList.addAll(list);
			}
		}
	}
	
	public void setOnHasnodatalistener(Hasnodatalistener listerner){
		this.listerner=listerner;
	}
	/**
	 * Callback that receives true when no rows are left and false otherwise.
	 */
	public interface Hasnodatalistener{
		public void showNoData(boolean hasNoData);
	}
	
}
