/*
 * Backs a contact list that shows a name, phone and avatar for each Phoneinfo, with a letter
 * header above the first row of each initial group, and supports text filtering. Two list
 * references are held: persons is what is displayed, and mAllList is the full set that every
 * filter pass searches. As a result, each new query narrows from the complete list, not from the
 * last result. getView calls getPositionForSelection to decide whether a row shows its header, and
 * publishResults swaps persons and notifies the list.
 */
package com.talvinor.raychat.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.domain.Phoneinfo;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter implements Filterable {
	/**
	 * Rows currently displayed; each filter result replaces this reference.
	 */
	private List<Phoneinfo> persons;
	/**
	 * Search source for the filter; it starts as the same reference as persons and is not
	 * reassigned in this class.
	 */
	private List<Phoneinfo> mAllList;
	private LayoutInflater inflater;
	private Context context;

	public ContactsAdapter(Context context, List<Phoneinfo> persons) {

		this.context = context;
		this.persons = persons;
		mAllList = persons;
		this.inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {

		return persons.size();
	}

	@Override
	public Phoneinfo getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_localphone, null);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.number = (TextView) convertView.findViewById(R.id.number);
			viewholder.headerView = (TextView) convertView.findViewById(R.id.header);
			viewholder.imageView = (ImageView) convertView.findViewById(R.id.iv_local_avatar);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		Phoneinfo person =getItem(position);
		// The first character's code is the group key. A row shows a header only when it is the
		// first position whose uppercased initial equals this code; for example, initials A, A, B
		// give headers at rows 0 and 2.
		int selection =  person.getFirstPinYin().charAt(0);

		int positionForSelection = getPositionForSelection(selection);
		if (position == positionForSelection) {

			viewholder.headerView.setVisibility(View.VISIBLE);
			viewholder.headerView.setText(person.getFirstPinYin());
		} else {
			viewholder.headerView.setVisibility(View.GONE);
		}
		// A null or empty uri falls back to the default avatar drawable.
		if (person.getUri()==null||person.getUri().equals("")) {
			viewholder.imageView.setImageResource(R.drawable.ease_default_avatar);
		}else{
			viewholder.imageView.setImageURI(Uri.parse(person.getUri()));
		}
		viewholder.name.setText(person.getName());
		viewholder.number.setText(person.getPhone());

		return convertView;
	}

	
	/**
	 * Linear scan that returns the first index whose first-pinyin initial, after uppercasing,
	 * equals selection, or -1 when nothing matches.
	 */
	public int getPositionForSelection(int selection) {

		for (int i = 0; i < persons.size(); i++) {
			String Fpinyin = persons.get(i).getFirstPinYin();
			char first = Fpinyin.toUpperCase().charAt(0);
			if (first == selection) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence contraint, FilterResults results) {
				// The unchecked cast holds because performFiltering always stores an ArrayList in
				// results.values.
				persons = (ArrayList<Phoneinfo>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {

					notifyDataSetInvalidated();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence contraint) {
				String str = contraint.toString();
				FilterResults results = new FilterResults();
				ArrayList<Phoneinfo>  contactList = new ArrayList<Phoneinfo>();
				if (mAllList == null || mAllList.size() == 0) {
					
				} else {
					for (Phoneinfo cb : mAllList) {
						
						// A contact matches in three cases. Its name contains the text, its full
						// pinyin starts with the text ignoring case, or its phone contains the
						// text. For example, "zh" matches pinyin "zhangsan" but not "lizhi".
						if (cb.getName().contains(str) || cb.getPinYin().toLowerCase().indexOf(str.toLowerCase()) == 0 || cb.getPhone().indexOf(str)>=0) {
							contactList.add(cb);
						}
					}
				}
				results.values = contactList;
				results.count = contactList.size();
				return results;
			}
		};
		return filter;
	
	}

}
