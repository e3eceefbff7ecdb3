package com.priravan.common.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView used as a page of a horizontal pager: it only takes over drags that are more
 * vertical than horizontal, so a sideways swipe still reaches the pager.
 */
public class ScrollViewExtend extends ScrollView {

    private float mLastX;
    private float mLastY;
    private float mDistanceX;
    private float mDistanceY;

    public ScrollViewExtend(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDistanceX = 0;
            mDistanceY = 0;
            mLastX = ev.getX();
            mLastY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            mDistanceX += Math.abs(ev.getX() - mLastX);
            mDistanceY += Math.abs(ev.getY() - mLastY);
            mLastX = ev.getX();
            mLastY = ev.getY();
            if (mDistanceX > mDistanceY) {
                return false;
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
