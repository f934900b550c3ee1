/*
 * Lets callers turn paging on or off through setScrollble. While it is off, both touch entry
 * points return false without handing the event to ViewPager, so pages cannot be swiped.
 */
package com.zaldavo.vrlockscreen.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off (while an image is being saved).
 */
public class FullScreenViewPager extends ViewPager {
    private boolean isCanScroll = true;

    public FullScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is disabled, short-circuiting keeps super from seeing the event, so no drag
        // state begins.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }
}
