package com.talvinor.raychat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branovel.easeui.ui.EaseChatFragment;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

public class ChatTest extends ChatTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The messages tab's row for the conversation, or null. */
    private static View conversationRow(Activity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.name).equals(name)) return row;
        }
        return null;
    }

    @Test
    public void oneToOneChatSendsAndReceivesTextVoiceImageAndFile() throws Exception {
        final Activity main = launch(logIn("13900000003", "123456"));
        relay("rx1002", "rx1003", "TXT", new JSONObject().fluentPut("message", "下午三点开会"));
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        relay("rx1002", "rx1003", "IMAGE", upload("rx1002", "plan.png", picture));
        waitFor(() -> conversationRow(main, "陈雨桐") != null && text(conversationRow(main, "陈雨桐"), R.id.unread_msg_number).equals("2"));
        assertEquals("[图片]", text(conversationRow(main, "陈雨桐"), R.id.message));

        ListView conversations = (ListView) main.findViewById(R.id.list);
        conversations.performItemClick(conversationRow(main, "陈雨桐"), 0, 0);
        final Activity chat = launch(nextStarted(main));
        assertEquals("陈雨桐", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        final ListView messages = (ListView) chat.findViewById(R.id.list);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("下午三点开会", text(messages.getAdapter().getView(0, null, messages), R.id.tv_chatcontent));
        File received = new File(((EMImageMessageBody) ((EMMessage) messages.getAdapter().getItem(1)).getBody()).getLocalUrl());
        assertArrayEquals(picture, Files.readAllBytes(received.toPath()));

        type(chat, R.id.et_sendmessage, "收到");
        click(chat, R.id.btn_send);
        waitFor(() -> queued("rx1002", "message", "收到") != null);

        click(chat, R.id.btn_set_mode_voice);
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        byte[] voice = {'#', '!', 'A', 'M', 'R', 7, 7};
        Files.write(new File(EaseChatFragment.voiceRecorderView.getVoiceFilePath()).toPath(), voice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> queued("rx1002", "length", 3) != null);
        assertArrayEquals(voice, download(queued("rx1002", "length", 3).getJSONObject("body").getString("remoteUrl")));

        File image = new File(app.getCacheDir(), "photo.jpg");
        Files.write(image.toPath(), picture);
        pickFromExtendMenu(chat, 1, new Intent().putStringArrayListExtra("files", new ArrayList<>(Collections.singletonList(image.getPath()))));
        File doc = new File(app.getCacheDir(), "周报.txt");
        Files.write(doc.toPath(), "本周完成聊天功能".getBytes("UTF-8"));
        pickFromExtendMenu(chat, 3, new Intent().setData(Uri.fromFile(doc)));
        waitFor(() -> queued("rx1002", "fileName", "photo.jpg") != null && queued("rx1002", "fileName", "周报.txt") != null);
        assertEquals("IMAGE", queued("rx1002", "fileName", "photo.jpg").getString("type"));
        assertArrayEquals("本周完成聊天功能".getBytes("UTF-8"), download(queued("rx1002", "fileName", "周报.txt").getJSONObject("body").getString("remoteUrl")));
        waitFor(() -> messages.getAdapter().getCount() == 6 && ((EMMessage) messages.getAdapter().getItem(5)).status() == EMMessage.Status.SUCCESS);
        assertEquals(View.GONE, messages.getAdapter().getView(5, null, messages).findViewById(R.id.msg_status).getVisibility());
    }

    /** Taps the extend menu's item, then hands the picker's result back. */
    private static void pickFromExtendMenu(Activity chat, int item, Intent result) throws Exception {
        click(chat, R.id.btn_more);
        GridView menu = (GridView) chat.findViewById(R.id.extend_menu);
        menu.getAdapter().getView(item, null, menu).performClick();
        shadowOf(chat).receiveResult(nextStarted(chat), Activity.RESULT_OK, result);
    }
}
