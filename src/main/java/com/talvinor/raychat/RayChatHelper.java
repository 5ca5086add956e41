package com.talvinor.raychat;

import android.content.Context;

import com.branovel.easeui.domain.EaseUser;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.talvinor.raychat.db.RayChatDBManager;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.JobPosionEntity;
import com.talvinor.raychat.domain.PhoneDetail;

import java.util.List;

public class RayChatHelper {

	private static RayChatHelper instance;

	private RayChatModel model;

	private String username;

	public synchronized static RayChatHelper getInstance() {
		if (instance == null) {
			instance = new RayChatHelper();
		}
		return instance;
	}

	public void init(Context context) {
		model = new RayChatModel(context);
		EMClient.getInstance().init(context);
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
				RayChatDBManager.getInstance().closeDB();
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
