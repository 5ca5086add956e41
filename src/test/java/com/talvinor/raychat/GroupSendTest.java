/*
 * Tests the group-send feature across three screens: the recipient picker, the composer
 * GroupChatActivity and the history list. The picker walks departments and preset groups, ticks
 * people, and hands groupsendids and adminsendids extras to the composer. The composer sends text,
 * voice, pictures or big expressions through the stub server and stores each sent message through
 * GroupSendMessageDao. The history list reads those records back and offers playback, resend and
 * delete actions. Each test first logs in as 13900000002 and loads the directory through
 * logInWithDirectory, because names and department contents come from it. Tests that replace
 * server endpoints put the old handlers back in finally.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseContactList;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.SideBar;
import com.talvinor.raychat.db.GroupSendMessageDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.GroupSendMessage;
import com.talvinor.raychat.main.activity.GroupChatActivity;
import com.talvinor.raychat.main.activity.GroupSendActivity;
import com.talvinor.raychat.main.activity.GroupSendHistoryActivity;
import com.talvinor.raychat.main.adapter.GroupSendHistoryAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.RayChatServer;

public class GroupSendTest extends ChatTestBase {

    /** Logs in and loads the directory (people and departments) as the contacts tab does when pulled down. */
    private void logInWithDirectory(String tel) throws Exception {
        Activity main = launch(logIn(tel, "123456"));
        // The contacts tab is shown and the main looper idled before the contact radio is tapped,
        // so the list exists to receive the pull.
        click(main, R.id.tab_contact);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.radio_contact);
        shadowOf(Looper.getMainLooper()).idle();
        View list = ((EaseContactList) main.findViewById(R.id.contact_list)).getListView();
        // A drag from y 10 to y 410 at x 50, 100 ms apart and sharing one down time, is the
        // pull-down that starts the directory refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 410, 0));
        // Waits for six contacts in UserDao and four departments on the helper. The picker and
        // history tests look people and departments up by name from this data.
        waitFor(() -> new UserDao(app).getContactList().size() == 6 && RayChatHelper.getInstance().getBumenInfo().size() == 4);
    }

    /** The composer as the recipient picker opens it. */
    private Activity composer(String... ids) throws Exception {
        // chatType 10086 and an admin list fixed to rx1001 go with the ids, matching the
        // adminsendids the picker test expects the picker to send.
        return launch(new Intent(app, GroupChatActivity.class).putStringArrayListExtra("groupsendids", new ArrayList<>(Arrays.asList(ids)))
                .putStringArrayListExtra("adminsendids", new ArrayList<>(Arrays.asList("rx1001"))).putExtra("chatType", 10086));
    }

    private List<GroupSendMessage> history() {
        // Reads with arguments 0 and 1000, enough for every record these tests store. Callers
        // treat the result as save order: after deleting the first row, index 0 is the second
        // record saved, and the last index is the newest.
        return new GroupSendMessageDao(app).getGroupSendMessages(0, 1000);
    }

    /** Keeps a sent message as the composer does after the server took it. */
    private void sent(String type, String body, int length, String members) {
        GroupSendMessage message = new GroupSendMessage();
        // rx1002 is the id the composer stores as creator when logged in as 13900000002, as
        // composerSendsATextThroughTheServerAndKeepsIt asserts.
        message.setMsgcreate("rx1002");
        // A current time makes each history row show a non-empty timestamp.
        message.setMsgtime(String.valueOf(System.currentTimeMillis()));
        message.setMsgtype(type);
        message.setMsgbody(body);
        // For voice this is the clip length in seconds; the history shows it as tv_length, so 4
        // here appears as "4".
        message.setLength(length);
        // A comma-separated id list; the history counts and shows its entries, duplicates
        // included.
        message.setMsgmembers(members);
        new GroupSendMessageDao(app).saveGroupSendMessage(message);
    }

    /** The history's row for the message at the position (after the list's refresh header). */
    private static View row(Activity history, int position) {
        ListView list = ((EaseContactList) history.findViewById(R.id.pull_refresh_list)).getListView();
        // Adapter position 0 is the pull-to-refresh header, so message n sits at n + 1. Each call
        // builds a new row from a null convertView, so clicks act on that new view.
        return list.getAdapter().getView(position + 1, null, list);
    }

    @Test
    public void historyShowsTheMessagesSentBeforeAndOffersTheirActions() throws Exception {
        logInWithDirectory("13900000002");
        File picture = new File(app.getCacheDir(), "海报.png");
        // The files only need to exist; these few leading bytes are all they hold.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        File voice = new File(app.getCacheDir(), "通知.amr");
        Files.write(voice.toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        // Registers a 4000 ms duration with no preparation delay for the clip's path, so
        // ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        sent("TXT", "周报今天交😊", 0, "rx1003,rx1004");
        sent("IMAGE", picture.getPath(), 0, "rx1005");
        sent("VOICE", voice.getPath(), 4, "rx1005,rx1006");
        // Thirteen ids with repeats, more than a collapsed row's grid shows: the collapsed grid
        // holds 12 and 更多 expands it to all 13.
        String thirteen = "rx1001,rx1003,rx1004,rx1005,rx1006,rx1001,rx1003,rx1004,rx1005,rx1006,rx1001,rx1003,rx1004";
        sent("TXT", "全员会议", 0, thirteen);
        sent("TXT", "全员聚餐", 0, thirteen);

        Activity history = launch(new Intent(app, GroupSendHistoryActivity.class));
        ListView list = ((EaseContactList) history.findViewById(R.id.pull_refresh_list)).getListView();
        // One refresh header plus the five stored messages.
        assertEquals(1 + 5, list.getAdapter().getCount());
        View text = row(history, 0);
        assertFalse(text(text, R.id.group_send_history_timestamp).isEmpty());
        assertEquals("周报今天交😊", text(text, R.id.group_send_history_content));
        // Two comes from the two ids in "rx1003,rx1004".
        assertEquals("2位收信人:", text(text, R.id.group_send_history_personNum));
        GridView recipients = (GridView) text.findViewById(R.id.group_send_history_gv);
        // The grid shows recipients by the nick from the loaded directory, not by id.
        assertEquals("王浩然", text(recipients.getAdapter().getView(0, null, recipients), R.id.tv_nick));
        assertEquals(View.VISIBLE, row(history, 1).findViewById(R.id.group_send_history_pic).getVisibility());
        // The voice row shows the stored length of 4.
        assertEquals("4", text(row(history, 2), R.id.tv_length));
        // 更多 shows all of the tapped row's recipients, whichever row was drawn last
        View meeting = row(history, 3);
        View dinner = row(history, 4);
        meeting.findViewById(R.id.group_send_history_more).performClick();
        assertEquals(13, ((GridView) meeting.findViewById(R.id.group_send_history_gv)).getAdapter().getCount());
        // The dinner row still shows 12, so expanding one row leaves the others collapsed.
        assertEquals(12, ((GridView) dinner.findViewById(R.id.group_send_history_gv)).getAdapter().getCount());

        row(history, 1).findViewById(R.id.group_send_history_pic).performClick();
        Intent big = nextStarted(history);
        assertEquals(EaseShowBigImageActivity.class.getName(), big.getComponent().getClassName());
        // The big-image screen receives the stored path as a file uri.
        assertEquals(Uri.fromFile(picture), big.getParcelableExtra("uri"));
        row(history, 2).findViewById(R.id.voice_bubble).performClick();
        // The header list adapter wraps the history adapter; unwrapping it reaches the player the
        // bubble click created.
        GroupSendHistoryAdapter adapter = (GroupSendHistoryAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(adapter.mediaPlayer.isPlaying());
        // a second tap plays the clip anew and lets the first player go
        MediaPlayer first = adapter.mediaPlayer;
        row(history, 2).findViewById(R.id.voice_bubble).performClick();
        // END is the state ShadowMediaPlayer reports after release, so the first player was
        // released before the new one started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(adapter.mediaPlayer.isPlaying());
        row(history, 0).findViewById(R.id.group_send_history_reset).performClick();
        Intent again = nextStarted(history);
        assertEquals(GroupChatActivity.class.getName(), again.getComponent().getClassName());
        // Resend reopens the composer with the row's members split back into a list in stored
        // order.
        assertEquals(Arrays.asList("rx1003", "rx1004"), again.getStringArrayListExtra("groupsendids"));

        // Position 1 and id 1 name the first message, just past the header.
        list.getOnItemLongClickListener().onItemLongClick(list, row(history, 0), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_group_send_ok).performClick();
        assertEquals("群发历史删除成功", ShadowToast.getTextOfLatestToast());
        // Both the list and the DAO lose one record, leaving the IMAGE message first.
        assertEquals(1 + 4, list.getAdapter().getCount());
        assertEquals(4, history().size());
        assertEquals("IMAGE", history().get(0).getMsgtype());
    }

    @Test
    public void emptyHistoryAndEmptyTextAreMetWithTheirMessagesAndTheHistoryReloadsOnReturn() throws Exception {
        logInWithDirectory("13900000002");
        // Built through a controller so the test can pause and resume it later.
        ActivityController<GroupSendHistoryActivity> controller = Robolectric.buildActivity(GroupSendHistoryActivity.class).setup();
        Activity history = controller.get();
        // With no stored messages, the error page shows and the list is hidden.
        assertEquals(View.VISIBLE, history.findViewById(R.id.error_page_layout).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.pull_refresh_list).getVisibility());
        click(history, R.id.tv_new_group_send);
        // The empty page's button leads to GroupSendActivity.
        assertEquals(GroupSendActivity.class.getName(), nextStarted(history).getComponent().getClassName());

        Activity chat = composer("rx1003");
        click(chat, R.id.btn_send);
        // Empty text is refused with a toast, and the composer stays open.
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
        assertFalse(chat.isFinishing());
        type(chat, R.id.et_sendmessage, "收到请回复");
        click(chat, R.id.btn_send);
        // The composer finishing is the sign that the send went through and the record was stored.
        waitFor(chat::isFinishing);
        // The pause and resume bring the new record onto the screen: the list becomes visible and
        // shows it.
        controller.pause().resume();
        assertEquals(View.VISIBLE, history.findViewById(R.id.pull_refresh_list).getVisibility());
        assertEquals("收到请回复", text(row(history, 0), R.id.group_send_history_content));

        ListView list = ((EaseContactList) history.findViewById(R.id.pull_refresh_list)).getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, row(history, 0), 1, 1);
        // Removes the record before the dialog is confirmed, so the screen's own delete fails and
        // reports 删除失败.
        new GroupSendMessageDao(app).deleteGroupSendMessages(history().get(0).getMsgid());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_group_send_ok).performClick();
        assertEquals("群发历史删除失败", ShadowToast.getTextOfLatestToast());
    }

    /** The picker's department (or preset group) row shown under the name, or null. */
    private static View dept(Activity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.contact_list);
        // Departments and preset groups are all children of headerViewall inside the list's first
        // row. That header is built anew on each call, and null is returned when no bumen_name
        // matches exactly.
        ViewGroup rows = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.headerViewall);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.bumen_name).equals(name)) return rows.getChildAt(i);
        }
        return null;
    }

    private static int avatarColour(View dept) {
        // Reads the solid colour of the avatar's GradientDrawable background, which differs
        // between preset groups and departments.
        return ((GradientDrawable) dept.findViewById(R.id.tv_dept_avatar).getBackground()).getColor().getDefaultColor();
    }

    /** Taps the check box of the person listed under the nick name at the current level. */
    private static void tick(Activity picker, String nick) {
        ListView list = (ListView) picker.findViewById(R.id.contact_list);
        // Skips the header rows and clicks the first row whose name text matches. A missing nick
        // fails the test with an AssertionError.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.name).equals(nick)) {
                row.findViewById(R.id.cb_checked).performClick();
                return;
            }
        }
        throw new AssertionError(nick + " not listed");
    }

    /** Opens the recipient picker from the history, as its new-send button does, once the preset groups are in. */
    private Activity picker() throws Exception {
        Activity history = launch(new Intent(app, GroupSendHistoryActivity.class));
        click(history, R.id.tv_group_send);
        final Activity picker = launch(nextStarted(history));
        // Tests look up departments and preset groups only after the 预置群组 row shows.
        waitFor(() -> dept(picker, "预置群组") != null);
        return picker;
    }

    @Test
    public void pickerSendsTheChosenPeopleToTheComposer() throws Exception {
        logInWithDirectory("13900000002");
        Activity picker = picker();
        // Tapping a row opens its level, while tapping the row's cb_check ticks the whole
        // department without opening it.
        dept(picker, "塔维诺科技").performClick();
        dept(picker, "研发部").findViewById(R.id.cb_check).performClick();
        dept(picker, "市场部").performClick();
        tick(picker, "孙立军");
        click(picker, R.id.tv_sure);
        Intent composer = nextStarted(picker);
        assertEquals(GroupChatActivity.class.getName(), composer.getComponent().getClassName());
        // Ticking 研发部 and 孙立军 gives four ids, including the sender rx1002.
        assertEquals(new HashSet<>(Arrays.asList("rx1002", "rx1003", "rx1004", "rx1005")), new HashSet<>(composer.getStringArrayListExtra("groupsendids")));
        assertEquals(Arrays.asList("rx1001"), composer.getStringArrayListExtra("adminsendids"));
        assertTrue(picker.isFinishing());
        // The composer counts 3 of the four ids because it leaves out the sender rx1002, as
        // composerSendsATextThroughTheServerAndKeepsIt also shows.
        assertEquals("你将发送消息给3个用户:", text(launch(composer).getWindow().getDecorView(), R.id.group_chat_num));
    }

    /** The people listed at the picker's current level, each with a "+" when shown ticked. */
    private static List<String> listed(Activity picker) {
        // Reads EaseUser items instead of views, so isCheck reflects the picker's own model.
        ListView list = (ListView) picker.findViewById(R.id.contact_list);
        List<String> people = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            EaseUser user = (EaseUser) list.getAdapter().getItem(i);
            people.add(user.getNickName() + (user.isCheck() ? "+" : ""));
        }
        return people;
    }

    @Test
    public void pickerTakesUntickedPeopleOffTickedDepartmentsAndNeedsSomeoneBesidesYou() throws Exception {
        logInWithDirectory("13900000002");
        final Activity picker = picker();
        // Preset groups and departments draw their avatars in different colours.
        assertNotEquals(avatarColour(dept(picker, "预置群组")), avatarColour(dept(picker, "塔维诺科技")));
        // Pressing sure with nothing chosen gives the first of the two toasts counted below.
        click(picker, R.id.tv_sure);
        dept(picker, "塔维诺科技").performClick();
        dept(picker, "研发部").performClick();
        tick(picker, "陈雨桐");
        // Only the logged-in user, 陈雨桐, is ticked, which counts as no recipient, so a second toast
        // appears and the picker stays open.
        click(picker, R.id.tv_sure);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请选择要送达的部门或好友", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // The back button goes up one level, to where 研发部 and 市场部 are listed.
        click(picker, R.id.iv_id_back_history);
        dept(picker, "市场部").findViewById(R.id.cb_check).performClick();
        dept(picker, "市场部").performClick();
        // Ticking 市场部 as a whole and then opening it shows both of its people ticked.
        assertEquals(Arrays.asList("孙立军+", "周梦洁+"), listed(picker));
        SideBar sidebar = (SideBar) picker.findViewById(R.id.content_sidebar);
        // Idles the looper before the sidebar's height is read for the touch point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // "Z" is the 26th of the sidebar's 27 letters
        sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() * 25.5f / 27, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView people = (ListView) picker.findViewById(R.id.contact_list);
        assertEquals("周梦洁", ((EaseUser) people.getItemAtPosition(people.getSelectedItemPosition())).getNickName());
        // Unticking 孙立军 takes him off the ticked 市场部, so rx1005 is missing from the final ids
        // while 周梦洁 stays.
        tick(picker, "孙立军");
        click(picker, R.id.iv_id_back_home);
        dept(picker, "预置群组").performClick();
        dept(picker, "全体员工").performClick();
        tick(picker, "赵思琪");
        click(picker, R.id.iv_id_back_history);
        dept(picker, "全体员工").performClick();
        // A tick made inside a preset group survives leaving the group and opening it again.
        assertTrue(listed(picker).contains("赵思琪+"));

        type(picker, R.id.search_query, "  ");
        // A blank query is cleared from the search box.
        assertEquals("", text(picker.getWindow().getDecorView(), R.id.search_query));
        type(picker, R.id.search_query, "市场");
        waitFor(() -> listed(picker).size() == 2);
        // Searching 市场 lists both 市场部 people with their ticks as left: 孙立军 off, 周梦洁 on.
        assertEquals(Arrays.asList("孙立军", "周梦洁+"), listed(picker));
        click(picker, R.id.search_clear);
        click(picker, R.id.tv_sure);
        // The ids are rx1002, ticked under 研发部, rx1006 from 市场部 and rx1004 from 全体员工. The sender's
        // own id stays here; only the composer drops it.
        assertEquals(new HashSet<>(Arrays.asList("rx1002", "rx1006", "rx1004")), new HashSet<>(nextStarted(picker).getStringArrayListExtra("groupsendids")));
    }

    @Test
    public void composerSendsATextThroughTheServerAndKeepsIt() throws Exception {
        logInWithDirectory("13900000002");
        // Six ids arrive, but only 2 are counted. The duplicate rx1004, the sender rx1002, the
        // admin rx1001 and rx9999, which is not in the loaded directory, are left out, leaving
        // rx1003 and rx1004.
        final Activity chat = composer("rx1003", "rx1004", "rx1004", "rx1002", "rx1001", "rx9999");
        assertEquals("你将发送消息给2个用户:", text(chat.getWindow().getDecorView(), R.id.group_chat_num));
        type(chat, R.id.et_sendmessage, "周五下午全员培训");
        click(chat, R.id.btn_send);
        waitFor(chat::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        GroupSendMessage kept = history().get(history().size() - 1);
        assertEquals("TXT", kept.getMsgtype());
        assertEquals("周五下午全员培训", kept.getMsgbody());
        assertEquals("rx1002", kept.getMsgcreate());
        // The stored members are the same two ids the count showed.
        assertEquals(new HashSet<>(Arrays.asList("rx1003", "rx1004")), new HashSet<>(Arrays.asList(kept.getMsgmembers().split(","))));
        // Each remaining recipient gets a TXT entry carrying the text.
        assertEquals("TXT", queued("rx1003", "message", "周五下午全员培训").getString("type"));
        assertTrue(queued("rx1004", "message", "周五下午全员培训") != null);
    }

    @Test
    public void composerSaysSoWhenTheUploadOrTheSendFailsAndStaysOpen() throws Exception {
        logInWithDirectory("13900000002");
        // The handlers that put returns are kept and put back in finally, so later tests use the
        // normal endpoints; the replacements throw on every call.
        RayChatServer.Handler upload = RayChatServer.ENDPOINTS.put("uploadFiles.do", (p, ex) -> {
            throw new IOException("disk full");
        });
        RayChatServer.Handler push = RayChatServer.ENDPOINTS.put("pushMessageToApp.do", (p, ex) -> {
            throw new IOException("push service down");
        });
        try {
            Activity chat = composer("rx1003");
            File gallery = new File(app.getCacheDir(), "合影.png");
            Files.write(gallery.toPath(), picture());
            // Delivers a gallery result as if extend-menu item 1 had returned one file in the
            // files extra.
            shadowOf(chat).receiveResult(pick(chat, 1), Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", new ArrayList<>(Arrays.asList(gallery.getPath()))));
            // A failed upload shows its toast, and the typed text is then sent separately.
            waitFor(() -> "文件上传失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
            type(chat, R.id.et_sendmessage, "下周一放假");
            click(chat, R.id.btn_send);
            waitFor(() -> "发送失败，请重新发送".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(chat.isFinishing());
            // Neither failure closes the composer or stores a history record.
            assertTrue(history().isEmpty());
        } finally {
            RayChatServer.ENDPOINTS.put("uploadFiles.do", upload);
            RayChatServer.ENDPOINTS.put("pushMessageToApp.do", push);
        }
    }

    @Test
    public void aRecipientWhoLogsInFindsTheMessageInTheirChatWithTheSender() throws Exception {
        logInWithDirectory("13900000002");
        Activity chat = composer("rx1003", "rx1005");
        type(chat, R.id.et_sendmessage, "明早九点例会");
        click(chat, R.id.btn_send);
        waitFor(chat::isFinishing);
        // Logs out so the second login, as 13900000003, starts from that account.
        RayChatHelper.getInstance().logout(false, null);

        final Activity main = launch(logIn("13900000003", "123456"));
        waitFor(() -> conversationRow(main, "陈雨桐") != null);
        // The group-sent text arrives as an ordinary conversation with the sender 陈雨桐, and shows
        // as its latest message.
        assertEquals("明早九点例会", text(conversationRow(main, "陈雨桐"), R.id.message));
        ListView messages = (ListView) openConversation(main, "陈雨桐").findViewById(R.id.list);
        assertEquals("明早九点例会", text(messages.getAdapter().getView(0, null, messages), R.id.tv_chatcontent));
    }

    @Test
    public void voicePicturesAndBigExpressionsGoFirstThroughTheUpload() throws Exception {
        logInWithDirectory("13900000002");
        Activity chat = composer("rx1004");
        click(chat, R.id.btn_set_mode_voice);
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        // Pressing starts the recorder, and the test writes the clip bytes to the path the
        // recorder reports.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        byte[] voice = {'#', '!', 'A', 'M', 'R', 9};
        Files.write(Paths.get(((EaseVoiceRecorderView) chat.findViewById(R.id.voice_recorder)).getVoiceFilePath()), voice);
        // Holding for three seconds before release gives the clip the length of 3 looked up below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(chat::isFinishing);
        JSONObject sent = queued("rx1004", "length", 3);
        assertEquals("VOICE", sent.getString("type"));
        // Downloading remoteUrl returns the bytes written, so the voice was uploaded before the
        // message was sent.
        assertArrayEquals(voice, download(sent.getJSONObject("body").getString("remoteUrl")));
        GroupSendMessage kept = history().get(history().size() - 1);
        assertEquals("VOICE", kept.getMsgtype());
        assertEquals(3, kept.getLength());

        chat = composer("rx1004");
        // The camera path needs mounted external storage and the MediaScanner provider registered
        // under MediaStore.AUTHORITY.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Intent camera = pick(chat, 0);
        // Writes the picture to the file uri named in the camera intent's EXTRA_OUTPUT, then
        // returns RESULT_OK with an empty intent, so the composer reads the photo from that uri.
        Files.write(Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), picture());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitFor(chat::isFinishing);
        chat = composer("rx1004");
        File gallery = new File(app.getCacheDir(), "合影.png");
        Files.write(gallery.toPath(), picture());
        shadowOf(chat).receiveResult(pick(chat, 1), Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", new ArrayList<>(Arrays.asList(gallery.getPath()))));
        waitFor(chat::isFinishing);
        assertEquals("IMAGE", queued("rx1004", "fileName", "合影.png").getString("type"));
        // In save order: the voice clip, then the camera photo, then the gallery picture.
        assertEquals(Arrays.asList("VOICE", "IMAGE", "IMAGE"), types());

        chat = composer("rx1004");
        EaseChatInputMenu menu = (EaseChatInputMenu) chat.findViewById(R.id.input_menu);
        // Gives the input menu one group holding a big expression named 点赞, with a null first
        // argument; item 0 of the first grid then sends it.
        menu.init(Arrays.asList(new EaseEmojiconGroupEntity(0, Arrays.asList(new EaseEmojicon(null, "点赞", EaseEmojicon.Type.BIG_EXPRESSION)))));
        GridView faces = (GridView) ((ViewGroup) chat.findViewById(R.id.emojicon_menu)).getChildAt(0);
        faces.performItemClick(null, 0, 0);
        waitFor(chat::isFinishing);
        assertEquals("TXT", queued("rx1004", "message", "点赞").getString("type"));
        // A big expression is sent as TXT carrying its name, and kept with the name in brackets.
        assertEquals("[点赞]", history().get(history().size() - 1).getMsgbody());
    }

    private List<String> types() {
        List<String> types = new ArrayList<>();
        for (GroupSendMessage message : history()) types.add(message.getMsgtype());
        return types;
    }

    private static byte[] picture() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes an 8x8 RGB PNG in memory, a decodable image for the upload paths, unlike the few
        // bytes the history test writes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Taps the composer's extend menu item and returns the picker (or camera) it opens. */
    private static Intent pick(Activity chat, int item) throws Exception {
        // Opens the extend menu, builds the view for the item and clicks it. Item 0 starts the
        // camera and item 1 the gallery picker, as these tests use them.
        click(chat, R.id.btn_more);
        GridView menu = (GridView) chat.findViewById(R.id.extend_menu);
        menu.getAdapter().getView(item, null, menu).performClick();
        return nextStarted(chat);
    }

    /** The device's media scanner, which starting the camera for an app of target SDK 22 asks about the file uri it writes to. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the other operations return null
         * or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
