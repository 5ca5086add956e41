/*
 * Records a voice note while the talk button is held, and on release hands the file path and
 * length in whole seconds to a callback. A touch down creates the output file and starts a
 * MediaRecorder. Moving above the button changes the hint, and lifting above it deletes the
 * recording instead of sending. A non-null recorder marks an active recording, and stopRecording
 * releases it and hides the view.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.util.PathUtil;
import com.hyphenate.easeui.R;

import java.io.File;

/**
 * 按住说话时显示的录音提示,录音并在松手时交出录音文件和秒数;上滑松手取消
 */
public class EaseVoiceRecorderView extends RelativeLayout {

    private TextView recordingHint;
    /**
     * Non-null only between a successful start and the next stop; sendRecorderVoice and
     * cancelRecording check it before touching the recording.
     */
    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;
    /**
     * Replaced on every press and used by sendRecorderVoice.
     */
    private EaseVoiceRecorderCallback callback;

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_voice_recorder, this);
        recordingHint = (TextView) findViewById(R.id.recording_hint);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording(callback);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Y is relative to the button, so a negative value means the finger is above its
                // top edge.
                recordingHint.setText(event.getY() < 0 ? R.string.release_to_cancel : R.string.move_up_to_cancel);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    cancelRecording();
                } else {
                    sendRecorderVoice();
                }
                return true;
            // Other actions such as CANCEL stop and delete any recording, and the event is
            // reported as not handled.
            default:
                v.setPressed(false);
                cancelRecording();
                return false;
        }
    }

    /**
     * 结束正在进行的录音并交出;没有在录音时什么也不做
     */
    public void sendRecorderVoice() {
        if (recorder == null) {
            return;
        }
        int seconds = stopRecording();
        // Whole seconds by truncation, so anything under one second is rejected; for example, 1.9
        // s becomes 1 and is sent, and 0.8 s becomes 0 and is deleted.
        if (seconds > 0) {
            callback.onVoiceRecordComplete(voiceFile.getPath(), seconds);
        } else {
            voiceFile.delete();
            Toast.makeText(getContext(), R.string.recording_too_short, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 正在录的(或刚录完的)文件
     */
    public String getVoiceFilePath() {
        return voiceFile == null ? null : voiceFile.getPath();
    }

    private void startRecording(EaseVoiceRecorderCallback callback) {
        this.callback = callback;
        // The file name joins the current user id and the time in milliseconds, so each press gets
        // a new name unless two start in the same millisecond.
        voiceFile = new File(PathUtil.getInstance().getVoicePath(), EMClient.getInstance().getCurrentUser() + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On any setup failure the recorder is released and cleared, so the later up event
            // finds no recording and does nothing.
            recorder.release();
            recorder = null;
            Toast.makeText(getContext(), R.string.recoding_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // Timing starts after start() succeeds, so preparation time is not counted.
        startTime = SystemClock.elapsedRealtime();
        recordingHint.setText(R.string.move_up_to_cancel);
        setVisibility(VISIBLE);
    }

    private void cancelRecording() {
        if (recorder != null) {
            stopRecording();
            voiceFile.delete();
        }
    }

    private int stopRecording() {
        setVisibility(INVISIBLE);
        try {
            // A failure here is swallowed, so release below still runs and recorder is cleared.
            recorder.stop();
        } catch (Exception e) {
            // nothing was recorded
        }
        recorder.release();
        recorder = null;
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the length.
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }
}
