/*
 * Shows the chat conversation list from the EMClient chat manager. refresh rebuilds the list from
 * every conversation that has a last message, sorts pinned ones first and then the newest first,
 * and redraws through the EaseConversationList. The list view and its adapter share the one
 * conversationList, which refresh fills in place. Messages are listened for only between onResume
 * and onPause, and each incoming batch schedules a refresh on the UI thread.
 */
package com.talvinor.raychat.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.DateUtils;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatApplication;
import com.talvinor.raychat.main.activity.ChatActivity;
import com.talvinor.raychat.main.db.TopUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 消息页:会话列表,置顶的在前,其余按最后一条消息的时间;点击进入聊天
 */
public class ConversationListFragment extends Fragment implements EMMessageListener {

    private EaseConversationList conversationListView;
    /**
     * Final and filled in place because the adapter is built on this same list; a new list would
     * leave the adapter drawing the old one.
     */
    private final List<EMConversation> conversationList = new ArrayList<EMConversation>();
    /**
     * Pinned entries keyed by conversation id, reloaded on each refresh; both the sort and the row
     * background read it.
     */
    private Map<String, TopUser> topMap;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        emptyView = getView().findViewById(R.id.tv_no_conversation);
        conversationListView = (EaseConversationList) getView().findViewById(R.id.list);
        // init runs here, once the view exists, which is why refresh returns early while
        // conversationListView is still null.
        conversationListView.init(conversationList, new ConversationAdapter());
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversationListView.getItem(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class).putExtra(EaseConstant.EXTRA_USER_ID, conversation.conversationId());
                if (conversation.isGroup()) {
                    intent.putExtra(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_GROUP)
                            .putExtra("groupName", groupAttribute(conversation, "groupName", conversation.conversationId()))
                            .putExtra("groupType", groupAttribute(conversation, "groupType", "1"));
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so messages that arrive while paused do not
        // refresh the list; the refresh below catches up.
        EMClient.getInstance().chatManager().addMessageListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // MainActivity hides this fragment on a tab switch rather than removing it, so showing it
        // again runs no onResume; refreshing here keeps the list current.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // A null activity drops the batch, and the refresh is posted to the UI thread because it
        // touches views.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    private void refresh() {
        if (conversationListView == null) {
            return;
        }
        topMap = RayChatApplication.getInstance().getTopUserList();
        conversationList.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations without a last message are left out, so the comparator and the rows
            // can call getLastMessage without a null check.
            if (conversation.getLastMessage() != null) {
                conversationList.add(conversation);
            }
        }
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                // Example: a pinned chat from yesterday sorts above an unpinned one from a minute
                // ago; between two pinned or two unpinned chats, the newer last message comes
                // first.
                boolean lhsTop = topMap.containsKey(lhs.conversationId());
                if (lhsTop != topMap.containsKey(rhs.conversationId())) {
                    return lhsTop ? -1 : 1;
                }
                return Long.compare(rhs.getLastMessage().getMsgTime(), lhs.getLastMessage().getMsgTime());
            }
        });
        emptyView.setVisibility(conversationList.isEmpty() ? View.VISIBLE : View.GONE);
        conversationListView.refresh();
    }

    /**
     * 群会话的名称和类型取自最近一条带有它们的消息
     */
    private static String groupAttribute(EMConversation conversation, String key, String defaultValue) {
        // Scans from the newest message backwards and returns the first value found, searching
        // only the messages the conversation currently holds.
        List<EMMessage> messages = conversation.getAllMessages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            String value = messages.get(i).getStringAttribute(key, null);
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }

    private static String digest(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            // Every type not listed above shows the file label.
            default:
                return "[文件]";
        }
    }

    private class ConversationAdapter extends ArrayAdapter<EMConversation> {

        ConversationAdapter() {
            super(getActivity(), 0, conversationList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_chat_history, parent, false);
            }
            EMConversation conversation = getItem(position);
            EMMessage lastMessage = conversation.getLastMessage();
            ((TextView) convertView.findViewById(R.id.name)).setText(conversation.isGroup()
                    ? groupAttribute(conversation, "groupName", conversation.conversationId()) : ChatActivity.getNick(conversation.conversationId()));
            ((TextView) convertView.findViewById(R.id.message)).setText(EaseSmileUtils.getSmiledText(getContext(), digest(lastMessage)));
            ((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
            TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
            unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
            unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            // Pinned rows get a highlighted background; the transparent branch resets recycled
            // rows that were pinned before.
            convertView.setBackgroundResource(topMap.containsKey(conversation.conversationId()) ? R.color.chat_top_bg : android.R.color.transparent);
            return convertView;
        }
    }
}
