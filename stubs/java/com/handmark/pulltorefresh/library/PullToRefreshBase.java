// Stand-in for the handmark Android-PullToRefresh library (not served anywhere reachable): a pull past the start or end of the list calls the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH}

    public enum State {RESET, PULL_TO_REFRESH, REFRESHING}

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    protected final T refreshableView;
    protected final TextView header;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> refreshListener;
    private OnPullEventListener<T> pullListener;
    private float downY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setText("下拉刷新");
        header.setPadding(0, 8, 0, 8);
        header.setGravity(android.view.Gravity.CENTER);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        pullListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                // This replaces the header's only text, and the next refresh or onRefreshComplete
                // overwrites it; the handmark library shows this label as a separate secondary
                // line.
                header.setText(label);
            }
        };
    }

    public void onRefreshComplete() {
        state = State.RESET;
        header.setText("下拉刷新");
    }

    /**
     * A refresh starts only on release, judged by the straight distance from touch-down to lift
     * (over 60 dp), with no header movement, and the touch still reaches the list; the handmark
     * library tracks the pull live and reports each state.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = downY < 0 ? 0 : event.getY() - downY;
                downY = -1;
                float min = 60 * getResources().getDisplayMetrics().density;
                if (state != State.REFRESHING) {
                    if (dy > min && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isReadyForPullStart()) {
                        startRefresh(Mode.PULL_FROM_START);
                    } else if (-dy > min && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isReadyForPullEnd()) {
                        startRefresh(Mode.PULL_FROM_END);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void startRefresh(Mode direction) {
        currentMode = direction;
        if (pullListener != null) {
            pullListener.onPullEvent(this, State.PULL_TO_REFRESH, direction);
        }
        state = State.REFRESHING;
        header.setText("正在刷新...");
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }
}
