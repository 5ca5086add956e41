// Stand-in for the Hyphenate SDK's PathUtil: the folders under the app's (external) files folder
// where chat images, voice, video and files are kept; the camera writes its photos there.
package com.hyphenate.util;

import android.content.Context;

import com.hyphenate.chat.EMMessage;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();
    private File root;

    public static PathUtil getInstance() {
        return instance;
    }

    /** Sets the folders under the app's files folder (the stand-in's client calls this at init). */
    public void init(Context context) {
        File files = context.getExternalFilesDir(null);
        root = new File(files != null ? files : context.getFilesDir(), "chat");
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }

    public File getVideoPath() {
        return dir("video");
    }

    public File getFilePath() {
        return dir("file");
    }

    /** The folder for a received message's file. */
    public File dirFor(EMMessage.Type type) {
        return type == EMMessage.Type.IMAGE ? getImagePath() : type == EMMessage.Type.VOICE ? getVoicePath()
                : type == EMMessage.Type.VIDEO ? getVideoPath() : getFilePath();
    }

    private File dir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }
}
