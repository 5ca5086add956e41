/*
 * Backs a searchable contact list that mixes three kinds of contact, tagged by type "A", "B" and
 * "C", each group introduced by a header above its first row. The list field is what is shown, and
 * list2 is the source every filter pass searches; both start as the same reference. setList2 can
 * supply the source later. getView fills rows from list and calls getPositionForSelection to
 * decide on headers. For type "B" rows, it builds the secondary line from pname, depts and job.
 */
package com.talvinor.raychat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.domain.Contactss;

import java.util.ArrayList;
import java.util.List;

public class ContactsSearchAdapter extends BaseAdapter implements Filterable  {
	 
	 
	Context context;
	/**
	 * list is the displayed subset and list2 the full search source.
	 */
	List<Contactss> list,list2;
	LayoutInflater inflater;
	  
	  
	public ContactsSearchAdapter(Context context, List<Contactss> list) {
	 
	 
	  this.list = list;
	  this.list2 = list;
	  this.context = context;
	  inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the search source. It also fills list when nothing is displayed yet, so data
	 * appears before any filter runs.
	 */
	public void setList2(List<Contactss> list){
		this.list2 = list;
		if(this.list == null){
			this.list = list;
		}
	}
	
	@Override
	public int getCount() {
	 
		 int	size;
		 // A null list is replaced by an empty one, so the count becomes 0 and later scans have a
		 // list to read.
		 if(list!=null){
				size =  list.size();
		 }else{
			  list = new ArrayList<Contactss>();
		    size = list.size(); 
			
		 }
	  return size;
	}
	
	@Override
	public Contactss getItem(int position) {
	 
	  return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
	 
	  return position;
	}
	
	@Override
	public View getView(int position,View convertView, ViewGroup parent) {
	 
		ViewHolder  viewholder;
	  if (convertView == null) {
	    viewholder = new ViewHolder();
	    convertView = inflater.inflate(R.layout.list_item_localphone, null);
	    viewholder.name = (TextView) convertView.findViewById(R.id.name);
	    viewholder.number = (TextView) convertView.findViewById(R.id.number);
	    viewholder.headerView = (TextView) convertView.findViewById(R.id.header);
	    viewholder.imageView = (ImageView) convertView.findViewById(R.id.iv_local_avatar);
	    viewholder.numberphone = (TextView) convertView.findViewById(R.id.number_phone);
	    convertView.setTag(viewholder);
	  } else {
		  viewholder = (ViewHolder) convertView.getTag();
	  }
	  
	  	Contactss t =getItem(position);
	  	// The avatar is hidden on every row in this adapter.
	  	viewholder.imageView.setVisibility(View.GONE);
	  	String selecte = t.getType();

		int positionForSelection = getPositionForSelection(selecte);
		// Only the first row of each type gets a header. If a type reappears after another type,
		// that later run gets no header; for example, types A, A, B, A give headers only at rows 0
		// and 2.
		if (position == positionForSelection) {
			viewholder.headerView.setVisibility(View.VISIBLE);
			// Each of the three types sets its own fixed label; any other type sets no label here.
			if(selecte.equals("A")){
				viewholder.headerView.setText("本地联系人");
			}
			if(selecte.equals("B")){
				viewholder.headerView.setText("云联系人");
			}
			if(selecte.equals("C")){
				viewholder.headerView.setText("外呼联系人");
			}

		}else {
			viewholder.headerView.setVisibility(View.GONE);
		}
		
		// Type "C" rows hide the secondary line entirely.
		if(t.getType().equals("C")){
			viewholder.number.setVisibility(View.GONE);
		}else{
			viewholder.number.setVisibility(View.VISIBLE);
		}
		
		viewholder.name.setText(t.getName());
		viewholder.numberphone.setText(t.getPhonety());
		Log.d("contet22", " f "+t.getType());
		
		// For type "B", the secondary line joins whichever of pname, depts and job are non-empty,
		// with "/" after pname and after depts. For example, pname "Sales", no depts and job
		// "Lead" give "Sales/Lead", while pname alone gives "Sales/".
		if(t.getType().equals("B")){
			StringBuffer buffer = new StringBuffer();
			
			if(t.getPname() != null && !t.getPname().isEmpty()){
				buffer.append(t.getPname());
				buffer.append("/");
				Log.d("contet33", " f "+buffer.toString());
			}
			
			if(t.getDepts() != null && !t.getDepts().isEmpty()){
				buffer.append(t.getDepts());
				buffer.append("/");
				Log.d("contet44", " f "+buffer.toString());
			}
			
			if(t.getJob() != null && !t.getJob().isEmpty()){
				buffer.append(t.getJob());
				Log.d("contet55", " f "+buffer.toString());
			}
			
			viewholder.number.setText(buffer.toString());
		}else{
			viewholder.number.setText(t.getNumber());
		}
	 
	  return convertView;
	}

	/**
	 * Returns the first index whose type equals selection, treating two nulls as equal, or -1 when
	 * none match.
	 */
	public int getPositionForSelection(String selection) {

		for (int i = 0; i < list.size(); i++) {
			String F = list.get(i).getType();
			if (F == selection || (F != null && F.equals(selection))) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		public  TextView headerView;
		public TextView name;
		public TextView number;
		public ImageView imageView ;
		public TextView numberphone;
	}





	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence contraint, FilterResults results) {
				// The cast holds because performFiltering always stores an ArrayList.
				list = (ArrayList<Contactss>) results.values;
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
				ArrayList<Contactss>  ist = new ArrayList<Contactss>();
				if (list2 == null || list2.size() == 0) {

				} else {
					for (Contactss cb : list2) {

						// Whatever the type, a name substring or a case-insensitive pinyin prefix
						// matches. A number substring counts only for types other than "B" and
						// "C", while pname, depts or job substrings count only for type "B". So a
						// digit search finds type "A" rows by number but never "B" rows.
						if (cb.getName().contains(str) || cb.getPinyin().toLowerCase().indexOf(str.toLowerCase()) == 0) {
							ist.add(cb);
						}else if(cb.getNumber()!=null && cb.getNumber().contains(str) && !cb.getType().equals("C") && !cb.getType().equals("B")){
							ist.add(cb);
						}else if(cb.getType().equals("B") && cb.getPname()!=null && cb.getPname().contains(str)){
							ist.add(cb);
						}else if(cb.getType().equals("B") && cb.getDepts()!=null && cb.getDepts().contains(str)){
							ist.add(cb);
						}else if(cb.getType().equals("B") && cb.getJob()!=null && cb.getJob().contains(str)){
							ist.add(cb);
						}
					}
				}
				results.values = ist;
				results.count = ist.size();
				return results;
			}
		};
		return filter;
	}

}
