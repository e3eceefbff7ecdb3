/*
 * Lays adapter views out in a horizontal row, creating views only while there is room between the
 * content edges and recycling those that scroll out of it. When repeat is on, the row continues
 * past either end of the data; when it is off, the row stops at the first and last item. Layout
 * starts in layoutOnInitial, which empties the row and fills it rightward. Each drag step goes
 * through layoutOnMotion, which shifts the children, drops those past a bound and refills the
 * exposed side through fillLeft or fillRight and makeAndAddView. mLeftEdgePosition and
 * mRightEdgePosition hold the adapter positions of the first and last child and must change with
 * every add or removal, because getPositionOfChild and focus handling derive positions from them.
 * When item sizing is adjusted, onMeasure calls adjustSize, which sets the item size and a
 * centering inset that the content-edge overrides subtract.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 支持任意View的循环滚动视图。
 * <p>
 * 循环滚动:
 * <ul>
 * <li>当ViewGroup上可以包含多个View，我们称为滚动视图，视图内容超过ViewGroup大小时就会被裁剪。</li>
 * <li>当循环滚动时，若滚动到最左边，继续滚动会又重新显示出最右边的内容，用户无法感觉到最边界的存在。</li>
 * </ul>
 * <p>
 * 通过设定Adapter来为RepeatGallery填充内容，同AdapterView一样，支持图片和任意View滚动显示的效果。
 * <p>
 * View单元的滚动支持两种模式的调谐:
 * <ul>
 * <li>可以通过设定属性{@link #setAdjustItemSize(boolean)}为true来调整单元View的尺寸，让其适应可显示范围。
 * （默认是false）</li>
 * <li>调整单元View尺寸时，通过mPortraitColumnCount和mLandscapeColumnCount数值来设定当前单元View
 * 在屏幕上显示个数。</li>
 * </ul>
 * <p>
 * 添加UnitView时，需要注意以下几点:
 * <ul>
 * <li>MATCH_PARENT属性的单元View会撑满整个可用宽度。</li>
 * </ul>
 * <p>
 * 用户支持对滚动过程的监听，提供方法:
 * <ul>
 * <li>{@link #setOnMotionListener(OnMotionListener)} - 设定滚动位移时的监听。</li>
 * <li>{@link #setOnSelectionChangeListener(OnSelectionChangeListener)} -
 * 设定当前起止View发生变化时的通知。</li>
 * </ul>
 */
public class RepeatGallery extends CarouselView {

    /**
     * 用于监听RepeatGallery的滚动。
     */
    public interface OnMotionListener {
        /**
         * 滚动布局发生位移时回调。
         */
        void onFling();
    }

    /**
     * 用于监听RepeatGallery中起止View发生的变化。
     */
    public interface OnSelectionChangeListener {
        /**
         * 最左端和最右端的View发生变化。
         * 
         * @param posLeft leftView所处的adapter数据的position。
         * @param leftView RepeatGallery中最左边的View。
         * @param posRight rightView所处的adapter数据的position。
         * @param rightView RepeatGallery中最右边的View。
         */
        void onSelectionChange(int posLeft, View leftView, int posRight, View rightView);
    }

    /**
     * 保存左右边缘位置的状态。
     */
    static class SavedState extends CarouselView.SavedState {
        int leftEdgePosition;
        int rightEdgePosition;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the two edge positions after the superclass fields, in the same order
         * writeToParcel writes them. Changing either order breaks restoring.
         */
        SavedState(Parcel in) {
            super(in);
            this.leftEdgePosition = in.readInt();
            this.rightEdgePosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.leftEdgePosition);
            out.writeInt(this.rightEdgePosition);
        }

        /**
         * Parcelable needs this creator to rebuild a SavedState, or an array of them, from a
         * Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * 单元View之间的间距。
     */
    private int mGap;

    /**
     * 单元View的理想宽高比。
     */
    private float mItemAspectRatio;

    /**
     * 竖屏模式下单元View理想显示个数。
     */
    private int mPortraitColumnCount;

    /**
     * 横屏模式下单元View理想显示个数。
     */
    private int mLandscapeColumnCount;

    /**
     * 当前最左侧单元View对应的数据位置。
     */
    private int mLeftEdgePosition;

    /**
     * 当前最右侧单元View对应的数据位置。
     */
    private int mRightEdgePosition;

    /**
     * 是否采用调整单元View尺寸以适应屏幕可用区域。
     */
    private boolean mAdjustItemSize;

    /**
     * Tracks whether the gallery is being operated in a repeat mode.
     */
    private boolean mIsRepeat;

    /**
     * 当不采用repeat显示方式时，是否需要居中显示。
     */
    private boolean mCenterHorizontal;

    /**
     * 当不采用repeat显示方式，并且Adapter的数据个数小于当前列数时，应当居中的距离。
     */
    private int mAdjustedHorizontalPaddingBonus;

    /**
     * 滚动位移的监听。
     */
    private OnMotionListener mOnMotionListener;

    /**
     * 监听RepeatGallery中最左及最右View的变化。
     */
    private OnSelectionChangeListener mOnSelectionChangeListener;

    /**
     * 上次通过trackball事件处理滚动的时间。
     */
    protected long mLastTrackballMotionHandlingTime;

    public int getGap() {
        return mGap;
    }

    public float getItemAspectRatio() {
        return mItemAspectRatio;
    }

    public int getPortraitColumnCount() {
        return mPortraitColumnCount;
    }

    public int getLandscapeColumnCount() {
        return mLandscapeColumnCount;
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    public boolean isAdjustItemSize() {
        return mAdjustItemSize;
    }

    public boolean isRepeat() {
        return mIsRepeat;
    }

    public boolean isCenterHorizontal() {
        return mCenterHorizontal;
    }

    /**
     * 设定滚动位移的监听。
     * 
     * @param listener 为{@link OnMotionListener}
     */
    public void setOnMotionListener(OnMotionListener listener) {
        mOnMotionListener = listener;
    }

    /**
     * 设定需要监听RepeatGallery中最左及最右View的变化。
     * 
     * @param listener 为{@link OnSelectionChangeListener}
     */
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        mOnSelectionChangeListener = listener;
    }

    /**
     * 设定是否调整单元View的尺寸（RepeatGallery会忽略UnitView自身的尺寸设置）来适应可用显示区域。
     * 
     * @param adjustItemSize 为true时将忽略单元View的尺寸设置，通过可用显示区域调整它们的自身大小。
     */
    public void setAdjustItemSize(boolean adjustItemSize) {
        mAdjustItemSize = adjustItemSize;
        // Only adjustSize recomputes the centering inset, and it runs only while adjusting. The
        // inset is cleared here so that the content edges do not stay narrowed after adjustment is
        // switched off.
        if (mAdjustItemSize == false) {
            mAdjustedHorizontalPaddingBonus = 0;
        }
    }

    /**
     * 设定单元View之间的距离。
     * 
     * @param gap 单元View之间的间隔，不同于padding，仅指单元View之间的距离。
     */
    public void setGap(int gap) {
        mGap = gap;
    }

    /**
     * 设定单元View的宽高比。
     * 
     * @param itemAspectRatio 为理想的宽高比
     */
    public void setItemAspectRatio(float itemAspectRatio) {
        mItemAspectRatio = itemAspectRatio;
    }

    /**
     * 设定竖屏模式下的单元View显示个数。
     * 
     * @param portraitColumnCount 竖屏模式下单元View显示的个数
     */
    public void setPortraitColumnCount(int portraitColumnCount) {
        mPortraitColumnCount = portraitColumnCount;
    }

    /**
     * 设定横屏模式下的单元View显示个数。
     * 
     * @param landscapeColumnCount 横屏模式下单元View显示的个数
     */
    public void setLandscapeColumnCount(int landscapeColumnCount) {
        mLandscapeColumnCount = landscapeColumnCount;
    }

    /**
     * 设定单元View的宽度。
     * 
     * @param itemWidth 单元View的宽度
     */
    public void setItemWidth(int itemWidth) {
        // makeAndAddView, getDistanceOnScrollSlots and scrollToPosition read the item width only
        // while item sizing is adjusted, and in that mode onMeasure recomputes it through
        // adjustSize.
        mItemWidth = itemWidth;
    }

    /**
     * 设定单元View的高度。
     * 
     * @param itemHeight 单元View的高度
     */
    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
    }

    public void setRepeat(boolean isRepeat) {
        mIsRepeat = isRepeat;
        // Turning repeat on disables the edge effect; turning it off leaves the edge-effect
        // setting as it was.
        if (isRepeat) {
            setEdgeEffectEnabled(false);
        }
    }

    /**
     * 仅在设定{@link #setRepeat(boolean)}为false，且{@link #setAdjustItemSize(boolean)}为true时起作用。
     * 当Adapter的数据个数少于当前列数时，单元View整体居中显示。
     * @param centerHorizontal 为true时居中显示，否则左对齐。
     */
    public void setCenterHorizontal(boolean centerHorizontal) {
        // adjustSize reads this flag, so the inset changes only on the next measure pass.
        mCenterHorizontal = centerHorizontal;
    }

    public RepeatGallery(Context context) {
        super(context);
        init();
    }

    public RepeatGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RepeatGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * RepeatGallery的初始化。
     */
    private void init() {
        // Edge positions of -1 mean no child has been laid out yet. In that state
        // getPositionOfChild returns -1 and makeAndAddView seeds the first child at position 0.
        // Repeat mode is on by default.
        this.mLastTrackballMotionHandlingTime = 0;
        this.mLeftEdgePosition = -1;
        this.mRightEdgePosition = -1;
        this.mFocusedPosition = -1;
        this.mFocusedView = null;
        this.mAdjustItemSize = false;
        this.mIsRepeat = true;
        this.mCenterHorizontal = false;

        // RepeatGallery不支持点击滚动
        setScrollOnTapEnabled(false);
    }

    /**
     * 填充RepeatGallery中最左侧的View子节点。
     */
    private void fillLeft() {
        // With no adapter, or an empty one, nothing is added.
        if (getItemCount() == 0) {
            return;
        }
        // Keeps adding views to the left until makeAndAddView returns null, which happens when no
        // visible room is left before the first child or the adapter yields no view.
        while (true) {
            View leftmostItemView = makeAndAddView(true);
            if (null == leftmostItemView) {
                return;
            }
            // In non-repeat mode, once position 0 is the first child, any space between its left
            // side and the first slot (content left plus half a gap) is taken out by stopping the
            // scroll and shifting the row. Example: content left 280, gap 10 and child left 300
            // give 300-280-5 = 15, so scrollLayout gets -15.
            if (false == this.mIsRepeat && this.mLeftEdgePosition == 0) {
                int gap = leftmostItemView.getLeft() - getContentLeft() - this.mGap / 2;
                if (gap > 0) {
                    stopScroll();
                    scrollLayout(-gap);
                    return;
                }
            }
        }
    }

    /**
     * 填充RepeatGallery中最右侧的View子节点。
     */
    private void fillRight() {
        if (getItemCount() == 0) {
            return;
        }
        while (true) {
            View rightmostItemView = makeAndAddView(false);
            if (null == rightmostItemView) {
                return;
            }
            // Mirrors fillLeft for the last adapter position. Example: content right 800, gap 10
            // and child right 780 give 800-5-780 = 15, which is passed to scrollLayout as +15.
            if (false == this.mIsRepeat && this.mRightEdgePosition == (getItemCount() - 1)) {
                int gap = getContentRight() - this.mGap / 2 - rightmostItemView.getRight();
                if (gap > 0) {
                    stopScroll();
                    scrollLayout(gap);
                    return;
                }
            }
        }
    }

    /**
     * 在适当的位置上添加相应的View。
     * 
     * @param addToLeft 是否需要添加到最左边
     * @return 返回刚刚添加的View
     */
    private View makeAndAddView(boolean addToLeft) {
        // Returns null and leaves both edge positions unchanged when there is no adapter, no room
        // in the requested direction, or the adapter gives no view. The fill loops stop on that
        // null.
        View child = null;

        // Initialization
        if (null == this.mAdapter) {
            return child;
        }
        // The new edge positions are kept in locals and written to the fields only after a child
        // exists, so every early return leaves the edge state untouched.
        int newLeftEdgePosition = this.mLeftEdgePosition;
        int newRightEdgePosition = this.mRightEdgePosition;
        int left = 0;
        int right = 0;
        int createdPosition;

        if (addToLeft) {
            View leftmostItemView = getChildAt(0);
            if (leftmostItemView == null) {
                // An empty row starts from the content right inset by half a gap. Otherwise a full
                // gap separates the new view from the current first child.
                right = getContentRight() - this.mGap / 2;
            } else {
                right = leftmostItemView.getLeft() - this.mGap;
            }

            // Stops when the new view's right side would be at or left of the content left, where
            // nothing of it would show.
            if (right <= getContentLeft()) {
                return child;
            }

            if (leftmostItemView == null) {
                // With an empty row, the first view takes the stored right-edge position, or 0
                // when none is set, and both edges start there.
                if (this.mRightEdgePosition == -1) {
                    newLeftEdgePosition = 0;
                } else {
                    newLeftEdgePosition = this.mRightEdgePosition;
                }
                newRightEdgePosition = newLeftEdgePosition;
            } else {
                // calculatePosition with -1 gives the position before the current left edge.
                newLeftEdgePosition = calculatePosition(this.mLeftEdgePosition, -1);
            }
            createdPosition = newLeftEdgePosition;
        } else {
            View rightmostItemView = getChildAt(getChildCount() - 1);
            if (rightmostItemView == null) {
                // An empty row starts from the content left plus half a gap; otherwise one full
                // gap follows the current last child.
                left = getContentLeft() + this.mGap / 2;
            } else {
                left = rightmostItemView.getRight() + this.mGap;
            }

            if (left >= getContentRight()) {
                return child;
            }

            if (rightmostItemView == null) {
                // With an empty row, filling continues from the stored left edge, so
                // layoutOnInitial restarts at the saved or last scrolled left position, or at 0.
                if (this.mLeftEdgePosition == -1) {
                    newRightEdgePosition = 0;
                } else {
                    newRightEdgePosition = this.mLeftEdgePosition;
                }
                newLeftEdgePosition = newRightEdgePosition;
            } else {
                newRightEdgePosition = calculatePosition(this.mRightEdgePosition, 1);
            }
            createdPosition = newRightEdgePosition;
        }
        
        // The adapter may convert the recycled view. If it returns a different view, the unused
        // recycled one is handed back through recycle.
        View recycleView = reuse();
        child = this.mAdapter.getView(createdPosition, recycleView, this);
        if (null == child) {
            return null;
        }

        child.setFocusable(false);

        if (child != recycleView) {
            recycle(recycleView);
        }

        // Layout params are normalized to RepeatGallery.LayoutParams. Existing ones are kept,
        // foreign ones are copied by width and height only, and missing ones get WRAP_CONTENT both
        // ways; the cast holds because generateDefaultLayoutParams returns this type.
        ViewGroup.LayoutParams setLayoutParams = child.getLayoutParams();
        RepeatGallery.LayoutParams layoutParams;
        if (setLayoutParams instanceof RepeatGallery.LayoutParams) {
            layoutParams = (RepeatGallery.LayoutParams) setLayoutParams;
        } else if (setLayoutParams != null) {
            layoutParams = new RepeatGallery.LayoutParams(setLayoutParams.width, setLayoutParams.height);
        } else {
            layoutParams = (RepeatGallery.LayoutParams) generateDefaultLayoutParams();
        }

        // Adjusted sizing overrides whatever size the child requested.
        if (this.mAdjustItemSize) {
            layoutParams.width = this.mItemWidth;
            layoutParams.height = this.mItemHeight;
        }

        int childWidthSpec;
        int childHeightSpec;
        int childWidth = 0;
        int childHeight = 0;
        // Fixed widths are measured exactly. MATCH_PARENT is exactly the content width minus one
        // gap, and WRAP_CONTENT is at most that, leaving half a gap on each side to match the slot
        // inset; for example, content width 520 with gap 10 gives 510. Any other negative value
        // measures to zero width.
        if (layoutParams.width >= 0) {
            childWidth = layoutParams.width;
            childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        } else if (layoutParams.width == RepeatGallery.LayoutParams.MATCH_PARENT) {
            childWidth = getContentWidth() - this.mGap;
            childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        } else if (layoutParams.width == RepeatGallery.LayoutParams.WRAP_CONTENT){
            childWidth = getContentWidth() - this.mGap;
            childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST);
        } else {
            childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }

        // Heights use the full content height with no gap deducted.
        if (layoutParams.height >= 0) {
            childHeight = layoutParams.height;
            childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        } else if (layoutParams.height == RepeatGallery.LayoutParams.MATCH_PARENT) {
            childHeight = getContentHeight();
            childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        } else if (layoutParams.height == RepeatGallery.LayoutParams.WRAP_CONTENT){
            childHeight = getContentHeight();
            childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }

        child.measure(childWidthSpec, childHeightSpec);

        // For WRAP_CONTENT the measured size replaces the budget, so layout uses the child's own
        // size.
        if (layoutParams.width == RepeatGallery.LayoutParams.WRAP_CONTENT) {
            childWidth = child.getMeasuredWidth();
        }
        if (layoutParams.height == RepeatGallery.LayoutParams.WRAP_CONTENT) {
            childHeight = child.getMeasuredHeight();
        }
        // Centers the child vertically in the content height. A 200 high area with a 150 high
        // child and top padding 8 gives 25 + 8 = 33.
        int top = (getContentHeight() - childHeight) / 2 + getPaddingTop();
        int bottom = top + childHeight;

        int position;
        int directionFocus;
        // Left additions go to index 0 and right additions to the end, which keeps child order
        // equal to adapter order counted from mLeftEdgePosition; getPositionOfChild relies on that
        // order.
        if (addToLeft) {
            left = right - childWidth;
            this.mLeftEdgePosition = newLeftEdgePosition;
            this.mRightEdgePosition = newRightEdgePosition;
            child.layout(left, top, right, bottom);
            addViewInLayout(child, 0, layoutParams);
            position = this.mLeftEdgePosition;
            directionFocus = FOCUS_LEFT;
        } else {
            right = left + childWidth;
            this.mLeftEdgePosition = newLeftEdgePosition;
            this.mRightEdgePosition = newRightEdgePosition;
            child.layout(left, top, right, bottom);
            addViewInLayout(child, -1, layoutParams);
            position = this.mRightEdgePosition;
            directionFocus = FOCUS_RIGHT;
        }

        // Gives focus to the new view when it carries the remembered focused position, for example
        // after focusNextChild scrolled by one slot to bring it in.
        if (-1 != this.mFocusedPosition && position == this.mFocusedPosition) {
            focusChild(child, directionFocus, false);
        }

        return child;
    }

    /**
     * 调整单元View的尺寸以适应当前的可用区域空间。
     * 
     * @param width 可用最大宽度
     * @return 调整后RepeatGallery的高度
     */
    private int adjustSize(int width) {
        // A getOrientation result of 1 selects the portrait column count; any other result selects
        // the landscape one.
        int columnCount = mLandscapeColumnCount;
        if (1 == getOrientation(width)) {
            columnCount = mPortraitColumnCount;
        }

        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();
        // Splits the padded width into equal columns after reserving one gap per column. Example:
        // width 1080, padding 20 each side, gap 10 and 4 columns give (1040-40)/4 = 250, and
        // aspect 1.25 then gives height 200. A column count of zero makes this integer division
        // throw.
        mItemWidth = (width - pl - pr - mGap * columnCount) / columnCount;
        mItemHeight = (int) (mItemWidth / mItemAspectRatio);
        // This sum of item height and vertical padding becomes the requested height in onMeasure.
        int resultHeight = mItemHeight + pt + pb;

        // adjust horizontal padding
        mAdjustedHorizontalPaddingBonus = 0;
        if (false == mIsRepeat && mCenterHorizontal) {
            if (null == mAdapter) {
                return resultHeight;
            }

            int itemCount = getItemCount();
            // Centering applies only when there are fewer items than columns. Continuing the
            // example with 2 items gives (1040 - 260*2)/2 = 260 per side, so the content spans
            // 280..800, which holds views at 285..535 and 545..795 with half a gap at both ends.
            if (itemCount > 0 && itemCount < columnCount) {
                mAdjustedHorizontalPaddingBonus = (width - pl - pr - (mItemWidth + mGap) * itemCount) / 2;
            }
        }

        return resultHeight;
    }

    /**
     * 通知监听者发生了滚动位移。
     */
    private void dispatchFling() {
        if (null != mOnMotionListener) {
            mOnMotionListener.onFling();
        }
    }

    /**
     * RepeatGallery滚动时通知起止View和position发生变化。
     * 
     * @param posLeft 最左侧View的位置。
     * @param leftView 最左侧View。
     * @param posRight 最右侧View的位置。
     * @param rightView 最右侧View。
     */
    private void notifySelectionChange(int posLeft, View leftView, int posRight, View rightView) {
        if (null != mOnSelectionChangeListener) {
            mOnSelectionChangeListener.onSelectionChange(posLeft, leftView, posRight, rightView);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new RepeatGallery.LayoutParams(
                RepeatGallery.LayoutParams.WRAP_CONTENT, RepeatGallery.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return this.mAdapter != null ? this.mAdapter.getCount() : 0;
    }

    @Override
    protected int getContentWidth() {
        // All three content bounds subtract the centering inset, so fill, clamp and slot
        // calculations treat the inset as extra padding.
        return getWidth() - getPaddingLeft() - getPaddingRight() - mAdjustedHorizontalPaddingBonus * 2;
    }

    @Override
    protected int getContentLeft() {
        return getPaddingLeft() + mAdjustedHorizontalPaddingBonus;
    }

    @Override
    protected int getContentRight() {
        return getWidth() - getPaddingRight() - mAdjustedHorizontalPaddingBonus;
    }

    /**
     * 返回滚动指定数量Slot所需的距离。
     */
    @Override
    protected int getDistanceOnScrollSlots(int deltaX) {
        // With adjusted sizing, one slot is one item plus one gap, so 3 slots of 250 and 10 give
        // 780. Otherwise any count moves one content width in the direction of its sign, and a
        // count of zero counts as negative.
        if (mAdjustItemSize) {
            return (mItemWidth + mGap) * deltaX;
        } else {
            return deltaX > 0 ? getContentWidth() : -getContentWidth();
        }
    }

    @Override
    protected int getDistanceOnScrollIntoSlots() {
        View leftmostView = getChildAt(0);
        // The gap is how far the first child lies left of the first slot. When it is positive, the
        // child is scrolled back in if its width exceeds twice the gap; otherwise the next child
        // is brought onto the slot. Example: slot 285 and a 250-wide child at 200 return 85; the
        // same child at 100 returns 185-250-10 = -75, moving the next child from 360 to 285. At
        // least one child must exist.
        int gap = getContentLeft() + this.mGap / 2 - leftmostView.getLeft();
        if (gap > 0) {
            // 当前最左侧View是否可以做为合适的Slot显示
            int leftSlotWidth = leftmostView.getWidth();
            if (leftSlotWidth > gap << 1) {
                return gap;
            } else {
                return gap - leftSlotWidth - mGap;
            }
        } else {
            return gap;
        }
    }

    @Override
    protected int getDistanceOnScrollIntoSlots(float velocityX) {
        // Velocity is ignored, so flings snap to a slot the same way slow releases do.
        return getDistanceOnScrollIntoSlots();
    }

    /**
     * Returns the position associated with a particular View instance.
     * 
     * @param child the View of unit whose position is being returned
     * @return the position associated with the specified View, or
     *         -1 if the View isn't currently
     *         visible, or hasn't been added to the layout yet.
     */
    @Override
    protected int getPositionOfChild(View child) {
        // While the left edge is -1, no child has an adapter position.
        if (child == null || this.mLeftEdgePosition == -1) {
            return -1;
        }

        int deltaPosition = indexOfChild(child);

        // A child's index is its offset from the left-edge position, resolved through
        // calculatePosition.
        if (-1 != deltaPosition) {
            return calculatePosition(this.mLeftEdgePosition, deltaPosition);
        } else {
            return -1;
        }
    }

    /**
     * 对齐到合适的Slot位置，没有子View时不处理。
     */
    @Override
    public void scrollIntoSlots(boolean animate) {
        // Nothing to do if no Slots on screen
        if (getChildCount() == 0) {
            return;
        }

        super.scrollIntoSlots(animate);
    }

    /**
     * 将position对应的View滚动到最左侧Slot位置，仅在调整单元View尺寸时有效。
     */
    public void scrollToPosition(float position, boolean animate) {
        if (!mAdjustItemSize || getChildCount() == 0) {
            return;
        }

        int initialLeftEdge = getContentLeft() + this.mGap / 2 - getChildAt(0).getLeft();

        float distanceTicks;
        // In repeat mode the shorter way round is taken. Example: 10 items, left edge 8, target 1
        // gives forward -7 and backward 3, so 3 slots are scrolled. The current offset of the
        // leftmost view from the first slot is added first, so the target lands exactly on the
        // first slot.
        if (position == this.mLeftEdgePosition) {
            distanceTicks = 0;
        } else if (this.mIsRepeat) {
            float forwardDist = position - this.mLeftEdgePosition;
            float backwardDist;
            if (position <= this.mLeftEdgePosition) {
                backwardDist = getItemCount() + position - this.mLeftEdgePosition;
            } else {
                backwardDist = -this.mLeftEdgePosition - getItemCount() + position;
            }

            if (Math.abs(forwardDist) <= Math.abs(backwardDist)) {
                distanceTicks = forwardDist;
            } else {
                distanceTicks = backwardDist;
            }
        } else {
            distanceTicks = position - this.mLeftEdgePosition;
        }

        // Positive slot counts give a negative distance. With offset 0, item width 250, gap 10 and
        // 3 slots the distance is -780; fractional positions scale the same way, and the product
        // is truncated to int.
        int distance = initialLeftEdge - (int) ((mItemWidth + mGap) * distanceTicks);
        scrollUsingDistance(distance, animate);
    }

    /**
     * Initial布局第一次layout。
     */
    @Override
    protected void layoutOnInitial(int l, int t, int r, int b) {
        // close any old views
        int count = getChildCount();
        // Old children are recycled before removal so the fill that follows can reuse their views.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            recycle(child);
        }

        // remove them from the layout
        removeAllViewsInLayout();

        // Fill box from left to right
        fillRight();
        invalidate();

        // Selection is reported after the fill, so the listener sees the new first and last
        // children.
        changeSelection();
    }

    /**
     * View控件运行过程中的Motion事件，滑动时重新layout处理。
     */
    @Override
    protected void layoutOnMotion(int deltaX) {
        int childCount = getChildCount();
        if (0 == childCount) {
            return;
        }

        // In non-repeat mode a drag may be clamped. A clamped step also stops any running scroll,
        // so it cannot keep pushing past the end.
        int adjustTo = getLimitedMotionScrollAmount(deltaX);
        if (adjustTo != deltaX) {
            // stop persistent scroll
            stopScroll();
            deltaX = adjustTo;
        }

        if (0 == deltaX) {
            return;
        }

        // 是否是向左滚动（即最左侧View的整体向左移动）
        boolean isScrollLeft = deltaX < 0;

        // 计算当前展示区域外需要移除的View集合（移除起始View的index，和移除View的个数）
        int lastShowingIndex = childCount - 1;
        int leftOverViewCount = 0;
        int leftBoundary = getContentLeft();
        int rightBoundary = getContentRight();
        // Every child is offset first. Children are in adapter order, so while dragging left only
        // a leading run can cross the left bound and removal starts at index 0; while dragging
        // right the removed children are the trailing run beginning at the first index past the
        // right bound.
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            child.offsetLeftAndRight(deltaX);

            if (isScrollLeft) {
                if (child.getRight() <= leftBoundary) {
                    // 向左滚动时，移出左边界的View被回收
                    leftOverViewCount++;
                    lastShowingIndex = 0;

                    recycle(child);
                }
            } else {
                if (child.getLeft() >= rightBoundary) {
                    // 向右滚动时，记录第一个移出右边界的View的index
                    lastShowingIndex = Math.min(lastShowingIndex, index);
                    leftOverViewCount++;

                    recycle(child);
                }
            }
        }
        // Removal happens before refilling, so fillLeft and fillRight measure from the surviving
        // edge children.
        removeViewsInLayout(lastShowingIndex, leftOverViewCount);

        if (isScrollLeft) {
            // Only the edge on the side that lost views moves, by the number removed. If every
            // child left, makeAndAddView seeds the empty row from this moved edge.
            mLeftEdgePosition = calculatePosition(mLeftEdgePosition, leftOverViewCount);
            fillRight();
        } else {
            mRightEdgePosition = calculatePosition(mRightEdgePosition, -leftOverViewCount);
            fillLeft();
        }

        invalidate();
        // Listeners hear of the new edges and of the motion after each step.
        changeSelection();

        // the scroll message during touch moving
        dispatchFling();
    }

    /**
     * 获取采用touch事件时，需要水平滚动的距离。对于非Repeat的scroll需要控制，保证不要过界。
     * 
     * @param deltaX 水平方向上的游标偏移量，负数表示向左偏移。
     * @return 移动距离
     */
    private int getLimitedMotionScrollAmount(int deltaX) {
        // Repeat mode never clamps.
        if (this.mIsRepeat) {
            return deltaX;
        }

        int resultDeltaX = deltaX;
        boolean isScrollLeft = deltaX < 0;
        if (isScrollLeft) {
            // Leftward drags are limited once the last item is present. The limit is how far its
            // right side may travel before it reaches content right minus half a gap, and it is
            // never positive. Example: bound 795 and child right 850 give -55, so a -100 drag
            // becomes -55; a child already at 795 gives 0 and stops the drag.
            if (this.mRightEdgePosition == getItemCount() - 1) {
                // Pinned to right
                View rightmostChild = getChildAt(getChildCount() - 1);
                int rightmostItemRight = rightmostChild.getRight();
                int overscroll = getContentRight() - this.mGap / 2 - rightmostItemRight;
                if (overscroll > 0) {
                    overscroll = 0;
                }
                resultDeltaX = Math.max(deltaX, overscroll);
            }
        } else {
            // Rightward drags are limited once item 0 is first, by the non-negative distance from
            // its left side to the first slot. layoutOnMotion only calls this method when children
            // exist.
            if (this.mLeftEdgePosition == 0) {
                // Pinned to left
                View leftmostChild = getChildAt(0);
                int leftmostItemLeft = leftmostChild.getLeft();
                int overscroll = getContentLeft() + this.mGap / 2 - leftmostItemLeft;
                if (overscroll < 0) {
                    overscroll = 0;
                }
                resultDeltaX = Math.min(deltaX, overscroll);
            }
        }

        return resultDeltaX;
    }

    /**
     * 处理RepeatGallery中起止View改变的通知。
     */
    private void changeSelection() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        int posLeft = this.mLeftEdgePosition;
        View leftView = getChildAt(0);
        // The first child counts only if its getCenterXOf value is at or right of the content
        // left. Otherwise the next position is reported, with a null view when no second child
        // exists.
        if (getContentLeft() > getCenterXOf(leftView)) {
            posLeft = calculatePosition(this.mLeftEdgePosition, 1);
            if (childCount > 1) {
                leftView = getChildAt(1);
            } else {
                leftView = null;
            }
        }

        int posRight = this.mRightEdgePosition;
        View rightView = getChildAt(childCount - 1);
        // The last child is dropped when its getCenterXOf value is at or right of the content
        // right, so a value exactly on this bound is dropped while one exactly on the left bound
        // counts.
        if (getContentRight() <= getCenterXOf(rightView)) {
            posRight = calculatePosition(this.mRightEdgePosition, -1);
            if (childCount > 1) {
                rightView = getChildAt(childCount - 2);
            } else {
                rightView = null;
            }
        }

        // The indicator gets the item count and the left position on every change.
        if (mSelectionIndicator != null) {
            mSelectionIndicator.setCount(getItemCount());
            mSelectionIndicator.setSelection(posLeft);
        }

        // 通知起止View的变化
        notifySelectionChange(posLeft, leftView, posRight, rightView);
    }

    /**
     * 选择右侧相邻View单元。
     */
    @Override
    protected boolean focusNextChild() {
        boolean isFocused = false;
        // Moves only while the focused position is below the last adapter position, so focus never
        // wraps, even in repeat mode. The focused position advances first; if the focused view is
        // the last child, a one-slot scroll starts instead, and makeAndAddView focuses the new
        // view when it appears with that position.
        if (null != this.mFocusedView && this.mFocusedPosition < getItemCount() - 1) {
            this.mFocusedPosition = calculatePosition(this.mFocusedPosition, 1);

            int index = indexOfChild(this.mFocusedView);
            if (index < getChildCount() - 1) {
                focusChild(getChildAt(index + 1), FOCUS_RIGHT, false);
            } else {
                scrollSlots(-1, true);
            }

            isFocused = true;
        }
        return isFocused;
    }

    /**
     * 选择左侧相邻View单元。
     */
    @Override
    protected boolean focusPreviousChild() {
        boolean isFocused = false;
        // Stops at position 0. When the focused view is the first child, a one-slot scroll in the
        // other direction brings in the previous view, which makeAndAddView then focuses.
        if (null != this.mFocusedView && this.mFocusedPosition > 0) {
            this.mFocusedPosition = calculatePosition(this.mFocusedPosition, -1);

            int index = indexOfChild(this.mFocusedView);
            if (index > 0) {
                focusChild(getChildAt(index - 1), FOCUS_LEFT, false);
            } else {
                scrollSlots(1, true);
            }

            isFocused = true;
        }
        return isFocused;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Gaining focus passes it to the first child. Losing it clears the focused child only when
        // the children are not focusable themselves.
        if (gainFocus) {
            if (getChildCount() > 0) {
                focusChild(getChildAt(0), direction);
            }
        } else {
            if (!isChildrenFocusable()) {
                focusChild(null, direction);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED width measures as 0.
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            width = widthSize;
        }

        int requestHeight;
        // adjustSize runs inside measure, so the item size and centering inset follow every width
        // change. Without adjustment, the requested height is simply the spec size.
        if (this.mAdjustItemSize) {
            requestHeight = adjustSize(width);
        } else {
            requestHeight = heightSize;
        }

        // EXACTLY keeps the spec height, AT_MOST takes the smaller of it and the requested height,
        // and UNSPECIFIED takes the requested height.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(heightSize, requestHeight);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = requestHeight;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * RepeatGallery的LayoutParams。
     * <p>
     * 在Gallery中添加的View尽量不要添加MATCH_PARENT参数，它们会撑满整个Gallery。
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Carries only width and height; makeAndAddView converts any other params to this type.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

}
