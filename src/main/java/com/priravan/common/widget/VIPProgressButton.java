/*
 * Draws a pill-shaped bar: a background fill, then, in progress state, a fill clipped to
 * progress/max of the width with centred "progress/max" text, and finally a border on top. The
 * setters only store a value and call invalidate(), so any clamping happens in onDraw.
 */
package com.priravan.common.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

/**
 * Rounded progress bar for the VIP growth value. In {@link #STATE_PROGRESS} it fills
 * progress/max of its width and writes "progress/max" in the middle; in {@link #STATE_NORMAL}
 * only the empty frame is drawn.
 */
public class VIPProgressButton extends View {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PROGRESS = 1;

    private final int mProgressColor;
    private final int mBackgroundColor;
    private final int mBorderColor;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mBorderWidth;

    private int mMaxProgress = 100;
    private int mProgress;
    private int mState = STATE_NORMAL;

    /**
     * @param progressColor colour of the filled part
     * @param backgroundColor colour of the unfilled part
     * @param borderColor colour of the frame
     * @param textColor colour of the "progress/max" text
     */
    public VIPProgressButton(Activity activity, int progressColor, int backgroundColor,
            int borderColor, int textColor) {
        super(activity);
        mProgressColor = progressColor;
        mBackgroundColor = backgroundColor;
        mBorderColor = borderColor;
        // One dip in pixels; at density 2.0 the border is 2px wide.
        mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        mTextPaint.setColor(textColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setMaxProgress(int max) {
        mMaxProgress = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setState(int state) {
        mState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the border, which is centred on the rect's edge,
        // inside the view.
        float half = mBorderWidth / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        // A radius of half the height gives semicircular ends.
        float radius = mRect.height() / 2;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackgroundColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        if (mState == STATE_PROGRESS) {
            // Clamped to [0,1], and 0 when max <= 0, which also avoids division by zero: 30/120
            // gives 0.25, and 150/100 gives 1.
            float ratio = mMaxProgress <= 0 ? 0f
                    : Math.max(0f, Math.min(1f, (float) mProgress / mMaxProgress));
            if (ratio > 0) {
                canvas.save();
                // Redrawing the whole rounded rect under a clip keeps the fill's left end rounded:
                // width 200, inset 1, ratio 0.25 gives a right edge at 1 + 198*0.25 = 50.5.
                // save/restore stops the clip from cutting the text and border.
                canvas.clipRect(0, 0, mRect.left + mRect.width() * ratio, getHeight());
                mPaint.setColor(mProgressColor);
                canvas.drawRoundRect(mRect, radius, radius, mPaint);
                canvas.restore();
            }
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting their mean centres the
            // glyphs vertically.
            float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
            // Shows the unclamped values, so 150/100 can appear over a full bar.
            canvas.drawText(mProgress + "/" + mMaxProgress, getWidth() / 2f, baseline, mTextPaint);
        }

        // The border is drawn last so it sits over both fills.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(mBorderColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
