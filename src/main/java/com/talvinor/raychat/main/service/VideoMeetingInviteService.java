/*
 * Shows a video-meeting invitation through a TableShowView, driven entirely by the start intent's
 * extras. Each start reads seven meeting strings, creates a new TableShowView and hands them to
 * its fun method. Only the latest TableShowView is kept, so onDestroy calls onDestory on that one
 * alone. Binding is not supported (onBind returns null).
 */
package com.talvinor.raychat.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvinor.raychat.widget.TableShowView;

public class VideoMeetingInviteService extends Service {

    private TableShowView tableShowView;
    private String createId;
    private String createInfo;
    private String createName;
    private String meetingId;
    private String meetingName;
    private String meetingNo;
    private String meetingPwd;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent comes from the system restarting the service. No extras are available
        // then, so no view is created.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        createId = intent.getStringExtra("MEETING_CREATE_ID");
        createName = intent.getStringExtra("NEMO_MEETING_CREATE_NAME");
        createInfo = intent.getStringExtra("MEETING_CREATE_INFO");
        meetingId = intent.getStringExtra("MEETING_ID");
        meetingName = intent.getStringExtra("MEETING_NAME");
        meetingNo = intent.getStringExtra("MEETING_NO");
        meetingPwd = intent.getStringExtra("MEETING_PWD");

        // A new view is built on every start command, replacing the reference to any earlier one.
        tableShowView = new TableShowView(this);
        tableShowView.fun(createId,createName,createInfo,meetingId,meetingName,meetingNo,meetingPwd);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(tableShowView != null){
            tableShowView.onDestory();
        }
    }
}
