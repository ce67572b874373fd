// Stand-in for the finger-particle engine's overlay: draws fading dots along the touch path, no particle engine.
package com.myshare.finger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ParticleView extends View {

    private static final long LIFE_MS = 600;
    private static final int MAX_DOTS = 48;

    private final List<Dot> dots = new ArrayList<Dot>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    public ParticleView(Context context) {
        this(context, null);
    }

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void onResume() {
        running = true;
    }

    public void onPause() {
        running = false;
    }

    public void release() {
        running = false;
        dots.clear();
        invalidate();
    }

    public void restart() {
        dots.clear();
        running = true;
        invalidate();
    }

    /** Records the touch and draws it; never consumes the event, so the screen below gets it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (running && getVisibility() == VISIBLE) {
            if (dots.size() >= MAX_DOTS) {
                dots.remove(0);
            }
            dots.add(new Dot(event.getX(), event.getY(), SystemClock.uptimeMillis()));
            invalidate();
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (int i = dots.size() - 1; i >= 0; i--) {
            Dot dot = dots.get(i);
            long age = now - dot.time;
            if (age >= LIFE_MS) {
                dots.remove(i);
                continue;
            }
            paint.setAlpha((int) (200 * (LIFE_MS - age) / LIFE_MS));
            canvas.drawCircle(dot.x, dot.y, radius, paint);
        }
        if (!dots.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    private static class Dot {
        final float x;
        final float y;
        final long time;

        Dot(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }
}
