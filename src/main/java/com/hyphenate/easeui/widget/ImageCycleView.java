/*
 * Shows a row of images that can be swiped left and right. A ViewPager fills the frame.
 * setImageResources installs an adapter that builds one ImageView per URL when a page is needed,
 * hands it to the listener to load, and reports each tap with its page index. The listener does
 * all the image loading.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 可左右滑动的一组图片,由监听者显示每张图并处理点击
 */
public class ImageCycleView extends FrameLayout {

    private final ViewPager pager;

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(int position, View imageView);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageResources(final String[] imageUrls, int startPage, final ImageCycleViewListener listener) {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Comparing by identity works because instantiateItem returns the ImageView itself
                // as the page key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                listener.displayImage(imageUrls[position], imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured for each page, so a tap on page 2 reports 2
                        // whichever page is current.
                        listener.onImageClick(position, v);
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are detached here. A page that is shown again is rebuilt,
                // and the listener is asked to load it again.
                container.removeView((View) object);
            }
        });
        // Runs after setAdapter so the pager already knows the page count; ViewPager clamps the
        // index to that range.
        pager.setCurrentItem(startPage);
    }
}
