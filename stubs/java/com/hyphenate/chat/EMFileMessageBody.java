// Stand-in for the Hyphenate chat SDK's file body: the file's local path on this device and its
// remote url on the server stand-in, where the stand-in uploads it before relaying the message.
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    EMFileMessageBody(String localPath) {
        File file = new File(localPath);
        data.put("localUrl", localPath);
        data.put("fileName", file.getName());
        data.put("fileLength", file.length());
    }

    public String getLocalUrl() {
        return data.getString("localUrl");
    }

    public void setLocalUrl(String localUrl) {
        data.put("localUrl", localUrl);
    }

    public String getRemoteUrl() {
        return data.getString("remoteUrl");
    }

    public String getFileName() {
        return data.getString("fileName");
    }

    public long getFileSize() {
        return data.getLongValue("fileLength");
    }

    public String getSecret() {
        return data.containsKey("secret") ? data.getString("secret") : "";
    }
}
