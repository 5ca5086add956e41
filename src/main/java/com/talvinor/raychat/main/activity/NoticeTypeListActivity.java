/*
 * Hosts a FragmentFind in fragment_container and wires that fragment's back button to finish this
 * screen, which returns to the previous one.
 */
package com.talvinor.raychat.main.activity;

import android.os.Bundle;
import android.view.View;

import com.talvinor.raychat.R;
import com.talvinor.raychat.main.fragment.FragmentFind;
import com.talvinor.raychat.main.fragment.MainActivity;
import com.talvinor.raychat.ui.BaseActivity;

/**
 * 通知公告:工作台的"通知"打开,显示各类通知及未读条数,进入某类通知的列表或发布通知(FragmentFind)
 */
public class NoticeTypeListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_type_list);
        // Only the first creation adds the fragment; after recreation the restored fragment is
        // kept, so no duplicate is stacked.
        if (savedInstanceState == null) {
            // commitNow attaches the fragment synchronously instead of queuing the transaction.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new FragmentFind(MainActivity.instanse)).commitNow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 通知页的视图在onStart里才建好;它的返回键回到工作台
        findViewById(R.id.iv_back_tongzhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
