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
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.util.SysUtils;

/**
 * Progress bar drawn in layers: background, optional initial segment, progress, sweep animation,
 * text, then an icon. The icon switches from its normal to its pressed image where the progress
 * edge crosses it. Progress is kept as a 0..1 fraction, and on-screen changes can be animated.
 */
@RemoteViews.RemoteView
public class SDKProgressBar extends View {
	/**
	 * 平滑动画的最大时间,2秒
	 */
	private static final int MAX_SMOOTH_ANIM_DURATION = 2000;

	/**
	 * 是否AnimProgress可见
	 */
	private boolean mAnimProgressEnabled = false;

	/**
	 * 进度条背景Drawable
	 */
	private Drawable mDrbBackground;

	/**
	 * 进度Drawable
	 */
	private Drawable mDrbProgress;

	/**
	 * 动画进度条
	 */
	private Drawable mDrbAnimProgress;

	/**
	 * 装饰器
	 */
	private Drawable mDrbIcon;

	/**
	 * 装饰器Press
	 */
	private Drawable mDrbIconPress;

	/**
	 * 进度条背景ID
	 */
	private int mResBackground;

	/**
	 * 进度Id
	 */
	private int mResProgress;

	/**
	 * 装饰器ID
	 */
	private int mResDrbIcon;

	/**
	 * 装饰器PressID
	 */
	private int mResDrbIconPress;

	/**
	 * 是否显示进度文字
	 */
	private boolean mProgressTextVisible = true;

	/**
	 * 进度文字Color
	 */
	private int mProgressTextColor;

	/**
	 * 进度文字Size
	 */
	private int mProgressTextSize;

	/**
	 * 支持selector
	 */
	private ColorStateList mProgressTextColorStateList;

	/**
	 * 绘制线程ID
	 */
	private long mThreadId;

	/**
	 * 最大进度
	 */
	private int mMaxProgress = 100;

	/**
	 * 目标进度值0~1
	 */
	private float mProgress;

	/**
	 * 平滑滑动后的值0~1
	 */
	private float mSmoothProgress = 0;

	/**
	 * 起始平滑值
	 */
	private float mStartProgress = 0;

	/**
	 * 平滑动画时间
	 */
	private int mSmoothAnimDuration;

	/**
	 * 进度设置时间
	 */
	private long mProgressSetTime;

	/**
	 * Paint for进度文字
	 */
	private Paint mTextPaint;

	/**
	 * 进度条绘制区域
	 */
	private Rect mRawProgressBounds = new Rect();

	/**
	 * 中间文字
	 */
	private String mText;

	/**
	 * 整数进度值,用于显示进度文字
	 */
	private int mAzProgress;

	/**
	 * 进度文字字体
	 */
	private Typeface mTypeface = Typeface.DEFAULT;

	/**
	 * 监听器
	 */
	private OnProgressChangeListener mOnProgressChangeListener;

	/**
	 * 初始值
	 */
	private float mInitialProgress = 0.0f;

	/**
	 * 初始进度的右边界
	 */
	private int mInitialProgressRight = 0;

	/**
	 * 进度条最小宽度
	 */
	private int mProgressDrbMinWidth;

	/**
	 * 初始进度条资源ID
	 */
	private int mResInitialProgress;

	/**
	 * 绘制初始进度条
	 */
	private Drawable mDrbInitialProgress;

	/**
	 * 进度文字
	 */
	private StringBuilder mSb = new StringBuilder(4);

	/**
	 * 是否开启初始值功能
	 */
	private boolean mInitialProgressEnabled = false;

	/**
	 * 中间动画开始的时间
	 */
	private long mStartTime;

	/**
	 * 所属页面
	 */
	private ActionBarPage mActivity;

	/**
	 * 装饰器对齐方式
	 */
	private int mDrbGravity = Gravity.LEFT;

	/**
	 * ico图标的宽度
	 */
	private int mDrbIconWidth = 0;

	/**
	 * ico图标的高度
	 */
	private int mDrbIconHeight = 0;

	/**
	 * 设置监听器
	 */
	public void setOnProgressChangeListener(
			OnProgressChangeListener onProgressChangeListener) {
		mOnProgressChangeListener = onProgressChangeListener;
	}

	/**
	 * 监听器
	 */
	public static interface OnProgressChangeListener {
		/**
		 * @param smoothProgress 滑动过程中的进度
		 * @param targetProgress 最终进度
		 */
		public void onProgressChange(float smoothProgress, float targetProgress);
	}

	/**
	 * Only this constructor stores the page. With the others, setActivty must come before any
	 * resource setter or draw, since they read mActivity.
	 */
	public SDKProgressBar(ActionBarPage context) {
		super(context.getActivity());
		mActivity = context;
		init();
	}

	public SDKProgressBar(ActionBarPage context, AttributeSet attrs, int defStyle) {
		super(context.getActivity(), attrs, defStyle);
		init();
	}

	public SDKProgressBar(ActionBarPage context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SDKProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init();
	}

	private void init() {
		setFocusable(false);
		setClickable(false);
		setFocusableInTouchMode(false);
		// Records the constructing thread for invalidateSafe.
		mThreadId = android.os.Process.myTid();
		mTextPaint = new Paint();
	}

	/**
	 * Return the progress value, between 0 and 1
	 * 
	 * @return The progress
	 */
	public synchronized float getProgress() {
		return mProgress;
	}

	public void setActivty(ActionBarPage mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Define the Drawable used to draw the background of the progress bar.
	 * 
	 * @param resId
	 *            if the value is 0 , clear the background .
	 */
	public void setProgressBackgroundResource(int resId) {
		if (mResBackground != resId) {
			mResBackground = resId;
			try {
				mDrbBackground = mActivity.getDrawable(resId);
				if (null != mDrbBackground) {
					// Uses the current size; onMeasure resets these bounds on the next layout.
					mDrbBackground.setBounds(0, 0, getWidth(), getHeight());
				}
			} catch (Exception e) {
				LogUtils.e("Unable to find resource: " + resId, e);

				// Don't try again.
				mDrbBackground = null;
				mResBackground = -1;
			}

			invalidate();
		}
	}

	/**
	 * Define the Drawable used to draw the progress bar.
	 * 
	 * @param resId
	 *            if the value is 0 , clear the progress .
	 */
	public void setProgressResource(int resId) {
		setProgressResource(resId, false);
	}

	public void setProgressResource(int resId, boolean force) {
		if (mResProgress != resId || force) {
			mResProgress = resId;
			try {
				mDrbProgress = mActivity.getDrawable(resId);
			} catch (Exception e) {
				LogUtils.e("Unable to find resource: " + resId, e);

				// Don't try again.
				mDrbProgress = null;
				mResProgress = -1;
			}

			invalidate();
		}
	}

	/**
	 * Define the Drawable used to draw the Drawable in Progress Top .
	 * 
	 * @param resId
	 *            if the value is 0 , clear the icon .
	 * @param force
	 *            default : false. if force update , set true
	 */
	public void setDrawableIcon(int resId, boolean force) {
		if (mResDrbIcon != resId || force) {
			mResDrbIcon = resId;
			try {
				mDrbIcon = mActivity.getDrawable(resId);
			} catch (Exception e) {
				mDrbIcon = null;
				mResDrbIcon = -1;
			}
			invalidateSafe();
		}
	}

	/**
	 * Define the Drawable used to draw the pressed icon in Progress Top .
	 * 
	 * @param resId
	 *            if the value is 0 , clear the pressed icon .
	 * @param force
	 *            default : false. if force update , set true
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
			invalidate();
		}
	}

	/**
	 * @param d
	 *            set Drawable. if it's null ,clear the anim progress .
	 */
	public void setAnimProgressDrawable(Drawable d) {
		try {
			mDrbAnimProgress = d;
		} catch (Exception e) {
		}

		invalidate();
	}

	/**
	 * 设置是否开启加载动画,true为开启,false为关闭 默认false
	 */
	public void setAnimProgressEnabled(boolean enabled) {
		mAnimProgressEnabled = enabled;
	}

	/**
	 * @param d
	 *            set Drawable. if it's null ,clear the progress .
	 */
	public void setProgressDrawable(Drawable d) {
		try {
			mDrbProgress = d;
		} catch (Exception e) {
		}
		invalidate();
	}

	/**
	 * @param d
	 *            set Drawable. if it's null ,clear the icon .
	 */
	public void setDrawableIcon(Drawable d) {
		try {
			mDrbIcon = d;
		} catch (Exception e) {
		}

		invalidate();
	}

	/**
	 * @param d
	 *            set Drawable. if it's null ,clear the pressed icon .
	 */
	public void setDrawableIconPress(Drawable d) {
		try {
			mDrbIconPress = d;
		} catch (Exception e) {
		}

		invalidate();
	}

	/**
	 * @param d
	 *            set Drawable. if it's null ,clear the icon .
	 * @param dPress
	 *            set pressed Drawable. if it's null ,clear the pressed icon .
	 */
	public void setDrawableIcon(Drawable d, Drawable dPress) {
		try {
			mDrbIcon = d;
			mDrbIconPress = dPress;
		} catch (Exception e) {

		}
		invalidate();
	}

	/**
	 * Define the Drawable used to draw initial progress bar.
	 * 
	 * @param resId
	 *            the Drawable to be used, if invalid, clear the initial
	 *            drawable.
	 */
	public void setInitialProgressResource(int resId) {
		if (mResInitialProgress != resId) {
			mResInitialProgress = resId;
			try {
				mDrbInitialProgress = mActivity.getDrawable(resId);
			} catch (Exception e) {
				// don't try again.
				mDrbInitialProgress = null;
				mResInitialProgress = -1;
			}
			invalidate();
		}
	}

	public void setInitialProgressEnabled(boolean isEnable) {
		if (mInitialProgressEnabled != isEnable) {
			mInitialProgressEnabled = isEnable;
			// Initial right edge = left + p * (width - min) + min / 2. Example: width 200, min 20,
			// p 0.5 gives 90 + 10 = 100. It is recomputed wherever bounds, min width, the flag or
			// the value change.
			mInitialProgressRight = mInitialProgressEnabled ? mRawProgressBounds.left
					+ (int) (mInitialProgress * (mRawProgressBounds.width() - mProgressDrbMinWidth))
					+ (mProgressDrbMinWidth >> 1)
					: 0;
			invalidateSafe();
		}
	}

	/**
	 * Define the min width of progress that can be draw.
	 * 
	 * @param width
	 *            the min width of progress.
	 */
	public void setMinProgressWidth(int width) {
		mProgressDrbMinWidth = width;
		mInitialProgressRight = mInitialProgressEnabled ? mRawProgressBounds.left
				+ (int) (mInitialProgress * (mRawProgressBounds.width() - mProgressDrbMinWidth))
				+ (mProgressDrbMinWidth >> 1)
				: 0;
		invalidateSafe();
	}

	@SuppressWarnings("unused")
	public void setIndeterminate(boolean b) {
		// 此方法不做任何处理
	}

	public void setMax(int max) {
		if (max > 0) {
			mMaxProgress = max;
		}
	}

	/**
	 * Set the current progress to the specified value.
	 * 
	 * @param progress
	 *            the new progress, between 0 and max
	 */
	public void setProgress(int progress) {
		// Only this overload updates the count used by the default "count/max" text.
		mAzProgress = progress;
		setProgress(progress, false);
	}

	/**
	 * Set the current progress to the specified value.
	 * 
	 * @param progress
	 *            the new progress, between 0 and max
	 * @param smooth
	 *            smooth the progress change with animation
	 */
	public void setProgress(int progress, boolean smooth) {
		// Converts a count into a fraction, e.g. 30 of 100 becomes 0.3. setMax rejects
		// non-positive values, so the divisor is never zero.
		setProgress((float) progress / mMaxProgress, smooth);
	}

	/**
	 * Set the current progress to the specified value.
	 * 
	 * @param progress
	 *            the new progress, between 0 and 1
	 */
	public void setProgress(float progress) {
		setProgress(progress, false);
	}

	/**
	 * Set the current initial progress to the specified value.
	 * 
	 * @param progress
	 *            the new progress, between 0 and max
	 */
	public void setInitialProgress(int progress) {
		setInitialProgress((float) progress / mMaxProgress);
	}

	/**
	 * Set the current initial progress to the specified value.
	 * 
	 * @param progress
	 *            the new progress, between 0 and 1
	 */
	public void setInitialProgress(float progress) {
		if (progress >= 0) {
			mInitialProgress = progress;
			mInitialProgressRight = mInitialProgressEnabled ? mRawProgressBounds.left
					+ (int) (mInitialProgress * (mRawProgressBounds.width() - mProgressDrbMinWidth))
					+ (mProgressDrbMinWidth >> 1)
					: 0;
			// If the bar is showing less than the new initial value, it jumps to that value
			// without animation.
			if (mSmoothProgress < mInitialProgress) {
				setProgress(progress, false);
			}
			invalidateSafe();
		}
	}

	/**
	 * Jump to the target progress without smooth animation
	 */
	public final void nonStopToProgress() {
		// With zero duration, onDraw uses factor 1 from its next draw.
		mSmoothAnimDuration = 0;
		invalidate();
	}

	/**
	 * Set the current progress to the specified value.
	 * 
	 * @param progress
	 *            the new progress, between 0 and 1
	 * @param smooth
	 *            whether or not to use animation
	 */
	public synchronized void setProgressEnforce(float progress, boolean smooth) {
		if (progress < 0) {
			progress = 0;
		}

		mProgress = progress > 1 ? 1 : progress;
		mText = null;
		mProgressSetTime = System.currentTimeMillis();

		if (smooth) {
			// The closer the target is to full, the shorter the animation: 0.25 gives 1500 ms, 0.9
			// gives 200 ms.
			mSmoothAnimDuration = (int) (MAX_SMOOTH_ANIM_DURATION * (1 - mProgress));
		} else {
			mSmoothAnimDuration = 0;
			mSmoothProgress = mProgress;
		}

		mStartProgress = mSmoothProgress;
		invalidateSafe();
	}

	/**
	 * Set the current progress to the specified value.
	 * 
	 * @param progress
	 *            the new progress, between 0 and 1
	 * @param smooth
	 *            whether or not to use animation
	 */
	public synchronized void setProgress(float progress, boolean smooth) {
		if (progress < 0) {
			progress = 0;
		}

		if (progress > 1) {
			progress = 1;
		}

		// An unchanged value returns here, so repeated calls do not restart the animation clock;
		// setProgressEnforce always restarts it.
		if (mProgress != progress) {
			mProgress = progress;
			// Any real change drops the center text, so the count text shows again.
			mText = null;
			mProgressSetTime = System.currentTimeMillis();

			if (smooth) {
				mSmoothAnimDuration = (int) (MAX_SMOOTH_ANIM_DURATION * (1 - mProgress));
			} else {
				mSmoothAnimDuration = 0;
				mSmoothProgress = mProgress;
			}

			// Starting from the last drawn value lets a new target take over an unfinished
			// animation without a jump.
			mStartProgress = mSmoothProgress;
			invalidateSafe();
		}
	}

	/**
	 * Set the text size of progress
	 */
	public void setProgressTextSize(int textSize) {
		mProgressTextSize = textSize;
	}

	/**
	 * Set the text color of progress
	 */
	public void setProgressTextColor(ColorStateList colors) {
		mProgressTextColorStateList = colors;
		// Picks the color for the current state, keeping the old color if the list has no match.
		mProgressTextColor = mProgressTextColorStateList.getColorForState(
				getDrawableState(), mProgressTextColor);
	}

	/**
	 * Set the text color of progress
	 */
	public void setProgressTextColor(int color) {
		mProgressTextColorStateList = null;
		mProgressTextColor = color;
	}

	/**
	 * Set the text font of progress
	 */
	public void setProgressTextFont(Typeface typeFace) {
		mTypeface = typeFace;
	}

	/**
	 * Set the visible of progress text
	 */
	public void setProgressTextVisible(boolean visible) {
		mProgressTextVisible = visible;
	}

	/**
	 * Set the center text.
	 */
	public void setCenterText(String text) {
		mText = text;
		invalidateSafe();
	}

	/**
	 * invalidate is used on the thread that built the view and postInvalidate on any other.
	 */
	private void invalidateSafe() {
		if (mThreadId == android.os.Process.myTid()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	private void notifyProgressChange(float smoothProgress, float targetProgress) {
		if (mOnProgressChangeListener != null) {
			mOnProgressChangeListener.onProgressChange(smoothProgress,
					targetProgress);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dw = 0, dh = 0;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Without an exact size, the background's intrinsic size is used, capped by AT_MOST. With
		// no background the size is 0.
		if (widthMode == MeasureSpec.EXACTLY) {
			dw = widthSize;
		} else {
			dw = (mDrbBackground == null) ? 0 : mDrbBackground
					.getIntrinsicWidth();
			if (widthMode == MeasureSpec.AT_MOST) {
				dw = Math.min(dw, widthSize);
			}
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			dh = heightSize;
		} else {
			dh = (mDrbBackground == null) ? 0 : mDrbBackground
					.getIntrinsicHeight();
			if (heightMode == MeasureSpec.AT_MOST) {
				dh = Math.min(dh, heightSize);
			}
		}

		if (mDrbBackground != null) {
			mDrbBackground.setBounds(0, 0, dw, dh);
		}

		// Progress area excludes padding. The initial edge depends on its width, so it is
		// recomputed right after.
		mRawProgressBounds.set(getPaddingLeft(), getPaddingTop(), dw
				- getPaddingRight(), dh - getPaddingBottom());

		mInitialProgressRight = mInitialProgressEnabled ? mRawProgressBounds.left
				+ (int) (mInitialProgress * (mRawProgressBounds.width() - mProgressDrbMinWidth))
				+ (mProgressDrbMinWidth >> 1)
				: 0;
		setMeasuredDimension(dw, dh);
	}

	@Override
	public void setPressed(boolean pressed) {
		// While the parent is pressed, a request to press this view is ignored, so the parent's
		// press does not pass down to the bar.
		if (!pressed || !(getParent() instanceof View)
				|| !((View) getParent()).isPressed()) {
			super.setPressed(pressed);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float angle, smoothProgress = 0;

		// The sweep animation runs in one-second cycles. A start time of 0 marks the beginning of
		// a new cycle, and -1 means full progress, which stops the sweep.
		if (mStartTime == 0) {
			mStartTime = System.currentTimeMillis();
			angle = 0;
		} else if (mProgress == 1) {
			angle = -1;
		} else {
			long diff = System.currentTimeMillis() - mStartTime;

			if (diff < 0) {
				angle = 0;
			} else if (diff > 1000) {
				mStartTime = 0;
				angle = 1;
			} else {
				angle = diff / 1000.0f;
			}
		}

		float factor = 1;

		synchronized (this) {
		// A target of exactly 0 or 1 keeps factor at 1, so those values are drawn at once without
		// animation.
		if (mProgress != 0 && mProgress != 1) {
			long diff = System.currentTimeMillis() - mProgressSetTime;

			if (diff < 0) {
				factor = 0;
			} else if (diff >= mSmoothAnimDuration) {
				factor = 1;
			} else {
				factor = (float) diff / mSmoothAnimDuration;
			}
		}

		// Interpolates from the value shown when the target was set. Example: start 0.2, target
		// 0.6, duration 800 ms; 400 ms later factor is 0.5 and 0.2 + 0.4 * 0.5 = 0.4 is drawn.
		smoothProgress = mStartProgress
				+ (mProgress - mStartProgress) * factor;
		mSmoothProgress = smoothProgress;
		}

		// 绘制背景
		if (mDrbBackground != null) {
			mDrbBackground.draw(canvas);
		}

		// The initial segment is drawn only for a positive initial value.
		if (mDrbInitialProgress != null && mInitialProgress > 0) {
			mDrbInitialProgress.setBounds(mRawProgressBounds.left,
					mRawProgressBounds.top, mInitialProgressRight,
					mRawProgressBounds.bottom);
			mDrbInitialProgress.draw(canvas);
		}

		// 绘制进度
		if (mDrbProgress != null) {
			// Zero progress collapses the drawable so nothing is drawn.
			if (smoothProgress == 0) {
				mDrbProgress.setBounds(0, 0, 0, 0);
			} else {
				// Progress starts where the initial segment ends. With the initial feature off,
				// mInitialProgressRight is 0, so drawing starts at x 0.
				int leftS = mInitialProgressRight;
				// Right edge = left + (width - min) * p + min. Example: left 0, width 200, min 20,
				// p 0.5 gives 90 + 20 = 110. Any non-zero progress is at least min wide.
				int right = (int) (mRawProgressBounds.left + (mRawProgressBounds
						.width() - mProgressDrbMinWidth) * smoothProgress)
						+ mProgressDrbMinWidth;
				if (leftS < right) {
					mDrbProgress.setBounds(leftS, mRawProgressBounds.top,
							right, mRawProgressBounds.bottom);
				} else {
					mDrbProgress.setBounds(0, 0, 0, 0);
				}
			}

			mDrbProgress.draw(canvas);
		}

		// 绘制加载动画
		if (mAnimProgressEnabled && mDrbAnimProgress != null && mDrbProgress != null && angle != -1) {
			mDrbAnimProgress.setBounds(0, 0,
					(int) (mDrbProgress.getBounds().width() * angle),
					mRawProgressBounds.bottom);
			mDrbAnimProgress.draw(canvas);
		}

		// centerX为文字的x坐标, startX为装饰器的起始x坐标
		float centerX = getWidth() >> 1;
		int centerY;
		int startX = getWidth() >> 1;
		int padding = 0;
		// Centered icons get 8dp of padding; others get 4dp.
		if (mDrbGravity == Gravity.CENTER) {
			padding = SysUtils.dip2px(mActivity.getActivity(), 8);
		} else {
			padding = SysUtils.dip2px(mActivity.getActivity(), 4);
		}

		// 绘制文字
		int txtWidth = 0;
		if (mProgressTextVisible) {
			mSb.delete(0, mSb.length());
			if (mText == null) {
				mSb.append(mAzProgress);
				mSb.append("/" + mMaxProgress);
			} else {
				mSb.append(mText);
			}

			String azProgress = mSb.toString();
			mTextPaint.setAntiAlias(true);
			mTextPaint.setColor(mProgressTextColor);
			mTextPaint.setTextSize(mProgressTextSize);
			Typeface type = mTypeface;
			mTextPaint.setTypeface(type);
			mTextPaint.setTextAlign(Paint.Align.CENTER);

			// getFontMetrix
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			int fontH = (int) Math.abs(fm.bottom - fm.top);

			// Clears the previous frame's gradient so text the bar does not reach uses the plain
			// color.
			mTextPaint.setShader(null);

			txtWidth = getTextWidth(mTextPaint, azProgress);
			if (mDrbIcon != null) {
				// If either size is unset, both become 14dp.
				if (mDrbIconWidth == 0 || mDrbIconHeight == 0) {
					mDrbIconWidth = mDrbIconHeight = SysUtils.dip2px(
							mActivity.getActivity(), 14f);
				}

				startX = padding;
				// If icon and text do not fit, the text is placed right after the icon. Otherwise
				// it is centered in the space right of the icon. Example: width 200, padding 8,
				// icon 28 gives (200 - 8 - 28) / 2 + 28 = 110.
				if (mDrbIconWidth + padding + txtWidth > getWidth()) {
					centerX = mDrbIconWidth + startX + txtWidth / 2;
				} else {
					centerX = (getWidth() - padding - mDrbIconWidth) / 2
							+ mDrbIconWidth;
				}
			}

			// 设置带渐变的文字颜色
			if (mDrbProgress != null) {
				// x is the progress right edge, using the same formula as the bar itself.
				float x = (float) mRawProgressBounds.left
						+ (mRawProgressBounds.width() - mProgressDrbMinWidth)
						* smoothProgress + mProgressDrbMinWidth;
				float mDeil = fm.leading;
				float textStartX = centerX - txtWidth / 2 + mDeil;
				float endX = txtWidth / 2 + centerX + mDeil;
				if (x >= textStartX) {
					float drawPro = (x - textStartX) / txtWidth;
					if (drawPro > 1) {
						drawPro = 1;
					}
					// Two stops at the same position make a hard edge: text left of the progress
					// edge is white, the rest uses the text color. Example: text from 100 to 140
					// with the edge at 110 gives drawPro 0.25.
					Shader shader1 = new LinearGradient(textStartX, 0, endX, 0,
							new int[] { Color.WHITE, mProgressTextColor },
							new float[] { drawPro, drawPro }, Shader.TileMode.CLAMP);
					mTextPaint.setShader(shader1);
				}
			}

			// Half of the height minus both paddings. The baseline goes a third of the font height
			// lower, e.g. height 40 and font height 18 give a baseline at 26.
			centerY = getHeight() - this.getPaddingTop()
					- this.getPaddingBottom();
			centerY = centerY >> 1;
			// 使文字处于垂直方向上的中心位置
			canvas.drawText(azProgress, centerX, centerY + fontH / 3,
					mTextPaint);
		}

		// 绘制装饰器
		if (mDrbIcon != null) {
			int top = (getHeight() - mDrbIconHeight) / 2;
			if (mDrbGravity == Gravity.CENTER) {
				// A centered icon is raised 2dp.
				top = (getHeight() - mDrbIconHeight) / 2
						- SysUtils.dip2px(mActivity.getActivity(), 2.0f);
			}

			if (mDrbIconPress != null && mDrbProgress != null) {
				int x = (int) (mRawProgressBounds.left + (mRawProgressBounds
						.width() - mProgressDrbMinWidth) * smoothProgress)
						+ mProgressDrbMinWidth;

				// Progress edge left of the icon: only the normal image is drawn.
				if (x < startX) {
					mDrbIcon.setBounds(startX, top, startX + mDrbIconWidth,
							mDrbIconHeight + top);
					mDrbIcon.draw(canvas);
				} else if (x >= startX && x <= mDrbIconWidth + startX) {
					int drawWith = 0;
					if (x - startX > mDrbIconWidth) {
						drawWith = mDrbIconWidth;
					} else {
						drawWith = x - startX;
					}

					// Both clip calls require a width above zero and x + w within the icon width;
					// these checks keep them in range.
					if (mDrbIconWidth > drawWith) {
						Drawable iconDrb = clipDrawable(mDrbIcon, drawWith, 0,
								mDrbIconWidth - drawWith);
						iconDrb.setBounds(drawWith + startX, top, startX
								+ mDrbIconWidth, mDrbIconHeight + top);
						iconDrb.draw(canvas);
					}

					if (drawWith > 0) {
						Drawable pressDrb = clipDrawable(mDrbIconPress, 0, 0,
								drawWith);
						pressDrb.setBounds(startX, top, drawWith + startX,
								mDrbIconHeight + top);
						pressDrb.draw(canvas);
					}
				} else {
					mDrbIconPress.setBounds(startX, top, startX + mDrbIconWidth,
							mDrbIconHeight + top);
					mDrbIconPress.draw(canvas);
				}
			} else {
				mDrbIcon.setBounds(startX, top, startX + mDrbIconWidth,
						mDrbIconHeight + top);
				mDrbIcon.draw(canvas);
			}
		}

		// Calling invalidate from inside onDraw schedules the next frame. Redrawing stops once the
		// smoothing is done and no sweep is running.
		if (factor != 1
				|| (angle != -1 && mAnimProgressEnabled && mDrbAnimProgress != null)) {
			invalidate();
		}

		// Runs on every frame, so listeners see each intermediate value during an animation.
		notifyProgressChange(mSmoothProgress, mProgress);
	}

	public static int getTextWidth(Paint paint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				// Each glyph width is rounded up before summing, so the total can exceed the exact
				// width: three glyphs of 7.2 give 24.
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}

	/**
	 * clip Drawable
	 */
	private Drawable clipDrawable(Drawable drb, int x, int y, int w) {
		Bitmap mBitmap = drawableToBitmap(drb);

		// 裁剪bitmap，从(x, y)开始，宽度为w，高度为整个bitmap的高度
		Bitmap bp = Bitmap.createBitmap(mBitmap, x, y, w, mBitmap.getHeight());
		return new BitmapDrawable(bp);
	}

	public Bitmap drawableToBitmap(Drawable drawable) {
		// The bitmap uses the set icon size, not the drawable's intrinsic size, so clip offsets
		// are in icon pixels.
		Bitmap bitmap = Bitmap.createBitmap(mDrbIconWidth, mDrbIconHeight,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, mDrbIconWidth, mDrbIconHeight);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		int[] state = getDrawableState();
		if (mDrbBackground != null && mDrbBackground.isStateful()) {
			mDrbBackground.setState(state);
		}

		if (mDrbProgress != null && mDrbProgress.isStateful()) {
			mDrbProgress.setState(state);
		}

		if (mProgressTextColorStateList != null) {
			// Keeps the text color in step with state changes when a color list is set.
			mProgressTextColor = mProgressTextColorStateList.getColorForState(
					state, mProgressTextColor);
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
		this.mDrbGravity = mDrbGravity;
	}

	public int getmDrbIconWidth() {
		return mDrbIconWidth;
	}

	public void setmDrbIconWidth(int mDrbIconWidth) {
		this.mDrbIconWidth = mDrbIconWidth;
	}

	public int getmDrbIconHeight() {
		return mDrbIconHeight;
	}

	public void setmDrbIconHeight(int mDrbIconHeight) {
		this.mDrbIconHeight = mDrbIconHeight;
	}

}
