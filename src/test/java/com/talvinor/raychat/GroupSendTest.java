package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.branovel.easeui.domain.EaseUser;
import com.branovel.easeui.ui.EaseShowBigImageActivity;
import com.branovel.easeui.utils.EaseCommonUtils;
import com.branovel.easeui.widget.EaseContactList;
import com.talvinor.raychat.db.BumenDao;
import com.talvinor.raychat.db.GroupSendMessageDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.GroupSendMessage;
import com.talvinor.raychat.main.activity.GroupChatActivity;
import com.talvinor.raychat.main.activity.GroupSendHistoryActivity;
import com.talvinor.raychat.main.adapter.GroupSendHistoryAdapter;
import com.talvinor.raychat.utils.GsonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.RayChatServer;

public class GroupSendTest extends ChatTestBase {

    /** Keeps the directory (people and departments) as the contacts tab does when it downloads it. */
    private void directory() {
        List<EaseUser> users = GsonUtil.getInstance().StringToListObject(RayChatServer.data.getJSONArray("users").toJSONString(), EaseUser.class);
        for (EaseUser user : users) {
            user.setUsername(user.getRaydaid());
            EaseCommonUtils.setUserInitialLetter(user);
        }
        new UserDao(app).saveContactList(users);
        List<BumenInfo> depts = new ArrayList<>();
        for (Object o : RayChatServer.data.getJSONArray("depts")) {
            BumenInfo dept = new BumenInfo();
            dept.setBumen(((JSONObject) o).getString("name"));
            dept.setCode(((JSONObject) o).getString("code"));
            dept.setFathercode(((JSONObject) o).getString("pcode"));
            depts.add(dept);
        }
        new BumenDao(app).saveBumenInfo(depts);
    }

    /** The composer as the recipient picker opens it. */
    private Activity composer(String... ids) throws Exception {
        return launch(new Intent(app, GroupChatActivity.class).putStringArrayListExtra("groupsendids", new ArrayList<>(Arrays.asList(ids)))
                .putStringArrayListExtra("adminsendids", new ArrayList<>(Arrays.asList("rx1001"))).putExtra("chatType", 10086));
    }

    private List<GroupSendMessage> history() {
        return new GroupSendMessageDao(app).getGroupSendMessages(0, 1000);
    }

    /** Keeps a sent message as the composer does after the server took it. */
    private void sent(String type, String body, int length, String members) {
        GroupSendMessage message = new GroupSendMessage();
        message.setMsgcreate("rx1002");
        message.setMsgtime(String.valueOf(System.currentTimeMillis()));
        message.setMsgtype(type);
        message.setMsgbody(body);
        message.setLength(length);
        message.setMsgmembers(members);
        new GroupSendMessageDao(app).saveGroupSendMessage(message);
    }

    /** The history's row for the message at the position (after the list's refresh header). */
    private static View row(Activity history, int position) {
        ListView list = ((EaseContactList) history.findViewById(R.id.pull_refresh_list)).getListView();
        return list.getAdapter().getView(position + 1, null, list);
    }

    @Test
    public void historyShowsTheMessagesSentBeforeAndOffersTheirActions() throws Exception {
        launch(logIn("13900000002", "123456"));
        directory();
        File picture = new File(app.getCacheDir(), "海报.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        File voice = new File(app.getCacheDir(), "通知.amr");
        Files.write(voice.toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        sent("TXT", "周报今天交😊", 0, "rx1003,rx1004");
        sent("IMAGE", picture.getPath(), 0, "rx1005");
        sent("VOICE", voice.getPath(), 4, "rx1005,rx1006");

        Activity history = launch(new Intent(app, GroupSendHistoryActivity.class));
        ListView list = ((EaseContactList) history.findViewById(R.id.pull_refresh_list)).getListView();
        assertEquals(1 + 3, list.getAdapter().getCount());
        View text = row(history, 0);
        assertEquals("周报今天交😊", text(text, R.id.group_send_history_content));
        assertEquals("2位收信人:", text(text, R.id.group_send_history_personNum));
        GridView recipients = (GridView) text.findViewById(R.id.group_send_history_gv);
        assertEquals("王浩然", text(recipients.getAdapter().getView(0, null, recipients), R.id.tv_nick));
        assertEquals(View.VISIBLE, row(history, 1).findViewById(R.id.group_send_history_pic).getVisibility());
        assertEquals("4", text(row(history, 2), R.id.tv_length));

        row(history, 1).findViewById(R.id.group_send_history_pic).performClick();
        Intent big = nextStarted(history);
        assertEquals(EaseShowBigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(Uri.fromFile(picture), big.getParcelableExtra("uri"));
        row(history, 2).findViewById(R.id.voice_bubble).performClick();
        GroupSendHistoryAdapter adapter = (GroupSendHistoryAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(adapter.mediaPlayer.isPlaying());
        row(history, 0).findViewById(R.id.group_send_history_reset).performClick();
        Intent again = nextStarted(history);
        assertEquals(GroupChatActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(Arrays.asList("rx1003", "rx1004"), again.getStringArrayListExtra("groupsendids"));

        list.getOnItemLongClickListener().onItemLongClick(list, row(history, 0), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_group_send_ok).performClick();
        assertEquals("群发历史删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1 + 2, list.getAdapter().getCount());
        assertEquals(2, history().size());
        assertEquals("IMAGE", history().get(0).getMsgtype());
    }

    @Test
    public void composerSendsATextThroughTheServerAndKeepsIt() throws Exception {
        launch(logIn("13900000002", "123456"));
        directory();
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
        assertEquals(new java.util.HashSet<>(Arrays.asList("rx1003", "rx1004")), new java.util.HashSet<>(Arrays.asList(kept.getMsgmembers().split(","))));
        assertEquals("TXT", queued("rx1003", "message", "周五下午全员培训").getString("type"));
        assertTrue(queued("rx1004", "message", "周五下午全员培训") != null);
    }
}
