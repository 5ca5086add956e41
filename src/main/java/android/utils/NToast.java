/*
 * Shows Android toast messages: showS uses the short duration and showL the long one, and each
 * takes either a string resource ID or literal text.
 */
package android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 *  自定义的Toast消息提示框
 */
public class NToast {

	// 显示短消息
	public static void showS(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	// 显示短消息
	public static void showS(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	// 显示长消息
	public static void showL(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	// 显示长消息
	public static void showL(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
