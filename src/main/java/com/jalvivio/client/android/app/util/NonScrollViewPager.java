/*
 * ViewPager that ignores every touch, so pages change only from code.
 */
package com.jalvivio.client.android.app.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that the user cannot swipe; pages change only through setCurrentItem.
 */
public class NonScrollViewPager extends ViewPager {

    public NonScrollViewPager(Context context) {
        super(context);
    }

    public NonScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Declining to intercept leaves touches to the pages' own views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Not consuming the event keeps the pager from scrolling on drags.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
