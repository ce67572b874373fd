// Stand-in for JazzyViewPager: a ViewPager that knows each position's page object and can fade
// pages into each other while scrolling (the Standard effect moves pages without transforming them).
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard
    }

    private final SparseArray<Object> objects = new SparseArray<>();
    private TransitionEffect effect = TransitionEffect.Standard;
    private boolean fadeEnabled;

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    /** Adapters call this from instantiateItem so the pager can find the page shown at a position. */
    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (fadeEnabled && effect == TransitionEffect.Standard) {
            // The page leaving fades out as the one coming in fades in.
            View left = findViewFromObject(position);
            View right = findViewFromObject(position + 1);
            if (left != null) {
                left.setAlpha(1 - offset);
            }
            if (right != null) {
                right.setAlpha(offset);
            }
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    private View findViewFromObject(int position) {
        Object object = objects.get(position);
        PagerAdapter adapter = getAdapter();
        if (object == null || adapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, object)) {
                return child;
            }
        }
        return null;
    }
}
