/*
 * Places outgoing calls to a contact and records them, choosing among SIP, a server-bound virtual
 * number and the phone's own dialer. call() marks the callee as a frequent contact and sets the
 * global RayChatConstant.talvinorId, then routes the call: an unregistered SIP engine goes to
 * rayChatCall(); a registered engine with a number goes straight to sipCall(); otherwise the
 * server's DIAL_CALL_SEARCH answer decides. rayChatCall() asks DIAL_CALL_ACTIVE for a binding and,
 * when that fails or is unsuitable, drops to localCall(), which dials the real number and cancels
 * the binding. Each path that starts a dial then stores a local history row (savePhone) and posts
 * a call record to the server (uploadCall).
 */
package com.talvinor.raychat.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.FrequentContactsDao;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.service.MyVersionService;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.main.utils.TalvinorTelHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sipdroid.sipua.ui.Receiver;

import weiweiwang.github.search.utils.StringUtils;

/**
 * Holds only the Context passed in, so each instance must be built with a Context able to start
 * activities and show dialogs and toasts.
 */
public class RayChatCallUtils {

    /**
     * Shared timestamp format with second precision and a 24-hour clock, used for every startTime
     * that is saved locally and uploaded.
     */
    static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // 呼出
    static final String CALL_OUTING = "0";
    // 呼入
    static final String CALL_COMING = "1";

    Context context;
    //点赞
    private final int LIKE = 1;
    //查询点赞
    private final int QUERYLIKE = 0;
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle = (Bundle) msg.obj;
            if (msg.what == QUERYLIKE) {
            }
        }
    };
    // 解密联系人电话的密钥
    private final String KEY = "PLACEHOLDER_KEY0";

    /**
     * The context is used for toasts, progress dialogs, startActivity, permission checks and the
     * DAO constructors.
     */
    public RayChatCallUtils(Context context) {
        this.context = context;
    }

    /**
     * At least one of toTalvinorId and dnis must be non-empty; dnis is a phone number to dial,
     * while toTalvinorId identifies the callee for the contact lookup, the server queries and the
     * records.
     */
    public void call(String fromTalvinorId, String toTalvinorId, String dnis, String nickName, String dept,
                     String job) {
        //如果是好友
        String talvinorId = "";
        // A callee found among contacts is saved as a frequent contact, and its raydaid from the
        // JSON user info becomes the global talvinorId.
        EaseUser user = RayChatHelper.getInstance().geContact(toTalvinorId);
        if (user != null) {
            FrequentContactsDao frequentDao = new FrequentContactsDao(context);
            frequentDao.saveFrequentContact(user, LIKE);
            String userinfo = user.getUserInfo();
            if (userinfo != null && !"".equals(userinfo)) {
                JSONObject jsonObject = JSONObject.parseObject(userinfo);
                if (jsonObject != null) {
                    talvinorId = jsonObject.getString("raydaid");
                    RayChatConstant.talvinorId = talvinorId;
                }
            }
        }
        // Only an empty result triggers this fallback to toTalvinorId; if the raydaid key is
        // absent, getString yields null and that null is what stays in RayChatConstant.talvinorId.
        if (("").equals(talvinorId)) {
            RayChatConstant.talvinorId = toTalvinorId;
        }
        // The checks run in order, so an empty target is reported before a missing network, and
        // the SIP registration state is consulted only when both pass.
        if (StringUtils.isEmpty(toTalvinorId) && StringUtils.isEmpty(dnis)) {
            Toast.makeText(context, "被叫号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!MyVersionService.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前网络不可用,请检查网络", Toast.LENGTH_SHORT).show();
        } else if (!Receiver.engine(context).isRegistered()) {
            rayChatCall(fromTalvinorId, toTalvinorId, dnis, nickName, dept,job);
        } else {
            // With an explicit number and a registered engine, the number is dialed over SIP at
            // once without asking the server.
            if (StringUtils.isNotEmpty(dnis)) {
                String startTime = format.format(System.currentTimeMillis());
                sipCall(fromTalvinorId, toTalvinorId, dnis, CALL_OUTING, startTime,nickName,dept,job);
            } else {
                // The dialog cannot be dismissed by touching outside and is closed in both
                // callbacks before any other action.
                final ProgressDialog pd = new ProgressDialog(context);
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage(context.getString(R.string.init_call_server));
                pd.show();
                List<Param> params = new ArrayList<>();
                params.add(new Param("raydaid", toTalvinorId));
                // The server is asked, by raydaid only, how this callee should be reached.
                OkHttpManager.getInstance().post(params, RayChatConstant.DIAL_CALL_SEARCH, new OkHttpManager.HttpCallBack() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        pd.dismiss();
                        if (jsonObject != null) {
                            String startTime = format.format(System.currentTimeMillis());
                            int ret = jsonObject.getInteger("ret");
                            // ret 0 with a non-empty tip only shows the tip; ret 0 without a tip
                            // key falls back to the binding flow; ret 1 places a SIP call to the
                            // returned tel; any other ret does nothing.
                            if (ret == 0) {// 失败、拨打电话与提示
                                if (jsonObject.containsKey("tip")) {
                                    // A tip key that is present but null or empty ends the call
                                    // attempt silently.
                                    if (jsonObject.getString("tip") == null || "".equals(jsonObject.getString("tip"))) {
                                        return;
                                    }
                                    Toast.makeText(context, jsonObject.getString("tip"), Toast.LENGTH_SHORT).show();
                                } else {//call
                                    rayChatCall(fromTalvinorId, toTalvinorId, dnis, nickName, dept,job);
                                }

                            } else if (ret == 1) {//sip
                                String callTel = jsonObject.getString("tel");
                                sipCall(fromTalvinorId, toTalvinorId, callTel, CALL_OUTING, startTime,nickName,dept,job);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        pd.dismiss();
                        rayChatCall(fromTalvinorId, toTalvinorId, dnis, nickName, dept, job);
                    }
                });
            }
        }
    }

    /**
     * Returns false both when the permission is denied and when the package manager query throws.
     */
    private boolean check() {
        boolean res = false;
        try {
            PackageManager pm = context.getPackageManager();
            String permission = "android.permission.CALL_PHONE";
            res = (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    //打电话权限
    private boolean checkWriteExternalPermission() {
        // Asks whether CALL_PHONE is held by the caller or this app; true only for
        // PERMISSION_GRANTED.
        String permission = "android.permission.CALL_PHONE";
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 获取SDK 跳转应用界面
     **/
    private void getAppDetailSettingIntent(Context context) {
        // Builds an intent to this app's settings page; FLAG_ACTIVITY_NEW_TASK lets it start from
        // a non-activity context.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // SDK_INT is an int, so the two branches cover every level: 9 and up uses the application
        // details action with a package Uri, 8 and below uses the legacy InstalledAppDetails
        // component with the package name as an extra.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (android.os.Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }


    /**
     * With a non-empty username and a stored frequent contact of that name, the like count is
     * updated; otherwise the list-scanning path in addFrequentContacts decides, and its DAO result
     * is returned.
     */
    private int addFrequentContact(EaseUser user) {
        FrequentContactsDao dao = new FrequentContactsDao(context);
        int result = QUERYLIKE;
        if (user.getUsername() != null && !"".equals(user.getUsername())) {
            EaseUser hasUser = dao.getFrequentContact(user.getUsername());
            if (hasUser != null) {
                boolean isEqual = true;
                result = isEqual ?
                        dao.updateFrequentContactLike(user, LIKE)
                        : dao.saveFrequentContact(user, LIKE);
            } else {
                result = addFrequentContacts(user);
            }
        } else {
            result = addFrequentContacts(user);
        }
        return result;
    }

    /**
     * Scans the list the DAO returns for arguments 0, 0 and 20 for the same username; a match
     * updates the like, no match or an empty or null list saves a new entry.
     */
    private int addFrequentContacts(EaseUser user) {
        FrequentContactsDao dao = new FrequentContactsDao(context);
        List<EaseUser> users = dao.getFrequentContacts(QUERYLIKE, QUERYLIKE, 20);
        boolean isEqual = false;
        if (users != null && users.size() > 0) {
            for (EaseUser easeUser : users) {
                if (easeUser.getUsername().equals(user.getUsername())) {
                    isEqual = true;
                    break;
                }
            }
            return isEqual ?
                    dao.updateFrequentContactLike(user, LIKE)
                    : dao.saveFrequentContact(user, LIKE);
        } else {
            return dao.saveFrequentContact(user, LIKE);
        }
    }


    /**
     * sip 呼叫功能
     */
    private void sipCall(String fromTalvinorId, String toTalvinorId, String callTel, String callType, String startTime,
                         String nickName, String dept,String jobs) {
        // The SIP engine dials first; the local row and server record are written right after,
        // using the same startTime for both.
        Receiver.engine(context).call(callTel, true,nickName,dept,jobs);
        savePhone(toTalvinorId, callTel, callType, startTime,nickName,dept,jobs);
        uploadCall(fromTalvinorId, toTalvinorId, callTel, callType, startTime);
    }


    /**
     * The request carries caller and callee raydaids plus the number; when the server cannot bind,
     * the fallbacks below dial the real number through localCall.
     */
    private void rayChatCall(final String fromTalvinorId, final String toTalvinorId, final String dnis, final String nickName, final String dept, final String job) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(context.getString(R.string.init_call_server));
        pd.show();
        Map<String, Object> map = new HashMap<>();
        map.put("fromRaydaid", fromTalvinorId);
        map.put("toRaydaid", toTalvinorId);
        map.put("toPhone", dnis);
        map.put("userData", "YOUR_APP_ID");
        map.put("appid", "YOUR_APP_ID");
        map.put("version", "1.0");

        // Errors from the server surface only as a toast in onFailure; the local dialer is used
        // only when a response arrives but cannot be used.
        OkHttpManager.getInstance().postMap(map, RayChatConstant.DIAL_CALL_ACTIVE, true, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                pd.dismiss();
                if (jsonObject != null) {
                    String startTime = format.format(System.currentTimeMillis());
                    int code = 0;
                    try {
                        // A missing or non-numeric ret, or any other exception in this block,
                        // lands in the outer catch, which dials locally and cancels the binding.
                        code = jsonObject.getInteger("ret");
                        if (code == 0) {
                            if (jsonObject.containsKey("tip")) {
                                Toast.makeText(context, jsonObject.getString("tip"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (code == 1) {
                            // With ret 1, a missing bindType key does nothing, and a null or empty
                            // bindType ends the attempt without dialing.
                            if (jsonObject.containsKey("bindType")) {
                                String bindType = jsonObject.getString("bindType");
                                if (bindType == null || "".equals(bindType)) {
                                    return;
                                }
                                // Only bindType "9" uses the binding: appid and bindid are kept
                                // globally, and the returned virtual number ani_vnum is dialed.
                                if ("9".equals(bindType)) {
                                    RayChatConstant.appid = jsonObject.getString("appid");
                                    RayChatConstant.bindid = jsonObject.getString("bindid");
                                    try {
                                        String vNum = jsonObject.getString("ani_vnum");
                                        // ACTION_CALL places the call directly, so it needs the
                                        // CALL_PHONE permission; a refusal or other failure here
                                        // falls back to the local dial and cancels the binding so
                                        // the server does not keep it.
                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                        intent.setData(Uri.fromParts("tel", vNum, null));
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        localCall(fromTalvinorId, toTalvinorId, dnis, nickName, dept, job);
                                        requestCancelCall(jsonObject.getString("appid"), jsonObject.getString("bindid"));
                                        return;
                                    }
                                    // The history row and upload keep dnis, the number asked for,
                                    // not the virtual number actually dialed.
                                    savePhone(toTalvinorId, dnis, CALL_OUTING, startTime, nickName, dept, job);
                                    uploadCall(fromTalvinorId, toTalvinorId, dnis, CALL_OUTING, startTime);
                                    //调用接口 添加拨打记录
                                } else {
                                    // Any other bindType is not used: the number is dialed locally
                                    // and the server binding is released.
                                    localCall(fromTalvinorId, toTalvinorId, dnis, nickName, dept, job);
                                    requestCancelCall(jsonObject.getString("appid"), jsonObject.getString("bindid"));
                                }

                            }
                        }
                    } catch (Exception e) {
                        localCall(fromTalvinorId, toTalvinorId, dnis, nickName, dept, job);
                        requestCancelCall(jsonObject.getString("appid"), jsonObject.getString("bindid"));
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // No fallback dial happens on a network failure; the user is asked to retry.
                pd.dismiss();
                Toast.makeText(context, "打电话异常，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An explicit dnis is dialed as given; otherwise the number comes from the stored contact's
     * encrypted phone fields.
     */
    private void localCall(String fromTalvinorId, String toTalvinorId, String dnis, String nickName, String dept, String job) {
        if (StringUtils.isEmpty(dnis)) {
            EaseUser user = RayChatHelper.getInstance().geContact(toTalvinorId);
            if (user != null) {
                // desTel2 is tried only when desTel is null or empty; a desTel that fails to
                // decrypt or decrypts to empty falls through to the error toast without trying
                // desTel2.
                if (user.getDesTel() != null && !"".equals(user.getDesTel())) {
                    String desTel = "";
                    try {
                        // Decryption errors are printed and leave the number empty, which leads to
                        // the toast below.
                        desTel = DESUtil.decrypt(KEY, user.getDesTel());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (desTel != null && !"".equals(desTel)) {
                        startLocalCall(fromTalvinorId, toTalvinorId, desTel, nickName, dept, job);
                        return;
                    }
                } else if (user.getDesTel2() != null && !"".equals(user.getDesTel2())) {
                    String desTel2 = "";
                    try {
                        desTel2 = DESUtil.decrypt(KEY, user.getDesTel2());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (desTel2 != null && !"".equals(desTel2)) {
                        startLocalCall(fromTalvinorId, toTalvinorId, desTel2, nickName, dept, job);
                        return;
                    }
                }
            }
            // Reached when the contact is missing, has no usable encrypted number, or decryption
            // produced nothing.
            Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_LONG).show();
        } else {
            startLocalCall(fromTalvinorId, toTalvinorId, dnis, nickName, dept, job);
        }
    }

    /**
     * 请求取消绑定接口
     */
    private void requestCancelCall(String appId, String bindId) {
        // Releases a server binding by appid and bindid; the reply is only logged and failures are
        // ignored.
        Map<String, Object> map = new HashMap<>();
        map.put("appid", appId);
        map.put("bindid", bindId);
        OkHttpManager.getInstance().postMap(map, RayChatConstant.DIAL_ANI_CANCEL_CALL_HOST, true, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Log.e("RayChatCallUtils", "取消绑定成功-r");
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * Millisecond-precision timestamp built with its own local format; returns an empty string if
     * formatting throws.
     */
    private String getCurrentTime() {
        String s = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            Date date = new Date(System.currentTimeMillis());
            s = format.format(date);
        } catch (Exception e) {
        }
        return s;
    }


    private void startLocalCall(String fromTalvinorId, String toTalvinorId, String dnis, String nickName, String dept, String job) {
        // The number is concatenated into a tel: URI and parsed, unlike the virtual-number path,
        // which builds its URI with Uri.fromParts.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                .parse("tel:" + dnis));
        context.startActivity(intent);
        String startTime = format.format(System.currentTimeMillis());
        savePhone(toTalvinorId, dnis, CALL_OUTING, startTime, nickName, dept, job);
        // The server record gets an empty fromPhone here, while the local row keeps the dialed
        // number.
        uploadCall(fromTalvinorId, toTalvinorId, "", CALL_OUTING, startTime);
    }

    /**
     * 保存本地通话记录
     *
     * @param callType  通话类型
     */
    private void savePhone(String toTalvinorId, String callTel, String callType, String startTime,String nickName,String dept,String jobs) {
        // Builds one outgoing or incoming history entry; callTel is stored as the number before
        // any processing and toTalvinorId as the callee id.
        PhoneDetail phone = new PhoneDetail();
        phone.setName(nickName);
        phone.setTime(startTime);// 时间是拨打电话的时间即可
        phone.setCalltype(callType);
        phone.setTypeP(0);
        phone.setDepts(dept);
        phone.setJobs(jobs);
        phone.setBerforephone(callTel);
        phone.setRuixinID(toTalvinorId);
        // The row written to the database is the PhoneDetail returned by TalvinorTelHistory, not
        // the object built above.
        TalvinorTelHistory history = new TalvinorTelHistory(phone);
        PhoneDetail detail = history.setPhoneDetail();

        List<PhoneDetail> list = new ArrayList<PhoneDetail>();
        list.add(detail);
        // The application context keeps the DAO from holding on to an activity context.
        TeleDetailDao dao = new TeleDetailDao(context.getApplicationContext());
        dao.saveTeleDetailList(list);
    }

    /**
     * Posts one call record; fromId and creator both get the caller id, and type is "0" for
     * outgoing or "1" for incoming, per CALL_OUTING and CALL_COMING.
     */
    private void uploadCall(String fromTalvinorId, String toTalvinorId, String fromPhone, String callType, String startTime) {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("fromId", fromTalvinorId));//发起人的ID
        params.add(new Param("toId", toTalvinorId)); // 好友的ID
        // Duration is sent empty because the record is written when the call starts.
        params.add(new Param("duration", ""));
        params.add(new Param("startTime", startTime)); // 开始时间 格式: yyyy-MM-dd HH:mm:ss
        params.add(new Param("creator", fromTalvinorId));// 拨打电话的用户的id
        params.add(new Param("type", callType));// 通话类型 0 主动，1被动
        params.add(new Param("fromPhone", fromPhone));// 手机上拨打的电话

        // The response and any failure are ignored, so a lost upload leaves only the local history
        // row.
        OkHttpManager.getInstance().post(params, RayChatConstant.DIAL_CALL_ADD_CALL_RECORD, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

}
