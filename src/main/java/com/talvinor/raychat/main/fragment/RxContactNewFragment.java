/*
 * Shows an organisation's department tree as a header of tappable rows above a contact list, and
 * lists the contacts of whichever department is open. Department records come from RayChatHelper;
 * `setHeader` builds rows for the children of `mCode` (root "0"), and a row click stores that
 * department's code, name and parent code and calls `addData`, which rebuilds the header and runs
 * `refresh` to fill `contactList` from `contactMap` by department id. The back arrow and `keyback`
 * climb one level through `setbackData`, while the home arrow resets to the root. Typing in the
 * search box swaps the adapter's data to `allList` (every non-blacklisted contact) and filters it.
 * The navigation fields, `contactMap` and the three contact lists are shared by all these paths.
 */
package com.talvinor.raychat.main.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.MyListView;
import com.hyphenate.easeui.utils.MyListView.OnRefreshListener;
import com.hyphenate.easeui.widget.EaseContactList;
import com.hyphenate.chat.EMClient;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.main.adapter.RxContactNewAdapter;
import com.talvinor.raychat.main.adapter.RxContactNewAdapter.Hasnodatalistener;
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

public class RxContactNewFragment extends Fragment {
	private EditText search_query;
	private ImageButton search_clear;

	private LinearLayout search_ll_layout;
	private MyListView actualListView;
	private View headerView;
	private ImageView iv_id_back_history, iv_id_back_home;
	private RayChatModel chatModel;
	private EaseContactList pull_refresh_list;
	private RxContactNewAdapter mAdapter;
	private LinearLayout headerViewall;
	private List<BumenInfo> mBumenInfo;
	/**
	 * Display name of the open department, shown in `tv_current_bumen`.
	 */
	private String mBumen;
	/**
	 * Code of the open department; null or "0" means the root, where no department's contacts are
	 * listed and both arrows are disabled.
	 */
	private String mCode;
	private String mHcode;
	/**
	 * Parent code of the open department; `setbackData` uses it to find the level above.
	 */
	private String mFatherCode;
	private TextView tv_current_bumen, tv_havenodata;
	private List<EaseUser> userlist;
	private Map<String, EaseUser> usermap;
	/**
	 * Contacts keyed by username; may be the application's shared `userMap` or a map loaded from
	 * `UserDao`, and is the source both lists are built from.
	 */
	private Map<String, EaseUser> contactMap = new HashMap<String, EaseUser>();
	/**
	 * Contacts of the open department, rebuilt by `getContactList` and handed to each new adapter.
	 */
	private List<EaseUser> contactList = new ArrayList<EaseUser>();
	/**
	 * Copy of `contactList` taken after each rebuild, given back to the adapter when the search
	 * text becomes empty.
	 */
	private List<EaseUser> saveContactList = new ArrayList<EaseUser>();
	/**
	 * Every non-special, non-blacklisted contact sorted by initial letter; this is the set
	 * searched when text is typed.
	 */
	private List<EaseUser> allList = new ArrayList<EaseUser>();
	/**
	 * True when the current department has child departments, which keeps the "no data" text
	 * hidden even if it has no direct contacts.
	 */
	private boolean isAllBumen;
	private List<String> bumenCodes = new ArrayList<>();

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		return inflater.inflate(R.layout.rx_contact_new_fragment, container, false);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup order matters: `tv_havenodata` is found before `initHeadView` reads it, and
		// `getAllContactList` fills `allList` before `initList` creates the adapter that shows it.
		chatModel = RayChatHelper.getInstance().getModel();
		mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
		// Reuses the application's contact map when this fragment has none yet, so
		// `getAllContactList` only asks `UserDao` when that map is also empty.
		if (contactMap.size() <= 0) {
			contactMap = RayChatApplication.getInstance().userMap;
		}
		// Views are looked up on the activity rather than on this fragment's inflated layout.
		iv_id_back_home = (ImageView) getActivity().findViewById(R.id.iv_id_back_home);
		iv_id_back_history = (ImageView) getActivity().findViewById(R.id.iv_id_back_history);
		tv_current_bumen = (TextView) getActivity().findViewById(R.id.tv_current_bumen);
		search_query = (EditText) getActivity().findViewById(R.id.search_query);
		search_clear = (ImageButton) getActivity().findViewById(R.id.search_clear);
		search_ll_layout = (LinearLayout) getActivity().findViewById(R.id.search_ll_layout);
		pull_refresh_list = (EaseContactList) getActivity().findViewById(R.id.pull_refresh_list_new);
		actualListView = pull_refresh_list.getListView();
		// Pull-to-refresh does no reload; it ends the refresh animation and redraws the current
		// adapter data.
		actualListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				actualListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
			}
		});
		actualListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			}
		});
		// Temporary adapter; `initList` replaces it through `setListView`.
		if (mAdapter == null) {
			mAdapter = new RxContactNewAdapter(getActivity(), 0, contactList, allList);
		}
		actualListView.setAdapter(mAdapter);
		tv_havenodata = (TextView) getActivity().findViewById(R.id.tv_nodata);
		search_query.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable arg0) {
				// Input made only of spaces is cleared, which fires `onTextChanged` with length 0
				// and restores the department header.
				if (TextUtils.isEmpty(arg0.toString().trim())) {
					tv_havenodata.setVisibility(View.GONE);
					search_query.getText().clear();
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {
			}

			@Override
			public void onTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {
				// `arg2` is the count of replaced characters, so deleting or overwriting text
				// points the adapter back at the full `allList` before filtering again.
				if (arg2 > 0) {
					mAdapter.setData((ArrayList<EaseUser>) allList);
				}
				if (arg0.length() == 0) {
					mAdapter.setData1((ArrayList<EaseUser>) saveContactList);
				}
				// While searching, the department rows are hidden and the title gets extra right
				// padding to leave room for the visible clear button.
				if (arg0.length() > 0) {
					headerViewall.setVisibility(View.GONE);
					search_clear.setVisibility(View.VISIBLE);
					tv_current_bumen.setPadding(5, 5, 80, 5);
				} else {
					headerViewall.setVisibility(View.VISIBLE);
					search_clear.setVisibility(View.INVISIBLE);
					tv_current_bumen.setPadding(5, 5, 10, 5);
				}
				// Filtering runs on each change, including the empty string, which lets the
				// adapter show its unfiltered data again.
				mAdapter.getFilter().filter(arg0);
			}

		});
		search_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				search_query.getText().clear();
				tv_havenodata.setVisibility(View.GONE);
				hideSoftKeyboard();
			}
		});
		iv_id_back_history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Climbing is only possible below the root; at "0" or before any department is
				// opened the click does nothing.
				if (mCode != null && !mCode.equals("0")) {
					addData2();
				}
			}
		});
		iv_id_back_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Home clears the whole path; `setHeader` then turns the null `mCode` into "0" and
				// lists the top-level departments again.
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
		initHeadView();
		getAllContactList();
		initList();
	}

	private void initHeadView() {
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.cloud_layout, null);
		headerViewall = (LinearLayout) headerView.findViewById(R.id.headerViewall);
		mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
		if (mBumenInfo == null) {
			tv_havenodata.setVisibility(View.VISIBLE);
		}
		setHeader();
	}

	private void initList() {
		if (headerView != null) {
			actualListView.addHeaderView(headerView);
		}
		setListView();
	}

	/**
	 * Handles a back press: below the root it clears the search, climbs one level and returns
	 * true; at the root it returns false and leaves the state alone.
	 */
	public boolean keyback() {
		boolean flag = false;
		if (mCode != null && !mCode.equals("0")) {
			search_query.getText().clear();
			addData2();
			flag = true;
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Rebuilds `allList` from `contactMap`, skipping the three special list-entry keys and
	 * blacklisted usernames and setting each kept user's initial letter for sorting.
	 */
	protected void getAllContactList() {
		allList.clear();
		if (contactMap.size() <= 0) {
			final UserDao dao = new UserDao(getActivity());
			contactMap = dao.getContactList();
		}
		if (contactMap != null) {
			// Locks the map, which can be the application's shared `userMap`, while it is
			// iterated.
			synchronized (contactMap) {
				final Iterator<Entry<String, EaseUser>> iterator = contactMap.entrySet().iterator();
				final List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
				while (iterator.hasNext()) {
					final Entry<String, EaseUser> entry = iterator.next();
					if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups") && !entry.getKey().equals("item_chatroom")) {
						if (!blackList.contains(entry.getKey())) {
							final EaseUser user = entry.getValue();
							EaseCommonUtils.setUserInitialLetter(user);
							allList.add(user);
						}
					}
				}
			}

			// Sorts by initial letter, with "#" always last, and by nickname within a letter; e.g.
			// "B" before "#", and two "L" users ordered by nickname.
			Collections.sort(allList, new Comparator<EaseUser>() {

				@Override
				public int compare(final EaseUser lhs, final EaseUser rhs) {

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
	 * Rebuilds the department rows for the children of `mCode`; a null `mCode` becomes "0", and
	 * with no department data the header stays empty.
	 */
	private void setHeader() {
		headerViewall.removeAllViews();
		if (mCode == null) {
			mCode = "0";
		}
		if (mBumenInfo == null) {
			return;
		}
		for (int i = 0; i < mBumenInfo.size(); i++) {
			if (mCode.equals(mBumenInfo.get(i).getFathercode())) {
				// Each row carries the department's code and parent code in extra text views so
				// its click handler can read them back.
				final View v = LayoutInflater.from(getActivity()).inflate(R.layout.bumen_item, actualListView, false);
				final TextView textView = (TextView) v.findViewById(R.id.bumen_name);
				final TextView textView1 = (TextView) v.findViewById(R.id.code);
				final TextView textVIew2 = (TextView) v.findViewById(R.id.tv_pcode);
				final TextView deptAvatar = (TextView) v.findViewById(R.id.tv_dept_avatar);
				final CheckBox cbCheck = (CheckBox) v.findViewById(R.id.cb_check);
				cbCheck.setVisibility(View.GONE);
				textView.setText(mBumenInfo.get(i).getBumen());
				textView1.setText(mBumenInfo.get(i).getCode());
				textVIew2.setText(mBumenInfo.get(i).getFathercode());
				String name = "";
				if (mBumenInfo.get(i).getBumen() != null && !"".equals(mBumenInfo.get(i).getBumen())) {
					// The avatar shows the first character of the department name, or nothing when
					// the name is empty.
					name = mBumenInfo.get(i).getBumen().substring(0, 1);
				}
				deptAvatar.setText(name);
				String pinyin = "";
				try {
					pinyin = ToPinYin.getPinYin(name);
				} catch (final Exception e) {
				}
				int colorNum;
				// The avatar colour comes from the first letter of the name's pinyin, e.g. "z"
				// gives 122 - 97 = 25 for `ColorUtil.getColor`; with no pinyin a random number is
				// used instead.
				if (StringUtils.isEmpty(pinyin)) {
					colorNum = Random.nextInt();
				} else {
					final String leaf = pinyin.substring(0, 1).toLowerCase();
					colorNum = leaf.charAt(0);
				}
				// letters map to a palette index starting at 0
				if (colorNum >= 'a') {
					colorNum -= 'a';
				}
				// A negative number leaves the avatar without a coloured background.
				if (colorNum >= 0) {
					final GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
					drawable.setColor(getResources().getColor(ColorUtil.getColor(colorNum)));
					deptAvatar.setBackground(drawable);
				}
				headerViewall.addView(v);
				// Clicking a row opens that department: it becomes `mCode`, the title and arrows
				// are enabled, and `addData` rebuilds the header for its children.
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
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

	/**
	 * Returns true when any department lists `current` as its parent, i.e. when `current` has
	 * child departments; entries with a null or empty parent code are ignored.
	 */
	private boolean isBumen(final String current) {
		for (int i = 0; i < mBumenInfo.size(); i++) {
			final BumenInfo bumenInfo = mBumenInfo.get(i);
			if (bumenInfo != null && bumenInfo.getFathercode() != null && !"".equals(bumenInfo.getFathercode())) {
				if (current.equals(bumenInfo.getFathercode())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Moves one level up; expects `mFatherCode` to be set, which every row click does together
	 * with `mCode`.
	 */
	private void setbackData() {
		headerViewall.removeAllViews();
		String tempFathercode = null;
		String tempCode = null;
		String tempBumen = null;
		// One pass both finds the parent record (code equal to `mFatherCode`) and builds rows for
		// its children, the level being returned to.
		for (int i = 0; i < mBumenInfo.size(); i++) {
			if (mFatherCode.equals(mBumenInfo.get(i).getCode())) {
				tempFathercode = mBumenInfo.get(i).getFathercode();
				tempBumen = mBumenInfo.get(i).getBumen();
			}
			if (mFatherCode.equals(mBumenInfo.get(i).getFathercode())) {
				tempCode = mFatherCode;
				final View v = LayoutInflater.from(getActivity()).inflate(R.layout.bumen_item, actualListView, false);
				final TextView textView = (TextView) v.findViewById(R.id.bumen_name);
				final TextView textView1 = (TextView) v.findViewById(R.id.code);
				final TextView textVIew2 = (TextView) v.findViewById(R.id.tv_pcode);
				final TextView deptAvatar = (TextView) v.findViewById(R.id.tv_dept_avatar);
				final CheckBox cbCheck = (CheckBox) v.findViewById(R.id.cb_check);
				cbCheck.setVisibility(View.GONE);
				textView.setText(mBumenInfo.get(i).getBumen());
				textView1.setText(mBumenInfo.get(i).getCode());
				textVIew2.setText(mBumenInfo.get(i).getFathercode());
				String name = "";
				if (mBumenInfo.get(i).getBumen() != null && !"".equals(mBumenInfo.get(i).getBumen())) {
					name = mBumenInfo.get(i).getBumen().substring(0, 1);
				}
				deptAvatar.setText(name);
				String pinyin = "";
				try {
					pinyin = ToPinYin.getPinYin(name);
				} catch (final Exception e) {
				}
				int colorNum;
				if (StringUtils.isEmpty(pinyin)) {
					colorNum = Random.nextInt();
				} else {
					final String leaf = pinyin.substring(0, 1).toLowerCase();
					colorNum = leaf.charAt(0);
				}
				if (colorNum >= 'a') {
					colorNum -= 'a';
				}
				if (colorNum >= 0) {
					final GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
					drawable.setColor(getResources().getColor(ColorUtil.getColor(colorNum)));
					deptAvatar.setBackground(drawable);
				}
				headerViewall.addView(v);
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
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
		// Example: opened path "10" then "11" gives `mCode` "11", `mFatherCode` "10"; going back
		// finds record "10" with parent "0", so the state becomes `mCode` "10", `mFatherCode` "0"
		// and the title shows that record's name.
		if (tempFathercode != null) {
			mFatherCode = tempFathercode;
		}
		if (tempCode != null) {
			mCode = tempCode;
		}
		if (tempBumen != null) {
			mBumen = tempBumen;
		}
		// Recomputed for the level being returned to.
		if (mFatherCode != null) {
			isAllBumen = isBumen(mFatherCode);
		}
		// Back at the root both arrows are dimmed and disabled and the title is hidden, so
		// `keyback` will return false next time.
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
			tv_current_bumen.setText(tempBumen);
		}
	}

	/**
	 * Each rebuild removes the header first so it is never added twice, then re-adds it and
	 * refreshes the contacts.
	 */
	private void addData() {
		if (actualListView.getHeaderViewsCount() > 0 && headerView != null) {
			actualListView.removeHeaderView(headerView);
		}
		setHeader();
		actualListView.addHeaderView(headerView);
		refresh();
	}

	/**
	 * Same steps as `addData`, but the header is rebuilt one level up through `setbackData`.
	 */
	private void addData2() {
		if (actualListView.getHeaderViewsCount() > 0 && headerView != null) {
			actualListView.removeHeaderView(headerView);
		}
		setbackData();
		actualListView.addHeaderView(headerView);
		refresh();
	}

	/**
	 * Used after the home arrow has reset the path, so `setHeader` lists the root departments.
	 */
	private void addData3() {
		if (actualListView.getHeaderViewsCount() > 0 && headerView != null) {
			actualListView.removeHeaderView(headerView);
		}
		setHeader();
		actualListView.addHeaderView(headerView);
		refresh();
	}

	/**
	 * Fills `contactList` with the open department's contacts and decides whether the "no data"
	 * text shows.
	 */
	private void refresh() {
		if (tv_havenodata.getVisibility() != View.GONE) {
			tv_havenodata.setVisibility(View.GONE);
		}
		if (contactMap.size() <= 0) {
			final UserDao dao = new UserDao(getActivity());
			contactMap = dao.getContactList();
		}
		final Map<String, EaseUser> user = new HashMap<>();
		// Below the root, contacts are picked when their department id equals `mCode`; users
		// without a department id are skipped.
		if (mCode != null && !mCode.equals("0")) {
			if (bumenCodes.contains(mCode)) {
				for (final EaseUser eu : contactMap.values()) {
					if (mCode != null && eu.getDeptId() != null) {
						if (eu.getDeptId().equals(mCode)) {
							user.put(eu.getUsername(), eu);
						}
					}
				}
			} else {
				for (final EaseUser eu : contactMap.values()) {
					if (mCode != null && eu.getDeptId() != null) {
						if (eu.getDeptId().equals(mCode)) {
							user.put(eu.getUsername(), eu);
						}
					}
				}
			}
			getContactList(user);
			setListView();
			// A department with sub-departments never shows "no data"; otherwise it shows only
			// when no contact matched.
			if (isAllBumen) {
				tv_havenodata.setVisibility(View.GONE);
			} else {
				if (contactList.size() <= 0) {
					tv_havenodata.setVisibility(View.VISIBLE);
				} else {
					tv_havenodata.setVisibility(View.GONE);
				}
			}
		} else {
			// At the root the empty map clears `contactList` and `saveContactList`, and the
			// adapter is not replaced.
			getContactList(user);
		}
	}

	/**
	 * Replaces `contactList` with the given users minus special keys and blacklisted names, then
	 * sorts it like `allList`, relying on initial letters set by `getAllContactList` on
	 * `contactMap`'s users.
	 */
	protected void getContactList(final Map<String, EaseUser> users) {
		contactList.clear();
		if (users != null) {
			synchronized (users) {
				final Iterator<Entry<String, EaseUser>> iterator = users.entrySet().iterator();
				final List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
				while (iterator.hasNext()) {
					final Entry<String, EaseUser> entry = iterator.next();
					if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups") && !entry.getKey().equals("item_chatroom")) {
						if (!blackList.contains(entry.getKey())) {
							final EaseUser user = entry.getValue();
							contactList.add(user);
						}
					}
				}
			}
			Collections.sort(contactList, new Comparator<EaseUser>() {
				@Override
				public int compare(final EaseUser lhs, final EaseUser rhs) {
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
			// Refreshes the snapshot that search-clearing restores.
			saveContactList.clear();
			saveContactList.addAll(contactList);
		}
	}

	/**
	 * Installs a new adapter on every call, so a search filter on the previous adapter is dropped.
	 */
	private void setListView() {
		mAdapter = new RxContactNewAdapter(getActivity(), 0, contactList, allList);
		actualListView.setAdapter(mAdapter);
		// When the adapter reports no results, "no data" shows only if the department rows are
		// hidden or empty, `contactList` is empty and the text is not already visible; every other
		// report hides it.
		mAdapter.setOnHasnodatalistener(new Hasnodatalistener() {
			@Override
			public void showNoData(final boolean isshow) {
				if (isshow) {
					if (headerViewall.getVisibility() == View.GONE || headerViewall.getChildCount() == 0) {
						if (contactList.size() == 0 && tv_havenodata.getVisibility() != View.VISIBLE) {
							if (tv_havenodata.getVisibility() != View.VISIBLE) {
								tv_havenodata.setVisibility(View.VISIBLE);
							} else {
								tv_havenodata.setVisibility(View.GONE);
							}
						} else {
							tv_havenodata.setVisibility(View.GONE);
						}
					} else {
						if (tv_havenodata.getVisibility() != View.GONE) {
							tv_havenodata.setVisibility(View.GONE);
						}
					}
				} else {
					if (tv_havenodata.getVisibility() != View.GONE) {
						tv_havenodata.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	protected void hideSoftKeyboard() {
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		final Window w = getActivity().getWindow();
		final int mode = w.getAttributes().softInputMode;
		// Skips hiding when the window's soft-input state is already hidden, or when no view has
		// focus to supply a window token.
		if (mode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the department list obtained from RayChatHelper.
		if (mBumenInfo != null && mBumenInfo.size() > 0) {
			mBumenInfo.clear();
		}
		// Reassigns rather than clears, so the application's `userMap`, if that is what
		// `contactMap` held, keeps its entries.
		if (contactMap != null && contactMap.size() > 0) {
			contactMap = new HashMap<String, EaseUser>();
		}
	}

}
