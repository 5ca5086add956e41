/*
 * Handles callbacks from the push SDK. A new token is posted to the app server, and only when the
 * server answers with ret "1" does the receiver fetch the contact list, insert missing entries
 * into the device address book and then call HuaWeiUtil's setTag. Pass-through messages are parsed
 * as JSON and dispatched on their "title". A call message is checked for freshness against a
 * network time and shown through CMDCallShowActivity or CMDCallShowService, waking and unlocking
 * the screen where needed. A delete-user message opens MainActivity marked as account removed. The
 * helpers all read appContext, which only onToken and onPushMsg set, so one of them must run
 * before any helper uses it.
 */
package com.talvinor.raychat.receiver;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.support.api.push.PushReceiver;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.CMDCallShowActivity;
import com.talvinor.raychat.main.fragment.MainActivity;
import com.talvinor.raychat.main.service.CMDCallShowService;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.utils.HuaWeiUtil;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import weiweiwang.github.search.utils.StringUtils;

public class HuaWeiPushReceiver extends PushReceiver {

    public static final String TAG = "HuaweiPushRevicer";
    private final String CMD_CALL_TITLE="CMD_RECEIVER_CALL";//来电显示
    private final String CMD_DELETE_USER_TITLE="CMD_DELETE_USER";//账号在其他设备被删除
    /**
     * Set on each non-empty token and on each pass-through message. The asynchronous HTTP
     * callbacks started from onToken read it after onToken has returned, and saveExist uses it to
     * reach the content resolver.
     */
    private Context appContext;
    private String mTitle;
    private String mMessage;

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        //继承PushReceiver实现onToken，传递了三个参数，其中belongId是手机上安装的开发者APP包名，每个token只属于一个开发者APP包名
        String belongId = extras.getString("belongId");
        Log.i(TAG,"belongId为:"+belongId);
        Log.i(TAG,"Token为:"+token);
        // Only a non-null, non-empty token is uploaded. appContext is stored first because the
        // upload's success path writes contacts through it.
        if(token!=null&&!"".equals(token)){
            appContext = context;
            uploadPushTokenServer(token);

        }
    }

    /**
     * SDK收到透传消息回调（仅支持华为Push）
     * 此方法用于接收透传消息。开发者可根据自身的情况进行进一步的动作处理。
     *
     * @param context 上下文
     * @param msg     透传的消息正文 byte[]
     * @param bundle  参考 Extras Data 说明
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            appContext = context;
            mMessage = new String(msg, "UTF-8");
            Log.i(TAG,"收到PUSH透传消息,消息内容为:"+mMessage);
            if(mMessage==null||"".equals(mMessage)){
                return false;
            }
            // Parsing uses fastjson. A malformed payload throws, the catch below prints it, and
            // nothing is dispatched.
            JSONObject jsonMessageObject = JSONObject.parseObject(mMessage);
            if(jsonMessageObject==null){
                return false;
            }
            if(jsonMessageObject.containsKey("title")){
                mTitle = jsonMessageObject.getString("title");
            }
            if(mTitle==null||"".equals(mTitle)){
                return false;
            }
            // A call message with a non-empty "content" shows the caller it carries.
            if(CMD_CALL_TITLE.equals(mTitle)){
                // A call message without "content", or with empty content, shows nothing. The
                // content is itself a JSON string, so it is parsed a second time before
                // initCallShow reads "time", "user", "dnis" and "dnis_vnum" from it.
                if(jsonMessageObject.containsKey("content")){
                    String mContent = jsonMessageObject.getString("content");
                    if(mContent==null||"".equals(mContent)){
                        return false;
                    }
                    initCallShow(JSONObject.parseObject(mContent));
                }

            }else if(CMD_DELETE_USER_TITLE.equals(mTitle)){
                //账号在其他手机登录退出
                onCurrentAccountRemoved();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path returns false, whether or not a message was handled and whether or not an
        // exception was caught.
        return false;
    }




    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        //判断这个点击事件是否是点击通知消息事件
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // The id defaults to 0 when the extra is absent, and 0 skips the cancel call, so only
            // a real notification id is cancelled.
            int notifyId = extras.getInt("pushNotifyId", 0);
            Log.i(TAG,"收到通知栏消息点击事件,notifyId:" + notifyId);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }

        extras.getString("pushMsg");
        // Every event, including a click that has just cancelled its notification, is still handed
        // to the superclass.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.i("TAG", "Push连接状态为:" + pushState);
    }


    /**
     * Sends the current user name as "raydaid" together with the token to URL_UPDATE_USER. Only a
     * response whose "ret" is "1" continues to the contact sync and then setTag. Any other ret, or
     * a failure, is only logged, and a null response or one without "ret" does nothing.
     */
    private void uploadPushTokenServer(String pushtoken){
        List<Param> params = new ArrayList<>();
        params.add(new Param("raydaid", RayChatHelper.getInstance().getCurrentUsernName()));
        params.add(new Param("pushToken", pushtoken));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_UPDATE_USER, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if(jsonObject!=null&&jsonObject.containsKey("ret")){
                    String ret = jsonObject.getString("ret");
                    if("1".equals(ret)){
                        Log.i(TAG,"PushToken上传成功");
                        getContactData();
                        HuaWeiUtil.getInstance().setTag();
                    }else{
                        Log.i(TAG,"PushToken上传失败");
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.i(TAG,"PushToken上传失败");
            }
        });
    }




    /**
     * Posts an empty parameter list to URL_CONTACT_LIST. On ret "1", "contacts" is parsed as a
     * JSON array and each non-null element is passed to saveExist in order. A failed request is
     * ignored.
     */
    private void getContactData(){
        List<Param> params = new ArrayList<>();
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_CONTACT_LIST, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if(jsonObject!=null&&jsonObject.containsKey("ret")){
                    String ret = jsonObject.getString("ret");
                    if("1".equals(ret)){
                        JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("contacts"));
                        if (jsonArray != null && jsonArray.size() > 0) {
                            for(int i=0;i<jsonArray.size();i++){
                                JSONObject jsonObjectContact = jsonArray.getJSONObject(i);
                                if(jsonObjectContact!=null){
                                    saveExist(jsonObjectContact);
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }



    /**
     * 添加手机通讯录联系人
     */
    public void saveExist(JSONObject jsonObject) {
        // appContext must already be set. The duplicate check matches on the display name in "des"
        // against phone entries only, so a contact whose name already exists is skipped even if
        // its "tel" differs.
        ContentResolver resolver = appContext.getContentResolver();
        Uri phoneuri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        //首先要判断联系人是否已存在
        if (!isExestContact(resolver, phoneuri, jsonObject.getString("des"))) {
            // The three inserts go in one batch. First comes a raw contact with no account. Then
            // come a name row and a phone row, each pulling raw_contact_id by back reference to
            // index 0. The raw contact insert must stay first in the list (see the add order
            // below), or the back references would point at the wrong result.
            Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
            ArrayList<ContentProviderOperation>         operations = new ArrayList<>();
            ContentProviderOperation operation = ContentProviderOperation.newInsert(uri)
                    .withValue("account_name", null)
                    .build();
            ContentProviderOperation operation2 = ContentProviderOperation.newInsert(Uri.parse("content://com.android.contacts/data"))
                    .withValueBackReference("raw_contact_id", 0)
                    .withValue("mimetype", "vnd.android.cursor.item/name")
                    .withValue("data2", jsonObject.getString("des")).build();
            ContentProviderOperation operation3 = ContentProviderOperation.newInsert(Uri.parse("content://com.android.contacts/data"))
                    .withValueBackReference("raw_contact_id", 0)
                    .withValue("mimetype", "vnd.android.cursor.item/phone_v2")
                    .withValue("data2", "2")
                    .withValue("data1", jsonObject.getString("tel")).build();

            operations.add(operation);
            operations.add(operation2);
            operations.add(operation3);
            try {
                // A failing batch is printed and dropped; the contact is not retried.
                resolver.applyBatch("com.android.contacts", operations);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Walks every row of the given URI and compares DISPLAY_NAME exactly, case-sensitive, skipping
     * null or empty names. The cursor is closed both on an early match and after the loop. A null
     * cursor counts as not found.
     */
    private boolean isExestContact(ContentResolver resolver, Uri uri, String name) {
        Cursor query = resolver.query(uri, null, null, null, null);
        String phoneName;
        if (query != null) {
            while (query.moveToNext()) {
                phoneName = query.getString(query.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                if (phoneName != null && !"".equals(phoneName)) {
                    if (name.equals(phoneName)) {
                        query.close();
                        return true;
                    }
                }
            }
            query.close();
        }
        return false;
    }



    /**
     * Starts MainActivity with "account_removed" set to true. NEW_TASK is needed because the start
     * comes from a receiver context rather than from an Activity.
     */
    private void onCurrentAccountRemoved() {
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("account_removed", true);
        appContext.startActivity(intent);
    }

    //================来电时应该显示
    private void initCallShow(JSONObject jsonObject) {
        // A message without "time" is ignored. If "time" is empty, createTime equals current and
        // the age is 0. If it fails to parse, stringToLong gives 0 and the age is the whole
        // network time, so the message is dropped. Example: network time 10:00:20 and "time"
        // "...10:00:00" gives an age of 20000 ms, which is over 15000, so nothing is shown.
        // Parsing uses the device's default time zone.
        if(jsonObject.containsKey("time")){
            String createTimeStr = jsonObject.getString("time");
            long current = getBaiDuDate();
            long createTime = current;
            if(!StringUtils.isEmpty(createTimeStr)){
                createTime = stringToLong(createTimeStr,"yyyy-MM-dd HH:mm:ss");
            }
            long time = (current-createTime);
            if(time > 15000){
                return;
            }

            // A message with no "user" object shows nothing. The caller fields are copied into
            // static fields on RayChatConstant as well as into the intent extras below.
            JSONObject userJson = jsonObject.getJSONObject("user");
            if(userJson != null){
                RayChatConstant.nickName = userJson.getString("nickName");
                RayChatConstant.raydaid = userJson.getString("raydaid");
                RayChatConstant.avatar = userJson.getString("avatar");
                RayChatConstant.province = userJson.getString("province");
                RayChatConstant.city = userJson.getString("city");
                RayChatConstant.dept = userJson.getString("dept");
                RayChatConstant.job = userJson.getString("job");
                RayChatConstant.time = jsonObject.getString("time");
                RayChatConstant.dnis = jsonObject.getString("dnis");
                RayChatConstant.dnis_vnum = jsonObject.getString("dnis_vnum");

                //判断是否锁屏
                if (isLockScreen()) {
                    //锁屏了

                    //锁屏唤醒
                    wakeUpAndUnlock();
                    //判断是否是锁屏密码锁屏
                    if (isUserPwdLock()) {
                        // This branch runs when the keyguard is locked and a secure lock is set:
                        // the screen is woken, the call opens in CMDCallShowActivity, and the
                        // method returns. A locked keyguard without a secure lock falls through to
                        // the service start below.
                        Intent intent = new Intent(appContext,CMDCallShowActivity.class);
                        intent.putExtra("RECEIVER_CALL_NAME", userJson.getString("nickName"));
                        intent.putExtra("RECEIVER_CALL_RAYDAID", userJson.getString("raydaid"));
                        intent.putExtra("RECEIVER_CALL_AVATAR", userJson.getString("avatar"));
                        intent.putExtra("RECEIVER_CALL_PROVINCE", userJson.getString("province"));
                        intent.putExtra("RECEIVER_CALL_CITY", userJson.getString("city"));
                        intent.putExtra("RECEIVER_CALL_BUMEN", userJson.getString("dept"));
                        intent.putExtra("RECEIVER_CALL_JOB", userJson.getString("job"));
                        intent.putExtra("RECEIVER_CALL_DNIS", jsonObject.getString("dnis"));
                        intent.putExtra("RECEIVER_CALL_DNIS_NUMBER", jsonObject.getString("dnis_vnum"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                        return;
                    }

                } else {

                    //锁屏唤醒
					PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
					// When the keyguard is not locked, the screen is woken only if it is off. A
					// secure lock then again routes to the activity. With the screen already on,
					// or no secure lock, control reaches the service start.
					if (!pm.isScreenOn()) {
						wakeUpAndUnlock();
						//判断是否是锁屏密码锁屏
						if (isUserPwdLock()) {
			                Intent intent = new Intent(appContext,CMDCallShowActivity.class);
			                intent.putExtra("RECEIVER_CALL_NAME", userJson.getString("nickName"));
			                intent.putExtra("RECEIVER_CALL_RAYDAID", userJson.getString("raydaid"));
	                        intent.putExtra("RECEIVER_CALL_AVATAR", userJson.getString("avatar"));
	                        intent.putExtra("RECEIVER_CALL_PROVINCE", userJson.getString("province"));
	                        intent.putExtra("RECEIVER_CALL_CITY", userJson.getString("city"));
	                        intent.putExtra("RECEIVER_CALL_BUMEN", userJson.getString("dept"));
	                        intent.putExtra("RECEIVER_CALL_JOB", userJson.getString("job"));
			                intent.putExtra("RECEIVER_CALL_DNIS", jsonObject.getString("dnis"));
			                intent.putExtra("RECEIVER_CALL_DNIS_NUMBER", jsonObject.getString("dnis_vnum"));
			                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                appContext.startActivity(intent);
			                return;
						}
					}


                }


                //未通过Activity显示时，启动服务显示来电界面
                Intent serviceIntent = new Intent();
		        // The service receives the same nine extras as the activity path.
		        serviceIntent.setClass(appContext,CMDCallShowService.class);
		        
		        serviceIntent.putExtra("RECEIVER_CALL_NAME", userJson.getString("nickName"));
		        serviceIntent.putExtra("RECEIVER_CALL_RAYDAID", userJson.getString("raydaid"));
                serviceIntent.putExtra("RECEIVER_CALL_AVATAR", userJson.getString("avatar"));
                serviceIntent.putExtra("RECEIVER_CALL_PROVINCE", userJson.getString("province"));
                serviceIntent.putExtra("RECEIVER_CALL_CITY", userJson.getString("city"));
                serviceIntent.putExtra("RECEIVER_CALL_BUMEN", userJson.getString("dept"));
                serviceIntent.putExtra("RECEIVER_CALL_JOB", userJson.getString("job"));
		        serviceIntent.putExtra("RECEIVER_CALL_DNIS", jsonObject.getString("dnis"));
		        serviceIntent.putExtra("RECEIVER_CALL_DNIS_NUMBER", jsonObject.getString("dnis_vnum"));
		        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        // Any running instance of the service is stopped before the start, so a call
		        // already on screen is torn down before the new one begins with these extras.
		        appContext.stopService(new Intent(appContext,CMDCallShowService.class));
		        appContext.startService(serviceIntent);
            }
        }
    }


    /**
     * Reads the Date header of an HTTP response to get a time independent of the device clock. The
     * request blocks the calling thread. Any failure returns the device clock.
     */
    private long getBaiDuDate(){
        long tomcatTime = 0;
        try {
            URL url = new URL("http://www.baidu.com");//取得资源对象
            URLConnection uc = url.openConnection();//生成连接对象
            uc.connect(); //发出连接
            // URLConnection.getDate gives 0 when the response has no Date header. In that case 0
            // is returned, not the device clock, and initCallShow then computes a negative age,
            // which passes the 15000 ms check.
            long ld = uc.getDate(); //取得网站日期时间
            if (uc instanceof HttpURLConnection) {
                ((HttpURLConnection) uc).disconnect();
            }
            Date date = new Date(ld); //转换为标准时间对象
            tomcatTime = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            tomcatTime = System.currentTimeMillis();
        }
        return tomcatTime;
    }

    public Date stringToDate(String strTime, String formatType) {
        // A new formatter is built per call, using the default locale and time zone. A parse
        // failure is printed and returns null.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    // 字符串转换到时间格式
    public long stringToLong(String strTime, String formatType) {
        // A string that cannot be parsed yields 0. initCallShow treats that as an age far over the
        // 15000 ms limit.
        Date date = stringToDate(strTime, formatType);
        if (date == null) {
            return 0;
        } else {
            long currentTime = dateToLong(date);
            return currentTime;
        }
    }

    public long dateToLong(Date date) {
        return date.getTime();
    }


    private boolean isLockScreen() {
        KeyguardManager mKeyguardManager = (KeyguardManager)appContext.getSystemService(Context.KEYGUARD_SERVICE);
        boolean flag = false;
        // From API 16 the keyguard state comes from isKeyguardLocked. Older versions use
        // inKeyguardRestrictedInputMode.
        if (Build.VERSION.SDK_INT >= 16) {
            flag = mKeyguardManager.isKeyguardLocked();
        } else {
            flag = mKeyguardManager.inKeyguardRestrictedInputMode();
        }
        return flag;
    }

    /**
     * Turns the screen on by acquiring and immediately releasing a screen wake lock with
     * ACQUIRE_CAUSES_WAKEUP, then disables the keyguard.
     */
    private void wakeUpAndUnlock() {
        //获取电源管理器对象
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        //获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        //点亮屏幕
        wl.acquire();
        //释放唤醒锁
        wl.release();
        //得到键盘锁管理器对象
        KeyguardManager km = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        // The KeyguardLock lives in a static field on RayChatConstant. It is created only on first
        // use and reused by every later wake, and disableKeyguard is called each time.
        if (RayChatConstant.callKeyguardLock == null) {
            RayChatConstant.callKeyguardLock = km.newKeyguardLock("unLock");
        }
        //解锁
        RayChatConstant.callKeyguardLock.disableKeyguard();
    }

    /**
     * 判断是否设置了滑动图案、人脸识别解锁、声音解锁
     */
    private boolean isSecured() {
        boolean isSecured = false;
        String classPath = "com.android.internal.widget.LockPatternUtils";
        // Reads a hidden platform class by reflection. Any failure, such as a missing class,
        // constructor or method, is swallowed and yields false.
        try {
            Class<?> lockPatternClass = Class.forName(classPath);
            Object lockPatternObject = lockPatternClass.getConstructor(Context.class).newInstance(appContext);
            Method method = lockPatternClass.getMethod("isSecure");
            isSecured = (Boolean) method.invoke(lockPatternObject);
        } catch (Exception e) {

        }
        return isSecured;
    }

    /**
     * 判断是否是锁屏密码锁屏
     */
    private boolean isUserPwdLock() {
        boolean flag = false;
        // From API 16 isKeyguardSecure answers directly. Older versions fall back to the
        // reflective isSecured.
        if (Build.VERSION.SDK_INT >= 16) {
            //判断是否设置了锁屏密码
            KeyguardManager keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
            flag = keyguardManager.isKeyguardSecure();
        } else {
            flag = isSecured();
        }
        return flag;
    }

}
