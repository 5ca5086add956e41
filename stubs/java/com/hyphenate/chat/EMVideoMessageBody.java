// Stand-in for the Hyphenate chat SDK's video body: the video, its local thumbnail and length.
package com.hyphenate.chat;

public class EMVideoMessageBody extends EMFileMessageBody {
    public EMVideoMessageBody(String localPath, String thumbPath, int length) {
        super(localPath);
        data.put("thumb", thumbPath);
        data.put("length", length);
    }

    public String getLocalThumb() {
        return data.getString("thumb");
    }

    public int getDuration() {
        return data.getIntValue("length");
    }
}
