/*
 * Shows and edits the settings of one group conversation: its name, member grid, message blocking,
 * pinning to the top, clearing history, and leaving or dissolving the group. The group id and a
 * type string come from the launching intent. A type of "1", null or empty is handled as an
 * ordinary group chat, and any other value as a preset group, which changes messages, request
 * parameters and allowed exits. Name and members are loaded from the app server through
 * OkHttpManager on every resume, while block state comes once from the EMClient group manager.
 * Whether the current user equals the server-reported creator decides who may rename and whether
 * leaving dissolves the group.
 */
package com.talvinor.raychat.main.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.GridAdapter;
import com.talvinor.raychat.main.db.TopUser;
import com.talvinor.raychat.main.db.TopUserDao;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.widget.ExpandGridView;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener: initData registers it on the rename, pin, block, clear
 * and exit views, and onClick dispatches on the view id.
 */
public class ChatSettingGroupActivity extends BaseActivity implements View.OnClickListener {
	public static final int RESULT_FINISH = 100;
	private static final int REQUEST_CODE_GROUP_NAME = 120;
	private String groupName;

	private String groupId;
	private String groupType; // 0 预置群组 1 群聊
	private GridAdapter adapter;
	private TextView tv_groupname;
	private ExpandGridView gridview;
	private Button exitBtn;
	private EMGroup group;
	private ImageView iv_switch_block_groupmsg;
	private ImageView iv_switch_unblock_groupmsg;
	private ImageView iv_switch_chattotop;
	private ImageView iv_switch_unchattotop;
	/**
	 * Set in onCreate and reset to null in onDestroy, so other code can reach the live settings
	 * screen or see that none is open.
	 */
	public static ChatSettingGroupActivity instance;
	private RelativeLayout rl_switch_block_groupmsg;
	private RelativeLayout rl_switch_chattotop;
	private TextView tv_m_total;
	private RelativeLayout re_clear;
	/**
	 * Filled only by parseGroupInfo. Until the first successful load it is null, and
	 * hxid.equals(null) is false, so every creator-only branch treats the user as a plain member.
	 */
	private String groupCreater;
	/**
	 * The current user's name, compared with groupCreater for rename rights, for the adapter's
	 * owner flag and for choosing between dissolving and leaving.
	 */
	private String hxid;
	/**
	 * Rebuilt by parseGroupInfo and reordered in place by getMembers, so after the first display
	 * the creator sits at index 0.
	 */
	private List<EaseUser> memberList;
	/**
	 * The empty map is only a placeholder; onCreate replaces it with the map from the application,
	 * and the pin toggle updates this map and the TopUserDao table together.
	 */
	private Map<String,TopUser> topMap = new HashMap<String,TopUser>();
	private RelativeLayout re_change_groupname;
	private TextView tv_type;
	private String groupRemark;
	private String groupCreaterNick;
	
	/**
	 * Order matters: initView must find the views before initData registers listeners and sets
	 * tv_type on them, and updateGroup uses the groupId that initData reads. Members are not
	 * loaded here; onResume, which runs after onCreate, does that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_activity_chat_setting_group);
		instance = this;
		memberList = new ArrayList<EaseUser>();
		hxid = RayChatHelper.getInstance().getCurrentUsernName();
		topMap = RayChatApplication.getInstance().getTopUserList();
		initView();
		initData();
		updateGroup();
	}

	private void initView() {
		tv_groupname = (TextView) findViewById(R.id.tv_groupname);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_m_total = (TextView) findViewById(R.id.tv_m_total);
		gridview = (ExpandGridView) findViewById(R.id.gridview);
		re_change_groupname = (RelativeLayout) findViewById(R.id.re_change_groupname);
		rl_switch_chattotop = (RelativeLayout) findViewById(R.id.rl_switch_chattotop);
		rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
		re_clear = (RelativeLayout) findViewById(R.id.re_clear);
		iv_switch_chattotop = (ImageView) findViewById(R.id.iv_switch_chattotop);
		iv_switch_unchattotop = (ImageView) findViewById(R.id.iv_switch_unchattotop);
		iv_switch_block_groupmsg = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
		iv_switch_unblock_groupmsg = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);
		exitBtn = (Button) findViewById(R.id.btn_exit_grp);
	}

	/**
	 * Reads groupId and groupType from the launching intent and wires the click targets.
	 */
	private void initData() {
		groupType = this.getIntent().getStringExtra("groupType");
		groupId = getIntent().getStringExtra("groupId");

		// Without a group id the screen closes at once and no click listeners are registered.
		if (groupId == null) {
			finish();
		}else {
			// Only the exact value "0" shows the preset label. "1", null and empty hide it, and
			// any other non-empty value leaves the layout's default visibility.
			if(groupType!=null && !"".equals(groupType)){
				if("1".equals(groupType)){
					tv_type.setVisibility(View.GONE);
				} else if("0".equals(groupType)){
					tv_type.setVisibility(View.VISIBLE);
				}
			} else {
				tv_type.setVisibility(View.GONE);
			}
			re_change_groupname.setOnClickListener(this);
			rl_switch_chattotop.setOnClickListener(this);
			rl_switch_block_groupmsg.setOnClickListener(this);
			re_clear.setOnClickListener(this);
			exitBtn.setOnClickListener(this);
		}
	}

	/**
	 * Reloading on every resume refreshes the name and member grid, for example after members were
	 * added or removed on another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getGroupInfo();
	}

	/**
	 * Posts the group id and a type to URL_GROUP_AND_MEMBERS behind a spinner that cannot be
	 * dismissed by touching outside it. On ret "1" with a "groups" array the result goes to
	 * parseGroupInfo and then initGroupInfo. Any other result shows a failure toast.
	 */
	private void getGroupInfo(){
		final ProgressDialog progressDialog = new ProgressDialog(ChatSettingGroupActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if(groupType!=null && !"".equals(groupType)){
			if("1".equals(groupType)){
				progressDialog.setMessage("正在获取群聊数据");
			} else {
				progressDialog.setMessage("正在获取预置群组数据");
			}
		}else {
			progressDialog.setMessage("正在获取群聊数据");
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// The type sent is always "1" or "0". For example, groupType "2" sends "0", and a missing
		// groupType sends "1".
		List<Param> params = new ArrayList<>();
		params.add(new Param("groupid",groupId));
		if(groupType!=null && !"".equals(groupType)){
			if("1".equals(groupType)){
				params.add(new Param("type","1"));
			} else {
				params.add(new Param("type","0"));
			}
		}else {
			params.add(new Param("type","1"));
		}

		OkHttpManager.getInstance().post(params, RayChatConstant.URL_GROUP_AND_MEMBERS, new OkHttpManager.HttpCallBack(){

			@Override
			public void onResponse(JSONObject jsonObject) {
				// The spinner is closed first so it goes away on every path, including a null body
				// or a missing "ret".
				progressDialog.cancel();
				if(jsonObject!=null){
					// Logs the whole response body at error level under the ChatSettingGroup tag.
					Log.e("ChatSettingGroup",jsonObject.toJSONString());
					if(jsonObject.containsKey("ret")) {
						String ret = jsonObject.getString("ret");
						// A ret of "1" without a "groups" key changes nothing on screen and shows
						// no toast.
						if("1".equals(ret)){
							if(jsonObject.containsKey("groups")) {
								JSONArray jsonArray = jsonObject.getJSONArray("groups");
								parseGroupInfo(jsonArray);
								initGroupInfo();
							}
						} else {
							if(groupType!=null && !"".equals(groupType)){
								if("1".equals(groupType)){
									Toast.makeText(ChatSettingGroupActivity.this,"获取群聊数据失败",Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ChatSettingGroupActivity.this,"获取预置群组数据失败",Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ChatSettingGroupActivity.this,"获取群聊数据失败",Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				progressDialog.cancel();
				if(groupType!=null && !"".equals(groupType)){
					if("1".equals(groupType)){
						Toast.makeText(ChatSettingGroupActivity.this,"获取群聊数据失败",Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ChatSettingGroupActivity.this,"获取预置群组数据失败",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ChatSettingGroupActivity.this,"获取群聊数据失败",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Each object in the array writes the same fields, so when several groups are returned the
	 * last one's values win. A key that is absent keeps the value from an earlier load.
	 */
	private void parseGroupInfo(JSONArray jsonArray){
		if(jsonArray!=null && jsonArray.size() > 0){
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if(jsonObject.containsKey("name")){
					groupName = jsonObject.getString("name");
				}

				if(jsonObject.containsKey("nickName")){
					groupCreaterNick = jsonObject.getString("nickName");
				}

				if(jsonObject.containsKey("creater")){
					groupCreater = jsonObject.getString("creater");
				}
				if(jsonObject.containsKey("remark")){
					groupRemark = jsonObject.getString("remark");
				}
				if(jsonObject.containsKey("members")){
					JSONArray memberJSONArray = jsonObject.getJSONArray("members");
					// The old list is cleared only when the new members array is non-empty. A
					// missing or empty array leaves the previous members on screen.
					if(memberJSONArray!=null && memberJSONArray.size() > 0 ){
						memberList.clear();
						for (int j = 0; j < memberJSONArray.size(); j++) {
							JSONObject memberJSONObject = memberJSONArray.getJSONObject(j);
							// Entries without "raydaid" are skipped; that value becomes the
							// EaseUser username, which getMembers compares with groupCreater.
							if(memberJSONObject.containsKey("raydaid")){
								EaseUser memberUser = new EaseUser(memberJSONObject.getString("raydaid"));
								if(memberJSONObject.containsKey("nickName")){
									memberUser.setNickName(memberJSONObject.getString("nickName"));
								}
								if(memberJSONObject.containsKey("province")){
									memberUser.setProvince(memberJSONObject.getString("province"));
								}
								if(memberJSONObject.containsKey("job")){
									memberUser.setJob(memberJSONObject.getString("job"));
								}
								if(memberJSONObject.containsKey("dept")){
									memberUser.setDept(memberJSONObject.getString("dept"));
								}
								if(memberJSONObject.containsKey("avatar")){
									memberUser.setAvatar(memberJSONObject.getString("avatar"));
								}
								if(memberJSONObject.containsKey("city")){
									memberUser.setCity(memberJSONObject.getString("city"));
								}
								memberList.add(memberUser);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Must run after parseGroupInfo. The count label shows the list size in parentheses, for
	 * example "(5)" for five members.
	 */
	private void initGroupInfo(){
		tv_groupname.setText(groupName);
		// The count is taken before getMembers reorders the list. Reordering keeps the size, so
		// the label matches the grid.
		tv_m_total.setText("(" + memberList.size() + ")");
		showMembers(memberList);
	}

	/**
	 * 显示群成员头像昵称
	 */
	private void showMembers(final List<EaseUser> members) {
		// getMembers reorders memberList itself and returns the same list, so memberList and the
		// adapter's data are one object.
		List<EaseUser> members1 = getMembers(members);
		// The adapter is told whether the current user is the creator, together with groupId and
		// groupType.
		adapter = new GridAdapter(this, members1, hxid.equals(groupCreater),groupId,groupType);
		gridview.setAdapter(adapter);
		// A finger-down on the grid while the adapter is in delete mode only leaves delete mode
		// and consumes the touch. Otherwise the touch passes on to the grid.
		gridview.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (adapter.isInDeleteMode) {
							adapter.isInDeleteMode = false;
							adapter.notifyDataSetChanged();
							return true;
						}
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Moves the creator to the front. For example, [A, B, C] with creator C becomes [C, A, B, C];
	 * the count loop finds the second C at index 3, removes it, and returns [C, A, B]. If C is
	 * already first, [C, A, B] becomes [C, C, A, B], index 1 is removed, and the result is the
	 * same order. With no creator in the list, nothing changes.
	 */
	private List<EaseUser> getMembers(List<EaseUser> members) {
		if(members!=null && members.size() > 0 ) {
			// The loop must break right after add(0, ...) because changing an ArrayList while a
			// for-each loop walks it throws ConcurrentModificationException on the next step.
			for (EaseUser user : members){
				if (user != null && user.getUsername().equals(groupCreater)) {
					members.add(0, user);
					break;
				}
			}
			// adminId counts creator matches and index keeps the position of the last match from
			// the second onward. After the insert that is the original entry, now shifted one
			// place right.
			int adminId = 0;
			int index = 0;
			for (int i = 0 ;i<members.size() ; i++ ){
				EaseUser user = members.get(i);
				if (user != null && user.getUsername().equals(groupCreater)){
					adminId++;
					// The second occurrence is never at index 0, so index > 0 below means a
					// duplicate exists.
					if(adminId >= 2){
						index = i;
					}
				}
			}
			if(index > 0) {
				members.remove(index);
				return members;
			} else {
				return members;
			}
		}
		return members;
	}

	/**
	 * Dispatches clicks on the views registered in initData; other ids fall through to default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 屏蔽群消息
			case R.id.rl_switch_block_groupmsg:
				// A visible block icon means messages are currently blocked, as set by
				// updateGroup, so this branch unblocks. isShown also requires the parent views to
				// be visible.
				if(iv_switch_block_groupmsg.isShown()){
					// The EMClient call runs on its own thread. Icon changes and error toasts are
					// posted back with runOnUiThread because views may only be touched on the UI
					// thread.
					new Thread(new Runnable() {
						public void run() {
							try {
								// 如果之前屏蔽了，就取消屏蔽
								EMClient.getInstance().groupManager().unblockGroupMessage(groupId);
								// Icons flip only after the SDK call returns without an exception.
								// On failure they keep showing the old state.
								runOnUiThread(new Runnable() {
									public void run() {
										iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
										iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), R.string.remove_group_of, Toast.LENGTH_LONG).show();
									}
								});
							}  
						} 
					}).start();
				}else{
					// Blocking mirrors the unblock branch and uses the same error string.
					new Thread(new Runnable() {
						public void run() {
							try {
								EMClient.getInstance().groupManager().blockGroupMessage(groupId);
								runOnUiThread(new Runnable() {
									public void run() {
										iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
										iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), R.string.remove_group_of, Toast.LENGTH_LONG).show();
									}
								});
							}  
						} 
					}).start();
				}
				break;
			// 退出群
			case R.id.btn_exit_grp:
				// Only ordinary group chats (type "1", null or empty) reach the confirmation
				// dialog. A preset group gets a toast saying only an administrator can remove
				// users from it.
				if(groupType!=null && !"".equals(groupType)) {
					if("1".equals(groupType)){
						showDeleteChat();
					} else {
						Toast.makeText(this,"用户不能退出预置群，只能由管理员操作",Toast.LENGTH_SHORT).show();
					}
				} else {
					showDeleteChat();
				}
				break;
			// 修改群名称
			case R.id.re_change_groupname: // 修改群名称

				// Renaming is silently skipped for this one group id, with no toast.
				if ("230584771716055476".equals(groupId)) {
					// 该群不可修改名称
				} else {
					// Non-creators get a type-specific toast. Until the first load sets
					// groupCreater, everyone lands here.
					if(!hxid.equals(groupCreater)){
						if(groupType!=null && !"".equals(groupType)){
							if("1".equals(groupType)){
								Toast.makeText(getApplicationContext(), "只有管理员可以修改群聊名称", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "只有管理员可以修改预置群组名称", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "只有管理员可以修改群聊名称", Toast.LENGTH_SHORT).show();
						}
					} else {
						showNameAlert();
					}
				}

				break;
			// 设置为置顶聊天
			case R.id.rl_switch_chattotop: 
				// Pinning is decided by icon visibility, not by topMap. The icons flip first, then
				// the map and the database are brought in line.
				if (iv_switch_chattotop.getVisibility() == View.VISIBLE) {
					iv_switch_chattotop.setVisibility(View.INVISIBLE);
					iv_switch_unchattotop.setVisibility(View.VISIBLE);
					// Removal from the map and the table happens only if the group is actually
					// present, so a repeated unpin causes no database call.
					if(topMap.containsKey(groupId)){
						topMap.remove(groupId);
						TopUserDao topUserDao = new TopUserDao(ChatSettingGroupActivity.this);
						topUserDao.deleteTopUser(groupId);
					}
				}else {
					iv_switch_chattotop.setVisibility(View.VISIBLE);
					iv_switch_unchattotop.setVisibility(View.INVISIBLE);
					// A duplicate pin is prevented by this check, so at most one TopUser exists
					// per group id.
					if(!topMap.containsKey(groupId)){
						TopUser topUser=new TopUser();
						topUser.setTime(System.currentTimeMillis());
				        // Type 1 marks the pinned entry as a group. The time is the current epoch
				        // milliseconds when it was pinned.
				        topUser.setType(1);
				        topUser.setUserName(groupId);
				        // Wrapping the entry in a one-item map and calling putAll has the same
				        // effect as putting groupId directly into topMap.
				        Map<String,TopUser> map=new HashMap<String,TopUser>();
				        map.put(groupId, topUser);
				        topMap.putAll(map);
				        TopUserDao topUserDao = new TopUserDao(ChatSettingGroupActivity.this);
						topUserDao.saveTopUser(topUser);
					}
				}
				
				break;
			// 清空聊天记录
			case R.id.re_clear: // 清空聊天记录
				// Builds a confirm dialog from a custom layout. Only OK clears the history; Cancel
				// just closes it.
				AlertDialog.Builder dlgAlert1  = new AlertDialog.Builder(this);
		   		final AlertDialog dlg = dlgAlert1.create();
		   		// show() comes before getWindow().setContentView so the custom layout replaces the
		   		// content AlertDialog installs when it is shown. Looking up views before that
		   		// would find nothing.
		   		dlg.show();
		   		Window window = dlg.getWindow();
		   		
		   		window.setContentView(R.layout.delete_message_dialog);
		   		TextView tv_id_version_remark_notice=(TextView) window.findViewById(R.id.tv_id_version_remark_notice);
		   		tv_id_version_remark_notice.setText("您要清空会话记录吗？");
			    TextView ok = (TextView) window.findViewById(R.id.btn_ok);
		        ok.setOnClickListener(new View.OnClickListener()
		        {
		            @Override
		            public void onClick(View v)
		            {
		            	// The dialog is closed before clearing so it is gone even while the toast
		            	// appears.
		            	dlg.cancel();
		            	clearGroupHistory();
		            	
		            }
		        });
		        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
		        cancel.setOnClickListener(new View.OnClickListener()
		        {
		            @Override
		            public void onClick(View v)
		            {
		            	dlg.cancel();
		            	
		            }
		        });
				break;
			default:
				break;
		}

	}

	/**
	 * 清空群组聊天记录
	 * 
	 */
	public void clearGroupHistory() {
		// Clears only the locally stored messages of this group's GroupChat conversation. If no
		// conversation exists, nothing is cleared, but the success toast still appears.
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId, EMConversation.EMConversationType.GroupChat);
		if (conversation != null) {
			conversation.clearAllMessages();
		}
			
		// The toast is shown whether or not a conversation was found.
		Toast.makeText(ChatSettingGroupActivity.this, R.string.messages_are_empty, Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * 更新群
	 * */
	protected void updateGroup() {
		// Fetches the group from the EMClient server on a background thread and then sets the
		// block and pin icons on the UI thread. It runs once from onCreate, not on resume.
		new Thread(new Runnable() {
			public void run() {
				try {
					//获取群详情
					group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
					//刷新ui
					runOnUiThread(new Runnable() {
						public void run() {
							// A null group leaves both icon pairs in their layout state.
							if(group!=null){
								if(group.isMsgBlocked()){
									//如果群消息是屏蔽的
									iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
									iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
								}else{
									iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
									iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
								}

								// Pin state comes from topMap, not from the SDK group, so it
								// matches what the pin toggle writes.
								if(topMap.containsKey(groupId)){
									iv_switch_chattotop.setVisibility(View.VISIBLE);
									iv_switch_unchattotop.setVisibility(View.INVISIBLE);
								} else {
									iv_switch_chattotop.setVisibility(View.INVISIBLE);
									iv_switch_unchattotop.setVisibility(View.VISIBLE);
								}

							}
						}
					});
				} catch (Exception e) {
					// On any exception nothing is shown, and the icons keep the layout defaults.
					runOnUiThread(new Runnable() {
						public void run() {

						}
					});
				}
			}
		}).start();
	}

	/**
	 * Rename dialog, prefilled with the current name when there is one. It stays open on invalid
	 * input and closes only after a request is started.
	 */
	private void showNameAlert() {
   		AlertDialog.Builder dlgAlert2  = new AlertDialog.Builder(this);
		final AlertDialog dlg = dlgAlert2.create();
		dlg.show();
   		Window window = dlg.getWindow();
   		window.setContentView(R.layout.fx_dialog_alert_et);
   		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText inside the
   		// AlertDialog window.
   		dlg.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
   		TextView ok = (TextView) window.findViewById(R.id.btn_ok);
   		final EditText ed_name=(EditText) window.findViewById(R.id.ed_name);
   		// An empty name is not prefilled, so the field starts blank.
   		if(groupName!=null && !"".equals(groupName)){
   			ed_name.setText(groupName);
   		}
	    ok.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	        	String newName=ed_name.getText().toString().trim();
	        	// Input is trimmed first, so "  " counts as empty. A name equal to the current
	        	// groupName is also rejected, because there would be nothing to change.
	        	if(TextUtils.isEmpty(newName)){
	        		if(groupType!=null && !"".equals(groupType)){
						if("1".equals(groupType)){
							Toast.makeText(ChatSettingGroupActivity.this, "群聊名称不能为空",Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ChatSettingGroupActivity.this, "预置群组名称不能为空",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ChatSettingGroupActivity.this, "群聊名称不能为空",Toast.LENGTH_SHORT).show();
					}
	        	} else if(newName.equals(groupName)){
	        		if(groupType!=null && !"".equals(groupType)){
						if("1".equals(groupType)){
							Toast.makeText(ChatSettingGroupActivity.this, "群聊名称和原名称一样",Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ChatSettingGroupActivity.this, "预置群组名称和原名称一样",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ChatSettingGroupActivity.this, "群聊名称和原名称一样",Toast.LENGTH_SHORT).show();
					}
	        	} else {
	        		// The dialog closes as soon as the request starts; the result comes back as a
	        		// toast from changeGroupName.
	        		changeGroupName(newName);
	            	dlg.cancel();
	        	}
	            
	        }
	    });
        
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	dlg.cancel();
            }
        });
	}

	/**
	 * Confirmation for leaving. The creator and members see different layouts, but both OK buttons
	 * call exitGroup, which picks dissolve or leave.
	 */
	private void showDeleteChat() {
   		AlertDialog.Builder dlgAlert1  = new AlertDialog.Builder(this);
   		final AlertDialog dlg = dlgAlert1.create();
   		dlg.show();
   		Window window = dlg.getWindow();
   		
   		// Both layouts must contain btn_ok and btn_cancel, because the lookups below assume them.
   		if(hxid.equals(groupCreater)){
   			window.setContentView(R.layout.deletechatmeeting);
   		}else{
   			window.setContentView(R.layout.deletechatsigle);
   		}
   		
   		
   		//把原先的默认设置覆盖掉
	    TextView ok = (TextView) window.findViewById(R.id.btn_ok);
	    ok.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	        	// exitGroup only starts an asynchronous request, so closing the dialog right after
	        	// it does not wait for the result.
	        	exitGroup();
	            dlg.cancel();
	        }
	    });
	    
	    TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
	    cancel.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	        	dlg.cancel();
	        }
	    });
	}

	/**
	 * Checks creator rights again, then posts the new name to URL_UPDATE_GROUP. On ret "1" it
	 * updates the label and groupName and then renames the EMClient group in the background.
	 */
	private void changeGroupName(final String newGroupName) {
		final ProgressDialog progressDialog = new ProgressDialog(ChatSettingGroupActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if(groupType!=null && !"".equals(groupType)){
			if("1".equals(groupType)){
				progressDialog.setMessage("正在修改群聊名称");
			} else {
				progressDialog.setMessage("正在修改预置群组名称");
			}
		}else {
			progressDialog.setMessage("正在修改群聊名称");
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// This second check also covers calls that do not come through onClick, which already
		// filtered out non-creators.
		if(hxid.equals(groupCreater)){
			List<Param> params = new ArrayList<>();
			// Besides the new name, the request always sends an empty description, maxusers "200"
			// and the group id.
			params.add(new Param("groupname",newGroupName));
			params.add(new Param("description",""));
			params.add(new Param("maxusers","200"));
			params.add(new Param("groupid",groupId));

			// The server's ret decides success. A missing "ret" closes the spinner with no toast
			// and no change.
			OkHttpManager.getInstance().post(params, RayChatConstant.URL_UPDATE_GROUP, new OkHttpManager.HttpCallBack() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					progressDialog.cancel();
					if (jsonObject.containsKey("ret")) {
						String ret = jsonObject.getString("ret");
						if ("1".equals(ret)) {
							if(groupType!=null && !"".equals(groupType)){
								if("1".equals(groupType)){
									Toast.makeText(ChatSettingGroupActivity.this,"群聊名称修改成功",Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(ChatSettingGroupActivity.this,"预置群组名称修改成功",Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(ChatSettingGroupActivity.this, "群聊名称修改成功", Toast.LENGTH_LONG).show();
							}
							// groupName is updated too, so a later rename dialog prefills and
							// compares against the new value, and backPage returns it.
							tv_groupname.setText(newGroupName);
							groupName = newGroupName;
							// The SDK rename runs on its own thread and any exception is ignored,
							// so the screen reports success even if this step fails.
							new Thread(new Runnable() {
								public void run() {
									try {
										EMClient.getInstance().groupManager().changeGroupName(groupId, newGroupName);
									} catch (Exception e) {

									}
								}
							}).start();
						} else {
							if(groupType!=null && !"".equals(groupType)){
								if("1".equals(groupType)){
									Toast.makeText(ChatSettingGroupActivity.this,"群聊名称修改失败",Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(ChatSettingGroupActivity.this,"预置群组名称修改失败",Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(ChatSettingGroupActivity.this, "群聊名称修改失败", Toast.LENGTH_LONG).show();
							}
						}
					}
				}

				@Override
				public void onFailure(String errorMsg) {
					progressDialog.cancel();
					if(groupType!=null && !"".equals(groupType)){
						if("1".equals(groupType)){
							Toast.makeText(ChatSettingGroupActivity.this,"群聊名称修改失败",Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(ChatSettingGroupActivity.this,"预置群组名称修改失败",Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ChatSettingGroupActivity.this, "群聊名称修改失败", Toast.LENGTH_LONG).show();
					}
				}
			});

		} else {
			// dismiss is used here because the spinner was shown before the rights check.
			progressDialog.dismiss();
			if(groupType!=null && !"".equals(groupType)){
				if("1".equals(groupType)){
					Toast.makeText(getApplicationContext(), "只有管理员可以修改群聊名称", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "只有管理员可以修改预置群组名称", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "只有管理员可以修改群聊名称", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * 退群
	 * */
	protected void exitGroup() {
		// The spinner is created here, but its message and show() are left to the chosen path. The
		// creator dissolves the group; other users leave, through removal of themselves for chat
		// groups or through the leave endpoint for preset groups.
		final ProgressDialog progressDialog = new ProgressDialog(ChatSettingGroupActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		// Creator status wins over type, so a creator of a preset group also dissolves it.
		if(hxid.equals(groupCreater)){
			destroyGroup(progressDialog);
		}else{
			if(groupType!=null && !"".equals(groupType)){
				if("1".equals(groupType)){
					leaveGroup(progressDialog);
				} else {
					cancelGroup(progressDialog);
				}
			} else {
				leaveGroup(progressDialog);
			}
		}
	}

	/**
	 * Posts only the group id to URL_DELETE_GROUP. On ret "1" it shows a toast and closes the
	 * screen through backPage. Any other ret or a network failure shows a type-specific failure
	 * toast and the screen stays open.
	 */
	private void destroyGroup(final ProgressDialog progressDialog){
		if(groupType!=null && !"".equals(groupType)){
			if("1".equals(groupType)){
				progressDialog.setMessage("正在解散群聊");
			} else {
				progressDialog.setMessage("正在解散预置群组");
			}
		} else {
			progressDialog.setMessage("正在解散群聊");
		}
		progressDialog.show();

		// Only the group id is sent.
		List<Param> params = new ArrayList<>();
		params.add(new Param("groupid",groupId));

		// The response object is read without a null check, unlike in getGroupInfo.
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_DELETE_GROUP, new OkHttpManager.HttpCallBack(){
			@Override
			public void onResponse(JSONObject jsonObject) {
				progressDialog.cancel();
				// A missing "ret" closes the spinner with no toast and leaves the screen open.
				if(jsonObject.containsKey("ret")){
					String ret = jsonObject.getString("ret");
					if("1".equals(ret)){
						if(groupType!=null && !"".equals(groupType)){
							if("1".equals(groupType)){
								Toast.makeText(ChatSettingGroupActivity.this,"解散群聊成功",Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ChatSettingGroupActivity.this,"解散预置群组成功",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ChatSettingGroupActivity.this,"解散群聊成功",Toast.LENGTH_LONG).show();
						}

						// Closing returns the current name label to the caller as the activity
						// result.
						backPage();
					} else {
						if(groupType!=null && !"".equals(groupType)){
							if("1".equals(groupType)){
								Toast.makeText(ChatSettingGroupActivity.this,"解散群聊失败",Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ChatSettingGroupActivity.this,"解散预置群组失败",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ChatSettingGroupActivity.this,"解散群聊失败",Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				progressDialog.cancel();
				if(groupType!=null && !"".equals(groupType)){
					if("1".equals(groupType)){
						Toast.makeText(ChatSettingGroupActivity.this,"解散群聊失败",Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ChatSettingGroupActivity.this,"解散预置群组失败",Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ChatSettingGroupActivity.this,"解散群聊失败",Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Leaves a group chat by asking URL_REMOVE_GROUP_MEMBERS to remove the current user, reported
	 * under "usernames". Success closes the screen; failure shows a toast.
	 */
	private void leaveGroup(final ProgressDialog progressDialog){
		if(groupType!=null && !"".equals(groupType)){
			if("1".equals(groupType)){
				progressDialog.setMessage("正在退出群聊");
			} else {
				progressDialog.setMessage("正在退出预置群组");
			}
		} else {
			progressDialog.setMessage("正在退出群聊");
		}
		progressDialog.show();

		List<Param> params = new ArrayList<>();
		params.add(new Param("groupid",groupId));
		// The current username is read again here instead of using hxid; both come from
		// RayChatHelper.getCurrentUsernName.
		params.add(new Param("usernames",RayChatHelper.getInstance().getCurrentUsernName()));

		// Same result handling as destroyGroup: ret "1" closes through backPage, and anything else
		// shows a failure toast.
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_REMOVE_GROUP_MEMBERS, new OkHttpManager.HttpCallBack(){
			@Override
			public void onResponse(JSONObject jsonObject) {
				progressDialog.cancel();
				if(jsonObject.containsKey("ret")){
					String ret = jsonObject.getString("ret");
					if("1".equals(ret)){
						if(groupType!=null && !"".equals(groupType)){
							if("1".equals(groupType)){
								Toast.makeText(ChatSettingGroupActivity.this,"退出群聊成功",Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ChatSettingGroupActivity.this,"退出预置群组成功",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ChatSettingGroupActivity.this,"退出群聊成功",Toast.LENGTH_LONG).show();
						}
						backPage();
					} else {
						if(groupType!=null && !"".equals(groupType)){
							if("1".equals(groupType)){
								Toast.makeText(ChatSettingGroupActivity.this,"退出群聊失败",Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ChatSettingGroupActivity.this,"退出预置群组失败",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ChatSettingGroupActivity.this,"退出群聊失败",Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				progressDialog.cancel();
				if(groupType!=null && !"".equals(groupType)){
					if("1".equals(groupType)){
						Toast.makeText(ChatSettingGroupActivity.this,"退出群聊失败",Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ChatSettingGroupActivity.this,"退出预置群组失败",Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ChatSettingGroupActivity.this,"退出群聊失败",Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Leaves a preset group through URL_LEAVE_GROUP. Success and failure are handled like
	 * leaveGroup.
	 */
	private void cancelGroup(final ProgressDialog progressDialog){
		if(groupType!=null && !"".equals(groupType)){
			if("1".equals(groupType)){
				progressDialog.setMessage("正在退出群聊");
			} else {
				progressDialog.setMessage("正在退出预置群组");
			}
		}else {
			progressDialog.setMessage("正在退出群聊");
		}
		progressDialog.show();
		List<Param> params = new ArrayList<>();
		// This endpoint expects the group as "id" and the user as "raydaid", unlike the "groupid"
		// and "usernames" keys of leaveGroup.
		params.add(new Param("id",groupId));
		params.add(new Param("raydaid",RayChatHelper.getInstance().getCurrentUsernName()));
		// On ret "1" the screen closes through backPage; on any other ret or a network failure a
		// toast appears.
		OkHttpManager.getInstance().post(params, RayChatConstant.URL_LEAVE_GROUP, new OkHttpManager.HttpCallBack(){
			@Override
			public void onResponse(JSONObject jsonObject) {
				progressDialog.cancel();
				if(jsonObject.containsKey("ret")){
					String ret = jsonObject.getString("ret");
					if("1".equals(ret)){
						if(groupType!=null && !"".equals(groupType)){
							if("1".equals(groupType)){
								Toast.makeText(ChatSettingGroupActivity.this,"退出群聊成功",Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ChatSettingGroupActivity.this,"退出预置群组成功",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ChatSettingGroupActivity.this,"退出群聊成功",Toast.LENGTH_LONG).show();
						}

						backPage();
					} else {
						if(groupType!=null && !"".equals(groupType)){
							if("1".equals(groupType)){
								Toast.makeText(ChatSettingGroupActivity.this,"退出群聊失败",Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ChatSettingGroupActivity.this,"退出预置群组失败",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ChatSettingGroupActivity.this,"退出群聊失败",Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				progressDialog.cancel();
				if(groupType!=null && !"".equals(groupType)){
					if("1".equals(groupType)){
						Toast.makeText(ChatSettingGroupActivity.this,"退出群聊失败",Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ChatSettingGroupActivity.this,"退出预置群组失败",Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ChatSettingGroupActivity.this,"退出群聊失败",Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * The title-bar back action goes through backPage, so the caller also receives the name here.
	 */
	@Override
	public void back(View view) {
		backPage();
	}
	
	/**
	 * Overridden so the system back also returns RESULT_OK with the group name instead of only
	 * finishing.
	 */
	@Override
	public void onBackPressed() {
		backPage();
	}
	
	/**
	 * Clears the static reference so it does not outlive this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// instance is reset after super.onDestroy, so it stays set while the base class tears
		// down.
		instance = null;
	}
	
	
	/**
	 * 硬件手机回退按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls backPage, which sets the result and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPage();
		}
		// The event still goes on to the superclass after backPage.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reuses the launching intent as the result data. groupId and groupType stay in it, and
	 * groupName is added.
	 */
	private void backPage(){
		Intent intent = getIntent();
		// The name is read from the label, which shows the latest successful rename or the loaded
		// name, trimmed. It is empty if nothing was loaded.
		intent.putExtra("groupName",tv_groupname.getText().toString().trim());
		// RESULT_OK is sent on every path through backPage, including after leaving or dissolving
		// the group.
		setResult(RESULT_OK,intent);
		finish();
	}


}
