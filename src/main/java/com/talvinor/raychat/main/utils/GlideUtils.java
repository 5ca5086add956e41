/*
 * Static helpers that load an image into an ImageView through Glide. Every variant caches all
 * versions on disk and turns off the crossfade animation. The overloads differ in source and
 * extras: a URL, a resource id, a placeholder drawable, an optional bitmap transformation, or a
 * request listener. The four-argument URL form delegates to the five-argument form with a null
 * transformation.
 */
package com.talvinor.raychat.main.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;

public class GlideUtils {

    public static void loadImage(Context mContext, String imgUrl, ImageView imageView) {
        if (!imgUrl.contains("http://")) {
        }
        Glide.with(mContext).load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Loads a drawable resource by id instead of a URL, with the same caching and no animation.
     */
    public static void loadImage(Context mContext, int imgId, ImageView imageView) {
        Glide.with(mContext).load(imgId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(imageView);
    }

    public static void loadImage(Context mContext, String imgUrl, ImageView imageView, int defaultId) {
        if (!TextUtils.isEmpty(imgUrl) && !imgUrl.contains("http://")) {
        }
        loadImage(mContext, imgUrl, imageView, defaultId, null);
    }

    /**
     * Any exception thrown while building the request is caught and dropped, so the ImageView
     * keeps whatever it showed before. The placeholder shows while the load runs.
     */
    public static void loadImage(Context mContext, String imgUrl, ImageView imageView, int defaultId, Transformation transformation) {
        try {
            if (!TextUtils.isEmpty(imgUrl) && !imgUrl.contains("http://")) {
            }
            // A null transformation takes the plain path. Otherwise the bitmap is transformed
            // before display, e.g. to crop it to a shape.
            if (transformation == null) {
                Glide.with(mContext).load(imgUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(defaultId)
                        .dontAnimate()
                        .into(imageView);
            } else {
                Glide.with(mContext).load(imgUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(defaultId)
                        .dontAnimate()
                        .bitmapTransform(transformation)
                        .into(imageView);
            }


        } catch (Exception e) {

        }


    }

    /**
     * The listener gets Glide's success and failure callbacks for this single request.
     */
    public static void loadImage(Context mContext, String imgUrl, ImageView imageView, RequestListener listener) {
        Glide.with(mContext).load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .listener(listener)
                .into(imageView);
    }
}
