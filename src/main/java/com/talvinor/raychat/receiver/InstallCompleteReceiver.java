/*
 * Reacts to package broadcasts and acts only when this app's own package has been replaced. It
 * then logs the user out through RayChatHelper, and on success clears the stored notification
 * filters and host settings, resets the welcome version for the current user, finishes open
 * activities and opens LoginActivity. Added and removed packages are only logged.
 */
package com.talvinor.raychat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.main.activity.LoginActivity;

public class InstallCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallCompleteReceiver";
    private RayChatModel settingsModel;

    private static final String PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
    private static final String PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";
    private static final String PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The model is fetched on every broadcast; the logout callback later reads it from this
        // field.
        settingsModel = RayChatHelper.getInstance().getModel();
        if (intent.getAction().equals(PACKAGE_ADDED)) {
            Log.e(TAG,"应用安装完成");
        }else if (intent.getAction().equals(PACKAGE_REPLACED)
                && context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
            Log.e(TAG,"应用覆盖安装完成");
            logout(context);
        }else if (intent.getAction().equals(PACKAGE_REMOVED)) {
            Log.e(TAG,"应用卸载完成");
        }
    }


    private void logout(final Context mContext) {
        RayChatHelper.getInstance().logout(false,new EMCallBack() {
            @Override
            public void onSuccess() {
                settingsModel.setNotificationDept(false);
                settingsModel.setNotificationJob(false);
                settingsModel.setNotificationLogic(false);
                settingsModel.setNotificationJobCode("");
                settingsModel.setNotificationDeptCode("");
                settingsModel.setNotificationDeptCodeAll("");
                // The user id comes from the stored user JSON, falling back to the helper's
                // current user name. It keys the welcome version that is reset to "-1".
                JSONObject jsonObject = RayChatApplication.getInstance().getUserJson();
                String raydaid = "";
                if(jsonObject!=null){
                    raydaid = jsonObject.getString("raydaid");
                }else{
                    raydaid = RayChatHelper.getInstance().getCurrentUsernName();
                }
                settingsModel.setWelcomeVersion(raydaid,"-1");
                settingsModel.setTalvinorHost("");
                settingsModel.setAssetsHost("");
                settingsModel.setTalvinorMeetingHost("");

                RayChatApplication.getInstance().finishActivities();
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });

    }
}
