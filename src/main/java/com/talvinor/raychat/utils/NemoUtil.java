/*
 * Keeps one shared NemoSDK handle for the app and initialises it with a Settings built from the
 * ext id and two flags, debug and login mode, both false. getInstance fetches the SDK singleton on
 * first use. When it is passed a non-empty meeting id, it also installs a listener that logs
 * participant counts and call state changes.
 */
package com.talvinor.raychat.utils;

import android.content.Context;
import android.util.Log;

import com.ainemo.sdk.NemoSDK;
import com.ainemo.sdk.NemoSDKListener;
import com.ainemo.sdk.model.Settings;
import com.ainemo.shared.call.CallState;

import weiweiwang.github.search.utils.StringUtils;

public class NemoUtil {
    private static String AINEMO_EXT_ID = "YOUR_AINEMO_EXT_ID";
    /**
     * 60 * 60 * 1000 = 3,600,000 milliseconds, one hour.
     */
    public static long DURATION = 60 * 60 * 1000;
    public static int MAX_PARTICIPANT_COUNT = 100;
    public static boolean REQUIRE_PASSWORD = false;
    private static boolean isDebug = false;
    private static boolean isLoginMode = false;
    private static NemoSDK nemoSDK;

    public static void init(Context context){
        Settings settings = new Settings(AINEMO_EXT_ID, isDebug, isLoginMode);
        // Goes through getInstance() with an empty id, so no listener is installed during init.
        nemoSDK=getInstance();
        nemoSDK.init(context, settings);
    }
    public static NemoSDK getInstance() {
        // An empty id skips the listener branch and only returns the handle.
        return getInstance("");
    }
    public static NemoSDK getInstance(String meetingId) {

        if(null==nemoSDK){
            nemoSDK=NemoSDK.getInstance();
        }

        // A null or empty id installs no listener. Each non-empty id installs a new listener
        // object; the id itself is only tested, never stored or passed to the SDK.
        if (StringUtils.isNotEmpty(meetingId)) {
            nemoSDK.setListener(new NemoSDKListener(){

                @Override
                public void onParticipantChange(int participantsCount) {
                    Log.i("NemoUtil", "onParticipantChange: current participantsCount:" + participantsCount);
                }

                @Override
                public void onCallStateChange(CallState callState) {
                    Log.i("NemoUtil", "onCallStateChange: " + callState.name());
                }
            });
        }

        return nemoSDK;
    }
}
