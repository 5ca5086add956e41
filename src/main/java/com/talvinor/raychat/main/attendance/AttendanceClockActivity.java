/*
 * Shows an attendance clock screen: on creation it writes today's date once into one text view,
 * then refreshes a second text view with the current time every second. The refresh is a Runnable
 * that reposts itself on a Handler. The back icon closes the screen, and the remind icon opens
 * AttendanceRemindActivity. The loop is started in initContent, which has to run after initView
 * has bound the text views. It is stopped in onDestroy so that no tick reaches the views after the
 * activity is gone.
 */
package com.talvinor.raychat.main.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.utils.DateConverUtil;

public class AttendanceClockActivity extends BaseActivity {
    private ImageView iv_back;
    private ImageView iv_remind;
    private TextView attendance_current_time;
    private TextView attendance_current_real_time;
    private TextView attendance_up_time;
    private TextView attendance_up_clock_time;
    private TextView attendance_down_time;
    private TextView attendance_down_clock_time;
    private LinearLayout attendance_current_clock_time_layout;
    private LinearLayout attendance_clock_layout;
    private LinearLayout attendance_my_layout;
    private LinearLayout attendance_map_layout;

    /**
     * Built with no Looper argument, so it uses the looper of the thread that constructs the
     * activity, and its callbacks run on that thread, where views may be changed.
     */
    Handler handler = new Handler();// 定时器任务处理
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            attendance_current_real_time.setText(DateConverUtil.getInstance().TimeToHM(System.currentTimeMillis()));
            // Reposting itself after each update keeps one tick per second going until
            // removeCallbacks cancels it; because the first tick comes one second after
            // initContent, the live time view keeps its layout text for that first second.
            handler.postDelayed(this, 1000);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_clock);
        // initView has to come before initContent, because the ticking runnable writes to
        // attendance_current_real_time, which is null until initView binds it.
        initView();
        initContent();
    }
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_remind = (ImageView) findViewById(R.id.iv_remind);
        attendance_current_time = (TextView) findViewById(R.id.attendance_current_time);
        attendance_current_real_time = (TextView) findViewById(R.id.attendance_current_real_time);
        attendance_up_time = (TextView) findViewById(R.id.attendance_up_time);
        attendance_up_clock_time = (TextView) findViewById(R.id.attendance_up_clock_time);
        attendance_down_time = (TextView) findViewById(R.id.attendance_down_time);
        attendance_down_clock_time = (TextView) findViewById(R.id.attendance_down_clock_time);
        attendance_current_clock_time_layout = (LinearLayout) findViewById(R.id.attendance_current_clock_time_layout);
        attendance_my_layout = (LinearLayout) findViewById(R.id.attendance_my_layout);
        attendance_clock_layout = (LinearLayout) findViewById(R.id.attendance_clock_layout);
        attendance_map_layout = (LinearLayout) findViewById(R.id.attendance_map_layout);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        iv_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AttendanceClockActivity.this, AttendanceRemindActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initContent() {
        attendance_current_time.setText(DateConverUtil.getInstance().getCurrentYMD());
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick before teardown; without this the handler would keep posting
        // every second and keep a reference to this activity alive.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
