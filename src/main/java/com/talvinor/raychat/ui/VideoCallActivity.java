// Stand-in call screen (the chat SDK's calls and their media can't be had): ringing, connected, hung up; no audio or video.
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
