/*
 * Checks forwarding of a received text to a group. A message relayed from rx1005 to rx1002 appears
 * as a conversation. Long-pressing it and picking the first dialog item opens the contact picker,
 * and choosing and confirming 研发群 starts a group chat with chatType 2. Launching that chat must
 * queue the same text for both rx1003 and rx1004.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.activity.ChatActivity;
import com.talvinor.raychat.ui.ForwardMessageToContactActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForwardTest extends ChatTestBase {

    @Test
    public void longPressForwardsAMessageToAGroup() throws Exception {
        final Activity main = launch(logIn("13900000002", "123456"));
        relay("rx1005", "rx1002", "TXT", new JSONObject().fluentPut("message", "客户名单已更新"));
        waitFor(() -> conversationRow(main, "孙立军") != null);
        Activity chat = openConversation(main, "孙立军");
        ListView messages = (ListView) chat.findViewById(R.id.list);
        // Invokes the list's long-click listener directly with a freshly built row for position 0
        // and id 0, in place of a touch gesture.
        messages.getOnItemLongClickListener().onItemLongClick(messages, messages.getAdapter().getView(0, null, messages), 0, 0);
        // The first item of the menu dialog is the one the next assertions show leading to the
        // forward picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent pick = nextStarted(chat);
        assertEquals(ForwardMessageToContactActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = launch(pick);
        click(picker, R.id.ll_group_layout);
        final ListView groups = (ListView) picker.findViewById(R.id.groupListView);
        // Groups are only read once the adapter holds at least one, since the list is filled after
        // the group tab is tapped.
        waitFor(() -> groups.getAdapter().getCount() > 0);
        int position = 0;
        while (!"研发群".equals(((XZGroupItem) groups.getAdapter().getItem(position)).getName())) position++;
        groups.performItemClick(groups.getAdapter().getView(position, null, groups), position, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog repeats the chosen group's name.
        assertEquals("确认转发到：研发群?", text(confirm.getWindow().getDecorView(), R.id.forward_content));
        confirm.findViewById(R.id.forward_ok).performClick();

        Intent forward = nextStarted(picker);
        assertEquals(ChatActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(2, forward.getIntExtra("chatType", 0));
        launch(forward);
        // Both group members must receive the forwarded text before rx1004's copy is inspected.
        waitFor(() -> queued("rx1003", "message", "客户名单已更新") != null && queued("rx1004", "message", "客户名单已更新") != null);
        // The queued copy for rx1004 carries 1001 in its to field.
        assertEquals("1001", queued("rx1004", "message", "客户名单已更新").getString("to"));
    }
}
