/*
 * Shows an update page for the current game. It reads the update record from the launching intent,
 * fills in title, version, size and notes, and turns a progress bar into the single action button.
 * Clicks on the bar drive the shared download manager by the record's aid: start, pause, resume or
 * install. The page registers as a download observer, and each create, state, progress or delete
 * event for that aid posts refreshDownBtn, which redraws the bar from the manager's current state.
 * For a forced update, back needs two presses and then exits the game. On destroy the host is told
 * to start its next dialog and the observer is removed.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.widget.AnzhiProgressBar;
import com.priravan.common.widget.SDKdialog;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.item.AppUpdateInfo;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

public class GameUpdatePage extends ActionBarPage implements View.OnClickListener,
		AnzhiDownloadManager.DownloadObserver {
	private TextView tv_title;
	private TextView tv_game_version;
	private TextView tv_content;
	private TextView tv_app_size;
	private AppUpdateInfo mUpdateInfo;
	private Intent mBundle;
	private AnzhiProgressBar mBar;
	private RelativeLayout rl_btn;
	/**
	 * True until the first back press on a forced update; the press after that exits the game.
	 */
	private boolean isFirst = true;
	private TextView tv_update_fail_info;
	private Button btn_update_game_cancle;
	private Button btn_update_game_continue;
	/**
	 * The delta-failure dialog, or null when none is up; both of its buttons dismiss it and reset
	 * this to null.
	 */
	private SDKdialog dialog ;

	public static final int KEY_REFRESHUI = 0;

	public static final int KEY_AGAIN_DOWN = 1;

	public static final int KEY_COMFAIL = 2;
	
	public static final int KEY_CHECK_DOWN = 3;
	
	public static final int KEY_REFRESHUI_OLD = 4;
	
	/**
	 * Download states as returned by getDownloadState; onClick and refreshDownBtn switch on these
	 * values.
	 */
	public static final int STATE_NONE = 0;

	public static final int STATE_DOWNLOADING = 1;

	public static final int STATE_WAITING = 2;

	public static final int STATE_PAUSED = 3;

	public static final int STATE_FAILED = 4;

	public static final int STATE_DOWNLOADED = 5;

	public static final int STATE_CHECKING = 6;

	@Override
	public void onPageCreate(Intent bundle) {
	
		mBundle = bundle;
		// The intent must carry a Parcelable update record under this key, since the next line
		// dereferences it.
		mUpdateInfo = bundle.getParcelableExtra("UPDATEINFO");
		mUpdateInfo.setAnalysisPath("10000002");
		super.onPageCreate(bundle);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only a forced update overrides back; other keys, and back on a non-forced update, go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && mUpdateInfo.isForceUpdate()) {
			if(isFirst){
				showToastSafe("再按一次退出该游戏");
				isFirst = false ;
			}else
			{
				// Second press: asks the host's invoke receiver to clear its queued next dialogs,
				// then leaves the game.
				invoke(getMainActivityProxy().getInvokeReceiver(),"clearAllNextDialog" , null , null);
				outgame() ;
			}
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;

	}

	@Override
	public View getContentView() {
		View view = inflate(R.layout.update_game_layout);
		tv_title = (TextView) view
				.findViewWithTag("azplg_update_game_layout_tv_title");
		tv_game_version = (TextView) view
				.findViewWithTag("azplg_update_game_layout_tv_game_version");
		tv_app_size = (TextView) view
				.findViewWithTag("azplg_update_game_layout_tv_app_size");
		tv_content = (TextView) view
				.findViewWithTag("azplg_update_game_layout_tv_content");
		// The bar is built in code with max 100 and progress 100, so when idle it is drawn full
		// under its label.
		mBar = new AnzhiProgressBar(this);
		mBar.setBackgroundDrawable(getDrawable(R.drawable.anzhi_bg_intro_progress));
		mBar.setProgressDrawable(getDrawable(R.drawable.azuc_bg_btn_blue));
		mBar.setMinimumWidth(SysUtils.dip2px(getActivity(), 9));
		mBar.setProgressTextSize(SysUtils.dip2px(getActivity(), 14));
		mBar.setProgressTextColor(0xff1ebaff);
		mBar.setMax(100);
		mBar.setProgress(100);
		mBar.setCenterText("立即更新");
		mBar.setProgressTextVisible(true);
		mBar.setOnClickListener(this);
		rl_btn = (RelativeLayout) view
				.findViewWithTag("azplg_update_game_layout_ll_btn");
		rl_btn.addView(mBar, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// initData writes into the views found above, so it must follow them; refreshDownBtn then
		// sets the bar to the current state, for example the resume label for a paused download.
		initData();
		refreshDownBtn();
		return view;
	}

	@Override
	public boolean canFinish() {
		return false ;
	}
	
	private void initData() {
		AnzhiDownloadInfo dInfo = AnzhiDownloadManager
				.getInstance(getActivity()).getDownloadInfo(
						mUpdateInfo.getAid());
		String appTitle ;
		// Long names are cut to 8 characters plus an ellipsis; a 10-character name shows its first
		// 8 and "...".
		if(mUpdateInfo.getAppName().length() > 8){
			StringBuffer sb = new StringBuffer() ;
			sb.append(mUpdateInfo.getAppName().substring(0, 8));
			sb.append("...");
			appTitle = sb.toString() ;
		} else {
			appTitle = mUpdateInfo.getAppName() ;
		}
		tv_title.setText("["
				+ appTitle + "]-发新版啦");
		tv_game_version.setText(mUpdateInfo.getAppVersionName());
		// An existing download record takes precedence over the update record for the size; in
		// delta mode the delta size is shown with a data-saving suffix.
		if (dInfo != null) {
			if(dInfo.isDeltaMode()){
				tv_app_size.setText(SysUtils.formatFileSize(dInfo.getDeltaSize())+" 省流量");
			}else{
				tv_app_size.setText(SysUtils.formatFileSize(dInfo
						.getAppSize()));
			}
		} else {
			if(!mUpdateInfo.isDeltaMode()){
				tv_app_size.setText(SysUtils.formatFileSize(mUpdateInfo
						.getAppSize()));
			}else{
				tv_app_size.setText(SysUtils.formatFileSize(mUpdateInfo
						.getDeltaSize())+" 省流量");
			}
			
		}
		// Notes are rendered as HTML after a grey label; the scrolling movement method lets long
		// notes scroll inside the TextView.
		tv_content.setText(Html.fromHtml("<font color='#494949'>更新说明：</font>"
				+ mUpdateInfo.getUpdateTip()));
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Paired with the unregister in onPageDestory.
		AnzhiDownloadManager.getInstance(getActivity())
				.registerDownloadObserver(this);
		if(mUpdateInfo.isForceUpdate()){
			// With a forced update the close image is hidden, so the page cannot be dismissed
			// through it.
			mImgClose.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == mBar.getId()) {
			Integer downState = AnzhiDownloadManager
					.getInstance(getActivity()).getDownloadState(
							mUpdateInfo.getAid());
			// A null state means the manager has no record for this aid, so a fresh download
			// starts.
			if(downState == null){
				startDownload(mUpdateInfo) ;
			}
			else{
				// Downloading or waiting pauses and shows the resume label at once; failed and
				// paused restart through startDownload; downloaded installs; none and any other
				// value do nothing.
				switch ((int) downState) {
					//开始下载，则暂停下载
					case STATE_DOWNLOADING:
					{
						AnzhiDownloadManager.getInstance(getActivity()).pauseDownload(mUpdateInfo.getAid());
						mBar.setProgress(100);
						mBar.setCenterText("继续");
					}
						break;
					case STATE_WAITING:
					{
						AnzhiDownloadManager.getInstance(getActivity()).pauseDownload(mUpdateInfo.getAid());
						mBar.setProgress(100);
						mBar.setCenterText("继续");
					}
					
						break;
					case STATE_FAILED:
						startDownload(mUpdateInfo);
						break;
						
					case STATE_DOWNLOADED:
						AnzhiDownloadManager.getInstance(getActivity()).installDownloaded(mUpdateInfo.getAid(), false);
						break;
						
					case STATE_NONE:
						
						break;
						
					case STATE_PAUSED:
						startDownload(mUpdateInfo);
						break;
				default:
					break;
				}
			}
			
		} else if (v.getId() == mImgClose.getId()) {
			finishPage();
		}

	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public boolean isShowBar() {
		return false;
	}

	@Override
	public void setPageContentView(RelativeLayout rl, View content) {
		// Content spans the full width and wraps its height.
		rl.addView(content, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onPageNewIntent(Intent bundle) {
	}

	@Override
	public void onDownloadCreated(AnzhiDownloadInfo info) {
		// Each observer callback ignores other aids and posts the redraw instead of touching the
		// views from the callback itself.
		if (info.getAid() == mUpdateInfo.getAid()) {
			post(new Runnable() {
				@Override
				public void run() {
					refreshDownBtn();
				}
			});
		}
	}

	@Override
	public void onDownloadStateChanged(AnzhiDownloadInfo info, int newState) {
		if (info.getAid() == mUpdateInfo.getAid()) {
			post(new Runnable() {
				@Override
				public void run() {
					refreshDownBtn();
				}
			});
		}
	}

	@Override
	public void onDownloadProgressed(AnzhiDownloadInfo info,
			long downloadedBytes, long appSize) {
		if (info.getAid() == mUpdateInfo.getAid()) {
			post(new Runnable() {
				@Override
				public void run() {
					refreshDownBtn();
				}
			});
		}
	}

	@Override
	public void onDownloadDeleted(AnzhiDownloadInfo info) {
		if (info.getAid() == mUpdateInfo.getAid()) {
			post(new Runnable() {
				@Override
				public void run() {
					refreshDownBtn();
				}
			});
		}
	}
	
	//差量包合并失败提示
	private void initDeltaUpdateGameFailDialog(){
		// Built when a delta update failed; it offers a download of the full package.
		View view = inflate(R.layout.delta_update_fail_layout);
		tv_update_fail_info = (TextView) view
				.findViewWithTag("azplg_delta_update_fail_layout_tv_update_fail_info");
		btn_update_game_cancle = (Button) view
				.findViewWithTag("azplg_delta_update_fail_layout_btn_update_game_cancle");
		btn_update_game_continue = (Button) view
				.findViewWithTag("azplg_delta_update_fail_layout_btn_update_game_continue");
		// The message quotes the full app size, not the delta size, because the full package is
		// what will be fetched.
		tv_update_fail_info.setText("抱歉，省流量更新失败，请重新下载完整更新包("+SysUtils.formatFileSize(mUpdateInfo.getAppSize())+")");
		DrawableUtil.setBtn_Grey(btn_update_game_cancle, this);
		DrawableUtil.setBtn_Blue(btn_update_game_continue, this);
		btn_update_game_cancle.setText("取消");
		btn_update_game_continue.setText("继续下载");
		btn_update_game_cancle.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});
		btn_update_game_continue.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Continue hands the update record straight to the manager's download rather than
				// going through startDownload.
				AnzhiDownloadManager
				.getInstance(getActivity()).download(mUpdateInfo);
				dialog.dismiss();
				dialog = null;
			}
		});
		dialog = new SDKdialog(this, "温馨提示", view);
		// Not cancelable, so the user must pick one of the two buttons.
		dialog.setDismissClose(false) ;
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}
	

	private void refreshDownBtn() {
		// mBar is null until getContentView runs, so observer events that arrive earlier are
		// ignored.
		if (mBar != null) {
			Integer downState = AnzhiDownloadManager.getInstance(getActivity())
					.getDownloadState(mUpdateInfo.getAid());
			// With no state or no download info, the bar goes back to its initial update label.
			if(downState == null){
				mBar.setProgress(100);
				mBar.setCenterText("立即更新");	
			}else{
				AnzhiDownloadInfo dInfo = AnzhiDownloadManager.getInstance(getActivity()).getDownloadInfo(mUpdateInfo.getAid()) ;
				if(dInfo == null){
					mBar.setProgress(100);
					mBar.setCenterText("立即更新");
				}else{
					switch ((int) downState) {
						case STATE_NONE:
							break;
						// Value 9 has no named constant; it shows a full bar with a wait label.
						case 9:
							mBar.setProgress(100);
							mBar.setCenterText("请稍后");	
							break;
						case STATE_WAITING:
							mBar.setProgress(100);
							mBar.setCenterText("等待中");
							break;
						case STATE_DOWNLOADING:
							// The progress fraction is scaled to the bar's 0–100 range; for
							// example, 0.37 becomes 37.
							float progress = AnzhiDownloadManager.getInstance(getActivity()).getDownloadProgress(dInfo.getAid());
							mBar.setProgress((int) (progress * 100));
							break;
						case STATE_PAUSED:
							mBar.setProgress(100);
							mBar.setCenterText("继续");
							break;
						case STATE_DOWNLOADED:
							mBar.setProgress(100);
							mBar.setCenterText("安装");
							
							break;
						case STATE_FAILED:
							// A network type of 0 selects the network toast; any other type gets
							// the generic failure toast.
							if (SysUtils.getNetType(getActivity()) == 0) {
								showToastSafe("网络不给力，请稍后重试");
							} else {
								showToastSafe("下载失败");
							}
							mBar.setProgress(100);
							mBar.setCenterText("重新下载");
							// The dialog appears when the update was offered as a delta but the
							// download record is no longer in delta mode, and no such dialog is
							// already showing.
							if (mUpdateInfo.isDeltaMode()&&!dInfo.isDeltaMode() && (dialog == null || !dialog.isShowing())) {
								initDeltaUpdateGameFailDialog();
							}
							break;
					default:
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void onPageDestory() {
		super.onPageDestory() ;
		// The host is told to start its next dialog, and the observer is removed so no more events
		// reach this page.
		invoke(getMainActivityProxy().getInvokeReceiver(), "startNextDialog", null , null);
		AnzhiDownloadManager.getInstance(getActivity()).unregisterDownloadObserver(this);
	}

}
