/*
 * Draws 27 labels (A to Z and #) stacked in equal slices of the view's height, and maps a touch's
 * Y position to the slice under the finger. On each touch event except up and cancel, the label is
 * shown in the optional hint TextView and passed to the listener. Lifting or cancelling only hides
 * the hint.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 联系人列表右侧的字母条,按住滑动时报告所在字母,并在提示框里显示
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is 11 scaled by screen density, for example 22 px on a density-2.0 screen.
        paint.setTextSize(getResources().getDisplayMetrics().density * 11);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each label gets an equal slice; in a 540 px view each slice is 20 px.
        float height = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits a quarter slice above the slice's bottom, so in a 540 px view "A"
            // is drawn at y=15 and "#" at y=535.
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1) - height / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (textView != null) {
                textView.setVisibility(INVISIBLE);
            }
            return true;
        }
        // Y is taken as a fraction of the height and multiplied by 27, then clamped so drags above
        // or below the bar stay on "A" or "#". Example: y=100 in a 540 px view gives index 5,
        // which is "F".
        int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / getHeight() * LETTERS.length)));
        if (textView != null) {
            textView.setText(LETTERS[index]);
            textView.setVisibility(VISIBLE);
        }
        if (listener != null) {
            // Fires on every non-up event, not only when the letter changes, so listeners may see
            // the same letter many times in a row.
            listener.onTouchingLetterChanged(LETTERS[index]);
        }
        // Returning true claims the gesture, so the view keeps receiving move events.
        return true;
    }
}
