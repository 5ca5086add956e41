/*
 * Shows a searchable contact list sorted by letter, built from two maps that the host supplies.
 * Once the view exists, initView looks up the widgets and setUpView binds one adapter to the shown
 * list. refresh copies each map into its own list and sorts it, drops from the second list
 * anything already in the first, then calls filter. filter rebuilds shown from both lists in that
 * order. Every change in the search box reruns filter. getPositionForLetter maps a sidebar letter
 * to a row index in that same shown list, shifted by the list headers.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.MyListView;
import com.hyphenate.easeui.widget.EaseContactList;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.adapter.RxContactsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录列表:部门路径(返回上级/回到首页)、搜索框、按首字母排序的联系人列表和字母条。
 * contactsMap是当前部门的直属成员,列在前面;contactsMap2是整个子树(或全部),其余成员随后。
 */
public class EaseContactListFragment extends Fragment {
    /**
     * Sorted copy of contactsMap, rebuilt on every refresh; its users come first in shown.
     */
    protected List<EaseUser> contactList = new ArrayList<EaseUser>();
    /**
     * Sorted copy of contactsMap2 minus every element equal to one in contactList, so a user held
     * by both maps appears once, in the first group.
     */
    protected List<EaseUser> contactList2 = new ArrayList<EaseUser>();
    protected Map<String, EaseUser> contactsMap = new HashMap<String, EaseUser>();
    protected Map<String, EaseUser> contactsMap2 = new HashMap<String, EaseUser>();
    protected MyListView listView;
    protected EaseContactList contactListLayout;
    protected View headerView;
    protected LinearLayout headerViewall;
    protected ViewGroup contentContainer;
    protected EditText query;
    protected View backHistory;
    protected View backHome;
    protected TextView currentBumen;
    protected TextView havenodata;
    protected TextView pleaserefresh;
    /** 列表当前显示的联系人(经搜索过滤) */
    private List<EaseUser> shown = new ArrayList<EaseUser>();
    /**
     * Bound to shown, the same list instance that filter clears and refills; the list object is
     * never replaced, so notifyDataSetChanged is enough to redraw.
     */
    private RxContactsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_contact_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before setUpView, because setUpView uses listView and query.
        initView();
        setUpView();
    }

    protected void initView() {
        View v = getView();
        contentContainer = (ViewGroup) v.findViewById(R.id.content_container);
        contactListLayout = (EaseContactList) v.findViewById(R.id.contact_list);
        listView = contactListLayout.getListView();
        query = (EditText) v.findViewById(R.id.query);
        backHistory = v.findViewById(R.id.iv_id_back_history);
        backHome = v.findViewById(R.id.iv_id_back_home);
        currentBumen = (TextView) v.findViewById(R.id.tv_current_bumen);
        havenodata = (TextView) v.findViewById(R.id.tv_havenodata);
        pleaserefresh = (TextView) v.findViewById(R.id.tv_pleaserefresh);
    }

    protected void setUpView() {
        adapter = new RxContactsAdapter(getActivity(), shown);
        listView.setAdapter(adapter);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reruns the whole filter on every change, including when the text is cleared,
                // which brings back the full list.
                filter();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setContactsMap(Map<String, EaseUser> contactsMap) {
        // Only stores the reference; nothing changes on screen until refresh is called.
        this.contactsMap = contactsMap;
    }

    /** 已有联系人(如本地保存的)时立即显示 */
    public void setContactsMap2(Map<String, EaseUser> contactsMap2) {
        this.contactsMap2 = contactsMap2;
        // adapter is null until setUpView has run, so an early call just stores the map; a list
        // that already shows rows is not rebuilt here.
        if (adapter != null && shown.isEmpty() && !contactsMap2.isEmpty()) {
            refresh(0);
        }
    }

    /** 由两个map重建列表并刷新显示 */
    public void refresh(int model) {
        // Both lists are rebuilt from scratch each time, so entries removed from a map also leave
        // the list.
        fill(contactList, contactsMap);
        fill(contactList2, contactsMap2);
        // removeAll compares with equals; for example, with A and B in contactsMap and A, B and C
        // in contactsMap2, contactList2 ends as just C.
        contactList2.removeAll(contactList);
        filter();
    }

    private void fill(List<EaseUser> list, Map<String, EaseUser> map) {
        list.clear();
        // Copies the values while holding the map's lock, so a writer that synchronizes on the
        // same map cannot change it mid-copy.
        synchronized (map) {
            list.addAll(map.values());
        }
        // Orders by initial letter with "#" after every other letter, and by nickname within one
        // letter; for example, initials B, #, A sort as A, B, #. String.valueOf turns a null
        // nickname into the text "null" instead of throwing.
        Collections.sort(list, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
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

    /** 搜索框有字时按姓名、部门、职位过滤 */
    private void filter() {
        // Trimmed, so a query of only spaces counts as empty and shows everyone.
        String text = query.getText().toString().trim();
        shown.clear();
        // contactList is scanned first, so the group order survives filtering.
        for (List<EaseUser> list : new List[]{contactList, contactList2}) {
            for (EaseUser user : list) {
                // An empty query passes every user; otherwise one case-insensitive substring match
                // in any of the three fields is enough.
                if (text.length() == 0 || contains(user.getNickName(), text) || contains(user.getDept(), text)
                        || contains(user.getJob(), text)) {
                    shown.add(user);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static boolean contains(String s, String text) {
        // Null fields never match; both sides are lowercased using the default locale.
        return s != null && s.toLowerCase().contains(text.toLowerCase());
    }

    /** 首字母为letter的第一个联系人在列表中的位置(含表头),没有时为-1 */
    protected int getPositionForLetter(char letter) {
        // Scans shown, so while a search is active only matching users can be found; the first
        // match wins.
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getInitialLetter().charAt(0) == letter) {
                // Adds the header rows, at least MyListView's refresh header, so the result can go
                // straight to the ListView; for example, the first "C" user at shown index 3 with
                // one header gives 4.
                return i + listView.getHeaderViewsCount();
            }
        }
        return -1;
    }

    protected void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is done.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
