/*
 * Draws the track and the knob from isOpen and slideable alone, so every state change only needs
 * an invalidate. On a slideable switch, lifting the finger decides the change: a slide right or
 * left by more than a quarter of the width opens or closes it, and anything shorter counts as a
 * tap that flips it through performClick. changeState calls the listener only when the state
 * really changes, and setState never calls it.
 */
package com.ralneza.waller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap or a sideways slide flips it
 * and reports the new state to the SlideListener. When it is not slideable, touches only reach
 * the ordinary click listener and the state stays as set in code.
 */
public class SlideSwitch extends View {

    /**
     * Track colours for open, closed and not slideable; the knob is always white.
     */
    private static final int COLOR_ON = 0xFF009E96;
    private static final int COLOR_OFF = 0xFFBDBDBD;
    private static final int COLOR_DISABLED = 0xFFE0E0E0;

    public interface SlideListener {
        void open(View view);

        void close(View view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean isOpen = false;
    private boolean slideable = true;
    private SlideListener listener;
    /**
     * X of the last ACTION_DOWN; on ACTION_UP the slide is measured from it.
     */
    private float downX;

    public SlideSwitch(Context context) {
        super(context);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws because a switch that is not slideable is drawn in the disabled colour.
     */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
        invalidate();
    }

    /**
     * Shows the given state without telling the listener.
     */
    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 52×30 dp; at density 3 that asks for 156×90 px, which resolveSize
        // keeps unless the parent's spec is exact or smaller.
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (52 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2f;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);

        paint.setColor(!slideable ? COLOR_DISABLED : (isOpen ? COLOR_ON : COLOR_OFF));
        canvas.drawRoundRect(track, radius, radius, paint);

        // The knob is 80% of the track's end radius, leaving a ring of track around it: an inner
        // height of 90 px gives a radius of 45 and a knob radius of 36.
        float knobRadius = radius * 0.8f;
        // The knob is centred in the right end when open and in the left end when closed.
        float knobX = isOpen ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, track.centerY(), knobRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideable) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Stops a scrolling parent from taking over the gesture, so this view still gets
                // the ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // With a width of 156 px the slop is 39 px: a dx of 50 opens the switch, -50
                // closes it, and 20 counts as a tap.
                float slop = getWidth() / 4f;
                if (dx > slop) {
                    changeState(true);
                } else if (dx < -slop) {
                    changeState(false);
                } else {
                    performClick();
                }
                break;
            default:
                break;
        }
        // Returning true, ACTION_DOWN included, is what makes the view receive the rest of the
        // gesture.
        return true;
    }

    /**
     * A tap on a slideable switch flips it; a switch that is not slideable only passes the click
     * on to its click listener.
     */
    @Override
    public boolean performClick() {
        if (slideable) {
            changeState(!isOpen);
        }
        return super.performClick();
    }

    private void changeState(boolean open) {
        // A slide toward the side the switch is already on changes nothing and calls no listener.
        if (open == isOpen) {
            return;
        }
        isOpen = open;
        invalidate();
        if (listener != null) {
            if (open) {
                listener.open(this);
            } else {
                listener.close(this);
            }
        }
    }
}
