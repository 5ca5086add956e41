/*
 * Base screen for a department list above a searchable, alphabetically sorted member list. A
 * subclass calls initView and then setUpView after super.onCreate; setUpView binds the adapter to
 * the shown list and refreshes on every change of the search text. setContactsMap swaps in the
 * source map, and refresh rebuilds the sorted list from it and filters it into the list the
 * adapter displays.
 */
package com.talvinor.raychat.main.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.MyListView;
import com.hyphenate.easeui.widget.EaseContactList;
import com.talvinor.raychat.R;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.main.adapter.RxContactsAdapter;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 部门与成员列表页(云通讯录、部门页的父类):上方部门列表headlist,下方可搜索的成员列表。
 * 子类在super.onCreate之后调用initView和setUpView。
 */
public class EaseActivity extends BaseActivity {
	protected View headview;
	protected LinearLayout headerViewall;
	protected List<BumenInfo> bumenaa = new ArrayList<BumenInfo>();
	protected MyListView listView;
	protected EaseContactList contactListLayout;
	protected ListView headlist;
	protected EditText query;
	protected ViewGroup contentContainer;
	protected TextView back;
	private Map<String, EaseUser> contactsMap = new HashMap<String, EaseUser>();
	private List<EaseUser> contactList = new ArrayList<EaseUser>();
	/**
	 * The adapter holds this exact list, so refresh must clear and refill it in place; assigning a
	 * new list would leave the adapter showing the old one.
	 */
	private List<EaseUser> shown = new ArrayList<EaseUser>();
	private RxContactsAdapter adapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_ease_contacts);
	}

	protected void initView() {
		back = (TextView) findViewById(R.id.tv_title);
		query = (EditText) findViewById(R.id.query);
		headlist = (ListView) findViewById(R.id.headlist);
		contentContainer = (ViewGroup) findViewById(R.id.content_container);
		contactListLayout = (EaseContactList) findViewById(R.id.contact_list);
		// Needs the layout from onCreate, and must run before setUpView, which sets the adapter on
		// this list view.
		listView = contactListLayout.getListView();
	}

	protected void setUpView() {
		adapter = new RxContactsAdapter(this, shown);
		listView.setAdapter(adapter);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke rebuilds and re-sorts the whole list from the map before
				// filtering.
				refresh();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setContactsMap(Map<String, EaseUser> contactsMap) {
		this.contactsMap = contactsMap;
		// Before setUpView there is no adapter, so the map is only stored and nothing shows until
		// a later refresh, such as the first change to the search text.
		if (adapter != null) {
			refresh();
		}
	}

	/** 按搜索框的字过滤姓名、部门、职位后刷新列表 */
	public void refresh() {
		getContactList(contactList, contactsMap);
		String text = query.getText().toString().trim();
		shown.clear();
		for (EaseUser user : contactList) {
			// The filter matches text anywhere in nickname, department and job joined together,
			// case-sensitively; for "张三", "销售", "经理" the text "三销" matches across the boundary.
			if (text.length() == 0 || (user.getNickName() + user.getDept() + user.getJob()).contains(text)) {
				shown.add(user);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** 把map里的联系人按首字母(#在最后)、昵称排好放进list */
	public void getContactList(List<EaseUser> list, Map<String, EaseUser> map) {
		list.clear();
		if (map == null) {
			return;
		}
		// Locks the map object so code that synchronizes on the same map cannot change it during
		// the copy.
		synchronized (map) {
			for (EaseUser user : map.values()) {
				// The initial letter must be set before sorting, because the comparator reads it.
				EaseCommonUtils.setUserInitialLetter(user);
				list.add(user);
			}
		}
		Collections.sort(list, new Comparator<EaseUser>() {
			@Override
			public int compare(EaseUser lhs, EaseUser rhs) {
				// Order: same letter sorts by nickname, "#" always goes last, and other letters
				// compare as strings; initials A, #, B come out A, B, #. String.valueOf makes a
				// null nickname compare as "null".
				if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
					return String.valueOf(lhs.getNickName()).compareTo(String.valueOf(rhs.getNickName()));
				} else if ("#".equals(lhs.getInitialLetter())) {
					return 1;
				} else if ("#".equals(rhs.getInitialLetter())) {
					return -1;
				}
				return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
			}
		});
	}
}
