// Stand-in for the Hyphenate chat SDK's message listener: called on the stand-in's receiving
// thread with the messages that just arrived.
package com.hyphenate.chat;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);
}
