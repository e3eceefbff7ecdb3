/*
 * Shows a web page in an SDK page, and subclasses supply the URL, an optional POST body, the
 * JavaScript bridge object and its name, plus optional hooks for the bottom view, title, cache
 * mode, headers and extra redirect parameters. getContentView builds a LoadingFrame whose
 * createLoadedView inflates the layout, attaches the WebViewClient, WebChromeClient and download
 * listener, applies settings, then POSTs or GETs the URL. Links with http or https schemes stay in
 * the WebView, while other schemes are handed to Android activities. A file-upload request from
 * the page stores its callback and posts UPLOAD_IMAGE, which opens a camera-or-gallery dialog, and
 * onPageResult answers the stored callback with the chosen image URI or null.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.common.widget.SDKdialog;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.UcdownLoadManage;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * 网页特殊处理页面
 * <p/>
 * 该页面支持标题和自定义按钮
 */
public abstract class BaseWebViewPage extends ActionBarPage implements
        View.OnClickListener {

	/**
	 * Null until createLoadedView runs; invokeJSMethod checks for that, but onKeyUp, addJs and the
	 * client callbacks assume it is already set.
	 */
	protected WebView mWebView;
	protected View mRootView;

	public static final String VERSION = "version";
	public static final String CHANNEL = "channel";
	public static final String DEVICEID = "deviceid";
	public static final String TIME = "time";
	public static final String NETTYPE = "net_type";
	public static final String EXT = "ext";
	public static final String HEADER = "header";
	public static final String BODY = "body";
	public static final String MSG = "msg";
	public static final String APPVERSION = "appversion";
	public static final String APPKEY = "appkey";
	public static final String DEVICE = "device";
	public static final String OS = "OS";
	public static final String OSVERSION = "os_ver";
	public static final String SIGN = "sign";
	public static final String TEL = "tel";

	protected long mTime;
	protected static final String SDK = "sdk";
	protected static final String NET_SERVER = "net_server";
	protected static final String VERSIONCODE = "versioncode";
	protected static final String MAC = "mac";
	protected static final String IMSI = "imsi";
	protected static final String SCREEN = "screen";
	protected static final String DEVICE_TYPE = "device_type";
	protected static final String SERVERID = "serverid";

	protected ProgressBar mProgress;
	/**
	 * Reset to 0 before each loadWebView or postWebView and set to the WebView error code in
	 * onReceivedError, so subclasses can tell whether the last load failed.
	 */
	protected int mErrorCode = 0;
	private LinearLayout mButtomView;

	@Override
	public void onPageCreate(Intent paramIntent) {
		super.onPageCreate(paramIntent);
		// initIntent runs before clearCache, so a subclass's clearCache can depend on values read
		// from the intent.
		initIntent(paramIntent);
		clearCache();

	}

	public WebView getWebView() {
		return mWebView;
	}

	private boolean isLoaded = false;

	@Override
	public View getContentView() {
		// The header map is filled before the frame is shown, but it is only sent on navigations
		// routed through shouldOverrideUrlLoading when addPluginVerHeder returns true; the first
		// load never uses it.
		headers.put("Anzhi_sdk_ver", SysUtils.getVersion(getApplicationContext())+"");
		LoadingFrame layout = new LoadingFrame(getMainActivityProxy()) {

			@Override
			public boolean load(View loadingView) {
				// Runs the subclass hook before the content view is built.
				onBeforeLoadUrl();
				return true;
			}

			@Override
			public View createLoadedView() {
				// Child views are found by tag, so the layout must keep these exact tag strings.
				View usercenter = inflate(R.layout.webview_layout);
				mWebView = (WebView) usercenter.findViewWithTag("azplg_webview_layout_webView");
				// The bridge is registered before the first load, so the object exists when the
				// page's scripts first run.
				addJs(getJsInterfaceName());
				mWebView.setWebViewClient(mWebViewClient);
				mWebView.setWebChromeClient(mChromClient);
				mWebView.setDownloadListener(new MyWebViewDownLoadListener());
				mWebView.setVerticalScrollBarEnabled(false);
				mWebView.setHorizontalScrollBarEnabled(false);
				mProgress = (ProgressBar) usercenter.findViewWithTag("azplg_webview_layout_progressBar_top");
				mButtomView = (LinearLayout) usercenter.findViewWithTag("azplg_webview_layout_ll_bottom");
				// The default createButtomView returns null, which leaves the bottom container
				// empty.
				View buttomview = createButtomView();
				if (buttomview != null) {
					mButtomView.addView(buttomview);
				}
				WebSettings webSettings = mWebView.getSettings();
				settingWeb(webSettings);
				// A non-empty POST body switches the first load from GET to POST; null or an empty
				// string gives a plain loadUrl.
				String mPost = getPostData();
				if (!TextUtils.isEmpty(mPost)) {
					postWebView();
				} else {

					loadWebView();
				}

				return usercenter;
			}

		};
		layout.show();
		return layout;
	}

	protected void addJs(String jsobject) {
		// If getJsCallJavaInterface returns null, no bridge is registered.
		if (getJsCallJavaInterface() != null) {

			mWebView.addJavascriptInterface(getJsCallJavaInterface(), jsobject);
		}
	}

	/**
	 * Empty marker type; getJsCallJavaInterface returns Object, so a bridge does not have to
	 * implement it.
	 */
	public interface JsCallJavaInterface {

	}

	protected View createButtomView() {
		return null;
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void settingWeb(WebSettings webSettings) {

		webSettings.setJavaScriptEnabled(true);
		// getCacheMode defaults to LOAD_NO_CACHE unless a subclass overrides it.
		webSettings.setCacheMode(getCacheMode());
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setDomStorageEnabled(true);

		webSettings.setAllowFileAccess(true);
		if (useAnzhiUserAgent()) {
			// The fixed string replaces the whole default user agent instead of being appended to
			// it.
			webSettings.setUserAgentString("Anzhi_SDK");
		}
		mWebView.requestFocusFromTouch();
	}

	protected boolean useAnzhiUserAgent() {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key steps back through the WebView history while it is visible and has history;
		// otherwise the key goes to the parent page's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mWebView.getVisibility() == View.VISIBLE
				&& mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	// 默认情况，子类根据自己情况，考虑是否清理缓存
	protected void clearCache() {
	}

	/**
	 * 加载页面
	 */
	protected void loadWebView() {
		LogUtils.i("webview load url: " + getURL());
		mErrorCode = 0;
		mWebView.loadUrl(getURL());

	}

	@SuppressLint("NewApi")
	protected void postWebView() {
		LogUtils.e("post data:" + getPostData());
		// The single-argument encode uses the platform default charset, and the result is sent as
		// the form field req; for example, the body a=1&b is sent as req=a%3D1%26b.
		String postdata = URLEncoder.encode(getPostData());
		LogUtils.i("webview post url: " + getURL());
		LogUtils.i("webview postdata: " + postdata);
		mErrorCode = 0;
		// After URL-encoding, the string holds only ASCII characters, so converting it to UTF-8
		// bytes does not change them.
		mWebView.postUrl(getURL(), EncodingUtils.getBytes("req="+postdata, "UTF-8"));
	}

	/**
	 * Builds a javascript: URL and loads it through the page's post queue. Strings are
	 * single-quoted, with backslashes escaped first so the later quote and newline escapes are not
	 * doubled. Integer and Long values are inserted as they are. For example, ("cb", "it's", 5)
	 * loads javascript:cb('it\'s',5).
	 */
	public void invokeJSMethod(final String methord, final Object... args) {
		if (mWebView != null) {
			post(new Runnable() {

				@Override
				public void run() {
					String args_str = "";
					if (args != null && args.length > 0) {
						for (int i = 0; i < args.length; i++) {
							Object ob = args[i];
							if (ob instanceof CharSequence) {
								args_str += "'" + ob.toString().replace("\\", "\\\\")
										.replace("'", "\\'").replace("\n", "\\n")
										.replace("\r", "\\r") + "'";
							} else if (ob instanceof Integer
									|| ob instanceof Long) {
								args_str += ob;
							} else {
								// Values of any other type, such as Double or Boolean, are logged
								// and left out of the call.
								LogUtils.e("Unsupport datatype " + ob);
								continue;
							}
							if (i != args.length - 1) {
								args_str += ",";
							}
						}
					}

					// With no usable arguments, the function is called with empty parentheses; for
					// example, ("f") loads javascript:f().
					if (args_str.equals("") || args_str.equals(",")) {
						isLoaded = false;
						mWebView.loadUrl(String.format("javascript:%s()",
								methord));
					} else {
						isLoaded = false;
						LogUtils.e("loadUrl "
								+ String.format("javascript:%s(%s)", methord,
										args_str));
						mWebView.loadUrl(String.format("javascript:%s(%s)",
								methord, args_str));
					}
				}
			});

		}
	}

	public abstract void initIntent(Intent paramIntent);

	public abstract String getURL();

	public String getPostData() {
		return null;
	}

	/**
	 * Each JavaScript dialog is offered first to the matching onJsCall hook. A return of true
	 * means the hook owns the JsResult, and false falls back to the WebView's default dialog.
	 */
	protected WebChromeClient mChromClient = new WebChromeClient() {

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			if (onJsCallConfirm(view, url, message, result)) {
				return true;
			} else {

				return super.onJsConfirm(view, url, message, result);
			}

		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			if (onJsCallAlert(view, url, message, result)) {
				return true;
			} else {

				return super.onJsAlert(view, url, message, result);
			}
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			if (onJsCallPrompt(view, url, message, defaultValue, result)) {

				return true;
			} else {

				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}
		}

		// 配置权限 （在WebChromeClinet中实现）

		protected void settingWeb(WebSettings webSettings) {
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setDefaultTextEncodingName("UTF-8");
			webSettings.setDomStorageEnabled(true);

		}

		// Belongs to this client instance and makes the setBottomHeight hook run only once, on the
		// first delayed hide.
		boolean setBottomHeight = true;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is only advanced while it is visible and below 100.
			if (newProgress < 100
					&& mProgress.getVisibility() == View.VISIBLE) {

				mProgress.setProgress(newProgress);
			}
			// Each progress event at or above 70 posts another hide after 100 ms, so hiding can
			// repeat within one load.
			if (newProgress >= 70) {

				postDelayed(new Runnable() {

					@Override
					public void run() {

						mProgress.setVisibility(View.GONE);
						if (setBottomHeight) {
							setBottomHeight = false;
							setBottomHeight();
						}
					}
				}, 100);

			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {

			super.onReceivedTitle(view, title);
			// changeTitle applies the useWebTitle and query filters before touching the action
			// bar.
			changeTitle(title);
			
		}

		// 网页选择文件上传时，弹出选择图片对话框
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// These openFileChooser overloads carry no @Override because older WebView versions
			// call them by name. The dialog opens through a message, so the dialog work runs in
			// onHandleMessage.
			mUploadMsg = uploadMsg;
			sendMessage(UPLOAD_IMAGE);

		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Returning true commits the page to getting exactly one answer on filePathCallback,
			// which onPageResult or the dialog's dismiss listener provides.
			mFilePathCallback = filePathCallback;
			sendMessage(UPLOAD_IMAGE);
			return true;
		}

	};

	public abstract Object getJsCallJavaInterface();

	public abstract String getJsInterfaceName();

	public void onWebViewloadCompleted() {

	}

	public void onBeforeLoadUrl() {

	}

	protected WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Both views are made visible again at each page start, since the progress bar is
			// hidden once progress reaches 70.
			mProgress.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			changeTitle(mWebView.getTitle());
			super.onPageFinished(view, url);
			LogUtils.e("onPageFinished url  " + url);
			mProgress.setVisibility(View.GONE);

		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LogUtils.e("onReceivedError:" + errorCode + "," + description + ","
					+ failingUrl);
			// Stores the error code, then redirectNotFoundPage sends message 0 with the failing
			// URL for the parent page to handle.
			mErrorCode = errorCode;
			redirectNotFoundPage(failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			LogUtils.e("https onReceivedSslError, invoked handler.cancel()");
			// Cancelling stops loading any page whose certificate fails instead of continuing.
			handler.cancel();

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.i("WebView shouldOverrideUrlLoading " + url);
			// 当打开新的链接时，希望在当前的wv控件里打开，
			// 一定要记得返回true
			if (!url.startsWith("http://") && !url.startsWith("https://")) {

				if(url.startsWith("intent://")){
					try {
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						// Adding BROWSABLE, clearing the component and selector, and stripping the
						// URI-grant flags limit the page to activities that accept browsable
						// intents, and stop it from passing URI permissions.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
								| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
								| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
						LogUtils.e("pkg= "+intent.getPackage() +", uriStr= " +intent.getDataString());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivity().startActivity(intent);
					}catch (Exception e){
						// Parse failures and missing target activities are only logged; the
						// WebView still does not load the URL because the method returns true.
						LogUtils.e("",e);
					}

				}else {
					Uri uri = Uri.parse(url);
					Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						// The first try uses no NEW_TASK flag, and only if it throws is the intent
						// retried with NEW_TASK added.
						getActivity().startActivity(mIntent);
					} catch (Throwable e) {

						LogUtils.e("", e);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							getActivity().startActivity(mIntent);
						} catch (Throwable e1) {

							LogUtils.e("", e1);
						}
					}
				}

			} else {
				// Text from addRedirectParams is appended verbatim, so the hook must include its
				// own ? or & separator; null or empty adds nothing.
				String data = addRedirectParams(url);
				if (!StringUtils.isEmpty(data)) {
					url += data;
				}

				if (mWebView != null) {
					// The extra header is sent only when addPluginVerHeder returns true, which it
					// does not by default.
					if(addPluginVerHeder()){
						mWebView.loadUrl(url,headers);
					}else{
						mWebView.loadUrl(url);
					}


					LogUtils.i("WebView shouldOverrideUrlLoading_1 " + url);
				}
			}

			// Always returns true, so the WebView's own navigation is cancelled; the http and
			// https branch reloads the URL itself so the extra parameters and headers apply.
			return true;
		}

	};

	public boolean onJsCallConfirm(WebView view, String url, String message,
			JsResult result) {
		return false;
	}

	public boolean onJsCallAlert(WebView view, String url, String message,
			JsResult result) {
		return false;
	}

	public boolean onJsCallPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return false;
	}

	public void setBottomHeight() {
	}

	public String addRedirectParams(String url) {
		return null;
	}

	/**
	 * A Handler message id; REQ_CAMERA has the same value, but that constant is only used as an
	 * activity request code.
	 */
	private static final int UPLOAD_IMAGE = 2;

	public int getCacheMode() {
		return WebSettings.LOAD_NO_CACHE;
	}
	public boolean addPluginVerHeder(){
		return false;
	}
	/**
	 * Created the first time it is needed and reused afterwards, so its buttons and dismiss
	 * listener are wired only once.
	 */
	SDKdialog cameraucdialog;

	protected void selectImage() {

		// Each call picks a new timestamped target path, so every capture writes a fresh file.
		if (SysUtils.isSDCardAvailable()) {

			imagePaths = Environment.getExternalStorageDirectory().getPath()
					+ "/usercenter/temp/" + System.currentTimeMillis() + ".jpg";

			if (cameraucdialog == null) {
				View v = inflate(R.layout.azuc_dialog_head);
				cameraucdialog = new SDKdialog(
						this,
						" 选择图片",
						v, false);
				cameraucdialog.setCanceledOnTouchOutside(false);

				Button open_camera = (Button) v
						.findViewWithTag("azplg_detail_btn_open_camera");

				Button open_pic = (Button) v
						.findViewWithTag("azplg_detail_btn_open_pic");
				DrawableUtil.setBtn_Green(open_camera, this);

				DrawableUtil.setBtn_Blue(open_pic, this);
				open_camera.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						openCarcme();
					}
				});
				open_pic.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						chosePic();
					}
				});
				// 若WebView不接受上传图片，则返回null
				cameraucdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissing without a pick answers the pending callbacks with null.
						// onPageResult clears both callbacks before it dismisses the dialog, so a
						// completed pick is not answered twice.
						if (mUploadMsg != null)

							mUploadMsg.onReceiveValue(null);

						if (mFilePathCallback != null) {
							mFilePathCallback.onReceiveValue(null);
							mFilePathCallback = null;
						}

					}
				});

			}
			cameraucdialog.show();
		}
	}

	private static final int REQ_CAMERA = 2;
	private static final int REQ_CHOOSE = 3;
	/**
	 * Starting value only; selectImage replaces it before the camera can be opened from the
	 * dialog.
	 */
	String imagePaths = Environment.getExternalStorageDirectory().getPath()
			+ "/usercenter/temp/" + System.currentTimeMillis() + ".jpg";

	protected void openCarcme() {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// The camera writes to EXTRA_OUTPUT. The parent directory is created if it is missing, and
		// any stale file at the path is deleted. The result comes back through onPageResult with
		// REQ_CAMERA.
		File out = new File(imagePaths);
		if (!out.exists()) {
			File parent = out.getParentFile();
			parent.mkdirs();
		} else {

			out.delete();
		}
		Uri uri = Uri.fromFile(out);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		getActivity().startActivityForResult(cameraIntent, REQ_CAMERA);
	}

	protected void afterOpenCamera() {
		ContentValues values = new ContentValues();
		// Registers the captured file in MediaStore by its path so it shows up in the gallery.
		values.put(MediaStore.Images.Media.DATA, imagePaths);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");

		getActivity().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	protected void chosePic() {
		// GET_CONTENT with the openable category and an image type, wrapped in a chooser; the
		// result returns with REQ_CHOOSE.
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
		innerIntent.setType(IMAGE_UNSPECIFIED);
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);

		getActivity().startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	/**
	 * Returns the file path when the DATA column gives one with a png, jpg, jpeg or gif extension,
	 * matched without regard to case. It returns the content URI string when there is no path, and
	 * null otherwise. For example, a.JPEG is accepted, while a path with no dot is compared as a
	 * whole and rejected.
	 */
	private String afterChosePic(Intent data) {
		String imagePath = null;
		if (data != null && data.getData() != null) {

			String[] proj = { MediaStore.Images.Media.DATA };

			// managedQuery leaves the cursor's lifetime to the activity, so it is not closed here.
			Cursor cursor = getActivity().managedQuery(data.getData(), proj,
					null, null, null);
			if (cursor == null) {
				showToastSafe(getString(R.string.anzhi_not_find_image));
			} else {
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = null;
				if (column_index >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(column_index);
				}
				if (path == null) {
					// Without a file path there is no extension to check, so the picked address is kept.
					imagePath = data.getData().toString();
				} else {
					String extName = path.substring(path.lastIndexOf(".") + 1);
					if (extName.equalsIgnoreCase("png")
							|| extName.equalsIgnoreCase("jpg")
							|| extName.equalsIgnoreCase("jpeg")
							|| extName.equalsIgnoreCase("gif")) {
						imagePath = path;
					} else {
						showToastSafe(getString(R.string.anzhi_upload_image_illegal));
					}
				}

			}
		}
		return imagePath;
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageResult(int requestCode, int resultCode, Intent intent) {
		LogUtils.e("BaseWebViewPage onActivityResult requestCode="
				+ requestCode + ",resultCode=" + resultCode);
		// Results are only handled while a file-chooser callback is pending; otherwise they are
		// ignored.
		if (mUploadMsg != null || mFilePathCallback != null) {

			Uri result = null;
			if (requestCode == REQ_CAMERA && resultCode == Activity.RESULT_OK) {
				// A captured file is returned as a file URI, and a media-scanner broadcast is sent
				// for it. If the camera was cancelled or produced no file, the page receives null.
				afterOpenCamera();
				String path = imagePaths;
				File file = new File(imagePaths);
				if (file.exists()) {

					result = Uri.fromFile(file);
					getActivity().sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									result));
				}

			} else if (requestCode == REQ_CHOOSE
					&& resultCode == Activity.RESULT_OK) {

				// The checked path only gates the result; the page receives the original content
				// URI from the picker.
				String path = afterChosePic(intent);
				if (intent == null || path == null) {
					result = null;
				} else {

					result = intent.getData();
				}

			}

			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(result);
				mUploadMsg = null;
			}
			if (mFilePathCallback != null) {
				// The newer callback takes an array, so a single result is wrapped and a missing
				// one is passed as null.
				mFilePathCallback.onReceiveValue(result == null ? null
						: new Uri[] { result });
				mFilePathCallback = null;
			}
			if (cameraucdialog != null) {
				cameraucdialog.dismiss();
			}
		}

	}

	@Override
	public void onHandleMessage(Message msg) {

		super.onHandleMessage(msg);

		// UPLOAD_IMAGE comes from the chrome client's file-chooser callbacks and opens the picker
		// dialog.
		if (msg.what == UPLOAD_IMAGE) {
			selectImage();
		}

	}

	@Override
	public void onPageNewIntent(Intent intent) {

	}

	public static final int FILECHOOSER_RESULTCODE = 1;
	protected ValueCallback<Uri> mUploadMessage;
	ValueCallback<Uri> mUploadMsg;
	ValueCallback<Uri[]> mFilePathCallback;

	public String getTime() {
		return null;
	}

	protected void redirectNotFoundPage(String url) {
		// Message 0 carries the failing URL; what happens next depends on the parent page's
		// handler.
		sendMessage(0, url);
	}

	/** 如果加载的URL满足特殊URL，则更新titbar */
	protected void changeTitle(String startMark_following) {
		// The action bar changes only when useWebTitle returns true and the title is not null. A
		// title containing both ? and &platform=13 is skipped, while a plain one such as Home is
		// set.
		LogUtils.e("WebView title : "+startMark_following);
		if (useWebTitle()) {
			if (startMark_following != null) {//如果满足，则更新titbar
				if (startMark_following.contains("?")) {
					if (startMark_following.contains("&platform=13")) {
						return;
					}
				}
				setActionBarTitle(startMark_following);
			}

		}

	}

	public boolean useWebTitle(){
		return false;
	}
	
	@Override
	public String getTitle() {
		
		return null;
	}

	/**
	 * apk 下载交由下载管理处理
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			String anzhi = "application/vnd.android.package-archive";
			// Only APK downloads are handled: they go to the download manager, and their URL is
			// recorded through DataControl. Every other MIME type is ignored.
			if (anzhi.equals(mimetype)) {
				UcdownLoadManage.getInstance(BaseWebViewPage.this)
						.checkAndDown(url, BaseWebViewPage.this);
				DataControl.getInstance(getApplicationContext()).setBBsLoadUrl(
						url);
			}

		}

	}

	/**
	 * Filled in getContentView and sent with loadUrl only by shouldOverrideUrlLoading.
	 */
	private Map<String, String> headers = new HashMap<String, String>();



}
