/*
 * A ViewPager subclass that decides, gesture by gesture, whether horizontal swipes page the pager
 * or go to child views and an external handler. dispatchTouchEvent first offers each event,
 * shifted to screen coordinates, to an optional TouchDispatcher; if that consumes it, the pager
 * gets a cancel instead. onInterceptTouchEvent hands a DOWN to onTouchEvent and keeps a copy in
 * mLastMotionEvent when it is accepted. Each MOVE is then measured against that copy: a registered
 * view under the finger that can still scroll keeps the touch, mostly vertical moves cancel the
 * pager, and horizontal moves past a slop or speed threshold are intercepted. UP and CANCEL clear
 * the stored event.
 */
package com.priravan.common.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.priravan.common.ui.widget.ViewPager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 可继承的ViewPager. 通过addInterceptorView 添加的子视图在可水平滚动时由其自行处理滑动
 */
public class MarketViewPager extends ViewPager {

	/**
	 * Views registered to handle their own horizontal scrolling; addInterceptorView keeps each one
	 * only once.
	 */
	private List<View> mInterceptorViews;
	private int mTouchSlop;
	/**
	 * Copy of the last event the pager accepted, used as the reference for distance and speed;
	 * null before an accepted DOWN and after UP or CANCEL, and recycled before each replacement.
	 */
	private MotionEvent mLastMotionEvent = null;
	private Activity mActivity;
	private TouchDispatcher mTouchDispatcher;

	public MarketViewPager(Activity activity) {
		super(activity);
		setShowEdge(activity, true);
		mActivity = activity;
		mInterceptorViews = new LinkedList<View>();
		ViewConfiguration vc = ViewConfiguration.get(activity);
		mTouchSlop = vc.getScaledTouchSlop();
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setTouchDispatcher(TouchDispatcher touchDispatcher) {
		mTouchDispatcher = touchDispatcher;
	}

	public void addInterceptorView(View v) {
		if (!mInterceptorViews.contains(v))
			mInterceptorViews.add(v);
	}

	public void clearInterceptorViews() {
		if (mInterceptorViews != null)
			mInterceptorViews.clear();
	}

	public void removeInterceptorView(View v) {
		mInterceptorViews.remove(v);
	}

	protected List<View> getInterceptorView() {
		return mInterceptorViews;
	}

	/**
	 * An empty list yields false; otherwise true as soon as the touch is inside one registered
	 * view that isScrollEnd reports as not at its end.
	 */
	protected boolean isTouchInterceptedByOtherView(MotionEvent ev) {
		if (mInterceptorViews == null || mInterceptorViews.size() == 0) {
			return false;
		}
		for (View mInterceptorView : mInterceptorViews) {
			if (isTouchInView(ev, mInterceptorView)) {
				if (!isScrollEnd(ev, mInterceptorView)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the first child of a ViewGroup is measured; a plain View, an empty group or no
	 * reference event gives false, which means the view keeps the touch.
	 */
	private boolean isScrollEnd(MotionEvent ev, View button) {
		if (button == null || mLastMotionEvent == null)
			return false;
		boolean movedToLeft = false;
		boolean endScroll = false;
		View child = null;

		if (button instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) button;
			child = viewGroup.getChildAt(0);
		}

		if (child != null) {
			float curX = mLastMotionEvent.getX();
			float nexX = ev.getX();
			movedToLeft = curX - nexX > 0;

			// Example: view width 300, child width 500, padding 20 in total; the end is reached
			// only when the finger moves left and scrollX equals 500 - 300 + 20 = 220. A view
			// wider than its child is always at its end, in either direction.
			int mWidth = button.getMeasuredWidth();
			int mChildWidth = child.getMeasuredWidth();
			int scrollX = button.getScrollX();

			int mHorizontalPading = button.getPaddingLeft()
					+ button.getPaddingRight();
			// 子界面比父界面窄时,或者向左滑动已到达尽头
			if (mWidth > mChildWidth || (movedToLeft && scrollX > 0)
					&& mChildWidth - mWidth + mHorizontalPading == scrollX) {
				endScroll = true;
			}
		}
		return endScroll;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mTouchDispatcher != null) {
			// The copy is offset by the pager's screen position, so the dispatcher sees screen
			// coordinates while super still gets the original event.
			MotionEvent mEvent = MotionEvent.obtain(ev);
			int[] location = new int[2];
			getLocationOnScreen(location);
			mEvent.offsetLocation(location[0], location[1]);
			// 如果dispatch返回为true则直接返回true，不在调用super.dispatch
			boolean b = mTouchDispatcher.dispatchTouchEvent(mEvent);
			if (b) {
				MotionEvent mCurEvent = MotionEvent.obtain(ev);
				mCurEvent.setAction(MotionEvent.ACTION_CANCEL);
				onTouchEvent(mCurEvent); // 拦截后，使onTouch收到ACTION_CANCEL一次
				mEvent.recycle();
				mCurEvent.recycle();
				return true;
			}
			mEvent.recycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	/*
	 * 只让onInterceptTouchEvent在actionMove时拦截，并且因move拦截了,就必须onTouchEvent接管true,
	 * 并且因move拦截了,action把cancel通知给的chidren.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// DOWN is never intercepted, so children still receive it; it is stored only if
		// onTouchEvent accepted it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (onTouchEvent(ev)) {
				if (mLastMotionEvent != null)
					mLastMotionEvent.recycle();
				mLastMotionEvent = MotionEvent.obtain(ev);
			}
			return false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// When a registered view can still scroll, any gesture the pager has begun is
			// cancelled and the move is left to the children.
			if (isTouchInterceptedByOtherView(ev)) {
				if (mLastMotionEvent != null) {
					MotionEvent mCurEvent = MotionEvent.obtain(ev);
					mCurEvent.setAction(MotionEvent.ACTION_CANCEL);
					onTouchEvent(mCurEvent);
					mCurEvent.recycle();
				}
				return false;
			} else {
				if (mLastMotionEvent != null) {

					float distanceX = ev.getX() - mLastMotionEvent.getX();
					float distanceY = ev.getY() - mLastMotionEvent.getY();
					float absDistanceX = Math.abs(distanceX);
					float absDistanceY = Math.abs(distanceY);
					if (absDistanceX > absDistanceY) {

						// The slop applies only when the reference is the DOWN; after the first
						// accepted move, any horizontal distance above zero is intercepted.
						int critical = 0;
						// 第一次up-down作为第一次touch触摸屏幕, 只要滑动距离大于slop,即使未达到速度，
						// 作为第一次滑动也必须承认
						if (mLastMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
							critical = mTouchSlop;
						}
						if (absDistanceX > critical) {
							if (onTouchEvent(ev)) {
								mLastMotionEvent.recycle();
								// The reference moves to this event, so the next distance is
								// measured from here.
								mLastMotionEvent = MotionEvent.obtain(ev);
								return true;
							} else {
								return false;
							}
						} else {
							int expectedVelocity = 0;
							if (mLastMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
								// Speed is in pixels per millisecond. Example: slop 16, first move
								// of 10 px in 5 ms gives 2 < 100, so nothing is intercepted; a
								// zero time gap divides to infinity and passes.
								expectedVelocity = 100;
							}
							float long_distance = Math.abs(absDistanceX);
							float long_time = ev.getEventTime()
									- mLastMotionEvent.getEventTime();
							// 判断滑动的速度不能太慢，否则不拦截
							if ((long_distance / long_time) > expectedVelocity) {
								if (onTouchEvent(ev)) {
									mLastMotionEvent.recycle();
									mLastMotionEvent = MotionEvent.obtain(ev);
									return true;
								}
								return false;
							}
							return false;
						}
					} else { // 纵向滑动为主，不拦截
						if (mLastMotionEvent != null) {
							MotionEvent mCurEvent = MotionEvent.obtain(ev);
							mCurEvent.setAction(MotionEvent.ACTION_CANCEL);
							onTouchEvent(mCurEvent);
							mCurEvent.recycle();
							return false;
						}
						return false;
					}
				}
				return false;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// UP reaches onTouchEvent only if the pager held a gesture; the reference is then
			// cleared for the next DOWN.
			if (mLastMotionEvent != null) {
				onTouchEvent(ev);
				mLastMotionEvent.recycle();
				mLastMotionEvent = null;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mLastMotionEvent != null) {
				onTouchEvent(ev);
				mLastMotionEvent.recycle();
				mLastMotionEvent = null;
			}
		}
		// UP, CANCEL and any other action are never intercepted.
		return false;
	}

	/**
	 * Compares raw screen coordinates with the view's on-screen bounds, with edges counted as
	 * inside.
	 */
	public static boolean isTouchInView(MotionEvent ev, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float e_x = ev.getRawX();
		float e_y = ev.getRawY();

		if (e_x >= location[0] && e_x <= (location[0] + view.getWidth())
				&& e_y >= location[1]
				&& e_y <= (location[1] + view.getHeight())) {
			return true;
		}
		return false;
	}

	/**
	 * Gets each event in screen coordinates; returning true takes it from the pager.
	 */
	public interface TouchDispatcher {
		boolean dispatchTouchEvent(MotionEvent ev);
	}
}
