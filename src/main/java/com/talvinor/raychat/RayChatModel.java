/*
 * Gives the app one place to read and write its local data. Contact, robot, job, department,
 * phone-book and notice records go through DAO objects, most of them created fresh for each call.
 * Settings, host addresses, version strings, change flags, call state and screen metrics pass
 * straight to PreferenceManager. Four alert switches and the two disabled lists, for groups and
 * for user ids, are also mirrored in valueCache: setters write storage first and then the cache,
 * and getters check the cache and read storage only on a miss. The constructor calls
 * PreferenceManager.init with its context before any of these methods can run.
 */
package com.talvinor.raychat;

import android.content.Context;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.talvinor.raychat.db.BumenDao;
import com.talvinor.raychat.db.JobDao;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.db.TongZhiDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.JobPosionEntity;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.domain.RobotUser;
import com.talvinor.raychat.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RayChatModel {

	/**
	 * Shared UserDao used only by the four disabled-list methods, which each create it on first
	 * use. Every other method builds its own local UserDao per call, and that local variable hides
	 * this field.
	 */
	UserDao dao = null;
	
	/**
	 * Keys into valueCache. Each key names one setting or list mirrored from storage, and all six
	 * are used below.
	 */
	enum Key {
		 VibrateAndPlayToneOn, VibrateOn, PlayToneOn, SpakerOn, DisabledGroups, DisabledIds
	}
	
	protected Context context = null;
	/**
	 * In-memory copy of the values for the Key entries. A key appears after its setter or its
	 * first getter runs. A stored null means the last load returned nothing, so the next getter
	 * call reads storage again. While a cached value exists, anything written to storage by
	 * another path is not seen here.
	 */
	protected Map<Key, Object> valueCache = new HashMap<RayChatModel.Key, Object>();
	
	public RayChatModel(Context context){
		this.context = context;
		// PreferenceManager.init gets the context here, ahead of every method below that calls
		// PreferenceManager.getInstance().
		PreferenceManager.init(context);
	}
	
	/**
	 * 保存Contact
	 * @param contactList
	 * @return
	 */
	public boolean saveContactList(List<EaseUser> contactList) {
		// Returns true whenever the DAO call returns normally. Its own outcome is not checked, so
		// true tells the caller only that nothing was thrown.
		UserDao dao = new UserDao(context);
		dao.saveContactList(contactList);
		return true;
	}
	/**
	 * 查询上次电话本的数据
	 * @return
	 */
	public List<PhoneDetail> getPhoneDetail(){
		TeleDetailDao dao = new TeleDetailDao(context);
		// Nothing is cached here, so each call goes back to the DAO and returns whatever list it
		// gives.
		return dao.qureyTeleDetailList();
	}
	
	/**
	 * 获取contactlist
	 * 
	 * @return
	 */
	public Map<String, EaseUser> getContactList() {
		UserDao dao = new UserDao(context);
		return dao.getContactList();
	}

	public Map<String, EaseUser> getPageContactList(int page, int pagesize) {
		UserDao dao = new UserDao(context);
		// page and pagesize are passed on unchanged; how they select rows is decided by the DAO.
		return dao.getPageContactList(page, pagesize);
	}
	/**
	 * 查询职位数据
	 */
	public  List<JobPosionEntity> getJobPositionEntity() {
		JobDao dao = new JobDao(context);
		return dao.qureyJobContactList();
	}
	
	/**
	 * save single contact
	 */
	public void saveContact(EaseUser user){
		UserDao dao = new UserDao(context);
		dao.saveContact(user);
	}
	/*
	 * 查询上次部门informatin
	 */
	public List<BumenInfo> getBumenInfo() {
		BumenDao dao = new BumenDao(context);
		return dao.qureyBumenInfo();
	}

	public EaseUser getUser(String username){
		// Unlike the other contact reads, this DAO is built with the username as well as the
		// context, and is then queried for that same username.
		UserDao dao = new UserDao(context,username);
		return dao.getUser(username);
	}
	
	/**
	 * 查询存储的通知数据
	 * @return
	 */
	public String getTongZhimodel(){
		TongZhiDao dao = new TongZhiDao(context);
		return dao.qureyTongZhiList();
	}
	//------------------------------------------------------Preference----------------------------------
	public void setWelcomeVersion(String raynumber,String welcomeversion){
		// From here on most methods are one-line pass-throughs to PreferenceManager.getInstance(),
		// with no caching or checks in this class. Keys such as raynumber, number or rayid are
		// handed on unchanged.
		PreferenceManager.getInstance().setwelcomeversion(raynumber, welcomeversion);
	}
	public String getWelcomeVersion(String raynumber){
		return PreferenceManager.getInstance().getWelcomeversion(raynumber);
	}
	public void setIsVNetWork(boolean isvnetwork){
		PreferenceManager.getInstance().setIsVNetWork(isvnetwork);
	}
	public boolean getIsVNetWork(){
		return PreferenceManager.getInstance().getIsVNetWork();
	}
    public void setIsVNetWorkTime(String visitortime, String number){
    	PreferenceManager.getInstance().setIsVNetWorkTime(visitortime, number);
    }
    public String getIsVNetWorkTime(String visitortime ){
    	return PreferenceManager.getInstance().getIsVNetWorkTime(visitortime);
    }
    /**
     * 存储每次通知的最后一条消息id
     * @param rayid
     * @param id
     */
    public void setTongZhi(String rayid, String id){
    	PreferenceManager.getInstance().setTongZhiID(rayid, id);
    }
    /**
     * 获取最后一条消息的id
     * @return
     */
    public String getTongZhi(String rayid){
    	return PreferenceManager.getInstance().getTongZhiID(rayid);
    }
    /**
     * 累加所有通知中已读的总条数
     */
    public void setTongZhiRead(int num){
    	// Adds to the stored total instead of replacing it. With 5 stored, setTongZhiRead(3) saves
    	// 8. Passing 0 leaves the total as it was, and a negative count lowers it.
    	num = num+getTongZhiRead();
    	PreferenceManager.getInstance().setTongZhiRead(num);
    }
    /**
     * 获取所有通知中已读的总条数
     */
    public int getTongZhiRead(){
    	return PreferenceManager.getInstance().getTongZhiRead();
    }
    /**
     * 存储所有通知的无读条数
     */
    public void setAllTongZhiNoRead(int AllNoread){
    	// Replaces the unread total outright, unlike setTongZhiRead, which accumulates.
    	PreferenceManager.getInstance().setAllTongZhiNoRead(AllNoread);
    }
    /**
     * 获取所有通知中的未读条数
     */
    public int getAllTongZhiNoRead(){
    	return PreferenceManager.getInstance().getAllTongZhiNoRead();
    }
    /**
     * 设置是否是第一次安装
     * @param isFirsInstall
     */
     public void setIsFirstInstall(boolean isFirsInstall){
    	 PreferenceManager.getInstance().setIsFirstInstall(isFirsInstall);
     }
     /**
      * 是否是第一次安装
      * @return
      */
     public boolean getIsFirstInstall(){
    	 return PreferenceManager.getInstance().getIsFirstInstall();
     }
    /**
     * 当前自己的版本
     * @param verionself
     */
     public void setversionselfapp(String verionself){
    	 PreferenceManager.getInstance().setversionself(verionself);
     }
     public String getversionselfapp(){
    	return  PreferenceManager.getInstance().getversionself();
     }
     public void setversionserviceapp(String verionservice){
    	 PreferenceManager.getInstance().setversionsevice(verionservice);
     }
     public String getversionserviceapp(){
    	return  PreferenceManager.getInstance().getversionservice();
     }
     //------广播接受变更参数
     /**
      * 设置当部门或者角色变更时保留上次变更未被处理的值--部门
      * @param recordDept
      */
    public void setNotificationDeptCode(String recordDept){
    	PreferenceManager.getInstance().setDeptCode(recordDept);
    }
    public String getNotificationDeptCode(){
    	return PreferenceManager.getInstance().getDeptCode();
    }
    public void setNotificationDeptCodeAll(String recordDeptAll){
    	PreferenceManager.getInstance().setDeptAll(recordDeptAll);
    }
    public String getNotificationDeptCodeAll(){
    	return PreferenceManager.getInstance().getDeptAll();
    }
   //--职位
    public void setNotificationJobCode(String recordJob){
    	PreferenceManager.getInstance().setJobCode(recordJob);
    }
    public String getNotificationJobCode(){
    	return PreferenceManager.getInstance().getJobCode();
    }
    /**
     * 设置当部门或职位变更之后修改的参数
     * @param groupcode
     */

    public void setNotificationGroupCode(String groupcode){
    	PreferenceManager.getInstance().setNotificationGroupCode(groupcode);
    }
    public String getNotificationGroupCode(){
    	return PreferenceManager.getInstance().getNotificationGroupCode();
    }
    /**
     * 部门变更
     * @param dept
     */
    public void setNotificationDept(boolean dept){
        PreferenceManager.getInstance().setDept(dept);
    }
    public boolean getNotificationDept(){
    	return PreferenceManager.getInstance().getDept();
    }
    /**
     * 职位变更
     * @param job
     */
    public void setNotificationJob(boolean job){
    	PreferenceManager.getInstance().setJob(job);
    }
    /**
     * 保存部门第一级变更的值
     * @param onedept
     * @param deptagain
     */
    public void setNotificationOneDeptLike(String onedept, int deptagain){
    	PreferenceManager.getInstance().setNotificationOneDeptLike(onedept, deptagain);
    }
    public int getNotificationOneDeptLike(String onedept){
    	return PreferenceManager.getInstance().getNotificationOneDeptLike(onedept);
    }
    /**
     * 保存部门第二级变更的值
     * @param onedept
     * @param deptagain
     */
    public void setNotificationTwoDeptLike(String onedept, int deptagain){
    	PreferenceManager.getInstance().setNotificationTwoDeptLike(onedept, deptagain);
    }
    public int getNotificationTwoDeptLike(String onedept){
    	return PreferenceManager.getInstance().getNotificationTwoDeptLike(onedept);
    }
    /**
     * 是否发生了职位变更
     */
    public boolean getNotificationJob(){
    	// Reads the flag written by setNotificationJob further up.
    	return PreferenceManager.getInstance().getJob();
    }
    /**
     * 通话状态变更广播
     * @param statue
     */
    public void setcallstatue(int statue){
    	PreferenceManager.getInstance().setstatue(statue);
    }
    public int getcallstatue(){
    	return PreferenceManager.getInstance().getstatue();
    }
    /**
     * 在别的程序来电的时候发生广播
     * @param iscoming
     */
    public void setIsComing(boolean iscoming){
    	PreferenceManager.getInstance().setIsComing(iscoming);
    }
    public boolean getIsComing(){
    	return PreferenceManager.getInstance().getIsComing();
    }
    public void setNotificationLogic(boolean logic){
    	PreferenceManager.getInstance().setLogic(logic);
    }
    public boolean getNotificationLogic(){
    	return PreferenceManager.getInstance().getLogic();
    }
    /**
     * 设置当前用户名
     * @param currentUserName
     */
    public void setCurrentUserName(String currentUserName){
    	PreferenceManager.getInstance().setCurrentUserName(currentUserName);
    }
    public String getCurrentUsernName(){
    	return PreferenceManager.getInstance().getCurrentUsername();
    }

	/**
	 * get robot list
	 * 
	 * @return
	 */
	public Map<String, RobotUser> getRobotList() {
		UserDao dao = new UserDao(context);
		return dao.getRobotUser();
	}
	
	/**
	 * save robot list
	 * 
	 * @param robotList
	 * @return
	 */
	public boolean saveRobotList(List<RobotUser> robotList){
		UserDao dao = new UserDao(context);
		// Like saveContactList, returns true whenever the DAO call returns normally.
		dao.saveRobotUser(robotList);
		return true;
	}

	
	/**
	 * 设置震动和声音总开关
	 * 
	 * @param paramBoolean
	 */
	public void setSettingMsgNotification(boolean paramBoolean) {

		// Storage is written before the cache, so if the preference write throws, the cache keeps
		// its old value.
		PreferenceManager.getInstance().setSettingMsgNotification(paramBoolean);
		valueCache.put(RayChatModel.Key.VibrateAndPlayToneOn, paramBoolean);
	}
    /**
     * 获取设置提示音总开关的状态
     * @return
     */
	public boolean getSettingMsgNotification() {
		// On a cache miss the stored value is loaded and cached, so later calls skip
		// PreferenceManager until the setter runs again.
		Object val = valueCache.get(RayChatModel.Key.VibrateAndPlayToneOn);

		if(val == null){
			val  = PreferenceManager.getInstance().getSettingMsgNotification();
			valueCache.put(RayChatModel.Key.VibrateAndPlayToneOn, val);
		}
		
		// If nothing could be loaded, the switch counts as on (true). The null stays cached, so
		// the next call tries storage again.
		return (Boolean) (val != null?val:true);
	}

	
	/**
	 * 设置声音开关的状态
	 * @param paramBoolean
	 */

	public void setSettingMsgSound(boolean paramBoolean) {

		// Same write order as setSettingMsgNotification: preferences first, then the PlayToneOn
		// cache entry.
		PreferenceManager.getInstance().setSettingMsgSound(paramBoolean);
		valueCache.put(RayChatModel.Key.PlayToneOn, paramBoolean);
	}

	/**
	 * 获取声音开关的状态
	 * @return
	 */
	
	public boolean getSettingMsgSound() {
		// Same cache-then-storage pattern and true default as getSettingMsgNotification, under the
		// PlayToneOn key.
		Object val = valueCache.get(RayChatModel.Key.PlayToneOn);
		
		if(val == null){
			val  = PreferenceManager.getInstance().getSettingMsgSound();
			valueCache.put(RayChatModel.Key.PlayToneOn, val);
		}
		
		return (Boolean) (val != null?val:true);
	}

	
	/**
	 * 设置震动开关的状态
	 * @param paramBoolean
	 */
	
	public void setSettingMsgVibrate(boolean paramBoolean) {

		PreferenceManager.getInstance().setSettingMsgVibrate(paramBoolean);
		valueCache.put(RayChatModel.Key.VibrateOn, paramBoolean);
	}

	/**
	 * 获取震动的开关状态
	 * @return
	 */
	
	public boolean getSettingMsgVibrate() {
		// Same pattern again under the VibrateOn key; a null load reads as true.
		Object val = valueCache.get(RayChatModel.Key.VibrateOn);
		
		if(val == null){
			val  = PreferenceManager.getInstance().getSettingMsgVibrate();
			valueCache.put(RayChatModel.Key.VibrateOn, val);
		}
		
		return (Boolean) (val != null?val:true);
	}

	
	
	/**
	 * 设置扬声器开关的状态
	 * @param paramBoolean
	 */
	
	public void setSettingMsgSpeaker(boolean paramBoolean) {

		PreferenceManager.getInstance().setSettingMsgSpeaker(paramBoolean);
		valueCache.put(RayChatModel.Key.SpakerOn, paramBoolean);
	}

	/**
	 * 获取扬声器开关的状态
	 * 
	 * @return
	 */
	
	public boolean getSettingMsgSpeaker() {
		// Same pattern under the SpakerOn key; a missing value reads as true.
		Object val = valueCache.get(RayChatModel.Key.SpakerOn);
		
		if(val == null){
			val  = PreferenceManager.getInstance().getSettingMsgSpeaker();
			valueCache.put(RayChatModel.Key.SpakerOn, val);
		}
		
		return (Boolean) (val != null?val:true);
	}
	
	/**
	 * 存储不接受消息的群的id
	 * @param paramList
	 */

	@SuppressWarnings("unchecked")
	public void setDisabledGroups(List<String> paramList) {
		// The shared dao is created here if no disabled-list method has made it yet.
		if (dao == null){
			dao = new UserDao(context);
		}
		// Works on a copy, so the caller's list still holds any groups removed below.
		List<String> list = new ArrayList<String>();
		list.addAll(paramList);
		
		synchronized (list  ) {
			// Drops every group that appears in the @-me groups. With list [a, b, c] and @-me
			// groups {a, b}: at i=0, a is removed and i goes back to -1; at i=0 again, b is
			// removed; at i=0, c stays, giving [c].
			for (int i = 0; i < list.size(); i++) {
                // 除去被@的群组
                if (EaseAtMessageHelper.get().getAtMeGroups().contains(list.get(i))){
                    list.remove(i);
                    // Steps back after a removal because the next element has shifted into index
                    // i; without this, that element would be skipped.
                    i--;
                }
            }
		}
		
		// Only the filtered copy is saved and cached, so this call never stores a group from the
		// @-me set as disabled.
		dao.setDisabledGroups(list);
		valueCache.put(RayChatModel.Key.DisabledGroups, list);
		
	}

	/**
	 * 获取不接受消息的群的id
	 * return
	 */
	@SuppressWarnings("unchecked")
	public List<String>getDisabledGroups() {
		
		// The cache is checked before the dao is created, but the dao is still made on every call
		// where it is missing.
		Object val = valueCache.get(RayChatModel.Key.DisabledGroups);
		
		if(dao == null){
			dao = new UserDao(context);
		}
		
		if(val == null){
			
			val = dao.getDisabledGroups();
			valueCache.put(RayChatModel.Key.DisabledGroups, val);
		}
		
		
		// Returns the cached list object itself, so a caller that edits it changes what later
		// calls return until setDisabledGroups runs again. Returns null if the DAO gave null.
		return (List<String>) val;
	}
    /**
     * 存取设置了不接受消息的用户的id
     * @param paramList
     */
	@SuppressWarnings("unchecked")
	public void setDisabledIds(List<String> paramList) {
		if (dao == null)
			dao = new UserDao(context);
		
		// Unlike setDisabledGroups, this applies no copy and no @-me filter.
		dao.setDisabledIds(paramList);

		// The caller's own list object goes into the cache, so later edits to it by the caller
		// show up in getDisabledIds.
		valueCache.put(RayChatModel.Key.DisabledIds, paramList);
	}

	/**
	 * 获取设置为不接受消息的用户id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<String> getDisabledIds() {
		
		Object val = valueCache.get(RayChatModel.Key.DisabledIds);
		if (dao == null){
			dao = new UserDao(context);
		}
		
		if(val == null){
			// Loaded only on a miss; a null result is cached and returned as null, and the next
			// call reads the DAO again.
			val = dao.getDisabledIds();
			valueCache.put(RayChatModel.Key.DisabledIds, val);
		}
		
		return (List<String>) val;
	}

	
	/**
	 * 设置首次登录是否同步群组
	 * @param synced
	 */
	public void setGroupsSynced(boolean synced){
	    PreferenceManager.getInstance().setGroupsSynced(synced);
	}
	
	/**
	 * 首次登录是否同步群组
	 *
	 * @return
	 */
    public boolean isGroupsSynced(){
        return PreferenceManager.getInstance().isGroupsSynced();
    }
    
    /**
     * 设置聊天室所有者退出开关
     * @param allowowner
     */
	public void allowChatroomOwnerLeave(boolean allowowner){
	    PreferenceManager.getInstance().setSettingAllowChatroomOwnerLeave(allowowner);
	}
	
	/**
	 * 是否允许聊天室所有者退出
	 *
	 * @return
	 */
	public boolean isChatroomOwnerLeaveAllowed(){
	    return PreferenceManager.getInstance().getSettingAllowChatroomOwnerLeave();
	}
	
	/**
	 * 设置删除退出群的消息
	 * @param value
	 */
	public void setDeleteMessagesAsExitGroup(boolean value){
	    PreferenceManager.getInstance().setDeleteMessagesAsExitGroup(value);
	}
	
	/**
	 * 是否删除退出群的消息
	 * 
	 * @return
	 */
	public boolean isDeleteMessagesAsExitGroup(){
	    return PreferenceManager.getInstance().isDeleteMessagesAsExitGroup();
	}
	
	/**
	 * 是否自动同意加群邀请
	 *
	 * @param value
	 */
    public void setAutoAcceptGroupInvitation(boolean value){
        PreferenceManager.getInstance().setAutoAcceptGroupInvitation(value);
    }
    
    /**
     * 是否自动同意加群邀请
     *
     * @return
     */
    public boolean isAutoAcceptGroupInvitation(){
        return PreferenceManager.getInstance().isAutoAcceptGroupInvitation();
    }
    
    /**
     * 设置是否启动自适应视频编码
     * @param value
     */
    public void setAdaptiveVideoEncode(boolean value){
        PreferenceManager.getInstance().setAdaptiveVideoEncode(value);
    }
    
    /**
     * 是否启动自适应视频编码
     *
     * @return
     */
    public boolean isAdaptiveVideoEncode(){
        return PreferenceManager.getInstance().isAdaptiveVideoEncode();
    }
    /**
     * 设置当前移动设备分辨率的宽度
     * @param width
     */
	public void setScreenWidth(int width){
        // Width, height and density are stored as separate ints; nothing here checks them against
        // each other or against zero.
        PreferenceManager.getInstance().setScreenWidth(width);
    }
    
    /**
     * 获取当前移动设备的宽度
     *
     * @return
     */
    public int getScreenWidth(){
        return PreferenceManager.getInstance().getScreenWidth();
    }
    
	public void setScreenHeight(int height){
        PreferenceManager.getInstance().setScreenHeight(height);
    }
    
    /**
     * 获取当前移动设备的高度
     *
     * @return
     */
    public int getScreenHeight(){
        return PreferenceManager.getInstance().getScreenHeight();
    }
    
    public void setScreenDensity(int density){
        PreferenceManager.getInstance().setScreenDensity(density);
    }
    
    /**
     * 获取当前移动设备的密度
     * @return
     */
    public int getScreenDensity(){
        return PreferenceManager.getInstance().getScreenDensity();
    }

	/**
	 * 设置现在连接时需要的域名
     * @param talvinorHost
     */
	public void setTalvinorHost(String talvinorHost){
        // The host string is stored as given; no format or empty check happens here.
        PreferenceManager.getInstance().setTalvinorHost(talvinorHost);
    }

	/**
	 * 获取现在的域名
     * @return
     */
    public String getTalvinorHost(){
        return PreferenceManager.getInstance().getTalvinorHost();
    }

	/**
	 * 设置资源地址连接
	 * @param talvinorAssetsHost
	 */
	public void setAssetsHost(String talvinorAssetsHost){
		PreferenceManager.getInstance().setAssetsHost(talvinorAssetsHost);
	}

	/**
	 * 获取现在资源地址连接
	 * @return
	 */
	public String getAssetsHost(){
		return PreferenceManager.getInstance().getAssetsHost();
	}

	/**
	 * 设置会议域名连接
	 * @param talvinorMeetingHost
	 */
	public void setTalvinorMeetingHost(String talvinorMeetingHost){
		PreferenceManager.getInstance().setTalvinorMeetingHost(talvinorMeetingHost);
	}

	/**
	 * 获取会议域名连接
	 * @return
	 */
	public String getTalvinorMeetingHost(){
		return PreferenceManager.getInstance().getTalvinorMeetingHost();
	}
    /**
     * 更新下载的id
     */
    public void setDownLoadAPKID(long refernece){
        // The id is stored as a long unchanged, and getDownLoadAPKID returns whatever
        // PreferenceManager hands back.
        PreferenceManager.getInstance().setDownLoadAPKID(refernece);
    }
    public long getDownLoadAPKID(){
       return  PreferenceManager.getInstance().getDownLoadAPKID();
    }
    /**
     * 保存用户信息的更新时间
     * @param updateTime
     */
	public void setUserUpdateTime(String updateTime){
		PreferenceManager.getInstance().setUserUpdateTime(updateTime);
	}

	public String getUserUpdateTime(){
        return PreferenceManager.getInstance().getUserUpdateTime();
    }

	public void setPushCall(boolean isPushCall){
		PreferenceManager.getInstance().setPushCall(isPushCall);
	}

	public boolean isPushCall(){
        // Like the other flag getters here, this reads storage on every call with no cache.
        return PreferenceManager.getInstance().isPushCall();
    }


}
