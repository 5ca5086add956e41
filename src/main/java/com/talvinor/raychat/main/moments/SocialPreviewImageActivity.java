/*
 * Pages through moments pictures full screen, with one fragment per entry in the "images" extra,
 * starting at the "index" extra.
 */
package com.talvinor.raychat.main.moments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.talvinor.raychat.R;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 社交圈图片全屏浏览,左右滑动切换;images为图片名或本地路径,index为先显示的一张
 */
public class SocialPreviewImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_preview_image);
		final ArrayList<String> images = getIntent().getStringArrayListExtra("images");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The state adapter drops pages scrolled far away, so a long list of pictures does not
		// keep every fragment in memory.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return SocialPreviewImageFragment.newInstance(images.get(position));
			}

			@Override
			public int getCount() {
				// A missing extra gives an empty pager instead of a crash in getItem.
				return images == null ? 0 : images.size();
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
