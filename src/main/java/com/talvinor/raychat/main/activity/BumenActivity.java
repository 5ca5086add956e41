/*
 * Shows one department level: its sub-departments appear in a header list, and the cached contacts
 * that belong to it appear in the contact list. The caller passes the department's code, pcode,
 * display name and the whole department list as extras. initView keeps only the entries whose
 * father code matches code. Tapping one opens a new BumenActivity for that child with the same
 * full list, so the hierarchy is walked one screen per level. setUpView filters the contacts
 * stored by UserDao to this department, and pull-to-refresh reloads all users from the server,
 * saves them and runs setUpView again.
 */
package com.talvinor.raychat.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.MyListView;
import com.talvinor.raychat.R;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.JSONUtil;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class BumenActivity extends EaseActivity {
	private BumenbbAdapter adapterbubb;
	private View loadingView;
	/**
	 * Holds the full department list from the "bumen" extra. The extra replaces this initial empty
	 * list, and the field is null when the extra is absent.
	 */
	List<BumenInfo> mBumenInfo= new ArrayList<>();
	String pcode;
	String code;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapterbubb = new BumenbbAdapter(this);
		Intent intent = getIntent();
		code = intent.getStringExtra("code");
		pcode = intent.getStringExtra("pcode");
		name = intent.getStringExtra("name");
		// The extras must be read before initView and setUpView, which use code, pcode, name and
		// mBumenInfo.
		mBumenInfo= intent.getParcelableArrayListExtra("bumen");
		initView();
		setUpView();
	}

	@Override
	protected void initView() {
		super.initView();

		headview = LayoutInflater.from(this).inflate(R.layout.cloud_layout, null);
		headerViewall = (LinearLayout) headview.findViewById(R.id.headerViewall);

		// Keeps only the direct children of this department. For example, with code "A", entries
		// whose father code is "A" are added to bumenaa, while their own children are not. code
		// must be non-null whenever the list is present.
		if (mBumenInfo!=null){
			for (int i=0;i<mBumenInfo.size();i++){
				if (code.equals(mBumenInfo.get(i).getFathercode())){
					bumenaa.add(mBumenInfo.get(i));
				}
			}
		}
		// The contact list area is made visible, with its side letter bar hidden, only when at
		// least one child department was found.
		if (bumenaa != null && bumenaa.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			contactListLayout.setVisibility(View.VISIBLE);
			contactListLayout.setShowSiderBar(false);
		}

		headlist.setAdapter(adapterbubb);
		headlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
				// Clears the search box, then opens this same screen one level down. The full
				// department list is passed again so that the child screen can filter its own
				// children.
				query.getText().clear();
				String bumen = adapterbubb.getItem(position1).getBumen();
				String codes = adapterbubb.getItem(position1).getCode();
				String pcodes = adapterbubb.getItem(position1).getFathercode();
				Intent intent = new Intent(BumenActivity.this, BumenActivity.class);
				intent.putExtra("name", bumen);
				intent.putExtra("code", codes);
				intent.putExtra("pcode", pcodes);
				intent.putParcelableArrayListExtra("bumen", (ArrayList<? extends Parcelable>) mBumenInfo);
				BumenActivity.this.startActivity(intent);
			}
		});

		// The loading view is added to the content container once, when the screen is set up.
		loadingView = LayoutInflater.from(this).inflate(R.layout.em_layout_loading_data, null);
		contentContainer.addView(loadingView);
		//注册上下文菜单
		registerForContextMenu(listView);

		// Enter or Search only hides the soft keyboard and consumes the key. Every other key is
		// left to the default handling.
		query.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				boolean result = false;
				switch (i) {
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_SEARCH:
						hideSoftKeyboard();
						result = true;
						break;
				}
				return result;
			}
		});

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFriends();
			}
		});
	}

	/**关闭刷新视图*/
	private void closeView() {
		// Ends the list's refresh state two seconds after being called.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 2000);
	}

	/**加载好友**/
	private void loadFriends() {
		// Posts with no parameters. On ret 1 with a users array, every user is rebuilt, saved
		// through UserDao and the screen is redrawn. On any other ret, a toast is shown.
		List<Param> params = new ArrayList<>();
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_GET_USERS, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonRoot) {
				int ret = jsonRoot.getInteger("ret");
				if (ret == 1) {
					JSONArray jsonUserList = jsonRoot.getJSONArray("users");
					Map<String, EaseUser> userlist = new HashMap<String, EaseUser>();
					if (jsonUserList != null) {
						// The same JSON array is read twice: once into EaseUser beans, and once by
						// index for each raw object. Bean i and object i therefore describe the
						// same user.
						List<EaseUser> userBeanList = GsonUtil.getInstance().StringToListObject(jsonUserList.toJSONString(), EaseUser.class);
						for (int i = 0; i < jsonUserList.size(); i++) {
							JSONObject jsonObject = jsonUserList.getJSONObject(i);
							EaseUser user = userBeanList.get(i);
							// The username is set to the raydaid and used as the map key. Two
							// entries with the same raydaid leave only the last one.
							user.setUsername(user.getRaydaid());
							user.setUserInfo(jsonObject.toJSONString());
							EaseCommonUtils.setUserInitialLetter(user);
							userlist.put(user.getUsername(), user);
						}
						UserDao dao = new UserDao(getApplicationContext());
						List<EaseUser> users = new ArrayList<EaseUser>(userlist.values());
						dao.saveContactList(users);
						// Redraws from the freshly saved database contents, through setUpView's
						// own filtering.
						setUpView();
					}
				} else {
					Toast.makeText(BumenActivity.this, "获取好友信息失败，请重新获取...", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(String result) {
				closeView();
				System.out.println(result);
				Toast.makeText(BumenActivity.this, "获取好友信息失败，请重新获取...", Toast.LENGTH_SHORT).show();
			}
		});
		// Called right after the post is issued, so the refresh indicator closes about two seconds
		// later whatever the request's outcome. onFailure schedules one more close.
		closeView();
	}

	@Override
	protected void setUpView() {
		super.setUpView();
		back.setText(name);
		UserDao dao = new UserDao(this);
		Map<String, EaseUser> contactList = dao.getContactList();
		// Hashtable rejects null keys and values, so each matched user needs a non-null username.
		Map<String, EaseUser> deptContacts = new Hashtable<String, EaseUser>();
		if (contactList != null) {
			for (EaseUser user : contactList.values()) {
				JSONObject jsonObject = JSONUtil.User2Json(user);
				// A user joins this screen if its deptId equals code. Otherwise, when pcode was
				// passed and the user's JSON has a pcode field, the user joins if that field
				// equals code.
				if (code != null && jsonObject.getString("deptId").equals(code)) {
					deptContacts.put(user.getUsername(), user);
				} else if (pcode != null && jsonObject.containsKey("pcode")) {
					if (jsonObject.getString("pcode").equals(code)) {
						deptContacts.put(user.getUsername(), user);
					}
				}
			}
		}
		setContactsMap(deptContacts);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are EaseUser objects. The detail screen receives the username as "raydaid"
				// along with the stored user JSON.
				EaseUser user = (EaseUser) listView.getItemAtPosition(position);
				if (user != null) {
					String username = user.getUsername();
					Intent intent = new Intent(BumenActivity.this, UserDetailsActivity.class);
					intent.putExtra("raydaid", username);
					intent.putExtra("userInfo", user.getUserInfo());
					startActivity(intent);
				}
			}
		});
	}

	private class BumenbbAdapter extends BaseAdapter {
		Context context;

		public BumenbbAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Rows come from bumenaa, filled in initView. The adapter reads that list directly
			// each time, so it reflects the list's current contents.
			return bumenaa.size();
		}

		@Override
		public BumenInfo getItem(int position) {
			return bumenaa.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderr holder = null;
			// Reuses a recycled row and its holder when one is offered. It inflates bumen_item
			// only when there is none.
			if (convertView == null) {
				holder = new ViewHolderr();
				convertView = LayoutInflater.from(context).inflate(R.layout.bumen_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.bumen_name);
				holder.code = (TextView)convertView. findViewById(R.id.code);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderr) convertView.getTag();
			}
			BumenInfo bd = getItem(position);
			holder.name.setText(bd.getBumen());
			holder.code.setText(bd.getCode());
			return convertView;
		}

	}

	private class ViewHolderr {
		TextView name;
		TextView code;
	}

	protected Map<String, EaseUser> contactsMap;
}
