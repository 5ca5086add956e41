/*
 * Shows the registration layout with its title set to "注册".
 */
package com.talvinor.raychat.main.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.ui.BaseActivity;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ((TextView) findViewById(R.id.tv_title)).setText("注册");
    }
}
