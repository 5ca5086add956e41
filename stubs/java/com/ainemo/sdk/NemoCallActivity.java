// Stand-in for the Nemo video SDK's call screen (device and cloud can't be had): the number, who is in the call, hang up; no audio or video.
package com.ainemo.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ainemo.shared.call.CallState;

public class NemoCallActivity extends Activity {
    static final String NUMBER = "nemo_number", CONFERENCE = "nemo_conference", USER = "nemo_user";

    private String number, user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        number = getIntent().getStringExtra(NUMBER);
        user = getIntent().getStringExtra(USER);
        boolean conference = getIntent().getBooleanExtra(CONFERENCE, true);
        int count = NemoSDK.participants(number);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText((conference ? "视频会议 " : "小鱼 ") + number);
        TextView state = new TextView(this);
        state.setText("通话中 · " + count + "人");
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(title);
        layout.addView(state);
        layout.addView(hangUp);
        setContentView(layout);
        NemoSDK.getInstance().report(CallState.CONNECTED, count);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NemoSDK.leave(number, user);
        NemoSDK.getInstance().report(CallState.DISCONNECTED, 0);
    }
}
