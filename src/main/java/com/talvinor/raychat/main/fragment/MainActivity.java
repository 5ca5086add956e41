package com.talvinor.raychat.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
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
        fragments = new Fragment[]{new ConversationListFragment(), null, null, null};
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
