/*
 * Lets the user check departments one level of a hierarchy at a time, each level in its own
 * instance of this activity. onCreate reads the extras, builds the adapter in initview, then
 * getSegment posts code and pcode to URL_DEPT_INFO and fills itemslist sorted by seq. Tapping a
 * row toggles its check, then asks the server whether that department has children. If it does, a
 * child instance is opened with request code 4, and the child's returned "codeall" list decides
 * the tapped row's check in onActivityResult. The confirm button merges the checked codes into the
 * comma-joined notification department code kept in RayChatModel. It returns the checked rows with
 * result 3 or 4, chosen by ispcode.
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
import com.talvinor.raychat.domain.JobAndDeptEntity;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeptSegmentActivity extends BaseActivity {
	private TextView title;
	private ImageView back;
	private Button suer;
	private ListView list;
	private DeptSegmentAdapter adapter;
	private ArrayList<JobAndDeptEntity> deptlist;
	private ArrayList<JobAndDeptEntity> deptlistshow;
	/**
	 * Index of the row in the parent level that opened this instance. It is echoed back under
	 * "position" so the parent can update that row.
	 */
	private int positions;
	private String deptname;
	/**
	 * The initial value is replaced by the "ispcode" extra in onCreate. "1" makes both buttons
	 * return result 3, and "2" makes them return result 4.
	 */
	private String ispcode = "2";
	/**
	 * Comes from the "isSelect" extra. When true, every loaded row starts checked and is copied
	 * into deptlistshow.
	 */
	private boolean isAllSelect;
	private RayChatModel settingsModel;
	private List<JobAndDeptEntity> deptlistvv = new ArrayList<JobAndDeptEntity>();
	private List<JobAndDeptEntity> itemslist;
	/**
	 * codeid stays empty and is sent as the "code" parameter in both requests, so the server is
	 * queried by pcode only.
	 */
	private String codeid = "";
	private String pcode = "";
	private String DeptCode = "";
	/**
	 * Working list of department codes used to build the saved notification string. getSegmentcode
	 * empties it before opening a child, so the next confirm reloads it from the model.
	 */
	private List<String> deptcode22 = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dept_segment);
		this.itemslist = new ArrayList<JobAndDeptEntity>();
		this.deptlist = new ArrayList<JobAndDeptEntity>();
		deptlistshow = new ArrayList<JobAndDeptEntity>();
		pcode = getIntent().getStringExtra("pcode");
		positions = getIntent().getIntExtra("position", 0);
		ispcode = getIntent().getStringExtra("ispcode");
		deptname = getIntent().getStringExtra("deptname");
		isAllSelect = getIntent().getBooleanExtra("isSelect", false);
		settingsModel = RayChatHelper.getInstance().getModel();
		initview();
		getSegment(codeid, pcode);
	}

	/**
	 * 获取部门联系人加载
	 */
	private void getSegment(String code, String pcode) {
		// The dialog is dismissed in both onResponse and onFailure, so it closes whatever the
		// outcome.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在加载,请稍等");
		pd.show();
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("code", code));
		params.add(new Param("pcode", pcode));
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_DEPT_INFO,
				new OkHttpManager.HttpCallBack() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						pd.dismiss();
						if (jsonObject != null) {
							int ret = jsonObject.getInteger("ret");

							if (ret == 1) {
								JSONArray jobobject = jsonObject
										.getJSONArray("depts");

								if (jobobject != null && jobobject.size() > 0) {
									JobAndDeptEntity jobAndDept = null;

									for (int i = 0; i < jobobject.size(); i++) {
										jobAndDept = new JobAndDeptEntity();
										jobAndDept
												.setDeptname(jobobject
														.getJSONObject(i)
														.getString("name"));
										jobAndDept
												.setDeptcode(jobobject
														.getJSONObject(i)
														.getString("code"));
										jobAndDept.setSegmet(jobobject
												.getJSONObject(i).getString(
														"seq"));
										jobAndDept.setPcode(jobobject
												.getJSONObject(i).getString(
														"pcode"));
										// The check state of each row comes only from isAllSelect;
										// previously saved codes are not consulted here.
										if (isAllSelect) {
											jobAndDept.setIschange(true);
										} else {
											jobAndDept.setIschange(false);
										}
										itemslist.add(jobAndDept);
									}
									isshowdept();

								}
								// Sorting and handing the list to the adapter run for any ret of
								// 1, even when "depts" is empty. setData receives the same
								// itemslist instance the adapter already holds.
								Collections.sort(itemslist,
										new ComparableDept());
								adapter.setData(itemslist);
								adapter.notifyDataSetChanged();
							} else if (ret == 0) {
								jsonObject.getString("cause");
								pd.dismiss();
								Toast.makeText(DeptSegmentActivity.this,
										"获取部门联系人失败,请稍后重试", Toast.LENGTH_SHORT).show();

							} else {
								pd.dismiss();
								Toast.makeText(DeptSegmentActivity.this,
										"服务器繁忙请重试", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(DeptSegmentActivity.this,
									"服务器返回数据失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						pd.dismiss();
						Toast.makeText(DeptSegmentActivity.this,
								"当前网络不可用,请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Runs after each non-empty load. When isAllSelect is set, all rows are appended to
	 * deptlistshow, which the back button returns to the caller.
	 */
	public void isshowdept() {

		if (isAllSelect) {
			deptlistshow.addAll(itemslist);

		}

	}

	/**
	 * Used as a probe after a row tap and shows no progress dialog. A child level is opened only
	 * when the server returns at least one department for the tapped code.
	 */
	private void getSegmentcode(String codeid, String pcode, final int position) {
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("code", codeid));
		params.add(new Param("pcode", pcode));
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_DEPT_INFO,
				new OkHttpManager.HttpCallBack() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (jsonObject != null) {
							int ret = jsonObject.getInteger("ret");

							if (ret == 1) {
								JSONArray jobobject = jsonObject
										.getJSONArray("depts");

								if (jobobject != null && jobobject.size() > 0) {
									// The child receives pcode (the tapped row's code), position
									// and ispcode "2". It gets no "deptname" or "isSelect", so it
									// shows the default title and starts with nothing checked.
									Intent intent = new Intent(
											DeptSegmentActivity.this,
											DeptSegmentActivity.class);
									intent.putExtra("pcode", pcode);
									intent.putExtra("position", position);
									intent.putExtra("ispcode", "2");
									 startActivityForResult(intent, 4);
									deptcode22.clear();

								} else if (jobobject.size() == 0) {

								}
							} else if (ret == 0) {
								jsonObject.getString("cause");
								Toast.makeText(DeptSegmentActivity.this,
										"获取部门代码失败,请稍后重试", Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(DeptSegmentActivity.this,
										"服务器繁忙请重试", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(DeptSegmentActivity.this,
									"服务器返回数据失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						Toast.makeText(DeptSegmentActivity.this,
								"当前网络不可用,请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private class DeptSegmentAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<JobAndDeptEntity> iteam;
		private int select = -1; // 默认没有项目被选中
		private boolean isAllSelect;

		public DeptSegmentAdapter(Context content, List<JobAndDeptEntity> list,
				boolean isAllSelect) {
			context = content;
			inflater = LayoutInflater.from(content);
			this.iteam = list;
			this.isAllSelect = isAllSelect;
		}

		/**
		 * Storing the index also calls notifyDataSetChanged, so the toggled checkbox is redrawn at
		 * once.
		 */
		public void updedaIndex(int position) {
			select = position;
			notifyDataSetChanged();
		}

		public void setData(List<JobAndDeptEntity> item) {
			iteam = item;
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
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder jobhodet;
			// Rows reuse recycled views through the ViewHolder kept in the view's tag, so
			// findViewById runs only when a row is first inflated.
			if (converView == null) {
				converView = inflater
						.inflate(R.layout.power_list_item, null);
				jobhodet = new ViewHolder();
				jobhodet.desptname = (TextView) converView
						.findViewById(R.id.power_kejian_id);
				jobhodet.img = (ImageView) converView
						.findViewById(R.id.power_img_id);
				converView.setTag(jobhodet);
			} else {
				jobhodet = (ViewHolder) converView.getTag();
			}
			// The checkbox image follows the entity's ischange flag, so changing the flag and
			// notifying the adapter is enough to redraw it.
			if (iteam.get(position).ischange()) {
				jobhodet.img.setImageResource(R.drawable.check_box_select);
			} else {
				jobhodet.img.setImageResource(R.drawable.check_box_normal);
			}
			JobAndDeptEntity jobenvtity = getItem(position);

			if (jobenvtity != null) {
				jobhodet.desptname.setText(jobenvtity.getDeptname());
			}

			return converView;
		}
	}

	private class ViewHolder {
		public TextView desptname;
		public ImageView img;
	}

	private void initview() {
		title = (TextView) findViewById(R.id.dept_title_segment);
		if (deptname == null || "".equals(deptname)) {
			title.setText("下级部门选择");
		} else {
			title.setText(deptname);
		}
		list = (ListView) findViewById(R.id.job_dept_id_segment);
		this.adapter = new DeptSegmentAdapter(this, itemslist, isAllSelect);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap both toggles the row and then probes for child departments. Tapping a row
				// that has children opens the next level whether the row was just checked or just
				// unchecked.
				if (itemslist.get(position).ischange()) {
					deptlist.remove(itemslist.get(position));
					itemslist.get(position).setIschange(false);
					adapter.updedaIndex(position);
				} else {
					deptlist.add(itemslist.get(position));
					itemslist.get(position).setIschange(true);
					adapter.updedaIndex(position);
				}
				// Overwrites the pcode field with the tapped row's code, so the field no longer
				// holds the code this level was loaded with.
				pcode = adapter.getItem(position).getDeptcode();
				getSegmentcode(codeid, pcode, position);
			}

		});
		back = (ImageView) findViewById(R.id.back_dept_segment);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// Back returns deptlistshow rather than the current checks. It is empty unless
				// isSelect was passed in, so a child closed with back makes the parent uncheck the
				// row that opened it.
				bundle.putSerializable("codeall", deptlistshow);
				bundle.putInt("position", positions);
				// The result reuses the intent that started this activity, so the original extras
				// travel back together with "codeall" and "position".
				Intent intent = getIntent();
				intent.putExtras(bundle);
				if (ispcode.equals("1")) {
					setResult(3, intent);
				} else if (ispcode.equals("2")) {
					setResult(4, intent);
				}
				finish();
			}

		});
		suer = (Button) findViewById(R.id.dept_btn_segment);
		suer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// deptlist is rebuilt from the current checks below, so toggles recorded by the
				// item click handler are discarded.
				deptlist.clear();
				// Seeds the working codes from the saved setting only when they are empty. For
				// example, "a,b,c," is cut at its last comma to "a,b,c" and split into [a, b, c].
				// A saved value with no comma, such as "a", seeds nothing.
				if (deptcode22.size() == 0) {
					if (!settingsModel.getNotificationDeptCode().equals("")) {
						String codedept = settingsModel
								.getNotificationDeptCode();
						if (codedept.length() > 0) {
							if (codedept.contains(",")) {
								String code = codedept.substring(0,
										codedept.lastIndexOf(","));
								String deptstr[] = code.split(",");
								for (int j = 0; j < deptstr.length; j++) {
									deptcode22.add(deptstr[j]);
								}
							}
						}
					}
				}

				// Removes every code belonging to a row on this level, repeating while a code is
				// still present, because List.remove(Object) drops only one occurrence. Codes from
				// other levels are kept.
				for (int j = 0; j < itemslist.size(); j++) {
					while (deptcode22.contains(itemslist.get(j).getDeptcode())) {
						deptcode22.remove(itemslist.get(j).getDeptcode());

					}
				}
				// Adds back only the rows on this level that are checked, so unchecking a row here
				// removes its code from the saved value.
				for (int i = 0; i < itemslist.size(); i++) {
					if (itemslist.get(i).ischange()) {
						deptcode22.add(itemslist.get(i).getDeptcode());
						deptlist.add(itemslist.get(i));
					}
				}
				// Joins with a trailing comma, so [x, y] becomes "x,y,". DeptCode starts empty for
				// each instance and is appended to on each confirm.
				for (int i = 0; i < deptcode22.size(); i++) {
					DeptCode = DeptCode + deptcode22.get(i) + ",";
				}
				settingsModel.setNotificationDeptCode(DeptCode);
				Bundle bundle = new Bundle();
				bundle.putSerializable("codeall", deptlist);
				bundle.putInt("position", positions);
				Intent intent = getIntent();
				intent.putExtras(bundle);

				if (ispcode.equals("1")) {
					setResult(3, intent);
				} else if (ispcode.equals("2")) {
					setResult(4, intent);
				}
				finish();
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			// Only results from a child level opened by getSegmentcode are handled. The echoed
			// "position" picks the row to update.
			if (requestCode == 4 && resultCode == 4) {

				Bundle bundle = data.getExtras();
				int i = bundle.getInt("position");
				deptlistvv = (List<JobAndDeptEntity>) bundle
						.getSerializable("codeall");
				// The row stays checked only if the child returned at least one department.
				if (deptlistvv.size() > 0) {
					itemslist.get(i).setIschange(true);
				} else {
					itemslist.get(i).setIschange(false);
				}
				adapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Orders by numeric seq. For example, "3" sorts before "10" because parseInt is used, not
	 * string order. A null or empty seq sorts first. A non-numeric seq throws
	 * NumberFormatException.
	 */
	class ComparableDept implements Comparator<JobAndDeptEntity> {

		@Override
		public int compare(JobAndDeptEntity job1, JobAndDeptEntity job2) {
			// The default of -1 covers the case where both seq values parse and the first is
			// smaller. For example, "3" against "10" fails both greater-than tests and returns -1.
			int c = -1;
			if (job1.getSegmet() == null || "".equals(job1.getSegmet())) {
				c = (job2.getSegmet() == null || "".equals(job2.getSegmet())) ? 0 : -1;
			} else if (job2.getSegmet() == null) {
				c = 1;
			} else if ("".equals(job2.getSegmet())) {
				c = 1;
			} else if (Integer.parseInt(job1.getSegmet()) > Integer
					.parseInt(job2.getSegmet())) {
				c = 1;
			} else if (Integer.parseInt(job1.getSegmet()) >= Integer
					.parseInt(job2.getSegmet())) {
				c = 0;
			}

			return c;
		}
	}
}
