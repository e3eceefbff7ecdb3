/*
 * Shows a strategy web page whose URL comes from the launching intent and, when the intent also
 * carries app info, adds a bottom bar with the game's icon, name, size, star rating and a download
 * button. onPageCreate reads both extras before the base class runs, and createButtomView builds
 * the bar only when app info is present, registering the page as a download observer at that
 * point. refreshDownBtn derives the button label from the install state and the download manager's
 * state code, and onClick drives the matching action for each state. Download callbacks for this
 * game post a label refresh, and onPageDestory unregisters the observer.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.widget.StarProgress;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.util.AppManager;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

public class WebStrategyDetailPage extends BaseWebViewPage implements AnzhiDownloadManager.DownloadObserver {
    /**
     * Intent extra key for the web address that getURL hands to the base page.
     */
    public static final String CONTENT_URL = "content_url";
    /**
     * Intent extra key for the parcelable app info; without it the page shows only the web
     * content.
     */
    public static final String GAMEINFO = "gameinfo";
    private String contentUrl;
    /**
     * Set once in onPageCreate. When it is null, no bottom bar is built and setBottomHeight does
     * nothing.
     */
    private AnzhiAppInfo gameInfo;
    private TextView mTvGamename;
    private TextView mTvDownSize;
    private Button mBtnDown;
    private StarProgress mRatebar;
    private LinearLayout mLayRating;

    @Override
    public void initIntent(Intent intent) {
    }

    private ImageView gameIcon;

    @Override
    public Object getJsCallJavaInterface() {

        return null;
    }

    /**
     * Returns null when there is no app info, so no bar is shown. Otherwise it inflates the bar
     * and finds its children by tag. It fills them from gameInfo and registers for download events
     * before the first refreshDownBtn, so any change after that point reaches the label. The async
     * icon load starts last, once gameIcon is set.
     */
    @Override
    protected View createButtomView() {
        View v = null;
        if(gameInfo == null)
            return null;
        v = inflate(R.layout.buttom_gameinfo);
        // Kept so onClick can tell a click on the whole bar apart from a click on the download
        // button.
        buttomView = v;
        v.setBackgroundDrawable(getDrawable(R.drawable.bg2));
        gameIcon = (ImageView) v.findViewWithTag("azplg_gameinfo_iv_name");
        // Placeholder icon that stays in place until setGameIcon delivers the real drawable.
        gameIcon.setImageDrawable(getDrawable(R.drawable.ic_app_default));
        mTvGamename = (TextView) v.findViewWithTag("azplg_gameinfo_tv_name");
        mTvGamename.setText(gameInfo.getAppName());

        mTvDownSize = (TextView) v.findViewWithTag("azplg_gameinfo_tv_downsize");
        mTvDownSize.setText(SysUtils.formatFileSize(gameInfo.getAppSize()));


        mBtnDown = (Button) v.findViewWithTag("azplg_gameinfo_btn_down");
        mBtnDown.setOnClickListener(this);
        // Paired with the unregister call in onPageDestory. Pages without app info never reach
        // this line, so they never register.
        AnzhiDownloadManager.getInstance(getActivity()).registerDownloadObserver(this);
        refreshDownBtn();

        mLayRating = (LinearLayout) v.findViewWithTag("azplg_gameinfo_ll_rating");
        // The rating view is built in code. Clearing the container first keeps a repeated build
        // from stacking two star bars.
        mRatebar = new StarProgress(this);
        mRatebar.setProgress(gameInfo.getAppStars());
        mLayRating.removeAllViews();
        mLayRating.addView(mRatebar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        DrawableUtil.setBtn_Green(mBtnDown, this);


        setGameIcon();

        // Makes the whole bar clickable; onClick matches its id against buttomView to open the app
        // detail page.
        v.setOnClickListener(this);

        return v;
    }

    /**
     * Passes a bottom height of 85 to the page's setBottomHeight JavaScript function, but only
     * when the bar exists.
     */
    @Override
    public void setBottomHeight() {
        if(gameInfo!=null) {
            invokeJSMethod("setBottomHeight", 85);
        }
    }

    /**
     * Does nothing until the bar has been built, because mBtnDown is still null. An installed app
     * takes precedence over any download record and shows "打开". A null state means no download
     * exists, so the label is "下载". A state code outside 1 to 5 leaves the current label
     * unchanged.
     */
    private void refreshDownBtn() {
        if(mBtnDown!=null) {
            if (AppManager.getInstance(getApplicationContext()).isInstalled(gameInfo.getPackageName())) {
                mBtnDown.setText("打开");
            } else {
                Integer state = AnzhiDownloadManager.getInstance(getActivity()).getDownloadState(gameInfo.getAid());
                if (state == null) {
                    mBtnDown.setText("下载");
                } else {
                    // 1 downloading, 2 waiting, 3 paused, 4 failed, 5 downloaded
                    switch (state) {
                        case 1:
                            float progress = AnzhiDownloadManager.getInstance(getActivity()).getDownloadProgress(gameInfo.getAid());
                            // Progress is a fraction that is truncated, not rounded. For example,
                            // 0.374 gives (int) 37.4 = 37, so the label reads "37%".
                            mBtnDown.setText(new StringBuilder().append((int) (progress * 100)).append("%").toString());
                            break;
                        case 2:
                            mBtnDown.setText("等待中");
                            break;
                        case 3:
                            mBtnDown.setText("继续");
                            break;
                        case 5:
                            mBtnDown.setText("安装");
                            break;
                        case 4:
                            mBtnDown.setText("重试");
                            break;
                    }
                }
            }
        }
    }

    /**
     * A drawable loaded in the background is handed over through sendMessage(UPDATE_UI) and
     * applied in onHandleMessage. A memory-cache hit is applied directly. Both paths compare the
     * returned URL with the game's icon URL and ignore a mismatch.
     */
    private void setGameIcon() {
        AsyncImageLoader.getInstance(getActivity()).loadDrawable(
                gameInfo.getGameIcon(), new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void onLoadedFromBackground(Drawable d, String url) {
                        if (url.equals(gameInfo.getGameIcon()))
                            sendMessage(UPDATE_UI, d);
                    }

                    @Override
                    public void onLoadedFromMemCache(Drawable d, String url) {
                        if (url.equals(gameInfo.getGameIcon())) {
                            gameIcon.setImageDrawable(d);

                        }
                    }
                });

    }

    private View buttomView;

    /**
     * Message code that carries a background-loaded icon drawable to onHandleMessage.
     */
    private static final int UPDATE_UI = 1;

    @Override
    public void onHandleMessage(Message msg) {
        // The base class handles the message first. Only UPDATE_UI is consumed here, and a null
        // drawable leaves the placeholder icon in place.
        super.onHandleMessage(msg);
        switch (msg.what) {
            case UPDATE_UI:
                Drawable d = (Drawable) msg.obj;
                if (d != null) {
                    gameIcon.setImageDrawable(d);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public String getTitle() {
        return "游戏攻略";
    }

    @Override
    public String getJsInterfaceName() {
        return null;
    }


    @Override
    public String getURL() {
        return contentUrl;
    }

    @Override
    public void onPageCreate(Intent bundle) {
        // Both extras are read before super.onPageCreate, so contentUrl and gameInfo are set
        // before any base-class setup runs.
        contentUrl = bundle.getStringExtra(CONTENT_URL);
        gameInfo = bundle.getParcelableExtra(GAMEINFO);
        if (gameInfo != null) {
            // Tags the app info with a fixed analysis path. That info object is then passed to
            // startDownload and to AppDetailPage.
            gameInfo.setAnalysisPath("10000005");
        }
        super.onPageCreate(bundle);
    }

    @Override
    public void onPageNewIntent(Intent bundle) {

        super.onPageNewIntent(bundle);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A click on the bar itself opens the app detail page, passing the app info and data type
        // 2.
        if (gameInfo != null && v.getId() == buttomView.getId()) {
            Intent bundle = new Intent();
            bundle.putExtra("EXTRA_APPINFO", gameInfo);
            bundle.putExtra("EXTRA_DATA_TYPE", 2);
            startPage(AppDetailPage.class, bundle);
        }
        switch (v.getId()) {
            // Actions follow the same states as refreshDownBtn. An installed app is launched, and
            // a missing record starts a download. Downloading or waiting is paused, with "继续"
            // shown at once. Paused or failed calls startDownload again, and a finished download
            // is installed. Later state callbacks overwrite the label through refreshDownBtn.
            case R.id.btn_down:
                if (AppManager.getInstance(getApplicationContext()).isInstalled(gameInfo.getPackageName())) {
                    startActivityForBackupLauncher(gameInfo.getPackageName());
                } else {
                    Integer state = AnzhiDownloadManager.getInstance(getActivity()).getDownloadState(gameInfo.getAid());
                    if (state == null) {
                        startDownload(gameInfo);
                    } else {
                        switch (state) {
                            case 1:
                                AnzhiDownloadManager.getInstance(getActivity()).pauseDownload(gameInfo.getAid());
                                mBtnDown.setText("继续");
                                break;
                            case 2:
                                AnzhiDownloadManager.getInstance(getActivity()).pauseDownload(gameInfo.getAid());
                                mBtnDown.setText("继续");
                                break;
                            case 3:
                                startDownload(gameInfo);
                                break;
                            case 5:
                                AnzhiDownloadManager.getInstance(getActivity()).installDownloaded(gameInfo.getAid(), false);
                                break;
                            case 4:
                                startDownload(gameInfo);
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Every download callback compares the event's aid with this game's aid and drops events for
     * other apps. A match posts refreshDownBtn instead of updating the button inline.
     */
    @Override
    public void onDownloadCreated(AnzhiDownloadInfo info) {
        final long aid = info.getAid();
        if (aid == gameInfo.getAid()) {
            post(new Runnable() {

                @Override
                public void run() {
                    refreshDownBtn();
                }
            });
        }
    }

    @Override
    public void onDownloadStateChanged(AnzhiDownloadInfo info, final int state) {
        final long aid = info.getAid();
        if (aid == gameInfo.getAid()) {
            post(new Runnable() {

                @Override
                public void run() {
                    refreshDownBtn();
                }
            });
        }
    }

    /**
     * Each progress event reported for this game posts one label refresh, so the percentage
     * follows the manager's reporting rate.
     */
    @Override
    public void onDownloadProgressed(AnzhiDownloadInfo info, final long downloadedBytes, final long fileSize) {
        final long aid = info.getAid();
        if (aid == gameInfo.getAid()) {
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
        long aid = info.getAid();
        if (aid == gameInfo.getAid()) {
            post(new Runnable() {

                @Override
                public void run() {
                    refreshDownBtn();
                }
            });
        }

    }

    /**
     * Recomputes the label on resume. Becoming installed has no callback here, so this is where
     * "打开" appears after an install that happened while the page was hidden.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();
        refreshDownBtn();
    }

    @Override
    public void onPageDestory() {
        super.onPageDestory();
        // Balances the registration made in createButtomView.
        AnzhiDownloadManager.getInstance(getActivity()).unregisterDownloadObserver(this);
    }

}
