package com.talvinor.raychat.main.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbMultiColumnAdapterView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.db.BumenDao;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.db.TongZhiDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.domain.TongZhiEntity;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.NoticeListActivity;
import com.talvinor.raychat.main.activity.NoticeSendActivity;
import com.talvinor.raychat.main.utils.JSONUtil;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.utils.TalvinorTelHistory;
import com.talvinor.raychat.main.widget.pullwater.PullToRefreshWaterFallListView;
import com.talvinor.raychat.utils.ColorUtil;
import com.talvinor.raychat.utils.GsonUtil;
import com.talvinor.raychat.utils.ToPinYin;
import com.talvinor.raychat.widget.RoundCornersImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zoolu.tools.Random;

import weiweiwang.github.search.utils.StringUtils;

public class FragmentFind extends Fragment {
	private ImageView backmain;
	private List<TongZhiEntity> listtongzhi = new ArrayList<TongZhiEntity>();
	private PullToRefreshWaterFallListView gridView;
	private FragmentfindGridAdapter mAdapter;
	private ImageView tongzhiadd;
	private RayChatModel settingsModel;
	private MainActivity mainActivity ;
	private String userID;
	private String raydaid="";
	private boolean checkversion = true;
	private int[] ids = new int[]{R.drawable.icon_tfsj2, R.drawable.icon_zytz2, R.drawable.icon_dwtz2, R.drawable.icon_grtz2, R.drawable.icon_rctz2, R.drawable.icon_xxgx2};
	private TextView tv_id_getNoticeFail;
	private static final int NOTICE_RESULT = 1;
	public FragmentFind() {
	}
	@SuppressLint("ValidFragment")
	public FragmentFind(MainActivity ma) {
		mainActivity=ma;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_find, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settingsModel = RayChatHelper.getInstance().getModel();
		backmain = (ImageView) getView().findViewById(R.id.iv_back_tongzhi);
		tongzhiadd = (ImageView) getView().findViewById(R.id.tongzhi_add);
		tv_id_getNoticeFail=(TextView) getView().findViewById(R.id.tv_id_getNoticeFail);
		gridView = (PullToRefreshWaterFallListView)getView().findViewById(R.id.tongzhi_list);
		tv_id_getNoticeFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDatatongzhi();
			}
		});
		mAdapter = new FragmentfindGridAdapter(getActivity(), listtongzhi);
		gridView.setAdapter(mAdapter);
		// The id used in the read-count key comes from the cached user JSON, falling back to the
		// logged-in user name when no JSON is held.
		JSONObject json = RayChatApplication.getInstance().getUserJson();
		if (json != null) {
			raydaid = json.getString("raydaid");
		} else {
			raydaid = RayChatHelper.getInstance().getCurrentUsernName();
		}
		gridView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				getDatatongzhi();
			}
			@Override
			public void onLoadMore() {
			}
		});
		gridView.setOnItemClickListener(new AbMultiColumnAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AbMultiColumnAdapterView<?> parent,View view, int position, long rowId) {
				// position is offset by one because of the list header
				final TongZhiEntity tongzhi = mAdapter.getItem(position-1);
				if (tongzhi != null) {
					// Stores the current count as read under the key "<id>TZ<raydaid>"; getView
					// subtracts this stored value from the latest count to draw the unread badge,
					// so the badge clears for this category and this user only.
					settingsModel.setTongZhi(tongzhi.getID()+"TZ"+raydaid,tongzhi.getNumber());
					Intent ii = new Intent(getActivity(),NoticeListActivity.class);
					ii.putExtra("id", tongzhi.getID());
					ii.putExtra("title", tongzhi.getTitle());
					ii.putExtra("colorId", ids[position - 1]);
					startActivityForResult(ii, NOTICE_RESULT);
				}
			}
		});
		tongzhiadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NoticeSendActivity.class);
				intent.putExtra("typeList",(Serializable)listtongzhi);
				startActivity(intent);
			}
		});
		userID = RayChatHelper.getInstance().getCurrentUsernName();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetch on the first resume and after every onStop only, so a resume that follows a mere
		// pause (a dialog, a returned activity) keeps the list as it is.
		if (isFreash) {
			isFreash = false;
			getDatatongzhi();
		}
	}

	private boolean isFreash = true;
	@Override
	public void onStop() {
		super.onStop();
		isFreash = true;
	}
	
	
	private void getDatatongzhi(){
		// The blocking dialog appears only while nothing is shown yet; later refreshes rely on the
		// pull-to-refresh header, and dismiss is called on every path either way.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		if (listtongzhi.size()==0) {
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在加载，请稍候");
			if (!getActivity().isFinishing()) {
				pd.show();
			}
		}
		
		List<Param> params =  new ArrayList<Param>();
		params.add(new Param("raydaid",userID));
		OkHttpManager.getInstance().post(params,RayChatConstant.URL_QUERY_SORTS_MOMENTS, new OkHttpManager.HttpCallBack() {
		@Override
		public void onResponse(JSONObject jsonObject) {
				gridView.stopRefresh();
				pd.dismiss();
				if (jsonObject != null) {
					if (jsonObject.containsKey("ret")) {
						int  code = jsonObject.getInteger("ret");
						if (code == 1) {
							Log.e("FragmentFind", jsonObject.toJSONString());
							String time = jsonObject.getString("time");
							RayChatApplication.getInstance().setTime(time);
							JSONArray users_temp = jsonObject.getJSONArray("moments");
							if (getActivity()!=null&&getActivity().getApplicationContext()!=null) {
								TongZhiDao dao = new TongZhiDao(getActivity().getApplicationContext());
				    			// The raw response is saved before parsing, so an empty "moments"
				    			// array still overwrites what the DAO holds.
				    			dao.saveTongZhiList(jsonObject.toString());
							}
					    	// A non-empty array replaces the whole list; an empty one keeps what
					    	// is already shown and only warns when the list is empty too.
					    	if (users_temp != null	&& users_temp.size() > 0) {
					    		listtongzhi.clear();
					    		for (int i = 0; i < users_temp.size(); i++) {
							    	TongZhiEntity tong = new TongZhiEntity();
							    	tong.setID(users_temp.getJSONObject(i).getString("itemId"));
							    	id=tong.getID();
							    	tong.setLeve(users_temp.getJSONObject(i).getString("itemLevel"));
							    	tong.setTitle(users_temp.getJSONObject(i).getString("itemName"));
							    	tong.setNumber(users_temp.getJSONObject(i).getString("count"));
							    	tong.setTuxiang(users_temp.getJSONObject(i).getString("itemLogo"));
							    	tong.setContent(users_temp.getJSONObject(i).getString("concept"));
							    	tong.setHerfAddress(users_temp.getJSONObject(i).getString("hrefAdd"));
							    	tong.setWidth(users_temp.getJSONObject(i).getIntValue("width"));
							    	tong.setHeight(users_temp.getJSONObject(i).getIntValue("height"));
							    	tong.setSendNotice(users_temp.getJSONObject(i).getString("notice"));
							    	// Without "updateTime" the item gets the server time, which
							    	// makes getTimellll return an empty label because both times
							    	// are equal.
							    	if (users_temp.getJSONObject(i).containsKey("updateTime")) {
										tong.setTimenew(users_temp.getJSONObject(i).getString("updateTime"));
									} else {
										tong.setTimenew(RayChatApplication.getInstance().getTime());
									}
							    	listtongzhi.add(tong);
					    		}
					    		sort(listtongzhi);
					    	} else  if (users_temp != null&& users_temp.size() == 0) {
					    		if (listtongzhi.size() == 0) {
					    			Toast.makeText(getActivity(), "当前无通知", Toast.LENGTH_LONG).show();
					    		}
					    	}
						} else if(code == 0){
							if (listtongzhi.size() == 0) {
								Toast.makeText(getActivity(), "更新通知失败", Toast.LENGTH_LONG).show();
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}
				if (listtongzhi.size()<=0) {
					tv_id_getNoticeFail.setVisibility(View.VISIBLE);
				}else if (listtongzhi.size()>0) {
					tv_id_getNoticeFail.setVisibility(View.GONE);
				}
				
				// Runs once per fragment instance and only while MainActivity reports a first
				// login; the flag is cleared straight after so the version check and permission
				// notice are not repeated.
				if(checkversion){
                    boolean isFristLogin = MainActivity.getIsfrist();
                    if(isFristLogin && mainActivity != null && getActivity() != null) {
                        mainActivity.checkVersion(getActivity(),(DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE),true,settingsModel,2);
                        checkversion = false;
                        MainActivity.setIsfrist(Boolean.FALSE);
                        boolean isAppOpsOk = MainActivity.getAppOps(getActivity());
                        if (!isAppOpsOk){
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                            dialog.setTitle(getString(R.string.app_ops_notice_title));
                            dialog.setMessage(getString(R.string.app_ops_notice_context));
                            dialog.setPositiveButton(getString(R.string.app_ops_notice_btn_sure), null);
                            dialog.show();
                        }
                        // Returning here skips the department fetch below for this response; it
                        // happens on a later successful refresh.
                        return;
                    }
                }
				
				// Departments are fetched only when the cached list exists but is empty; a null
				// list or any cached entries skip it.
				if (RayChatHelper.getInstance().getBumenInfo()!= null && RayChatHelper.getInstance().getBumenInfo().size() <= 0) {
						getBumenInfo();
				}
			}
			@Override
			public void onFailure(String errorMsg) {
				pd.dismiss();
				gridView.stopRefresh();
				// On network failure the list is rebuilt from the string held by RayChatHelper,
				// parsed the same way as a live response, and saved back through the DAO.
				String tongs = RayChatHelper.getInstance().geTongzhi();
				JSONObject json = JSONUtil.User2Jsontong(tongs);
				String time = json.getString("time");
				RayChatApplication.getInstance().setTime(time);
				JSONArray users_temp = json.getJSONArray("moments");
				TongZhiDao dao = new TongZhiDao(getActivity());
				dao.saveTongZhiList(json.toString());
				if (users_temp != null && users_temp.size() > 0) {
					listtongzhi.clear();
					for (int i = 0; i < users_temp.size(); i++) {
						TongZhiEntity tong = new TongZhiEntity();
						tong.setID(users_temp.getJSONObject(i).getString("itemId"));
						id = tong.getID();
						tong.setLeve(users_temp.getJSONObject(i).getString("itemLevel"));
						tong.setTitle(users_temp.getJSONObject(i).getString("itemName"));
						tong.setNumber(users_temp.getJSONObject(i).getString("count"));
						tong.setTuxiang(users_temp.getJSONObject(i).getString("itemLogo"));
						tong.setContent(users_temp.getJSONObject(i).getString("concept"));
						tong.setHerfAddress(users_temp.getJSONObject(i).getString("hrefAdd"));
						tong.setTimenew(users_temp.getJSONObject(i).getString("updateTime"));
						tong.setWidth(users_temp.getJSONObject(i).getIntValue("width"));
						tong.setHeight(users_temp.getJSONObject(i).getIntValue("height"));
						listtongzhi.add(tong);
					}
					sort(listtongzhi);
				} else if (users_temp != null&& users_temp.size() == 0) {
					if (listtongzhi.size() == 0) {
						Toast.makeText(getActivity(), "当前无通知", Toast.LENGTH_LONG).show();
					}
				}
				if(getActivity()!=null){
					if (listtongzhi.size() <= 0) {
						if (listtongzhi.size() == 0) {
							tv_id_getNoticeFail.setVisibility(View.VISIBLE);
							Toast.makeText(getActivity(), "获取消息失败", Toast.LENGTH_LONG).show();
						}
					}
				}
				if (listtongzhi.size()<=0) {
					tv_id_getNoticeFail.setVisibility(View.VISIBLE);
				}else if (listtongzhi.size()>0) {
					tv_id_getNoticeFail.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	
	/**
	 * Picks a tile colour from the first letter of the title's pinyin, e.g. a title whose pinyin
	 * starts with "b" gives 98 - 97 = 1.
	 */
	private int getLogoImageBackground(TongZhiEntity tongzhi){
		String title = "";
		if (tongzhi.getTitle() != null && !"".equals(tongzhi.getTitle())) {
			title = tongzhi.getTitle().substring(0, 1);
		}
		String title_spell = "";
		try {
			title_spell =ToPinYin.getPinYin(title);
		} catch (Exception e) {
		}
		int ch;
		if(!StringUtils.isEmpty(title_spell)){
			title_spell = title_spell.substring(0,1).toLowerCase();
			ch =title_spell.charAt(0);
		} else {
			// An empty title, or pinyin that could not be produced, gets a random value instead of
			// a letter.
			ch=Random.nextInt();
		}
		// map 'a'..'z' onto 0..25
		if(ch>=97) ch=ch-97;
		return ColorUtil.getColor(ch);
	}
	
	
	
	private class FragmentfindGridAdapter extends BaseAdapter {
		private List<TongZhiEntity> iteam;
		private LayoutInflater inflater;
		private Context context;
		public FragmentfindGridAdapter(Context content, List<TongZhiEntity> iteam2) {
			super();
			this.context = content;
			inflater = LayoutInflater.from(content);
			this.iteam = iteam2;
		}
		public List<TongZhiEntity> getList() {
			return iteam;
		}
		
		public void setData(List<TongZhiEntity> data) {
			this.iteam = data;
		}
		public void updedaIndex(int mposition) {
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return iteam.size();
		}

		@Override
		public TongZhiEntity getItem(int position) {
			return iteam.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder tongzhiview ;
			if (converView == null) {
				tongzhiview = new ViewHolder();
				converView = inflater.inflate(R.layout.grid_tongzhi_xianshi, null);
				tongzhiview.titletongzhi = (TextView)converView.findViewById(R.id.content_title);
				tongzhiview.contenttongzhi = (TextView) converView.findViewById(R.id.content_title_xixi);
				tongzhiview.numberall = (TextView) converView.findViewById(R.id.tongzhi_number);
				tongzhiview.timetongzhi = (TextView) converView.findViewById(R.id.tongzhi_time);
				tongzhiview.showred = (ImageView) converView.findViewById(R.id.red_xianshi);
				tongzhiview.background = (RoundCornersImageView) converView.findViewById(R.id.tongzhi_background);
				converView.setTag(tongzhiview);
			}else{
				tongzhiview = (ViewHolder)converView.getTag();
			}
			final TongZhiEntity tongzhi = iteam.get(position);
				if (tongzhi != null) {
					
					// Uses the server-given height as the minimum tile height so the waterfall
					// layout keeps its columns staggered; 0 or less falls back to 300.
					if (tongzhi.getHeight() > 0) {
						tongzhiview.background.setMinimumHeight(tongzhi.getHeight());
					} else {
						tongzhiview.background.setMinimumHeight(300);
					}
					
					// The per-position drawable in ids shows until the image loads and stays if
					// loading fails; skipMemoryCache makes every bind reload the logo.
					Glide.with(context).load(RayChatConstant.URL_AVATAR_MOMENTS+tongzhi.getTuxiang()).skipMemoryCache(true).placeholder(ids[position]).into(tongzhiview.background);
					tongzhiview.titletongzhi.setText(tongzhi.getTitle());
					if (tongzhi.getContent()!= null && !"".equals(tongzhi.getContent())) {
						tongzhiview.contenttongzhi.setText(tongzhi.getContent());
					}else{
						tongzhiview.contenttongzhi.setText(tongzhi.getTitle());
					}
					
					
					tongzhiview.timetongzhi.setText(getTimellll(tongzhi.getTimenew(),RayChatApplication.getInstance().getTime()));
					// Unread badge: read count stored under "<id>TZ<raydaid>" versus the server
					// count, e.g. stored "3" and count "5" gives "[2条]" plus the red dot; zero or
					// negative hides both.
					int nu1 = Integer.valueOf(settingsModel.getTongZhi(tongzhi.getID()+"TZ"+raydaid));
					int nu2 = Integer.valueOf(tongzhi.getNumber());
					int nu = nu2 - nu1;
					if (nu > 0) {
						tongzhiview.numberall.setText("["+nu+ "条]");
						tongzhiview.showred.setVisibility(View.VISIBLE);
					} else {
						tongzhiview.numberall.setText("");
						tongzhiview.showred.setVisibility(View.GONE);
					}
					
				}
			
			return converView;
		}
		private class ViewHolder{
			private TextView titletongzhi,contenttongzhi,numberall,timetongzhi;
			private ImageView showred,titleimg;
			private RoundCornersImageView background ;
		}
		public Bitmap getBitmap(int id) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
			return bitmap;
		}
		public void updateAdapter(List<TongZhiEntity> items){
			List<TongZhiEntity> temps = new ArrayList<TongZhiEntity>();
			if (items != null && items.size()>0) {
				temps.addAll(items);
				iteam.clear();
				iteam.addAll(temps);
				notifyDataSetChanged();
			}
		}
	}
	//根据优先级排序
	public static void sort(List<TongZhiEntity> lists) {
		Collections.sort(lists, new Comparator<TongZhiEntity>() {
			@Override
			public int compare(final TongZhiEntity lhs,final TongZhiEntity rhs) {
				int i = 0;
				Integer A = Integer.valueOf(String.valueOf(lhs.getLeve()));
				Integer B = Integer.valueOf(String.valueOf(rhs.getLeve()));
				if (!A.equals(B)) {
					i =  -(A - B);
				} else {
					String time1 = lhs.getTimenew();
					String time2 = rhs.getTimenew();
					if (StringUtils.isEmpty(time1)
							&& StringUtils.isEmpty(time2)) {
						i = 0;
					} else if (StringUtils.isEmpty(time1)) {
						i = 1;
					} else if (StringUtils.isEmpty(time2)) {
						i = -1;
					} else if (time1.equals(time2)) {
						i = 0;
					} else {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							Date d1 = format.parse(time1);
							Date d2 = format.parse(time2);
							i = Long.compare(d2.getTime(), d1.getTime());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return i;
			}
		});
	}
		
	//根据优先级排序
	public static void priorsort(List<TongZhiEntity> lists) {
		Collections.sort(lists, new Comparator<TongZhiEntity>() {
			@Override
			public int compare(final TongZhiEntity lhs,final TongZhiEntity rhs) {
				int i = 0;
				Integer A = Integer.valueOf(lhs.getLeve());
				Integer B = Integer.valueOf(rhs.getLeve());
				if (A - B > 0) {
					i = -1;
				} else if (A - B < 0) {
					i = 1;
				} else if (A - B == 0) {
					i = 0;
				}
				return i;
			}
		});
	}
	
	
	private String id ;
	
    @SuppressLint("SimpleDateFormat")
	private String getTimellll(String rel_time,String now_time) {
    	String time = "";
    	// Empty input, or equal times, gives an empty label rather than "刚刚".
    	if (StringUtils.isEmpty(rel_time) || StringUtils.isEmpty(now_time)) {
    		return time;
		}
		if (rel_time.equals(now_time)) {
		return time;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = format.parse(rel_time);
			Date d2 = format.parse(now_time);
			// 毫秒ms
			long diff = d2.getTime() - d1.getTime();
			long diffMinutes = diff / (60 * 1000) % 60;
			// Hours and minutes are remainders within their day and hour; they are only reached
			// when the larger unit is zero, so no part of the gap is lost.
			long diffHours = diff / (60 * 60 * 1000) % 24;
			long diffDays = diff / (24 * 60 * 60 * 1000);
			if (diffDays > 0) {
				if (diffDays < 30) {
					if (diffDays == 1) {// 大于一天小于两天
						time = "昨天";
					} else {
						if (diffDays == 2) {
							time = "前天";
						} else {
							time = String.valueOf(diffDays) + "天前";
						}
					}
				} else {
					time = "很久以前";
				}
			} else if (diffHours > 0) {
					time = String.valueOf(diffHours) + "小时前";
			} else if (diffMinutes > 0) {
					time = String.valueOf(diffMinutes) + "分钟前";
			} else {
					time = "刚刚";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A parse failure returns the empty label.
		return time;
	}
	private static Long timetongzhi(String time1, String time2) {
		Long time = 0L;
		if (StringUtils.isEmpty(time1) || StringUtils.isEmpty(time2)) {
			return time;
		}
		if (time1.equals(time2)) {
			time = 8640000000L;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date d1 = format.parse(time1);
				Date d2 = format.parse(time2);
				time = d2.getTime() - d1.getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return time;
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only the count shown on the detail screen matters here; redrawing makes getView
    	// recompute the badges from the stored read counts.
    	if (requestCode == NOTICE_RESULT && data!=null) {
    		String noticeId = data.getStringExtra("noticeId");
    		if (noticeId != null && !"".equals(noticeId)) {
    			updateNoticeRed(noticeId);
			}
		}
    }
    
    private void updateNoticeRed(String id){
    	mAdapter.notifyDataSetChanged();
    }
    
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 0 is sent after departments are saved and starts the contact fetch; what 1, the
			// value of NOTICE_RESULT, is sent after contacts are saved and starts the call-history
			// fetch only when none is cached yet.
			if (msg.what == 0) {
				loadFriends();
			}else if (NOTICE_RESULT == msg.what) {
				 if (RayChatHelper.getInstance().getPhoneDetail() != null&& RayChatHelper.getInstance().getPhoneDetail().size() <= 0) {
					getCallHistory();
				 }
			}
    	}
    };
    
	private void getBumenInfo() {
		List<Param> params =  new ArrayList<Param>();
		OkHttpManager.getInstance().post(params,RayChatConstant.URL_DEPT_INFO, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
					if (jsonObject != null) {
						int code = jsonObject.getIntValue("ret");
						if (code == 1) {
							JSONArray array = jsonObject.getJSONArray("depts");
							if (array != null) {
								final List<BumenInfo> mBumenInfo = new ArrayList<BumenInfo>();
								for (int i = 0; i < array.size(); i++) {
									JSONObject jsonObject1 = array.getJSONObject(i);
									BumenInfo info = new BumenInfo();
									info.setBumen(jsonObject1.getString("name"));
									info.setCode(jsonObject1.getString("code"));
									// A missing "seq" becomes 1, and a missing or empty "pcode"
									// becomes "0", so every department has a parent code.
									if (jsonObject1.containsKey("seq")) {
										info.setSeq(jsonObject1.getInteger("seq"));
									} else {
										info.setSeq(1);
									}
									if (jsonObject1.containsKey("hcode")) {
										info.setHcode(jsonObject1.getString("hcode"));
									}
									if (jsonObject1.containsKey("pcode")&& jsonObject1.getString("pcode") != null&& !"".equals(jsonObject1.getString("pcode"))) {
										info.setFathercode(jsonObject1.getString("pcode"));
									} else {
										info.setFathercode("0");
									}
									mBumenInfo.add(info);
								}
								// The database write runs off the main thread; the next fetch is
								// started only after it finishes, through the handler.
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Skips saving and the follow-up fetches when the fragment
										// has already left its activity.
										if (getActivity() != null) {
											 BumenDao dao = new BumenDao(getActivity());
											 dao.saveBumenInfo(mBumenInfo);
											 handler.sendEmptyMessage(0);
										}
									}
								}).start();
							}
						}
					}
			}
			@Override
			public void onFailure(String errorMsg) {
				
			}
		});
		
	 }
	 
	private void loadFriends() {
		List<Param> params =  new ArrayList<Param>();
		OkHttpManager.getInstance().post(params,RayChatConstant.URL_GET_USERS, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				 if (jsonObject.getInteger("ret") == 1) {
			    JSONArray friends = jsonObject.getJSONArray("users");
			    Map<String, EaseUser> usermap = null;
		  		List<EaseUser> userlist = null;
		  		if (usermap == null && userlist == null) {
		  			 usermap = new HashMap<String, EaseUser>();
		  			 userlist = new ArrayList<EaseUser>();
		  		} else {
		  			 usermap.clear();
		  		}
		  		userlist.clear();
		  		if(friends != null){
		  			// Parsed from the same array as the loop below, so index i in both lists is
		  			// the same contact.
		  			List<EaseUser> easeUserList = GsonUtil.getInstance().StringToListObject(friends.toJSONString(), EaseUser.class);
			  		EaseUser easeUser = null;
			  		for (int i=0; i<friends.size(); i++) {
			  			JSONObject friend = friends.getJSONObject(i);
			  			easeUser = easeUserList.get(i);
			  			// The username is set to raydaid so the map below is keyed by it; a
			  			// duplicate raydaid keeps only the last entry, and only the map's values
			  			// are saved.
			  			easeUser.setUsername(easeUser.getRaydaid());
			  			easeUser.setUserInfo(friend.toJSONString());
			  			EaseCommonUtils.setUserInitialLetter(easeUser);
			  			userlist.add(easeUser);
			  			usermap.put(easeUser.getUsername(), easeUser);
				  	}
			  		final UserDao dao = new UserDao(getActivity());
			  		final List<EaseUser> users = new ArrayList<EaseUser>(usermap.values());
			  		new Thread(new Runnable() {
						@Override
						public void run() {
							dao.saveContactList(users);
							handler.sendEmptyMessage(1);
						}
					}).start();
				  	
		  		}
			}
		 }
			@Override
			public void onFailure(String errorMsg) {
				
			}
		});
	}
	
	private void getCallHistory() {
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("raydaid",RayChatHelper.getInstance().getCurrentUsernName());
		// num is sent as 0 with the current user's raydaid.
		map.put("num", 0);
		OkHttpManager.getInstance().postMap(map, RayChatConstant.DIAL_CALL_HISTORY,new OkHttpManager.HttpCallBack() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                      try {
                    	  if (jsonObject != null && jsonObject.getInteger("ret") == 1) {
          					List<PhoneDetail> detail = new ArrayList<PhoneDetail>();
          					if (jsonObject.containsKey("calls")) {
          						JSONArray calls = jsonObject.getJSONArray("calls");
          						if (calls.size() != 0) {
          							for (int i = 0; i < calls.size(); i++) {
          								JSONObject jocall = calls.getJSONObject(i);
          								PhoneDetail phoneDetails = new PhoneDetail();
          								phoneDetails.setName(jocall.getString("nickName"));
          								phoneDetails.setRuixinID(jocall.getString("raydaid"));
          								phoneDetails.setTime(jocall.getString("startTime"));
          								phoneDetails.setCalltype(jocall.getString("type"));
          								if (jocall.getString("type") != null && !"".equals(jocall.getString("type"))) {
          									phoneDetails.setTypeP(Integer.parseInt(jocall.getString("type")));
          								}
          								phoneDetails.setDepts(jocall.getString("dept"));
          								phoneDetails.setJobs(jocall.getString("job"));
          								phoneDetails.setId(jocall.getString("id"));
          								// A "hangup" of "1" overrides the call type with 3 for
          								// both the text and the numeric field.
          								if (jocall.getString("hangup").equals("1")) {//拒接
          									phoneDetails.setCalltype("3");
          									phoneDetails.setTypeP(3);
          								}
          								TalvinorTelHistory history = new TalvinorTelHistory();
          								phoneDetails.setFormattedQuanNumber(history.gepinyin(phoneDetails.getName()));
          								detail.add(phoneDetails);
          							}
          						
          						}

          					}
          					TeleDetailDao dao = new TeleDetailDao(getActivity().getApplicationContext());
          					// The stored history is deleted before saving, so an empty "calls"
          					// array leaves the table empty.
          					dao.delete();
          					dao.saveTeleDetailList(detail);
          				}
                      } catch (Exception e) {
                    	  e.printStackTrace();
					}
					}

					@Override
					public void onFailure(String errorMsg) {

					}

				});
				
		
	}
}
