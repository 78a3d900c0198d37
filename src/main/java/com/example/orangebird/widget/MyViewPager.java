/*
 * Adds a noScroll switch to ViewPager. While it is true, both touch hooks return false without
 * calling super, so drags neither start nor move a page, and touches pass on to the children.
 */
package com.example.orangebird.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still switches pages.
 */
public class MyViewPager extends ViewPager {
    private boolean noScroll = false;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
