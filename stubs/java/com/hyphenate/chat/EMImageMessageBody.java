// Stand-in for the Hyphenate chat SDK's image body.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMFileMessageBody {
    public EMImageMessageBody(String localPath) {
        super(localPath);
    }
}
