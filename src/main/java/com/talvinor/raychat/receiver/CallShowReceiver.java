/*
 * Follows both outgoing-call and phone-state broadcasts to drive the call-screen services and
 * report calls to the server. An outgoing-call broadcast passes the dialed number to
 * GoCallShowService through its static fields and starts it when a SIM subscriber id is present. A
 * phone-state broadcast is mapped to a TelephonyManager state and run through onCallStateChanged.
 * That method compares it with the last state stored in RayChatModel to pick one handler: incoming
 * ringing, answered, missed or ended, or outgoing started or ended. Incoming endings update the
 * detail row through TeleDetailDao and upload a call record; outgoing start and end bind and
 * unbind the dial parameters on the server.
 */
package com.talvinor.raychat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.service.CMDCallShowService;
import com.talvinor.raychat.main.service.CallShowService;
import com.talvinor.raychat.main.service.GoCallShowService;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallShowReceiver extends BroadcastReceiver {

    private static final String TAG = "CallShowReceiver";
    /**
     * lastState and isIncoming are reloaded from the model at the start of each onReceive, and the
     * model copy is what carries them between broadcasts; BroadcastReceiverCall reads and writes
     * the same stored call status.
     */
    private boolean isIncoming;
    private Context mcontext;
    private int lastState = 0;
    private String phoneNumber;
    private String bindId;
    private String appId;
    private RayChatModel settingsModel;

    @Override
    public void onReceive(Context context, Intent intent) {

        settingsModel = RayChatHelper.getInstance().getModel();
        lastState = settingsModel.getcallstatue();
        isIncoming = settingsModel.getIsComing();
        mcontext = context;
        // Read once per broadcast; requestCall and requestCancelCall send nothing while either id
        // is null.
        bindId = RayChatConstant.bindid;

        appId = RayChatConstant.appid;

        // Any action other than the outgoing-call one is treated as a phone-state change.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) // 去电广播
        {
            phoneNumber = intent.getStringExtra(
                    Intent.EXTRA_PHONE_NUMBER);
            Log.e(TAG, "去电号码:" + phoneNumber);

            GoCallShowService.context = context;
            GoCallShowService.phoneNumber = phoneNumber;

            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null or empty subscriber id keeps the service from starting and shows a prompt to
            // insert a SIM card instead.
            String iNumber= manager.getSubscriberId();//取出IMSI
            if(iNumber != null && !"".equals(iNumber)){
                Intent offhook = new Intent();
                offhook.setClass(mcontext, GoCallShowService.class);
                offhook.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mcontext.startService(offhook);
            }else{
                Toast.makeText(context, "请插入手机卡", Toast.LENGTH_SHORT).show();
            }

        } else {
            String action = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Defaults to 0, the value of CALL_STATE_IDLE, so a state string matching none of the
            // three below is handled as idle.
            int state = 0;
            if (action.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                state = TelephonyManager.CALL_STATE_IDLE;
            } else if (action.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (action.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }
            onCallStateChanged(context, state, number);

            //如果录制语音界面没有关闭，则发送录制的语音
            if (EaseChatFragment.voiceRecorderView!=null){
                // Runs for every phone-state broadcast, whatever the state, but not for
                // outgoing-call broadcasts.
                EaseChatFragment.voiceRecorderView.sendRecorderVoice();
            }
        }
    }

    /**
     * 来电响铃 来电接通  来电挂机  去电拨出  去电电话接通  去电挂机 来电没接通挂机
     */
    // 来电响铃
    private void onIncomingCallReceived(Context ctx, String number) {

        Log.e(TAG, "来电接听");

        // The other call-screen service is stopped before CallShowService starts;
        // onCallStateChanged filled CallShowService's static fields just before this call.
        ctx.stopService(new Intent(ctx,CMDCallShowService.class));
        Intent intent = new Intent(ctx, CallShowService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startService(intent);
    }

    // 来电接通
    private void onIncomingCallAnswered(Context ctx, String number) {

        // Only logs; an answered incoming call changes nothing until it ends.
        Log.e(TAG, "来电，正在通话中");

    }

    // 来电挂机
    private void onIncomingCallEnded(Context ctx, String number) {
        // Status "1" and hangup "0" are the values used when an answered incoming call ends, while
        // onMissedCall uses "3" and "1".
        Log.e(TAG, "来电接听后挂断");

        Intent intent = new Intent(ctx, CallShowService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.stopService(intent);

        PhoneDetail detail = updatePhoneDetailByStatus(ctx, "1");
        if (detail != null) {

            String fromraydaid = "";
            if (detail.getFromraydaid() != null) {
                fromraydaid = detail.getFromraydaid();
            }

            uploadCallRecord(
                    fromraydaid,
                    detail.getTorayadid(),
                    detail.getStaretime(),
                    "1",
                    detail.getFromphone(),
                    "0"//来电接听后挂断

            );
        }
    }

    // 去电拨出
    private void onOutgoingCallStarted(Context ctx, String number) {

        // Binds with the ids read in onReceive; nothing is sent when either is null.
        Log.e(TAG, "去电接听");
        //1.请求绑定去电参数
        requestCall(appId, bindId);
    }

    // 去电挂机
    private void onOutgoingCallEnded(Context ctx, String number) {
        // Unbinds first, then stops GoCallShowService through mcontext, which onReceive set to
        // this broadcast's context.
        Log.e(TAG, "去电挂断");

        //2.取消绑定去电参数
        requestCancelCall(appId, bindId);

        Intent idle = new Intent();
        idle.setClass(mcontext, GoCallShowService.class);
        idle.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mcontext.stopService(idle);

    }

    // 来电没有接通就挂机
    private void onMissedCall(Context ctx, String number) {
        Log.e(TAG, "没接通挂断");
        Intent intent = new Intent(ctx, CallShowService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.stopService(intent);

        PhoneDetail detail = updatePhoneDetailByStatus(ctx, "3");
        if (detail != null) {

            String fromraydaid = "";
            if (detail.getFromraydaid() != null) {
                fromraydaid = detail.getFromraydaid();
            }

            uploadCallRecord(
                    fromraydaid,
                    detail.getTorayadid(),
                    detail.getStaretime(),
                    "1",
                    detail.getFromphone(),
                    "1"

            );
        }
    }

    // 当电话状态改变时触发
    private void onCallStateChanged(Context context, int state, String number) {
        // A repeated broadcast of the stored state returns here without running a handler or
        // writing the model, so for example a second RINGING does not restart CallShowService.
        if (lastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // The incoming flag is saved to the model because the later IDLE broadcast reloads
                // it to choose between the incoming-ended and outgoing-ended handlers.
                isIncoming = true;
                settingsModel.setIsComing(isIncoming);
                phoneNumber = number;
                CallShowService.context = context;
                CallShowService.phoneNumber = phoneNumber;
                onIncomingCallReceived(context, number);
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 通话中
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //如果最近的状态是来电响铃的话,肯定是来电接听
                    isIncoming = true;
                    settingsModel.setIsComing(isIncoming);
                    onIncomingCallAnswered(context, phoneNumber);
                } else {
                    // Any earlier state other than ringing, such as idle, makes this off-hook an
                    // outgoing call: the flag is set false and the dial parameters are bound.
                    isIncoming = false;
                    settingsModel.setIsComing(isIncoming);
                    // 否则本次通话是去电通话
                    onOutgoingCallStarted(context, phoneNumber);
                }


                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Example: RINGING then IDLE is a missed call; IDLE, OFFHOOK, IDLE leaves isComing
                // false and ends as an outgoing call; RINGING, OFFHOOK, IDLE leaves it true and
                // ends as an incoming call.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //最近状态是来电响铃,现在空闲，说明是未接听来电挂机
                    onMissedCall(context, phoneNumber);
                } else {
                    // 本次通话是来电时，结束通话即来电挂机，否则是去电挂机
                    if (settingsModel.getIsComing()) {
                        onIncomingCallEnded(context, phoneNumber);
                    } else {
                        onOutgoingCallEnded(context, phoneNumber);
                    }
                }

                break;
        }
        // Stored only after the handlers run, so each handler still sees the previous state
        // through lastState.
        lastState = state;
        settingsModel.setcallstatue(state);
    }


    /**
     * 根据通话状态修改详情表数据并返回对象
     *
     * @param context   上下文对象
     * @param newStatus 通话状态
     * @return 对应详情对象
     */
    private PhoneDetail updatePhoneDetailByStatus(Context context, String newStatus) {
        // Unlike BroadcastReceiverCall, the DAO is built on the given context rather than its
        // application context; callers skip the upload when update returns null.
        TeleDetailDao teleDetailDao = new TeleDetailDao(context);
        return teleDetailDao.update(newStatus);
    }


    /**
     * 绑定去电参数
     */
    private void requestCall(String appId, String bindId) {

        // Returns without sending any request when either id is null.
        if (appId==null || bindId==null){
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("appid", appId);
        map.put("bindid", bindId);
        OkHttpManager.getInstance().postMap(map, RayChatConstant.DIAL_ANI_CALL_HOST, true, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Any non-null reply is logged as bound without checking its contents, and
                // failures are dropped without a log.
                if (jsonObject != null) {
                    Log.e(TAG, "绑定成功");
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * 取消绑定去电参数
     */
    private void requestCancelCall(String appId, String bindId) {

        if (appId==null || bindId==null){
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("appid", appId);
        map.put("bindid", bindId);
        OkHttpManager.getInstance().postMap(map, RayChatConstant.DIAL_ANI_CANCEL_CALL_HOST, true, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // As with binding, any non-null reply counts as success and failures are dropped.
                if (jsonObject != null) {
                    Log.e(TAG, "取消绑定成功");
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * Same record upload as in BroadcastReceiverCall: duration is sent empty, creator repeats the
     * callee id, and both callers pass type "1".
     */
    private void uploadCallRecord(String fromraydaid, String torayadid, String staretime,String type,String fromphone,String hungup) {


        List<Param> params = new ArrayList<>();

        params.add(new Param("fromId", fromraydaid));
        params.add(new Param("toId", torayadid));
        params.add(new Param("duration", ""));
        params.add(new Param("startTime", staretime));
        params.add(new Param("creator", torayadid));
        params.add(new Param("type", type));
        params.add(new Param("fromPhone", fromphone));
        params.add(new Param("hangup", hungup));

        OkHttpManager.getInstance().post(params, RayChatConstant.DIAL_CALL_ADD_CALL_RECORD,
                true, new OkHttpManager.HttpCallBack() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        // Only replies with ret are logged, "1" as success and anything else as
                        // failure; other replies are ignored.
                        if (jsonObject != null) {
                            if (jsonObject.containsKey("ret")) {
                                if ("1".equals(jsonObject.getString("ret"))) {
                                    Log.e(TAG, "上传通话记录成功");
                                } else {
                                    Log.e(TAG, "上传通话记录失败");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Log.d(TAG, errorMsg);

                    }
                });
    }

}
