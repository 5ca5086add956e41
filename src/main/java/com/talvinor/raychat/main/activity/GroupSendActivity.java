/*
 * Lets the user pick recipients for a broadcast message by walking a department tree plus
 * server-fetched preset groups, ticking whole departments or single contacts, then opens
 * GroupChatActivity with the chosen ids. onCreate loads contacts into userMap, builds the list and
 * header and requests the groups; the response adds groups as pseudo-departments and draws the
 * header. Navigation through setHeader and setbackData (wrapped by addData, addData2, addData3)
 * moves mCode, mFatherCode and mBumen, and refresh lists the members of mCode. Selection lives in
 * bumenCodes (ticked departments with their subtrees) and in userisCheck and userIsNotCheck
 * (per-person overrides shared with the adapter); tv_sure merges all three.
 */
package com.talvinor.raychat.main.activity;

import android.app.Activity;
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
import com.talvinor.raychat.utils.ColorUtil;
import com.talvinor.raychat.utils.ToPinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zoolu.tools.Random;

import weiweiwang.github.search.utils.StringUtils;

/**
 * 群发界面
 */
public class GroupSendActivity extends Activity {
	private ListView listView;
	/**
	 * Inflated once in initHeadView and detached and re-attached to the list on every navigation
	 * step, so the department rows always sit above the contacts.
	 */
	private View headerView;
	/**
	 * Container for the department rows; its child count decides whether the sidebar shows, and it
	 * is hidden while a search query is typed.
	 */
	private LinearLayout headerViewall;
	/**
	 * Rebuilt by getContactList on every refresh; it is the list the adapter is built on in
	 * setListView.
	 */
	private List<EaseUser> contactList = new ArrayList<EaseUser>();// 某个部门的所有人
	/**
	 * Copy of contactList taken after sorting, handed back to the adapter when the search box
	 * becomes empty.
	 */
	private List<EaseUser> saveContactList = new ArrayList<EaseUser>();// 某个部门的所有人 备份
	/**
	 * Every non-blacklisted contact, sorted once in getAllContactList; given to the adapter and
	 * used as search data when characters are deleted.
	 */
	private List<EaseUser> allList = new ArrayList<EaseUser>();// 所有人
	private ImageView back;
	private TextView tv_sure;// 确定
	private TextView history;// 群发密信
	private TextView next;
	private SideBar sidebar;
	private ImageView iv_id_back_history;// 上一个部门
	private ImageView iv_id_back_home;// 回到首页
	private TextView tv_current_bumen;// 当前部门
	private EditText search_query;
	private ImageButton search_clear;
	private GroupsendAdapter mAdapter;
	private TextView pleaserefresh;
	private TextView currentBumen;
	private TextView havenodata;

	/**
	 * Contacts keyed by user name, copied from the application map and topped up with synthetic
	 * group-member entries by initAddUser and initSendUser.
	 */
	private Map<String, EaseUser> userMap = new HashMap<String, EaseUser>();// 联系人

	/**
	 * Department tree as flat rows linked by father code; root rows have father code "0".
	 * initGroupList appends the fetched groups to this same list.
	 */
	private List<BumenInfo> mBumenInfo;// 部门信息
	/**
	 * Codes of ticked departments, each tick adding the department plus its descendants found by
	 * addSubCodes, so a user counts as selected when their department id is in here.
	 */
	private List<String> bumenCodes = new ArrayList<String>();// 勾选的部门code
	/**
	 * Ids explicitly unticked inside a ticked department; tv_sure subtracts them from the
	 * department-derived set. Group members are stored by hxid, others by user name.
	 */
	private List<String> userIsNotCheck = new ArrayList<String>();// 获取未选中用户
	/**
	 * Ids ticked individually; tv_sure always adds them, whatever department they belong to.
	 */
	private List<String> userisCheck = new ArrayList<String>();// 选中的用户

	/**
	 * Department currently shown; null or "0" means the root level, where refresh shows no
	 * contacts.
	 */
	private String mCode;// 当前code
	private String mFatherCode;// 父部门code
	private String mBumen;// 当前部门名称
	/**
	 * True when the current department has sub-departments, which keeps the "please refresh" hint
	 * hidden even if it has no direct members.
	 */
	private boolean isAllBumen;

	/**
	 * Preset groups parsed from the server response in getData; initGroupList turns them into
	 * department rows and initAddUser/initSendUser into contact entries.
	 */
	private List<XZGroupItem> xzGroupItemList = new ArrayList<XZGroupItem>();

	// 群组创建者的id
	private ArrayList<String> adminID = new ArrayList<String>();

	/**
	 * The order matters: initView must run before initHeadView, which touches havenodata, and
	 * getAllContactList must fill allList before initList builds the adapter. getData runs last
	 * because its callback draws the header rows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_send);
		userMap.putAll(RayChatApplication.getInstance().userMap);
		initView();
		initHeadView();
		getAllContactList();
		initList();
		getData();
	}

	/**
	 * Attaches the header before the first adapter is created, then builds that adapter over the
	 * still-empty contactList.
	 */
	private void initList() {
		if (headerView != null) {
			listView.addHeaderView(headerView);
		}
		setListView();
	}

	/**
	 * Shows the "no data" label when the helper has no department info; the header rows themselves
	 * are drawn later by setHeader.
	 */
	private void initHeadView() {
		headerView = LayoutInflater.from(this).inflate(R.layout.cloud_layout, null);
		headerViewall = (LinearLayout) headerView.findViewById(R.id.headerViewall);

		mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
		if (mBumenInfo == null) {
			havenodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the views and wires every listener; the listeners read and change the selection lists
	 * and navigation fields shared with the rest of the class.
	 */
	private void initView() {
		sidebar = (SideBar) findViewById(R.id.content_sidebar);
		listView = (ListView) findViewById(R.id.contact_list);
		back = (ImageView) findViewById(R.id.local_back);// 返回上一级
		iv_id_back_home = (ImageView) findViewById(R.id.iv_id_back_home);// 回到首页
		iv_id_back_history = (ImageView) findViewById(R.id.iv_id_back_history);// 上一级界面
		tv_current_bumen = (TextView) findViewById(R.id.tv_current_bumen);// 当前部门
		next = (TextView) findViewById(R.id.next);// 下一级
		search_query = (EditText) findViewById(R.id.search_query);// 搜索框
		search_clear = (ImageButton) findViewById(R.id.search_clear);// 清除按钮
		currentBumen = (TextView) findViewById(R.id.tv_title);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		history = (TextView) findViewById(R.id.tv_history);// 群发密信
		pleaserefresh = (TextView) findViewById(R.id.tv_pleaserefresh);
		havenodata = (TextView) findViewById(R.id.tv_havenodata);

		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSelection(s.charAt(0));
				if (position != -1) {
					// The adapter position does not count the header, so the header count is added
					// to land on the right row.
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
			public void onClick(View v) {// 勾选的人和部门
				// Falls back to the local contact database when the map is empty, then adds every
				// group member of every fetched group so that ticked groups can be resolved.
				if (userMap.size() <= 0) {
					UserDao dao = new UserDao(GroupSendActivity.this);
					userMap = dao.getContactList();// 本地数据库
				}
				userMap = initSendUser(userMap);
				ArrayList<String> listusername = new ArrayList<String>();
				// Collects ids of everyone whose department id is in bumenCodes, and clears each
				// check flag so the shared EaseUser objects leave this screen unticked.
				for (EaseUser user : userMap.values()) {
					if (isShow(user, null)) {// 属于勾选的部门
						if (user.isGroup()) {
							listusername.add(user.getHxid());
						} else {
							listusername.add(user.getUsername());// 勾选的人员id
						}
					}
					user.setCheck(false);
				}
				// Removing userisCheck before adding it back keeps each individually chosen id
				// once. Example: departments give [a, b, c], userIsNotCheck is [b], userisCheck is
				// [c, d]; the result is [a, c, d].
				listusername.removeAll(userIsNotCheck);// 减去不选中的
				listusername.removeAll(userisCheck);
				listusername.addAll(userisCheck);// 加上选中的人
				if (listusername.size() > 0) {
					// A list holding only the current user counts as no selection, so the same
					// toast as the empty case is shown.
					if (listusername.size() == 1 && listusername.get(0).equals(RayChatHelper.getInstance().getCurrentUsernName())) {// 自己
						Toast.makeText(GroupSendActivity.this, "请选择要送达的部门或好友", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(GroupSendActivity.this, GroupChatActivity.class);
						intent.putStringArrayListExtra("groupsendids", listusername);// 勾选的人员id
						intent.putStringArrayListExtra("adminsendids", adminID);// 管理员id
						// The number is passed unchanged as the "chatType" extra for
						// GroupChatActivity; this screen closes once the chat screen is started.
						intent.putExtra("chatType", 10086);
						startActivity(intent);
						GroupSendActivity.this.finish();
					}
				} else {
					Toast.makeText(GroupSendActivity.this, "请选择要送达的部门或好友", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 群发密信
		history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupSendActivity.this, GroupSendHistoryActivity.class);
				startActivity(intent);
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Returning false lets the list still scroll and take clicks after the keyboard is hidden.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});

		search_query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (before > 0) {
					mAdapter.setData((ArrayList<EaseUser>) allList);
				}
				if (s.length() == 0) {
					mAdapter.setData1((ArrayList<EaseUser>) saveContactList);
					sidebar.setVisibility(View.GONE);
				}
				if (s.length() > 0) {
					sidebar.setVisibility(View.VISIBLE);
					headerViewall.setVisibility(View.GONE);
					search_clear.setVisibility(View.VISIBLE);
					// Right padding leaves room for the clear button that becomes visible beside
					// the department label while a query is typed.
					tv_current_bumen.setPadding(5, 5, 80, 5);
				} else {
					sidebar.setVisibility(View.GONE);
					headerViewall.setVisibility(View.VISIBLE);
					search_clear.setVisibility(View.INVISIBLE);
					tv_current_bumen.setPadding(5, 5, 10, 5);
				}
				// Filtering runs on every change, including the empty string, after the visibility
				// of header and sidebar has been set.
				filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable text) {
				// A whitespace-only query is cleared, which fires this watcher again with empty
				// text and so restores the department view.
				if (TextUtils.isEmpty(text.toString().trim())) {
					pleaserefresh.setVisibility(View.GONE);
					search_query.getText().clear();
				}
			}
		});

		search_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_query.getText().clear();
				pleaserefresh.setVisibility(View.GONE);
				hideSoftKeyboard();
			}
		});
		// Going up is ignored at the root; otherwise addData2 redraws the parent level.
		iv_id_back_history.setOnClickListener(new View.OnClickListener() {// 上一级

			@Override
			public void onClick(View v) {
				if (mCode != null) {
					if (!mCode.equals("0")) {
						addData2();
					}
				}
			}
		});
		// Resets all navigation fields so setHeader falls back to the root code "0", and dims and
		// disables both navigation buttons.
		iv_id_back_home.setOnClickListener(new View.OnClickListener() {// 回到首页

			@Override
			public void onClick(View v) {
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

	/**
	 * filter by a given string
	 */
	private void filter(CharSequence str) {
		// The adapter's filter does the matching; its result is reported back through the no-data
		// listener set in setListView.
		mAdapter.getFilter().filter(str);
	}

	/**
	 * Fills allList from userMap, loading from the local database when the map is empty, skipping
	 * the three legacy placeholder keys and blacklisted names and setting each user's initial
	 * letter before sorting.
	 */
	protected void getAllContactList() {
		allList.clear();
		if (userMap.size() <= 0) {
			UserDao dao = new UserDao(this);
			userMap = dao.getContactList();// 本地数据库
		}
		if (userMap != null) {
			synchronized (userMap) {
				Iterator<Map.Entry<String, EaseUser>> iterator = userMap.entrySet().iterator();
				// 黑名单列表
				List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
				while (iterator.hasNext()) {
					Map.Entry<String, EaseUser> entry = iterator.next();
					// 兼容以前的通讯录，移出新的朋友和群聊
					if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups") && !entry.getKey().equals("item_chatroom")) {
						if (!blackList.contains(entry.getKey())) {// 人员不在黑名单里面
							EaseUser user = entry.getValue();
							EaseCommonUtils.setUserInitialLetter(user);
							allList.add(user);
						}
					}

				}
			}
			// Sorts by initial letter, with "#" placed after every other letter; equal letters
			// fall back to nick name. Example: initials "B", "#", "A" order as A, B, #.
			Collections.sort(allList, new Comparator<EaseUser>() {

				@Override
				public int compare(EaseUser lhs, EaseUser rhs) {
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

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the window is not already in the hidden soft-input state
		// and some view has focus to supply a window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Redraws the header with the child departments of mCode, treating null as the root "0". Each
	 * row shows a tick box reflecting bumenCodes, a coloured first-letter avatar, and opens that
	 * department when tapped.
	 */
	private void setHeader() {
		headerViewall.removeAllViews();
		if (mCode == null) {
			mCode = "0";
		}
		for (int i = 0; i < mBumenInfo.size(); i++) {
			if (mCode.equals(mBumenInfo.get(i).getFathercode())) {// 父code
				View v = LayoutInflater.from(this).inflate(R.layout.bumen_item, listView, false);
				final TextView textView = (TextView) v.findViewById(R.id.bumen_name);
				// The code and father code are kept in hidden text views so the click handlers can
				// read them back from the row.
				final TextView textView1 = (TextView) v.findViewById(R.id.code);
				final TextView textVIew2 = (TextView) v.findViewById(R.id.tv_pcode);
				TextView deptAvatar = (TextView) v.findViewById(R.id.tv_dept_avatar);
				RelativeLayout bumenLayout = (RelativeLayout) v.findViewById(R.id.bumen_layout);
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_check);
				checkBox.setVisibility(View.VISIBLE);
				textView.setText(mBumenInfo.get(i).getBumen());
				textView1.setText(mBumenInfo.get(i).getCode());
				textVIew2.setText(mBumenInfo.get(i).getFathercode());
				if (mBumenInfo.get(i).getHcode() != null && !"".equals(mBumenInfo.get(i).getHcode())) {
					// Rows whose hcode is "88888" get the shaded background; any other non-empty
					// hcode gets white, and an empty one keeps the layout default.
					if ("88888".equals(mBumenInfo.get(i).getHcode())) {// 群组背景
						bumenLayout.setBackgroundColor(getResources().getColor(R.color.vpi__background_holo_light));
					} else {// 其他部门白色背景
						bumenLayout.setBackgroundColor(getResources().getColor(R.color.white));
					}
				}
				if (bumenCodes.contains(textView1.getText().toString().trim())) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				String groupName = "";
				if (mBumenInfo.get(i).getBumen() != null && !"".equals(mBumenInfo.get(i).getBumen())) {
					groupName = mBumenInfo.get(i).getBumen().substring(0, 1);
				}
				deptAvatar.setText(groupName);

				// 部门字母背景
				String pinYin = "";
				try {
					pinYin = ToPinYin.getPinYin(groupName);
				} catch (Exception e) {
				}
				int intial;
				// The avatar colour comes from the pinyin of the first character: "a" maps to 0,
				// so "zhang" gives 'z' = 122 and 122 − 97 = 25. A character code below 97 stays as
				// it is, and with empty pinyin a random int is used instead.
				if (StringUtils.isEmpty(pinYin)) {
					intial = Random.nextInt();
				} else {
					String substring = pinYin.substring(0, 1).toLowerCase();
					intial = substring.charAt(0);
				}
				if (intial >= 97) {
					intial -= 97;
				}
				// A negative value leaves the avatar without a coloured background; mutate keeps
				// the colour change from reaching other users of the same drawable.
				if (intial >= 0) {
					GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
					drawable.setColor(getResources().getColor(ColorUtil.getColor(intial)));
					deptAvatar.setBackground(drawable);
				}
				headerViewall.addView(v);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ticking adds the department and its subtree to bumenCodes. Unticking
						// computes the same subtree (which also appends it once more) and then
						// removes every occurrence, so no copies survive from earlier ticks.
						if (((CheckBox) v).isChecked() && !bumenCodes.contains(textView1.getText().toString().trim())) {
							addSubCodes(textView1.getText().toString().trim());
						} else if (!((CheckBox) v).isChecked() && bumenCodes.contains(textView1.getText().toString().trim())) {
							List<String> subCodes = addSubCodes(textView1.getText().toString().trim());
							bumenCodes.removeAll(subCodes);
							if (userMap.size() <= 0) {
								UserDao dao = new UserDao(GroupSendActivity.this);
								userMap = dao.getContactList();// 本地数据库
							}
							userMap = initSendUser(userMap);
							// For members of the unticked subtree, one individual override is
							// dropped, the unticked entry first and otherwise the ticked entry, so
							// the department-level state decides again.
							for (EaseUser user : userMap.values()) {
								if (isShow(user, subCodes)) {// 属于取消勾选的部门
									if (user.isGroup()) {
										if (userIsNotCheck.contains(user.getHxid())) {
											userIsNotCheck.remove(user.getHxid());
										} else if (userisCheck.contains(user.getHxid())) {
											userisCheck.remove(user.getHxid());
										}
									} else {
										if (userIsNotCheck.contains(user.getUsername())) {
											userIsNotCheck.remove(user.getUsername());
										} else if (userisCheck.contains(user.getUsername())) {
											userisCheck.remove(user.getUsername());
										}
									}
								}
							}
						}
					}
				});
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Drilling down: the tapped row becomes the current department and its
						// father is remembered for the "up" button; isAllBumen is worked out
						// before addData reads it in refresh.
						mBumen = textView.getText().toString().trim();
						mCode = textView1.getText().toString().trim();
						mFatherCode = textVIew2.getText().toString().trim();
						currentBumen.setVisibility(View.GONE);
						currentBumen.setText(mBumen);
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

	/**
	 * Returns true as soon as any department lists the given code as its father, meaning the
	 * department has sub-departments; rows with empty or null father codes are skipped.
	 */
	private boolean isBumen(String current) {
		boolean bumen = false;
		for (int i = 0; i < mBumenInfo.size(); i++) {
			BumenInfo bum = mBumenInfo.get(i);
			if (bum != null) {
				String father = bum.getFathercode();
				if (father != null && !"".equals(father)) {
					if (current.equals(father)) {
						bumen = true;
						break;
					}
				}
			}
		}
		return bumen;
	}
	
	
	/**
	 * Moves one level up: draws the children of mFatherCode, then makes the old father current and
	 * the grandfather the new father. Example: at code 12 with father 1 and grandfather 0, rows
	 * under 1 are drawn and mCode becomes 1, mFatherCode 0.
	 */
	private void setbackData() {
		headerViewall.removeAllViews();
		String newfather = null;// 父code

		String current = null;
		String currentf = null;
		for (int i = 0; i < mBumenInfo.size(); i++) {
			// The row whose own code is the father supplies the grandfather code and the father's
			// name for the title.
			if (mFatherCode.equals(mBumenInfo.get(i).getCode())) {
				newfather = mBumenInfo.get(i).getFathercode();
				currentf = mBumenInfo.get(i).getBumen();
			}
			if (mFatherCode.equals(mBumenInfo.get(i).getFathercode())) {// 父code
				// current is set only when the father has at least one child row, so mCode is left
				// unchanged otherwise.
				current = mFatherCode;
				View v = LayoutInflater.from(this).inflate(R.layout.bumen_item, listView, false);
				final TextView textView = (TextView) v.findViewById(R.id.bumen_name);
				final TextView textView1 = (TextView) v.findViewById(R.id.code);
				final TextView textVIew2 = (TextView) v.findViewById(R.id.tv_pcode);
				TextView deptAvatar = (TextView) v.findViewById(R.id.tv_dept_avatar);
				RelativeLayout bumenLayout = (RelativeLayout) v.findViewById(R.id.bumen_layout);
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_check);
				checkBox.setVisibility(View.VISIBLE);
				textView.setText(mBumenInfo.get(i).getBumen());
				textView1.setText(mBumenInfo.get(i).getCode());
				textVIew2.setText(mBumenInfo.get(i).getFathercode());
				if (mBumenInfo.get(i).getHcode() != null && !"".equals(mBumenInfo.get(i).getHcode())) {
					if ("88888".equals(mBumenInfo.get(i).getHcode())) {
						bumenLayout.setBackgroundColor(getResources().getColor(R.color.vpi__background_holo_light));
					} else {
						bumenLayout.setBackgroundColor(getResources().getColor(R.color.white));
					}
				}
				if (bumenCodes.contains(textView1.getText().toString().trim())) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				String groupName = "";
				if (mBumenInfo.get(i).getBumen() != null && !"".equals(mBumenInfo.get(i).getBumen())) {
					groupName = mBumenInfo.get(i).getBumen().substring(0, 1);
				}
				deptAvatar.setText(groupName);

				// 部门字母背景
				String pinYin = "";
				try {
					pinYin = ToPinYin.getPinYin(groupName);
				} catch (Exception e) {
				}
				int intial;
				if (StringUtils.isEmpty(pinYin)) {
					intial = Random.nextInt();
				} else {
					String substring = pinYin.substring(0, 1).toLowerCase();
					intial = substring.charAt(0);
				}
				if (intial >= 97) {
					intial -= 97;
				}
				if (intial >= 0) {
					GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
					drawable.setColor(getResources().getColor(ColorUtil.getColor(intial)));
					deptAvatar.setBackground(drawable);
				}

				headerViewall.addView(v);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked() && !bumenCodes.contains(textView1.getText().toString().trim())) {
							addSubCodes(textView1.getText().toString().trim());
						} else if (!((CheckBox) v).isChecked() && bumenCodes.contains(textView1.getText().toString().trim())) {
							List<String> subCodes = addSubCodes(textView1.getText().toString().trim());
							bumenCodes.removeAll(subCodes);
							if (userMap.size() <= 0) {
								UserDao dao = new UserDao(GroupSendActivity.this);
								userMap = dao.getContactList();// 本地数据库
							}
							userMap = initSendUser(userMap);
							for (EaseUser user : userMap.values()) {
								if (isShow(user, subCodes)) {// 属于取消勾选的部门
									if (user.isGroup()) {
										if (userIsNotCheck.contains(user.getHxid())) {
											userIsNotCheck.remove(user.getHxid());
										} else if (userisCheck.contains(user.getHxid())) {
											userisCheck.remove(user.getHxid());
										}
									} else {
										if (userIsNotCheck.contains(user.getUsername())) {
											userIsNotCheck.remove(user.getUsername());
										} else if (userisCheck.contains(user.getUsername())) {
											userisCheck.remove(user.getUsername());
										}
									}
								}
							}
						}
					}
				});
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mBumen = textView.getText().toString().trim();
						mCode = textView1.getText().toString().trim();
						mFatherCode = textVIew2.getText().toString().trim();
						currentBumen.setVisibility(View.GONE);
						currentBumen.setText(mBumen);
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
		// userMap is never null here after onCreate, so the grandfather code is always taken, even
		// when no matching row set newfather.
		if (userMap != null) {
			mFatherCode = newfather;
		}
		if (current != null) {
			mCode = current;
		}
		if (currentf != null) {
			mBumen = currentf;
		}
		if (mFatherCode != null) {
			isAllBumen = isBumen(mFatherCode);
		}
		// At the root or with no current code, both navigation buttons are dimmed and disabled and
		// the department labels are hidden; otherwise the labels show the new current department's
		// name.
		if (mCode != null && mCode.equals("0")) {
			iv_id_back_history.setClickable(false);
			iv_id_back_home.setClickable(false);
			iv_id_back_history.setAlpha(0.2f);
			iv_id_back_home.setAlpha(0.2f);
			currentBumen.setVisibility(View.GONE);
			tv_current_bumen.setVisibility(View.GONE);
		} else if (mCode == null) {
			iv_id_back_history.setClickable(false);
			iv_id_back_home.setClickable(false);
			iv_id_back_history.setAlpha(0.2f);
			iv_id_back_home.setAlpha(0.2f);
			currentBumen.setVisibility(View.GONE);
			tv_current_bumen.setVisibility(View.GONE);
		} else {
			currentBumen.setText(currentf);
			tv_current_bumen.setText(currentf);
		}
	}

	
	
	
	/**
	 * Rebuilds the header for the department just opened, then refreshes the contact list; the
	 * sidebar is hidden while department rows are shown.
	 */
	private void addData() {
		if (listView.getHeaderViewsCount() > 0) {
            if(headerView!=null){
       			listView.removeHeaderView(headerView);
            }
		}
		setHeader();
		if(headerViewall.getChildCount()>0){
			sidebar.setVisibility(View.GONE);
		}else{
			sidebar.setVisibility(View.VISIBLE);
		}
		listView.addHeaderView(headerView);
		refresh();
	}

	/**
	 * Same sequence as addData but draws the parent level through setbackData.
	 */
	private void addData2() {
		if (listView.getHeaderViewsCount() > 0) {
            if(headerView!=null){
       			listView.removeHeaderView(headerView);
            }
		}
		setbackData();
		if(headerViewall.getChildCount()>0){
			sidebar.setVisibility(View.GONE);
		}else{
			sidebar.setVisibility(View.VISIBLE);
		}
		listView.addHeaderView(headerView);
		refresh();
	}
	
	/**
	 * Same sequence as addData, called after the home button has reset the navigation fields to
	 * the root.
	 */
	private void addData3() {
		if (listView.getHeaderViewsCount() > 0) {
            if(headerView!=null){
       			listView.removeHeaderView(headerView);
            }
		}
		setHeader();
		if(headerViewall.getChildCount()>0){
			sidebar.setVisibility(View.GONE);
		}else{
			sidebar.setVisibility(View.VISIBLE);
		}
		listView.addHeaderView(headerView);
		refresh();
	}

	/**
	 * Builds the visible contact list for mCode: adds the members of a matching preset group to
	 * userMap, keeps users whose department id equals mCode and sets their check flag from the
	 * selection state.
	 */
	private void refresh() {
		if (pleaserefresh.getVisibility() != View.GONE) {
			pleaserefresh.setVisibility(View.GONE);
		}
		if (userMap.size() <= 0) {
			UserDao dao = new UserDao(this);
			userMap = dao.getContactList();// 本地数据库
		}
		userMap = initAddUser(userMap);
		Map<String, EaseUser> tempuserMap = new HashMap<String, EaseUser>();
		if (mCode != null && !mCode.equals("0")) {
			// In a ticked department users are checked unless explicitly unticked; in an unticked
			// one only explicitly ticked users are checked. Group members are looked up by hxid,
			// others by user name.
			if (bumenCodes.contains(mCode)) {
				for (EaseUser user : userMap.values()) {
					if (mCode != null) {
						if (user.getDeptId() != null && user.getDeptId().equals(mCode)) {
							if (userIsNotCheck.contains(user.isGroup() ? user.getHxid() : user.getUsername())) {
								user.setCheck(false);
							} else {
								user.setCheck(true);
							}
							tempuserMap.put(user.getUsername(), user);
						}
					}
				}
			} else {
				for (EaseUser user : userMap.values()) {
					if (mCode != null) {
						if (user.getDeptId() != null && user.getDeptId().equals(mCode)) {
							if (userisCheck.contains(user.isGroup() ? user.getHxid() : user.getUsername())) {
								user.setCheck(true);
							} else {
								user.setCheck(false);
							}
							tempuserMap.put(user.getUsername(), user);
						}
					}
				}
			}
			getContactList(tempuserMap);
			setListView();
			// A department with sub-departments never shows the "please refresh" hint; a leaf with
			// no members shows it and hides the sidebar.
			if (isAllBumen) {
				pleaserefresh.setVisibility(View.GONE);
			} else if (contactList.size() <= 0) {
				pleaserefresh.setVisibility(View.VISIBLE);
				sidebar.setVisibility(View.GONE);
			} else {
				pleaserefresh.setVisibility(View.GONE);
			}
		} else {
			getContactList(tempuserMap);
			setListView();
		}
	}

	/**
	 * Replaces contactList with the given users minus placeholder keys and blacklisted names,
	 * sorted like allList, then copies the result into saveContactList for the search box to
	 * restore.
	 */
	protected void getContactList(Map<String, EaseUser> users) {
		contactList.clear();
		if (users != null) {
			synchronized (users) {
				Iterator<Map.Entry<String, EaseUser>> iterator = users.entrySet().iterator();
				// 黑名单列表
				List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
				while (iterator.hasNext()) {
					Map.Entry<String, EaseUser> entry = iterator.next();
					// 兼容以前的通讯录，移出新的朋友和群聊
					if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups") && !entry.getKey().equals("item_chatroom")) {
						if (!blackList.contains(entry.getKey())) {// 人员不在黑名单里面
							EaseUser user = entry.getValue();
							contactList.add(user);
						}
					}

				}
			}
			Collections.sort(contactList, new Comparator<EaseUser>() {

				@Override
				public int compare(EaseUser lhs, EaseUser rhs) {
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

	/**
	 * A new adapter is built on every refresh because the lists it reads are refilled in place;
	 * its no-data callback keeps the hint and sidebar in step with filter results.
	 */
	private void setListView() {
		mAdapter = new GroupsendAdapter(this, 0, contactList, allList, userisCheck, userIsNotCheck);
		listView.setAdapter(mAdapter);
		mAdapter.setOnHasnodatalistener(new GroupsendAdapter.Hasnodatalistener() {

			@Override
			public void showNoData(boolean isshow) {
				if (isshow) {
					// With department rows visible, an empty result only clears a hint already
					// showing rather than raising it.
					if (headerViewall.getVisibility() != View.GONE && headerViewall.getChildCount() != 0) {
						if (pleaserefresh.getVisibility() != View.GONE) {
							pleaserefresh.setVisibility(View.GONE);
							sidebar.setVisibility(View.VISIBLE);
						}
					} else {
						// With no department rows, the hint is hidden when the query is empty and
						// contacts exist, or when the hint or the "no data" label is already
						// showing; otherwise it appears and the sidebar is hidden.
						if (search_query.getText().length() <= 0 && contactList.size() != 0||(pleaserefresh.getVisibility() == View.VISIBLE)||(havenodata.getVisibility() == View.VISIBLE)) {
							pleaserefresh.setVisibility(View.GONE);
							sidebar.setVisibility(View.VISIBLE);
						} else {
							pleaserefresh.setVisibility(View.VISIBLE);
							sidebar.setVisibility(View.GONE);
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
		// Back closes the screen directly, then the key is still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键
			GroupSendActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Collects a department's direct children, then scans the rows once more, appending any row
	 * whose father is already collected; the inner loop grows with the list, so deeper levels are
	 * found when a child's row follows its parent's. The father is added last and everything is
	 * also appended to bumenCodes.
	 */
	private List<String> addSubCodes(String fathercode) {
		List<String> mcodes = new ArrayList<String>();
		for (int i = 0; i < mBumenInfo.size(); i++) {
			if (fathercode.equals(mBumenInfo.get(i).getFathercode())) {// 父code
				mcodes.add(mBumenInfo.get(i).getCode());
			}
		}
		for (int j = 0; j < mBumenInfo.size(); j++) {
			for (int k = 0; k < mcodes.size(); k++) {
				if (mcodes.get(k).equals(mBumenInfo.get(j).getFathercode())) {// 父code
					mcodes.add(mBumenInfo.get(j).getCode());
				}
			}
		}
		mcodes.add(fathercode);
		bumenCodes.addAll(mcodes);
		return mcodes;
	}

	/**
	 * 判断用户是否属于所选部门
	 */
	private boolean isShow(EaseUser user, List<String> codes) {
		boolean show = false;
		List<String> allCodes = bumenCodes;
		if (codes != null) {
			allCodes = codes;
		}
		// allCodes 存放部门id的数据集合---判断是否是选择部门里面的人员
		for (String namepre : allCodes) {
			if (namepre.equalsIgnoreCase(user.getDeptId())) {
				show = true;
				break;
			}
		}
		return show;
	}

	/**
	 * Returns true when the name equals any entry of codes, ignoring case.
	 */
	private boolean isremove(String name, List<String> codes) {
		boolean show = false;
		for (String namepre : codes) {
			if (namepre.equalsIgnoreCase(name)) {
				show = true;
				break;
			}
		}
		return show;
	}

	/**
	 * Shows the "please refresh" hint.
	 */
	public void showNoData() {
		pleaserefresh.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the "please refresh" hint.
	 */
	public void hideNoData() {
		pleaserefresh.setVisibility(View.GONE);
	}
	

	/**
	 * 获取群组成员
	 * 
	 */

	private void getData() {
		// The request carries the current user's name as "raydaid". On success each group is
		// copied field by field, only for keys present, and its creator is recorded in adminID.
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_GROUP, new OkHttpManager.HttpCallBack() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				// A null response does nothing; a non-1 "ret", an empty group array or a failure
				// still calls setHeader so the plain department tree is drawn.
				if (jsonObject != null) {
					int ret = jsonObject.getInteger("ret");
					if (ret == 1) {
						JSONArray groupJsonArray = jsonObject.getJSONArray("groups");
						if (groupJsonArray != null && groupJsonArray.size() > 0) {
							for (int i = 0; i < groupJsonArray.size(); i++) {
								JSONObject groupJsonObject = groupJsonArray.getJSONObject(i);
								if (groupJsonObject != null) {
									XZGroupItem groupItem = new XZGroupItem();
									if (groupJsonObject.containsKey("id")) {
										groupItem.setId(groupJsonObject.getInteger("id"));
									}
									if (groupJsonObject.containsKey("remark")) {
										groupItem.setRemark(groupJsonObject.getString("remark"));
									}
									if (groupJsonObject.containsKey("updateTime")) {
										groupItem.setUpdateTime(groupJsonObject.getString("updateTime"));
									}
									if (groupJsonObject.containsKey("name")) {
										groupItem.setName(groupJsonObject.getString("name"));
									}
									if (groupJsonObject.containsKey("creater")) {
										groupItem.setCreater(groupJsonObject.getString("creater"));
										// 创建者的ID
										adminID.add(groupJsonObject.getString("creater"));
									}
									if (groupJsonObject.containsKey("groupid")) {
										groupItem.setGroupid(groupJsonObject.getString("groupid"));
									}
									if (groupJsonObject.containsKey("members")) {
										JSONArray membersJsonArray = groupJsonObject.getJSONArray("members");
										List<XZGroupMember> members = new ArrayList<XZGroupMember>();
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
										groupItem.setMembers(members);
									}
									xzGroupItemList.add(groupItem);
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
			public void onFailure(String error) {
				setHeader();
			}
		});

	}
	
	/**
	 * Turns every fetched group into a department row under father code "88888", then inserts a
	 * root-level entry with code and hcode "88888" at the front, so the groups open as children of
	 * that entry, which is drawn with the shaded background.
	 */
	private void initGroupList() {
		if (xzGroupItemList != null && xzGroupItemList.size() > 0) {
			for (int i = 0; i < xzGroupItemList.size(); i++) {
				XZGroupItem groupItem = xzGroupItemList.get(i);
				BumenInfo bumenInfo = new BumenInfo();
				bumenInfo.setCode(groupItem.getGroupid());// 部门编码
				bumenInfo.setBumen(groupItem.getName());// 部门名称
				bumenInfo.setLike(0);
				bumenInfo.setFathercode("88888");// 父级id
				mBumenInfo.add(bumenInfo);
			}

		}

		BumenInfo bumenInfo = new BumenInfo();
		bumenInfo.setLike(0);
		bumenInfo.setFathercode("0");
		bumenInfo.setHcode("88888");
		bumenInfo.setCode("88888");
		bumenInfo.setBumen("预置群组");
		mBumenInfo.add(0, bumenInfo);
		setHeader();
	}

	/**
	 * Adds the members of the current preset group only, under synthetic keys equal to the group
	 * id plus position plus one. Example: group "5000" with two members gives keys "5001" and
	 * "5002". The group id must parse as a long or Long.parseLong throws NumberFormatException.
	 */
	private Map<String, EaseUser> initAddUser(Map<String, EaseUser> users) {
		for (int i = 0; i < xzGroupItemList.size(); i++) {
			XZGroupItem groupItem = xzGroupItemList.get(i);
			if (mCode != null && !"".equals(mCode)) {
				if (mCode.equals(groupItem.getGroupid())) {
					List<XZGroupMember> members = groupItem.getMembers();
					if (members != null && members.size() > 0) {
						for (int j = 0; j < members.size(); j++) {
							XZGroupMember member = members.get(j);
							EaseUser easeUser = new EaseUser(String.valueOf(Long.parseLong(groupItem.getGroupid())+j+1));
							easeUser.setAvatar(member.getAvatar());
							easeUser.setNickName(member.getNickName());
							easeUser.setDept(member.getDept());// 部门名称
							easeUser.setJob(member.getJob());// 职位
							// The group flag makes the selection code use the member's hxid as the
							// recipient id instead of the synthetic user name.
							easeUser.setGroup(true);
							easeUser.setHxid(member.getRaydaid());// 群成员id
							easeUser.setDeptId(groupItem.getGroupid());// 群组id
							users.put(String.valueOf(Long.parseLong(groupItem.getGroupid())+j+1), easeUser);
						}
					}
					break;
				}
			}
		}
		return users;
	}
	
	/**
	 * Like initAddUser but adds members of every fetched group, so tv_sure and unticking can
	 * resolve any group regardless of the current department.
	 */
	private Map<String, EaseUser> initSendUser(Map<String, EaseUser> users) {
		for (int i = 0; i < xzGroupItemList.size(); i++) {
			XZGroupItem groupItem = xzGroupItemList.get(i);
			List<XZGroupMember> members = groupItem.getMembers();
			if (members != null && members.size() > 0) {
				for (int j = 0; j < members.size(); j++) {
					XZGroupMember member = members.get(j);
					EaseUser easeUser = new EaseUser(String.valueOf(Long.parseLong(groupItem.getGroupid())+j+1));
					easeUser.setAvatar(member.getAvatar());
					easeUser.setNickName(member.getNickName());
					easeUser.setDept(member.getDept());// 部门名称
					easeUser.setJob(member.getJob());// 职位
					easeUser.setGroup(true);
					easeUser.setHxid(member.getRaydaid());// 群成员id
					easeUser.setDeptId(groupItem.getGroupid());// 群组id
					users.put(String.valueOf(Long.parseLong(groupItem.getGroupid())+j+1), easeUser);
				}
			}
		}
		return users;
	}
	/**
	 * Clears the check flags on the shared user objects and empties the department, group and
	 * contact collections held by this screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (EaseUser user : userMap.values()) {
			user.setCheck(false);
		}
		if (mBumenInfo != null && mBumenInfo.size() > 0) {
			mBumenInfo.clear();
		}
		if (xzGroupItemList != null && xzGroupItemList.size() > 0) {
			xzGroupItemList.clear();
		}
		if (userMap != null && userMap.size() > 0) {
			userMap.clear();
		}
	}
}
