/*
 * Shrinks large pictures before sending. Decoding first reads only the bounds, then picks a
 * power-of-two sample size and decodes at that size. saveFile writes a bitmap as a JPEG into the
 * chat SDK's image directory.
 */
package com.talvinor.raychat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发送前把大图缩小:按不超过MAX_SIDE的边长采样解码,再以JPEG存进图片目录
 */
public class BitMapUtil {

	private static final int MAX_SIDE = 1280;

	/**
	 * @return 采样后的图片,解不出时为null
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample size doubles while one more halving would still leave a side of at least
		// 1280. For a 4000x3000 image, sample 1 gives 2000 ≥ 1280, so the size becomes 2; at 2,
		// the next halving gives 1000 and 750, so the loop stops and the image decodes at about
		// 2000x1500.
		while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * @return 图片目录下名为name的文件
	 */
	public static File saveFile(Bitmap bitmap, String name) throws IOException {
		File file = new File(PathUtil.getInstance().getImagePath(), name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// JPEG quality is 85, and the finally block closes the stream even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} finally {
			out.close();
		}
		return file;
	}
}
