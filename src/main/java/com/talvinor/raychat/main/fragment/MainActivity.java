/*
 * Hosts the main tabs with one fragment per tab button. Each fragment is added once to the same
 * container and then hidden or shown, so it keeps its state, and showTab is the one switch point.
 * On creation the activity stores screen metrics in the shared model, and after a restart it drops
 * fragments the system restored into the container. It also offers logout, the overlay-permission
 * check and a server version check that can queue an APK download, and it passes back presses to
 * the contacts tab's pages before the default handling.
 */
package com.talvinor.raychat.main.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.talvinor.raychat.Constant;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.activity.LoginActivity;
import com.talvinor.raychat.main.utils.OkHttpManager;
import com.talvinor.raychat.main.utils.Param;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面:消息、通讯录、工作台、我
 */
public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so an
     * older activity finishing does not wipe a newer one's reference.
     */
    public static MainActivity instanse;

    /**
     * 是否刚刚登录,工作台据此检查一次版本
     */
    private static boolean isfrist = false;

    private TextView[] tabs;
    private Fragment[] fragments;
    /**
     * -1 means no tab is shown yet, so the first showTab(0) hides nothing and is not skipped as a
     * repeat.
     */
    private int currentTabIndex = -1;

    public static boolean getIsfrist() {
        return isfrist;
    }

    public static void setIsfrist(boolean frist) {
        isfrist = frist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instanse = this;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RayChatModel model = RayChatHelper.getInstance().getModel();
        model.setScreenWidth(metrics.widthPixels);
        model.setScreenHeight(metrics.heightPixels);
        // The cast drops the fraction: a density of 2.75 is stored as 2.
        model.setScreenDensity((int) metrics.density);

        // The arrays line up by index, with tab i showing fragments[i]; there are five of each.
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_conversation), (TextView) findViewById(R.id.tab_contact),
                (TextView) findViewById(R.id.tab_work), (TextView) findViewById(R.id.tab_me), (TextView) findViewById(R.id.tab_job)};
        fragments = new Fragment[]{new ConversationListFragment(), new RxContactListFragment(), new FragmentFindNew(this), new MeFragment(), new RxDialJobFragment()};
        if (savedInstanceState != null) {
            // 重建时移除系统恢复的页面,使用上面新建的实例
            List<Fragment> restored = getSupportFragmentManager().getFragments();
            if (restored != null) {
                FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
                for (Fragment f : restored) {
                    if (f != null && f.getId() == R.id.fragment_container) {
                        trx.remove(f);
                    }
                }
                trx.commit();
            }
        }
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        // Always opens on the first tab, the conversation list, even after a restart.
        showTab(0);
        // 推送通知账号已被删除
        if (getIntent().getBooleanExtra(Constant.ACCOUNT_REMOVED, false)) {
            logout();
        }
    }

    /**
     * 退出登录,关闭所有页面并回到登录页
     */
    public void logout() {
        RayChatHelper.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                // On success every open activity is closed before the login screen starts; on
                // error the user stays signed in and a toast is shown on the UI thread.
                RayChatApplication.getInstance().finishActivities();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "退出登录失败:" + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 是否允许显示悬浮窗(来电、会议邀请弹窗)
     */
    public static boolean getAppOps(Context context) {
        // Before Android 6.0 (API 23), drawing overlays needs no runtime grant, so the check
        // passes there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * 检查新版本:服务器的版本号(level)大于本应用时弹出更新对话框,由DownloadManager下载并记下下载id;
     * isAuto为false时没有新版本也提示
     */
    public void checkVersion(final Context context, final DownloadManager downloadManager, final boolean isAuto,
                             final RayChatModel model, int level) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("level", String.valueOf(level)));
        OkHttpManager.getInstance().post(params, RayChatConstant.URL_CHECK_VERSION, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                // Stays 0 if the package lookup fails, so any server level above 0 then counts as
                // newer.
                int versionCode = 0;
                try {
                    versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }
                // A null response, a ret other than 1, or a level not above the installed
                // versionCode all count as no update. Example: with 12 installed and a server
                // level of 12, a manual check shows the up-to-date toast.
                if (response == null || response.getIntValue("ret") != 1 || response.getIntValue("level") <= versionCode) {
                    if (!isAuto) {
                        Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                final String url = response.getString("url");
                View view = LayoutInflater.from(context).inflate(R.layout.versionupdate_dialog, null);
                ((TextView) view.findViewById(R.id.tv_id_versionName)).setText("(v" + response.getString("version") + ")");
                ((TextView) view.findViewById(R.id.tv_id_versionRemark)).setText(response.getString("remark"));
                final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).show();
                view.findViewById(R.id.btn_id_cancelUpdate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.btn_id_versionUpdate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file name is the text after the last slash, so ".../raychat.apk"
                        // gives "raychat.apk"; a URL with no slash uses the whole string.
                        String name = url.substring(url.lastIndexOf("/") + 1);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setTitle(name);
                        request.setMimeType("application/vnd.android.package-archive");
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
                        // Stores the id returned by enqueue in the shared model.
                        model.setDownLoadAPKID(downloadManager.enqueue(request));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                // Failures are silent for automatic checks and reported only for manual ones.
                if (!isAuto) {
                    Toast.makeText(context, "检查更新失败,请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showTab(int index) {
        // A click on the tab already shown does nothing.
        if (index == currentTabIndex) {
            return;
        }
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        if (currentTabIndex >= 0 && fragments[currentTabIndex] != null) {
            trx.hide(fragments[currentTabIndex]);
        }
        Fragment fragment = fragments[index];
        if (fragment != null) {
            // A fragment is added only on its first show; after that it is just shown again,
            // keeping its views and state.
            if (!fragment.isAdded()) {
                trx.add(R.id.fragment_container, fragment);
            }
            trx.show(fragment);
        }
        trx.commit();
        // Only the active tab button is marked as selected.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        currentTabIndex = index;
    }

    /**
     * 通讯录页:拨号页先退出删除模式,部门页逐层返回上级
     */
    @Override
    public void onBackPressed() {
        if (currentTabIndex == 1) {
            RxContactListFragment contacts = (RxContactListFragment) fragments[1];
            // Back is consumed when the visible contacts page handles it, meaning keyback returns
            // true on page 0 or page 1; otherwise the default back runs. The cast relies on
            // fragments[1] being an RxContactListFragment.
            int page = contacts.contact_viewpager.getCurrentItem();
            if (page == 0 && contacts.getrxDialFragment() != null && contacts.getrxDialFragment().keyback()
                    || page == 1 && contacts.getRxContactFragment() != null && contacts.getRxContactFragment().keyback()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instanse == this) {
            instanse = null;
        }
    }
}
