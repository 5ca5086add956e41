package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.branovel.easeui.domain.EaseUser;
import com.branovel.easeui.utils.EaseCommonUtils;
import com.talvinor.raychat.db.BumenDao;
import com.talvinor.raychat.db.GroupSendMessageDao;
import com.talvinor.raychat.db.UserDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.GroupSendMessage;
import com.talvinor.raychat.main.activity.GroupChatActivity;
import com.talvinor.raychat.utils.GsonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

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
