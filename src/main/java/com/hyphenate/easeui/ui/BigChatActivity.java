/*
 * Full-screen image viewer for chat pictures: it reads the image message bodies and the tapped
 * image's path from the launching intent, keeps the paths whose local files still exist, and hands
 * them to an ImageCycleView starting at the tapped image's index. The listener loads each image
 * from its local path and lets a tap close the screen, but only once a 300 ms timer started by
 * displayImage has set isfrist.
 */
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.hyphenate.easeui.widget.ImageCycleView;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.easeui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BigChatActivity extends Activity {
    private ImageCycleView mAdView;
    private ArrayList<EMImageMessageBody> imageMessageBodies = new ArrayList<>();
    private ArrayList<String> urilist= new ArrayList<>();
    private int page;
    /**
     * Stays false until the first displayImage timer fires and is never reset, so after that every
     * tap closes the screen.
     */
    private boolean isfrist=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_chat_acitivity);
        initIntent();


    }


    public ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
            if (isfrist)
            finish();
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            Log.d("sssssss1",imageURL);

            imageView.setImageURI(Uri.fromFile(new File(imageURL)));
            // clicks close the viewer only after a short delay
            final Timer timer = new Timer();
            // Runs on the Timer's own background thread and cancels its Timer after firing once,
            // so that thread ends.
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                   isfrist=true;
                   timer.cancel();
                }
            };
            timer.schedule(tt, 300);
        }
    };


    private void initIntent() {
        Intent intent = getIntent();
        // Both extras are dereferenced without null checks, so callers must supply the "bigchat"
        // list and the "uri" string.
        imageMessageBodies = intent.getParcelableArrayListExtra("bigchat");
        String uri=intent.getStringExtra("uri");
        for (int i=0;i<imageMessageBodies.size();i++){
            File file = new File(imageMessageBodies.get(i).getLocalUrl());
            if (file.exists()){
                urilist.add(imageMessageBodies.get(i).getLocalUrl());
            }
            if (uri.equals(imageMessageBodies.get(i).getLocalUrl())){
                page=i;
            }
        }
        Log.d("sssssssss",urilist.toString());
        String [] images= (String[]) urilist.toArray(new String[0]);
        mAdView = (ImageCycleView)findViewById(R.id.ad_view);
        mAdView.setImageResources(images, page,mAdCycleViewListener);
    }
}
