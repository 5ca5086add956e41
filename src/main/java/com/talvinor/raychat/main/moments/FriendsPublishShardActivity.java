/*
 * Lets the user choose recipients for content passed in the "type" and "content" extras, then
 * sends that content to them through the app server. onCreate copies the cached user map, fills a
 * header of BumenInfo rows starting at code "0", and sorts the contacts. It also starts a request
 * chain that fills the two group lists through handler. Checked bumen codes in bumenCodes, plus
 * the per-user lists userisCheck and userIsNotCheck, decide which contacts tv_shard collects. Each
 * pick opens showShardDialog; confirming uploads images and other files first, then startSend
 * posts one JSON message and, on success, closes the screen.
 */
package com.talvinor.raychat.main.moments;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.XZGroupMember;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.SideBar;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.AddFrequentContactAdapter;
import com.talvinor.raychat.main.adapter.GroupsAdapter;
import com.talvinor.raychat.main.adapter.XZGroupAdapter;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.widget.ExpandGridView;
import com.talvinor.raychat.main.widget.ExpandListView;
import com.talvinor.raychat.morepictures.Util;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.BitMapUtil;
import com.talvinor.raychat.utils.ColorUtil;
import com.talvinor.raychat.utils.ToPinYin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zoolu.tools.Random;

import weiweiwang.github.search.utils.StringUtils;

/**
 * 分享到好友
 */
public class FriendsPublishShardActivity extends BaseActivity implements View.OnClickListener {

    private ImageView friends_iv_back;
    /**
     * Three stacked lists: frendsListView shows contacts under the bumen header, groupListView
     * shows groupList, and xzGroupListView shows xzgroupList. Opening one of them through the
     * section toggles in initView hides the other two.
     */
    private ExpandListView frendsListView,groupListView,xzGroupListView;

    /**
     * Flat list of BumenInfo entries from RayChatHelper. The tree is walked by matching one
     * entry's code against other entries' father codes, and setHeader treats father code "0" as
     * the top level.
     */
    private List<BumenInfo> mBumenInfo;
    /**
     * Replaced by a new instance on each setListView call; the sidebar and search listeners in
     * initView always read whichever instance is current.
     */
    private AddFrequentContactAdapter mAdapter;
    /**
     * Users of the bumen currently opened, sorted by getContactList; the adapter is given this
     * same list object.
     */
    private List<EaseUser> contactList = new ArrayList<>();
    /**
     * Copy of contactList taken after each sort, handed back to the adapter through setData1 when
     * the search box becomes empty.
     */
    private List<EaseUser> saveContactList = new ArrayList<>();
    /**
     * Every contact in userMap except the special keys and blacklisted names, sorted once in
     * onCreate; passed to setData when search text gets shorter.
     */
    private List<EaseUser> allList = new ArrayList<>();
    private ImageView iv_id_back_home,iv_id_back_history;
    private TextView tv_current_bumen,tv_shard;
    /**
     * Header navigation state. mCode is the bumen whose children fill the header: "0" at the top,
     * and null right after the home button. mFatherCode is its parent, used by the history button,
     * and mBumen is the name shown in tv_current_bumen.
     */
    private String mCode,mBumen,mFatherCode;
    private List<String> bumenCodes = new ArrayList<String>();//要展示部门的codes
    /**
     * Usernames the adapter records as individually unchecked. refresh shows them unchecked inside
     * a checked bumen, and the share button subtracts them from the recipients derived from
     * bumenCodes.
     */
    private List<String> userIsNotCheck = new ArrayList<String>();
	//保存单独勾选的用户Id。
	private List<String> userisCheck = new ArrayList<String>();
	private View headerView;
	private LinearLayout headerViewall;
	/**
	 * True when the opened bumen has child entries; refresh then keeps pleaserefresh hidden even
	 * if the bumen itself holds no users.
	 */
	private boolean isAllBumen = false;
	private EditText search_query;
	private ImageButton search_clear;
	private SideBar sidebar;
	private LinearLayout search_ll_layout;
    /**
     * Username to EaseUser map. putAll copies references, so the check flags set in refresh land
     * on the same EaseUser objects the application map holds. Several methods reload it from
     * UserDao whenever it is empty.
     */
    private Map<String, EaseUser> userMap = new HashMap<String, EaseUser>();

    private LinearLayout ll_xz_group_layout,ll_group_layout,ll_friends_layout;
    private ImageView iv_xz_group,iv_group,iv_friends;
    //分享的类型、内容和图片路径
    private String shardImgPath;
    private String shardContent;
    /**
     * Expected to be "image", "text" or "other"; showShardDialog closes the screen for anything
     * else, including null or empty.
     */
    private String shardType;
    /**
     * Filled from the last successful upload reply and passed on to sendImageMessage or
     * sendFileMessage; uuid is only logged.
     */
    private String secret, uuid, url;

    /**
     * Type codes carried from showShardDialog through publishShardFriends to startSend. Codes 1
     * and 2 mean the object is an XZGroupItem sent to "chatgroups"; code 3 means a List<EaseUser>
     * sent to "users".
     */
    private static final int SEND_XZGROUP = 1;
    private static final int SEND_GROUP = 2;
    private static final int SEND_FRIENDS = 3;
    private TextView pleaserefresh;
    private TextView havenodata;

    // 自定义线程消息what常量
    public static final int REFRESH_GROUP = 0; // 自定义线程消息0
    /**
     * REFRESH_GROUP is sent after the first request and REFRESH_GROUP_LIST after the second;
     * handler matches them by the literal values 0 and 1.
     */
    public static final int REFRESH_GROUP_LIST = 1; // 自定义线程消息1

    /**
     * RELOAD_GROUP and RELOAD_GROUP_LIST start RefreshThread types 0 and 1. RELOAD_FRIENDS_LIST
     * has no case in handler, so it lands in default and the chain stops there.
     */
    public static final int RELOAD_GROUP = 2; // 自定义线程消息
    public static final int RELOAD_GROUP_LIST = 3; // 自定义线程消息
    public static final int RELOAD_FRIENDS_LIST = 4; // 自定义线程消息

    // 数据列表
    protected List<XZGroupItem> groupList = new ArrayList<XZGroupItem>();
    protected List<XZGroupItem> xzgroupList = new ArrayList<XZGroupItem>();

    /**
     * groupListAdapter wraps xzgroupList and groupAdapter wraps groupList. initView creates both
     * over the still-empty lists, and each handler refresh replaces them.
     */
    private XZGroupAdapter groupListAdapter;
    private GroupsAdapter groupAdapter;
    
    /**
     * Created while the activity is constructed, so it runs on the main thread; the HTTP callbacks
     * post here rather than touching views. Message 0 rebuilds groupListView and queues 3, which
     * starts the second request. Message 1 rebuilds xzGroupListView and queues 4, which falls to
     * default. A message queued inside handleMessage runs only after it returns, so the view is
     * rebuilt before the next request starts.
     */
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                sendEmptyMessage(RELOAD_GROUP_LIST);
                refreshGroup();
                break;
            case 1:
                sendEmptyMessage(RELOAD_FRIENDS_LIST);
                refreshGroupList();
                break;
            case 2:
                RefreshThread rtGroup = new RefreshThread(0);
                Thread tGroup = new Thread(rtGroup);
                tGroup.start();
                break;
            case 3:
                RefreshThread rtGroupList = new RefreshThread(1);
                Thread tGroupList = new Thread(rtGroupList);
                tGroupList.start();
                break;
            default:
                break;
            }
		}
	};

    /**
     * Wraps the refilled groupList in a new GroupsAdapter and sets it, so groupListView shows what
     * the first request just parsed.
     */
    private void refreshGroup() {
        groupAdapter = new GroupsAdapter(this, groupList);
        groupListView.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Same as refreshGroup, but for xzgroupList and xzGroupListView; it runs after the second
     * request.
     */
    private void refreshGroupList() {
        groupListAdapter = new XZGroupAdapter(this, xzgroupList);
        xzGroupListView.setAdapter(groupListAdapter);
        groupListAdapter.notifyDataSetChanged();
    }

	/**
	 * The call order matters. initView must find havenodata before initHeadView may show it.
	 * getAllContactList sets initial letters on the user objects before any sort in getContactList
	 * compares them. initContent comes last and starts the group requests.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_friends_shard);
		userMap.putAll(RayChatApplication.getInstance().userMap);
        initIntent();
		initView();
		initHeadView();
		getAllContactList();
		initList();
        initContent();
	}

	/**
	 * Reads the content descriptor. Either value may be null, and later checks treat null the same
	 * as empty.
	 */
	private void initIntent() {
		shardType = getIntent().getStringExtra("type");
		shardContent = getIntent().getStringExtra("content");
	}

    /**
     * Adds the bumen header before the first adapter is set, so frendsListView counts it in
     * getHeaderViewsCount, which the sidebar offset relies on.
     */
    private void initList() {
        if (headerView!=null){
            frendsListView.addHeaderView(headerView);
        }
        setListView();
    }
	
	/**
	 * Inflates the header container, loads the BumenInfo list and fills the top-level rows through
	 * setHeader; havenodata is shown when RayChatHelper returns no list.
	 */
	private void initHeadView() {
		headerView = LayoutInflater.from(this).inflate(R.layout.cloud_layout,
				null);
		headerViewall = (LinearLayout) headerView
				.findViewById(R.id.headerViewall);
		// 获取本地数据
		mBumenInfo = RayChatHelper.getInstance().getBumenInfo();
		if (mBumenInfo ==null){
			havenodata.setVisibility(View.VISIBLE);
		}
		setHeader();
	}
	
	/**
	 * Builds a new adapter over contactList, allList and the two override lists. These are the
	 * same list objects, so whatever the adapter records in userisCheck and userIsNotCheck is what
	 * refresh and the share button read. Its showNoData callback decides whether pleaserefresh is
	 * visible.
	 */
	private void setListView() {
		mAdapter = new AddFrequentContactAdapter(this,0,contactList,allList,userisCheck,userIsNotCheck);
		frendsListView.setAdapter(mAdapter);
		mAdapter.setOnHasnodatalistener(new AddFrequentContactAdapter.Hasnodatalistener() {
			@Override
			public void showNoData(boolean isshow) {
				if (isshow) {
					// Visible header rows count as content, so the prompt is hidden even when the
					// bumen has no users.
					if (headerViewall.getVisibility() != View.GONE
							&& headerViewall.getChildCount() != 0) {
						if (pleaserefresh.getVisibility() != View.GONE) {
							pleaserefresh.setVisibility(View.GONE);
						}
					}else{
						// Without header rows, the prompt is made visible only when contactList is
						// empty, havenodata is not showing and the prompt is not already visible;
						// in every other case it is hidden.
						if (contactList.size() == 0
								&& pleaserefresh.getVisibility() != View.VISIBLE && havenodata.getVisibility()!=View.VISIBLE) {
							pleaserefresh.setVisibility(View.VISIBLE);
						}else {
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
	
	// 填充部门
		private void setHeader() {
			// Rebuilds headerViewall with one row per BumenInfo whose father code equals mCode,
			// treating null as the top level "0". Each row stores the entry's name, code and
			// father code in its TextViews. Both listeners read those texts back later instead of
			// keeping the BumenInfo.
			headerViewall.removeAllViews();
			if (mCode == null){
				mCode = "0";
			}

			for (int i = 0; i < mBumenInfo.size(); i++) {
				//遍历本地部门数据库数据，如果部门的父的code等于上一页传过来的code相等
				if (mCode.equals(mBumenInfo.get(i).getFathercode())) {
					View v = LayoutInflater.from(this).inflate(
							R.layout.bumen_item, frendsListView, false);
					final TextView textView = (TextView) v
							.findViewById(R.id.bumen_name);
					final TextView textView1 = (TextView) v
							.findViewById(R.id.code);
					TextView textVIew2 = (TextView) v
							.findViewById(R.id.tv_pcode);
					TextView deptAvatar = (TextView) v
							.findViewById(R.id.tv_dept_avatar);
					final CheckBox checkBox = (CheckBox) v
							.findViewById(R.id.cb_check);
					checkBox.setVisibility(View.VISIBLE);
					textView.setText(mBumenInfo.get(i).getBumen());
					textView1.setText(mBumenInfo.get(i).getCode());
					textVIew2.setText(mBumenInfo.get(i).getFathercode());
					// The checkbox mirrors bumenCodes. A bumen checked higher up therefore shows
					// checked here, because collectBumenCodes added all its descendants.
					if (bumenCodes.contains(textView1.getText().toString().trim())){
						checkBox.setChecked(true);
					}else{
						checkBox.setChecked(false);
					}


					// 当前界面部门名字首字符
					String deptFirstChar = "";
					// Only the first character of a non-empty name goes into the round avatar; a
					// null or empty name leaves it blank.
					if (mBumenInfo.get(i).getBumen() != null
							&& !"".equals(mBumenInfo.get(i).getBumen())) {
						deptFirstChar = mBumenInfo.get(i).getBumen()
						.substring(0, 1);
					}
					deptAvatar.setText(deptFirstChar);

					String color = "";
					// Converter failures are swallowed and leave color empty, which takes the
					// random branch below.
					try {
						color = ToPinYin.getPinYin(deptFirstChar);
					} catch (Exception e) {
					}
					// The avatar colour index comes from the first letter of the converted text. A
					// result starting with "b" gives 'b' - 97 = 1. Characters below 'a' keep their
					// char code unchanged, and an empty result uses Random.nextInt() instead.
					int firstLetter = 0;
					if (StringUtils.isEmpty(color)) {
						firstLetter = Random.nextInt();
					} else {
						firstLetter = color.substring(0, 1).toLowerCase()
								.charAt(0);
					}
					if (firstLetter >= 'a') {
						firstLetter = firstLetter - 97;
					}
					// Only a non-negative index colours the avatar. mutate() gives this row its
					// own drawable, so setColor does not change other rows built from the same
					// resource.
					if (firstLetter >= 0) {
						GradientDrawable myGrad = (GradientDrawable) getResources()
								.getDrawable(R.drawable.bg_text_picture_circle).mutate();
						myGrad.setColor(getResources().getColor(
								ColorUtil.getColor(firstLetter)));
						deptAvatar.setBackground(myGrad);
					}

					headerViewall.addView(v);
					// Checking runs collectBumenCodes, which adds this bumen and all its
					// descendants to bumenCodes itself. Unchecking collects the same subtree again
					// and removes every copy of those codes. It then drops the per-user overrides
					// of users in that subtree, so they follow the bumen state again; each user
					// loses at most one override.
					checkBox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (((CheckBox) v).isChecked()&&!bumenCodes.contains(textView1
									.getText().toString().trim())){
								collectBumenCodes(textView1
										.getText().toString().trim());
							} else if (!((CheckBox) v).isChecked()&&bumenCodes.contains(textView1
									.getText().toString().trim())){
								List<String> mm= collectBumenCodes(textView1
										.getText().toString().trim());
								bumenCodes.removeAll(mm);
								// An empty userMap is reloaded from UserDao before users are
								// matched against the removed codes.
								if (userMap.size() <= 0) {
									UserDao dao = new UserDao(FriendsPublishShardActivity.this);
									userMap = dao.getContactList();
								}
								for (EaseUser user : userMap.values()) {
									if (isShow(user, mm)) {
										if (userIsNotCheck.contains(user.getUsername())){
											userIsNotCheck.remove(user.getUsername());
										} else if (userisCheck.contains(user.getUsername())){
											userisCheck.remove(user.getUsername());
										}
									}
								}
							}

						}
					});

					// Opening a row makes it the current bumen: its stored code and father code
					// become mCode and mFatherCode. Both back controls are enabled at full
					// opacity, and addData rebuilds the header with this bumen's children and
					// loads its users.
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
							iv_id_back_history.setAlpha(1.0f);
							iv_id_back_home.setAlpha(1.0f);
							if (mCode != null){
								isAllBumen = isBumen(mCode);
							}
							addData();
						}
					});
				}
			}
		}
		// 判断当前界面的部门是否有部门
		private boolean isBumen(String current){
			// Returns true as soon as any entry has a non-empty father code equal to current. For
			// current "10", an entry with code "11" and father code "10" gives true; a code no
			// entry names as its father gives false.
			for (int i=0;i<mBumenInfo.size();i++){
				BumenInfo bumenInfo = mBumenInfo.get(i);
				if (bumenInfo!=null&&bumenInfo.getFathercode()!=null&&!"".equals(bumenInfo.getFathercode())){
					if (current.equals(bumenInfo.getFathercode())){
						return true;
					}
				}
			}
			return false;
		}
		
		//回到上一级部门
		private void setbackData() {
			// Moves the header up one level from the current bumen. Take a tree 0 → 10 → 11 with
			// mCode "11" and mFatherCode "10". Entry 10 supplies father code "0" and its name, and
			// the children of 10 are rebuilt as rows. Afterwards mCode is "10", mFatherCode is "0"
			// and mBumen is the name of 10.
			headerViewall.removeAllViews();
			String FatherCode = null;
			String code = null;
			String bumen = null;
			for (int i = 0;i<mBumenInfo.size();i++){
				// The entry whose code is mFatherCode supplies the next parent code and the name
				// to show.
				if (mFatherCode.equals(mBumenInfo.get(i).getCode())) {
					FatherCode = mBumenInfo.get(i).getFathercode();
					bumen = mBumenInfo.get(i).getBumen();
				}
				// Entries whose father is mFatherCode are the rows of the level being returned to;
				// code is set only when at least one such row exists.
				if (mFatherCode.equals(mBumenInfo.get(i).getFathercode())){
					code = mFatherCode;

					View v = LayoutInflater.from(this).inflate(
							R.layout.bumen_item, frendsListView, false);
					final TextView textView = (TextView) v
							.findViewById(R.id.bumen_name);
					final TextView textView1 = (TextView) v
							.findViewById(R.id.code);
					TextView textVIew2 = (TextView) v
							.findViewById(R.id.tv_pcode);
					TextView deptAvatar = (TextView) v
							.findViewById(R.id.tv_dept_avatar);
					final CheckBox checkBox = (CheckBox) v
							.findViewById(R.id.cb_check);
					checkBox.setVisibility(View.VISIBLE);
					textView.setText(mBumenInfo.get(i).getBumen());
					textView1.setText(mBumenInfo.get(i).getCode());
					textVIew2.setText(mBumenInfo.get(i).getFathercode());
					if (bumenCodes.contains(textView1.getText().toString().trim())){
						checkBox.setChecked(true);
					}else{
						checkBox.setChecked(false);
					}


					// 当前界面部门名字首字符
					String deptFirstChar = "";
					if (mBumenInfo.get(i).getBumen() != null
							&& !"".equals(mBumenInfo.get(i).getBumen())) {
						deptFirstChar = mBumenInfo.get(i).getBumen()
						.substring(0, 1);
					}
					deptAvatar.setText(deptFirstChar);

					String color = "";
					try {
						color = ToPinYin.getPinYin(deptFirstChar);
					} catch (Exception e) {
					}
					int firstLetter = 0;
					if (StringUtils.isEmpty(color)) {
						firstLetter = Random.nextInt();
					} else {
						firstLetter = color.substring(0, 1).toLowerCase()
								.charAt(0);
					}
					if (firstLetter >= 'a') {
						firstLetter = firstLetter - 97;
					}
					if (firstLetter >= 0) {
						GradientDrawable myGrad = (GradientDrawable) getResources()
								.getDrawable(R.drawable.bg_text_picture_circle).mutate();
						myGrad.setColor(getResources().getColor(
								ColorUtil.getColor(firstLetter)));
						deptAvatar.setBackground(myGrad);
					}

					headerViewall.addView(v);
					checkBox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (((CheckBox) v).isChecked()&&!bumenCodes.contains(textView1
									.getText().toString().trim())){
								collectBumenCodes(textView1
										.getText().toString().trim());
							} else if (!((CheckBox) v).isChecked()&&bumenCodes.contains(textView1
									.getText().toString().trim())){
								List<String> mm= collectBumenCodes(textView1
										.getText().toString().trim());
								bumenCodes.removeAll(mm);
								if (userMap.size() <= 0) {
									UserDao dao = new UserDao(FriendsPublishShardActivity.this);
									userMap = dao.getContactList();
								}
								for (EaseUser user : userMap.values()) {
									if (isShow(user, mm)) {
										if (userIsNotCheck.contains(user.getUsername())){
											userIsNotCheck.remove(user.getUsername());
										} else if (userisCheck.contains(user.getUsername())){
											userisCheck.remove(user.getUsername());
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
							tv_current_bumen.setVisibility(View.VISIBLE);
							tv_current_bumen.setText(mBumen);
							iv_id_back_history.setClickable(true);
							iv_id_back_home.setClickable(true);
							iv_id_back_history.setAlpha(1.0f);
							iv_id_back_home.setAlpha(1.0f);
							if (mCode != null){
								isAllBumen = isBumen(mCode);
							}
							addData();
						}
					});
				}
			}
			// From a first-level bumen (mFatherCode "0"), no entry has code "0". mFatherCode
			// therefore becomes null and mCode becomes "0", and the branch below disables both
			// back controls.
			if (userMap != null){
				mFatherCode = FatherCode;
			}
			if (code != null){
				mCode = code;
			}
			if (bumen != null){
				mBumen = bumen;
			}
			// isAllBumen is recomputed from the new mFatherCode when there is one.
			if (mFatherCode!=null){
				isAllBumen = isBumen(mFatherCode);
			}
			// When mCode is "0" or null, the back controls are dimmed to 0.2 alpha and made
			// unclickable, and the bumen title is hidden. Otherwise the title shows the name found
			// in the loop.
			if (mCode!=null&&mCode.equals("0")){
				iv_id_back_history.setClickable(false);
				iv_id_back_home.setClickable(false);
				iv_id_back_history.setAlpha(0.2f);
				iv_id_back_home.setAlpha(0.2f);
				tv_current_bumen.setVisibility(View.GONE);
			}else if (mCode ==null){
				iv_id_back_history.setClickable(false);
				iv_id_back_home.setClickable(false);
				iv_id_back_history.setAlpha(0.2f);
				iv_id_back_home.setAlpha(0.2f);
				tv_current_bumen.setVisibility(View.GONE);
			}else{
				tv_current_bumen.setText(bumen);
			}
		}
		
		/**
		 * Rebuilds the header for mCode and reloads the user list. The header is detached before
		 * the rows change and attached again afterwards; the count check keeps removeHeaderView
		 * from running when no header is attached.
		 */
		private void addData() {
			if (frendsListView.getHeaderViewsCount()>0&&headerView!=null){
				frendsListView.removeHeaderView(headerView);
			}
			setHeader();
			frendsListView.addHeaderView(headerView);
			refresh();
		}
		/**
		 * Same rebuild as addData, but it steps up one level through setbackData; the history
		 * button uses it.
		 */
		private void addData2() {
			if (frendsListView.getHeaderViewsCount()>0&&headerView!=null){
				frendsListView.removeHeaderView(headerView);
			}
			setbackData();
			frendsListView.addHeaderView(headerView);
			refresh();
		}
		/**
		 * Same rebuild as addData, used by the home button after it clears mCode, so setHeader
		 * falls back to "0".
		 */
		private void addData3() {
			if (frendsListView.getHeaderViewsCount()>0&&headerView!=null){
				frendsListView.removeHeaderView(headerView);
			}
			setHeader();
			frendsListView.addHeaderView(headerView);
			refresh();
		}
		/**
		 * Recomputes contactList for the opened bumen from userMap. Each matching user's check
		 * flag is set from bumenCodes and the two override lists before the adapter is rebuilt. At
		 * the top level (mCode "0" or null) no users are gathered, so contactList is only cleared.
		 */
		private void refresh() {
			if (pleaserefresh.getVisibility() != View.GONE) {
				pleaserefresh.setVisibility(View.GONE);
			}
			if (userMap.size() <= 0) {
				UserDao dao = new UserDao(this);
				userMap = dao.getContactList();
			}
			Map<String, EaseUser> deptUsers = new HashMap<String, EaseUser>();
			if (mCode != null&&!mCode.equals("0")){
				// Inside a checked bumen a user is checked unless the name is in userIsNotCheck or
				// the user has type "1".
				if (bumenCodes.contains(mCode)){
					for (EaseUser user : userMap.values()) {
						if (mCode != null
								&& user.getDeptId() != null
								&& user.getDeptId().equals(mCode)) {
							if (userIsNotCheck.contains(user.getUsername())) {
								user.setCheck(false);
							} else if (user.getType() != null
									&& !"".equals(user.getType())) {
								if ("1".equals(user.getType())) {
									user.setCheck(false);
								} else {
									user.setCheck(true);
								}
							} else {
								user.setCheck(true);
							}
							deptUsers.put(user.getUsername(), user);
						}
					}
				}else{
					// Inside an unchecked bumen only users in userisCheck are checked, and users
					// of type "1" stay unchecked even then.
					for (EaseUser user : userMap.values()) {
						if (mCode != null
								&& user.getDeptId() != null
								&& user.getDeptId().equals(mCode)) {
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
							deptUsers.put(user.getUsername(), user);
						}
					}
				}
				// contactList is rebuilt and sorted from the matched users, then setListView
				// creates a new adapter so the list shows the new check flags.
				getContactList(deptUsers);
				setListView();
				// A bumen with child entries never shows the prompt; one without children shows it
				// only when no users matched.
				if (isAllBumen) {
					pleaserefresh.setVisibility(View.GONE);
				}else{
					if (contactList.size() <= 0) {
						pleaserefresh.setVisibility(View.VISIBLE);
					}else{
						pleaserefresh.setVisibility(View.GONE);
					}
				}
			}else{
				// Passing the empty map clears contactList without rebuilding the adapter.
				getContactList(deptUsers);
			}
		}
		/**
	     * 按首字母和昵称排序
	     */
		protected void getContactList(Map<String, EaseUser> users) {
			// Refills contactList from users, skipping the three special entry keys and
			// blacklisted names, then sorts it and copies it to saveContactList. A null map leaves
			// contactList empty and saveContactList unchanged.
			contactList.clear();
			// 获取contactList
			if (users != null) {
				// The map object is locked while its entries are copied out, so other code
				// synchronizing on the same map cannot change it mid-iteration.
				synchronized (users) {
					Iterator<Map.Entry<String, EaseUser>> iterator = users.entrySet()
							.iterator();
					// Blacklisted usernames come from the chat SDK's contact manager and are
					// fetched once per call.
					List<String> blackList = EMClient.getInstance().contactManager()
							.getBlackListUsernames();
					while (iterator.hasNext()) {
						Map.Entry<String, EaseUser> entry = iterator.next();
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
						// Sorts by initial letter with "#" last, breaking ties by nickname.
						// "L"/"Li" precedes "L"/"Lu", and "#"/"123" follows "Z"/"Zoe". The letters
						// are set on the userMap objects by getAllContactList.
						if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
							return lhs.getNickName().compareTo(rhs.getNickName());
						} else {
							if ("#".equals(lhs.getInitialLetter())) {
								return 1;
							} else if ("#".equals(rhs.getInitialLetter())) {
								return -1;
							}
							return lhs.getInitialLetter().compareTo(
									rhs.getInitialLetter());
						}

					}
				});
				
				// saveContactList keeps the full sorted bumen list, so clearing a search can hand
				// it back after filtering.
				saveContactList.clear();
				saveContactList.addAll(contactList);
			}
		}
		/**
	     * 按首字母和昵称排序
	     */
		protected void getAllContactList() {
			// Builds allList from every userMap entry with the same exclusions as getContactList,
			// loading userMap from UserDao when it is empty, and sorts it by initial letter and
			// nickname.
			allList.clear();
			if (userMap.size() <= 0) {
				UserDao dao = new UserDao(this);
				userMap = dao.getContactList();
			}
			// 获取contactList
			if (userMap != null) {
				synchronized (userMap) {
					Iterator<Map.Entry<String, EaseUser>> iterator = userMap.entrySet()
							.iterator();
					List<String> blackList = EMClient.getInstance().contactManager()
							.getBlackListUsernames();
					while (iterator.hasNext()) {
						Map.Entry<String, EaseUser> entry = iterator.next();
						if (!entry.getKey().equals("item_new_friends")
								&& !entry.getKey().equals("item_groups")
								&& !entry.getKey().equals("item_chatroom")
								&& !blackList.contains(entry.getKey())) {
							EaseUser user = entry.getValue();
							// Sets the initial letter that each comparator reads. getContactList
							// relies on this having run for the same EaseUser objects, which
							// onCreate arranges by calling this method first.
							EaseCommonUtils.setUserInitialLetter(user);
							allList.add(user);
						}
					}
				}
				// 排序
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
							return lhs.getInitialLetter().compareTo(
									rhs.getInitialLetter());
						}

					}
				});
			}
		}
	/**
	 * 返回键直接关闭界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly; super still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	// 收集该部门及其下级部门的code
	private List<String> collectBumenCodes(String code) {
		// Returns the code plus all descendant codes found by recursing on father codes, and also
		// appends the returned list to bumenCodes at every level. Take "1" with one childless
		// child "2": the call for "2" returns ["2"] and adds it, and the outer call returns
		// ["2","2","1"] and adds that. bumenCodes therefore gains "2" three times; callers remove
		// codes with removeAll, which drops every copy.
		List<String> mcodes = new ArrayList<String>();
		for (int i = 0; i < mBumenInfo.size(); i++) {
			if (code.equals(mBumenInfo.get(i).getFathercode())) {
				mcodes.add(mBumenInfo.get(i).getCode());
				mcodes.addAll(collectBumenCodes(mBumenInfo.get(i).getCode()));
			}
		}
		mcodes.add(code);
		bumenCodes.addAll(mcodes);
		return mcodes;
	}
	/**
	 * 是否显示
	 */
	private boolean isShow(EaseUser user, List<String> list1) {
		// Tests whether the user's bumen code is in list1, or in bumenCodes when list1 is null,
		// ignoring case; a user whose bumen code is null never matches.
		List<String> list = null;
		if (list1 == null) {
			list = bumenCodes;
		} else {
			list = list1;
		}
		for (String bumen : list) {
			if (bumen.equalsIgnoreCase(user.getDeptId())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 是否在列表中
	 */
	private boolean isremove(String user, List<String> list) {
		// Case-insensitive membership test of a username in list; an empty list gives false.
		for (String bumen : list) {
			if (bumen.equalsIgnoreCase(user)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取分享的用户名
	 */
	private List<String> getShardUsername(List<EaseUser> users){
		// Collects usernames in list order, skipping null users; startSend uses the result as the
		// target array.
		List<String> usernames = new ArrayList<>();
		for(int i = 0 ; i < users.size(); i++){
			EaseUser user = users.get(i);
			if(null != user){
				usernames.add(user.getUsername());
			}
		}
		return usernames;
	}

	/**
	 * Caches the three child views of an fx_item_grid_user cell; both share adapters below reuse
	 * it through setTag and getTag.
	 */
	class ViewHolder {
		private ImageView ivAvatar;
		private ImageView ivDel;
		private TextView tvNick;
	}

	/**
	 * Grid adapter for a group's members in the share dialog. Building it also adds a combined
	 * avatar of up to nine members to the dialog's avatar container.
	 */
	class ShardMembersAdapter extends BaseAdapter {

		private List<XZGroupMember> mList;
		private Context mContext;
		private LayoutInflater inflater;
		private RelativeLayout mAvatar;

		public ShardMembersAdapter(Context context, List<XZGroupMember> lists,RelativeLayout mAvatar) {
			this.mContext = context;
			this.mList = lists;
			this.mAvatar = mAvatar;
			inflater = LayoutInflater.from(context);

			// The composite avatar is made once, at construction, from the list size. Each new
			// adapter adds another child to mAvatar, so a freshly inflated dialog is expected
			// every time.
			View avatarView = creatAvatarView(mList.size());
			loadAvatar(mList,avatarView);
			mAvatar.addView(avatarView);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through ViewHolder. The delete icon is hidden when a cell is first
		 * inflated and stays hidden on reuse. Each avatar URL is RayChatConstant.URL_AVATAR
		 * followed by the member's avatar value.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fx_item_grid_user, null);
				holder = new ViewHolder();
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_delete);
				holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
				holder.ivDel.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mList != null && mList.size() > 0) {
				XZGroupMember user = mList.get(position);
				if(null != user){
					String usernick = user.getNickName();
					String useravatar = user.getAvatar();
					holder.tvNick.setText(usernick);
					String avatar = RayChatConstant.URL_AVATAR
							+ useravatar;
					Glide.with(mContext)
							.load(avatar)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(holder.ivAvatar);
				}
			}

			return convertView;
		}

		/**
		 * Picks the layout with as many image slots as members, fx_group_avatar1 to
		 * fx_group_avatar9; zero or more than nine members fall back to the one-slot layout.
		 */
		private View creatAvatarView(int size) {
			View v;
			switch (size) {
				case 1:
					v = inflater.inflate(R.layout.fx_group_avatar1, null, false);
					break;
				case 2:
					v = inflater.inflate(R.layout.fx_group_avatar2, null, false);
					break;
				case 3:
					v = inflater.inflate(R.layout.fx_group_avatar3, null, false);
					break;
				case 4:
					v = inflater.inflate(R.layout.fx_group_avatar4, null, false);
					break;
				case 5:
					v = inflater.inflate(R.layout.fx_group_avatar5, null, false);
					break;
				case 6:
					v = inflater.inflate(R.layout.fx_group_avatar6, null, false);
					break;
				case 7:
					v = inflater.inflate(R.layout.fx_group_avatar7, null, false);
					break;
				case 8:
					v = inflater.inflate(R.layout.fx_group_avatar8, null, false);
					break;
				case 9:
					v = inflater.inflate(R.layout.fx_group_avatar9, null, false);
					break;
				default:
					v = inflater.inflate(R.layout.fx_group_avatar1, null, false);
					break;
			}
			return v;
		}

		/**
		 * Fills slots iv_avatar1 to iv_avatarN with the first N members, for N from 1 to 9. Three
		 * members load indexes 0, 1 and 2 into iv_avatar1, iv_avatar2 and iv_avatar3. Any other
		 * size only looks up iv_avatar1 and loads nothing.
		 */
		private void loadAvatar(List<XZGroupMember> avatars, View v) {
			switch (avatars.size()) {
				case 1:
					ImageView iv_avatar11 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar11);
					break;
				case 2:
					ImageView iv_avatar21 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar22 = ((ImageView) v.findViewById(R.id.iv_avatar2));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar21);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar22);
					break;
				case 3:
					ImageView iv_avatar31 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar32 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar33 = ((ImageView) v.findViewById(R.id.iv_avatar3));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar31);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar32);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar33);
					break;
				case 4:
					ImageView iv_avatar41 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar42 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar43 = ((ImageView) v.findViewById(R.id.iv_avatar3));
					ImageView iv_avatar44 = ((ImageView) v.findViewById(R.id.iv_avatar4));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar41);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar42);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar43);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(3).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar44);
					break;
				case 5:
					ImageView iv_avatar51 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar52 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar53 = ((ImageView) v.findViewById(R.id.iv_avatar3));
					ImageView iv_avatar54 = ((ImageView) v.findViewById(R.id.iv_avatar4));
					ImageView iv_avatar55 = ((ImageView) v.findViewById(R.id.iv_avatar5));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar51);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar52);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar53);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(3).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar54);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(4).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar55);
					break;
				case 6:
					ImageView iv_avatar61 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar62 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar63 = ((ImageView) v.findViewById(R.id.iv_avatar3));
					ImageView iv_avatar64 = ((ImageView) v.findViewById(R.id.iv_avatar4));
					ImageView iv_avatar65 = ((ImageView) v.findViewById(R.id.iv_avatar5));
					ImageView iv_avatar66 = ((ImageView) v.findViewById(R.id.iv_avatar6));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar61);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar62);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar63);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(3).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar64);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(4).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar65);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(5).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar66);
					break;
				case 7:
					ImageView iv_avatar71 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar72 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar73 = ((ImageView) v.findViewById(R.id.iv_avatar3));
					ImageView iv_avatar74 = ((ImageView) v.findViewById(R.id.iv_avatar4));
					ImageView iv_avatar75 = ((ImageView) v.findViewById(R.id.iv_avatar5));
					ImageView iv_avatar76 = ((ImageView) v.findViewById(R.id.iv_avatar6));
					ImageView iv_avatar77 = ((ImageView) v.findViewById(R.id.iv_avatar7));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar71);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar72);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar73);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(3).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar74);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(4).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar75);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(5).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar76);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(6).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar77);
					break;
				case 8:
					ImageView iv_avatar81 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar82 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar83 = ((ImageView) v.findViewById(R.id.iv_avatar3));
					ImageView iv_avatar84 = ((ImageView) v.findViewById(R.id.iv_avatar4));
					ImageView iv_avatar85 = ((ImageView) v.findViewById(R.id.iv_avatar5));
					ImageView iv_avatar86 = ((ImageView) v.findViewById(R.id.iv_avatar6));
					ImageView iv_avatar87 = ((ImageView) v.findViewById(R.id.iv_avatar7));
					ImageView iv_avatar88 = ((ImageView) v.findViewById(R.id.iv_avatar8));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar81);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar82);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar83);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(3).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar84);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(4).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar85);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(5).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar86);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(6).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar87);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(7).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar88);
					break;
				case 9:
					ImageView iv_avatar91 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar92 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar93 = ((ImageView) v.findViewById(R.id.iv_avatar3));
					ImageView iv_avatar94 = ((ImageView) v.findViewById(R.id.iv_avatar4));
					ImageView iv_avatar95 = ((ImageView) v.findViewById(R.id.iv_avatar5));
					ImageView iv_avatar96 = ((ImageView) v.findViewById(R.id.iv_avatar6));
					ImageView iv_avatar97 = ((ImageView) v.findViewById(R.id.iv_avatar7));
					ImageView iv_avatar98 = ((ImageView) v.findViewById(R.id.iv_avatar8));
					ImageView iv_avatar99 = ((ImageView) v.findViewById(R.id.iv_avatar9));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar91);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar92);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar93);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(3).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar94);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(4).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar95);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(5).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar96);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(6).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar97);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(7).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar98);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(8).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar99);
					break;
				default:
					ImageView view = ((ImageView) v.findViewById(R.id.iv_avatar1));
					break;
			}
		}
	}

	/**
	 * Same grid and composite avatar as ShardMembersAdapter, fed by EaseUser contacts when sharing
	 * to several friends.
	 */
	class ShardUsersAdapter extends BaseAdapter {

		private List<EaseUser> mList;
		private Context mContext;
		private LayoutInflater inflater;
		private RelativeLayout mAvatar;

		public ShardUsersAdapter(Context context, List<EaseUser> lists,RelativeLayout mAvatar) {
			this.mContext = context;
			this.mList = lists;
			this.mAvatar = mAvatar;
			inflater = LayoutInflater.from(context);
			View avatarView = creatAvatarView(mList.size());
			loadAvatar(mList,avatarView);
			mAvatar.addView(avatarView);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fx_item_grid_user, null);
				holder = new ViewHolder();
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_delete);
				holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
				holder.ivDel.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mList != null && mList.size() > 0) {
				EaseUser user = mList.get(position);
				if(null != user){
					String usernick = user.getNickName();
					String useravatar = user.getAvatar();
					holder.tvNick.setText(usernick);
					String avatar = RayChatConstant.URL_AVATAR
							+ useravatar;
					Glide.with(mContext)
							.load(avatar)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(holder.ivAvatar);
				}
			}

			return convertView;
		}

		private View creatAvatarView(int size) {
			View v;
			switch (size) {
				case 1:
					v = inflater.inflate(R.layout.fx_group_avatar1, null, false);
					break;
				case 2:
					v = inflater.inflate(R.layout.fx_group_avatar2, null, false);
					break;
				case 3:
					v = inflater.inflate(R.layout.fx_group_avatar3, null, false);
					break;
				case 4:
					v = inflater.inflate(R.layout.fx_group_avatar4, null, false);
					break;
				case 5:
					v = inflater.inflate(R.layout.fx_group_avatar5, null, false);
					break;
				case 6:
					v = inflater.inflate(R.layout.fx_group_avatar6, null, false);
					break;
				case 7:
					v = inflater.inflate(R.layout.fx_group_avatar7, null, false);
					break;
				case 8:
					v = inflater.inflate(R.layout.fx_group_avatar8, null, false);
					break;
				case 9:
					v = inflater.inflate(R.layout.fx_group_avatar9, null, false);
					break;
				default:
					v = inflater.inflate(R.layout.fx_group_avatar1, null, false);
					break;
			}
			return v;
		}

		/**
		 * Same one-to-nine slot filling as the member version, reading avatar values from
		 * EaseUser.
		 */
		private void loadAvatar(List<EaseUser> avatars, View v) {
			switch (avatars.size()) {
				case 1:
					ImageView iv_avatar11 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar11);
					break;
				case 2:
					ImageView iv_avatar21 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar22 = ((ImageView) v.findViewById(R.id.iv_avatar2));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar21);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar22);
					break;
				case 3:
					ImageView iv_avatar31 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar32 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar33 = ((ImageView) v.findViewById(R.id.iv_avatar3));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar31);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar32);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar33);
					break;
				case 4:
					ImageView iv_avatar41 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar42 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar43 = ((ImageView) v.findViewById(R.id.iv_avatar3));
					ImageView iv_avatar44 = ((ImageView) v.findViewById(R.id.iv_avatar4));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar41);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar42);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar43);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(3).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar44);
					break;
				case 5:
					ImageView iv_avatar51 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar52 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar53 = ((ImageView) v.findViewById(R.id.iv_avatar3));
					ImageView iv_avatar54 = ((ImageView) v.findViewById(R.id.iv_avatar4));
					ImageView iv_avatar55 = ((ImageView) v.findViewById(R.id.iv_avatar5));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar51);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar52);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar53);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(3).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar54);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(4).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar55);
					break;
				case 6:
					ImageView iv_avatar61 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar62 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar63 = ((ImageView) v.findViewById(R.id.iv_avatar3));
					ImageView iv_avatar64 = ((ImageView) v.findViewById(R.id.iv_avatar4));
					ImageView iv_avatar65 = ((ImageView) v.findViewById(R.id.iv_avatar5));
					ImageView iv_avatar66 = ((ImageView) v.findViewById(R.id.iv_avatar6));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar61);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar62);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar63);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(3).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar64);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(4).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar65);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(5).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar66);
					break;
				case 7:
					ImageView iv_avatar71 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar72 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar73 = ((ImageView) v.findViewById(R.id.iv_avatar3));
					ImageView iv_avatar74 = ((ImageView) v.findViewById(R.id.iv_avatar4));
					ImageView iv_avatar75 = ((ImageView) v.findViewById(R.id.iv_avatar5));
					ImageView iv_avatar76 = ((ImageView) v.findViewById(R.id.iv_avatar6));
					ImageView iv_avatar77 = ((ImageView) v.findViewById(R.id.iv_avatar7));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar71);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar72);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar73);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(3).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar74);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(4).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar75);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(5).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar76);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(6).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar77);
					break;
				case 8:
					ImageView iv_avatar81 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar82 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar83 = ((ImageView) v.findViewById(R.id.iv_avatar3));
					ImageView iv_avatar84 = ((ImageView) v.findViewById(R.id.iv_avatar4));
					ImageView iv_avatar85 = ((ImageView) v.findViewById(R.id.iv_avatar5));
					ImageView iv_avatar86 = ((ImageView) v.findViewById(R.id.iv_avatar6));
					ImageView iv_avatar87 = ((ImageView) v.findViewById(R.id.iv_avatar7));
					ImageView iv_avatar88 = ((ImageView) v.findViewById(R.id.iv_avatar8));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar81);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar82);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar83);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(3).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar84);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(4).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar85);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(5).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar86);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(6).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar87);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(7).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar88);
					break;
				case 9:
					ImageView iv_avatar91 = ((ImageView) v.findViewById(R.id.iv_avatar1));
					ImageView iv_avatar92 = ((ImageView) v.findViewById(R.id.iv_avatar2));
					ImageView iv_avatar93 = ((ImageView) v.findViewById(R.id.iv_avatar3));
					ImageView iv_avatar94 = ((ImageView) v.findViewById(R.id.iv_avatar4));
					ImageView iv_avatar95 = ((ImageView) v.findViewById(R.id.iv_avatar5));
					ImageView iv_avatar96 = ((ImageView) v.findViewById(R.id.iv_avatar6));
					ImageView iv_avatar97 = ((ImageView) v.findViewById(R.id.iv_avatar7));
					ImageView iv_avatar98 = ((ImageView) v.findViewById(R.id.iv_avatar8));
					ImageView iv_avatar99 = ((ImageView) v.findViewById(R.id.iv_avatar9));

					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(0).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar91);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(1).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar92);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(2).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar93);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(3).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar94);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(4).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar95);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(5).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar96);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(6).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar97);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(7).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar98);
					Glide.with(mContext)
							.load(RayChatConstant.URL_AVATAR + avatars.get(8).getAvatar())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.fx_default_useravatar)
							.into(iv_avatar99);
					break;
				default:
					ImageView view = ((ImageView) v.findViewById(R.id.iv_avatar1));
					break;
			}
		}
	}

	/**
	 * Turns the selected usernames into EaseUser records from UserDao, keeping list order. Null
	 * and empty names are dropped, as are the current user's name, names UserDao does not return,
	 * and users of type "1"; a null or empty type is kept.
	 */
	private List<EaseUser> getShardMembers(ArrayList<String> usernames) {
		List<EaseUser> users = new ArrayList<>();
		for (String username : usernames) {
			if(null != username && !"".equals(username) && !username.equals(RayChatHelper.getInstance().getCurrentUsernName())){
				// A new UserDao is created for each username looked up.
				UserDao dao = new UserDao(this);
				EaseUser user = dao.getUser(username);
				if(null != user){
					if (user.getType() != null
							&& !"".equals(user.getType())) {
						if (!"1".equals(user.getType())) {
							users.add(user);
						}
					}else{
						users.add(user);
					}
				}
			}
		}

		return users;
	}

	/**
	 * Builds and shows the confirmation dialog for one share target: type 1 or 2 with an
	 * XZGroupItem, or type 3 with a list of users. The header shows the target and the body
	 * previews the content by shardType. The arrow toggles the member grid, and OK passes the same
	 * type and object to publishShardFriends.
	 */
	private void showShardDialog(final int type, final Object object) {

		XZGroupItem item = null;
		List<EaseUser> members = null;
		// The object is cast according to type; any other type leaves item and members null and
		// the header untouched.
		if(1 == type){
			item = (XZGroupItem)object;
		}else if(2 == type){
			item = (XZGroupItem)object;
		}else if(3 == type){
			members = (List<EaseUser>)object;
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View versionDialog = inflater.inflate(R.layout.item_shard_frends_popupwindow, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(versionDialog);
		ImageView iv_avatar = (ImageView) versionDialog.findViewById(R.id.shard_friends_avatar);
		final ImageView iv_jiantou = (ImageView) versionDialog.findViewById(R.id.shard_friends_jiantou);
		ImageView iv_img = (ImageView) versionDialog.findViewById(R.id.shard_friends_img);
		TextView tv_nick = (TextView) versionDialog.findViewById(R.id.shard_friends_nick);
		final TextView tv_content = (TextView)versionDialog.findViewById(R.id.shard_friends_content);
		TextView tv_ok = (TextView) versionDialog.findViewById(R.id.shard_friends_ok);
		TextView tv_cancel = (TextView) versionDialog.findViewById(R.id.shard_friends_cancel);
		final EditText et_message = (EditText) versionDialog.findViewById(R.id.shard_friends_message);
		LinearLayout shard_friends_content_layout = (LinearLayout)versionDialog.findViewById(R.id.shard_friends_content_layout);
		ImageView shard_friends_content_img = (ImageView)versionDialog.findViewById(R.id.shard_friends_content_img);
		TextView shard_friends_content_title = (TextView)versionDialog.findViewById(R.id.shard_friends_content_title);
		final ExpandGridView gv_members = (ExpandGridView) versionDialog.findViewById(R.id.shard_friends_members);

		//显示头像以及头像列表
		RelativeLayout shard_friends_re_avatar = (RelativeLayout)versionDialog.findViewById(R.id.shard_friends_re_avatar);
		// Groups always get the composite avatar and the expandable member grid, titled with the
		// item's name.
		if((1 == type || 2 == type)){
			shard_friends_re_avatar.setVisibility(View.VISIBLE);
			iv_avatar.setVisibility(View.GONE);
			iv_jiantou.setVisibility(View.VISIBLE);
			tv_nick.setText(item.getName());
			ShardMembersAdapter gvAdapter = new ShardMembersAdapter(this, item.getMembers(),shard_friends_re_avatar);
			if(null != gvAdapter)
				gv_members.setAdapter(gvAdapter);
		}else if((3 == type) && (members!= null && members.size()>0)){
			// Several friends get the composite view and a joined name built below; a single
			// friend gets one avatar and no arrow.
			if(members.size() !=1){
				shard_friends_re_avatar.setVisibility(View.VISIBLE);
				iv_avatar.setVisibility(View.GONE);
				iv_jiantou.setVisibility(View.VISIBLE);
				String nick = "";
				// The title joins at most the first two nicknames and appends "..." only from the
				// fifth member on. Five members A to E give "A、B...", while three or four give
				// "A、B".
				for(int i = 0 ; i < members.size(); i++){
					if(i == 0){
						if(null != members.get(i))
						nick = members.get(i).getNickName();
					}else if(i < 2){
						if(null != members.get(i))
						nick += "、"+members.get(i).getNickName();
					}else if(i > 3){
						nick += "...";
						break;
					}
				}
				tv_nick.setText(nick);
				ShardUsersAdapter gvAdapter = new ShardUsersAdapter(this, members,shard_friends_re_avatar);
				if(null != gvAdapter)
					gv_members.setAdapter(gvAdapter);
			}else{
				shard_friends_re_avatar.setVisibility(View.GONE);
				iv_avatar.setVisibility(View.VISIBLE);
				iv_jiantou.setVisibility(View.GONE);
				tv_nick.setText(members.get(0).getNickName());
				Glide.with(this).load(RayChatConstant.URL_AVATAR + members.get(0).getAvatar())
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.fx_default_useravatar)
						.into(iv_avatar);
			}
		}
		if(null == shardType || "".equals(shardType)){
			Toast.makeText(FriendsPublishShardActivity.this, "暂不支持该格式文件", Toast.LENGTH_SHORT).show();
			finish();
		}else if("image".equals(shardType)){
			iv_img.setVisibility(View.VISIBLE);
			tv_content.setVisibility(View.GONE);
			// For images, getTwoImage writes two compressed copies and sets shardImgPath, while
			// the preview loads the original path.
			if(null != shardContent && !"".equals(shardContent)){
				getTwoImage(shardContent);
				Glide.with(this).load(shardContent)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.app_logo)
						.into(iv_img);
			}
		}else if("text".equals(shardType)){
			iv_img.setVisibility(View.GONE);
			tv_content.setVisibility(View.VISIBLE);
			// For text, getShard_img_title asks the server for link details and, when the reply
			// arrives, shows either a title card or the plain text.
			if(null != shardContent && !"".equals(shardContent)){
				getShard_img_title(tv_content,shard_friends_content_layout,shard_friends_content_img,shard_friends_content_title);
			}
		}else if("other".equals(shardType)){
			iv_img.setVisibility(View.GONE);
			tv_content.setVisibility(View.VISIBLE);
			if(null != shardContent && !"".equals(shardContent)){
				// For other files the preview is the file name; a path that does not exist closes
				// the screen instead.
				File file = new File(shardContent);
				if(null == file || !file.exists()){
					Toast.makeText(FriendsPublishShardActivity.this, "暂不支持该格式文件", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					tv_content.setText(file.getName());
				}
			}
		}else{
			Toast.makeText(FriendsPublishShardActivity.this, "暂不支持该格式文件", Toast.LENGTH_SHORT).show();
			finish();
		}

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// Toggles the member grid through the activity field isShow. Showing the grid hides the
		// content and the message box; hiding it restores them.
		iv_jiantou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShow){
					isShow = false;
					hideShardMembers(tv_content,et_message,gv_members,iv_jiantou);
				}else{
					isShow = true;
					showShardMembers(tv_content,et_message,gv_members,iv_jiantou);
				}
			}
		});

		// OK starts the upload or send and dismisses the dialog at once; the outcome is reported
		// later by toasts from the HTTP callbacks.
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishShardFriends(type,object);
				alertDialog.dismiss();
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}
	/**
	 * 分享文字是URL显示图片和标题
	 */
	public void getShard_img_title(final TextView tv_content,final LinearLayout shard_friends_content_layout,
								   final ImageView shard_friends_content_img,final TextView shard_friends_content_title){
		// 设置请求参数
		List<Param> params = new ArrayList<Param>();
		// Posts the shared text to URL_PUBLISH_IMG_TITLE. A reply holding title or favicon shows
		// the card with that title and icon. A null reply, a reply after the activity is
		// destroyed, any other reply, or a failure shows the raw text instead.
		params.add(new Param("content", shardContent));

		OkHttpManager.getInstance().post(params,RayChatConstant.URL_PUBLISH_IMG_TITLE, new OkHttpManager.HttpCallBack() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				// A screen left before the reply is gone, and Glide refuses a destroyed activity
				if(jsonObject != null && !isDestroyed()){
					// Either key is enough on its own; the other one is then read as null.
					if(jsonObject.containsKey("title")||jsonObject.containsKey("favicon")){
						shard_friends_content_layout.setVisibility(View.VISIBLE);
						tv_content.setVisibility(View.GONE);

						shard_friends_content_title.setText(jsonObject.getString("title"));
						Glide.with(FriendsPublishShardActivity.this)
								.load(jsonObject.getString("favicon"))
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.placeholder(R.drawable.app_logo)
								.into(shard_friends_content_img);
					}else{
						shard_friends_content_layout.setVisibility(View.GONE);
						tv_content.setVisibility(View.VISIBLE);
						tv_content.setText(shardContent);
					}
				}else{
					shard_friends_content_layout.setVisibility(View.GONE);
					tv_content.setVisibility(View.VISIBLE);
					tv_content.setText(shardContent);
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				shard_friends_content_layout.setVisibility(View.GONE);
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText(shardContent);
			}
		});
	}

	// 添加图片二次加工
	private void getTwoImage(String imageInput) {
		// Writes two recompressed JPEG copies of the image under Util.rayChatImagePath() with a
		// random name: a "big_" one limited to about 200 KB and a plain one to about 60 KB. The
		// plain copy's path is recorded only when both files exist. Empty input shows a toast and
		// returns.
		if (StringUtils.isEmpty(imageInput)) {
			Toast.makeText(getApplicationContext(), "添加图片失败,请重试...",
					Toast.LENGTH_SHORT).show();
			return;
		}
		int dotIndex = imageInput.lastIndexOf(".");
		// The extension runs from the last dot: "/sdcard/a.jpg" gives ".jpg", and input with no
		// dot gives "". The name is 32 hex digits followed by that extension.
		String extend = dotIndex >= 0 ? imageInput.substring(dotIndex) : "";
		String imageName_temp = UUID.randomUUID().toString().replace("-", "") + extend;
		// 二次加工图片
		save(imageInput, 200, "big_" + imageName_temp);
		save(imageInput, 60, imageName_temp);
		// Both saves swallow their own errors, so success is judged only by whether the files
		// exist afterwards.
		File file = new File(Util.rayChatImagePath() + imageName_temp);
		File filebig = new File(Util.rayChatImagePath() + "big_"
				+ imageName_temp);
		if (file.exists() && filebig.exists()) {
			shardImgPath = Util.rayChatImagePath() + imageName_temp;
		} else {
			Toast.makeText(getApplicationContext(), "添加图片失败,请重试",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Decodes a reduced bitmap, rotates it upright from EXIF, and writes it as JPEG, lowering
	 * quality until the byte count divided by 1024 is at most kb. A failure is logged and the
	 * partly written file is deleted.
	 */
	private void save(String imageInput, int kb, String saveName) {
		File f = null;
		try {
			Bitmap bm = PictureUtil.getSmallBitmap(imageInput);
			int degree = readPictureDegree(imageInput);
			// The rotation is applied to the pixels because the JPEG written by Bitmap.compress
			// carries no orientation tag.
			if (degree != 0)// 旋转图片
				bm = rotateBitmap(bm, degree);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			f = new File(Util.rayChatImagePath(), saveName);
			FileOutputStream fos = new FileOutputStream(f);
			int options = 100;
			// The qualities tried are 100, then 100 again, 70 and 40; options then reaches 10 and
			// the loop stops whatever the size. Say kb is 200 and the sizes are 500, 260 and 150
			// KB at 100, 70 and 40: the loop stops after the pass at 40. Integer division means
			// 204,799 bytes counts as 199 KB.
			while (baos.toByteArray().length / 1024 > kb && options > 10) { // 循环判断压缩后图片是否大于kb,大于继续压缩

				baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
				bm.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 30;// 每次都减少30
			}
			try {
				fos.write(baos.toByteArray());
			} finally {
				fos.close();
			}
			baos.close();
		} catch (Exception e) {
			Log.e("save picture", e.getMessage(), e);
			if (f != null) {
				f.delete();
			}
		}
	}
	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to 90, 180 or 270 degrees. A missing tag, any other
		// orientation such as a mirrored one, or a read error gives 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	/**
	 * 旋转图片
	 * 
	 * @param bitmap
	 *            原图
	 * @param degress
	 *            旋转角度
	 * @return Bitmap 旋转后的图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degress) {
		// Returns a new bitmap rotated by degress with filtering enabled; a null input comes back
		// null.
		if (bitmap != null) {
			Matrix m = new Matrix();
			m.postRotate(degress);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
			return bitmap;
		}
		return bitmap;
	}
	
	/**
	 * Whether the share dialog's member grid is expanded. It lives on the activity, so its value
	 * carries over into the next dialog opened.
	 */
	private boolean isShow = false;
	/**
	 * Holds the re-encoded upload path under "imageFilePath" or "otherFilePath"; the callback in
	 * startUploadFile reads it back to build the message.
	 */
	private Map<String, Object> uploadFileParams = new HashMap<>();
	/**
	 * Swaps the dialog body for the member grid and points the arrow down; hideShardMembers
	 * reverses each of these four changes.
	 */
	private void showShardMembers(TextView tv_content, TextView et_message, ExpandGridView gv_members, ImageView iv_jiantou) {
		tv_content.setVisibility(View.GONE);
		et_message.setVisibility(View.GONE);
		gv_members.setVisibility(View.VISIBLE);
		iv_jiantou.setImageResource(R.drawable.em_down_arrow_icon);
	}
	
	private void hideShardMembers(TextView tv_content, TextView et_message, ExpandGridView gv_members, ImageView iv_jiantou) {
		tv_content.setVisibility(View.VISIBLE);
		et_message.setVisibility(View.VISIBLE);
		gv_members.setVisibility(View.GONE);
		iv_jiantou.setImageResource(R.drawable.em_right_arrow_icon);
	}

	/**
	 * Dispatches the confirmed share by shardType. Text goes straight to sendTxtMessage, while
	 * image and other content is re-encoded by mEditFile and uploaded first. Empty content or a
	 * missing file does nothing.
	 */
	private void publishShardFriends(int type,Object object) {
		if(null == shardType || "".equals(shardType)){
			
		}else if("image".equals(shardType)){//发布图片
			if((null == shardContent || "".equals(shardContent))){
				
			}else{
				File	uploadPreFile			= new File(shardContent);
				if (uploadPreFile!=null&&uploadPreFile.exists()){
					// The upload uses the shared path itself, re-encoded by mEditFile, rather than
					// the preview copies from getTwoImage.
					File uploadFile = mEditFile(uploadPreFile);
					if(uploadFile != null && uploadFile.exists()){
						uploadFileParams.put("imageFilePath", uploadFile.getAbsolutePath());
						startUploadFile("image", uploadFile, uploadFileParams,type,object);
					}
				}
			}
		}else if("text".equals(shardType)){//发布文字
			if((null == shardContent || "".equals(shardContent))){
				
			}else {
				sendTxtMessage(shardContent,type,object);
			}
		}else if("other".equals(shardType)){//发布其他
			if((null == shardContent || "".equals(shardContent))){
				
			}else{
				File	uploadPreFile			= new File(shardContent);
				if (uploadPreFile!=null&&uploadPreFile.exists()){
					// Other files also pass through mEditFile; when decoding gives no bitmap,
					// mEditFile returns the original file.
					File uploadFile = mEditFile(uploadPreFile);
					if(uploadFile != null && uploadFile.exists()){
						uploadFileParams.put("otherFilePath", uploadFile.getAbsolutePath());
						startUploadFile("other", uploadFile, uploadFileParams,type,object);
					}
				}
			}
		}
	}

	/**
	 * Re-encodes the file through BitMapUtil when it decodes to a bitmap and returns the saved
	 * file. If decoding yields null or saving throws, the original file is returned.
	 */
	private File mEditFile(File uploadFile){
		if(uploadFile != null){
			Bitmap	bitmapInit		= BitMapUtil.decodeSampledBitmapFromResource(uploadFile.getAbsolutePath());
			if (bitmapInit!=null){
				try {
					uploadFile = BitMapUtil.saveFile(bitmapInit, uploadFile.getName());
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		return uploadFile;
	}

	/**
	 * Binds views and installs empty group adapters, so both group lists have an adapter before
	 * any reply. It also wires the section toggles, sidebar, share link, search box and bumen back
	 * controls.
	 */
	private void initView() {
		friends_iv_back = (ImageView) findViewById(R.id.friends_iv_back);
        xzGroupListView = (ExpandListView) findViewById(R.id.xzGroupListView);
        groupListView = (ExpandListView) findViewById(R.id.groupListView);
        frendsListView = (ExpandListView) findViewById(R.id.frendsListView);
		friends_iv_back.setOnClickListener(this);
		iv_id_back_home =(ImageView) findViewById(R.id.iv_id_back_home);
		iv_id_back_history =(ImageView) findViewById(R.id.iv_id_back_history);
		tv_current_bumen = (TextView) findViewById(R.id.tv_current_bumen);
		search_query = (EditText) findViewById(R.id.search_query);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		search_ll_layout = (LinearLayout) findViewById(R.id.search_ll_layout);
        if (groupAdapter == null){
            groupAdapter = new GroupsAdapter(FriendsPublishShardActivity.this, groupList);
        }
        groupListView.setAdapter(groupAdapter);

        if (groupListAdapter == null){
            groupListAdapter = new XZGroupAdapter(FriendsPublishShardActivity.this, xzgroupList);
        }
        xzGroupListView.setAdapter(groupListAdapter);

		sidebar = (SideBar) findViewById(R.id.content_sidebar);
		pleaserefresh = (TextView) findViewById(R.id.tv_pleaserefresh);
		havenodata = (TextView) findViewById(R.id.tv_havenodata);
		// Jumps the contact list to the first entry for the touched letter. Adapter positions
		// exclude headers, so the header count is added: with one header and adapter position 5,
		// setSelection gets 6. A result of -1 means no entry has that letter.
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {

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
        tv_shard = (TextView)findViewById(R.id.tv_shard);
        tv_shard.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The three section headers act as an accordion: opening one hides the other two and sets
        // their arrows to icon_up. The share link and search bar are shown only while the contact
        // section is open.
        ll_xz_group_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(xzGroupListView.getVisibility() == View.VISIBLE){
                    xzGroupListView.setVisibility(View.GONE);
                    iv_xz_group.setImageResource(R.drawable.icon_up);
                }else{
                    xzGroupListView.setVisibility(View.VISIBLE);
                    iv_xz_group.setImageResource(R.drawable.icon_down);

                    groupListView.setVisibility(View.GONE);
                    iv_group.setImageResource(R.drawable.icon_up);

                    frendsListView.setVisibility(View.GONE);
                    iv_friends.setImageResource(R.drawable.icon_up);
                    tv_shard.setVisibility(View.GONE);
                    search_ll_layout.setVisibility(View.GONE);
                }

            }

        });

        ll_group_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(groupListView.getVisibility() == View.VISIBLE){
                    groupListView.setVisibility(View.GONE);
                    iv_group.setImageResource(R.drawable.icon_up);
                }else{
                    groupListView.setVisibility(View.VISIBLE);
                    iv_group.setImageResource(R.drawable.icon_down);

                    xzGroupListView.setVisibility(View.GONE);
                    iv_xz_group.setImageResource(R.drawable.icon_up);

                    frendsListView.setVisibility(View.GONE);
                    iv_friends.setImageResource(R.drawable.icon_up);
                    tv_shard.setVisibility(View.GONE);
                    search_ll_layout.setVisibility(View.GONE);
                }

            }

        });

        ll_friends_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(frendsListView.getVisibility() == View.VISIBLE){
                    frendsListView.setVisibility(View.GONE);
                    iv_friends.setImageResource(R.drawable.icon_up);
                    tv_shard.setVisibility(View.GONE);
                    search_ll_layout.setVisibility(View.GONE);
                }else{
                    frendsListView.setVisibility(View.VISIBLE);
                    iv_friends.setImageResource(R.drawable.icon_down);
                    tv_shard.setVisibility(View.VISIBLE);
                    search_ll_layout.setVisibility(View.VISIBLE);

                    xzGroupListView.setVisibility(View.GONE);
                    iv_xz_group.setImageResource(R.drawable.icon_up);

                    groupListView.setVisibility(View.GONE);
                    iv_group.setImageResource(R.drawable.icon_up);
                }

            }

        });

        // Picking a group opens the dialog with SEND_XZGROUP and the item taken from the
        // XZGroupAdapter at that position.
        xzGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = groupListAdapter.getItem(position);
                if(null != object){
                    showShardDialog(SEND_XZGROUP,object);
                }
            }
        });

        // Picking a group here opens the dialog with SEND_GROUP and the item taken from the
        // GroupsAdapter.
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = groupAdapter.getItem(position);
                if(null != object){
                    showShardDialog(SEND_GROUP,object);
                }
            }
        });
		
		// 点击分享给好友
		tv_shard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Builds the friend recipients from bumenCodes and the two override lists, then
				// opens the dialog with the resolved users.
				if (userMap.size() <= 0) {
					UserDao dao = new UserDao(FriendsPublishShardActivity.this);
					userMap = dao.getContactList();
				}
				ArrayList<String> listusername = new ArrayList <String>();
				for (EaseUser user : userMap.values()) {
					if (isShow(user, null)){
						listusername.add(user.getUsername());
					}
				}
				// Take bumenCodes {"5"}, users a and b in "5", c elsewhere, userIsNotCheck {b} and
				// userisCheck {c}. The loop gives [a, b], removing the overrides gives [a], and
				// adding userisCheck back gives [a, c]. Removing userisCheck before adding it
				// keeps each name only once.
				listusername.removeAll(userIsNotCheck);
				listusername.removeAll(userisCheck);
				listusername.addAll(userisCheck);

                if(listusername.size()>0){
                    // A selection holding only the current user counts as empty. Larger selections
                    // still drop the current user later, in getShardMembers.
                    if(listusername.size() == 1 && RayChatHelper.getInstance().getCurrentUsernName().equals(listusername.get(0))){
                        Toast.makeText(FriendsPublishShardActivity.this, "请选择要分享的好友", Toast.LENGTH_SHORT).show();
                    }else{
                        List<EaseUser> userMembers = getShardMembers(listusername);
                        // If getShardMembers filters out every name, nothing happens and no toast
                        // is shown.
                        if(null != userMembers && userMembers.size() > 0)
                            showShardDialog(SEND_FRIENDS,userMembers);
                    }
                }else{
                    Toast.makeText(FriendsPublishShardActivity.this, "请选择要分享的好友", Toast.LENGTH_SHORT).show();
                }
			}
		});
		// Filters the contact adapter as the user types. When characters are removed, allList is
		// handed to setData before filtering. An empty box hands saveContactList back through
		// setData1, and the bumen header is hidden while any text is present.
		search_query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (before >0){
					mAdapter.setData((ArrayList) allList);
				}
				if(s.length()==0){
					mAdapter.setData1((ArrayList) saveContactList);
				}
				if (s.length() > 0) {
					headerViewall.setVisibility(View.GONE);
					search_clear.setVisibility(View.VISIBLE);
					tv_current_bumen.setPadding(5, 5, 80, 5);
				} else {
					headerViewall.setVisibility(View.VISIBLE);
					search_clear.setVisibility(View.INVISIBLE);
					tv_current_bumen.setPadding(5, 5, 10, 5);
				}
				mAdapter.getFilter().filter(s);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text is cleared. Clearing fires the watcher again with empty
				// text, which shows the header again and hands back saveContactList.
				if (TextUtils.isEmpty(s.toString().trim())) {
					pleaserefresh.setVisibility(View.GONE);
					search_query.getText().clear();
				}
			}
		});

		search_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text goes through the same watcher path as deleting it by hand; the
				// keyboard is then hidden.
				search_query.getText().clear();
				pleaserefresh.setVisibility(View.GONE);
				hideSoftKeyboard();
			}
		});
		iv_id_back_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Steps up one level only when a bumen other than the top level is open.
				if (mCode != null&& !mCode.equals("0")){
					addData2();
				}
			}
		});
		iv_id_back_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resets navigation to the top: the three fields become null, the back controls
				// are dimmed and disabled, and addData3 rebuilds the top-level rows.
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
	 * Starts the group request chain with RefreshThread type 0; handler continues it with type 1
	 * once the first reply has been handled.
	 */
	private void initContent() {
		RefreshThread rtGroup = new RefreshThread(0);
		Thread tGroup = new Thread(rtGroup);
		tGroup.start();
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener, and it closes the screen.
		switch (v.getId()) {
        case R.id.friends_iv_back:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Wraps the text in an SDK text message for the local copy, and builds the "type" and "msg"
     * payload that startSend posts to the server. An empty text shows a toast and sends nothing.
     */
    private void sendTxtMessage(String txtMessage, int type, Object object){
        if (TextUtils.isEmpty(txtMessage)) {
            Toast.makeText(FriendsPublishShardActivity.this, "请输入消息内容", Toast.LENGTH_SHORT).show();
        }else{
            EMMessage message = EMMessage
                    .createSendMessage(EMMessage.Type.TXT);
            // 设置消息body
            EMTextMessageBody txtBody = new EMTextMessageBody(txtMessage);
            message.addBody(txtBody);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", message.getType());
            jsonObject.put("msg", txtMessage);
			startSend(message, jsonObject, type, object);
        }
    }
	/**
	 * Uploads one file with the current user's raydaid to URL_FILE_UPLOAD. A reply with ret "1"
	 * and share-secret stores secret, uuid and url, then builds the image or file message from the
	 * path kept in uploadFileParams. Any other reply does nothing, and a request failure shows a
	 * toast.
	 */
	private void startUploadFile(final String fileType, File uploadFile, final Map<String, Object> uploadFileParams, final int type, final Object object){
		// 需要上传的文件
		List<File> uploadFileList = new ArrayList<>();
		uploadFileList.add(uploadFile);

		List<Param> uploadFileParamList = new ArrayList<>();
		uploadFileParamList.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));

		OkHttpManager.getInstance().post(uploadFileParamList,uploadFileList, RayChatConstant.URL_FILE_UPLOAD, new OkHttpManager.HttpCallBack() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if(jsonObject != null && jsonObject.containsKey("ret") && "1".equals(jsonObject.getString("ret")) && jsonObject.containsKey("share-secret")){
					secret = jsonObject.getString("share-secret");
					uuid = jsonObject.getString("uuid");
					url = jsonObject.getString("url");

					if("image".equals(fileType)){
						sendImageMessage(url,secret,(String)uploadFileParams.get("imageFilePath"), type, object);
					}else if("other".equals(fileType)){
						Log.e("FriendsPublishShard",uuid + " - " + url);
						sendFileMessage(url,secret,(String)uploadFileParams.get("otherFilePath"), type, object);
					}

				}

			}

			@Override
			public void onFailure(String errorMsg) {
				Toast.makeText(FriendsPublishShardActivity.this, "文件上传失败，请重新上传", Toast.LENGTH_SHORT).show();
			}
		});

	}
	/**
	 * Builds the image payload after decoding the file to read its size: type "img", the file
	 * name, the uploaded url and secret, and a size object. A 1080×1920 image gives "size":
	 * {"width": 1080, "height": 1920}. A file that does not decode shows a toast and sends
	 * nothing.
	 */
	private void sendImageMessage(String imageUrl,String imageSecret ,String imageFilePath, int type, Object object) {
		if(null != imageFilePath && !"".equals(imageFilePath)){
			File sendFile = new File(imageFilePath);
			if(null == sendFile){
				Toast.makeText(FriendsPublishShardActivity.this, "发送的图片不存在", Toast.LENGTH_SHORT).show();
			}else{
				Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
				if(null == bitmap){
					Toast.makeText(FriendsPublishShardActivity.this, "发送的图片不存在", Toast.LENGTH_SHORT).show();
				}else{
					// The local SDK message is created with an empty recipient; startSend sets the
					// recipient per user before storing it.
					EMMessage message = EMMessage.createImageSendMessage(imageFilePath, false, "");
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("type", "img");
					jsonObject.put("filename", sendFile.getName());
					jsonObject.put("url", imageUrl);
					jsonObject.put("secret", imageSecret);
					JSONObject jsonFileLength = new JSONObject();
					jsonFileLength.put("width", bitmap.getWidth());
					jsonFileLength.put("height", bitmap.getHeight());
					jsonObject.put("size", jsonFileLength);
					startSend(message, jsonObject, type, object);
				}
			}
		}else{
			Toast.makeText(FriendsPublishShardActivity.this, "请选择发送的图片", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same as sendImageMessage for other files, except that size is the file length in bytes and
	 * nothing is decoded.
	 */
	private void sendFileMessage(String fileUrl,String fileSecret , String fileFilePath, int type, Object object){
		if(null != fileFilePath && !"".equals(fileFilePath)){
			File sendFile = new File(fileFilePath);
			if(null == sendFile){
				Toast.makeText(FriendsPublishShardActivity.this, "发送的文件不存在", Toast.LENGTH_SHORT).show();
			}else{
				EMMessage message = EMMessage.createFileSendMessage(fileFilePath, "");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", "file");
				jsonObject.put("filename", sendFile.getName());
				jsonObject.put("url", fileUrl);
				jsonObject.put("secret", fileSecret);
				jsonObject.put("size", sendFile.length());
				startSend(message, jsonObject, type, object);
			}
		}else{
			Toast.makeText(FriendsPublishShardActivity.this, "请选择发送的文件", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Posts one JSON envelope to URL_GROUP_SEND_MESSAGE with from, target_type, target, msg and
	 * action "server_action". Group types send the item's groupid as a one-element array to
	 * "chatgroups"; type 3 sends every username to "users". On ret "1", a friend share is also
	 * written into each user's local chat and the screen closes.
	 */
	private void startSend(final EMMessage message, JSONObject jsonObjectMsg, final int type, final Object object){
		if(null != message){
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("from", RayChatHelper.getInstance().getCurrentUsernName());
			XZGroupItem item = null;
			List<EaseUser> members = null;
			if(1 == type){

				item = (XZGroupItem)object;
				jsonObject.put("target_type","chatgroups");
				if(null != item){
					jsonObject.put("target",new String[]{item.getGroupid()});
				}
			}else if(2 == type){

				item = (XZGroupItem)object;
				jsonObject.put("target_type","chatgroups");
				if(null != item){
					jsonObject.put("target",new String[]{item.getGroupid()});
				}
			}else if(3 == type){
				members = (List<EaseUser>)object;
				jsonObject.put("target_type","users");
				// A null or empty member list leaves target out of the envelope.
				if(null != members && members.size() > 0 && getShardUsername(members) != null && getShardUsername(members).size() > 0){
					jsonObject.put("target",getShardUsername(members).toArray());
				}
			}
			jsonObject.put("msg", jsonObjectMsg);
			jsonObject.put("action", "server_action");
			OkHttpManager.getInstance().postMap(jsonObject,RayChatConstant.URL_GROUP_SEND_MESSAGE, new OkHttpManager.HttpCallBack() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					if(null != jsonObject && jsonObject.containsKey("ret")){
						if("1".equals(jsonObject.getString("ret"))){
							Toast.makeText(FriendsPublishShardActivity.this,"分享成功" , Toast.LENGTH_SHORT).show();
							// Only friend shares (type 3) get local copies; group shares store
							// nothing locally.
							if (1 != type && 2 != type) {
								List<EaseUser> users = (List<EaseUser>) object;
								if (null != users && users.size() > 0) {
									for (int i = 0; i < users.size(); i++) {
										EaseUser user = users.get(i);
										if (null != user) {
											// The true argument asks the SDK to create the
											// conversation when it does not exist yet.
											EMConversation mConversation = EMClient
													.getInstance()
													.chatManager()
													.getConversation(
															user.getUsername(),
															EMConversation.EMConversationType.Chat,
															true);
											if (mConversation != null) {
												// The same EMMessage is retargeted, marked as sent
												// and given a fresh random id before each insert, so
												// every conversation stores it under its own id.
												message.setStatus(EMMessage.Status.SUCCESS);
												message.setTo(user
														.getUsername());
												message.setMsgId(UUID
														.randomUUID().toString());
												mConversation.insertMessage(message);
											}
										}
									}
								}
							}
                            finish();
						}else{
							// A reply with any ret other than "1" shows a failure toast and keeps
							// the screen open; a reply without ret shows nothing.
							Toast.makeText(FriendsPublishShardActivity.this, "分享失败,暂不支持输入法表情", Toast.LENGTH_SHORT).show();
						}
					}
				}
				@Override
				public void onFailure(String errorMsg) {
					Toast.makeText(FriendsPublishShardActivity.this, "分享失败，请重新分享", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the BumenInfo list and this activity's userMap once the screen is destroyed.
		if (mBumenInfo!=null&&mBumenInfo.size()>0){
			mBumenInfo.clear();
		}
		if (userMap!=null&&userMap.size()>0){
			userMap.clear();
		}

	}

    /**
     * Runs one group request selected by type: 0 loads groups with members from
     * URL_GROUP_AND_MEMBERS into groupList, and 1 loads groups from URL_GROUP into xzgroupList.
     * The thread only starts the post; the reply is parsed in the callback, which then messages
     * handler.
     */
    private class RefreshThread implements Runnable {
        private int type = 0;
        public RefreshThread(int type){
            this.type = type;
        }
        @Override
        public void run() {
            switch (type){
                case 0:
                    List<Param> params0 = new ArrayList<>();
                    params0.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
                    // This request also carries type "1" next to the user's raydaid.
                    params0.add(new Param("type", "1"));
                    OkHttpManager.getInstance().post(params0,RayChatConstant.URL_GROUP_AND_MEMBERS, new OkHttpManager.HttpCallBack() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if(jsonObject.containsKey("ret")){
                                String  ret = jsonObject.getString("ret");
                                if("1".equals(ret)){
                                    if(jsonObject.containsKey("groups")){
                                        JSONArray jsonArray = jsonObject.getJSONArray("groups");
                                        // The old list is cleared only when the reply holds a
                                        // non-empty groups array, so an empty reply keeps the
                                        // previous groups.
                                        if(null != jsonArray && jsonArray.size() > 0){
                                            groupList.clear();
                                            for(int i = 0 ; i < jsonArray.size(); i++){
                                                JSONObject jsonObjectGroup = jsonArray.getJSONObject(i);
                                                if(null != jsonObjectGroup){
                                                    XZGroupItem item = new XZGroupItem();
                                                    // Each field is copied only when its key is present,
                                                    // and members are attached only when the members
                                                    // array is non-empty.
                                                    if(jsonObjectGroup.containsKey("id"))
                                                        item.setId(jsonObjectGroup.getInteger("id"));
                                                    if(jsonObjectGroup.containsKey("name"))
                                                        item.setName(jsonObjectGroup.getString("name"));
                                                    if(jsonObjectGroup.containsKey("creater"))
                                                        item.setCreater(jsonObjectGroup.getString("creater"));
                                                    if(jsonObjectGroup.containsKey("remark"))
                                                        item.setRemark(jsonObjectGroup.getString("remark"));
                                                    if(jsonObjectGroup.containsKey("groupid"))
                                                        item.setGroupid(jsonObjectGroup.getString("groupid"));
                                                    if(jsonObjectGroup.containsKey("updateTime"))
                                                        item.setUpdateTime(jsonObjectGroup.getString("updateTime"));
                                                    if(jsonObjectGroup.containsKey("members")){
                                                        JSONArray memberJSONArray = jsonObjectGroup.getJSONArray("members");
                                                        List<XZGroupMember> members = new ArrayList<XZGroupMember>();
                                                        if(null != memberJSONArray && memberJSONArray.size() > 0){
                                                            for(int  j= 0 ; j < memberJSONArray.size(); j++){
                                                                JSONObject memberJSONObject = memberJSONArray.getJSONObject(j);
                                                                if(null != memberJSONObject){
                                                                    XZGroupMember member = new XZGroupMember();
                                                                    if(memberJSONObject.containsKey("raydaid"))
                                                                        member.setRaydaid(memberJSONObject.getString("raydaid"));
                                                                    if(memberJSONObject.containsKey("nickName"))
                                                                        member.setNickName(memberJSONObject.getString("nickName"));
                                                                    if(memberJSONObject.containsKey("province"))
                                                                        member.setProvince(memberJSONObject.getString("province"));
                                                                    if(memberJSONObject.containsKey("job"))
                                                                        member.setJob(memberJSONObject.getString("job"));
                                                                    if(memberJSONObject.containsKey("dept"))
                                                                        member.setDept(memberJSONObject.getString("dept"));
                                                                    if(memberJSONObject.containsKey("avatar"))
                                                                        member.setAvatar(memberJSONObject.getString("avatar"));
                                                                    if(memberJSONObject.containsKey("city"))
                                                                        member.setCity(memberJSONObject.getString("city"));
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
                            // REFRESH_GROUP is sent on both success and failure, so the second
                            // request always follows the first.
                            handler.sendEmptyMessage(REFRESH_GROUP);
                        }
                        @Override
                        public void onFailure(String errorMsg) {
                            handler.sendEmptyMessage(REFRESH_GROUP);
                        }
                    });
                    break;
                case 1:
                    List<Param> params2 = new ArrayList<>();
                    params2.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
                    OkHttpManager.getInstance().post(params2,RayChatConstant.URL_GROUP, new OkHttpManager.HttpCallBack() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if(null != jsonObject){
                                // This endpoint's ret is read as an integer, whereas the first
                                // request compares it as the string "1".
                                int ret = jsonObject.getInteger("ret");
                                if(ret == 1){
                                    JSONArray groupJsonArray = jsonObject.getJSONArray("groups");
                                    if(null != groupJsonArray && groupJsonArray.size() > 0){
                                        xzgroupList.clear();
                                        for(int i = 0 ; i < groupJsonArray.size(); i++){
                                            JSONObject groupJsonObject = groupJsonArray.getJSONObject(i);
                                            if(null != groupJsonObject){
                                                XZGroupItem item = new XZGroupItem();
                                                if(groupJsonObject.containsKey("id"))
                                                    item.setId(groupJsonObject.getInteger("id"));
                                                if(groupJsonObject.containsKey("remark"))
                                                    item.setRemark(groupJsonObject.getString("remark"));
                                                if(groupJsonObject.containsKey("updateTime"))
                                                    item.setUpdateTime(groupJsonObject.getString("updateTime"));
                                                if(groupJsonObject.containsKey("name"))
                                                    item.setName(groupJsonObject.getString("name"));
                                                if(groupJsonObject.containsKey("creater"))
                                                    item.setCreater(groupJsonObject.getString("creater"));
                                                if(groupJsonObject.containsKey("groupid"))
                                                    item.setGroupid(groupJsonObject.getString("groupid"));
                                                if(groupJsonObject.containsKey("members")){
                                                    JSONArray membersJsonArray = groupJsonObject.getJSONArray("members");
                                                    List<XZGroupMember> members = new ArrayList<XZGroupMember>();
                                                    if(null != membersJsonArray && membersJsonArray.size() > 0){
                                                        for(int j = 0; j < membersJsonArray.size(); j++){
                                                            JSONObject memberJsonObject = membersJsonArray.getJSONObject(j);
                                                            if(null != memberJsonObject){
                                                                XZGroupMember member = new XZGroupMember();
                                                                if(memberJsonObject.containsKey("raydaid"))
                                                                    member.setRaydaid(memberJsonObject.getString("raydaid"));
                                                                if(memberJsonObject.containsKey("job"))
                                                                    member.setJob(memberJsonObject.getString("job"));
                                                                if(memberJsonObject.containsKey("city"))
                                                                    member.setCity(memberJsonObject.getString("city"));
                                                                if(memberJsonObject.containsKey("avatar"))
                                                                    member.setAvatar(memberJsonObject.getString("avatar"));
                                                                if(memberJsonObject.containsKey("cid"))
                                                                    member.setCid(memberJsonObject.getString("cid"));
                                                                if(memberJsonObject.containsKey("avatar_status"))
                                                                    member.setAvatar_status(memberJsonObject.getString("avatar_status"));
                                                                if(memberJsonObject.containsKey("nickName"))
                                                                    member.setNickName(memberJsonObject.getString("nickName"));
                                                                if(memberJsonObject.containsKey("dept"))
                                                                    member.setDept(memberJsonObject.getString("dept"));
                                                                if(memberJsonObject.containsKey("province"))
                                                                    member.setProvince(memberJsonObject.getString("province"));
                                                                members.add(member);
                                                            }
                                                        }
                                                        item.setMembers(members);
                                                    }
                                                }
                                                xzgroupList.add(item);
                                            }
                                        }

                                    }
                                }
                            }
                            // REFRESH_GROUP_LIST is sent either way; after the list is redrawn,
                            // the chain ends.
                            handler.sendEmptyMessage(REFRESH_GROUP_LIST);
                        }
                        @Override
                        public void onFailure(String errorMsg) {
                            handler.sendEmptyMessage(REFRESH_GROUP_LIST);
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    }
}
