// Stand-in for the Hyphenate chat SDK's conversation: the messages with one user or in one group,
// oldest first, kept by the stand-in's chat manager.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final String id;
    private final EMConversationType type;
    final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) count++;
        }
        return count;
    }

    public void markAllMessagesAsRead() {
        synchronized (this) {
            for (EMMessage message : messages) message.setUnread(false);
        }
        EMClient.getInstance().chatManager().save();
    }

    public void clearAllMessages() {
        synchronized (this) {
            messages.clear();
        }
        EMClient.getInstance().chatManager().save();
    }

    /** Stores a message in this conversation on this device only. */
    public void insertMessage(EMMessage message) {
        synchronized (this) {
            messages.add(message);
        }
        EMClient.getInstance().chatManager().save();
    }
}
