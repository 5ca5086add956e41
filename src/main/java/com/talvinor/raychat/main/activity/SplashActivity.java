/*
 * Shows the launch screen with a fade-in, starts background work, then routes the user onward from
 * a worker thread. onCreate starts the version service if it is not running and shows a
 * notification. It registers push services only in the main process with a current user, and fills
 * the in-memory contact map from the database when that map is empty. onStart, guarded by
 * splashStarted, does one of two things. For a logged-in user it loads chat groups, conversations
 * and the function list, then opens the main screen; otherwise it waits and opens the login or
 * guide screen. Both paths skip the launch when the video-meeting invite screen is on top, and
 * then finish.
 */
package com.talvinor.raychat.main.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.db.FunctionDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.FunctionInfo;
import com.talvinor.raychat.main.fragment.MainActivity;
import com.talvinor.raychat.main.service.GroupService;
import com.talvinor.raychat.main.service.MyVersionService;
import com.talvinor.raychat.main.utils.SplashUtil;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.NotifyUtil;
import com.talvinor.raychat.utils.HuaWeiUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private TextView versionText;

    /**
     * Milliseconds; both the fade length and the minimum time the splash stays up.
     */
    private static final int sleepTime = 1500;

    /**
     * Keeps onStart from starting a second routing thread when this same instance is started
     * again.
     */
    private boolean splashStarted = false;

    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";

    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fx_activity_splash);
        super.onCreate(savedInstanceState);

        rootLayout = (RelativeLayout) findViewById(R.id.splash_root);

        // Fades from 30% to full opacity over sleepTime, that is 1500 ms.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(sleepTime);
        rootLayout.startAnimation(animation);


        strtmyvisionservice();
        NotifyUtil.getInstance().showCzNotify(this);

        // Push registration happens only in the main process, and only when the current user name
        // is non-null and non-empty.
        if (shouldInit() && RayChatHelper.getInstance().getCurrentUsernName() != null && !"".equals(RayChatHelper.getInstance().getCurrentUsernName())) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
            HuaWeiUtil.getInstance().init(getApplicationContext());
        }

        // Contacts come from the local database only when the shared map is empty, so entries
        // already in memory are not reloaded.
        if (RayChatApplication.getInstance().userMap.size() <= 0) {
            UserDao dao = new UserDao(this);
            RayChatApplication.getInstance().userMap.putAll(dao.getContactList());
        }
    }


    /**
     * Looks for this process's pid among the running processes and returns true only if that
     * entry's name equals the package name, the default main process name; other processes get
     * false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the version service unless isWorked finds it already running.
     */
    private void strtmyvisionservice() {

        if (!isWorked(MyVersionService.class.getName())) {

            Intent intent = new Intent(this,
                    MyVersionService.class);
            startService(intent);
        }
    }

    /**
     * getRunningServices is asked for at most 30 entries, and only those are compared by exact
     * class name.
     */
    private boolean isWorked(String className) {
        ActivityManager myManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals(className)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (splashStarted) {
            return;
        }
        splashStarted = true;
        // Loading and sleeping run on a separate thread so they do not block the main thread while
        // the fade plays.
        new Thread(new Runnable() {
            public void run() {
                if (RayChatHelper.getInstance().isLoggedIn()) {
                    // start marks when loading began, so the later sleep only makes up what
                    // remains of sleepTime.
                    long start = System.currentTimeMillis();
                    // ** 免登陆情况 加载所有本地群和会话

                    // 加载所有群
                    EMClient.getInstance().groupManager().loadAllGroups();
                    // 加载所有会话到内存
                    EMClient.getInstance().chatManager().loadAllConversations();
                    final FunctionDao dao = new FunctionDao(SplashActivity.this);

                    // The stored list is read only to choose between the two save paths below.
                    List<FunctionInfo> functionInfos = dao.queryFunctions(1);


                    // getFunctions builds 11 entries. With more than 11 stored, the table is
                    // cleared before the defaults are saved; otherwise they are saved without
                    // clearing. Either way the save runs on its own thread, which routing does not
                    // wait for.
                    if (functionInfos != null && functionInfos.size() > 11) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                dao.clearFunctions();
                                dao.saveFunctionInfos(getFunctions());
                            }
                        }).start();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                dao.saveFunctionInfos(getFunctions());
                            }
                        }).start();
                    }

                    // Example: if loading took 400 ms, the thread sleeps 1100 ms; at 1500 ms or
                    // more it does not sleep.
                    long costTime = System.currentTimeMillis() - start;
                    //wait for sleepTime at least
                    if (sleepTime - costTime > 0) {
                        try {
                            Thread.sleep(sleepTime - costTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    startService(new Intent(SplashActivity.this, GroupService.class));

                    // When the video-meeting invite screen is the top activity, the main screen is
                    // not opened and the splash still finishes, leaving that screen in front.
                    if (!isTopActivity("com.talvinor.raychat.main.activity.VideoMeetingInviteActivity")) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    }

                    startService(new Intent(SplashActivity.this, GroupService.class));

                    finish();

                } else {
                    try {
                        // Not logged in, nothing is loaded, so the full sleepTime is waited.
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }

                    // The guide_setup flag, false when unset, leads to the login screen when true
                    // and to the guide screen otherwise.
                    if (SplashUtil.getBoolean(getApplicationContext(), "guide_setup", false)) {
                        if (!isTopActivity("com.talvinor.raychat.main.activity.VideoMeetingInviteActivity"))
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    } else {
                        if (!isTopActivity("com.talvinor.raychat.main.activity.VideoMeetingInviteActivity"))
                            startActivity(new Intent(SplashActivity.this, guideActivity.class));
                    }

                    finish();
                }
            }
        }).start();
    }


    // 判断是否位于前台
    private boolean isTopActivity(String cmdName) {
        // Compares cmdName with the class of the top activity in the single most recent task
        // returned; an empty name or no task gives false.
        if (this == null || TextUtils.isEmpty(cmdName))
            return false;

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (cmdName.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds eleven default entries. Each has funid and sort equal to its position, 1 to 11, isuse
     * set to 1, and an icon stored as the decimal string of a drawable resource id.
     */
    private List<FunctionInfo> getFunctions() {

        List<FunctionInfo> functionInfos = new ArrayList<>();

        FunctionInfo tz = new FunctionInfo();
        tz.setName("通知");
        tz.setFunid(1);
        tz.setIsuse(1);
        tz.setSort(1);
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


        // The last entry takes its icon from a drawable outside the numbered icon series used by
        // the others.
        FunctionInfo rxkf = new FunctionInfo();
        rxkf.setName("锐信客服");
        rxkf.setFunid(11);
        rxkf.setIsuse(1);
        rxkf.setSort(11);
        rxkf.setIcon(String.valueOf(R.drawable.kefu));
        functionInfos.add(rxkf);

        return functionInfos;

    }
}
