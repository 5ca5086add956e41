/*
 * Drives the group settings screen under Robolectric against the stub server, and checks four
 * things after each action: the views, the SDK's local messages, the application's pinned list and
 * the server's group records. One test follows the creator's path from a relayed group message
 * through the chat into settings. There it toggles blocking and pinning, clears the history and
 * renames the group. The other two tests open settings directly and use the one exit button: for
 * an ordinary member it leaves the group, and for the creator it dissolves it. Unlike GroupsTest,
 * this class does not restore the server's groups after its tests.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.talvinor.raychat.main.activity.ChatSettingGroupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.RayChatServer;

public class GroupSettingsTest extends ChatTestBase {

    /**
     * Scans the server's "groups" array for a matching groupid and returns null when none matches;
     * the dissolve test relies on that null.
     */
    private static JSONObject serverGroup(String groupid) {
        for (Object o : RayChatServer.data.getJSONArray("groups")) {
            if (((JSONObject) o).getString("groupid").equals(groupid)) return (JSONObject) o;
        }
        return null;
    }

    /**
     * Keeps only the bodies of TXT messages in the SDK's local conversation, in the order
     * getAllMessages returns them; the conversation must already exist.
     */
    private static List<String> texts(String conversationId) {
        List<String> texts = new ArrayList<>();
        for (EMMessage message : EMClient.getInstance().chatManager().getConversation(conversationId).getAllMessages()) {
            if (message.getType() == EMMessage.Type.TXT) texts.add(((EMTextMessageBody) message.getBody()).getMessage());
        }
        return texts;
    }

    /** Opens a group's settings as ChatActivity does. */
    private Activity openSettings(String groupId) throws Exception {
        final Activity settings = launch(new Intent(app, ChatSettingGroupActivity.class)
                .putExtra("groupId", groupId).putExtra("groupType", "1"));
        // A non-null adapter on the member grid marks the settings as loaded, so callers can click
        // at once.
        waitFor(() -> ((GridView) settings.findViewById(R.id.gridview)).getAdapter() != null);
        return settings;
    }

    /**
     * Presses OK on the most recently shown dialog, so it must run right after the click that
     * opened the confirmation.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void creatorMutesPinsClearsAndRenamesFromTheGroupChat() throws Exception {
        final Activity main = launch(logIn("13900000004", "123456"));
        relayToGroup("rx1002", "1003", "测试小组", "用例评审改到周五");
        waitFor(() -> conversationRow(main, "测试小组") != null);
        Activity chat = openConversation(main, "测试小组");
        click(chat, R.id.tv_setting);
        Intent open = nextStarted(chat);
        final Activity settings = launch(open);
        // The member count "(2)" appearing marks the end of the asynchronous load; the name and
        // grid are read only after it.
        waitFor(() -> text(settings.getWindow().getDecorView(), R.id.tv_m_total).equals("(2)"));
        assertEquals("测试小组", text(settings.getWindow().getDecorView(), R.id.tv_groupname));
        GridView members = (GridView) settings.findViewById(R.id.gridview);
        assertEquals("赵思琪", ((EaseUser) members.getAdapter().getItem(0)).getNickName());

        click(settings, R.id.rl_switch_block_groupmsg);
        waitFor(() -> settings.findViewById(R.id.iv_switch_block_groupmsg).getVisibility() == View.VISIBLE);
        // Both relays happen while blocking is on. The one-to-one message gives a point to wait
        // for, so the blocked group message has had its chance to be stored before blocking is
        // switched off.
        relayToGroup("rx1002", "1003", "测试小组", "屏蔽时发的");
        relay("rx1002", "rx1004", "TXT", new JSONObject().fluentPut("message", "单聊照常"));
        waitFor(() -> EMClient.getInstance().chatManager().getConversation("rx1002") != null);
        click(settings, R.id.rl_switch_block_groupmsg);
        waitFor(() -> settings.findViewById(R.id.iv_switch_unblock_groupmsg).getVisibility() == View.VISIBLE);
        relayToGroup("rx1002", "1003", "测试小组", "恢复后发的");
        // Once unblocked, the later message arrives; the earlier one must not have been stored at
        // all.
        waitFor(() -> texts("1003").contains("恢复后发的"));
        assertFalse(texts("1003").contains("屏蔽时发的"));

        click(settings, R.id.rl_switch_chattotop);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_switch_chattotop).getVisibility());
        // Pinning is recorded in the application's top-user map, keyed by the group id.
        assertTrue(RayChatApplication.getInstance().getTopUserList().containsKey("1003"));

        // Clearing asks for confirmation first, and the local conversation must then hold no text
        // messages.
        click(settings, R.id.re_clear);
        confirm();
        assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
        assertTrue(texts("1003").isEmpty());

        click(settings, R.id.re_change_groupname);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.ed_name)).setText("测试评审组");
        rename.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "群聊名称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The rename must reach the server's record, not just the screen.
        assertEquals("测试评审组", serverGroup("1003").getString("name"));

        settings.onBackPressed();
        // Robolectric does not deliver the settings' result by itself, so it is handed to the
        // chat, whose title must then show the new name.
        shadowOf(chat).receiveResult(open, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals("测试评审组", title(chat));
    }

    @Test
    public void aMemberLeavesTheGroup() throws Exception {
        logIn("13900000006", "123456");
        Activity settings = openSettings("1002");
        // The same button leaves for a member and dissolves for the creator (see the next test);
        // which one happens depends only on who is logged in.
        click(settings, R.id.btn_exit_grp);
        confirm();
        waitFor(() -> "退出群聊成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(settings.isFinishing());
        assertFalse(serverGroup("1002").getJSONArray("members").contains("rx1006"));
    }

    @Test
    public void theCreatorDissolvesTheGroup() throws Exception {
        logIn("13900000005", "123456");
        Activity settings = openSettings("1004");
        click(settings, R.id.btn_exit_grp);
        confirm();
        waitFor(() -> "解散群聊成功".equals(ShadowToast.getTextOfLatestToast()));
        // Dissolving removes the whole group record, not just a member.
        assertNull(serverGroup("1004"));
        assertTrue(settings.isFinishing());
    }
}
