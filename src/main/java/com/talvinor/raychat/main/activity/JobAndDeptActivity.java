/*
 * Lets the user pick top-level departments for department notifications and returns the choice to
 * the caller. Rows come from the helper's cached department info or, when that is empty, from a
 * server request. Both paths end in onsetcode, which rebuilds the earlier selection from the
 * comma-separated code string stored in the settings model and refreshes the adapter. Row
 * checkboxes toggle each entity's ischange flag, and tapping a name opens DeptSegmentActivity for
 * result when the department has sub-departments. Confirm writes a new code string and finishes
 * with the checked entities, while the back paths restore the string captured in onCreate.
 */
package com.talvinor.raychat.main.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.JobAndDeptEntity;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JobAndDeptActivity extends BaseActivity {
	private RayChatModel settingsModel;


	private ListView list;
	private ImageView back;
	private Button suer;
	private JobAndDeptAdapter adapter;
	/**
	 * Every department read from the cache or the server, before filtering down to the rows shown.
	 */
	private List<JobAndDeptEntity> itemslist;
	/**
	 * Rows actually shown, and the list the adapter reads by reference, so flag changes made here
	 * appear after notifyDataSetChanged.
	 */
	private List<JobAndDeptEntity> segmentlist;
	private String code = "";
	private String pcode = "";
	/**
	 * Filled from the DeptSegmentActivity result; only its size is read, to decide whether the
	 * tapped row is checked.
	 */
	private List<JobAndDeptEntity> deptlislov = new ArrayList<>();
	/**
	 * Rows found checked while restoring the saved selection; confirm removes their codes before
	 * re-adding the current checks, so a restored row the user unchecked drops out.
	 */
	private List<JobAndDeptEntity> deptlistgg = new ArrayList<>();
	private String DeptCodeAll = "";
	/**
	 * Codes parsed from the saved string, including codes with no row on this screen; those are
	 * never removed on confirm, so they stay in the saved string.
	 */
	private List<String> deptcode11 = new ArrayList<>();
	/**
	 * Grows by one code plus a comma on each name tap and is written to the model each time,
	 * replacing the saved string while browsing.
	 */
	private String deptone = "";
	/**
	 * Snapshot of the saved code string, used by the back paths to undo what name taps wrote.
	 */
	private String savedDeptCodeAll = "";
	/**
	 * Rows checked at confirm time, sent back under the "code" extra.
	 */
	private ArrayList<JobAndDeptEntity> deptlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_and_dept);
		itemslist = new ArrayList<>();
		deptlist = new ArrayList<>();
		segmentlist = new ArrayList<>();
		settingsModel = RayChatHelper.getInstance().getModel();
		// Read before initview installs the handlers, so the snapshot holds the value from before
		// any tap on this screen.
		savedDeptCodeAll = settingsModel.getNotificationDeptCodeAll();
		initview();
		initContent();
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.back_dept);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving without confirming clears the saved codes only while department
				// notification is off. Otherwise the code list saved before this screen is kept.
				if (!settingsModel.getNotificationDept()) {
					settingsModel.setNotificationDeptCode("");
					settingsModel.setNotificationDeptCodeAll("");
				} else {
					settingsModel.setNotificationDeptCodeAll(savedDeptCodeAll);
				}
				finish();
			}
		});
		suer = (Button) findViewById(R.id.dept_btn);
		suer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: saved "A,B,X," restores A and B as rows, while X has no row. If the
				// user unchecks B and checks C, removal leaves [X], adding the checked rows gives
				// [X,A,C], and the saved string becomes "X,A,C,".
				deptlist.clear();
				for (int j = 0; j < deptlistgg.size(); j++) {
					if (deptcode11.contains(deptlistgg.get(j).getDeptcode())) {
						deptcode11.remove(deptlistgg.get(j).getDeptcode());
					}
				}
				for (int i = 0; i < segmentlist.size(); i++) {
					if (segmentlist.get(i).ischange()) {
						deptcode11.add(segmentlist.get(i).getDeptcode());
						deptlist.add(segmentlist.get(i));
					}
				}

				for (int i = 0; i < deptcode11.size(); i++) {
					// Each code gets a trailing comma, the format onsetcode expects when it strips
					// the part after the last comma.
					DeptCodeAll = DeptCodeAll + deptcode11.get(i) + ",";
				}
				// With no checked row, department notification is switched off, though codes
				// without rows may still be saved.
				if (deptlist.size() == 0) {
					settingsModel.setNotificationDept(false);
				}
				settingsModel.setNotificationDeptCodeAll(DeptCodeAll);
				Bundle bundle = new Bundle();
				bundle.putSerializable("code", deptlist);
				Intent intent = getIntent();
				intent.putExtras(bundle);
				// The extras go onto the intent that started this screen, and the result code is
				// 0.
				setResult(0, intent);
				finish();
			}
		});
		list = (ListView) findViewById(R.id.job_dept_id);
		adapter = new JobAndDeptAdapter(this, segmentlist);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	private void initContent() {
		List<BumenInfo> mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
		if (mBumenInfo != null && mBumenInfo.size() > 0) {
			for (int i = 0; i < mBumenInfo.size(); i++) {
				BumenInfo info = mBumenInfo.get(i);
				if (info != null) {
					JobAndDeptEntity item = new JobAndDeptEntity();
					item.setDeptname(info.getBumen());
					item.setDeptcode(info.getCode());
					item.setSegmet(info.getFathercode());
					// On this path segmet holds the father code and segmet2 the seq. The filter
					// below keeps entries whose father code parses to 0 and copies their seq into
					// the row's segmet. A non-numeric father code makes Integer.valueOf throw
					// NumberFormatException.
					item.setSegmet2(info.getSeq() + "");
					item.setPcode(info.getFathercode());
					itemslist.add(item);
				}
			}
			for (int j = 0; j < itemslist.size(); j++) {
				if (Integer.valueOf(itemslist.get(j).getSegmet()) == 0) {
					JobAndDeptEntity dept = new JobAndDeptEntity();
					dept.setDeptcode(itemslist.get(j).getDeptcode());
					dept.setDeptname(itemslist.get(j).getDeptname());
					dept.setSegmet(itemslist.get(j).getSegmet2());
					dept.setPcode(itemslist.get(j).getPcode());
					segmentlist.add(dept);
				}
			}
			onsetcode();
			// Cached data was enough, so no request is sent.
			return;
		}
		// Reached only when the cache is null or empty; code and pcode are still empty strings
		// here.
		getDept(code, pcode);

	}

	private void getDept(String code, String pcode) {
		// Dismissed at the start of onResponse and in onFailure, so it closes on every callback.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在加载,请稍等");
		pd.show();
		List<Param> list1 = new ArrayList<Param>();
		list1.add(new Param("code", code));
		list1.add(new Param("pcode", pcode));
		OkHttpManager.getInstance().post(list1, RayChatConstant.URL_DEPT_INFO, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				pd.dismiss();
				if (jsonObject != null) {
					int ret = jsonObject.getInteger("ret");
					if (ret == 1) {
						JSONArray jobobject = jsonObject.getJSONArray("depts");
						if (jobobject != null && jobobject.size() > 0) {
							for (int i = 0; i < jobobject.size(); i++) {
								JobAndDeptEntity item = new JobAndDeptEntity();
								item.setDeptname(jobobject.getJSONObject(i).getString("name"));
								item.setDeptcode(jobobject.getJSONObject(i).getString("code"));
								// A department without seq gets "1", so it never passes the filter
								// below; only seq "0" entries become rows.
								if (jobobject.getJSONObject(i).containsKey("seq")) {
									item.setSegmet(jobobject.getJSONObject(i).getString("seq"));
								} else {
									item.setSegmet("1");
								}
								item.setPcode(jobobject.getJSONObject(i).getString("pcode"));
								itemslist.add(item);
							}
						}
						// Sorting itemslist first sets the row order; every row copied below has
						// segmet "0", so the second sort compares them all as equal and, being
						// stable, keeps that order.
						Collections.sort(itemslist, new ComparableDept());
						for (int j = 0; j < itemslist.size(); j++) {
							if (Integer.valueOf(itemslist.get(j).getSegmet()) == 0) {
								JobAndDeptEntity dept = new JobAndDeptEntity();
								dept.setDeptcode(itemslist.get(j).getDeptcode());
								dept.setDeptname(itemslist.get(j).getDeptname());
								dept.setSegmet(itemslist.get(j).getSegmet());
								dept.setPcode(itemslist.get(j).getPcode());
								segmentlist.add(dept);
							}

						}
						Collections.sort(segmentlist, new ComparableDept());
						onsetcode();
					} else if (ret == 0) {
						String cause = jsonObject.getString("cause");
						pd.dismiss();
						Toast.makeText(JobAndDeptActivity.this, "获取部门代码失败,请稍后重试", Toast.LENGTH_SHORT).show();
					} else {
						pd.dismiss();
						Toast.makeText(JobAndDeptActivity.this, "服务器繁忙请重试", Toast.LENGTH_SHORT).show();
					}
				} else
					Toast.makeText(JobAndDeptActivity.this, "服务器返回数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String errorMsg) {
				pd.dismiss();
				Toast.makeText(JobAndDeptActivity.this, "当前网络不可用,请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The back key keeps the code list saved before this screen, as the back arrow does.
		if (settingsModel.getNotificationDept()) {
			settingsModel.setNotificationDeptCodeAll(savedDeptCodeAll);
		}
		super.onBackPressed();
	}

	/**
	 * Example: "A,B," is cut to "A,B" and split into A and B. A non-empty string with no comma
	 * adds nothing. Codes are appended to deptcode11 and deptlistgg, which each load path fills
	 * once.
	 */
	public void onsetcode() {
		// restore the previously saved selection from the comma-separated code list
		if (!settingsModel.getNotificationDeptCodeAll().equals("")) {
			String codeall = settingsModel.getNotificationDeptCodeAll();
			if (codeall.length() > 0 && codeall.contains(",")) {
				String[] cod = codeall.substring(0, codeall.lastIndexOf(",")).split(",");
				for (int j = 0; j < cod.length; j++) {
					deptcode11.add(cod[j]);
				}
			}
		}
		// Row flags are set only when some code was saved; otherwise each row keeps the entity's
		// default ischange.
		if (deptcode11.size() > 0) {
			for (int n = 0; n < segmentlist.size(); n++) {
				if (deptcode11.contains(segmentlist.get(n).getDeptcode())) {
					segmentlist.get(n).setIschange(true);
					deptlistgg.add(segmentlist.get(n));
				} else {
					segmentlist.get(n).setIschange(false);
				}
			}
		}
		adapter.setData(segmentlist);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the list each time the screen comes back to the foreground.
		list.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 3 matches the launch in getSegmentcode, and the child screen must also
		// answer with result code 3. The returned position indexes segmentlist, and the row is
		// checked exactly when the returned list is non-empty.
		if (data != null && requestCode == 3 && resultCode == 3) {
			Bundle bundle = data.getExtras();
			int i = bundle.getInt("position");
			deptlislov = (List<JobAndDeptEntity>) bundle.getSerializable("codeall");
			if (deptlislov.size() > 0) {
				segmentlist.get(i).setIschange(true);
			} else {
				segmentlist.get(i).setIschange(false);
			}
			adapter.notifyDataSetChanged();

		}


	}


	/**
	 * Asks the server for children of the tapped department, with an empty code and the
	 * department's code as pcode. The sub-screen opens only when at least one child comes back; an
	 * empty list does nothing and shows no toast. isAllSelect passes the row's current check state
	 * on.
	 */
	private void getSegmentcode(String codeid, final String pcode, final int position, final String dptname, final boolean isAllSelect) {
		List<Param> list1 = new ArrayList<Param>();
		list1.add(new Param("code", codeid));
		list1.add(new Param("pcode", pcode));
		OkHttpManager.getInstance().post(list1, RayChatConstant.URL_DEPT_INFO, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject != null) {
					int ret = jsonObject.getInteger("ret");
					if (ret == 1) {
						JSONArray jobobject = jsonObject.getJSONArray("depts");
						if (jobobject != null && jobobject.size() > 0) {
							Intent intent = new Intent(JobAndDeptActivity.this, DeptSegmentActivity.class);
							intent.putExtra("pcode", pcode);
							intent.putExtra("position", position);
							intent.putExtra("ispcode", "1");
							intent.putExtra("deptname", dptname);
							intent.putExtra("isSelect", isAllSelect);

							startActivityForResult(intent, 3);
						}
					} else if (ret == 0) {
						String cause = jsonObject.getString("cause");
						Toast.makeText(JobAndDeptActivity.this, "获取部门联系人失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(JobAndDeptActivity.this, "服务器繁忙请重试", Toast.LENGTH_SHORT).show();
					}
				} else {

					Toast.makeText(JobAndDeptActivity.this, "服务器返回数据失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				Toast.makeText(JobAndDeptActivity.this, "当前网络不可用,请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Orders by segmet as integers, so "2" comes before "10". An empty or null left value always
	 * returns -1; otherwise an empty or null right value returns 1. A non-numeric value makes
	 * Integer.parseInt throw.
	 */
	class ComparableDept implements Comparator<JobAndDeptEntity> {

		@Override
		public int compare(JobAndDeptEntity lhs, JobAndDeptEntity rhs) {
			int result = -1;
			if (lhs.getSegmet() == null || "".equals(lhs.getSegmet())) {
				result = -1;
			} else {
				if (rhs.getSegmet() == null) {
					result = 1;
				} else if ("".equals(rhs.getSegmet())) {
					result = 1;
				} else {
					if (Integer.parseInt(lhs.getSegmet()) > Integer.parseInt(rhs.getSegmet())) {
						result = 1;
					} else if (Integer.parseInt(lhs.getSegmet()) < Integer.parseInt(rhs.getSegmet())) {
						result = -1;
					} else {
						result = 0;
					}
				}
			}
			return result;
		}

	}

	private class JobAndDeptAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<JobAndDeptEntity> iteam;

		public JobAndDeptAdapter(Context content, List<JobAndDeptEntity> iteam) {
			this.context = content;
			this.inflater = LayoutInflater.from(content);
			this.iteam = iteam;
		}

		public void setData(List<JobAndDeptEntity> iteam) {
			this.iteam = iteam;
		}

		private int select = -1;

		/**
		 * Stores the index and redraws every visible row.
		 */
		public void updedaIndex(int i) {
			select = i;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return iteam.size();
		}

		@Override
		public JobAndDeptEntity getItem(int position) {
			return iteam.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View converView, ViewGroup parent) {
			// A recycled row view already holds its ViewHolder in its tag, so the views are looked
			// up only when a row is first inflated.
			JobAndDeptActivity.ViewHolder jobhodet = null;
			if (converView == null) {
				converView = inflater.inflate(R.layout.power_list_item, null);
				jobhodet = new JobAndDeptActivity.ViewHolder();
				jobhodet.desptname = (TextView) converView.findViewById(R.id.power_kejian_id);
				jobhodet.img = (ImageView) converView.findViewById(R.id.power_img_id);
				converView.setTag(jobhodet);
			} else {
				jobhodet = (JobAndDeptActivity.ViewHolder) converView.getTag();
			}
			final JobAndDeptEntity jobenvtity = getItem(position);
			if (jobenvtity != null) {
				if (jobenvtity.ischange()) {
					jobhodet.img.setImageResource(R.drawable.check_box_select);
				} else {
					jobhodet.img.setImageResource(R.drawable.check_box_normal);
				}
				jobhodet.desptname.setText(jobenvtity.getDeptname());
				jobhodet.desptname.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Writes the growing tap list over the saved string; onBackPressed and the
						// back arrow put savedDeptCodeAll back while notification is on.
						deptone = deptone + jobenvtity.getDeptcode() + ",";
						settingsModel.setNotificationDeptCodeAll(deptone);
						code = jobenvtity.getDeptcode();
						boolean isAllselcted = false;
						if (jobenvtity.ischange()) {
							isAllselcted = true;
						}
						getSegmentcode("", code, position, jobenvtity.getDeptname(), isAllselcted);
					}
				});
				jobhodet.img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flips the row's flag through segmentlist by position and keeps deptlist
						// in step, although confirm rebuilds deptlist from the flags alone.
						if (segmentlist.get(position).ischange()) {

							deptlist.remove(segmentlist.get(position));
							segmentlist.get(position).setIschange(false);
							updedaIndex(position);
						} else {
							deptlist.add(segmentlist.get(position));
							segmentlist.get(position).setIschange(true);
							updedaIndex(position);
						}
					}
				});
			}
			return converView;
		}
	}

	private class ViewHolder {
		public TextView desptname;
		public ImageView img;
	}
}
