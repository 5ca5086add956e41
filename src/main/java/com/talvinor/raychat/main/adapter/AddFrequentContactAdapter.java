/*
 * Lists contacts for picking frequent contacts, with letter section headers, a check toggle on
 * each row and text search. The shown rows live in list, which the constructor takes by reference,
 * while allList is the pool that MyFilter searches. setData and setData1 refill these lists in
 * place, so MyFilter, which holds the same list objects, keeps seeing them. Tapping a row's name
 * or check box flips the user's check flag and moves its id between the caller's ischeck and
 * isnotcheck lists. A search stores its query in select, which getView uses when rendering, and
 * every refresh reports the empty state to the Hasnodatalistener.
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

public class AddFrequentContactAdapter extends ArrayAdapter<EaseUser> {

	private Context context;
	/**
	 * Rows currently shown; the constructor replaces this with the caller's list, which setData1,
	 * updateAdapter and MyFilter afterwards change in place.
	 */
	private List<EaseUser> list = new ArrayList<EaseUser>();
	/**
	 * Current search text, or null when no search is active; MyFilter.performFiltering sets it.
	 */
	private String select;
	private MyFilter myFilter;
	/**
	 * True only while MyFilter.publishResults calls notifyDataSetChanged; in that call the
	 * filtered rows are copied into allList.
	 */
	private boolean notiyfyByFilter;
	/**
	 * Snapshot of list that is kept between updateAdapter calls.
	 */
	private List<EaseUser> tempList = new ArrayList<EaseUser>();
	/**
	 * Search pool for MyFilter; the constructor and setData fill it by copying, and it is narrowed
	 * to the shown rows after each search that finds matches.
	 */
	private List<EaseUser> allList = new ArrayList<EaseUser>();
    /**
     * Ids of users ticked and unticked here; these are the caller's own lists, and each toggle
     * adds the id to one list and removes it from the other.
     */
    private  List<String> ischeck = new ArrayList<String>();
    private  List<String> isnotcheck = new ArrayList<String>();
    private String searchKey;
	private Hasnodatalistener listerner;

	public void setData(ArrayList<EaseUser> easeUsers) {
		// Cleared and refilled rather than reassigned, because MyFilter holds a reference to this
		// same list object.
		allList.clear();
		allList.addAll(easeUsers);
	}

	public void setData1(ArrayList<EaseUser> contactList) {
		// Same in-place refill as setData, so getView and MyFilter keep working on the same list
		// object.
		list.clear();
		list.addAll(contactList);
	}

	public AddFrequentContactAdapter(Context context, int resource,
									 List<EaseUser> list, List<EaseUser> allList, List<String> ischeck ,List<String> isnotcheck) {
		// No objects are passed to ArrayAdapter, so its own storage stays empty; getCount and
		// getItem are overridden to serve list instead.
		super(context, resource);
		this.list = list;
        this.ischeck = ischeck;
        this.isnotcheck = isnotcheck;
		this.context = context;
		// allList receives a copy, whereas list, ischeck and isnotcheck are the caller's objects.
		this.allList.addAll(allList);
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
		final ViewHolder viewholder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_add_frequent_contact, null);
			viewholder = new ViewHolder();
			viewholder.box = (TextView) convertView
					.findViewById(R.id.cb_checked);
            viewholder.box.setVisibility(View.VISIBLE);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.headerView = (TextView) convertView
					.findViewById(R.id.header);

			viewholder.signature = (TextView) convertView
					.findViewById(R.id.signature);

			viewholder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_local_avatar);

			viewholder.remark = (TextView) convertView
					.findViewById(R.id.remark);

			// The holder is stored on the row view so that recycled views skip the findViewById
			// lookups.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final EaseUser person = getItem(position);
		if (person != null) {
			// A row shows the letter header only when it is the first row with that initial; for
			// example, initials A, A, B give headers at rows 0 and 2, and none at row 1, where
			// getPositionForSelection returns 0.
			int selection = person.getInitialLetter().charAt(0);
			int positionForSelection = getPositionForSelection(selection);
			if (position == positionForSelection) {
				viewholder.headerView.setVisibility(View.VISIBLE);
				viewholder.headerView.setText(person.getInitialLetter());
			} else {
				viewholder.headerView.setVisibility(View.GONE);
			}

			// The tick icon is set on every bind because a recycled row view still carries the
			// previous row's drawable.
			if(person.isCheck()){
				updateSelectItem(viewholder.box, true);
			}else{
				updateSelectItem(viewholder.box, false);
			}

			if(person.getType() != null && !"".equals(person.getType())){
				// Type 1 marks an address-book user: the remark label is shown, and the name and
				// box are disabled so that taps on them do not reach the toggle listeners.
				if("1".equals(person.getType())){
					// 通讯录用户显示备注且不可选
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
				 // Every other type, null or empty included, hides the remark and re-enables the
				 // row, which a recycled view needs after showing a type 1 row.
				 viewholder.remark.setVisibility(View.GONE);
				 viewholder.name.setEnabled(true);
				 viewholder.box.setEnabled(true);
				 }
			final ViewHolder holder = viewholder;
			viewholder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                     // Groups are tracked by hxid and single users by username, so the id lists
                     // hold whichever of the two applies.
                     String username = null;
                    if (person.isGroup()) {
                        username = person.getHxid();
                    } else {
                        username = person.getUsername();
                    }
					// The flag is toggled on the EaseUser itself, so the choice survives scrolling
					// and rebinding; the contains checks keep each id from being added twice.
					if (!person.isCheck()) {
						person.setCheck(true);
                        if (!ischeck.contains(username)) {
                            ischeck.add(username);
                        }
                        if (isnotcheck.contains(username)) {
                            isnotcheck.remove(username);
                        }
					} else {
						person.setCheck(false);
                        if (!isnotcheck.contains(username)) {
                            isnotcheck.add(username);
                        }
                        if (ischeck.contains(username)) {
                            ischeck.remove(username);
                        }
					}
					updateSelectItem(holder.box, person.isCheck());
					// The overridden notifyDataSetChanged also updates the empty-state listener.
					notifyDataSetChanged();
				}
			});

			// Tapping the check box does exactly what tapping the name does.
			viewholder.box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    String username = null;
                    if (person.isGroup()) {
                        username = person.getHxid();
                    } else {
                        username = person.getUsername();
                    }
					if (!person.isCheck()) {
						person.setCheck(true);
                        if (!ischeck.contains(username)) {
                            ischeck.add(username);
                        }
                        if (isnotcheck.contains(username)) {
                            isnotcheck.remove(username);
                        }
					} else {
						person.setCheck(false);
                        if (!isnotcheck.contains(username)) {
                            isnotcheck.add(username);
                        }
                        if (ischeck.contains(username)) {
                            ischeck.remove(username);
                        }
					}
					updateSelectItem(holder.box, person.isCheck());
					notifyDataSetChanged();
				}
			});
			// With an active search, the name and phone text come from EaseUserUtils, which also
			// gets the query; otherwise the name is the nickname and the second line is dept/job,
			// either one alone, or empty.
			if (select != null && select.length() > 0) {
                String username = null;
				if (person.isGroup()) {
					username = person.getHxid();
				} else {
					username = person.getUsername();
				}
				EaseUserUtils.setUserNick(username, viewholder.name, person, select);
				EaseUserUtils.setUserPhone(username, viewholder.signature, person,  select);
			} else {
				viewholder.name.setText(person.getNickName());
                if ((person.getDept() != null && !"".equals(person.getDept())) && (person.getJob() != null && !"".equals(person.getJob()))) {
                    viewholder.signature.setText(person.getDept() + "/" + person.getJob());
                } else if (person.getDept() != null && !"".equals(person.getDept())) {
                    viewholder.signature.setText(person.getDept());
                } else if (person.getJob() != null && !"".equals(person.getJob())) {
                    viewholder.signature.setText(person.getJob());
                } else {
                    viewholder.signature.setText("");
                }
			}
			// The avatar path is appended to the fixed avatar base URL, and the default avatar
			// shows while Glide loads it.
			Glide.with(context).load(RayChatConstant.URL_AVATAR + person.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.fx_default_useravatar).into(viewholder.imageView);
		}

		return convertView;
	}

	private void updateSelectItem(TextView tvOption, boolean select) {
		Drawable drawable = null;
		if (select) {
			drawable = context.getResources().getDrawable(R.drawable.umeng_update_btn_check_on_holo_light);
		} else {
			drawable = context.getResources().getDrawable(R.drawable.umeng_update_btn_check_off_holo_light);
		}
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
		// minimum size first; with empty bounds the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		tvOption.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Scans list from the top and returns the first index whose upper-cased initial letter equals
	 * the given character code, or -1 if none does; it runs once per bound row.
	 */
	public int getPositionForSelection(int sectionIndex) {
		for (int i = 0; i < list.size(); i++) {
			String sortStr = list.get(i).getInitialLetter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	public void updateAdapter(List<EaseUser> list) {
		// With a non-empty argument, list is copied into tempList and rebuilt from that copy, and
		// the argument's own contents are not used; with null or empty, the last copy is appended
		// to list.
		if (list != null&&list.size()>0) {
			tempList.clear();
			tempList.addAll(this.list);
			this.list.clear();
			this.list.addAll(tempList);
		}else
			this.list.addAll(tempList);

		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// The filter is created once and bound to the list object of that moment; later refills
		// still reach it because they change that same object.
		if (myFilter == null) {
			myFilter = new MyFilter(list);
		}
		return myFilter;
	}

	class ViewHolder {
		public TextView remark;
		public TextView box;
		public ImageView imageView;
		public TextView name;
		public TextView headerView;
		public TextView signature;
		public TextView dept;

	}
	
	public void notifyDataSetChanged() {
		//监听adapter数据更新
		if(list != null&&list.size()>0){
			if (listerner != null)
				listerner.showNoData(false);
		}else{
			if (listerner != null)
				listerner.showNoData(true);
		}
		super.notifyDataSetChanged();
		// After a refresh from a search with matches, allList is replaced by the shown rows, so
		// the next search looks only within those results until setData refills allList.
		if (notiyfyByFilter && select!=null && select.length()>0) {
			allList.clear();
			allList.addAll(list);
		}
	}
	public void setOnHasnodatalistener(Hasnodatalistener listerner) {
		this.listerner =  listerner;
	}
	
	/**
	 * Receives true when list is empty and false otherwise, on every refresh and whenever a search
	 * finds nothing.
	 */
	public interface Hasnodatalistener
	{
		public void showNoData(boolean isNoData);
	}
	
	protected class MyFilter extends Filter {
		List<EaseUser> userList = new ArrayList<EaseUser>();
		List<EaseUser> allCopyList = new ArrayList<EaseUser>();
		public MyFilter(List<EaseUser> myList) {
			this.userList = myList;
			// allCopyList is the adapter's allList object, not a copy, so setData and the
			// narrowing in notifyDataSetChanged change what is searched.
			this.allCopyList = allList;
		}
		

		/**
		 * Runs on the Filter's worker thread; a null or empty query clears select and returns
		 * every row currently in list.
		 */
		@Override
		protected synchronized FilterResults performFiltering(
				CharSequence prefix) {
			FilterResults results = new FilterResults();
			if(allCopyList == null){
				allCopyList = new  ArrayList<EaseUser>();
			}

			if (prefix == null || prefix.length() == 0) {
				select = null;
				// A copy is needed because publishResults clears userList, which is this same list
				// object, before adding the results back.
				ArrayList<EaseUser> tempList = new ArrayList<EaseUser>(list);
				results.values = tempList;
				results.count = list.size();
			} else {
				// The trimmed query is matched as a case-sensitive substring of the nickname, then
				// the dept, then the job, and a user matching any of them is added once; for
				// example, the query Sales keeps a user whose dept is Sales East.
				String prefixString = prefix.toString().trim();
				select = prefixString;
				int count = allCopyList.size();

				ArrayList<EaseUser> newValues = new ArrayList<EaseUser>();

				for (int i = 0; i < count; i++) {
					final EaseUser value = allCopyList.get(i);
					if (value.getNickName()!= null && value.getNickName().contains(prefixString)) {
						newValues.add(value);
					} else if (value.getDept()!= null && value.getDept().contains(prefixString)) {
						newValues.add(value);
					}else if (value.getJob()!= null && value.getJob().contains(prefixString)) {
						newValues.add(value);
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
			// userList is the adapter's list, so clearing and refilling it changes the shown rows
			// directly; this runs on the UI thread.
			userList.clear();
			
			if(results.values != null){
				userList.addAll((List<EaseUser>) results.values);
			}
			
			// notiyfyByFilter is raised for this one call only, so that notifyDataSetChanged
			// narrows allList; with no matches, list is now empty, the listener receives true and
			// the views are invalidated instead.
			if (results.count > 0) {
				notiyfyByFilter = true;
				notifyDataSetChanged();
				notiyfyByFilter = false;
			} else {
				if(list != null&&list.size()>0){
					if (listerner != null)
						listerner.showNoData(false);
				}else{
					if (listerner != null)
						listerner.showNoData(true);
				}
				notifyDataSetInvalidated();
			}

		}

	}
}
