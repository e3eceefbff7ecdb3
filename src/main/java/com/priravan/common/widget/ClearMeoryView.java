/*
 * Draws a circular gauge whose fill rises with currentProgress relative to maxProgress, with a
 * moving wave edge and the number plus a percent sign in the center. A Handler loop repaints every
 * 100 ms, shifting the wave, while currentProgress is above targetProgress; once it is at or
 * below, it notifies the OnClearMemoryFinishedListener and stops. Callers lower currentProgress
 * through setCurrentProgress. Attaching to a window restarts the loop if the target is not yet
 * reached, and detaching cancels it. Two offscreen bitmaps, made in onMeasure, hold the coloured
 * layers that onDraw composites onto the screen.
 */
package com.priravan.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.priravan.usercenter.single.sdk.util.SysUtils;

public class ClearMeoryView extends View {
    private Paint mPaint, mPaintCircle, mPaintText, mPathPaint, mPaintCircle1,
            mPathPaint1, mPaintText1;
    private Path mPath, mPath1;
    private int height, width;
    private Context context;
    private Handler handler;
    private Bitmap bitmap, bitmap1;
    private Canvas bitmapCanvas, bitmapCanvas1;
    private float TEXTSIZE = 0;
    private int maxProgress = 100;
    private int targetProgress;
    private int currentProgress = 0;
    private static final int NEED_INVALIDATE = 0x6666;
    /**
     * Horizontal start of both wave paths in pixels; each tick steps it -80, -70, ... -10 and then
     * back to -80, so the wave slides right and jumps back.
     */
    private int count = -80;

    private OnClearMemoryFinishedListener onClearMemoryFinishedListener;

    public ClearMeoryView(Context context) {
        super(context);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case NEED_INVALIDATE:
                        if (currentProgress <= targetProgress) {
                            // The listener is called without a null check, so it must be set
                            // before the first message is handled; the constructor posts one, and
                            // with both progress values at their default 0 that message takes this
                            // branch.
                            onClearMemoryFinishedListener.onClearMemoryFinished();
                            removeMessages(NEED_INVALIDATE);
                        } else {
                            // Advances the wave and queues the next tick 100 ms later, so the loop
                            // runs until progress reaches the target.
                            count = count + 10;
                            if (count >= 0) {
                                count = -80;
                            }
                            invalidate();
                            sendEmptyMessageDelayed(NEED_INVALIDATE, 100);
                            break;
                        }
                }
            }
        };
        this.context = context;
        this.TEXTSIZE = SysUtils.dip2px(context, 24);
        mPath = new Path();
        mPath1 = new Path();
        mPathPaint1 = new Paint();
        mPathPaint1.setAntiAlias(true);
        // Both wave paints are fully transparent and use SRC_IN, so drawing them over a circle
        // keeps the circle's coverage but sets its alpha to 0. This erases the region above the
        // wave edge and leaves only the part below coloured.
        mPathPaint1.setColor(Color.argb(0, 0, 199, 255));
        mPathPaint1.setStyle(Paint.Style.FILL);
        mPathPaint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mPathPaint = new Paint();
        mPathPaint.setAntiAlias(true);
        mPathPaint.setColor(Color.argb(0, 0, 153, 255));
        mPathPaint.setStyle(Paint.Style.FILL);
        mPathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setColor(Color.argb(255, 0, 153, 255));

        mPaintCircle1 = new Paint();
        mPaintCircle1.setAntiAlias(true);
        mPaintCircle1.setColor(Color.argb(255, 0, 199, 255));

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.rgb(255, 255, 255));

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setColor(Color.argb(255, 255, 255, 255));
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(TEXTSIZE);

        mPaintText1 = new Paint();
        mPaintText1.setAntiAlias(true);
        mPaintText1.setTypeface(Typeface.DEFAULT_BOLD);
        mPaintText1.setColor(Color.argb(255, 255, 255, 255));
        mPaintText1.setTextAlign(Paint.Align.CENTER);
        mPaintText1.setTextSize(TEXTSIZE / 2);

        // Posting instead of drawing directly makes the first tick run after construction, on the
        // thread whose looper the Handler took.
        handler.sendEmptyMessage(NEED_INVALIDATE);


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only if progress still has to drop; removing first keeps a single pending
        // message.
        if (currentProgress > targetProgress) {
            handler.removeMessages(NEED_INVALIDATE);
            handler.sendEmptyMessage(NEED_INVALIDATE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so no repaint or listener call happens after the view leaves the window.
        handler.removeMessages(NEED_INVALIDATE);
        super.onDetachedFromWindow();
    }

    public int getTargetProgress() {
        return targetProgress;
    }

    public void setTargetProgress(int targetProgress) {
        this.targetProgress = targetProgress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Only repaints; whether the loop ends is checked on the next tick.
     */
    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The layers are recreated at the measured size on every measure pass, and onDraw needs
        // them to exist before its first call.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmapCanvas1 = new Canvas(bitmap1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circles are redrawn every frame because the bitmaps are never cleared; this restores
        // the pixels that the previous frame's wave erased.
        bitmapCanvas.drawCircle(width / 2, height / 2, SysUtils.dip2px(context, 25.13F), mPaintCircle);
        bitmapCanvas1.drawCircle(width / 2, height / 2, SysUtils.dip2px(context, 25.13F), mPaintCircle1);

        // A slightly larger white ring on the real canvas outlines the gauge.
        canvas.drawCircle(width / 2, height / 2, SysUtils.dip2px(context, 26F), mPaint);

        mPath.reset();
        // Wave baseline: at progress 0 it lies 26.5 dp below center, under the 25.13 dp circle, so
        // nothing is filled; at maxProgress it is 51 dp higher, 24.5 dp above center, almost the
        // top. The upper edge at 37.75 dp above center clears the circle, so the closed shape
        // covers everything above the baseline.
        mPath.moveTo(width, height / 2 + SysUtils.dip2px(context, 26.5F) - currentProgress * SysUtils.dip2px(context, 51F) / maxProgress);
        mPath.lineTo(width, height / 2 - SysUtils.dip2px(context, 37.75F));
        mPath.lineTo(count, height / 2 - SysUtils.dip2px(context, 37.75F));
        mPath.lineTo(count, height / 2 + SysUtils.dip2px(context, 26.5F) - currentProgress * SysUtils.dip2px(context, 51F) / maxProgress);
        // Ten crest-and-trough pairs, each 26.8 dp long; the second control point mirrors the
        // first, so the edge returns to the baseline after each pair.
        for (int i = 0; i < 10; i++) {
            mPath.rQuadTo(SysUtils.dip2px(context, 6.7F), SysUtils.dip2px(context, 3.4F), SysUtils.dip2px(context, 13.4F), -SysUtils.dip2px(context, 1.67F));
            mPath.rQuadTo(SysUtils.dip2px(context, 6.7F), -SysUtils.dip2px(context, 3.4F), SysUtils.dip2px(context, 13.4F), SysUtils.dip2px(context, 1.67F));
        }

        mPath.close();

        mPath1.reset();
        // The lighter back layer sits 1 dp higher and has a flatter wave of 20 dp per pair, so its
        // edge does not coincide with the front one.
        mPath1.moveTo(width, height / 2 + SysUtils.dip2px(context, 25.5F) - currentProgress * SysUtils.dip2px(context, 51F) / maxProgress);
        mPath1.lineTo(width, height / 2 - SysUtils.dip2px(context, 37.75F));
        mPath1.lineTo(count, height / 2 - SysUtils.dip2px(context, 37.75F));
        mPath1.lineTo(count, height / 2 + SysUtils.dip2px(context, 25.5F) - currentProgress * SysUtils.dip2px(context, 51F) / maxProgress);
        for (int i = 0; i < 10; i++) {
            mPath1.rQuadTo(SysUtils.dip2px(context, 1.67F), SysUtils.dip2px(context, 3), SysUtils.dip2px(context, 10), 0);
            mPath1.rQuadTo(SysUtils.dip2px(context, 1.67F), -SysUtils.dip2px(context, 3), SysUtils.dip2px(context, 10), 0);
        }

        mPath1.close();
        bitmapCanvas1.drawPath(mPath1, mPathPaint1);
        bitmapCanvas.drawPath(mPath, mPathPaint);

        // The lighter layer goes first so the darker front layer covers it below its own edge,
        // leaving a lighter band between the two waves.
        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Rect bounds = new Rect();
        // Bounds are measured for the first character only, and that width places both the number
        // and the percent sign.
        mPaintText.getTextBounds(currentProgress + "", 0, 1, bounds);

        int wordWidth = bounds.width();
        int wordHeight = bounds.height();
        canvas.drawText(currentProgress + "", (width - wordWidth / 2 + SysUtils.dip2px(context, 1.33F)) / 2, ((height + wordHeight) / 2), mPaintText);
        // The percent sign uses the half-size bold paint, with its baseline at the vertical
        // center, and sits right of the number's x position by wordWidth plus 6 dp.
        canvas.drawText("%", (width - wordWidth / 2 + SysUtils.dip2px(context, 1.33F)) / 2 + wordWidth + SysUtils.dip2px(context, 6), height / 2, mPaintText1);
    }

    public interface OnClearMemoryFinishedListener {
        public void onClearMemoryFinished();
    }

    public void setOnClearMemoryFinishedListener(OnClearMemoryFinishedListener onClearMemoryFinishedListener) {
        this.onClearMemoryFinishedListener = onClearMemoryFinishedListener;
    }
}
