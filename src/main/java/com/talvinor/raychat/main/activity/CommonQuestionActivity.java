/*
 * Shows the page from the "url" extra through RXSummaryActivity, then replaces the title with
 * "帮助与反馈", which works only after super.onCreate has set the layout and its own title.
 */
package com.talvinor.raychat.main.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talvinor.raychat.R;

/**
 * 常见问题:显示传入的url
 */
public class CommonQuestionActivity extends RXSummaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("帮助与反馈");
    }
}
