/*
 * Reorders grid items by touch through the adapter, which must implement DragGridListener because
 * each callback casts getAdapter to it. dragPosition is the only drag state. A long press sets it
 * and hides that item, and onTouchEvent then handles every touch itself. pressExit clears the
 * position, shows the item again and stops any shaking; while the position is -1, touches get the
 * plain GridView handling.
 */
package com.talvinor.raychat.widget;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可拖动的GridView:长按一项开始拖动,拖过别的项时与之换位(reorderItems),
 * 拖出表格松手时移除该项(removeItem),在表格内松手结束拖动;适配器须实现DragGridListener
 */
public class DragGridView extends GridView {

	/**
	 * Optional; when it is set, starting a drag vibrates for 50 ms through it.
	 */
	private Context mainContext;
	/**
	 * 拖动时各项是否抖动
	 */
	private boolean needShake;
	/**
	 * 正在拖动的项的位置,-1为没有拖动
	 */
	private int dragPosition = -1;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(position);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	public void setNeedShake(boolean needShake) {
		this.needShake = needShake;
	}

	public void setMainContext(Context context) {
		this.mainContext = context;
	}

	private DragGridListener listener() {
		return (DragGridListener) getAdapter();
	}

	private void startDrag(int position) {
		dragPosition = position;
		listener().setHideItem(position);
		if (mainContext != null) {
			((Vibrator) mainContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
		}
		if (needShake) {
			// Only the children visible at that moment shake. Each rocks between -2 and 2 degrees
			// about its centre every 100 ms until pressExit clears the animation.
			for (int i = 0; i < getChildCount(); i++) {
				RotateAnimation shake = new RotateAnimation(-2, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				shake.setDuration(100);
				shake.setRepeatMode(Animation.REVERSE);
				shake.setRepeatCount(Animation.INFINITE);
				getChildAt(i).startAnimation(shake);
			}
		}
	}

	/**
	 * 退出拖动:显示隐藏的项,停止抖动
	 */
	public void pressExit() {
		if (dragPosition != -1) {
			dragPosition = -1;
			listener().setHideItem(-1);
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == -1) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition(x, y);
				if (position != INVALID_POSITION && position != dragPosition) {
					// The dragged item is captured before the reorder. If that same object now
					// sits at the target, the swap was accepted and the drag follows it; otherwise
					// dragPosition stays where it was.
					Object dragged = getAdapter().getItem(dragPosition);
					listener().reorderItems(dragPosition, position);
					// 适配器可能不让换位(如"添加功能")
					if (getAdapter().getItem(position) == dragged) {
						dragPosition = position;
						listener().setHideItem(position);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Coordinates are relative to the grid, so a negative value or one beyond its size
				// means the finger was lifted outside it; for example, y = -10 removes the dragged
				// item.
				if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
					listener().removeItem(dragPosition);
				}
				pressExit();
				break;
			case MotionEvent.ACTION_CANCEL:
				pressExit();
				break;
		}
		return true;
	}
}
