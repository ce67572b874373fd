package com.ralneza.waller.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off, e.g. while a photo on the current page is being
 * edited. Pages can still be changed in code with setCurrentItem.
 */
public class EditPhotoViewPage extends ViewPager {

    private boolean scanScroll = true;

    public EditPhotoViewPage(Context context) {
        super(context);
    }

    public EditPhotoViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true lets the user swipe between pages, false keeps the current page.
     */
    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}
