/*
 * A horizontal tab strip built on CoverFlow that stays in step with a ViewPager in both
 * directions. In repeat mode it hands everything to the inherited carousel behaviour. Otherwise it
 * lays the items out side by side in equal slots and keeps mSelectorCurrentLocation, a pixel
 * offset from the left of the first slot, from which the selected index is derived. Pager scrolls
 * arrive through onPageScrolled and move the bar with scrollToPosition, while drags on the bar
 * arrive through onScrollUpdate and onScrollEnd and move the pager. The flags mIsActionFromPager
 * and mIsActionFromTab keep each side from echoing the other's motion back, and setViewPager must
 * be called to wire both listeners.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;

import com.priravan.common.util.LogUtils;

/**
 * Tab bar that follows a ViewPager
 *
 */
public class PagerTabBar extends CoverFlow
        implements ViewPager.OnPageScrollListener, CarouselView.OnScrollListener {

    /**
     * The Interface OnTabSelectListener.
     */
    public interface OnTabSelectListener {

        /**
         * On tab selected.
         *
         * @param position the position
         */
        void onTabSelected(int position);
    }

    /**
     * Is repeat
     */
    private boolean mShouldRepeat = true;

    /**
     * Selector of current tab
     */
    private Drawable mSelector;

    /**
     * Is scale the selector to item size
     */
    private boolean mScaleSelector;

    /**
     * Layout of items need re-initialize or not
     */
    private boolean mLayoutNeedInit = true;

    /**
     * View pager this widget based on
     */
    private ViewPager mViewPager;

    /**
     * Is action started by view pager or not
     */
    private boolean mIsActionFromPager = false;

    /**
     * Is action started by tab (event user clicking on corresponding item) or not
     */
    private boolean mIsActionFromTab = false;

    /**
     * Current location of selector, which started from the left edge of the first column
     */
    private int mSelectorCurrentLocation;

    /**
     * OnTabSelectListener listener
     */
    private OnTabSelectListener mOnTabSelectListener;

    /**
     * Construct an instance of PagerTabBar
     */
    public PagerTabBar(Context context) {
        super(context);
        // By default the selector is stretched to the width of the selected item rather than drawn
        // at its intrinsic width.
        mScaleSelector = true;
    }

    /**
     * Is this widget is repeat or not
     */
    public boolean isRepeat() {
        return mShouldRepeat;
    }

    /**
     * Change repeat mode of this widget
     */
    public void setRepeat(boolean shouldRepeat) {
        mShouldRepeat = shouldRepeat;
        // Flags a rebuild so the next non-repeat onLayout runs layoutNonRepeat even when the
        // bounds did not change.
        mLayoutNeedInit = true;
        requestLayout();
    }

    /**
     * Set selector background drawable
     */
    public void setSelector(Drawable drawable) {
        mSelector = drawable;
        invalidate();
    }

    /**
     * Set view pager this widget based on
     */
    public void setViewPager(ViewPager pager) {
        // The old pager is detached only while this bar is still its listener, so a pager that was
        // rewired elsewhere keeps its listener; the bar's own scroll listener is cleared at the
        // same time.
        if (mViewPager != null && mViewPager.getOnPageScrollListener() == this) {
            mViewPager.setOnPageScrollListener(null);
            setOnScrollListener(null);
        }
        mViewPager = pager;
        if (mViewPager != null) {
            mViewPager.setOnPageScrollListener(this);
            setOnScrollListener(this);
        }
    }

    /**
     * Set OnTabSelectListener listener
     */
    public void setOnTabSelectListener(OnTabSelectListener l) {
        mOnTabSelectListener = l;
    }

    /**
     * Set is scale selector to item size or not
     */
    public void setScaleSelector(boolean shouldScale) {
        mScaleSelector = shouldScale;
    }

    /**
     * Select certain tab
     *
     * @param tabIndex      index of the tab
     * @param notifyListener is notify OnTabSelectListener listener
     */
    public void selectTab(final int tabIndex, final boolean notifyListener) {
        // The work is deferred until after layout; in non-repeat mode onLayout calls
        // runLayoutPendingRunnables after any rebuild, so the scroll sees laid-out children.
        doAfterLayout(new Runnable() {

            @Override
            public void run() {
                // In non-repeat mode the overridden scrollToPosition ignores the animate flag and
                // moves immediately.
                scrollToPosition(tabIndex, true);
                if (notifyListener && mOnTabSelectListener != null) {
                    mOnTabSelectListener.onTabSelected(tabIndex);
                }
            }
        });
    }

    /**
     * Refresh the selection according to current location of selector
     */
    private void refreshSelection() {
        int count = getItemCount();
        if (count > 0) {
            // Rounds the selector offset to the nearest slot and wraps it. With 4 items and a
            // width of 400: offset 140 gives 1.4 + 0.5, so 1; offset 150 gives 2; offset 380 gives
            // 4.3, so 4, and 4 % 4 wraps to tab 0.
            int newSelection = ((int)(((float) mSelectorCurrentLocation * count) /
                    getContentWidth() + 0.5f)) % count;
            selectChild(newSelection, getChildAt(newSelection));
        } else {
            selectChild(-1, null);
        }
    }

    /**
     * Notify user clicked
     *
     * @param position
     *            The position.
     * @param v
     *            The view.
     * @param event
     *            The event.
     */
    @Override
    protected void notifyItemClick(int position, View v, MotionEvent event) {
        // The tab listener is told after the inherited click handling has run.
        super.notifyItemClick(position, v, event);

        if (mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelected(position);
        }
    }

    /**
     * Get Transformation on children views
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (mShouldRepeat) {
            return super.getChildStaticTransformation(child, t);
        } else {
            // In non-repeat mode it reports a transformation without changing t, so children are
            // not restyled by the carousel.
            return true;
        }
    }

    /**
     *  Gets hit Rect of each item view.
     */
    protected Rect getChildHitRect(int childIndex) {
        Rect hitRect;
        if (mShouldRepeat) {
            hitRect = super.getChildHitRect(childIndex);
        } else {
            hitRect = new Rect();
            // Non-repeat children sit in fixed slots, so the child's own hit rect is used
            // directly.
            getChildAt(childIndex).getHitRect(hitRect);
        }
        return hitRect;
    }

    /**
     * Get the order of drawing
     */
    protected int getChildDrawingOrder(int childCount, int i) {
        if (mShouldRepeat) {
            return super.getChildDrawingOrder(childCount, i);
        } else {
            // Non-repeat children are drawn in plain index order.
            return i;
        }
    }

    /**
     * Scroll to certain view
     */
    @Override
    public boolean scrollToChild(View child, boolean animate) {
        if (mShouldRepeat) {
            return super.scrollToChild(child, animate);
        } else {
            if (child != null) {
                // The distance between the selector and the child's left edge. For example, a
                // selector at 100 and a child starting at 200 give a scroll of 100.
                int scrollDistance = child.getLeft() - mSelectorCurrentLocation;
                scrollUsingDistance(scrollDistance, animate);
                return true;
            }
        }

        // Reached only in non-repeat mode when the child is null.
        return false;
    }

    /**
     * Scroll to certain position, the position is in "page"
     */
    @Override
    public void scrollToPosition(float position, boolean animate) {
        if (mShouldRepeat) {
            super.scrollToPosition(position, animate);
        } else {
            int count = getItemCount();
            if (count == 0) {
                return;
            }
            // Converts a fractional page position into a pixel target. With 4 items and a width of
            // 400, position 1.5 gives 150, and the distance from the current selector offset is
            // applied without animation.
            int scrollTo = (int)(getContentWidth() * position / count);
            int scrollDistance = scrollTo - mSelectorCurrentLocation;
            scrollUsingDistance(scrollDistance, false);
        }
    }

    /**
     * Get distance to do when auto-center the item being selected
     */
    @Override
    protected int getDistanceOnScrollIntoSlots() {
        if (mShouldRepeat) {
            return super.getDistanceOnScrollIntoSlots();
        } else {
            // Snapping means moving the selector onto the left edge of the selected view; with no
            // selection no movement is needed.
            return (mSelectedView == null ? 0 :
                    (mSelectedView.getLeft() - mSelectorCurrentLocation));
        }
    }

    /**
     * Get distance to do when auto-center the item being selected
     */
    @Override
    protected int getDistanceOnScrollIntoSlots(float initialVelocity) {
        if (mShouldRepeat) {
            return super.getDistanceOnScrollIntoSlots(initialVelocity);
        } else {
            return (mSelectedView == null ? 0 :
                    (mSelectedView.getLeft() - mSelectorCurrentLocation));
        }
    }

    /**
     * Calculate distance for scrolling
     */
    @Override
    protected int getDistanceOnScrollSlots(int distance) {
        if (mShouldRepeat) {
            return super.getDistanceOnScrollSlots(distance);
        } else {
            int count = getItemCount();
            // Converts a count of slots into pixels. The slot width is truncated first, so a width
            // of 402 with 4 items gives 100 per slot and 2 slots give 200.
            return (count > 0 ? (distance * (getContentWidth() / count)) : 0);
        }
    }

    /**
     * Get position of certain view
     */
    @Override
    protected int getPositionOfChild(View v) {
        if (mShouldRepeat) {
            return super.getPositionOfChild(v);
        } else {
            int count = getItemCount();
            // The slot index comes from the view's left edge divided by the slot width; -1 when
            // there are no items.
            return (count > 0 ? (v.getLeft() / (getContentWidth() / count)) : -1);
        }
    }

    /**
     * Layout the items in non-repeat mode
     */
    private void layoutNonRepeat(int l, int t, int r, int b) {
        // Every current child is handed to recycle before the views are removed, so reuse can
        // return them while the list is rebuilt.
        int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            recycle(getChildAt(i));
        }

        // Clears the selected state on the old view before it is detached.
        if (mSelectedView != null) {
            mSelectedView.setSelected(false);
        }

        removeAllViewsInLayout();

        count = getItemCount();
        if (count > 0) {
            // Layout the items
            int contentW = r - getPaddingRight() - l - getPaddingLeft();
            int contentH = b - getPaddingBottom() - t - getPaddingTop();

            mLeftEdgePosition = 0;
            mRightEdgePosition = count - 1;

            // Each item gets an equal share of the content width; the leftover pixels from integer
            // division go to the last item.
            int w = (count > 0 ? (contentW / count) : 0);
            LogUtils.e("w = " + w);
            int h = 0;

            View v;
            for (int i = 0; i < count; i++) {
                View view = reuse();
                v = mAdapter.getView(i, view, this);
                if (v != null) {
                    if (v != view) {
                        recycle(view);
                    }
                    LayoutParams lp = (LayoutParams)v.getLayoutParams();
                    if (lp == null) {
                        lp = (LayoutParams)generateDefaultLayoutParams();
                        v.setLayoutParams(lp);
                    }

                    int childWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
                    int childHeightSpec;

                    // Chooses the child height: an explicit size is used exactly, MATCH_PARENT
                    // takes the content height, WRAP_CONTENT is measured up to the bar's measured
                    // height and then read back, and any other value gives 0.
                    if (lp.height >= 0) {
                        h = lp.height;
                        childHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
                    } else if (lp.height == LayoutParams.MATCH_PARENT) {
                        h = contentH;
                        childHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
                    } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                        childHeightSpec =
                                MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                                        MeasureSpec.AT_MOST);
                    } else {
                        h = 0;
                        childHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
                    }

                    v.measure(childWidthSpec, childHeightSpec);
                    if (lp.height == LayoutParams.WRAP_CONTENT) {
                        h = v.getMeasuredHeight();
                    }

                    int childL = i * w;
                    // The last item stretches to the full content width. For example, contentW 402
                    // with 4 items gives w = 100, so the last item spans 300 to 402.
                    int childR = (i < count - 1 ? ((i + 1) * w) : contentW);
                    // Children start at x = 0 and at the content top, matching the offsets that
                    // mSelectorCurrentLocation is measured from.
                    int childT = getContentTop();
                    int childB = childT + h;

                    LogUtils.e(v + ": " + childL + ", " + childT + ", " + childR + ", " + childB);
                    v.layout(childL, childT, childR, childB);
                    addViewInLayout(v, -1, lp);
                }
            }

            // When nothing was selected yet, the first tab becomes the selection.
            if (mSelectedPosition == -1) {
                mSelectedPosition = 0;
                mSelectedView = getChildAt(0);
            }

            // Snaps the selector onto the selected slot, so after a rebuild it sits exactly at
            // index times the slot width.
            mSelectorCurrentLocation = mSelectedPosition * w;
            mSelectedView = getChildAt(mSelectedPosition);
            mSelectedView.setSelected(true);

            invalidate();
        } else {
            // With no items, selection, edges and selector are all reset.
            mSelectedPosition = -1;
            mRightEdgePosition = -1;
            mLeftEdgePosition = -1;
            mSelectorCurrentLocation = 0;
            mSelectedView = null;

            invalidate();
        }
    }

    /**
     * Layout items when the items is being dragged.
     */
    @Override
    protected void layoutOnMotion(int changes) {
        if (mShouldRepeat) {
            super.layoutOnMotion(changes);
        } else {
            int contentW = getContentWidth();
            // Half an item width is added before wrapping so that the wrap is decided by the
            // item's centre. For example, with width 400 and 4 items, half is 50: offset 350 plus
            // 30 gives 430 % 400 = 30, so the offset becomes -20, which refreshSelection rounds to
            // tab 0. Offset 0 minus 80 gives -30, which becomes 370, so the offset is 320, which
            // rounds to tab 3.
            int halfItemWidth = contentW / (getItemCount() * 2);
            int temp = mSelectorCurrentLocation + changes + halfItemWidth;
            if (temp >= 0) {
                temp %= getContentWidth();
            } else {
                temp = contentW - ((-temp) % contentW);
            }
            mSelectorCurrentLocation = temp - halfItemWidth;

            refreshSelection();
            invalidate();
        }
    }

    /**
     * Do layout of each item view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mShouldRepeat) {
            super.onLayout(changed, l, t, r, b);
        } else {
            // Children are rebuilt only when the bounds changed or a rebuild was flagged, so drags
            // that only invalidate keep the existing views.
            mLayoutNeedInit |= changed;
            if (mLayoutNeedInit) {
                mLayoutNeedInit = false;
                layoutNonRepeat(l, t, r, b);
            }

            runLayoutPendingRunnables();
        }
    }

    /**
     * Dispatch draw call.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // The selector is drawn before super.dispatchDraw, so it appears behind the items.
        if (mSelector != null && mSelectedPosition != -1 && mSelectedView != null) {
            // The width is either the selected item's width or the drawable's intrinsic width; the
            // height is always intrinsic.
            int w = mScaleSelector ?
                    mSelectedView.getWidth() : mSelector.getIntrinsicWidth();
            int h = mSelector.getIntrinsicHeight();

            int l;
            if (mShouldRepeat) {
                // In repeat mode the selector stays centred in the content area while the items
                // move under it.
                l = (int)(getContentCenterX() - (w / 2f));
            } else {
                // In non-repeat mode the selector is centred within the slot at the current
                // offset. For example, offset 200, item width 100 and drawable width 60 give l =
                // 220.
                l = mSelectorCurrentLocation +
                        (int)((mSelectedView.getWidth() - w) / 2f);
            }
            int t = getContentTop();
            int r = l + w;
            int b = t + h;

            mSelector.setBounds(l, t, r, b);
            mSelector.draw(canvas);
        }

        super.dispatchDraw(canvas);
    }

    /**
     * On page scrolled.
     */
    @Override
    public void onPageScrolled(int position, int offset, int pageWidth) {
        // Ignores pager callbacks that the bar itself caused through onScrollUpdate or
        // onScrollEnd.
        if (!mIsActionFromTab) {
            mIsActionFromPager = true;
            // The page offset becomes a fractional position. For example, page 1 with offset 540
            // of 1080 gives 1.5.
            scrollToPosition(position + (float)(offset) / pageWidth, false);
            mIsActionFromPager = false;
        }
    }

    /**
     * On scroll update.
     */
    @Override
    public void onScrollUpdate(int dx) {
        if (!mIsActionFromPager && mViewPager != null) {
            mIsActionFromTab = true;
            // In repeat mode the scroll is dx times the negated column count. Otherwise bar pixels
            // are scaled to pager pixels: a pager width of 1080, 4 items, a bar width of 400 and
            // dx 10 give 1080 * 4 * 10 / 400 = 108; multiplying first keeps the precision.
            int scrollDistance = isRepeat() ?
                    -(int) getColumnCount() * dx : (int)(mViewPager.getWidth() * getItemCount() * dx / getWidth());
            mViewPager.scrollBy(scrollDistance, 0);
            mIsActionFromTab = false;
        }
    }

    /**
     * On scroll end.
     */
    @Override
    public void onScrollEnd() {
        if (!mIsActionFromPager && mViewPager != null) {
            mIsActionFromTab = true;
            // When a drag on the bar ends, the pager jumps without animation to the page the bar
            // selected.
            mViewPager.selectPage(getSelection(), false);
            mIsActionFromTab = false;
        }
    }

    /**
     * Focus next child
     */
    @Override
    protected boolean focusNextChild() {
        boolean result = false;
        if (mShouldRepeat) {
            result = super.focusNextChild();
        } else {
            // In non-repeat mode focus moves right only from an item before the last one.
            // Focusability moves with it, so only the newly focused child stays focusable.
            if (mFocusedView != null && mFocusedPosition < getItemCount() -1) {
                mFocusedPosition = calculatePosition(mFocusedPosition, 1);

                int currentFocusedChildIndex = indexOfChild(mFocusedView);
                if (currentFocusedChildIndex < getChildCount()-1) {
                    View oldFocusedView = mFocusedView;
                    mFocusedView = getChildAt(currentFocusedChildIndex + 1);
                    mFocusedView.setFocusable(true);
                    if (oldFocusedView != null) {
                        oldFocusedView.setFocusable(false);
                    }

                    resetAutoplay();
                    mFocusedView.requestFocus(FOCUS_RIGHT);
                }

                // Returns true once the position has advanced, even if there was no next child to
                // take focus.
                result = true;
            }
        }

        return result;
    }

    /**
     * Focus previous child
     */
    @Override
    protected boolean focusPreviousChild() {
        boolean result = false;
        if (mShouldRepeat) {
            result = super.focusPreviousChild();
        } else {
            // Mirror of focusNextChild: focus moves left only from a position above 0.
            if (mFocusedView != null && mFocusedPosition > 0) {
                mFocusedPosition = calculatePosition(mFocusedPosition, -1);

                int currentFocusedChildIndex = indexOfChild(mFocusedView);
                if (currentFocusedChildIndex > 0) {
                    View oldFocusedView = mFocusedView;
                    mFocusedView = getChildAt(currentFocusedChildIndex - 1);
                    mFocusedView.setFocusable(true);
                    if (oldFocusedView != null) {
                        oldFocusedView.setFocusable(false);
                    }

                    resetAutoplay();
                    mFocusedView.requestFocus(FOCUS_LEFT);
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Calculate next position of the item.
     */
    @Override
    protected int calculatePosition(int currentPosition, int offset) {
        if (mShouldRepeat) {
            return super.calculatePosition(currentPosition, offset);
        } else {
            int dest = currentPosition + offset;
            int itemCount = getItemCount();

            // Clamps the result to the range 0 to itemCount inclusive. For example, position 2
            // with offset 5 and 4 items gives 4, and position 0 with offset -1 gives 0.
            if (dest > itemCount) {
                dest = itemCount;
            } else if (dest < 0) {
                dest = 0;
            }
            return dest;
        }
    }
}
