/*
 * Runs a three-page swipeable intro with a row of dots, a red marker dot and a finish button that
 * leads on to login. initView wires the views and the button. initData then fills the ViewPager
 * with one ImageView per drawable in imageIds, adds one grey dot per page, measures the dot
 * spacing after the first layout pass and creates the Handler that advances the pager. Page
 * callbacks slide the red marker, start the five-second auto-advance Timer on the first page, stop
 * it on the last page, and show the finish button only on the last page. onDestroy tears down the
 * Timer and any pending messages.
 */
package com.talvinor.raychat.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvinor.raychat.R;
import com.talvinor.raychat.main.adapter.MyViewPagerAdapter;
import com.talvinor.raychat.main.utils.DensityUtils;
import com.talvinor.raychat.main.utils.SplashUtil;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class guideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
        private ViewPager mViewPager;     //轮播图
        private ArrayList<ImageView> mImageViews;//轮播图ImageView数组

        /**
         * Auto-advance timer; it is null whenever nothing is scheduled, and startTime and stopTime
         * rely on that to avoid scheduling twice or cancelling twice.
         */
        private Timer timer;
        private View mRedPoint;    //小红点（前景色）
        /**
         * Pixel distance between the left edges of two neighbouring dots; it stays 0 until the
         * first global layout, so the red marker does not move before then.
         */
        private int mPointWidth;   //小红点（前景色）之间的距离

        private Handler mhandler;
        private LinearLayout llPointGroup;
        private ImageView mButton;
        /**
         * Page order and page count come from this array, and so does the number of dots drawn;
         * the spacing measurement reads dots 0 and 1, so it needs at least two entries.
         */
        private int[] imageIds = new int[]{
                R.drawable.item_3,
                R.drawable.item_1,
                R.drawable.item_2
        };

    private MyViewPagerAdapter adapter;
    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //隐藏标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            //将视图添加进activity
            setContentView(R.layout.fx_activity_hello);
            // initView must run first because initData uses mViewPager, llPointGroup, mRedPoint
            // and mButton, which are found there.
            initView();    //view初始化
            initData();     //data初始化
        }

        private void initView() {
            llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
            mRedPoint = (View) findViewById(R.id.view_red_point);
            mViewPager = (ViewPager) findViewById(R.id.guidePages);
            //完成按钮
            mButton = (ImageView) findViewById(R.id.homeButton);
            //实现点击事件
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records under the key guide_setup that the guide has been completed, before
                    // moving on to the login screen.
                    SplashUtil.setBoolean(getApplicationContext(),"guide_setup",true);
                    startActivity(new Intent(guideActivity.this, LoginActivity.class));
                    // Finishing removes the guide from the back stack, so Back from LoginActivity
                    // does not return here.
                    finish();
                }
            });
        }

        private void initData() {
            //将图片装载到数组中

            mImageViews = new ArrayList<ImageView>();
            for (int i = 0; i < imageIds.length; i++) {
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                // Each page image is set as the view background from the drawable id at the same
                // index.
                iv.setBackgroundResource(imageIds[i]);
                mImageViews.add(iv);
            }
            //设置轮播适配器
            adapter=new MyViewPagerAdapter(mImageViews);
            mViewPager.setAdapter(adapter);
            // The activity itself receives the page callbacks, which drive the red marker, the
            // timer and the finish button.
            mViewPager.setOnPageChangeListener(this);

            //添加小圆点

            for (int i = 0; i < imageIds.length; i++) {
                //创建点状的View控件
                View point = new View(this);
                //设置背景点
                point.setBackgroundResource(R.drawable.shape_point_normal);
                //创建宽高参数
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this,10),DensityUtils.dp2px(this,10));
                //设置小圆点之间的距离
                //第一个点不需要左边距
                point.setLayoutParams(params);
                // Every dot after the first gets a 10dp left margin, so with 10dp dots the left
                // edges sit 20dp apart; the params object is already attached above and is changed
                // in place.
                if(i != 0) {
                    params.leftMargin = DensityUtils.dp2px(this,10);
                }
                //将View加入Layout
                llPointGroup.addView(point);


            }

            /*
            通过监听layout变化,获得两个点的间距=第1个点距离左边的距离-第0个点距离左边的距离
             表示一个layout已经执行完毕,即捕捉到了layout执行结束的状态
             */
            mRedPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d("layout执行结束","");
                    //唯一需要执行的位置:当layout执行结束之后,得到两点的距离,执行一次,所以将监听移除
                    llPointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The spacing is measured rather than computed, so it is in real pixels for
                    // the device density; for example, a dot at left 0 and the next at left 60
                    // give mPointWidth 60.
                    mPointWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();
                    Log.d("两点的距离:" + mPointWidth, "");
                }
            });

            //设置Handler,实现自动轮播图片的功能
            mhandler = new Handler() {
                //在主线程中使用handler

                @Override
                public void handleMessage(Message msg) {
                    // Only message code 1002, the one the timer sends, advances the pager; the
                    // Handler was created on the UI thread, so the ViewPager is changed on that
                    // thread.
                    if (msg.what == 1002) {
                        int mViewPagerCurrentIndex = mViewPager.getCurrentItem();
                        // Moves to the next page with a smooth scroll; the index is not wrapped
                        // back to 0.
                        mViewPagerCurrentIndex++;
                        //设置下一个
                        mViewPager.setCurrentItem(mViewPagerCurrentIndex, true);
                    }
                }
            };
        }

        private void startTime() {
            //计时器已在运行时不重复安排任务
            if (timer != null) {
                // Returning early means repeated onPageScrolled calls on page 0 schedule only one
                // task.
                return;
            }
            //创建计时器
            timer = new Timer(true);
            // A daemon Timer runs the task on a background thread, first after 5000 ms and then
            // every 5000 ms; the task only posts message 1002, so the page change itself happens
            // on the Handler's thread.
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   Message msg = new Message();
                                   msg.what = 1002;
                                   //发送Message
                                   mhandler.sendEmptyMessage(1002);
                               }

                           },
                    //首次执行延迟(毫秒)
                    5000,
                    //执行间隔(毫秒)
                    5000);
        }

        private void stopTime() {
            if (timer != null) {
                //终止计时器执行
                timer.cancel();
                // Clearing the reference lets startTime build a new Timer later, since a cancelled
                // java.util.Timer cannot be scheduled again.
                timer = null;
            }
        }

        @Override
        protected void onDestroy() {
            stopTime();
            if (mhandler != null) {
                // Drops any page-advance message already queued, so that none reaches the
                // ViewPager after the activity is destroyed.
                mhandler.removeMessages(1002);
            }
            super.onDestroy();
        }

        //ViewPager的监听事件

        //页面滑动时触发此方法
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //获取红点移动距离
            int leftMargin = (int) (mPointWidth * positionOffset) + position * mPointWidth;

            //在小红点布局文件里设置的宽高以及相关属性,将其传参过去
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRedPoint.getLayoutParams());
            // The marker's margin is the pages already passed plus the fraction of the current
            // swipe; for example, mPointWidth 60, position 1 and offset 0.5 give 60 + 30 = 90 px.
            params.leftMargin = leftMargin;
            //重新设置布局参数
            mRedPoint.setLayoutParams(params);
            // Being on the first page starts auto-advance and reaching the last page stops it;
            // pages in between leave the timer as it is, and startTime ignores calls while a timer
            // exists.
            if (position == 0) {
                startTime();
            } else if (position == mImageViews.size()-1) {
                stopTime();
            }

        }

        //页面选中触发此方法
        @Override
        public void onPageSelected(int position) {

            // Only the last page shows the finish button; with three images that is position 2.
            if (position == adapter.getCount()- 1)//当为最后一页时，才显示确定按钮。
            {
                mButton.setVisibility(View.VISIBLE);
            }
            else
            {
                mButton.setVisibility(View.GONE);
            }
        }

        //页面状态改变触发此方法
        @Override
        public void onPageScrollStateChanged(int state) {
        }

}
