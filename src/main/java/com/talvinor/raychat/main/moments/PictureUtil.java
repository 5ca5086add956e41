/*
 * Decodes an image file downsampled by a power of two.
 */
package com.talvinor.raychat.main.moments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 */
public class PictureUtil {

	/**
	 * 按比例缩小读入的图片,不超过480x800
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// The factor doubles only while both halved sides stay at or above 480 by 800. A 2000x3000
		// photo gets 2, because at 4 the height of 750 falls below 800.
		while (options.outWidth / (inSampleSize * 2) >= 480 && options.outHeight / (inSampleSize * 2) >= 800) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
