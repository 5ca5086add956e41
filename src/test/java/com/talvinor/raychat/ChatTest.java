/*
 * Drives the chat screens end to end against the RayChatServer relay. Messages from other users
 * are injected with ChatTestBase's relay helpers. The app's conversation row and chat list are
 * read through their adapters. What the app sends is read back from the relay's per-user queue
 * with queued. Each test logs in first, because relay and queued are keyed by user id, and then
 * polls with waitFor, since delivery is asynchronous.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.talvinor.raychat.main.activity.ChatActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

public class ChatTest extends ChatTestBase {

    @Test
    public void oneToOneChatSendsAndReceivesTextVoiceImageAndFile() throws Exception {
        // logIn returns the intent that launch starts. The unread badge below must count messages
        // sent to rx1003, so this account has to be their receiver.
        final Activity main = launch(logIn("13900000003", "123456"));
        relay("rx1002", "rx1003", "TXT", new JSONObject().fluentPut("message", "下午三点开会"));
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The image is uploaded first so its message body carries a remoteUrl for the app to
        // download; the received file is later compared with these same bytes.
        relay("rx1002", "rx1003", "IMAGE", upload("rx1002", "plan.png", picture));
        // Both messages must arrive before the badge reads 2, and the row's preview then shows the
        // later one, the image.
        waitFor(() -> conversationRow(main, "陈雨桐") != null && text(conversationRow(main, "陈雨桐"), R.id.unread_msg_number).equals("2"));
        assertEquals("[图片]", text(conversationRow(main, "陈雨桐"), R.id.message));

        final Activity chat = openConversation(main, "陈雨桐");
        assertEquals("陈雨桐", title(chat));
        final ListView messages = (ListView) chat.findViewById(R.id.list);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("下午三点开会", text(messages.getAdapter().getView(0, null, messages), R.id.tv_chatcontent));
        // The second item is the image message; its body's local path is where the app saved the
        // download, so reading it shows the transfer kept every byte.
        File received = new File(((EMImageMessageBody) ((EMMessage) messages.getAdapter().getItem(1)).getBody()).getLocalUrl());
        assertArrayEquals(picture, Files.readAllBytes(received.toPath()));

        type(chat, R.id.et_sendmessage, "收到");
        click(chat, R.id.btn_send);
        // Sending is asynchronous, so the receiver's queue is polled until a message whose body
        // field message equals the typed text appears.
        waitFor(() -> queued("rx1002", "message", "收到") != null);

        click(chat, R.id.btn_set_mode_voice);
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        // Pressing hold-to-talk starts a recording whose path the recorder view exposes; that file
        // is overwritten with known bytes before release, so the uploaded content can be compared.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        byte[] voice = {'#', '!', 'A', 'M', 'R', 7, 7};
        Files.write(new File(EaseChatFragment.voiceRecorderView.getVoiceFilePath()).toPath(), voice);
        // Advancing the main looper three seconds between press and release is why the sent voice
        // message is looked up by body length 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> queued("rx1002", "length", 3) != null);
        assertArrayEquals(voice, download(queued("rx1002", "length", 3).getJSONObject("body").getString("remoteUrl")));

        File image = new File(app.getCacheDir(), "photo.jpg");
        Files.write(image.toPath(), picture);
        // Extend-menu position 1 is answered with a list of paths in the files extra; position 3
        // is answered with a single file Uri.
        pickFromExtendMenu(chat, 1, new Intent().putStringArrayListExtra("files", new ArrayList<>(Collections.singletonList(image.getPath()))));
        File doc = new File(app.getCacheDir(), "周报.txt");
        Files.write(doc.toPath(), "本周完成聊天功能".getBytes("UTF-8"));
        pickFromExtendMenu(chat, 3, new Intent().setData(Uri.fromFile(doc)));
        waitFor(() -> queued("rx1002", "fileName", "photo.jpg") != null && queued("rx1002", "fileName", "周报.txt") != null);
        assertEquals("IMAGE", queued("rx1002", "fileName", "photo.jpg").getString("type"));
        assertArrayEquals("本周完成聊天功能".getBytes("UTF-8"), download(queued("rx1002", "fileName", "周报.txt").getJSONObject("body").getString("remoteUrl")));
        // Six rows are expected: the two received messages plus the sent text, voice, image and
        // file; once the last is SUCCESS its status view must be hidden.
        waitFor(() -> messages.getAdapter().getCount() == 6 && ((EMMessage) messages.getAdapter().getItem(5)).status() == EMMessage.Status.SUCCESS);
        assertEquals(View.GONE, messages.getAdapter().getView(5, null, messages).findViewById(R.id.msg_status).getVisibility());
    }

    @Test
    public void groupMessageReachesEveryMemberAndTheTitleShowsTheGroupName() throws Exception {
        final Activity main = launch(logIn("13900000004", "123456"));
        // The group's name travels in the message attributes, and the conversation row and the
        // title are expected to show it.
        relayToGroup("rx1002", "1001", "研发群", "今晚八点上线");
        waitFor(() -> conversationRow(main, "研发群") != null);
        Activity chat = openConversation(main, "研发群");
        assertEquals("研发群", title(chat));
        ListView messages = (ListView) chat.findViewById(R.id.list);
        View row = messages.getAdapter().getView(0, null, messages);
        // Group rows show the sender's nickname, which relayToGroup copies from the server profile
        // of rx1002.
        assertEquals("陈雨桐", text(row, R.id.tv_userid));
        assertEquals("今晚八点上线", text(row, R.id.tv_chatcontent));

        type(chat, R.id.et_sendmessage, "收到，我来发版");
        click(chat, R.id.btn_send);
        // The reply must be queued for both other members, while rx1004, the logged-in account,
        // gets no copy.
        waitFor(() -> queued("rx1002", "message", "收到，我来发版") != null && queued("rx1003", "message", "收到，我来发版") != null);
        JSONObject sent = queued("rx1003", "message", "收到，我来发版");
        assertEquals("1001", sent.getString("to"));
        assertEquals("GroupChat", sent.getString("chatType"));
        assertEquals("研发群", sent.getJSONObject("attrs").getString("groupName"));
        assertNull(queued("rx1004", "message", "收到，我来发版"));
    }

    @Test
    public void aMessageTheRelayRefusesShowsAsFailed() throws Exception {
        logIn("13900000003", "123456");
        // The relay refuses rx9999, so the sent message ends in FAIL and its status view shows the
        // failure text.
        Activity chat = launch(new Intent(app, ChatActivity.class).putExtra("userId", "rx9999"));
        type(chat, R.id.et_sendmessage, "在吗");
        click(chat, R.id.btn_send);
        final ListView messages = (ListView) chat.findViewById(R.id.list);
        waitFor(() -> ((EMMessage) messages.getAdapter().getItem(0)).status() == EMMessage.Status.FAIL);
        assertEquals("发送失败", text(messages.getAdapter().getView(0, null, messages), R.id.msg_status));
    }

    /** Taps the extend menu's item, then hands the picker's result back. */
    private static void pickFromExtendMenu(Activity chat, int item, Intent result) throws Exception {
        click(chat, R.id.btn_more);
        GridView menu = (GridView) chat.findViewById(R.id.extend_menu);
        menu.getAdapter().getView(item, null, menu).performClick();
        // The tap starts a picker; Robolectric's shadow returns RESULT_OK with the prepared intent
        // as that picker's result, so no real picker runs.
        shadowOf(chat).receiveResult(nextStarted(chat), Activity.RESULT_OK, result);
    }
}
