/*
 * Follows the phone's call state on each broadcast and keeps the last state in the shared
 * RayChatModel so the next broadcast can tell how a call ended. Ringing stops CMDCallShowService
 * and starts CallShowService, with the number passed through that service's static fields; idle
 * stops CallShowService. When the stored state moves from ringing or off-hook to idle, the
 * matching call-detail row is updated through TeleDetailDao and a call record is posted to the
 * server. Every broadcast ends by sending any voice clip still being recorded in the chat screen.
 */
package com.talvinor.raychat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.db.TeleDetailDao;
import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.service.CMDCallShowService;
import com.talvinor.raychat.main.service.CallShowService;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;

import java.util.ArrayList;
import java.util.List;

public class BroadcastReceiverCall extends BroadcastReceiver {

    private static final String TAG = "BroadcastReceiverCall";
    /**
     * Reassigned at the start of every onReceive; the call status that must survive between
     * broadcasts lives in the model, not in these fields.
     */
    TelephonyManager telePhone;
    private Intent intent2 = null;
    private RayChatModel settingsModel;

    @Override
    public void onReceive(Context context, Intent intent) {

        settingsModel = RayChatHelper.getInstance().getModel();
        telePhone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        intent2 = new Intent(context, CallShowService.class);

        // Read before the switch below overwrites it, so the hang-up checks compare the previous
        // broadcast's state with this one.
        int callOldStatus = settingsModel.getcallstatue();
        // Stays 1130 when the call state matches none of the cases, so neither hang-up branch
        // below can fire.
        int callnewStatus = 1130;

        switch (telePhone.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.e(TAG, "挂断 - B");
                callnewStatus = 0;
                settingsModel.setcallstatue(0);
                //结束服务
                context.stopService(intent2);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.e(TAG, "响铃:来电号码 - B");
                callnewStatus = 1;
                settingsModel.setcallstatue(1);
                // Null when the broadcast carries no incoming_number extra.
                String phoneNumber = intent.getStringExtra("incoming_number");
                // The static fields are set before startService so they already hold this call's
                // values when the service starts.
                CallShowService.context = context;
                CallShowService.phoneNumber = phoneNumber;
                // Blocks the receiving thread for 500 ms before the service is started.
                SystemClock.sleep(500);
                context.startService(intent2);
                context.stopService(new Intent(context,CMDCallShowService.class));
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.e(TAG, "接听 - B");
                callnewStatus = 2;
                settingsModel.setcallstatue(2);
                break;
            default:
                break;
        }


        //来电未接通挂断
        if (callOldStatus == 1 && callnewStatus == 0) {
            // Example: stored state 1 and current state IDLE give old 1 and new 0, so the call is
            // handled as unanswered: the detail row gets status "3" and the record is uploaded
            // with hangup "1".
            Log.e(TAG, "没接通挂断 - B");
            // Overwrites the 0 just stored, so a repeated idle broadcast reads 1130, matches
            // neither branch and does not upload the same call twice.
            settingsModel.setcallstatue(1130);
            PhoneDetail detail = updatePhoneDetailByStatus(context,"3");
            if (detail != null) {

                // A null caller id is sent as an empty string; the other fields are passed on as
                // the DAO returned them.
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
            //结束服务
            context.stopService(intent2);
        }
        //接通之后挂断
        else if (callOldStatus == 2 && callnewStatus == 0) {
            // Stored state 2 followed by IDLE is handled as an answered call that ended: status
            // "1" and hangup "0".
            Log.e(TAG, "接通后挂断 - B");
            settingsModel.setcallstatue(1130);
          PhoneDetail detail = updatePhoneDetailByStatus(context,"1");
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
                        "0"

                );
            }
            //结束服务
            context.stopService(intent2);
        }

        //如果录制语音界面没有关闭，则发送录制的语音
        if (EaseChatFragment.voiceRecorderView!=null){
            // Runs on every broadcast, whatever the call state.
            EaseChatFragment.voiceRecorderView.sendRecorderVoice();
        }
    }

    /**
     * Posts one call record. Duration is always sent empty and creator repeats the callee id; both
     * callers pass type "1", with hangup "1" for an unanswered call and "0" for an answered one.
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

                        // Only a reply carrying ret is logged, "1" as success and anything else as
                        // failure; a reply without ret is ignored.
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

    /**
     * 根据通话状态修改详情表数据并返回对象
     *
     * @param context   上下文对象
     * @param newStatus 通话状态
     * @return 对应详情对象
     */
    private PhoneDetail updatePhoneDetailByStatus(Context context, String newStatus) {
        // A new DAO is built on the application context for each call; callers skip the upload
        // when update returns null.
        TeleDetailDao teleDetailDao = new TeleDetailDao(context.getApplicationContext());
        return teleDetailDao.update(newStatus);
    }

}
