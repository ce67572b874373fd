// Stand-in for the app's tab strip over JazzyViewPager: the served com.astuetz PagerSlidingTabStrip
// under the name the layouts use.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;

import com.astuetz.PagerSlidingTabStrip;

public class MyPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public MyPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public MyPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
