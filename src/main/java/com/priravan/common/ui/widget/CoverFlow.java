/*
 * Lays out views from an adapter in a horizontal row around the content center, and gives each one
 * a scale, a rotation about the Y axis and a fade based on the flow style and its distance from
 * that center. layoutOnInitial places the selected item at the center and then builds outward
 * through makeAndAddView, fillLeft and fillRight. layoutOnMotion shifts the children by a scroll
 * offset, recycles those that leave the content bounds, refills the side that opened up and
 * reselects the child nearest the center. mLeftEdgePosition and mRightEdgePosition hold the
 * adapter positions of the first and last child, and must change with every add and remove. When
 * item size adjustment is on, onMeasure calls adjustSize before layout, so mInterval, mItemWidth
 * and mItemHeight are set before any child is made.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import com.priravan.common.util.ReflectUtils;

/**
 * Children come only from the adapter through addViewInLayout in makeAndAddView. The public
 * addView overloads are overridden to ignore their callers, so the row always mirrors the adapter.
 */
public class CoverFlow extends CarouselView {
    
    /**
     * Called by notifySelectionChange on every selectChild call. Because selectCenter runs on each
     * nonzero motion step, the listener can fire repeatedly with an unchanged position.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChange(int position, View selectedView);
    }
    
    /**
     * Read by getZoomFactor and getChildStaticTransformation. Any other value skips the matrix
     * switch and gets alpha 1.
     */
    public static final int STYLE_CASCADE = 0;
    public static final int STYLE_3D      = 1;
    public static final int STYLE_FLAT    = 2;
    public static final int STYLE_CONCAVE = 3;

    /**
     * These alias the LayoutParams sentinels -1 and -2. adjustSize treats an aspect ratio equal to
     * either one as a request for a fill or wrap height instead of a ratio.
     */
    public static final int FIX_HEIGHT_FILL_PARENT = LayoutParams.FILL_PARENT;
    public static final int FIX_HEIGHT_WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
    
    protected OnSelectionChangeListener mOnSelectionChangeListener;
    
    /**
     * The child nearest the content center after the last layout. The slot-scroll methods return 0
     * or do nothing while it is null.
     */
    protected View mSelectedView;
    protected int  mSelectedPosition;
    /**
     * Adapter positions of the children at index 0 and at the last index. -1 means nothing has
     * been added yet, and fillLeft and fillRight read that as "start at position 0".
     */
    protected int  mLeftEdgePosition;
    protected int  mRightEdgePosition;
    
    private int  mFlowStyle;
    /**
     * Pixel distance between neighbouring item centers. It is also a divisor in getColumnCount,
     * getPositionOfChild and the layoutOnMotion fallback.
     */
    protected int  mInterval;
    /**
     * Keeps whatever the last adjustSize call wrote, even after setItemSize turns adjustment off.
     */
    private int  mGap; // set by adjustSize.
    /**
     * Width divided by height; adjustSize compares it against the -1 and -2 sentinels before
     * dividing by it.
     */
    private float mItemAspectRatio;
    private int mPortraitModeGap;
    private int mLandscapeModeGap;
    private int mPortraitColumnCount;
    private int mLandscapeColumnCount;
    private boolean mAdjustItemSize;
    
    /**
     * Stretches the view width into getGalleryWidth, the divisor in getZoomFactor, so a larger
     * factor makes items shrink more slowly away from the center.
     */
    private float mPerspectiveFactor = 1.2f;
    /**
     * When true, the fill loops never stop at the first or last position, and scrollToPosition
     * takes the shorter way around.
     */
    private boolean mIsRepeat = true;
    
    /**
     * Each constructor calls init after super, so the -1 markers and the drawing setup apply
     * however the view is created.
     */
    public CoverFlow(Context context) {
        super(context);
        init();
    }
    
    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public int getInterval() {
        return mInterval;
    }
    
    /**
     * Example: width 1000 with factor 1.2 gives 1200, so an item 300 px off center gets zoom 1 -
     * 300/1200 = 0.75 in the default formula.
     */
    public int getGalleryWidth() {
        return (int) (getWidth() * mPerspectiveFactor);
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
    
    /**
     * Returns -1 before the first layout, or when layoutOnInitial could not place the selected
     * item.
     */
    public int getSelection() {
        return mSelectedPosition;
    }
    
    public boolean isRepeat() {
        return mIsRepeat;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        mOnSelectionChangeListener = listener;
    }
    
    /**
     * Set the distance between two neighboring items.
     */
    public void setInterval(int interval) {
        // Clamped to at least 1 because several methods divide by mInterval.
        mInterval = Math.max(1, interval);
    }
    
    public void setFlowStyle(int style) {
        mFlowStyle = style;
    }
    
    public void setPerspectiveFactor(float perspectiveFactor) {
        mPerspectiveFactor = perspectiveFactor;
    }
    
    /**
     * Uses one gap for both orientations.
     */
    public void setAdjustItemSize(boolean adjustItemSize, float itemAspectRatio, int portraitColumnCount, int landscapeColumnCount, int gap) {
    	setAdjustItemSize(adjustItemSize, itemAspectRatio, portraitColumnCount, landscapeColumnCount, gap, gap);
    }
    
    /**
     * When adjustItemSize is false, the stored ratio, counts and gaps are left as they were.
     * Column counts are clamped to at least 1 because adjustSize divides by them. The values take
     * effect at the next onMeasure.
     */
    public void setAdjustItemSize(boolean adjustItemSize, float itemAspectRatio, int portraitColumnCount, int landscapeColumnCount, int portraitGap, int landscapeGap) {
    	mAdjustItemSize = adjustItemSize;
    	if (mAdjustItemSize) {
    		mItemAspectRatio = itemAspectRatio;
    		mPortraitColumnCount = portraitColumnCount <= 1 ? 1 : portraitColumnCount;
    		mLandscapeColumnCount = landscapeColumnCount <= 1 ? 1 : landscapeColumnCount;
    		mPortraitModeGap = portraitGap;
    		mLandscapeModeGap = landscapeGap;
    	}
    }
    
    /**
     * A repeating row has no end, so the edge effect is turned off. Passing false does not turn it
     * back on.
     */
    public void setRepeat(boolean isRepeat) {
        mIsRepeat = isRepeat;
        if (isRepeat) {
            setEdgeEffectEnabled(false);
        }
    }
    
    /**
     * Turning adjustment off stops onMeasure from overwriting these sizes through adjustSize.
     * Setting the spacing equal to the width places items edge to edge.
     */
    public void setItemSize(int width, int height) {
    	mAdjustItemSize = false;
        mItemWidth = width;
        mItemHeight = height;
        mInterval = mItemWidth;
    }
    
    /**
     * -1 marks no selection, no edges and no focus. layoutOnInitial turns a -1 selection into 0.
     */
    private void init() {
        mInterval = 1;
        mSelectedPosition = -1;
        mLeftEdgePosition = -1;
        mRightEdgePosition = -1;
        mFocusedPosition = -1;
        mFocusedView = null;
        
        // Makes the framework call getChildStaticTransformation for each child as it draws.
        setStaticTransformationsEnabled(true);
        
        // Enables custom drawing order through ReflectUtils, so the framework consults
        // getChildDrawingOrder. This runs only on API level 7 and above.
        if (Build.VERSION.SDK_INT >= 7) {
        	ReflectUtils.invoke(Object.class, ViewGroup.class, 
            		"setChildrenDrawingOrderEnabled",
            		new Class[] { boolean.class }, 
            		this, 
            		new Object[] { true }, 
            		true);
        }
    }
    
    /**
     * With G = getGalleryWidth() and d = |offsetX|: flat gives 1; concave gives (1 + d/G)/1.5,
     * which grows from 0.667 at the center to 1.333 at d = G; any other style gives 1 - d/G, which
     * falls from 1 to 0.5 at d = G/2. Example: G 1200, d 300 gives 0.75, or 0.833 when concave.
     */
    private float getZoomFactor(float offsetX) {
    	if (mFlowStyle != CoverFlow.STYLE_FLAT) {
    		if (mFlowStyle == CoverFlow.STYLE_CONCAVE) {
    			return (1.0f + Math.abs(offsetX) / getGalleryWidth()) / 1.5f;
    		} else {
    			return 1.0f - Math.abs(offsetX) / getGalleryWidth();
    		}
    	}
    	return 1.0f;
    }
    
    /**
     * Clears the selected flag on the old view before setting it on the new one. The indicator
     * gets the current item count on every call, and the listener is notified even when the
     * position is unchanged.
     */
    protected void selectChild(int position, View child) {
        mSelectedPosition = position;
        if (mSelectedView != null) {
            mSelectedView.setSelected(false);
        }
        mSelectedView = child;
        if (mSelectedView != null) {
            mSelectedView.setSelected(true);
        }
        
        if (mSelectionIndicator != null) {
            mSelectionIndicator.setCount(getItemCount());
            mSelectionIndicator.setSelection(mSelectedPosition);
        }
        
        notifySelectionChange(mSelectedPosition, mSelectedView);
    }
    
    /**
     * Picks the child whose center is closest to the content center; on a tie the leftmost wins
     * because the test is strict. The position comes from mLeftEdgePosition and the child index,
     * so it is correct only while mLeftEdgePosition matches child 0.
     */
    private void selectCenter() {
        int count = getChildCount();
        if (count > 0) {
            // Starts above any real distance, so the first child always becomes the initial
            // candidate.
            float min = ((float) Integer.MAX_VALUE);
            float centerX = getContentCenterX();
            int centralPosition = mLeftEdgePosition;
            View centralChild = getChildAt(0);
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                float offset = Math.abs(getCenterXOf(child) - centerX);
                if (offset < min) {
                    min = offset;
                    centralChild = child;
                    centralPosition = calculatePosition(mLeftEdgePosition, i);
                }
            }
            
            selectChild(centralPosition, centralChild);
        }
    }
    
    /**
     * Adds children to the left one interval apart until makeAndAddView returns null or, when not
     * repeating, position 0 is placed. A null return leaves early, so the correction below runs
     * only when position 0 is in the row.
     */
    private void fillLeft(float leftmostCenterX) {
        while (mIsRepeat || mLeftEdgePosition != 0) {
            leftmostCenterX -= mInterval;
            // With no children yet (-1), the first item added is position 0.
            int position = (mLeftEdgePosition != -1 ? 
                    calculatePosition(mLeftEdgePosition, -1) : 0);
            View view = makeAndAddView(leftmostCenterX, position, true);
            if (view == null) return;
        }
        
        View lastChild = getChildAt(0);
        if (lastChild != null) {
            // Half of left + right - 2 * center, which is how far the first child's center lies
            // right of the content center. Example: left 100, right 300, center 150 gives (400 -
            // 300) >> 1 = 50. When it is positive, the row is scrolled by -diff.
            int diff = (lastChild.getLeft() + lastChild.getRight() - (int) (2.0f * getContentCenterX())) >> 1;
            if (diff > 0) {
                stopScroll();
                scrollLayout(-diff);
            }
        }
    }
    
    private void fillRight(float rightmostCenterX) {
        // Mirrors fillLeft and stops, when not repeating, once the last adapter position is
        // placed.
        while (mIsRepeat || mRightEdgePosition != getItemCount() - 1) {
            rightmostCenterX += mInterval;
            int position = (mRightEdgePosition != -1 ? 
                    calculatePosition(mRightEdgePosition, 1) : 0);
            View view = makeAndAddView(rightmostCenterX, position, false);
            if (view == null) return;
        }
        
        View lastChild = getChildAt(getChildCount() - 1);
        if (lastChild != null) {
            // Positive when the last child's center lies left of the content center, so the row is
            // scrolled by that amount the other way.
            int diff = ((int) (2.0f * getContentCenterX()) - lastChild.getLeft() - lastChild.getRight()) >> 1;
            if (diff > 0) {
                stopScroll();
                scrollLayout(diff);
            }
        }
    }
    
    /**
     * Returns null when there is no adapter, when the position is outside the adapter range, when
     * the adapter gives no view, or when the view would fall entirely outside the content on the
     * side it joins. In the last case the view is recycled, which ends the fill loops.
     */
    private View makeAndAddView(float centerX, int position, boolean addToLeft) {
        View view = null;
        if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
            View convertView = reuse();
            view = mAdapter.getView(position, convertView, this);
            if (view == null) return null;
            // Items start unfocusable; only the view at mFocusedPosition is made focusable below.
            view.setFocusable(false);
            
            if (view != convertView) {
                // A reusable view that the adapter did not return goes back to the recycler.
                recycle(convertView);
            }
            
            // Adapter views must carry CoverFlow.LayoutParams or none, because this cast throws
            // ClassCastException for any other kind.
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = (LayoutParams) generateDefaultLayoutParams();
            }
            
            //adjust item size
            if(mAdjustItemSize) {
            	// The sizes from adjustSize override the item's own params. mItemHeight can be a
            	// -1 or -2 sentinel here, which the branches below handle.
            	lp.width = mItemWidth;
            	lp.height = mItemHeight;
            }
            
            int w = 0;
            int h = 0;
            int widthMeasureSpec;
            int heightMeasureSpec;
            
            // A fixed size is measured exactly, fill uses the content width minus mGap, and wrap
            // uses at most this view's measured width. Any other negative value measures exactly
            // 0.
            if (lp.width >= 0) {
                w = lp.width;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            } else if (lp.width == LayoutParams.FILL_PARENT) {
                w = getContentWidth() - mGap;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            } else if (lp.width == LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
            } else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            }
            
            if (lp.height >= 0) {
                h = lp.height;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.FILL_PARENT) {
                h = getContentHeight();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            }
            
            view.measure(widthMeasureSpec, heightMeasureSpec);
            
            // Only wrap sizes must be read back after measure; the other cases already set w and
            // h, or leave them at 0.
            if (lp.width == LayoutParams.WRAP_CONTENT) {
                w = view.getMeasuredWidth();
            }
            
            if (lp.height == LayoutParams.WRAP_CONTENT) {
                h = view.getMeasuredHeight();
            }
            
            int l, t, r, b;
            int focusDirection;
            if (addToLeft) {
                // centerX is shifted by getLeft() before use. Example: centerX 500, getLeft 0, w
                // 200 gives r = 600 and l = 400.
                r = (int) (centerX - getLeft() + w / 2);
                if (r <= getContentLeft()) {
                    recycle(view);
                    return null;
                }
                l = r - w;
                // Centers the item vertically. Example: content height 400, h 300, top padding 10
                // gives t = 60.
                t = (getContentHeight() - h) / 2 + getPaddingTop();
                b = t + h;
                // The edge position changes only once the view is actually added, so a rejected
                // view leaves it intact.
                mLeftEdgePosition = position;   
                view.layout(l, t, r, b);
                // Inserting at index 0 keeps children ordered left to right, which the rest of the
                // class relies on for getChildAt(0) and the last child.
                addViewInLayout(view, 0, lp);
                focusDirection = View.FOCUS_LEFT; 
            } else {
                l = (int) (centerX - getLeft() - w / 2);
                if (l >= getContentRight()) {
                    recycle(view);
                    return null;
                }
                
                r = l + w;
                t = (getContentHeight() - h) / 2 + getPaddingTop();
                b = t + h;
                mRightEdgePosition = position;
                view.layout(l, t, r, b);
                addViewInLayout(view, -1, lp);
                focusDirection = View.FOCUS_RIGHT; 
            }
            
            // When the view for the remembered focused position is recreated, focus moves to it,
            // from the side it was added on. This is how focusNextChild and focusPreviousChild
            // finish after scrolling one slot.
            if (-1 != mFocusedPosition && position == mFocusedPosition) {
                if (mFocusedView != null) {
                    mFocusedView.setFocusable(false);
                }
                mFocusedView = view;
                mFocusedView.setFocusable(true);
                resetAutoplay();
                mFocusedView.requestFocus(focusDirection);

            }
        }
        return view;
    }

    /**
     * Example: w 1080, side padding 20 + 20, 4 columns, gap 10 gives interval 260 and item width
     * 250; a ratio of 0.5 gives height 500, and the method returns 500 plus the vertical padding.
     * Ratio sentinels return -1 or -2 instead. An orientation of 1 selects the portrait settings.
     */
    public int adjustSize(int w) {
        int orientation = getOrientation(w);
        int columnCount;
        if (1 == orientation) {
            columnCount = mPortraitColumnCount;
            mGap = mPortraitModeGap;
        } else {
            columnCount = mLandscapeColumnCount;
            mGap = mLandscapeModeGap;
        }
        
        int pl = getPaddingLeft();
        int pr = getPaddingRight();

        int h;
        int pt = getPaddingTop();
        int pb = getPaddingBottom();
        
        mInterval = (w - pl - pr) / columnCount;
        mItemWidth = mInterval - mGap;
        if (mItemAspectRatio == LayoutParams.FILL_PARENT) {
            mItemHeight = LayoutParams.FILL_PARENT;
            h = -1;
        } else if (mItemAspectRatio == LayoutParams.WRAP_CONTENT) {
            mItemHeight = LayoutParams.WRAP_CONTENT;
            h = LayoutParams.WRAP_CONTENT;
        } else {
            mItemHeight = (int) (mItemWidth / mItemAspectRatio);
            h = mItemHeight + pt + pb;
        }
        
        return h;
    }
    
    /**
     * Returns the configured count when adjusting; otherwise returns width divided by interval as
     * a float, such as 1000 / 250 = 4.0.
     */
    public float getColumnCount() {
    	if (mAdjustItemSize) {
    		int w = getWidth();
    		if (1 == getOrientation(w)) {
    			return mPortraitColumnCount;
    		} else {
    			return mLandscapeColumnCount;
    		}
    	}
    	return ((float) getWidth()) / mInterval;
    }
    
    protected void notifySelectionChange(int position, View view) {
        if (mOnSelectionChangeListener != null) {
            mOnSelectionChangeListener.onSelectionChange(position, view);
        }
    }
    
    /**
     * All addView overloads ignore their arguments, so children declared in XML or added directly
     * never appear.
     */
    @Override
    public void addView(View child) {
        // do nothing
    }
    
    @Override
    public void addView(View child, int index) {
        // do nothing
    }
    
    @Override
    public void addView(View child, int width, int height) {
        // do nothing
    }
    
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // do nothing
    }
    
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // do nothing
    }
    
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Used by makeAndAddView when an adapter view has no params, so such items wrap their
        // content unless adjustment overrides the size.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation transformation) {
        transformation.clear();

        float centerX = getCenterXOf(child);
        float offsetX = centerX - getContentCenterX();
        float zoom = getZoomFactor(offsetX);
        
        switch (mFlowStyle) {
        	case CoverFlow.STYLE_FLAT:
        		break;
        	case CoverFlow.STYLE_3D:
        	{
        		Matrix matrix = transformation.getMatrix();
        		Camera camera = new Camera();
        		float rotation = 90.0f;
        		float rotateY;
                // Beyond one interval, the rotation magnitude is zoom * 90, turned away from the
                // center. Within one interval, it scales linearly with the offset, and the two
                // formulas meet at offset = interval. Example: G 1200, interval 300: offset 150
                // gives 0.75 * 90 * -0.5 = -33.75 degrees, and offset 600 gives -45.
                if (Math.abs(offsetX) > mInterval) {
                    rotateY = zoom * rotation * (centerX > getContentCenterX() ? -1 : 1);
                } else {
                	rotateY = getZoomFactor(mInterval) * rotation * -offsetX / mInterval;
                }

                camera.save();
                camera.translate(0, 0, 0);
                camera.rotateY(rotateY);
                camera.getMatrix(matrix);
                camera.restore();
                // The pre- and post-translations make the rotation and the scale pivot on the
                // child's center instead of its top-left corner.
                matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
                matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
        		matrix.postScale(zoom, zoom, child.getWidth() / 2, child.getHeight() / 2);
        		break;
        	}
        	case CoverFlow.STYLE_CONCAVE:
        	{
        		Matrix matrix = transformation.getMatrix();
        		Camera camera = new Camera();
        		// At the center zoom is 2/3, so the angle is 0. Example at d = G/4: zoom 0.833,
        		// 1.5 * zoom - 1 = 0.25, giving 22.5 degrees, doubled to 45, and negative on the
        		// right. The scale below is 0.2 + zoom, about 0.867 at the center.
        		float rotateY = 90.0f * (1.5f * zoom - 1.0f);
        		rotateY = 2.0f * rotateY * (centerX > getContentCenterX() ? -1 : 1);
        		
                camera.save();
                camera.translate(0, 0, 0);
                camera.rotateY(rotateY);
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
                matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
        		matrix.postScale(0.2f + zoom, 0.2f + zoom, child.getWidth() / 2, child.getHeight() / 2);
        		break;
        	}
        	case CoverFlow.STYLE_CASCADE:
        		// Cascade only scales about the child's center, with no rotation.
        		transformation.getMatrix().setScale(zoom, zoom, child.getWidth() >> 1, child.getHeight() >> 1);
        		break;
        	default:
        		break;
        }
        
        // Only the cascade and 3D styles fade out with distance from the center.
        float alpha = (mFlowStyle == CoverFlow.STYLE_CASCADE || mFlowStyle == CoverFlow.STYLE_3D) ? (zoom - 0.5f) * 2.0f : 1.0f;
        // Zoom 1 gives alpha 1, zoom 0.75 gives 0.5, and zoom 0.5 or less is clamped to fully
        // transparent.
        transformation.setAlpha(alpha > 0.0f ? alpha : 0.0f);
        
        child.forceLayout();
        return true;
    }
    
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int index = 0;
        if (childCount != 0 && mSelectedView != null) {
            boolean isSelectedViewLeft = (getCenterXOf(mSelectedView) < getContentCenterX());
            if (i % 2 == 0) {
            	index = isSelectedViewLeft ? childCount - 1 - i / 2 : i / 2;
            } else {
                index = isSelectedViewLeft ? i / 2 : childCount - 1 - i / 2;
            }
        }
        return index;
    }
    
    @Override
    protected Rect getChildHitRect(int childIndex) {
        Rect rect = null;
        View child = getChildAt(childIndex);
        if (child != null) {
            rect = new Rect();
            float centerX = getCenterXOf(child);
            float centerY = getCenterYOf(child);
            
            float factor = getZoomFactor(getContentCenterX() - centerX);
            float hitWidth = child.getWidth() * factor;
            float hitHeight = child.getHeight() * factor;
            rect.left = (int) (centerX - hitWidth / 2.0f);
            rect.top = (int) (centerY - hitHeight / 2.0f);
            rect.right = (int) (hitWidth / 2.0f + centerX);
            rect.bottom = (int) (hitHeight / 2.0f + centerY);
        }
        return rect;
    }
    
    @Override
    public int getItemCount() {
        return (mAdapter == null ? 0 : mAdapter.getCount());
    }

    @Override
    protected int getDistanceOnScrollSlots(int delta) {
        return mInterval * delta;
    }
    
    @Override
    protected int getDistanceOnScrollIntoSlots() {
        // Positive when the selected view's center lies left of the content center; this is the
        // distance that recenters it.
        return (mSelectedView == null) ? 0 : (int) (getContentCenterX() - getCenterXOf(mSelectedView));
    }
    
    @Override
    protected int getDistanceOnScrollIntoSlots(float velocity) {
        int distance = 0;
        if (mSelectedView == null) {
            distance = 0;
        } else {
            distance = (int) (getContentCenterX() - getCenterXOf(mSelectedView));
            if (velocity < 0) {
                if (distance > 0) {
                    distance += -mInterval;
                }
            } else if (velocity > 0) {
                if (distance < 0) {
                    distance += mInterval;
                }
            } else {
                distance = getDistanceOnScrollIntoSlots();
            }
        }
                
        return distance;
    }
    
    @Override
    protected int getPositionOfChild(View child) {
        int position = -1;
        if (child != null && mSelectedPosition != -1 && mSelectedView != null) {
            // Integer division truncates toward zero. Example: child left 700, selected left 100,
            // interval 300 gives 2 slots past the selection. Returns -1 while nothing is selected.
            position = calculatePosition(mSelectedPosition, (child.getLeft() - mSelectedView.getLeft()) / mInterval);
        }
        return position;
    }
    
    @Override
    public void scrollIntoSlots(boolean animate) {
        // Slot snapping needs a selected view, so these calls are ignored until one exists.
        if (mSelectedView != null) {
            super.scrollIntoSlots(animate);
        }
    }
    
    @Override
    public void scrollIntoSlots(float velocity, boolean animate) {
        if (mSelectedView != null) {
            super.scrollIntoSlots(velocity, animate);
        }
    }
    
    /**
     * Starts from the distance that recenters the current selection, then subtracts interval *
     * delta. Example with repeat, 10 items, selected 8, target 1: delta1 = -7 and delta2 = 10 + 1
     * - 8 = 3, so it moves 3 slots through 9, 0, 1; with interval 300 and distance 0 that is -900.
     * A fractional position gives a partial-slot offset.
     */
    public void scrollToPosition(float position, boolean animate) {
        int distance = getDistanceOnScrollIntoSlots();
        float delta;
        if (-1 == mSelectedPosition) {
            delta = position;
        } else if (position == mSelectedPosition) {
            delta = 0;
        } else if (mIsRepeat) {
            float delta1, delta2;
            delta1 = position - mSelectedPosition;
            if (position <= mSelectedPosition) {
                delta2 = getItemCount() + position - mSelectedPosition;
            } else {
                delta2 = -mSelectedPosition - getItemCount() + position;
            }
            
            if (Math.abs(delta1) <= Math.abs(delta2)) {
                delta = delta1;
            } else {
                delta = delta2;
            }
        } else {
            delta = position - mSelectedPosition;
        }
        
        distance -= (int) (mInterval * delta);
        scrollUsingDistance(distance, animate);
    }
    
    @Override
    protected void layoutOnInitial(int left, int top, int right, int bottom) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            recycle(child);
        }
        removeAllViewsInLayout();
        
        if (-1 == mSelectedPosition) {
            mSelectedPosition = 0;
        }
        
        float centerX = getContentCenterX();
        View current = makeAndAddView(centerX, mSelectedPosition, true);
        if (current != null) {
            mLeftEdgePosition = mSelectedPosition;
            mRightEdgePosition = mSelectedPosition;
            fillLeft(centerX);
            fillRight(centerX);
            selectChild(mSelectedPosition, current);
        } else {
            mSelectedPosition = -1;
        }
        
        invalidate();
    }
    
    @Override
    protected void layoutOnMotion(int offsetX) {
        int count = getChildCount();
        if (count != 0) {
            // step 1: adjust offsetX
            int limitedOffset = getLimitedMotionScrollAmount(offsetX);
            if (limitedOffset != offsetX) {
                stopScroll();
                offsetX = limitedOffset;
            }
            
            if (offsetX != 0) {
                boolean left = (offsetX < 0);
                // With recycleCount 0, removeViewsInLayout removes nothing, whatever the start.
                int recycleStart = count - 1;
                int recycleCount = 0;
                
                // step 2: recycle overboundary items
                int contentLeft = getContentLeft();
                int contentRight = getContentRight();
                float leftmostCenterX = getCenterXOf(getChildAt(0)) + offsetX;
                float rightmostCenterX = getCenterXOf(getChildAt(count - 1)) + offsetX;
                
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    child.offsetLeftAndRight(offsetX);
                    if (left) {
                        if (child.getRight() <= contentLeft) {
                            // Moving left, the recycled children are always a prefix of the
                            // ordered list, so removal starts at 0; moving right, they form a
                            // suffix that starts at the smallest recycled index.
                            recycleStart = 0;
                            recycleCount++;
                            recycle(child);
                        }
                    } else {
                        if (child.getLeft() >= contentRight) {
                            recycleStart = Math.min(recycleStart, i);
                            recycleCount++;
                            recycle(child);
                        }
                    }
                }
                
                removeViewsInLayout(recycleStart, recycleCount);
                
                // step 3: add new items
                if (left) {
                    // Removing a prefix advances the left edge by the number of children removed.
                    mLeftEdgePosition = calculatePosition(mLeftEdgePosition, recycleCount);
                    View current = getChildAt(getChildCount() - 1);
                    float rightCenterX;
                    if (current != null) {
                        rightCenterX = getCenterXOf(current);
                    } else {
                        // Fallback when every child has been recycled.
                        int offset = (int) ((getContentLeft() - rightmostCenterX) / mInterval - 0.5f);
                        mLeftEdgePosition = calculatePosition(mLeftEdgePosition, offset);
                        mRightEdgePosition = calculatePosition(mLeftEdgePosition, -1);
                        rightCenterX = rightmostCenterX + mInterval * offset;
                    }
                    
                    fillRight(rightCenterX);
                } else {
                    // Removing a suffix pulls the right edge back by the number removed.
                    mRightEdgePosition = calculatePosition(mRightEdgePosition, -recycleCount);
                    View current = getChildAt(0);
                    float leftCenterX;
                    if (current != null) {
                        leftCenterX = getCenterXOf(current);
                    } else {
                        // Fallback when every child has been recycled.
                        int offset = (int) ((leftmostCenterX - getContentRight()) / mInterval - 0.5f);
                        mRightEdgePosition = calculatePosition(mRightEdgePosition, -offset);
                        mLeftEdgePosition = calculatePosition(mRightEdgePosition, 1);
                        leftCenterX = leftmostCenterX - mInterval * offset;
                    }
                    
                    fillLeft(leftCenterX);
                }
                
                // step 4: adjust central item
                selectCenter();
                
                invalidate();
            }
        }
    }
    
    /**
     * Applies only when not repeating. Moving left, an offset is capped so the last item's center
     * stops at the content center: a last center at 700 with the content center at 500 turns an
     * offset of -300 into -200. Moving right, the first item's center is held the same way.
     */
    private int getLimitedMotionScrollAmount(int offsetX) {
        if (!mIsRepeat) {
            boolean left = (offsetX < 0);
            if (left) {
                if (mRightEdgePosition == getItemCount() - 1) {
                    View lastChild = getChildAt(getChildCount() - 1);
                    int lastChildCenterOffset = (int) (2.0f * getContentCenterX()) - lastChild.getLeft() - lastChild.getRight();
                    int overboundary = lastChildCenterOffset >> 1;
                    if (overboundary > 0) {
                        overboundary = 0;
                    }
                    
                    offsetX = Math.max(offsetX, overboundary);
                }
            } else {
                if (mLeftEdgePosition == 0) {
                	View firstChild = getChildAt(0);
                	int firstChildMoveDistance = getContentLeft() + mGap/2 - firstChild.getLeft();
                    
                	int lastChildCenterOffset = (int) (2.0f * getContentCenterX()) - firstChild.getLeft() - firstChild.getRight();
                    int overboundary = lastChildCenterOffset >> 1;
                    if (overboundary < 0) {
                        overboundary = 0;
                    }
                    
                    offsetX = Math.min(offsetX, overboundary);
                }
            }
        }
        
        return offsetX;
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && getChildCount() > 0) {
            if (mFocusedView != null && mFocusedView.getLeft() < getContentRight() && mFocusedView.getRight() > getContentLeft()) {
                focusChild(mFocusedView, direction);
            } else {
                focusChild(mSelectedView, direction);
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        int w = 0;
        int h = 0;
        
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            w = 0;
        } else {
            w = widthSize;
        }
        
        int fixedHeight = 0;
        if(mAdjustItemSize) {
        	fixedHeight = adjustSize(w);
        } else {
        	fixedHeight = heightSize;
        }
        
        if (heightMode == MeasureSpec.EXACTLY) {
            h = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            if (fixedHeight == LayoutParams.FILL_PARENT) {
                h = heightSize;
            } else if (fixedHeight == LayoutParams.WRAP_CONTENT) {
                h = heightSize;
            } else {
                h = Math.min(heightSize, fixedHeight);
            }
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            if (fixedHeight == LayoutParams.FILL_PARENT) {
                h = heightSize;
            } else if (fixedHeight == LayoutParams.WRAP_CONTENT) {
                h = heightSize;
            } else {
                h = fixedHeight;
            }
        }
        setMeasuredDimension(w, h);
    }
    
    @Override
    protected boolean focusNextChild() {
        boolean result = false;
        if (mFocusedView != null) {
            mFocusedPosition = calculatePosition(mFocusedPosition, 1);
            int index = indexOfChild(mFocusedView);
            if (index < getChildCount() - 1) {
                mFocusedView.setFocusable(false);
                mFocusedView = getChildAt(index + 1);
                mFocusedView.setFocusable(true);
                resetAutoplay();
                mFocusedView.requestFocus(FOCUS_RIGHT);
            } else {
                scrollSlots(-1, true);
            }
            result = true;
        }
        return result;
    }
    
    @Override
    protected boolean focusPreviousChild() {
        boolean result = false;
        if (mFocusedView != null) {
            mFocusedPosition = calculatePosition(mFocusedPosition, -1);
            int index = indexOfChild(mFocusedView);
            if (index > 0) {
                mFocusedView.setFocusable(false);
                mFocusedView = getChildAt(index - 1);
                mFocusedView.setFocusable(true);
                resetAutoplay();
                mFocusedView.requestFocus(FOCUS_LEFT);
            } else {
                scrollSlots(1, true);
            }
            result = true;
        }
        return result;
    }
    
    /**
     * Writes selectedPosition after the superclass fields; the Parcel constructor must read the
     * same values in the same order.
     */
    static class SavedState extends CarouselView.SavedState {
        
        int selectedPosition;
        
        SavedState(Parcelable superState) {
            super(superState);
        }
        
        SavedState(Parcel in) {
            super(in);
            selectedPosition = in.readInt();
        }
        
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedPosition);
        }
        
        /**
         * The Parcelable framework uses this creator to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
            new Parcelable.Creator<SavedState>() {
                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in);
                }
                
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };
    }

    /**
     * Per-child layout information associated with CoverFlow.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Creates a new set of layout parameters with the specified width
         * and height.
         *
         * @param width the width, either {@link #FILL_PARENT},
         *        {@link #WRAP_CONTENT} or a fixed size in pixels
         * @param height the height, either {@link #FILL_PARENT},
         *        {@link #WRAP_CONTENT} or a fixed size in pixels
         */
        public LayoutParams(int width, int height) {
            // Adds no fields; the class exists so the cast in makeAndAddView and
            // generateDefaultLayoutParams share one type.
            super(width, height);
        }

        /**
         * Creates a new set of layout parameters for an item in the cover flow.
         *
         * @param c the application environment
         * @param attrs the set of attributes from which to extract the layout
         *              parameters' values
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * Creates a new set of layout parameters from the supplied set of layout parameters.
         *
         * @param source the layout parameters to copy from
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
