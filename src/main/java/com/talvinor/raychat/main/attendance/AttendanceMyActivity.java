/*
 * Displays the activity_attendance_my layout and does nothing else: it binds no views, sets no
 * listeners and loads no data.
 */
package com.talvinor.raychat.main.attendance;

import android.os.Bundle;

import com.talvinor.raychat.R;
import com.talvinor.raychat.ui.BaseActivity;

public class AttendanceMyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_my);
    }
}
