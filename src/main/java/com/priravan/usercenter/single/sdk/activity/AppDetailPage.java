/*
 * Shows one app's details, fetched from a server by aid or by package name, with a single
 * progress-bar button that both shows and drives that app's download. onPageCreate reads the
 * intent extras and registers the page as a download and package observer. getContentView hands
 * loadPage and createLoadedView to a LoadingFrame, which fetches the data and then builds the
 * views. Download and package callbacks, onPageResume and createLoadedView all funnel into
 * refreshDownBtn, which maps the manager's state for appInfo's aid to a label and fill. The
 * observers are removed again in onPageDestory.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.AnzhiProgressBar;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.common.widget.MarketViewPager;
import com.priravan.common.widget.StarProgress;
import com.priravan.common.widget.ViewPageAdapter;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.market.protocol.AppDetailByIdProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.AppDetailProtocol;
import com.priravan.usercenter.single.sdk.util.AppManager;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.List;

/**
 * 应用详情界面
 */
public class AppDetailPage extends ActionBarPage implements AnzhiDownloadManager.DownloadObserver,
        AnzhiDownloadManager.PackageObserver {

    /**
     * Message code handled in onHandleMessage, where msg.obj must be a Drawable that replaces the
     * app icon.
     */
    private static final int UPDATE_UI = 1;
    /**
     * View id given to the progress bar so that onClick can recognise taps on it.
     */
    private static final int ID_PROGRESSBAR = 1;
    /**
     * Thumbnail height divided by width: a 100 px wide tile gets int(100 * 1.67) = 167 px of
     * height.
     */
    private static final float SCREEN_THUMBNAILS_RATE = 1.67f;
    /**
     * Intent key for the auto flag. A value equal to AUTO_DOWN_AND_INSTALL runs the automatic
     * install or download branch in createLoadedView; when the key is absent, 0 is used and
     * nothing runs.
     */
    public static final String EXTRA_AUTO_DOWN_INSTALL = "EXTRA_DOWN_INSTALL";
    public static final String EXTRA_APPINFO = "EXTRA_APPINFO";
    public static final String EXTRA_DATA_TYPE = "EXTRA_DATA_TYPE";
    /**
     * Values for EXTRA_DATA_TYPE that choose how loadPage queries the server. A missing extra
     * falls back to TYPE_ID_REQUEST.
     */
    public static final int TYPE_ID_REQUEST = 1;
    public static final int TYPE_PACKAGE_REQUEST = 2;
    public static final int AUTO_DOWN_AND_INSTALL = 1;

    private ImageView mIVappIcon;
    private TextView mTVappName;
    private LinearLayout mLayRating;
    private StarProgress mRatebar;
    private TextView mTVappSize;
    private TextView mTVversion;
    private TextView mTVupdateDate;
    private TextView mTVappDesc;
    private TextView mTVrunLanguage;

    private TextView mTVrunSystem;

    private HorizontalScrollView mScreenThumbLayout;
    private LinearLayout mLayButtom;
    private LinearLayout mScreenThumbView;
    private AnzhiProgressBar mProgressBar;
    private AsyncImageLoader asyncImageLoader;

    private RelativeLayout mScreenLayout;
    private ViewPageAdapter viewAdapter;
    private MarketViewPager viewPager;

    private LinearLayout indictorView;
    private List<ImageView> indictors;
    private List<View> screenIcons;
    private List<String> screens;
    private List<String> thumbScreens;
    private int lastPosition = -1;
    private Dialog dialog;
    private int mAutoDownFlg;
    /**
     * Starts as the parcel from the intent and is replaced by the server's copy in loadPage. Every
     * aid and package comparison in the callbacks reads the current object.
     */
    private AnzhiAppInfo appInfo;
    private String packageName;
    private int mRequestType;

    @Override
    public void onPageCreate(Intent bundle) {
        // The intent must carry EXTRA_APPINFO, because the next line dereferences the parcel
        // without a null check.
        appInfo = (AnzhiAppInfo) bundle.getParcelableExtra(EXTRA_APPINFO);
        // The package name is kept because loadPage replaces appInfo with the fetched object and
        // then writes this name back onto it when the intent had one (an aid alone keeps the
        // fetched package). Install checks and package callbacks match on it.
        packageName = appInfo.getPackageName();
        mRequestType = bundle.getIntExtra(EXTRA_DATA_TYPE, TYPE_ID_REQUEST);
        mAutoDownFlg = bundle.getIntExtra(EXTRA_AUTO_DOWN_INSTALL, 0);
        // Callbacks can arrive before createLoadedView has built the button. refreshDownBtn
        // tolerates this by checking mProgressBar for null.
        AnzhiDownloadManager.getInstance(getActivity()).registerDownloadObserver(this);
        AnzhiDownloadManager.getInstance(getActivity()).registerPackageObserver(this);
        super.onPageCreate(bundle);
    }

    /**
     * Runs as the LoadingFrame's load step. It returns true only when the request for the chosen
     * type answers 200; any other code, or a request type other than 1 or 2, returns false. A
     * failed ID request does not fall back to a package lookup.
     */
    protected boolean loadPage() {
        if (mRequestType == TYPE_ID_REQUEST) {
            // Queries by aid. The two branches differ only in the protocol class and the key they
            // send.
            AppDetailProtocol protocol = new AppDetailByIdProtocol(getMainActivityProxy(), appInfo.getAid());
            int errorCode = protocol.request();
            if (errorCode == 200) {
                appInfo = protocol.getData();
                // A non-empty package name from the intent overrides whatever the server returned.
                if (!TextUtils.isEmpty(packageName)) {
                    appInfo.setPackageName(packageName);
                }
                return true;
            }
        }
        if (mRequestType == TYPE_PACKAGE_REQUEST) {
            AppDetailProtocol protocol = new AppDetailProtocol(getMainActivityProxy(), appInfo.getPackageName());
            int errorCode = protocol.request();
            if (errorCode == 200) {
                appInfo = protocol.getData();
                if (!TextUtils.isEmpty(packageName)) {
                    appInfo.setPackageName(packageName);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public View getContentView() {

        // The frame calls load, then createLoadedView when loading succeeds, and consults
        // hasContent. Each of these is delegated back to this page.
        LoadingFrame mViewFrame = new LoadingFrame(getMainActivityProxy()) {
            @Override
            public boolean load(View contentView) {
                return AppDetailPage.this.loadPage();
            }

            @Override
            public View createLoadedView() {
                return AppDetailPage.this.createLoadedView();
            }

            @Override
            public boolean hasContent() {
                return AppDetailPage.this.hasContent();
            }
        };
        // show() starts the load-then-build cycle on the frame, which is the view returned to the
        // host.
        mViewFrame.show();

        return mViewFrame;
    }

    /**
     * Views are looked up by tag rather than by id, so the tags in R.layout.appdetail_info must
     * match these strings exactly.
     */
    protected View createLoadedView() {
        View appinfoView = inflate(R.layout.appdetail_info);
        mIVappIcon = (ImageView) appinfoView.findViewWithTag("azplg_appdetail_info_iv_gameicon");
        // A default icon is shown until setGameIcon's asynchronous load delivers the real one.
        mIVappIcon.setImageDrawable(getDrawable(R.drawable.ic_app_default));
        setGameIcon();
        mTVappName = (TextView) appinfoView.findViewWithTag("azplg_appdetail_info_tv_name");
        mTVappName.setText(appInfo.getAppName());

        mLayRating = (LinearLayout) appinfoView.findViewWithTag("azplg_appdetail_info_ll_rating");
        mRatebar = new StarProgress(this);
        mRatebar.setProgress(appInfo.getAppStars());
        mLayRating.removeAllViews();
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the star bar is as wide as its content
        // and fills the row's height.
        mLayRating.addView(mRatebar, new RelativeLayout.LayoutParams(-2, -1));


        mTVappSize = (TextView) appinfoView.findViewWithTag("azplg_appdetail_info_tv_downsize");
        mTVversion = (TextView) appinfoView.findViewWithTag("azplg_appdetail_info_tv_version");
        mTVupdateDate = (TextView) appinfoView.findViewWithTag("azplg_appdetail_info_tv_pubdate");
        mTVrunSystem = (TextView) appinfoView.findViewWithTag("azplg_appdetail_info_tv_system");
        mTVrunLanguage = (TextView) appinfoView.findViewWithTag("azplg_appdetail_info_tv_language");
        mTVappDesc = (TextView) appinfoView.findViewWithTag("azplg_appdetail_info_tv_appdesc");
        mScreenThumbLayout = (HorizontalScrollView) appinfoView
                .findViewWithTag("azplg_appdetail_info_relative_screen");
        mScreenThumbLayout.setHorizontalScrollBarEnabled(false);
        mScreenThumbView = new LinearLayout(getActivity());
        mScreenThumbView.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // A horizontal row is placed inside the scroll view so that the thumbnails can scroll
        // sideways. initScreenShots fills it.
        mScreenThumbLayout.addView(mScreenThumbView, rl);


        // Must run after mScreenThumbView exists; before that, initScreenShots adds nothing.
        initScreenShots();
        mTVappSize.setText(SysUtils.formatFileSize(appInfo.getAppSize()));
        mTVversion.setText("版本：" + appInfo.getAppVersionName());
        mTVupdateDate.setText("时间：" + appInfo.getAppUpdateTime());
        mTVrunSystem.setText(appInfo.getmRunSystem());
        mTVrunLanguage.setText("语言：" + appInfo.getRunLanguage());
        mTVappDesc.setText(appInfo.getGameDesc());

        // set progress
        mProgressBar = new AnzhiProgressBar(this);

        mLayButtom = (LinearLayout) appinfoView.findViewWithTag("azplg_appdetail_info_ll_buttom");
        mLayButtom.removeAllViews();
        mProgressBar.setBackgroundDrawable(getDrawable(R.drawable.bg_intro_progress));
        mProgressBar.setProgressDrawable(getDrawable(R.drawable.bg_btn_blue));
        mProgressBar.setMinProgressWidth(dip2px(9.0F));
        mProgressBar.setProgressTextSize(dip2px(14.0F));
        mProgressBar.setProgressTextColor(0xFF1EBAFF);
        mProgressBar.setMax(100);
        mProgressBar.setCenterText("下载");
        mProgressBar.setId(ID_PROGRESSBAR);
        mProgressBar.setProgressTextVisible(true);
        mProgressBar.setOnClickListener(this);
        // -1 is MATCH_PARENT, so the button spans the bottom row at a height of 35 dp.
        mLayButtom.addView(mProgressBar, new LinearLayout.LayoutParams(-1, dip2px(35.0F)));

        // Replaces the initial "下载" label with the label for the current download state.
        refreshDownBtn();


        // Worked cases: state 5 installs; state 3 or 4 restarts the download; no record and not
        // installed downloads. With installed versionCode 10, a server code of 12 downloads even
        // when a record exists, and with no record a server code of 12 on an installed 12 shows
        // the toast. An installed 13 does nothing.
        if (mAutoDownFlg == AUTO_DOWN_AND_INSTALL) {
            PackageInfo pInfo = null;
            try {
                // getPackageInfo throws when the package is not installed, so pInfo stays null and
                // the version checks below treat the app as absent.
                pInfo = getActivity().getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                LogUtils.e(e);
            }
            final Integer downloadState = AnzhiDownloadManager.getInstance(getActivity()).getDownloadState(appInfo.getAid());
            // The null check comes first because comparing the Integer with 5 unboxes it.
            if (downloadState != null && downloadState == 5) {
                AnzhiDownloadManager.getInstance(getActivity()).installDownloaded(appInfo.getAid(), false);
            } else if (downloadState != null && (downloadState == 3 || downloadState == 4)) {
                startDownload(appInfo);
            } else if (((downloadState == null) && pInfo == null) || (pInfo != null && pInfo.versionCode < appInfo.getAppVersionCode())) {
                startDownload(appInfo);
            } else if (downloadState == null && pInfo != null && pInfo.versionCode == appInfo.getAppVersionCode()) {
                showToastSafe("您已安装此版本" + appInfo.getAppName() + "，无需下载", 0);
            }
        }
        setActionBarTitle(appInfo.getAppName());
        return appinfoView;
    }

    /**
     * Sets the button from the manager's state for this aid and does nothing until
     * createLoadedView has built the bar. With no record, the label depends on whether the package
     * is installed. For states 1 to 5 each case chooses a fill and label, and any other state
     * leaves the bar unchanged.
     */
    private void refreshDownBtn() {
        if (mProgressBar != null) {
            Integer downState = AnzhiDownloadManager.getInstance(getActivity()).getDownloadState(appInfo.getAid());
            if (downState == null) {
                if (AppManager.getInstance(getApplicationContext()).isInstalled(appInfo.getPackageName())) {
                    mProgressBar.setProgress(100, false);
                    mProgressBar.setCenterText("打开");
                } else {
                    mProgressBar.setProgress(100, false);
                    mProgressBar.setCenterText("下载");
                }
            } else switch (downState) {
                case 1:
                    // The progress value is used as a fraction of 1: 0.456 becomes (int) 45.6 =
                    // 45, shown as "45%" with the bar at 45 of 100.
                    float progress2 = AnzhiDownloadManager.getInstance(getActivity())
                            .getDownloadProgress(appInfo.getAid());
                    mProgressBar.setCenterText((int) (progress2 * 100) + "%");
                    mProgressBar.setProgress((int) (progress2 * 100), false);
                    break;
                case 2:
                    mProgressBar.setProgress(0, false);
                    mProgressBar.setCenterText("等待中");
                    break;
                // Keeps the partial fill but offers "继续"; onClick calls startDownload for this
                // state.
                case 3:
                    float progress = AnzhiDownloadManager.getInstance(getActivity())
                            .getDownloadProgress(appInfo.getAid());
                    mProgressBar.setProgress((int) (progress * 100), false);
                    mProgressBar.setCenterText("继续");
                    break;
                case 4:
                    mProgressBar.setProgress(100, false);
                    mProgressBar.setCenterText("下载");
                    break;
                case 5:
                    mProgressBar.setProgress(100, false);
                    mProgressBar.setCenterText("安装");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Taking the smaller side gives the same width in either orientation, for example 1080 for
     * both 1080×1920 and 1920×1080. Returns 0 when the page has no activity.
     */
    public int getPortScreenWidth() {
        if (getActivity() == null) {
            return 0;
        }
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        int screenwidth = display.getWidth();
        int screenheight = display.getHeight();
        return Math.min(screenwidth, screenheight);
    }

    /**
     * Can be called again from onPageResume, so existing thumbnails are removed first to avoid
     * duplicates; before createLoadedView has built the list (the details may already be fetched)
     * there is nothing to fill. Only the thumbnail list builds views here. Full screenshots are
     * opened through ScreenShotPage.
     */
    private void initScreenShots() {
        if (mScreenThumbView != null) {
            mScreenThumbView.removeAllViews();
        }
        if (appInfo != null && mScreenThumbView != null) {
            thumbScreens = appInfo.getThumbnails();
            screens = appInfo.getScreenshots();
            if (thumbScreens != null && thumbScreens.size() > 0) {
                int count = thumbScreens.size();
                final int paddingV = dip2px(6.0F);
                // Fits three tiles across after subtracting 10 dp twice, another 20 dp and two 6
                // dp gaps. At 2 px per dp and a width of 720 px: (720 - 40 - 40 - 24) / 3 = 205 px
                // wide, and int(205 * 1.67) = 342 px high.
                final int width = (getPortScreenWidth() - dip2px(10.0F) * 2 - dip2px(20.0F) - paddingV * 2) / 3;
                final int height = (int) (width * SCREEN_THUMBNAILS_RATE);
                asyncImageLoader = AsyncImageLoader.getInstance(getActivity());
                for (int i = 0; i < count; i++) {
                    final ImageView thumbIcon = new ImageView(getActivity());
                    thumbIcon.setBackgroundDrawable(getDrawable(R.drawable.bg_subject_thumbnail));
                    thumbIcon.setImageDrawable(getDrawable(R.drawable.ic_app_default));
                    thumbIcon.setScaleType(ImageView.ScaleType.CENTER);

                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, height);
                    // The last tile gets no right margin, so gaps appear only between tiles.
                    if (i == count - 1) {
                        ll.setMargins(0, 0, 0, 0);
                    } else {
                        ll.setMargins(0, 0, paddingV, 0);
                    }
                    mScreenThumbView.addView(thumbIcon, ll);

                    final String url = thumbScreens.get(i);
                    asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

                        @Override
                        public void onLoadedFromBackground(final Drawable drawable, String imageUrl) {
                            // The callback is applied only if it belongs to this tile's URL.
                            // Results loaded in the background are posted to the page thread,
                            // while cache hits are applied at once.
                            if (imageUrl.equals(url)) {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        LogUtils.e("testuser ------->" + width + " ---> " + height);
                                        drawable.setBounds(0, 0, width, height);
                                        // The placeholder is cleared and the screenshot becomes
                                        // the background, so it fills the whole width × height
                                        // tile instead of being centred.
                                        thumbIcon.setImageDrawable(null);
                                        thumbIcon.setBackgroundDrawable(drawable);
                                    }
                                });
                            }

                        }

                        @Override
                        public void onLoadedFromMemCache(Drawable drawable, String imageUrl) {
                            if (imageUrl.equals(url)) {
                                LogUtils.e("testuser ------->" + width + " ---> " + height);
                                drawable.setBounds(0, 0, width, height);
                                thumbIcon.setImageDrawable(null);
                                thumbIcon.setBackgroundDrawable(drawable);
                            }
                        }
                    }, true);
                    // The loop index is copied to a final variable so that each click opens
                    // ScreenShotPage at its own position, with the current appInfo under
                    // "APPINFO".
                    final int index = i;
                    thumbIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent bundle = new Intent();
                            bundle.putExtra("POSITION", index);
                            bundle.putExtra("APPINFO", appInfo);
                            startPage(ScreenShotPage.class, bundle);
                        }

                    });
                }
            }
        }

    }

    /**
     * Loads the app icon at 48 dp square. Each callback compares the URL with appInfo's icon at
     * the time it fires, so a result for an icon appInfo no longer holds is dropped.
     */
    private void setGameIcon() {
        AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance(getActivity());
        asyncImageLoader.loadDrawable(appInfo.getGameIcon(), new AsyncImageLoader.ImageCallback() {

            @Override
            public void onLoadedFromBackground(final Drawable drawable, String imageUrl) {
                if (imageUrl.equals(appInfo.getGameIcon())) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            drawable.setBounds(0, 0, SysUtils.dip2px(getApplicationContext(), 48.0F),
                                    SysUtils.dip2px(getApplicationContext(), 48.0F));
                            mIVappIcon.setImageDrawable(drawable);
                        }
                    });
                }
            }

            @Override
            public void onLoadedFromMemCache(Drawable drawable, String imageUrl) {
                if (imageUrl.equals(appInfo.getGameIcon())) {
                    drawable.setBounds(0, 0, SysUtils.dip2px(getApplicationContext(), 48.0F),
                            SysUtils.dip2px(getApplicationContext(), 48.0F));
                    mIVappIcon.setImageDrawable(drawable);
                }
            }
        });

    }

    /**
     * Returns true unconditionally, so the frame never treats a successfully loaded page as empty.
     */
    protected boolean hasContent() {

        return true;
    }

    @Override
    public String getTitle() {
        // Null only if the title is requested while appInfo is still unset.
        return appInfo != null ? appInfo.getAppName() : null;
    }

    @Override
    public void onPageNewIntent(Intent intent) {

    }

    @Override
    public void onPageResume() {
        // The download or install state and the thumbnail list are rebuilt on every resume, since
        // either may have changed while the page was hidden.
        super.onPageResume();
        refreshDownBtn();
        initScreenShots();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case ID_PROGRESSBAR:
                // Reads the state again at tap time instead of trusting the label. States 1 and 2
                // pause and set "继续" straight away, 3 and 4 restart, 5 installs, and with no
                // record an installed app is launched or else downloaded.
                Integer downState = AnzhiDownloadManager.getInstance(getActivity()).getDownloadState(appInfo.getAid());
                if (downState == null) {
                    if (AppManager.getInstance(getApplicationContext()).isInstalled(appInfo.getPackageName())) {
                        startActivityForBackupLauncher(appInfo.getPackageName());
                    } else {
                        startDownload(appInfo);
                    }
                } else switch (downState) {
                    case 1:
                        AnzhiDownloadManager.getInstance(getActivity()).pauseDownload(appInfo.getAid());
                        mProgressBar.setCenterText("继续");
                        break;
                    case 2:
                        AnzhiDownloadManager.getInstance(getActivity()).pauseDownload(appInfo.getAid());
                        mProgressBar.setCenterText("继续");
                        break;
                    case 3:
                        startDownload(appInfo);
                        break;
                    case 4:
                        startDownload(appInfo);
                        break;
                    case 5:
                        AnzhiDownloadManager.getInstance(getActivity()).installDownloaded(appInfo.getAid(), false);
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case UPDATE_UI:
                Drawable d = (Drawable) msg.obj;
                if (d != null) {
                    mIVappIcon.setImageDrawable(d);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDownloadCreated(AnzhiDownloadInfo info) {
        if (info.getAid() == appInfo.getAid()) {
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
        if (info.getAid() == appInfo.getAid()) {
            post(new Runnable() {

                @Override
                public void run() {
                    refreshDownBtn();
                }
            });

        }

    }

    @Override
    public void onDownloadProgressed(AnzhiDownloadInfo info, long downloadedBytes, long appSize) {
        if (info.getAid() == appInfo.getAid()) {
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
        if (info.getAid() == appInfo.getAid()) {
            post(new Runnable() {

                @Override
                public void run() {
                    refreshDownBtn();
                }
            });

        }

    }

    @Override
    public void onPageDestory() {
        super.onPageDestory();
        AnzhiDownloadManager.getInstance(getApplicationContext()).unregisterDownloadObserver(this);
        AnzhiDownloadManager.getInstance(getApplicationContext()).unregisterPackageObserver(this);
    }

    @Override
    public void onPackageAdd(PackageInfo info, boolean isReplace) {

        // A null PackageInfo is treated as a match and also refreshes the button.
        if (info == null || info.packageName.equals(appInfo.getPackageName())) {
            post(new Runnable() {

                @Override
                public void run() {
                    refreshDownBtn();
                }
            });

        }
    }

    @Override
    public void onPackageRemoved(String packageName, boolean isReplacing) {
        // The parameter shadows the packageName field, so the comparison goes through appInfo's
        // package name. A null name also refreshes.
        if (packageName == null || packageName.equals(appInfo.getPackageName())) {
            post(new Runnable() {

                @Override
                public void run() {
                    refreshDownBtn();
                }
            });

        }
    }

}
