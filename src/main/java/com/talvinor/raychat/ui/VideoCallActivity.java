package com.talvinor.raychat.ui;

/**
 * 视频通话页,同语音通话(没有视频的替身)
 */
public class VideoCallActivity extends VoiceCallActivity {

    @Override
    protected boolean isVideo() {
        return true;
    }
}
