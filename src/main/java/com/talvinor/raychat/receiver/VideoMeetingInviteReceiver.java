/*
 * Turns a "CMD_VIDEO_MEETING_INVITE" broadcast into a VideoMeetingInviteActivity started in a new
 * task, carrying the meeting extras across. For any non-null broadcast it also sends a voice
 * recording in progress in EaseChatFragment.
 */
package com.talvinor.raychat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.easeui.ui.EaseChatFragment;
import com.talvinor.raychat.main.activity.VideoMeetingInviteActivity;

/**
 * 接受大鱼视频会议邀请
 */

public class VideoMeetingInviteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intentR) {
        if (intentR != null) {
            if (intentR.getAction().equals("CMD_VIDEO_MEETING_INVITE")) {
                // The seven extras are copied under identical keys; an extra that is absent is
                // passed on as null.
                Intent intent = new Intent(context, VideoMeetingInviteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("MEETING_ID", intentR.getStringExtra("MEETING_ID"));
                intent.putExtra("MEETING_NAME", intentR.getStringExtra("MEETING_NAME"));
                intent.putExtra("MEETING_NO", intentR.getStringExtra("MEETING_NO"));
                intent.putExtra("MEETING_PWD", intentR.getStringExtra("MEETING_PWD"));
                intent.putExtra("MEETING_CREATE_ID", intentR.getStringExtra("MEETING_CREATE_ID"));
                intent.putExtra("NEMO_MEETING_CREATE_NAME", intentR.getStringExtra("NEMO_MEETING_CREATE_NAME"));
                intent.putExtra("MEETING_CREATE_INFO", intentR.getStringExtra("MEETING_CREATE_INFO"));
                context.startActivity(intent);
            }


            //停止录音。
            // 在录音中收到广播时录音自动停止并发送。
            if(EaseChatFragment.voiceRecorderView!=null){
                // This runs for every non-null intent, not only invitations, whenever the static
                // recorder view is set.
                EaseChatFragment.voiceRecorderView.sendRecorderVoice();
            }


        }
    }
}
