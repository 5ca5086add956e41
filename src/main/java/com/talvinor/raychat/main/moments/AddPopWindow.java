/*
 * Shows a small popup beside a moments post button with a like or unlike action, whose label is
 * the anchor's String tag, and a comment action. Each action closes the popup and then reports 1
 * or 2 to the callback; showPopupWindow toggles it open or closed.
 */
package com.talvinor.raychat.main.moments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvinor.raychat.R;

/**
 * 社交圈点赞/评论弹出框,点赞一项的文字取自按钮的tag(赞/取消)
 */
public class AddPopWindow extends PopupWindow {

	public interface ClickCallBack {
		/** 1 点赞或取消, 2 评论 */
		void clicked(int type);
	}

	public AddPopWindow(Activity context, ImageView anchor, final ClickCallBack callBack) {
		super(LayoutInflater.from(context).inflate(R.layout.fx_popupwindow_social, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		TextView tv_good = (TextView) view.findViewById(R.id.tv_good);
		// The anchor's tag must be a String, or this cast throws.
		tv_good.setText((String) anchor.getTag());
		tv_good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callBack.clicked(1);
			}
		});
		view.findViewById(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callBack.clicked(2);
			}
		});
		// A transparent background together with outside touch lets a tap outside close the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	/** 显示在按钮左侧 */
	public void showPopupWindow(View parent) {
		if (!isShowing()) {
			// The content has not been laid out yet, so it is measured first. The negative offsets
			// then move the popup one popup width left and one anchor height up, so it sits beside
			// the anchor.
			getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			showAsDropDown(parent, -getContentView().getMeasuredWidth(), -parent.getHeight());
		} else {
			dismiss();
		}
	}
}
