/*
 * Pages a fixed list of prepared ImageViews, one per page. Each view is attached to the pager's
 * container when its page is created and detached when it is destroyed, and the view itself serves
 * as the page's key.
 */
package com.talvinor.raychat.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 引导页图片适配器
 */
public class MyViewPagerAdapter extends PagerAdapter {

    private ArrayList<ImageView> imageViews;

    public MyViewPagerAdapter(ArrayList<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
