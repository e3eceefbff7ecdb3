/*
 * Hosts the content views and moves them sideways by scrolling itself, uncovering the bound
 * MenuView behind. A gesture passes through onInterceptTouchEvent, which records the down point
 * and decides whether the touch may drag. Then determineDrag starts a drag once horizontal travel
 * passes the slop in the allowed direction, and onTouchEvent follows the finger via
 * scrollIfNeeded; on release springBack picks open or closed. Animated moves run on the Scroller
 * and advance in computeScroll, and every move goes through the overridden scrollTo, where a
 * negative x means the menu is revealed.
 */
package com.priravan.common.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 侧滑控件中承载内容视图的可滑动容器
 */
public class SlidingView extends ViewGroup {
	public interface SlideAllowedListener {
		/**
		 * 是否允许菜单开启的监听器
		 * 
		 * @return 是否允许侧滑
		 */
		public boolean isSlideAllowed();
	}

	public interface OnMenuStateChangeListener {
		public void onMenuOpen();

		public void onMenuClose();
	}

	/** 最小可滑动宽度 */
	private static final int SCROLLABLE_REGION = 48;
	/** 滑动摩擦距离 */
	private static final int MIN_DISTANCE_FOR_FLING = 25; // dips
	private static final int MAX_SETTLE_DURATION = 600; // ms

	/** 菜单控件 */
	private MenuView mMenuView;

	/**
	 * Notified on each showMenu or showSlidingContent call, before any animation ends, even when
	 * the state is unchanged.
	 */
	private OnMenuStateChangeListener mOnMenuStateChangeListener;

	private SlideAllowedListener mSlideAllowedListener;

	/** 菜单中不能滑动的视图 除了菜单本身，这里(Ignored tag)中的都不能侧滑 */
	private List<View> mIgnoredViews = new LinkedList<View>();

	// 定义菜单是否可以滑动
	private boolean mScrollMenuEnable = true;

	// 将X坐标计算为浮点数,使触感更流畅
	private float mScrollX;

	/** 滚动条，用于实现流畅的触感移动 */
	private Scroller mScroller;

	/** 菜单被拖拽起来的距离 */
	private int mTouchSlop;

	/**
	 * Gesture anchor: determineDrag measures total travel from here, and moves it to the current
	 * point when a drag starts.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Previous finger x for the per-event delta in scrollIfNeeded; it also absorbs the fraction
	 * lost when the scroll is truncated to an int.
	 */
	private float mLastX;

	/** 最大滑动速度 */
	private int mMaximumVelocity;
	/** 最小被识别为滑动的速度 */
	private int mMinimumVelocity;

	protected VelocityTracker mVelocityTracker;

	/** 可滑动的区域 */
	private int mScrollableRegion;
	/** 滑动摩擦 */
	private int mFlingDistance;
	/** 不可拖动标记 */
	private boolean mIsUnableToDrag;

	/** 正在被拖动标记 */
	private boolean mIsBeingDragged;
	/** 标记是否正在滚动 */
	private boolean mScrolling = false;
	/** 打开菜单状态，当菜单没有完全被打开时，当再次触碰可直接返回原位，忽略 */
	private boolean isMenuOpen = false;
	/**
	 * Set on a down while the menu is open, so intercept claims the gesture and a tap closes the
	 * menu; startDrag and endDrag clear it.
	 */
	private boolean mQuickReturn;

	/** 模拟流畅的触感 */
	private static final Interpolator sSmoothInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			// Quintic ease-out f(t) = (t-1)^5 + 1: f(0)=0, f(1)=1 and f(0.5)=0.96875, so most of
			// the distance is covered early in the settle.
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	public SlidingView(Context context) {
		super(context);
		initSlidingView(context);
	}

	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSlidingView(context);
	}

	public SlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSlidingView(context);
	}

	/**
	 * 绑定可滑动菜单
	 * 
	 * @param menuView
	 */
	void bindingMenuView(MenuView menuView) {
		this.mMenuView = menuView;
	}

	/**
	 * 添加内容视图
	 * 
	 * @param contentView
	 */
	void addContentView(View contentView) {
		this.addView(contentView);
	}

	/**
	 * 展示菜单
	 */
	void showMenu() {
		showMenu(true);
	}

	void showMenu(boolean smooth) {
		// The flag flips before the animation, so touch handling treats the menu as open at once
		// and smoothScrollTo enables the menu's children from it.
		isMenuOpen = true;
		if (smooth) {
			// smoothScrollTo(x) ends at scroll -x; with a menu right of 300 and scroll 0 it
			// scrolls by -300, matching the immediate branch.
			smoothScrollTo(getMenuRight());
		} else {
			scrollTo(-getMenuRight(), getScrollY());
		}
		if (mOnMenuStateChangeListener != null)
			mOnMenuStateChangeListener.onMenuOpen();
	}

	/**
	 * 展示可滑动视图
	 */
	void showSlidingContent() {
		showSlidingContent(true);
	}

	/***
	 * 展示可滑动视图
	 * 
	 * @param smooth
	 *            指定是否缓慢滑动
	 */
	void showSlidingContent(boolean smooth) {
		isMenuOpen = false;
		if (smooth) {
			smoothScrollTo(getMenuLeft());
		} else {
			scrollTo(getMenuLeft(), getScrollY());
		}
		if (mOnMenuStateChangeListener != null)
			mOnMenuStateChangeListener.onMenuClose();

	}

	/**
	 * 获取打开百分比
	 * 
	 * @return
	 */
	float getPercentOpen() {

		// Distance of the recorded scroll from this view's left edge over the menu width: left 0,
		// scroll -150, width 300 gives 0.5; a width of 0 yields Infinity or NaN.
		return Math.abs((float) mScrollX - (float) this.getLeft())
				/ mMenuView.getMenuWidth();
	}

	public void setScrollMenuEnable(boolean scrollMenuEnable) {
		this.mScrollMenuEnable = scrollMenuEnable;

	}

	/*
	 * 注册Slide状态触发监听器
	 */
	public void setSlideAllowedListener(SlideAllowedListener slideAllowedListener) {
		this.mSlideAllowedListener = slideAllowedListener;
	}

	/**
	 * 注册菜单状态监听事件
	 * 
	 * @param onMenuStateChangeListener
	 */
	public void setOnMenuStateChangeListener(
			OnMenuStateChangeListener onMenuStateChangeListener) {
		this.mOnMenuStateChangeListener = onMenuStateChangeListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int mWidth = child.getMeasuredWidth();
			int mHeight = child.getMeasuredHeight();
			// Every child sits at the origin; all horizontal movement comes from this view's
			// scroll offset, not from layout.
			child.layout(0, 0, mWidth, mHeight);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = false;
		final int x = (int) event.getX();
		final int action = event.getAction();

		// Up, cancel, or any later event of a gesture already ruled out ends it without
		// intercepting, leaving the events to children.
		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP
				|| (action != MotionEvent.ACTION_DOWN && mIsUnableToDrag)) {
			endDrag();
			return intercepted;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			/*
			 * Remember location of down touch ACTION_DOWN always refers to
			 * pointer index 0.
			 */
			mLastX = mLastMotionX = x;
			mLastMotionY = event.getY();
			// x是可滑动控件的左坐标位置(int)
			int menuTouchX = (int) (getScrollX() + x);
			// Scroll plus view x maps the touch to content space: with scroll -300 a tap at x 350
			// maps to 50, which passes when getLeft() is 0.
			if (isMenuOpen && menuOpenTouchAllowed(menuTouchX)) {
				// quick return: down in menu, close on up
				// 当菜单被打开时，只要点击了可滑动控件，也就是关闭菜单
				mQuickReturn = true;
			}
			// 判断当前点击的位置是否被允许拖动
			// 会排除掉一些子类以及那些排除在外的View
			if (thisTouchAllowed(event)) {
				mIsBeingDragged = false;
				mIsUnableToDrag = false;
			} else {
				// 当前点击点不允许拖动的话
				mIsUnableToDrag = true;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			determineDrag(event);
			break;
		default:
			break;
		}

		// Before a drag is claimed this method feeds the tracker; after that onTouchEvent does, so
		// springBack sees the whole gesture.
		if (!mIsBeingDragged) {
			if (mVelocityTracker == null) {
				// mVelocityTracker字面意思就是速度跟踪器，用来每隔一段时间进行一次速度迭代
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(event);
		}

		return mIsBeingDragged || mQuickReturn;
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Declining a down that may not drag means no further events of that gesture reach this
		// method.
		boolean result = false;
		// 已经被拖动情况和可拖动 情况 ==》 允许拖动！
		if (!mIsBeingDragged && !thisTouchAllowed(event))
			return result;

		if (mVelocityTracker == null) {// 创建速度跟踪器
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		switch (action & MotionEvent.ACTION_MASK) {
		// A settle in progress is finished at its target before the new gesture is tracked.
		case MotionEvent.ACTION_DOWN: {
			// 复位
			completeScroll();

			// Remember where the motion event started
			// 记录上一次点坐标
			mLastMotionX = mLastX = x;
			mLastMotionY = event.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE:
			// Without an intercepted drag, such as when no child took the down, the slop test runs
			// here instead.
			if (!mIsBeingDragged) {
				// 计算移动的距离，
				determineDrag(event);
				// 如果不移动，则返回
				if (mIsUnableToDrag)
					return result;
			}
			// 如果移动距离被视为正确有效
			if (mIsBeingDragged) {
				// Scroll to follow the motion event
				scrollIfNeeded(x);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				endDrag();
			}
			break;
		// springBack must run before endDrag, which recycles the velocity tracker that springBack
		// reads.
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {// 放开手指
				springBack();
				endDrag();
			} else if (mQuickReturn && isMenuOpen) {
				// close if menu open when quick-return
				showSlidingContent();
				endDrag();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		mMenuView.drawShadow(this, canvas);
		mMenuView.drawFade(this, canvas, getPercentOpen());
	}

	@Override
	public void computeScroll() {
		// The compound &= still calls computeScrollOffset after the scroller has finished; both
		// must be true to keep animating, and invalidate requests the next frame.
		final Scroller scroller = mScroller;
		// 滚动尚未完成
		boolean needInvalidate = !scroller.isFinished();
		// 计算滚动偏移，仍在滚动时为 true
		needInvalidate &= scroller.computeScrollOffset();
		if (needInvalidate) {
			int x = scroller.getCurrX();
			if (x != getScrollX()) {
				scrollTo(x, 0);
			}
			invalidate();
		} else {
			completeScroll();
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Drags, animations and immediate jumps all pass here, so mScrollX and the menu position
		// track the real scroll.
		mScrollX = x;
		if (mScrollMenuEnable) {
			mMenuView.scrollMenuTo(this, x, y);
		}
	}

	private void initSlidingView(Context context) {
		// 需要绘制阴影和渐变效果
		setWillNotDraw(false);
		// 子视图都不需要焦点时才由自身获取焦点
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);

		// 取得本平台设备的参数 用于确定拖动速度、摩擦等
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		// 最小滑动距离
		mTouchSlop = configuration.getScaledTouchSlop();
		// 最小滑动速度
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		// 最大滑动速度
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		// Density-scaled: at a density of 2.0, 48 dip becomes 96 px and 25 dip becomes 50 px.
		mScrollableRegion = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, SCROLLABLE_REGION,
				getResources().getDisplayMetrics());

		mFlingDistance = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, MIN_DISTANCE_FOR_FLING,
				getResources().getDisplayMetrics());

		// 创建用于流畅滑动的滚动条
		mScroller = new Scroller(context, sSmoothInterpolator);
	}

	/**
	 * 完成滚动
	 */
	private void completeScroll() {
		// Acts only while a smoothScrollTo animation is marked running; abortAnimation puts the
		// scroller at its final x, so the content jumps to the target.
		if (mScrolling) {
			mScroller.abortAnimation();
			final int oldX = mScroller.getCurrX();
			if (oldX != getScrollX()) {
				scrollTo(oldX, 0);
			}
			mScrolling = false;
		}
	}

	/**
	 * 判断是否拖动 如果判断有效拖动 反之亦然
	 * 
	 * @param event
	 */
	private void determineDrag(MotionEvent event) {
		final float currentX = event.getX();// 取的当前x Y坐标
		final float currentY = event.getY();
		// Measured from the anchor rather than the previous event, so slow movement still adds up
		// to the slop.
		final float diffX = currentX - mLastMotionX;// 与上一次点下坐标做比较 取得 中间的差值
		final float diffY = currentY - mLastMotionY;

		// 与上次的差值给与X/Y 绝对值写入
		float xDiff = Math.abs(diffX);
		float yDiff = Math.abs(diffY);
		// 默认距离
		int touchSlop = mTouchSlop;
		// 如果菜单已经打开了，设置为更小的移动距离
		// 也就是，当一旦菜单被打开了，那么触摸一下，就可以回退
		if (isMenuOpen)
			touchSlop /= 2;

		// With the menu open and slop 16 (halved to 8): 10 px leftward starts a drag, 10 px
		// rightward does nothing yet, and 20 px rightward exceeds the full slop and rules the
		// gesture out.
		if (xDiff > touchSlop && xDiff > yDiff && thisSlideAllowed(event)) {
			// 按照路径通常 滑动的意思也是一个个的点移动 所以最终滑动完成的X Y 记录即可
			mLastX = currentX;
			mLastMotionX = currentX;
			mLastMotionY = currentY;
			startDrag();
		} else if (xDiff > mTouchSlop) {
			// 如果当前点的偏移量太大，但偏移方向是Y轴的话，应该不算是一个有效的滑动
			mIsUnableToDrag = true;
		}
	}

	/**
	 * 确定该点是否可滑动
	 * 
	 * @param event
	 * @return
	 */
	private boolean thisSlideAllowed(MotionEvent event) {
		final float currentX = event.getX();
		final float diffX = currentX - mLastMotionX;

		boolean allowed = false;
		// 开启菜单状态，只允许向左滑动关闭
		if (isMenuOpen) {
			// When open, only leftward travel may drag, toward closing; when closed, only
			// rightward travel may, and only if the listener allows.
			allowed = diffX < 0;
		} else {
			allowed = isSlideAllowed() && diffX > 0;
		}
		return allowed;
	}

	/**
	 * 是否允许侧滑触发
	 * 
	 * @return
	 */
	private boolean isSlideAllowed() {
		return this.mSlideAllowedListener != null ? mSlideAllowedListener
				.isSlideAllowed() : true;
	}

	public void addIgnoredView(View v) {
		if (v == null || mIgnoredViews.contains(v))
			return;
		this.mIgnoredViews.add(v);
	}

	public void clearIgnoredViews() {
		this.mIgnoredViews.clear();
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			if (v == null || !v.isShown())// 排除掉空值 和隐藏的视图
				continue;
			v.getHitRect(rect);
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// Raw minus screen location gives the point inside v, and adding the hit rect's left
			// and top shifts it to parent space: v on screen at (100,200) with rect left 20, top
			// 30, size 50x40 and raw (120,210) tests (40,40), a hit.
			if (rect.contains((int) ev.getRawX() - location[0] + rect.left,
					(int) ev.getRawY() - location[1] + rect.top))
				{
				return true;
				}
		}
		return false;
	}

	boolean isMenuOpen() {
		Rect mRect = new Rect();
		getLocalVisibleRect(mRect);
		// Reads current geometry, not the isMenuOpen field, which changes as soon as a show method
		// is called; any visible left edge other than 0 counts as open.
		return mRect.left != 0;
	}

	private void scrollIfNeeded(float x) {
		// A finger moving right makes the delta negative: last 100, now 110 and scroll -50 give
		// -60, which is then clamped to the menu's bounds.
		final float deltaX = mLastX - x;
		mLastX = x;
		float oldX = getScrollX();
		float leftBound = getLeftBound();
		float rightBound = getRightBound();

		float newX = oldX + deltaX;
		if (newX < leftBound) {
			newX = leftBound;
		} else if (newX > rightBound) {
			newX = rightBound;
		}
		mLastX += newX - (int) newX;
		scrollTo((int) newX, getScrollY());
	}

	private void smoothScrollTo(int x) {
		mScrolling = true;
		// The scroller moves by -(x + scroll), so it ends at -x whatever the start: from scroll
		// -100 toward x 300 it moves by -200 and ends at -300.
		int sx = x + getScrollX();
		// Callers set isMenuOpen first, so the menu's children are enabled only when opening.
		mMenuView.setChildrenEnabled(isMenuOpen);
		mScroller.startScroll(getScrollX(), 0, -sx, 0, MAX_SETTLE_DURATION);
		invalidate();
	}

	private boolean menuOpenTouchAllowed(int currentX) {
		final int menuLeft = getLeft();
		return currentX >= menuLeft;
	}

	private int getMenuLeft() {
		return mMenuView.getMenuLeft();
	}

	private int getMenuRight() {
		return mMenuView.getMenuRight();
	}

	private int getRightBound() {
		return mMenuView.getRightBound();
	}

	private int getLeftBound() {
		return mMenuView.getLeftBound();
	}

	/**
	 * 开始拖动
	 */
	private void startDrag() {
		mIsBeingDragged = true;
		mQuickReturn = false;
	}

	/**
	 * 当前点结束
	 */
	private void endDrag() {
		mIsBeingDragged = false;
		mQuickReturn = false;

		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 确定该点是否允许拖动
	 * 
	 * @param ev
	 * @return
	 */
	private boolean thisTouchAllowed(MotionEvent ev) {
		int x = (int) (ev.getX() + getScrollX());
		boolean allowed;
		if (isMenuOpen) {
			allowed = menuOpenTouchAllowed(x);
		} else {
			boolean inIgnored = isInIgnoredView(ev);
			if (isSlideAllowed()) {
				allowed = !inIgnored;
			} else {
				// When the listener vetoes sliding, only the menu's margin check decides; ignored
				// views count only while sliding is allowed.
				allowed = mMenuView.marginTouchAllowed(this, x);
			}
		}
		return allowed;
	}

	private void springBack() {
		final VelocityTracker velocityTracker = mVelocityTracker;// 获得该VT
		// Units of 1000 give pixels per second, capped at the platform maximum.
		mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
		int initialVelocity = (int) velocityTracker.getXVelocity();// 返回跟踪器当前向x轴正向移动的速度
		// 大于最小移动速度识别 阀值
		if (Math.abs(initialVelocity) > mMinimumVelocity) {
			// A fast fling decides by direction, and rightward opens; otherwise the halfway rule
			// applies: width 300 and scroll -160 gives 160 > 150 and opens, while scroll -150
			// closes.
			if (initialVelocity > 0) {
				showMenu();
			} else if (initialVelocity < 0) {
				showSlidingContent();
			}
		} else {
			if (-getScrollX() > (mMenuView.getMenuWidth() / 2)) {
				showMenu();
			} else {
				showSlidingContent();
			}
		}
	}
}
