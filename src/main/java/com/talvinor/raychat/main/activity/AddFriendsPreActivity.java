/*
 * Shows the static add-friends help screen with its title set to "添加好友".
 */
package com.talvinor.raychat.main.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.ui.BaseActivity;

/**
 * 添加好友:同事都在通讯录里,这里只说明如何找到
 */
public class AddFriendsPreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before tv_title is looked up, since findViewById finds nothing
        // until then.
        setContentView(R.layout.activity_add_friends_pre);
        ((TextView) findViewById(R.id.tv_title)).setText("添加好友");
    }
}
