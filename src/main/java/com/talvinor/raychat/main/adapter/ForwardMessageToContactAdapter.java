/*
 * Renders EaseUser contacts as rows with initial-letter section headers, a department/job line and
 * an avatar, and filters them by search text. Two lists are kept: list holds the rows shown and is
 * the caller's own list object, while allList is a copied pool that the filter scans. MyFilter
 * searches allList on a worker thread, stores the trimmed query in select, and then rewrites list
 * in publishResults. The overridden notifyDataSetChanged tells the Hasnodatalistener whether any
 * rows exist and, after a filtered refresh, copies list back into allList.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ForwardMessageToContactAdapter extends ArrayAdapter<EaseUser> {
	/**
	 * Rows actually displayed; the constructor swaps this in for the caller's objects list itself,
	 * so changes show up on both sides.
	 */
	private List<EaseUser> list = new ArrayList<EaseUser>();
	private List<EaseUser> tempList = new ArrayList<EaseUser>();
	/**
	 * Search pool scanned by MyFilter; it is filled by copying, so it is not the caller's list.
	 */
	private List<EaseUser> allList = new ArrayList<EaseUser>();
	private Context context;
	private MyFilter myFilter;
	/**
	 * True only while publishResults calls notifyDataSetChanged, so that override can tell a
	 * filter refresh from other refreshes.
	 */
	private boolean notiyfyByFilter;
	/**
	 * Trimmed search text, or null after an empty query; getView uses it to choose between
	 * EaseUserUtils display and plain department/job text.
	 */
	private String select;
	private Hasnodatalistener listerner;

	public ForwardMessageToContactAdapter(Context context, int textViewResourceId, List<EaseUser> objects, List<EaseUser> allObjects) {
		super(context, textViewResourceId);
		list = objects;
		this.context = context;
		allList.addAll(allObjects);
	}

	/**
	 * Replaces only the search pool; the shown rows stay as they are and no refresh is triggered.
	 */
	public void setData(ArrayList<EaseUser> easeUsers) {
		allList.clear();
		allList.addAll(easeUsers);
	}

	/**
	 * Because list is the caller's list object, this clears and refills that list too; call
	 * notifyDataSetChanged afterwards to redraw.
	 */
	public void setData1(ArrayList<EaseUser> contactList) {
		list.clear();
		list.addAll(contactList);
	}

	// 返回列表的长度
	@Override
	public int getCount() {
		return list.size();
	}

	// 返回单个的列表对象
	@Override
	public EaseUser getItem(int position) {
		return list.get(position);
	}

	// 返回列表项的Id
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 返回列表的每项视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewholder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_add_frequent_contact, null);// 导入布局并赋值给convertview
			viewholder = new ViewHolder();
			viewholder.box = (TextView) convertView.findViewById(R.id.cb_checked);
			// The checkbox from the shared row layout is hidden, so rows here have no check state.
			viewholder.box.setVisibility(View.GONE);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.headerView = (TextView) convertView.findViewById(R.id.header);
			viewholder.signature = (TextView) convertView.findViewById(R.id.signature);
			viewholder.imageView = (ImageView) convertView.findViewById(R.id.iv_local_avatar);
			viewholder.remark = (TextView) convertView.findViewById(R.id.remark);
			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag(); // 通过Tag找到缓存的布局
		}

		EaseUser person = getItem(position);
		if (person != null) {
			String username = person.getUsername();

			// A header shows only on the first row in list with this initial; e.g. initials A, A,
			// B give headers at positions 0 and 2. The scan upper-cases list entries but not this
			// char, so a lowercase initial gets -1 and no header.
			int selection = person.getInitialLetter().charAt(0);
			int positionForSelection = getPositionForSelection(selection);
			if (position == positionForSelection) {
				viewholder.headerView.setVisibility(View.VISIBLE);
				viewholder.headerView.setText(person.getInitialLetter());
			} else {
				viewholder.headerView.setVisibility(View.GONE);
			}
			//外部联系人相关显示
			if (null == person.getType() || "".equals(person.getType())){
				viewholder.remark.setVisibility(View.GONE);
			}else if ("1".equals(person.getType())){
				viewholder.remark.setVisibility(View.VISIBLE);
				viewholder.remark.setText("(通讯录用户)");
			}else{
				viewholder.remark.setVisibility(View.GONE);
			}
			if (select != null && select.length() > 0) {
				EaseUserUtils.setUserNick(username, viewholder.name, person, select);
				EaseUserUtils.setUserPhone(username, viewholder.signature, person, select);
			} else {
				viewholder.name.setText(person.getNickName());
				// Example: department "Sales" and job "Lead" give "Sales/Lead"; one of them alone
				// is shown by itself; with neither, the text is cleared so a recycled row keeps no
				// old value.
				if(null != person.getDept() && !"".equals(person.getDept()) && null != person.getJob() && !"".equals(person.getJob())){
					viewholder.signature.setText(person.getDept()+"/"+person.getJob());
				}else if(null != person.getDept() && !"".equals(person.getDept())){
					viewholder.signature.setText(person.getDept());
				}else if(null != person.getJob() && !"".equals(person.getJob())){
					viewholder.signature.setText(person.getJob());
				}else{
					viewholder.signature.setText("");
				}

			}

			// The avatar URL is the fixed prefix joined with the user's avatar value; the
			// placeholder shows while the image loads.
			Glide.with(context).load(RayChatConstant.URL_AVATAR + person.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.fx_default_useravatar).into(viewholder.imageView);
		}
		return convertView;
	}

	/**
	 * Linear scan that returns the first index whose upper-cased initial starts with sectionIndex,
	 * or -1; getView runs it once for every row it binds.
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

	class ViewHolder {
		public TextView box;
		public TextView dept;
		public TextView name;
		public TextView remark;
		public TextView headerView;
		public TextView signature;
		public ImageView imageView;
	}

	/**
	 * data only picks the branch, and its elements are never added. When it is non-empty, list is
	 * copied into tempList and then refilled with the same rows; otherwise the last tempList copy
	 * is appended to whatever list holds.
	 */
	public void updateAdapter(List<EaseUser> data) {
		if (data != null && data.size() > 0) {
			tempList.clear();
			tempList.addAll(list);
			list.clear();
			list.addAll(tempList);
		} else {
			list.addAll(tempList);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// Built once with list itself, so publishResults writes straight into the displayed rows.
		if (myFilter == null){
			myFilter = new MyFilter(list);
		}
		return myFilter;
	}

	protected class MyFilter extends Filter {
		List<EaseUser> userList = new ArrayList<EaseUser>();
		List<EaseUser> allCopyList = new ArrayList<EaseUser>();

		public MyFilter(List<EaseUser> myList) {
			userList = myList;
			// Holds allList by reference, so setData changes what later searches scan.
			allCopyList = allList;
		}

		@Override
		protected synchronized FilterResults performFiltering(CharSequence prefix) {
			// 初始化过滤结果对象
			FilterResults results = new FilterResults();
			// 假如数据集合为空
			if (allCopyList == null) {
				allCopyList = new ArrayList<EaseUser>();
			}
			// 判断搜索框字段是否为空，假如为空就还原Adapter
			if (prefix == null || prefix.length() == 0) {
				// An empty query returns a copy of the current rows; the copy is needed because
				// publishResults clears list before adding the results back.
				select = null;
				ArrayList<EaseUser> list = new ArrayList<EaseUser>(ForwardMessageToContactAdapter.this.list);
				results.values = list;
				results.count = ForwardMessageToContactAdapter.this.list.size();

			} else {
				// Case-sensitive substring match on nickname, then department, then job, so each
				// user is added at most once; e.g. "dev" matches job "devops" but not "Dev".
				String prefixString = prefix.toString().trim();
				select = prefixString;

				final int count = allCopyList.size();// 获取当前集合用户的数量

				final ArrayList<EaseUser> newValues = new ArrayList<EaseUser>();
				// 遍历集合，查找符合搜索框条件的对象
				for (int i = 0; i < count; i++) {
					final EaseUser user = allCopyList.get(i);
					if (user.getNickName() != null && user.getNickName().contains(prefixString)) {
						newValues.add(user);
					} else if (user.getDept() != null && user.getDept().contains(prefixString)) {
						newValues.add(user);
					} else if (user.getJob() != null && user.getJob().contains(prefixString)) {
						newValues.add(user);
					}
				}
				results.values = newValues; // 搜索框过滤之后，重新赋值给过滤结果list
				results.count = newValues.size();// 搜索框过滤之后，过滤结果list的数量
			}
			return results;
		}

		public String getDateFormatString(Date time, String formatString) {
			SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.getDefault());
			return sdf.format(time);
		}

		// 本方法主要用户操作过滤'results'对象并发布结果给UI线程
		@Override
		protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
			// userList is the adapter's list, so this replaces the displayed rows on the UI
			// thread.
			userList.clear();
			if (results.values != null)
				userList.addAll((List<EaseUser>) results.values);
			if (results.count > 0) {

				// The flag is set only around this call so the override copies the filtered rows
				// into allList; later queries then search only those matches until setData refills
				// the pool.
				notiyfyByFilter = true;
				notifyDataSetChanged();
				notiyfyByFilter = false;
			} else {
				// list was just cleared and given no results, so the listener is told there is no
				// data before the view is invalidated.
				if (list != null && list.size() > 0) {
					if (listerner != null)
						listerner.showNoData(false);
				} else {
					if (listerner != null)
						listerner.showNoData(true);
				}
				notifyDataSetInvalidated();

			}
		}
	}

	/**
	 * Callback told whether the displayed list is empty; true means there are no rows.
	 */
	public interface Hasnodatalistener {
		void showNoData(boolean has);
	}

	@Override
	public void notifyDataSetChanged() {
		// Every refresh reports whether list is empty before redrawing, so the listener stays in
		// step with setData1 and filter updates.
		if (list != null && list.size() > 0) {
			if (listerner != null)
				listerner.showNoData(false);
		} else {
			if (listerner != null)
				listerner.showNoData(true);
		}
		super.notifyDataSetChanged();
		if (notiyfyByFilter && select != null && select.length() > 0) {
			allList.clear();
			allList.addAll(list);
		}
	}

	public void setOnHasnodatalistener(Hasnodatalistener listener) {
		this.listerner = listener;
	}
}
