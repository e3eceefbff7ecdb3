/*
 * Shows a draggable floating icon in the game activity's window, highlighted when a logged-in user
 * has pending certificates, gift bags or new messages, and opens the user center when tapped.
 * createFloatView adds the view at the position saved in DataControl and starts a 3-second timer
 * that docks the icon against the nearer screen edge in a retracted look. Touch handling cancels
 * that timer, drags the window by editing wmParams, snaps to the left or right edge on release,
 * saves the position on a background executor and restarts the timer. curState, isTip and wmParams
 * are shared by the touch, timer, refresh and click paths, and login or logout callbacks
 * re-evaluate the highlight.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.db.TableMessage;
import com.priravan.usercenter.single.sdk.util.SysUtils;

public class FloaticonMgr implements View.OnTouchListener, View.OnClickListener,
		MainActivityProxy.OnGameExitObserver, MainActivityProxy.OnLoginStateObserver {

	private View mFloatView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private Activity mActivity;
	private Resources mResources;
	private DataControl mControl;
	private RelativeLayout mBall;
	/*
	 * 当前是否有提醒是否表现出来
	 */
	private boolean isTip = true;
	/**
	 * Raw screen coordinates at ACTION_DOWN, used only to measure the 20-pixel drag threshold.
	 */
	private int oldRawX = 0;
	private int oldRawY = 0;
	/**
	 * Touch point inside the view shifted by the visible display frame origin; subtracted from raw
	 * coordinates so the window keeps the same offset under the finger.
	 */
	private int oldX = 0;
	private int oldY = 0;
	/**
	 * Returned from onTouch, so true consumes the event and stops the view's own click handling
	 * after a drag.
	 */
	private boolean isMoved = false;
	private Handler handler = new Handler();

	private static final int STATE_NORMAL = 0;
	private static final int STATE_SMALL = 1;
	// 当前是不是有移动出去
	private int curState;
	// 边缘化的时候用到的判断屏幕的中分点
	private int midscreenWidth;

	/**
	 * Registers for game-exit and login-state callbacks as soon as the manager exists, before any
	 * view is created.
	 */
	public FloaticonMgr(Context context, MainActivityProxy frame) {
		mControl = DataControl.getInstance(context);
		mFrame = frame;
		mFrame.registerGameExitObserver(this);
		mFrame.registerLoginStateObserver(this);
	}


	private MainActivityProxy mFrame;

	private void setGameActivity(Activity ac) {
		this.mActivity = ac;
	}

	/**
	 * mResources and mActivity must be set before initFloat, because inflate and getDrawable
	 * return null without them.
	 */
	public void createFloatView(Activity ac, Resources resource, Object proxy) {
		this.mResources = resource;
		setGameActivity(ac);
		initFloat(ac);
		movePopToOutSideTask();
	}

	/**
	 * 关闭动作
	 */
	public void removeView() {
		try {
			if (mWindowManager != null && mFloatView != null)
				mWindowManager.removeView(mFloatView);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	private void initFloat(Activity ac) {
		try {
			wmParams = new WindowManager.LayoutParams();
			this.mWindowManager = ac.getWindowManager();
			// 设置window type
			wmParams.type = 1000;
			// 设置图片格式,效果为背景透明
			wmParams.format = 1;
			// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.gravity = Gravity.LEFT | Gravity.TOP;
			// Restores the last saved position, written by updateView(true) after each drag.
			wmParams.x = mControl.getFloat_x();
			wmParams.y = mControl.getFloat_y();
			wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// Half the screen width decides whether the expanded background points left or right.
			midscreenWidth = SysUtils.getScreenWidth(ac
					.getApplicationContext()) / 2;
			mFloatView = inflate(R.layout.azuc_float_layout);
			mBall = (RelativeLayout) mFloatView
					.findViewWithTag("azplg_azuc_anzhi_float");
			// The first drawing uses the normal background; refreshTip sets the highlight later.
			isTip = false;
			mWindowManager.addView(mFloatView, wmParams);
			mFloatView.setOnTouchListener(this);
			mFloatView.setOnClickListener(this);

			expandPop();
			curState = STATE_NORMAL;
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public void hideFloatPop() {
		expandPop();
		if (mFloatView != null) {
			mFloatView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the three counts on the UI thread and sets isTip only when at least one is positive
	 * and the user is logged in. Example: certificates 0, gift bags 2, logged out gives isTip
	 * false. The icon is then redrawn in its current state, expanded or retracted.
	 */
	public void refreshTip() {
		if (this.mActivity != null && !mActivity.isFinishing())
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					/**
					 * 回调控制显示点
					 */
					int cerNum = DataControl.getInstance(
							mActivity.getApplicationContext()).getCerNum();

					int giftNum = DataControl.getInstance(
							mActivity.getApplicationContext()).getGiftbagNum();

					int msg = TableMessage
							.getInstance(mActivity.getApplicationContext())
							.queryNewMessageCount(
									mActivity.getApplicationContext());

					if (cerNum > 0 || giftNum > 0 || msg > 0) {
						if (mControl.getIsLogin())
							isTip = true;
						else
							isTip = false;
					} else {
						isTip = false;
					}

					if (curState == STATE_NORMAL) {
						expandPop();
					} else {
						movePopToOutSide();
					}
				}
			});
	}

	public void showFloatPop() {

		if (mFloatView != null) {
			mFloatView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A press on the retracted icon counts as moved, so tapping it only expands it and does
		// not open the user center.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			cancelPopOutSideTask();
			if (curState == STATE_NORMAL) {
				isMoved = false;
			} else {
				isMoved = true;
			}
			oldRawX = (int) event.getRawX();
			oldRawY = (int) event.getRawY();
			Rect outRect = new Rect();
			mBall.getRootView().getWindowVisibleDisplayFrame(outRect);
			oldY = (int) (outRect.top + event.getY());
			oldX = (int) (outRect.left + event.getX());
			expandPop();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Horizontal movement starts only past 20 pixels. Example: down at rawX 100 with oldX
			// 30; at 115 nothing moves, at 125 x becomes 125 - 20 - 30 = 75.
			if (Math.abs(((int) event.getRawX() - oldRawX)) > 20) {
				wmParams.x = (int) (event.getRawX() - 20 - oldX);
				isMoved = true;
			}
			// Once moving, vertical tracking follows without its own threshold.
			if (Math.abs(event.getRawY() - oldRawY) > 20 || isMoved) {
				wmParams.y = (int) (event.getRawY() - 20 - oldY);
				isMoved = true;
			}
			// Only the top and left are clamped while dragging; the horizontal position is settled
			// on release.
			if (wmParams.y < 0) {
				wmParams.y = 0;
			}
			if (wmParams.x < 0) {
				wmParams.x = 0;
			}
			// Moves are not saved; only the release position is persisted.
			updateView(false);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Snaps to the nearer side. Example: screen 1080 wide, x 600 is past 540, so x becomes
			// 1080 minus the view width; x 540 goes to 0.
			if (wmParams.x > SysUtils.getScreenWidth(mActivity
					.getApplicationContext()) / 2) {
				wmParams.x = SysUtils.getScreenWidth(mActivity
						.getApplicationContext()) - mFloatView.getWidth();
			} else {
				wmParams.x = 0;
			}
			updateView(true);
			movePopToOutSideTask();
		}
		return isMoved;
	}

	private void cancelPopOutSideTask() {
		handler.removeCallbacks(RefreshPopRunnable);
	}

	private void movePopToOutSideTask() {
		handler.postDelayed(RefreshPopRunnable, 3000);
	}

	/**
	 * When check is true, the final position is written to DataControl on CommonTaskExecutor, off
	 * the calling thread.
	 */
	private void updateView(final boolean check) {
		try {
			mWindowManager.updateViewLayout(mFloatView, wmParams);
			if (check)
				CommonTaskExecutor.execute(new Runnable() {

					@Override
					public void run() {
						mControl.putFloat_x(wmParams.x);
						mControl.putFloat_y(wmParams.y);
					}
				});
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	private void expandPop() {
		curState = STATE_NORMAL;
		if (mFloatView != null) {
			if (isTip) {
				if (wmParams.x < midscreenWidth) {
					mFloatView.setBackgroundDrawable(getDrawable(R.drawable.anzhi_float_up_l_bg));
				} else {
					mFloatView.setBackgroundDrawable(getDrawable(R.drawable.anzhi_float_up_r_bg));
				}
			} else {
				mFloatView.setBackgroundDrawable(getDrawable(R.drawable.anzhi_float_normal));
			}
		}
	}

	Runnable RefreshPopRunnable = new Runnable() {

		@Override
		public void run() {
			movePopToOutSide();
		}
	};

	/**
	 * Recomputes the midpoint from the current screen width, sets the retracted state, and docks
	 * left at x 0 or right at screen width minus the retracted drawable's intrinsic width so it
	 * touches the edge.
	 */
	private void movePopToOutSide() {
		midscreenWidth = (SysUtils.getScreenWidth(mActivity
				.getApplicationContext()) / 2);
		curState = STATE_SMALL;
		if (mFloatView != null) {
			Drawable drawable;
			// A position exactly at the midpoint docks left, while expandPop treats it as the
			// right side.
			if (wmParams.x <= midscreenWidth) {
				wmParams.x = 0;
				if (isTip) {
					drawable = getDrawable(R.drawable.anzhi_retract_left_red_normal);
				} else {
					drawable = getDrawable(R.drawable.anzhi_retract_left_normal);
				}
			} else {
				if (isTip) {
					drawable = getDrawable(R.drawable.anzhi_retract_right_red_normal);
				} else {

					drawable = getDrawable(R.drawable.anzhi_retract_right_normal);
				}
				wmParams.x = (SysUtils.getScreenWidth(mActivity
						.getApplicationContext()) - drawable
						.getIntrinsicWidth());
			}
			// The layout is only updated while the activity is alive, and any exception from the
			// update is dropped.
			if (mActivity != null && !mActivity.isFinishing())
				try { 
					mFloatView.setBackgroundDrawable(drawable);
					mWindowManager.updateViewLayout(mFloatView, wmParams);
				} catch (Exception e) {
				}
		}
		LogUtils.i(wmParams.x + "屏幕" + wmParams.y);
	}

	@Override
	public void onClick(View v) {
		// Opens the user center by starting an activity in the host package by class name, with
		// switch extras choosing the target screen.
		if (v == mFloatView) {
			Intent intent = new Intent();
			intent.setClassName(mActivity.getPackageName(),
					"com.priravan.sdk.middle.single.manage.AgencyActivity");
			intent.putExtra("EXTRA_SWITCH", true);
			intent.putExtra("EXTRA_SWITCH_ACTIVITY", "ANZHI_UCENTER");
			mActivity.startActivity(intent);
		}

	}

	public Drawable getDrawable(int resid) {
		return mResources == null ? null : mResources.getDrawable(resid);
	}

	/**
	 * Inflates the layout from the supplied Resources using the activity's inflater, with no
	 * parent.
	 */
	private View inflate(int id) {
		return mResources == null
				|| mActivity == null ? null : mActivity.getLayoutInflater()
				.inflate(mResources.getLayout(id), null);
	}

	@Override
	public void onGameExit() {
		// Removes the icon and stops login callbacks, so refreshTip is no longer driven by login
		// changes.
		removeView();
		mFrame.unregisterLoginStateObserver(this);
	}

	@Override
	public void onLoginSuccess(int type) {
		refreshTip();
	}

	@Override
	public void onLogoutSuccess() {
		refreshTip();
	}
}
