/*
 * Checks the voice and video call screens and video meeting invites, with the other side's
 * messages sent through ChatTestBase's relay with rx1005 and rx1006 as its first two arguments,
 * and outgoing ones found with queued. Each test logs in the same seeded phone number, then drives
 * the call screen by clicks and by the other side's CMD actions. Ended calls are checked by idling
 * the main looper for one second, after which the call screen has finished.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.ui.VideoCallActivity;
import com.talvinor.raychat.ui.VoiceCallActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CallTest extends ChatTestBase {

    private static String state(Activity call) {
        // Reads the state label from the window's decor view through ChatTestBase's text helper.
        return text(call.getWindow().getDecorView(), R.id.tv_call_state);
    }

    private static void peer(String action) throws Exception {
        // A CMD message carrying only an action, passed to relay with rx1005 and rx1006 as its
        // first two arguments.
        relay("rx1005", "rx1006", "CMD", new JSONObject().fluentPut("action", action));
    }

    @Test
    public void videoCallRingsConnectsWhenAnsweredAndEndsOnHangUp() throws Exception {
        logIn("13900000006", "123456");
        // started the way UserDetailsActivity starts it (that screen is not built yet)
        final Activity call = launch(new Intent(app, VideoCallActivity.class).putExtra("username", "rx1005")
                .putExtra("gotoChatFragment", true).putExtra("isComingCall", false));
        assertEquals("视频通话", text(call.getWindow().getDecorView(), R.id.tv_call_type));
        assertEquals("正在呼叫...", state(call));
        // The outgoing invite is not sent within the launch, so the test polls until one for
        // rx1005 is queued.
        waitFor(() -> queued("rx1005", "action", "call_invite") != null);

        peer("call_answer");
        waitFor(() -> state(call).equals("通话中"));
        click(call, R.id.btn_hangup_call);
        // Hanging up changes the label at once; the call_end message to rx1005 follows later.
        assertEquals("已挂断", state(call));
        waitFor(() -> queued("rx1005", "action", "call_end") != null);
        // The screen finishes only after a delay, so the clock is advanced a second before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(call.isFinishing());
    }

    @Test
    public void incomingCallOpensTheCallScreenAndEndsWhenTheCallerHangsUp() throws Exception {
        logIn("13900000006", "123456");
        peer("call_invite");
        final Intent[] incoming = new Intent[1];
        waitFor(() -> (incoming[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VoiceCallActivity.class.getName(), incoming[0].getComponent().getClassName());
        // An invite from the other side opens the voice call screen marked as incoming.
        assertTrue(incoming[0].getBooleanExtra("isComingCall", false));
        final Activity call = launch(incoming[0]);
        click(call, R.id.btn_answer_call);
        assertEquals("通话中", state(call));
        waitFor(() -> queued("rx1005", "action", "call_answer") != null);

        peer("call_end");
        waitFor(() -> state(call).equals("对方已挂断"));
        // Right after the caller hangs up, the screen is still open; it finishes once a second has
        // passed.
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(call.isFinishing());
    }

    @Test
    public void videoMeetingInviteInEitherFormatBecomesTheInviteBroadcast() throws Exception {
        logIn("13900000006", "123456");
        JSONObject invite = new JSONObject().fluentPut("action", "CMD_VIDEO_MEETING_INVITE");
        // The first invite carries MEETING_NO and MEETING_PWD as separate fields; the second nests
        // them, with a numeric MEETING_ID, in a JSON string under NEMO_MEETING_CREATE_EXT.
        relay("rx1005", "rx1006", "CMD", invite, new JSONObject().fluentPut("MEETING_NO", "910001").fluentPut("MEETING_PWD", "1234"));
        relay("rx1005", "rx1006", "CMD", invite, new JSONObject().fluentPut("NEMO_MEETING_CREATE_EXT",
                "{\"MEETING_NO\":\"910002\",\"MEETING_PWD\":\"5678\",\"MEETING_ID\":7}"));
        final List<Intent> sent = new ArrayList<>();
        waitFor(() -> {
            // The broadcast list holds every broadcast so far, so it is rebuilt on each poll
            // instead of added to.
            sent.clear();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("CMD_VIDEO_MEETING_INVITE".equals(intent.getAction())) sent.add(intent);
            }
            return sent.size() == 2;
        });
        Intent older = sent.get(0), newer = sent.get(1);
        assertEquals("910001", older.getStringExtra("MEETING_NO"));
        assertEquals("1234", older.getStringExtra("MEETING_PWD"));
        assertEquals("910002", newer.getStringExtra("MEETING_NO"));
        // The nested MEETING_ID number 7 reaches the broadcast as the string "7".
        assertEquals("7", newer.getStringExtra("MEETING_ID"));
    }
}
