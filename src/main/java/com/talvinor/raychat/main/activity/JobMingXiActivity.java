/*
 * Shows the people on one task detail with name, status and phone, grouped under pinyin initials,
 * and places a call when a row is tapped. onCreate runs initview, which reads the job name, userid
 * and taskid extras. It then calls callalljob, which posts them with a detail id and refills
 * jobent from the reply. jobent is the list the adapter draws, and a side bar of letters scrolls
 * to the first row under the touched letter. onResume redraws the list and reloads it when
 * isflages is set.
 */
package com.talvinor.raychat.main.activity;

import android.app.ProgressDialog;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.R;
import com.talvinor.raychat.domain.JobPosionEntity;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.service.MyVersionService;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.ui.PinyinComparator;
import com.talvinor.raychat.ui.PinyinUtils;
import com.talvinor.raychat.ui.SideBar;
import com.talvinor.raychat.utils.RayChatCallUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 详情页面
 * 
 */
public class JobMingXiActivity extends BaseActivity {
	
	/**
	 * Rows shown by the adapter, which holds this same list; cleared and refilled by each
	 * successful load.
	 */
	private List<JobPosionEntity> jobent = new ArrayList<JobPosionEntity>();
	private ListView  listmingxi;
	private JobSearchAdapter adapter;//adapter适配器
	private ImageView backjob;
	private TextView Aname,textjob;
	private SideBar sidebar;
	private String userid;
	private String taskid;
	private String jobnameposition;
	/**
	 * Detail id sent with each load; empty at first, then the detailId of the last row in the
	 * latest reply.
	 */
	private String datailId = "";
	private Boolean isflages = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_ming_xi);
		initview();
		// initview must run first, since it reads userid and taskid from the intent.
		callalljob(userid,taskid,datailId);
	}
	private void initview(){
		listmingxi = (ListView) findViewById(R.id.job_mingxi_list);
		adapter = new JobSearchAdapter(this, jobent);
		listmingxi.setAdapter(adapter);
		listmingxi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A phone that is null, the text "null" or empty blocks the call; otherwise the
				// network is checked before calling with this activity's userid, the number and
				// the row's name.
				final String number = adapter.getItem(position).getPhone();
				if(number == null || number.equals("null") || number.equals("")){
					Toast.makeText(JobMingXiActivity.this, "电话号码为空,不能呼叫", Toast.LENGTH_SHORT).show();
				}else{
					if (!MyVersionService.isNetworkAvailable(JobMingXiActivity.this)) {
						Toast.makeText(JobMingXiActivity.this, "当前网络不可用,请检查网络", Toast.LENGTH_SHORT).show();
					} else {
						new RayChatCallUtils(JobMingXiActivity.this).call(userid, "", number, adapter.getItem(position).getName(), "", "");
					}
				}
			}
		});
		backjob = (ImageView) findViewById(R.id.xiangqing_back_id);
		backjob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textjob = (TextView) findViewById(R.id.xiangq_text_job);
		jobnameposition = getIntent().getStringExtra("jobname");
		textjob.setText(jobnameposition);
		 userid = getIntent().getStringExtra("userid");
		 taskid = getIntent().getStringExtra("taskid");
		sidebar = (SideBar) findViewById(R.id.sidebar);
		Aname = (TextView) findViewById(R.id.dialog);
		sidebar.setTextView(Aname);
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			// Scroll to the first row whose initial matches the touched letter; -1 means no such
			// row, so the list stays put.
			int position = adapter.getPositionForSelection(s.charAt(0));
			if (position != -1) {
				listmingxi.setSelection(position);
						}
				}
			});
			// jobent is still empty here; the rows are sorted again after each load.
			Collections.sort(jobent, new PinyinComparator());
	}

	private void callalljob(String user,String task,String data){
		//加载遮罩进度条
		final ProgressDialog pd = new ProgressDialog(JobMingXiActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在获取详细任务信息...");
		pd.show();
		List<Param> params = new ArrayList<>();
		params.add(new Param("userId",user));
		params.add(new Param("taskId",task));
		params.add(new Param("datailId",data));
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_JOB_DETAIL, new OkHttpManager.HttpCallBack(){
			@Override
			public void onResponse(JSONObject jsonObject) {
				pd.dismiss();
				// A nonzero errorcode shows the server's errordesc and keeps the current rows.
				int code =  jsonObject.getInteger("errorcode");
				if(code != 0){
					Toast.makeText(JobMingXiActivity.this,jsonObject.getString("errordesc"),Toast.LENGTH_LONG).show();
				}else{
					jobent.clear();
					JSONArray job = jsonObject.getJSONArray("resps");
					if(job != null){
						for(int i = 0; i<job.size();i++){
							JobPosionEntity jobpostion = new JobPosionEntity();
							// A missing or empty userName is stored as an empty name, which later
							// gets the "#" initial and a blank name line.
							if(job.getJSONObject(i).getString("userName") != null && !job.getJSONObject(i).getString("userName").equals("")){
								jobpostion.setName(job.getJSONObject(i).getString("userName"));
							}else{
								jobpostion.setName("");
							}
							jobpostion.setBeizhu(job.getJSONObject(i).getString("detailId"));
							// Overwritten for each row, so the last row's detailId is what a later
							// reload sends.
							datailId = jobpostion.getBeizhu();
							jobpostion.setStatue(job.getJSONObject(i).getString("detailStatus"));
							jobpostion.setPhone(job.getJSONObject(i).getString("phone"));
							if(!jobpostion.getName().equals("")){
								//获取汉语的拼音
								String pinyin = PinyinUtils.getPingYin(jobpostion.getName());
								// The initial is the first pinyin character in upper case, kept
								// only if it is A to Z; e.g. a pinyin starting with a digit falls
								// under "#".
								String Fpinyin = pinyin.substring(0, 1).toUpperCase();
								jobpostion.setPinYin(pinyin);
								//正则表达式
								if(Fpinyin.matches("[A-Z]")){
									jobpostion.setFirstPinYin(Fpinyin);
								}else{
									jobpostion.setFirstPinYin("#");
								}
							} else {//获取数据为空时,显示为#
								jobpostion.setFirstPinYin("#");
							}
							jobent.add(jobpostion);
						}
						// Sorted before notifying, so the adapter's header logic sees the new
						// order.
						Collections.sort(jobent, new PinyinComparator());
						adapter.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void onFailure(String errorMsg) {
				pd.dismiss();
				Toast.makeText(JobMingXiActivity.this, "当前网络不可用,请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// isflages starts false, so the list is reloaded on resume only once it has been set; the
		// redraw after it always runs.
		if(isflages){
			callalljob(userid,taskid,datailId);
		}
		adapter.notifyDataSetChanged();
	}

	// ListView适配器
	public class JobSearchAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<JobPosionEntity> list;// 存放汉字的链表
		private int selected = -1;
		public JobSearchAdapter(Context context, List<JobPosionEntity> list) {
			// A null list is replaced by an empty one so getCount and getItem work on it.
			if (list != null) {
				this.list = list;
			} else {
				this.list = new ArrayList<JobPosionEntity>();
			}
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		public void updateIndex(int position){
			this.selected = position;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public JobPosionEntity getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.job_xiangxi_list, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.xiangxi_img);
				holder.tvname = (TextView) convertView.findViewById(R.id.xiangxi_text);
				holder.tvstatue = (TextView) convertView.findViewById(R.id.xiangxi_text_statue);
				holder.tv_tag = (TextView) convertView.findViewById(R.id.textzimu);//字母
				holder.tvphone = (TextView) convertView.findViewById(R.id.xiangxi_text_phone);//电话
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				}
				// A row shows its letter only if it is the first row with that initial: for
				// initials A, A, B, rows 0 and 2 show A and B and row 1 hides its header. This
				// needs rows with the same initial to sit next to each other.
				int selection = list.get(position).getFirstPinYin().charAt(0);
				int positionForSelection = getPositionForSelection(selection);
				if (position == positionForSelection) {
					holder.tv_tag.setVisibility(View.VISIBLE);
					holder.tv_tag.setText(list.get(position).getFirstPinYin());
				} else {
					holder.tv_tag.setVisibility(View.GONE);
				}
				// Empty names show a blank line rather than the label.
				if(list.get(position).getName().equals("")){
					holder.tvname.setText("");
				}else{
					holder.tvname.setText("姓名 :" + list.get(position).getName());
				}
				// Status "0" reads as not finished, "1" as finished, any other value is shown as
				// it is, and null as unknown.
				if(list.get(position).getStatue() != null){
					if(list.get(position).getStatue().equals("0")){
						holder.tvstatue.setText("状态 : 未完成");
					}else if(list.get(position).getStatue().equals("1")){
						holder.tvstatue.setText("状态 : 已完成");
					}else {
						holder.tvstatue.setText("状态 :" + list.get(position).getStatue());
					}
				}else{
					holder.tvstatue.setText("状态 : 未知");
				}
				holder.tvphone.setText(list.get(position).getPhone());
			return convertView;
		}
		private class ViewHolder { // 控件容器类
			ImageView iv;
			TextView tvname,tvstatue,tv_tag, tvphone;
		}
		// 获取该首字母第一次出现的位置
		public int getPositionForSelection(int selection) {
			for (int i = 0; i < list.size(); i++) {
				String sortStr = list.get(i).getFirstPinYin();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == selection) {
					return i;
				}
			}
			return -1;
		}
	}
}
