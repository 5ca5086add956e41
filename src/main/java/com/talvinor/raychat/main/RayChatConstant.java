/*
 * Gathers the app's server endpoint URLs, JSON and intent key names, command strings and a set of
 * mutable static fields read across the app, extending EaseConstant so callers reach the inherited
 * constants through this class too. Most URLs join a path onto one of three host getters; each
 * getter prefers a host from the RayChatHelper model and otherwise returns the stored host field.
 * Because the URLs are static final fields, each is computed once, when the class is first
 * initialized. A host that the model reports later reaches only code that calls the getters
 * directly. A few URLs are literal strings and ignore the configured hosts.
 */
package com.talvinor.raychat.main;

import android.app.KeyguardManager;

import com.hyphenate.easeui.EaseConstant;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;

/**
 * Static fields are initialized in textual order, so URL_DOWNLOAD_APK just below makes the first
 * getTalvinorHost() call, and with it the first model lookup. Calling the static getters before
 * their declarations is legal Java. Any URL built while the model still lacks a usable host keeps
 * the stored default host for the life of the process.
 */
public class RayChatConstant extends EaseConstant {

    /**
     * 下载apk包路径
     */
    public final static String URL_DOWNLOAD_APK = getTalvinorHost() + "downLoadApp.do";
    /**
     * apk内部存储路径
     */
    public final static String IMAGE_PATH = "RayChat";
    /**
     * 系统拨号camera键 app图标更新
     */
    public final static String IS_CALL = "is_call";
    

    /**
     * Plain mutable static fields with no accessors. The strings stay null, and isTopLoginActivity
     * stays false, until other code assigns them, so a reader must be ready for null.
     */
    public static String bindid;
    public static boolean isTopLoginActivity = false;
    public static String talvinorId;
    public static String dnis;
    public static String dnis_vnum;
    public static String nickName;
    public static String job;
    public static String dept;
    public static String avatar;
    public static String time;
    public static String province;
    public static String city;
    public static String raydaid;

    /**
     * 登录
     */
    public final static String URL_LOGIN = getTalvinorHost() + "login.do";
    /**
     * 检查版本更新
     */
    public final static String URL_CHECK_VERSION = getTalvinorHost() + "upgrade.do";
    /**
     * 上传日志路径
     */
    public final static String URL_CRASH = getTalvinorHost() + "uploadLog.do";
    /**
     * 语音呼叫获取联系人信息
     */
    public final static String URL_CALL_SHOW_INFO = getTalvinorHost() + "getUserByVirNum.do";
    /**
     *  添加联系人 主动添加参会人员 单聊
     */
    public final static String URL_SEND_MESSAGE = getTalvinorHost() + "pushMessage.do";
    /**
     * 主动添加参会人员 主动添加群成员 群聊
     */
    public final static String URL_GROUP_SEND_MESSAGE = getTalvinorHost() + "pushMessageToApp.do";
    /**
     * 新的朋友 查询朋友圈列表
     */
    public final static String URL_QUERY_SORTS_MOMENTS = getTalvinorHost() + "querySortsMoments.do";
    /**
     * 新的朋友 已读上传
     */
    public final static String URL_UPLOAD_READ = getTalvinorHost() + "uploadReadedMoment.do";
    /**
     * 公告列表
     */
    public final static String URL_NOTICE_LIST = getTalvinorHost() + "appMomentSort.do";
    /**
     * 通告发布
     */
    public final static String URL_SEND_NOTICE = getTalvinorHost() + "addNoticeDetail.do";

    /**
     * 拨号记录
     */
    // 拨号历史列表
    public final static String DIAL_CALL_HISTORY = getTalvinorHost() + "queryCallRecords.do";
    // 添加拨号历史记录
    public final static String DIAL_CALL_ADD_CALL_RECORD = getTalvinorHost()  + "addCallRecord.do";
    // 删除拨号记录
    public final static String URL_DELETE_HISTORY = getTalvinorHost() + "deleteCallRecord.do";

    /*** add raydaid 精确查找 */

    public final static String URL_QUERY_BY_RAYID = getTalvinorHost() +"queryByRaydaid.do";
    public final static String DIAL_CALL_SEARCH = getTalvinorHost() + "queryTelByRaydaid.do";

    /**
     * 通讯录
     */
    public final static String URL_GET_USERS = getTalvinorHost() + "users.do";
    /**
     * Only this URL ends in "?", so callers append query text directly: URL_YUN_JOB + "a=1" gives
     * "<host>jobs.do?a=1". Adding another "?" would corrupt the query.
     */
    public final static String URL_YUN_JOB = getTalvinorHost() + "jobs.do?";
    public final static String URL_DEPT_INFO = getTalvinorHost() + "depts.do";
    public final static String URL_UPDATE_USER= getTalvinorHost() +"updateUser.do";
    public final static String URL_UPDATE_AVATAR= getTalvinorHost() +"UploadFileServlet.do";
    public final static String URL_MODIFY_PWD= getTalvinorHost() +"updatePwd.do";
    public final static String URL_FORGET_PWD= getTalvinorHost() +"forgetPwd.do";
    public final static String URL_SINGLE_USER= getTalvinorHost() +"searchUser.do";
    /**
     * 会议列表
     */
    public final static String URL_PHONE_MEETING = getTalvinorHost() + "getConferenceList.do";
    public final static String URL_VIDEO_MEETING = getTalvinorHost() + "getVideoConferenceList.do";
    public final static String URL_VIDEO_MEETING_UPLOAD = getTalvinorHost() + "uploadNemo.do";
    public final static String URL_VIDEO_MEETING_GET_NEMO = getTalvinorHost() + "getNemo.do";
    public final static String URL_VIDEO_MEETING_CREATE = getTalvinorHost() + "insertVideoConference.do";
    /**
     * 电话会议
     */
    // 发起会议
    public final static String URL_PHONE_MEETING_CREATE = getTalvinorMeetingHost() + "insertConference.do";

    // 取消会议
    public final static String URL_PHONE_MEETING_DELETE = getTalvinorMeetingHost() + "cancelConference.do";

    // 修改会议
    public final static String URL_PHONE_MEETING_UPDATE = getTalvinorMeetingHost() + "updateConference.do";

    // 开始会议
    public final static String URL_PHONE_MEETING_START = getTalvinorMeetingHost() + "startConference.do";

    // 结束会议
    public final static String URL_PHONE_MEETING_STOP = getTalvinorMeetingHost() + "closeConference.do";

    // 添加会议成员
    public final static String URL_PHONE_MEETING_ADD_MEMBERS = getTalvinorMeetingHost() + "insertMembers.do";

    // 删除会议成员
    public final static String URL_PHONE_MEETING_DELETE_MEMBERS = getTalvinorMeetingHost() + "deleteMember.do";
    /**
     * 视频会议列表
     */
    public final static String URL_VIDEO_MEETING_SHOW = getTalvinorHost() + "getParticipatedNemoList.do";


    /**
     * Absolute address of an external service that bypasses all three host getters, so host
     * settings in the model never change it.
     */
    public final static String NEMO_PATH = "https://cloud.xylink.com/api/rest/external/v1/buffet/nemos";
    /**
     * Key strings for passing meeting data. The values of NEMO_MEETING_CREATE_NAME, _TIME and _EXT
     * keep the NEMO_ prefix, while the other keys' values drop it, so use these constants rather
     * than retyping the strings.
     */
    public final static String NEMO_MEETING_NO = "MEETING_NO";
    public final static String NEMO_MEETING_PWD = "MEETING_PWD";
    public final static String NEMO_MEETING_ID = "MEETING_ID";
    public final static String NEMO_MEETING_NAME = "MEETING_NAME";
    public final static String NEMO_MEETING_CREATE_ID = "MEETING_CREATE_ID";
    public final static String NEMO_MEETING_CREATE_NAME = "NEMO_MEETING_CREATE_NAME";
    public final static String NEMO_MEETING_CREATE_TIME = "NEMO_MEETING_CREATE_TIME";
    public final static String NEMO_MEETING_CREATE_EXT = "NEMO_MEETING_CREATE_EXT";
    public final static String NEMO_MEETING_CREATE_INFO = "MEETING_CREATE_INFO";
    /**
     * 群组
     */
    // 群组 公共 详情 成员列表 公共群列表
    public final static String URL_GROUP = getTalvinorHost() + "getGroupAndMembersList.do";
    // 群组 公共 离开群列表
    public final static String URL_LEAVE_GROUP = getTalvinorHost() + "removeMemFromGroup.do";
    // 群组 创建
    public final static String URL_CREATE_GROUP = getTalvinorHost() + "createGroupChat.do";
    // 群组 删除
    public final static String URL_DELETE_GROUP = getTalvinorHost() + "deleteGroupChatById.do";
    // 群组 更新
    public final static String URL_UPDATE_GROUP = getTalvinorHost() + "updateGroupChat.do";
    // 群组 新增群成员
    public final static String URL_ADD_GROUP_MEMBERS = getTalvinorHost() + "addMembersToGroupChat.do";
    // 群组 移除群成员
    public final static String URL_REMOVE_GROUP_MEMBERS = getTalvinorHost() + "removeUsersFromGroupChat.do";
    // 群组 聊天
    public final static String URL_GROUP_AND_MEMBERS = getTalvinorHost() + "getGroupAndMembersList.do";


    /**
     * 朋友圈
     */
    // 查询朋友圈
    public final static String URL_QUERY_MOMENTS = getTalvinorHost() + "queryMoments.do";
    // 朋友圈点赞
    public final static String URL_ADD_GOOD = getTalvinorHost() + "addGood.do";
    // 取消点赞
    public final static String URL_CANCEL_GOOD = getTalvinorHost() + "cancelGood.do";
    // 添加评论
    public final static String URL_ADD_COMMENT = getTalvinorHost() + "addComment.do";
    // 删除评论
    public final static String URL_DELETE_COMMENT = getTalvinorHost() + "deleteComment.do";
    // 发布朋友圈
    public final static String URL_PUBLISH_MOMENT = getTalvinorHost() + "PublishMomentServlet.do";
    // 删除朋友圈
    public final static String URL_DELETE_MOMENT = getTalvinorHost() + "deleteMomment.do";
    // 添加朋友圈分享
    public final static String URL_PUBLISH_SOCIAL = getTalvinorHost() + "addMomentDetail.do";
    // 分享网页时  通过URL链接 获取标题和图片
    public final static String URL_PUBLISH_IMG_TITLE = getTalvinorHost() + "getTitleAndImageByURL.do";

    //json字段 个人信息
    public final static String JSON_KEY_NICK = "nickName";
    public final static String JSON_KEY_SIGN = "signature";
    public final static String JSON_KEY_SEX = "sex";
    public final static String JSON_KEY_AVATAR = "avatar";
    public final static String JSON_KEY_STATUS = "status";
    public final static String JSON_KEY_TYPE = "type";
    /**
     * 个人信息链接app    URL
     */
    public final static String URL_YHXY = getAssetsHost() + "html/userAgreement.html";
    public final static String URL_BQZC = getAssetsHost() + "html/copyright.html";
    public final static String URL_FILE_DOWNLOAD_MOMENT = getAssetsHost() + "file/";//下载朋友圈中的文件
    public final static String URL_SOCIAL_PHOTO = getAssetsHost() + "img/";
    /**
     * Avatar base URL built from the assets host, unlike the avatar upload endpoint, which is
     * built from getTalvinorHost().
     */
    public final static String URL_AVATAR = getAssetsHost() + "avatar/";
    public final static String URL_AVATAR_MOMENTS = getAssetsHost() + "moments/";
    //短信验证码
    public final static String URL_SMS_CODE = getTalvinorHost() + "sendSmsCode.do";
    /**
     * json字段设置
     */
    public final static String JSON_KEY_PNAME = "pname";
    public final static String JSON_KEY_PWD = "pwd";
    public final static String JSON_KEY_RAYDAID = "raydaid";
    public final static String JSON_KEY_JOB = "job";
    public final static String JSON_KEY_DEPT = "dept";
    public final static String JSON_KEY_DEPT_ID = "deptId";
    public final static String JSON_KEY_TEL = "tel";
    public final static String JSON_KEY_DESTEL = "desTel";
    /**
     * desTel2 and tel2 are separate keys under JSON_KEY_DESTEL2 and JSON_KEY_TEL_TWO, so pick the
     * constant that matches the JSON field rather than the similar-looking name.
     */
    public final static String JSON_KEY_DESTEL2 = "desTel2";
    public final static String JSON_KEY_TEL_TWO = "tel2";
    public final static String JSON_KEY_REMARK = "remark";
    public final static String JSON_KEY_PROVINCE = "province";
    public final static String JSON_KEY_CITY = "city";
    public final static String JSON_KEY_LAND_LINE = "landLine";

    /**
     * 外呼dial
     */
    // 第一次激活  绑定
    public final static String DIAL_CALL_ACTIVE = getTalvinorHost() + "binding.do";
    // 外呼入口
    public final static String DIAL_DUAL_CALL_HOST = "https://api.company.example/dualcall/makecall.do";
    // 呼入接口
    public final static String DIAL_ANI_CALL_HOST = getTalvinorHost() + "aniCalled.do";
    // 挂断接口
    public final static String DIAL_ANI_CANCEL_CALL_HOST = getTalvinorHost() + "aniCanceled.do";


    /**
     * 软交换 配置  呼叫策略
     */
    public final static String JSON_KEY_DIAL = "dialPermission";
    /**
     * Together with JSON_KEY_DIAL these only name JSON fields. SIP_SERVER and SIP_PORT further
     * down are separate literal values in this class, not values read through these keys.
     */
    public final static String JSON_KEY_SIP_PERMISSION = "sipPermission";
    public final static String JSON_KEY_SIP_PORT = "sipPort";
    public final static String JSON_KEY_SIP_SERVER = "sipServer";

    //是否v网用户
    public final static String URL_V_NETWORK = getTalvinorHost() + "checkVPMNByEncryptTels.do";
    //其他功能 通讯录白名单
    public final static String URL_PERMISSION_SETTING = getTalvinorHost() + "permissionOptions.do";
    //联系人 外域两种方式
    public final static String URL_CONTACT_LIST = getTalvinorHost() + "getContactList.do";
    /**
     * 租户号 vip
     */
    public final static String APPID_KEY = "appid";
    public final static String APPID_VALUE = "YOUR_APP_ID";
    /**
     * Mutable runtime values, separate from the fixed APPID_KEY and APPID_VALUE pair above. appid
     * and hrefUrl are null, and isCallShowOpen is false, until other code assigns them.
     */
    public static String appid;
    public static String hrefUrl;
    public static boolean isCallShowOpen = false;//v网来电弹窗
    // The keyguard a call push turned off; the call card it shows takes it and turns it on again when it ends
    public static KeyguardManager.KeyguardLock callKeyguardLock;

    // 模型中配置了有效的http地址时使用它，否则保留当前默认地址
    public static String getTalvinorHost() {
        // This runs during class initialization too, because the URL constants call this method. A
        // null model passes the check below harmlessly and leaves the stored host in place.
        RayChatModel model = RayChatHelper.getInstance().getModel();
        if(model != null && model.getTalvinorHost() != null && !"".equals(model.getTalvinorHost()) && (model.getTalvinorHost().contains("http") || model.getTalvinorHost().contains("https"))){
            // This writes the shared field, so an accepted value stays in effect even if the model
            // later returns null or empty. When no usable model value exists, the current
            // TalvinorHost is returned unchanged.
            TalvinorHost = model.getTalvinorHost();
        }

        return TalvinorHost;
    }

    /**
     * Same acceptance rules as getTalvinorHost, applied to AssetsHost. This host feeds the html/,
     * file/, img/, avatar/ and moments/ URLs.
     */
    public static String getAssetsHost() {
        RayChatModel model = RayChatHelper.getInstance().getModel();
        if(model != null && model.getAssetsHost() != null && !"".equals(model.getAssetsHost()) && (model.getAssetsHost().contains("http") || model.getAssetsHost().contains("https"))){
            AssetsHost = model.getAssetsHost();
        }
        // This may return the field's initial value if the model has never supplied a usable
        // assets host. The html/, file/, img/, avatar/ and moments/ URLs captured that value at
        // class initialization.
        return AssetsHost;
    }

    /**
     * Same acceptance rules, applied to TalvinorMeetingHost. Only the phone conference create,
     * cancel, update, start, close and member endpoints use this host. The conference list and
     * video meeting endpoints go through getTalvinorHost().
     */
    public static String getTalvinorMeetingHost() {
        RayChatModel model = RayChatHelper.getInstance().getModel();
        if(model != null && model.getTalvinorMeetingHost() != null && !"".equals(model.getTalvinorMeetingHost()) && (model.getTalvinorMeetingHost().contains("http") || model.getTalvinorMeetingHost().contains("https"))){
            TalvinorMeetingHost = model.getTalvinorMeetingHost();
        }
        return TalvinorMeetingHost;
    }

    /**
     * 软交换 配置
     */
    public final static String SIP_SERVER = "203.0.113.10";
    /**
     * Both the SIP server address and the port are String constants, so code that needs a numeric
     * port must parse "5060" itself.
     */
    public final static String SIP_PORT = "5060";
    public final static String GUIDE_SETUP = "guide_setup";
    /**
     * 会议页面拨号标记
     */
    public final static String IS_VIDEO_MEETING_CALL = "is_video_meeting_call";
    /**
     * ******广播聊天三个命令***********
     */
    // 是否朋友
    public final static String CMD_AGREE_FRIEND = "AGREE_FRIEND";
    // 内置请求加好友理由
    public final static String CMD_ADD_REASON = "ADD_REASON";
    // 添加好友
    public final static String CMD_ADD_FRIEND = "ADD_FRIEND";
    /**
     * *** 視訊會議邀請
     */
    public final static String CMD_VIDEO_MEETING_INVITE = "CMD_VIDEO_MEETING_INVITE";
    /**
     ********** 蜂窝来电弹窗 *****对方其他设备挂断******
     */
    public final static String RECEIVER_CALL_NAME = "RECEIVER_CALL_NAME";
    /**
     * Each RECEIVER_CALL_ key's value equals its own constant name, so a sender and a receiver
     * that both use these constants always agree on the keys.
     */
    public final static String RECEIVER_CALL_DNIS = "RECEIVER_CALL_DNIS";
    public final static String RECEIVER_CALL_RAYDAID = "RECEIVER_CALL_RAYDAID";
    public final static String RECEIVER_CALL_BUMEN = "RECEIVER_CALL_BUMEN";
    public final static String RECEIVER_CALL_JOB = "RECEIVER_CALL_JOB";
    public final static String RECEIVER_CALL_TIME = "RECEIVER_CALL_TIME";
    public final static String RECEIVER_CALL_AVATAR = "RECEIVER_CALL_AVATAR";
    public final static String RECEIVER_CALL_PROVINCE = "RECEIVER_CALL_PROVINCE";
    public final static String RECEIVER_CALL_CITY = "RECEIVER_CALL_CITY";
    //副号码
    public final static String RECEIVER_CALL_DNIS_NUMBER = "RECEIVER_CALL_DNIS_NUMBER";
    /**
     * Unlike the friend commands, whose values drop the CMD_ prefix (CMD_AGREE_FRIEND is
     * "AGREE_FRIEND"), this value keeps it, as CMD_VIDEO_MEETING_INVITE does. Match on the
     * constant, not on a guessed string.
     */
    public final static String CMD_RECEIVER_CALL = "CMD_RECEIVER_CALL";
    /**
     * ********sim card*****
     */
    public final static String URL_FILE_UPLOAD = getTalvinorHost() + "uploadFiles.do";
    /**
     * Both upload endpoints are fixed at class initialization from getTalvinorHost(). Changing the
     * model host afterwards does not redirect uploads that use these constants.
     */
    public final static String URL_FILE_PIC = getTalvinorHost() + "uploadMultiPictures.do";
    /**
     * user obj
     */
    public final static String KEY_USER_INFO = "userInfo";
    /**
     *********shortMessageVerification**********
     */
    public final static String SMS_CODE_TYPE_1 = "1";
    /**
     * The SMS types are strings, so compare a received type with equals, not ==. For example,
     * "2".equals(type) identifies the registration type.
     */
    public final static String SMS_CODE_TYPE_2 = "2";//注册类型的短信验证
    /**
     * url
     */
    //people gongwu
    public final static String URL_JOB = "http://crm3.company.example/CRM/callJob/getTask.do";
    /**
     * All three CRM job URLs are literal http addresses on a separate server. They follow none of
     * the three host getters, so changing the model's hosts leaves them untouched.
     */
    public final static String URL_JOB_DETAIL = "http://crm3.company.example/CRM/callJob/getTaskDetail.do";
    public final static String URL_JOB_DETAIL_STATUS = "http://crm3.company.example/CRM/callJob/updateTaskStatus.do";
    //Home 悬浮窗 开关
    public final static String XUANFUCHUANG = "android.permission.SYSTEM_ALERT_WINDOW";
    //WEB
    public final static String URL_ONLINE_SERVICE = getTalvinorHost() + "queryOnlineSerivice.do";
    /**
     * Built from getTalvinorHost() once at class initialization, like the online-service URL
     * above. The company-profile and contact pages that follow are fixed literals instead.
     */
    public final static String URL_HELP_AND_FEEKBACK = getTalvinorHost() + "helpAndFeedback.do";
    //公司概况
    public final static String URL_GSGW = "http://www.company.example/";
    //联系我们
    public final static String URL_GYWM = "http://www.company.example/lxwm.html";
}
