/*
 * Downloads a chat file attachment and opens it when done: after checking that the intent's
 * message has a file body, it registers a status callback on that message and then asks the chat
 * manager to download the attachment. Progress updates the bar, success opens the local file with
 * FileUtils and closes the screen, and failure deletes the local file, shows the error and closes.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.util.FileUtils;

import java.io.File;

/**
 * download file
 *
 */
public class EaseShowNormalFileActivity extends EaseBaseActivity {
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ease_activity_show_file);
		this.progressBar= (ProgressBar) findViewById(R.id.progressBar);

		final EMMessage message = (EMMessage) getIntent().getParcelableExtra("msg");
		// Each of the three checks finishes and returns early, so the cast to the file body below
		// only runs for a non-null file body.
		if(message==null){
		    Toast.makeText(this, "不支持消息数据", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
		if(message.getBody()==null){
            Toast.makeText(this, "不支持消息数据", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if(!(message.getBody() instanceof EMFileMessageBody)){
            Toast.makeText(this, "不支持消息数据", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
		// show file download progress
        final File file = new File(((EMFileMessageBody) message.getBody()).getLocalUrl());
		// Registered before downloadAttachment is called so that no progress or completion event
		// fires without a listener; each callback posts to the UI thread before touching views or
		// finishing.
		message.setMessageStatusCallback(new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						FileUtils.openFile(file, EaseShowNormalFileActivity.this);
						finish();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					public void run() {
					    if(file!=null&&file.exists()&&file.isFile())
					        file.delete();
						String str4 = getResources().getString(R.string.Failed_to_download_file);
						Toast.makeText(EaseShowNormalFileActivity.this, str4 + error, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
		});
		EMClient.getInstance().chatManager().downloadAttachment(message);
	}

}
