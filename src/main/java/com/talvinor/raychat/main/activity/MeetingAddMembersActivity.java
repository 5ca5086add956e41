/*
 * Lets the user pick meeting participants by browsing a department tree plus server-provided
 * preset groups, ticking whole departments or single people, and hands the chosen ids back to the
 * caller. onCreate copies the application's user map, builds the views, sorts every contact into
 * allList for search, and posts a request for groups. The response turns each group into a
 * pseudo-department under one synthetic root entry, and setHeader then draws the first level of
 * rows. Clicking a row drills in through addData, the back-history and home buttons go up one
 * level or to the root, and each move calls refresh to rebuild the member list for the current
 * code. Selections live in bumenCodes, userisCheck and userIsNotCheck, which are passed to
 * GroupsendAdapter and combined by the confirm button.
 */
package com.talvinor.raychat.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.XZGroupMember;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.SideBar;
import com.hyphenate.chat.EMClient;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.GroupsendAdapter;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.ColorUtil;
import com.talvinor.raychat.utils.ToPinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.zoolu.tools.Random;

import weiweiwang.github.search.utils.StringUtils;

public class MeetingAddMembersActivity extends BaseActivity {

	private ListView listView;
	private ImageView back;
	private ImageView iv_id_back_home;
	private ImageView iv_id_back_history;
	private TextView tv_current_bumen;
	private TextView currentBumen;
	private TextView next;
	private ImageButton search_clear;
	private EditText search_query;
	private TextView history;
	private TextView tv_sure;
	private TextView pleaserefresh;
	private TextView havenodata;
	private View headerView;
	private LinearLayout headerViewall;
	private GroupsendAdapter mAdapter;
	private SideBar sidebar;
	/**
	 * Display name of the department currently opened; updated together with mCode and mFatherCode
	 * on every drill-in or step back.
	 */
	private String mBumen;
	private String mCode;//上个界面
	private String mFatherCode;//上上个界面
	/**
	 * Flat department list; the tree comes only from each entry's fathercode pointing at another
	 * entry's code, with "0" as the root parent.
	 */
	private List<BumenInfo> mBumenInfo;
	/**
	 * True when the opened department has child departments (see isBumen); refresh then keeps the
	 * "please refresh" hint hidden even if no people are listed.
	 */
	private boolean isAllBumen;
	/**
	 * People shown for the currently opened department, rebuilt by getContactList and handed to
	 * the adapter.
	 */
	private List<EaseUser> contactList = new ArrayList<EaseUser>();
	/**
	 * Copy of contactList taken after sorting, used to restore the list when the search box
	 * becomes empty.
	 */
	private List<EaseUser> saveContactList = new ArrayList<EaseUser>();
	/**
	 * Every contact, sorted by initial letter, used as the search source.
	 */
	private List<EaseUser> allList = new ArrayList<EaseUser>();
	/**
	 * Codes of every department ticked as a whole, descendants included (filled by aaAA); a code
	 * may occur more than once.
	 */
	private List<String> bumenCodes = new ArrayList<String>();
	/**
	 * Usernames or group member ids unticked individually even though their department is ticked;
	 * they are removed from the final result.
	 */
	private List<String> userIsNotCheck = new ArrayList<String>();
	/**
	 * Usernames or group member ids ticked individually; they are always added to the final
	 * result.
	 */
	private List<String> userisCheck = new ArrayList<String>();
	/**
	 * Groups parsed from the server response; their members become synthetic EaseUser entries
	 * through initAddUser and initSendUser.
	 */
	private List<XZGroupItem> xzGroupItemList = new ArrayList<XZGroupItem>();
	/**
	 * Keyed by username, or by "groupid#n" for group members; replaced by the database contact
	 * list whenever it is empty.
	 */
	private Map<String, EaseUser> contactMap = new HashMap<String, EaseUser>();
	private static final int MEETING_VIDEO_ADD_MEMBERS = 100;//添加会议成员视频
	private static final int MEETING_PHONE_ADD_MEMBERS = 200;//添加会议成员音频

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_add_members);
		// putAll copies the map entries, so the EaseUser objects here are the same instances the
		// application map holds; their check flags are shared.
		contactMap.putAll(RayChatApplication.getInstance().userMap);
		initView();
		initHeadView();
		getAllContactList();
		// initList creates the adapter over the still empty contactList; the department rows
		// appear only once getData's callback calls setHeader.
		initList();
		getData();
	}


	private void initList() {
		if (headerView != null) {
			// The header holds the department rows above the people list, so its index offsets
			// every adapter position.
			listView.addHeaderView(headerView);
		}
		setListView();
	}

	private void initHeadView() {
		headerView = LayoutInflater.from(this).inflate(R.layout.cloud_layout,
				null);
		headerViewall = (LinearLayout) headerView
				.findViewById(R.id.headerViewall);
		// A null list shows the "no data" label; later calls that iterate mBumenInfo expect it to
		// be non-null.
		mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
		if(mBumenInfo == null){
			havenodata.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		sidebar = (SideBar) findViewById(R.id.content_sidebar);
		listView = (ListView) findViewById(R.id.contact_list);
		back = (ImageView) findViewById(R.id.local_back);
		iv_id_back_home = (ImageView) findViewById(R.id.iv_id_back_home);
		iv_id_back_history = (ImageView) findViewById(R.id.iv_id_back_history);
		tv_current_bumen = (TextView) findViewById(R.id.tv_current_bumen);
		next = (TextView) findViewById(R.id.next);
		search_query = (EditText) findViewById(R.id.search_query);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		currentBumen = (TextView) findViewById(R.id.tv_title);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		history = (TextView) findViewById(R.id.tv_history);
		pleaserefresh = (TextView) findViewById(R.id.tv_pleaserefresh);
		havenodata = (TextView) findViewById(R.id.tv_havenodata);

		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(final String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSelection(s.charAt(0));
				// -1 means no contact starts with the touched letter, so the list stays where it
				// is; otherwise the header count is added because ListView positions include the
				// header.
				if (position != -1) {
					listView.setSelection(position + listView.getHeaderViewsCount());
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to the database contacts when the copied map is empty, then adds
				// members of every group so group selections can be resolved.
				if (contactMap.size() <= 0) {
					UserDao dao = new UserDao(MeetingAddMembersActivity.this);
					contactMap = dao.getContactList();
				}
				contactMap = initSendUser(contactMap);
				List<String> listusername = new ArrayList<>();
				for (EaseUser user : contactMap.values()) {
					// With a null list isShow tests the user's deptId against bumenCodes, so this
					// collects everyone in a ticked department or group; the check flag is reset
					// for every user either way.
					if (isShow(user, null)) {
						//群要存群ID
						if (user.isGroup()) {
							listusername.add(user.getHxid());
						} else {
							listusername.add(user.getUsername());
						}
					}
					user.setCheck(false);
				}
				// Example: bumenCodes ["10"] gives ["a","b"] for users in dept 10; with
				// userIsNotCheck ["b"] and userisCheck ["c"] the result is ["a","c"]. Removing
				// userisCheck before adding it back stops a name being listed twice.
				listusername.removeAll(userIsNotCheck);//去除没有勾选的人员
				listusername.removeAll(userisCheck);
				listusername.addAll(userisCheck);//加入选中的
				if (listusername.size() > 0) {
						// The result goes back on the launching intent under "members"; an empty
						// selection instead shows a toast and keeps the screen open.
						Intent intent = getIntent();
						intent.putStringArrayListExtra("members", (ArrayList<String>) listusername);
						setResult(RESULT_OK, intent);
						finish();
				} else {
					Toast.makeText(MeetingAddMembersActivity.this, "请选择会议成员", Toast.LENGTH_SHORT).show();
				}
			}
		});
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingAddMembersActivity.this,GroupSendHistoryActivity.class);
				startActivity(intent);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// 设置点击屏幕其他位置隐藏软键盘
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				hideSoftKeyboard();
				// Returning false lets the list still scroll and handle clicks after the keyboard
				// is hidden.
				return false;
			}
		});
		
		// 搜索框
		search_query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A positive before count means characters were deleted, so the adapter is reset
				// to all contacts before the new, shorter text is filtered again.
				if (before > 0) {
					mAdapter.setData((ArrayList<EaseUser>) allList);
				}
				if (s.length() == 0) {
					// Empty text restores the saved list of the opened department instead of the
					// search source.
					mAdapter.setData1((ArrayList<EaseUser>) saveContactList);
					sidebar.setVisibility(View.GONE);
				}
				if (s.length() > 0) {
					sidebar.setVisibility(View.VISIBLE);
					// 隐藏头部
					headerViewall.setVisibility(View.GONE);
					// 显示删除按钮
					search_clear.setVisibility(View.VISIBLE);
					// The wider right padding leaves room for the clear button that is now
					// visible.
					tv_current_bumen.setPadding(5, 5, 80, 5);
				} else {
					sidebar.setVisibility(View.GONE);
					// 显示头部
					headerViewall.setVisibility(View.VISIBLE);
					// 隐藏删除按钮
					search_clear.setVisibility(View.INVISIBLE);
					tv_current_bumen.setPadding(5, 5, 10, 5);
				}
				filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				 // Whitespace-only input is cleared; clearing fires onTextChanged again with
				 // length 0, which restores the list and the header.
				 if (TextUtils.isEmpty(s.toString().trim())) {
					 pleaserefresh.setVisibility(View.GONE);
					 search_query.getText().clear();
				 }
			}
		});
		search_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//清除搜索框
				search_query.getText().clear();
				// Clearing the text runs the watcher, so the list and header are restored there;
				// this only hides the hint and the keyboard.
				pleaserefresh.setVisibility(View.GONE);
				hideSoftKeyboard();
			}
		});
		iv_id_back_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the root (mCode null or "0") there is no parent to go back to, so the click
				// does nothing.
				if (mCode != null && !mCode.equals("0")) {
					addData2();
				}
			}
		});
		iv_id_back_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting all three navigation fields makes setHeader start again from code "0"
				// and dims and disables both navigation buttons.
				mBumen = null;
				mCode = null;
				mFatherCode = null;
				iv_id_back_home.setAlpha((float) 0.2);
				iv_id_back_history.setAlpha((float) 0.2);
				iv_id_back_home.setClickable(false);
				iv_id_back_history.setClickable(false);
				tv_current_bumen.setVisibility(View.GONE);
				tv_current_bumen.setText("");
				addData3();
			}
		});
	}
	

	private void filter(CharSequence text) {
		mAdapter.getFilter().filter(text);
	}


	/**
	 * Builds the search source: every contact except the three list placeholder keys and
	 * blacklisted users, each given its initial letter before sorting.
	 */
	protected void getAllContactList() {
		allList.clear();
		if (contactMap.size() <= 0) {
			UserDao dao = new UserDao(this);
			contactMap = dao.getContactList();
		}
		if (contactMap != null) {
			synchronized (contactMap) {
				Iterator<Entry<String, EaseUser>> iterator = contactMap.entrySet().iterator();
				List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
				while (iterator.hasNext()) {
					Map.Entry<String, EaseUser> entry = iterator.next();
					if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups") && !entry.getKey().equals("item_chatroom") && !blackList.contains(entry.getKey())) {
						EaseUser user = entry.getValue();
						EaseCommonUtils.setUserInitialLetter(user);
						allList.add(user);
					}
				}
			}
			// Sorts by initial letter with "#" always last, then by nickname within the same
			// letter; e.g. "B/Bo", "A/Al", "#/9x" become "A/Al", "B/Bo", "#/9x".
			Collections.sort(allList, new Comparator<EaseUser>() {
				@Override
				public int compare(final EaseUser lhs, EaseUser rhs) {
					if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
						return lhs.getNickName().compareTo(rhs.getNickName());
					} else {
						if ("#".equals(lhs.getInitialLetter())) {
							return 1;
						} else if ("#".equals(rhs.getInitialLetter())) {
							return -1;
						}
						return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
					}
				}

			});
		}
	}
	@Override
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the window is not already in the hidden soft-input
		// state and some view has focus to supply a window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Rebuilds the department rows for the children of mCode, treating a null mCode as the root
	 * code "0" and storing that value back.
	 */
	private void setHeader() {
		headerViewall.removeAllViews();
		if (mCode == null) {
			mCode = "0";
		}
		// 遍历所有的部门，找出所有的code
		for (int i = 0; i < mBumenInfo.size(); i++) {
			if (mCode.equals(mBumenInfo.get(i).getFathercode())) {
				View itemView = LayoutInflater.from(this).inflate(R.layout.bumen_item, listView, false);
				final TextView bumenName = (TextView) itemView.findViewById(R.id.bumen_name);
				final TextView code = (TextView) itemView.findViewById(R.id.code);
				final TextView fatherCode = (TextView) itemView.findViewById(R.id.tv_pcode);
				final TextView deptAvatar = (TextView) itemView.findViewById(R.id.tv_dept_avatar);
				RelativeLayout bumenLayout = (RelativeLayout) itemView.findViewById(R.id.bumen_layout);
				final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_check);

				checkBox.setVisibility(View.VISIBLE);

				bumenName.setText(mBumenInfo.get(i).getBumen());
				code.setText(mBumenInfo.get(i).getCode());
				fatherCode.setText(mBumenInfo.get(i).getFathercode());
				// A row whose hcode is "88888" gets the light holo background, any other non-empty
				// hcode a white one; rows without hcode keep the layout's own background.
				if (mBumenInfo.get(i).getHcode() != null && !"".equals(mBumenInfo.get(i).getHcode())) {
					if ("88888".equals(mBumenInfo.get(i).getHcode())) {
						bumenLayout.setBackgroundColor(getResources().getColor(R.color.vpi__background_holo_light));
					} else {
						bumenLayout.setBackgroundColor(getResources().getColor(R.color.white));
					}
				}
				//判断是否被选中
				if (bumenCodes.contains(code.getText().toString().trim())) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				String picturetext = "";
				if (mBumenInfo.get(i).getBumen() != null && !"".equals(mBumenInfo.get(i).getBumen())) {
					// The avatar shows the department name's first character; an empty or null
					// name leaves it blank.
					picturetext = mBumenInfo.get(i).getBumen().substring(0, 1);
				}
				deptAvatar.setText(picturetext);
				String tt = "";
				try {
					tt = ToPinYin.getPinYin(picturetext);
				} catch (Exception e) {

				}
				int index;
				// The colour index comes from the lowercased first pinyin letter, e.g. "b" is 98
				// and becomes 1 after subtracting 97; if no pinyin is found a random number is
				// used, and a negative index leaves the default background.
				if (StringUtils.isEmpty(tt)) {
					index = Random.nextInt();
				} else {
					String init = tt.substring(0, 1).toLowerCase();
					index = init.charAt(0);
				}
				if (index >= 97) {
					index = index - 97;
				}
				if (index >= 0) {
					// mutate gives this row its own drawable so setting its colour does not change
					// every other view using the same resource.
					GradientDrawable bg = (GradientDrawable) getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
					bg.setColor(getResources().getColor(ColorUtil.getColor(index)));
					deptAvatar.setBackground(bg);
				}
				headerViewall.addView(itemView);

				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ticking calls aaAA only for its side effect: it adds this code and every
						// descendant code to bumenCodes; the local list is not used further.
						if (((CheckBox) v).isChecked() && !bumenCodes.contains(code.getText().toString().trim())) {
							List<String> mcodes = new ArrayList<String>();
							mcodes.addAll(aaAA(code.getText().toString().trim()));
						} else if (!((CheckBox) v).isChecked() && bumenCodes.contains(code.getText().toString().trim())) {
							// Unticking first lets aaAA collect the subtree (re-adding it to
							// bumenCodes), then removeAll drops every copy of those codes.
							List<String> mcodes = aaAA(code.getText().toString().trim());
							bumenCodes.removeAll(mcodes);
							if (contactMap.size() <= 0) {
								UserDao dao = new UserDao(MeetingAddMembersActivity.this);
								contactMap = dao.getContactList();
							}
							// Group members are merged in so that members of an unticked group are
							// matched as well.
							contactMap = initSendUser(contactMap);
							for (EaseUser user : contactMap.values()) {
								// Any per-person exception for someone in the unticked subtree is
								// forgotten, so re-ticking the department starts from a fully
								// ticked state.
								if (isShow(user, mcodes)) {
									if (user.isGroup()) {
										if (userIsNotCheck.contains(user.getHxid())) {
											userIsNotCheck.remove(user.getHxid());
										} else {
											if (userisCheck.contains(user.getHxid())) {
												userisCheck.remove(user.getHxid());
											}
										}
									} else {
										if (userIsNotCheck.contains(user.getUsername())) {
											userIsNotCheck.remove(user.getUsername());
										} else {
											if (userisCheck.contains(user.getUsername())) {
												userisCheck.remove(user.getUsername());
											}
										}
									}
								}
							}
						}
					}
				});


				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Drilling in stores the clicked row's code as current and its own parent
						// as mFatherCode, which setbackData later uses to go up.
						mBumen = bumenName.getText().toString().trim();
						mCode = code.getText().toString().trim();
						mFatherCode = fatherCode.getText().toString().trim();
						currentBumen.setVisibility(View.GONE);
						currentBumen.setText(mBumen);
						tv_current_bumen.setVisibility(View.VISIBLE);
						tv_current_bumen.setText(mBumen);
						iv_id_back_history.setClickable(true);
						iv_id_back_home.setClickable(true);
						iv_id_back_history.setAlpha(1);
						iv_id_back_home.setAlpha(1);

						if (mCode != null) {
							// Records whether the department has sub-departments before addData
							// runs refresh, which reads isAllBumen.
							isAllBumen = isBumen(mCode);
						}
						addData();
					}
				});
			}
		}
	}

	//判断该部门是否有子部门
	private boolean isBumen(String value) {
		// Returns true at the first entry whose fathercode equals value; entries with a null or
		// empty fathercode never match.
		for (int i = 0; i < mBumenInfo.size(); i++) {
			BumenInfo bumenInfo = mBumenInfo.get(i);
			if (bumenInfo != null && bumenInfo.getFathercode() != null && !"".equals(bumenInfo.getFathercode())) {
				if (value.equals(bumenInfo.getFathercode())) {
					return true;
				}
			}
		}
		return false;
	}


	//返回上一级部门
	private void setbackData() {
		// Goes up one level: it draws the children of mFatherCode and then makes mFatherCode the
		// current code.
		headerViewall.removeAllViews();
		String newMCode = null;
		String newMFatherCode = null;
		String newMBumen = null;
		for (int i = 0; i < mBumenInfo.size(); i++) {
			// The entry whose code is mFatherCode supplies the new parent code and title; if none
			// exists (parent is "0") both stay null.
			if (mFatherCode.equals(mBumenInfo.get(i).getCode())) {
				newMFatherCode = mBumenInfo.get(i).getFathercode();
				newMBumen = mBumenInfo.get(i).getBumen();
			}
			// Rows are the siblings of the department being left, all sharing the parent code;
			// newMCode is set only if at least one such row exists.
			if (mFatherCode.equals(mBumenInfo.get(i).getFathercode())) {
				newMCode = mFatherCode;
				View itemView = LayoutInflater.from(this).inflate(R.layout.bumen_item, listView, false);
				final TextView bumenName = (TextView) itemView.findViewById(R.id.bumen_name);
				final TextView code = (TextView) itemView.findViewById(R.id.code);
				final TextView fatherCode = (TextView) itemView.findViewById(R.id.tv_pcode);
				final TextView deptAvatar = (TextView) itemView.findViewById(R.id.tv_dept_avatar);
				RelativeLayout bumenLayout = (RelativeLayout) itemView.findViewById(R.id.bumen_layout);
				final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_check);

				checkBox.setVisibility(View.VISIBLE);

				bumenName.setText(mBumenInfo.get(i).getBumen());
				code.setText(mBumenInfo.get(i).getCode());
				fatherCode.setText(mBumenInfo.get(i).getFathercode());
				if (mBumenInfo.get(i).getHcode() != null && !"".equals(mBumenInfo.get(i).getHcode())) {
					if ("88888".equals(mBumenInfo.get(i).getHcode())) {
						bumenLayout.setBackgroundColor(getResources().getColor(R.color.vpi__background_holo_light));
					} else {
						bumenLayout.setBackgroundColor(getResources().getColor(R.color.white));
					}
				}
				//判断是否被选中
				if (bumenCodes.contains(code.getText().toString().trim())) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				String picturetext = "";
				if (mBumenInfo.get(i).getBumen() != null && !"".equals(mBumenInfo.get(i).getBumen())) {
					picturetext = mBumenInfo.get(i).getBumen().substring(0, 1);
				}
				deptAvatar.setText(picturetext);
				String tt = "";
				try {
					tt = ToPinYin.getPinYin(picturetext);
				} catch (Exception e) {

				}
				int index;
				if (StringUtils.isEmpty(tt)) {
					index = Random.nextInt();
				} else {
					String init = tt.substring(0, 1).toLowerCase();
					index = init.charAt(0);
				}
				if (index >= 97) {
					index = index - 97;
				}
				if (index >= 0) {
					GradientDrawable bg = (GradientDrawable) getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
					bg.setColor(getResources().getColor(ColorUtil.getColor(index)));
					deptAvatar.setBackground(bg);
				}
				headerViewall.addView(itemView);

				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same tick handling as in setHeader: ticking adds the subtree codes to
						// bumenCodes through aaAA.
						if (((CheckBox) v).isChecked() && !bumenCodes.contains(code.getText().toString().trim())) {
							List<String> mcodes = new ArrayList<String>();
							mcodes.addAll(aaAA(code.getText().toString().trim()));
						} else if (!((CheckBox) v).isChecked() && bumenCodes.contains(code.getText().toString().trim())) {
							// Same untick handling as in setHeader: the subtree codes and its
							// people's individual exceptions are removed.
							List<String> mcodes = aaAA(code.getText().toString().trim());
							bumenCodes.removeAll(mcodes);
							if (contactMap.size() <= 0) {
								UserDao dao = new UserDao(MeetingAddMembersActivity.this);
								contactMap = dao.getContactList();
							}
							contactMap = initSendUser(contactMap);
							for (EaseUser user : contactMap.values()) {
								if (isShow(user, mcodes)) {
									if (user.isGroup()) {
										if (userIsNotCheck.contains(user.getHxid())) {
											userIsNotCheck.remove(user.getHxid());
										} else {
											if (userisCheck.contains(user.getHxid())) {
												userisCheck.remove(user.getHxid());
											}
										}
									} else {
										if (userIsNotCheck.contains(user.getUsername())) {
											userIsNotCheck.remove(user.getUsername());
										} else {
											if (userisCheck.contains(user.getUsername())) {
												userisCheck.remove(user.getUsername());
											}
										}
									}
								}
							}
						}
					}
				});

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same drill-in as in setHeader.
						mBumen = bumenName.getText().toString().trim();
						mCode = code.getText().toString().trim();
						mFatherCode = fatherCode.getText().toString().trim();
						currentBumen.setVisibility(View.GONE);
						currentBumen.setText(mBumen);
						tv_current_bumen.setVisibility(View.VISIBLE);
						tv_current_bumen.setText(mBumen);
						iv_id_back_history.setClickable(true);
						iv_id_back_home.setClickable(true);
						iv_id_back_history.setAlpha(1);
						iv_id_back_home.setAlpha(1);

						if (mCode != null) {
							isAllBumen = isBumen(mCode);
						}
						addData();
					}
				});
			}
		}
		if (contactMap != null) {
			// Example: leaving "12" whose parent "1" has parent "0" gives mCode "1", mFatherCode
			// "0" and the title of "1"; a further step gives mCode "0" with mFatherCode null.
			mFatherCode = newMFatherCode;
		}
		if (newMCode != null) {
			mCode = newMCode;
		}
		if (newMBumen != null) {
			mBumen = newMBumen;
		}
		if (mFatherCode != null) {
			isAllBumen = isBumen(mFatherCode);
		}
		// Back at the root code "0" (or with no code at all) there is nothing above, so both
		// navigation buttons are dimmed and disabled and the titles hidden.
		if (mCode != null && mCode.equals("0")) {
			iv_id_back_history.setClickable(false);
			iv_id_back_home.setClickable(false);
			iv_id_back_history.setAlpha((float) 0.2);
			iv_id_back_home.setAlpha((float) 0.2);
			currentBumen.setVisibility(View.GONE);
			tv_current_bumen.setVisibility(View.GONE);
		} else if (mCode == null) {
			iv_id_back_history.setClickable(false);
			iv_id_back_home.setClickable(false);
			iv_id_back_history.setAlpha((float) 0.2);
			iv_id_back_home.setAlpha((float) 0.2);
			currentBumen.setVisibility(View.GONE);
			tv_current_bumen.setVisibility(View.GONE);
		} else {
			// Below the root the titles show the new current department's name.
			currentBumen.setText(newMBumen);
			tv_current_bumen.setText(newMBumen);
		}


	}


	/**
	 * Removing the header before setHeader and adding it back afterwards keeps the list from
	 * carrying the header view twice; the sidebar is shown only when there are no department rows.
	 */
	private void addData() {
		if (listView.getHeaderViewsCount() > 0 && headerView != null) {
			listView.removeHeaderView(headerView);
		}
		setHeader();
		if (headerViewall.getChildCount() > 0) {
			sidebar.setVisibility(View.GONE);
		} else {
			sidebar.setVisibility(View.VISIBLE);
		}
		listView.addHeaderView(headerView);
		refresh();
	}

	/**
	 * Same sequence as addData, but the rows come from setbackData for the parent level.
	 */
	private void addData2() {
		if (listView.getHeaderViewsCount() > 0 && headerView != null) {
			listView.removeHeaderView(headerView);
		}
		setbackData();
		if (headerViewall.getChildCount() > 0) {
			sidebar.setVisibility(View.GONE);
		} else {
			sidebar.setVisibility(View.VISIBLE);
		}
		listView.addHeaderView(headerView);
		refresh();
	}

	/**
	 * Same sequence as addData; used by the home button after the navigation fields were reset.
	 */
	private void addData3() {
		if (listView.getHeaderViewsCount() > 0 && headerView != null) {
			listView.removeHeaderView(headerView);
		}
		setHeader();
		if (headerViewall.getChildCount() > 0) {
			sidebar.setVisibility(View.GONE);
		} else {
			sidebar.setVisibility(View.VISIBLE);
		}
		listView.addHeaderView(headerView);
		refresh();
	}


	/**
	 * Rebuilds the people list for the current code and sets each person's check flag from the
	 * selection state.
	 */
	private void refresh() {
		if (pleaserefresh.getVisibility() != View.GONE) {
			pleaserefresh.setVisibility(View.GONE);
		}
		if (contactMap.size() <= 0) {
			UserDao dao = new UserDao(this);
			contactMap = dao.getContactList();
		}
		// Adds the members of the group whose id equals mCode, so opening a preset group lists its
		// members like a department.
		contactMap = initAddUser(contactMap);

		Map<String, EaseUser> selected = new HashMap<String, EaseUser>();
		// At the root no people are listed: passing an empty map clears contactList.
		if (mCode == null || mCode.equals("0")) {
			getContactList(selected);
		} else {
			// Department ticked as a whole: each person is checked unless unticked individually or
			// their type is "1".
			if (bumenCodes.contains(mCode)) {
				for (EaseUser user : contactMap.values()) {
					if (mCode != null && user.getDeptId() != null && user.getDeptId().equals(mCode)) {
						if (user.isGroup()) {
							if (userIsNotCheck.contains(user.getHxid())) {
								user.setCheck(false);
							} else {
								if (user.getType() != null && !"".equals(user.getType())) {
									if ("1".equals(user.getType())) {
										user.setCheck(false);
									} else {
										user.setCheck(true);
									}

								} else {
									user.setCheck(true);
								}

							}
							// Group members are keyed by member id and other people by username,
							// matching the ids the confirm button returns.
							selected.put(user.getHxid(), user);
						} else {
							if (userIsNotCheck.contains(user.getUsername())) {
								user.setCheck(false);
							} else {
								if (user.getType() != null && !"".equals(user.getType())) {
									if ("1".equals(user.getType())) {
										user.setCheck(false);
									} else {
										user.setCheck(true);
									}

								} else {
									user.setCheck(true);
								}
							}
							selected.put(user.getUsername(), user);
						}

					}
				}
			} else {
				// Department not ticked: a person is checked only if ticked individually and their
				// type is not "1".
				for (EaseUser user : contactMap.values()) {
					if (mCode != null && user.getDeptId() != null && user.getDeptId().equals(mCode)) {
						if (user.isGroup()) {
							if (userisCheck.contains(user.getHxid())) {
								if (user.getType() != null && !"".equals(user.getType())) {
									if ("1".equals(user.getType())) {
										user.setCheck(false);
									} else {
										user.setCheck(true);
									}

								} else {
									user.setCheck(true);
								}

							} else {
								user.setCheck(false);
							}
							selected.put(user.getHxid(), user);
						} else {
							if (userisCheck.contains(user.getUsername())) {
								if (user.getType() != null && !"".equals(user.getType())) {
									if ("1".equals(user.getType())) {
										user.setCheck(false);
									} else {
										user.setCheck(true);
									}

								} else {
									user.setCheck(true);
								}
							} else {
								user.setCheck(false);
							}
							selected.put(user.getUsername(), user);
						}

					}
				}
			}
			// setListView builds a new adapter over the rebuilt contactList, so the adapter always
			// reflects the latest check flags.
			getContactList(selected);
			setListView();
			if (isAllBumen) {
				pleaserefresh.setVisibility(View.GONE);
			} else {
				// The hint appears only when a leaf department has nobody in it.
				if(contactList.size()<=0){
					pleaserefresh.setVisibility(View.VISIBLE);
					sidebar.setVisibility(View.GONE);
				}else{
					pleaserefresh.setVisibility(View.GONE);
				}
			}
			
		}

	}

	/**
	 * Copies users into contactList, skipping placeholder keys and blacklisted names, sorts it
	 * with the same order as allList, then snapshots it into saveContactList; a null map just
	 * leaves contactList empty.
	 */
	protected void getContactList(Map<String, EaseUser> users) {
		contactList.clear();
		if(users != null){
		synchronized (users) {
			Iterator<Entry<String, EaseUser>> iterator = users.entrySet().iterator();
			List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
			while (iterator.hasNext()) {
				Map.Entry<String, EaseUser> entry = iterator.next();
				if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups") && !entry.getKey().equals("item_chatroom") && !blackList.contains(entry.getKey())) {
					EaseUser user = entry.getValue();				
					contactList.add(user);
				}
			}
		}
		Collections.sort(contactList, new Comparator<EaseUser>() {
			@Override
			public int compare(final EaseUser lhs, EaseUser rhs) {
				if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
					return lhs.getNickName().compareTo(rhs.getNickName());
				} else {
					if ("#".equals(lhs.getInitialLetter())) {
						return 1;
					} else if ("#".equals(rhs.getInitialLetter())) {
						return -1;
					}
					return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
				}
			}

		});
		saveContactList.clear();
		saveContactList.addAll(contactList);
		}
		
		}
	

	private void setListView() {
		// The adapter receives the selection lists themselves, so ticks made in the list change
		// userisCheck and userIsNotCheck directly.
		mAdapter = new GroupsendAdapter(MeetingAddMembersActivity.this, 0, contactList, allList,userisCheck,userIsNotCheck);
		listView.setAdapter(mAdapter);
		mAdapter.setOnHasnodatalistener(new GroupsendAdapter.Hasnodatalistener() {
			@Override
			public void showNoData(boolean isshow) {
				// When the adapter reports no rows, the hint is shown only if the header is hidden
				// or empty and the hint and no-data label are not already showing; with an empty
				// search and a non-empty list it is hidden instead.
				if (isshow) {
					if(headerViewall.getVisibility() == View.GONE || headerViewall.getChildCount() == 0){
						if((search_query.getText().length() <= 0 && contactList.size() != 0)||pleaserefresh.getVisibility() == View.VISIBLE||havenodata.getVisibility() == View.VISIBLE){
							pleaserefresh.setVisibility(View.GONE);
							sidebar.setVisibility(View.VISIBLE);
						}else{
							pleaserefresh.setVisibility(View.VISIBLE);
							sidebar.setVisibility(View.GONE);
						}
						
					}else{
						if(pleaserefresh.getVisibility() != View.GONE){
							pleaserefresh.setVisibility(View.GONE);
							sidebar.setVisibility(View.VISIBLE);
						}
					}
					
				} else {
					if (pleaserefresh.getVisibility() != View.GONE) {
						pleaserefresh.setVisibility(View.GONE);
						sidebar.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called first and the key is then still passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	//获取所有的code值
	private List<String> aaAA(String parentCode) {
		List<String> mcodes = new ArrayList<String>();
		for (int j = 0; j < mBumenInfo.size(); j++) {
			if (parentCode.equals(mBumenInfo.get(j).getFathercode())) {
				mcodes.add(mBumenInfo.get(j).getCode());
				mcodes.addAll(aaAA(mBumenInfo.get(j).getCode()));
			}
		}
		mcodes.add(parentCode);
		bumenCodes.addAll(mcodes);
		return mcodes;
	}

	/**
	 * Matches the user's deptId case-insensitively against the given codes, or against bumenCodes
	 * when list is null; a null deptId never matches.
	 */
	private boolean isShow(EaseUser user, List<String> list) {
		List<String> codes = list == null ? bumenCodes : list;
		for (String code : codes) {
			if (code.equalsIgnoreCase(user.getDeptId())) {
				return true;
			}
		}
		return false;
	}

	private boolean isremove(String user, List<String> list) {
		for (String code : list) {
			if (code.equalsIgnoreCase(user)) {
				return true;
			}
		}
		return false;
	}

	public void showNoData() {
		pleaserefresh.setVisibility(View.VISIBLE);
	}

	public void hideNoData() {
		pleaserefresh.setVisibility(View.GONE);
	}

	/**
	 * Asks the server for the current user's groups; only a reply with ret 1 and a non-empty
	 * groups array becomes pseudo-departments, any other reply or a failure just draws the plain
	 * department rows, and a null reply draws nothing.
	 */
	private void getData() {
		List<Param> params = new ArrayList<>();
		params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_GROUP, new OkHttpManager.HttpCallBack() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject != null) {
					int ret = jsonObject.getInteger("ret");
					if (ret == 1) {
						JSONArray groupJsonArray = jsonObject.getJSONArray("groups");
						if (groupJsonArray != null && groupJsonArray.size() > 0) {
							for (int i = 0; i < groupJsonArray.size(); i++) {
								JSONObject groupJsonObject = groupJsonArray.getJSONObject(i);
								if (groupJsonObject != null) {
									XZGroupItem item = new XZGroupItem();
									// Each field is copied only when present, so missing keys
									// leave the item's defaults.
									if (groupJsonObject.containsKey("id")) {
										item.setId(groupJsonObject.getInteger("id"));
									}
									if (groupJsonObject.containsKey("remark")) {
										item.setRemark(groupJsonObject.getString("remark"));
									}
									if (groupJsonObject.containsKey("updateTime")) {
										item.setUpdateTime(groupJsonObject.getString("updateTime"));
									}
									if (groupJsonObject.containsKey("name")) {
										item.setName(groupJsonObject.getString("name"));
									}
									if (groupJsonObject.containsKey("creater")) {
										item.setCreater(groupJsonObject.getString("creater"));
									}
									if (groupJsonObject.containsKey("groupid")) {
										item.setGroupid(groupJsonObject.getString("groupid"));
									}
									if (groupJsonObject.containsKey("members")) {
										JSONArray membersJsonArray = groupJsonObject.getJSONArray("members");
										List<XZGroupMember> members = new ArrayList<>();
										if (membersJsonArray != null && membersJsonArray.size() > 0) {
											for (int j = 0; j < membersJsonArray.size(); j++) {
												JSONObject memberJsonObject = membersJsonArray.getJSONObject(j);
												if (memberJsonObject != null) {
													XZGroupMember member = new XZGroupMember();
													if (memberJsonObject.containsKey("raydaid")) {
														member.setRaydaid(memberJsonObject.getString("raydaid"));
													}
													if (memberJsonObject.containsKey("job")) {
														member.setJob(memberJsonObject.getString("job"));
													}
													if (memberJsonObject.containsKey("city")) {
														member.setCity(memberJsonObject.getString("city"));
													}
													if (memberJsonObject.containsKey("avatar")) {
														member.setAvatar(memberJsonObject.getString("avatar"));
													}
													if (memberJsonObject.containsKey("cid")) {
														member.setCid(memberJsonObject.getString("cid"));
													}
													if (memberJsonObject.containsKey("avatar_status")) {
														member.setAvatar_status(memberJsonObject.getString("avatar_status"));
													}
													if (memberJsonObject.containsKey("nickName")) {
														member.setNickName(memberJsonObject.getString("nickName"));
													}
													if (memberJsonObject.containsKey("dept")) {
														member.setDept(memberJsonObject.getString("dept"));
													}
													if (memberJsonObject.containsKey("province")) {
														member.setProvince(memberJsonObject.getString("province"));
													}
													members.add(member);
												}
											}
										}
										item.setMembers(members);
									}
									xzGroupItemList.add(item);
								}
							}
							initGroupList();
						} else {
							setHeader();
						}
					} else {
						setHeader();
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				setHeader();
			}
		});
	}

	/**
	 * Each group becomes a department with its group id as code and parent "88888", so all groups
	 * sit under the synthetic entry added below, whose parent is "0".
	 */
	private void initGroupList() {
		if (xzGroupItemList != null && xzGroupItemList.size() > 0) {
			for (int i = 0; i < xzGroupItemList.size(); i++) {
				XZGroupItem item = xzGroupItemList.get(i);
				BumenInfo bumenInfo = new BumenInfo();
				bumenInfo.setCode(item.getGroupid());
				bumenInfo.setBumen(item.getName());
				bumenInfo.setLike(0);
				bumenInfo.setFathercode("88888");
				mBumenInfo.add(bumenInfo);
			}
		}

		BumenInfo bumen = new BumenInfo();
		bumen.setLike(0);
		bumen.setFathercode("0");
		bumen.setHcode("88888");
		bumen.setCode("88888");
		bumen.setBumen("预置群组");
		// Inserted at index 0 so the preset-group entry is the first row at the root level.
		mBumenInfo.add(0, bumen);
		setHeader();
	}

	/**
	 * Adds synthetic entries only for the group whose id equals mCode, stopping at the first
	 * match; reusing the same keys on later calls overwrites the earlier entries.
	 */
	private Map<String, EaseUser> initAddUser(Map<String, EaseUser> contactMap) {
		for (int i = 0; i < xzGroupItemList.size(); i++) {
			XZGroupItem item = xzGroupItemList.get(i);
			if (mCode != null && !"".equals(mCode) && mCode.equals(item.getGroupid())) {
				List<XZGroupMember> members = item.getMembers();
				if (members != null && members.size() > 0) {
					for (int j = 0; j < members.size(); j++) {
						XZGroupMember member = members.get(j);
						// The synthetic map key is the group id, "#" and the member's 1-based
						// position, e.g. group id "500" with three members gives keys "500#1",
						// "500#2" and "500#3".
						EaseUser user = new EaseUser(item.getGroupid() + "#" + (j + 1));
						user.setAvatar(member.getAvatar());
						user.setNickName(member.getNickName());
						user.setDept(member.getDept());
						user.setJob(member.getJob());
						user.setGroup(true);
						user.setHxid(member.getRaydaid());
						user.setDeptId(item.getGroupid());
						contactMap.put(item.getGroupid() + "#" + (j + 1), user);
					}
				}
				break;
			}
		}
		return contactMap;
	}

	/**
	 * Unlike initAddUser, adds the members of every group, so the confirm button and the untick
	 * handlers can match group members under any ticked group code.
	 */
	private Map<String, EaseUser> initSendUser(Map<String, EaseUser> contactMap) {
		for (int i = 0; i < xzGroupItemList.size(); i++) {
			XZGroupItem item = xzGroupItemList.get(i);
			List<XZGroupMember> members = item.getMembers();
			if (members != null && members.size() > 0) {
				for (int j = 0; j < members.size(); j++) {
					XZGroupMember member = members.get(j);
					EaseUser user = new EaseUser(item.getGroupid() + "#" + (j + 1));
					user.setAvatar(member.getAvatar());
					user.setNickName(member.getNickName());
					user.setDept(member.getDept());
					user.setJob(member.getJob());
					user.setGroup(true);
					user.setHxid(member.getRaydaid());
					user.setDeptId(item.getGroupid());
					contactMap.put(item.getGroupid() + "#" + (j + 1), user);
				}
			}
		}
		return contactMap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets check flags on the shared EaseUser objects before the lists are emptied.
		for (EaseUser user : contactMap.values()) {
			user.setCheck(false);
		}
		if (mBumenInfo != null && mBumenInfo.size() > 0) {
			mBumenInfo.clear();
		}
		if (xzGroupItemList != null && xzGroupItemList.size() > 0) {
			xzGroupItemList.clear();
		}
		if (contactMap != null && contactMap.size() > 0) {
			contactMap.clear();
		}
	}
}
