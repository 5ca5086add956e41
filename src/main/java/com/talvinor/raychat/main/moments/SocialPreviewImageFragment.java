/*
 * Full-screen viewer for one moments image, whose URL or local path is passed through
 * newInstance's arguments. onCreate reads the path, and onCreateView inflates a zoomable PhotoView
 * and a spinner. onActivityCreated resolves server-relative paths and loads the image with Glide,
 * hiding the spinner on success or failure. A long press hands the view to PictureUtil together
 * with the screen size.
 */
package com.talvinor.raychat.main.moments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.RayChatConstant;
import com.talvinor.raychat.main.utils.GlideUtils;
import com.talvinor.raychat.utils.PictureUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 朋友圈全屏查看图片
 */
public class SocialPreviewImageFragment extends Fragment {

    private PhotoViewAttacher mAttacher;

    private PhotoView mImageView;
    private ProgressBar progressBar;

    private String mImageUrl;

    /**
     * The path travels in the arguments bundle so it survives the system recreating the fragment.
     */
    public static SocialPreviewImageFragment newInstance(String imageUrl) {
        SocialPreviewImageFragment f = new SocialPreviewImageFragment();

        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_preview_image, container, false);
        mImageView = (PhotoView) v.findViewById(R.id.image);
        // Returning true consumes the long press, so no other long-click handling runs.
        mImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSavePicDialog(mImageView);
                return true;
            }

        });

        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);

        // A path containing storage is taken as a local file and loaded as it is. Anything else is
        // treated as relative to the moments server, so img/a.jpg becomes URL_AVATAR_MOMENTS
        // followed by img/a.jpg.
        if(!mImageUrl.contains("storage")){
            mImageUrl = RayChatConstant.URL_AVATAR_MOMENTS+mImageUrl;
        }

        GlideUtils.loadImage(getActivity(), mImageUrl, mImageView, new RequestListener() {
            @Override
            public boolean onException(Exception e, Object o, Target target, boolean b) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "图片无法显示", Toast.LENGTH_SHORT).show();
                // Returning false in both callbacks lets Glide carry on with its default handling
                // of the result.
                return false;
            }

            @Override
            public boolean onResourceReady(Object o, Object o2, Target target, boolean b, boolean b1) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void showSavePicDialog(PhotoView mImageView) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Screen width and height in pixels, from the default display's metrics, are passed to
        // PictureUtil as ints.
        float x = dm.widthPixels;
        float y = dm.heightPixels;
        PictureUtil.getInstance().showWindow(getActivity(), mImageView, (int) x, (int) y);
    }
}
