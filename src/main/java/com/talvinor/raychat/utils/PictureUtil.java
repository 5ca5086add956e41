/*
 * Shows a popup at the bottom of the screen that offers to save what an ImageView displays. On
 * save, it draws the view's drawable into a bitmap and writes it as a JPEG under the public
 * Pictures/RayChat folder. A toast then reports either the path or a failure. showWindow builds
 * the popup and its buttons, and save returns null on any failure.
 */
package com.talvinor.raychat.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talvinor.raychat.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 长按图片弹出的保存窗口
 */
public class PictureUtil {

	private static PictureUtil instance;

	public static synchronized PictureUtil getInstance() {
		if (instance == null) {
			instance = new PictureUtil();
		}
		return instance;
	}

	/**
	 * 在屏幕底部显示"保存图片",保存图片控件当前显示的内容
	 */
	public void showWindow(final Activity activity, final View imageView, int width, int height) {
		View view = LayoutInflater.from(activity).inflate(R.layout.save_picture_popupwindow, null);
		// A focusable popup with the width the caller gives; the transparent background and
		// outside-touchable setting let a tap outside dismiss it.
		final PopupWindow window = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		view.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed first, and save runs on the UI thread, so the toast
				// appears only after the file has been written.
				window.dismiss();
				File file = save(imageView);
				Toast.makeText(activity, file != null ? "图片已保存至" + file.getAbsolutePath() : "保存失败",
						Toast.LENGTH_SHORT).show();
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.showAtLocation(imageView, Gravity.BOTTOM, 0, 0);
	}

	private File save(View imageView) {
		if (!(imageView instanceof ImageView) || ((ImageView) imageView).getDrawable() == null) {
			return null;
		}
		android.graphics.drawable.Drawable drawable = ((ImageView) imageView).getDrawable();
		// A drawable with no intrinsic size reports -1, so both sides are raised to at least 1 for
		// createBitmap. The bounds are set to the bitmap size so that draw fills it.
		int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RayChat");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// When compress returns false, the partly written file is deleted before failure is
			// reported.
			if (!ok) {
				file.delete();
				return null;
			}
			return file;
		} catch (Exception e) {
			return null;
		}
	}
}
