/*
 * Runs the app's login screen. If the chat helper already reports a logged-in user, it goes
 * straight to MainActivity; otherwise it builds a form that logs in with a phone number plus
 * either a password or an SMS code. A successful server login returns the user's chat id and chat
 * password, which loginHuanXin then uses to log into the Hyphenate EMClient before opening the
 * main screen. The shared static onTick flag links the 60-second resend countdown to the
 * TextChange watcher, so the "get code" button stays disabled while the countdown runs.
 */
package com.talvinor.raychat.main.activity;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.FunctionDao;
import com.talvinor.raychat.db.RayChatDBManager;
import com.talvinor.raychat.domain.FunctionInfo;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.fragment.MainActivity;
import com.talvinor.raychat.main.service.MyVersionService;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.CountDownTimerUtils;
import com.talvinor.raychat.utils.HuaWeiUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    
    private EditText et_usertel, et_password, et_id_smsCode;
    private Button btn_login, btn_qtlogin, btn_id_getSmsCode;
    private RelativeLayout rl_id_pwd, rl_id_smsCode;
    private TextView tv_id_changeDeviceNotice, tv_id_loginBySmsCode, tv_id_loginByPwd,
            tv_id_losePwd, tv_rx_summary, tv_version_name;
    /**
     * Set from the "raydaid" field of a successful server login response, and also passed to
     * RayChatApplication.setRadidyid.
     */
    public String raydaid;
    DownloadManager downloadManager;
    /**
     * Static, so it is shared by every instance of this activity. It is true while the SMS
     * countdown is ticking, and TextChange reads it so that typing cannot re-enable the code
     * button too early.
     */
    private static Boolean onTick = false;
    // 小米推送
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    /**
     * These two values and APP_ID are passed to MiPushClient.registerPush only after the server
     * accepts a login, and only in the main process.
     */
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    
    /**
     * Set only on the already-logged-in path, where the form is never inflated and every view
     * field stays null.
     */
    private boolean autoLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Called before the logged-in check, so it runs on every creation of this activity,
        // whichever branch follows.
        MainActivity.setIsfrist(true);
        
        String version = getVersionName(LoginActivity.this);
        // Takes the early exit when a session already exists. In that case the layout, listeners
        // and downloadManager are never set up, which is why later code must not touch the views
        // when autoLogin is true.
        if (RayChatHelper.getInstance().isLoggedIn()) {
            autoLogin = true;
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        } else {
            setContentView(R.layout.fx_activity_login);
            
            et_usertel = (EditText) findViewById(R.id.et_usertel);
            et_password = (EditText) findViewById(R.id.et_password);
            btn_login = (Button) findViewById(R.id.btn_login);
            btn_qtlogin = (Button) findViewById(R.id.btn_qtlogin);
            rl_id_pwd = (RelativeLayout) findViewById(R.id.rl_id_pwd);
            rl_id_smsCode = (RelativeLayout) findViewById(R.id.rl_id_smsCode);
            tv_id_loginBySmsCode = (TextView) findViewById(R.id.tv_id_loginBySmsCode);
            tv_id_loginByPwd = (TextView) findViewById(R.id.tv_id_loginByPwd);
            et_id_smsCode = (EditText) findViewById(R.id.et_id_smsCode);
            btn_id_getSmsCode = (Button) findViewById(R.id.btn_id_getSmsCode);
            tv_id_changeDeviceNotice = (TextView) findViewById(R.id.tv_id_changeDeviceNotice);
            tv_id_losePwd = (TextView) findViewById(R.id.tv_id_losePwd);
            tv_rx_summary = (TextView) findViewById(R.id.tv_rx_summary);
            tv_version_name = (TextView) findViewById(R.id.tv_version_name);
            
            // The summary link starts hidden. Its click handler still opens RXSummaryActivity with
            // the permission-setting URL if the view is ever made visible.
            tv_rx_summary.setVisibility(View.GONE);
            tv_version_name.setText("V" + version);
            tv_rx_summary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LoginActivity.this, RXSummaryActivity.class)
                            .putExtra("url", RayChatConstant.URL_PERMISSION_SETTING));
                }
            });
            
            tv_id_losePwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LoginActivity.this, LosePwdActivity.class));
                }
            });
            btn_id_getSmsCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears any old code before requesting a new one, and always sends type "1"
                    // together with the current phone text.
                    et_id_smsCode.setText(null);
                    getSmsCode(et_usertel.getText().toString(), "1");
                }
            });
            
            tv_id_loginBySmsCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switching to code mode empties the password. TextChange counts a password
                    // and a code alike, so a stale hidden password would otherwise keep the login
                    // button enabled.
                    et_password.setText(null);
                    tv_id_loginBySmsCode.setVisibility(View.GONE);
                    tv_id_loginByPwd.setVisibility(View.VISIBLE);
                    rl_id_smsCode.setVisibility(View.VISIBLE);
                    rl_id_pwd.setVisibility(View.GONE);
                }
            });
            tv_id_loginByPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    et_id_smsCode.setText(null);
                    tv_id_loginBySmsCode.setVisibility(View.VISIBLE);
                    tv_id_loginByPwd.setVisibility(View.GONE);
                    rl_id_smsCode.setVisibility(View.GONE);
                    rl_id_pwd.setVisibility(View.VISIBLE);
                }
            });
            
            TextChange textChange = new TextChange();
            et_usertel.addTextChangedListener(textChange);
            et_password.addTextChangedListener(textChange);
            et_id_smsCode.addTextChangedListener(textChange);
            
            // A second watcher on the phone field clears the password on every edit. That clear
            // fires TextChange again, so the login button state is recomputed for the now-empty
            // password.
            et_usertel.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    et_password.setText(null);
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                
                @Override
                public void afterTextChanged(Editable s) {}
            });
            btn_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This exact phone string opens NetWorkSettingActivity instead of logging in,
                    // and then both fields are wiped. It is checked before the network check, so
                    // it works even while offline.
                    if ("20170002017".equals(et_usertel.getText().toString())) {
                        startActivity(new Intent(LoginActivity.this, NetWorkSettingActivity.class));
                        et_usertel.setText("");
                        et_password.setText("");
                    } else if (!MyVersionService.isNetworkAvailable(LoginActivity.this)) {
                        Toast.makeText(LoginActivity.this, "当前网络不可用,请检查网络", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Login mode is decided by which row is visible, not by which field has
                        // text. For example, with the password row visible, a leftover code is
                        // ignored and the password text is sent.
                        boolean loginByPwd = rl_id_pwd.getVisibility() == View.VISIBLE ? true : false;
                        String s =
                                loginByPwd ? et_password.getText().toString() : et_id_smsCode.getText().toString();
                        
                        String userTel = et_usertel.getText().toString();
                        loginInSever(userTel, s, loginByPwd);
                    }
                }
            });
            btn_qtlogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                }
            });
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        }
    }
    
    /**
     * Built with 60000 and 1000 as the countdown arguments. Each tick shows the remaining
     * milliseconds divided by 1000, so 45000 ms left shows "45秒后可重新获取".
     */
    CountDownTimerUtils timer = new CountDownTimerUtils(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // If the activity is closing, the countdown cancels itself and resets the shared flag.
            // Without this, a finished screen would keep onTick true for other instances.
            if (isFinishing()) {
                timer.cancel();
                onTick = false;
            } else {
                onTick = true;
                btn_id_getSmsCode.setText(millisUntilFinished / 1000 + "秒后可重新获取");
            }
        }
        
        @Override
        public void onFinish() {
            // Clears the flag and re-enables the button directly, whatever text the phone field
            // holds.
            onTick = false;
            btn_id_getSmsCode.setEnabled(true);
            btn_id_getSmsCode.setText("获取验证码");
        }
    };
    
    /**
     * Shows a blocking progress dialog, then posts tel, a fixed appid and type to URL_SMS_CODE.
     * Every callback path dismisses the dialog before showing any result.
     */
    private void getSmsCode(String tel, String type) {
        final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.loading_smsCode));
        pd.show();
        
        List<Param> params = new ArrayList<>();
        params.add(new Param("tel", tel));
        params.add(new Param("appid", "YOUR_APP_ID"));
        params.add(new Param("type", type));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_SMS_CODE,
                new OkHttpManager.HttpCallBack() {
                    
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        pd.dismiss();
                        // A null response, or one without "ret", only dismisses the dialog and
                        // gives the user no message.
                        if (jsonObject != null && jsonObject.containsKey("ret")) {
                            int code = jsonObject.getInteger("ret");
                            if (code == 1) {
                                Toast.makeText(LoginActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();

                                // The button is disabled here and stays disabled through the
                                // countdown. TextChange cannot re-enable it while onTick is true,
                                // and onFinish turns it back on.
                                btn_id_getSmsCode.setEnabled(false);
                                et_id_smsCode.setFocusable(true);
                                et_id_smsCode.setFocusableInTouchMode(true);
                                et_id_smsCode.requestFocus();

                                timer.start();
                            } else if (code == 0) {
                                Toast.makeText(LoginActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
                            } else if(code == 2){
                            	// For code 2, the server's "tip" text is shown when present;
                            	// otherwise a fixed "phone number does not exist" message is used.
                            	if(jsonObject.containsKey("tip"))
                            	{
                            		Toast.makeText(LoginActivity.this, jsonObject.getString("tip"), Toast.LENGTH_SHORT).show();
                            	}
                            	else
                            	{
                            		Toast.makeText(LoginActivity.this, "手机号不存在，请重新输入", Toast.LENGTH_SHORT).show();
                            	}
                            }else {
                                Toast.makeText(LoginActivity.this, "服务器繁忙请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(String errorMsg) {
                        pd.dismiss();
                        Toast.makeText(LoginActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    
    /**
     * Returns "0" only when Build.MANUFACTURER matches the second name, ignoring case. Every other
     * manufacturer, the first-named one included, gets "1".
     */
    private String getPhoneBrand() {
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return "1";
        } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            return "0";
        } else {
            return "1";
        }
    }
    
    /**
     * Reads versionName from this app's own PackageInfo. It returns null if getPackageInfo throws
     * NameNotFoundException, because the catch block leaves the default in place.
     */
    private String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        return versionName;
    }
    
    /**
     * @param loginByPwd true,密码登陆，false 验证码登陆
     */
    private void loginInSever(String tel, final String password, final boolean loginByPwd) {
        // The password parameter carries either the password or the SMS code, as chosen by
        // loginByPwd. The dialog opened here is handed on to loginHuanXin on success, so it is
        // dismissed either here or there.
        final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.Is_landing));
        pd.show();
        List<Param> params = new ArrayList<>();
        params.add(new Param("tel", tel));
        TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        // The device id from TelephonyManager is sent as deviceCode. The server's deviceTag reply
        // depends on it for the device-change check below.
        String deviceId = tm.getDeviceId();
        params.add(new Param("deviceCode", deviceId));
        // The key is "pwd" for password login and "smsCode" for code login, with the same value
        // under either key.
        params.add(new Param(loginByPwd ? "pwd" : "smsCode", password));
        //手机型号
        params.add(new Param("model", android.os.Build.MODEL));
        params.add(new Param("OSVersion", android.os.Build.VERSION.RELEASE));
        params.add(new Param("OSType", "Android"));
        params.add(new Param("OSPlatform", "1"));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_LOGIN,
                new OkHttpManager.HttpCallBack() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Hidden at the start of every response, so the device-change notice shows
                        // only after the latest reply asks for it.
                        tv_id_changeDeviceNotice.setVisibility(View.GONE);
                        if (jsonObject != null && jsonObject.containsKey("ret")) {
                            Log.e("LoginActivity", "ret: " + jsonObject.getString("ret"));
                            int code = jsonObject.getInteger("ret");
                            if (code == 1) {
                                // 注册小米推送服务
                                if (shouldInit()) {
                                    // Push registration and HuaWeiUtil init run only when
                                    // shouldInit confirms this is the app's main process. They
                                    // happen before the deviceTag check, so they also run when a
                                    // code is then required.
                                    MiPushClient
                                            .registerPush(LoginActivity.this, APP_ID, APP_KEY);
                                    HuaWeiUtil.getInstance().init(getApplicationContext());
                                }
                                String deviceTag = jsonObject.getString("deviceTag");
                                // deviceTag "0" on a password login stops the login. The form
                                // switches to SMS-only and both mode links are hidden, so the user
                                // must finish with a code. A code login with deviceTag "0" goes on
                                // to the chat login.
                                if ("0".equals(deviceTag) && loginByPwd) {
                                    pd.dismiss();
                                    tv_id_changeDeviceNotice.setVisibility(View.VISIBLE);
                                    et_password.setText(null);
                                    et_id_smsCode.setText(null);
                                    rl_id_pwd.setVisibility(View.GONE);
                                    rl_id_smsCode.setVisibility(View.VISIBLE);
                                    tv_id_loginBySmsCode.setVisibility(View.GONE);
                                    tv_id_loginByPwd.setVisibility(View.GONE);
                                    
                                } else {
                                    // Stores the returned id and the whole response in
                                    // RayChatApplication, and sets the helper's current user name
                                    // before the chat SDK login starts.
                                    raydaid = jsonObject.getString("raydaid");
                                    RayChatApplication.getInstance().setRadidyid(raydaid);
                                    String nick = jsonObject.getString("nickName");
                                    String hxid = jsonObject.getString("raydaid");
                                    // This local pwd comes from the server response and hides the
                                    // parameter of the same name. The chat login therefore uses
                                    // the server's value, not what the user typed.
                                    String password = jsonObject.getString("pwd");
                                    RayChatHelper.getInstance().setCurrentUserName(hxid);
                                    RayChatApplication.getInstance().setUserJson(jsonObject);

                                    loginHuanXin(nick, hxid, password, pd);
                                }
                            } else if (code == 0) {
                                pd.dismiss();
                                Toast.makeText(LoginActivity.this, "登陆失败.请检查用户名或" + (loginByPwd ? "密码" : "验证码") + "是否正确", Toast.LENGTH_SHORT).show();

                            }else {
                                pd.dismiss();
                                Toast.makeText(LoginActivity.this, "服务器繁忙请重试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            pd.dismiss();
                            Toast.makeText(LoginActivity.this, "服务器繁忙请重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        pd.dismiss();
                        Log.d(TAG, errorMsg);
                        Toast.makeText(LoginActivity.this, "登陆超时,请重新登录", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Logs into EMClient with the server-issued id and password. On success it saves the default
     * function list, loads groups and conversations, sets the nickname and leaves this screen. On
     * error it shows a toast and stays on the form.
     */
    private void loginHuanXin(final String nick, final String hxid, String password, final ProgressDialog progressDialog) {
        // Closes the shared database before the chat login, after loginInSever has already
        // switched the current user name.
        RayChatDBManager.getInstance().closeDB();

        Log.d(TAG, "EMClient.getInstance().login");

        EMClient.getInstance().login(hxid, password, new EMCallBack() {

            @Override
            public void onSuccess() {
                Log.d(TAG, "login: onSuccess");

                // The dialog is dismissed here only if it is still showing and the activity is not
                // finishing.
                if (!LoginActivity.this.isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The stored list is read with queryFunctions(1). If it has more than 11 rows, for
                // example 12, it is cleared and the 11 defaults are saved again. With 11 or fewer
                // rows, the defaults are saved without clearing. Both writes run on a new
                // background thread.
                final FunctionDao dao = new FunctionDao(LoginActivity.this);
                List<FunctionInfo> functionInfos = dao.queryFunctions(1);
                if(functionInfos!= null && functionInfos.size() > 11){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            dao.clearFunctions();
                            dao.saveFunctionInfos(getFunctions());
                        }
                    }).start();
                }else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            dao.saveFunctionInfos(getFunctions());
                        }
                    }).start();
                }

                // Loads groups and conversations into the SDK's memory before MainActivity is
                // started, so they are available when the main screen reads them.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();

                EMClient.getInstance().updateCurrentUserNick(nick);

                // MainActivity is not started if VideoMeetingInviteActivity is the top activity,
                // so an incoming meeting invite stays in front. This screen finishes in both
                // cases.
                String topActivity = "com.talvinor.raychat.main.activity.VideoMeetingInviteActivity";
                if (!isTopActivity(topActivity)) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                LoginActivity.this.finish();
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                Log.d(TAG, "login: onError: " + message);
                    // UI work from the error callback is posted through runOnUiThread. The dialog
                    // is then dismissed without the isShowing check used on the success path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "登录失败,"
                                    + "稍后请重新登录", Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        });
    }

    /**
     * Compares the class name against the top activity of the first task returned by
     * getRunningTasks(1). It returns false for an empty name or an empty task list.
     */
    private boolean isTopActivity(String className) {
        if (this == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns true only when a running process has this process's pid and a name equal to the
     * package name, which means the code is running in the app's main process.
     */
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (autoLogin) {
        }
    }

    /**
     * Builds the 11 default function entries. funid and sort both run from 1 to 11 in list order,
     * and every entry has isuse set to 1.
     */
    private List<FunctionInfo> getFunctions(){
        List<FunctionInfo> functionInfos = new ArrayList<>();
        FunctionInfo tz = new FunctionInfo();
        tz.setName("通知");
        tz.setFunid(1);
        tz.setIsuse(1);
        tz.setSort(1);
        // Icons are stored as the decimal string of a drawable resource id, so readers must parse
        // that string back to an int to load the drawable.
        tz.setIcon(String.valueOf(R.drawable.icon_function_notice));
        functionInfos.add(tz);
        FunctionInfo fqql = new FunctionInfo();
        fqql.setFunid(2);
        fqql.setName("群聊");
        fqql.setIsuse(1);
        fqql.setSort(2);
        fqql.setIcon(String.valueOf(R.drawable.icon_function_two));
        functionInfos.add(fqql);
        FunctionInfo qfzs = new FunctionInfo();
        qfzs.setName("群发助手");
        qfzs.setFunid(3);
        qfzs.setIsuse(1);
        qfzs.setSort(3);
        qfzs.setIcon(String.valueOf(R.drawable.icon_function_three));
        functionInfos.add(qfzs);
        FunctionInfo cjsphy = new FunctionInfo();
        cjsphy.setName("视频会议");
        cjsphy.setFunid(4);
        cjsphy.setIsuse(1);
        cjsphy.setSort(4);
        cjsphy.setIcon(String.valueOf(R.drawable.icon_function_four));
        functionInfos.add(cjsphy);
        FunctionInfo cjdhhy = new FunctionInfo();
        cjdhhy.setName("电话会议");
        cjdhhy.setFunid(5);
        cjdhhy.setIsuse(1);
        cjdhhy.setSort(5);
        cjdhhy.setIcon(String.valueOf(R.drawable.icon_function_five));
        functionInfos.add(cjdhhy);
        FunctionInfo zwq = new FunctionInfo();
        zwq.setName("政务圈");
        zwq.setFunid(6);
        zwq.setIsuse(1);
        zwq.setSort(6);
        zwq.setIcon(String.valueOf(R.drawable.icon_function_six));
        functionInfos.add(zwq);
        FunctionInfo xtbg = new FunctionInfo();
        xtbg.setName("协同办公");
        xtbg.setFunid(7);
        xtbg.setIsuse(1);
        xtbg.setSort(7);
        xtbg.setIcon(String.valueOf(R.drawable.icon_function_seven));
        functionInfos.add(xtbg);
        FunctionInfo cjwt = new FunctionInfo();
        cjwt.setName("常见问题");
        cjwt.setFunid(8);
        cjwt.setIsuse(1);
        cjwt.setSort(8);
        cjwt.setIcon(String.valueOf(R.drawable.icon_function_eight));
        functionInfos.add(cjwt);
        FunctionInfo qxsz = new FunctionInfo();
        qxsz.setName("权限设置");
        qxsz.setFunid(9);
        qxsz.setIsuse(1);
        qxsz.setSort(9);
        qxsz.setIcon(String.valueOf(R.drawable.icon_function_nine));
        functionInfos.add(qxsz);
        FunctionInfo zhxy = new FunctionInfo();
        zhxy.setName("直呼小鱼");
        zhxy.setFunid(10);
        zhxy.setIsuse(1);
        zhxy.setSort(10);
        zhxy.setIcon(String.valueOf(R.drawable.icon_function_ten));
        functionInfos.add(zhxy);
        FunctionInfo rxkf = new FunctionInfo();
        rxkf.setName("锐信客服");
        rxkf.setFunid(11);
        rxkf.setIsuse(1);
        rxkf.setSort(11);
        // The eleventh entry uses the kefu drawable instead of the numbered icon_function series.
        rxkf.setIcon(String.valueOf(R.drawable.kefu));
        functionInfos.add(rxkf);
        return functionInfos;
    }

    /**
     * One shared instance watches the phone, password and code fields. It recomputes both buttons
     * after any edit, whichever field changed.
     */
    class TextChange implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean Sign2 = et_usertel.getText().length() > 0;
            boolean Sign3 = et_password.getText().length() > 0;
            boolean Sign4 = et_id_smsCode.getText().length() > 0;
            
            // The code button needs a non-empty phone and no countdown running. For example, with
            // phone "138" and onTick true, it stays disabled.
            btn_id_getSmsCode.setEnabled(!onTick && Sign2);
            // Login needs a phone and either a password or a code. A phone alone, such as "138"
            // with both other fields empty, leaves the button disabled.
            btn_login.setEnabled(Sign2 && (Sign3 || Sign4));
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
