package com.talvinor.raychat.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.talvinor.raychat.Constant;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.main.activity.LoginActivity;
import com.talvinor.raychat.ui.BaseActivity;

/**
 * 主界面:消息、通讯录、工作台、我
 */
public class MainActivity extends BaseActivity {

    public static MainActivity instanse;

    /**
     * 是否刚刚登录,工作台据此检查一次版本
     */
    private static boolean isfrist = false;

    private TextView[] tabs;
    private Fragment[] fragments;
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
        model.setScreenDensity((int) metrics.density);

        tabs = new TextView[]{(TextView) findViewById(R.id.tab_conversation), (TextView) findViewById(R.id.tab_contact),
                (TextView) findViewById(R.id.tab_work), (TextView) findViewById(R.id.tab_me)};
        fragments = new Fragment[]{null, null, null, new MeFragment()};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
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

    private void showTab(int index) {
        if (index == currentTabIndex) {
            return;
        }
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        if (currentTabIndex >= 0 && fragments[currentTabIndex] != null) {
            trx.hide(fragments[currentTabIndex]);
        }
        Fragment fragment = fragments[index];
        if (fragment != null) {
            if (!fragment.isAdded()) {
                trx.add(R.id.fragment_container, fragment);
            }
            trx.show(fragment);
        }
        trx.commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        currentTabIndex = index;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instanse == this) {
            instanse = null;
        }
    }
}
