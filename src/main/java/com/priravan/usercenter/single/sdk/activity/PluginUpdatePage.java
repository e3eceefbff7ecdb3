/*
 * Shows a dialog-style page that offers the update described by the UpdateInfo in the intent, and
 * runs its download through PluginUpdate. One progress bar serves as both the action button and
 * the progress display. Its text and fill come from refreshState, which reads the Integer mState.
 * Download callbacks from PluginUpdate set mState only for the download whose aid equals the
 * negated version code, then post refreshState. For a forced update the close button is hidden,
 * back exits the game on the second press, and a finished download ends the host activity.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.AnzhiProgressBar;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.plugin.framework.PluginPage;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.KillBackgroundControl;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;
import com.priravan.usercenter.single.sdk.control.NotiManager;
import com.priravan.usercenter.single.sdk.control.PluginUpdate;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.item.UpdateInfo;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginUpdatePage extends PluginPage implements View.OnClickListener,
		PluginUpdate.OnPluginUpdateListener {

	private ImageView mImgClose;
	private TextView mTxtContent;
	private UpdateInfo mUpdateInfo;
	/**
	 * Last download state reported for this update. null means no download has started or the
	 * entry was deleted; refreshState and onClick branch on its values.
	 */
	private Integer mState;
	private PluginUpdate mPluginUpdate;
	private AnzhiProgressBar mBar;
	private RelativeLayout mLayoutBtn;
	/**
	 * Cleared by the first back press that shows a warning and never set again, so every later
	 * press skips the warning.
	 */
	private boolean isFirst = true;
	/**
	 * Returned by canFinish. It is set to true only by outgame and by the forced-update completion
	 * path in refreshState.
	 */
	private boolean canFinishSelf = false;

	@Override
	public void onPageCreate(Intent intent) {
		super.onPageCreate(intent);
		getActivity().getWindow().setSoftInputMode(getSoftInputMode());
		mUpdateInfo = (UpdateInfo) createParceableItem(UpdateInfo.class,
				intent.getParcelableExtra("EXTRA_INFO"));
		LogUtils.e("mUpdateInfo " + mUpdateInfo.getPkgName() + ", "
				+ mUpdateInfo.getSize());
		// Registers this page for download callbacks; onPageDestory unregisters it.
		mPluginUpdate = new PluginUpdate(getActivity(), mUpdateInfo, null);
		mPluginUpdate.setOnPluginDownListener(this);
		setPageContentView(R.layout.azuc_updately);
		mImgClose = (ImageView) getRootView().findViewWithTag(
				"azplg_azuc_updately_iv_close");

		mImgClose.setOnClickListener(this);

		// 如果是强制更新，不能关闭
		if (mUpdateInfo.isForceUpdate())
			mImgClose.setVisibility(View.GONE);

		mTxtContent = (TextView) getRootView().findViewWithTag(
				"azplg_azuc_updately_tv_content");

		String size;
		// A delta update shows the delta size instead of the full package size.
		if (!mUpdateInfo.isDeltaUpdate())
			size = SysUtils.formatFileSize(mUpdateInfo.getSize());
		else
			size = SysUtils.formatFileSize(mUpdateInfo.getDeltasize());

		mTxtContent.setText(getString(R.string.azuc_updata_content, size));

		mBar = new AnzhiProgressBar(this);
		mBar.setBackgroundDrawable(getDrawable(R.drawable.anzhi_bg_intro_progress));
		mBar.setProgressDrawable(getDrawable(R.drawable.azuc_bg_btn_blue));
		mBar.setMinimumWidth(dip2px(9));
		mBar.setProgressTextSize(dip2px(14));
		mBar.setProgressTextColor(0xFF1EBAFF);
		mBar.setMax(100);
		mBar.setProgress(100);
		mBar.setCenterText("立即更新");
		mBar.setProgressTextVisible(true);
		mBar.setOnClickListener(this);
		mLayoutBtn = (RelativeLayout) getRootView().findViewWithTag(
				"azplg_azuc_updately_ll_btn");
		mLayoutBtn.addView(mBar, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		getRootView().findViewWithTag("azplg_azuc_updately_ll_main")
				.setBackgroundDrawable(getDrawable(R.drawable.bg));
		getRootView().findViewWithTag("azplg_azuc_updately_iv_close")
				.setBackgroundDrawable(getDrawable(R.drawable.azuc_close_bg));

		// Draws the initial state: with mState still null the bar reads "立即更新" at full fill.
		refreshState();
		// A forced update starts downloading at once, but only on Wi-Fi; otherwise the user must
		// tap the bar.
		if (mUpdateInfo.isForceUpdate()
				&& Connectivity.getInstance(getApplicationContext())
						.isWifiConnected()) {
			download();
			showToastSafe("用户中心更新中，请稍候…");
		}
		StatisticsManager.subStatisticsInfo(
				(MainActivityProxy) getMainPluginVirtualActivity(),
				StatisticsManager.OPEN_SDK_UPDATE);
	}

	@Override
	public int getPageDefaultBackgroundColor() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		// Taps within 1000 ms of the last accepted tap are ignored. For example, a tap at
		// start+400 is dropped and does not reset start.
		if (System.currentTimeMillis() - start < 1000)
			return;
		start = System.currentTimeMillis();
		if (v == mBar) {

			StatisticsManager.subStatisticsInfo(
					(MainActivityProxy) getMainPluginVirtualActivity(),
					StatisticsManager.BTN_UPDATE_CLICK);

			// null starts a download; 1 and 2 pause it and show "继续下载"; 3 resumes and 4 retries,
			// both through download(). Any other value does nothing.
			if (mState == null) {
				showToastSafe("用户中心更新中，请稍候…");
				download();
			} else if (mState == 1) {
				// 暂停下载
				mBar.setProgress(100);
				mBar.setCenterText("继续下载");
				pauseDownload();
			} else if (mState == 3) {
				// 继续下载
				showToastSafe("继续下载");
				download();
			} else if (mState == 4) {
				showToastSafe("正在重新下载，请稍候…");
				download();
			} else if (mState == 2) {
				mBar.setProgress(100);
				mBar.setCenterText("继续下载");
				pauseDownload();
			}
		} else if (v.getId() == mImgClose.getId()) {
			pauseDownload();
			finishPage();
		}
	}

	long start = 0;

	private void pauseDownload() {
		// The download manager keys this update by the negated version code, e.g. versionCode 12
		// becomes aid -12. Every callback filters on the same value.
		AnzhiDownloadManager.getInstance(getActivity()).pauseDownload(
				-(long) mUpdateInfo.getVersionCode());
	}

	private void download() {
		mPluginUpdate.download();
	}

	@Override
	public void onPluginCreated(AnzhiDownloadInfo dInfo) {
		// Callbacks for other downloads are ignored. The redraw is posted rather than run inline,
		// so refreshState runs later from the page's message queue.
		if (dInfo.getAid() == -mUpdateInfo.getVersionCode()) {
			mState = 1;
			post(new Runnable() {

				@Override
				public void run() {
					refreshState();
				}
			});
		}
	}

	@Override
	public void onPluginDownProgress(AnzhiDownloadInfo info, long current,
			long max) {

		if (info.getAid() == -mUpdateInfo.getVersionCode()) {
			mState = 1;
			// With a total of zero, mState still becomes 1 but no redraw is posted.
			if (max == 0)
				return;
			post(new Runnable() {
				@Override
				public void run() {
					refreshState();
				}
			});
		}
	}

	@Override
	public void onPluginChangeState(AnzhiDownloadInfo info, final int state) {
		if (info.getAid() == -mUpdateInfo.getVersionCode()) {

			mState = state;
			LogUtils.i("onPluginChangeState " + state);
			post(new Runnable() {
				@Override
				public void run() {
					refreshState();
				}
			});
		}

	}

	@Override
	public void onPluginDeleted(AnzhiDownloadInfo info) {
		if (info.getAid() == -mUpdateInfo.getVersionCode()) {
			mState = null;
			LogUtils.w("onPluginDeleted ");
			post(new Runnable() {
				@Override
				public void run() {
					refreshState();
				}
			});
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		// Under a forced update, back never leaves the page normally. The first press warns, the
		// second calls outgame, and the event is always consumed.
		if (mUpdateInfo.isForceUpdate() && keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFirst) {
				showToastSafe("再按一次退出该游戏");
				isFirst = false;
			} else {
				outgame();
			}
			result = true;
		} else {
			// Without a forced update, the first back press during state 1 only warns. Any other
			// press is passed to super.onKeyDown.
			if (isFirst && mState != null
					&& mState == 1) {
				showToastSafe("再按一次取消更新");
				isFirst = false;
				result = true;
			} else
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean canFinish() {
		LogUtils.e("canFinishSelf");
		return canFinishSelf;
	}

	/**
	 * Lets the page finish and tells the host the game is exiting. It then releases the login,
	 * market and background-kill helpers, clears queued dialogs, closes all pages, and reports
	 * code 4 to the SDK callback with no data.
	 */
	protected void outgame() {
		canFinishSelf = true;
		MainActivityProxy frame = (MainActivityProxy) getMainPluginVirtualActivity();
		frame.notifyGameExit();
		LoginSuccessManage.release();
		frame.releaseHandleMarket();
		KillBackgroundControl.release();
		invoke(frame.getInvokeReceiver(), "clearAllNextDialog", null, null);
		finishAllPage();
		frame.callbackSdk(4, null);

	}

	@SuppressWarnings("deprecation")
	private void refreshState() {
		// The same negated version code that is used to pause the download.
		long aid = -mUpdateInfo.getVersionCode();
		if (mState == null) {
			mBar.setProgress(100);
			mBar.setCenterText("立即更新");
		} else if (mState == 1) {
			// The manager returns progress as a fraction, e.g. 0.37 becomes 37 on the 0-100 bar.
			float progress = AnzhiDownloadManager.getInstance(getActivity())
					.getDownloadProgress(aid);
			mBar.setProgress((int) (progress * 100));
		} else if (mState == 5) {

			// A completed forced update cancels notifications, pauses all downloads and closes
			// every page. 2000 ms later it finishes the host activity and reports code 4 with
			// {"killSelf":true}. A normal update just closes this page.
			if (mUpdateInfo.isForceUpdate()) {
				NotiManager.getInstance(getMainPluginVirtualActivity())
						.cancelAll();
				AnzhiDownloadManager.getInstance(getActivity())
						.pauseAllDownload();

				canFinishSelf = true;
				finishAllPage(true);
				showToastSafe("用户中心更新完毕，请重新启动游戏");
				postDelayed(new Runnable() {
					@Override
					public void run() {
						MainActivityProxy frame = (MainActivityProxy) getMainPluginVirtualActivity();
						frame.getActivity().finish();
						JSONObject obj = new JSONObject();
						try {
							obj.put("killSelf", true);
						} catch (JSONException e) {
						}
						frame.callbackSdk(4,
								obj.toString());

					}
				}, 2000);
			} else
			{
				finishPage();
				showToastSafe("用户中心更新完毕");
			}

		} else if (mState == 4) {

			showToastSafe("下载更新失败，请稍后重试");
			mBar.setProgress(100);
			mBar.setCenterText("重试");
		} else if (mState == 3) {

			// Warns about the network only when no connection is present; the bar always offers to
			// continue.
			if (Connectivity.getInstance(getApplicationContext())
					.getCurrentApnInfo().getNetType() == Connectivity.NetType.NONE)
				showToastSafe("网络连接异常、请稍后重试");
			mBar.setProgress(100);
			mBar.setCenterText("继续下载");
		} else if (mState == 2) {
			mBar.setProgress(100);
			mBar.setCenterText("等待中");
		} else if (mState == 9) {
			mBar.setProgress(100);
			mBar.setCenterText("请稍后");

		}
	}

	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	public void onPageDestory() {
		super.onPageDestory();
		// Stops callbacks first and pauses a download in state 1. It then asks the host receiver
		// to show its next queued dialog.
		if (mPluginUpdate != null)
			mPluginUpdate.unregisterObserver();
		if (mState != null && mState == 1)
			pauseDownload();
		invoke(((MainActivityProxy) getMainPluginVirtualActivity())
				.getInvokeReceiver(), "startNextDialog", null, null);
	}

}
