/*
 * Extends ListView so that a copy of the current section's header is drawn over the top of the
 * rows, and so that drags past the first or last row can stretch the list and then spring back.
 * getPinnedHeaderState reads a SectionIndexer to choose whether that header is hidden, shown or
 * being pushed up by the next section. configurePinnedHeader then places the header, and
 * dispatchDraw draws it after the rows. configurePinnedHeader runs after every layout, on onScroll
 * calls made after the first layout, and on each over-scroll or spring-back step. Touch handling
 * does three things: it reports taps on the pinned header, it moves this view's own scrollY while
 * over-scrolling, and on release it animates scrollY back to 0 through a Scroller stepped by a
 * Handler.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.SectionIndexer;

import com.priravan.common.util.LogUtils;

/**
 * ListView having a fixed (pinned) header view, optional top/bottom overlays
 * and optional over-scrolling at the header and footer.
 */
public class SectionListView extends ListView {

    /**
     * Delay in milliseconds between spring-back steps posted by mSpringBackRunnable, so about 50
     * steps per second.
     */
    private static final int FRAME_RATE = 20;

    /**
     * During over-scroll the view scrolls by half the finger movement. For example, a 40 px drag
     * changes scrollY by 20 px.
     */
    private static final float OVER_SCROLL_BACK_FACTOR = 0.5f;

    public static final String TAG = "SectionListView";
    private View mPinnedHeaderView;
    /**
     * The top overlay is only measured here, in onLayout. Its measured height sets where the
     * pinned header sits and which row counts as the first one below the overlay.
     */
    private View mTopOverlay;
    private View mBottomOverlay;
    /**
     * Fallback height used by getBottomOverlayHeight when no bottom overlay is set or it measured
     * 0.
     */
    private int mBottomOverlayHeight;
    private int mPinnedHeaderViewWidth;
    private int mPinnedHeaderViewHeight;
    /**
     * Set by configurePinnedHeader. It decides whether dispatchDraw draws the header and whether
     * onInterceptTouchEvent tracks taps on it.
     */
    private boolean mPinnedHeaderViewVisible;
    private SectionIndexer mSectionIndexer;
    private OnPinnedHeaderChangeListener mOnPinnedHeaderChangeListener;
    private OnPinnedHeaderClickListener mOnPinnedHeaderClickListener;
    private OnPinnedHeaderClickListenerWithEvent mOnPinnedHeaderClickListenerWE;
    private OnScrollHidePopupListener mScrollHidePopupListener;
    private OnScrollBottomNotifyListener mScrollBottomNotifyListener;
    private SectionListAdapter sectionAdapter;

    /**
     * The last specs passed to onMeasure, reused by measurePinnedHeader when it is called later
     * from layout or scroll paths. They stay -1 until the first onMeasure.
     */
    private int mWidthMeasureSpec = -1;
    private int mHeightMeasureSpec = -1;
    /**
     * When true, the pinned header's top sits at the top overlay's measured height instead of 0.
     * Rows hidden behind the overlay are then skipped when choosing the header's position.
     */
    private boolean mPinnedBelowOverlay = true;
    private boolean mHeaderOverscrollable = false;
    private boolean mFooterOverscrollable = false;

    /**
     * These three values are returned by getPinnedHeaderState and selected on in
     * configurePinnedHeader.
     */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    private Scroller mOverScroller;

    private int mTouchSlop;
    /**
     * Kept as a float so a fractional part of the over-scroll target can be carried into the next
     * move. mMotionY is the down position, used only for the touch-slop test.
     */
    private float mLastMotionY;
    private int mMotionY;
    /**
     * Starts each gesture as SCROLL on ACTION_DOWN. It switches to OVERSCROLL once a move passes
     * the touch slop, and stays there until the next down.
     */
    private TouchState mTouchState = TouchState.SCROLL;
    /**
     * Set on the first move past the slop, by direction: an upward drag sets the header flag and a
     * downward drag sets the footer flag. Each is consumed once by handleHeaderOverScrollOffset or
     * handleFooterOverScrollOffset.
     */
    private boolean mClearHeaderOffset = false;
    private boolean mClearFooterOffset = false;

    /**
     * Lets onScroll ignore calls that arrive before the first onLayout, when there are no child
     * rows to inspect.
     */
    private boolean mEverLayouted = false;

    /**
     * Created on the thread that constructs the view. It runs the spring-back steps.
     */
    private final Handler mHandler = new Handler();

    /**
     * Each flag records that the previous move already found the list flush against that edge. An
     * edge is only reported on the second such move in a row. mLastEdgeY holds the last y seen
     * while no edge was reported.
     */
    private boolean mLastIsJointedAtHeader = false;
    private boolean mLastIsJointedAtFooter = false;
    private int mLastEdgeY = 0;

    private enum TouchState {
        SCROLL,
        OVERSCROLL
    }

    public SectionListView(Context context) {
        super(context);
        initSectionListView();
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSectionListView();
    }

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSectionListView();
    }

    /**
     * Uses the measured height, which onLayout refreshes via measureOverlay. Before the first
     * layout it is 0.
     */
    public int getTopOverlayHeight() {
        return (mTopOverlay == null ? 0 : mTopOverlay.getMeasuredHeight());
    }

    /**
     * For example, with no bottom overlay and setBottomOverlayHeight(48), this returns 48. A
     * nonzero measured height always wins over the stored value.
     */
    public int getBottomOverlayHeight() {
        int bh = (mBottomOverlay == null ? 0 : mBottomOverlay.getMeasuredHeight());
        if (bh == 0 && mBottomOverlayHeight != 0) {
            bh = mBottomOverlayHeight;
        }
        return bh;
    }

    /**
     * Over-scroll moves content by changing this view's own scroll offset. The result is at most 0
     * while stretched at the top and at least 0 while stretched at the bottom.
     */
    public int getOverScrollY() {
        return getScrollY();
    }

    /**
     * Counts every adapter row. When ListView wraps the adapter for header or footer views, this
     * includes those views. That matches getFirstVisiblePosition, which atBottomEdge compares it
     * with.
     */
    private int getItemCount() {
        ListAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    public void setPinnedBelowOverlay(boolean b) {
        mPinnedBelowOverlay = b;
    }


    public void setHeaderOverscrollable(boolean b) {
        mHeaderOverscrollable = b;
    }

    public void setTopOverlay(View topOverlay) {
        mTopOverlay = topOverlay;
    }

    public void setFooterOverscrollable(boolean b) {
        mFooterOverscrollable = b;
    }

    /**
     * @param bottomOverlay overlay on the footerView
     */
    public void setBottomOverlay(View bottomOverlay) {
        mBottomOverlay = bottomOverlay;
    }

    public void setBottomOverlayHeight(int height) {
        mBottomOverlayHeight = height;
    }

    /**
     * @param sectionIndexer SectionIndexer used to decide the state of the
     *                       pinned header. Without it the pinned header stays
     *                       hidden.
     */
    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        mSectionIndexer = sectionIndexer;
    }

    public void setOnPinnedHeaderChangeListener(OnPinnedHeaderChangeListener l) {
        mOnPinnedHeaderChangeListener = l;
    }

    public void setOnPinnedHeaderClickListener(OnPinnedHeaderClickListener l) {
        mOnPinnedHeaderClickListener = l;
    }

    public void setOnPinnedHeaderClickListenerWithEvent(OnPinnedHeaderClickListenerWithEvent l) {
        mOnPinnedHeaderClickListenerWE = l;
    }

    /**
     * The listener is wrapped so that the start of a touch scroll also calls notifyHidePopup
     * before being forwarded. Passing null removes any listener.
     */
    public void setOnScrollListener(final AbsListView.OnScrollListener listener) {
        if (listener == null) {
            super.setOnScrollListener(null);
        } else {
            super.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        notifyHidePopup();
                    }
                    listener.onScrollStateChanged(view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
        }
    }

    public void setOnScrollHidePopupListener(OnScrollHidePopupListener listener) {
        mScrollHidePopupListener = listener;
    }

    public void setOnScrollBottomNotifyListener(OnScrollBottomNotifyListener listener) {
        mScrollBottomNotifyListener = listener;
    }

    /**
     * Equals 1.0 at density 1.5. For example, density 3.0 gives 2.0. It multiplies
     * getPinnedHeaderDistance in the pushed-up calculation.
     */
    private float scale;

    @SuppressWarnings("deprecation")
    private void initSectionListView() {
        mOverScroller = new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        scale = (float) (metrics.density / 1.5);
    }

    /**
     * Setting a header turns off the fading edge so the header is not faded at the top.
     * requestLayout makes the next measure and layout pass size and place it.
     */
    public void setPinnedHeaderView(View view) {
        mPinnedHeaderView = view;

        // Disable vertical fading when the pinned header is present
        if (mPinnedHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * Takes a content position, which excludes header rows, and returns one of the PINNED_HEADER
     * constants. Positions outside the content range give GONE, as does having no indexer or no
     * rows; the range drops the last row when a bottom overlay has height. childIndex maps the
     * position back to a child view index. A row that begins a section gives GONE while its top is
     * still below the header's top. The row just before the next section, or a last row whose
     * bottom has reached the header's bottom, gives PUSHED_UP. Anything else gives VISIBLE.
     */
    private int getPinnedHeaderState(int position) {
        if (mPinnedHeaderView == null) {
            return PINNED_HEADER_GONE;
        }

        int first = 0;
        int last = getContentItemCount() - 1;
        if (getBottomOverlayHeight() != 0) {
            last--;
        }


        if (position < first || position > last) {
            return PINNED_HEADER_GONE;
        }

        if (getCount() == 0 || mSectionIndexer == null) {
            return PINNED_HEADER_GONE;
        }

        // For example, with 1 list header view, position 4 and first visible adapter position 2,
        // this picks child 3.
        int childIndex = getHeaderViewsCount() + position - getFirstVisiblePosition();
        int headerHeight = getPinnedHeaderTop();
        if (position == first) {
            View firstChild = getChildAt(childIndex);
            if (firstChild != null) {
                // This is the same test as top - scrollY >= headerHeight. For example, with a 100
                // px overlay and the first row's top at 120, the row still shows its own header,
                // so the pinned one is hidden.
                if (firstChild.getBottom() - getScrollY() >= firstChild.getHeight() + headerHeight) {
                    return PINNED_HEADER_GONE;
                }
            }
        }
        if (position == last) {
            View lastChild = getChildAt(childIndex);
            if (lastChild != null) {
                // For example, with no overlay and a 40 px pinned header, a last row whose bottom
                // is at 30 pushes the header up.
                if (lastChild.getBottom() - getScrollY() <= mPinnedHeaderView.getMeasuredHeight() + headerHeight) {
                    return PINNED_HEADER_PUSHED_UP;
                }
            }
        }

        int section = mSectionIndexer.getSectionForPosition(position);
        // A result of -1 is treated as no next section. In that case this check never gives
        // PUSHED_UP.
        int nextSectionPosition = mSectionIndexer.getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        int prevPositionSection = mSectionIndexer.getSectionForPosition(position - 1);
        // section == previous section + 1 means this row opens a new section. Any other row, or a
        // previous section of -1, shows the header.
        if (!(prevPositionSection != -1 && section == (prevPositionSection + 1))) {
            return PINNED_HEADER_VISIBLE;
        } else {
            View firstChild = getChildAt(childIndex);
            // For example, with headerHeight 0 a section's first row at top 12 hides the pinned
            // header, and at top 0 it shows it.
            if (firstChild.getTop() - getScrollY() > headerHeight) {
                return PINNED_HEADER_GONE;
            }
        }

        return PINNED_HEADER_VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Stored for measurePinnedHeader, which runs later from layout and scroll code that has no
        // specs of its own.
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;

        measurePinnedHeader();
    }

    private void measurePinnedHeader() {
        if (mPinnedHeaderView != null) {
            ViewGroup.LayoutParams layoutParams = mPinnedHeaderView.getLayoutParams();
            // A header with no layout params gets full width and wrap-content height. Those params
            // are stored on the view before measuring.
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
            }
            mPinnedHeaderView.setLayoutParams(layoutParams);

            try {
                // An ArrayIndexOutOfBoundsException from measuring is logged and not rethrown. The
                // cached size then takes whatever the header reports as its measured size.
                measureChild(mPinnedHeaderView, mWidthMeasureSpec, mHeightMeasureSpec);
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.e(e);
            }

            // These cached sizes are what layoutPinnedHeader(int) uses.
            mPinnedHeaderViewWidth = mPinnedHeaderView.getMeasuredWidth();
            mPinnedHeaderViewHeight = mPinnedHeaderView.getMeasuredHeight();
        }
    }

    /**
     * Re-measures the header, then lays it out again at its current bounds without moving it.
     */
    public void layoutPinnedHeader() {
        // configure View's width and height
        measurePinnedHeader();

        if (mPinnedHeaderView != null) {
            mPinnedHeaderView.layout(mPinnedHeaderView.getLeft(), mPinnedHeaderView.getTop(),
                    mPinnedHeaderView.getRight(), mPinnedHeaderView.getBottom());
        }
    }

    private int getPinnedHeaderTop() {
        return mPinnedBelowOverlay ? getTopOverlayHeight() : 0;
    }

    /**
     * Places the header at the left edge with the cached width. offset is added to the top.
     * Callers pass the current scrollY so the header stays still on screen while content moves by
     * scrollTo. For example, with scrollY -30 the header is laid out 30 px higher and drawn at the
     * usual place.
     */
    private void layoutPinnedHeader(int offset) {
        if (mPinnedHeaderView != null) {
            mPinnedHeaderView.layout(0, getPinnedHeaderTop() + offset,
                    mPinnedHeaderViewWidth,
                    getPinnedHeaderTop() + offset + mPinnedHeaderViewHeight);
        }
    }


    /**
     * Clears firstSectionBelow so a row of the previous adapter is not made visible later. The
     * adapter is kept for hiding in-row section headers only when it is a SectionListAdapter.
     */
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        firstSectionBelow = null;
        if (adapter instanceof SectionListAdapter) {
            sectionAdapter = (SectionListAdapter) adapter;
        } else {
            sectionAdapter = null;
        }
    }

    /**
     * The result is multiplied by scale in the pushed-up case. With 0, the push-up starts when the
     * row's bottom reaches the header's bottom.
     */
    protected int getPinnedHeaderDistance() {
        return 0;
    }

    /**
     * The row whose own section header is hidden while the pinned header covers it. It is set back
     * to VISIBLE before another row is hidden, or when its header should show again.
     */
    private View firstSectionBelow;

    /**
     * Finds the first child whose bottom lies below the top overlay, or below the list top, and
     * turns it into a content position. It asks getPinnedHeaderState for the header state, lays
     * the header out, and passes the position and an alpha to the change listener. While the
     * header is shown, it hides the matching row's in-row section header through the
     * SectionListAdapter.
     */
    public void configurePinnedHeader() {
        if (mPinnedHeaderView == null) return;

        // pinned header's index
        int index = getAdjustPosition(getFirstVisiblePosition());

        int listTop = 0;

        int childCount = getChildCount();

        if (mPinnedBelowOverlay) listTop += getTopOverlayHeight();
        int counting = 0;

        boolean bHasListItems = false;

        // For example, with a 100 px overlay and child bottoms of 60 and 160, counting is 1, the
        // second child.
        for (int i = 0; i < childCount; i++) {
            View item = getChildAt(i);
            if (item.getBottom() - getScrollY() > listTop) {
                bHasListItems = true;
                counting = i;
                break;
            }
        }

        // With no such child the header is hidden. Any row header hidden earlier is left as it is.
        if (!bHasListItems) {
            mPinnedHeaderViewVisible = false;
            return;
        }

        // position of the first item whose bottom lies below the top overlay
        index += counting;


        if (sectionAdapter != null && sectionAdapter.getOffsetSectionForPosition(index) != 0
                && firstSectionBelow != null) {
            sectionAdapter.setSectionHeaderVisible(firstSectionBelow, View.VISIBLE);
        }

        int state = getPinnedHeaderState(index);
        switch (state) {
            case PINNED_HEADER_VISIBLE:
                measurePinnedHeader();

                // The header is laid out again only when its on-screen top has drifted from its
                // resting place, so most scroll steps skip a layout.
                if (mPinnedHeaderView.getTop() - getScrollY() != getPinnedHeaderTop()) {
                    layoutPinnedHeader(getScrollY());
                }

                mPinnedHeaderViewVisible = true;
                int alpha = 0xFF;
                mOnPinnedHeaderChangeListener.onConfigurePinnedHeader(mPinnedHeaderView, index, alpha);

                View firstViewBelowOverlay = getChildAt(counting);

                // A nonzero getOffsetSectionForPosition for this position makes the hidden row
                // header visible again and returns before any row is hidden.
                if (sectionAdapter != null && sectionAdapter.getOffsetSectionForPosition(index) != 0) {
                    if (firstSectionBelow != null && firstViewBelowOverlay != null) {
                        sectionAdapter.setSectionHeaderVisible(firstSectionBelow, View.VISIBLE);
                    }
                    return;
                }

                if (sectionAdapter != null && firstViewBelowOverlay != null) {
                    // restore the previously hidden section header before hiding the new one
                    if (firstSectionBelow != null) {
                        sectionAdapter.setSectionHeaderVisible(firstSectionBelow, View.VISIBLE);
                    }
                    firstSectionBelow = firstViewBelowOverlay;
                    sectionAdapter.setSectionHeaderVisible(firstSectionBelow, View.INVISIBLE);

                    // gesture_up is false after a downward finger move. If the row then sits
                    // exactly at top 0, its own header is shown again at once.
                    if (!gesture_up && (firstSectionBelow != null
                            && firstSectionBelow.getTop() == 0)) {
                        sectionAdapter.setSectionHeaderVisible(firstSectionBelow, View.VISIBLE);
                    }
                }
                break;
            case PINNED_HEADER_PUSHED_UP:
                // pinned header is pushed up by the next section, fading out
                View firstViewBelowOverlay2 = getChildAt(counting);
                // The position given to the listener here is that of the first item below the top
                // overlay.
                index = getAdjustPosition(getFirstVisiblePosition()) + counting;

                if (firstViewBelowOverlay2 != null) {
                    // offset is the on-screen bottom of the first row below the overlay. As it
                    // rises past the header's bottom, the header follows it up and fades.
                    int offset = firstViewBelowOverlay2.getBottom() - getScrollY();
                    int pinnedHeaderTop = getPinnedHeaderTop();

                    int pinnedHeaderBottom = pinnedHeaderTop + mPinnedHeaderView.getHeight();

                    int realHeight = (int) (getPinnedHeaderDistance() * scale);
                    int delta = 0;
                    // For example, with header top 0, height 50, distance 0 and offset 30: delta
                    // is -20, so the header moves up 20 px, and alpha is 30 * 255 / 50 = 153.
                    if (offset + realHeight < pinnedHeaderBottom) {
                        delta = offset + realHeight - pinnedHeaderBottom;
                        alpha = ((offset - pinnedHeaderTop) * 0xFF) / mPinnedHeaderView.getHeight();
                    } else {
                        delta = 0;
                        alpha = 0xFF;
                    }
                    // Layout happens only when the target on-screen top differs from the current
                    // one.
                    if (mPinnedHeaderView.getTop() - getScrollY() != getPinnedHeaderTop() + delta) {
                        layoutPinnedHeader(getScrollY() + delta);
                    }

                    mPinnedHeaderViewVisible = true;

                    if (sectionAdapter != null
                            && sectionAdapter.getOffsetSectionForPosition(index) != 0
                            && firstSectionBelow != null) {
                        sectionAdapter.setSectionHeaderVisible(firstSectionBelow, View.VISIBLE);
                    }
                    mOnPinnedHeaderChangeListener.onConfigurePinnedHeader(mPinnedHeaderView, index, alpha);
                }
                break;
            case PINNED_HEADER_GONE:
                mPinnedHeaderViewVisible = false;
                //recover Header section View
                if (index <= 0 && firstSectionBelow != null) {
                    sectionAdapter.setSectionHeaderVisible(firstSectionBelow, View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The header is first reset to offset 0 and then placed for the current state. The
        // overlays are measured afterwards so getTopOverlayHeight and getBottomOverlayHeight
        // report real values.
        super.onLayout(changed, left, top, right, bottom);

        if (mPinnedHeaderView != null) {
            layoutPinnedHeader(0);
            configurePinnedHeader();
        }

        if (mTopOverlay != null) {
            measureOverlay(mTopOverlay);
        }

        if (mBottomOverlay != null) {
            measureOverlay(mBottomOverlay);
        }
        if (!mEverLayouted) {
            mEverLayouted = true;
        }
    }

    /**
     * Calculate the width/height of an overlay view
     */
    private void measureOverlay(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        int childHeightSpec;
        if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                    MeasureSpec.EXACTLY);
        } else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                    MeasureSpec.UNSPECIFIED);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Converts an adapter position to a content position. For example, with 2 list header views,
     * position 5 becomes 3, and positions inside the header views come out negative.
     */
    public int getAdjustPosition(int position) {
        return position - getHeaderViewsCount();
    }

    /**
     * Refreshes the pinned header for the current scroll. It does nothing until the first layout
     * has produced child rows.
     */
    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mEverLayouted) {
            configurePinnedHeader();
        }
    }


    /** Set while the draw pass requested after an overflow is pending. */
    private boolean mDrawRetryPending;

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        try {
            // The pinned header is drawn after the children so it covers them, using the same
            // drawing time. A clean pass clears the retry flag, so a later overflow gets a fresh
            // retry.
            super.dispatchDraw(canvas);
            if (mPinnedHeaderViewVisible && mPinnedHeaderView != null) {
                drawChild(canvas, mPinnedHeaderView, getDrawingTime());
            }
            mDrawRetryPending = false;
        } catch (Throwable e) {
            LogUtils.e(e);
            // After a StackOverflowError, one new draw pass is requested on a later message-loop
            // pass. A second overflow in a row is thrown as a RuntimeException.
            if (e instanceof StackOverflowError) {
                if (mDrawRetryPending) {
                    mDrawRetryPending = false;
                    throw new RuntimeException("Still StackOverflowError after post!");
                }
                mDrawRetryPending = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
            }
        }
    }

    /**
     * Uses strict inequalities, so a touch exactly on an edge of the header's layout bounds is
     * outside.
     */
    private boolean isInHeaderArea(MotionEvent ev) {
        boolean isInHeaderArea = false;
        if (mPinnedHeaderView != null && (ev.getX() > mPinnedHeaderView.getLeft()
                && ev.getX() < mPinnedHeaderView.getRight()
                && ev.getY() > mPinnedHeaderView.getTop()
                && ev.getY() < mPinnedHeaderView.getBottom())
                ) {
            isInHeaderArea = true;
        }
        return isInHeaderArea;
    }

    //Intercept pinnedHeaderView click
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mPinnedHeaderView == null || (mOnPinnedHeaderClickListener == null
                && mOnPinnedHeaderClickListenerWE == null)
                || !mPinnedHeaderViewVisible) {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isTrackPinnedHeaderClick = isInHeaderArea(ev);
                if (isTrackPinnedHeaderClick) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                if (!isInHeaderArea(ev)) {
                    isTrackPinnedHeaderClick = false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Shared between onInterceptTouchEvent and onTouchEvent. It is true while the current gesture
     * may still end as a tap on the pinned header.
     */
    boolean isTrackPinnedHeaderClick = false;

    /**
     * Last vertical drag direction seen by the gesture detector. True when the finger moved up
     * (positive distanceY), false when it moved down, and unchanged when it did not move
     * vertically.
     */
    private boolean gesture_up = true;
    /**
     * Only onScroll does anything here, recording the direction. Every callback returns false, so
     * the detector never consumes an event.
     */
    private GestureDetector gesture = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (distanceY > 0) {
                gesture_up = true;
            } else if (distanceY < 0) {
                gesture_up = false;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so gesture_up follows all drags, including those
        // handled below.
        gesture.onTouchEvent(event);
        boolean consumed = false;
        // if pinnedHeader is visible, judge Header Action
        if (mPinnedHeaderView == null || (mOnPinnedHeaderClickListener == null
                && mOnPinnedHeaderClickListenerWE == null)
                || !isTrackPinnedHeaderClick) {
            // not tracking a pinned header click
        } else {
            final int action = event.getAction();
            switch (action) {
                // While tracking, a down or move inside the header is consumed. Leaving the header
                // ends tracking, and the event falls through to list handling.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (!isInHeaderArea(event)) {
                        isTrackPinnedHeaderClick = false;
                    } else return true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isTrackPinnedHeaderClick = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isInHeaderArea(event)) {
                        // determine the position the pressed pinned header belongs to
                        int index = getAdjustPosition(getFirstVisiblePosition());
                        int listTop = 0;
                        int childCount = getChildCount();
                        if (mPinnedBelowOverlay) listTop += getTopOverlayHeight();
                        int counting = 0;
                        boolean bHasListItems = false;
                        for (int i = 0; i < childCount; i++) {
                            View item = getChildAt(i);
                            if (item.getBottom() - getScrollY() > listTop) {
                                bHasListItems = true;
                                counting = i;
                                break;
                            }
                        }
                        LogUtils.e("hasChildBelowOverlay = " + bHasListItems);
                        if (bHasListItems) {
                            int pressedPosition = index + counting;
                            if (mOnPinnedHeaderClickListenerWE != null)
                                mOnPinnedHeaderClickListenerWE.onPinnedHeaderClick(mPinnedHeaderView, pressedPosition, event.getX(), event.getY());
                            if (mOnPinnedHeaderClickListener != null)
                                mOnPinnedHeaderClickListener.onPinnedHeaderClick(mPinnedHeaderView, pressedPosition);
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // over-scroll handling
        if (mHeaderOverscrollable || mFooterOverscrollable) {
            int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture resets the over-scroll state and stops any running
                    // spring-back.
                    resetOverScrollParams(y);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release while scrolled consumes the event and animates back, so ListView
                    // does not see this up or cancel.
                    if (springBackIfNeeded()) {
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    switch (mTouchState) {
                        case SCROLL: {
                            int deltaY = y - mMotionY;
                            int distance = Math.abs(deltaY);
                            // The drag must pass the slop by more than 1 px. For example, with a
                            // slop of 24 the finger must move at least 26 px from the down point.
                            if (distance > mTouchSlop + 1) {
                                mLastMotionY = y;
                                mTouchState = TouchState.OVERSCROLL;
                                if (deltaY < 0) {
                                    mClearHeaderOffset = true;
                                } else {
                                    mClearFooterOffset = true;
                                }
                            }
                        }
                        break;
                        case OVERSCROLL: {
                            // With no content rows and every row on screen, moves are consumed so
                            // the list does not move.
                            if (onlyHeaderOrFooterView())
                                return true;

                            if (getChildCount() > 0 && overScrollIfNeeded(event.getY())) {
                                notifyHidePopup();
                                return true;
                            }
                        }
                        break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            // On API 9 and later, when an edge is reported, the event is shifted by the distance
            // moved since the list reached it and passed to ListView. The method returns the
            // result at once.
            if (Build.VERSION.SDK_INT >= 9) {
                if (getChildCount() > 0 && (canNotScrollDown(y) || canNotScrollUp(y))) {
                    int deltaY = y - mLastEdgeY;
                    return scrollOffset(event, deltaY);
                } else {
                    mLastEdgeY = y;
                }
            }

            // The event is shifted by scrollY so ListView sees coordinates in the scrolled
            // content. For example, with scrollY -30 a touch at y 200 reaches ListView at 170.
            consumed = updateMotionY(event, getScrollY());
        } else {
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    private boolean updateMotionY(MotionEvent ev, int translateVerticallyValue) {
        boolean returnValue;
        if (translateVerticallyValue != 0) {
            // A copy is shifted and recycled. The caller's event is never changed.
            MotionEvent handleEvent = MotionEvent.obtain(ev);
            handleEvent.offsetLocation(0, translateVerticallyValue);
            returnValue = super.onTouchEvent(handleEvent);
            handleEvent.recycle();
        } else
            returnValue = super.onTouchEvent(ev);
        return returnValue;
    }


    /**
     * Expects at least one child, which the caller checks. It returns true only on the second move
     * in a row where the finger goes down while the list is at its bottom edge and the last child
     * is flush with the view's bottom. The flag is then cleared, so further such moves alternate
     * between false and true.
     */
    private boolean canNotScrollDown(int currentMotionY) {
        boolean atBottom = atBottomEdge();
        View child = null;
        child = getChildAt(getChildCount() - 1);

        int top = child.getBottom() - getScrollY();
        boolean isScrollOnFooter = (top == getHeight());
        int deltaY = currentMotionY - mLastEdgeY;
        if (deltaY > 0 && atBottom && isScrollOnFooter) {
            if (mLastIsJointedAtFooter) {
                mLastIsJointedAtFooter = false;
                return true;
            } else {
                mLastIsJointedAtFooter = true;
            }
        } else {
            mLastIsJointedAtFooter = false;
        }
        return false;
    }

    /**
     * Mirror of canNotScrollDown for the top. The finger must move up, the list must be at its top
     * edge, and the first child's top must be at 0. It also answers true only on every second
     * matching move.
     */
    private boolean canNotScrollUp(int currentMotionY) {
        boolean atTop = atTopEdge();
        View child = null;
        child = getChildAt(0);

        int top = child.getTop() - getScrollY();
        boolean isScrollOnHead = (top == 0);
        int deltaY = currentMotionY - mLastEdgeY;
        if (deltaY < 0 && atTop && isScrollOnHead) {
            if (mLastIsJointedAtHeader) {
                mLastIsJointedAtHeader = false;
                return true;
            } else {
                mLastIsJointedAtHeader = true;
            }
        } else {
            mLastIsJointedAtHeader = false;
        }
        return false;
    }

    /**
     * Passes a shifted copy of the event to ListView. The copy is recycled and the original is
     * untouched.
     */
    private boolean scrollOffset(MotionEvent ev, int deltaY) {
        MotionEvent tmpEvent = MotionEvent.obtain(ev);
        tmpEvent.offsetLocation(0, deltaY);
        boolean returnVlaue = super.onTouchEvent(tmpEvent);
        tmpEvent.recycle();
        return returnVlaue;
    }


    private void resetOverScrollParams(int y) {
        mTouchState = TouchState.SCROLL;
        mLastMotionY = mMotionY = y;

        mClearHeaderOffset = false;
        mClearFooterOffset = false;

        // A running spring-back is stopped and its pending step removed, so the finger takes over
        // from the current scrollY.
        if (!mOverScroller.isFinished()) {
            mOverScroller.forceFinished(true);
            mHandler.removeCallbacks(mSpringBackRunnable);
        }
    }

    private boolean springBackIfNeeded() {
        boolean needSpringback = false;

        if (getScrollY() != 0) {
            // Animates from the current scrollY back to 0. For example, scrollY -60 starts a
            // scroll with dy +60, stepped by mSpringBackRunnable.
            mOverScroller.startScroll(0, getScrollY(), 0, -getScrollY());
            mHandler.post(mSpringBackRunnable);
            invalidate();
            needSpringback = true;
        } else if (mFooterOverscrollable) {
            notifyBottomViewVisible(false);
        }

        return needSpringback;
    }


    /**
     * Computes the new scroll target from the finger delta since the last move. It applies header
     * or footer over-scroll when the list is at that edge, and returns true when either edge took
     * the move. For example, scrollY 0 with a 30 px downward move gives a target of -15, a header
     * over-scroll.
     */
    private boolean overScrollIfNeeded(float y) {
        boolean intercept = false;

        float deltaY = y - mLastMotionY;
        float newScrollY = getScrollY() - OVER_SCROLL_BACK_FACTOR * deltaY;
        // The fractional part of the target, which scrollTo drops, is added to mLastMotionY. For
        // example, a target of -2.5 leaves -0.5, so the next move's delta is 0.5 px larger.
        float offsetY = newScrollY - (int) newScrollY;
        mLastMotionY = y;
        mLastMotionY += offsetY - (int) offsetY;

        if (atTopOverScroll(deltaY)) {
            intercept = true;
            configureHeaderOnOverscroll(newScrollY);
        } else if (atBottomOverScroll(deltaY)) {
            intercept = true;
            configureFooterOnOverscroll(newScrollY);
        } else if (mFooterOverscrollable) {
            notifyBottomViewVisible(false);
        }

        // Runs after every move, whichever edge branch was taken.
        handleOverScrollLoadMore();
        return intercept;
    }

    /**
     * Expects at least one child. top is the last child's on-screen bottom. At the bottom edge, an
     * upward move over-scrolls when that bottom is at or above the view's bottom. A downward move
     * keeps over-scrolling only while the content is still stretched, so the finger can pull it
     * back.
     */
    private boolean atBottomOverScroll(float deltaY) {
        boolean atBottom = atBottomEdge();
        View child = getChildAt(getChildCount() - 1);
        int top = child.getBottom() - getScrollY();
        boolean isScrollOnFooter = (top == getHeight());
        boolean isOverScrollOnFooter = (top < getHeight());

        boolean overBottom = false;
        if (atBottom) {
            if (deltaY < 0 && (isScrollOnFooter || isOverScrollOnFooter)) {
                overBottom = true;
            } else if (deltaY > 0 && isOverScrollOnFooter) {
                overBottom = true;
            }
        }

        return overBottom;

    }

    /**
     * Mirror of atBottomOverScroll, using the first child's on-screen top. At the top edge, a
     * downward move over-scrolls when that top is at or below 0, and an upward move only while the
     * content is still stretched.
     */
    private boolean atTopOverScroll(float deltaY) {
        boolean atTop = atTopEdge();


        View child = getChildAt(0);
        int top = child.getTop() - getScrollY();
        boolean isScrollOnHead = (top == 0);
        boolean isOverScrollOnHead = (top > 0);

        boolean overTop = false;
        if (atTop) {
            if (deltaY < 0 && isOverScrollOnHead) {
                overTop = true;
            } else if (deltaY > 0 && (isScrollOnHead || isOverScrollOnHead)) {
                overTop = true;
            }
        }

        return overTop;
    }


    /**
     * True when the list sits at both edges and the adapter has no content rows besides header and
     * footer views.
     */
    private boolean onlyHeaderOrFooterView() {
        boolean onTop = atTopEdge();
        boolean onBottom = atBottomEdge();
        boolean onlyHeaderOrFooterView = onTop && onBottom;
        int contentItemCount = getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return onlyHeaderOrFooterView && contentItemCount == 0;
    }

    private int getContentItemCount() {
        ListAdapter adapter = getAdapter();
        int itemCount = 0;

        // Header and footer views are subtracted only when ListView has wrapped the adapter. A
        // null adapter gives 0.
        if (adapter instanceof HeaderViewListAdapter) {
            itemCount = adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        } else {
            itemCount = adapter == null ? 0 : adapter.getCount();
        }

        return itemCount;
    }

    private void configureHeaderOnOverscroll(float scrollY) {
        if (mHeaderOverscrollable) {
            handleHeaderOverScrollOffset();
            // The target is clamped to at most 0, so header over-scroll never scrolls past the top
            // into positive values. For example, a target of 10 becomes 0.
            overScrollTo(Math.min(scrollY, 0));
            configurePinnedHeader();
        }
    }

    private void configureFooterOnOverscroll(float scrollY) {
        if (mFooterOverscrollable) {
            handleFooterOverScrollOffset();
            // The target is clamped to at least 0, and the listener is told the bottom view is
            // showing.
            overScrollTo(Math.max(scrollY, 0));
            configurePinnedHeader();
            notifyBottomViewVisible(true);
        }
    }

    private void notifyBottomViewVisible(boolean visible) {
        if (mScrollBottomNotifyListener != null) {
            mScrollBottomNotifyListener.onBottomVisible(visible);
        }
    }

    private void overScrollTo(float destY) {
        // The float target is cut toward zero. The parent is invalidated too.
        scrollTo(0, (int) destY);
        invalidateParentIfNeeded_2();
    }

    /**
     * Runs once per gesture when its flag is set. It shifts every child so the first child's top
     * becomes 0. For example, a top of -12 moves each child down 12 px, and requestLayout follows.
     */
    private void handleHeaderOverScrollOffset() {
        if (mClearHeaderOffset) {
            if (getChildCount() > 0) {
                View FirstView = getChildAt(0);
                if (FirstView != null) {
                    int top = FirstView.getTop();
                    for (int i = 0; i < getChildCount(); i++) {
                        View childObject = getChildAt(i);
                        childObject.offsetTopAndBottom(-top);
                    }
                    requestLayout();
                }
            }

            mClearHeaderOffset = false;
        }
    }

    /**
     * Runs once per gesture when its flag is set. It shifts every child so the last child's bottom
     * lines up with the view's height. For example, a bottom of 1010 in a 1000 px view moves each
     * child up 10 px.
     */
    private void handleFooterOverScrollOffset() {
        if (mClearFooterOffset) {
            if (getChildCount() > 0) {
                View lastView = getChildAt(getChildCount() - 1);
                if (lastView != null) {
                    int bottom = lastView.getBottom();
                    int delta = bottom - getHeight();
                    for (int i = 0; i < getChildCount(); i++) {
                        View childObject = getChildAt(i);
                        childObject.offsetTopAndBottom(-delta);
                    }
                    requestLayout();
                }
            }

            mClearFooterOffset = false;
        }
    }

    /**
     * When over-scrolled at the bottom but no longer at the bottom edge,
     * moves the over-scroll offset into the children and resets the scroll.
     */
    private void handleOverScrollLoadMore() {
        // For example, with scrollY 40 each child moves up 40 px and scrollY returns to 0, so the
        // rows stay where they were on screen.
        if (getScrollY() > 0 && !atBottomEdge()) {
            for (int i = 0; i < getChildCount(); i++) {
                View childObject = getChildAt(i);
                childObject.offsetTopAndBottom(-getScrollY());
            }
            requestLayout();
            scrollTo(0, 0);
            invalidate();
        }
    }

    /**
     * True when the first adapter row is showing and its top is not above the list's top padding.
     */
    private boolean atTopEdge() {
        boolean atTop = false;
        int itemCount = getChildCount();
        if (itemCount != 0) {
            View child = getChildAt(0);
            int top = child.getTop();
            int firstPos = getFirstVisiblePosition();
            int paddingTop = getListPaddingTop();
            if (firstPos == 0 && top >= paddingTop)
                atTop = true;
        }
        return atTop;
    }

    /**
     * True when the last adapter row is on screen and the last child's bottom sits exactly on the
     * bottom padding line. For example, first visible position 3 with 7 children covers 10 rows.
     */
    private boolean atBottomEdge() {
        boolean atBottom = false;
        int itemCount = getChildCount();
        if (itemCount != 0) {
            int itemCount1 = getItemCount();
            View child = null;
            child = getChildAt(itemCount - 1);
            int bottom = child.getBottom();
            int listBottom = getHeight() - getPaddingBottom();
            if (getFirstVisiblePosition() + itemCount >= itemCount1
                    && bottom == listBottom)
                atBottom = true;
        }
        return atBottom;
    }


    /**
     * The parent is invalidated only when it is a View.
     */
    private void invalidateParentIfNeeded_2() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof View) {
            ((View) parent).invalidate();
        }
    }

    /**
     * Each step advances the Scroller, scrolls to its current value and posts itself again after
     * FRAME_RATE ms. Once the Scroller reports finished, it tells the bottom listener the view is
     * hidden and stops posting.
     */
    private Runnable mSpringBackRunnable = new Runnable() {
        @Override
        public void run() {
            Scroller scroller = mOverScroller;

            if (!scroller.isFinished()) {
                scroller.computeScrollOffset();
                scrollUpdate(scroller.getCurrX(), scroller.getCurrY());
                mHandler.postDelayed(this, FRAME_RATE);
            } else {
                notifyBottomViewVisible(false);
            }
        }

        // The pinned header is reconfigured each step because its layout offset follows scrollY.
        private void scrollUpdate(int x, int y) {
            invalidate();
            scrollTo(x, y);
            invalidateParentIfNeeded_2();
            // Refresh pinned header view
            configurePinnedHeader();
        }
    };

    /**
     * Called when a touch scroll starts and on each over-scroll move that is consumed.
     */
    private void notifyHidePopup() {
        if (mScrollHidePopupListener != null) {
            mScrollHidePopupListener.onScrollChange();
        }
    }

    /**
     * Receives the header view, the content position of the first row below the top overlay, and
     * an alpha. The alpha is 0xFF when fully shown and smaller while the header is being pushed
     * up.
     */
    public interface OnPinnedHeaderChangeListener {
        /**
         * Configure the pinned header for the given position and alpha.
         */
        void onConfigurePinnedHeader(final View header, final int position, final int alpha);
    }

    /**
     * Called on a tap released inside the pinned header. It gets the content position of the first
     * row below the top overlay.
     */
    public interface OnPinnedHeaderClickListener {
        void onPinnedHeaderClick(final View header, final int position);
    }

    /**
     * Same as OnPinnedHeaderClickListener, with the up event's x and y in this view's coordinates.
     */
    public interface OnPinnedHeaderClickListenerWithEvent {
        void onPinnedHeaderClick(final View header, final int position, final float x, final float y);
    }

    /**
     * Called when a touch scroll starts and on consumed over-scroll moves.
     */
    public interface OnScrollHidePopupListener {
        void onScrollChange();
    }

    /**
     * Told true while the footer is over-scrolled, and false when over-scroll at the bottom ends
     * or a spring-back finishes.
     */
    public interface OnScrollBottomNotifyListener {
        void onBottomVisible(boolean visible);
    }
}
