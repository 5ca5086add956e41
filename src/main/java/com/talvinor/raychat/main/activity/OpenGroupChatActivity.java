/*
 * Lets the user pick people for a new chat, or for adding to an existing group, by browsing a
 * department tree, searching contacts, and ticking whole departments or single people. onCreate
 * builds the views, loads contacts and reads the intent extras, then fetches server-side preset
 * groups, which initGroupList grafts into the department list under one extra root entry so they
 * can be browsed like departments. Navigation state lives in mCode, mFatherCode and mBumen. Each
 * move rebuilds the header rows through setHeader or setbackData, and then refresh works out which
 * users show and which are ticked from bumenCodes, userisCheck and userIsNotCheck. The confirm
 * button turns those selections into an id list, and saveMembers then opens a one-to-one chat,
 * creates a group or adds members through HTTP calls.
 */
package com.talvinor.raychat.main.activity;

import android.app.ProgressDialog;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.hyphenate.easeui.widget.SideBar.OnTouchingLetterChangedListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.OpenGroupChatAdapter;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.OkHttpManager.HttpCallBack;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.ColorUtil;
import com.talvinor.raychat.utils.ToPinYin;

import java.io.Serializable;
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

/**
 * All selection state is kept in instance lists, so a new instance starts with nothing ticked;
 * onDestroy also resets the check flags on the user objects it touched.
 */
public class OpenGroupChatActivity extends BaseActivity {
	private ListView listView;
	private SideBar sidebar;
	private OpenGroupChatAdapter mAdapter;
	/**
	 * Users shown for the current department; getContactList(Map) rebuilds it and setListView
	 * hands it to the adapter.
	 */
	private List<EaseUser> contactList = new ArrayList<EaseUser>();
	/**
	 * Copy of contactList taken after each rebuild; the search watcher gives it back to the
	 * adapter when the query becomes empty.
	 */
	private List<EaseUser> saveContactList = new ArrayList<EaseUser>();
	private ImageView back;
	// 历史记录
	private ImageView iv_id_back_home, iv_id_back_history;
	private TextView tv_current_bumen;
	// 搜索
	private EditText search_query;
	private ImageButton search_clear;
	private TextView tv_sure;

	private ImageView tv_exit_group;
	private TextView pleaserefresh;
	/**
	 * True when the department just opened has child departments; refresh then hides the empty
	 * notice even if the department has no users of its own.
	 */
	private boolean isAllBumen;
	/**
	 * Navigation state: the code of the department being shown (null or "0" means the root level),
	 * its name, and its parent's code.
	 */
	private String mCode, mBumen, mFatherCode;
	/**
	 * Counts group-list responses; only the first one is parsed, so a repeated callback cannot
	 * append the groups to mBumenInfo twice. onDestroy sets it back to zero.
	 */
	private int mFreshGroupNum;
	/**
	 * Every contact that is not blacklisted, sorted by initial letter; the adapter uses it as the
	 * full data set while searching.
	 */
	private List<EaseUser> allList = new ArrayList<EaseUser>();
	/**
	 * Ticking a department adds its code and all its descendant codes here, and the same code can
	 * be added more than once; unticking uses removeAll, which drops every copy.
	 */
	private List<String> bumenCodes = new ArrayList<String>();// 存放选中的部门code
	/**
	 * Both lists hold hxid for group members and username for everyone else; an entry in either
	 * overrides a ticked or unticked department for that one person.
	 */
	private List<String> userIsNotCheck = new ArrayList<String>();// 存放取消选中的人
	private List<String> userisCheck = new ArrayList<String>();// 存放单独选中的人
	private TextView havenodata;

	private List<BumenInfo> mBumenInfo;
	private LinearLayout headerViewall;
	private View headerView;

	/**
	 * Preset groups parsed from the server in getData; initAddUser and initSendUser turn each
	 * group's members into pseudo-users.
	 */
	private List<XZGroupItem> xzGroupItemList = new ArrayList<XZGroupItem>();
	private String groupId;
	/**
	 * Ids already in the group being edited, or the user the chat was opened with; getNewMembers
	 * removes them from the final selection.
	 */
	private List<String> exitingMembers = new ArrayList<String>();
	private ArrayList<String> groupMemberList = new ArrayList<String>();
	/**
	 * Starts as a copy of the application's map, so the map is separate but the EaseUser objects
	 * inside it are shared. Several methods reload it from UserDao when it is empty.
	 */
	private Map<String, EaseUser> userMap = new HashMap<String, EaseUser>();

	private EMGroup group;
	private String userId;
	/**
	 * Read in saveMembers to choose between creating a chat and adding members to groupId.
	 */
	private boolean isCreatingNewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The call order matters. initView must run first because initHeadView may show
		// havenodata, and initHeadView must create headerView before initList attaches it.
		// getAllContactList fills allList before the adapter is built. getData runs last and is
		// asynchronous, so the department rows appear only when its callback reaches setHeader.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_group_chat);
		userMap.putAll(RayChatApplication.getInstance().userMap);
		initView();
		initHeadView();
		getAllContactList();
		initList();
		initContent();
		getData();
	}
	private void initContent() {
		// With groupId the activity edits that group and records the passed usernames as existing
		// members, skipping null or empty ones. With only userId it creates a new chat that
		// already includes that user. With neither it creates a new group from scratch.
		groupId = getIntent().getStringExtra("groupId");
		if(getIntent().hasExtra("usernames")) {
			groupMemberList = getIntent().getStringArrayListExtra("usernames");
		}
		
		userId = getIntent().getStringExtra("userId");
		if(groupId != null) {
			//编辑群组
			isCreatingNewGroup = false;
			if(groupMemberList != null && groupMemberList.size() > 0) {
				for(String toAddusername: groupMemberList) {
					if(toAddusername != null && !"".equals(toAddusername)) {
						exitingMembers.add(toAddusername);
					}
				}
			}
		}else if(userId != null) {
			isCreatingNewGroup = true;
			exitingMembers.add(userId);
		}else {
			//新建群组
			isCreatingNewGroup = true;
		}
	}

	/**
	 * init listview and adapter
	 */
	private void initList() {
		// The header is attached before setListView sets the adapter.
		if (headerView != null) {
			listView.addHeaderView(headerView);
		}
		setListView();
	}

	private void initHeadView() {
		// headerViewall, inside the inflated header, is the container that setHeader and
		// setbackData fill with department rows. When RayChatHelper has no department list, the
		// no-data text is shown instead.
		headerView = LayoutInflater.from(this).inflate(R.layout.cloud_layout,
				null);
		headerViewall = (LinearLayout) headerView
				.findViewById(R.id.headerViewall);

		mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
		if (mBumenInfo == null) {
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
		search_query = (EditText) findViewById(R.id.search_query);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_exit_group = (ImageView) findViewById(R.id.tv_exit_group);
		pleaserefresh = (TextView) findViewById(R.id.tv_pleaserefresh);

		havenodata = (TextView) findViewById(R.id.tv_havenodata);

		sidebar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter maps a letter to a position within its own data. Adding the header
				// count turns that into a ListView position. A result of -1 means no entry starts
				// with that letter, and the list stays where it is.
				int position = mAdapter.getPositionForSelection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position + listView.getHeaderViewsCount());
				}

			}
		});

		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 返回
				finish();
			}
		});

		tv_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 确定

				if (userMap.size() <= 0) {
					UserDao dao = new UserDao(OpenGroupChatActivity.this);
					userMap = dao.getContactList();
				}
				// initSendUser adds the members of every preset group under their synthetic keys,
				// so members of a ticked group are found here even if that group was never opened.
				userMap = initSendUser(userMap);
				ArrayList<String> listusername = new ArrayList<String>();
				for (EaseUser user : userMap.values()) {
					if (isShow(user, null)) {
						if(user.isGroup()) {
							listusername.add(user.getHxid());
						}else {
							listusername.add(user.getUsername());	
						}
					}
					// Every user's check flag is cleared here, selected or not, because these
					// objects are shared with the application's map.
					user.setCheck(false);
				}
				// People unticked individually are removed first. userisCheck is removed and then
				// added back, so each individually ticked person appears exactly once. Example:
				// bumenCodes {D1}, users a and b in D1, userIsNotCheck {b} and userisCheck {a, c}:
				// [a, b] becomes [a], then [], then [a, c].
				listusername.removeAll(userIsNotCheck);
				listusername.removeAll(userisCheck);
				listusername.addAll(userisCheck);
				if (listusername.size() > 0) {
					saveMembers(listusername);
				} else {
					Toast.makeText(OpenGroupChatActivity.this, "请选择群组成员",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		tv_exit_group.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens GroupSelectAllListActivity and leaves this screen on the back stack.
				startActivity(new Intent(OpenGroupChatActivity.this, GroupSelectAllListActivity.class));
			}
		});

		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				hideSoftKeyboard();
				// Returning false lets the list still scroll and handle taps after the keyboard is
				// hidden.
				return false;
			}
		});

		search_query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A deletion or replacement (before > 0) gives the adapter the full contact list
				// back before the new filter runs.
				if (before > 0) {
					mAdapter.setData((ArrayList<EaseUser>) allList);
				}

				// An empty query restores the current department's list from saveContactList.
				if (s.length() == 0) {
					mAdapter.setData1((ArrayList<EaseUser>) saveContactList);
					sidebar.setVisibility(View.GONE);

				}
				// While a query is present, department rows are hidden, the clear button shows,
				// and the department label's right padding grows from 10 to 80.
				if (s.length() > 0) {
					sidebar.setVisibility(View.VISIBLE);
					headerViewall.setVisibility(View.GONE);
					search_clear.setVisibility(View.VISIBLE);
					 tv_current_bumen.setPadding(5, 5, 80, 5); 
				} else {
					sidebar.setVisibility(View.GONE);
					headerViewall.setVisibility(View.VISIBLE);
					search_clear.setVisibility(View.INVISIBLE);
					tv_current_bumen.setPadding(5, 5, 10, 5);
				}

				filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text made only of whitespace is cleared. This fires onTextChanged again with an
				// empty query, which brings the department view back.
				if (TextUtils.isEmpty(s.toString().trim())) {
					pleaserefresh.setVisibility(View.GONE);
					search_query.getText().clear();
				}
			}
		});

		search_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				search_query.getText().clear();
				pleaserefresh.setVisibility(View.GONE);
				hideSoftKeyboard();
			}
		});

		iv_id_back_history.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going up only happens below the root level; at the root mCode is null or "0".
				if (mCode != null && !mCode.equals("0")) {
					addData2();
				}

			}
		});
		iv_id_back_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets navigation to the root. A null mCode makes setHeader use "0", and both
				// navigation buttons stay dimmed and disabled until a department is opened again.
				mBumen = null;
				mCode = null;
				mFatherCode = null;
				iv_id_back_home.setAlpha(0.2f);
				iv_id_back_history.setAlpha(0.2f);
				iv_id_back_home.setClickable(false);
				iv_id_back_history.setClickable(false);
				tv_current_bumen.setVisibility(View.GONE);
				tv_current_bumen.setText("");
				addData3();
			}
		});
	}

	private List<EaseUser> getContactList(List<String> userIsCheck) {
		// Looks up each non-empty id in the local contact database and skips ids it does not find;
		// the result keeps the input order. A new UserDao is created for each id.
		List<EaseUser> contactList = new ArrayList<EaseUser>();
		for (int i = 0; i < userIsCheck.size(); i++) {

			String string = userIsCheck.get(i);
			if (string != null && !"".equals(string)) {
				UserDao dao = new UserDao(this);
				EaseUser user1 = dao.getUser(string);
				if (user1 != null) {
					contactList.add(user1);
				}
			}
		}
		return contactList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filter(CharSequence filterStr) {
		// Filtering runs through the adapter's Filter, which publishes its results asynchronously.
		mAdapter.getFilter().filter(filterStr);
	}

	/**
	 * 获取联系人列表，并过滤掉黑名单和排序
	 */
	protected void getAllContactList() {

		allList.clear();
		// An empty map is replaced by the contacts stored through UserDao.
		if (userMap.size() <= 0) {
			UserDao dao = new UserDao(this);
			userMap = dao.getContactList();
		}

		if (userMap != null) {
			synchronized (userMap) {
				Iterator<Entry<String, EaseUser>> iterator = userMap.entrySet()
						.iterator();
				List<String> blacklist = EMClient.getInstance()
						.contactManager().getBlackListUsernames();
				while (iterator.hasNext()) {
					Entry<String, EaseUser> entry = iterator.next();
					// Keys for the fixed list entries, and blacklisted usernames, are left out.
					if (!entry.getKey().equals("item_new_friends")
							&& !entry.getKey().equals("item_groups")
							&& !entry.getKey().equals("item_chatroom")
							&& !blacklist.contains(entry.getKey())) {
						EaseUser user = entry.getValue();
						// This sets the letter that the comparator and the sidebar rely on.
						// getContactList(Map) sorts by the same letter but does not set it.
						EaseCommonUtils.setUserInitialLetter(user);
						allList.add(user);
					}
				}
			}
			// Users with the same letter are ordered by nickname. Otherwise "#" sorts after every
			// other letter, and other letters compare as strings. Example: "B" comes before "Z",
			// and "Z" comes before "#".
			Collections.sort(allList, new Comparator<EaseUser>() {
				@Override
				public int compare(EaseUser lhs, EaseUser rhs) {
					return lhs.getInitialLetter().equals(rhs.getInitialLetter()) ? lhs
							.getNickName().compareTo(rhs.getNickName())
							: "#".equals(lhs.getInitialLetter()) ? 1
									: "#".equals(rhs.getInitialLetter()) ? -1
											: lhs.getInitialLetter()
													.compareTo(rhs
															.getInitialLetter());
				}
			});
		}
	}

	/**
	 * 隐藏虚拟键盘
	 */
	@Override
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing is done when the window is set to keep the keyboard hidden. Without a focused
		// view there is no window token to pass.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示当前部门下的子部门
	 */
	private void setHeader() {
		headerViewall.removeAllViews();
		// A null code stands for the root, whose child entries have fathercode "0".
		if (mCode == null) {

			mCode = "0";
		}
		// Builds one row for each department whose parent is mCode. Each row stores its code and
		// parent code in TextViews so the click listeners can read them back later.
		for (int i = 0; i < mBumenInfo.size(); i++) {
			if (mCode.equals(mBumenInfo.get(i).getFathercode())) {
				View v = LayoutInflater.from(OpenGroupChatActivity.this)
						.inflate(R.layout.bumen_item, listView, false);
				final TextView textView = (TextView) v
						.findViewById(R.id.bumen_name);
				final TextView textView1 = (TextView) v.findViewById(R.id.code);
				final TextView textVIew2 = (TextView) v
						.findViewById(R.id.tv_pcode);
				TextView deptAvatar = (TextView) v
						.findViewById(R.id.tv_dept_avatar);

				RelativeLayout bumenLayout = (RelativeLayout) v
						.findViewById(R.id.bumen_layout);
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_check);
				checkBox.setVisibility(View.VISIBLE);
				textView.setText(mBumenInfo.get(i).getBumen());
				textView1.setText(mBumenInfo.get(i).getCode());
				textVIew2.setText(mBumenInfo.get(i).getFathercode());
				// An hcode of "88888", which initGroupList gives to the preset-group entry, gets
				// the light holo background. Any other non-empty hcode gets white, and an empty
				// one keeps the layout's background.
				if (mBumenInfo.get(i).getHcode() != null
						&& !"".equals(mBumenInfo.get(i).getHcode())) {
					if ("88888".equals(mBumenInfo.get(i).getHcode())) {
						bumenLayout.setBackgroundColor(getResources()
								.getColor(R.color.vpi__background_holo_light));
					} else {
						bumenLayout.setBackgroundColor(getResources().getColor(
								R.color.white));
					}

				}
				// The checkbox mirrors bumenCodes, so a department ticked earlier is still ticked
				// after navigating away and back.
				if (bumenCodes.contains(textView1.getText().toString().trim())) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}

				// The first character of the department name becomes the round avatar text; a null
				// or empty name leaves it blank.
				String firstChar = "";
				if (mBumenInfo.get(i).getBumen() != null
						&& !"".equals(mBumenInfo.get(i).getBumen())) {
					firstChar = mBumenInfo.get(i).getBumen().substring(0, 1);
				}

				deptAvatar.setText(firstChar);
				// 将首字转为拼音
				String pinyin = "";
				try {
					pinyin = ToPinYin.getPinYin(firstChar);
				} catch (Exception e) {

				}

				// The colour index is the lower-case first pinyin letter minus 97 ('a'), giving 0
				// for 'a' and 25 for 'z'. For example, pinyin starting with "zh" gives 122 - 97 =
				// 25. If pinyin conversion fails or is empty, a random number is used instead, and
				// a negative result keeps the default background.
				int avatar = 0;
				if (StringUtils.isEmpty(pinyin)) {
					// 随机获取背景色
					avatar = Random.nextInt();
				} else {
					// 获取拼音的第一个字母
					avatar = pinyin.substring(0, 1).toLowerCase().charAt(0);
				}
				if (avatar >= 97) {
					avatar -= 97;
				}
				if (avatar >= 0) {
					// 圆形背景
					GradientDrawable drawable = (GradientDrawable) getResources()
							.getDrawable(R.drawable.bg_text_picture_circle).mutate();
					drawable.setColor(this.getResources().getColor(
							ColorUtil.getColor(avatar)));
					deptAvatar.setBackground(drawable);
				}

				headerViewall.addView(v);

				// Ticking adds the department and all its descendants to bumenCodes. Unticking
				// computes the same set again (addBumenCodes appends it once more), and removeAll
				// drops every copy. Each person in those departments then loses any individual
				// override, so the department's plain state applies to them again.
				checkBox.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()
								&& !bumenCodes.contains(textView1.getText()
										.toString().trim())) {
							addBumenCodes(textView1.getText().toString().trim());
						} else if (!((CheckBox) v).isChecked()
								&& bumenCodes.contains(textView1.getText()
										.toString().trim())) {
							List<String> mm = addBumenCodes(textView1.getText()
									.toString().trim());
							bumenCodes.removeAll(mm);
							if (userMap.size() <= 0) {
								UserDao dao = new UserDao(
										OpenGroupChatActivity.this);
								userMap = dao.getContactList();
							}
							userMap = initSendUser(userMap);
							for (EaseUser user : userMap.values()) {

								if (isShow(user, mm)) {
									if(user.isGroup()) {
										if (userIsNotCheck
												.contains(user.getHxid())) {
											userIsNotCheck.remove(user.getHxid());
										} else if (userisCheck.contains(user.getHxid())) {
											userisCheck.remove(user.getHxid());
										}
									}else {
										if (userIsNotCheck
												.contains(user.getUsername())) {
											userIsNotCheck.remove(user.getUsername());
										} else if (userisCheck
												.contains(user.getUsername())) {
											userisCheck.remove(user.getUsername());
										}
									}
								}

							}
						}
					}
				});
				// Tapping a row opens that department: its code becomes mCode and the navigation
				// buttons are enabled. isAllBumen records whether it has sub-departments, and
				// addData rebuilds the header and the list.
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mBumen = textView.getText().toString().trim();
						mCode = textView1.getText().toString().trim();
						mFatherCode = textVIew2.getText().toString().trim();
						tv_current_bumen.setVisibility(View.VISIBLE);
						tv_current_bumen.setText(mBumen);
						iv_id_back_history.setClickable(true);
						iv_id_back_home.setClickable(true);
						iv_id_back_history.setAlpha(1.0f);
						iv_id_back_home.setAlpha(1.0f);

						if (mCode != null) {
							isAllBumen = isBumen(mCode);
						}

						addData();

					}
				});
			}
		}
	}

	// 判断该部门下是否还有子部门
	private boolean isBumen(String mCode2) {
		// Returns true as soon as any entry names mCode2 as its parent; null entries and entries
		// without a parent code are skipped. Example: with entries {code 1, parent 0} and {code
		// 12, parent 1}, isBumen("1") is true and isBumen("12") is false.
		boolean b = false;
		for (int i = 0; i < mBumenInfo.size(); i++) {
			BumenInfo bumenInfo = mBumenInfo.get(i);
			if (bumenInfo == null) {
			} else {
				if (bumenInfo.getFathercode() == null
						|| "".equals(bumenInfo.getFathercode())) {

				} else {
					if (mCode2.equals(bumenInfo.getFathercode())) {
						b = true;
						break;
					} else {
						b = false;
					}
				}
			}
		}
		return b;
	}

	// 返回上一级部门
	private void setbackData() {
		// Goes up one level in a single pass over mBumenInfo. The entry whose code equals
		// mFatherCode supplies the next parent code and the name to show. Every entry whose parent
		// is mFatherCode becomes a row, so the current department and its siblings reappear.
		// Example: at department 12 with parent 1, where department 1 has parent 0 and name X, the
		// rows are the children of 1; afterwards mCode is "1", mFatherCode is "0" and mBumen is X.
		headerViewall.removeAllViews();
		String fatherCode = null;
		String currentCode = null;
		String currentBumen = null;
		for (int i = 0; i < mBumenInfo.size(); i++) {
			if (this.mFatherCode.equals(mBumenInfo.get(i).getCode())) {
				fatherCode = mBumenInfo.get(i).getFathercode();
				currentBumen = mBumenInfo.get(i).getBumen();
			}

			if (this.mFatherCode.equals(mBumenInfo.get(i).getFathercode())) {
				currentCode = this.mFatherCode;
				// Rows here are built and wired exactly as in setHeader.
				View v = LayoutInflater.from(OpenGroupChatActivity.this)
						.inflate(R.layout.bumen_item, listView, false);
				final TextView textViews = (TextView) v
						.findViewById(R.id.bumen_name);
				final TextView textView1 = (TextView) v.findViewById(R.id.code);
				final TextView textVIew2 = (TextView) v
						.findViewById(R.id.tv_pcode);
				TextView deptAvatar = (TextView) v
						.findViewById(R.id.tv_dept_avatar);

				RelativeLayout bumenLayout = (RelativeLayout) v
						.findViewById(R.id.bumen_layout);
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_check);
				checkBox.setVisibility(View.VISIBLE);
				textViews.setText(mBumenInfo.get(i).getBumen());
				textView1.setText(mBumenInfo.get(i).getCode());
				textVIew2.setText(mBumenInfo.get(i).getFathercode());
				if (mBumenInfo.get(i).getHcode() != null
						&& !"".equals(mBumenInfo.get(i).getHcode())) {
					if ("88888".equals(mBumenInfo.get(i).getHcode())) {
						bumenLayout.setBackgroundColor(getResources()
								.getColor(R.color.vpi__background_holo_light));
					} else {
						bumenLayout.setBackgroundColor(getResources().getColor(
								R.color.white));
					}

				}
				if (bumenCodes.contains(textView1.getText().toString().trim())) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}

				String firstChar = "";
				if (mBumenInfo.get(i).getBumen() != null
						&& !"".equals(mBumenInfo.get(i).getBumen())) {
					firstChar = mBumenInfo.get(i).getBumen().substring(0, 1);
				}

				deptAvatar.setText(firstChar);
				// 将首字转为拼音
				String pinyin = "";
				try {
					pinyin = ToPinYin.getPinYin(firstChar);
				} catch (Exception e) {

				}

				int avatar = 0;
				if (StringUtils.isEmpty(pinyin)) {
					// 随机获取背景色
					avatar = Random.nextInt();
				} else {
					// 获取拼音的第一个字母
					avatar = pinyin.substring(0, 1).toLowerCase().charAt(0);
				}
				if (avatar >= 97) {
					avatar -= 97;
				}
				if (avatar >= 0) {
					// 圆形背景
					GradientDrawable drawable = (GradientDrawable) getResources()
							.getDrawable(R.drawable.bg_text_picture_circle).mutate();
					drawable.setColor(this.getResources().getColor(
							ColorUtil.getColor(avatar)));
					deptAvatar.setBackground(drawable);
				}

				headerViewall.addView(v);

				checkBox.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()
								&& !bumenCodes.contains(textView1.getText()
										.toString().trim())) {
							addBumenCodes(textView1.getText().toString().trim());
						} else if (!((CheckBox) v).isChecked()
								&& bumenCodes.contains(textView1.getText()
										.toString().trim())) {
							List<String> mm = addBumenCodes(textView1.getText()
									.toString().trim());
							bumenCodes.removeAll(mm);
							if (userMap.size() <= 0) {
								UserDao dao = new UserDao(
										OpenGroupChatActivity.this);
								userMap = dao.getContactList();
							}
							userMap = initSendUser(userMap);

							for (EaseUser user : userMap.values()) {
								if (isShow(user, mm)) {
									if(user.isGroup()) {
										if (userIsNotCheck
												.contains(user.getHxid())) {
											userIsNotCheck.remove(user.getHxid());
										} else if (userisCheck.contains(user.getHxid())) {
											userisCheck.remove(user.getHxid());
										}
									}else {
										if (userIsNotCheck
												.contains(user.getUsername())) {
											userIsNotCheck.remove(user.getUsername());
										} else if (userisCheck
												.contains(user.getUsername())) {
											userisCheck.remove(user.getUsername());
										}
									}
								}

							}
						}
					}
				});

				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mBumen = textViews.getText().toString().trim();
						mCode = textView1.getText().toString().trim();
						mFatherCode = textVIew2.getText().toString().trim();
						tv_current_bumen.setVisibility(View.VISIBLE);
						tv_current_bumen.setText(mBumen);
						iv_id_back_history.setClickable(true);
						iv_id_back_home.setClickable(true);
						iv_id_back_history.setAlpha(1.0f);
						iv_id_back_home.setAlpha(1.0f);

						if (mCode != null) {
							isAllBumen = isBumen(mCode);
						}

						addData();

					}
				});
			}
		}
		if (userMap != null) {
			// mFatherCode moves up to the parent entry's own parent. It becomes null when no
			// entry's code matches the old mFatherCode.
			this.mFatherCode = fatherCode;
		}
		if (currentCode != null) {
			mCode = currentCode;
		}
		if (currentBumen != null) {
			this.mBumen = currentBumen;
		}
		if (this.mFatherCode != null) {
			isAllBumen = isBumen(this.mFatherCode);
		}
		// Back at the root, or with no code at all, the navigation buttons are dimmed and disabled
		// and the department label is hidden. Otherwise the label shows the parent's name.
		if (mCode != null && mCode.equals("0")) {
			iv_id_back_history.setClickable(false);
			iv_id_back_home.setClickable(false);
			iv_id_back_history.setAlpha(0.2f);
			iv_id_back_home.setAlpha(0.2f);
			tv_current_bumen.setVisibility(View.GONE);
		} else if (mCode == null) {
			iv_id_back_history.setClickable(false);
			iv_id_back_home.setClickable(false);
			iv_id_back_history.setAlpha(0.2f);
			iv_id_back_home.setAlpha(0.2f);
			tv_current_bumen.setVisibility(View.GONE);
		} else {
			tv_current_bumen.setText(currentBumen);
		}

	}

	private void addData() {
		// The header is removed and added back around the rebuild. The sidebar is hidden whenever
		// department rows are shown. addData3 runs the same steps.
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

	private void addData2() {

		// Same sequence as addData, but it goes up a level through setbackData.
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

	private void addData3() {

		if (listView.getHeaderViewsCount() > 0 && headerView != null) {
			listView.removeHeaderView(headerView);
		}
		// Called by the home button after the navigation fields are cleared, so setHeader builds
		// the root level.
		setHeader();

		if (headerViewall.getChildCount() > 0) {
			sidebar.setVisibility(View.GONE);
		} else {
			sidebar.setVisibility(View.VISIBLE);
		}
		listView.addHeaderView(headerView);
		refresh();
	}

	private void refresh() {
		// refresh runs after each navigation step, after the header rows are rebuilt.
		if (pleaserefresh.getVisibility() != View.GONE) {
			pleaserefresh.setVisibility(View.GONE);
		}

		if (userMap.size() <= 0) {
			UserDao dao = new UserDao(OpenGroupChatActivity.this);
			userMap = dao.getContactList();
		}
		// Adds the members of the preset group whose id equals mCode as pseudo-users, so opening a
		// group row lists its members as if they were a department's staff.
		userMap = initAddUser(userMap);
		Map<String, EaseUser> userss = new HashMap<String, EaseUser>();
		// At the root no people are listed: the empty map empties contactList and saveContactList,
		// and the adapter is not rebuilt.
		if (mCode == null || mCode.equals("0")) {
			getContactList(userss);
		} else {
			// Department ticked as a whole: each of its users is ticked unless unticked
			// individually in userIsNotCheck. Group members are keyed by hxid and others by
			// username, matching the ids kept in the selection lists.
			if (bumenCodes.contains(mCode)) {

				for (EaseUser user : userMap.values()) {
					if (mCode != null && user.getDeptId() != null
							&& user.getDeptId().equals(mCode)) {
						if(user.isGroup()) {
							if (userIsNotCheck.contains(user.getHxid())) {

								user.setCheck(false);
							}
							else {
								// A user whose type is "1" is never ticked, whatever the selection
								// lists say.
								if (user.getType() != null
										&& !"".equals(user.getType())) {
									if ("1".equals(user.getType())) {
										user.setCheck(false);
									} else {
										user.setCheck(true);
									}
								} else {
									user.setCheck(true);
								}
							}
							userss.put(user.getHxid(), user);
						}else {
							if (userIsNotCheck.contains(user.getUsername())) {
								
								user.setCheck(false);
							}
							else {
								if (user.getType() != null
										&& !"".equals(user.getType())) {
									if ("1".equals(user.getType())) {
										user.setCheck(false);
									} else {
										user.setCheck(true);
									}
								} else {
									user.setCheck(true);
								}
							}
							userss.put(user.getUsername(), user);
						}
					}

				}

			} else {
				// Department not ticked: only people ticked individually in userisCheck are
				// ticked, and never those of type "1".
				for (EaseUser user : userMap.values()) {
					if (mCode != null && user.getDeptId() != null
							&& user.getDeptId().equals(mCode)) {
						if(user.isGroup()) {
							if (userisCheck.contains(user.getHxid())) {
								if (user.getType() != null
										&& !"".equals(user.getType())) {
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
							userss.put(user.getHxid(), user);
						}else {
							if (userisCheck.contains(user.getUsername())) {
								if (user.getType() != null
										&& !"".equals(user.getType())) {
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
							userss.put(user.getUsername(), user);
						}
					}

				}
			}

			// The adapter is rebuilt with the new list. When the department has no users and no
			// sub-departments, the notice is shown and the sidebar hidden.
			getContactList(userss);
			setListView();

			if (isAllBumen) {
				pleaserefresh.setVisibility(View.GONE);
			} else {

				if (contactList.size() > 0) {

					pleaserefresh.setVisibility(View.GONE);
				} else {

					pleaserefresh.setVisibility(View.VISIBLE);
					sidebar.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * 获取联系人列表，并过滤掉黑名单和排序
	 */
	protected void getContactList(Map<String, EaseUser> userMap) {
		// The parameter hides the field of the same name, so this works on the map built by
		// refresh. Filtering and sorting follow getAllContactList, except that the initial letter
		// is not set here.
		contactList.clear();
		if (userMap != null) {
			synchronized (userMap) {
				Iterator<Entry<String, EaseUser>> iterator = userMap.entrySet()
						.iterator();
				List<String> blacklist = EMClient.getInstance()
						.contactManager().getBlackListUsernames();
				while (iterator.hasNext()) {
					Entry<String, EaseUser> entry = iterator.next();
					if (!entry.getKey().equals("item_new_friends")
							&& !entry.getKey().equals("item_groups")
							&& !entry.getKey().equals("item_chatroom")
							&& !blacklist.contains(entry.getKey())) {

						EaseUser user = entry.getValue();
						contactList.add(user);
					}
				}
			}
			Collections.sort(contactList, new Comparator<EaseUser>() {
				@Override
				public int compare(EaseUser lhs, EaseUser rhs) {
					return lhs.getInitialLetter().equals(rhs.getInitialLetter()) ? lhs
							.getNickName().compareTo(rhs.getNickName())
							: "#".equals(lhs.getInitialLetter()) ? 1
									: "#".equals(rhs.getInitialLetter()) ? -1
											: lhs.getInitialLetter()
													.compareTo(rhs
															.getInitialLetter());
				}
			});
			// saveContactList keeps this result for the search watcher to restore.
			saveContactList.clear();
			saveContactList.addAll(contactList);

		}

	}

	private void setListView() {
		// A new adapter is created on each call with the current lists. The listener below chooses
		// between showing the refresh notice and showing the sidebar.
		mAdapter = new OpenGroupChatAdapter(this, 0, contactList, allList,
				userisCheck, userIsNotCheck);
		listView.setAdapter(mAdapter);
		mAdapter.setOnHasnodatalistener(new OpenGroupChatAdapter.Hasnodatalistener() {
			@Override
			public void showNoData(boolean flag) {
				// With no data and department rows showing, a visible notice is hidden. Otherwise
				// the notice is hidden when the query is empty and the department has users, or
				// when the notice or the no-data text is already visible. In every other case the
				// notice is shown and the sidebar hidden.
				if (flag) {
					if (headerViewall.getVisibility() != View.GONE
							&& headerViewall.getChildCount() != 0) {

						if (pleaserefresh.getVisibility() != View.GONE) {
							pleaserefresh.setVisibility(View.GONE);
							sidebar.setVisibility(View.VISIBLE);
						}
					} else {
						if (search_query.getText().length() <= 0
								&& contactList.size() != 0
								|| pleaserefresh.getVisibility() == View.VISIBLE
								|| havenodata.getVisibility() == View.VISIBLE) {

							pleaserefresh.setVisibility(View.GONE);
							sidebar.setVisibility(View.VISIBLE);
						} else {
							pleaserefresh.setVisibility(View.VISIBLE);
							sidebar.setVisibility(View.GONE);
						}
					}

				} else {
					// When there is data, a visible notice is hidden and the sidebar comes back.
					if (pleaserefresh.getVisibility() != View.GONE) {
						pleaserefresh.setVisibility(View.GONE);
						sidebar.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * 点击返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity, and the key still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private List<String> addBumenCodes(String mCode) {

		// Collects the direct children of mCode, then scans the list once more. Because mcodes
		// grows while the inner loop runs, descendants listed after their parent are found in that
		// same scan. The code itself is added last, and the whole set is appended to bumenCodes
		// and returned. Example: 1 with child 12 and grandchild 121 listed after it gives [12,
		// 121, 1].
		List<String> mcodes = new ArrayList<String>();

		for (int i = 0; i < mBumenInfo.size(); i++) {
			if (mCode.equals(mBumenInfo.get(i).getFathercode())) {
				mcodes.add(mBumenInfo.get(i).getCode());
			}
		}
		for (int j = 0; j < mBumenInfo.size(); j++) {
			for (int k = 0; k < mcodes.size(); k++) {
				if (mcodes.get(k).equals(mBumenInfo.get(j).getFathercode())) {
					mcodes.add(mBumenInfo.get(j).getCode());
				}
			}
		}
		mcodes.add(mCode);
		bumenCodes.addAll(mcodes);
		return mcodes;
	}

	private boolean isShow(EaseUser user2, List<String> codes) {
		// True when the user's department id equals one of the codes, ignoring case; a null list
		// means the ticked departments in bumenCodes. A null deptId never matches, because
		// equalsIgnoreCase returns false for null.
		boolean b = false;
		if (codes == null) {
			codes = bumenCodes;
		}
		for (String bumen : codes) {
			if (bumen.equalsIgnoreCase(user2.getDeptId())) { // 部门code忽略大小写比较
				b = true;
				break;
			}
		}
		return b;
	}

	private boolean isremove(String userInfo, List<String> codes) {
		// Case-insensitive test of whether userInfo is in codes.
		boolean b = false;

		for (String bumen : codes) {
			if (bumen.equalsIgnoreCase(userInfo)) {
				b = true;
				break;
			}
		}
		return b;
	}

	public void showNoData() {
		// Unlike refresh, this shows or hides the notice without touching the sidebar.
		pleaserefresh.setVisibility(View.VISIBLE);
	}

	public void hideNoData() {
		pleaserefresh.setVisibility(View.GONE);
	}

	// 获取群聊列表
	private void getData() {

		// Asks the group service for the current user's preset groups. On success, each group and
		// its members are parsed into xzGroupItemList, and initGroupList adds them to the
		// department tree. On failure, on a ret other than 1, or with no groups, setHeader just
		// builds the root level from the departments already loaded.
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("raydaid", RayChatHelper.getInstance()
				.getCurrentUsernName()));
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_GROUP,
				new HttpCallBack() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						// Only the first response is handled; later ones only raise the counter.
						mFreshGroupNum++;
						if (mFreshGroupNum <= 1) {
							if (jsonObject != null) {

								int ret = jsonObject.getInteger("ret");
								if (ret == 1) {
									// 解析群聊数据
									JSONArray groupJsonArray = jsonObject
											.getJSONArray("groups");
									if (groupJsonArray != null
											&& groupJsonArray.size() > 0) {
										for (int i1 = 0; i1 < groupJsonArray
												.size(); i1++) {
											JSONObject groupJsonObject = groupJsonArray
													.getJSONObject(i1);
											if (groupJsonObject != null) {
												XZGroupItem item = new XZGroupItem();
												// Each field is copied only when its key is present,
												// so a missing key leaves the item's default value.
												if (groupJsonObject
														.containsKey("id")) {
													item.setId(groupJsonObject
															.getInteger("id"));
												}
												if (groupJsonObject
														.containsKey("remark")) {
													item.setRemark(groupJsonObject
															.getString("remark"));
												}
												if (groupJsonObject
														.containsKey("updateTime")) {
													item.setUpdateTime(groupJsonObject
															.getString("updateTime"));
												}
												if (groupJsonObject
														.containsKey("name")) {
													item.setName(groupJsonObject
															.getString("name"));
												}
												if (groupJsonObject
														.containsKey("creater")) {
													item.setCreater(groupJsonObject
															.getString("creater"));
												}
												if (groupJsonObject
														.containsKey("groupid")) {
													item.setGroupid(groupJsonObject
															.getString("groupid"));
												}

												if (groupJsonObject
														.containsKey("members")) {
													JSONArray membersJsonArray = groupJsonObject
															.getJSONArray("members");
													List<XZGroupMember> members = new ArrayList<XZGroupMember>();
													if (membersJsonArray != null
															&& membersJsonArray
																	.size() > 0) {
														for (int j = 0; j < membersJsonArray
																.size(); j++) {
															JSONObject memberJsonObject = membersJsonArray
																	.getJSONObject(j);
															if (memberJsonObject != null) {
																XZGroupMember member = new XZGroupMember();
																if (memberJsonObject
																		.containsKey("raydaid")) {
																	member.setRaydaid(memberJsonObject
																			.getString("raydaid"));
																}
																if (memberJsonObject
																		.containsKey("job")) {
																	member.setJob(memberJsonObject
																			.getString("job"));
																}
																if (memberJsonObject
																		.containsKey("city")) {
																	member.setCity(memberJsonObject
																			.getString("city"));
																}
																if (memberJsonObject
																		.containsKey("avatar")) {
																	member.setAvatar(memberJsonObject
																			.getString("avatar"));
																}
																if (memberJsonObject
																		.containsKey("cid")) {
																	member.setCid(memberJsonObject
																			.getString("cid"));
																}
																if (memberJsonObject
																		.containsKey("avatar_status")) {
																	member.setAvatar_status(memberJsonObject
																			.getString("avatar_status"));
																}
																if (memberJsonObject
																		.containsKey("nickName")) {
																	member.setNickName(memberJsonObject
																			.getString("nickName"));
																}
																if (memberJsonObject
																		.containsKey("dept")) {
																	member.setDept(memberJsonObject
																			.getString("dept"));
																}
																if (memberJsonObject
																		.containsKey("province")) {
																	member.setProvince(memberJsonObject
																			.getString("province"));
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
					}

					@Override
					public void onFailure(String errorMsg) {
						setHeader();
					}
				});
	}

	private void initGroupList() {
		// 初始化群组
		if (xzGroupItemList != null && xzGroupItemList.size() > 0) {
			// Each preset group becomes a department entry with the group id as its code and
			// "88888" as its parent.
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
		// 头部显示
		BumenInfo bumen = new BumenInfo();
		// This entry has code "88888" and parent "0", so it appears at the root as one row whose
		// children are the groups; its hcode gives it a different background in setHeader.
		// Inserting it at index 0 puts it before the other root rows.
		bumen.setLike(0);
		bumen.setFathercode("0");
		bumen.setHcode("88888");
		bumen.setCode("88888");
		bumen.setBumen("预置群组");
		mBumenInfo.add(0, bumen);
		// On success getData calls initGroupList instead of setHeader, so the rows are built here.
		setHeader();
	}

	private Map<String, EaseUser> initAddUser(Map<String, EaseUser> userMap) {
		EaseUser user;
		// Only the group whose id equals the current mCode is expanded, and the loop stops at the
		// first match. Keys depend only on group id and position, so opening the same group again
		// replaces the same map entries instead of adding duplicates.
		for (int i = 0; i < xzGroupItemList.size(); i++) {
			XZGroupItem item = xzGroupItemList.get(i);
			if (mCode != null && !"".equals(mCode)) {
				if (mCode.equals(item.getGroupid())) {
					List<XZGroupMember> members = item.getMembers();
					if (members != null && members.size() > 0) {
						for (int j = 0; j < members.size(); j++) {
							XZGroupMember member = members.get(j);
							// Each member gets a synthetic key: the group id, "#" and the member's
							// 1-based index. For example, group "1000" with three members gives
							// keys "1000#1", "1000#2" and "1000#3". The member's real id goes into
							// hxid. deptId is set to the group id so the group is handled like a
							// department.
							user = new EaseUser(item.getGroupid() + "#" + (j + 1));
							user.setAvatar(member.getAvatar());
							user.setNickName(member.getNickName());
							user.setDept(member.getDept());
							user.setJob(member.getJob());
							user.setGroup(true);
							user.setHxid(member.getRaydaid());
							user.setDeptId(item.getGroupid());

							userMap.put(item.getGroupid() + "#" + (j + 1), user);
						}
					}
					break;
				}
			}
		}
		return userMap;
	}

	private Map<String, EaseUser> initSendUser(Map<String, EaseUser> userMap) {
		EaseUser user;
		// Expands every preset group with the same keys and fields as initAddUser, so confirming
		// sees the members of groups that were ticked but never opened.
		for (int i = 0; i < xzGroupItemList.size(); i++) {
			XZGroupItem item = xzGroupItemList.get(i);
			List<XZGroupMember> members = item.getMembers();
			if (members != null && members.size() > 0) {
				for (int j = 0; j < members.size(); j++) {
					XZGroupMember member = members.get(j);

					user = new EaseUser(item.getGroupid() + "#" + (j + 1));
					user.setAvatar(member.getAvatar());
					user.setNickName(member.getNickName());
					user.setDept(member.getDept());
					user.setJob(member.getJob());
					user.setGroup(true);
					user.setHxid(member.getRaydaid());
					user.setDeptId(item.getGroupid());
					userMap.put(item.getGroupid() + "#" + (j + 1), user);
				}
			}
		}
		return userMap;
	}

	/**
	 * 保存群组成员
	 * 
	 * @param users
	 */
	public void saveMembers(List<String > users) {
		if (users.size() == 0) {
			Toast.makeText(this, "请选择群组成员", Toast.LENGTH_LONG)
					.show();
		} else {
			// Creating: a single id opens a one-to-one ChatActivity with it and closes this
			// screen, while two or more ids create a group. Editing: ids already in the group are
			// dropped first, and nothing is sent if none are new.
			if (isCreatingNewGroup) {// 创建群
				if(users.size() == 1) {
					String userId = users.get(0);
					startActivity(new Intent(getApplicationContext(), ChatActivity.class).putExtra("userId", userId));
					finish();
				}else {
					creatGroupNew(users);
				}
				
			} else {
				// 添加群成员
				List<String> newmembers = getNewMembers(users);
				if (newmembers.size() == 0) {
					Toast.makeText(this, "请选择群组新的成员", Toast.LENGTH_LONG)
							.show();
				} else {
					existsGroupAddMembers(newmembers);
				}
			}
		}
	}

	private List<String> getNewMembers(List<String> returnData) {

		// Removes existing members from the given list in place and returns that same list.
		// Example: selection [a, b, c] with existing [b] returns [a, c].
		if (exitingMembers != null && exitingMembers.size() > 0) {
			for (String username : exitingMembers) {
				if (returnData.contains(username)) {
					returnData.remove(username);
				}
			}
		}
		return returnData;
	}


	/**
	 * 创建群
	 * 
	 * @param members
	 */
	private void creatGroupNew(List<String> members) {
		creatEMGroup(members);
	}

	/**
	 * 通过服务器创建群
	 * 
	 * @param members
	 */
	private void creatEMGroup(List<String> members) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		String st5 = "正在创建群";
		progressDialog.setMessage(st5);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// The group is created with an empty name and description, as public, with up to 200
		// members, type "1" and approval on. The current user is sent as raydaid and the selected
		// ids as members.
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("groupname", "");
		jsonParams.put("desc", "");
		jsonParams.put("public", true);
		jsonParams.put("maxusers", "200");
		jsonParams.put("type", "1");
		jsonParams.put("approval", true);
		jsonParams.put("raydaid", RayChatHelper.getInstance()
				.getCurrentUsernName());
		jsonParams.put("members", members.toArray());
		String url = RayChatConstant.URL_CREATE_GROUP;
		OkHttpManager.getInstance().postMap(jsonParams, url, new HttpCallBack() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				progressDialog.cancel();
				// On ret "1", the new group's id is used to fetch its details, which then open the
				// chat. A response without ret only closes the dialog.
				if (jsonObject != null && jsonObject.containsKey("ret")) {
					String ret = jsonObject.getString("ret");
					if ("1".equals(ret)) {
						Toast.makeText(OpenGroupChatActivity.this, "创建群组成功", Toast.LENGTH_SHORT).show();
						if( jsonObject.containsKey("groupid")) {
							String groupid = jsonObject.getString("groupid");
							getGroupInfo(groupid);
						}					
					} else {
						Toast.makeText(OpenGroupChatActivity.this, "创建群组失败", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				progressDialog.cancel();
				Toast.makeText(OpenGroupChatActivity.this, "创建群组失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void getGroupInfo(final String groupid) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在获取群组数据");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// Requests the group and its members with type "1"; a successful response that contains
		// groups goes to parseGroupInfo.
		final List<Param> params = new ArrayList<Param>();
		params.add(new Param("groupid", groupid));
		params.add(new Param("type", "1"));
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_GROUP_AND_MEMBERS, new HttpCallBack() {
			@Override
			public void onFailure(String message) {
				progressDialog.cancel();
				Toast.makeText(OpenGroupChatActivity.this, "获取群组数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(JSONObject jsonObject) {
				progressDialog.cancel();
				if (jsonObject != null && jsonObject.containsKey("ret")) {
					String ret = jsonObject.getString("ret");
					if ("1".equals(ret)) {
						if(jsonObject.containsKey("groups")) {
							JSONArray jsonArray = jsonObject.getJSONArray("groups");
							parseGroupInfo(jsonArray, groupid);
						}
					} else {
						Toast.makeText(OpenGroupChatActivity.this, "获取群组数据失败", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
	}
	private void parseGroupInfo(JSONArray jsonArray, String groupid) {
		// A null or empty array does nothing, and the screen stays open. Otherwise the chat opens
		// as a group chat (chatType 2) with the group id. Name and member extras come from the
		// array elements, and a later element overwrites what an earlier one set.
		if (jsonArray != null && jsonArray.size() > 0) {
			Intent intent = new Intent(this,ChatActivity.class);
			intent.putExtra("userId", groupid);
			intent.putExtra("chatType", 2);
			intent.putExtra("groupType", "1");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.containsKey("name")) {
					// 群组名称
					intent.putExtra("groupName", jsonObject.getString("name"));
				}
				if (jsonObject.containsKey("members")) {
					JSONArray memberJSONArray = jsonObject.getJSONArray("members");
					if (memberJSONArray != null && memberJSONArray.size() > 0) {
						List<XZGroupMember> memberList = new ArrayList<XZGroupMember>();
						for (int j = 0; j < memberJSONArray.size(); j++) {
							JSONObject memberJSONObject = memberJSONArray.getJSONObject(j);
							XZGroupMember memberUser = new XZGroupMember();
							if(memberJSONObject.containsKey("raydaid")) {
								memberUser.setRaydaid(memberJSONObject.getString("raydaid"));
							}
							if(memberJSONObject.containsKey("nickName")) {
								memberUser.setNickName(memberJSONObject.getString("nickName"));
							}
							if(memberJSONObject.containsKey("province")) {
								memberUser.setProvince(memberJSONObject.getString("province"));
							}
							if(memberJSONObject.containsKey("job")) {
								memberUser.setJob(memberJSONObject.getString("job"));
							}
							if(memberJSONObject.containsKey("dept")) {
								memberUser.setDept(memberJSONObject.getString("dept"));
							}
							if(memberJSONObject.containsKey("avatar")) {
								memberUser.setAvatar(memberJSONObject.getString("avatar"));
							}
							if(memberJSONObject.containsKey("city")) {
								memberUser.setCity(memberJSONObject.getString("city"));
							}
							memberList.add(memberUser);
						}
						// The member list goes in as a Serializable extra, with its size as
						// groupMemberNum.
						intent.putExtra("usernames", (Serializable) memberList);
						intent.putExtra("groupMemberNum", memberList.size());
					}
				}
			}
			
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 添加群成员
	 * 
	 * @param members
	 */
	private void existsGroupAddMembers(List<String> members) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		String st5 = "添加群成员";
		progressDialog.setMessage(st5);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		JSONObject jsonParams = new JSONObject();
		// Sends the group id and the new ids. On ret "1" the screen closes; otherwise it stays
		// open and shows a failure toast.
		jsonParams.put("groupid", groupId);
		jsonParams.put("usernames", members.toArray());
		String url = RayChatConstant.URL_ADD_GROUP_MEMBERS;
		OkHttpManager.getInstance().postMap(jsonParams, url, new HttpCallBack() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				progressDialog.cancel();
				if (jsonObject != null && jsonObject.containsKey("ret")) {
					String ret = jsonObject.getString("ret");
					if ("1".equals(ret)) {
						Toast.makeText(OpenGroupChatActivity.this, "添加群成员成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(OpenGroupChatActivity.this, "添加群成员失败", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				progressDialog.cancel();
				Toast.makeText(OpenGroupChatActivity.this, "添加群成员失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// userMap holds the same EaseUser objects as the application's map, so their check flags
		// are reset here so that no ticks carry over to the next visit.
		for(EaseUser user : userMap.values()) {
			user.setCheck(false);
		}
		// Clearing mBumenInfo also drops the preset-group entries that initGroupList added,
		// together with the rest of the list.
		if(mBumenInfo != null && mBumenInfo.size() > 0) {
			mBumenInfo.clear();
		}
		
		if(xzGroupItemList != null && xzGroupItemList.size() > 0) {
			xzGroupItemList.clear();
		}
		mFreshGroupNum = 0;
		if(userMap != null && userMap.size() > 0) {
			userMap.clear();
		}
	}

}
