/*
 * Shows an array of images from the intent in a cycling image view, starting at the given page,
 * and closes the screen when an image is tapped. The view calls back into the listener to render
 * each image, which loads it with Glide and then arms a 300 ms one-shot timer that sets a shared
 * flag.
 */
package com.talvinor.raychat.main.moments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.widget.ImageCycleView;
import com.talvinor.raychat.R;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 功能描述:查看大图
 */
public class BigImageActivity extends BaseActivity {
	private ImageCycleView mAdView;
	private ImageView image;
	/**
	 * Only the timer ever sets this, to true, so it stays true from then on.
	 */
	private boolean isfrist = false;

	private String urlstr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_activity_bigimage);
		String[] images = getIntent().getStringArrayExtra("images");
		// Falls back to index 0 when the intent carries no page.
		int page = getIntent().getIntExtra("page", 0);
		urlstr=getIntent().getStringExtra("imageStr");
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		mAdView.setImageResources(images, page, mAdCycleViewListener);
	}

	public ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			// Taps that arrive before the flag is set do nothing.
			if (isfrist)
				finish();
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			image=imageView;
			Glide.with(BigImageActivity.this).load(imageURL).diskCacheStrategy(
					DiskCacheStrategy.ALL).into(imageView);
			// Clicks only close the activity once 300 ms have passed after the image is shown
			final Timer timer = new Timer();
			TimerTask tt = new TimerTask() {

				@Override
				public void run() {
					isfrist=true;
					// Cancelling from inside the task lets this timer's thread end after its
					// single run.
					timer.cancel();
				}
			};
			// Every displayImage call starts a new timer of its own.
			timer.schedule(tt, 300);

		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}

}
