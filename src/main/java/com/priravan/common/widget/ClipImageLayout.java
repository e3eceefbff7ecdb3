/*
 * Holds one Matrix that maps bitmap pixels to view coordinates and is shared by layout, gestures
 * and cropping. onSizeChanged places the square frame and calls fitBitmap, which resets the matrix
 * to the cover scale centred on the frame. Pinch and drag then post-multiply the matrix, and every
 * change goes through applyMatrix, which pushes the picture back over the frame before handing the
 * matrix to the ImageView. clip runs the matrix backwards to find which bitmap pixels lie under
 * the frame. A bitmap set before the first layout is fitted once the size is known.
 */
package com.priravan.common.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Crop view: the picture can be dragged and pinch-zoomed under a centred square frame, and it
 * always covers the frame. {@link #clip(int, int)} returns what the frame shows.
 */
public class ClipImageLayout extends RelativeLayout {

    /** Gap between the frame and the view's left and right edges. */
    private static final int FRAME_MARGIN_DP = 20;
    /**
     * Upper zoom bound as a multiple of mMinScale, so the picture can be enlarged to at most four
     * times its cover scale.
     */
    private static final float MAX_SCALE_FACTOR = 4f;

    private final ImageView mImageView;
    /**
     * Bitmap-to-view transform; it only ever gets uniform scales and translations, which getScale
     * relies on.
     */
    private final Matrix mMatrix = new Matrix();
    private final RectF mFrame = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final int mFrameMargin;

    private Bitmap mBitmap;
    /**
     * Smallest scale at which the bitmap still covers the frame; set by fitBitmap and used as the
     * lower zoom limit.
     */
    private float mMinScale;
    private float mLastX;
    private float mLastY;
    /**
     * Pointer count seen at the last touch event; zero after a gesture ends, so the next touch
     * re-seeds the drag anchor.
     */
    private int mLastPointerCount;

    public ClipImageLayout(Activity activity) {
        super(activity);
        mFrameMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                FRAME_MARGIN_DP, getResources().getDisplayMetrics());
        setBackgroundColor(Color.BLACK);

        mImageView = new ImageView(activity);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the ImageView so the dimmed overlay is drawn above the picture.
        addView(new FrameView(activity),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mScaleDetector = new ScaleGestureDetector(activity,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // Clamps the resulting scale to [mMinScale, 4 × mMinScale] and recomputes
                        // the factor that reaches it; e.g. min 0.75, current 2.9 and gesture 1.1
                        // give 3.19, clamped to 3.0, so the applied factor is 3.0 / 2.9.
                        float target = Math.max(mMinScale,
                                Math.min(mMinScale * MAX_SCALE_FACTOR, scale * factor));
                        factor = target / scale;
                        // Scaling about the focal point keeps the spot between the fingers still;
                        // applyMatrix then closes any gap this opens at the frame edges.
                        mMatrix.postScale(factor, factor, detector.getFocusX(),
                                detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        // Before the first layout the frame is empty, so fitting waits for onSizeChanged.
        if (getWidth() > 0) {
            fitBitmap();
        }
    }

    /** The part of the picture inside the frame, scaled to width x height. */
    public Bitmap clip(int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Without a bitmap the result is a blank bitmap of the requested size.
        if (mBitmap == null) {
            return result;
        }
        Matrix inverse = new Matrix();
        // The inverse maps the frame from view coordinates into bitmap pixels; e.g. scale 0.75 and
        // offset (-55, 150) turn frame (20, 150, 320, 450) into source (100, 0, 500, 400).
        mMatrix.invert(inverse);
        RectF src = new RectF(mFrame);
        inverse.mapRect(src);
        Rect srcRect = new Rect(Math.round(src.left), Math.round(src.top),
                Math.round(src.right), Math.round(src.bottom));
        // Filtering smooths the resampling when the source rectangle and the output size differ.
        new Canvas(result).drawBitmap(mBitmap, srcRect, new Rect(0, 0, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The side is the shorter view edge minus the margin on both sides; e.g. a 340 x 600 view
        // with a 20 px margin gives side 300 and frame (20, 150, 320, 450).
        float side = Math.min(w, h) - 2 * mFrameMargin;
        mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        // Refits from scratch, so any zoom or pan is lost when the view size changes.
        fitBitmap();
    }

    /** Scales the picture so that it just covers the frame, centred on it. */
    private void fitBitmap() {
        if (mBitmap == null || mFrame.isEmpty()) {
            return;
        }
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // The larger ratio makes both edges reach the frame; e.g. a 600 x 400 bitmap on a 300
        // frame takes max(0.5, 0.75) = 0.75, giving 450 x 300 translated by (-55, 150).
        mMinScale = Math.max(mFrame.width() / bw, mFrame.height() / bh);
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        mMatrix.postTranslate(mFrame.centerX() - bw * mMinScale / 2,
                mFrame.centerY() - bh * mMinScale / 2);
        applyMatrix();
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // With no rotation or skew in the matrix, MSCALE_X is the current uniform scale.
        return values[Matrix.MSCALE_X];
    }

    /** Moves the picture back where it would leave part of the frame empty, then shows it. */
    private void applyMatrix() {
        if (mBitmap != null) {
            RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            // Because the scale never drops below mMinScale, the mapped picture is at least as
            // large as the frame, so at most one edge per axis can lie inside it and one shift per
            // axis closes the gap.
            mMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            if (rect.left > mFrame.left) {
                dx = mFrame.left - rect.left;
            } else if (rect.right < mFrame.right) {
                dx = mFrame.right - rect.right;
            }
            if (rect.top > mFrame.top) {
                dy = mFrame.top - rect.top;
            } else if (rect.bottom < mFrame.bottom) {
                dy = mFrame.bottom - rect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
        }
        mImageView.setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without a bitmap declines the gesture.
        if (mBitmap == null) {
            return false;
        }
        // The detector sees every event first and the same events also drive the drag below, so a
        // pinch both zooms and pans with the finger centroid.
        mScaleDetector.onTouchEvent(event);
        // Drags follow the centre of all fingers; a change in finger count restarts the drag.
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // Re-seeding the anchor when a finger is added or lifted keeps the sudden centroid jump
        // from turning into a pan.
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            mMatrix.postTranslate(x - mLastX, y - mLastY);
            applyMatrix();
            mLastX = x;
            mLastY = y;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Resetting to zero forces the next gesture's first event to re-seed the anchor.
            mLastPointerCount = 0;
            break;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event routes all touches to this layout's onTouchEvent, so the child
        // views never receive them.
        return true;
    }

    /** Dims everything outside the frame and outlines the frame. */
    private class FrameView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameView(Activity activity) {
            super(activity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPaint.setStyle(Paint.Style.FILL);
            // Translucent black over the four bands around the frame: above, below, then left and
            // right of it.
            mPaint.setColor(0xAA000000);
            int w = getWidth();
            int h = getHeight();
            canvas.drawRect(0, 0, w, mFrame.top, mPaint);
            canvas.drawRect(0, mFrame.bottom, w, h, mPaint);
            canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
            canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(Color.WHITE);
            // The 2 px outline is drawn last, on top of the dimming.
            canvas.drawRect(mFrame, mPaint);
        }
    }
}
