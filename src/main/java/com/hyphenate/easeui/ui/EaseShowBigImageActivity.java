/*
 * Displays one local image full screen and closes on tap; when the file can't be found it falls
 * back to a placeholder and a short message.
 */
package com.hyphenate.easeui.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hyphenate.easeui.R;

import java.io.File;

/**
 * 大图:extra "uri"(本地图片的Uri)或"localUrl"(本地路径);点一下关闭
 */
public class EaseShowBigImageActivity extends EaseBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_show_big_image);
        ImageView image = (ImageView) findViewById(R.id.image);
        Uri uri = getIntent().getParcelableExtra("uri");
        String localUrl = getIntent().getStringExtra("localUrl");
        // A Uri extra takes priority; the path extra is used only when no Uri was passed.
        if (uri == null && localUrl != null) {
            uri = Uri.fromFile(new File(localUrl));
        }
        // Existence is checked through the Uri's path, so the Uri has to point to a file on local
        // storage.
        if (uri != null && new File(uri.getPath()).exists()) {
            image.setImageURI(uri);
        } else {
            image.setImageResource(R.drawable.ease_default_image);
            Toast.makeText(this, R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
