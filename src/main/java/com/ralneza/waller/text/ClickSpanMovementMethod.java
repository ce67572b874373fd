/*
 * Movement method for a TextView that highlights the ClickableSpan under the finger on press and
 * calls its onClick on release. On ACTION_DOWN it maps the touch point to a text offset, stores
 * the spans found there in clickableSpans, then selects the first span and covers it with a
 * BackgroundColorSpan. ACTION_UP clicks that span and removes the highlight; move events only log,
 * and any other action clears the highlight. Because clickableSpans and highlightSpan carry state
 * from down to up, UP relies on a prior DOWN. Every event is finally passed to Touch.onTouchEvent.
 */
package com.ralneza.waller.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.application.MagicApplication;

/**
 * Description: 按下时高亮 ClickableSpan，抬起时触发点击
 */
public class ClickSpanMovementMethod extends BaseMovementMethod{
    public final String TAG = ClickSpanMovementMethod.class.getSimpleName();
    private static final int TRANSPARENT_RES = R.color.transparent;
    private static final int HINT_COLOR_RES = R.color.text_color_hint;

    private BackgroundColorSpan highlightSpan;
    private int backgroundColor;
    private int highlightColor;
    private ClickableSpan[] clickableSpans;
    /**
     * Set false while a press is on a span and true otherwise; callers read it through
     * isClickEnabled.
     */
    private boolean clickEnabled = true;

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    private void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * Both colors are read from resources through the application context.
     */
    public ClickSpanMovementMethod() {
        this.backgroundColor = MagicApplication.getAppContext().getResources().getColor(TRANSPARENT_RES);
        this.highlightColor = MagicApplication.getAppContext().getResources().getColor(HINT_COLOR_RES);
    }

    /**
     * high must be a resolved color int, not a resource id.
     */
    public ClickSpanMovementMethod(int high) {
        this.highlightColor = high;
        this.backgroundColor = MagicApplication.getAppContext().getResources().getColor(TRANSPARENT_RES);
    }

    /**
     * Needs no application context, since both colors are given.
     */
    public ClickSpanMovementMethod(int high, int bgc) {
        this.backgroundColor = bgc;
        this.highlightColor = high;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates. For example, a touch at x=50 with
            // 10px left padding and scrollX 0 gives x=40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // Gives the nearest character offset on that line, so a touch past the end of a line
            // still maps to that line's last offset.
            int off = layout.getOffsetForHorizontal(line, x);
            clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);

            // When spans overlap, only the first one returned is highlighted and later clicked.
            if (clickableSpans.length > 0) {
                setClickEnabled(false);
                Selection.setSelection(buffer, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]));
                highlightSpan = new BackgroundColorSpan(highlightColor);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the highlight from growing if text is inserted at
                // its edges.
                buffer.setSpan(highlightSpan, buffer.getSpanStart(clickableSpans[0]),
                        buffer.getSpanEnd(clickableSpans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                setClickEnabled(true);
                widget.setBackgroundColor(backgroundColor);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Relies on the spans stored by the preceding ACTION_DOWN.
            if (clickableSpans.length > 0) {
                clickableSpans[0].onClick(widget);
                if (highlightSpan != null) {
                    // The highlight is removed only after onClick returns.
                    buffer.removeSpan(highlightSpan);
                }
            }
            Selection.removeSelection(buffer);
            // Always resets to the transparent resource, even if a different background color was
            // passed to the constructor.
            widget.setBackgroundResource(TRANSPARENT_RES);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // A move neither clicks nor clears the highlight; it stays until UP or cancel.
            Log.e(TAG, "MotionEvent.ACTION_MOVE do not so!");
        } else {
            // Cancel and any other action remove the highlight without clicking, and the selection
            // is left in place.
            if (highlightSpan != null) {
                buffer.removeSpan(highlightSpan);
            }
            widget.setBackgroundResource(TRANSPARENT_RES);
        }
        return Touch.onTouchEvent(widget, buffer, event);
    }
}
