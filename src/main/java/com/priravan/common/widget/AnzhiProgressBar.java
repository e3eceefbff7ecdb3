/*
 * A custom progress bar that draws a background, an optional initial (buffered) segment, the
 * progress segment, an optional one-second sweep and a percentage or custom text. It can also draw
 * an icon that switches to its pressed image as the progress edge passes over it. Callers set
 * progress as a fraction in 0..1, or as an int divided by the max. The setters record the target,
 * the value to start from and the time, and onDraw interpolates a smooth value from these and
 * invalidates itself until the animation ends. onDraw converts dip through mActivity, so a page
 * must be set through a page constructor or setActivty before the first draw. Every frame reports
 * the smooth and target values to the listener.
 */
package com.priravan.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.priravan.common.util.LogUtils;
import com.priravan.plugin.framework.PluginPage;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.util.SysUtils;

@RemoteViews.RemoteView
public class AnzhiProgressBar extends View {
    /**
     * 平滑动画的最大时长. 2 s.
     */
    private static final int MAX_SMOOTH_ANIM_DURATION = 2000;
    /**
     * Page used to load drawables by resource id and to convert dip to pixels while drawing.
     */
    private PluginPage mActivity;
    private boolean mAnimProgressEnabled = false;

    /**
     * Resource ids are kept so that a repeated setter call with the same id skips reloading; -1
     * marks a failed load, so any later id is tried again.
     */
    private int mResDrbIcon;
    private Drawable mDrbIcon;
    private int mResDrbIconPress;
    private Drawable mDrbIconPress;

    private int mResBackground;
    private int mResProgress;
    private int mResInitialProgress;// 缓冲条
    /**
     * Pixel width the progress segment always keeps; only the remaining track width is scaled by
     * the progress fraction.
     */
    private int mProgressDrbMinWidth;
    private Drawable mDrbBackground;
    private Drawable mDrbProgress;
    private Drawable mDrbInitialProgress;
    private Drawable mDrbAnimProgress;

    private Paint mTextPaint;
    private Typeface mTypeface = Typeface.DEFAULT;
    private int mProgressTextSize;
    private ColorStateList mProgressTextColorStateList;
    private int mProgressTextColor;
    /**
     * Id of the thread that built the view, compared in invalidateSafe.
     */
    private long mThreadId;
    private boolean mProgressTextVisible = true;
    private int mMaxProgress = 100;
    /**
     * Value drawn this frame, interpolated in onDraw from mStartProgress toward mProgress; all
     * three are fractions in 0..1.
     */
    private float mSmoothProgress = 0f;
    private float mStartProgress = 0f;
    private float mProgress;
    /**
     * Time the target last changed; onDraw measures smoothing time from it.
     */
    private long mProgressSetTime;
    /**
     * Smoothing length in ms; 0 makes the next frame reach the target.
     */
    private int mSmoothAnimDuration;
    /**
     * Content area inside the padding, set in onMeasure; every segment and edge coordinate derives
     * from it.
     */
    private Rect mRawProgressBounds = new Rect();
    private OnProgressChangeListener mOnProgressChangeListener;
    /**
     * Custom text shown in place of the percentage; each new progress value clears it.
     */
    private String mText;
    // 进度条初始宽度，用于表示同步进度
    private float mInitialProgress = 0f;
    /**
     * Right pixel edge of the initial segment and left edge of the progress segment; 0 when the
     * initial segment is off. It is recomputed wherever its inputs change and in onMeasure.
     */
    private int mInitialProgressRight = 0;
    private StringBuilder mSb = new StringBuilder(4);
    // 是否使用初始进度条，默认不启用
    private boolean mInitialProgressEnabled = false;
    // 滴度条
    private long mStartTime;
    // 进度文字的gravity
    private int mDrbGravity = Gravity.LEFT;
    // 进度文字之前ICON的大小
    private int mDrbIconWidth = 0;
    /**
     * If either icon dimension is 0, onDraw replaces both with a 14dip square.
     */
    private int mDrbIconHeight = 0;

    /**
     * Leaves mActivity null, so setActivty is needed before drawing.
     */
    public AnzhiProgressBar(Context context, AttributeSet attrs) {
    	super(context, attrs, 0);
        init();
    }

    public AnzhiProgressBar(PluginPage activity) {
        super(activity.getActivity());
        mActivity = activity;
        init();
    }

    public AnzhiProgressBar(ActionBarPage activity, AttributeSet attrs, int defStyle) {
        super(activity.getActivity(), attrs, defStyle);
        init();
    }

    public AnzhiProgressBar(ActionBarPage activity, AttributeSet attrs) {
        this(activity, attrs, 0);
    }

    /**
     * 初始化
     */
    private void init() {
        // The bar never takes focus and does not handle clicks itself.
        this.setFocusable(false);
        this.setClickable(false);
        this.setFocusableInTouchMode(false);

        // Kept so invalidateSafe can tell whether a direct invalidate is allowed on the calling
        // thread.
        mThreadId = Process.myTid();
        mTextPaint = new Paint();
    }

    public synchronized float getProgress() {
        return mProgress;
    }

    public void setActivty(ActionBarPage activity) {
        mActivity = activity;
    }

    public void setProgressBackgroundResource(int resId) {
        // The same id does nothing. The bounds use the current size because onMeasure may already
        // have run; the next onMeasure resets them.
        if (mResBackground != resId) {
            mResBackground = resId;
            try {
                mDrbBackground = mActivity.getDrawable(resId);
                if (mDrbBackground != null) {
                    mDrbBackground.setBounds(0, 0, this.getWidth(), this.getHeight());
                }
            } catch (Exception e) {
                LogUtils.e("Unable to find resource: " + resId, e);
                mDrbBackground = null;
                mResBackground = -1;
            }
            this.invalidate();
        }
    }

    /**
     * 设置当前进度状态的资源.
     * @param resId
     */
    public void setProgressResource(int resId) {
        setProgressResource(resId, false);
    }

    public void setProgressResource(int resId, boolean force) {
        // force reloads even for the same id. No bounds are set here because onDraw sets this
        // drawable's bounds every frame.
        if (mResProgress != resId || force) {
            mResProgress = resId;
            try {
                mDrbProgress = mActivity.getDrawable(resId);
            } catch (Exception e) {
                LogUtils.e("Unable to find resource: " + resId, e);
                mDrbProgress = null;
                mResProgress = -1;
            }
            this.invalidate();
        }
    }
    /**
     * 设置进度文字之前的ICON资源.
     * @param resId
     */
    public void setDrawableIcon(int resId, boolean force) {
        if (mResDrbIcon != resId || force) {
            mResDrbIcon = resId; 
            try {
            	mDrbIcon  = mActivity.getDrawable(resId);
            } catch (Exception e) {
            	mDrbIcon = null;
            	mResDrbIcon = -1;
            }
            // Unlike the other resource setters, this one can be called from any thread.
            this.invalidateSafe();
        }
    }
    /**
     * 设置进度文字之前的ICON按下资源.
     * @param resId
     */
    public void setDrawableIconPress(int resId, boolean force) {
		if (mResDrbIconPress != resId || force) {
			mResDrbIconPress = resId;
			try {
				mDrbIconPress = mActivity.getDrawable(resId);
			} catch (Exception e) {
				mDrbIconPress = null;
				mResDrbIconPress = -1;
			}
			this.invalidate();
		}
	}
    
    /**
     * 设置进度滴度条.
     * @param d
     */
    public void setAnimProgressDrawable(Drawable d) {
        // The sweep drawable is drawn only while setAnimProgressEnabled(true) is in effect and a
        // progress drawable is set.
        try {
        	mDrbAnimProgress = d;
        } catch (Exception e) {
        }
        this.invalidate();
    }
    /**
     * 是否使用进度滴度条.
     * @param enabled
     */
    public void setAnimProgressEnabled(boolean enabled) {
    	// No redraw is requested; the change shows on the next draw.
    	mAnimProgressEnabled = enabled;
    }
    
    /**
     * 设置当前进度状态的 Drawable.
     * @param d
     */
    public void setProgressDrawable(Drawable d) {
    	try
    	{
    		mDrbProgress = d;
    	}
    	catch( Exception e )
    	{
    		;
    	}
    	this.invalidate();
    }
    /**
     * 设置进度文字之前的ICON Drawable.
     * @param d
     */
    public void setDrawableIcon(Drawable d) {
    	try
    	{
    		mDrbIcon = d;
    	}
    	catch( Exception e )
    	{
    		;
    	}
    	this.invalidate();
    }
    /**
     * 设置进度文字之前的ICON按下 Drawable.
     * @param d
     */
    public void setDrawableIconPress(Drawable d) {
    	try
    	{
    		mDrbIconPress = d;
    	}
    	catch( Exception e )
    	{
    		;
    	}
    	this.invalidate();
    }
    
    public void setDrawableIcon(Drawable d, Drawable dPress) {
    	try
    	{
    		mDrbIcon = d;
    		mDrbIconPress = dPress;
    	}
    	catch( Exception e )
    	{
    		;
    	}
    	this.invalidate();
    }

    /**
     * 设置初始状态的资源.
     * @param resId
     */
    public void setInitialProgressResource(int resId) {
        if (mResInitialProgress != resId) {
            mResInitialProgress = resId;
            try {
                mDrbInitialProgress = mActivity.getDrawable(resId);
            } catch (Exception e) {
                mDrbInitialProgress = null;
                mResInitialProgress = -1;
            }
            this.invalidate();
        }
    }

    public void setInitialProgressEnabled(boolean enabled) {
        if (mInitialProgressEnabled != enabled) {
            mInitialProgressEnabled = enabled;
            // The edge is left + scaled part + half the minimum width; e.g. left 10, width 200,
            // min 20, initial 0.5 gives 10 + 90 + 10 = 110.
            mInitialProgressRight = mInitialProgressEnabled
                    ? mRawProgressBounds.left + (int) (mInitialProgress * (mRawProgressBounds.width() - mProgressDrbMinWidth)) + (mProgressDrbMinWidth >> 1)
                    : 0;
            invalidateSafe();

        }
    }

    /**
     * 设置进度图标的最小展示宽度.
     * @param minWidth
     */
    public void setMinProgressWidth(int minWidth) {
        mProgressDrbMinWidth = minWidth;
        mInitialProgressRight = mInitialProgressEnabled
                ? mRawProgressBounds.left + (int) (mInitialProgress * (mRawProgressBounds.width() - mProgressDrbMinWidth)) + (mProgressDrbMinWidth >> 1)
                : 0;
        invalidateSafe();
    }

    public void setIndeterminate(boolean b) {
    }

    public void setMax(int max) {
        // A max of 0 or less is ignored and the previous max (default 100) stays; it affects only
        // later int conversions.
        if (max > 0) {
            mMaxProgress = max;
        }
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setProgress(int progress, boolean smooth) {
        // For example, 30 with max 200 becomes 0.15.
        setProgress((float) progress / (float) mMaxProgress, smooth);
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    public void setInitialProgress(int progress) {
        setInitialProgress((float) progress / (float) mMaxProgress);
    }

    public void setInitialProgress(float progress) {
        // Negative values are ignored, while values above 1 are stored as given.
        if (progress >= 0f) {
            mInitialProgress = progress;
            mInitialProgressRight = mInitialProgressEnabled
                    ? mRawProgressBounds.left + (int) (mInitialProgress * (mRawProgressBounds.width() - mProgressDrbMinWidth)) + (mProgressDrbMinWidth >> 1)
                    : 0;
            // If the drawn value lags behind the initial one, the target jumps to it without
            // smoothing, so the progress bar is never drawn short of the buffered part.
            if (mSmoothProgress < mInitialProgress) {
                setProgress(progress, false);
            }
            invalidateSafe();
        }
    }
    public final void nonStopToProgress(){
        // A zero duration makes the next frame's factor 1, so the bar jumps straight to the
        // target.
        mSmoothAnimDuration = 0;
        invalidate();
    }
    
    /**
     * Like setProgress, but it is not synchronized and it restarts timing even when the target is
     * unchanged.
     */
    public void setProgressEnforce(float progress, boolean smooth){
        if (progress < 0f) {
            progress = 0f;
        }
        mProgress = progress > 1f ? 1f : progress;
        mText = null;
        mProgressSetTime = System.currentTimeMillis();
        if (smooth) {
            // The duration shrinks with the remaining fraction; a target of 0.25 gives 2000 × 0.75
            // = 1500 ms.
            mSmoothAnimDuration = (int) (MAX_SMOOTH_ANIM_DURATION * (1f - mProgress));
        } else {
            mSmoothAnimDuration = 0;
            mSmoothProgress = mProgress;
        }
        // Starting from the currently drawn value lets a new target mid-animation continue from
        // where the bar is instead of jumping.
        mStartProgress = mSmoothProgress;
        invalidateSafe();
    }
    
    /**
     * Synchronized with getProgress. An unchanged target returns early, so the running animation
     * is not restarted.
     */
    public synchronized void setProgress(float progress, boolean smooth) {
        if (progress < 0f) {
            progress = 0f;
        }
        if (progress > 1f) {
            progress = 1f;
        }
        if (mProgress != progress) {
            mProgress = progress;
            mText = null;

            mProgressSetTime = System.currentTimeMillis();

            if (smooth) {
                mSmoothAnimDuration = (int) (MAX_SMOOTH_ANIM_DURATION * (1f - mProgress));
            } else {
                mSmoothAnimDuration = 0;
                mSmoothProgress = mProgress;
            }
            //XXX mSmoothProgress 和 mProgess不一致の情况出现后 -> 两次setProgress 第二次 smooth false,强制进度一次达到的情况
            mStartProgress = mSmoothProgress;

            invalidateSafe();
        }
    }

    /**
     * This and the other text setters below do not request a redraw; they take effect on the next
     * draw.
     */
    public void setProgressTextSize(int px) {
        mProgressTextSize = px;
    }

    public void setProgressTextColor(ColorStateList color) {
        mProgressTextColorStateList = color;
        // The color for the current drawable state is used, falling back to the previous color.
        mProgressTextColor = mProgressTextColorStateList.getColorForState(getDrawableState(), mProgressTextColor);
    }

    public void setProgressTextColor(int color) {
        // Clearing the list stops drawableStateChanged from overriding this color.
        mProgressTextColorStateList = null;
        mProgressTextColor = color;
    }

    public void setProgressTextFont(Typeface typeFace) {
        mTypeface = typeFace;
    }

    public void setProgressTextVisible(boolean visible) {
        mProgressTextVisible = visible;
    }

    public void setCenterText(String text) {
        mText = text;
        invalidateSafe();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener l) {
        mOnProgressChangeListener = l;
    }

    private void invalidateSafe() {
        // Views may be invalidated directly only from their own UI thread; other threads post the
        // request instead.
        if (mThreadId == Process.myTid()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private void notifyProgressChange(float smoothProgress, float targetProgress) {
        if (mOnProgressChangeListener != null) {
            mOnProgressChangeListener.onProgressChange(smoothProgress, targetProgress);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            width = mDrbBackground == null ? 0 : mDrbBackground.getIntrinsicWidth();
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSpecSize);
            }
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            height = mDrbBackground == null ? 0 : mDrbBackground.getIntrinsicHeight();
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSpecSize);
            }
        }

        if (mDrbBackground != null) {
            mDrbBackground.setBounds(0, 0, width, height);
        }

        // Padding is removed here once, so the segment math in onDraw works in content
        // coordinates.
        mRawProgressBounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        mInitialProgressRight = mInitialProgressEnabled
                ? mRawProgressBounds.left + (int) (mInitialProgress * (mRawProgressBounds.width() - mProgressDrbMinWidth)) + (mProgressDrbMinWidth >> 1)
                : 0;

        setMeasuredDimension(width, height);
    }

    @Override
    public void setPressed(boolean pressed) {
        // A press coming from a pressed parent is ignored, so pressing the container does not
        // highlight the bar; releases always pass.
        if (!pressed || !(getParent() instanceof View) || !((View) getParent()).isPressed()) {
            super.setPressed(pressed);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // 进度条反复滴度条
        float animFactor = 0f;
        // The sweep factor starts at 0 on a cycle's first frame and grows by elapsed/1000. After
        // one second it is 1 and the timer resets, so the next frame starts a new cycle. At full
        // progress it is -1, which turns the sweep off.
        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
            animFactor = 0f;
        }else {
        	if (mProgress == 1){
        		animFactor = -1;
        	} else {
	            long time = System.currentTimeMillis() - mStartTime;
	            if (time < 0) {
	                animFactor = 0f;
	            } else if (time > 1000) {
	                animFactor = 1f;
	                mStartTime = 0;
	            } else {
	                animFactor = (float) (time) / 1000;
	            }
        	}
        }
        // 进度条平滑动画完成因子
        float factor;
        // Targets of 0 or 1 draw at once. Otherwise the factor is elapsed/duration capped at 1:
        // with 1500 ms and 600 ms elapsed it is 0.4, and start 0.1 toward target 0.25 draws 0.16.
        // A zero duration hits the >= branch, so the division never sees 0.
        if(mProgress == 0 || mProgress == 1){
            factor = 1f;
        }else{
            long time = System.currentTimeMillis() - mProgressSetTime;
            if (time < 0) {
                factor = 0f;
            } else if (time >= mSmoothAnimDuration) {
                factor = 1f;
            } else {
                factor = (float) (time) / (float) (mSmoothAnimDuration);
            }
        }
        
        // 计算smooth进度和进度动画因子
        mSmoothProgress = mStartProgress + (mProgress - mStartProgress) * factor;
        // 绘制背景
        if (mDrbBackground != null) {
            mDrbBackground.draw(canvas);
        }

        // 绘制初始进度
        if (mDrbInitialProgress != null && mInitialProgress > 0) {
            // The segment spans from the content's left edge to the precomputed edge, drawn only
            // for a positive initial value.
            mDrbInitialProgress.setBounds(mRawProgressBounds.left, mRawProgressBounds.top, mInitialProgressRight, mRawProgressBounds.bottom);
            mDrbInitialProgress.draw(canvas);
        }
        
        // 绘制有效进度（已经同步）
        if (mDrbProgress != null) {
            if (mSmoothProgress == 0f) {
                mDrbProgress.setBounds(0, 0, 0, 0);
            } else {
            	// The segment begins at the initial edge. With left 10, width 200, min 20 and
            	// smooth 0.5, the right edge is 10 + 90 + 20 = 120; an edge at or past that gives
            	// empty bounds and hides it.
            	int left = mInitialProgressRight;
            	int right = (int) (mRawProgressBounds.left
            			+ (mRawProgressBounds.width() - mProgressDrbMinWidth) * mSmoothProgress) + mProgressDrbMinWidth;
            	if(left < right){
            		mDrbProgress.setBounds(left, mRawProgressBounds.top, right, mRawProgressBounds.bottom);
            	}else{
            		mDrbProgress.setBounds(0, 0, 0, 0);
            	}
            }
            mDrbProgress.draw(canvas);
        }
        
        // 绘制进度滴度条
        if(mAnimProgressEnabled){
	        if ( mDrbAnimProgress != null && mDrbProgress != null && animFactor != -1) {
	            // Sweep width follows the progress segment's current bounds, so the sweep is drawn
	            // only while the progress drawable is set.
	            mDrbAnimProgress.setBounds(0, 0, (int) (mDrbProgress.getBounds().width() * animFactor), mRawProgressBounds.bottom);
	            mDrbAnimProgress.draw(canvas);
	        }
        }
        // if 中心显示，暂时放在画布的中间
        int drbIconMargin;
        // Text is centered on the view by default; the icon margin is 8dip for CENTER gravity and
        // 4dip otherwise.
        float startX = getWidth() >> 1;
        int iconStartX = (int) startX;
        if (mDrbGravity == Gravity.CENTER) {
        	drbIconMargin = SysUtils.dip2px(mActivity.getActivity(), 8);
        } else {
        	drbIconMargin = SysUtils.dip2px(mActivity.getActivity(), 4);
        }
        // 绘制进度文本
        if (mProgressTextVisible) {
            // The builder is reused each frame to avoid allocating.
            mSb.delete(0, mSb.length());
            if (mText == null) {
                // 整数百分比
                mSb.append((int) (mSmoothProgress * 100f));
                mSb.append('%');
            } else {
                mSb.append(mText);
            }
            String text = mSb.toString();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(mProgressTextColor);
            mTextPaint.setTextSize(mProgressTextSize);
            mTextPaint.setTypeface(mTypeface);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            int fontH = (int) Math.abs(fm.bottom - fm.top);
            // Cleared so the previous frame's gradient does not carry over when the progress edge
            // has not reached the text.
            mTextPaint.setShader(null);
            //文字宽度
            int len = getTextWidth(mTextPaint, text);
            //进度文字开始位置
            if (mDrbIcon != null) {
            	// With an icon, it sits at the margin. Text that would overflow is centered just
            	// after the icon. Otherwise text is centered at (width − margin − icon)/2 + icon;
            	// e.g. width 300, margin 8, icon 14 gives 153.
            	if(mDrbIconWidth == 0 || mDrbIconHeight == 0){
					mDrbIconWidth = SysUtils.dip2px(mActivity.getActivity(), 14);
					mDrbIconHeight = mDrbIconWidth;
            	}
				iconStartX = drbIconMargin;
				if (mDrbIconWidth + drbIconMargin + len > this.getWidth()) {
					startX = iconStartX + mDrbIconWidth + len / 2;
				} else {
					startX = (getWidth() - drbIconMargin - mDrbIconWidth) / 2 + mDrbIconWidth ;
				}
            }
            
            
            // 绘制进度滴度
            if(mDrbProgress != null){
            	// x is the progress edge. Both gradient stops sit at the covered fraction of the
            	// text, giving a hard cut: white left of the edge, text color right of it. For
            	// text spanning 130..170 and x 150, the left half is white.
            	float x = mRawProgressBounds.left + (mRawProgressBounds.width() - mProgressDrbMinWidth) * mSmoothProgress + mProgressDrbMinWidth;
            	float mDeil = fm.leading;
                float startXA = startX - len / 2 + mDeil;
                float startYA = 0;
                float startXB = startX + len / 2 + mDeil;
                float startYB = 0;
                if(x >= startXA){
	                float drawPro = (x - startXA) / len ;
	                if (drawPro > 1) {
	                	drawPro =  1;//如果在最后，或者超出，则设置最大值1.0,一直显示有效进度条的渐变颜色
	                }
	                Shader shader1 = new LinearGradient(startXA, startYA, startXB, startYB,
	                        new int[] { Color.WHITE, mProgressTextColor },
	                        new float[] { drawPro, drawPro }, Shader.TileMode.CLAMP);
	                mTextPaint.setShader(shader1);
                }
            }
            // The baseline is half the padded height plus a third of the font height, which
            // roughly centers the glyphs vertically.
            int centerY = (this.getHeight() - this.getPaddingTop() - this.getPaddingBottom()) >>1;
            canvas.drawText(text, startX, centerY+(fontH/3), mTextPaint);
        }

        // 绘制进度图标
        if (mDrbIcon != null) {
            int iconStartY = (getHeight() - mDrbIconHeight) / 2;
            if(mDrbGravity == Gravity.CENTER){
            	// Centered icons are lifted 2dip.
            	iconStartY = (getHeight() - mDrbIconHeight) / 2 - SysUtils.dip2px(mActivity.getActivity(), 2);
            }
            // Before the progress edge reaches the icon it is drawn normally; while the edge
            // crosses it, the left part is drawn pressed and the right part normal; past it the
            // whole icon is pressed. Without both drawables the normal icon is always drawn.
            if (mDrbIconPress != null  && mDrbProgress != null  ) {
            	int x = (int) (mRawProgressBounds.left
            			+ (mRawProgressBounds.width() - mProgressDrbMinWidth) * mSmoothProgress) + mProgressDrbMinWidth;
            	if(x < iconStartX){
            		mDrbIcon.setBounds(iconStartX, iconStartY, iconStartX + mDrbIconWidth, iconStartY + mDrbIconHeight);
            		mDrbIcon.draw(canvas);
            	}else if(x>= iconStartX && x <= iconStartX + mDrbIconWidth){
            		int leftDisWidth;
            		if(x - iconStartX > mDrbIconWidth){
            			leftDisWidth = mDrbIconWidth;
            		}else{
            			leftDisWidth =  x - iconStartX;
            		}
            		if(mDrbIconWidth > leftDisWidth ){
            			// Slices are cut from an icon-sized bitmap and placed side by side, so the
            			// two halves meet at the progress edge.
            			Drawable drawble = clipDrawable(mDrbIcon, leftDisWidth, 0 , mDrbIconWidth- leftDisWidth);
                		drawble.setBounds(leftDisWidth + iconStartX, iconStartY, iconStartX + mDrbIconWidth, iconStartY + mDrbIconHeight);
                		drawble.draw(canvas);
            		}
            		if(leftDisWidth > 0){
            			Drawable drawblePress = clipDrawable(mDrbIconPress, 0, 0 , leftDisWidth);
            			drawblePress.setBounds(iconStartX, iconStartY,  leftDisWidth + iconStartX , iconStartY + mDrbIconHeight);
            			drawblePress.draw(canvas);
            		}
            	}else{
            		mDrbIconPress.setBounds(iconStartX, iconStartY, iconStartX + mDrbIconWidth, iconStartY + mDrbIconHeight);
            		mDrbIconPress.draw(canvas);
            	}
            } else {
            	mDrbIcon.setBounds(iconStartX, iconStartY, iconStartX + mDrbIconWidth, iconStartY + mDrbIconHeight);
            	mDrbIcon.draw(canvas);
            }
        }
        // 如果动画没有完成，注册下次绘制,滴度
        if (factor != 1f || (animFactor != -1 && mAnimProgressEnabled && mDrbAnimProgress != null)) {
            invalidate();
        }
        // 触发进度回调
        notifyProgressChange(mSmoothProgress, mProgress);

    }
    
    /** 
     * 计算字符串绘制的像素宽度(各字符宽度向上取整后求和)
     * return 显示的宽度
     */
    public static int getTextWidth(Paint paint, String str) {
    	// Each glyph width is rounded up before summing; e.g. 7.2, 7.2 and 9.5 give 26. A null or
    	// empty string gives 0.
    	int iRet = 0;
    	if (str != null && str.length() > 0) {
    	int len = str.length();   
    	float[] widths = new float[len];  
    	paint.getTextWidths(str, widths);  
    	for (int j = 0; j < len; j++) {   
    		iRet += (int) Math.ceil(widths[j]);  
    	}  
    	}  
    	return iRet;
    }
    /**
     * 裁剪drawable
     * @param drawable 要裁剪的drawable
     * @param x 起点x坐标
     * @param y 起点y坐标 
     * @param w 宽度
     */
    private Drawable clipDrawable(Drawable drawable,int x, int y , int w){   
        // The height is the full bitmap height, so y must be 0, and x + w must not exceed the icon
        // width, or createBitmap throws.
        Bitmap mBitmap=drawableToBitmap(drawable);   
        return new BitmapDrawable( Bitmap.createBitmap(mBitmap, x, y, w, mBitmap.getHeight()));   
    }   
       
    public Bitmap drawableToBitmap(Drawable drawable) {   
            // The bitmap uses the icon size, so it needs a nonzero size, which onDraw ensures.
            // ARGB_8888 is used for non-opaque drawables to keep transparency; the drawable's
            // bounds change as a side effect.
            Bitmap bitmap=Bitmap.createBitmap(
                 mDrbIconWidth,
                 mDrbIconHeight,
                 drawable.getOpacity()!=PixelFormat.OPAQUE?Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565);   
            Canvas canvas=new Canvas(bitmap);   
            drawable.setBounds(0, 0, mDrbIconWidth, mDrbIconHeight);//注意，这里要设置Drawable的范围，否则没有显示内容   
            drawable.draw(canvas);   
            return bitmap;   
    }  
    
    @Override
    protected void drawableStateChanged() {
        // The state is passed to the background, progress and icon drawables and the text color
        // list; the initial and sweep drawables do not receive it.
        super.drawableStateChanged();

        int[] state = getDrawableState();

        if (mDrbBackground != null && mDrbBackground.isStateful()) {
            mDrbBackground.setState(state);
        }

        if (mDrbProgress != null && mDrbProgress.isStateful()) {
            mDrbProgress.setState(state);
        }

        if (mProgressTextColorStateList != null) {
            mProgressTextColor = mProgressTextColorStateList.getColorForState(state, mProgressTextColor);
        }

        if (mDrbIcon != null && mDrbIcon.isStateful()) {
            mDrbIcon.setState(state);
        }
        
        if (mDrbIconPress != null && mDrbIconPress.isStateful()) {
            mDrbIconPress.setState(state);
        }
        invalidate();
    }
    public int getmDrbGravity() {
		return mDrbGravity;
	}
	public void setmDrbGravity(int mDrbGravity) {
		// Only Gravity.CENTER changes drawing; no redraw is requested.
		this.mDrbGravity = mDrbGravity;
	}
	public int getmDrbIconWidth() {
		return mDrbIconWidth;
	}
	public void setmDrbIconWidth(int mDrbIconWidth) {
		// Setting only one dimension while the other is 0 is overridden by the 14dip default.
		this.mDrbIconWidth = mDrbIconWidth;
	}
	public int getmDrbIconHeight() {
		return mDrbIconHeight;
	}
	public void setmDrbIconHeight(int mDrbIconHeight) {
		this.mDrbIconHeight = mDrbIconHeight;
	}
    /**
     * Called from onDraw with both values as fractions in 0..1.
     */
    public interface OnProgressChangeListener {
        /**
         * 进度改编监听.
         * @param smoothProgress 平滑过度progress.
         * @param targetProgress 最终progress.
         */
        void onProgressChange(float smoothProgress, float targetProgress);
    }
}
