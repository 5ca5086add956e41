/*
 * Lets the user choose contacts to save as frequent contacts, by browsing a department tree drawn
 * as header rows above an alphabetical contact list, or by searching it. Department rows come from
 * RayChatHelper's department list, to which the groups fetched from the server in getData are
 * added under one extra entry, and each group's members become EaseUser entries keyed "groupid#n".
 * Selection state is held in bumenCodes (chosen departments plus their descendants) and in the
 * userisCheck and userIsNotCheck id lists, which are also handed to the adapter. Tapping the
 * confirm button turns this state into ids, looks each id up in UserDao and saves the result on a
 * worker thread, and a Handler then shows a toast and closes the screen.
 */
package com.talvinor.raychat.main.activity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.talvinor.raychat.db.FrequentContactsDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.AddFrequentContactAdapter;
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

import org.zoolu.tools.Random;

import weiweiwang.github.search.utils.StringUtils;

/**
 * Overrides hideSoftKeyboard from BaseActivity and relies on the inherited activity lifecycle; all
 * state lives in the fields below and is lost when the activity is destroyed.
 */
public class AddFrequentContactActivity extends BaseActivity {
    private ImageView back, iv_id_back_home, iv_id_back_history;
    /**
     * Entries of the department being viewed, refilled by getContactList; this same list object is
     * passed to every adapter built in setListView, so it is cleared and refilled rather than
     * replaced.
     */
    private List<EaseUser> contactList = new ArrayList<EaseUser>();
    /**
     * Sorted copy of contactList taken at the end of getContactList; the search watcher hands it
     * back to the adapter when the search text becomes empty.
     */
    private List<EaseUser> saveContactList = new ArrayList<EaseUser>();
    /**
     * Every contact from userMap except the three special keys and blacklisted names, with initial
     * letters set and sorted; the adapter gets it for searching across all contacts.
     */
    private List<EaseUser> allList = new ArrayList<EaseUser>();
    private EditText search_query;
    private ImageButton search_clear;
    private ListView listView;
    private TextView next, tv_current_bumen, tv_sure;
    private SideBar sidebar;
    private TextView currentBumen;
    private TextView pleaserefresh;
    private LinearLayout headerViewall;
    private View headerView;
    private TextView havenodata;
    private AddFrequentContactAdapter mAdapter;
    /**
     * Department entries whose code and fathercode links form the tree; initGroupList appends
     * group entries to it and onDestroy clears it.
     */
    private List<BumenInfo> mBumenInfo;
    /**
     * mCode is the department whose children are shown as rows, with "0" or null meaning the top
     * level; mFatherCode is its parent, which setbackData uses to move up one level; mBumen is the
     * displayed name.
     */
    private String mBumen, mFatherCode, mCode;
    /**
     * True when the current department has child departments; refresh then keeps the empty-list
     * hint hidden even if the department has no direct members.
     */
    private boolean isAllBumen;

    // 存储选择的部门的部门id列表
    private List<String> bumenCodes = new ArrayList<>();
    // 存储取消选择的用户id只针对用户id进行存储，部门id的直接和正选列表取差集
    private List<String> userIsNotCheck = new ArrayList<>();
    /**
     * Ids ticked one by one outside any selected department: group members are stored by hxid and
     * other users by username, matching how refresh and the confirm button read them.
     */
    private List<String> userisCheck = new ArrayList<>();
    /**
     * Starts as a copy of the application's user map; when empty it is replaced by UserDao's
     * contact list, and group members are added under "groupid#n" keys by initAddUser and
     * initSendUser.
     */
    private Map<String, EaseUser> userMap = new HashMap<String, EaseUser>();

    /**
     * Passed as the last argument of every frequent-contact save and update call on
     * FrequentContactsDao.
     */
    private final int ADDLIKE = 100;
    /**
     * Passed as the first argument of getFrequentContacts when reading existing frequent contacts.
     */
    private final int QUERYLIKE = 10;
    /**
     * Message code sent by the save thread and matched in handler.
     */
    private final int ADDSUCCESS = 0;

    // 群组相关
    private List<XZGroupItem> xzGroupItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below must keep this order: initView binds havenodata and the list before
        // initHeadView uses them, getAllContactList fills allList before setListView hands it to
        // the adapter, and getData runs last because its callback redraws the header.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_frequent_contact);
        userMap.putAll(RayChatApplication.getInstance().userMap);
        // Listeners set here that call mAdapter fire only on user input, by which time initList
        // has created the adapter.
        initView();
        initHeadView();
        //初始化联系人列表
        getAllContactList();
        initList();
        getData();
    }

    //初始化列表
    private void initList() {
        if (headerView != null) {
            // The header view is attached before setListView sets the adapter, so its rows sit
            // above the contact rows.
            listView.addHeaderView(headerView);
        }
        setListView();
    }

    private void initHeadView() {
        // 添加header
        headerView = LayoutInflater.from(this).inflate(
                R.layout.cloud_layout, null);
        // Container for the department rows; setHeader and setbackData empty it and add one
        // inflated bumen_item per child department.
        headerViewall = (LinearLayout) headerView
                .findViewById(R.id.headerViewall);

        // When no department info exists, the no-data text is shown before the header is drawn.
        mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
        if (mBumenInfo == null) {
            havenodata.setVisibility(View.VISIBLE);
        }
        setHeader();
    }

    private void initView() {
        sidebar = (SideBar) findViewById(R.id.content_sidebar);
        listView = (ListView) findViewById(R.id.contact_list);
        back = (ImageView) findViewById(R.id.local_back);
        iv_id_back_home = (ImageView) findViewById(R.id.iv_id_back_home);
        iv_id_back_history = (ImageView) findViewById(R.id.iv_id_back_history);
        next = (TextView) findViewById(R.id.next);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_current_bumen = (TextView) findViewById(R.id.tv_current_bumen);
        search_query = (EditText) findViewById(R.id.search_query);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        currentBumen = (TextView) findViewById(R.id.tv_title);
        pleaserefresh = (TextView) findViewById(R.id.tv_pleaserefresh);
        havenodata = (TextView) findViewById(R.id.tv_havenodata);
        // Bind listener
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSelection gets the first character of the touched letter and
                // returns -1 when no entry starts with it; header rows are added because ListView
                // positions count them, so with one header an adapter position of 4 becomes
                // setSelection(5).
                int position = mAdapter.getPositionForSelection(s.charAt(0));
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

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the ids to save from three sources: every user in a selected
                // department, minus ids unticked one by one, plus ids ticked one by one.
                List<String> listusername = null;
                if (userMap.size() <= 0) {
                    UserDao userDao = new UserDao(AddFrequentContactActivity.this);
                    userMap = userDao.getContactList();
                }

                // Members of every fetched group are merged in, not only the group being viewed,
                // so group departments ticked elsewhere in the tree still resolve to members.
                userMap = initSendUser(userMap);

                listusername = new ArrayList<>();
                // isShow with null tests the user against bumenCodes; group members contribute
                // their hxid and others their username. Every user's check flag is reset, whether
                // taken or not.
                for (EaseUser user : userMap.values()) {
                    if (isShow(user, null)) {
                        if (user.isGroup()) {
                            listusername.add(user.getHxid());
                        } else {
                            listusername.add(user.getUsername());
                        }
                    }
                    user.setCheck(false);
                }

                // Removing userisCheck before adding it back avoids duplicates. Example: selected
                // departments hold a, b, c, userIsNotCheck is [b] and userisCheck is [c, d]; the
                // list goes [a, b, c] to [a, c] to [a] to [a, c, d].
                listusername.removeAll(userIsNotCheck);
                listusername.removeAll(userisCheck);
                listusername.addAll(userisCheck);

                if (listusername.size() > 0) {
                    // A lone id equal to the current user only produces the warning toast; in
                    // longer lists the current user is dropped later by getFrequentContactList.
                    if (listusername.size() == 1 && listusername.get(0) != null && !"".equals(listusername.get(0))
                            && RayChatHelper.getInstance().getCurrentUsernName().equals(listusername.get(0))) {
                        Toast.makeText(AddFrequentContactActivity.this, "当前是自己，不能添加", Toast.LENGTH_SHORT).show();
                    } else {
                        // Ids with no UserDao record are dropped here, so a group member whose
                        // hxid is not stored locally is not saved; an empty result ends the click
                        // with no message.
                        final List<EaseUser> userList = getFrequentContactList(listusername);

                        if (userList != null && userList.size() > 0) {
                            final FrequentContactsDao dao = new FrequentContactsDao(AddFrequentContactActivity.this);
                            // The database write runs off the main thread, and success is posted
                            // through handler because the toast and finish must run on the main
                            // thread; a result of 0 or less sends nothing and the screen stays
                            // open.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // All chosen users are passed in one batch call.
                                    int result = dao.saveFrequentContacts(userList, ADDLIKE);
                                    if (result > 0) {
                                        handler.sendEmptyMessage(ADDSUCCESS);
                                    }
                                }
                            }).start();

                        }
                    }

                } else {
                    Toast.makeText(AddFrequentContactActivity.this, "请选择要添加的常用联系人", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Hides the keyboard on any touch of the list; returning false leaves the event to the
        // list, so scrolling and clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        search_query.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A positive before count means characters were removed or replaced, so the
                // adapter is given the full allList again before filtering on the shorter text.
                if (before > 0) {
                    mAdapter.setData((ArrayList<EaseUser>) allList);
                }
                // Empty text restores the current department's list from saveContactList through
                // setData1 instead of the full list.
                if (s.length() == 0) {
                    mAdapter.setData1((ArrayList<EaseUser>) saveContactList);
                    sidebar.setVisibility(View.GONE);
                }
                // While searching, the department rows are hidden, the letter sidebar and clear
                // button are shown and the right padding of the department label grows from 10 to
                // 80; filter runs on every change, including the empty string.
                if (s.length() > 0) {
                    sidebar.setVisibility(View.VISIBLE);
                    headerViewall.setVisibility(View.GONE);
                    search_clear.setVisibility(View.VISIBLE);
                    tv_current_bumen.setPadding(5, 5, 50 + 30, 5);
                } else {
                    sidebar.setVisibility(View.GONE);
                    headerViewall.setVisibility(View.VISIBLE);
                    search_clear.setVisibility(View.INVISIBLE);
                    tv_current_bumen.setPadding(5, 5, 10, 5);
                }
                filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text made only of spaces counts as empty: the hint is hidden and the field is
                // cleared.
                if (!TextUtils.isEmpty(s.toString().trim())) {

                } else {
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

        iv_id_back_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going up a level is only possible below the top level; addData2 redraws through
                // setbackData.
                if (mCode != null && !mCode.equals("0")) {
                    addData2();
                }
            }
        });

        iv_id_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to the top level clears the navigation state; setHeader then treats
                // the null mCode as "0", so addData3 shows the top-level departments and refresh
                // rebuilds contactList from an empty map.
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
     * Turns ids into stored users: null, empty and the current user's id are skipped, each
     * remaining id is looked up with UserDao.getUser, and a user is kept when its type is null,
     * empty or anything other than "1".
     */
    private List<EaseUser> getFrequentContactList(List<String> contacts) {
        UserDao userDao = new UserDao(this);
        List<EaseUser> contactList = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            String contact = contacts.get(i);
            // The current user is filtered here too, so choosing yourself among others saves only
            // the others.
            if (contact != null && !"".equals(contact) &&
                    !RayChatHelper.getInstance().getCurrentUsernName().equals(contact)) {
                EaseUser user = userDao.getUser(contact);
                if (user != null) {
                    // Type "1" users are never saved, matching refresh, which never ticks them.
                    if (user.getType() == null || "".equals(user.getType())) {
                        contactList.add(user);
                    } else if (!"1".equals(user.getType())) {
                        contactList.add(user);
                    }
                }
            }
        }
        return contactList;
    }

    /**
     * Rebuilds allList from userMap, loading UserDao's contacts first when the map is empty.
     */
    protected void getAllContactList() {
        allList.clear();
        // A map that is still empty after the reload leaves allList empty, and the sort then has
        // nothing to order.
        if (userMap.size() <= 0) {
            UserDao userDao = new UserDao(this);
            userMap = userDao.getContactList();
        }
        if (userMap != null) {
            synchronized (userMap) {
                Iterator<Map.Entry<String, EaseUser>> iterator = userMap.entrySet().iterator();
                // The blacklist is read once per call and then checked against each map key.
                List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
                while (iterator.hasNext()) {
                    Map.Entry<String, EaseUser> entry = iterator.next();
                    // 屏蔽群聊、聊天室和黑名单中的好友（自己）
                    if (!entry.getKey().equals("item_new_friends")
                            && !entry.getKey().equals("item_groups")
                            && !entry.getKey().equals("item_chatroom")
                            && !blackList.contains(entry.getKey())) {
                        EaseUser user = entry.getValue();
                        EaseCommonUtils.setUserInitialLetter(user);
                        allList.add(user);
                    }
                }
            }
            // 排序
            Collections.sort(allList, new Comparator<EaseUser>() {
                @Override
                public int compare(EaseUser lhs, EaseUser rhs) {
                    // Orders by initial letter, then by nickname inside the same letter, with "#"
                    // placed after every letter. Example: initials "B", "#", "A" sort as A, B, #.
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
     * Delegates to the adapter's Filter, which on Android filters off the main thread and
     * publishes results back on it, so the list changes shortly after the keystroke.
     */
    private void filter(CharSequence str) {
        mAdapter.getFilter().filter(str);
    }

    private int addFrequentContact(EaseUser user) {
        FrequentContactsDao dao = new FrequentContactsDao(this);
        int i;
        if (user.getUsername() != null && !"".equals(user.getUsername())) {
            EaseUser hasUser = dao.getFrequentContact(user.getUsername());
            if (hasUser != null) {
                boolean isUpdate = true;
                if (isUpdate) {
                    i = dao.updateFrequentContact(user, ADDLIKE);
                } else {
                    // 无效
                    i = dao.saveFrequentContact(user, ADDLIKE);
                }

            } else {
                i = addFrequentContacts(user);
            }
        } else {
            i = addFrequentContacts(user);
        }
        return i;
    }


    /**
     * 添加常用联系人
     */
    private int addFrequentContacts(List<EaseUser> users) {
        FrequentContactsDao dao = new FrequentContactsDao(this);
        int len = 0;
        for (int i = 0; i < users.size(); i++) {
            EaseUser user = users.get(i);
            if (user != null) {
                if (user.getUsername() != null && !"".equals(user.getUsername())) {
                    EaseUser hasUser = dao.getFrequentContact(user.getUsername());
                    boolean isAdd = false;
                    if (hasUser != null) {
                        isAdd = true;
                    } else {
                        if (addFrequentContacts(user) > 0) {
                            len = len + 1;
                            continue;
                        }
                    }
                    if (isAdd) {
                        if (dao.updateFrequentContact(user, ADDLIKE) > 0) {
                            len = len + 1;
                        }
                    } else {
                        if (dao.saveFrequentContact(user, ADDLIKE) > 0) {
                            len = len + 1;
                        }
                    }
                } else {
                    if (addFrequentContacts(user) > 0) {
                        len = len + 1;
                    }
                }
            }
        }
        return len;
    }

    private int addFrequentContacts(EaseUser user) {
        FrequentContactsDao dao = new FrequentContactsDao(this);
        List<EaseUser> users = dao.getFrequentContacts(QUERYLIKE, 0, 20);
        if (users != null && users.size() > 0) {
            boolean isUpdate = false;
            for (EaseUser easeUser : users) {
                if (easeUser.getUsername().equals(user.getUsername())) {
                    isUpdate = true;
                    break;
                }
            }
            if (isUpdate) {
                return dao.updateFrequentContact(user, ADDLIKE);
            } else {
                return dao.saveFrequentContact(user, ADDLIKE);
            }
        } else {
            return dao.saveFrequentContact(user, ADDLIKE);
        }
    }

    /**
     * Skips when the window's soft input mode is the hidden state, and needs a focused view to get
     * the window token; HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
     */
    @Override
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Comparing the whole softInputMode against the hidden state constant means any added
        // adjust flags make the values differ.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Draws one row for each department whose fathercode equals mCode, wiring each row's checkbox
     * to selection and the row itself to navigation.
     */
    private void setHeader() {
        headerViewall.removeAllViews();
        // A null mCode stands for the top level and is stored back as "0", which is why the back
        // buttons treat "0" as having no parent.
        if (mCode == null) {
            mCode = "0";
        }
        // Every entry is scanned on each redraw, so rows keep the order of mBumenInfo, with the
        // entry initGroupList inserts at index 0 first.
        for (int i = 0; i < mBumenInfo.size(); i++) {
            if (mCode.equals(mBumenInfo.get(i).getFathercode())) {
                View v = LayoutInflater.from(this).inflate(
                        R.layout.bumen_item, listView, false);
                final TextView bumenName = (TextView) v
                        .findViewById(R.id.bumen_name);
                final TextView bumenCode = (TextView) v
                        .findViewById(R.id.code);
                final TextView bumenFatherCode = (TextView) v
                        .findViewById(R.id.tv_pcode);
                TextView deptAvatar = (TextView) v
                        .findViewById(R.id.tv_dept_avatar);
                RelativeLayout bumenLayout = (RelativeLayout) v.findViewById(R.id.bumen_layout);

                final CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_check);
                checkBox.setVisibility(View.VISIBLE);

                bumenName.setText(mBumenInfo.get(i).getBumen());
                bumenCode.setText(mBumenInfo.get(i).getCode());
                bumenFatherCode.setText(mBumenInfo.get(i).getFathercode());

                // 通过部门代码区分重要的部门
                if (mBumenInfo.get(i).getHcode() != null && !"".equals(mBumenInfo.get(i).getHcode())) {
                    // Entries whose hcode is "88888", such as the entry initGroupList inserts, get
                    // a different background; any other non-empty hcode gets white, and a null or
                    // empty hcode keeps the layout's own background.
                    if ("88888".equals(mBumenInfo.get(i).getHcode())) {
                        bumenLayout.setBackgroundColor(getResources().getColor(R.color.vpi__background_holo_light));
                    } else {
                        bumenLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }

                // The checkbox mirrors bumenCodes, so rows drawn again after navigating keep their
                // ticks.
                if (bumenCodes.contains(bumenCode.getText().toString().trim())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                // The avatar text is the first character of the department name; an empty or null
                // name leaves it blank.
                String avatar = "";
                if (mBumenInfo.get(i).getBumen() != null && !"".equals(mBumenInfo.get(i).getBumen())) {
                    avatar = mBumenInfo.get(i).getBumen().substring(0, 1);
                }
                deptAvatar.setText(avatar);
                String pinyin = "";
                try {
                    pinyin = ToPinYin.getPinYin(avatar);
                } catch (Exception e) {

                }
                // The avatar color comes from the pinyin's first letter: 'a' to 'z' become 0 to
                // 25, so a pinyin starting with "d" gives index 3 for ColorUtil.getColor.
                int index = 0;
                //拿到首字母
                if (StringUtils.isEmpty(pinyin)) {//特殊字符
                    index = Random.nextInt();
                } else {
                    // The pinyin is lowercased before taking its first character, so "Z" and "z"
                    // both give 25.
                    index = pinyin.substring(0, 1).toLowerCase().charAt(0);
                }
                // A first character below 'a' keeps its raw char value as the index.
                if (index >= 'a') {
                    index -= 'a';
                }
                // A color is applied only for a non-negative index; otherwise the avatar keeps the
                // drawable from the layout.
                if (index >= 0) {
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
                    drawable.setColor(getResources().getColor(ColorUtil.getColor(index)));
                    deptAvatar.setBackground(drawable);
                }

                // 添加到头部布局
                headerViewall.addView(v);

                // Ticking adds the department and all descendants to bumenCodes. Unticking
                // collects the same codes again and removes them; removeAll drops every copy,
                // including repeats added earlier.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A click that matches neither branch, such as ticking a department
                        // already in bumenCodes, changes nothing.
                        if (((CheckBox) v).isChecked() &&
                                !bumenCodes.contains(bumenCode.getText().toString().trim())) {
                            collectBumenCodes(bumenCode.getText().toString().trim());
                        } else if (!((CheckBox) v).isChecked() &&
                                bumenCodes.contains(bumenCode.getText().toString().trim())) {
                            // collectBumenCodes adds the codes again before they are removed, so
                            // it serves here to get the subtree's codes.
                            List<String> machedbumenCodes = collectBumenCodes(bumenCode.getText().toString().trim());
                            bumenCodes.removeAll(machedbumenCodes);
                            // 取消选择部门，那么这个部门下的人都需要将其从userIsNotCheck和userisCheck中去除
                            if (userMap.size() <= 0) {
                                UserDao userDao = new UserDao(AddFrequentContactActivity.this);
                                userMap = userDao.getContactList();
                            }

                            // Group members of every group are merged first so that unticking a
                            // group department also reaches its members.
                            userMap = initSendUser(userMap);

                            // Per-user overrides for members of the unticked subtree are dropped,
                            // so ticking the department again starts from its default: everyone
                            // ticked except type "1".
                            for (EaseUser user : userMap.values()) {
                                if (isShow(user, machedbumenCodes)) {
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
                // Tapping a row drills into that department: it becomes current, its parent is
                // kept for going back, both navigation buttons are enabled, and addData shows its
                // children and members.
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mBumen = bumenName.getText().toString().trim();
                        mCode = bumenCode.getText().toString().trim();
                        mFatherCode = bumenFatherCode.getText().toString().trim();
                        currentBumen.setVisibility(View.GONE);
                        currentBumen.setText(mBumen);
                        tv_current_bumen.setVisibility(View.VISIBLE);
                        tv_current_bumen.setText(mBumen);
                        iv_id_back_history.setClickable(true);
                        iv_id_back_home.setClickable(true);
                        iv_id_back_history.setAlpha(1.0f);
                        iv_id_back_home.setAlpha(1.0f);
                        if (mCode != null) {
                            // Recorded before addData so that refresh can decide whether to show
                            // the empty-list hint.
                            isAllBumen = isBumen(mCode);
                        }
                        addData();
                    }
                });
            }
        }
    }

    /**
     * Returns true when some entry's non-empty fathercode equals current, meaning current has
     * child departments. Example: with entries B and C under father code "1", isBumen("1") is true
     * and isBumen of B's code is false if nothing points to it.
     */
    private boolean isBumen(String current) {
        boolean isa = false;
        for (int i = 0; i < mBumenInfo.size(); i++) {
            BumenInfo bumenInfo = mBumenInfo.get(i);
            if (bumenInfo != null && bumenInfo.getFathercode() != null &&
                    !"".equals(bumenInfo.getFathercode()) &&
                    current.equals(bumenInfo.getFathercode())) {
                isa = true;
                break;
            }
        }
        return isa;
    }


    /**
     * Moves up one level: it draws the rows whose fathercode equals mFatherCode, the siblings of
     * the current department, and from the entry whose code equals mFatherCode it takes the next
     * parent code and the name to display.
     */
    private void setbackData() {
        headerViewall.removeAllViews();
        String _code = null;
        String _fathercode = null;
        String _buemn = null;
        // Trace: top "0" > A (code "1") > B (code "2", father "1"). Inside B, mCode is "2" and
        // mFatherCode "1"; this pass draws A's children and, from A's entry, sets mFatherCode to
        // "0", mCode to "1" and mBumen to "A".
        for (int i = 0; i < mBumenInfo.size(); i++) {
            // Pressing back again with mFatherCode "0" finds no entry whose code is "0", so
            // mFatherCode becomes null while mCode becomes "0" and the buttons are disabled below.
            if (mFatherCode.equals(mBumenInfo.get(i).getCode())) {
                _code = mBumenInfo.get(i).getFathercode();
                _buemn = mBumenInfo.get(i).getBumen();
            }

            // _fathercode is set only when at least one child row is drawn; with none, mCode keeps
            // its previous value.
            if (mFatherCode.equals(mBumenInfo.get(i).getFathercode())) {
                _fathercode = mFatherCode;
                View v = LayoutInflater.from(this).inflate(
                        R.layout.bumen_item, listView, false);
                final TextView bumenName = (TextView) v
                        .findViewById(R.id.bumen_name);
                final TextView bumenCode = (TextView) v
                        .findViewById(R.id.code);
                final TextView bumenFatherCode = (TextView) v
                        .findViewById(R.id.tv_pcode);
                TextView deptAvatar = (TextView) v
                        .findViewById(R.id.tv_dept_avatar);
                RelativeLayout bumenLayout = (RelativeLayout) v.findViewById(R.id.bumen_layout);
                final CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_check);
                checkBox.setVisibility(View.VISIBLE);

                bumenName.setText(mBumenInfo.get(i).getBumen());
                bumenCode.setText(mBumenInfo.get(i).getCode());
                bumenFatherCode.setText(mBumenInfo.get(i).getFathercode());
                if (mBumenInfo.get(i).getHcode() != null && !"".equals(mBumenInfo.get(i).getHcode())) {
                    if ("88888".equals(mBumenInfo.get(i).getHcode())) {
                        bumenLayout.setBackgroundColor(getResources().getColor(R.color.vpi__background_holo_light));
                    } else {
                        bumenLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }

                if (bumenCodes.contains(bumenCode.getText().toString().trim())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                String avatar = "";
                if (mBumenInfo.get(i).getBumen() != null && !"".equals(mBumenInfo.get(i).getBumen())) {
                    avatar = mBumenInfo.get(i).getBumen().substring(0, 1);
                }
                deptAvatar.setText(avatar);
                String pinyin = "";
                try {
                    pinyin = ToPinYin.getPinYin(avatar);
                } catch (Exception e) {

                }
                int index = 0;
                //拿到首字母
                if (StringUtils.isEmpty(pinyin)) {//特殊字符
                    index = Random.nextInt();
                } else {
                    index = pinyin.substring(0, 1).toLowerCase().charAt(0);
                }
                if (index >= 'a') {
                    index -= 'a';
                }
                if (index >= 0) {
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
                    drawable.setColor(getResources().getColor(ColorUtil.getColor(index)));
                    deptAvatar.setBackground(drawable);
                }
                // 添加到头部布局
                headerViewall.addView(v);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((CheckBox) v).isChecked() &&
                                !bumenCodes.contains(bumenCode.getText().toString().trim())) {
                            collectBumenCodes(bumenCode.getText().toString().trim());
                        } else if (!((CheckBox) v).isChecked() &&
                                bumenCodes.contains(bumenCode.getText().toString().trim())) {
                            List<String> machedbumenCodes = collectBumenCodes(bumenCode.getText().toString().trim());
                            bumenCodes.removeAll(machedbumenCodes);
                            // 取消选择部门，那么这个部门下的人都需要将其从userIsNotCheck和userisCheck中去除
                            if (userMap.size() <= 0) {
                                UserDao userDao = new UserDao(AddFrequentContactActivity.this);
                                userMap = userDao.getContactList();
                            }

                            userMap = initSendUser(userMap);

                            for (EaseUser user : userMap.values()) {
                                if (isShow(user, machedbumenCodes)) {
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
                        mBumen = bumenName.getText().toString().trim();
                        mCode = bumenCode.getText().toString().trim();
                        mFatherCode = bumenFatherCode.getText().toString().trim();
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

        if (userMap != null)
            mFatherCode = _code;
        if (_fathercode != null)
            mCode = _fathercode;
        if (_buemn != null)
            mBumen = _buemn;
        if (mFatherCode != null)
            isAllBumen = isBumen(mFatherCode);
        // At the top level both navigation buttons are dimmed and disabled and the department
        // labels are hidden, which makes the back button's own "0" check unreachable.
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
            // Below the top level the labels show the parent name found during the loop.
            currentBumen.setText(_buemn);
            tv_current_bumen.setText(_buemn);
        }
    }

    /**
     * Drill-down redraw; the header is removed and added again around the rebuild, and the sidebar
     * is shown only when the level has no department rows.
     */
    private void addData() {
        // The count check keeps removeHeaderView from running before any header exists.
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
     * Same steps as addData, but the rows and navigation state come from setbackData, one level
     * up.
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
     * Same steps as addData; used by the home button after mCode has been cleared.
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
     * Rebuilds the contact list for the department in mCode and works out each entry's check state
     * from the selection lists.
     */
    private void refresh() {
        if (pleaserefresh.getVisibility() != View.GONE) {
            pleaserefresh.setVisibility(View.GONE);
        }

        // Loading from UserDao only when the map is empty keeps the application's copy from
        // onCreate otherwise.
        if (userMap.size() <= 0) {
            UserDao userDao = new UserDao(this);
            userMap = userDao.getContactList();
        }

        // Only the group matching mCode is merged here; the confirm button and the uncheck handler
        // merge all groups through initSendUser.
        userMap = initAddUser(userMap);

        Map<String, EaseUser> showlist = new HashMap<String, EaseUser>();
        // At the top level nothing is listed; the else branch clears contactList through an empty
        // map and keeps the current adapter.
        if (mCode != null && !mCode.equals("0")) {
            // Selected department: members default to ticked unless unticked one by one or of type
            // "1". Not selected: members are ticked only if ticked one by one and not of type "1".
            if (bumenCodes.contains(mCode)) {

                for (EaseUser user : userMap.values()) {
                    if (mCode != null && user.getDeptId() != null && user.getDeptId().equals(mCode)) {
                        if (user.isGroup()) {
                            if (userIsNotCheck.contains(user.getHxid())) {
                                user.setCheck(false);
                            } else {
                                // Type "1" is never ticked, matching getFrequentContactList, which
                                // never saves it.
                                if (user.getType() == null || "".equals(user.getType())) {
                                    user.setCheck(true);
                                } else {
                                    if ("1".equals(user.getType())) {
                                        user.setCheck(false);
                                    } else {
                                        user.setCheck(true);
                                    }
                                }
                            }
                            showlist.put(user.getHxid(), user);
                        } else {
                            if (userIsNotCheck.contains(user.getUsername())) {
                                user.setCheck(false);
                            } else {
                                if (user.getType() == null || "".equals(user.getType())) {
                                    user.setCheck(true);
                                } else {
                                    if ("1".equals(user.getType())) {
                                        user.setCheck(false);
                                    } else {
                                        user.setCheck(true);
                                    }
                                }
                            }
                            showlist.put(user.getUsername(), user);
                        }
                    }
                }
            } else {
                // Example: department "7" not selected, userisCheck is [u1]; members u1 and u2
                // give u1 ticked and u2 not.
                for (EaseUser user : userMap.values()) {
                    if (mCode != null && user.getDeptId() != null && user.getDeptId().equals(mCode)) {
                        if (user.isGroup()) {
                            if (userisCheck.contains(user.getHxid())) {
                                if (user.getType() == null || "".equals(user.getType())) {
                                    user.setCheck(true);
                                } else {
                                    if ("1".equals(user.getType())) {
                                        user.setCheck(false);
                                    } else {
                                        user.setCheck(true);
                                    }
                                }
                            } else {
                                user.setCheck(false);
                            }
                            showlist.put(user.getHxid(), user);
                        } else {
                            if (userisCheck.contains(user.getUsername())) {
                                if (user.getType() == null || "".equals(user.getType())) {
                                    user.setCheck(true);
                                } else {
                                    if ("1".equals(user.getType())) {
                                        user.setCheck(false);
                                    } else {
                                        user.setCheck(true);
                                    }
                                }
                            } else {

                                user.setCheck(false);
                            }
                            showlist.put(user.getUsername(), user);
                        }
                    }
                }
            }
            // A fresh adapter is built after the list is refilled so it starts from the new
            // contents.
            getContactList(showlist);
            setListView();
            // A department that only has subdepartments keeps the hint hidden; otherwise an empty
            // member list shows the hint and hides the sidebar.
            if (isAllBumen) {
                pleaserefresh.setVisibility(View.GONE);
            } else {
                if (contactList.size() <= 0) {
                    pleaserefresh.setVisibility(View.VISIBLE);
                    sidebar.setVisibility(View.GONE);
                } else {
                    pleaserefresh.setVisibility(View.GONE);
                }
            }
        } else {
            // showlist is always empty here, so contactList and saveContactList end up empty.
            getContactList(showlist);
        }

    }

    /**
     * Fills contactList from the given map with the same key and blacklist filter as
     * getAllContactList, but without calling setUserInitialLetter before sorting.
     */
    protected void getContactList(Map<String, EaseUser> userMaps) {
        contactList.clear();

        if (userMaps != null) {
            synchronized (userMaps) {
                Iterator<Map.Entry<String, EaseUser>> iterator = userMaps.entrySet().iterator();
                // Keys are usernames or hxids, so the blacklist check compares against either kind
                // of id.
                List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
                while (iterator.hasNext()) {
                    Map.Entry<String, EaseUser> entry = iterator.next();
                    // 屏蔽群聊、聊天室和黑名单中的好友（自己）
                    if (!entry.getKey().equals("item_new_friends")
                            && !entry.getKey().equals("item_groups")
                            && !entry.getKey().equals("item_chatroom")
                            && !blackList.contains(entry.getKey())) {
                        EaseUser user = entry.getValue();
                        contactList.add(user);
                    }
                }
            }

            // 排序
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
            // The snapshot lets the search watcher return to this department's list when the text
            // is cleared.
            saveContactList.clear();
            saveContactList.addAll(contactList);
        }
    }


    /**
     * Builds a new adapter over contactList and allList and passes it the two per-user selection
     * lists; the callback switches between the hint and the sidebar.
     */
    private void setListView() {
        // Both selection lists are passed as objects, not copies, so they stay the same lists the
        // confirm button reads.
        mAdapter = new AddFrequentContactAdapter(this, 0, contactList, allList, userisCheck, userIsNotCheck);
        listView.setAdapter(mAdapter);
        mAdapter.setOnHasnodatalistener(new AddFrequentContactAdapter.Hasnodatalistener() {
            @Override
            public void showNoData(boolean isIndexchange) {
                // With isIndexchange true: visible department rows hide the hint; otherwise, since
                // && binds before ||, the hint is hidden if the search is empty with contacts
                // present, or the hint or no-data text is already showing, and shown in any other
                // case.
                if (isIndexchange) {
                    if (headerViewall.getVisibility() != View.GONE && headerViewall.getChildCount() != 0) {

                        if (pleaserefresh.getVisibility() != View.GONE) {
                            pleaserefresh.setVisibility(View.GONE);
                            sidebar.setVisibility(View.VISIBLE);
                        }

                    } else if (search_query.getText().length() <= 0 && contactList.size() != 0
                            || pleaserefresh.getVisibility() == View.VISIBLE
                            || havenodata.getVisibility() == View.VISIBLE) {
                        pleaserefresh.setVisibility(View.GONE);
                        sidebar.setVisibility(View.VISIBLE);
                    } else {
                        pleaserefresh.setVisibility(View.VISIBLE);
                        sidebar.setVisibility(View.GONE);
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

    /**
     * The back key finishes the activity and the event still goes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Adds code, its children and, through the recursive calls, all deeper descendants to
     * bumenCodes. The returned list holds code and all its descendants: for A > B > C it
     * returns [C, B, A], while bumenCodes gains C, B and A (with repeats). A cycle in the father
     * codes would recurse without end.
     */
    private List<String> collectBumenCodes(String code) {
        List<String> mcodes = new ArrayList<>();
        for (int i = 0; i < mBumenInfo.size(); i++) {
            if (code.equals(mBumenInfo.get(i).getFathercode())) {
                mcodes.addAll(collectBumenCodes(mBumenInfo.get(i).getCode()));
            }
        }
        mcodes.add(code);
        bumenCodes.addAll(mcodes);
        return mcodes;
    }

    /**
     * Case-insensitive match of the user's deptId against the given codes; null codes mean
     * bumenCodes, and a user with no deptId never matches because equalsIgnoreCase returns false
     * for null.
     */
    private boolean isShow(EaseUser user, List<String> lcodes) {
        if (lcodes == null) {
            lcodes = bumenCodes;
        }
        for (String bumen : lcodes) {
            // Group members get the group id as deptId, so a selected group department matches all
            // its members.
            if (bumen.equalsIgnoreCase(user.getDeptId())) {
                return true;
            }
        }
        return false;
    }

    private boolean isremove(String user, List<String> lcodes) {
        for (String bumen : lcodes) {
            if (bumen.equalsIgnoreCase(user)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Public so that code outside this class can show or hide the empty-list hint.
     */
    public void showNoData() {

        pleaserefresh.setVisibility(View.VISIBLE);
    }

    public void hideNoData() {
        pleaserefresh.setVisibility(View.GONE);
    }


    /*****************************群组部分的代码*********************************/
    private void getData() {
        // Requests the current user's groups from URL_GROUP with the username under "raydaid".
        List<Param> params2 = new ArrayList<Param>();
        params2.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
        OkHttpManager.getInstance().post(params2, RayChatConstant.URL_GROUP,
                new OkHttpManager.HttpCallBack() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            // Only "ret" equal to 1 with a non-empty groups array builds group
                            // items; any other reply, or a failure, just draws the header from
                            // department info, and a null reply does nothing.
                            if (jsonObject.getInteger("ret") == 1) {
                                JSONArray groupJsonArray = jsonObject.getJSONArray("groups");
                                if (groupJsonArray != null && groupJsonArray.size() > 0) {
                                    for (int i = 0; i < groupJsonArray.size(); i++) {
                                        JSONObject groupJsonObject = groupJsonArray.getJSONObject(i);
                                        if (groupJsonObject != null) {
                                            XZGroupItem item = new XZGroupItem();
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
                                            // Each member field is copied only when its key
                                            // exists, leaving missing ones unset; a group without
                                            // "members" keeps whatever member list the item starts
                                            // with.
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

                                    // Group items are appended to xzGroupItemList, and
                                    // initGroupList turns them into department entries before
                                    // drawing the header.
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
                        // Without groups the header still has to be drawn, since onCreate's first
                        // draw ran before this reply.
                        setHeader();
                    }
                });
    }

    /**
     * 初始化群组列表
     */
    private void initGroupList() {
        // Each group becomes a department entry whose code is the group id and whose fathercode is
        // "88888", so groups appear as children of the entry added below.
        if (xzGroupItemList != null && xzGroupItemList.size() > 0) {
            for (int i = 0; i < xzGroupItemList.size(); i++) {
                XZGroupItem item = xzGroupItemList.get(i);
                BumenInfo bumenInfo = new BumenInfo();
                bumenInfo.setCode(item.getGroupid());
                bumenInfo.setBumen(item.getName());
                bumenInfo.setLike(0);
                // No hcode is set, so group rows keep their layout background in setHeader.
                bumenInfo.setFathercode("88888");

                mBumenInfo.add(bumenInfo);
            }
        }
        // The inserted entry sits under the top level "0" with code and hcode "88888"; placing it
        // at index 0 makes it the first top-level row.
        BumenInfo bumen = new BumenInfo();
        bumen.setLike(0);
        bumen.setFathercode("0");
        bumen.setHcode("88888");
        bumen.setCode("88888");
        bumen.setBumen("预置群组");
        mBumenInfo.add(0, bumen);

        // Redraws with the enlarged list so the group entry appears.
        setHeader();

    }

    /**
     * 向用户Map集合中添加当前群组的成员
     */
    private Map<String, EaseUser> initAddUser(Map<String, EaseUser> userMap) {
        // Adds only the members of the group whose id equals mCode. The key is the group id, "#"
        // and the member's 1-based position: group "5000" with two members gives "5000#1" and
        // "5000#2".
        for (int i = 0; i < xzGroupItemList.size(); i++) {
            XZGroupItem item = xzGroupItemList.get(i);
            // The break after the first matching group means at most one group is merged per call.
            if (mCode == null || "".equals(mCode) || !mCode.equals(item.getGroupid())) {
                continue;
            }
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

                    userMap.put(item.getGroupid() + "#" + (j + 1), user);

                }
            }
            break;
        }
        return userMap;
    }

    /**
     * 向用户Map集合中添加xzGroupItemList中的数据
     */
    private Map<String, EaseUser> initSendUser(Map<String, EaseUser> userMap) {
        // Merges the members of every group, keyed "groupid#n" as in initAddUser; repeated calls
        // overwrite the same keys, so members are not duplicated. Example: group "5000" with three
        // members adds "5000#1" to "5000#3".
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

                    userMap.put(item.getGroupid() + "#" + (j + 1), user);
                }
            }
        }
        return userMap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // putAll copied references, so the users here are the same objects as in the application's
        // map; resetting their check flags keeps ticks from this screen from persisting there.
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

    /**
     * A Handler made without a Looper binds to the thread that creates it, here the main thread
     * during construction, so handleMessage runs on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the success code is handled; the toast is shown and the screen closes.
            if (msg.what == ADDSUCCESS) {
                Toast.makeText(AddFrequentContactActivity.this, "添加常用联系人成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };
}
