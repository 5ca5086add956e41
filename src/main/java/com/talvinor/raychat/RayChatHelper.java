/*
 * Central chat coordinator, created lazily as a singleton and set up once from the application's
 * onCreate. init builds the settings model, starts the chat client with a host looked up on each
 * request, gives the speaker setting to the UI kit, and registers a listener. That listener turns
 * incoming command messages into either a meeting-invite broadcast or an incoming-call screen. The
 * other methods delegate to the model or the chat client, so init must run before them.
 */
package com.talvinor.raychat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.talvinor.raychat.db.RayChatDBManager;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.JobPosionEntity;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.ui.VideoCallActivity;
import com.talvinor.raychat.ui.VoiceCallActivity;

import java.util.List;

public class RayChatHelper {

	private static RayChatHelper instance;

	/**
	 * Null until init runs; every getter backed by the model depends on it.
	 */
	private RayChatModel model;

	/**
	 * In-memory copy of the current user name, backed by the model.
	 */
	private String username;

	/**
	 * Synchronized so two threads calling it for the first time cannot create two helpers.
	 */
	public synchronized static RayChatHelper getInstance() {
		if (instance == null) {
			instance = new RayChatHelper();
		}
		return instance;
	}

	public void init(final Context context) {
		model = new RayChatModel(context);
		// 聊天服务在应用的服务器上,每次请求时取设置的地址
		EMClient.getInstance().init(context, new EMClient.Host() {
			@Override
			public String get() {
				return RayChatConstant.getTalvinorHost();
			}
		});
		EaseUI.getInstance().setSettingsProvider(new EaseUI.EaseSettingsProvider() {
			@Override
			public boolean isSpeakerOpened() {
				// Read on each call, so a changed speaker setting takes effect without registering
				// again.
				return model.getSettingMsgSpeaker();
			}
		});
		// 对方的语音、视频通话呼叫打开来电页,视频会议邀请发出广播
		EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
			@Override
			public void onMessageReceived(List<EMMessage> messages) {
			}

			@Override
			public void onCmdMessageReceived(List<EMMessage> messages) {
				for (EMMessage message : messages) {
					// The cast expects every message on this callback to carry a command body.
					String action = ((EMCmdMessageBody) message.getBody()).action();
					if (RayChatConstant.CMD_VIDEO_MEETING_INVITE.equals(action)) {
						// 视频会议邀请转为广播;旧版逐项放在属性里,新版放在一个JSON属性里
						JSONObject ext = JSON.parseObject(message.getStringAttribute(RayChatConstant.NEMO_MEETING_CREATE_EXT, "{}"));
						Intent intent = new Intent(RayChatConstant.CMD_VIDEO_MEETING_INVITE);
						for (String key : new String[]{RayChatConstant.NEMO_MEETING_ID, RayChatConstant.NEMO_MEETING_NAME,
								RayChatConstant.NEMO_MEETING_NO, RayChatConstant.NEMO_MEETING_PWD, RayChatConstant.NEMO_MEETING_CREATE_ID,
								RayChatConstant.NEMO_MEETING_CREATE_NAME, RayChatConstant.NEMO_MEETING_CREATE_INFO}) {
							// A key present in the JSON wins; otherwise the separate attribute is
							// used, or null when it is absent. Example: if ext holds only the
							// meeting id, the id comes from the JSON and the other six values come
							// from attributes.
							intent.putExtra(key, ext.containsKey(key) ? ext.getString(key) : message.getStringAttribute(key, null));
						}
						// Limits delivery to receivers inside this app's package.
						intent.setPackage(context.getPackageName());
						context.sendBroadcast(intent);
					} else if (VoiceCallActivity.ACTION_INVITE.equals(action)) {
						// Only the exact value "video" opens the video screen; any other or
						// missing call type opens the voice screen.
						boolean video = "video".equals(message.getStringAttribute("call_type", ""));
						// The context here is the application, not an activity. Starting an
						// activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
						context.startActivity(new Intent(context, video ? VideoCallActivity.class : VoiceCallActivity.class)
								.putExtra("username", message.getFrom()).putExtra("isComingCall", true)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}
			}
		});
	}

	public RayChatModel getModel() {
		return model;
	}

	public boolean isLoggedIn() {
		return EMClient.getInstance().isLoggedInBefore();
	}

	public void setCurrentUserName(String username) {
		this.username = username;
		model.setCurrentUserName(username);
	}

	public String getCurrentUsernName() {
		// Falls back to the model once, then keeps serving the cached name.
		if (username == null) {
			username = model.getCurrentUsernName();
		}
		return username;
	}

	/**
	 * 退出登录
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The database is closed before the caller's callback runs, so any database use in
				// that callback opens it again.
				RayChatDBManager.getInstance().closeDB();
				// The callback is optional; passing null only skips the forwarding.
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String error) {
				if (callback != null) {
					callback.onError(code, error);
				}
			}
		});
	}

	public List<BumenInfo> getBumenInfo() {
		return model.getBumenInfo();
	}

	public EaseUser geContact(String username) {
		return model.getUser(username);
	}

	public List<PhoneDetail> getPhoneDetail() {
		return model.getPhoneDetail();
	}

	public List<JobPosionEntity> getJobPosionEntity() {
		return model.getJobPositionEntity();
	}

	public String geTongzhi() {
		return model.getTongZhimodel();
	}
}
