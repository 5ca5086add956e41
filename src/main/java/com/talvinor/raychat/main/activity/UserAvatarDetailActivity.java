/*
 * Shows a full-screen avatar image loaded from URL_AVATAR plus the "url" extra, scaled to fit on
 * black, and closes on any tap.
 */
package com.talvinor.raychat.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.ui.BaseActivity;

/**
 * 查看头像大图,点击关闭;url为头像文件名
 */
public class UserAvatarDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ImageView imageView = new ImageView(this);
		// Gives the code-built view the iv_avatar id so it can be looked up like a view from a
		// layout.
		imageView.setId(R.id.iv_avatar);
		imageView.setBackgroundColor(Color.BLACK);
		// FIT_CENTER keeps the image's aspect ratio and shows all of it, leaving black bars around
		// it.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(imageView);
		// The default avatar shows while the image loads or when it fails.
		Glide.with(this).load(RayChatConstant.URL_AVATAR + getIntent().getStringExtra("url"))
				.placeholder(R.drawable.fx_default_useravatar).into(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
