/*
 * Horizontal tab strip that builds one child view per adapter item, lays the tabs side by side and
 * draws a selector drawable behind or over the current tab. In slide mode the selector's pixel
 * offset along the row, mSelectorLocation, is the central state. Drags, key presses, taps,
 * animations and the linked ViewPager's page scroll all change it, and onSelectorLocationChanged
 * turns it into a current tab, a horizontal scroll of the strip and a selection. In fling mode the
 * strip scrolls directly through scrollIfNeeded and FlingRunnable, and the selector is drawn at
 * the chosen tab's left edge. The ViewPager link runs both ways, and the mIsActionFromTab and
 * mIsActionFromPager flags stop an update from one side echoing back from the other.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;
import android.widget.TextView;

import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.ScrollRunnable;

/**
 * Registers itself as the pager's page scroll listener through setViewPager; its children come
 * only from the adapter during layout.
 */
public class PagerTabBar3 extends ViewGroup
        implements ViewPager.OnPageScrollListener {
    /**
     * Marks "no tab"; once the adapter has items, onLayout replaces it with 0.
     */
    public static final int POSITION_NONE = -1;
    public static final int SHOWING_TAB_COUNT_DEFAULT = 3;
    /**
     * With this value getShowingTabCount returns the item count, so every tab shares the width and
     * getScrollStartLocation returns Integer.MAX_VALUE, which keeps the strip at scroll 0.
     */
    public static final int SHOWING_TAB_COUNT_ALL = -1;
    /**
     * With this value each tab is measured AT_MOST the bar width and keeps its own measured width
     * instead of an equal share.
     */
    public static final int SHOWING_TAB_COUNT_WRAP = -2;
    /**
     * Used as the down-touch position when a touch hits no tab; clickChild then receives a null
     * view and does nothing.
     */
    private static final int INVALID_POINTER = -1;
    /**
     * Milliseconds from down to up within which a touch that stayed inside the slop counts as a
     * tap.
     */
    private static final int TAP_TIMEOUT = 600;

    /**
     * Squared so it can be compared with dx*dx + dy*dy without a square root; a slop of 8 gives
     * 64.
     */
    private int mTouchSlopSquare;

    /**
     * Number of tabs that share the content width, or SHOWING_TAB_COUNT_ALL or
     * SHOWING_TAB_COUNT_WRAP.
     */
    private int mShowingTabCount;

    /**
     * Holds the selection from before the last setSelection; clickChild compares against it to
     * detect a tap on the tab that was already selected.
     */
    private int mOldSelectedPosition = POSITION_NONE;
    private int mSelectedPosition = POSITION_NONE;

    private Drawable mSelector;
    /**
     * Tab that drawSelector paints at; in slide mode it is the tab nearest mSelectorLocation, so
     * during a drag it can differ from mSelectedPosition.
     */
    private int mCurrentPosition = POSITION_NONE;

    // View parenting
    private View mSelectedView;
    /**
     * Selector offset in pixels from the first tab's start; tab i starts at i * getTabWidth(), so
     * with 120-pixel tabs a location of 240 sits exactly on tab 2.
     */
    private int mSelectorLocation = 0;
    /**
     * Extra pixels added above and below the hit rectangles of the tabs and of this bar.
     */
    private int mTouchExpansionTop = 0;
    private int mTouchExpansionBottom = 0;
    private boolean mScaleSelector = true;
    /**
     * While true, location changes leave the selection alone, so an animation toward a chosen tab
     * does not select each tab it passes; touch down and pager scrolling clear it.
     */
    private boolean mHasDestination = false;
    private View mFocusedView;
    /**
     * Tab pressed by the last touch down or DPAD center press, and its index, clicked again on
     * release.
     */
    private View mDownTouchView;
    private int mDownTouchPosition;
    private int mFocusedPosition;
    /**
     * True until onLayout rebuilds the children from the adapter; resetLayout sets it again.
     */
    private boolean mLayoutNeedInit = true;

    private boolean mIsDragging = false;
    /**
     * Copies of the last motion event and of the down event that began the gesture; the down copy
     * supplies the tap slop origin and the touch duration.
     */
    private MotionEvent mLastMotionEvent = null;
    private MotionEvent mCurrentDownEvent = null;
    /**
     * Horizontal speed in pixels per millisecond between the last two motion events; it picks the
     * snap direction and gates the fling on release.
     */
    private float mVelocityX = 0;
    private boolean mScrollEnabled = true;
    private VelocityTracker mVelocityTracker;
    private int mMaximumVelocity, mMinimumVelocity;
    /**
     * Stays true until the finger moves farther than the touch slop from the down point.
     */
    private boolean mAlwaysInTapRegion;
    /**
     * True while a pager callback is handled, so notify methods do not push the change back to the
     * pager.
     */
    private boolean mIsActionFromPager = false;
    /**
     * True while this bar scrolls or selects the pager, so onPageScrolled ignores the resulting
     * callback.
     */
    private boolean mIsActionFromTab = false;
    private boolean mIsSelectorUnderItem = true;
    private boolean mSoundEnbaled = false;
    /**
     * When true, animated jumps of more than one tab skip the tabs in between; see
     * scrollToPosition.
     */
    private boolean mSkipScrollingTab = false;
    /**
     * Chooses between two models: false slides the selector and scrolls the strip to follow it,
     * true scrolls the strip directly and draws the selector at the current child's left.
     */
    private boolean mFlingEnbaled;
    /**
     * Multiplier applied to the tracked x velocity before the minimum-velocity check and the
     * fling.
     */
    private float mVelocityScale = 1.0f;
    
    // Startup
    private Adapter mAdapter;
    /**
     * Registered with the adapter while attached; any change or invalidation calls resetLayout,
     * which rebuilds every tab.
     */
    private AdapterDataSetObserver mDataSetObserver;
    private ViewPager mViewPager;
    
    // Listeners
    private FlingRunnable mFlingRunnable;
    private OnSelectorScrollListener mOnSelectorScrollListener;
    private OnCurrentTabClickListener mCurrentTabClickListener;
    private OnTabSelectListener mOnTabSelectListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Animates mSelectorLocation between two values: each update stores the location, then fling
     * mode scrolls the strip by the reported scroll value while slide mode recomputes tab, scroll
     * and selection.
     */
    private ScrollRunnable mScroller = new ScrollRunnable(this) {
        @Override
        public void onScrollUpdate(long dt, int scroll, int location, int startLoc, int endLoc,
                boolean end) {
            mSelectorLocation = location;
            if (mFlingEnbaled) {
                scrollIfNeeded(scroll);
            } else {
                onSelectorLocationChanged();
            }
            if (end) {
                if (!mFlingEnbaled) {
                    // Slide mode ends with scrollIntoSlots(true) so a location left between tabs
                    // is animated onto the nearest one; the end is then reported to listeners and
                    // the pager.
                    scrollIntoSlots(true);
                }
                notifySelectorScrollEnd();
            }
        }
    };

    /**
     * Called from clickChild for taps, DPAD center and fling-mode page changes, with the tab index
     * and its view.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View item);
    }

    /**
     * Lets a tab that is not itself a TextView expose the TextView whose last character
     * getFlingDelta measures.
     */
    public interface HalfTextView {
        public TextView getHalfTextView();
    }

    /**
     * onScrollUpdate is called only in slide mode with the selector location and nearest tab;
     * onScrollEnd follows selector animations and fling-mode scrollToPosition.
     */
    public interface OnSelectorScrollListener {
        void onScrollUpdate(int location, int position);

        void onScrollEnd();
    }

    /**
     * Fired when a click lands on the tab that was already selected.
     */
    public interface OnCurrentTabClickListener {
        void onCurrentTabClicked(int position);
    }

    /**
     * Fired by every setSelection call, including re-selecting the same index.
     */
    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }


    // Simple and required methods.
    public PagerTabBar3(Context context) {
        super(context);
        init();
    }

    public PagerTabBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public int getSelection() {
        return mSelectedPosition;
    }

    public View getSelectedView() {
        return mSelectedView;
    }

    public boolean isScrolling() {
        return mScroller.isScrolling();
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public int getShowingTabCount() {
        // SHOWING_TAB_COUNT_ALL maps to the item count; a plain count or SHOWING_TAB_COUNT_WRAP is
        // returned unchanged.
        return mShowingTabCount == SHOWING_TAB_COUNT_ALL ? getTotalTabCount() : mShowingTabCount;
    }

    public int getTotalTabCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /**
     * Right edge of the last child, or the bar width when the tabs end sooner; five 120-pixel tabs
     * with no padding in a 360-pixel bar give 600.
     */
    public int getTotalTabWidth() {
        int w = 0;
        if (getChildCount() > 0) {
            w = getChildAt(getChildCount() - 1).getRight();
        }

        return Math.max(getWidth(), w);
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    public boolean isSelectorUnderItem() {
        return mIsSelectorUnderItem;
    }

    public boolean isSkipScrollingTab() {
        return mSkipScrollingTab;
    }

    public void setAdapter(Adapter adapter) {
        // Detaches the observer from the outgoing adapter so its later changes no longer reset
        // this bar.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;

        if (mAdapter != null) {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }

        // need to be redone next layout
        // data has changed, require layout to correct the selected postion
        resetLayout();
    }

    /**
     * Takes effect on the next layout, which recreates every tab view.
     */
    public void setShowingTabCount(int showingTabCount) {
        mShowingTabCount = showingTabCount;

        // require layout to recalculate the tab width and fit selector
        resetLayout();
    }

    /**
     * Only hit testing uses these, through getChildHitRect and getHitRect; positive values grow
     * the touch area beyond the bar's top and bottom.
     */
    public void setTouchExpansion(int top, int bottom) {
        mTouchExpansionTop = top;
        mTouchExpansionBottom = bottom;
    }

    /**
     * A null drawable turns off selector drawing.
     */
    public void setSelector(Drawable d) {
        mSelector = d;
        invalidate();
    }

    /**
     * When true the selector takes the tab's width; otherwise it uses the drawable's intrinsic
     * width, centred on the tab in slide mode.
     */
    public void setScaleSelector(boolean scale) {
        mScaleSelector = scale;
    }

    /**
     * Gates slide-mode dragging and the fling or directional snap on release; taps still work and
     * fling-mode dragging in ACTION_MOVE ignores it.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        mScrollEnabled = scrollEnabled;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears the old pager's listener only if it still points at this bar, so a listener set
        // on it by other code is kept.
        if (mViewPager != null && mViewPager.getOnPageScrollListener() == this) {
            mViewPager.setOnPageScrollListener(null);
        }

        mViewPager = viewPager;

        if (mViewPager != null) {
            mViewPager.setOnPageScrollListener(this);
        }
    }

    public void setCurrentTabClickListener(OnCurrentTabClickListener listener) {
        mCurrentTabClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setOnTabSelectListener(OnTabSelectListener l) {
        mOnTabSelectListener = l;
    }

    public void setOnSelectorScrollListener(OnSelectorScrollListener l) {
        mOnSelectorScrollListener = l;
    }

    /**
     * Decides in dispatchDraw whether the selector is painted before or after the tabs.
     */
    public void setSelectorUnderItem(boolean b) {
        mIsSelectorUnderItem = b;
    }

    public void setSoundEnbaled(boolean soundEnbaled) {
        mSoundEnbaled = soundEnbaled;
    }

    public void setSkipScrollingTab(boolean skipScrollingTab) {
        mSkipScrollingTab = skipScrollingTab;
    }

    // Some useful rules and functions
    private void init() {
        mShowingTabCount = SHOWING_TAB_COUNT_DEFAULT;

        // Slop and fling velocities come scaled for the screen density.
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        final int touchSlop = vc.getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
        mMinimumVelocity = vc.getScaledMinimumFlingVelocity();
        mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * Equal share of the content width using integer division: a 360-pixel bar with 20 pixels
     * padding per side and 3 tabs gives 320 / 3 = 106.
     */
    protected int getTabWidth() {
        return getShowingTabCount() == 0 ? 0 : getContentWidth() / getShowingTabCount();
    }

    protected int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    protected int getContentLeft() {
        return getPaddingLeft();
    }

    protected int getContentRight() {
        return getWidth() - getPaddingRight();
    }

    protected int getContentTop() {
        return getPaddingTop();
    }

    protected int getContentBottom() {
        return getHeight() - getPaddingBottom();
    }

    protected float getContentCenterX() {
        return getContentLeft() + getContentWidth() / 2.0F;
    }

    protected float getContentCenterY() {
        return getContentTop() + getContentHeight() / 2.0F;
    }


    // Tab view add or get
    @Override
    public void addView(View child) {
        // Children are created and removed only inside onLayout through addViewInLayout and
        // removeAllViewsInLayout, so the public add and remove methods are blocked.
        throw new UnsupportedOperationException("addView(View) is not supported in ViewPager");
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported in ViewPager");
    }

    @Override
    public void addView(View child, LayoutParams params) {
        throw new UnsupportedOperationException(
                "addView(View, LayoutParams) is not supported in ViewPager");
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        throw new UnsupportedOperationException(
                "addView(View, int, LayoutParams) is not supported in ViewPager");
    }

    @Override
    public void removeView(View view) {
        throw new UnsupportedOperationException(
                "removeView(View) is not supported in ViewPager");
    }

    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException(
                "removeViewAt(int) is not supported in ViewPager");
    }

    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException(
                "removeAllViews() is not supported in ViewPager");
    }


    // Those funcitons are useful for scrolling and positioning the selector.
    public void resetLayout() {
        // onLayout sees the flag and rebuilds all tabs from the adapter.
        mLayoutNeedInit = true;
        requestLayout();
    }

    /**
     * Adds the offset and clamps the result to 0..child count; one child always gives 0 and none
     * gives POSITION_NONE. With 4 children, 3 + 1 gives 4 and 0 - 1 gives 0.
     */
    protected int calculatePosition(int position, int offset) {
        int result;
        int itemCount = getChildCount();
        if (itemCount == 0) {
            result = POSITION_NONE;
        } else if (itemCount == 1) {
            result = 0;
        } else {
            result = position + offset;

            if (result < 0) {
                result = 0;
            } else if (result > itemCount) {
                result = itemCount;
            }
        }

        return result;
    }

    public void selectTab(int position, final boolean animate) {
        // Before the first layout only the index is stored; onLayout later clamps it into range
        // and applies it.
        if (mLayoutNeedInit) {
            mCurrentPosition = position;
            mOldSelectedPosition = mSelectedPosition;
            mSelectedPosition = position;
        } else {
            // In fling mode the selector is drawn at the current child's left, so it moves at once
            // while the strip scrolls.
            if (mFlingEnbaled) {
                mCurrentPosition = position;
                invalidate();
            }
            // Marks a destination so the location updates on the way do not select intermediate
            // tabs.
            mHasDestination = true;
            setSelection(position);
            scrollToPosition(position, animate);
        }
    }

    /**
     * Shared click handling for touch taps, DPAD center and fling-mode page changes; a null view,
     * such as a touch between tabs, does nothing.
     */
    private void clickChild(int position, View childView) {
        mHasDestination = true;
        if (childView != null) {
            // Fling mode selects and moves the selector first, then scrolls; slide mode starts the
            // animation first and then selects, so the target is selected throughout.
            if (mFlingEnbaled) {
                setSelection(position);
                mSelectorLocation = childView.getLeft();
                mCurrentPosition = position;
                invalidate();
                scrollToChild(childView, true);
            } else {
                scrollToChild(childView, true);
                setSelection(position);
            }

            // After setSelection the old position holds the previous selection, so equality means
            // the clicked tab was already selected.
            if (position == mOldSelectedPosition) {
                notifyCurrentTabClicked(position);
            }

            // Not call this in other function, or notifyItemClick will be invoked
            // multiple times
            notifyItemClick(position, childView);
        }
    }

    // the first child offsets from the center and align to left, the last child
    // aligns to right.
    protected int getScrollStartLocation() {
        // Location below which the strip stays unscrolled, so the selector first crosses the left
        // half of the visible slots: 3 visible 120-pixel tabs give 120 * (3 - 1) / 2 = 120.
        return mShowingTabCount == SHOWING_TAB_COUNT_ALL ? Integer.MAX_VALUE
                : getTabWidth() * (getShowingTabCount() - 1) / 2;
    }

    protected int getScrollEndLocation() {
        // Location above which the strip stays fully scrolled: with 5 tabs and 3 visible, 120 * (5
        // - 2) = 360, and scroll is then capped at 360 - 120 = 240, showing tabs 2 to 4.
        return mShowingTabCount == SHOWING_TAB_COUNT_ALL ? Integer.MAX_VALUE
                : getTabWidth() * (getTotalTabCount() - (getShowingTabCount() + 1) / 2);
    }

    protected void scrollUsingDistance(final int distance, final boolean animate) {
        // Animated moves run from the current location to the target; a zero non-animated move
        // only re-applies scrollX and zeroes the vertical scroll; other moves jump the location at
        // once.
        if (animate) {
            mScroller.start(mSelectorLocation, mSelectorLocation + distance);
        } else if (distance == 0) {
            scrollTo(getScrollX(), 0);
        } else {
            mSelectorLocation += distance;

            if (mFlingEnbaled) {
                scrollIfNeeded(distance);
                invalidate();
            } else {
                onSelectorLocationChanged();
            }
        }
    }

    /**
     * Rounds the location to the nearest tab, never past the last: 190 with 120-pixel tabs is 1
     * remainder 70, and 70 >= 60 gives tab 2. Then scrollX = location - start, clamped to 0..end -
     * start; with start 120 and end 360, 60 gives 0, 240 gives 120 and 480 gives 240.
     */
    private void onSelectorLocationChanged() {
        int width = getTabWidth();
        // Before layout the tab width is zero, so the selector falls back to tab 0 and no division
        // happens.
        if (width == 0) {
            mCurrentPosition = 0;
        } else if (!mFlingEnbaled) {
            mCurrentPosition = mSelectorLocation / width;
            int remainder = mSelectorLocation % width;

            if (remainder >= (width >> 1)) {
                if (mCurrentPosition < getTotalTabCount() - 1) {
                    mCurrentPosition++;
                }
            }
        }

        // since contents are layouted by scrollable width(the size of all items)
        // we
        // must reset its scrollX value manually by location because we may not
        // want
        // to touch it
        final int startLoc = getScrollStartLocation();
        final int endLoc = getScrollEndLocation();
        if (mSelectorLocation < startLoc) {
            scrollTo(0, 0);
        } else if (mSelectorLocation > endLoc) {
            scrollTo(endLoc - startLoc, 0);
        } else {
            scrollTo(mSelectorLocation - startLoc, 0);
        }

        // change selected after scroll
        if (!mHasDestination) {
            setSelection(mCurrentPosition);
        }

        invalidate();

        if (!mFlingEnbaled) {
            notifySelectorScrollUpdate(mSelectorLocation, mCurrentPosition);
        }
    }

    /**
     * getChildAt returns null for an index out of range, so no view is marked selected then, but
     * the index is still stored and reported.
     */
    private void setSelection(int position) {
        // change selected state
        if (mSelectedView != null) {
            mSelectedView.setSelected(false);
            mSelectedView = null;
        }

        mOldSelectedPosition = mSelectedPosition;
        mSelectedPosition = position;

        // save last selected view
        mSelectedView = getChildAt(mSelectedPosition);
        if (mSelectedView != null) {
            mSelectedView.setSelected(true);
        }

        notifyTabSelected(mSelectedPosition);
    }

    protected boolean isInSlots() {
        return mSelectorLocation % getTabWidth() == 0;
    }

    /**
     * Snaps onto a tab boundary using the release speed: positive (finger moving right) rounds
     * down, negative rounds up, zero rounds to nearest, all kept within 0..(count - 1) * width. At
     * 190 with 120-pixel tabs, positive moves -70 to 120 and negative moves +50 to 240.
     */
    protected void scrollIntoSlots(float velocity, final boolean animate) {
        if (getChildCount() == 0) {
            return;
        }

        final int startLoc = 0;
        final int endLoc = (getTotalTabCount() - 1) * getTabWidth();
        final int tabWidth = getTabWidth();

        int offset = mSelectorLocation % tabWidth;
        int distance = 0;
        if (velocity > 0) {
            distance = Math.max(-offset, startLoc - mSelectorLocation);
        } else if (velocity < 0) {
            distance = Math.min(tabWidth - offset, endLoc - mSelectorLocation);
        } else if (offset >= (tabWidth >> 1)) {
            distance = Math.min(tabWidth - offset, endLoc - mSelectorLocation);
        } else {
            distance = Math.max(-offset, startLoc - mSelectorLocation);
        }

        scrollUsingDistance(distance, animate);
    }

    // This helper method is used to align its children at appropriate locations
    // if needed
    protected void scrollIntoSlots(final boolean animate) {
        // Rounds to the nearest tab boundary without a velocity; a zero tab width gives offset 0
        // so no modulo by zero happens.
        if (getChildCount() == 0) {
            return;
        }

        final int startLoc = 0;
        final int endLoc = (getTotalTabCount() - 1) * getTabWidth();
        final int tabWidth = getTabWidth();

        int offset = 0;
        if (tabWidth == 0) {
            offset = 0;
        } else {
            offset = mSelectorLocation % tabWidth;
        }

        int distance;
        if (offset >= (tabWidth >> 1)) {
            distance = Math.min(tabWidth - offset, endLoc - mSelectorLocation);
        } else {
            distance = Math.max(-offset, startLoc - mSelectorLocation);
        }

        scrollUsingDistance(distance, animate);
    }

    /**
     * Position may be fractional, such as 1.5 while the pager is halfway between pages.
     */
    protected void scrollToPosition(float position, final boolean animate) {
        // ensure that it's in the loop of [0, tabCount]
        final int tabWidth = getTabWidth();
        final int totalTabCount = getTotalTabCount();

        if (position > totalTabCount) {
            position = totalTabCount;
        } else if (position < 0) {
            position = 0;
        }

        // With skipping on and a jump of more than one tab, the selector is placed one tab short
        // without animation and only the last tab is animated: from 0 to 4 with 120-pixel tabs,
        // the location jumps to 360, then animates 120 to 480.
        if (isSkipScrollingTab() && animate
                && Math.abs(position - mSelectedPosition) > 1) {
            final int direction = position > mSelectedPosition ? 1 : -1;
            mSelectorLocation = (int) (position - direction) * tabWidth;

            // scroll the view immediately without affecting mCurrentPosition
            final int startLoc = getScrollStartLocation();
            final int endLoc = getScrollEndLocation();
            if (mSelectorLocation < startLoc) {
                scrollTo(0, 0);
            } else if (mSelectorLocation > endLoc) {
                scrollTo(endLoc - startLoc, 0);
            } else {
                scrollTo(mSelectorLocation - startLoc, 0);
            }
            invalidate();

            // scroll appropriate distance from wherever it is for animation
            scrollUsingDistance(direction * tabWidth, animate);
        } else {
            int distance = 0;
            // calculate the scroll distance for animation
            if (mFlingEnbaled) {
                distance = getFlingDelta((int) position);
                if (distance == 0 || !animate) {
                    notifySelectorScrollEnd();
                }
            } else {
                // In slide mode the target is tabWidth * position: position 1.5 with 120-pixel
                // tabs gives 180, minus the current location.
                distance = (int) (tabWidth * position) - mSelectorLocation;
            }
            // just scroll for distance in slot
            scrollUsingDistance(distance, animate);
        }
    }

    protected void scrollToChild(View child, final boolean animate) {
        if (child != null) {
            final int position = getPositionOfChild(child);
            scrollToPosition(position, animate);
        }
    }

    /**
     * Child bounds shifted by scrollX into this view's visible coordinates and grown by the
     * vertical touch expansion.
     */
    protected Rect getChildHitRect(int index) {
        Rect rect = null;

        View child = getChildAt(index);
        if (child != null) {
            rect = new Rect(child.getLeft() - getScrollX(), child.getTop() - mTouchExpansionTop, child
                    .getRight() - getScrollX(), child.getBottom() + mTouchExpansionBottom);
        }

        return rect;
    }

    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
        outRect.top -= mTouchExpansionTop;
        outRect.bottom += mTouchExpansionBottom;
    }

    protected View getTouchedView(int x, int y) {
        View result = null;

        final int count = getChildCount();
        // Walks the drawing order backwards so the topmost child wins; returns null when the point
        // lies in no tab.
        for (int i = count - 1; i >= 0; i--) {
            final int index = getChildDrawingOrder(count, i);
            final View child = getChildAt(index);
            final Rect hitRect = getChildHitRect(index);

            if (hitRect.contains(x, y)) {
                result = child;
                break;
            }
        }

        return result;
    }

    protected int getPositionOfChild(View child) {
        // The child index equals the adapter position because onLayout adds one child per item in
        // order.
        return indexOfChild(child);
    }

    protected void notifyItemClick(int position, View child) {
        // The click sound plays only when sound is enabled and a view was clicked.
        if (child != null && mSoundEnbaled) {
            child.playSoundEffect(SoundEffectConstants.CLICK);
        }

        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position, child);
        }
    }

    private void notifySelectorScrollUpdate(final int location, final int position) {
        // Pushes the selector to the pager unless the pager caused this change, scaling pixels:
        // page width 1080, location 180 and 120-pixel tabs give scrollX 1620, halfway between
        // pages 1 and 2. mIsActionFromTab is held during the scrollTo so onPageScrolled ignores
        // the echo.
        if (!mIsActionFromPager && mViewPager != null) {
            mViewPager.doAfterLayout(new Runnable() {
                @Override
                public void run() {
                    mIsActionFromTab = true;
                    int pagerScrollX = mViewPager.getPageWidth() * location
                            / getTabWidth();
                    mViewPager.scrollTo(pagerScrollX, 0);
                    mIsActionFromTab = false;
                }
            });
        }

        if (mOnSelectorScrollListener != null) {
            mOnSelectorScrollListener.onScrollUpdate(location, position);
        }
    }

    private void notifySelectorScrollEnd() {
        // At scroll end the pager jumps to the selected page without animation, flagged so its
        // callback does not move the bar again.
        if (!mIsActionFromPager && mViewPager != null) {
            mIsActionFromTab = true;
            mViewPager.selectPage(getSelection(), false);
            mIsActionFromTab = false;
        }

        if (mOnSelectorScrollListener != null) {
            mOnSelectorScrollListener.onScrollEnd();
        }
    }

    private void notifyCurrentTabClicked(int position) {
        if (mCurrentTabClickListener != null) {
            mCurrentTabClickListener.onCurrentTabClicked(position);
        }
    }

    private void notifyTabSelected(int position) {
        if (mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelected(position);
        }
    }

    // removes the pressed state from all children and from this view
    private void dispatchUnpress() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).setPressed(false);
        }

        setPressed(false);
    }

    /**
     * Only one child is focusable at a time: the previous one loses focusability before the new
     * one gains it and requests focus; null clears tracking with position -1.
     */
    protected void focusChild(View v, int direction) {
        if (mFocusedView != null) {
            mFocusedView.setFocusable(false);
        }

        if (v != null) {
            mFocusedView = v;
            mFocusedView.setFocusable(true);
            mFocusedPosition = getPositionOfChild(mFocusedView);
            mFocusedView.requestFocus(direction);
        } else {
            mFocusedView = null;
            mFocusedPosition = -1;

        }

        LogUtils.d("Focus " + mFocusedPosition);
    }

    /**
     * Moves focus one tab right and, if that tab's right edge is past the visible content edge,
     * selects it and animates there. At the last tab it drops focus and returns false, reporting
     * the key as unhandled.
     */
    protected boolean focusNextChild() {
        boolean hasChild = false;

        if (mFocusedView != null) {
            // check whether next child of the focused one exists
            if (mFocusedPosition < getChildCount() - 1) {
                // get the next pos position of focused view(a run-time child)
                mFocusedPosition = calculatePosition(mFocusedPosition, 1);

                // the current index in the view hierachy
                int index = indexOfChild(mFocusedView);
                if (index < getChildCount() - 1) {
                    // change attributes and pass focus
                    View oldFocusedView = mFocusedView;
                    mFocusedView = getChildAt(index + 1);
                    mFocusedView.setFocusable(true);
                    oldFocusedView.setFocusable(false);
                    mFocusedView.requestFocus(FOCUS_RIGHT);

                    // Right edge minus scrollX gives the tab's on-screen x.
                    if (mFocusedView.getRight() - getScrollX() > getContentRight()) {
                        selectTab(mFocusedPosition, true);
                    }
                }
                hasChild = true;
            } else {
                mFocusedView.setFocusable(false);
                mFocusedView = null;
            }
        }

        return hasChild;
    }

    /**
     * Mirror of focusNextChild for DPAD left, selecting the tab when its left edge is before the
     * visible content edge.
     */
    protected boolean focusPreviousChild() {
        boolean hasChild = false;

        if (mFocusedView != null) {
            // check whether previous child of the focused one exists
            if (mFocusedPosition > 0) {
                // get the next pre position of focused view(a run-time child)
                mFocusedPosition = calculatePosition(mFocusedPosition, -1);

                // the current index in the view hierachy
                int index = indexOfChild(mFocusedView);
                if (index > 0) {
                    // change attributes and pass focus
                    View oldFocusedView = mFocusedView;
                    mFocusedView = getChildAt(index - 1);
                    mFocusedView.setFocusable(true);
                    oldFocusedView.setFocusable(false);
                    mFocusedView.requestFocus(FOCUS_LEFT);

                    if (mFocusedView.getLeft() - getScrollX() < getContentLeft()) {
                        selectTab(mFocusedPosition, true);
                    }
                }
                hasChild = true;
            } else {
                mFocusedView.setFocusable(false);
                mFocusedView = null;
            }
        }

        return hasChild;
    }


    // Some useful system methods.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // register data observer to track all updates for its data set
        if (mAdapter != null && mDataSetObserver == null) {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // unregister data observer to deal with leak issues
        if (mAdapter != null && mDataSetObserver != null) {
            // Unregistered on detach so the adapter holds no observer that references this view.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Keeps the previously focused tab if any part of it is on screen; otherwise focus goes to
        // the selected tab.
        if (gainFocus && getChildCount() > 0) {
            if (mFocusedView != null
                    && mFocusedView.getLeft() - getScrollX() < getContentRight()
                    && mFocusedView.getRight() - getScrollX() > getContentLeft()) {
                focusChild(mFocusedView, direction);
            } else {
                focusChild(mSelectedView, direction);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // DPAD center returns true on both down and up; left and right return whether focus moved
        // inside the bar.
        boolean focusMoved = true;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
                if (mSoundEnbaled) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
                }
                focusMoved = focusNextChild();
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
                if (mSoundEnbaled) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
                }
                focusMoved = focusPreviousChild();
            } else if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
                // Center down presses the focused tab and stops any selector animation; the click
                // happens on key up.
                if (mFocusedView != null) {
                    mScroller.stop();
                    mDownTouchView = mFocusedView;
                    mDownTouchPosition = getPositionOfChild(mDownTouchView);
                    mDownTouchView.setPressed(true);
                }
            } else if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
                focusMoved = super.dispatchKeyEvent(event);
            } else if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
                focusMoved = super.dispatchKeyEvent(event);
            } else {
                focusMoved = super.dispatchKeyEvent(event);
            }
        } else if (KeyEvent.ACTION_UP == event.getAction()) {
            if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
                if (mDownTouchView != null) {
                    mDownTouchView.setPressed(false);
                    clickChild(mDownTouchPosition, mDownTouchView);
                }
            } else {
                focusMoved = super.dispatchKeyEvent(event);
            }
        } else {
            focusMoved = super.dispatchKeyEvent(event);
        }

        return focusMoved;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes become this bar's size whatever the spec modes, and existing tabs get
        // exact equal widths; WRAP tabs and an empty bar are left to onLayout.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);

        if (getChildCount() <= 0 || mShowingTabCount == SHOWING_TAB_COUNT_WRAP
                ) {
            return;
        }

        // calculate sub view size
        final int childWidth = getShowingTabCount() == 0 ? 0
                : (widthSize - getPaddingLeft() - getPaddingRight()) / getShowingTabCount();
        final int childHeight = heightSize - getPaddingTop() - getPaddingBottom();

        final int count = getChildCount();
        View child = null;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);

            int childWidthMeasureSpec = MeasureSpec
                    .makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight,
                    MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Full rebuild: stop animation, drop children, clamp stored indices to 0..count - 1 with
        // POSITION_NONE becoming 0, create each tab from the adapter, lay them left to right, then
        // reapply the selection and jump the selector there.
        if (mLayoutNeedInit) {
            mLayoutNeedInit = false;
            mScroller.stop();

            removeAllViewsInLayout();

            if (mAdapter != null && mAdapter.getCount() > 0) {
                if (mCurrentPosition >= mAdapter.getCount()) {
                    mCurrentPosition = mAdapter.getCount() - 1;
                }
                if (mCurrentPosition == POSITION_NONE) {
                    mCurrentPosition = 0;
                }

                if (mOldSelectedPosition == POSITION_NONE) {
                    mOldSelectedPosition = 0;
                }

                if (mSelectedPosition >= mAdapter.getCount()) {
                    mSelectedPosition = mAdapter.getCount() - 1;
                }
                if (mSelectedPosition == POSITION_NONE) {
                    mSelectedPosition = 0;
                }

                // calculate sub view size
                final int childWidth = getShowingTabCount() == 0 ? 0
                        : (r - l - getPaddingLeft() - getPaddingRight()) / getShowingTabCount();
                final int childHeight = b - t - getPaddingTop() - getPaddingBottom();

                int childLeft = getPaddingLeft();
                int childTop = getPaddingTop();
                int childRight = childLeft + childWidth;
                int childBottom = childTop + childHeight;

                final int count = mAdapter.getCount();
                View child = null;
                for (int i = 0; i < count; i++) {
                    // A null convert view is passed, so every rebuild creates new views.
                    child = mAdapter.getView(i, null, this);

                    // can not proceed if child's value is null
                    if (child == null) {
                        LogUtils.e("getView should not return null!");
                        // Returning here leaves later tabs uncreated and skips reapplying the
                        // selection.
                        return;
                    }

                    // Params are forced to FILL_PARENT; the actual size comes from the explicit
                    // measure specs below.
                    LayoutParams params = child.getLayoutParams();
                    if (params == null) {
                        params = new LayoutParams(LayoutParams.FILL_PARENT,
                                LayoutParams.FILL_PARENT);
                    } else {
                        params.width = LayoutParams.FILL_PARENT;
                        params.height = LayoutParams.FILL_PARENT;
                    }

                    addViewInLayout(child, -1, params);

                    int childWidthMeasureSpec;
                    if (mShowingTabCount == SHOWING_TAB_COUNT_WRAP) {
                        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                                getMeasuredWidth(), MeasureSpec.AT_MOST);
                    } else {
                        childWidthMeasureSpec = MeasureSpec
                                .makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                    }
                    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight,
                            MeasureSpec.EXACTLY);
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

                    if (mShowingTabCount == SHOWING_TAB_COUNT_WRAP) {
                        childRight = childLeft + child.getMeasuredWidth();
                    } else {
                        childRight = childLeft + childWidth;
                    }
                    child.layout(childLeft, childTop, childRight, childBottom);

                    // Each tab starts at the previous tab's right edge, so tabs have no gaps.
                    childLeft = childRight;
                }

                // Set so the location update in scrollToPosition keeps the selection just applied.
                mHasDestination = true;
                // reset right selection position
                setSelection(mSelectedPosition);
                // reset scrolling position
                scrollToPosition(mSelectedPosition, false);
            }
        } else {
            layoutChildren(changed, l, t, r, b);
        }
    }

    /**
     * Layout without recreating tabs: when bounds changed, every tab is measured and placed again
     * as in onLayout and the selector jumps back to the selection; otherwise each child keeps its
     * bounds.
     */
    protected void layoutChildren(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            // calculate sub view size
            final int childWidth = getShowingTabCount() == 0 ? 0
                    : (r - l - getPaddingLeft() - getPaddingRight()) / getShowingTabCount();
            final int childHeight = b - t - getPaddingTop() - getPaddingBottom();

            int childLeft = getPaddingLeft();
            int childTop = getPaddingTop();
            int childRight = childLeft + childWidth;
            int childBottom = childTop + childHeight;

            final int count = getChildCount();
            View child = null;
            for (int i = 0; i < count; i++) {
                child = getChildAt(i);

                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                } else {
                    params.width = LayoutParams.FILL_PARENT;
                    params.height = LayoutParams.FILL_PARENT;
                }
                
                int childWidthMeasureSpec = mShowingTabCount == SHOWING_TAB_COUNT_WRAP
                        ? MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST)
                        : MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

                if (mShowingTabCount == SHOWING_TAB_COUNT_WRAP) {
                    childRight = childLeft + child.getMeasuredWidth();
                }
                child.layout(childLeft, childTop, childRight, childBottom);

                childLeft = childRight;
                // Default right edge for the next tab; in WRAP mode it is replaced by the measured
                // width.
                childRight = childLeft + childWidth;
            }

            mHasDestination = true;
            // reset scrolling position
            scrollToPosition(mSelectedPosition, false);
        } else {
            View child = null;
            // ensure all child view's positions are correct
            for (int i = 0; i < getChildCount(); i++) {
                child = getChildAt(i);
                child.layout(child.getLeft(), child.getTop(), child.getRight(),
                        child.getBottom());
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (mIsSelectorUnderItem) {
            drawSelector(canvas);
            super.dispatchDraw(canvas);
        } else {
            super.dispatchDraw(canvas);
            drawSelector(canvas);
        }
    }

    private void drawSelector(Canvas canvas) {
        // Horizontal bounds: fling mode uses the child's left; slide mode adds half the spare
        // width to the location, so a 120-pixel tab, 40-pixel intrinsic width and location 240
        // give 280 to 320. Height spans the content area.
        final View selectedView = getChildAt(mCurrentPosition);
        if (mSelector != null && mCurrentPosition != POSITION_NONE
                && selectedView != null) {
            final int w = mScaleSelector ? selectedView.getWidth() : mSelector
                    .getIntrinsicWidth();
            final int h = getContentHeight();
            
            final int l = mFlingEnbaled ? selectedView.getLeft() : (mSelectorLocation + (int) ((selectedView.getWidth() - w) / 2.0f));
            final int t = getContentTop();
            final int r = l + w;
            final int b = t + h;

            mSelector.setBounds(l, t, r, b);
            mSelector.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }

        // The tracker is obtained on down and recycled on up or cancel, so each gesture must begin
        // with a down.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            initOrResetVelocityTracker();
        }
        mVelocityTracker.addMovement(ev);

        final float x = ev.getX();
        final float y = ev.getY();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any fling and selector animation and clears the destination, so a
            // drag selects the nearest tab.
            if (mFlingRunnable != null) {
                mFlingRunnable.endFling();
            }
            mLastMotionEvent = MotionEvent.obtain(ev);
            mCurrentDownEvent = mLastMotionEvent;
            mAlwaysInTapRegion = true;
            mIsDragging = true;
            mScroller.stop();
            mHasDestination = false;
            mVelocityX = 0;

            // A touch between tabs gives null and the INVALID_POINTER position.
            mDownTouchView = getTouchedView((int) ev.getX(), (int) ev.getY());
            if (mDownTouchView != null) {
                mDownTouchPosition = getPositionOfChild(mDownTouchView);
                mDownTouchView.setPressed(true);
            } else {
                mDownTouchPosition = INVALID_POINTER;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // calculate offset and velocity
            float offsetX = 0;
            if (mLastMotionEvent != null) {
                offsetX = x - mLastMotionEvent.getX();
                // Pixels per millisecond between consecutive events: 6 pixels in 16 ms gives
                // 0.375.
                mVelocityX = offsetX / (ev.getEventTime() - mLastMotionEvent.getEventTime());
            } else {
                mVelocityX = 0;
            }
            mLastMotionEvent = MotionEvent.obtain(ev);

            if (mAlwaysInTapRegion) {
                final int deltaX = (int) (x - mCurrentDownEvent.getX());
                final int deltaY = (int) (y - mCurrentDownEvent.getY());
                int distance = (deltaX * deltaX) + (deltaY * deltaY);

                if (distance > mTouchSlopSquare) {
                    mAlwaysInTapRegion = false;
                }
            }

            if (mFlingEnbaled) {
                // Fling mode scrolls the strip opposite to the finger's offset: a 10-pixel move
                // right scrolls by -10, clamped at both ends.
                scrollIfNeeded(-(int) offsetX);
            } else if (mScrollEnabled) {
                // calculate the offsetX(moved distance)
                if (offsetX > 0) {
                    offsetX = Math.min(offsetX, mSelectorLocation);
                } else if (offsetX < 0) {
                    offsetX = Math.max(offsetX, mSelectorLocation - (getChildCount() - 1)
                            * getTabWidth());
                }

                mSelectorLocation = (int) (mSelectorLocation - offsetX);
                onSelectorLocationChanged();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            long deltaTime;
            if (mLastMotionEvent != null) {
                // Time since the last move; after a pause of 500 ms or more the release is not
                // treated as a swipe.
                deltaTime = ev.getEventTime() - mLastMotionEvent.getEventTime();
                mLastMotionEvent = null;
            } else {
                deltaTime = Long.MAX_VALUE;
            }

            mIsDragging = false;

            final long touchTime = ev.getEventTime() - mCurrentDownEvent.getDownTime();
            // Tap: never left the slop and lifted within TAP_TIMEOUT.
            if (mAlwaysInTapRegion && touchTime < TAP_TIMEOUT) {
                clickChild(mDownTouchPosition, mDownTouchView);
            } else if (mScrollEnabled && deltaTime < 500 && Math.abs(mVelocityX) > 0.2f) {
                if (mFlingEnbaled) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per second, capped at the system maximum and scaled; a
                    // fling starts only above the system minimum.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    float xVelocity = velocityTracker.getXVelocity();
                    xVelocity = xVelocity * mVelocityScale;
                    if (Math.abs(xVelocity) > mMinimumVelocity) {
                        if (mFlingRunnable == null) {
                            mFlingRunnable = new FlingRunnable();
                        } else {
                            mFlingRunnable.endFling();
                        }
                        mFlingRunnable.start((int) xVelocity);
                    }
                } else {
                    if (!mFlingEnbaled) {
                        // Slide mode snaps one way, following the swipe direction.
                        scrollIntoSlots(mVelocityX, true);
                    }
                }
            } else {
                if (!mFlingEnbaled) {
                    // Uses the last measured speed; a zero speed rounds to the nearest tab.
                    scrollIntoSlots(mVelocityX, true);
                }
            }

            mVelocityX = 0;
            recycleVelocityTracker();
            dispatchUnpress();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mLastMotionEvent = null;
            mIsDragging = false;

            // Cancel snaps to the nearest slot without using the speed.
            scrollIntoSlots(true);

            mVelocityX = 0;
            recycleVelocityTracker();
            dispatchUnpress();
        }

        // Always consumed, so the bar receives the rest of the gesture.
        return true;
    }

    // Follows the pager's scrolling.
    @Override
    public void onPageScrolled(int position, int positionOffsetPixels, int pageWidth) {
        // Slide mode follows the pager continuously: page 1 with 540 of 1080 pixels gives position
        // 1.5. Fling mode reacts only when the page index differs from the current tab, and treats
        // it as a click on that tab, firing the click listeners.
        if (!mIsActionFromTab) {
            mIsActionFromPager = true;

            mHasDestination = false;
            if (mFlingEnbaled) {
                if (mCurrentPosition != position) {
                    clickChild(position, getChildAt(position));
                }
            } else {
                scrollToPosition(position + (float) positionOffsetPixels
                        / pageWidth, false);
            }

            mIsActionFromPager = false;
        }
    }


    /**
     * Scroll distance that brings the tab at position to the visible left edge, less half the
     * previous tab's last character and the gap to its right, so that sliver stays visible. If the
     * tabs from there on are narrower than the bar, it shrinks so the strip ends at the right
     * edge: left 480 at scroll 0 with 300 pixels of tabs in a 360 bar gives 420.
     */
    private int getFlingDelta(int position) {
        View selected = getChildAt(position);
        int offsetX = selected.getLeft() - getScrollX();
        int preTextHalfWidth = 0;
        View preView;

        if (position > 0) {

            preView = getChildAt(position - 1);
            TextView preTextView = null;
            if (preView instanceof TextView) {
                preTextView = (TextView) preView;
            } else if (preView instanceof HalfTextView) {
                preTextView = ((HalfTextView) preView).getHalfTextView();
            }
            
            if (preTextView != null && preTextView.getText().length() > 0) {
                CharSequence str = preTextView.getText().subSequence(preTextView.getText().length() - 1,
                        preTextView.getText().length());
                preTextHalfWidth = (int) (Layout.getDesiredWidth(str, preTextView.getPaint()) / 2);

                Rect outRect = new Rect();
                preTextView.getDrawingRect(outRect);
                // Compute the bounds of the text view relative to this group
                this.offsetDescendantRectToMyCoords(preTextView, outRect);
                // Adds the gap between the previous tab's right edge and its text view's right
                // edge, plus the text view's right padding.
                preTextHalfWidth += preView.getRight() - outRect.right + preTextView.getPaddingRight();
            }
            offsetX = offsetX - preTextHalfWidth;
        }

        int stretchedWidth = preTextHalfWidth;
        // Sums the widths from the target tab to the last, starting from the sliver width.
        for (int pos = position; pos < getChildCount(); pos++) {
            View v = getChildAt(pos);
            int childWidth = v.getWidth();

            stretchedWidth = stretchedWidth + childWidth;
        }

        if (stretchedWidth < getWidth()) {
            offsetX = offsetX - (getWidth() - stretchedWidth);
        }
        return offsetX;
    }

    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        // Returns the tracker to the platform pool; a new one is obtained on the next down.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Scrolls by offsetX, clamped so scrollX stays within [0, last child's right - width]. Returns
     * false when clamping happened, meaning an edge was reached, or when there are no children.
     */
    private boolean scrollIfNeeded(int offsetX) {
        boolean b = true;
        if (getChildCount() == 0) {
            return false;
        }
        int lastRightX = getChildAt(getChildCount() - 1).getRight();
        if (offsetX < 0 && getScrollX() + offsetX < 0) {
            offsetX = -getScrollX();
            b = false;
        } else if (offsetX > 0 && getWidth() + getScrollX() + offsetX > lastRightX) {
            offsetX = lastRightX - getScrollX() - getWidth();
            b = false;
        }
        scrollBy(offsetX, 0);
        return b;
    }

    public boolean isFlingEnbaled() {
        return mFlingEnbaled;
    }

    public void setFlingEnbaled(boolean enbaled) {
        this.mFlingEnbaled = enbaled;
    }

    /**
     * Fling-mode inertia: a Scroller yields a position each frame and the change since the
     * previous frame scrolls the strip through scrollIfNeeded until the Scroller finishes or an
     * edge is hit.
     */
    private class FlingRunnable implements Runnable {
        private final Scroller mScroller;
        private int mLastFlingX;
        FlingRunnable() {
            mScroller = new Scroller(getContext());
        }

        void start(int velocityX) {
            // Starts at 0 for positive speeds and Integer.MAX_VALUE for negative ones, so the
            // Scroller's 0..MAX range leaves room either way; delta = last - x is negative for a
            // rightward fling, lowering scrollX.
            mLastFlingX = velocityX < 0 ? Integer.MAX_VALUE : 0;
            mScroller.fling(mLastFlingX, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0,
                    Integer.MAX_VALUE);
            post(this);
        }

        void endFling() {
            // Stops the Scroller and drops any queued frame.
            mScroller.forceFinished(true);
            removeCallbacks(this);
            mScroller.abortAnimation();
        }

        @Override
        public void run() {
            if (getTotalTabCount() == 0) {
                endFling();
                return;
            }
            // Removed before posting again so at most one frame is queued.
            removeCallbacks(this);
            final Scroller scroller = mScroller;
            boolean more = scroller.computeScrollOffset();
            final int x = scroller.getCurrX();
            int delta = mLastFlingX - x;
            // scrollIfNeeded runs on every frame; the loop ends when the Scroller is done or the
            // strip reaches an end.
            if (more &= scrollIfNeeded(delta)) {
                mLastFlingX = x;
                post(this);
            } else {
                endFling();
            }
        }
    }

    /**
     * Any change or invalidation of the adapter data leads to a full rebuild on the next layout.
     */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            resetLayout();
        }

        @Override
        public void onInvalidated() {
            resetLayout();
        }
    }
}
