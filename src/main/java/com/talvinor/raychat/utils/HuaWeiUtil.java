/*
 * Manages one HMS HuaweiApiClient set up for the push API. init stores the context, then builds
 * and connects the client, and the results arrive through the two listener classes at the bottom.
 * A successful connection immediately requests a push token, and a suspended connection is
 * reconnected. Every public push method first checks that the client is connected; if it is not,
 * the method only logs and returns, so init must run before any of them and the connection must
 * already be up. Calls that block on await, or that may block, run on new threads; setTag writes
 * the current user's name under the key "tag" and then reads the tags back.
 */
package com.talvinor.raychat.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.GetTagResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushException;
import com.huawei.hms.support.api.push.TokenResult;
import com.talvinor.raychat.RayChatHelper;

import java.util.HashMap;
import java.util.Map;

public class HuaWeiUtil {
    private static final String TAG = "HuaWeiUtil";
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    /**
     * Stays null until init or initHuaWei runs, and every method below dereferences it, so calling
     * any of them first throws NullPointerException.
     */
    private HuaweiApiClient mClient;
    private Context mContext;
    private static HuaWeiUtil instance;

    public static HuaWeiUtil getInstance() {
        if (instance == null) {
            instance = new HuaWeiUtil();
        }
        return instance;
    }

    /**
     * Each call builds and connects a new client and stores it in mClient.
     */
    public void init(Context context){
        this.mContext = context;
        initHuaWei();
    }

    /**
     * **********************
     * <p>
     * 接入华为推
     *
     * *********************
     */

    /**
     * 初始化华为客户端
     */
    public void initHuaWei() {
        // Both listeners are registered before build, so a connection outcome is never missed:
        // success starts the token request and failure is logged.
        mClient = new HuaweiApiClient.Builder(mContext)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new MyConnectionCallBack())
                .addOnConnectionFailedListener(new MyConnectionFailListener())
                .build();
        // The outcome is reported through MyConnectionCallBack or MyConnectionFailListener. Until
        // onConnected fires, isConnected is false and the methods below only log.
        mClient.connect();
    }

    /**
     * 同步方式获取Token
     */
    public void getTokenSync() {
        if (!mClient.isConnected()) {
            Log.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
        } else {
            // await blocks until the HMS reply comes, so the request runs on its own thread and
            // never on the caller's thread, which may be the main thread.
            new Thread() {

                @Override
                public void run() {
                    Log.i(TAG, "同步接口获取push token");
                    PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(mClient);
                    TokenResult result = tokenResult.await();
                    // A return code of 0 is the only case logged as success; the token value
                    // itself is not read from this result.
                    if (result.getTokenRes().getRetCode() == 0) {
                        Log.i(TAG, "获取push token 成功，等待广播");
                    }
                }
            }.start();
        }
    }

    /**
     * 异步方式获取token
     */
    public void getTokenAsyn() {
        if (!mClient.isConnected()) {
            Log.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
        } else {
            Log.i(TAG, "异步接口获取push token");
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(mClient);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {

                @Override
                public void onResult(TokenResult result) {
                    return;
                }
            });
        }
    }

    /**
     * 查看PUSH连接状态
     */
    public void getPushStatus() {
        if (!mClient.isConnected()) {
            Log.i(TAG, "获取PUSH连接状态失败，原因：HuaweiApiClient未连接");
        } else {
            // Runs on a new thread, so the caller returns at once and the call never holds up the
            // caller's thread.
            new Thread() {

                @Override
                public void run() {
                    Log.i(TAG, "开始获取PUSH连接状态");
                    HuaweiPush.HuaweiPushApi.getPushState(mClient);
                }
            }.start();
        }
    }

    /**
     * 设置是否接收push消息
     */
    public void setReceiveNormalMsg(boolean isReceive) {
        if (!mClient.isConnected()) {
            Log.i(TAG, "设置是否接收push消息失败，原因：HuaweiApiClient未连接");
        } else {
            if (isReceive) {
                Log.i(TAG, "允许应用接收push消息");
            } else {
                Log.i(TAG, "禁止应用接收push消息");
            }
            // Unlike the token and tag reads, this call is made on the caller's thread.
            HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(mClient, isReceive);
        }
    }

    /**
     * 注销token
     */
    public void deleteToken(final String token) {
        if (!mClient.isConnected()) {
            Log.i(TAG, "注销token失败，原因：HuaweiApiClient未连接");
        } else {
            new Thread() {

                @Override
                public void run() {
                    Log.i(TAG, "删除Token：" + token);
                    // A null or empty token is skipped and no delete request is sent.
                    if (!TextUtils.isEmpty(token)) {
                        try {
                            HuaweiPush.HuaweiPushApi.deleteToken(mClient, token);
                        } catch (PushException e) {
                            Log.i(TAG, "删除Token失败:" + e.getMessage());
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 设置tag信息
     */
    public void setTag() {
        if (!mClient.isConnected()) {
            Log.i(TAG, "设置tag失败，原因：HuaweiApiClient未连接");
        } else {
            Map<String, String> tags = new HashMap<String, String>();

            // The map holds a single entry, key "tag", whose value is the current user's name from
            // RayChatHelper.
            tags.put("tag", RayChatHelper.getInstance().getCurrentUsernName());

            HuaweiPush.HuaweiPushApi.setTags(mClient, tags);
            // Reads the tags back straight away on a new thread so that the stored value shows in
            // the log.
            getTagSync();
        }
    }

    /**
     * 获取tag,同步方式
     */
    public void getTagSync() {
        if (!mClient.isConnected()) {
            Log.i(TAG, "获取tag失败，原因：HuaweiApiClient未连接");
        } else {
            new Thread() {
                @Override
                public void run() {
                    Log.i(TAG, "同步接口获取tag");
                    PendingResult<GetTagResult> pr = HuaweiPush.HuaweiPushApi.getTags(mClient);
                    GetTagResult result = pr.await();

                    Map<String, String> tags = new HashMap<String, String>();
                    tags = result.getTags();
                    // getTags may return null; only a non-null map is logged, and only the "tag"
                    // key is printed.
                    if (tags != null) {
                        Log.i(TAG, "获取tag 成功");
                        Log.i(TAG, "我设置的TAG数据：" + tags.get("tag"));
                    }
                }
            }.start();
        }
    }

    /**
     * *****************
     * 华为推送 连接callback
     *
     * ******************
     */
    public class MyConnectionCallBack implements HuaweiApiClient.ConnectionCallbacks {

        @Override
        public void onConnected() {
            Log.i(TAG, "HuaweiApiClient 连接成功");
            // Connecting is the trigger for the token request, so every successful connection,
            // including a reconnect, requests a token again.
            getTokenSync();

        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.i(TAG, "HuaweiApiClient 连接断开");
            // Reconnects at once; when that succeeds, onConnected runs again and requests another
            // token.
            mClient.connect();
        }

    }

    /**
     * 连接失败
     *
     */
    public class MyConnectionFailListener implements
            HuaweiApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Only the error code is logged on this path; nothing here calls connect again.
            Log.i(TAG,
                    "HuaweiApiClient连接失败，错误码：" + result.getErrorCode());
            if (HuaweiApiAvailability.getInstance().isUserResolvableError(
                    result.getErrorCode())) {

            }
        }

    }
}
