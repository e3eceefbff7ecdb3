package com.priravan.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * A ViewPager placed inside a vertically scrolling parent: while a drag is more horizontal than
 * vertical it keeps the parent from taking the gesture, so paging stays with this pager.
 */
public class HorizontalInnerViewPager extends ViewPager {

    private float mDownX;
    private float mDownY;

    public HorizontalInnerViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            requestParentDisallowIntercept(true);
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            requestParentDisallowIntercept(dx >= dy);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            requestParentDisallowIntercept(false);
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
