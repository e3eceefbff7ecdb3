/*
 * Keeps a separately built copy of the section header row that the first visible item belongs to
 * and paints it over the list's top edge. The scroll listener and layoutChildren both call
 * updatePinned, which picks the header, rebuilds the copy only when the section changes or none is
 * held, and sets a negative offset once the next visible header rises into the copy's height.
 * dispatchDraw paints the copy and an optional gradient shadow after the children, and
 * dispatchTouchEvent keeps gestures that begin on the copy away from the rows. Any adapter or data
 * change drops the copy so it is rebuilt from fresh data.
 */
package com.priravan.common.widget;

import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priravan.plugin.framework.PluginPage;

/**
 * ListView whose section header rows stay pinned at the top while their section scrolls by. The
 * next header pushes the pinned one up. A tap on the pinned header clicks that header row.
 */
public class PinnedSectionListView extends ListView {

    /** Adapter that tells which item view types are section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Called with a type from getItemViewType; true marks rows of that type as section headers
         * that can be pinned.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Listener set by callers through setOnScrollListener; it receives each scroll event before
     * the pinned header is updated.
     */
    private OnScrollListener mDelegateScrollListener;

    /** Header row currently pinned, or -1. */
    private int mPinnedPosition = -1;
    /**
     * Detached copy of the pinned header built from the adapter and drawn over the list; null
     * while nothing is pinned.
     */
    private View mPinnedView;
    /** Negative while the next header pushes the pinned one out. */
    private int mPinnedOffset;

    /**
     * Top-to-bottom fade from translucent to clear black, drawn just below the pinned copy.
     */
    private final GradientDrawable mShadow;
    private final int mShadowHeight;
    private boolean mShadowVisible = true;

    /**
     * Set on ACTION_DOWN when the touch starts on the pinned copy; the rest of that gesture then
     * bypasses the list.
     */
    private boolean mTouchOnPinned;

    /**
     * Any data change drops the copy, since the header row behind it may have changed or moved.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearPinned();
        }

        @Override
        public void onInvalidated() {
            clearPinned();
        }
    };

    private final OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
            updatePinned(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(PluginPage page) {
        super(page.getActivity());
        mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0x30000000, 0x00000000 });
        mShadowHeight = page.dip2px(6);
        // Goes to the ListView method directly, because this class's override only stores a
        // delegate.
        super.setOnScrollListener(mScrollListener);
    }

    /** Whether a shadow is drawn under the pinned header. */
    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The adapters listen for paging; the list keeps its own listener and passes events on.
        mDelegateScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(mDataObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        // Clearing before the switch keeps a copy from the old adapter from being drawn over the
        // new data.
        clearPinned();
        super.setAdapter(adapter);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // A layout pass can move rows without a scroll callback, so the pinned state is recomputed
        // here as well.
        updatePinned(getFirstVisiblePosition(), getChildCount());
    }

    private void clearPinned() {
        mPinnedPosition = -1;
        mPinnedView = null;
        mPinnedOffset = 0;
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        // Positions and types come from the adapter the list holds, which with header views is a
        // HeaderViewListAdapter; only its wrapped adapter answers isItemViewTypePinned.
        ListAdapter inner = adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        if (!(inner instanceof PinnedSectionListAdapter) || position < 0
                || position >= adapter.getCount()) {
            return false;
        }
        int type = adapter.getItemViewType(position);
        // Negative types, as the wrapper reports for header and footer views, are never pinned.
        return type >= 0 && ((PinnedSectionListAdapter) inner).isItemViewTypePinned(type);
    }

    private void updatePinned(int firstVisible, int visibleCount) {
        if (getAdapter() == null || visibleCount == 0) {
            clearPinned();
            return;
        }
        // The first visible header needs no copy while it is still fully in place.
        View first = getChildAt(0);
        if (isPinned(firstVisible) && first != null && first.getTop() >= getPaddingTop()) {
            clearPinned();
            return;
        }
        int section = firstVisible;
        // Walks back from the first visible item to the header of its section; none above means no
        // section has started yet.
        while (section >= 0 && !isPinned(section)) {
            section--;
        }
        if (section < 0) {
            clearPinned();
            return;
        }
        if (mPinnedView == null || section != mPinnedPosition) {
            // Scrolling within one section reuses the existing copy.
            createPinnedView(section);
        }
        mPinnedOffset = 0;
        // Only the first header after row 0 among the visible rows matters; when its top minus
        // padding is less than the copy's height, the copy is pushed up by the overlap, e.g.
        // height 40 and next top 25 give an offset of -15.
        for (int i = 1; i < visibleCount; i++) {
            if (isPinned(firstVisible + i)) {
                View next = getChildAt(i);
                int nextTop = next == null ? Integer.MAX_VALUE : next.getTop() - getPaddingTop();
                if (nextTop < mPinnedView.getHeight()) {
                    mPinnedOffset = nextTop - mPinnedView.getHeight();
                }
                break;
            }
        }
        invalidate();
    }

    private void createPinnedView(int position) {
        // A null convertView makes the adapter build a fresh view, apart from the row the list
        // displays.
        View view = getAdapter().getView(position, null, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Width is exactly the list's inner width; height is unconstrained so the row takes its
        // natural height.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        mPinnedView = view;
        mPinnedPosition = position;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children places the copy and its shadow on top of the rows.
        super.dispatchDraw(canvas);
        if (mPinnedView == null) {
            return;
        }
        int height = mPinnedView.getHeight();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
        // The clip holds the copy and its shadow to their own band.
        canvas.clipRect(0, 0, mPinnedView.getWidth(), height + (mShadowVisible ? mShadowHeight : 0));
        mPinnedView.draw(canvas);
        if (mShadowVisible) {
            mShadow.setBounds(0, height, mPinnedView.getWidth(), height + mShadowHeight);
            mShadow.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Whether the gesture belongs to the copy is decided once, on the down event.
            mTouchOnPinned = isOnPinned(ev);
        }
        if (!mTouchOnPinned) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouchOnPinned = false;
            if (action == MotionEvent.ACTION_UP && isOnPinned(ev)) {
                // A click fires only when the finger is lifted still over the copy; sliding off
                // and lifting does nothing.
                performItemClick(mPinnedView, mPinnedPosition,
                        getAdapter().getItemId(mPinnedPosition));
            }
        }
        // Every event of a gesture that started on the copy is consumed here and never reaches the
        // rows.
        return true;
    }

    private boolean isOnPinned(MotionEvent ev) {
        if (mPinnedView == null) {
            return false;
        }
        // y is measured from the copy's top as drawn; e.g. padding 8, offset -15 and a touch at 20
        // give 27, inside a 40-high copy.
        float y = ev.getY() - getPaddingTop() - mPinnedOffset;
        return y >= 0 && y < mPinnedView.getHeight();
    }
}
