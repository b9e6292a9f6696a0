/*
 * Both flags start true and are read on every touch event or page change, so a change takes effect
 * at once without rebuilding the pager.
 */
package com.quaverix.rcog.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, and whose page changes can be made without the
 * scroll animation.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private boolean smoothScroll = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off, both handlers return false without reaching the superclass, so the
        // pager neither claims nor consumes touches and its children still get them.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this overload is redirected; setCurrentItem(int, boolean) still uses the caller's
        // own flag.
        super.setCurrentItem(item, smoothScroll);
    }
}
