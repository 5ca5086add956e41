/*
 * Shows the page from the "url" extra through RXSummaryActivity, then replaces the title with
 * "权限设置" once super.onCreate has set the layout.
 */
package com.talvinor.raychat.main.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talvinor.raychat.R;

/**
 * 权限设置说明:显示传入的url
 */
public class PermissionSettingActivity extends RXSummaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("权限设置");
    }
}
