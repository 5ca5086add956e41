// Stand-in for the Hyphenate chat SDK's text body.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    public EMTextMessageBody(String text) {
        data.put("message", text);
    }

    public String getMessage() {
        return data.getString("message");
    }
}
