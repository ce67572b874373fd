package com.ralneza.waller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Row of a shop resource. Besides the usual click and long click, it reports the end of every
 * touch on it (finger lifted or gesture cancelled), so a popup opened by a long press can close
 * when the finger is lifted.
 */
public class ShopResItemView extends RelativeLayout {

    public interface OnActionUpListener {
        void onActionUp();
    }

    private OnActionUpListener actionUpListener;

    public ShopResItemView(Context context) {
        super(context);
    }

    public ShopResItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopResItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActionUpListener(OnActionUpListener listener) {
        this.actionUpListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && actionUpListener != null) {
            actionUpListener.onActionUp();
        }
        return handled;
    }
}
