/*
 * Pages through a list of chat messages with one EaseShowVideoAndImageFragment per message,
 * starting at the index passed in the intent. initIntent must run before initView because the
 * fragment count and adapter come from emMessages, and the inner adapter hands each fragment the
 * message at its own index as arguments. A text indicator shows the one-based page number against
 * the total, and the current page is saved and restored across recreation.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

import java.util.ArrayList;
import java.util.List;

public class EaseShowVideoAndImageActivity extends EaseBaseActivity {
	private List<Fragment> fragments=new ArrayList<>();
	private ViewPager ease_viewpager;
	private List<EMMessage> emMessages;
	private TextView ease_indicator;
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ease_activity_show_video_and_image);
		initIntent();
		initView(savedInstanceState);
	}

	private void initIntent() {
		emMessages=getIntent().getParcelableArrayListExtra("messages");
		// finish() only schedules closing, so onCreate still goes on to initView; swapping null
		// for an empty list keeps that call from failing.
		if(emMessages==null) {
			emMessages=new ArrayList<>();
			finish();
		}
		if(emMessages.size()<=0)
			finish();
		position=getIntent().getIntExtra("position",0);
	}

	private void initView(Bundle savedInstanceState) {
		ease_viewpager= (ViewPager) findViewById(R.id.ease_viewpager);
		ease_indicator=(TextView)findViewById(R.id.ease_indicator);
		for (int i=0;i<emMessages.size();i++){
			fragments.add(new EaseShowVideoAndImageFragment());
		}
		ease_viewpager.setAdapter(new MessageFragmentPagerAdapter(getSupportFragmentManager(),fragments));
		// Shows page 1 before any selection; later pages pass position + 1, so zero-based page 2
		// of 5 is shown with arguments 3 and 5.
		CharSequence text = getString(R.string.viewpager_indicator, 1, ease_viewpager.getAdapter().getCount());
		ease_indicator.setText(text);
		// 页面变化时文字提示也变化
		ease_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator, position + 1, ease_viewpager
						.getAdapter().getCount());
				ease_indicator.setText(text);
				EaseShowVideoAndImageActivity.this.position=position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}});
			// After recreation the index stored by onSaveInstanceState wins over the intent's
			// position.
			if (savedInstanceState!=null){
				position=savedInstanceState.getInt("position");
			}
			ease_viewpager.setCurrentItem(position);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position",ease_viewpager.getCurrentItem());
	}

class MessageFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;
	public MessageFragmentPagerAdapter(FragmentManager fm,List<Fragment> list) {
		super(fm);
		this.list=list;
	}

	/**
	 * FragmentPagerAdapter asks for an item only when no fragment for that position is in the
	 * FragmentManager yet; this attaches the message at the same index as the fragment's
	 * arguments.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fragment=list.get(position);
		if(fragment!=null){
			EaseShowVideoAndImageFragment fg=(EaseShowVideoAndImageFragment)fragment;
			Bundle bundle=new Bundle();
			bundle.putParcelable("message",emMessages.get(position));
			fg.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
}
