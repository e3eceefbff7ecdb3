/*
 * Shows a one-line notice banner as a full-width overlay in the game activity's window, and opens
 * the matching page when it is tapped. The constructor builds the overlay hidden. getContent fills
 * the fields from a server reply and then, on the UI thread, shows the summary text. onClick uses
 * titleType to pick which AgencyActivity page to launch, and it and the close icon both report the
 * read through subRead. The class registers as a game-exit observer, so the overlay is removed
 * from the window when the game exits.
 */
package com.priravan.usercenter.single.sdk.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.activity.LoadUrlWebPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.H5GameInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.GetnoticeContentAfterSign;
import com.priravan.usercenter.single.sdk.javaprotocol.SubReadNotice;
import com.priravan.usercenter.single.sdk.util.CRequest;
import com.priravan.usercenter.single.sdk.util.FlagUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import org.json.JSONObject;

/**
 * 公告文字链浮层
 * 
 */
public class TextLink implements View.OnClickListener, MainActivityProxy.OnGameExitObserver {
	private TextView mTextView;// 文字
	private ImageView mImageView;// 关闭按钮
	private String url;
	private long textID;
	private long actionId;
	private String textContent;
	private MainActivityProxy pFrame;
	private Activity mGameActivity;
	private View rootView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mTextlinkParams;
	private String title;
	/**
	 * onClick sends 3 to the H5 branch and 1 to the web-page branch; every other value, 2
	 * included, goes to the action-page branch.
	 */
	private int titleType;// 0为正常类型 1为网页内容 3为h5页面

	/**
	 * Taken from the "flag" query parameter of h5url; onClick tests one bit of it to choose the
	 * screen orientation.
	 */
	private int h5flag;
	private String h5url;
	protected static final String TAG = "Textlink";
	/**
	 * getContent sets this to true even when the summary is empty; nothing in this class sets it
	 * back to false.
	 */
	public static boolean isShow = false;

	public static void setShowState(boolean b) {
		isShow = b;
	}

	public static boolean isShowState() {
		return isShow;
	}

	/**
	 * Registering before initTextLink means onGameExit can remove the overlay whenever it was
	 * added.
	 */
	public TextLink(MainActivityProxy pFrame, Activity mGameActivity) {
		this.pFrame = pFrame;
		this.mGameActivity = mGameActivity;
		pFrame.registerGameExitObserver(this);
		initTextLink();
	}

	@SuppressLint("InlinedApi")
	public void initTextLink() {
		try {
			// 初始化变量
			mTextlinkParams = new WindowManager.LayoutParams();
			mWindowManager = mGameActivity.getWindowManager();
			// 设置类型
			mTextlinkParams.type = 1000;
			mTextlinkParams.format = 1;
			mTextlinkParams.flags = 8;
			mTextlinkParams.gravity = Gravity.LEFT | Gravity.TOP;
			mTextlinkParams.x = 0;
			mTextlinkParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			mTextlinkParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			// 加载view
			rootView = inflate(R.layout.textlink);
			rootView.setBackgroundDrawable(getDrawable(R.drawable.anzhi_textlink));

			mWindowManager.addView(rootView, mTextlinkParams);
			// The child views are found by tag, so the layout must set these exact tag strings.
			mTextView = (TextView) rootView
					.findViewWithTag("azplg_textlink_textlink_text");
			mImageView = (ImageView) rootView
					.findViewWithTag("azplg_textlink_close_textlink");

			// 设置事件
			mTextView.setOnClickListener(this);
			mImageView.setOnClickListener(this);

			// 设置图标
			mImageView.setImageDrawable(getDrawable(R.drawable.anzhi_clear_account));
			// The overlay stays in the window but hidden until getContent receives a non-empty
			// summary.
			rootView.setVisibility(View.GONE);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	// 获取内容
	public void getContent(long tid) {
		GetnoticeContentAfterSign getNoticeContent = new GetnoticeContentAfterSign(
				pFrame, tid);
		int status = getNoticeContent.request();
		if (status == 200) {
			JSONObject json = getNoticeContent.getData();
			if (json == null) {
				return;
			}
			url = json.optString("url");
			textContent = json.optString("summary");
			textID = json
					.optLong("id");
			title = json
					.optString("title");
			titleType = json.optInt("contentType");
			actionId = json.optLong("activityId");
			// ext1 holds a nested JSON string. If it fails to parse, h5url and h5flag keep their
			// previous values and the error is only printed.
			String h5json = json.optString("ext1");
			if (!TextUtils.isEmpty(h5json)) {
				try {
					JSONObject jo = new JSONObject(h5json);
					h5url = jo.optString("h5CallBackUrl");
					h5flag = SysUtils.stringToint(CRequest.URLRequest(h5url).get("flag"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (mGameActivity != null && !mGameActivity.isFinishing()) {
			mGameActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setShowState(true);
					// An empty summary leaves the overlay hidden and skips the show statistic.
					if (!TextUtils.isEmpty(textContent)) {
						// 设置内容
						if (mTextView != null) {
							mTextView.setText(textContent);
						}
						if (rootView != null) {
							rootView.setVisibility(View.VISIBLE);
						}
						// 统计展示
						StatisticsManager
								.subStatisticsInfo(pFrame,
										StatisticsManager.TEXT_LINK_SHOW,
										textID);
					}
				}
			});
		}
	}

	// 加载layout(插件自己的资源文件ID)
	private View inflate(int id) {
		// Returns null when either owner is missing; the view is inflated without a parent because
		// it is added straight to the WindowManager.
		if (pFrame == null || mGameActivity == null) {
			return null;
		}
		View v = mGameActivity.getLayoutInflater().inflate(
				pFrame.getResources().getLayout(id), null);

		return v;
	}

	// 隐藏
	public void hideTextLink() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}

	// 拿去drawable(插件自己的资源文件ID)
	public Drawable getDrawable(int id) {
		// Returns null when pFrame has no resources; the callers in initTextLink pass that null
		// straight to the views.
		if (pFrame.getResources() == null) {
			return null;
		}
		return pFrame.getResources().getDrawable(id);
	}

	// 清除view
	public void removeView() {
		// Clearing both fields makes a second call do nothing, and hideTextLink then has no view
		// to hide.
		try {
			if (mWindowManager != null && rootView != null) {
				mWindowManager.removeView(rootView);
				mWindowManager = null;
				rootView = null;
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mTextView.getId()) {
			Intent intent = new Intent();
			StatisticsManager.subStatisticsInfo(pFrame,
					StatisticsManager.TEXT_LINK_CLIK, textID);
			if (titleType == 3) {// 进入h5页面
				H5GameInfo h5GameInfo = new H5GameInfo();
				h5GameInfo.setGameUrl(h5url);
				h5GameInfo.setOpenType(1);
				h5GameInfo.setFromPath(100003);
				// The orientation sent in the intent is 1 when getBooleanflag returns 1, and 0
				// otherwise.
				int is = FlagUtil.getBooleanflag(h5flag, 3, 0);
				if (is == 1) {
					h5GameInfo.setScreenOrientation(1);
				}else{
					h5GameInfo.setScreenOrientation(0);
				}
				intent.putExtra("H5_URL", h5url);
				intent.putExtra("H5_FROMTYPE", 1);
				intent.putExtra("H5_PATH", 100003);
				intent.putExtra("H5_SCREENORIENTATION", h5GameInfo.getScreenOrientation());
				intent.setClassName(mGameActivity.getPackageName(),
						"com.priravan.sdk.middle.single.manage.AgencyActivity");
				intent.putExtra("EXTRA_SWITCH_ACTIVITY",
						"H5_WEB_GAME_PAGE");
				intent.putExtra("EXTRA_SWITCH", true);
				rootView.setVisibility(View.GONE);
				subRead(0);
				
				mGameActivity.startActivity(intent);
			} else if (titleType == 1) {
				// 放置http请求的链接
				String pram = "appkey="
						+ DataControl.getInstance(
								mGameActivity.getApplicationContext())
								.getAppKey()
						+ "&sid="
						+ (Uri.encode(Uri.encode(DataControl.getInstance(
								mGameActivity.getApplicationContext())
								.getUserInfo().getSid())));
				String loadUrl = "";
				if (url.contains("?")) {
					loadUrl = url + "" + "&" + pram;
				} else {
					loadUrl = url + "" + "?" + pram;
				}

				intent.putExtra(LoadUrlWebPage.LOAD_URL, loadUrl);
				intent.putExtra(LoadUrlWebPage.WEB_TITLE, title);
				intent.putExtra(LoadUrlWebPage.ORIENTATION, 2);
				intent.setClassName(mGameActivity.getPackageName(),
						"com.priravan.sdk.middle.single.manage.AgencyActivity");
				intent.putExtra("EXTRA_SWITCH_ACTIVITY",
						"NOTICE_DEAIL");
				intent.putExtra("EXTRA_SWITCH", true);
				mGameActivity.startActivity(intent);
				rootView.setVisibility(View.GONE);
				subRead(0);
			} else {
				intent.putExtra("SOURCE_TYPE",
						0);
				intent.putExtra("EXTRA_GET_AC_BEFORE_LOAD", true);
				intent.putExtra("EXTRA_URL", url);
				intent.putExtra("EXTRA_TITLE", title);
				intent.putExtra("EXTRA_AID", actionId);
				intent.setClassName(mGameActivity.getPackageName(),
						"com.priravan.sdk.middle.single.manage.AgencyActivity");
				intent.putExtra("EXTRA_SWITCH_ACTIVITY",
						"ACTION_ACTION");
				intent.putExtra("EXTRA_SWITCH", true);
				mGameActivity.startActivity(intent);
				rootView.setVisibility(View.GONE);
				subRead(0);
			}
		} else if (v.getId() == mImageView.getId()) {
			// The close icon sends 1 where the text branches send 0, so the server can tell a
			// dismissal from an open.
			rootView.setVisibility(View.GONE);
			subRead(1);
		}
	}

	private void subRead(final int i) {
		// The read report goes to CommonTaskExecutor instead of running inside the click handler.
		final SubReadNotice sub = new SubReadNotice(pFrame, textID, i);
		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				sub.request();
			}
		});
	}

	/**
	 * 根据手机分辨率从DP转成PX(像素)
	 * 
	 * @param dpValue
	 * @return
	 */
	public int convertDIP2PX(int dpValue) {
		float scale = mGameActivity.getResources().getDisplayMetrics().density;
		// Rounds half away from zero: at density 1.5, 3dp gives 4.5 + 0.5 = 5, and -3dp gives -5.
		return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
	}

	@Override
	public void onGameExit() {
		removeView();
	}

}
