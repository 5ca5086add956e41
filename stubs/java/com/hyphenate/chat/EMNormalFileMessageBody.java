// Stand-in for the Hyphenate chat SDK's plain file body.
package com.hyphenate.chat;

public class EMNormalFileMessageBody extends EMFileMessageBody {
    public EMNormalFileMessageBody(String localPath) {
        super(localPath);
    }
}
