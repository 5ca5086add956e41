/*
 * Fetches the user's outbound call tasks from the server and shows them in two ways: a
 * pull-to-refresh list of tasks and a searchable list of every contact inside those tasks.
 * JobSearch posts userId, taskId and details, then rebuilds the fragment's items and listjob
 * lists, which the two adapters wrap by reference, and saves the contacts through JobDao. Typing
 * in the search box swaps which list is visible and, once contacts exist, filters them through
 * JobSearchAdapter2 by name substring or by pinyin ignoring case. Tapping a task opens its detail
 * screen with the task id, user id and task name.
 */
package com.talvinor.raychat.main.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.JobDao;
import com.talvinor.raychat.domain.JobEntity;
import com.talvinor.raychat.domain.JobPosionEntity;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.JobMingXiActivity;
import com.talvinor.raychat.main.utils.MyListView;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

public class RxDialJobFragment extends Fragment implements View.OnClickListener{
    /**
     * Task rows wrapped by jobSearchAdapter; JobSearch clears and refills this same list instance.
     */
    private List<JobEntity> items=new ArrayList<JobEntity>();
    /**
     * Every contact of every task, flattened into one list; wrapped by adapter2 and used as the
     * filter's source.
     */
    private List<JobPosionEntity> listjob=new ArrayList<JobPosionEntity>();
	private MyListView listsearch;
	private ListView listView2;
	private EditText search;
	private JobSearchAdapter jobSearchAdapter;
	private JobSearchAdapter2 adapter2;
	private JSONObject userJson;    //用户信息
	/**
	 * Taken from the cached user JSON under "raydaid", or from RayChatHelper's current user name
	 * when no JSON is cached.
	 */
	public String useid;    //用户id
    public String callType;
    /**
     * Sent empty on refresh and on the first load; set to the tapped task's id before the detail
     * screen opens.
     */
    public String taskid="";
    private String namepositionjob;
	/**
	 * Sent as the "details" request parameter on each task fetch.
	 */
	private String detail="1";
	private ProgressDialog jobDialog;
	protected InputMethodManager inputMethodManager;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rx_dial_job_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userJson = RayChatApplication.getInstance().getUserJson();  //获取用户基本信息
		if(userJson != null){  //这里获取用户id
			useid=userJson.getString("raydaid");
		}else{
			useid=RayChatHelper.getInstance().getCurrentUsernName();
		}
		inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		search=(EditText) getView().findViewById(R.id.query);
        search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
               // Filtering only starts once contacts have loaded; getFilter is called per
               // keystroke, so each filter copies the latest listjob.
               if(listjob!=null && listjob.size()>=1){    //如果任务联系人至少有一个
            	   adapter2.getFilter().filter(s);
               }
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Sees the text before the edit; afterTextChanged repeats the same check on the
				// final text, and that call decides which list stays visible.
				if(s.length() > 0){
			    	listsearch.setVisibility(View.GONE);
			    	listView2.setVisibility(View.VISIBLE);
			    }else{
			    	listView2.setVisibility(View.GONE);
			    	listsearch.setVisibility(View.VISIBLE);
			    }
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
			    	listsearch.setVisibility(View.GONE);
			    	listView2.setVisibility(View.VISIBLE);
			    }else{
			    	listView2.setVisibility(View.GONE);
			    	listsearch.setVisibility(View.VISIBLE);
			    }
			}
		});
        listsearch=(MyListView) getView().findViewById(R.id.job_search);  //任务列表点击进入明细
        listsearch.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always asks for all tasks again by clearing any task id left from an
				// earlier tap.
				taskid="";
				JobSearch(useid, taskid,detail);   
				
			}
		});
       // Created before the first fetch so the response can notify it; it keeps a reference to
       // items, not a copy.
       jobSearchAdapter=new JobSearchAdapter(getActivity(), items);  //任务列表adapter
       listsearch.setAdapter(jobSearchAdapter); 
       // 第一个任务列表点击事件  进入任务明细界面
       listsearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Subtracts one so that list position 1 maps to adapter row 0, then reads the
				// task's id and name for the intent.
				taskid=jobSearchAdapter.getItem(position-1).getJob();  //获取job
				namepositionjob=jobSearchAdapter.getItem(position-1).getName();  //获取jobname			 			
				Intent intent = new Intent(getActivity(), JobMingXiActivity.class);  //intent到任务明细界面
				intent.putExtra("taskid", taskid);   //传递 taskid
				intent.putExtra("userid", useid);
				intent.putExtra("jobname", namepositionjob);//传递任务名称
				startActivity(intent);
				
			}
	   });           
      //获取任务列表 并更新adapter
      JobSearch(useid ,taskid,detail);    
      //显示任务下所有线索列表，第二个线索联系人(下)，线索联系人点击事件
      listView2=(ListView) getView().findViewById(R.id.job_search2);
      // Wraps listjob directly, so the rebuild in JobSearch followed by notifyDataSetChanged shows
      // the new contacts until a filter replaces the adapter's list.
      adapter2=new JobSearchAdapter2(getActivity(), listjob);
      listView2.setAdapter(adapter2);
      listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
      });
      // Consumes the search and enter keys by hiding the keyboard; every other key returns false
      // and keeps its normal handling.
      search.setOnKeyListener(new View.OnKeyListener()
	    {	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				boolean res = false;
				switch(keyCode)
				{
				case KeyEvent.KEYCODE_SEARCH:
				case KeyEvent.KEYCODE_ENTER:
					hideSoftKeyboard();
					res = true;
				}
				return res;
			}
	    });
	}
	protected void hideSoftKeyboard() {
        // Hides the keyboard only when the window is not already in the hidden soft input state
        // and some view has focus to supply a window token.
        if(getActivity().getWindow().getAttributes().softInputMode !=  
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) { 
            if(getActivity().getCurrentFocus()!=null)
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),  
            		InputMethodManager.HIDE_NOT_ALWAYS);  
        }
    } 
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroyView() {
		// Dismisses a progress dialog still showing from a fetch, so it does not outlive the
		// fragment's view.
		if(jobDialog != null && jobDialog.isShowing()){
			jobDialog.dismiss();
		}
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;	
		}	
	}
	/********************************任务列表*********************************************/
    public void JobSearch(String userid,	String taskids,String detail)
    { final ProgressDialog pd=new ProgressDialog(getActivity());
      // Kept in a field so onDestroyView can dismiss it if the view goes away before the response
      // arrives.
      jobDialog = pd;
      pd.setCanceledOnTouchOutside(false);
      pd.setMessage("正在获取外呼任务");
      pd.show();
      // The server reads userId, taskId and details; an empty taskId is sent as is.
      List<Param> params = new ArrayList<Param>();
	  params.add(new Param("userId",userid));
	  params.add(new Param("taskId",taskids));
	  params.add(new Param("details",detail));
	  OkHttpManager.getInstance().post(params,RayChatConstant.URL_JOB, new OkHttpManager.HttpCallBack() 
	  {
		@Override
		public void onResponse(JSONObject jsonObject) 
		{
			// The fragment may have been detached while the request ran; then only the dialog is
			// closed and no toast or list update happens.
			if(getActivity() == null){
				pd.dismiss();
				return;
			}
			if(jsonObject != null){
			   pd.dismiss();
			   // A nonzero errorcode means failure and its errordesc is shown; zero means resps
			   // holds the task array.
			   int code = jsonObject.getInteger("errorcode");
			   if(code != 0){
				   Toast.makeText(getActivity(), jsonObject.getString("errordesc"), Toast.LENGTH_LONG).show();
			   }else{
			   	   JSONArray data = jsonObject.getJSONArray("resps");
			   	   // An empty task array only shows a notice and leaves the lists as they were, so
			   	   // earlier tasks stay on screen.
			   	   if(data.size()==0){
					  Toast.makeText(getActivity(), "您当前没有外呼任务",Toast.LENGTH_SHORT).show();
			   	   }else{
				   	   // Both lists are cleared together so tasks and their contacts always come
				   	   // from the same response.
				   	   items.clear();
				   	   listjob.clear();
					   for(int i=0;i<data.size();i++){
						   JobEntity atmi = new JobEntity();
						   atmi.setName(data.getJSONObject(i).getString("taskName"));	
						   atmi.setJob(data.getJSONObject(i).getString("taskId"));
						   atmi.setStutare(data.getJSONObject(i).getString("taskStatus"));	
						   // Each task's "details" array holds its contacts; each contact gets the
						   // task name so the search list can show which task it belongs to.
						   JSONArray  jsonArray=data.getJSONObject(i).getJSONArray("details");						 
						   for(int j=0;j<jsonArray.size();j++){		
							   JobPosionEntity jobPosionEntity=new JobPosionEntity();
							   jobPosionEntity.setName(jsonArray.getJSONObject(j).getString("userName"));
							   jobPosionEntity.setPhone(jsonArray.getJSONObject(j).getString("phone"));
							   jobPosionEntity.setBeizhu(jsonArray.getJSONObject(j).getString("details"));
							   jobPosionEntity.setStatue(jsonArray.getJSONObject(j).getString("detailStatus"));
							   jobPosionEntity.setJobname(atmi.getName());  							
							   // Pinyin is only computed for a non-empty name; contacts without a
							   // name keep no pinyin and can never match a search.
							   if(jobPosionEntity.getName() != null && !"".equalsIgnoreCase(jobPosionEntity.getName()))
			 			       {
								   jobPosionEntity.setPinYin(PinyinUtils.getPingYin(jobPosionEntity.getName()));
							   }
							   listjob.add(jobPosionEntity);  //获取所有任务联系人
						   }
						   items.add(atmi);
				   	   }
					   jobSearchAdapter.notifyDataSetChanged();
					   adapter2.notifyDataSetChanged();
					   // Stores the whole rebuilt contact list through JobDao on the application
					   // context, after both adapters are notified.
					   JobDao dao = new JobDao(getActivity().getApplicationContext());
					   dao.saveJobContactList(listjob);			   
				   }
			   }
		    }else{
			   pd.dismiss();
			   Toast.makeText(getActivity(), "请求服务器资源失败", Toast.LENGTH_SHORT).show();
		    }
	    }
		@Override
		public void onFailure(String errorMsg) {
		  // The dialog is closed before the detach check so it never stays open when the request
		  // fails.
		  pd.dismiss();
		  if(getActivity() == null){
			  return;
		  }
		  Toast.makeText(getActivity(), "获取任务超时,请稍后重试", Toast.LENGTH_SHORT).show();		
		}
	   });
     // Called once the post call returns, which ends the pull-to-refresh indicator for both the
     // first load and later refreshes.
     listsearch.onRefreshComplete();				
     }
/***********************************内部adapter********************************************/
public class JobSearchAdapter extends BaseAdapter {

	private Context context;
	private List<JobEntity> list;
	private LayoutInflater inflater;
	private int selected = -1;
	/**
	 * Keeps the caller's list by reference so JobSearch's changes are visible after
	 * notifyDataSetChanged; a null list becomes an empty one.
	 */
	public JobSearchAdapter(Context context, List<JobEntity> list) {
		if(list != null){
			this.list = list;
		}else{
			this.list = new ArrayList<JobEntity>();
		}
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void updateIndex(int position){
		selected = position;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Row count follows the shared items list, which JobSearch refills.
		return list.size();
	}

	@Override
	public JobEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches view lookups in a holder only for new rows; recycled rows reuse the
		// holder from their tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_search_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.job_img);
            holder.tvname = (TextView) convertView.findViewById(R.id.taskname_search);			
			holder.tvstatue = (TextView) convertView.findViewById(R.id.taskstatus_search);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
        // Shows the task name and status with fixed Chinese labels.
        holder.tvname.setText("任务 :"+list.get(position).getName());
        holder.tvstatue.setText("状态 :"+list.get(position).getStutare());
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView iv;
	    TextView tvname;
		TextView tvstatue;
	}
	
}
/******************************任务线索搜索查询**********************************************/
public class JobSearchAdapter2 extends BaseAdapter implements Filterable{
	private Context context;
	private List<JobPosionEntity> list;
	private List<JobPosionEntity> list2;
	private LayoutInflater inflater;
	private int selected = -1;
	
	/**
	 * list is what the rows show and list2 stays as the full source; both point to the same list
	 * until a filter replaces list with its results.
	 */
	public JobSearchAdapter2(Context context, List<JobPosionEntity> list) {
		if(list != null){
			this.list = list;
			list2 = list;
		}else{
			this.list = new ArrayList<JobPosionEntity>();
			list2 = this.list;
		}
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void updateIndex(int position){
		selected = position;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list is replaced with an empty one so the count is 0.
		int res = 0;
    	if(list != null){
    		res = list.size();
    	}else{
    		list = new ArrayList<JobPosionEntity>();
    		res = list.size();
    	}
		return res;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.showdetail_layout, null);
			holder = new ViewHolder2();
			holder.iv = (ImageView) convertView.findViewById(R.id.job_iv);
			holder.tvname = (TextView) convertView.findViewById(R.id.job_tv01);
			holder.tvjob= (TextView) convertView.findViewById(R.id.job_tv02);			
			holder.tvphone= (TextView) convertView.findViewById(R.id.job_tv03);			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder2) convertView.getTag();
		}
		holder.tvname.setText("姓名 :"+list.get(position).getName());
        holder.tvjob.setText("任务 :"+list.get(position).getJobname());     
		holder.tvphone.setText("电话 :"+list.get(position).getPhone());
		return convertView;
	}
	@Override
	public Filter getFilter() {
		// Copies list2 when the filter is created, so filtering runs over a fixed snapshot even if
		// listjob changes meanwhile.
		final List<JobPosionEntity> source = new ArrayList<JobPosionEntity>(list2);
		Filter filter = new Filter(){
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {  
                // Swaps the shown rows for the result list; list2 still points to the full source,
                // so a later search searches everything again.
                list = (ArrayList<JobPosionEntity>) results.values; 
                // No matches invalidates the list instead of only notifying a change.
                if (results.count > 0) {
                    notifyDataSetChanged();          
                } else {
                    notifyDataSetInvalidated();  
                }
            }
            @Override  
            protected FilterResults performFiltering(CharSequence constraint) {     
                // An empty string matches each contact whose name or pinyin is present, since
                // contains("") and indexOf("") succeed.
                String filterString = constraint.toString();  
                FilterResults results = new FilterResults();
                List<JobPosionEntity> contactList = new ArrayList<JobPosionEntity>(); 
                JobPosionEntity cb;  
                if (source.size() != 0)
                {
                    for (int i = 0; i < source.size(); i++) { 
                          cb = source.get(i);  
                          // Name matching is case-sensitive; pinyin matching lowers both sides
                          // first, so "AB" matches pinyin "xaby".
                          if((cb.getName() != null && cb.getName().contains(filterString)) ||
                        	(cb.getPinYin() != null && cb.getPinYin().toLowerCase().indexOf(filterString.toLowerCase()) > -1)){
                        	  contactList.add(cb);
                          }
                    }    
                }
                // Results always hold a new list, so publishResults never replaces the rows with
                // null.
                results.values = contactList;
                results.count = contactList.size();
 
                return results; 
            }	
		};		
		return filter;
	} 
	
	/**
	 * Caches the image and three text views of a contact row in the row's tag.
	 */
	private class ViewHolder2 {
		ImageView iv;
	    TextView tvname;
	    TextView tvjob;
	    TextView tvphone;
	}
}

}
