// Stand-in for the Hyphenate chat SDK's voice body: the recording and its length in seconds.
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMFileMessageBody {
    public EMVoiceMessageBody(String localPath, int length) {
        super(localPath);
        data.put("length", length);
    }

    public int getLength() {
        return data.getIntValue("length");
    }
}
