/*
 * Shows one image or video message as a page in a pager. For an image, the message's local file is
 * shown directly. For a video whose file is missing, the chat SDK downloads it first and a
 * progress bar shows until the callback fires. Playback runs only while the page is visible:
 * setUserVisibleHint records visibility in shown and starts or pauses the video, and showVideo
 * starts it after loading only if shown is already true.
 */
package com.hyphenate.easeui.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

import java.io.File;

/**
 * 一页图片或视频,参数"message";视频没在本地时先下载,翻到这一页时播放
 */
public class EaseShowVideoAndImageFragment extends Fragment {

    private VideoView videoView;
    /**
     * Local path from the message body; for a video still being downloaded it may not exist yet.
     */
    private File file;
    /**
     * Last value passed to setUserVisibleHint; decides whether a freshly loaded video starts at
     * once.
     */
    private boolean shown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_show_video_and_image, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EMMessage message = getArguments().getParcelable("message");
        file = new File(((EMFileMessageBody) message.getBody()).getLocalUrl());
        ImageView image = (ImageView) getView().findViewById(R.id.image);
        videoView = (VideoView) getView().findViewById(R.id.video);
        if (message.getType() == EMMessage.Type.IMAGE) {
            image.setVisibility(View.VISIBLE);
            image.setImageURI(Uri.fromFile(file));
            // Images are shown without checking for or downloading the file.
            return;
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.setMediaController(new MediaController(getActivity()));
        if (file.exists()) {
            showVideo();
            return;
        }
        final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The callback is set before the download begins, so its completion cannot be missed.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // SDK callbacks may arrive off the main thread, so view changes are posted to the
                // UI thread.
                post(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        showVideo();
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                post(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.Failed_to_download_file, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(final int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    private void post(Runnable runnable) {
        // Skips the work if the fragment is no longer attached, for example after the user left
        // during the download.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    private void showVideo() {
        // A download that finishes after detach must not touch the view.
        if (getActivity() == null) {
            return;
        }
        videoView.setVideoURI(Uri.fromFile(file));
        if (shown) {
            videoView.start();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        shown = isVisibleToUser;
        // videoView is null when this runs before onActivityCreated, and then only the flag is
        // saved; file.exists keeps a video that is still downloading from being started.
        if (videoView != null && file.exists()) {
            if (shown) {
                videoView.start();
            } else {
                videoView.pause();
            }
        }
    }
}
