/*
 * Lets the user pick where to forward a chat message: an administrative group, a group, or a
 * contact browsed by department. On start it loads contacts into a name-sorted list and builds a
 * department header above the contact list. It also begins a two-step background fetch: group data
 * first, then the group list. The handler chains these fetches and rebuilds each group adapter on
 * the UI thread as results arrive. Clicking a department row drills into it, and the back buttons
 * walk up or reset to the root. All of this shares mCode, mFatherCode and isAllBumen. Choosing any
 * target opens a confirm dialog, which starts ChatActivity with the target and forward_msg_id.
 */
package com.talvinor.raychat.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.XZGroupMember;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.chat.EMClient;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.ChatActivity;
import com.talvinor.raychat.main.adapter.ForwardMessageToContactAdapter;
import com.talvinor.raychat.main.adapter.GroupsAdapter;
import com.talvinor.raychat.main.adapter.XZGroupAdapter;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.widget.ExpandListView;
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
 * 转发，选择转发人 页面
 */
public class ForwardMessageToContactActivity extends BaseActivity implements View.OnClickListener {

    private ImageView friends_iv_back;
    private TextView tv_current_bumen;
    private XZGroupAdapter groupListAdapter;
    private GroupsAdapter groupAdapter;
    private List<BumenInfo> mBumenInfo;
    protected List<XZGroupItem> groupList = new ArrayList<XZGroupItem>();
    protected List<XZGroupItem> xzgroupList = new ArrayList<XZGroupItem>();
    private ExpandListView xzGroupListView;
    private ExpandListView groupListView;
    private ExpandListView frendsListView;
    private com.hyphenate.easeui.widget.SideBar sidebar;
    /**
     * Parent code of the department being shown, read back from the clicked header row;
     * setbackData replaces it with the grandparent code when walking up.
     */
    private String mFatherCode;
    /**
     * Display name of the current department, shown in tv_current_bumen.
     */
    private String mBumen;
    /**
     * Code of the department whose children and members are shown. A null value is turned into "0"
     * by setHeader, and "0" is treated as the root level.
     */
    private String mCode;
    private ImageView iv_id_back_home;
    private ImageView iv_id_back_history;
    private View headerView;
    private EditText search_query;
    /**
     * Contacts keyed by username, copied from the application's userMap in onCreate. refresh and
     * getAllContactList reload it from UserDao when it is empty.
     */
    private Map<String, EaseUser> m = new HashMap<String, EaseUser>();
    private ImageButton search_clear;
    private LinearLayout search_ll_layout;
    /**
     * True when the current department still has child departments. refresh then hides the "please
     * refresh" hint even if the department has no direct members.
     */
    private boolean isAllBumen;
    private TextView pleaserefresh;
    private TextView havenodata;
    private LinearLayout headerViewall;

    /**
     * Members of the current department, filtered and sorted by getContactList; this list is given
     * to the friends adapter.
     */
    private java.util.List<EaseUser> contactList = new ArrayList<EaseUser>();
    /**
     * Snapshot of contactList taken after each sort, restored into the adapter when the search
     * text becomes empty.
     */
    private java.util.List<EaseUser> saveContactList = new ArrayList<EaseUser>();
    private ForwardMessageToContactAdapter mAdapter;
    /**
     * Every non-blacklisted contact with its initial letter set. The adapter searches this list
     * while the user types.
     */
    private List<EaseUser> allList = new ArrayList<EaseUser>();
    /**
     * Department codes collected by aaAA; refresh checks mCode against this list.
     */
    private List<String> bumenCodes = new ArrayList<>();
    private LinearLayout ll_xz_group_layout;
    private LinearLayout ll_group_layout;
    private LinearLayout ll_friends_layout;
    private ImageView iv_xz_group;
    private ImageView iv_group;
    private ImageView iv_friends;
    /**
     * Group chosen in the last showForwardDialog call, read again by the confirm button.
     */
    private XZGroupItem item;
    /**
     * Contact chosen in the last showForwardDialog call, read again by the confirm button.
     */
    private EaseUser user;
    /**
     * Target kinds passed to showForwardDialog. They decide which extras are put on the
     * ChatActivity intent.
     */
    private static final int SEND_XZGROUP = 0x1;
    private static final int SEND_GROUP = 0x2;
    private static final int SEND_FRIENDS = 0x3;
    /**
     * Id of the message to forward, taken from the starting intent and passed on unchanged to
     * ChatActivity.
     */
    private String forward_msg_id;

    /**
     * 刷新Group消息
     */
    public static final int REFRESH_GROUP = 0;
    /**
     * 刷新xzGroup消息
     */
    public static final int REFRESH_GROUP_LIST = 1;
    /**
     * 重新加载Group消息
     */
    public static final int RELOAD_GROUP = 2;
    /**
     * 重新加载xzGroup消息
     */
    public static final int RELOAD_GROUP_LIST = 3;
    /**
     * 重新加载Friends消息
     */
    public static final int RELOAD_FRIENDS_LIST = 4;
    
    /**
     * Drives the two-step group fetch. A REFRESH_* message arrives when a RefreshThread request
     * has answered, and a RELOAD_* message starts the next RefreshThread. The order is:
     * REFRESH_GROUP reply, then RELOAD_GROUP_LIST, then REFRESH_GROUP_LIST reply, then
     * RELOAD_FRIENDS_LIST.
     */
    Handler handler = new Handler() {
        
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			// The group-data reply is in, so queue the group-list fetch first and then show
			// groupList.
			case REFRESH_GROUP:
				sendEmptyMessage(RELOAD_GROUP_LIST);
				refreshGroup();
				break;
			// The group-list reply is in; queue the next step and show xzgroupList.
			case REFRESH_GROUP_LIST:
				sendEmptyMessage(RELOAD_FRIENDS_LIST);
				refreshGroupList();
				break;
			// Each reload runs the network request on a new thread so that the UI thread is not
			// blocked.
			case RELOAD_GROUP:
				RefreshThread rtGroup = new RefreshThread(REFRESH_GROUP);
		        Thread tGroup = new Thread(rtGroup);
		        tGroup.start();
				break;
			case RELOAD_GROUP_LIST:
				RefreshThread rtGroupList = new RefreshThread(REFRESH_GROUP_LIST);
		        Thread tGroupList = new Thread(rtGroupList);
		        tGroupList.start();
				break;
			}
        }
    };

    /**
     * Builds a fresh adapter over groupList rather than reusing the old one. The item click
     * listener reads groupAdapter, so it always sees the adapter now set on the view.
     */
    private void refreshGroup(){
    	groupAdapter = new GroupsAdapter(ForwardMessageToContactActivity.this,
                groupList);
        groupListView.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();
    }
    
    /**
     * Same as refreshGroup, but for xzgroupList and the view that lists administrative groups.
     */
    private void refreshGroupList(){
    	groupListAdapter = new XZGroupAdapter(ForwardMessageToContactActivity.this, xzgroupList);
        xzGroupListView.setAdapter(groupListAdapter);
        groupListAdapter.notifyDataSetChanged();
    }
    
    /**
     * The order of these steps matters. The contact map must be filled before getAllContactList
     * reads it, and the views must exist before initHeadView touches havenodata. The header and
     * allList must be ready before initList attaches the header and adapter, and initContent only
     * starts the background fetch.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_forward_message_to_contact);
        // Copies all entries, so later clears on m in onDestroy empty this map rather than the
        // application's.
        m.putAll(RayChatApplication.getInstance().userMap);
        initIntent();
        initView();
        initHeadView();
        getAllContactList();
        initList();
        initContent();
    }

    /**
     * Reads the id of the message being forwarded; it is null if the caller did not supply it.
     */
    private void initIntent(){
    	Intent intent = getIntent();
        forward_msg_id = intent.getStringExtra("forward_msg_id");
    }
    
    /**
     * The header must be added before setListView sets the adapter, because list header views are
     * normally added before the adapter.
     */
    private void initList() {
        if (headerView != null)
            frendsListView.addHeaderView(headerView);
        setListView();
    }

    /**
     * Inflates the department header and fills it with the top-level departments using the
     * department list from RayChatHelper. The "no data" notice is shown when that list is null.
     */
    private void initHeadView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.cloud_layout, null);
        headerViewall = (LinearLayout) headerView.findViewById(R.id.headerViewall);
        mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
        if (mBumenInfo == null) {
            havenodata.setVisibility(View.VISIBLE);
        }
        setHeader();
    }

    /**
     * Creates a new adapter over contactList and allList each time it is called, so refresh can
     * switch department without touching the old adapter.
     */
    private void setListView() {
        mAdapter = new ForwardMessageToContactAdapter(this, 0, contactList, allList);
        frendsListView.setAdapter(mAdapter);
        // The adapter calls this when its filter result is empty or not. The "please refresh" hint
        // can only appear when the department header shows nothing and the current department has
        // no members.
        mAdapter.setOnHasnodatalistener(new ForwardMessageToContactAdapter.Hasnodatalistener() {
            @Override
            public void showNoData(boolean isshow) {
                if (isshow) {
                    // Header is hidden (during a search) or has no rows. The hint is toggled: it
                    // is shown if neither notice is visible, and otherwise hidden, so it never
                    // stacks on the "no data" notice.
                    if (headerViewall.getVisibility() == View.GONE || headerViewall.getChildCount() == 0) {
                        if (contactList.size() == 0) {
                            if (pleaserefresh.getVisibility() != View.VISIBLE && havenodata.getVisibility() != View.VISIBLE) {
                                pleaserefresh.setVisibility(View.VISIBLE);
                            } else {
                                pleaserefresh.setVisibility(View.GONE);
                            }
                        } else {
                            pleaserefresh.setVisibility(View.GONE);
                        }
                    } else {
                        if (pleaserefresh.getVisibility() != View.GONE) {
                            pleaserefresh.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (pleaserefresh.getVisibility() != View.GONE) {
                        pleaserefresh.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the header with one row for each department whose father code equals mCode. The
     * department hierarchy is a flat list where each BumenInfo points to its parent by code, and
     * "0" marks the top level.
     */
    private void setHeader() {
        headerViewall.removeAllViews();
        // A null code means the root; for example, after the home button clears mCode it becomes
        // "0" here, so top-level departments with father code "0" are listed.
        if (mCode == null) {
            mCode = "0";
        }
        for (int i = 0; i < mBumenInfo.size(); i++) {
            if (mCode.equals(mBumenInfo.get(i).getFathercode())) {
                // Each row keeps the department's name, code and father code in its own TextViews.
                // The click handler reads them back from these views, not from the list.
                View v = LayoutInflater.from(ForwardMessageToContactActivity.this).inflate(R.layout.bumen_item, frendsListView, false);
                final TextView textView = (TextView) v.findViewById(R.id.bumen_name);
                final TextView textView1 = (TextView) v.findViewById(R.id.code);
                final TextView textVIew2 = (TextView) v.findViewById(R.id.tv_pcode);
                TextView deptAvatar=v.findViewById(R.id.tv_dept_avatar);
                CheckBox  group_check=v.findViewById(R.id.cb_check);
                group_check.setVisibility(View.GONE);
                textView.setText(mBumenInfo.get(i).getBumen());
                textView1.setText(mBumenInfo.get(i).getCode());
                textVIew2.setText(mBumenInfo.get(i).getFathercode());
                // The avatar text is the department name's first character, or empty when the name
                // is null or empty.
                String name= "";
                if(mBumenInfo.get(i).getBumen()!=null&&!"".equals(mBumenInfo.get(i).getBumen())){
                    name=mBumenInfo.get(i).getBumen().substring(0,1);
                }
                deptAvatar.setText(name);
                String firstLetter = "";
                try {
                    firstLetter = ToPinYin.getPinYin(name);
                } catch (Exception e) {

                }
                // Picks a colour index from the first letter of the pinyin. If no letter comes
                // back, a value from Random.nextInt is used instead; conversion exceptions are
                // ignored and leave the letter empty.
                int mTmpCode=0;
                if (StringUtils.isEmpty(firstLetter)) {
                    mTmpCode = Random.nextInt();
                } else {
                    char c = firstLetter.substring(0, 1).toLowerCase().charAt(0);
                    mTmpCode = c;
                }
                // Letters are shifted to start at zero, e.g. 'c' (99) becomes 2. A character below
                // 'a', such as a digit, keeps its char value.
                if (mTmpCode >= 'a')
                    mTmpCode = mTmpCode - 'a';
                // Only non-negative codes are coloured. mutate() gives this avatar its own
                // drawable, so setting the colour does not change the shared resource used by
                // other rows.
                if (mTmpCode >= 0) {
                    GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
                    gradientDrawable.setColor(getResources().getColor(ColorUtil.getColor(mTmpCode)));
                    deptAvatar.setBackground(gradientDrawable);
                }
                headerViewall.addView(v);
                // Drilling down: the clicked department becomes current, both back buttons are
                // enabled, and the header and contact list are rebuilt for it.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBumen = textView.getText().toString().trim();
                        mCode = textView1.getText().toString().trim();
                        mFatherCode = textVIew2.getText().toString().trim();
                        tv_current_bumen.setVisibility(View.VISIBLE);
                        tv_current_bumen.setText(mBumen);
                        iv_id_back_history.setClickable(true);
                        iv_id_back_home.setClickable(true);
                        iv_id_back_history.setAlpha((float) 1);
                        iv_id_back_home.setAlpha((float) 1);
                        // Records whether the clicked department still has children; refresh uses
                        // this to decide on the hint.
                        if (mCode != null) {
                            isAllBumen = isBumen(mCode);  //判断已点击部门下是否还有子部门
                        }
                        addData();
                    }
                });
            }
        }

    }

    /**
     * Returns true as soon as any department with a non-empty father code names current as its
     * parent. For example, isBumen("12") is true if some entry has father code "12", and false for
     * a leaf department.
     */
    private boolean isBumen(String current) {
        boolean ididBastBumen = false;
        for (int i = 0; i < mBumenInfo.size(); i++) {
            BumenInfo bumenInfo = mBumenInfo.get(i);
            if (bumenInfo != null) {
                if (bumenInfo.getFathercode() != null && !"".equals(bumenInfo.getFathercode())) {
                    if (current.equals(bumenInfo.getFathercode())) {
                        ididBastBumen = true;
                        return ididBastBumen;
                    }
                }
            }
        }
        return ididBastBumen;
    }

    /**
     * Moves up one level. The header is rebuilt with the children of mFatherCode, which are the
     * current department and its siblings. mCode then becomes mFatherCode, and mFatherCode becomes
     * that department's own parent.
     */
    private void setbackData() {
        headerViewall.removeAllViews();
        // These locals hold the grandparent code (m, which shadows the contact map field here),
        // the new current code (n) and the new current name (j).
        String m = null;
        String n = null;
        String j = null;
        for (int i = 0; i < mBumenInfo.size(); i++) {
            // The entry whose code is mFatherCode is the parent; its father code and name become
            // the new state after the loop.
            if (mFatherCode.equals(mBumenInfo.get(i).getCode())) {
                m = mBumenInfo.get(i).getFathercode();
                j = mBumenInfo.get(i).getBumen();
            }
            // Rows are added for every child of mFatherCode. n is set only when at least one child
            // exists, so mCode stays unchanged if none are found.
            if (mFatherCode.equals(mBumenInfo.get(i).getFathercode())) {
                n = mFatherCode;
                View v = LayoutInflater.from(ForwardMessageToContactActivity.this).inflate(R.layout.bumen_item, frendsListView, false);
                final TextView textView = (TextView) v.findViewById(R.id.bumen_name);
                final TextView textView1 = (TextView) v.findViewById(R.id.code);
                final TextView textVIew2 = (TextView) v.findViewById(R.id.tv_pcode);
                TextView deptAvatar=v.findViewById(R.id.tv_dept_avatar);
                CheckBox  group_check=v.findViewById(R.id.cb_check);
                group_check.setVisibility(View.GONE);
                textView.setText(mBumenInfo.get(i).getBumen());
                textView1.setText(mBumenInfo.get(i).getCode());
                textVIew2.setText(mBumenInfo.get(i).getFathercode());
                String name= "";
                if(mBumenInfo.get(i).getBumen()!=null&&!"".equals(mBumenInfo.get(i).getBumen())){
                    name=mBumenInfo.get(i).getBumen().substring(0,1);
                }
                deptAvatar.setText(name);
                String firstLetter = "";
                try {
                    firstLetter = ToPinYin.getPinYin(name);
                } catch (Exception e) {

                }
                int mTmpCode=0;
                if (StringUtils.isEmpty(firstLetter)) {
                    mTmpCode = Random.nextInt();
                } else {
                    char c = firstLetter.substring(0, 1).toLowerCase().charAt(0);
                    mTmpCode = c;
                }
                if (mTmpCode >= 'a')
                    mTmpCode = mTmpCode - 'a';
                if (mTmpCode >= 0) {
                    GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_text_picture_circle).mutate();
                    gradientDrawable.setColor(getResources().getColor(ColorUtil.getColor(mTmpCode)));
                    deptAvatar.setBackground(gradientDrawable);
                }
                headerViewall.addView(v);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBumen = textView.getText().toString().trim();
                        mCode = textView1.getText().toString().trim();
                        mFatherCode = textVIew2.getText().toString().trim();
                        tv_current_bumen.setVisibility(View.VISIBLE);
                        tv_current_bumen.setText(mBumen);
                        iv_id_back_history.setClickable(true);
                        iv_id_back_home.setClickable(true);
                        iv_id_back_history.setAlpha((float) 1);
                        iv_id_back_home.setAlpha((float) 1);
                        if (mCode != null) {
                            isAllBumen = isBumen(mCode);  //判断已点击部门下是否还有子部门
                        }
                        addData();
                    }
                });
            }

        }
        // Worked case: current "12" has father "1", and "1" has father "0". Afterwards mFatherCode
        // is "0" and mCode is "1". When mFatherCode is already "0" and no entry has code "0",
        // mFatherCode stays "0" and mCode becomes "0".
        if (m != null) {
            mFatherCode = m;
        }
        if (n != null) {
            mCode = n;
        }
        if (j != null) {
            mBumen = j;
        }
        // Note that this asks whether the new father code has children, not the new current
        // department.
        if (mFatherCode != null) {
            isAllBumen = isBumen(mFatherCode);
        }

        // Back at the root (or with no code), both back buttons are dimmed and disabled and the
        // department title is hidden.
        if ( (mCode)!=null&&mCode.equals("0")) {
            iv_id_back_history.setClickable(false);
            iv_id_back_home.setClickable(false);
            iv_id_back_history.setAlpha((float) 0.2);
            iv_id_back_home.setAlpha((float) 0.2);
            tv_current_bumen.setVisibility(View.GONE);

        } else if ((mCode == null)) {
            iv_id_back_history.setClickable(false);
            iv_id_back_home.setClickable(false);
            iv_id_back_history.setAlpha((float) 0.2);
            iv_id_back_home.setAlpha((float) 0.2);
            tv_current_bumen.setVisibility(View.GONE);

        } else {
            tv_current_bumen.setText(j);
        }
    }


    /**
     * Drill-down path. The header view is taken off the list before it is rebuilt and added back
     * afterwards, so the list keeps one header, which the friends click handler's position - 1
     * relies on.
     */
    private void addData() {
        if (frendsListView.getHeaderViewsCount() > 0 && headerView != null) {
            frendsListView.removeHeaderView(headerView);
        }
        setHeader();
        frendsListView.addHeaderView(headerView);
        refresh();
    }


    /**
     * Same header swap as addData, but it goes up one level through setbackData.
     */
    private void addData2() {
        if (frendsListView.getHeaderViewsCount() > 0 && headerView != null) {
            frendsListView.removeHeaderView(headerView);
        }
        setbackData();
        frendsListView.addHeaderView(headerView);
        refresh();
    }

    /**
     * Same as addData; used by the home button after mCode has been cleared, so setHeader shows
     * the root departments.
     */
    private void addData3() {
        if (frendsListView.getHeaderViewsCount() > 0 && headerView != null) {
            frendsListView.removeHeaderView(headerView);
        }
        setHeader();
        frendsListView.addHeaderView(headerView);
        refresh();
    }

    /**
     * Reloads the contact list for the current department and decides whether to show the "please
     * refresh" hint.
     */
    private void refresh() {
        if (pleaserefresh.getVisibility() != View.GONE) {
            pleaserefresh.setVisibility(View.GONE);
        }
        // If the map is empty (for example after onDestroy-style clearing or an empty userMap),
        // contacts are reloaded from the local database.
        if (m.size() <= 0) {
            UserDao dao = new UserDao(this);
            m = dao.getContactList();
        }
        // n collects the users whose department id equals mCode, keyed by username; users without
        // a department id are skipped.
        Map<String, EaseUser> n = new HashMap<>();
        if (mCode != null && !mCode.equals("0")) {
            if (bumenCodes.contains(mCode)) {
                for (EaseUser user : m.values()) {
                    if (mCode == null || user.getDeptId() == null) {
                        continue;
                    }
                    if (user.getDeptId().equals(mCode)) {
                        n.put(user.getUsername(), user);
                    }
                }
            } else {
                for (EaseUser user : m.values()) {
                    if (mCode == null || user.getDeptId() == null) {
                        continue;
                    }
                    if (user.getDeptId().equals(mCode)) {
                        n.put(user.getUsername(), user);
                    }
                }
            }
            // A fresh adapter is set because contactList has just been rebuilt for another
            // department.
            getContactList(n);
            setListView();
            // The hint appears only for a leaf department with no members. A department with
            // children shows its sub-department rows instead.
            if (isAllBumen) {
                pleaserefresh.setVisibility(View.GONE);
            } else {
                if (contactList.size() <= 0) {
                    pleaserefresh.setVisibility(View.VISIBLE);
                } else {
                    pleaserefresh.setVisibility(View.GONE);
                }
            }
        } else {
            // At the root n is empty, so this only empties contactList and saveContactList; the
            // adapter is not replaced.
            getContactList(n);
        }
    }

    /**
     * 保存检索到的数据
     */
    protected void getContactList(Map<String, EaseUser> n) {
        // Cleared first, so a null map leaves the list empty, while saveContactList keeps its old
        // contents.
        contactList.clear();
        if (n != null) {
            synchronized (n) {
                Iterator<Map.Entry<String, EaseUser>> iterator = n.entrySet().iterator();
                List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
                while (iterator.hasNext()) {
                    Map.Entry<String, EaseUser> entry = iterator.next();
                    // Skips the three placeholder keys and any username on the chat SDK's
                    // blacklist.
                    if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups")
                            && !entry.getKey().equals("item_chatroom") && !blackList.contains(entry.getKey())) {
                        EaseUser user = entry.getValue();
                        contactList.add(user);
                    }
                }
            }
            // Sorts by initial letter, with "#" after all letters; users with the same letter are
            // ordered by nickname. For example, "#" against "A" returns 1, so "#" goes later, and
            // two "B" users compare by nickname.
            Collections.sort(contactList, new Comparator<EaseUser>() {

                @Override
                public int compare(EaseUser lhs, EaseUser rhs) {
                    return (lhs.getInitialLetter().equals(rhs.getInitialLetter())) ? lhs
                            .getNickName().compareTo(rhs.getNickName())
                            : "#".equals(lhs.getInitialLetter()) ? 1 : "#".equals(rhs
                            .getInitialLetter()) ? -1 : lhs.getInitialLetter()
                            .compareTo(rhs.getInitialLetter());
                }
            });
            // The snapshot is taken after sorting, so an empty search restores the sorted order.
            saveContactList.clear();
            saveContactList.addAll(contactList);

        }
    }


    /**
     * 保存所有联系人数据
     */
    protected void getAllContactList() {
        // Same filtering and sorting as getContactList, but over every contact in m; initial
        // letters are computed here before the sort reads them.
        allList.clear();
        if (m.size() <= 0) {
            UserDao dao = new UserDao(this);
            m = dao.getContactList();
        }
        if (m != null) {
            synchronized (m) {
                Iterator<Map.Entry<String, EaseUser>> iterator = m.entrySet().iterator();
                List<String> blackList = EMClient.getInstance().contactManager()
                        .getBlackListUsernames();
                while (iterator.hasNext()) {
                    Map.Entry<String, EaseUser> entry = iterator.next();
                    if ((!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups")
                            && !entry.getKey().equals("item_chatroom") && !blackList.contains(entry.getKey()))) {
                        EaseUser user = entry.getValue();
                        // Sets the user's initial letter, which both comparators and the sidebar
                        // lookup depend on.
                        EaseCommonUtils.setUserInitialLetter(user);
                        allList.add(user);
                    }
                }
            }
            Collections.sort(allList, new Comparator<EaseUser>() {
                @Override
                public int compare(EaseUser lhs, EaseUser rhs) {
                    return (lhs.getInitialLetter().equals(rhs.getInitialLetter())) ? lhs
                            .getNickName().compareTo(rhs.getNickName())
                            : "#".equals(lhs.getInitialLetter()) ? 1 : "#".equals(rhs
                            .getInitialLetter()) ? -1 : lhs.getInitialLetter()
                            .compareTo(rhs.getInitialLetter());
                }

            });
        }
    }

    /**
     * 返回键关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page and then still passes the key to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private List<String> aaAA(String m) {
        List<String> mcodes = new ArrayList<>();
        for (int i = 0; i < mBumenInfo.size(); i++) {
            if (m.equals(mBumenInfo.get(i).getFathercode())) {
                mcodes.add(mBumenInfo.get(i).getCode());
                aaAA(mBumenInfo.get(i).getCode());
            }
        }
        mcodes.add(m);
        bumenCodes.addAll(mcodes);
        return mcodes;
    }

    private boolean isShow(EaseUser user, List<String> m) {
        boolean isShow = false;
        if (m == null) {
            m = bumenCodes;
        }
        for (String bumen : m) {
            if (bumen.equalsIgnoreCase(user.getDeptId())) {
                isShow = true;
                break;
            } else {
                isShow = false;
            }
        }
        if (isShow) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isremove(String user, List<String> list) {
        boolean isShow = false;

        for (String bumen : list) {
            if (bumen.equalsIgnoreCase(user)) {
                isShow = true;
                break;
            } else {
                isShow = false;
            }
        }
        if (isShow) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the views, gives both group lists their first (empty) adapters, and wires up the
     * section toggles, item clicks, search box and department navigation buttons.
     */
    private void initView() {
        friends_iv_back = (ImageView) findViewById(R.id.friends_iv_back);
        xzGroupListView = (ExpandListView) findViewById(R.id.xzGroupListView);
        groupListView = (ExpandListView) findViewById(R.id.groupListView);
        frendsListView = (ExpandListView) findViewById(R.id.frendsListView);
        friends_iv_back.setOnClickListener(this);
        iv_id_back_home = (ImageView) findViewById(R.id.iv_id_back_home);
        iv_id_back_history = (ImageView) findViewById(R.id.iv_id_back_history);
        tv_current_bumen = (TextView) findViewById(R.id.tv_current_bumen);
        search_query = (EditText) findViewById(R.id.search_query);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        search_ll_layout = (LinearLayout) findViewById(R.id.search_ll_layout);

        // Adapters are created here only if absent; the handler later replaces them once data
        // arrives.
        if (groupAdapter == null)
            groupAdapter = new GroupsAdapter(ForwardMessageToContactActivity.this, groupList);
        groupListView.setAdapter(groupAdapter);
        if (groupListAdapter == null)
            groupListAdapter = new XZGroupAdapter(ForwardMessageToContactActivity.this, xzgroupList);
        xzGroupListView.setAdapter(groupListAdapter);

        sidebar = (com.hyphenate.easeui.widget.SideBar) findViewById(R.id.content_sidebar);
        pleaserefresh = (TextView) findViewById(R.id.tv_pleaserefresh);
        havenodata = (TextView) findViewById(R.id.tv_havenodata);
        sidebar.setOnTouchingLetterChangedListener(new com.hyphenate.easeui.widget.SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first contact under the touched letter. The header count is added
                // because adapter positions do not include header rows, and -1 means no contact
                // has that letter.
                int position = mAdapter.getPositionForSelection(s.charAt(0));
                if (position != -1) {
                    frendsListView.setSelection(position + frendsListView.getHeaderViewsCount());
                }
            }
        });

        ll_xz_group_layout = (LinearLayout) findViewById(R.id.ll_xz_group_layout);
        ll_group_layout = (LinearLayout) findViewById(R.id.ll_group_layout);
        ll_friends_layout = (LinearLayout) findViewById(R.id.ll_friends_layout);
        iv_xz_group = (ImageView) findViewById(R.id.iv_xz_group);
        iv_group = (ImageView) findViewById(R.id.iv_group);
        iv_friends = (ImageView) findViewById(R.id.iv_friends);
        // The three sections behave like an accordion: opening one collapses the other two, and
        // the search bar is hidden unless the contacts section is open.
        ll_xz_group_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xzGroupListView.getVisibility() == View.VISIBLE) {
                    xzGroupListView.setVisibility(View.GONE);
                    iv_xz_group.setImageResource(R.drawable.icon_up);
                } else {
                    xzGroupListView.setVisibility(View.VISIBLE);
                    iv_xz_group.setImageResource(R.drawable.icon_down);
                    groupListView.setVisibility(View.GONE);
                    iv_group.setImageResource(R.drawable.icon_up);
                    frendsListView.setVisibility(View.GONE);
                    iv_friends.setImageResource(R.drawable.icon_up);
                    search_ll_layout.setVisibility(View.GONE);
                }
            }
        });
        ll_group_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupListView.getVisibility() == View.VISIBLE) {
                    groupListView.setVisibility(View.GONE);
                    iv_group.setImageResource(R.drawable.icon_up);
                } else {
                    groupListView.setVisibility(View.VISIBLE);
                    iv_group.setImageResource(R.drawable.icon_down);
                    xzGroupListView.setVisibility(View.GONE);
                    iv_xz_group.setImageResource(R.drawable.icon_up);
                    frendsListView.setVisibility(View.GONE);
                    iv_friends.setImageResource(R.drawable.icon_up);
                    search_ll_layout.setVisibility(View.GONE);
                }
            }
        });

        // Only the contacts section shows the search bar, since search filters contacts only.
        ll_friends_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (frendsListView.getVisibility() == View.VISIBLE) {
                    frendsListView.setVisibility(View.GONE);
                    iv_friends.setImageResource(R.drawable.icon_up);
                    search_ll_layout.setVisibility(View.GONE);
                } else {
                    frendsListView.setVisibility(View.VISIBLE);
                    iv_friends.setImageResource(R.drawable.icon_down);
                    search_ll_layout.setVisibility(View.VISIBLE);
                    xzGroupListView.setVisibility(View.GONE);
                    iv_xz_group.setImageResource(R.drawable.icon_up);
                    groupListView.setVisibility(View.GONE);
                    iv_group.setImageResource(R.drawable.icon_up);
                }
            }
        });

        // A tap on an administrative group asks for confirmation before forwarding there.
        xzGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				XZGroupItem object = (XZGroupItem)groupListAdapter.getItem(position);
                if (object != null) {
                    showForwardDialog(object, SEND_XZGROUP);
                }
			}});

        
        // A tap on a group from the group-and-members list asks for confirmation before forwarding
        // there.
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				XZGroupItem object = (XZGroupItem)groupAdapter.getItem(position);
                if (object != null) {
                    showForwardDialog(object, SEND_GROUP);
                }
			}});

        
        frendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one for the single department header view so the position maps onto
				// adapter data.
				EaseUser user = mAdapter.getItem(position - 1);
	            if (user != null) {
	            	// Users with no type are ignored silently; type "1" marks users who cannot
	            	// receive forwards and gets a toast instead of the dialog.
	            	if (user.getType() == null || "".equals(user.getType())){
	            		return;
	            	}
	            	if (!"1".equals(user.getType())) { //不是非锐信用户，开启转发
	                    showForwardDialog(user, SEND_FRIENDS);
	            	}else {
	            		Toast.makeText(ForwardMessageToContactActivity.this, user.getNickName()+"非锐信用户，不能转发", Toast.LENGTH_SHORT).show();
	            	}
	            }
	        }
		});
        
        search_query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //人员检索
                if (before > 0) {
                    // When characters were deleted, the adapter's data is reset to all contacts
                    // before filtering again, so a shorter query can match users a longer one had
                    // excluded.
                    mAdapter.setData((ArrayList) allList);

                }
                // An empty query restores the current department's members instead of all
                // contacts.
                if (s.length() == 0) {
                    mAdapter.setData1((ArrayList) saveContactList);
                }

                // While searching, the department header is hidden and the clear button shown; the
                // right padding of the title makes room for that button.
                if (s.length() > 0) {
                    headerViewall.setVisibility(View.GONE);
                    search_clear.setVisibility(View.VISIBLE);
                    tv_current_bumen.setPadding(5, 5, 80, 5);
                } else {
                    headerViewall.setVisibility(View.VISIBLE);
                    search_clear.setVisibility(View.INVISIBLE);
                    tv_current_bumen.setPadding(5, 5, 10, 5);
                }
                // Runs the adapter's filter on every change, including the empty query.
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is only whitespace is cleared, which triggers onTextChanged again with
                // an empty query.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    pleaserefresh.setVisibility(View.GONE);
                    search_query.getText().clear();
                }
            }
        });

        search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through the watcher, which restores the department list
                // and header.
                search_query.getText().clear();
                pleaserefresh.setVisibility(View.GONE);
                hideSoftKeyboard();

            }
        });

        iv_id_back_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going up is ignored at the root, where mCode is "0".
                if (mCode != null && !mCode.equals("0")) {
                    addData2();
                }
            }
        });

        // Returns to the root: clears all department state, disables both back buttons, and
        // rebuilds the header, where setHeader turns the null code into "0".
        iv_id_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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

    /**
     * Starts only the first fetch; the handler chains the group-list fetch after it answers.
     */
    private void initContent() {
    	RefreshThread rtGroup = new RefreshThread(REFRESH_GROUP);
        Thread tGroup = new Thread(rtGroup);
        tGroup.start();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friends_iv_back:
                finish();
                break;
        }
    }
    
    /**
     * Remembers the target in item or user and shows a confirm dialog naming it. On confirm it
     * closes the chat screen that may already be open and opens ChatActivity for the target with
     * the message id to forward. Then this page finishes.
     */
    private void showForwardDialog(Object object, final int type) {
        if (object != null) {
        	// Both group kinds are cast to XZGroupItem, and contacts to EaseUser; any other type
        	// leaves item and user unchanged.
        	if (SEND_XZGROUP == type || SEND_GROUP == type) {
        		item = (XZGroupItem)object;
        	}else if (SEND_FRIENDS == type) {
                user = (EaseUser) object;
            }
            View versionDialog = LayoutInflater.from(this).inflate(R.layout.forward_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(versionDialog);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            TextView forwardContent = (TextView) versionDialog.findViewById(R.id.forward_content);
            if (SEND_XZGROUP == type || SEND_GROUP == type) {
            	if (item != null) {
            		forwardContent.setText("确认转发到：" + item.getName()+ "?");
            	}
            }else if (SEND_FRIENDS == type) {
                if (user != null) {
                    forwardContent.setText("确认转发到：" + user.getNickName()+ "?");
                }
            }
            TextView forward_ok = (TextView) versionDialog.findViewById(R.id.forward_ok);
            // Only used as a non-null check on confirm; the extras are read from the item and user
            // fields.
            final Object finalUserData = object;
            forward_ok.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (finalUserData != null) {
                    	// Any exception, for example when no ChatActivity instance is set, is
                    	// swallowed so forwarding can still go ahead.
                    	try {
                    		ChatActivity.activityInstance.finish();
                    	} catch (Exception e) {
                    		
                    	}
                        Intent intent = new Intent(ForwardMessageToContactActivity.this, ChatActivity.class);
                        // Group targets use chatType 2, and groupType tells the two lists apart:
                        // "1" for groups from groupList and "0" for administrative groups from
                        // xzgroupList.
                        if (SEND_GROUP == type) {
                            if(item!=null){
                                intent.putExtra("userId", item.getGroupid());
                                intent.putExtra("groupType","1");
                                intent.putExtra("groupName",item.getName());
                                intent.putExtra("chatType", 2);
                            }
                        } else if (SEND_XZGROUP == type) {
                            //点击群聊，跳转到群聊
                            if (item != null) {
                                intent.putExtra("userId", item.getGroupid());
                                intent.putExtra("groupType","0");
                                intent.putExtra("groupName",item.getName());
                                intent.putExtra("chatType", 2);
                            }
                        } else if (SEND_FRIENDS == type) {
                        	// A contact target only carries the username; no chatType extra is set
                        	// in this case.
                        	if (user != null) {
                        		intent.putExtra("userId", user.getUsername());
                        	}
                        }
                        // Added for every target kind, including a null id when the page was
                        // started without one.
                        intent.putExtra("forward_msg_id", forward_msg_id);
                        startActivity(intent);
                        // This page closes after handing off, so the back stack does not return to
                        // the picker.
                        finish();
                    }
                }
            });
            TextView forward_cancel = (TextView) versionDialog.findViewById(R.id.forward_cancel);
            forward_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }
    
    
    /**
     * Empties the department list and the contact map when the page is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBumenInfo != null) {
            if(mBumenInfo.size() > 0){
                mBumenInfo.clear();
            }
        }
        if (m != null) {
            if(m.size() > 0){
                m.clear();
            }
        }
    }
    
    /**
     * Runnable for one network request; type picks which group endpoint to call and which list to
     * fill.
     */
    private class RefreshThread implements Runnable{

		private int type = 0;
		public RefreshThread(int type){
			this.type = type;
		}
		@Override
		public void run() {
			// Both branches post to the handler from either callback, including failures, so the
			// next step in the chain always runs.
			switch(type){
			case REFRESH_GROUP:
				
				// The current user's id and type "1" are sent to the group-and-members endpoint.
				List<Param> params0 = new ArrayList<Param>();
				params0.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
				params0.add(new Param("type","1"));
				OkHttpManager.getInstance().post(params0,RayChatConstant.URL_GROUP_AND_MEMBERS, new OkHttpManager.HttpCallBack(){
					@Override
					public void onResponse(com.alibaba.fastjson.JSONObject jsonObject) {
						// "ret" is read as a string, and only "1" counts as success; anything else
						// leaves groupList as it was.
						if (null != jsonObject && jsonObject.containsKey("ret")) {
							String ret = jsonObject.getString("ret");
							if ("1".equals(ret)) {
								if (jsonObject.containsKey("groups")) {
									JSONArray jsonArray = jsonObject.getJSONArray("groups");
									if (null != jsonArray && jsonArray.size() > 0) {
										// The old list is cleared only when the reply has at least
										// one group, so an empty reply keeps the previous groups.
										groupList.clear();
										for (int i = 0; i < jsonArray.size(); i++) {
											JSONObject jsonObjectGroup = jsonArray.getJSONObject(i);
											if (null != jsonObjectGroup) {
												XZGroupItem item = new XZGroupItem();
												if (jsonObjectGroup.containsKey("id")) {
													item.setId(jsonObjectGroup.getInteger("id"));
												}
												if (jsonObjectGroup.containsKey("name")) {
													item.setName(jsonObjectGroup.getString("name"));
												}
												if (jsonObjectGroup.containsKey("creater")) {
													item.setCreater(jsonObjectGroup.getString("creater"));
												}
												if (jsonObjectGroup.containsKey("remark")) {
													item.setRemark(jsonObjectGroup.getString("remark"));
												}
												if (jsonObjectGroup.containsKey("groupid")) {
													item.setGroupid(jsonObjectGroup.getString("groupid"));
												}
												if (jsonObjectGroup.containsKey("updateTime")) {
													item.setUpdateTime(jsonObjectGroup.getString("updateTime"));
												}
												// Members are attached only when the array is
												// non-empty; otherwise the item keeps whatever
												// members it started with.
												if (jsonObjectGroup.containsKey("members")) {
													JSONArray memberJSONArray = jsonObjectGroup.getJSONArray("members");
													List<XZGroupMember> members = new ArrayList<XZGroupMember>();
													if (null != memberJSONArray && memberJSONArray.size() > 0) {
														for (int j = 0; j < memberJSONArray.size(); j++) {
															JSONObject memberJSONObject = memberJSONArray.getJSONObject(j);
															if (null != memberJSONObject) {
																XZGroupMember member = new XZGroupMember();
																if (memberJSONObject.containsKey("raydaid")) {
																	member.setRaydaid(memberJSONObject.getString("raydaid"));
																}
																if (memberJSONObject.containsKey("nickName")) {
																	member.setNickName(memberJSONObject.getString("nickName"));
																}
																if (memberJSONObject.containsKey("province")) {
																	member.setProvince(memberJSONObject.getString("province"));
																}
																if (memberJSONObject.containsKey("job")) {
																	member.setJob(memberJSONObject.getString("job"));
																}
																if (memberJSONObject.containsKey("dept")) {
																	member.setDept(memberJSONObject.getString("dept"));
																}
																if (memberJSONObject.containsKey("avatar")) {
																	member.setAvatar(memberJSONObject.getString("avatar"));
																}
																if (memberJSONObject.containsKey("city")) {
																	member.setCity(memberJSONObject.getString("city"));
																}
																members.add(member);
															}
														}
														item.setMembers(members);
													}
												}
												groupList.add(item);
											}
										}
									}
								}
							}
						}
						// Sent in every case so the adapter is rebuilt and the group-list fetch is
						// queued.
						handler.sendEmptyMessage(REFRESH_GROUP);
					}
					
					@Override
					public void onFailure(String errorMsg) {
						// On failure the same message is sent, so the group-list fetch still
						// starts.
						handler.sendEmptyMessage(REFRESH_GROUP);
					}});
				
				break;
			// The group endpoint gets only the user id. Its members carry two more fields, cid and
			// avatar_status.
			case REFRESH_GROUP_LIST:
				List<Param> params2 = new ArrayList<Param>();
				params2.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
				OkHttpManager.getInstance().post(params2,RayChatConstant.URL_GROUP, new OkHttpManager.HttpCallBack(){
					@Override
					public void onResponse(JSONObject jsonObject) {
						if(null != jsonObject){
						// Here "ret" is read as an integer, and success is 1.
						int ret = jsonObject.getInteger("ret");
						if(ret == 1){
							JSONArray groupJsonArray = jsonObject.getJSONArray("groups");
							// As with groupList, xzgroupList is replaced only when the reply
							// contains groups.
							if(null != groupJsonArray && groupJsonArray.size() > 0){
								//每次刷新  先清空原有数据
								xzgroupList.clear();
								for(int i  = 0; i < groupJsonArray.size(); i ++){
									JSONObject groupJsonObject = groupJsonArray.getJSONObject(i);
									if(null != groupJsonObject){
										//对应JAVABEAN初始化
										XZGroupItem item = new XZGroupItem();
										if(groupJsonObject.containsKey("id")){
											item.setId(groupJsonObject.getInteger("id"));
										}
										if(groupJsonObject.containsKey("remark")){
											item.setRemark(groupJsonObject.getString("remark"));
										}
										if(groupJsonObject.containsKey("updateTime")){
											item.setUpdateTime(groupJsonObject.getString("updateTime"));
										}
										if(groupJsonObject.containsKey("name")){
											item.setName(groupJsonObject.getString("name"));
										}
										if(groupJsonObject.containsKey("creater")){
											item.setCreater(groupJsonObject.getString("creater"));
										}
										if(groupJsonObject.containsKey("groupid")){
											item.setGroupid(groupJsonObject.getString("groupid"));
										}
										if(groupJsonObject.containsKey("members")){
											JSONArray membersJsonArray = groupJsonObject.getJSONArray("members");
											List<XZGroupMember> members = new ArrayList<XZGroupMember>();
											if(null != membersJsonArray && membersJsonArray.size() > 0){
												for(int j = 0 ; j < membersJsonArray.size();j ++){
													JSONObject memberJsonObject = membersJsonArray.getJSONObject(j);
													if(null != memberJsonObject){
														XZGroupMember member = new XZGroupMember();
														if(memberJsonObject.containsKey("raydaid")){
															member.setRaydaid(memberJsonObject.getString("raydaid"));
														}
														if(memberJsonObject.containsKey("job")){
															member.setJob(memberJsonObject.getString("job"));
														}
														if(memberJsonObject.containsKey("city")){
															member.setCity(memberJsonObject.getString("city"));
														}
														if(memberJsonObject.containsKey("avatar")){
															member.setAvatar(memberJsonObject.getString("avatar"));
														}
														if(memberJsonObject.containsKey("cid")){
															member.setCid(memberJsonObject.getString("cid"));
														}
														if(memberJsonObject.containsKey("avatar_status")){
															member.setAvatar_status(memberJsonObject.getString("avatar_status"));
														}
														if(memberJsonObject.containsKey("nickName")){
															member.setNickName(memberJsonObject.getString("nickName"));
														}
														if(memberJsonObject.containsKey("dept")){
															member.setDept(memberJsonObject.getString("dept"));
														}
														if(memberJsonObject.containsKey("province")){
															member.setProvince(memberJsonObject.getString("province"));
														}
														members.add(member);
														}
												}
												//对应JAVABEAN的Member对象进行赋值
												item.setMembers(members);
											}
										}
										xzgroupList.add(item);
									}
								}
							}
						}
					}
					// Always sent once the reply is handled, so the adapter over xzgroupList is
					// rebuilt.
					handler.sendEmptyMessage(REFRESH_GROUP_LIST);
					}

					@Override
					public void onFailure(String errorMsg) {
						// Failure still triggers the rebuild, which shows whatever xzgroupList
						// already holds.
						handler.sendEmptyMessage(REFRESH_GROUP_LIST);
					}});
				
				break;
			}
		}
    }
}
