/*
 * Shows the contact list under a header of BumenInfo entries that form a tree, where each entry's
 * fathercode points at its parent's code and "0" marks the top level. Tapping a header entry
 * selects it: mCode, mFatherCode, mBumen and mHcode are set, aaAA collects its whole subtree into
 * mBumenInfo2, and addData rebuilds the header with its children and calls refresh(1). refresh(1)
 * then splits the contacts into members whose deptId equals mCode and members anywhere in the
 * subtree. The back-history and back-home buttons and keyback move up one level or to the root.
 * Pull-to-refresh at the root calls getBumenInfo, which saves entries on a worker thread, posts
 * message 0 to rebuild the header, and chains into loadFriends, which replaces the contact maps
 * and refreshes again.
 */
package com.talvinor.raychat.main.fragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseContactListFragment;
import com.hyphenate.easeui.utils.CharacterParser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.MyListView;
import com.hyphenate.easeui.widget.SideBar;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.db.BumenDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.UserDetailsActivity;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.utils.ColorUtil;
import com.talvinor.raychat.utils.GsonUtil;
import com.talvinor.raychat.utils.ToPinYin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.zoolu.tools.Random;

import weiweiwang.github.search.utils.StringUtils;

/**
 * Builds on EaseContactListFragment and uses its listView, query, headerView, headerViewall,
 * contentContainer, backHistory, backHome, currentBumen, havenodata, pleaserefresh and contact
 * lists. It overrides initView, setUpView and refresh to add tree navigation on top of them.
 */
public class RxContactFragment extends EaseContactListFragment {
    private static final String TAG = RxContactFragment.class.getSimpleName();


    /**
     * Taken from RayChatHelper in initView. It stores the user list's updatetime and supplies the
     * like counts used by sortBumenLike.
     */
    private RayChatModel chatModel;

    /**
     * Flat list of every entry. The tree exists only through fathercode-to-code links, and an
     * entry whose fathercode is "0" sits at the top level.
     */
    private List<BumenInfo> mBumenInfo = new ArrayList<>();
    /**
     * Subtree of the selected entry, rebuilt by aaAA on each selection and read by isShow. aaAA
     * only appends, so every caller clears it first.
     */
    private List<BumenInfo> mBumenInfo2 = new ArrayList<>();
    private View loadingView;
    /**
     * Current selection. A null or "0" mCode means nothing is selected and the top level is shown,
     * and mFatherCode is the parent code that setbackData climbs to.
     */
    private String mBumen, mCode, mHcode, mFatherCode;
    /**
     * Starts at 1 and is overwritten on a worker thread with the result of
     * UserDao.saveContactList. While it differs from 1, pull-to-refresh at the top level does not
     * reload from the server.
     */
    private int loadState = 1;
    /**
     * When empty in initView, it is pointed at the application-wide userMap, so both refer to the
     * same map object.
     */
    private Map<String, EaseUser> contactMap = new HashMap<String, EaseUser>();
    private CharacterParser characterParser;


    private String mUpHcode;

    /**
     * Filled by loadFriends. getPositionForSection searches it before the inherited contact lists.
     */
    private List<EaseUser> userlist;

    /**
     * Keyed by username (set from raydaid). Once loadFriends has run, refresh uses it as the
     * contact source in preference to contactMap or the database.
     */
    private Map<String, EaseUser> usermap;

    @Override
    protected void initView() {
        // The superclass must run first because it creates the inherited list, query box and
        // buttons used below.
        super.initView();


        chatModel = RayChatHelper.getInstance().getModel();
        // May be null. setUpView checks for that and fetches entries from the server instead of
        // attaching the header.
        mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
        if (contactMap.size() <= 0) {
            contactMap = RayChatApplication.getInstance().userMap;
        }
        // 添加头部布局
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.cloud_layout, null);
        headerViewall = (LinearLayout) headerView.findViewById(R.id.headerViewall);
        // Fills the header with top-level entries, since mCode is still null here and setHeader
        // treats that as "0".
        setBumenData();

        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.em_layout_loading_data, null);
        contentContainer.addView(loadingView);
        registerForContextMenu(listView);
        // Clearing the query first means the search text never blocks a reload. The server is
        // asked again only when nothing is selected (mFatherCode null), or when a top-level entry
        // is selected and loadState is still 1. Otherwise only the refresh indicator is closed.
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (havenodata.getVisibility() == View.VISIBLE)
                    havenodata.setVisibility(View.GONE);
                query.getText().clear();
                // mFatherCode is checked for null before equals. It stays null until an entry is
                // tapped or backHome resets it.
                if (mFatherCode != null && (!mFatherCode.equals("0") || loadState != 1)) {
                    closeView(false);
                } else if (query.getText().toString().length() == 0) {
                    getBumenInfo();
                } else {
                    closeView(false);
                }

            }
        });
        query.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Search or enter only hides the keyboard and returns true so the key is consumed.
                // Filtering is left to the inherited query handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideSoftKeyboard();
                    flag = true;
                }
                return flag;
            }

        });
        backHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alpha doubles as the enabled flag: 0.2f marks the button as disabled, so
                // anything below 1.0f ignores the click.
                if (!(backHistory.getAlpha() < 1.0f)) {
                    query.getText().clear();
                    // Moves one level up the tree and refreshes the list.
                    addData2();
                }
            }
        });
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(backHome.getAlpha() < 1.0f)) {
                    // Clearing mCode makes setHeader fall back to "0", so addData3 shows the top
                    // level. Clearing mFatherCode restores the full-reload behaviour of
                    // pull-to-refresh.
                    mBumen = null;
                    mCode = null;
                    mFatherCode = null;
                    query.getText().clear();
                    backHome.setAlpha(0.2f);
                    backHistory.setAlpha(0.2f);
                    backHome.setClickable(false);
                    backHistory.setClickable(false);
                    currentBumen.setVisibility(View.INVISIBLE);
                    currentBumen.setText("");
                    addData3();
                }
            }
        });
    }


    /**
     * Moves one level up. It first finds the entry whose code equals mFatherCode, taking that
     * entry's fathercode and name as the new parent and title. It then lists every entry whose
     * fathercode is mFatherCode, which are the siblings of the current entry, and makes
     * mFatherCode the new mCode. Example: A(code 1, father 0), B(2, 1), C(3, 2). While on C (mCode
     * 3, mFatherCode 2), it shows C, sets mCode 2, mFatherCode 1 and the title to B's name, and
     * rebuilds mBumenInfo2 from code 2. mFatherCode must be non-null.
     */
    private void setbackData() {
        headerViewall.removeAllViews();
        String newFatherCode = null;
        String newCode = null;
        String newBumenName = null;
        for (int i = 0; i < mBumenInfo.size(); i++) {
            if (mFatherCode.equals(mBumenInfo.get(i).getCode())) {
                newFatherCode = mBumenInfo.get(i).getFathercode();
                newBumenName = mBumenInfo.get(i).getBumen();
            }
            if (mFatherCode.equals(mBumenInfo.get(i).getFathercode())) {
                newCode = mFatherCode;
                // Inflating against listView without attaching gives the item proper layout
                // params. Each item is added to headerViewall by hand.
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.bumen_item, listView, false);
                final TextView textView = (TextView) v.findViewById(R.id.bumen_name);
                // These TextViews hold the entry's code, father code and hcode, so the click
                // listener reads the selection back from the view instead of from the list index.
                final TextView textView1 = (TextView) v.findViewById(R.id.code);
                final TextView textVIew2 = (TextView) v.findViewById(R.id.tv_pcode);
                final TextView textVIew3 = (TextView) v.findViewById(R.id.tv_hcode);
                final TextView deptAvatar = (TextView) v.findViewById(R.id.tv_dept_avatar);
                final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.bumen_layout);
                textView.setText(mBumenInfo.get(i).getBumen());
                textView1.setText(mBumenInfo.get(i).getCode());
                textVIew2.setText(mBumenInfo.get(i).getFathercode());
                textVIew3.setText(mBumenInfo.get(i).getHcode());
                String tvname = "";
                // The avatar shows the first character of the name, or nothing if the name is null
                // or empty.
                if(mBumenInfo.get(i).getBumen() != null && !"".equals(mBumenInfo.get(i).getBumen())){
                    tvname = mBumenInfo.get(i).getBumen().substring(0,1);
                }
                deptAvatar.setText(tvname);
                String name = "";
                // A failed conversion is ignored and leaves name empty, which sends the colour
                // choice to the random branch.
                try {
                    name = ToPinYin.getPinYin(tvname);
                } catch (Exception e) {

                }
                // Lower-case letters map to 0–25 by subtracting 97 ('a'). For example, "b" is 98,
                // giving 1. Characters below 'a', such as digits, keep their char value.
                int rand;
                if (StringUtils.isEmpty(name)) {
                    rand = Random.nextInt();
                } else
                    rand = name.substring(0, 1).toLowerCase().charAt(0);
                if (rand >= 97) {
                    rand -= 97;
                }

                // A negative value leaves the avatar's default background in place.
                if (rand >= 0) {
                    // mutate() gives this avatar its own drawable state, so setting the colour
                    // does not recolour other views sharing the same resource.
                    GradientDrawable drawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
                    int bgColorIndex = ColorUtil.getColor(rand);
                    drawable.setColor(getResources().getColor(bgColorIndex));
                    deptAvatar.setBackground(drawable);
                }
                headerViewall.addView(v);
                // Selecting an entry enables both back buttons and titles the view with its name.
                // It rebuilds the subtree and then lets addData show its children and refilter the
                // contacts.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBumen = textView.getText().toString().trim();
                        mCode = textView1.getText().toString().trim();
                        mFatherCode = textVIew2.getText().toString().trim();
                        mHcode = textVIew3.getText().toString().trim();
                        backHistory.setClickable(true);
                        backHome.setClickable(true);
                        backHistory.setAlpha(1f);
                        backHome.setAlpha(1f);
                        currentBumen.setVisibility(View.VISIBLE);
                        currentBumen.setText(mBumen);
                        mBumenInfo2.clear();
                        aaAA(mCode);
                        addData();
                    }
                });

            }
        }
        // These are applied only when found, so a missing parent entry leaves the previous values
        // in place.
        if (newFatherCode != null) {
            mFatherCode = newFatherCode;
        }
        if (newCode != null) {
            mCode = newCode;
        }
        if (newBumenName != null) {
            mBumen = newBumenName;
        }

        // Reaching code "0" (or no code) means the top level, so the back buttons are greyed out
        // and the title hidden. This happens when mFatherCode was "0" and no entry has code "0",
        // because the top-level entries are then the ones listed and newCode becomes "0".
        if (mCode != null && mCode.equals("0")) {
            backHistory.setClickable(false);
            backHome.setClickable(false);
            backHistory.setAlpha(0.2f);
            backHome.setAlpha(0.2f);
            currentBumen.setVisibility(View.INVISIBLE);
            currentBumen.setText("");
        } else if (mCode == null) {
            backHistory.setClickable(false);
            backHome.setClickable(false);
            backHistory.setAlpha(0.2f);
            backHome.setAlpha(0.2f);
            currentBumen.setVisibility(View.INVISIBLE);
            currentBumen.setText("");
        } else {
            // Still below the top level, so the subtree is recomputed for the new mCode before
            // refresh uses it in isShow.
            mBumenInfo2.clear();
            aaAA(mCode);
            currentBumen.setText(newBumenName);
        }
    }

    /**
     * Lists the direct children of mCode in the header. A null mCode is stored back as "0", so
     * after this call mCode is never null.
     */
    private void setHeader() {
        headerViewall.removeAllViews();
        if (mCode == null) {
            mCode = "0";
        }
        for (int i = 0; i < mBumenInfo.size(); i++) {
            if (mCode.equals(mBumenInfo.get(i).getFathercode())) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.bumen_item, listView, false);
                final TextView textView = (TextView) v.findViewById(R.id.bumen_name);
                final TextView textView1 = (TextView) v.findViewById(R.id.code);
                final TextView textVIew2 = (TextView) v.findViewById(R.id.tv_pcode);
                final TextView textVIew3 = (TextView) v.findViewById(R.id.tv_hcode);
                final TextView deptAvatar = (TextView) v.findViewById(R.id.tv_dept_avatar);
                final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.bumen_layout);
                textView.setText(mBumenInfo.get(i).getBumen());
                textView1.setText(mBumenInfo.get(i).getCode());
                textVIew2.setText(mBumenInfo.get(i).getFathercode());
                textVIew3.setText(mBumenInfo.get(i).getHcode());
                String tvname = "";
                if(mBumenInfo.get(i).getBumen() != null && !"".equals(mBumenInfo.get(i).getBumen())){
                    tvname = mBumenInfo.get(i).getBumen().substring(0,1);
                }
                deptAvatar.setText(tvname);
                String name = "";
                try {
                    name = ToPinYin.getPinYin(tvname);
                } catch (Exception e) {

                }
                int rand;
                if (StringUtils.isEmpty(name)) {
                    rand = Random.nextInt();
                } else
                    rand = name.substring(0, 1).toLowerCase().charAt(0);
                if (rand >= 97) {
                    rand -= 97;
                }

                if (rand >= 0) {
                    GradientDrawable drawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
                    int bgColorIndex = ColorUtil.getColor(rand);
                    drawable.setColor(getResources().getColor(bgColorIndex));
                    deptAvatar.setBackground(drawable);
                }
                headerViewall.addView(v);
                // Same selection steps as in setbackData: store the tapped entry, enable the back
                // buttons, rebuild mBumenInfo2 and drill into it.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBumen = textView.getText().toString().trim();
                        mCode = textView1.getText().toString().trim();
                        mHcode = textVIew3.getText().toString().trim();
                        mFatherCode = textVIew2.getText().toString().trim();
                        backHistory.setClickable(true);
                        backHome.setClickable(true);
                        backHistory.setAlpha(1f);
                        backHome.setAlpha(1f);
                        currentBumen.setVisibility(View.VISIBLE);
                        currentBumen.setText(mBumen);
                        mBumenInfo2.clear();
                        aaAA(mCode);
                        addData();
                    }
                });

            }
        }
    }

    /**
     * The 10 ms delay posts onRefreshComplete on a later message instead of finishing the
     * pull-to-refresh inside the current callback. loadFriends runs only when asked, which is the
     * getBumenInfo success path.
     */
    private void closeView(final boolean isLoadFriends) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 10);
        if (isLoadFriends)
            loadFriends();
    }

    /**
     * Receives message 0 from the worker thread in getBumenInfo after the entries are saved. It
     * copies the helper's list into mBumenInfo only if that list is non-empty, then redraws the
     * header and contacts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                List<BumenInfo> list = RayChatHelper.getInstance().getBumenInfo();
                if (list != null && list.size() > 0) {
                    mBumenInfo.clear();
                    mBumenInfo.addAll(list);
                }
                addData();
            }
        }
    };

    /**
     * Posts an empty parameter list to URL_GET_USERS, and "ret" equal to 1 means success. Each
     * user's username is taken from raydaid and its raw JSON is kept as userInfo. addServerBumen
     * later parses deptId and hcode from that JSON, and the item click passes it to
     * UserDetailsActivity.
     */
    private void loadFriends() {
        List<Param> params = new ArrayList<Param>();
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_GET_USERS, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                // getInteger returns an Integer, so unboxing a missing "ret" into int would throw
                // here.
                final int code = response.getInteger("ret");
                if (code == 1) {
                    if (response.containsKey("updatetime")) {
                        String update = response.getString("updatetime");
                        if (update != null && !"".equals(update)) {
                            chatModel.setUserUpdateTime(update);
                        }
                    }
                    JSONArray jsonArray = response.getJSONArray("users");
                    // Both containers are created lazily on the first successful response and
                    // reused afterwards.
                    if (userlist == null && usermap == null) {
                        usermap = new HashMap<String, EaseUser>();
                        userlist = new ArrayList<EaseUser>();
                    } else {
                        usermap.clear();
                    }
                    userlist.clear();
                    if (jsonArray != null) {
                        try {
                            // The Gson list and the raw JSONArray are walked by the same index, so
                            // element i of each describes the same user.
                            List<EaseUser> list = GsonUtil.getInstance().StringToListObject(jsonArray.toJSONString(), EaseUser.class);
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                EaseUser user = list.get(i);
                                user.setUsername(user.getRaydaid());
                                user.setUserInfo(obj.toJSONString());
                                EaseCommonUtils.setUserInitialLetter(user);
                                userlist.add(user);
                                usermap.put(user.getUsername(), user);
                            }
                            // Merges rather than replaces, so users missing from this response
                            // stay in the application map. If parsing fails partway, the users
                            // handled before the exception remain in userlist and usermap.
                            RayChatApplication.getInstance().userMap.putAll(usermap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The DAO and a copy of the values are prepared on this thread. The worker
                        // thread then saves that snapshot and records the result in loadState.
                        final UserDao dao = new UserDao(getActivity());
                        final List<EaseUser> users = new ArrayList<EaseUser>(usermap.values());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadState = dao.saveContactList(users);
                            }
                        }).start();
                    }
                    closeView(false);
                    // Model 1 makes refresh rebuild both contact maps from usermap, which is now
                    // non-null.
                    refresh(1);
                } else {
                    closeView(false);
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "获取好友信息失败，请重新获取", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(String s) {
                closeView(false);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "获取好友信息失败，请重新获取", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 初始化数据
     */
    @Override
    protected void setUpView() {
        // Loads contacts from the database only if neither initView nor an earlier load has filled
        // contactMap.
        super.setUpView();

        if (contactMap.size() <= 0) {
            UserDao dao = new UserDao(getActivity());
            contactMap = dao.getContactList();
        }
        // Nothing is selected yet, so the first map starts empty and the second gets every
        // contact. This matches what refresh(1) builds when mCode is null or "0".
        Map<String, EaseUser> n = new HashMap<String, EaseUser>();
        setContactsMap(n);
        setContactsMap2(contactMap);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the detail screen with the username and raw userInfo JSON only when the
                // clicked row yields a user.
                EaseUser user = (EaseUser) listView.getItemAtPosition(position);
                if (user != null) {
                    query.getText().clear();
                    String username = user.getUsername();
                    Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                    intent.putExtra("raydaid", username);
                    intent.putExtra("userInfo", user.getUserInfo());
                    startActivity(intent);
                }
            }
        });
        // The header is attached only when entries are known. Otherwise they are fetched, and the
        // handler's addData attaches the header once the save finishes.
        if (mBumenInfo != null) {
            listView.addHeaderView(headerView);
        } else {
            getBumenInfo();
        }
        // 侧边字母栏触摸时跳转到对应位置
        if (contactListLayout.getSidebar() != null) {
            contactListLayout.getSidebar().setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    //该字母首次出现的位置
                    int position = getPositionForLetter(s.charAt(0));
                    // -1 means no contact starts with that letter, so the list is not scrolled.
                    if (position != -1) {
                        listView.setSelection(position);
                    }

                }
            });
        }

    }

    /**
     * 根据分类首字母的Char值获取其第一次出现的位置
     */
    public int getPositionForSection(int section) {
        if (userlist != null && userlist.size() > 0) {
            for (int i = 0; i < userlist.size(); i++) {
                EaseUser mContact = userlist.get(i);
                char firstChar = mContact.getInitialLetter().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        } else if (contactList != null && contactList.size() > 0) {
            for (int i = 0; i < contactList.size(); i++) {
                EaseUser mContact = contactList.get(i);
                char firstChar = mContact.getInitialLetter().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        } else if (contactList2 != null && contactList2.size() > 0) {
            for (int i = 0; i < contactList2.size(); i++) {
                EaseUser mContact = contactList2.get(i);
                char firstChar = mContact.getInitialLetter().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;

    }


    /**
     * Sets sort letters on the users of the first non-empty list among date, contact1 and
     * contact2, and returns them in the same order. pname is converted with characterParser and
     * the first character is upper-cased; a result starting with "z" gives "Z", while a digit,
     * symbol or empty pname gives "#". The EaseUser objects are changed in place.
     */
    public List<EaseUser> filledData(List<EaseUser> date, List<EaseUser> contact1, List<EaseUser> contact2) {
        List<EaseUser> mSortList = new ArrayList<EaseUser>();
        if (date != null && date.size() > 0) {
            for (int i = 0; i < date.size(); i++) {
                EaseUser sortModel = date.get(i);
                //汉字转换成拼音
                String pinyin;
                if (sortModel.getPname() != null && !"".equals(sortModel.getPname())) {
                    pinyin = characterParser.getSelling(sortModel.getPname());
                } else {
                    pinyin = "#";
                }
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
                mSortList.add(sortModel);
            }
        } else if (contact1 != null && contact1.size() > 0) {
            for (int i = 0; i < contact1.size(); i++) {
                EaseUser sortModel = contact1.get(i);
                //汉字转换成拼音
                String pinyin;
                if (sortModel.getPname() != null && !"".equals(sortModel.getPname())) {
                    pinyin = characterParser.getSelling(sortModel.getPname());
                } else {
                    pinyin = "#";
                }
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
                mSortList.add(sortModel);
            }
        } else if (contact2 != null && contact2.size() > 0) {
            for (int i = 0; i < contact2.size(); i++) {
                EaseUser sortModel = contact2.get(i);
                //汉字转换成拼音
                String pinyin;
                if (sortModel.getPname() != null && !"".equals(sortModel.getPname())) {
                    pinyin = characterParser.getSelling(sortModel.getPname());
                } else {
                    pinyin = "#";
                }
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
                mSortList.add(sortModel);
            }
        }
        return mSortList;

    }

    @Override
    public void refresh(int model) {
        // The please-refresh prompt is hidden on every refresh.
        if (pleaserefresh.getVisibility() != View.GONE) {
            pleaserefresh.setVisibility(View.GONE);
        }
        Map<String, EaseUser> m;
        // Source priority: the server-loaded usermap, then the non-empty contactMap, then the
        // database.
        if (usermap != null) {
            m = usermap;
        } else if (contactMap != null && contactMap.size() > 0) {
            m = contactMap;
        } else {
            UserDao dao = new UserDao(getActivity());
            m = dao.getContactList();
        }
        Map<String, EaseUser> n = new HashMap<String, EaseUser>();
        Map<String, EaseUser> j = new HashMap<String, EaseUser>();
        // Only model 1 rebuilds the maps; any other value just redraws what the superclass already
        // holds. With an entry selected, n gets users whose deptId equals mCode and j gets users
        // anywhere in the subtree, so members of n also appear in j. Example: mCode "2" with
        // subtree codes {2, 3}: deptId "2" goes to both maps, "3" only to j, and "1" to neither.
        if (model == 1) {
            if (mCode != null && !mCode.equals("0")) {
                for (EaseUser user : m.values()) {
                    if (mCode != null && user.getDeptId() != null && user.getDeptId().equals(mCode)) {
                        n.put(user.getUsername(), user);
                    }

                    if (isShow(user)) {
                        j.put(user.getUsername(), user);
                    }
                }
                setContactsMap(n);
                setContactsMap2(j);
            } else {
                setContactsMap(n);
                setContactsMap2(m);
            }

        }
        super.refresh(0);
    }


    /**
     * 获取部门
     */
    private void getBumenInfo() {

        List<Param> params = new ArrayList<Param>();
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_DEPT_INFO, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                // The old entries are dropped before the response is checked, so a null or failed
                // response still leaves mBumenInfo empty.
                mBumenInfo.clear();
                if (response == null) {
                    closeView(false);
                    return;
                }
                int code = response.getIntValue("ret");
                if (code == 1) {
                    JSONArray dept = response.getJSONArray("depts");
                    JSONObject object;
                    if (dept != null) {
                        for (int i = 0; i < dept.size(); i++) {
                            object = dept.getJSONObject(i);
                            BumenInfo bumen = new BumenInfo();
                            bumen.setBumen(object.getString("name"));
                            bumen.setCode(object.getString("code"));
                            if (object.containsKey("seq"))
                                bumen.setSeq(object.getInteger("seq"));
                            else
                                bumen.setSeq(1);
                            if (object.containsKey("hcode"))
                                bumen.setHcode(object.getString("hcode"));
                            if (object.containsKey("pcode") && object.getString("pcode") != null && !"".equals(object.getString("pcode")))
                                bumen.setFathercode(object.getString("pcode"));
                            else
                                bumen.setFathercode("0");
                            mBumenInfo.add(bumen);
                        }

                        // The worker thread saves a copy, so later changes to mBumenInfo on the UI
                        // side do not alter what gets written. Nothing is saved or posted if the
                        // fragment has no activity by then.
                        final List<BumenInfo> toSave = new ArrayList<>(mBumenInfo);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    BumenDao dao = new BumenDao(getActivity());
                                    dao.saveBumenInfo(toSave);
                                    handler.sendEmptyMessage(0);
                                }

                            }
                        }).start();
                        // The user list is fetched right away, alongside the save rather than
                        // after it.
                        closeView(true);
                    } else {
                        closeView(false);
                    }
                } else {
                    closeView(false);
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "获取分组信息失败，请重新获取...", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(String s) {
                closeView(false);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "获取分组信息失败，请重新获取...", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The pattern follows SimpleDateFormat rules and uses the device's default locale.
     */
    public String getDateFormatString(Date date, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Reshapes mBumenInfo around the current user's deptId and hcode, then calls addData. If
     * either the stored entry's hcode or the user's hcode is blank, entries returned for deptId
     * are appended with fathercode "99999", and a synthetic top-level entry with code "99999" is
     * inserted at index 0 so they appear as its children. If both hcodes are equal, the entry for
     * hcode is made top-level at index 0, replacing any existing entry with that code, and the
     * synthetic entry goes to index 1. Any other case reloads the helper's list unchanged.
     */
    private void addServerBumen() {
        EaseUser user = RayChatHelper.getInstance().geContact(RayChatHelper.getInstance().getCurrentUsernName());
        if (user != null) {
            String userinfo = user.getUserInfo();
            if (userinfo != null && !"".equals(userinfo)) {
                JSONObject object = JSONObject.parseObject(userinfo);
                if (object != null) {
                    String dept = object.getString("deptId");
                    String hcode = object.getString("hcode");
                    mUpHcode = hcode;
                    BumenDao dao = new BumenDao(getActivity());
                    BumenInfo bumenInfo = dao.getBumenInfo(dept);
                    if (bumenInfo != null) {
                        if (!(bumenInfo.getHcode() != null && !"".equals(bumenInfo.getHcode()) && hcode != null && !"".equals(hcode))) {
                            mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
                            String code = "";
                            List<BumenInfo> list = dao.getBumenInfos(dept);
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    BumenInfo bumen = list.get(i);
                                    // An entry is skipped when its code equals the previous
                                    // entry's code, and also when the list already contains it.
                                    // For example, codes 5, 5, 6 add the first 5 and then 6.
                                    if (code != null && !"".equals(code)) {
                                        if (!code.equals(bumen.getCode())) {
                                            bumen.setFathercode("99999");
                                            if (!mBumenInfo.contains(bumen)) {
                                                mBumenInfo.add(bumen);
                                            }
                                        }
                                    } else {
                                        bumen.setFathercode("99999");
                                        if (!mBumenInfo.contains(bumen)) {
                                            mBumenInfo.add(bumen);
                                        }
                                    }
                                    code = bumen.getCode();
                                }
                                // The synthetic entry is added only when the DAO returned at least
                                // one entry to place under it.
                                BumenInfo info = new BumenInfo();
                                info.setLike(0);
                                info.setFathercode("0");
                                info.setHcode("99999");
                                info.setCode("99999");
                                info.setBumen("下级部门");
                                mBumenInfo.add(0, info);
                            }
                            addData();
                            return;
                        }
                        // Reached only when both hcodes are non-blank, so equals is called on a
                        // non-null value.
                        if (bumenInfo.getHcode().equals(hcode)) {
                            BumenInfo up = dao.getBumenInfo(hcode);
                            if (up != null) {
                                mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
                                up.setFathercode("0");
                                // Stops after the first match, so only one existing entry with
                                // that code is removed before the looked-up entry takes index 0.
                                for (BumenInfo info : mBumenInfo) {
                                    if (info.getCode() != null && !"".equals(info.getCode()) && hcode.equals(info.getCode())) {
                                        mBumenInfo.remove(info);
                                        break;
                                    }
                                }
                                mBumenInfo.add(0, up);
                                String code = "";
                                List<BumenInfo> list = dao.getBumenInfos(dept);
                                if (list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        BumenInfo bumen = list.get(i);
                                        if (code != null && !"".equals(code)) {
                                            if (!code.equals(bumen.getCode())) {
                                                bumen.setFathercode("99999");
                                                if (!mBumenInfo.contains(bumen)) {
                                                    mBumenInfo.add(bumen);
                                                }
                                            }
                                        } else {
                                            bumen.setFathercode("99999");
                                            if (!mBumenInfo.contains(bumen)) {
                                                mBumenInfo.add(bumen);
                                            }
                                        }
                                        code = bumen.getCode();
                                    }
                                    BumenInfo info = new BumenInfo();
                                    info.setLike(0);
                                    info.setFathercode("0");
                                    info.setHcode("99999");
                                    info.setCode("99999");
                                    info.setBumen("下级部门");
                                    mBumenInfo.add(1, info);
                                }
                                addData();
                                return;
                            }
                        }
                    }
                }
            }
        }

        mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
        addData();
    }


    /**
     * Does the same reshaping as addServerBumen but ends in setBumenData. It rebuilds only the
     * header for the top level and does not refresh the contacts.
     */
    private void addBumen() {
        EaseUser user = RayChatHelper.getInstance().geContact(RayChatHelper.getInstance().getCurrentUsernName());
        if (user != null) {
            String userinfo = user.getUserInfo();
            if (userinfo != null && !"".equals(userinfo)) {
                JSONObject object = JSONObject.parseObject(userinfo);
                if (object != null) {
                    String dept = object.getString("deptId");
                    String hcode = object.getString("hcode");
                    mUpHcode = hcode;
                    BumenDao dao = new BumenDao(getActivity());
                    BumenInfo bumenInfo = dao.getBumenInfo(dept);
                    if (bumenInfo != null) {
                        if (!(bumenInfo.getHcode() != null && !"".equals(bumenInfo.getHcode()) && hcode != null && !"".equals(hcode))) {
                            mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
                            String code = "";
                            List<BumenInfo> list = dao.getBumenInfos(dept);
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    BumenInfo bumen = list.get(i);
                                    if (code != null && !"".equals(code)) {
                                        if (!code.equals(bumen.getCode())) {
                                            bumen.setFathercode("99999");
                                            if (!mBumenInfo.contains(bumen)) {
                                                mBumenInfo.add(bumen);
                                            }
                                        }
                                    } else {
                                        bumen.setFathercode("99999");
                                        if (!mBumenInfo.contains(bumen)) {
                                            mBumenInfo.add(bumen);
                                        }
                                    }
                                    code = bumen.getCode();
                                }
                                BumenInfo info = new BumenInfo();
                                info.setLike(0);
                                info.setFathercode("0");
                                info.setHcode("99999");
                                info.setCode("99999");
                                info.setBumen("下级部门");
                                mBumenInfo.add(0, info);
                            }
                            setBumenData();
                            return;
                        }
                        if (bumenInfo.getHcode().equals(hcode)) {
                            BumenInfo up = dao.getBumenInfo(hcode);
                            if (up != null) {
                                mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
                                up.setFathercode("0");
                                for (BumenInfo info : mBumenInfo) {
                                    if (info.getCode() != null && !"".equals(info.getCode()) && hcode.equals(info.getCode())) {
                                        mBumenInfo.remove(info);
                                        break;
                                    }
                                }
                                mBumenInfo.add(0, up);
                                String code = "";
                                List<BumenInfo> list = dao.getBumenInfos(dept);
                                if (list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        BumenInfo bumen = list.get(i);
                                        if (code != null && !"".equals(code)) {
                                            if (!code.equals(bumen.getCode())) {
                                                bumen.setFathercode("99999");
                                                if (!mBumenInfo.contains(bumen)) {
                                                    mBumenInfo.add(bumen);
                                                }
                                            }
                                        } else {
                                            bumen.setFathercode("99999");
                                            if (!mBumenInfo.contains(bumen)) {
                                                mBumenInfo.add(bumen);
                                            }
                                        }
                                        code = bumen.getCode();
                                    }
                                    BumenInfo info = new BumenInfo();
                                    info.setLike(0);
                                    info.setFathercode("0");
                                    info.setHcode("99999");
                                    info.setCode("99999");
                                    info.setBumen("下级部门");
                                    mBumenInfo.add(1, info);
                                }
                                setBumenData();
                                return;
                            }
                        }
                    }
                }
            }
        }

        mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
        setBumenData();
    }

    /**
     * Gives top-level entries like counts from getNotificationOneDeptLike and all others from
     * getNotificationTwoDeptLike, then sorts the whole list by descending like. Collections.sort
     * is stable, so entries with equal likes keep their order.
     */
    private void sortBumenLike() {
        for (int j = 0; j < mBumenInfo.size(); j++) {
            BumenInfo bumen = mBumenInfo.get(j);
            if ("0".equals(bumen.getFathercode())) {
                bumen.setLike(chatModel.getNotificationOneDeptLike(bumen.getCode()));
            }
        }
        for (int k = 0; k < mBumenInfo.size(); k++) {
            BumenInfo bumen = mBumenInfo.get(k);
            if (!"0".equals(bumen.getFathercode())) {
                bumen.setLike(chatModel.getNotificationTwoDeptLike(bumen.getCode()));
            }
        }
        Collections.sort(mBumenInfo, new MyComparatorUtil());
    }

    /**
     * Orders by like, highest first. Likes 3 and 5 give a negative difference and so return 1,
     * which puts 5 ahead of 3.
     */
    class MyComparatorUtil implements Comparator<BumenInfo> {

        @Override
        public int compare(BumenInfo object1, BumenInfo object2) {
            int res = object1.getLike() - object2.getLike() > 0 ? -1 : object1.getLike() - object2.getLike() < 0 ? 1 : 0;
            return res;
        }

    }

    /**
     * Puts "@" first and "#" last, and orders every other sort letter alphabetically. "@" against
     * "A" returns -1, "#" against "B" returns 1, and "C" against "A" is positive.
     */
    class PinyinComparatorUtil implements Comparator<EaseUser> {

        @Override
        public int compare(EaseUser obj1, EaseUser obj2) {
            if (obj1.getSortLetters().equals("@")
                    || obj2.getSortLetters().equals("#")) {
                return -1;
            } else if (obj1.getSortLetters().equals("#")
                    || obj2.getSortLetters().equals("@")) {
                return 1;
            } else {
                return obj1.getSortLetters().compareTo(obj2.getSortLetters());
            }
        }

    }

    /**
     * With no entries, the header stays empty and the no-data view is shown instead.
     */
    private void setBumenData() {
        if (mBumenInfo != null && mBumenInfo.size() > 0) {
            setHeader();
        } else {
            havenodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header is detached before rebuilding and then re-added, so it is never attached twice.
     * The sidebar is hidden while the header lists child entries and shown at a leaf. refresh(1)
     * then refilters contacts for the current mCode.
     */
    private void addData() {
        if (listView.getHeaderViewsCount() > 0 && headerView != null) {
            listView.removeHeaderView(headerView);
        }
        setHeader();
        if (headerViewall.getChildCount() > 0) {
            contactListLayout.setShowSiderBar(false);
        } else {
            contactListLayout.setShowSiderBar(true);
        }
        listView.addHeaderView(headerView);
        refresh(1);
    }

    /**
     * Same sequence as addData, but setbackData first moves the selection one level up.
     */
    private void addData2() {
        if (listView.getHeaderViewsCount() > 0 && headerView != null) {
            listView.removeHeaderView(headerView);
        }
        setbackData();
        if (headerViewall.getChildCount() > 0) {
            contactListLayout.setShowSiderBar(false);
        } else {
            contactListLayout.setShowSiderBar(true);
        }
        listView.addHeaderView(headerView);
        refresh(1);
    }

    /**
     * Same steps as addData, used by backHome after the selection has been cleared, so setHeader
     * shows the top level.
     */
    private void addData3() {
        if (listView.getHeaderViewsCount() > 0 && headerView != null) {
            listView.removeHeaderView(headerView);
        }
        setHeader();
        if (headerViewall.getChildCount() > 0) {
            contactListLayout.setShowSiderBar(false);
        } else {
            contactListLayout.setShowSiderBar(true);
        }
        listView.addHeaderView(headerView);
        refresh(1);
    }

    /**
     * 逐层返回键事件
     */
    public boolean keyback() {
        boolean flag = false;
        if (mCode != null && !mCode.equals("0")) {
            query.getText().clear();
            addData2();
            flag = true;
        }
        return flag;
    }

    /**
     * Walks the tree depth-first from code. Each child is appended followed by its own subtree,
     * and then every entry whose code equals code is appended. For A(1, 0), B(2, 1), C(3, 2),
     * aaAA("1") yields B, C, C, B, A; the repeats do not affect isShow. fathercode links must not
     * form a cycle, or the recursion never ends.
     */
    private void aaAA(String code) {
        for (int j = 0; j < mBumenInfo.size(); j++) {
            if (code.equals(mBumenInfo.get(j).getFathercode())) {
                mBumenInfo2.add(mBumenInfo.get(j));
                aaAA(mBumenInfo.get(j).getCode());
            }
        }
        for (int k = 0; k < mBumenInfo.size(); k++) {
            if (code.equals(mBumenInfo.get(k).getCode())) {
                mBumenInfo2.add(mBumenInfo.get(k));
            }
        }

    }

    /**
     * Tests the user's deptId against every code in the subtree, ignoring case. A null deptId
     * never matches, because equalsIgnoreCase(null) is false.
     */
    private boolean isShow(EaseUser user) {
        boolean flag = false;
        for (BumenInfo bumen : mBumenInfo2) {
            if (bumen.getCode().equalsIgnoreCase(user.getDeptId())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Adds nothing to the superclass's cleanup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
