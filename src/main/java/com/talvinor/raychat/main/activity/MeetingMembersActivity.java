/*
 * Lets the user pick meeting participants from a department tree and a contact list, then opens
 * the video or phone meeting setup screen with the chosen ids. onCreate loads the contact map,
 * builds a sorted list of all contacts and starts a request for preset groups; the reply (or its
 * failure) triggers the first build of the department rows in the list header. Tapping a row
 * enters that department (setHeader plus refresh), the back arrows climb (setbackData) or jump to
 * the top, and department checkboxes fill bumenCodes with the department and its sub-departments.
 * Checks on single people are kept apart in userisCheck and userIsNotCheck, and the confirm button
 * merges all three into the final member list.
 */
package com.talvinor.raychat.main.activity;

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

import org.zoolu.tools.Random;

import weiweiwang.github.search.utils.StringUtils;

/**
 * 创建会议
 *
 */
public class MeetingMembersActivity extends BaseActivity {
    private static final int MEETING_VIDEO_ADD_MEMBERS = 100;
    private static final int MEETING_PHONE_ADD_MEMBERS = 200;
    private TextView history;
    private TextView next;
    private TextView pleaserefresh;
    private TextView havenodata;
    private LinearLayout headerViewall;
    /**
     * list
     **/
    private ListView listView;
    /**
     * People shown for the department now open, rebuilt and sorted by getContactList on every
     * refresh and handed to each new adapter.
     */
    private List<EaseUser> contactList = new ArrayList<EaseUser>();
    /**
     * Copy of contactList taken after each rebuild; an emptied search box restores the adapter
     * from it.
     */
    private List<EaseUser> saveContactList = new ArrayList<EaseUser>();
    /**
     * Every contact that is not blacklisted and not a special entry, sorted by initial letter,
     * used as the search source.
     */
    private List<EaseUser> allList = new ArrayList<EaseUser>();
    /**
     * Adapter
     **/
    private GroupsendAdapter mAdapter;
    /**
     * headerview
     **/
    private View headerView;
    /**
     * Codes of checked departments, each with its sub-departments, added by addBumenCodes; a code
     * can appear more than once, and unchecking removes every copy.
     */
    private List<String> bumenCodes = new ArrayList<>();
    /**
     * Ids of people explicitly unchecked inside a checked department; both lists are passed to the
     * adapter and subtracted or appended when confirming.
     */
    private List<String> userIsNotCheck = new ArrayList<>();
    /**
     * Ids of people checked one by one; on confirm they are appended after the department-derived
     * ids.
     */
    private List<String> userisCheck = new ArrayList<>();
    private EditText search_query;
    private ImageButton search_clear;
    /**
     * back
     **/
    private ImageView back;
    private ImageView iv_id_back_home;
    private ImageView iv_id_back_history;
    /**
     * 首字母
     **/
    private SideBar sidebar;
    /*
     * 部门
	 */
    private TextView currentBumen;
    private TextView tv_current_bumen;
    private TextView tv_sure;
    /**
     * Name, code and father code of the department now open; null (or code "0") means the top
     * level, whose rows have father code "0".
     */
    private String mBumen;
    private String mCode;
    private String mFatherCode;
    /**
     * True when the department being looked at has at least one sub-department, as decided by
     * isBumen; refresh then keeps the empty-list hint hidden.
     */
    private boolean isAllBumen;
    private List<BumenInfo> mBumenInfo;
    /**
     * 预置群组
     */
    private List<XZGroupItem> xzGroupItemList = new ArrayList<>();
    /**
     * Contacts keyed by username, starting with the references from the application's userMap and
     * later extended with preset group members under "groupid#n" keys.
     */
    private Map<String, EaseUser> m = new HashMap<String, EaseUser>();
    /**
     * Picks the target screen on confirm: the video meeting setup when true, the phone one
     * otherwise.
     */
    private boolean isVideoMeeting;

    /**
     * Order matters: views must exist before initHeadView touches havenodata, and allList must be
     * filled before initList builds the adapter from it; the department rows only appear once
     * getData's request ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_add_members);
        // putAll copies the map entries, not the users, so check flags set on these EaseUser
        // objects also show in the application's map; onDestroy resets them for that reason.
        m.putAll(RayChatApplication.getInstance().userMap);
        isVideoMeeting = getIntent().getBooleanExtra("isVideoMeeting", false);
        /* view */
        initView();
        /* headview */
        initHeadView();
        /* 初始化contactlist */
        getAllContactList();
        /* list */
        initList();
        /* 获取预置群组数据 */
        getData();

    }


    /**
     * The header holding the department rows goes in before the adapter is set, so it sits above
     * the contact rows.
     */
    private void initList() {
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }
        setListView();
    }

    /**
     * headview
     */
    private void initHeadView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.cloud_layout, null);
        headerViewall = (LinearLayout) headerView.findViewById(R.id.headerViewall);
        // When no department list is available the "no data" label is shown; setHeader and the
        // other tree methods index this list directly.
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
        next = (TextView) findViewById(R.id.next);
        search_query = (EditText) findViewById(R.id.search_query);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        currentBumen = (TextView) findViewById(R.id.tv_title);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        history = (TextView) findViewById(R.id.tv_history);
        pleaserefresh = (TextView) findViewById(R.id.tv_pleaserefresh);
        havenodata = (TextView) findViewById(R.id.tv_havenodata);
        // Letter taps on the side bar jump to the first contact with that initial; the header
        // count is added because ListView positions include header views, and -1 means no contact
        // has that letter.
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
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
        // Confirm builds the final member id list from checked departments, explicit checks and
        // explicit unchecks.
        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Falls back to the contact database when the map is empty, then adds every preset
                // group member so people chosen through a group can be found by department id.
                if (m.size() <= 0) {
                    UserDao dao = new UserDao(MeetingMembersActivity.this);
                    m = dao.getContactList();
                }
                m = initSendUser(m);
                List<String> listusername = new ArrayList<String>();
                for (EaseUser user : m.values()) {
                    // isShow with null tests against bumenCodes: a person counts when their
                    // department id is among the checked codes, preset group members by hxid and
                    // others by username.
                    if (isShow(user, null)) {
                        if (user.isGroup()) {
                            listusername.add(user.getHxid());
                        } else {
                            listusername.add(user.getUsername());
                        }
                    }
                    // Every flag is cleared whatever the outcome, since these user objects are
                    // shared with the application's map.
                    user.setCheck(false);
                }
                // Explicit unchecks are dropped; the explicit checks are removed and then appended
                // so each appears once, after the department members. Example: department ids [a,
                // b, c], unchecked [b], checked [c, d] gives [a, c, d].
                listusername.removeAll(userIsNotCheck);
                listusername.removeAll(userisCheck);
                listusername.addAll(userisCheck);
                // With nothing selected a toast asks the user to pick members and the screen stays
                // open; otherwise the ids go out as the "members" extra and this screen closes.
                if (listusername.size() > 0) {
                    Intent intent;
                    if (isVideoMeeting) {
                        intent = new Intent(MeetingMembersActivity.this, MeetingVideoCreatedActivity.class);
                    } else {
                        intent = new Intent(MeetingMembersActivity.this, MeetingPhoneCreatedActivity.class);
                    }
                    intent.putStringArrayListExtra("members", (ArrayList<String>) listusername);
                    startActivity(intent);

                    finish();
                } else {
                    Toast.makeText(MeetingMembersActivity.this, "请选择会议成员", Toast.LENGTH_SHORT).show();
                }

            }
        });
        history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingMembersActivity.this, GroupSendHistoryActivity.class);
                startActivity(intent);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MeetingMembersActivity.this.hideSoftKeyboard();
                return false;
            }
        });
        // Text changes switch the list between search mode and department mode before the adapter
        // filter runs.
        search_query.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When characters were deleted the adapter gets the full contact list back first,
                // so the shorter query filters all contacts again instead of the previous narrower
                // result.
                if (before > 0) {
                    mAdapter.setData((ArrayList<EaseUser>) allList);
                }
                // An empty box restores the department's saved list and hides the side bar.
                if (s.length() == 0) {
                    mAdapter.setData1((ArrayList<EaseUser>) saveContactList);
                    sidebar.setVisibility(View.GONE);
                }
                // While searching the department rows are hidden, the clear button and side bar
                // shown and the right padding of the department label widened from 10 to 80.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input is wiped, which fires onTextChanged again with length 0
                // and so returns to department mode.
                if (TextUtils.isEmpty(s.toString().trim())) {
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
        // Going up one level is only possible inside a department; at the top (null or "0") the
        // tap does nothing.
        iv_id_back_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCode != null && !mCode.equals("0")) {
                    addData2();
                }
            }
        });
        // Jumping to the top clears the current department, dims and disables both arrows, and
        // addData3 rebuilds the header from setHeader, which maps the null code to "0".
        iv_id_back_home.setOnClickListener(new View.OnClickListener() {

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

    private void filter(CharSequence str) {
        mAdapter.getFilter().filter(str);
    }

    /**
     * Fills allList from m, loading the contact database first if m is empty; entries under the
     * three special keys and blacklisted usernames are skipped.
     */
    protected void getAllContactList() {
        allList.clear();
        if (m.size() <= 0) {
            UserDao dao = new UserDao(MeetingMembersActivity.this);
            m = dao.getContactList();
        }
        if (m != null) {
            synchronized (m) {
                Iterator<Map.Entry<String, EaseUser>> iterator = m.entrySet().iterator();
                List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
                while (iterator.hasNext()) {
                    Map.Entry<String, EaseUser> entry = iterator.next();
                    if (!entry.getKey().equals("item_new_friends")
                            && !entry.getKey().equals("item_groups")
                            && !entry.getKey().equals("item_chatroom")
                            && !blackList.contains(entry.getKey())) {
                        // 不显示黑名单中的用户
                        EaseUser user = entry.getValue();
                        // Sets each person's initial letter, which the sort below and the side bar
                        // lookup depend on.
                        EaseCommonUtils.setUserInitialLetter(user);
                        allList.add(user);
                    }
                }
            }
            // Sort order: by initial letter, with "#" always last, then by nickname within one
            // letter. Example: B before C before #, and "Bai" before "Bo" under B.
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
        // Hides the keyboard only when the window's soft input mode is not already "hidden" and a
        // view has focus, since the window token comes from the focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Rebuilds the header with one row per department whose father code equals mCode (null becomes
     * "0", the top level). Each row shows name, code, father code, a checkbox reflecting
     * bumenCodes and a round avatar with the first character of the name.
     */
    private void setHeader() {
        headerViewall.removeAllViews();
        if (mCode == null) {
            mCode = "0";
        }
        for (int i = 0; i < mBumenInfo.size(); i++) {
            if (mCode.equals(mBumenInfo.get(i).getFathercode())) {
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
                // Rows whose hcode is "88888" get the light holo background and other non-empty
                // hcodes get white; initGroupList gives this hcode to the preset groups entry.
                if (mBumenInfo.get(i).getHcode() != null && !"".equals(mBumenInfo.get(i).getHcode())) {
                    if ("88888".equals(mBumenInfo.get(i).getHcode())) {
                        bumenLayout.setBackgroundColor(getResources().getColor(
                                R.color.vpi__background_holo_light));
                    } else {
                        bumenLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }

                if (bumenCodes.contains(textView1.getText().toString().trim())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                // The avatar text is the first character of the department name, or empty when the
                // name is null or empty.
                String text = "";
                if (mBumenInfo.get(i).getBumen() != null && !"".equals(mBumenInfo.get(i).getBumen())) {
                    text = mBumenInfo.get(i).getBumen().substring(0, 1);
                }
                deptAvatar.setText(text);

                // Any exception from the pinyin conversion leaves the spelling empty, which falls
                // back to a random number for the colour.
                String cnToSpell = "";
                try {
                    cnToSpell = ToPinYin.getPinYin(text);
                } catch (Exception e) {

                }
                // The colour index comes from the lowercase first pinyin letter's char code minus
                // 97, so "a" gives 0 and "c" gives 99 - 97 = 2; values below 97 are kept, and a
                // negative value leaves the avatar without a colour background.
                int color;
                if (StringUtils.isEmpty(cnToSpell)) {
                    color = Random.nextInt();
                } else {
                    String fLetter = cnToSpell.substring(0, 1).toLowerCase();
                    color = fLetter.charAt(0);
                }
                if (color >= 97) {//a 97  
                    color = color - 97;
                }
                if (color >= 0) {
                    // mutate() gives this row its own drawable state, so setting the colour does
                    // not change the shared circle background used by other rows.
                    final GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
                    drawable.setColor(getResources().getColor(ColorUtil.getColor(color)));
                    deptAvatar.setBackground(drawable);
                }
                headerViewall.addView(v);
                // Checking a row adds its code and all sub-department codes to bumenCodes;
                // unchecking removes them and drops the per-person overrides for people in those
                // departments.
                checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (((CheckBox) v).isChecked() && !bumenCodes.contains(textView1.getText().toString().trim())) {
                            addBumenCodes(textView1.getText().toString().trim());
                        } else if (!((CheckBox) v).isChecked() && bumenCodes.contains(textView1.getText().toString().trim())) {
                            // addBumenCodes appends the codes again before returning them, and
                            // removeAll then deletes every copy, so no duplicate keeps the
                            // department selected.
                            List<String> mm = addBumenCodes(textView1.getText().toString().trim());
                            bumenCodes.removeAll(mm);

                            if (m.size() <= 0) {
                                UserDao dao = new UserDao(MeetingMembersActivity.this);
                                m = dao.getContactList();
                            }
                            // Preset group members are added back to m so their overrides are
                            // found by department id too.
                            m = initSendUser(m);
                            for (EaseUser user : m.values()) {
                                // Passing the list limits the check to the departments just
                                // unchecked; each person loses only one entry, from whichever
                                // override list holds it first.
                                if (isShow(user, mm)) {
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
                // Tapping a row opens that department: it becomes the current level, the back
                // arrows turn active and the header and list are rebuilt.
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
                        // Must run before addData, because refresh reads isAllBumen to decide on
                        // the empty-list hint.
                        if (mCode != null)
                            isAllBumen = isBumen(mCode);
                        addData();
                    }
                });

            }
        }
    }

    /**
     * Returns true when some department lists the given code as its father, i.e. the code has
     * sub-departments; null entries and empty father codes are skipped.
     */
    private boolean isBumen(String current) {
        for (int i = 0; i < mBumenInfo.size(); i++) {
            BumenInfo bumenInfo = mBumenInfo.get(i);
            if (bumenInfo == null) {
                continue;
            }
            if (bumenInfo != null && bumenInfo.getFathercode() != null
                    && !"".equals(bumenInfo.getFathercode())
                    && current.equals(bumenInfo.getFathercode())) {
                return true;
            }
        }
        return false;

    }

    /**
     * Climbs one level: builds rows for the children of mFatherCode, then makes the parent the
     * current department and its father the new mFatherCode. Example: at B (father A, whose father
     * is "0") the rows become A's children, mCode becomes A and mFatherCode "0".
     */
    private void setbackData() {
        headerViewall.removeAllViews();
        String grandFatherCode = null;
        String currentCode = null;
        String currentName = null;
        for (int i = 0; i < mBumenInfo.size(); i++) {
            // Looks up the parent's own entry to get its name and its father, the grandfather
            // code.
            if (mFatherCode.equals(mBumenInfo.get(i).getCode())) {
                grandFatherCode = mBumenInfo.get(i).getFathercode();
                currentName = mBumenInfo.get(i).getBumen();
            }
            // Siblings of the department being left are the rows to show; currentCode is only set
            // when at least one such row exists.
            if (mFatherCode.equals(mBumenInfo.get(i).getFathercode())) {
                currentCode = mFatherCode;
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
                        bumenLayout.setBackgroundColor(getResources().getColor(
                                R.color.vpi__background_holo_light));
                    } else {
                        bumenLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
                if (bumenCodes.contains(textView1.getText().toString().trim())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                String text = "";
                if (mBumenInfo.get(i).getBumen() != null && !"".equals(mBumenInfo.get(i).getBumen())) {
                    text = mBumenInfo.get(i).getBumen().substring(0, 1);
                }
                deptAvatar.setText(text);

                String cnToSpell = "";
                try {
                    cnToSpell = ToPinYin.getPinYin(text);
                } catch (Exception e) {

                }
                int color;
                if (StringUtils.isEmpty(cnToSpell)) {
                    color = Random.nextInt();
                } else {
                    String fLetter = cnToSpell.substring(0, 1).toLowerCase();
                    color = fLetter.charAt(0);
                }
                if (color >= 97) {//a 97
                    color = color - 97;
                }
                if (color >= 0) {
                    final GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
                    drawable.setColor(getResources().getColor(ColorUtil.getColor(color)));
                    deptAvatar.setBackground(drawable);
                }
                headerViewall.addView(v);
                // Same checkbox handling as in setHeader: checking adds the subtree codes,
                // unchecking removes every copy and clears the overrides of people in those
                // departments.
                checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (((CheckBox) v).isChecked() && !bumenCodes.contains(textView1.getText().toString().trim())) {
                            addBumenCodes(textView1.getText().toString().trim());
                        } else if (!((CheckBox) v).isChecked() && bumenCodes.contains(textView1.getText().toString().trim())) {
                            List<String> mm = addBumenCodes(textView1.getText().toString().trim());
                            bumenCodes.removeAll(mm);

                            if (m.size() <= 0) {
                                UserDao dao = new UserDao(MeetingMembersActivity.this);
                                m = dao.getContactList();
                            }
                            m = initSendUser(m);
                            for (EaseUser user : m.values()) {
                                if (isShow(user, mm)) {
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
                // Same row tap as in setHeader: opens the department and rebuilds through addData.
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
                        if (mCode != null)
                            isAllBumen = isBumen(mCode);
                        addData();
                    }
                });

            }
        }
        // m is a field that is never null here, so mFatherCode always moves to the grandfather
        // code, which is null when no department has the parent's code.
        if (m != null) {
            mFatherCode = grandFatherCode;
        }
        // The parent becomes the current level only if it had child rows; its name replaces mBumen
        // when its entry was found.
        if (currentCode != null) {
            mCode = currentCode;
        }
        if (currentName != null) {
            mBumen = currentName;
        }
        // isAllBumen is taken for the new father code, not for the new current code.
        if (mFatherCode != null) {
            isAllBumen = isBumen(mFatherCode);
        }
        // Back at the top ("0") or with no code, both arrows are dimmed and disabled and the
        // department labels hidden; otherwise the labels show the parent's name.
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
            currentBumen.setText(currentName);
            tv_current_bumen.setText(currentName);
        }
    }

    /**
     * Rebuilds the header for the current level and reloads the contacts; the header view is taken
     * out before the rows change and added back after. The side bar shows only when the level has
     * no sub-department rows.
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
     * Same sequence as addData but with the header built by setbackData, for going up one level.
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
     * Same sequence as addData; used after the top-level reset, where setHeader turns the null
     * code into "0".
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
     * Rebuilds the visible list for the current department and decides each person's check mark.
     */
    private void refresh() {
        if (pleaserefresh.getVisibility() != View.GONE) {
            pleaserefresh.setVisibility(View.GONE);
        }
        if (m.size() <= 0) {
            UserDao dao = new UserDao(MeetingMembersActivity.this);
            m = dao.getContactList();
        }
        // Adds the members of the preset group whose id equals mCode, with that id as their
        // department id, so they pass the department filter below.
        m = initAddUser(m);
        Map<String, EaseUser> contacts = new HashMap<>();
        // At the top level nothing is shown: the empty map clears contactList and saveContactList
        // and no new adapter is set.
        if (mCode != null && !mCode.equals("0")) {
            // Inside a checked department everyone is checked unless explicitly unchecked or of
            // type "1"; inside an unchecked one only explicitly checked people not of type "1"
            // are. Preset group members are matched by hxid, others by username.
            if (bumenCodes.contains(mCode)) {
                for (EaseUser user : m.values()) {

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
                            contacts.put(user.getHxid(), user);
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
                            contacts.put(user.getUsername(), user);
                        }
                    }
                }
            } else {

                // Unchecked department: a person is checked only if listed in userisCheck and not
                // of type "1"; everyone else is cleared.
                for (EaseUser user : m.values()) {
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

                            } else
                                user.setCheck(false);
                            contacts.put(user.getHxid(), user);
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

                            } else
                                user.setCheck(false);
                            contacts.put(user.getUsername(), user);
                        }
                    }
                }
            }
            // A new adapter is created over the rebuilt list. With sub-departments the empty hint
            // stays hidden, since the header rows fill the screen; otherwise an empty list shows
            // the hint and hides the side bar.
            getContactList(contacts);
            setListView();
            if (isAllBumen) {
                pleaserefresh.setVisibility(View.GONE);
            } else {
                if (contactList.size() <= 0) {
                    pleaserefresh.setVisibility(View.VISIBLE);
                    sidebar.setVisibility(View.GONE);
                } else
                    pleaserefresh.setVisibility(View.GONE);
            }
        } else {
            getContactList(contacts);
        }
    }

    /**
     * Copies the given contacts into contactList, skipping the special keys and blacklisted
     * usernames, sorts them like getAllContactList and saves a copy for restoring after a search.
     */
    protected void getContactList(Map<String, EaseUser> contacts) {
        contactList.clear();
        if (contacts != null) {
            synchronized (contacts) {
                Iterator<Map.Entry<String, EaseUser>> iterator = contacts.entrySet().iterator();
                List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
                while (iterator.hasNext()) {
                    Map.Entry<String, EaseUser> entry = iterator.next();
                    if (!entry.getKey().equals("item_new_friends")
                            && !entry.getKey().equals("item_groups")
                            && !entry.getKey().equals("item_chatroom")
                            && !blackList.contains(entry.getKey())) {
                        // 不显示黑名单中的用户
                        EaseUser user = entry.getValue();
                        contactList.add(user);
                    }
                }
            }
            // Uses the initial letters already set on the user objects; "#" sorts last and equal
            // letters sort by nickname.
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
        // A new adapter is built each time, over the current contactList, the full allList and
        // both override lists.
        mAdapter = new GroupsendAdapter(MeetingMembersActivity.this, 0, contactList, allList, userisCheck, userIsNotCheck);
        listView.setAdapter(mAdapter);
        // The adapter reports whether the result is empty; the hint and side bar toggle from that
        // and from whether department rows are visible.
        mAdapter.setOnHasnodatalistener(new GroupsendAdapter.Hasnodatalistener() {

            @Override
            public void showNoData(boolean isshow) {
                if (isshow) {
                    // With no visible department rows, an empty result shows the hint only while
                    // searching or when the department list is empty and neither label is already
                    // shown.
                    if (headerViewall.getVisibility() == View.GONE
                            || headerViewall.getChildCount() == 0) {
                        if ((search_query.getText().length() > 0 || contactList.size() == 0) && pleaserefresh.getVisibility() != View.VISIBLE && havenodata.getVisibility() != View.VISIBLE) {
                            pleaserefresh.setVisibility(View.VISIBLE);
                            sidebar.setVisibility(View.GONE);
                        } else {
                            pleaserefresh.setVisibility(View.GONE);
                            sidebar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (pleaserefresh.getVisibility() != View.GONE) {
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


    /**
     * Back closes the screen before the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects a department code and its sub-department codes, appends them all to bumenCodes and
     * returns them; the given code goes last.
     */
    private List<String> addBumenCodes(String codes) {
        List<String> mcodes = new ArrayList<>();
        // First pass: direct children, the departments whose father code equals the given code.
        for (int i = 0; i < mBumenInfo.size(); i++) {
            if (codes.equals(mBumenInfo.get(i).getFathercode())) {
                mcodes.add(mBumenInfo.get(i).getCode());
            }
        }
        // Second pass over all departments: a department is added when its father is already in
        // the growing list at the moment it is reached, so deeper levels are found when their
        // parents come earlier in mBumenInfo.
        for (int j = 0; j < mBumenInfo.size(); j++) {
            for (int k = 0; k < mcodes.size(); k++) {
                if (mcodes.get(k).equals(mBumenInfo.get(j).getFathercode())) {
                    mcodes.add(mBumenInfo.get(j).getCode());
                }
            }
        }
        mcodes.add(codes);
        bumenCodes.addAll(mcodes);
        return mcodes;
    }

    /**
     * True when the person's department id matches, ignoring case, any of the given codes, or any
     * checked code in bumenCodes when list is null.
     */
    private boolean isShow(EaseUser user, List<String> list) {
        List<String> codes;
        if (list == null) {
            codes = bumenCodes;
        } else {
            codes = list;
        }

        for (String bumen : codes) {
            if (bumen.equalsIgnoreCase(user.getDeptId()))
                return true;
        }
        return false;
    }

    private boolean isremove(String user, List<String> list) {
        for (String bumen : list) {
            if (bumen.equalsIgnoreCase(user))
                return true;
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
     * Requests the preset groups of the current user, sending its username as "raydaid".
     */
    private void getData() {
        List<Param> params2 = new ArrayList<>();
        params2.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
        OkHttpManager.getInstance().post(params2, RayChatConstant.URL_GROUP, new OkHttpManager.HttpCallBack() {

            @Override
            public void onResponse(JSONObject jsonResponse) {
                if (jsonResponse != null) {
                    // Only ret 1 with a non-empty "groups" array builds the group list; other
                    // replies and failures just build the normal department rows. A null reply
                    // does neither.
                    int ret = jsonResponse.getInteger("ret");
                    if (ret == 1) {
                        JSONArray groupJsonArray = jsonResponse.getJSONArray("groups");
                        if (groupJsonArray != null && groupJsonArray.size() > 0) {
                            for (int i = 0; i < groupJsonArray.size(); i++) {
                                // Each group and member field is read only when its key is
                                // present, so missing fields stay at the objects' defaults.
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
                            // Adds the groups as departments and then builds the header.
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
     * Turns each preset group into a department under father code "88888" and adds a top-level
     * "预置群组" entry with code and hcode "88888" and father "0" at index 0, so it is the first
     * top-level row; opening it lists the groups.
     */
    private void initGroupList() {
        //初始化预置群组，父部门编码为88888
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
        mBumenInfo.add(0, bumen);
        setHeader();
    }


    /**
     * Adds members of the preset group whose id equals mCode to the given map and returns it; only
     * the first matching group is used because of the break, and nothing happens when mCode is
     * null or empty.
     */
    private Map<String, EaseUser> initAddUser(Map<String, EaseUser> users) {
        for (int i = 0; i < xzGroupItemList.size(); i++) {
            XZGroupItem item = xzGroupItemList.get(i);
            if (mCode != null && !"".equals(mCode)) {
                if (mCode.equals(item.getGroupid())) {
                    List<XZGroupMember> members = item.getMembers();
                    if (members != null && members.size() > 0) {
                        for (int j = 0; j < members.size(); j++) {
                            XZGroupMember member = members.get(j);
                            // Members of a preset group get a made-up key: group id, "#" and
                            // position plus one. For example, group "1000" with three members
                            // gives keys "1000#1", "1000#2" and "1000#3".
                            EaseUser user = new EaseUser(item.getGroupid() + "#" + (j + 1));
                            user.setAvatar(member.getAvatar());
                            user.setNickName(member.getNickName());
                            user.setDept(member.getDept());
                            user.setJob(member.getJob());
                            // Group members are flagged as group entries, carry their id in hxid
                            // and use the group id as department id, so department checks and
                            // refresh treat a group like a department.
                            user.setGroup(true);
                            user.setHxid(member.getRaydaid());
                            user.setDeptId(item.getGroupid());
                            // put replaces any earlier object under the same key, so repeated
                            // calls do not duplicate members but give them new objects.
                            users.put(item.getGroupid() + "#" + (j + 1), user);
                        }
                    }
                    break;
                }
            }
        }
        return users;
    }

    /**
     * Adds members of every preset group to the given map and returns it, with the same keys and
     * fields as initAddUser; used before confirming and when unchecking a department.
     */
    private Map<String, EaseUser> initSendUser(Map<String, EaseUser> users) {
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
                    users.put(item.getGroupid() + "#" + (j + 1), user);
                }
            }
        }
        return users;
    }

    private void startMeetingVideo() {
        Intent intent = new Intent(MeetingMembersActivity.this, MeetingVideoListActivity.class);
        startActivity(intent);
    }

    private void startMeetingPhone() {
        Intent intent = new Intent(MeetingMembersActivity.this, MeetingPhoneListActivity.class);
        startActivity(intent);
    }

    /**
     * Clears the check flag on every user in m, since these objects are shared with the
     * application's map, then empties the department list, the group list and m.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (EaseUser user : m.values()) {
            user.setCheck(false);
        }
        if (mBumenInfo != null && mBumenInfo.size() > 0) {
            mBumenInfo.clear();
        }
        if (xzGroupItemList != null && xzGroupItemList.size() > 0) {
            xzGroupItemList.clear();
        }
        if (m != null && m.size() > 0) {
            m.clear();
        }
    }
}
