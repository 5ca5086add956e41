/*
 * Lists the current user's video conferences loaded from the server and lets the user open one,
 * start a new one, or join one by number and password through NemoUtil. onCreate registers with
 * EventBus, binds the views, attaches the list adapter and builds the popup, then starts the first
 * load. A pull-to-refresh, or an EventModel of type 50000 delivered on the main thread, runs the
 * same load again. Each load refills two lists from one response: Meeting objects for the main
 * list, and the raw conference JSON objects for the popup opened from the join dialog. The
 * registration in onCreate is undone in onDestroy.
 */
package com.talvinor.raychat.main.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.hyphenate.easeui.utils.MyListView;
import com.hyphenate.easeui.widget.EaseContactList;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.domain.EventModel;
import com.talvinor.raychat.domain.Meeting;
import com.talvinor.raychat.domain.MeetingMember;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.adapter.MeetingAdapter;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.NemoUtil;
import com.talvinor.raychat.widget.IEventBus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import weiweiwang.github.search.utils.StringUtils;

/**
 * 视频会议
 */
public class MeetingVideoListActivity extends BaseActivity implements IEventBus {

	private ImageView iv_back;
	private TextView tv_create;

	/**
	 * Wrapper view around the list; its inner MyListView in actualListView takes the adapter, the
	 * refresh callback and item clicks.
	 */
	private EaseContactList pull_refresh_list;
	private MyListView actualListView;

	private LinearLayout error_page_layout;

	private MeetingAdapter meetingAdapterVideo;
	/**
	 * Backing data of meetingAdapterVideo; each load clears and refills this same list object and
	 * then passes it to updateAdapter.
	 */
	private List<Meeting> videoMeetingsList = new ArrayList<Meeting>();

	/**
	 * Raw conference JSON objects, kept at the same indexes as videoMeetingsList; the popup
	 * adapter holds this same list object, so it is changed in place and never reassigned.
	 */
	private List<JSONObject> meetingList = new ArrayList<JSONObject>();

	/**
	 * Built once in initContent and then shown or hidden by showMeetingPopupWindow.
	 */
	private PopupWindow mMeetingPopupWindow;
	private View MeetingLayout;
	private MeetingMembersAdapter mMeetingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_meeting_list);
		// isEventBus always returns true, so registration here and unregistration in onDestroy
		// both always run.
		if (isEventBus()) {
			registEventBus();
		}
		initView();
		initContent();
		getVideoList();
	}

	@Override
	public boolean isEventBus() {
		return true;
	}

	@Override
	public void registEventBus() {
		EventBus.getDefault().register(this);
	}

	@Override
	public void unRegistEventBus() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only event type 50000 triggers a reload; any other type is ignored here.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventModel event) {
		//刷新视频会议列表信息
		if (50000 == event
				.getEventType()) {
			getVideoList();
		}
	}

	/**
	 * This handler and the async and background handlers below are empty, so only the main-thread
	 * handler reacts to events.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(EventModel event) {

	}

	@Override
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(EventModel event) {

	}

	@Override
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventBackgroundThread(EventModel event) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isEventBus()) {
			unRegistEventBus();
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_create = (TextView) findViewById(R.id.tv_create);

		error_page_layout = (LinearLayout) findViewById(R.id.error_page_layout);

		pull_refresh_list = (EaseContactList) findViewById(R.id.pull_refresh_list);
		actualListView = pull_refresh_list.getListView();
		// Pulling the list reruns the full load; both server callbacks call onRefreshComplete to
		// end the refresh state.
		actualListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getVideoList();
			}
		});
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// the list has a header row, so positions are shifted by one
				Meeting meeting = meetingAdapterVideo.getItem(position - 1);
				if (meeting != null) {
					Intent intent = new Intent(MeetingVideoListActivity.this,
							MeetingVideoActivity.class);
					intent.putExtra("videoMeeting", meeting);
					startActivity(intent);
				}
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTypeDialog();
			}
		});
	}

	/**
	 * Must run after initView because it uses actualListView and both layout views. On the first
	 * call the list is still empty, so the error page shows until the first response arrives.
	 */
	private void initContent() {
		if (meetingAdapterVideo == null) {
			meetingAdapterVideo = new MeetingAdapter(this, videoMeetingsList);
		}
		actualListView.setAdapter(meetingAdapterVideo);
		if (videoMeetingsList.size() <= 0) {
			pull_refresh_list.setVisibility(View.GONE);
			error_page_layout.setVisibility(View.VISIBLE);
		} else {
			pull_refresh_list.setVisibility(View.VISIBLE);
			error_page_layout.setVisibility(View.GONE);
		}

		// 创建PopupWindow
		createMeetingPopupWindow();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Sends the cached user's raydaid, or the helper's current user name when no user JSON is
	 * cached. The response replaces both lists, and visibility is then set from the resulting
	 * size.
	 */
	private void getVideoList() {
		List<Param> params = new ArrayList<Param>();
		if (RayChatApplication.getInstance().getUserJson() != null) {
			params.add(new Param("raydaid", RayChatApplication.getInstance()
					.getUserJson().getString("raydaid")));
		} else {
			params.add(new Param("raydaid", RayChatHelper.getInstance()
					.getCurrentUsernName()));
		}
		OkHttpManager.getInstance().post(params,
				RayChatConstant.URL_VIDEO_MEETING,
				new OkHttpManager.HttpCallBack() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						// Runs before any parsing, so the refresh indicator stops even when the
						// response is null or not usable.
						actualListView.onRefreshComplete();
						if (jsonObject != null) {
							int ret = jsonObject.getInteger("ret");
							// Only ret 1 is parsed. A null response or any other ret skips to the
							// size check below, which leaves the earlier list contents in place.
							if (ret == 1) {
								JSONArray confsJsonArray = jsonObject
										.getJSONArray("videoConfs");
								if (confsJsonArray != null
										&& confsJsonArray.size() > 0) {
									pull_refresh_list.setVisibility(View.VISIBLE);
									error_page_layout.setVisibility(View.GONE);

									// Old entries are dropped before the new array is read.
									videoMeetingsList.clear();
									meetingList.clear();

									for (int i = 0; i < confsJsonArray.size(); i++) {
										JSONObject confsJson = confsJsonArray
												.getJSONObject(i);
										Meeting meeting = new Meeting();
										meeting.setId(confsJson
												.getString("id"));
										meeting.setName(confsJson
												.getString("name"));
										meeting.setDesc(confsJson
												.getString("remark"));
										meeting.setUpdateTime(confsJson
												.getString("updateTime"));
										meeting.setCreater(confsJson
												.getString("creater"));
										// Every conference from this endpoint gets category "2".
										meeting.setCateGory("2");
										// A missing confNum or confPwd becomes "" instead of null,
										// so later code always sees a string.
										meeting.setMeetingNo(confsJson.getString("confNum") == null ? ""
												: confsJson
														.getString("confNum"));
										meeting.setPassword(confsJson.getString("confPwd") == null ? ""
												: confsJson
														.getString("confPwd"));
										JSONArray memberJsonArray = confsJson
												.getJSONArray("members");
										if (memberJsonArray != null
												&& memberJsonArray.size() > 0) {
											for (int j = 0; j < memberJsonArray
													.size(); j++) {
												JSONObject memberJson = memberJsonArray
														.getJSONObject(j);
												MeetingMember member = new MeetingMember();
												member.setId(memberJson
														.getString("cid"));
												// Each member takes its conference id from the
												// enclosing meeting, not from the member JSON.
												member.setConfId(meeting
														.getId());
												member.setName(memberJson
														.getString("nickName"));
												member.setRaydaid(memberJson
														.getString("raydaid"));
												member.setProvince(memberJson
														.getString("province"));
												member.setCity(memberJson
														.getString("city"));
												member.setDept(memberJson
														.getString("dept"));
												member.setJob(memberJson
														.getString("job"));
												member.setAvatar_status(memberJson
														.getString("avatar_status"));
												member.setAvatar(memberJson
														.getString("avatar"));
												meeting.addMember(member);
											}
										}
										videoMeetingsList.add(meeting);
										// Adding in the same loop keeps the indexes aligned: the
										// third popup row and the third list row are the same
										// conference.
										meetingList.add(confsJson);
									}
									meetingAdapterVideo
											.updateAdapter(videoMeetingsList);
								} else {
									// An empty or missing array clears both lists, so no earlier
									// entries stay in either adapter.
									videoMeetingsList.clear();
									meetingList.clear();
									meetingAdapterVideo
											.updateAdapter(videoMeetingsList);
									pull_refresh_list.setVisibility(View.GONE);
									error_page_layout.setVisibility(View.VISIBLE);
									return;
								}
							}
						}
						// Reached after a non-empty parse, or when the response was null or ret
						// was not 1. In the latter case the lists still hold the previous load.
						if (videoMeetingsList.size() <= 0) {
							pull_refresh_list.setVisibility(View.GONE);
							error_page_layout.setVisibility(View.VISIBLE);
						} else {
							pull_refresh_list.setVisibility(View.VISIBLE);
							error_page_layout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						// Hides the list even if earlier data is present; the lists themselves are
						// not cleared.
						actualListView.onRefreshComplete();
						pull_refresh_list.setVisibility(View.GONE);
						error_page_layout.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * The create choice opens MeetingMembersActivity with isVideoMeeting set; the join choice
	 * opens the number and password dialog.
	 */
	private void showTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_video_function_type, null);
		TextView create_meeting = (TextView) view
				.findViewById(R.id.create_meeting);
		TextView join_meeting = (TextView) view
				.findViewById(R.id.join_meeting);
		builder.setView(view);
		builder.setInverseBackgroundForced(true);
		// Kept in a final local so that both click handlers can dismiss it before they continue.
		final Dialog dialog = builder.create();
		dialog.show();
		create_meeting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MeetingVideoListActivity.this,
						MeetingMembersActivity.class);
				intent.putExtra("isVideoMeeting", true);
				startActivity(intent);
			}
		});
		join_meeting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showMeetingDialog();
			}
		});
	}

	/**
	 * Input errors and SDK failures are shown in meeting_call_notice inside this dialog, so it
	 * stays open until a join succeeds or the user cancels.
	 */
	private void showMeetingDialog() {

		View versionDialog = LayoutInflater.from(this).inflate(
				R.layout.meetingcall_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

		meeting_call_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				meeting_call_notice.setVisibility(View.GONE);
				String meetingNo = meeting_call_no.getText().toString().trim();
				// Only the number is required; an empty password field is passed on as "".
				if (StringUtils.isEmpty(meetingNo)) {
					meeting_call_notice.setText("请输入会议号");
					meeting_call_notice.setVisibility(View.VISIBLE);
					return;
				} else {
					String meetingPwd = "";
					if (meetingNo != null && !"".equals(meetingNo)) {
						meetingPwd = meeting_call_pwd.getText().toString()
								.trim();
					}
					addVideoMeetingCall(meetingNo, meetingPwd,
							meeting_call_notice, meeting_call_no,
							meeting_call_pwd, alertDialog);
				}
			}
		});
		meeting_call_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		// The icon toggles the popup of conferences from the last successful load.
		meeting_call_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMeetingPopupWindow(meeting_call_show);
			}
		});
	}

	/**
	 * Builds the SDK user from the cached profile, with raydaid as the external id and nickName as
	 * the display name. Without a profile it uses the current user name and an empty display name.
	 */
	private void addVideoMeetingCall(String meetingNo, String meetingPwd,
			final TextView meeting_call_notice,
			final TextView meeting_call_no, final TextView meeting_call_pwd,
			final AlertDialog alertDialog) {
		String talvinorId = "";
		String userName = "";
		JSONObject user = RayChatApplication.getInstance().getUserJson();
		if (user != null) {
			talvinorId = user.getString("raydaid");
			userName = user.getString("nickName");
		} else {
			talvinorId = RayChatHelper.getInstance().getCurrentUsernName();
		}
		// Cannot be closed by an outside touch; onDone dismisses it whether the call succeeds or
		// fails.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在进入会议，请稍后");
		pd.show();
		User me = new User();
		me.setDisplayName(userName);
		me.setExternalUserId(talvinorId);
		NemoUtil
				.getInstance()
				.makeCallMeeting(new com.ainemo.sdk.model.Meeting(meetingNo, meetingPwd), me,
						new MakeCallMeetingCallback() {

							@Override
							public void onDone(com.ainemo.sdk.model.Meeting meeting,
									Result result) {
								pd.dismiss();
								// On failure the typed number and password stay for editing; on
								// success both fields are cleared and the dialog closes.
								if (!result.isSucceed()) {
									meeting_call_notice
											.setText("加入会议失败，请核实该会议是否存在");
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
	 * 创建MeetingPopupWindow
	 */
	private void createMeetingPopupWindow() {

		// 初始化窗口
		initMeetingPopupWindowView();
		// 创建PopupWindow对象，其中：
		// 第一个参数是MeetingLayout的实例
		// 第二、三个参数分别是MeetingLayout的宽高
		mMeetingPopupWindow = new PopupWindow(MeetingLayout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置其他属性
		// 设置PopupWindow可获得焦点
		mMeetingPopupWindow.setFocusable(true);
		// 设置PopupWindow可外部点击消失
		mMeetingPopupWindow.setOutsideTouchable(true);
		// 将背景色设置为全透明、可去除默认背景
		mMeetingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Runs once from initContent, after initMeetingPopupWindowView has set MeetingLayout,
		// which the constructor above needs.
		mMeetingPopupWindow.update();
		mMeetingPopupWindow.setOutsideTouchable(true);// 设置点击屏幕其他地方弹出框消失
		mMeetingPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
	}

	/**
	 * 初始化nemoPopupWindowView
	 */
	private void initMeetingPopupWindowView() {

		// Inflates the popup content. The adapter is created only once and shares meetingList with
		// the load callback.
		MeetingLayout = LayoutInflater.from(this).inflate(
				R.layout.nemo_popupwindow, null);
		final ListView country_code_list = (ListView) MeetingLayout
				.findViewById(R.id.nemo_list);
		if (mMeetingAdapter == null) {
			mMeetingAdapter = new MeetingMembersAdapter(this, meetingList);
		}
		country_code_list.setAdapter(mMeetingAdapter);
		country_code_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Popup positions index meetingList directly, with no header offset. Only the
				// conference id is passed, as "meetingId", while the main list passes the whole
				// Meeting as "videoMeeting".
				JSONObject jsonObject = (JSONObject) mMeetingAdapter
						.getItem(position);
				if (jsonObject != null) {
					Intent intent = new Intent(MeetingVideoListActivity.this,
							MeetingVideoActivity.class);
					intent.putExtra("meetingId", jsonObject.getString("id"));
					startActivity(intent);
					mMeetingPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Adapter over the raw conference JSON that shows only the "name" field in each row; the code
	 * view is always hidden.
	 */
	class MeetingMembersAdapter extends BaseAdapter {

		private Context mContext;
		private List<JSONObject> nemoItemList;

		public MeetingMembersAdapter(Context mContext,
									 List<JSONObject> nemoItemList) {
			this.mContext = mContext;
			this.nemoItemList = nemoItemList;
		}

		@Override
		public int getCount() {
			return nemoItemList.size();
		}

		@Override
		public Object getItem(int i) {
			return nemoItemList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Row ids are the positions themselves.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given and stores the holder in its tag;
			// recycled views reuse that holder.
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
			JSONObject object = nemoItemList.get(position);
			if (object != null) {
				holder.mNick.setText(object.getString("name"));
			}
			return convertView;
		}

		class ViewHolder {
			TextView mNick;
			TextView mCode;
		}

	}

	/**
	 * 显示MeetingPopupWindow
	 */
	private void showMeetingPopupWindow(ImageView iv_call_meeting) {
		// With no loaded conferences it shows a toast instead of the popup. Otherwise a tap shows
		// the popup when it is hidden and dismisses it when it is showing.
		if (meetingList.size() <= 0) {
			Toast.makeText(this, "当前没有视频会议列表", Toast.LENGTH_SHORT).show();
		} else {
			if (!mMeetingPopupWindow.isShowing()) {
				// Placed at the right with an x offset of 100 from the anchor's window.
				mMeetingPopupWindow.showAtLocation(iv_call_meeting,
						Gravity.RIGHT, 100, 0);// 设置所在屏幕位置
			} else {
				mMeetingPopupWindow.dismiss();
			}
		}
	}
}
