/*
 * Lets the user move function entries between two lists, the rows stored with state 1 (upper list)
 * and those with state 2 (lower list). initView binds each ListView to an adapter that reads the
 * activity's own hasFunctions or noFunctions list, and initContent then fills those lists from
 * FunctionDao. A tap on either list writes the other state for that row and, when the database
 * reports a change, updateAdapter reloads both lists. On destroy the activity posts an EventModel
 * of type 30000 on the default EventBus.
 */
package com.talvinor.raychat.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talvinor.raychat.R;
import com.talvinor.raychat.db.FunctionDao;
import com.talvinor.raychat.domain.EventModel;
import com.talvinor.raychat.domain.FunctionInfo;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FunctionAddActivity extends BaseActivity {

	private ImageView iv_back;
	private ListView function_has_listview;
	private FunctionHasAdapter hasAdapter;
	private ListView function_add_listview;
	private FunctionNoAdapter noAdapter;

	/**
	 * The adapters keep references to these two list objects, so their contents are always changed
	 * in place with clear and addAll; assigning new lists here would leave the adapters showing
	 * stale data.
	 */
	private List<FunctionInfo> hasFunctions = new ArrayList<FunctionInfo>();
	private List<FunctionInfo> noFunctions = new ArrayList<FunctionInfo>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_function_add);
		// initView must run first, because initContent calls notifyDataSetChanged on adapters that
		// initView creates.
		initView();
		initContent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		function_has_listview = (ListView) findViewById(R.id.function_has_listview);
		if (hasAdapter == null) {
			hasAdapter = new FunctionHasAdapter(this, hasFunctions);
		}
		function_has_listview.setAdapter(hasAdapter);

		function_add_listview = (ListView) findViewById(R.id.function_add_listview);
		if (noAdapter == null) {
			noAdapter = new FunctionNoAdapter(this, noFunctions);
		}
		function_add_listview.setAdapter(noAdapter);

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		function_has_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The upper list may never become empty: with one row left the tap only shows a
				// toast saying at least one function is required and cannot be deleted.
				if (1 == hasAdapter.getCount()) {
					Toast.makeText(FunctionAddActivity.this, "至少一个功能，不能删除", Toast.LENGTH_SHORT).show();
				} else {
					FunctionInfo info = (FunctionInfo) hasAdapter.getItem(position);
					if (info != null) {
						FunctionDao dao = new FunctionDao(FunctionAddActivity.this);
						// Writing state 2 moves the tapped row to the lower list; the refresh only
						// happens when the update reports more than zero changed rows, so a failed
						// write leaves both lists as they were.
						if (dao.updateFunctionInfo(info.getId(), 2) > 0) {
							updateAdapter(dao);
						}
					}
				}
			}
		});

		function_add_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FunctionInfo info = (FunctionInfo) noAdapter.getItem(position);
				if (info != null) {
					FunctionDao dao = new FunctionDao(FunctionAddActivity.this);
					// Writing state 1 moves the row up; unlike the upper list, the lower list has
					// no minimum and may be emptied.
					if (dao.updateFunctionInfo(info.getId(), 1) > 0) {
						updateAdapter(dao);
					}
				}
			}
		});
	}

	private void initContent() {
		FunctionDao dao = new FunctionDao(this);
		// A null or empty query result is skipped, leaving the list empty and the adapter
		// untouched.
		List<FunctionInfo> hasList = dao.queryFunctions(1);
		if (hasList != null && hasList.size() > 0) {
			hasFunctions.addAll(hasList);
			hasAdapter.notifyDataSetChanged();
		}
		List<FunctionInfo> noList = dao.queryFunctions(2);
		if (noList != null && noList.size() > 0) {
			noFunctions.addAll(noList);
			noAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Both lists are reread from the database rather than moving one item locally, so the
	 * on-screen order always matches what queryFunctions returns. A null or empty result still
	 * clears the list: if the lower list held one row and it was tapped, queryFunctions(2) returns
	 * nothing and noFunctions ends up empty.
	 */
	private void updateAdapter(FunctionDao dao) {
		List<FunctionInfo> hasList = dao.queryFunctions(1);
		if (hasList != null && hasList.size() > 0) {
			hasFunctions.clear();
			hasFunctions.addAll(hasList);
		} else {
			hasFunctions.clear();
		}
		hasAdapter.notifyDataSetChanged();
		List<FunctionInfo> noList = dao.queryFunctions(2);
		if (noList != null && noList.size() > 0) {
			noFunctions.clear();
			noFunctions.addAll(noList);
		} else {
			noFunctions.clear();
		}
		noAdapter.notifyDataSetChanged();
	}

	/**
	 * Renders the upper list; mList is the activity's hasFunctions, so getCount changes as soon as
	 * updateAdapter refills it.
	 */
	class FunctionHasAdapter extends BaseAdapter {

		private Context mContext;
		private List<FunctionInfo> mList;

		public FunctionHasAdapter(Context mContext, List<FunctionInfo> list) {
			this.mContext = mContext;
			this.mList = list;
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
			// The position doubles as the row id; the database id is read from the FunctionInfo
			// itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder noFunctionView;
			// A recycled row already carries its ViewHolder as its tag, so the child views are
			// looked up only once per inflated row.
			if (convertView == null) {
				noFunctionView = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_function, null);
				noFunctionView.showname = (TextView) convertView.findViewById(R.id.item_function_name);
				noFunctionView.showok = (ImageView) convertView.findViewById(R.id.item_function_ok);
				noFunctionView.showicon = (ImageView) convertView.findViewById(R.id.item_function_icon);
				convertView.setTag(noFunctionView);
			} else {
				noFunctionView = (ViewHolder) convertView.getTag();
			}
			FunctionInfo noFunction = mList.get(position);
			if (noFunction != null) {
				// The icon is stored as text holding a drawable resource id and parsed to an int;
				// a non-numeric value throws NumberFormatException here.
				Glide.with(mContext).load(Integer.parseInt(noFunction.getIcon()))
						.skipMemoryCache(true).into(noFunctionView.showicon);
				noFunctionView.showname.setText(noFunction.getName());
				noFunctionView.showok.setImageResource(R.drawable.icon_photo_delete);
			}
			return convertView;
		}

		class ViewHolder {
			TextView showname;
			ImageView showok;
			ImageView showicon;
		}
	}

	/**
	 * Same row layout and binding as FunctionHasAdapter, for the lower list backed by noFunctions.
	 */
	class FunctionNoAdapter extends BaseAdapter {

		private Context mContext;
		private List<FunctionInfo> mList;

		public FunctionNoAdapter(Context mContext, List<FunctionInfo> list) {
			this.mContext = mContext;
			this.mList = list;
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
			final ViewHolder noFunctionView;
			if (convertView == null) {
				noFunctionView = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_function, null);
				noFunctionView.showname = (TextView) convertView.findViewById(R.id.item_function_name);
				noFunctionView.showok = (ImageView) convertView.findViewById(R.id.item_function_ok);
				noFunctionView.showicon = (ImageView) convertView.findViewById(R.id.item_function_icon);
				convertView.setTag(noFunctionView);
			} else {
				noFunctionView = (ViewHolder) convertView.getTag();
			}
			FunctionInfo noFunction = mList.get(position);
			if (noFunction != null) {
				Glide.with(mContext).load(Integer.parseInt(noFunction.getIcon()))
						.skipMemoryCache(true).into(noFunctionView.showicon);
				noFunctionView.showname.setText(noFunction.getName());
				// Only this action image differs from the upper list's rows.
				noFunctionView.showok.setImageResource(R.drawable.icon_tab_home);
			}
			return convertView;
		}

		class ViewHolder {
			TextView showname;
			ImageView showok;
			ImageView showicon;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Posted on every destroy, whether or not any row changed state.
		EventModel model = new EventModel();
		model.setEventType(30000);
		EventBus.getDefault().post(model);
	}

}
