/*
 * Hosts one chat, either one-to-one or group, by handing all intent extras to an EaseChatFragment
 * and acting as its helper for message attributes and long-press. The title shows the contact's
 * nickname, or for groups the group name with its member count, and the group name is refreshed
 * when the group settings screen returns a new one. A static field points to the open instance so
 * other code can reach it; it is set in onCreate and cleared in onDestroy only if it still points
 * to this instance. Outgoing messages get the sender's nickname and, for groups, the group name
 * and type attached.
 */
package com.talvinor.raychat.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.ui.BaseActivity;
import com.talvinor.raychat.ui.ForwardMessageToContactActivity;

import java.util.List;

/**
 * 聊天页:userId为对方或群id,chatType为2时是群聊(groupName、groupType、groupMemberNum),
 * forward_msg_id为要转发过来的消息
 */
public class ChatActivity extends BaseActivity implements EaseChatFragment.EaseChatFragmentHelper {

    /**
     * 打开着的聊天页,转发时先关掉它
     */
    public static ChatActivity activityInstance;
    /**
     * Tags the group settings launch so onActivityResult can tell its reply from others.
     */
    private static final int REQUEST_CODE_GROUP_SETTING = 1;

    private String toChatUsername;
    private int chatType;
    private String groupName;
    private String groupType;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Set first so the static points at the newest chat screen even if it was opened while
        // another was still alive.
        activityInstance = this;
        toChatUsername = getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID);
        // Without the extra the chat is treated as one-to-one.
        chatType = getIntent().getIntExtra(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        groupName = getIntent().getStringExtra("groupName");
        groupType = getIntent().getStringExtra("groupType");
        titleView = (TextView) findViewById(R.id.tv_title);
        View setting = findViewById(R.id.tv_setting);
        // Only group chats get the settings button; it stays hidden otherwise.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            setting.setVisibility(View.VISIBLE);
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(ChatActivity.this, ChatSettingGroupActivity.class)
                            .putExtra("groupId", toChatUsername).putExtra("groupType", groupType), REQUEST_CODE_GROUP_SETTING);
                }
            });
        }
        showTitle();
        // On recreation the fragment manager restores the existing fragment; adding another here
        // would stack a second chat fragment.
        if (savedInstanceState == null) {
            EaseChatFragment chatFragment = new EaseChatFragment();
            // The fragment gets the same extras, including user id, chat type and any
            // forward_msg_id.
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        }
    }

    /**
     * For a group named "Sales" with groupMemberNum 5 the title is "Sales(5)"; with no name and a
     * count of 0 it is just the group id.
     */
    private void showTitle() {
        if (chatType != EaseConstant.CHATTYPE_GROUP) {
            titleView.setText(getNick(toChatUsername));
        } else {
            int memberNum = getIntent().getIntExtra("groupMemberNum", 0);
            String name = groupName != null && groupName.length() > 0 ? groupName : toChatUsername;
            titleView.setText(memberNum > 0 ? name + "(" + memberNum + ")" : name);
        }
    }

    /**
     * 联系人的昵称;不在通讯录里时用对方消息带来的昵称,都没有时用id
     */
    public static String getNick(String username) {
        // Lookup order: the contact's stored nickname, then the nickName attribute of the latest
        // received message in the local conversation, then the id itself.
        EaseUser user = RayChatHelper.getInstance().geContact(username);
        if (user != null && user.getNickName() != null) {
            return user.getNickName();
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
        if (conversation != null) {
            List<EMMessage> messages = conversation.getAllMessages();
            // Scans from the newest message backwards and stops at the first received one, so the
            // most recent nickname the other side sent wins; sent messages are skipped.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).direct() == EMMessage.Direct.RECEIVE) {
                    // If that message carries no nickName attribute, the username is returned
                    // instead of going on to older messages.
                    return messages.get(i).getStringAttribute("nickName", username);
                }
            }
        }
        return username;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data counts; a blank or missing name keeps the current
        // title.
        if (requestCode == REQUEST_CODE_GROUP_SETTING && resultCode == RESULT_OK && data != null) {
            String name = data.getStringExtra("groupName");
            if (name != null && name.length() > 0) {
                groupName = name;
                showTitle();
            }
        }
    }

    /**
     * 带上发送人的昵称;群消息还带群名称和群类型,供对方的会话列表显示
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // The nickname is attached only when the logged-in user's JSON is loaded; otherwise the
        // message goes out without it.
        if (RayChatApplication.getInstance().getUserJson() != null) {
            message.setAttribute("nickName", RayChatApplication.getInstance().getUserJson().getString("nickName"));
        }
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            // A missing group name falls back to the group id and a missing type to "1", so the
            // receiver always finds both attributes on group messages.
            message.setAttribute("groupName", groupName != null ? groupName : toChatUsername);
            message.setAttribute("groupType", groupType != null ? groupType : "1");
        }
    }

    /**
     * 长按消息:转发
     */
    @Override
    public void onMessageBubbleLongClick(final EMMessage message) {
        // The dialog has a single item, so any click means forward; only the message id is passed
        // on.
        new AlertDialog.Builder(this).setItems(new String[]{"转发"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(ChatActivity.this, ForwardMessageToContactActivity.class)
                        .putExtra("forward_msg_id", message.getMsgId()));
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer chat screen may already have replaced the static, so it is cleared only when it
        // still points to this one.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }
}
