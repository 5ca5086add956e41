// Stand-in for the Hyphenate chat SDK's group: whether this user blocked its messages.
package com.hyphenate.chat;

public class EMGroup {
    private final boolean msgBlocked;

    EMGroup(boolean msgBlocked) {
        this.msgBlocked = msgBlocked;
    }

    public boolean isMsgBlocked() {
        return msgBlocked;
    }
}
