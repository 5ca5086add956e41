// Stand-in for the Hyphenate chat SDK's group: its id and whether this user blocked its messages.
package com.hyphenate.chat;

public class EMGroup {
    private final String groupId;
    private final boolean msgBlocked;

    EMGroup(String groupId, boolean msgBlocked) {
        this.groupId = groupId;
        this.msgBlocked = msgBlocked;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isMsgBlocked() {
        return msgBlocked;
    }
}
