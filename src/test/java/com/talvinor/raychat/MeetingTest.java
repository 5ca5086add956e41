package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ainemo.sdk.NemoCallActivity;
import com.talvinor.raychat.main.activity.MeetingVideoAttendActivity;
import com.talvinor.raychat.main.activity.NemoVideoAttendActivity;

import org.junit.Test;

public class MeetingTest extends ChatTestBase {

    /** The in-call screen the Nemo SDK opened, or null. */
    private Intent nemoCall() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(NemoCallActivity.class.getName())) return next;
        }
        return null;
    }

    private static String notice(Activity a) throws Exception {
        waitFor(() -> a.findViewById(R.id.tv_attend_notice).getVisibility() == View.VISIBLE);
        return text(a.getWindow().getDecorView(), R.id.tv_attend_notice);
    }

    @Test
    public void attendScreensCallANemoDeviceOrJoinByNumberAndSayWhyNot() throws Exception {
        logIn("13900000002", "123456");
        Activity nemo = launch(new Intent(app, NemoVideoAttendActivity.class));
        click(nemo, R.id.btn_attend_video_meeting);
        assertEquals("请输入小鱼号!", notice(nemo));
        type(nemo, R.id.et_meeting_no, "123");
        click(nemo, R.id.btn_attend_video_meeting);
        assertEquals("直呼小鱼失败，请核实该小鱼号是否存在!", notice(nemo));
        type(nemo, R.id.et_meeting_no, "100001");
        click(nemo, R.id.btn_attend_video_meeting);
        waitFor(() -> text(nemo.getWindow().getDecorView(), R.id.et_meeting_no).isEmpty());
        assertEquals("100001", nemoCall().getStringExtra("nemo_number"));

        Activity join = launch(new Intent(app, MeetingVideoAttendActivity.class));
        click(join, R.id.btn_attend_video_meeting);
        assertEquals("请输入会议号!", notice(join));
        type(join, R.id.et_meeting_no, "999999");
        click(join, R.id.btn_attend_video_meeting);
        assertEquals("加入会议失败，请核实该会议是否存在!", notice(join));
    }
}
