// Stand-in for the Hyphenate chat SDK's chat manager.
package com.hyphenate.chat;

public class EMChatManager {
    public void loadAllConversations() {
    }
}
