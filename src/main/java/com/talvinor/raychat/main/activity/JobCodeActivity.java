/*
 * Lets the user pick job codes from a server-supplied list and saves the picks as the job
 * notification filter. onCreate reads intent extras and builds the list view, then getDept posts
 * an empty code, fills itemslist from the reply and pre-checks any item whose code appears in the
 * comma-terminated string stored in the model. Taps flip each item's checked flag. The confirm
 * button merges those flags into deptcode22, writes the string back to the model and returns the
 * checked entities to the caller. itemslist is the same list the adapter draws, so changes to it
 * show after notifyDataSetChanged.
 */
package com.talvinor.raychat.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 职务编码
 * 
 */
public class JobCodeActivity extends Activity{
	private ListView list;
	
	/**
	 * Items shown in the list; the adapter holds this same list, and each item's checked flag is
	 * what the confirm button reads.
	 */
	private List<JobAndDeptEntity> itemslist;
	private JobAdapter adapter;
	private String code ="";
	private String falg = "Job";
	private String isno = "no";
	private RayChatModel settingsModel;
	/**
	 * Checked entities returned to the caller; the confirm handler clears it and rebuilds it from
	 * the flags in itemslist.
	 */
	private ArrayList<JobAndDeptEntity> joblist;
	/**
	 * Items checked from the saved codes at load time, used on confirm to drop their codes before
	 * the current picks are added back.
	 */
	private ArrayList<JobAndDeptEntity> joblistshow;
	private ImageView back;
	private String isand;
	private String isor;
	private String job;
	private String type;
	private Button suer;
	/**
	 * Saved string built on confirm, each code followed by a comma, e.g. codes A1 and B2 give
	 * "A1,B2,".
	 */
	private String  JobCode = "";
	/**
	 * Set only when the server answers ret 1; until then confirm closes without saving, so a
	 * failed load cannot overwrite the saved codes with an empty list.
	 */
	private boolean jobsLoaded = false;
	/**
	 * Codes parsed from the saved string, later merged with the current picks; saved codes that
	 * are not in the fetched list stay in it and are written back.
	 */
	private List<String> deptcode22 = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_code);
		
		itemslist = new ArrayList<JobAndDeptEntity>();
	    joblist = new ArrayList<JobAndDeptEntity>();
	    joblistshow = new ArrayList<JobAndDeptEntity>();
	    type = getIntent().getStringExtra("type");
	    job = getIntent().getStringExtra("dept");
	    isand = getIntent().getStringExtra("isand");
	    isor = getIntent().getStringExtra("isor");
	    settingsModel = RayChatHelper.getInstance().getModel();
	    // initview must run first, because it creates the adapter that the response handler fills.
	    initview();
	    getDept(code);
	}
	//获取职务代码数据
	private void getDept(String code){
			final ProgressDialog pd = new ProgressDialog(JobCodeActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在加载,请稍等...");
		    pd.show();
			List<Param> params = new ArrayList<>();
			params.add(new Param("code",code));
			OkHttpManager.getInstance().post(params, RayChatConstant.URL_YUN_JOB, new OkHttpManager.HttpCallBack() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					pd.dismiss();
					if(jsonObject != null){ //是否请求到数据
				    	// ret 1 means success, 0 a failure with a cause, and any other value a
				    	// busy server.
				    	int ret = jsonObject.getInteger("ret");
				    	if(ret == 1){
				    		jobsLoaded = true;
				    		JSONArray jobobject = jsonObject.getJSONArray("jobs");
				    		for(int i = 0;i < jobobject.size();i++){
				    			JobAndDeptEntity jobAndDept = new JobAndDeptEntity();
				    			jobAndDept.setJobname(jobobject.getJSONObject(i).getString("name"));
				    			jobAndDept.setJobcode(jobobject.getJSONObject(i).getString("code"));
				    			itemslist.add(jobAndDept);
				    		}
				    		//读取已保存的职务代码
				    		if(!settingsModel.getNotificationJobCode().equals("")){
								String jobcodeall = settingsModel.getNotificationJobCode();
								if(jobcodeall.length() > 0){
									// The stored string ends with a comma, so only the text up to
									// the last comma is split: "A1,B2," becomes "A1,B2" and then
									// A1 and B2. A string with no comma adds nothing.
									if(jobcodeall.contains(",")){
										String[]  cod = jobcodeall.substring(0, jobcodeall.lastIndexOf(",")).split(",");
										for(int j = 0;j<cod.length;j++){
											deptcode22.add(cod[j]);
										}
									}
								}
							}
				    		// Mark each fetched item checked when its code was saved, and remember
				    		// it in joblistshow; if nothing was saved, every item keeps the flag
				    		// it was built with.
				    		if(deptcode22.size() >  0){
				    			for(int n = 0; n < itemslist.size();n++){
				    				if(deptcode22.contains(itemslist.get(n).getJobcode())){
				    					itemslist.get(n).setIschange(true);
				    					joblistshow.add(itemslist.get(n));
				    				}else{
				    					itemslist.get(n).setIschange(false);
				    				}
				    			}
				    		}
				    		// setData passes the same list the adapter already holds, so only the
				    		// notify changes what is shown.
				    		adapter.setData(itemslist);
					    	adapter.notifyDataSetChanged();
				    	}else if(ret == 0){
				    		jsonObject.getString("cause");
				    		pd.dismiss();
				    		Toast.makeText(JobCodeActivity.this, "获取职务代码失败,请稍后重试", Toast.LENGTH_SHORT).show();
				    	}else{//查询服务器繁忙
						    pd.dismiss();
					    	Toast.makeText(JobCodeActivity.this, "服务器繁忙请重试...", Toast.LENGTH_SHORT).show();
					    }
					}else{
						Toast.makeText(JobCodeActivity.this, "服务器返回数据失败...", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(String errorMsg) {
					pd.dismiss();
					Toast.makeText(JobCodeActivity.this, "当前网络不可用,请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
	}
	private void initview(){
		back = (ImageView) findViewById(R.id.back_job);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		suer = (Button) findViewById(R.id.job_btn);
	    suer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!jobsLoaded){
					finish();
					return;
				}
				// Rebuilt from the flags below, so the adds and removes done on each tap do not
				// decide the result.
				joblist.clear();
				// Drop the codes of pre-checked items, so unchecked ones disappear and
				// still-checked ones are not added twice; remove drops one copy per code.
				for(int i =0;i < joblistshow.size();i++){
					if(deptcode22.contains(joblistshow.get(i).getJobcode())){
						deptcode22.remove(joblistshow.get(i).getJobcode());
					}
				}
				// Add back the code of every item that is checked now.
				for(int i = 0;i < itemslist.size();i++){
					if(itemslist.get(i).ischange()){
						deptcode22.add(itemslist.get(i).getJobcode());
						joblist.add(itemslist.get(i));
					}
				}
				Log.d("pppp,",deptcode22.toString());
				// JobCode starts empty and the activity finishes right after, so the string is
				// built once.
				for(int i = 0;i < deptcode22.size();i++){
					JobCode = JobCode + deptcode22.get(i) + ",";
				}
				// With nothing checked, the job notification is switched off.
				if(joblist.size() == 0){
					settingsModel.setNotificationJob(false);
				}
				if(joblist.size() == 0){
					settingsModel.setNotificationJob(false);
				}
				settingsModel.setNotificationJobCode(JobCode);
				Bundle bundle = new Bundle();
				// The caller gets the checked entities under "code" with result code 1, on the
				// intent that started this activity.
				bundle.putSerializable("code", joblist);
				Log.d("md44", joblist.toString());
				Intent intent = getIntent();
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
	    	
		}); 
		list = (ListView) findViewById(R.id.job_code_id);
	    adapter = new JobAdapter(this, itemslist);
	    list.setAdapter(adapter);
	    // A tap flips the item's checked flag and redraws the list so the row shows the new box
	    // image.
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {//item的点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					if(itemslist.get(position).ischange()){
						joblist.remove(itemslist.get(position));
						itemslist.get(position).setIschange(false);
						adapter.updedaIndex(position);
					}else{
						joblist.add(itemslist.get(position));
						itemslist.get(position).setIschange(true);
						adapter.updedaIndex(position);
					}
			}
		});
 }
	/**
	 * Draws each job name with a checked or unchecked box taken from the item's flag, reusing row
	 * views through ViewHolder.
	 */
	private class JobAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<JobAndDeptEntity> iteam;
		int select = -1;
		public JobAdapter(Context content, List<JobAndDeptEntity> iteam) {
			this.context = content;
			this.inflater = LayoutInflater.from(content);
			this.iteam = iteam;
		}

		public void setData(List<JobAndDeptEntity> iteam) {
			this.iteam = iteam;
		}
		/**
		 * Stores the tapped position and redraws every row.
		 */
		public void updedaIndex(int position){
			select = position;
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
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder jobhodet;
			// Inflate and cache the two child views only for a new row; a recycled row gets them
			// back from its tag.
			if (converView == null) {
				jobhodet = new ViewHolder();
				converView = inflater.inflate(R.layout.power_list_item,
						null);
				jobhodet.jobtname = (TextView) converView.findViewById(R.id.power_kejian_id);
				jobhodet.img = (ImageView)converView.findViewById(R.id.power_img_id);
				converView.setTag(jobhodet);
			}else{
				jobhodet = (ViewHolder) converView.getTag();
			}
			if (iteam.get(position).ischange()) {
				jobhodet.img.setImageResource(R.drawable.check_box_select);
			} else {
				jobhodet.img.setImageResource(R.drawable.check_box_normal);
			}
			JobAndDeptEntity jobenvtity= getItem(position);
		   jobhodet.jobtname.setText(jobenvtity.getJobname());
			return converView;
		}
	}
	private class ViewHolder {
		public ImageView img;
		public TextView jobtname;
	}
}
