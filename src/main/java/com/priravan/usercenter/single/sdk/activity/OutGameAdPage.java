/*
 * Shows the page that appears before the player leaves the game, built from the first stored
 * advert record. That record picks one of two forms: a banner (ad type 1, shown only when logged
 * in) or a grid of four recommended apps (ad type 2). Banner clicks route by the advert's suggest
 * value and open-URL type to an H5 game, an activity web page, the forum, an in-app URL or the
 * system browser. Grid clicks open an app that is already installed, or download or install it,
 * sharing the download state through downState. Most routes that do not call outgame report
 * callBack(5, null) and close the page.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.CheckManage;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.db.TableAdvertInfo;
import com.priravan.usercenter.single.sdk.db.TableRecommendAppInfo;
import com.priravan.usercenter.single.sdk.item.AdvertInfo;
import com.priravan.usercenter.single.sdk.item.H5GameInfo;
import com.priravan.usercenter.single.sdk.item.RecommendAppInfo;
import com.priravan.usercenter.single.sdk.util.AppManager;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.FlagUtil;

import java.util.List;

/**
 * 退出游戏前的广告页面
 */
public class OutGameAdPage extends ActionBarPage implements AnzhiDownloadManager.DownloadObserver {
	/**
	 * Root of the inflated layout, assigned on each getContentView call; every other view field is
	 * looked up from it by tag.
	 */
	public View contentView;
	/**
	 * First advert row from the table (findOne(null)); when it is null, neither ad form is shown
	 * and only the two buttons work.
	 */
	private AdvertInfo mAdvertInfo;
	protected int time = 3;
	private Button btn_outGame;
	private Button btn_to_forum;
	private LinearLayout ll_ad_grid;
	private LinearLayout ll_ad_1;
	private LinearLayout ll_ad_2;
	private LinearLayout ll_ad_3;
	private LinearLayout ll_ad_4;
	private TextView tv_name_1;
	private TextView tv_name_2;
	private TextView tv_name_3;
	private TextView tv_name_4;
	private ImageView iv_banner;
	private ImageView iv_ad_1;
	private ImageView iv_ad_2;
	private ImageView iv_ad_3;
	private ImageView iv_ad_4;
	/**
	 * Download state of the last clicked grid app, written by downApp and read by startDownApp to
	 * choose between installing and downloading, so downApp must set it first.
	 */
	private Integer downState;
	/**
	 * Recommended apps, loaded only for ad type 2; once the page is built it holds exactly four
	 * entries, matched by index to the four grid cells.
	 */
	private List<RecommendAppInfo> list;

	/**
	 * Inflates the layout, finds each view by its tag, wires clicks to this page, then fills the
	 * banner or the grid from mAdvertInfo; it returns null after cancelling the page when the grid
	 * data is unusable.
	 */
	@Override
	public View getContentView() {
		contentView = inflate(R.layout.azuc_out_ad);
		mAdvertInfo = TableAdvertInfo.getInstance(getApplicationContext()).findOne(null);
		btn_outGame = (Button) contentView.findViewWithTag("azplg_azuc_out_ad_btn_out_game");
		btn_to_forum = (Button) contentView.findViewWithTag("azplg_azuc_out_ad_btn_to_forum");
		iv_banner = (ImageView) contentView.findViewWithTag("azplg_azuc_out_ad_iv_banner");
		ll_ad_grid = (LinearLayout) contentView.findViewWithTag("azplg_azuc_out_ad_ll_ad_grid");
		iv_banner.setOnClickListener(this);
		btn_outGame.setOnClickListener(this);
		btn_to_forum.setOnClickListener(this);
		DrawableUtil.setBtn_Grey(btn_outGame, this);
		DrawableUtil.setBtn_Blue(btn_to_forum, this);

		ll_ad_1 = (LinearLayout) contentView.findViewWithTag("azplg_azuc_out_ad_ll_ad_1");
		ll_ad_2 = (LinearLayout) contentView.findViewWithTag("azplg_azuc_out_ad_ll_ad_2");
		ll_ad_3 = (LinearLayout) contentView.findViewWithTag("azplg_azuc_out_ad_ll_ad_3");
		ll_ad_4 = (LinearLayout) contentView.findViewWithTag("azplg_azuc_out_ad_ll_ad_4");
		tv_name_1 = (TextView) contentView.findViewWithTag("azplg_azuc_out_ad_tv_ad_1");
		tv_name_2 = (TextView) contentView.findViewWithTag("azplg_azuc_out_ad_tv_ad_2");
		tv_name_3 = (TextView) contentView.findViewWithTag("azplg_azuc_out_ad_tv_ad_3");
		tv_name_4 = (TextView) contentView.findViewWithTag("azplg_azuc_out_ad_tv_ad_4");
		iv_ad_1 = (ImageView) contentView.findViewWithTag("azplg_azuc_out_ad_iv_ad_1");
		iv_ad_2 = (ImageView) contentView.findViewWithTag("azplg_azuc_out_ad_iv_ad_2");
		iv_ad_3 = (ImageView) contentView.findViewWithTag("azplg_azuc_out_ad_iv_ad_3");
		iv_ad_4 = (ImageView) contentView.findViewWithTag("azplg_azuc_out_ad_iv_ad_4");
		ll_ad_1.setOnClickListener(this);
		ll_ad_2.setOnClickListener(this);
		ll_ad_3.setOnClickListener(this);
		ll_ad_4.setOnClickListener(this);

		if (mAdvertInfo != null) {
			// The banner needs both ad type 1 and a logged-in user; the placeholder is set first
			// so the view is not empty when no cached bitmap exists.
			if (mAdvertInfo.getAdType() == 1 && getLoginState()) {
				iv_banner.setImageDrawable(getDrawable(R.drawable.bg_blankpage));
				iv_banner.setVisibility(View.VISIBLE);
				Bitmap bitmap = getIconImageByAdInfo(mAdvertInfo, getActivity());
				if (bitmap != null) {
					// The cached picture is drawn as the background, so the placeholder foreground
					// is cleared or it would cover it.
					iv_banner.setImageDrawable(null);
					iv_banner.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bitmap));
				}
				// ad show
				StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.OUT_GAMEAD_SHOW1, mAdvertInfo.getAdId());
			}

			if (mAdvertInfo.getAdType() == 2) {
				ll_ad_grid.setVisibility(View.VISIBLE);
				list = TableRecommendAppInfo.getInstance(getApplicationContext())
						.getRecommendAppInfoList();
				// The grid has exactly four cells, so any other count cancels the page; for
				// example a list of three apps calls cancleOutGame and returns null instead of a
				// view.
				if(list == null || list.size() != 4){
					cancleOutGame();
					return null;
				}
				String appPage_1 = list.get(0).getAppPage();
				setRecImage(iv_ad_1, list.get(0));
				String appPage_2 = list.get(1).getAppPage();
				setRecImage(iv_ad_2, list.get(1));
				String appPage_3 = list.get(2).getAppPage();
				setRecImage(iv_ad_3, list.get(2));
				String appPage_4 = list.get(3).getAppPage();
				setRecImage(iv_ad_4, list.get(3));
				
				tv_name_1.setText(list.get(0).getAppName());
				tv_name_2.setText(list.get(1).getAppName());
				tv_name_3.setText(list.get(2).getAppName());
				tv_name_4.setText(list.get(3).getAppName());
				
				//ad_show statistics;
				iv_banner.setVisibility(View.GONE);
				StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.OUT_GAMEAD_SHOW2,
						appPage_1,appPage_2,appPage_3,appPage_4);
			}

		}
		return contentView;
	}
	
	@Override
	public boolean isAd() {
		return true;
	}


	/**
	 * Returns the locally cached ad picture only while the ad has not expired, comparing
	 * getEndtime in seconds with the clock in milliseconds divided by 1000; with an end time of
	 * 1000 and a clock of 1000500 ms both are 1000, so the picture is still returned, and one
	 * second later it is null.
	 */
	public Bitmap getIconImageByAdInfo(AdvertInfo info, Context mContext) {
		Bitmap localBitmap = null;
		if (info == null) {
			return localBitmap;
		}
		if (info.getEndtime() >= System.currentTimeMillis() / 1000) {
			String name = info.getAd_picture();
			localBitmap = AsyncImageLoader.getInstance(getActivity()).getLocalBitmap(name);
		}
		return localBitmap;
	}

	/**
	 * Looks up the cached icon by its URL and does not fetch it, so the result is null when the
	 * icon was never cached.
	 */
	public Bitmap getIconImageByRecInfo(RecommendAppInfo recommendAppInfo) {
		if (recommendAppInfo == null) {
			return null;
		}
		String name = recommendAppInfo.getIconUrl();
		return AsyncImageLoader.getInstance(getActivity()).getLocalBitmap(name);
	}

	/**
	 * Leaves the layout's default image in place when no cached icon exists.
	 */
	private void setRecImage(ImageView iv, RecommendAppInfo Info) {
		Bitmap bitmap = getIconImageByRecInfo(Info);
		if (bitmap != null) {
			iv.setImageDrawable(new BitmapDrawable(getActivity().getResources(), bitmap));
		}
	}

	@Override
	public void setPageContentView(RelativeLayout rl, View content) {
		rl.addView(content, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void onPageNewIntent(Intent intent) {
	}

	@Override
	public boolean isShowBar() {
		return false;
	}

	@Override
	public boolean isTouchOutExit() {
		return false;
	}

	/**
	 * Records the click, then opens the app and leaves the game if its package is installed;
	 * otherwise it stores the download manager's state for the app id in downState and hands off
	 * to startDownApp.
	 */
	public void downApp(RecommendAppInfo info) {
		if(info != null){
			// click statistics;
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.OUT_GAME_AD_CLIK, info.getAppPage());
			if (AppManager.getInstance(getApplicationContext()).isInstalled(info.getAppPage())) {
				// 如果游戏已安装，则打开游戏
				startActivityForBackupLauncher(info.getAppPage());
				outgame();
			} else {
				// 开始下载应用
				downState = AnzhiDownloadManager.getInstance(getActivity()).getDownloadState(info.getAppId());
				// A null state means the download manager has no record of this app, so a new
				// download is started.
				if (downState == null) {
					startDownApp(info);
				} else {
					switch (downState) {
					case 1:
						startDownApp(info);
						break;
					case 3:
						startDownApp(info);
						break;
					case 4:
						startDownApp(info);
						break;
					case 5:
						// Both branches of this check call startDownApp and differ only in the log
						// line; startDownApp repeats the file check to decide whether to install.
						if (FileUtils.exists(
								AnzhiDownloadManager.getInstance(getActivity())
										.getDownloadInfo(info.getAppId())
										.getApkPath())) {
							startDownApp(info);
							LogUtils.e("下载完成 文件存在");
						} else {
							LogUtils.e("下载完成 文件不存在");
							startDownApp(info);
						}
						break;
					}
				}
			}	
		}
		
	}

	/**
	 * Reports result code 5 to the caller and then closes this page; closeIv and onBackKeyPress
	 * send the same code before their default handling.
	 */
	private void cancleOutGame() {
		callBack(5, null);
		finishPage();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A banner click is only acted on when an advert exists, and the click is counted before
		// any navigation.
		if (v.getId() == iv_banner.getId()) {
			if (mAdvertInfo != null) {
				StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.OUT_GAME_AD_CLIK, mAdvertInfo.getAdId());
				if (mAdvertInfo.getSuggest() == AdvertInfo.H5GAME_AD) { // 跳转h5
					H5GameInfo mHInfo = new H5GameInfo();
					mHInfo.setTitle(mAdvertInfo.getTitle());
					mHInfo.setGameUrl(mAdvertInfo.getAdOpenUrl());
					int flag = mAdvertInfo.getAdOpenUrlType();
					// The open type and screen orientation of the H5 game come from FlagUtil
					// checks on getAdOpenUrlType at positions 1 and 3; each yields 1 or 0.
					if (FlagUtil.getBooleanflag(flag, 1, 0) == 1) {
						mHInfo.setOpenType(1);
					} else {
						mHInfo.setOpenType(0);
					}
					mHInfo.setFromPath(100005);
					if (FlagUtil.getBooleanflag(flag, 3, 0) == 1) {
						mHInfo.setScreenOrientation(1);
					} else {
						mHInfo.setScreenOrientation(0);
					}
					getMainActivityProxy().startH5Game(mHInfo);
					cancleOutGame();
				} else if (mAdvertInfo.getSuggest() == AdvertInfo.ACTION_AD) { // 跳转h5活动
					Intent intent = new Intent();
					intent.putExtra("SOURCE_TYPE", 2);
					intent.putExtra("EXTRA_URL", mAdvertInfo.getAdOpenUrl());
					intent.putExtra("EXTRA_AID", mAdvertInfo.getActionId());
					intent.putExtra("EXTRA_TITLE", mAdvertInfo.getTitle());
					intent.putExtra("EXTRA_GET_AC_BEFORE_LOAD", true);
					startPage(ActionWebViewPage.class, intent);

					cancleOutGame();

				} else if (mAdvertInfo.getAdOpenUrlType() == 1) {
					// 判断Url是否为论坛地址，是则打开bbs页面
					if (CheckManage.checkUrlToBss(getApplicationContext(), mAdvertInfo.getAdOpenUrl())) {
						// Forum URLs open in the in-app forum page and other URLs load through
						// loadurl; either way the exit is then cancelled.
						Intent Adforum = new Intent();
						Adforum.putExtra("loadurl", mAdvertInfo.getAdOpenUrl());
						startPage(AnzhiBBSPage.class, Adforum);
					} else {
						loadurl(mAdvertInfo.getAdOpenUrl(), mAdvertInfo.getTitle());
					}
					cancleOutGame();
				} else {
					// This fallback leaves the game first and only then opens the URL in an
					// outside activity; only URLs starting with "http" are opened, and failures
					// from startActivity are caught and dropped.
					outgame();
					// 进入外网
					Intent intent = new Intent();
					if (mAdvertInfo.getAdOpenUrl().startsWith("http")) {
						try {
							Uri content_url = Uri.parse(mAdvertInfo.getAdOpenUrl());
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(content_url);
							getApplicationContext().startActivity(intent);
						} catch (Exception e) {
						}
					}
				}
			}
		} else if (v.getId()== ll_ad_1.getId()) {
			// Each grid cell maps to a fixed index of list, matching the order used to fill the
			// cells in getContentView.
			if(list.size() != 0){
				downApp(list.get(0));				
			}
		} else if (v.getId()== ll_ad_2.getId()) {
			if(list.size() != 0){
				downApp(list.get(1));
			}				
		} else if (v.getId()== ll_ad_3.getId()) {	
			if(list.size() != 0){
				downApp(list.get(2));
			}
		} else if (v.getId()== ll_ad_4.getId()) {	
			if(list.size() != 0){
				downApp(list.get(3));
			}
		}else if (v.getId() == btn_to_forum.getId()) {
			// An empty loadurl is passed when the forum is opened from the button rather than from
			// a forum URL.
			Intent bundleforum = new Intent();
			bundleforum.putExtra("loadurl", "");
			startPage(AnzhiBBSPage.class, bundleforum);
			if (mAdvertInfo != null) {
				StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.OUT_GAME_BBS, mAdvertInfo.getAdId());
			}
			cancleOutGame();
		} else if (v.getId() == btn_outGame.getId()) {
			// Before exiting, the advert id and the current time in milliseconds are stored
			// through DataControl when an advert was shown.
			if (mAdvertInfo != null) {
				DataControl.getInstance(getApplicationContext()).setOutGameAdId(mAdvertInfo.getAdId());
				DataControl.getInstance(getApplicationContext()).setOutGameTime(System.currentTimeMillis());
			}
			isSwitchAccount = false;
			outgame();
		}
	}

	@Override
	protected int getOrientation() {
		// A portrait-only host keeps this page in portrait; any other manifest orientation lets
		// the sensor rotate it.
		if (getMainActivityProxy().getManifestOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	}

	/**
	 * Copies the recommended app into a download request, registers this page as an observer, then
	 * installs the existing APK when downState is 5 and its file exists, or starts a download in
	 * every other case.
	 */
	public void startDownApp(RecommendAppInfo info) {
		if(info != null){
			AnzhiAppInfo appInfo = new AnzhiAppInfo();
			appInfo.setAid(info.getAppId());
			appInfo.setGameIcon(info.getIconUrl());
			appInfo.setAppVersionCode(info.getAppVersionCode());
			appInfo.setAppSize(Long.valueOf(info.getAppSize()));
			appInfo.setAppName(info.getAppName());
			appInfo.setGameDownloadUrl(info.getDownUrl());
			appInfo.setPackageName(info.getAppPage());
			appInfo.setAnalysisPath("10000003");

			// The observer is removed in onPageDestory.
			AnzhiDownloadManager.getInstance(getActivity()).registerDownloadObserver(this);

			if (downState != null && downState == 5 &&
					FileUtils.exists(AnzhiDownloadManager.getInstance(getActivity()).getDownloadInfo(info.getAppId()).getApkPath())) {
				// 如果已经下载完成，则安装游戏
				AnzhiDownloadManager.getInstance(getActivity()).installDownloaded(appInfo.getAid(), false);
			} else {
				// 如果未下载完成，则开始下载游戏
				startDownload(appInfo);
			}	
		}
		
	}

	/**
	 * The download callbacks are empty, so this page only starts downloads and does not track
	 * their progress.
	 */
	@Override
	public void onDownloadCreated(AnzhiDownloadInfo info) {

	}

	@Override
	public void onDownloadStateChanged(AnzhiDownloadInfo info, int newState) {

	}

	@Override
	public void onDownloadProgressed(AnzhiDownloadInfo info, long downloadedBytes, long appSize) {

	}

	@Override
	public void onDownloadDeleted(AnzhiDownloadInfo info) {

	}


	@Override
	public boolean closeIv() {
		callBack(5, null);
		return super.closeIv();
	}

	@Override
	protected boolean onBackKeyPress() {
		callBack(5, null);
		return super.onBackKeyPress();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bl;
		// Key code 4 is KeyEvent.KEYCODE_BACK; it exits the game directly unless
		// MainActivityProxy.isFirst is set, which passes the key to the default handling.
		if ((keyCode == 4) && (!MainActivityProxy.isFirst)) {
			outgame();
			bl = true;
		} else {
			bl = super.onKeyUp(keyCode, event);
		}
		return bl;
	}

	@Override
	public void onPageDestory() {
		// isFirst is reset here, and the observer registered in startDownApp is removed before the
		// base class destroys the page.
		MainActivityProxy.isFirst = true;

		AnzhiDownloadManager.getInstance(getActivity()).unregisterDownloadObserver(this);

		super.onPageDestory();
	}
	@Override
	protected Drawable getContentViewBackground() {
		return getDrawable(R.drawable.bg);
	}

}
