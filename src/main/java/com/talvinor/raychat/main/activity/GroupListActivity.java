/*
 * Shows four collapsible sections on one screen (the user's groups, preset groups, phone meetings
 * and video meetings) and lets the user open a chat or meeting, leave or dissolve a group, delete
 * a phone meeting, or join a video meeting by number. Data arrives through a fixed chain: onResume
 * starts the group fetch on a worker thread, and each fetch callback fills its list and posts a
 * message to handler. The handler redraws that section and starts the next fetch: phone meetings,
 * then video meetings, then preset groups. The four lists and their adapters are fields shared by
 * the fetch callbacks, the redraw methods and the click listeners, which read the adapter fields
 * at click time. Group removal runs from showDeleteChat through exitGroup to one of three POST
 * helpers, each of which updates both group adapters on success.
 */
package com.talvinor.raychat.main.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ainemo.sdk.callback.MakeCallMeetingCallback;
import com.ainemo.sdk.model.Result;
import com.ainemo.sdk.model.User;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.XZGroupMember;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.domain.Meeting;
import com.talvinor.raychat.domain.MeetingMember;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.GroupsAdapter;
import com.talvinor.raychat.main.adapter.MeetingAdapter;
import com.talvinor.raychat.main.adapter.XZGroupAdapter;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.OkHttpManager.HttpCallBack;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.widget.ExpandListView;
import com.talvinor.raychat.main.widget.FXPopWindowList;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.NemoUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import weiweiwang.github.search.utils.StringUtils;

public class GroupListActivity extends BaseActivity {

	/**
	 * Meeting type codes passed to showDeleteMeeting; in the shown code only PHONE_MEETING leads
	 * to a server request.
	 */
	public static final int VIDEO_MEETING = 100;

	public static final int PHONE_MEETING = 99;

	/**
	 * Codes 0 to 7 share the what space of handler, so they must stay distinct. Each REFRESH_*
	 * value serves twice: as the RefreshThread type that selects which fetch to run, and as the
	 * message that fetch posts back, which makes the handler redraw. A RELOAD_* value only asks
	 * the handler to start a new fetch thread.
	 */
	public static final int REFRESH_GROUP = 0;

	public static final int REFRESH_VIDEO_MEETING = 1;

	public static final int REFRESH_PHONE_MEETING = 2;

	public static final int RELOAD_VIDEO_MEETING = 3;

	public static final int REFRESH_GROUP_LIST = 4;

	public static final int RELOAD_GROUP_LIST = 5;

	public static final int RELOAD_GROUP = 6;

	public static final int RELOAD_PHONE_MEETING = 7;

	/**
	 * The four section lists. The header click listeners in onCreate keep at most one of them
	 * visible after any header click.
	 */
	private ExpandListView groupListView;

	private ExpandListView xzgroupListView;

	private ExpandListView lv_phone_meeting_detail;

	private ExpandListView lv_video_meeting_detail;

	private TextView tv_group;

	private TextView tv_group_list;

	private TextView phone_meeting_text;

	private TextView video_meeting_text;

	private LinearLayout phoneMeeting;

	private LinearLayout videoMeeting;

	/**
	 * Arrow icons beside the section headers: icon_down while the section's list is shown, icon_up
	 * while it is hidden. phone_metting_img is bound to iv_group_img and follows groupListView,
	 * and group_list_img follows xzgroupListView.
	 */
	private ImageView phone_meeting_img;

	private ImageView video_metting_img;

	private ImageView phone_metting_img;

	private ImageView group_list_img;

	private ImageView ivAdd;

	private LinearLayout ll_group;

	private LinearLayout ll_group_list;

	/**
	 * groupList and xzgroupList are cleared and refilled by the RefreshThread callbacks and then
	 * handed to new adapters by refreshGroup and refreshGroupList.
	 */
	protected List<XZGroupItem> groupList = new ArrayList<XZGroupItem>();

	protected List<XZGroupItem> xzgroupList = new ArrayList<XZGroupItem>();

	/**
	 * These two lists are replaced with fresh empty lists in onCreate before their adapters are
	 * built. After that, the phone and video fetch callbacks clear and refill them.
	 */
	protected List<Meeting> phoneMeetingsList = new ArrayList<Meeting>();

	protected List<Meeting> videoMeetingsList = new ArrayList<Meeting>();

	private GroupsAdapter groupAdapter;

	private XZGroupAdapter groupListAdapter;

	private MeetingAdapter meetingAdapterPhone;

	private MeetingAdapter meetingAdapterVideo;

	private FXPopWindowList fxPopWindow;

	/**
	 * The signed-in user name, read once in onCreate. It is compared with a group's creater to
	 * choose between the dissolve dialog and the leave dialog, and between dissolving and leaving
	 * the group.
	 */
	private String talvinorId;

	/**
	 * Static handle on the live activity. It is set in onCreate and reset to null in onDestroy, so
	 * any code using it must check for null.
	 */
	public static GroupListActivity instance;

	/**
	 * Popup listing the video meetings held in meetingList; it is toggled from the join-meeting
	 * dialog.
	 */
	private PopupWindow mMeetingPopupWindow;

	private MeetingMembersAdapter mMeetingAdapter;

	/**
	 * Raw conference JSON objects from the last video fetch that returned a non-empty array. The
	 * list is filled in the same order as videoMeetingsList and displayed by mMeetingAdapter,
	 * which reads "name" for each row; a tap reads "id".
	 */
	private List<JSONObject> meetingList = new ArrayList<JSONObject>();

	/**
	 * Content view of mMeetingPopupWindow. initMeetingPopupWindowView inflates it, and that must
	 * happen before the PopupWindow is constructed around it.
	 */
	private View MeetingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_activity_groups);
		instance = this;
		talvinorId = RayChatHelper.getInstance().getCurrentUsernName();
		groupListView = (ExpandListView) findViewById(R.id.groupListView);
		xzgroupListView = (ExpandListView) findViewById(R.id.xzgroupListView);
		lv_phone_meeting_detail = (ExpandListView) findViewById(R.id.lv_phone_meeting_detail);
		lv_video_meeting_detail = (ExpandListView) findViewById(R.id.lv_shipin_meeting_detail);
		tv_group = (TextView) findViewById(R.id.tv_group);
		tv_group_list = (TextView) findViewById(R.id.tv_group_list);
		phone_meeting_text = (TextView) findViewById(R.id.phone_meeting_text);
		video_meeting_text = (TextView) findViewById(R.id.shipin_meeting_text);
		// The headers start at zero because every list is empty until the first fetch started by
		// onResume has completed.
		tv_group.setText("群列表(" + String.valueOf(groupList.size()) + ")");
		tv_group_list.setText("预置群列表(" + String.valueOf(xzgroupList.size()) + ")");
		phone_meeting_text.setText("电话会议(" + String.valueOf(0) + ")");
		video_meeting_text.setText("视频会议(" + String.valueOf(0) + ")");
		LayoutInflater.from(this).inflate(
				R.layout.fx_item_group_header, null);
		// Each ListView gets its own inflated footer, because an Android view can have only one
		// parent and cannot be added to several lists.
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.fx_item_group_footer, null);
		phoneMeeting = (LinearLayout) findViewById(R.id.phone_meeting);
		videoMeeting = (LinearLayout) findViewById(R.id.shipin_meeting);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		ll_group_list = (LinearLayout) findViewById(R.id.ll_group_list);
		phone_meeting_img = (ImageView) findViewById(R.id.phone_meeting_img);
		video_metting_img = (ImageView) findViewById(R.id.shipin_meeting_img);
		phone_metting_img = (ImageView) findViewById(R.id.iv_group_img);
		group_list_img = (ImageView) findViewById(R.id.iv_group_img_list);
		// Accordion behaviour: clicking an open section closes it. Clicking a closed section opens
		// it and closes the other three, resetting all four arrow icons to match.
		phoneMeeting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lv_phone_meeting_detail.getVisibility() == View.VISIBLE) {
					lv_phone_meeting_detail.setVisibility(View.GONE);
					phone_meeting_img.setImageResource(R.drawable.icon_up);
				} else {
					lv_phone_meeting_detail.setVisibility(View.VISIBLE);
					phone_meeting_img.setImageResource(R.drawable.icon_down);

					lv_video_meeting_detail.setVisibility(View.GONE);
					video_metting_img.setImageResource(R.drawable.icon_up);
					groupListView.setVisibility(View.GONE);
					phone_metting_img.setImageResource(R.drawable.icon_up);
					xzgroupListView.setVisibility(View.GONE);
					group_list_img.setImageResource(R.drawable.icon_up);
				}
			}
		});
		// The same accordion rule for the video section: open it and close phone meetings, groups
		// and preset groups.
		videoMeeting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lv_video_meeting_detail.getVisibility() == View.VISIBLE) {
					lv_video_meeting_detail.setVisibility(View.GONE);
					video_metting_img.setImageResource(R.drawable.icon_up);
				} else {
					lv_video_meeting_detail.setVisibility(View.VISIBLE);
					video_metting_img.setImageResource(R.drawable.icon_down);

					lv_phone_meeting_detail.setVisibility(View.GONE);
					phone_meeting_img.setImageResource(R.drawable.icon_up);
					groupListView.setVisibility(View.GONE);
					phone_metting_img.setImageResource(R.drawable.icon_up);
					xzgroupListView.setVisibility(View.GONE);
					group_list_img.setImageResource(R.drawable.icon_up);
				}
			}
		});
		// The same accordion rule for the group section, whose arrow is phone_metting_img.
		ll_group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (groupListView.getVisibility() == View.VISIBLE) {
					groupListView.setVisibility(View.GONE);
					phone_metting_img.setImageResource(R.drawable.icon_up);
				} else {
					groupListView.setVisibility(View.VISIBLE);
					phone_metting_img.setImageResource(R.drawable.icon_down);

					lv_phone_meeting_detail.setVisibility(View.GONE);
					phone_meeting_img.setImageResource(R.drawable.icon_up);
					lv_video_meeting_detail.setVisibility(View.GONE);
					video_metting_img.setImageResource(R.drawable.icon_up);
					xzgroupListView.setVisibility(View.GONE);
					group_list_img.setImageResource(R.drawable.icon_up);
				}
			}
		});
		// The same accordion rule for the preset group section, whose arrow is group_list_img.
		ll_group_list.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xzgroupListView.getVisibility() == View.VISIBLE) {
					xzgroupListView.setVisibility(View.GONE);
					group_list_img.setImageResource(R.drawable.icon_up);
				} else {
					xzgroupListView.setVisibility(View.VISIBLE);
					group_list_img.setImageResource(R.drawable.icon_down);

					lv_phone_meeting_detail.setVisibility(View.GONE);
					phone_meeting_img.setImageResource(R.drawable.icon_up);
					lv_video_meeting_detail.setVisibility(View.GONE);
					video_metting_img.setImageResource(R.drawable.icon_up);
					groupListView.setVisibility(View.GONE);
					phone_metting_img.setImageResource(R.drawable.icon_up);
				}
			}
		});
		// The adapters are first built over empty lists. refreshGroup, refreshGroupList,
		// refreshPhoneMeeting and refreshVideoMeeting later replace each one with a new adapter
		// and store it back in the field.
		groupAdapter = new GroupsAdapter(this, groupList);
		groupListView.addFooterView(footerView);
		groupListView.setAdapter(groupAdapter);
		groupListAdapter = new XZGroupAdapter(this, xzgroupList);
		xzgroupListView.addFooterView(LayoutInflater.from(this).inflate(
				R.layout.fx_item_group_footer, null));
		xzgroupListView.setAdapter(groupListAdapter);
		// The field is replaced with a new empty list before it is bound, so the adapter below and
		// later fetches work on this same list object.
		phoneMeetingsList = new ArrayList<Meeting>();
		meetingAdapterPhone = new MeetingAdapter(this, phoneMeetingsList);
		lv_phone_meeting_detail.addFooterView(LayoutInflater.from(this).inflate(
				R.layout.fx_item_group_footer, null));
		lv_phone_meeting_detail.setAdapter(meetingAdapterPhone);

		videoMeetingsList = new ArrayList<Meeting>();
		meetingAdapterVideo = new MeetingAdapter(this, videoMeetingsList);
		lv_video_meeting_detail.addFooterView(LayoutInflater.from(this).inflate(
				R.layout.fx_item_group_footer, null));
		lv_video_meeting_detail.setAdapter(meetingAdapterVideo);
		// The position check skips the footer, which sits at position getCount(): with 3 groups
		// the footer is position 3, and 3 < 3 fails. The chat screen receives groupType "1" for an
		// ordinary group (the preset listener passes "0"), the member count, and the member list
		// cast to Serializable.
		groupListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0 && position < groupAdapter.getCount()) {
					// 进入群聊
					startActivity(new Intent(GroupListActivity.this,
							ChatActivity.class)
							.putExtra("userId",
									groupAdapter.getItem(position).getGroupid())
							.putExtra("chatType", 2)
							.putExtra("groupType", "1")
							.putExtra("groupName",
									groupAdapter.getItem(position).getName())
							.putExtra(
									"groupMemberNum",
									groupAdapter.getItem(position).getMembers()
											.size())
							.putExtra(
									"usernames",
									(Serializable) groupAdapter
											.getItem(position).getMembers()));
				}
			}
		});
		// A long press on an ordinary group opens the leave/dissolve dialog with type 1. Returning
		// true consumes the press, so no item click follows it.
		groupListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				XZGroupItem item = groupAdapter.getItem(position);
				if (item != null)
					showDeleteChat(item.getCreater(), item.getGroupid(),
							1);
				return true;
			}
		});
		// Opens the chat for a preset group with the same extras as an ordinary group, except that
		// groupType is "0".
		xzgroupListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0 && position < groupListAdapter.getCount()) {
					// 进入群聊
					startActivity(new Intent(GroupListActivity.this,
							ChatActivity.class)
							.putExtra(
									"userId",
									groupListAdapter.getItem(position)
											.getGroupid())
							.putExtra("chatType", 2)
							.putExtra("groupType", "0")
							.putExtra("groupName",
									groupListAdapter.getItem(position)
											.getName())
							.putExtra(
									"groupMemberNum",
									groupListAdapter.getItem(position)
											.getMembers().size())
							.putExtra(
									"usernames",
									(Serializable) groupListAdapter
											.getItem(position).getMembers()));
				}
			}
		});
		// Preset groups cannot be left from here. A long press only shows a toast saying that
		// users cannot leave a preset group and that only an administrator can, and it returns
		// true so no item click fires as well.
		xzgroupListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(GroupListActivity.this, "用户不能退出预置群，只能由管理员操作", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		// Video meetings open by id alone, so an entry whose id is empty does nothing when tapped.
		lv_video_meeting_detail.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0 && position < meetingAdapterVideo.getCount()) {

					String meetingId = meetingAdapterVideo.getItem(position)
							.getId();
					if (StringUtils.isEmpty(meetingId))
						return;
					else {
						Intent intent = new Intent(GroupListActivity.this,
								MeetingVideoActivity.class);
						intent.putExtra("meetingId", meetingId);
						startActivity(intent);
					}
				}
			}
		});
		lv_video_meeting_detail.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				String meetingId = meetingAdapterVideo.getItem(position)
						.getId();
				Meeting meeting = null;
				for (Meeting meetingT : videoMeetingsList) {
					if (meetingId.equals(meetingT.getId())) {
						meeting = meetingT;
					}
				}
				return true;
			}
		});
		// A phone meeting is passed whole to MeetingPhoneActivity as the "meeting" extra, whereas
		// a video meeting passes only its id.
		lv_phone_meeting_detail.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0 && position < meetingAdapterPhone.getCount()) {

					Meeting meeting = meetingAdapterPhone.getItem(position);
					if (meeting != null) {
						Intent intent = new Intent(GroupListActivity.this,
								MeetingPhoneActivity.class);
						intent.putExtra("meeting", meeting);
						startActivity(intent);
					}
				}
			}
		});

		// Only the creater of a phone meeting gets the delete dialog. For any other user the long
		// press is consumed and nothing else happens.
		lv_phone_meeting_detail
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (position >= 0
								&& position < meetingAdapterPhone.getCount()) {

							Meeting meeting = meetingAdapterPhone
									.getItem(position);
							if (meeting != null
									&& RayChatHelper.getInstance()
											.getCurrentUsernName()
											.equals(meeting.getCreater()))
								showDeleteMeeting(meeting.getId(), PHONE_MEETING);
						}
						return true;
					}
				});

		// The popup must exist before showMeetingDialog can toggle it through
		// showMeetingPopupWindow, so it is built here during onCreate.
		createMeetingPopupWindow();
		ivAdd = (ImageView) findViewById(R.id.iv_add);
		// The listener reads fxPopWindow only when a click arrives, so the field may be assigned a
		// few lines below without harm.
		ivAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fxPopWindow.showPopupWindow(ivAdd);
			}
		});
		// Menu positions map to screens. Positions 5 and 6, and anything above 9, fall to default
		// and do nothing. Position 4 opens another GroupListActivity on top of this one, and
		// position 9 opens the join-by-number dialog inside this activity.
		fxPopWindow = new FXPopWindowList(this,
				R.layout.fx_popupwindow_list_add,
				new FXPopWindowList.OnItemClickListener() {
					@Override
					public void onClick(int position) {
						switch (position) {
						case 0:
							startActivity(new Intent(GroupListActivity.this, OpenGroupChatActivity.class));
							break;
						case 1:
							startActivity(new Intent(GroupListActivity.this,
									AddFriendsPreActivity.class));
							break;
						case 2:
							startActivity(new Intent(GroupListActivity.this,
									GroupSendHistoryActivity.class));
							break;
						case 3:
							startActivity(new Intent(GroupListActivity.this, QuestionActivity.class));
							break;
						case 4:
							startActivity(new Intent(GroupListActivity.this, GroupListActivity.class));
							break;
						case 7:
							startActivity(new Intent(GroupListActivity.this, 
									MeetingVideoCreatedActivity.class));
							break;	
						case 8:
							startActivity(new Intent(GroupListActivity.this, 
									MeetingPhoneCreatedActivity.class));
							break;		
						case 9:
							showMeetingDialog();
							break;		
						default:
							break;
						}
					}
				});
	}

	/**
	 * Builds the join-video-meeting dialog. The notice line starts hidden and appears only for a
	 * missing number or a failed join. The ok button passes the trimmed number and password to
	 * addVideoMeetingCall, and the arrow icon toggles the popup of known video meetings.
	 */
	private void showMeetingDialog() {
		View versionDialog = LayoutInflater.from(this).inflate(
				R.layout.meetingcall_dialog, null);
		Builder builder = new AlertDialog.Builder(this);
		builder.setView(versionDialog);
		final TextView meeting_call_notice = (TextView) versionDialog
				.findViewById(R.id.meeting_call_notice);
		meeting_call_notice.setVisibility(View.GONE);
		final EditText meeting_call_no = (EditText) versionDialog
				.findViewById(R.id.meeting_call_no);
		final EditText meeting_call_pwd = (EditText) versionDialog
				.findViewById(R.id.meeting_call_pwd);
		TextView meeting_call_ok = (TextView) versionDialog
				.findViewById(R.id.meeting_call_ok);
		TextView meeting_call_cancel = (TextView) versionDialog
				.findViewById(R.id.meeting_call_cancel);
		final ImageView meeting_call_show = (ImageView) versionDialog
				.findViewById(R.id.meeting_call_show);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		meeting_call_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides any earlier notice before validating, so a previous error is not left
				// showing during the new attempt.
				meeting_call_notice.setVisibility(View.GONE);
				String meetingNo = meeting_call_no.getText().toString().trim();
				// A blank number, for example "   " after trim, stops here with a notice and no
				// network call. The password may be empty.
				if (StringUtils.isEmpty(meetingNo)) {

					meeting_call_notice.setText("请输入会议号");
					meeting_call_notice.setVisibility(View.VISIBLE);
					return;
				}
				String meetingPwd = "";
				if (meetingNo != null && !"".equals(meetingNo)) {
					meetingPwd = meeting_call_pwd.getText().toString().trim();
				}

				// The dialog stays open here; addVideoMeetingCall closes it only when the join
				// succeeds.
				addVideoMeetingCall(meetingNo, meetingPwd, meeting_call_notice,
						meeting_call_no, meeting_call_pwd, alertDialog);
			}
		});
		meeting_call_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		meeting_call_show.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMeetingPopupWindow(meeting_call_show);
			}
		});
	}

	/**
	 * Joins a video meeting through NemoUtil.makeCallMeeting. The caller's identity is taken from
	 * the application's user JSON ("raydaid" and "nickName") when it exists. Otherwise the current
	 * user name is used as the external id with an empty display name. A progress dialog stays up
	 * until onDone, which either shows a failure notice in the still-open dialog or clears both
	 * fields and closes it.
	 */
	private void addVideoMeetingCall(String meetingNo, String meetingPwd,
			final TextView meeting_call_notice, final TextView meeting_call_no,
			final TextView meeting_call_pwd, final AlertDialog alertDialog) {
		JSONObject userJson = RayChatApplication.getInstance().getUserJson();
		String raydaid = "";
		String userName = "";
		if (userJson != null) {
			raydaid = userJson.getString("raydaid");
			userName = userJson.getString("nickName");
		} else {
			raydaid = RayChatHelper.getInstance().getCurrentUsernName();
		}
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在进入会议，请稍后");
		pd.show();
		User me = new User();
		me.setDisplayName(userName);
		me.setExternalUserId(raydaid);
		NemoUtil.getInstance().makeCallMeeting(new com.ainemo.sdk.model.Meeting(
				meetingNo, meetingPwd), me, new MakeCallMeetingCallback() {

			@Override
			public void onDone(com.ainemo.sdk.model.Meeting meeting, Result result) {
				// The progress dialog is dismissed first, whatever the result.
				pd.dismiss();
				if (!result.isSucceed()) {
					meeting_call_notice.setText("加入会议失败，请核实该会议是否存在");
					meeting_call_notice.setVisibility(View.VISIBLE);
				} else {
					meeting_call_no.setText("");
					meeting_call_pwd.setText("");
					alertDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Builds mMeetingPopupWindow once around MeetingLayout, sized to its content, focusable, and
	 * closed by touches outside it.
	 */
	private void createMeetingPopupWindow() {
		initMeetingPopupWindowView();
		mMeetingPopupWindow = new PopupWindow(MeetingLayout,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mMeetingPopupWindow.setFocusable(true);
		mMeetingPopupWindow.setOutsideTouchable(true);
		// On older Android releases a PopupWindow reacts to outside touches and the back key only
		// when it has a non-null background drawable, so an empty BitmapDrawable is set for that
		// purpose.
		mMeetingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mMeetingPopupWindow.update();

		mMeetingPopupWindow.setOutsideTouchable(true);
		mMeetingPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
					}
				});
	}

	/**
	 * The adapter is created only once and stores meetingList itself, so the popup rows reflect
	 * whatever the latest video fetch put into that list.
	 */
	private void initMeetingPopupWindowView() {
		MeetingLayout = LayoutInflater.from(this).inflate(
				R.layout.nemo_popupwindow, null);
		ListView country_code_list = (ListView) MeetingLayout
				.findViewById(R.id.nemo_list);
		if (mMeetingAdapter == null) {
			mMeetingAdapter = new MeetingMembersAdapter(this, meetingList);
		}
		country_code_list.setAdapter(mMeetingAdapter);
		country_code_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a popup row opens the video meeting by its JSON "id" and closes the
				// popup.
				JSONObject jsonObject = (JSONObject) mMeetingAdapter
						.getItem(position);
				if (jsonObject != null) {
					Intent intent = new Intent(GroupListActivity.this,
							MeetingVideoActivity.class);
					intent.putExtra("meetingId", jsonObject.getString("id"));
					startActivity(intent);
					mMeetingPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * When meetingList is empty, a toast says there is no video meeting list. Otherwise the popup
	 * toggles: it is shown against the right edge with a 150 px offset, or dismissed if it is
	 * already showing. showAtLocation uses iv_call_nemo only for its window, not for its position.
	 */
	private void showMeetingPopupWindow(final ImageView iv_call_nemo) {
		if (meetingList.size() <= 0)
			Toast.makeText(this, "当前没有视频会议列表", Toast.LENGTH_SHORT).show();
		else {
			if (!mMeetingPopupWindow.isShowing()) {
				mMeetingPopupWindow.showAtLocation(iv_call_nemo, Gravity.RIGHT,
						150, 0);
			} else {
				mMeetingPopupWindow.dismiss();
			}
		}
	}

	/**
	 * Confirmation dialog for deleting a meeting. The content is set on the window after show(),
	 * because an AlertDialog installs its own content when first shown and would overwrite an
	 * earlier setContentView. The layout must contain btn_ok and btn_cancel.
	 */
	private void showDeleteMeeting(final String meetingId, final int meetingType) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.deletemeeting);
		TextView ok = (TextView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only phone meetings are deleted from here. The dialog closes on ok for either
				// type.
				if (meetingType == PHONE_MEETING) {
					deletePhoneMeeting(meetingId);
				} else if (meetingType == VIDEO_MEETING) {

				}
				dlg.cancel();
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * Confirmation dialog for leaving or dissolving a group. The creater sees the
	 * deletechatmeeting layout and everyone else sees deletechatsigle. Ok passes creater, groupId
	 * and type on to exitGroup unchanged.
	 */
	private void showDeleteChat(final String creater, final String groupId,
			final int type) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		if (talvinorId.equals(creater))
			window.setContentView(R.layout.deletechatmeeting);
		else
			window.setContentView(R.layout.deletechatsigle);
		TextView ok = (TextView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitGroup(creater, groupId, type);
				dlg.cancel();
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * Chooses the server request. The creater dissolves the group. Any other member leaves it: by
	 * removing themselves as a member when type is 1, or through the leave endpoint when type is
	 * 0. For any other type nothing is sent, and the progress dialog is never shown, because only
	 * the chosen helper shows it after setting a type-specific message.
	 */
	protected void exitGroup(String creater, String groupId, int type) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);

		if (talvinorId.equals(creater)) {
			destroyGroup(progressDialog, groupId, type);
		} else {
			if (1 == type)
				leaveGroup(progressDialog, groupId, type);
			else if (type == 0)
				cancelGroup(progressDialog, groupId, type);
		}

	}

	/**
	 * Posts the meeting id with a fixed "from" value. When ret is "1", the meeting is removed from
	 * the phone adapter and the header count is taken from the adapter, so 4 meetings become (3).
	 * Any other ret shows a failure toast. A response without ret, or a network failure, leaves
	 * the screen unchanged.
	 */
	private void deletePhoneMeeting(final String meetingId) {
		List<Param> params1 = new ArrayList<Param>();
		params1.add(new Param("id", meetingId));
		params1.add(new Param("from", "ruixin_app"));
		OkHttpManager.getInstance().post(params1,
				RayChatConstant.URL_PHONE_MEETING_DELETE,
				new HttpCallBack() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (jsonObject != null) {
							if (jsonObject.containsKey("ret")) {
								String ret = jsonObject.getString("ret");
								if ("1".equals(ret)) {
									Toast.makeText(GroupListActivity.this,
											"电话会议删除成功", Toast.LENGTH_SHORT).show();
									meetingAdapterPhone.removeAdapter(meetingId);
									phone_meeting_text.setText("电话会议("+meetingAdapterPhone.getCount()+")");
								} else {
									Toast.makeText(GroupListActivity.this,
											"电话会议删除失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}

					@Override
					public void onFailure(String errorMsg) {
					}
				});

	}

	/**
	 * 解散群组
	 * 
	 * @param progressDialog
	 * @param groupId
	 */
	private void destroyGroup(final ProgressDialog progressDialog,
			final String groupId, final int type) {
		// The progress message and toasts depend only on type: 1 for an ordinary group, 0 for a
		// preset group. Any other type leaves the message unset and shows no toast.
		if (1 == type)
			progressDialog.setMessage("正在解散群聊");
		else if (type == 0)
			progressDialog.setMessage("正在解散预置群组");
		progressDialog.show();

		List<Param> params = new ArrayList<Param>();
		params.add(new Param("groupid", groupId));
		OkHttpManager.getInstance().post(params,
				RayChatConstant.URL_DELETE_GROUP,
				new HttpCallBack() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// The progress dialog is cancelled before the response is inspected, so it
						// closes even when the response is null or has no ret.
						progressDialog.cancel();
						if (jsonObject != null) {
							if (jsonObject.containsKey("ret")) {
								String ret = jsonObject.getString("ret");
								if ("1".equals(ret)) {
									if (1 == type)
										Toast.makeText(GroupListActivity.this,
												"解散群聊成功", Toast.LENGTH_LONG)
												.show();
									else if (type == 0)
										Toast.makeText(GroupListActivity.this,
												"解散预置群组成功", Toast.LENGTH_LONG)
												.show();
									// The groupId is removed from both group adapters, which
									// covers a group shown in either list, and both header counts
									// are recomputed from the adapters.
									groupAdapter.removeAdapter(groupId);
									tv_group.setText("群列表(" + groupAdapter.getCount() + ")");
									groupListAdapter.removeAdapter(groupId);
									tv_group_list.setText("预置群列表("
											+ groupListAdapter.getCount() + ")");

								} else {
									if (1 == type)
										Toast.makeText(GroupListActivity.this,
												"解散群聊失败", Toast.LENGTH_LONG)
												.show();
									else if (type == 0)
										Toast.makeText(GroupListActivity.this,
												"解散预置群组失败", Toast.LENGTH_LONG)
												.show();
								}
							}
						}

					}

					@Override
					public void onFailure(String errorMsg) {
						progressDialog.cancel();
						if (1 == type)
							Toast.makeText(GroupListActivity.this, "解散群聊失败",
									Toast.LENGTH_LONG).show();
						else if (type == 0)
							Toast.makeText(GroupListActivity.this,
									"解散预置群组失败", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Removes only the current user from the group by posting groupid together with the user as
	 * usernames. Success and failure are handled as in destroyGroup, differing only in the toast
	 * wording.
	 */
	private void leaveGroup(final ProgressDialog progressDialog,
			final String groupId, final int type) {
		if (1 == type)
			progressDialog.setMessage("正在退出群聊");
		else if (type == 0)
			progressDialog.setMessage("正在退出预置群组");
		progressDialog.show();

		List<Param> params = new ArrayList<Param>();
		params.add(new Param("groupid", groupId));
		params.add(new Param("usernames", RayChatHelper.getInstance()
				.getCurrentUsernName()));
		OkHttpManager.getInstance().post(params,
				RayChatConstant.URL_REMOVE_GROUP_MEMBERS,
				new HttpCallBack() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						progressDialog.cancel();
						if (jsonObject != null) {
							if (jsonObject.containsKey("ret")) {
								String ret = jsonObject.getString("ret");
								if ("1".equals(ret)) {
									if (1 == type)
										Toast.makeText(GroupListActivity.this,
												"退出群聊成功", Toast.LENGTH_LONG)
												.show();
									else if (type == 0)
										Toast.makeText(GroupListActivity.this,
												"退出预置群组成功", Toast.LENGTH_LONG)
												.show();
									// As in destroyGroup, both adapters drop the groupId and both
									// counts are recomputed; a group present in just one list
									// leaves the other list unchanged.
									groupAdapter.removeAdapter(groupId);
									tv_group.setText("群列表("
											+ groupAdapter.getCount() + ")");
									groupListAdapter.removeAdapter(groupId);
									tv_group_list.setText("预置群列表("
											+ groupListAdapter.getCount() + ")");

								} else {
									if (1 == type)
										Toast.makeText(GroupListActivity.this,
												"退出群聊失败", Toast.LENGTH_LONG)
												.show();
									else if (type == 0)
										Toast.makeText(GroupListActivity.this,
												"退出预置群组失败", Toast.LENGTH_LONG)
												.show();
								}
							}
						}

					}

					@Override
					public void onFailure(String errorMsg) {
						progressDialog.cancel();
						if (1 == type)
							Toast.makeText(GroupListActivity.this, "退出群聊失败",
									Toast.LENGTH_LONG).show();
						else if (type == 0)
							Toast.makeText(GroupListActivity.this,
									"退出预置群组失败", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Leaves through URL_LEAVE_GROUP, sending the group under "id" and the user under "raydaid"
	 * rather than the groupid/usernames pair that leaveGroup sends. The result is handled the same
	 * way as in the other two helpers.
	 */
	private void cancelGroup(final ProgressDialog progressDialog,
			final String groupId, final int type) {
		if (1 == type)
			progressDialog.setMessage("正在退出群聊");
		else if (type == 0)
			progressDialog.setMessage("正在退出预置群组");
		progressDialog.show();

		List<Param> params = new ArrayList<Param>();
		params.add(new Param("id", groupId));
		params.add(new Param("raydaid", RayChatHelper.getInstance()
				.getCurrentUsernName()));
		OkHttpManager.getInstance().post(params,
				RayChatConstant.URL_LEAVE_GROUP,
				new HttpCallBack() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						progressDialog.cancel();
						if (jsonObject != null) {
							if (jsonObject.containsKey("ret")) {
								String ret = jsonObject.getString("ret");
								if ("1".equals(ret)) {
									if (1 == type)
										Toast.makeText(GroupListActivity.this,
												"退出群聊成功", Toast.LENGTH_LONG)
												.show();
									else if (type == 0)
										Toast.makeText(GroupListActivity.this,
												"退出预置群组成功", Toast.LENGTH_LONG)
												.show();
									groupAdapter.removeAdapter(groupId);
									tv_group.setText(
											"群列表(" + groupAdapter.getCount()
													+ ")");
									groupListAdapter.removeAdapter(groupId);
									tv_group_list.setText("预置群列表("
											+ groupListAdapter.getCount() + ")");

								} else {
									if (1 == type)
										Toast.makeText(GroupListActivity.this,
												"退出群聊失败", Toast.LENGTH_LONG)
												.show();
									else if (type == 0)
										Toast.makeText(GroupListActivity.this,
												"退出预置群组失败", Toast.LENGTH_LONG)
												.show();
								}
							}
						}

					}

					@Override
					public void onFailure(String errorMsg) {
						progressDialog.cancel();
						if (1 == type)
							Toast.makeText(GroupListActivity.this, "退出群聊失败",
									Toast.LENGTH_LONG).show();
						else if (type == 0)
							Toast.makeText(GroupListActivity.this,
									"退出预置群组失败", Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * Every resume restarts the full four-step fetch chain from the group list, so coming back
	 * from a chat or a creation screen reloads all four sections.
	 */
	@Override
	public void onResume() {
		RefreshThread rtGroup = new RefreshThread(REFRESH_GROUP);
		Thread tGroup = new Thread(rtGroup);
		tGroup.start();

		super.onResume();
	}

	/**
	 * Runs the fetch chain on the looper of the thread that created the activity. The order is
	 * REFRESH_GROUP, RELOAD_PHONE_MEETING, REFRESH_PHONE_MEETING, RELOAD_VIDEO_MEETING,
	 * REFRESH_VIDEO_MEETING, RELOAD_GROUP_LIST, REFRESH_GROUP_LIST; the last one queues nothing,
	 * which ends the chain.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts the chain over from the group fetch, exactly as onResume does.
			case RELOAD_GROUP:
				RefreshThread rtGroup = new RefreshThread(REFRESH_GROUP);
				Thread tGroup = new Thread(rtGroup);
				tGroup.start();
				break;
			// The next fetch is queued first, but a queued message runs only after this one
			// returns, so refreshGroup still redraws before the phone fetch thread starts.
			case REFRESH_GROUP:
				sendEmptyMessage(RELOAD_PHONE_MEETING);
				refreshGroup();
				break;
			case RELOAD_GROUP_LIST:
				RefreshThread rtGroupList = new RefreshThread(REFRESH_GROUP_LIST);
				Thread tGroupList = new Thread(rtGroupList);
				tGroupList.start();
				break;
			// The last link: redraws the preset groups and queues nothing further.
			case REFRESH_GROUP_LIST:
				refreshGroupList();
				break;
			// Queues the preset group fetch and redraws the video section, which also refreshes
			// the popup's source list through meetingList.
			case REFRESH_VIDEO_MEETING:
				sendEmptyMessage(RELOAD_GROUP_LIST);
				refreshVideoMeeting();
				break;
			case RELOAD_PHONE_MEETING:
				// 获取电话会议列表
				RefreshThread rtPhoneMeeting = new RefreshThread(
						REFRESH_PHONE_MEETING);
				Thread tPhoneMeeting = new Thread(rtPhoneMeeting);
				tPhoneMeeting.start();
				break;
			// Queues the video fetch and redraws the phone section.
			case REFRESH_PHONE_MEETING:
				sendEmptyMessage(RELOAD_VIDEO_MEETING);
				refreshPhoneMeeting();
				break;
			case RELOAD_VIDEO_MEETING:
				// 获取视频会议列表
				RefreshThread rtVideoMeeting = new RefreshThread(
						REFRESH_VIDEO_MEETING);
				Thread tVideoMeeting = new Thread(rtVideoMeeting);
				tVideoMeeting.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runnable for one fetch, chosen by a REFRESH_* type. Each case posts to its endpoint and
	 * rebuilds the matching list in the callback. It then posts the same REFRESH_* code back to
	 * handler, both after a response and on failure, so one failed request does not stop the
	 * sections after it from loading.
	 */
	private class RefreshThread implements Runnable {

		/**
		 * The default value 0 equals REFRESH_GROUP.
		 */
		private int type = 0;

		public RefreshThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {

			switch (type) {
			case REFRESH_GROUP:
				// Requests the user's groups together with their members, passing type "1".
				List<Param> params0 = new ArrayList<Param>();
				params0.add(new Param("raydaid", RayChatHelper.getInstance()
						.getCurrentUsernName()));
				params0.add(new Param("type", "1"));
				OkHttpManager.getInstance().post(params0,
						RayChatConstant.URL_GROUP_AND_MEMBERS,
						new HttpCallBack() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								if (jsonObject != null) {
									if (jsonObject.containsKey("ret")) {
										String ret = jsonObject.getString("ret");
										if ("1".equals(ret)) {
											if (jsonObject
													.containsKey("groups")) {
												JSONArray jsonArray = jsonObject
														.getJSONArray("groups");
												// The list is cleared only when ret is "1" and the
												// groups array is non-empty. A failed request, any
												// other ret, or an empty array keeps the previous
												// groups on screen.
												if (jsonArray != null
														&& jsonArray.size() > 0) {
													groupList.clear();
													for (int i = 0; i < jsonArray
															.size(); i++) {
														JSONObject jsonObjectGroup = jsonArray
																.getJSONObject(i);
														if (jsonObjectGroup != null) {
															XZGroupItem item = new XZGroupItem();
															// Each field is copied only when its key is present,
															// so a missing key leaves the XZGroupItem default.
															if (jsonObjectGroup
																	.containsKey("id"))
																item.setId(jsonObjectGroup
																		.getInteger("id"));
															if (jsonObjectGroup
																	.containsKey("name"))
																item.setName(jsonObjectGroup
																		.getString("name"));
															if (jsonObjectGroup
																	.containsKey("creater"))
																item.setCreater(jsonObjectGroup
																		.getString("creater"));
															if (jsonObjectGroup
																	.containsKey("remark"))
																item.setRemark(jsonObjectGroup
																		.getString("remark"));
															if (jsonObjectGroup
																	.containsKey("groupid"))
																item.setGroupid(jsonObjectGroup
																		.getString("groupid"));
															if (jsonObjectGroup
																	.containsKey("updateTime"))
																item.setUpdateTime(jsonObjectGroup
																		.getString("updateTime"));
															// setMembers runs only for a non-empty members
															// array. A group whose members array is empty or
															// missing keeps XZGroupItem's own default, which the
															// item click listeners later call size() on.
															if (jsonObjectGroup
																	.containsKey("members")) {
																JSONArray memberJSONArray = jsonObjectGroup
																		.getJSONArray("members");
																List<XZGroupMember> members = new ArrayList<XZGroupMember>();
																if (memberJSONArray != null
																		&& memberJSONArray
																				.size() > 0) {
																	for (int j = 0; j < memberJSONArray
																			.size(); j++) {
																		JSONObject memberJSONObject = memberJSONArray
																				.getJSONObject(j);
																		if (memberJSONObject != null) {
																			XZGroupMember member = new XZGroupMember();
																			if (memberJSONObject
																					.containsKey("raydaid"))
																				member.setRaydaid(memberJSONObject
																						.getString("raydaid"));
																			if (memberJSONObject
																					.containsKey("nickName"))

																				member.setNickName(memberJSONObject
																						.getString("nickName"));
																			if (memberJSONObject
																					.containsKey("province"))
																				member.setProvince(memberJSONObject
																						.getString("province"));
																			if (memberJSONObject
																					.containsKey("job"))
																				member.setJob(memberJSONObject
																						.getString("job"));
																			if (memberJSONObject
																					.containsKey("dept"))
																				member.setDept(memberJSONObject
																						.getString("dept"));
																			if (memberJSONObject
																					.containsKey("avatar"))
																				member.setAvatar(memberJSONObject
																						.getString("avatar"));
																			if (memberJSONObject
																					.containsKey("city"))
																				member.setCity(memberJSONObject
																						.getString("city"));
																			members.add(member);
																		}
																	}
																	item.setMembers(members);
																}
															}
															groupList
																	.add(item);
														}
													}
												}
											}
										}

									}
								}
								// Posted whatever the response held, so the group section is
								// redrawn and the phone fetch starts.
								handler.sendEmptyMessage(REFRESH_GROUP);
							}

							@Override
							public void onFailure(String errorMsg) {
								handler.sendEmptyMessage(REFRESH_GROUP);
							}
						});
				break;

			case REFRESH_VIDEO_MEETING:
				List<Param> params1 = new ArrayList<Param>();
				// The user JSON's "raydaid" is preferred; when there is no user JSON, the current
				// user name is sent instead. The phone fetch below makes the same choice.
				if (RayChatApplication.getInstance().getUserJson() != null)
					params1.add(new Param("raydaid", RayChatApplication.getInstance()
							.getUserJson().getString("raydaid")));
				else
					params1.add(new Param("raydaid", RayChatHelper.getInstance()
							.getCurrentUsernName()));
				OkHttpManager.getInstance().post(params1,
						RayChatConstant.URL_VIDEO_MEETING,
						new HttpCallBack() {

							@Override
							public void onResponse(JSONObject jsonObject) {
								if (jsonObject != null) {
									// ret is read as an integer here, whereas the group fetch
									// compares it with the string "1".
									int ret = jsonObject.getInteger("ret");
									if (ret == 1) {
										JSONArray confsJsonArray = jsonObject
												.getJSONArray("videoConfs");
										if (confsJsonArray != null
												&& confsJsonArray.size() > 0) {
											// Both lists are cleared and refilled together, with
											// one entry each per conference and in the same order,
											// so they describe the same conferences.
											videoMeetingsList.clear();
											meetingList.clear();
											for (int i = 0; i < confsJsonArray
													.size(); i++) {
												JSONObject confsJson = confsJsonArray
														.getJSONObject(i);
												Meeting m = new Meeting();
												m.setId(confsJson
														.getString("id"));
												m.setName(confsJson
														.getString("name"));
												m.setDesc(confsJson
														.getString("remark"));
												m.setUpdateTime(confsJson
														.getString("updateTime"));
												m.setCreater(confsJson
														.getString("creater"));
												// Category "2" marks video meetings; the phone fetch
												// sets "1".
												m.setCateGory("2");
												// A missing confNum or confPwd becomes "" rather
												// than null, because fastjson's getString returns
												// null for an absent key.
												m.setMeetingNo(confsJson
														.getString("confNum") == null ? ""
														: confsJson
																.getString("confNum"));
												m.setPassword(confsJson
														.getString("confPwd") == null ? ""
														: confsJson
																.getString("confPwd"));
												JSONArray memberJsonArray = confsJson
														.getJSONArray("members");
												if (memberJsonArray != null
														&& memberJsonArray
																.size() > 0) {
													for (int j = 0; j < memberJsonArray
															.size(); j++) {
														JSONObject memberJson = memberJsonArray
																.getJSONObject(j);
														MeetingMember mm = new MeetingMember();
														mm.setId(memberJson
																.getString("cid"));
														// Each member stores the conference id as confId,
														// linking it back to m.
														mm.setConfId(m.getId());
														mm.setName(memberJson
																.getString("nickName"));
														mm.setRaydaid(memberJson
																.getString("raydaid"));
														mm.setProvince(memberJson.getString("province"));
														mm.setCity(memberJson.getString("city"));
														mm.setDept(memberJson.getString("dept"));
														mm.setJob(memberJson.getString("job"));
														mm.setAvatar_status(memberJson.getString("avatar_status"));
														mm.setAvatar(memberJson.getString("avatar"));
														m.addMember(mm);
													}
												}
												videoMeetingsList.add(m);
												// The raw conference JSON is kept as well, for the
												// join dialog's popup.
												meetingList.add(confsJson);
											}
										}
									}
								}
								handler.sendEmptyMessage(REFRESH_VIDEO_MEETING);
							}

							// A failed video meeting fetch still advances the chain, and the video
							// section is redrawn with its old contents.
							@Override
							public void onFailure(String errorMsg) {
								handler.sendEmptyMessage(REFRESH_VIDEO_MEETING);
							}
						});
				break;
			case REFRESH_PHONE_MEETING:
				List<Param> params = new ArrayList<Param>();
				if (RayChatApplication.getInstance().getUserJson() != null)
					params.add(new Param("raydaid", RayChatApplication.getInstance()
							.getUserJson().getString("raydaid")));
				else
					params.add(new Param("raydaid", RayChatHelper.getInstance()
							.getCurrentUsernName()));
				// The phone endpoint uses different keys: cId, cName and cMark for the meeting,
				// and mId, mName, mPhone and mMark for members. The list is cleared only when ret
				// is 1 and the confs array is non-empty.
				OkHttpManager.getInstance().post(params,
						RayChatConstant.URL_PHONE_MEETING, new HttpCallBack() {

							@Override
							public void onResponse(JSONObject jsonObject) {
								if (jsonObject != null) {
									if (jsonObject.getInteger("ret") == 1) {
										JSONArray confsJsonArray = jsonObject
												.getJSONArray("confs");
										if (confsJsonArray != null
												&& confsJsonArray.size() > 0) {
											phoneMeetingsList.clear();
											for (int i = 0; i < confsJsonArray
													.size(); i++) {
												JSONObject confsJson = confsJsonArray
														.getJSONObject(i);
												Meeting m = new Meeting();
												m.setId(confsJson
														.getString("cId"));
												m.setName(confsJson
														.getString("cName"));
												m.setDesc(confsJson
														.getString("cMark"));
												m.setType(confsJson
														.getString("type"));
												m.setTypeName(confsJson
														.getString("typeName"));
												m.setPassword(confsJson
														.getString("password"));
												m.setExpectTime(confsJson
														.getString("expectTime"));
												m.setUpdateTime(confsJson
														.getString("updateTime"));
												m.setStartTime(confsJson
														.getString("startTime"));
												m.setEndTime(confsJson
														.getString("endTime"));
												m.setCreateTime(confsJson
														.getString("createTime"));
												m.setCreater(confsJson
														.getString("creater"));
												m.setStatus(confsJson
														.getString("status"));

												// Category "1" marks phone meetings.
												m.setCateGory("1");
												JSONArray memberJsonArray = confsJson
														.getJSONArray("members");
												if (memberJsonArray != null
														&& memberJsonArray
																.size() > 0) {
													for (int j = 0; j < memberJsonArray
															.size(); j++) {
														JSONObject memberJson = memberJsonArray
																.getJSONObject(j);
														MeetingMember mm = new MeetingMember();
														mm.setId(memberJson
																.getString("mId"));
														mm.setName(memberJson
																.getString("mName"));
														mm.setPhone(memberJson
																.getString("mPhone"));
														mm.setRemark(memberJson
																.getString("mMark"));
														mm.setRaydaid(memberJson
																.getString("raydaid"));
														mm.setAvatar(memberJson
																.getString("avatar"));
														mm.setConfId(m
																.getId());
														m.addMember(mm);
													}
												}
												phoneMeetingsList.add(m);
											}
										}
									}
								}
								// Posted whatever the response held, so the phone section is
								// redrawn and the video fetch starts.
								handler.sendEmptyMessage(REFRESH_PHONE_MEETING);
							}

							@Override
							public void onFailure(String errorMsg) {
								handler.sendEmptyMessage(REFRESH_PHONE_MEETING);
							}
						});
				break;
			case REFRESH_GROUP_LIST:
				List<Param> params2 = new ArrayList<Param>();
				params2.add(new Param("raydaid", RayChatHelper.getInstance()
						.getCurrentUsernName()));
				// Preset groups are requested with the user only (no type parameter). They are
				// copied field by field as in the group fetch, and members also carry cid and
				// avatar_status.
				OkHttpManager.getInstance().post(params2,
						RayChatConstant.URL_GROUP,
						new HttpCallBack() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								if (jsonObject != null) {
									if (jsonObject.getInteger("ret") == 1) {
										JSONArray groupJsonArray = jsonObject
												.getJSONArray("groups");
										if (groupJsonArray != null
												&& groupJsonArray.size() > 0) {
											// As in the group fetch, an empty or missing array, or
											// a ret other than 1, keeps the previous preset
											// groups.
											xzgroupList.clear();
											for (int i = 0; i < groupJsonArray
													.size(); i++) {
												JSONObject groupJsonObject = groupJsonArray
														.getJSONObject(i);
												if (groupJsonObject != null) {
													XZGroupItem item = new XZGroupItem();
													if (groupJsonObject
															.containsKey("id"))
														item.setId(groupJsonObject
																.getInteger("id"));
													if (groupJsonObject
															.containsKey("remark"))
														item.setRemark(groupJsonObject
																.getString("remark"));
													if (groupJsonObject
															.containsKey("updateTime"))
														item.setUpdateTime(groupJsonObject
																.getString("updateTime"));
													if (groupJsonObject
															.containsKey("name"))
														item.setName(groupJsonObject
																.getString("name"));
													if (groupJsonObject
															.containsKey("creater"))
														item.setCreater(groupJsonObject
																.getString("creater"));
													if (groupJsonObject
															.containsKey("groupid"))
														item.setGroupid(groupJsonObject
																.getString("groupid"));
													if (groupJsonObject
															.containsKey("members")) {
														JSONArray membersJsonArray = groupJsonObject
																.getJSONArray("members");
														List<XZGroupMember> members = new ArrayList<XZGroupMember>();
														if (membersJsonArray != null
																&& membersJsonArray
																		.size() > 0) {
															for (int j = 0; j < membersJsonArray
																	.size(); j++) {
																JSONObject memberJsonObject = membersJsonArray
																		.getJSONObject(j);
																if (memberJsonObject != null) {
																	XZGroupMember member = new XZGroupMember();
																	if (memberJsonObject
																			.containsKey("raydaid"))
																		member.setRaydaid(memberJsonObject
																				.getString("raydaid"));
																	if (memberJsonObject
																			.containsKey("job"))
																		member.setJob(memberJsonObject
																				.getString("job"));
																	if (memberJsonObject
																			.containsKey("city"))
																		member.setCity(memberJsonObject
																				.getString("city"));
																	if (memberJsonObject
																			.containsKey("avatar"))
																		member.setAvatar(memberJsonObject
																				.getString("avatar"));
																	if (memberJsonObject
																			.containsKey("cid"))
																		member.setCid(memberJsonObject
																				.getString("cid"));
																	if (memberJsonObject
																			.containsKey("avatar_status"))
																		member.setAvatar_status(memberJsonObject
																				.getString("avatar_status"));
																	if (memberJsonObject
																			.containsKey("nickName"))
																		member.setNickName(memberJsonObject
																				.getString("nickName"));
																	if (memberJsonObject
																			.containsKey("dept"))
																		member.setDept(memberJsonObject
																				.getString("dept"));
																	if (memberJsonObject
																			.containsKey("province"))
																		member.setProvince(memberJsonObject
																				.getString("province"));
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
								// Posted whatever the response held; the resulting redraw is the
								// final step of the chain.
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

	/**
	 * Updates the header count, then builds a new adapter over groupList and installs it. The
	 * click listeners read groupAdapter at click time, so they use this new adapter.
	 */
	private void refreshGroup() {
		tv_group.setText("群列表(" + String.valueOf(groupList.size()) + ")");
		groupAdapter = new GroupsAdapter(this, groupList);
		groupListView.setAdapter(groupAdapter);
		groupAdapter.notifyDataSetChanged();
	}

	/**
	 * The same rebuild for the preset groups: the count comes from xzgroupList, and a new
	 * XZGroupAdapter replaces the field that the preset click listeners read.
	 */
	private void refreshGroupList() {
		tv_group_list.setText("预置群列表(" + String.valueOf(xzgroupList.size()) + ")");
		groupListAdapter = new XZGroupAdapter(this, xzgroupList);
		xzgroupListView.setAdapter(groupListAdapter);
		groupListAdapter.notifyDataSetChanged();
	}

	/**
	 * Drops from groupList every group whose groupid also appears in xzgroupList, then updates the
	 * count and the adapter. Matches are collected first and removed afterwards, so the index
	 * loops never run over a shrinking list. For example, groups A, B, C with preset B leave A, C
	 * and show (2).
	 */
	private void deleteMutlData() {
		List<XZGroupItem> tempGroups = new ArrayList<XZGroupItem>();
		for (int i = 0; i < groupList.size(); i++) {
			XZGroupItem group = groupList.get(i);
			for (int j = 0; j < xzgroupList.size(); j++) {
				XZGroupItem item = xzgroupList.get(j);
				if (group != null && item != null
						&& group.getGroupid().equals(item.getGroupid()))
					tempGroups.add(group);
			}
		}
		// A group collected twice finds contains false on the second pass, so only one removal
		// happens.
		for (XZGroupItem group : tempGroups) {
			if (groupList.contains(group))
				groupList.remove(group);
		}
		tv_group.setText("群列表(" + String.valueOf(groupList.size()) + ")");
		groupAdapter.updateAdapter(groupList);
	}

	/**
	 * Exactly one meeting with an empty id counts as zero: size 1 with id "" shows (0), while size
	 * 2 shows (2) even if one of the ids is empty. The adapter is rebuilt over phoneMeetingsList
	 * so the phone click listeners pick it up.
	 */
	private void refreshPhoneMeeting() {
		int meetingNum = phoneMeetingsList.size();
		if (meetingNum == 1 && StringUtils.isEmpty(phoneMeetingsList.get(0).getId()))
			meetingNum = 0;
		phone_meeting_text.setText("电话会议(" + meetingNum + ")");
		meetingAdapterPhone = new MeetingAdapter(this, phoneMeetingsList);
		lv_phone_meeting_detail.setAdapter(meetingAdapterPhone);
		meetingAdapterPhone.notifyDataSetChanged();
	}

	/**
	 * The same counting rule for video meetings. The rebuilt adapter is read by the video click
	 * listeners at click time.
	 */
	private void refreshVideoMeeting() {
		int meetingNum = videoMeetingsList.size();
		if (meetingNum == 1 && StringUtils.isEmpty(videoMeetingsList.get(0).getId()))
			meetingNum = 0;
		video_meeting_text.setText("视频会议(" + meetingNum + ")");
		meetingAdapterVideo = new MeetingAdapter(this, videoMeetingsList);
		lv_video_meeting_detail.setAdapter(meetingAdapterVideo);
		meetingAdapterVideo.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle so it no longer refers to a destroyed activity.
		instance = null;
	}

	/**
	 * Adapter for the join dialog's popup over the raw conference JSON objects. Each row shows
	 * only "name", and the code view is hidden.
	 */
	class MeetingMembersAdapter extends BaseAdapter {

		private Context mContext;

		private List<JSONObject> nemoItemList;

		public MeetingMembersAdapter(Context context,
				List<JSONObject> nemoItemList) {
			mContext = context;
			this.nemoItemList = nemoItemList;
		}

		@Override
		public int getCount() {
			return nemoItemList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the raw JSONObject; the popup's click listener casts it back before reading
			// "id".
			return nemoItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered. Its two views are looked up
			// once and kept in the tag, so reuse skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_nemo_popupwindow, parent, false);
				holder.mNick = (TextView) convertView
						.findViewById(R.id.nemo_nick);
				holder.mCode = (TextView) convertView
						.findViewById(R.id.nemo_code);
				holder.mCode.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null entry leaves the row's text as it was when the view was recycled.
			JSONObject object = nemoItemList.get(position);
			if (object != null)
				holder.mNick.setText(object.getString("name"));
			return convertView;
		}

		class ViewHolder {

			TextView mNick;
			TextView mCode;
		}

	}
}
