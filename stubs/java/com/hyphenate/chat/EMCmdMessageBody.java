// Stand-in for the Hyphenate chat SDK's command body: an action name the receiver acts on.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    public EMCmdMessageBody(String action) {
        data.put("action", action);
    }

    public String action() {
        return data.getString("action");
    }
}
