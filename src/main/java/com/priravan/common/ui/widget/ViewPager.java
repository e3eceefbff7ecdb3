/*
 * Shows adapter-built pages side by side in a horizontal strip, one content width apart, and pages
 * through them by moving the view's horizontal scroll offset. A layout pass flagged by setAdapter
 * or resetLayout rebuilds every child from the adapter, restores the selected page and runs work
 * queued through doAfterLayout. Drags scroll directly in onTouchEvent; on release scrollIntoSlots
 * snaps to a page boundary, animating through mScroller, whose updates call back into scrollTo. In
 * repeatable mode scrollTo keeps the offset inside the strip by moving the end child to the other
 * end and tracking which adapter position sits at child index 0, and onScrollChanged turns each
 * offset into the current position and listener callbacks. A selectPage call sets a destination
 * that stops scroll-driven selection changes until the next touch down.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.common.widget.ScrollRunnable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A view that is like ViewPager of android support v4 package. Pages are
 * created from an {@link Adapter} and laid out side by side horizontally.
 */
public class ViewPager extends ViewGroup {
	/**
	 * onPageSelected comes from selectPage, from each layout rebuild, and from scroll-driven
	 * position changes while no destination is set; onPageDocked is only reported when the docked
	 * position differs from the last one reported.
	 */
	public interface OnPageChangeListener {
		/**
		 * This method will be invoked when a new page become selected.
		 *
		 * @param position
		 *            Position index of the new selected page.
		 */
		public void onPageSelected(int position);

		/**
		 * This method will be invoked when a page stop scrolling.
		 *
		 * @param position
		 *            Position index of the docked page.
		 * @param isDragging
		 *            Whether the user is still dragging.
		 */
		public void onPageDocked(int position, boolean isDragging);
	}

	/**
	 * Called from onScrollChanged after every scroll change, with mCurrentPosition and the offset
	 * computed there, so the offset stays within about half a page either way.
	 */
	public interface OnPageScrollListener {
		/**
		 * This method will be invoked when the current page is scrolled,
		 * either as part of a programmatically initiated smooth scroll or a
		 * user initiated touch scroll.
		 *
		 * @param position
		 *            Position index of the page nearest to the content left.
		 * @param positionOffset
		 *            Offset in pixels from the page at position, negative
		 *            when the page is right of the content left.
		 * @param pageWidth
		 *            Width in pixels
		 */
		public void onPageScrolled(int position, int positionOffset, int pageWidth);
	}

	/**
	 * Marker for "no position" in every position field, and the result of calculatePosition when
	 * there are no children.
	 */
	public static final int POSITION_NONE = -1;
    /**
     * Only the initial capacity of mPages; the list grows to the adapter count.
     */
    private static final int DEFAULT_PAGE_COUNT = 5;

	/**
	 * Read only when pages are built or re-laid in onLayout; setting it alone creates no views.
	 */
	private Adapter mAdapter;
	private OnPageScrollListener mOnPageScrollListener;
	private OnPageChangeListener mOnPageChangeListener;
	/**
	 * Created lazily by setShowEdge; edge glows are only drawn while mShowEdge is true and
	 * mLeftEdge is set.
	 */
	private EdgeEffect mLeftEdge;
	private EdgeEffect mRightEdge;
	/**
	 * Pages in adapter order, indexed by adapter position, unlike the child order, which rotates
	 * in repeatable mode; set to null by release.
	 */
	private List<View> mPages;
	private boolean mShowEdge = false;
	/**
	 * Adapter position of the child at index 0; scrollTo advances or rewinds it on each rotation,
	 * and onLayout resets it to 0.
	 */
	private int mPositionOfFirstChild = POSITION_NONE;
	/**
	 * Page nearest the content left, derived from the scroll offset in onScrollChanged.
	 */
	private int mCurrentPosition = POSITION_NONE;
	/**
	 * Follows mCurrentPosition while mHasDestination is false; otherwise keeps the value passed to
	 * selectPage.
	 */
	private int mSelectedPosition = POSITION_NONE;
	/**
	 * Last position reported to onPageDocked, so docking on the same page again is silent; reset
	 * by each layout rebuild.
	 */
	private int mLastDockedPosition = POSITION_NONE;
	private boolean mRepeatable = true;
	/**
	 * While true, the next onLayout rebuilds all children from the adapter and doAfterLayout
	 * queues its work instead of running it.
	 */
	private boolean mLayoutNeedInit = true;
	private boolean mAnimationEnabled = true;
	/**
	 * Set by selectPage and cleared on touch down; while set, scroll movement updates
	 * mCurrentPosition but not mSelectedPosition.
	 */
	private boolean mHasDestination = false;
	private boolean mIsDragging = false;
	/**
	 * Set when scrollTo really moves the offset and cleared once onScrollChanged finds the view
	 * docked with the scroller idle; it only blocks a rebuild when isTabSelectDraggingLayout
	 * returns true.
	 */
	private boolean mIsTabSelectDragging = false;
	/**
	 * Private copy of the previous touch event, source of the move distance and elapsed time;
	 * recycled before each replacement.
	 */
	private MotionEvent mLastMotionEvent = null;
	/**
	 * Horizontal finger speed in pixels per millisecond, positive when the finger moves right.
	 */
	private float mVelocityX = 0;
	private List<Runnable> mPendingRunnablesAfterLayout = new LinkedList<Runnable>();

	/**
	 * setWillNotDraw(false) makes the framework call the draw override, which paints the edge
	 * glows.
	 */
	public ViewPager(Context c) {
		super(c);
		init();
		setWillNotDraw(false);
	}

	public ViewPager(Context c, AttributeSet attrs) {
		super(c, attrs);
		init();
		setWillNotDraw(false);
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public int getSelection() {
		return mSelectedPosition;
	}

	public boolean isAnimationEnabled() {
		return mAnimationEnabled;
	}

	public OnPageScrollListener getOnPageScrollListener() {
		return mOnPageScrollListener;
	}

	public OnPageChangeListener getOnPageChangeListener() {
		return mOnPageChangeListener;
	}

	/**
	 * Reports only the animated scroller, not a finger drag; see isDragging for that.
	 */
	public boolean isScrolling() {
		return mScroller.isScrolling();
	}

	public boolean isDragging() {
		return mIsDragging;
	}

	public boolean isRepeatable() {
		return mRepeatable;
	}

	public boolean iShowEdge() {
		return mShowEdge;
	}

	/**
	 * Indexes mPages by the selected adapter position, so the result does not depend on how
	 * children are rotated; null when nothing is selected or the position is out of range.
	 */
	public View getCurrentPage() {
		return mSelectedPosition >= 0 && mSelectedPosition < mPages.size() ? mPages.get(mSelectedPosition) : null;
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// The adapter's views are built in the next layout pass, not here.
		resetLayout();
	}

	public void setAnimationEnabled(boolean enabled) {
		mAnimationEnabled = enabled;
	}

	public void setOnPageScrollListener(OnPageScrollListener l) {
		mOnPageScrollListener = l;
	}

	public void setOnPageChangeListener(OnPageChangeListener l) {
		mOnPageChangeListener = l;
	}

	public void setRepeatable(boolean isRepeatable) {
		mRepeatable = isRepeatable;
	}

	/**
	 * The Lollipop check picks EdgeEffectH, otherwise EdgeEffectL; effects already created are
	 * kept, and turning the edge off only clears the flag.
	 */
	public void setShowEdge(Context context, boolean showEdge) {
		if (showEdge) {
			if (mLeftEdge == null) {
				if(VersionUtils.hasLollipop()) {
					mLeftEdge = EdgeEffectH.createInstance(context);
				} else {
					mLeftEdge = EdgeEffectL.createInstance(context);
				}
			}
			if (mRightEdge == null) {
				if(VersionUtils.hasLollipop()) {
					mRightEdge = EdgeEffectH.createInstance(context);
				} else {
					mRightEdge = EdgeEffectL.createInstance(context);
				}
			}
			// The edge is only enabled when both factories returned an effect.
			mShowEdge = mLeftEdge != null && mRightEdge != null;
		} else {
			mShowEdge = false;
		}
	}

	private void init() {
		mPages = new ArrayList<View>(DEFAULT_PAGE_COUNT);
	}

	/**
	 * A page is exactly the content width, so this is 0 until the view has been laid out.
	 */
	public int getPageWidth() {
		return getContentWidth();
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

	/**
	 * Float division keeps the half pixel of an odd content width.
	 */
	protected float getContentCenterX() {
		return (float)getContentLeft() + getContentWidth() / 2f;
	}

	protected float getContentCenterY() {
		return (float)getContentTop() + getContentHeight() / 2f;
	}

	/**
	 * Children are managed only through the in-layout variants (addViewInLayout,
	 * removeViewInLayout, removeAllViewsInLayout), so every public add or remove throws and pages
	 * can come only from the adapter.
	 */
	public void addView(View child) {
		throw new UnsupportedOperationException("addView(View) is not supported in ViewPager");
	}

	public void addView(View child, int index) {
		throw new UnsupportedOperationException("addView(View, int) is not supported in ViewPager");
	}

	public void addView(View child, LayoutParams params) {
		throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in ViewPager");
	}

	public void addView(View child, int index, LayoutParams params) {
		throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in ViewPager");
	}

	public void removeView(View view) {
		throw new UnsupportedOperationException("removeView(View) is not supported in ViewPager");
	}

	public void removeViewAt(int index) {
		throw new UnsupportedOperationException("removeViewAt(int) is not supported in ViewPager");
	}

	public void removeAllViews() {
		throw new UnsupportedOperationException("removeAllViews() is not supported in ViewPager");
	}

	/**
	 * Setting the flag before requestLayout makes the coming onLayout rebuild the pages even if
	 * the bounds do not change.
	 */
	public void resetLayout() {
		mLayoutNeedInit = true;
		requestLayout();
	}

	/**
	 * Work that depends on the pages runs at once when no rebuild is pending, otherwise after the
	 * rebuild in onLayout.
	 */
	public void doAfterLayout(Runnable r) {
		if (mLayoutNeedInit) {
			mPendingRunnablesAfterLayout.add(r);
		} else {
			r.run();
		}
	}

	/**
	 * Runs in queue order; mLayoutNeedInit is already false here, so doAfterLayout called from
	 * inside a runnable runs at once instead of adding to the list being iterated.
	 */
	protected void runLayoutPendingRunnables() {
		for (Runnable r : mPendingRunnablesAfterLayout) {
			r.run();
		}
		mPendingRunnablesAfterLayout.clear();
	}

	/**
	 * Get new position by apply the off set to currentPosition.
	 */
	protected int calculatePosition(int currentPosition, int offSet) {
		// Page count is the child count, and a single page always maps to 0 whatever the offset.
		int newPosition = POSITION_NONE;
		int pageCount = getChildCount();

		if (pageCount == 0) {
			return POSITION_NONE;
		} else if (pageCount == 1) {
			return 0;
		}

		newPosition = currentPosition + offSet;
		// Repeatable mode wraps around: with 5 pages, 1 + (-3) = -2, multiple = 2 / 5 + 1 = 1,
		// giving -2 + 5 = 3; non-repeatable mode clamps negative results to 0.
		if (mRepeatable) {
			if (newPosition >= 0) {
				newPosition %= pageCount;
			} else {
				int multiple = -newPosition / pageCount + 1;
				newPosition += multiple * pageCount;
			}
		} else {
			if (newPosition < 0) {
				newPosition = 0;
			} else if (newPosition > pageCount) {
				newPosition = pageCount;
			}
		}

		return newPosition;
	}

	/**
	 * The destination flag is set before scrolling, so positions passed during a smooth scroll do
	 * not override the selection or fire onPageSelected; the listener hears of the new page before
	 * any movement.
	 */
	public void selectPage(int page, boolean smoothScroll) {
		mSelectedPosition = page;
		mHasDestination = true;

		notifyPageSelected(mSelectedPosition);

		scrollToPage(page, smoothScroll);
	}

	/**
	 * A jump goes through scrollBy and so through the scrollTo override; even a zero distance
	 * reaches scrollTo, where the docked check runs.
	 */
	protected void scrollUsingDistance(int scrollDistance, boolean smoothScroll) {
		if (scrollDistance != 0 && smoothScroll) {
			mScroller.start(getScrollX(), getScrollX() + scrollDistance);
		} else {
			scrollBy(scrollDistance, 0);
		}
	}

	/**
	 * Animates only when distance, velocity and the smooth flag are all non-zero or true; the
	 * velocity is handed to the scroller's start.
	 */
	protected void scrollUsingDistanceAndVelocity(int scrollDistance, float initialVelocity, boolean smoothScroll) {
		if (scrollDistance != 0 && initialVelocity != 0 && smoothScroll) {
			mScroller.start(getScrollX(), getScrollX() + scrollDistance, initialVelocity);
		} else {
			scrollBy(scrollDistance, 0);
		}
	}

	/**
	 * In a slot means the offset is an exact multiple of the page width; a zero width counts as in
	 * a slot, avoiding a modulo by zero.
	 */
	protected boolean isInSlots() {
		final int pageW = getPageWidth();
		return pageW == 0 || getScrollX() % pageW == 0;
	}

	/**
	 * Scroll to slots in the direction given by the velocity. If velocity is 0,
	 * scroll to the nearest slot, so when already in slots the distance is 0.
	 * Use this method when you need indicate the scroll direction.
	 */
	protected void scrollIntoSlots(float initialVelocity, boolean smoothScroll) {
		// With no children there is nothing to align to.
		if (getChildCount() == 0) {
			return;
		}

		final int pageW = getPageWidth();
		if (mRepeatable) {
			// Positive velocity (finger moving right) goes back to the left edge of the page at
			// content left, negative velocity forward to the next page: with page width 100 and
			// offset 260 these are -60 (to 200) and +40 (to 300).
			if (initialVelocity > 0) {
				scrollUsingDistance(-getScrollX() % pageW, smoothScroll);
			} else if (initialVelocity < 0) {
				scrollUsingDistance(pageW - getScrollX() % pageW, smoothScroll);
			} else {
				scrollIntoSlots(smoothScroll);
			}
		} else {
			final int scrollX = getScrollX();
			final int maxScrollX = pageW * (getChildCount() - 1);
			if (scrollX < 0) {
				scrollUsingDistance(scrollX, smoothScroll);
			} else if (scrollX > maxScrollX) {
				scrollUsingDistance(scrollX - maxScrollX, smoothScroll);
			} else {
				if (initialVelocity > 0) {
					scrollUsingDistance(-getScrollX() % pageW, smoothScroll);
				} else if (initialVelocity < 0) {
					scrollUsingDistance(pageW - getScrollX() % pageW, smoothScroll);
				} else {
					scrollIntoSlots(smoothScroll);
				}
			}
		}
	}

	/**
	 * Scroll to the nearest slot.
	 */
	protected void scrollIntoSlots(boolean smoothScroll) {
		// With no children there is nothing to align to.
		if (getChildCount() == 0) {
			return;
		}

		final int pageW = getPageWidth();
		int scrollDistance;
		// Distance from content left to the right edge of the page showing at content left; 100
		// when exactly in a slot.
		final int firstVisiblePageRightX = pageW - getScrollX() % pageW;
		if (mRepeatable) {
			// More than half the page scrolled past means go forward, else back: page width 100,
			// offset 260 gives 40 and scrolls to 300; offset 230 gives 70 and scrolls -30 to 200;
			// offset 200 gives 100 and distance 0.
			if (pageW > firstVisiblePageRightX * 2) {
				scrollDistance = firstVisiblePageRightX;
			} else {
				scrollDistance = firstVisiblePageRightX - pageW;
			}
		} else {
			final int scrollX = getScrollX();
			final int maxScrollX = pageW * (getChildCount() - 1);
			if (scrollX < 0) {
				scrollDistance = scrollX;
			} else if (scrollX > maxScrollX) {
				scrollDistance = scrollX - maxScrollX;
			} else {
				if (pageW > firstVisiblePageRightX * 2) {
					scrollDistance = firstVisiblePageRightX;
				} else {
					scrollDistance = firstVisiblePageRightX - pageW;
				}
			}
		}

		scrollUsingDistance(scrollDistance, smoothScroll);
	}

	protected boolean scrollToPage(int position, boolean smoothScroll) {
		// The position is an adapter position checked against mPages; false after release or when
		// out of range.
		if (mPages != null && position < mPages.size() && position >= 0) {
			return scrollToPage(mPages.get(position), smoothScroll);
		}
		return false;
	}

	/**
	 * Only a page currently attached as a child can be scrolled to.
	 */
	protected boolean scrollToPage(View page, boolean smoothScroll) {
		if (page == null || indexOfChild(page) == -1) {
			return false;
		}

		// Distance from the current offset to the page's left edge relative to content left: a
		// page at padding + 300 with offset 120 gives 180.
		int scrollDistance = page.getLeft() - getContentLeft() - getScrollX();
		scrollUsingDistance(scrollDistance, smoothScroll);

		return true;
	}

	protected void scrollPages(int amount, boolean smoothScroll) {
		// A negative amount scrolls toward earlier pages.
		int scrollDistance = getContentWidth() * amount;
		scrollUsingDistance(scrollDistance, smoothScroll);
	}

	/**
	 * Keeps every offset inside [0, page width × (children - 1)]: repeatable mode moves children
	 * from one end to the other until it fits, otherwise the offset is clamped; calls with no
	 * children are ignored.
	 */
	@Override
	public void scrollTo(int x, int y) {
		int childCount = getChildCount();
		if (childCount < 1) {
			return;
		}

		int pageW = getPageWidth();
		int leftBoundary = 0;
		int rightBoundary = pageW * (childCount - 1);
		boolean relayout = false;

		if (mRepeatable) {
			// Each loop moves the offset back one page and the first child to the end, so the same
			// content stays on screen: with 3 pages of 100, x = 250 becomes 150 and the old first
			// child now sits at 200.
			while (x > rightBoundary) {
				relayout = true;
				x -= pageW;
				mPositionOfFirstChild = calculatePosition(mPositionOfFirstChild, 1);

				// Move first child to last. Also need to move other children.
				View firstChild = getChildAt(0);
				firstChild.offsetLeftAndRight(rightBoundary);
				for (int i = 1; i < childCount; i++) {
					getChildAt(i).offsetLeftAndRight(-pageW);
				}

				// Removing and re-adding keeps child index order equal to left-to-right order,
				// which mPositionOfFirstChild and the position maths rely on; passing true
				// prevents a layout request per move.
				removeViewInLayout(firstChild);
				LayoutParams lp = firstChild.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				} else {
					lp.width = LayoutParams.MATCH_PARENT;
					lp.height = LayoutParams.MATCH_PARENT;
				}
				addViewInLayout(firstChild, -1, lp, true);
			}

			// Mirror of the loop above: each pass moves the offset forward one page and the last
			// child to the front, stepping mPositionOfFirstChild back one with wraparound.
			while (x < leftBoundary) {
				relayout = true;
				x += pageW;
				mPositionOfFirstChild = calculatePosition(mPositionOfFirstChild, -1);

				// Move last child to first. Also need to move other children.
				View lastChild = getChildAt(childCount - 1);
				lastChild.offsetLeftAndRight(-rightBoundary);
				for (int i = 0; i < childCount - 1; i++) {
					getChildAt(i).offsetLeftAndRight(pageW);
				}

				removeViewInLayout(lastChild);
				LayoutParams lp = lastChild.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				} else {
					lp.width = LayoutParams.MATCH_PARENT;
					lp.height = LayoutParams.MATCH_PARENT;
				}
				addViewInLayout(lastChild, 0, lp, true);
			}
		} else {
			if (x < leftBoundary) {
				x = leftBoundary;
			} else if (x > rightBoundary) {
				x = rightBoundary;
			}
		}

		int currentScrollX = getScrollX();
		// A real move lets super.scrollTo trigger onScrollChanged, which computes positions and
		// callbacks.
		if (currentScrollX != x) {
			mIsTabSelectDragging = true;
			super.scrollTo(x, y);
		} else {
			// Same offset, so onScrollChanged will not fire: with offset 0 and page width 100, a
			// request for -100 rotates once and lands back on 0, so the position is recomputed
			// here when children moved.
			if (relayout) {
				requestLayout();
			}

			if (isInSlots() && !isScrolling()) {
				if (relayout) {
					// Same nearest-page maths as onScrollChanged, applied to the unchanged offset.
					int node = currentScrollX / pageW;
					int offset = currentScrollX - node * pageW;
					int position = POSITION_NONE;
					if (offset * 2 > pageW) {
						position = calculatePosition(mPositionOfFirstChild, node + 1);
					} else {
						position = calculatePosition(mPositionOfFirstChild, node);
					}
					boolean newPositionSelected = mCurrentPosition != position;
					if (newPositionSelected) {
						mCurrentPosition = position;
						if (!mHasDestination) {
							mSelectedPosition = mCurrentPosition;
							notifyPageSelected(mSelectedPosition);
						}
					}
				}

				notifyPageDocked(mCurrentPosition, mIsDragging);
			}
		}
	}

	private void notifyPageScrolled(int currentPosition, int offsetPixels, int pageWidth) {
		if (mOnPageScrollListener != null) {
			mOnPageScrollListener.onPageScrolled(currentPosition, offsetPixels, pageWidth);
		}
	}

	private void notifyPageSelected(int position) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
	}

	/**
	 * Dedup on position means isDragging is only delivered with the first dock on a page.
	 */
	private void notifyPageDocked(int position, boolean isDragging) {
		if (position != mLastDockedPosition) {
			mLastDockedPosition = position;
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageDocked(position, isDragging);
			}
		}
	}

	/**
	 * node is the number of whole pages past child 0 and offset the remainder; past half a page
	 * the next page becomes current with a negative offset: width 100, left 260 gives node 2,
	 * offset 60, so position is first child + 3 and offset -40.
	 */
	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		int pageW = getPageWidth();
		int node = left / pageW;
		int offset = left - node * pageW;
		int position = POSITION_NONE;
		if (offset * 2 > pageW) {
			position = calculatePosition(mPositionOfFirstChild, node + 1);
			offset -= pageW;
		} else {
			position = calculatePosition(mPositionOfFirstChild, node);
		}
		boolean newPositionSelected = mCurrentPosition != position;
		if (newPositionSelected) {
			mCurrentPosition = position;
			if (!mHasDestination) {
				mSelectedPosition = mCurrentPosition;
				notifyPageSelected(mSelectedPosition);
			}
		}

		// Invalidate redraws the edge glows, which are drawn in scrolled coordinates.
		super.onScrollChanged(left, top, oldLeft, oldTop);
		invalidate();
		notifyPageScrolled(mCurrentPosition, offset, pageW);

		// Docked means on a page boundary with no animation running; this is where drag-driven
		// docking is reported.
		if (isInSlots() && !isScrolling()) {
			mIsTabSelectDragging = false;
			notifyPageDocked(mCurrentPosition, mIsDragging);
		}
	}

	/**
	 * The view takes all available space instead of wrapping its pages: width is the spec size
	 * unless unspecified, height the spec size for exact or at-most, and 0 otherwise; every child
	 * is measured exactly to the content size.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		if (widthMode != MeasureSpec.UNSPECIFIED) {
			width = widthSize;
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = heightSize;
		}

		int childW = width - getPaddingLeft() - getPaddingRight();
		int childH = height - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i  < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childW, View.MeasureSpec.EXACTLY);
			int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childH, View.MeasureSpec.EXACTLY);
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}

		setMeasuredDimension(width, height);
	}

	/**
	 * Hook for subclasses: returning true postpones a rebuild while a scroll moved by scrollTo has
	 * not yet docked.
	 */
	protected boolean isTabSelectDraggingLayout() {
		return false;
	}

	/**
	 * Hook for subclasses: true means bounds changes rebuild pages from the adapter; false means
	 * they only resize the existing children.
	 */
	protected boolean isOnLayoutNeedCreateChildView() {
		return true;
	}

	/**
	 * Either rebuilds every page from the adapter, resizes the existing children after a bounds
	 * change, or leaves children where scrollTo put them.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final boolean isNeedInitChildView = isOnLayoutNeedCreateChildView();
		if(isNeedInitChildView) {
			mLayoutNeedInit |= changed;
		}

		LogUtils.d("ViewPager OnLayout:" + this + "--- mLayoutNeedInit:" + mLayoutNeedInit);
		if (mLayoutNeedInit && (!isTabSelectDraggingLayout() || !mIsTabSelectDragging)) {
			mLayoutNeedInit = false;
			// Stops the animation so it cannot drive scrollTo over children being replaced.
			mScroller.stop();
			mPages.clear();
			removeAllViewsInLayout();
			if (mAdapter != null) {
				int count = mAdapter.getCount();
				if (count > 0) {
					// Children are added in adapter order, so index 0 is position 0 again.
					mPositionOfFirstChild = 0;
					// Current and selected positions survive a rebuild; they default to 0 only
					// when unset.
					if (mCurrentPosition == POSITION_NONE) {
						mCurrentPosition = 0;
					}
					if (mSelectedPosition == POSITION_NONE) {
						mSelectedPosition = 0;
					}
					// Cleared so the first dock after the rebuild is reported even on the same
					// page.
					mLastDockedPosition = POSITION_NONE;
					// Sizes come from the layout bounds being applied, since the new children were
					// not part of the measure pass.
					int childW = right - left - getPaddingLeft() - getPaddingRight();
					int childH = bottom - top - getPaddingTop() - getPaddingBottom();
					int childL = getPaddingLeft();
					int childT = getPaddingTop();
					int childR = childL + childW;
					int childB = childT + childH;
					// getView gets no view to reuse, so each rebuild inflates fresh pages; each
					// page is placed one content width further right, e.g. lefts 10, 310, 610 for
					// width 300 and left padding 10.
					for (int i = 0; i < count; i++) {
						View page = mAdapter.getView(i, null, this);
						// A null page ends the rebuild with the pages added so far, skipping the
						// scroll, the selection callback and the queued runnables, which stay
						// queued.
						if (page == null) {
							LogUtils.e("getView should not return null!");
							return;
						} else {
							mPages.add(page);
						}

						LayoutParams lp = page.getLayoutParams();
						if (lp == null) {
							lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						} else {
							lp.width = LayoutParams.MATCH_PARENT;
							lp.height = LayoutParams.MATCH_PARENT;
						}
						// The in-layout add avoids requesting another layout while one is running;
						// measuring right after is needed because these children missed onMeasure.
						addViewInLayout(page, -1, lp);
						int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childW, View.MeasureSpec.EXACTLY);
						int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childH, View.MeasureSpec.EXACTLY);
						page.measure(childWidthMeasureSpec, childHeightMeasureSpec);
						page.layout(childL, childT, childR, childB);
						childL = childR;
						childR = childL + childW;
					}

					// Keeps the selection valid when the adapter shrank.
					if (mSelectedPosition >= count) {
						mSelectedPosition = count - 1;
					}
					// The jump is relative to the current offset, so the selected page ends up at
					// content left whatever the old offset was.
					scrollToPage(mSelectedPosition, false);
					notifyPageSelected(mSelectedPosition);
				}
			}

			// Queued work runs even when the adapter is null or empty.
			runLayoutPendingRunnables();
		} else {
			// Without page creation, a bounds change re-lays the existing children left to right
			// at the new size; the adapter count drives the loop, and a missing child ends the
			// pass.
			if(!isNeedInitChildView && changed) {
				if (mAdapter != null) {
					int count = mAdapter.getCount();
					if (count > 0) {
						mPositionOfFirstChild = 0;
						if (mCurrentPosition == POSITION_NONE) {
							mCurrentPosition = 0;
						}
						if (mSelectedPosition == POSITION_NONE) {
							mSelectedPosition = 0;
						}
						mLastDockedPosition = POSITION_NONE;
						int childW = right - left - getPaddingLeft() - getPaddingRight();
						int childH = bottom - top - getPaddingTop() - getPaddingBottom();
						int childL = getPaddingLeft();
						int childT = getPaddingTop();
						int childR = childL + childW;
						int childB = childT + childH;
						for (int i = 0; i < count; i++) {
							View page = getChildAt(i);
							if (page == null) {
								LogUtils.e("getChild should not return null!");
								return;
							}

							LayoutParams lp = page.getLayoutParams();
							if (lp == null) {
								lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							} else {
								lp.width = LayoutParams.MATCH_PARENT;
								lp.height = LayoutParams.MATCH_PARENT;
							}
							updateViewLayout(page, lp);
							int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childW, View.MeasureSpec.EXACTLY);
							int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childH, View.MeasureSpec.EXACTLY);
							page.measure(childWidthMeasureSpec, childHeightMeasureSpec);
							page.layout(childL, childT, childR, childB);
							childL = childR;
							childR = childL + childW;
						}
					}
				}
			} else {
				// Re-lays each child at its own current bounds, keeping the offsets scrollTo
				// applied when rotating children.
				layoutChildren(left, top, right, bottom);
			}
		}
	}

	protected void layoutChildren(int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
		}
	}

	/**
	 * Consumes every event; moves follow the finger 1:1, and lifting or cancelling snaps to a
	 * page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float currentX = event.getX();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mLastMotionEvent != null)
				mLastMotionEvent.recycle();
			// A copy is kept because the event passed in belongs to the framework and may be
			// reused after this call.
			mLastMotionEvent = MotionEvent.obtain(event);
			mIsDragging = true;
			// The finger takes over from any animation, and clearing the destination lets scroll
			// movement change the selection again.
			mScroller.stop();
			mHasDestination = false;
			mVelocityX = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float deltaX = 0;
			if (mLastMotionEvent != null) {
				// deltaX is positive when the finger moves left, which raises the offset; velocity
				// uses float division by the milliseconds since the last event.
				deltaX = mLastMotionEvent.getX() - currentX;
				mVelocityX = -deltaX / (event.getEventTime() - mLastMotionEvent.getEventTime());
			} else {
				mVelocityX = 0;
			}
			if (mLastMotionEvent != null)
				mLastMotionEvent.recycle();
			mLastMotionEvent = MotionEvent.obtain(event);

			// Only a bounded strip has ends; repeatable mode scrolls freely.
			if (!mRepeatable) {
				if (deltaX > 0) {
					if (mShowEdge) {
						// Past the right end the overshoot pulls the right glow: 3 pages of 300,
						// offset 550, deltaX 80 leaves 50 of room, so onPull gets 30 / 300 = 0.1;
						// scrollTo still clamps the move.
						if (deltaX > (getChildCount() - 1) * getPageWidth() - getScrollX()) {
							float endAngough = deltaX - ((getChildCount() - 1) * getPageWidth() - getScrollX());
							if (mRightEdge != null) {
								mRightEdge.onPull(Math.abs(endAngough) / getClientWidth());
							}
							postInvalidate();
						}
					} else {
						// Without glows the move is cut to the room left before the last page.
						deltaX = Math.min(deltaX, (getChildCount() - 1) * getPageWidth() - getScrollX());
					}
				} else if (deltaX < 0) {
					if (mShowEdge) {
						// Past the left end the overshoot beyond offset 0 pulls the left glow.
						if (deltaX < -getScrollX()) {
							float endAngough = -deltaX - getScrollX();
							if (mLeftEdge != null) {
								mLeftEdge.onPull(Math.abs(endAngough) / getClientWidth());
							}
							postInvalidate();
						} else {
							deltaX = Math.max(deltaX,  -getScrollX());
						}
					} else {
						deltaX = Math.max(deltaX,  -getScrollX());
					}
				}
			}
			// The int cast drops the fractional part of each move.
			scrollBy((int)deltaX, 0);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mShowEdge && mLeftEdge != null) {
				mLeftEdge.onRelease();
				mRightEdge.onRelease();
			}
			// With no previous event the time stays at the maximum, so no fling is chosen.
			long deltaTime = Long.MAX_VALUE;
			if (mLastMotionEvent != null) {
				deltaTime = event.getEventTime() - mLastMotionEvent.getEventTime();
				mLastMotionEvent.recycle();
				mLastMotionEvent = null;
			}

			mIsDragging = false;
			// A fling needs the last move within 500 ms and more than 0.2 px/ms: a finger moving
			// left at 0.5 px/ms gives -0.5 and snaps forward to the next page.
			if (deltaTime < 500 && Math.abs(mVelocityX) > 0.2F) {
				scrollIntoSlots(mVelocityX, isAnimationEnabled());
			} else {
				scrollIntoSlots(isAnimationEnabled());
			}
			mVelocityX = 0;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mShowEdge && mLeftEdge != null) {
				mLeftEdge.onRelease();
				mRightEdge.onRelease();
			}

			if (mLastMotionEvent != null)
				mLastMotionEvent.recycle();
			mLastMotionEvent = null;
			mIsDragging = false;
			// A cancel always snaps to the nearest page, ignoring velocity.
			scrollIntoSlots(isAnimationEnabled());
			mVelocityX = 0;
		}

		return true;
	}

	/**
	 * Edge glows are drawn after the children, on top of the pages.
	 */
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mShowEdge && mLeftEdge != null) {
			boolean needsInvalidate = false;
			if (!mLeftEdge.isFinished()) {
				final int restoreCount = canvas.save();
				final int height = getHeight() - getPaddingTop() - getPaddingBottom();
				final int width = getWidth();

				// Rotating 270 degrees and translating lets the glow, drawn as a horizontal strip
				// of the content height, run down the left side at x = 0 of the scrolled canvas.
				canvas.rotate(270);
				canvas.translate(-height + getPaddingTop(), 0);
				mLeftEdge.setSize(height, width);
				needsInvalidate |= mLeftEdge.draw(canvas);
				canvas.restoreToCount(restoreCount);
			}
			if (!mRightEdge.isFinished()) {
				final int restoreCount = canvas.save();
				final int width = getWidth();
				final int height = getHeight() - getPaddingTop() - getPaddingBottom();

				canvas.rotate(90);
				// Rotating 90 degrees and translating by page count × width puts the right glow at
				// the right end of the strip, which starts at 0 because glows are only pulled in
				// non-repeatable mode.
				canvas.translate(-getPaddingTop(), -mPages.size() * width);
				mRightEdge.setSize(height, width);
				needsInvalidate |= mRightEdge.draw(canvas);
				canvas.restoreToCount(restoreCount);
			}

			// Redrawing continues while either glow is still animating.
			if (needsInvalidate) {
				postInvalidate();
			}
		}
	}

	/**
	 * Measured size rather than current size; divisor that turns overshoot pixels into a pull
	 * fraction.
	 */
	private int getClientWidth() {
		return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * Children get the key first; only an unhandled left or right press on key down moves focus
	 * between pages.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = super.dispatchKeyEvent(event);
		if (event.getAction() == KeyEvent.ACTION_DOWN && !handled) {
			if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
				handled = focusNextPage();
			} else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
				handled = focusPreviousPage();
			}
		}
	    return handled;
	}

	/**
	 * Works on child indices, which in repeatable mode differ from adapter positions; nothing
	 * happens on the last child.
	 */
	protected boolean focusNextPage() {
		boolean handled = false;
		View focusedPage = getFocusedChild();
		if (focusedPage != null) {
			int focusedPosition = indexOfChild(focusedPage);
			if (focusedPosition < getChildCount() - 1) {
				focusedPosition = calculatePosition(focusedPosition, 1);
				focusedPage = getChildAt(focusedPosition);
				focusedPage.requestFocus(View.FOCUS_RIGHT);
				// Only selects when the new page extends past content right; child index plus
				// mPositionOfFirstChild gives the adapter position, e.g. index 1 with first child
				// 3 of 5 gives 4.
				if (focusedPage.getRight() - getScrollX() > getContentRight()) {
					selectPage(calculatePosition(mPositionOfFirstChild, focusedPosition), true);
				}

				handled = true;
			}
		}

		return handled;
	}

	/**
	 * Mirror of focusNextPage: nothing happens on the first child, and the page is selected only
	 * when its left edge is left of content left.
	 */
	protected boolean focusPreviousPage() {
		boolean handled = false;
		View focusedPage = getFocusedChild();
		if (focusedPage != null) {
			int focusedPosition = indexOfChild(focusedPage);
			if (focusedPosition > 0) {
				focusedPosition = calculatePosition(focusedPosition, -1);
				focusedPage = getChildAt(focusedPosition);
				focusedPage.requestFocus(View.FOCUS_LEFT);
				if (focusedPage.getLeft() - getScrollX() < getContentLeft()) {
					selectPage(calculatePosition(mPositionOfFirstChild, focusedPosition), true);
				}

				handled= true;
			}
		}

		return handled;
	}

	/**
	 * mShowEdge is left as it was; draw and the touch end handling check mLeftEdge before using
	 * the effects.
	 */
	public void release() {
		mAdapter = null;
		if(mPages != null) {
			mPages.clear();
			mPages = null;
		}

		mLeftEdge = null;
		mRightEdge = null;
	}

	private ScrollRunnable mScroller = new ScrollRunnable(this) {
		@Override
		public void onScrollUpdate(long timeElapsed, int deltaDistance, int newLocation, int startLocation,
				int endLocation, boolean end) {
			// Animated scrolls also go through scrollTo, so rotation and clamping apply; on the
			// final update the view snaps to the nearest page in case the animation stopped
			// between pages.
			ViewPager.this.scrollTo(newLocation, 0);
			if (end) {
				ViewPager.this.scrollIntoSlots(ViewPager.this.isAnimationEnabled());
			}
		}
	};
}
