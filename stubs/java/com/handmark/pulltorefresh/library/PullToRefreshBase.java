// Stand-in for Android-PullToRefresh's base: wraps a scrollable view, and a pull past its start or
// end (per Mode) shows a spinner and asks the listener to refresh until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START,
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pulled distance is halved, so the finger moves twice this far to trigger a refresh. */
    private static final int TRIGGER_DP = 64;

    private final T refreshableView;
    private final ProgressBar indicator;
    private final int touchSlop;
    private final int triggerHeight;
    /**
     * The mode starts as pull-from-start whatever the layout's attributes say, while
     * Android-PullToRefresh reads it from its ptrMode attribute.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean dragging;
    private float startY;
    private int pulled;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerHeight = (int) (TRIGGER_DP * context.getResources().getDisplayMetrics().density);
        // A bare spinner, resized to follow the pull, takes the place of Android-PullToRefresh's
        // header and footer, which have a label and an arrow and are revealed by scrolling the
        // whole view.
        indicator = new ProgressBar(context);
        indicator.setVisibility(GONE);
        T view = createRefreshableView(context, attrs);
        super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        refreshableView = view;
        placeIndicator();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        placeIndicator();
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** Hides the spinner; a new pull can start again. */
    public void onRefreshComplete() {
        refreshing = false;
        showIndicator(0);
    }

    /** Children declared in the layout go inside the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup && child != indicator) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            // When the refreshable view is not a ViewGroup, the child is added to this layout
            // instead; Android-PullToRefresh throws UnsupportedOperationException in that case.
            super.addView(child, index, params);
        }
    }

    private void placeIndicator() {
        removeViewInLayout(indicator);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        super.addView(indicator, mode == Mode.PULL_FROM_END ? -1 : 0, params);
        showIndicator(refreshing ? triggerHeight : 0);
    }

    private void showIndicator(int height) {
        indicator.getLayoutParams().height = height;
        indicator.setVisibility(height > 0 ? VISIBLE : GONE);
        indicator.requestLayout();
    }

    private boolean isReadyForPull() {
        return !refreshableView.canScrollVertically(mode == Mode.PULL_FROM_END ? 1 : -1);
    }

    /** Positive when the finger moves away from the edge that is pulled. */
    private float pullDistance(MotionEvent event) {
        float dy = event.getY() - startY;
        return mode == Mode.PULL_FROM_END ? -dy : dy;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || listener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isReadyForPull() && pullDistance(event) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pulled = (int) Math.max(0, pullDistance(event) / 2);
                showIndicator(Math.min(pulled, triggerHeight));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (pulled >= triggerHeight && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    showIndicator(triggerHeight);
                    listener.onRefresh(this);
                } else {
                    showIndicator(0);
                }
                pulled = 0;
                break;
            default:
                break;
        }
        return true;
    }
}
