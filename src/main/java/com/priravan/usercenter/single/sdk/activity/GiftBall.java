/*
 * Adds a small floating gift view to the game's window when constructed, hidden until showBall is
 * called. showBall makes it visible on the UI thread and sends a show statistic. When the
 * long-show switch is 0, a Timer hides it again after the configured show time. Tapping the image
 * sends a click statistic, opens the certificate list page in the host agency activity and marks
 * the first unshown record for the current user as shown; tapping close only hides the view. Game
 * exit hides the view, removes it from the window manager and drops the login observer; logout
 * only hides it.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.db.TableCertificateBallShow;
import com.priravan.usercenter.single.sdk.item.CertificateBallShowInfo;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏内礼包悬浮球
 * 
 */
public class GiftBall implements View.OnClickListener, MainActivityProxy.OnGameExitObserver,
		MainActivityProxy.OnLoginStateObserver {

	private MainActivityProxy frame;
	private View rootView;
	private ImageView mIvGiftBall;
	private Button mBtnClose;
	private Activity mGameActivity;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mGiftBallParams;
	private Timer mTimer;
	/**
	 * 0 means auto-hide after the show time; any other value keeps the ball up until it is tapped.
	 */
	private int showSwitch;

	public GiftBall(MainActivityProxy pluginFrame, Activity gameActivity) {
		frame = pluginFrame;
		mGameActivity = gameActivity;
		pluginFrame.registerGameExitObserver(this);
		pluginFrame.registerLoginStateObserver(this);
		initGiftBall();
		LogUtils.e("devtag 初始化礼券悬浮球");
	}

	/**
	 * 初始化悬浮球
	 */
	private void initGiftBall() {
		showSwitch = DataControl
				.getInstance(mGameActivity.getApplicationContext())
				.getGiftBallLongShowSwitch();
		mGiftBallParams = new WindowManager.LayoutParams();
		mWindowManager = mGameActivity.getWindowManager();
		
		int dWidth = mWindowManager.getDefaultDisplay().getWidth() ;
		int dHight = mWindowManager.getDefaultDisplay().getHeight() ;
		mGiftBallParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		mGiftBallParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input and focus stay with the game's window.
		mGiftBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mGiftBallParams.gravity = Gravity.TOP;
		// The x offset is the screen width minus the 62dp view width, which places the ball at the
		// right edge; y is 24.2% of the height, for example (int)(1920*0.242) = 464.
		mGiftBallParams.x = dWidth-SysUtils.dip2px(mGameActivity.getApplicationContext(),62);
		mGiftBallParams.y = (int) ((dHight)*0.242) ;
		LogUtils.e("devtag "+ (int) ((dHight)*0.242)) ;
		mGiftBallParams.width = SysUtils.dip2px(mGameActivity.getApplicationContext(),62);
		mGiftBallParams.height = SysUtils.dip2px(mGameActivity.getApplicationContext(),84);

		rootView = inflate(R.layout.gift_ball_layout);
		mIvGiftBall = (ImageView) rootView
				.findViewWithTag("azplg_gift_ball_layout_iv_gift_ball");
		mIvGiftBall.setImageDrawable(frame.getDrawable(R.drawable.img_giftball));
		
		mBtnClose = (Button) rootView
				.findViewWithTag("azplg_gift_ball_layout_btn_close");
		mIvGiftBall.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
		// The view is attached once and then hidden, so later show and hide calls only toggle
		// visibility.
		mWindowManager.addView(rootView, mGiftBallParams);
		rootView.setVisibility(View.GONE);
	}

	private View inflate(int id) {
		// Inflates from the plugin's resources using the game's inflater; returns null when the
		// frame or activity is missing or the activity is finishing.
		if (frame != null && mGameActivity != null
				&& !mGameActivity.isFinishing()) {
			return mGameActivity.getLayoutInflater().inflate(
					frame.getResources().getLayout(id), null);
		} else {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			rootView.setVisibility(View.GONE);
			// The timer is only cancelled in auto-hide mode, the only mode that creates one.
			if (showSwitch == 0 && mTimer != null) {
				mTimer.cancel();
			}
			LogUtils.e("devtag 点击关闭移除礼券悬浮球");
		} else {// 打开我的礼券
			StatisticsManager.subStatisticsInfo(frame,
					StatisticsManager.GIFTBALLCLICK);
			Intent intent = new Intent();
			// An explicit intent by class name inside the game's package; the extras select the
			// certificate list page.
			intent.setClassName(mGameActivity.getPackageName(),
					"com.priravan.sdk.middle.single.manage.AgencyActivity");
			intent.putExtra("EXTRA_SWITCH", true);
			intent.putExtra("EXTRA_SWITCH_ACTIVITY",
					"CERTIFICATELISTPAGE");
			mGameActivity.startActivity(intent);
			rootView.setVisibility(View.GONE);
			// Finds unshown records for the current user's pid; only the first match is flagged as
			// shown, and it is written back by its message_id.
			List<CertificateBallShowInfo> list = TableCertificateBallShow
					.getInstance(frame.getApplicationContext()).find(
							"is_show_off='0' AND p_id='"
									+ DataControl
											.getInstance(
													frame.getApplicationContext())
											.getUserInfo().getPid() + "'",
							null, null, null);
			if (list != null && list.size() > 0) {
				LogUtils.e("devtag 打开我的礼券页面" + list.size() + " " + list);
				CertificateBallShowInfo certificateBallShowInfo = list.get(0);
				LogUtils.e("devtag "+certificateBallShowInfo.toString());
				certificateBallShowInfo.setShowOff(true);
				TableCertificateBallShow.getInstance(
						frame.getApplicationContext()).set(
						certificateBallShowInfo,
						"message_id='" + certificateBallShowInfo.getMessageID()
								+ "'");
			}
			if (showSwitch == 0 && mTimer != null) {
				mTimer.cancel();
			}
			LogUtils.e("devtag 移除礼券悬浮球");
		}
	}

	/**
	 * 显示悬浮球
	 */
	public void showBall() {
		// Repeat calls while the ball is visible do nothing; the check runs on the calling thread.
		if (rootView.getVisibility()!=View.VISIBLE) {
			mGameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogUtils.e("devtag 显示礼券悬浮球");
					StatisticsManager.subStatisticsInfo(frame,
							StatisticsManager.GIFTBALLSHOW);
					rootView.setVisibility(View.VISIBLE);
					if (showSwitch == 0) {
						// A new Timer is created on each show; its task cancels that timer, then
						// hides the view on the UI thread after getGiftBallShowTime milliseconds.
						mTimer = new Timer();
						mTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								mTimer.cancel();
								mGameActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LogUtils.e("devtag 5s之后隐藏礼券悬浮球");
										rootView.setVisibility(View.GONE);
									}
								});
							}
						},
								DataControl
										.getInstance(
												mGameActivity
														.getApplicationContext())
										.getGiftBallShowTime());
					}
				}
			});
		}
	}
	
	/**
	 * 移除悬浮球
	 */
	private void removeView(){
		try {
			if (mWindowManager != null) {
				// Failures from removeView, such as the view not being attached, are logged and
				// swallowed.
				mWindowManager.removeView(rootView);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * When a timer exists, the ball is hidden only if it is currently visible or isRemove is set,
	 * and removed if isRemove. Without a timer this runs directly on the calling thread.
	 */
	private void destroyTimer(final boolean isRemove) {
		if (mTimer != null) {
			mTimer.cancel();
			if (isRemove || rootView.getVisibility()== View.VISIBLE) {
				mGameActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						LogUtils.e("devtag 退出游戏或者却换账号隐藏礼券悬浮球");
						rootView.setVisibility(View.GONE);
						if (isRemove) {
							removeView();
						}
					}
				});
			}
		}else {
			rootView.setVisibility(View.GONE);
			if (isRemove) {
				removeView();
			}	
		}
	}

	@Override
	public void onGameExit() {
		// True removes the view from the window after hiding it; the login observer is then
		// unregistered.
		destroyTimer(true);
		frame.unregisterLoginStateObserver(this);
	}

	@Override
	public void onLoginSuccess(int loginType) {

	}

	@Override
	public void onLogoutSuccess() {
		// False only hides the view and leaves it attached, so a later showBall can show it again.
		destroyTimer(false);
	}

}
