/*
 * Callback that hands a decoded bitmap back together with its target ImageView.
 */
package com.talvinor.raychat.morepictures;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    void resultImgCall(ImageView mImageView, Bitmap bitmap);
}
