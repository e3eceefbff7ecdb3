/*
 * Abstract base for the plugin pages of the user center: onPageCreate wraps the view a subclass
 * returns from getContentView in a title bar with back and close buttons. The bar and content sit
 * centered inside a padded root layout. Overridable hooks such as isShowBar, isShowClose,
 * isTouchOutExit, onBackKeyPress, closeIv, getOrientation and getSoftInputMode change that frame
 * without replacing it. The class also provides helpers that subclasses call. These cover the
 * keyboard, a loading dialog that can be driven from any thread, messages handled on the handler's
 * thread, text-change hooks, and the launching of other pages and apps. It also rate-limits the
 * bind prompts with per-account, per-day counters kept in DataControl.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.SDKLoadingDialog;
import com.priravan.common.widget.SDKdialog;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.plugin.framework.PluginPage;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.KillBackgroundControl;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;
import com.priravan.usercenter.single.sdk.javaprotocol.GetVIPInfoProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Subclasses must supply getContentView and getTitle; both are read once during onPageCreate, so
 * later changes to their results need setActionBarTitle or a new page.
 */
public abstract class ActionBarPage extends PluginPage implements View.OnClickListener,TextView.OnEditorActionListener{

	/**
	 * Static, so the value is shared by every page instance; outgame resets it to false.
	 */
	public static Boolean isSwitchAccount = false;
	protected ImageView mImgBack;
	protected ImageView mImgClose;
	protected ImageView mImgFunction;
	protected ImageView mImgDlgClose;
	protected TextView mTxtTitle;
	protected TextView mTxtFunction;
	protected TextView mTxtDlgtitle;
	protected RelativeLayout mRootView;
	protected RelativeLayout mLayoutMian;
	protected RelativeLayout mLayoutActionbar;
	protected LinearLayout mLayoutBg;
	/**
	 * Holds at most one dialog: showLoadingDialogSafe dismisses the previous one before assigning
	 * a new one, and dismissLoadingDialogSafe nulls it.
	 */
	private SDKLoadingDialog mLoadingDialog;
	protected View mViewDlgLine;
	private View mActionBar;
	protected EditText mEdtCurrentEditText;
	
	
	
	@Override
	public void onPageCreate(Intent intent) {
		// The same two settings are applied again in onPageResume, so a page returned to from
		// another page gets its own keyboard mode and orientation back.
		getActivity().getWindow().setSoftInputMode(getSoftInputMode());
		getActivity().setRequestedOrientation(getOrientation());
		mRootView = new RelativeLayout(getActivity());
		mRootView.setPadding(0, 0, 0, getBottomPadding());
		// Taps on the bare root, outside the bar and content, close the page only when
		// isTouchOutExit returns true, which by default it does not.
		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTouchOutExit()){
					finishPage();
				}
			}
		});
			
		setPageContentView(mRootView);

		if (isAd()) { // ad layout
			mActionBar = inflate(R.layout.azuc_actionbar_ad);
		} else {
			mActionBar = inflate(R.layout.azuc_actionbar);
		}
		
		
		// Views are found by tag, not id, so both the normal and the ad layout must carry these
		// same tag strings or the casts below get null and the setters throw.
		mLayoutActionbar = (RelativeLayout)mActionBar.findViewWithTag("azplg_azuc_actionbar_ad_rl_actionbar");
		mLayoutActionbar.setBackgroundDrawable(getDrawable(R.drawable.bg_ab));
		if (!isShowBar()) {
			mLayoutActionbar.setVisibility(View.GONE);
		}
		// Registering a click listener makes the bar clickable, so taps on it are absorbed instead
		// of reaching the root's outside-tap handler.
		mLayoutActionbar.setOnClickListener(this);
		mImgClose = (ImageView) mActionBar.findViewWithTag("azplg_azuc_actionbar_ad_iv_close");
		mImgClose.setImageDrawable(getDrawable(R.drawable.close_bg));
		mImgClose.setOnClickListener(this);
		if (!isShowClose()) {
			mImgClose.setVisibility(View.GONE);
		}
		mImgBack = (ImageView) mActionBar.findViewWithTag("azplg_azuc_actionbar_ad_iv_back");
		mImgBack.setImageDrawable(getDrawable(R.drawable.arrow_bg_left));
		mImgBack.setOnClickListener(this);
		mTxtTitle = (TextView) mActionBar.findViewWithTag("azplg_azuc_actionbar_ad_tv_title");
		// An empty or null title leaves the layout's own text in place.
		if (!TextUtils.isEmpty(getTitle())) {
			setActionBarTitle(getTitle());
		}
		mLayoutMian = (RelativeLayout) mActionBar.findViewWithTag("azplg_azuc_actionbar_ad_rl_main");
		// Same reason as the bar: taps on the content area are absorbed so they do not close the
		// page when outside taps are enabled.
		mLayoutMian.setOnClickListener(this);
		
		DrawableUtil.setTextStyle_17(mTxtTitle);
		mImgFunction = (ImageView) mActionBar.findViewWithTag("azplg_azuc_actionbar_ad_iv_function");
		mTxtFunction = (TextView) mActionBar.findViewWithTag("azplg_azuc_actionbar_ad_tv_function");
		
		View content = getContentView();
		// With a null content view the bar is never added to the root, so the page shows only the
		// padded, empty root.
		if (content != null){
			mLayoutMian.setBackgroundDrawable(getContentViewBackground());
			setPageContentView(mLayoutMian,content);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Top and bottom margins are 2dp in landscape and 4dp otherwise, measured once at
			// creation.
			rl.setMargins(0, getMargins(), 0, getMargins());
			rl.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			mRootView.addView(mActionBar, rl);
		}
	}

	public boolean isAd() {
		return false;
	}

	abstract public View getContentView();

	protected Drawable getContentViewBackground() {
		return getDrawable(R.drawable.bg1);
	}

	public MainActivityProxy getMainActivityProxy() {
		return (MainActivityProxy) getMainPluginVirtualActivity();
	}
	
	@Override
	public int getPageDefaultBackgroundColor() {
		// ARGB value: black at alpha 0x22, a light dim behind the page.
		return 0x22000000;
	}
	
	abstract public String getTitle();

	public int getBottomPadding() {
		return dip2px(8);
	}


	public boolean getLoginState(){
		return getMainActivityProxy().getLoginState();
	}
	/**
	 * If the first showSoftInput call returns false, for example because the view is not ready
	 * yet, it is retried once after 50ms and the second result is ignored.
	 */
	public void openInput(final EditText et){
		try {
			final InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				boolean i = imm.showSoftInput(et, 0);
				if(!i){
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							imm.showSoftInput(et, 0);
						}
					}, 50);
				}
			}			
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	public void setLoginState(boolean isLogin){
		getMainActivityProxy().setLoginState(isLogin);
	}
	public void setCurrentEditText(EditText currentEditText) {
		this.mEdtCurrentEditText = currentEditText;
	}
	public String getAppkey(){
		return DataControl.getInstance(getApplicationContext()).getAppKey();
	}
	public String getappSecret(){
		return DataControl.getInstance(getApplicationContext()).getAppSecret();
	}
	public void payResult(int paytype, String data) {
	}
	public boolean isPortrait(){
		// Any orientation other than landscape, including undefined, counts as portrait.
		return getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}
	private int getMargins(){ 
		int dip2px = SysUtils.dip2px(this.getActivity(),4);
		int mar;
		// Configuration.ORIENTATION_LANDSCAPE has the value 2.
		if(this.getActivity().getResources().getConfiguration().orientation==2){
			mar = SysUtils.dip2px(this.getActivity(),2);
		}else{
			mar = SysUtils.dip2px(this.getActivity(),4);
		}
		return mar;
	}
	public void setPageContentView(RelativeLayout rl,View content) {
		// Both -1 values are MATCH_PARENT, so the content fills the main layout.
		rl.addView(content, -1, -1);
	}
	@Override
	public void onClick(View v) {
		// For the back button, onBackKeyPress gets the first chance to consume the press, and the
		// page finishes only if it returns false.
		switch (v.getId()) {
		case R.id.iv_back:
			closeInput();
			if (!onBackKeyPress()){
				finishPage();
			}
			break;
		case R.id.iv_close:
			closeInput();
			// The close button is handled in this order: closeIv may consume it; otherwise, if the
			// current page is itself a UserCenterPage, only that page finishes. Otherwise the
			// stack is searched for a finishable UserCenterPage, and a logged-in user is sent back
			// to it while everyone else leaves all pages.
			if (!closeIv()){
				if(getMainPluginVirtualActivity().getCurrentPage() instanceof UserCenterPage){
					finishPage();
				}else{
					boolean existsHome = false;
					Stack<PluginPage> stack = getMainPluginVirtualActivity().getPageStack();
					if(stack != null && stack.size() > 0){
						for(PluginPage page : stack){
							if(page.canFinish() && page instanceof UserCenterPage){
								existsHome = true;
								break;
							}
						}
					}
					if(getMainActivityProxy().getLoginState() && existsHome){
						startPage(UserCenterPage.class, true);
					} else {
						finishAllPage();
					}
				}
			}
			break;
		default:
			break;
		}

	}
	public boolean closeIv(){
		return false;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed only when the subclass handles it; otherwise the default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && onBackKeyPress()) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	protected boolean onBackKeyPress(){
		return false;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
	public void onLandscape(){}
	public void onPortrait(){}
	/**
	 * Respects isShowClose and tolerates a page whose bar was not built yet.
	 */
	public void showClose(){
		if (isShowClose() && mImgClose!=null){
			mImgClose.setVisibility(View.VISIBLE);
		}
	}
	public void dissClose(){
		// Requires onPageCreate to have run, since mImgClose is only assigned there.
		mImgClose.setVisibility(View.GONE);
	}
	public void dissAllClose(){
		Stack<PluginPage> stack = getMainActivityProxy().getPageStack();
		if (stack!=null && stack.size()>0){
			// Casts every stacked page, so the stack must hold only ActionBarPage instances or a
			// ClassCastException is thrown; showAllClose has the same requirement.
			for (PluginPage page : stack){
				((ActionBarPage)page).dissClose();
			}
		}

	}
	public void showAllClose(){
		Stack<PluginPage> stack = getMainActivityProxy().getPageStack();
		if (stack!=null && stack.size()>0){
			for (PluginPage page : stack){
				((ActionBarPage)page).showClose();
			}
		}
	}
	@Override
	public void onPageNewIntent(Intent intent) {
	}

	@Override
	public void onPageResume() {
		getActivity().getWindow().setSoftInputMode(getSoftInputMode());
		getActivity().setRequestedOrientation(getOrientation());
	}

	protected int getOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	protected int getSoftInputMode(){
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	}


	@Override
	public void onPagePause() {
		// Hides the keyboard whenever the page leaves the foreground.
		closeInput();
	}

	@Override
	public void onPageDestory() {
		// Only a dialog that is still showing is dismissed; dismissLoadingDialogSafe also nulls
		// the field.
		if(mLoadingDialog != null){
			if(mLoadingDialog.isShowing()){
				dismissLoadingDialogSafe();
			}
		}
	}

	public void login(String toast){
		if(TextUtils.isEmpty(toast)){
			// An empty message falls back to a default "login expired, please log in again" text
			// before the session is dropped and the login page opened.
			showToastSafe("登录信息已失效，请重新登录", Toast.LENGTH_SHORT);
		}else{
			showToastSafe(toast, Toast.LENGTH_SHORT);
		}
		getMainActivityProxy().logout(true,false);
		startPage(LoginPage.class, true);
	}

	public boolean isShowBar() {
		return true;
	}
	public boolean isShowClose() {
		return true;
	}
	public void callBack(int code,String result){
		// outgame reports code 4 with a null result through this path.
		getMainActivityProxy().callbackSdk(code, result);
	}
	public boolean startActivityForBackupLauncher(String pkName) {
		boolean ok = false;
		try {
			// A package with no launch intent yields null here; the NullPointerException from
			// setAction is caught below, and the intent null check then skips the fallback, so the
			// method returns false.
			Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(
					pkName);
			try {
				intent.setAction(Intent.ACTION_MAIN);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
				// required for startActivity to succeed.
				getApplicationContext().startActivity(intent);
				ok = true;
			} catch (Exception e) {
				LogUtils.e(e);
				//某些情况下，跳转错误。因此做以下处理
				if (intent != null) {
					// Fallback for a launch intent that exists but fails to start: query the
					// package's launcher activities and start the first one explicitly.
					Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
					resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					resolveIntent.setPackage(pkName);
					List<ResolveInfo> launchActivities = getActivity()
							.getPackageManager().queryIntentActivities(
									resolveIntent, 0);
					if (launchActivities.size() > 0) {
						ResolveInfo ri = launchActivities.get(0);
						if (ri != null) {
							ComponentName comp = new ComponentName(
									ri.activityInfo.packageName,
									ri.activityInfo.name);
							resolveIntent.setComponent(comp);
							resolveIntent.setAction(Intent.ACTION_MAIN);
							resolveIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							resolveIntent
									.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							getApplicationContext()
									.startActivity(resolveIntent);
							ok = true;
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return ok;
	}
	public void setActionBarTitle(String title) {
		if (title != null && mTxtTitle != null) {
			// Titles over 12 characters get 38dp left and 24dp right padding; a 13-character title
			// is padded, a 12-character one is not.
			if (title.length() > 12) {
				mTxtTitle.setPadding(dip2px(38), 0, dip2px(24), 0);
			} else {
				mTxtTitle.setPadding(0, 0, 0, 0);
			}
			mTxtTitle.setText(title);
		}
	}
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the page,
	 * and every sendMessage variant below is handled on that thread through onHandleMessage.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			onHandleMessage(msg);
		};
	};
	public void onHandleMessage(Message msg) {
	}
	public void sendMessage(int msg){
		mHandler.sendEmptyMessage(msg);
	}
	public void sendMessage(int msg,Object param){
		mHandler.obtainMessage(msg, param).sendToTarget();
	}
	/**
	 * arg1 and EventType travel as Message.arg1 and Message.arg2.
	 */
	public void sendMessage(int msg,int arg1,int EventType){
		mHandler.obtainMessage(msg, arg1,EventType).sendToTarget();
	}
	public void sendMessage(int msg,int arg1,int EventType,Object param){
		mHandler.obtainMessage(msg, arg1,EventType,param).sendToTarget();
	}
	public boolean isTouchOutExit(){
		return false;
	}
	public void loadurl(String url,String title){
		// Defaults the orientation extra to Configuration.ORIENTATION_PORTRAIT.
		loadurl(url,title,Configuration.ORIENTATION_PORTRAIT);
	}
	public void loadurl(String url,String title,int orientation){
		Intent bundle = new Intent();
		bundle.putExtra(LoadUrlWebPage.LOAD_URL, url);
		bundle.putExtra(LoadUrlWebPage.WEB_TITLE, title);
		bundle.putExtra(LoadUrlWebPage.ORIENTATION, orientation);
		startPage(LoadUrlWebPage.class, bundle);
	}
	/**
	 * 真正的游戏关闭方法
	 */
	protected void outgame(){
		// The steps run in order: reset the static flag, notify exit, release the shared managers,
		// pause downloads and finish all pages. Only then is the SDK told through callback code 4.
		isSwitchAccount = false;
		getMainActivityProxy().notifyGameExit();
		LoginSuccessManage.release();
		getMainActivityProxy().releaseHandleMarket();
		KillBackgroundControl.release();
		AnzhiDownloadManager.getInstance(getActivity()).pauseAllDownload();
		finishAllPage();
		callBack(4, null);
	}


	/**
	 * Shared by subclasses that add it to their EditTexts; it forwards each event to the
	 * overridable hooks below.
	 */
	protected TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start,
								  int before, int count) {
			// The focused view's id tells the hook which field changed; with no focused view the
			// change is not reported.
			View view = getActivity().getCurrentFocus();
			int done_input_id = 0;
			if (view != null) {
				done_input_id = view.getId();

				changeButtonStatusByInput(done_input_id, s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
									  int count, int after) {
			beforeChanged(s, start, count, after);
		}

		@Override
		public void afterTextChanged(Editable s) {
			afterChanged(s);
		}
	};
	protected void changeButtonStatusByInput(int FocusId,CharSequence s){

	}
	public void afterChanged(Editable s){

	}
	public void beforeChanged(CharSequence s, int start,
							  int count, int after){

	}

	public boolean checkVipWindow() {
		boolean flag = false;
		// Returns true only when the user has no phone number, request() returns 200, the VIP
		// level is below 1 and the growth value is at least the minimum. Example with minimum 100:
		// growth 150 gives false then true after the negation, and growth 50 gives true then
		// false.
		if(TextUtils.isEmpty(DataControl.getInstance(getApplicationContext()).getUserInfo().getTel())){
			GetVIPInfoProtocol protocol = new GetVIPInfoProtocol(getMainActivityProxy());
			if (protocol.request() == 200) {
				if (protocol.getData().getVipLevel()<1) {
					if(protocol.getData().getGrowthValue() < DataControl.getInstance(getApplicationContext()).getKeyMinVipValue()){
						flag = true;
					}
					flag = !flag;
				}
			}
		}
		return flag;
	}

	public void startLoingBindWindow(int tag,boolean islogin){
		// The bind flow runs only for a logged-in call; otherwise nothing happens.
		if(islogin){
			startBindWindow(tag);
		}
	}
	public void startBindWindow(int tag) {
		// Only login type 0 is considered. Tag 1 uses the pay counter and any other tag the login
		// counter. Either check spends one prompt from its quota even when no window ends up
		// opening.
		if(DataControl.getInstance(getApplicationContext()).getUserInfo().getLoginTpye() == 0){
			boolean check;
			if(tag == 1){
				check = checkisPayStartBind(getActivity());
			}else{
				check = checkisLoginStartBind(getActivity());
			}
			// checkVipWindow is evaluated only after the quota check passes, thanks to
			// short-circuit evaluation.
			if(check && checkVipWindow()){
				Intent intent = new Intent();
				intent.setClassName(getActivity().getPackageName(), "com.priravan.sdk.middle.single.manage.AgencyActivity");
				intent.putExtra("EXTRA_SWITCH", true);
				intent.putExtra("EXTRA_SWITCH_ACTIVITY", "GRANT_VIPTEL_WINDOW_ACTIVITY");
				getActivity().startActivity(intent);
			}else{
				// The account-safety window is the fallback when the VIP window does not apply: it
				// needs the quota check to pass and both phone and email to be empty, and it
				// passes the tag on as FROMTAG.
				if(TextUtils.isEmpty(DataControl.getInstance(getApplicationContext()).getUserInfo().getTel()) && TextUtils.isEmpty(DataControl.getInstance(getApplicationContext()).getUserInfo().getEmail()) && check){
					Intent intent = new Intent();
					intent.setClassName(getActivity().getPackageName(), "com.priravan.sdk.middle.single.manage.AgencyActivity");
					intent.putExtra("EXTRA_SWITCH", true);
					intent.putExtra("EXTRA_SWITCH_ACTIVITY", "ACCOUNT_SAFE_WINDOW_ACTIVITY");
					intent.putExtra("FROMTAG",tag);
					getActivity().startActivity(intent);
				}
			}
		}
	}
	private String getshowKey(String st) {
		// With user info present the account is prefixed, so "sp_last_show_day" becomes the
		// account followed by "sp_last_show_day" and counters are kept per account; without it the
		// bare key is shared.
		String showKEY = st;
		if(DataControl.getInstance(getApplicationContext()).getUserInfo() != null){
			showKEY =DataControl.getInstance(getApplicationContext()).getUserInfo().getAccount()+st;
		}
		return showKEY;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// Returning true for NEXT consumes the action, so focus does not advance and the keyboard
		// just closes; other actions return false and get default handling.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			closeInput();
			result = true;
		}else{
			result = false;
		}
		return result;
	}
	/**
	 * A prompt is allowed when at least one day has passed since the stored day, which resets the
	 * per-account count to maxtimes-1. On the same day it is allowed while the stored count minus
	 * one stays at or above zero. With last 100, both today 101 and today 102 return true.
	 */
	public boolean checkisPayStartBind(Context context) {
		boolean flg = true;
		int maxtimes = DataControl.getInstance(getApplicationContext()).getPayBindMax(1);
		String key = getshowKey("sp_last_show_day");
		int lastshowDays = DataControl.getInstance(getApplicationContext()).getLastshowDays(key);
		// The day stamp key is the same one checkisLoginStartBind uses, so either check can turn
		// the other's next call that day into the same-day branch.
		if(SysUtils.getdays() - lastshowDays > 0){
			DataControl.getInstance(getApplicationContext()).setLastshowDays(key,SysUtils.getdays());
			DataControl.getInstance(getApplicationContext()).putPayBindMax(getshowKey("KEY_GRANT_PAY_GUIDE_MAX_TIMES"),maxtimes-1);
		}else{
			int nowtime = DataControl.getInstance(getApplicationContext()).getPayBindMax(getshowKey("KEY_GRANT_PAY_GUIDE_MAX_TIMES"),maxtimes);
			nowtime = nowtime - 1;
			// Example with maxtimes 3: the first call of a day stores 2, the next two store 1 and
			// 0, and the fourth reads 0, gets -1 and returns false, which allows three prompts per
			// day.
			if(nowtime >=0 && SysUtils.getdays() == lastshowDays){
				DataControl.getInstance(getApplicationContext()).setLastshowDays(key,SysUtils.getdays());
				DataControl.getInstance(getApplicationContext()).putPayBindMax(getshowKey("KEY_GRANT_PAY_GUIDE_MAX_TIMES"),nowtime);
			}else{
				flg = false;
			}
		}
		return flg;
	}
	public boolean checkisLoginStartBind(Context context) {
		boolean flg = false;
		int maxtimes = DataControl.getInstance(getApplicationContext()).getBindMax(1);
		final String key = getshowKey("sp_last_show_day");
		int lastshowDays = DataControl.getInstance(getApplicationContext()).getLastshowDays(key);
		// A maximum below 1 disables the prompt without touching stored values.
		if(maxtimes < 1){
			flg =  false;
		}else{
			// lastshowDays was read before this write, so the comparison below still uses the
			// earlier stamp; the write happens even when another activity is being started and the
			// method returns false.
			DataControl.getInstance(getApplicationContext()).setLastshowDays(key,SysUtils.getdays());
			if(!MainActivityProxy.isStartOtherActivity){
				if(SysUtils.getdays() - lastshowDays > 0){
					DataControl.getInstance(getApplicationContext()).setLastshowDays(key,SysUtils.getdays());
					DataControl.getInstance(getApplicationContext()).putBindMax(getshowKey("key_bind_max_times"),maxtimes-1);
					flg  = true;
				}else{
					int nowtime = DataControl.getInstance(getApplicationContext()).getBindMax(getshowKey("key_bind_max_times"),maxtimes);
					nowtime = nowtime - 1;
					// Example with maxtimes 2: a new day stores 1 and returns true, the next
					// same-day call stores 0 and returns true, and the third gets -1 and returns
					// false.
					if(nowtime >=0 && SysUtils.getdays() == lastshowDays){
						DataControl.getInstance(getApplicationContext()).putBindDays(SysUtils.getdays());
						DataControl.getInstance(getApplicationContext()).putBindMax(getshowKey("key_bind_max_times"),nowtime);
						flg = true;
					}
				}
			}
		}
		return flg;
	}
	public synchronized void showLoadingDialogSafe(final boolean setCancelable) {
		// On the UI thread the dialog is replaced at once; from any other thread the same steps
		// are posted to run there.
		if (android.os.Process.myTid() == getMainActivityProxy().getUIThread()) {
			dismissLoadingDialogSafe();
			mLoadingDialog = new SDKLoadingDialog(this);
			mLoadingDialog.setCancelable(setCancelable);
			// When the activity is finishing the new dialog is kept in the field but not shown.
			if (!getActivity().isFinishing()) {
				mLoadingDialog.show();
			}
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					dismissLoadingDialogSafe();
					mLoadingDialog = new SDKLoadingDialog(ActionBarPage.this);
					mLoadingDialog.setCancelable(setCancelable);
					if (!getActivity().isFinishing()) {
						mLoadingDialog.show();
					}
				}
			});
		}
	}
	public synchronized void dismissLoadingDialogSafe() {
		// Early exit when nothing is showing; the posted branch checks again because the dialog
		// may have been cleared before the runnable runs.
		if (mLoadingDialog == null) {
			return;
		}
		if (android.os.Process.myTid() == getMainActivityProxy().getUIThread()) {
			if (mLoadingDialog == null)
				return;
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					if (mLoadingDialog == null)
						return;
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
			});
		}
	}
	/**
	 * 下载应用
	 */
	public void startDownload(final AnzhiAppInfo app) {
		boolean isNetDisable = SysUtils.isNetworkDisabled(getApplicationContext());
		// Without a network connection the user only gets a toast and nothing is queued.
		if (isNetDisable) {
			showToastSafe("网络连接异常，请稍后重试");
			return;
		}
		boolean isWifi = Connectivity.getInstance(getApplicationContext())
				.isWifiAvailable();
		// Off Wi-Fi, the download waits for the user to confirm in a dialog that cannot be
		// cancelled; Cancel just closes it and Continue starts the download. On Wi-Fi it starts
		// immediately.
		if (!isWifi) {
			View contentView = inflate(R.layout.no_wifi_connection_layout);
			final SDKdialog dialog = new SDKdialog(this, "温馨提示",
					contentView);
			Button btn_update_game_cancle = (Button) contentView
					.findViewWithTag("azplg_no_wifi_connection_layout_btn_update_game_cancle");
			Button btn_update_game_continue = (Button) contentView
					.findViewWithTag("azplg_no_wifi_connection_layout_btn_update_game_continue");
			DrawableUtil.setBtn_Grey(btn_update_game_cancle, this);
			DrawableUtil.setBtn_Blue(btn_update_game_continue, this);
			btn_update_game_cancle.setText("取消");
			btn_update_game_continue.setText("继续下载");
			btn_update_game_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btn_update_game_continue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnzhiDownloadManager.getInstance(getApplicationContext())
							.download(app);
					showToastSafe("正在下载...");
					dialog.dismiss();
				}
			});
			dialog.setDismissClose(true);
			dialog.setCancelable(false);
			dialog.show();
		} else {
			AnzhiDownloadManager.getInstance(getApplicationContext()).download(
					app);
			showToastSafe("正在下载...");
		}
	}
}
