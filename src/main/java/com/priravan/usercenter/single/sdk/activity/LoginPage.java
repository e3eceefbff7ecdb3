/*
 * Runs the account login screen. On creation it loads saved accounts from TableAccount and swaps
 * in any non-empty token that AnzhiExternalDB holds for the same login name. If no local account
 * is found, it adds the external store's first account; if the list is still empty, it starts
 * RegisterPage. onPageResume fills the form and wires a popup history list whose delete buttons
 * remove accounts from both stores. A login tap shows a progress panel and, after a 3-second Timer
 * delay, runs LoginProtocol off the UI thread; the islogin flag, loginTimer and protocol fields
 * let the switch-account link and onPageDestory stop that attempt, and failures reach the UI
 * through sendMessage and onHandleMessage.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.CheckManage;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.db.AnzhiExternalDB;
import com.priravan.usercenter.single.sdk.db.TableAccount;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.LoginProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.JsonUtils;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LoginPage extends ActionBarPage implements View.OnFocusChangeListener {

	public static final String TAG = "login";
	/**
	 * Read from the FROME_TYPE extra, defaulting to FORM_SDK, and passed on to RegisterPage,
	 * OpenLoginPage and LoginProtocol.
	 */
	private int formType;

	/**
	 * Counts CODE_LOGIN_FAIL messages handled by this page; on the fifth, the page is replaced by
	 * LoginOrRegisterFailPage.
	 */
	private int loginFailTime;
	/**
	 * Created on first open of the history list and set back to null on a configuration change, so
	 * the next open measures the new input width.
	 */
	private PopupWindow pw;
	private LoginProtocol protocol;
	private EditText edPwd;
	private ImageView iv_lg_qq;
	private ImageView iv_lg_weibo;
	private EditText edName;
	private LinearLayout ll_name;
	private LinearLayout ll_pwd;
	private ImageView iv_arrow;
	private RelativeLayout rl_login;
	private LinearLayout ll_login_now;
	private TextView tv_title;
	private TextView tv_loginName;
	private TextView tv_error_info;
	private TextView tv_cutAccount;
	private ProgressBar progressbar_login;
	private ImageView ivClearPwd;
	/**
	 * Snapshot taken in onPagePause; when the name is non-empty, onPageResume restores these two
	 * values instead of refilling the form from the account list.
	 */
	private String currentName;
	private String currentPwd;
	private Button btn_login;

	private final int CODE_LOGIN_FAIL = 1;
	private final int CODE_LOGIN_SUCCESS = 2;
	private final int CODE_SMSREG_SUCCESS = 3;
	private final int CODE_START_LOGIN = 4;
	private final int CODE_DISS_CUT = 5;

	/**
	 * This same list object is handed to UserInfoAdapter, so a row deletion also changes what the
	 * item-click listener and onPageResume read.
	 */
	private List<UserInfo> userInfos;
	private TextView tv_forget_pwd;
	/**
	 * Holds the timer of the pending attempt so switch-account and onPageDestory can cancel it
	 * before it fires.
	 */
	private Timer loginTimer;
	/**
	 * Set true on a login tap and false by switch-account and onPageDestory; login() checks it
	 * after the delay, so a withdrawn attempt returns without sending a request.
	 */
	private boolean islogin;
	private ScrollView scrollView;

	/**
	 * Scratch values for the token-merge loop in onPageCreate.
	 */
	private String tempToken;

	private UserInfo tempInfo;

	private ListView account_list;

	private UserInfoAdapter adapter;

	public final static String FROME_TYPE = "FROME_TYPE";

	public final static int FORM_SDK = 0;// 表示sdk开启

	public final static int FORM_H5GAME = 1;// 表示游戏开启

	private View contentView;

	private Button btn_quick_register;

	@Override
	public void onPageCreate(Intent bundle) {

		if (bundle != null) {
			formType = bundle.getIntExtra(FROME_TYPE, FORM_SDK);
		}

		// 开启登陆授权界面
		StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
				StatisticsManager.OPEN_LOGIN);

		// 获取指定Application的所有账户信息。
		userInfos = TableAccount.getInstance(getApplicationContext())
				.getallUserinfo();

		// Only accounts that already have a local token are checked; the external token replaces
		// the local one only when it is non-empty.
		if (userInfos != null && userInfos.size() > 0) {
			for (int i = 0; i < userInfos.size(); i++) {
				tempInfo = userInfos.get(i);
				if (tempInfo != null
						&& !TextUtils.isEmpty(tempInfo.getUserToken())) {
					tempToken = AnzhiExternalDB
							.getInstance(getApplicationContext())
							.getUsertokenByloginName(tempInfo.getLoginName());
					// 优先选择外部存储的账号信息
					if (!TextUtils.isEmpty(tempToken)) {
						userInfos.get(i).setUserToken(tempToken);
					}
				}
			}
		}
		// 内部读取不到任何账号信息时，选择外部存储的第一个账号信息
		if (userInfos != null && userInfos.size() == 0) {
			// This branch needs a non-null list; only the first external account is added, even
			// when the external store holds several.
			if (AnzhiExternalDB.getInstance(getApplicationContext())
					.getAllUserInfo() != null
					&& AnzhiExternalDB
							.getInstance(getApplicationContext())
							.getAllUserInfo().size() != 0) {
				userInfos.add(AnzhiExternalDB
						.getInstance(getApplicationContext()).getAllUserInfo()
						.get(0));
			}
		}

		// 未登录过任何游戏，直接进入注册界面
		if (userInfos.size() == 0) {
			Intent intent = new Intent();
			if (getIntent() != null) {
				intent.putExtra("FROM_TAG",
						getIntent().getStringExtra("FROM_TAG"));
				intent.putExtra(FROME_TYPE, formType);
			}
			startPage(RegisterPage.class, intent);
		}
		super.onPageCreate(bundle);
	}

	@Override
	protected int getOrientation() {
		// Portrait is kept only when the manifest asks for portrait; any other value, such as
		// landscape, becomes sensor rotation.
		int orientationState = getMainActivityProxy()
				.getManifestOrientation();
		return orientationState == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The button is made unclickable before validation so repeated taps cannot schedule a
		// second timer; it is re-enabled only when CheckManage rejects the input or, later, by
		// enableLoginButton.
		if (v.getId() == btn_login.getId()) {
			islogin = true;
			btn_login.setClickable(false);
			final String loginName = edName.getText().toString().trim();
			final String pwd = edPwd.getText().toString().trim();
			if (CheckManage.checklogin(loginName, pwd, this)) {
				// The progress panel with the switch-account link appears at once, which gives the
				// user the 3-second delay to withdraw before login() runs.
				sendMessage(CODE_START_LOGIN, loginName);
				// The task cancels its own local timer rather than loginTimer, which
				// switch-account may already have set to null; cancelling in finally ends the
				// timer thread after this single run.
				final Timer timer = new Timer();
				loginTimer = timer;
				loginTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						try {
							login(loginName, pwd);
						} finally {
							timer.cancel();
						}
					}
				}, 3000);
			} else {
				btn_login.setClickable(true);
			}
		} else if (v.getId() == btn_quick_register.getId()) {
			// The page's incoming Intent is reused and extended when present, so its other extras
			// also reach RegisterPage.
			Intent intent = getIntent();
			if (intent == null) {
				intent = new Intent();
			}
			if (getIntent() != null) {
				intent.putExtra("FROM_TAG",
						getIntent().getStringExtra("FROM_TAG"));
				intent.putExtra(FROME_TYPE, formType);
			}
			startPage(RegisterPage.class, intent);
		} else if (v.getId() == iv_arrow.getId()) {

			// The arrow points up while the list is open; the popup's dismiss listener turns it
			// back down.
			iv_arrow.setImageDrawable(getDrawable(R.drawable.anzhi_up_arrow));

			initPopupWindow();

		} else if (v.getId() == iv_lg_qq.getId()) {

			// LOGIN_TYPE 1 here and 2 for the other icon tell OpenLoginPage which icon was tapped;
			// FROM_TAG and formType go along as well.
			Intent bundle = getIntent();
			if (bundle == null) {
				bundle = new Intent();
			}
			bundle.putExtra("LOGIN_TYPE", 1);

			// 游戏的相关信息也会一直的传递
			if (getIntent() != null) {
				bundle.putExtra("FROM_TAG",
						getIntent().getStringExtra("FROM_TAG"));
				bundle.putExtra(FROME_TYPE, formType);
			}

			getMainActivityProxy().startPage(OpenLoginPage.class, bundle);

		} else if (v.getId() == iv_lg_weibo.getId()) {

			Intent bundle = getIntent();
			if (bundle == null) {
				bundle = new Intent();
			}
			bundle.putExtra("LOGIN_TYPE", 2);

			if (getIntent() != null) {
				bundle.putExtra("FROM_TAG",
						getIntent().getStringExtra("FROM_TAG"));
				bundle.putExtra(FROME_TYPE, formType);
			}
			getMainActivityProxy().startPage(OpenLoginPage.class, bundle);

		} else if (v.getId() == tv_forget_pwd.getId()) {
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
					StatisticsManager.BTN_FORGETPWD_CLIK);

			// An empty name opens ForgetPwdwebPage with no extras; otherwise the trimmed name is
			// passed as USERNAME.
			String userName = edName.getText().toString().trim();
			if ("".equals(userName)) {
				startPage(ForgetPwdwebPage.class, null);

			} else {
				Intent bundle = new Intent();
				bundle.putExtra("USERNAME", userName);
				startPage(ForgetPwdwebPage.class, bundle);
			}
		} else if (v.getId() == tv_cutAccount.getId()) {
			// Withdraws an attempt in three layers: islogin makes a pending task return early, the
			// timer is cancelled, and a request already sent is cancelled so login() sees
			// isCanceled.
			islogin = false;
			btn_login.setClickable(true);
			sendMessage(CODE_DISS_CUT);
			if (loginTimer != null) {
				loginTimer.cancel();
				loginTimer = null;
			}
			if (protocol != null) {
				protocol.cancel();
			}
		} else if (v.getId() == ivClearPwd.getId()) {
			edPwd.setText("");
			ivClearPwd.setVisibility(View.GONE);
		}
	}

	@Override
	public int getBottomPadding() {

		return 0;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initPopupWindow() {

		// 更新历史列表
		int width = ll_name.getWidth() + 2;

		// The popup is built once, so its width stays as first measured until
		// onConfigurationChanged sets pw to null.
		if (pw == null) {
			pw = new PopupWindow(account_list, width, ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
		}

		// A background drawable is set together with outside-touchable so that touches outside the
		// list dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);

		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ll_name.setBackgroundDrawable(getDrawable(R.drawable.bg_input));

				iv_arrow.setImageDrawable(getDrawable(R.drawable.anzhi_down_arrow));

				edName.setFocusable(true);
				edName.setFocusableInTouchMode(true);
			}
		});

		// The input gets a different background while the list is attached below it; onDismiss
		// restores bg_input.
		ll_name.setBackgroundDrawable(getDrawable(R.drawable.bg_input_name));

		pw.showAsDropDown(ll_name, -1, 0);

		// 键盘收起导致布局变高时关闭下拉列表
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final View root = getRootView();
			// The listener removes itself on the first layout change, so each open checks only the
			// next layout pass; e.g. a bottom that grows from 900 to 1200 dismisses the list.
			root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int l, int t, int r, int b, int oL, int oT, int oR, int oB) {
					root.removeOnLayoutChangeListener(this);
					if (oB < b) {
						pw.dismiss();
					}
				}
			});
		}
	}

	@Override
	protected boolean onBackKeyPress() {
		// Reports result -1 to the caller with callback code 7 before closing; returning true
		// consumes the key.
		callBack(7,
				JsonUtils.creatCallJsonForlogin(null, -1,
						"取消登录",
						LoginPage.this.getApplicationContext()));
		finishPage();
		return true;
	}

	@Override
	public void onPageResume() {
		super.onPageResume();

		// Coming back to a page the user already typed on restores their input; the clear icon
		// follows whether the saved password is empty.
		if (!TextUtils.isEmpty(currentName)) {
			edName.setText(currentName);
			edPwd.setText(currentPwd);
			if (TextUtils.isEmpty(currentPwd)) {
				ivClearPwd.setVisibility(View.GONE);
			} else {
				ivClearPwd.setVisibility(View.VISIBLE);
			}
		} else {
			// 判断安智账号是否存在
			if (userInfos != null && userInfos.size() > 0) {
				UserInfo user = userInfos.get(0);
				edName.setText(user.getLoginName());

				// The password field gets a random 8-character slice of the stored token; onClick
				// later sends whatever text is in the field.
				if (!TextUtils.isEmpty(user.getUserToken())) {
					String randomPwd = getRandomPwd(user.getUserToken());
					edPwd.setText(randomPwd);
				}
			}

			// 只显示一个账户不显示箭头
			if (userInfos == null || userInfos.size() < 2) {
				iv_arrow.setVisibility(View.GONE);
			}

			// 说明内部读取不到任何账号信息，这个时候就判断该用户是否第一次登录，如果是第一次登录，则直接选择第一个由安智分配的token的账号信息
			if (userInfos == null || userInfos != null
					&& userInfos.size() == 0) {
				if (DataControl.getInstance(getApplicationContext())
						.isFirstLogin()
						&& AnzhiExternalDB
								.getInstance(getApplicationContext())
								.getAllUserInfo() != null
						&& AnzhiExternalDB
								.getInstance(getApplicationContext())
								.getAllUserInfo().size() != 0) {
					UserInfo info = AnzhiExternalDB
							.getInstance(getApplicationContext())
							.getAllUserInfo().get(0);
					if (!TextUtils.isEmpty(info.getLoginName())) {
						edName.setText(info.getLoginName());
					}

					String pwd = getRandomPwd(info.getUserToken());

					if (!TextUtils.isEmpty(pwd)) {
						edPwd.setText(pwd);
					}

				}
			}

			// 有安智账号的历史记录时，设置下拉列表
			if (userInfos != null && userInfos.size() > 0) {

				// The adapter wraps the page's own list, so rows deleted in the popup vanish from
				// userInfos too.
				adapter = new UserInfoAdapter(userInfos);
				account_list.setAdapter(adapter);
				account_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Setting the name fires the TextWatcher, which clears the password, so
						// the token slice must be written after this line.
						edName.setText(userInfos.get(position).getLoginName());
						String userToken = userInfos.get(position)
								.getUserToken();
						pw.dismiss();
						if (!TextUtils.isEmpty(userToken)) {
							String randomPwd = getRandomPwd(userToken);
							edPwd.setText(randomPwd);
							ivClearPwd.setVisibility(View.VISIBLE);
						} else {
							ivClearPwd.setVisibility(View.GONE);
						}
						iv_arrow.setImageDrawable(getDrawable(R.drawable.anzhi_down_arrow));

					}
				});
			}

			// After the fills above, the clear icon is set again from the final password text, 50
			// ms later on the page's handler.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					String pwd = edPwd.getText().toString();
					if (TextUtils.isEmpty(pwd)) {
						ivClearPwd.setVisibility(View.GONE);
					} else {
						ivClearPwd.setVisibility(View.VISIBLE);
					}
				}

			}, 50);

		}
	}

	// login runs on the timer's thread, so the button changes on the UI thread.
	private void enableLoginButton() {
		btn_login.post(new Runnable() {
			@Override
			public void run() {
				btn_login.setClickable(true);
			}
		});
	}

	private void login(final String loginName, final String pwd) {

		// This runs on the timer thread after the delay; islogin is false if switch-account or
		// destroy happened in the meantime.
		if (!islogin) {
			enableLoginButton();
			return;
		}

		// Any earlier request is cancelled before a new LoginProtocol replaces it.
		if (protocol != null) {
			protocol.cancel();
			enableLoginButton();
		}
		protocol = new LoginProtocol(getMainActivityProxy(), loginName, pwd,
				formType);
		// request() blocks this timer thread; switch-account can cancel it meanwhile, and a
		// cancelled request ends here with no toast or callback.
		final int code = protocol.request();
		if (protocol.isCanceled()) {
			enableLoginButton();
			return;
		}

		enableLoginButton();
		// 成功登陆
		if (code == 200) {

			// On code 200 the result goes to LoginSuccessManage. When the page was opened with
			// FROM_TAG "PUSH_GIFT", the parcelled gift is forwarded to GiftDetailPage; otherwise
			// the page just finishes.
			LoginSuccessManage.loginResult(protocol.getData(), LoginPage.this,
					getMainActivityProxy(), protocol.getCode(),
					protocol.getCodeDesc(), true, 1);

			Intent intent = getIntent();
			if (intent != null
					&& "PUSH_GIFT".equals(intent.getStringExtra("FROM_TAG"))) {
				GiftbagInfo giftbagInfo = intent
						.getParcelableExtra("GIFTINFO");
				Intent intent1 = new Intent();
				intent1.putExtra("GIFTINFO", giftbagInfo);
				intent1.putExtra("FROM_TAG", 3);
				intent1.putExtra("IS_FROM_VIP", false);
				startPage(GiftDetailPage.class, intent1, true);
			} else {
				finishPage();
			}
		} else if (!protocol.isCanceled()) {
			// The raw description, possibly empty, goes to the error label on the UI thread and
			// the failure code goes to the caller; only the toast falls back to a default text.
			String desc = protocol.getCodeDesc();
			sendMessage(CODE_LOGIN_FAIL, desc);
			callBack(
					0,
					JsonUtils.creatCallJsonForlogin(null, code,
							"登录失败",
							LoginPage.this.getApplicationContext()));
			if (TextUtils.isEmpty(desc)) {
				desc = "登录失败请稍候";
			}
			showToastSafe(desc);
		}
	}

	@Override
	public void setPageContentView(RelativeLayout face, View contentView) {

		face.addView(contentView, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected Drawable getContentViewBackground() {

		return getDrawable(R.drawable.bg);

	}

	@Override
	public View getContentView() {
		// The inflated form is wrapped in a ScrollView built here; contentView is kept so
		// onConfigurationChanged can detach it and re-add it with new sizes.
		contentView = inflate(R.layout.azuc_login);

		scrollView = new ScrollView(getActivity());

		scrollView.addView(contentView);

		ivClearPwd = (ImageView) contentView.findViewWithTag("azplg_azuc_login_iv_clearpwd");
		ivClearPwd.setImageDrawable(getDrawable(R.drawable.ic_delete_pwd));
		ivClearPwd.setOnClickListener(this);

		rl_login = (RelativeLayout) contentView.findViewWithTag("azplg_azuc_login_rl_login");
		ll_login_now = (LinearLayout) contentView.findViewWithTag("azplg_azuc_login_ll_login_now");
		ll_login_now.setVisibility(View.GONE);
		tv_cutAccount = (TextView) contentView.findViewWithTag("azplg_azuc_login_cut_account");
		tv_cutAccount.setOnClickListener(this);

		tv_loginName = (TextView) contentView.findViewWithTag("azplg_azuc_login_tv_account");

		tv_error_info = (TextView) contentView.findViewWithTag("azplg_azuc_login_tv_error_info");

		tv_title = (TextView) contentView.findViewWithTag("azplg_azuc_login_tv_login_title");

		tv_forget_pwd = (TextView) contentView.findViewWithTag("azplg_azuc_login_tv_forget_pwd");
		tv_forget_pwd.setOnClickListener(this);

		DrawableUtil.setTextStyle_4(tv_title);

		ll_name = (LinearLayout) contentView.findViewWithTag("azplg_azuc_login_ll_lg_inputName");
		ll_pwd = (LinearLayout) contentView.findViewWithTag("azplg_azuc_login_ll_login_pwd");

		ll_name.setBackgroundDrawable(getDrawable(R.drawable.bg_input));

		ll_pwd.setBackgroundDrawable(getDrawable(R.drawable.bg_input));

		iv_arrow = (ImageView) contentView.findViewWithTag("azplg_azuc_login_account_arrow");
		iv_arrow.setImageDrawable(getDrawable(R.drawable.anzhi_down_arrow));

		iv_arrow.setOnClickListener(this);

		edName = (EditText) contentView.findViewWithTag("azplg_azuc_login_ed_name");

		// afterTextChanged fires on programmatic setText as well, so every name change empties the
		// password and hides its clear icon.
		edName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 用户名变化时，直接清空密码
				edPwd.setText("");

				// 清除按扭消失
				ivClearPwd.setVisibility(View.GONE);
			}
		});
		edName.setOnFocusChangeListener(this);		
		progressbar_login = (ProgressBar) contentView.
				findViewWithTag("azplg_azuc_login_progressbar_login");
		
		progressbar_login.setIndeterminateDrawable(
				getDrawable(R.drawable.login_progressbar));
			
		// The history ListView is inflated on its own, not found in the form; it becomes the
		// content of the popup.
		account_list = (ListView) inflate(R.layout.history_account_popupwindow);

		edPwd = (EditText) contentView.findViewWithTag("azplg_azuc_login_ed_pwd");
		edPwd.addTextChangedListener(mWatcher);

		btn_login = (Button) contentView.findViewWithTag("azplg_azuc_login_btn_login");
		DrawableUtil.setBtn_Blue(btn_login, this);
		DrawableUtil.setButtonStyle_3(btn_login);
		btn_login.setOnClickListener(this);
		btn_quick_register = (Button) contentView.findViewWithTag("azplg_azuc_login_btn_quick_register");
		btn_quick_register.setOnClickListener(this);
		DrawableUtil.setBtn_Green(btn_quick_register, this);
		DrawableUtil.setButtonStyle_3(btn_quick_register);

		// 第三方登陆图标
		iv_lg_qq = (ImageView) contentView.findViewWithTag("azplg_azuc_login_iv_qq_login");
		iv_lg_qq.setOnClickListener(this);
		iv_lg_qq.setImageDrawable(getDrawable(R.drawable.bg_qq_login));

		iv_lg_weibo = (ImageView) contentView.findViewWithTag("azplg_azuc_login_iv_weibo_login");
		iv_lg_weibo.setOnClickListener(this);
		iv_lg_weibo.setImageDrawable(getDrawable(R.drawable.bg_weibo_login));

		return scrollView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The form is detached and re-added with a height that fits the new orientation. Landscape
		// uses a fixed 200 dp converted to pixels; portrait fills the parent.
		scrollView.removeView(contentView);

		// Dismissing here fires onDismiss anyway; its UI resets are repeated directly, and pw is
		// then set to null so the next open rebuilds at the new width.
		if (pw != null) {
			pw.dismiss();
			ll_name.setBackgroundDrawable(getDrawable(R.drawable.bg_input));

			iv_arrow.setImageDrawable(getDrawable(R.drawable.anzhi_down_arrow));

			edName.setFocusable(true);
			edName.setFocusableInTouchMode(true);
			pw = null;
		}

		if (getActivity().getResources().
				getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			scrollView.
				addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					SysUtils.dip2px(getActivity(), 200));
		} else {
			scrollView.addView(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void onPagePause() {
		// Values are trimmed and saved for onPageResume to restore.
		currentPwd = edPwd.getText().toString().trim();
		currentName = edName.getText().toString().trim();
		super.onPagePause();
	}

	private String getRandomPwd(String userToken) {
		String pwd = "";
		// Needs at least 8 characters. nextInt(length - 7) gives a start from 0 to length - 8, so
		// the 8-character slice always fits; e.g. length 10 gives a start of 0, 1 or 2, and a
		// shorter or null token yields "".
		if (userToken != null && userToken.length() > 7) {
			int d = (int) (new Random().nextInt(userToken.length() - 7));
			pwd = userToken.substring(d, d + 8);
		}
		return pwd;
	}

	@Override
	public void onHandleMessage(Message msg) {
		// Runs on the UI thread for a failed login: the form comes back, the error shows, and
		// focus goes to the password with the cursor at its end.
		if (msg.what == CODE_LOGIN_FAIL) {
			String desc = (String) msg.obj;
			ll_login_now.setVisibility(View.GONE);
			rl_login.setVisibility(View.VISIBLE);
			tv_error_info.setVisibility(View.VISIBLE);
			tv_error_info.setText(desc);

			// 登陆失败次数加1
			loginFailTime = loginFailTime + 1;
			// The fifth failure replaces this page with LoginOrRegisterFailPage; the lines after
			// it still run on the finishing page.
			if (loginFailTime >= 5) {
				startPage(LoginOrRegisterFailPage.class, null);
				finishPage();
			}
			edPwd.setFocusable(true);
			edPwd.setFocusableInTouchMode(true);
			edPwd.requestFocus();
			edPwd.setSelection(edPwd.getText().toString().length());
		} else if (msg.what == CODE_START_LOGIN) {
			dissClose();
			rl_login.setVisibility(View.GONE);
			// Swaps the input form for the progress panel, which shows the name being logged in
			// and the switch-account link.
			ll_login_now.setVisibility(View.VISIBLE);
			String userName = (String) msg.obj;
			tv_loginName.setText("安智账号：" + userName);
			tv_loginName.setVisibility(View.VISIBLE);
			tv_cutAccount.setVisibility(View.VISIBLE);

		} else if (msg.what == CODE_DISS_CUT) {
			// The switch-account link is only made invisible, so it keeps its space in the layout,
			// while the form returns and the password gets focus.
			tv_cutAccount.setVisibility(View.INVISIBLE);
			rl_login.setVisibility(View.VISIBLE);
			ll_login_now.setVisibility(View.GONE);

			edPwd.setFocusable(true);
			edPwd.setFocusableInTouchMode(true);
			edPwd.requestFocus();
			edPwd.setSelection(edPwd.getText().toString().length());
		}
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void onPageNewIntent(Intent bundle) {

	}

	@Override
	public boolean isShowBar() {
		return false;
	}

	@Override
	public void onPageDestory() {
		// Same teardown as switch-account, so no pending task or request outlives the page.
		islogin = false;
		if (loginTimer != null) {
			loginTimer.cancel();
			loginTimer = null;
		}
		if (protocol != null) {
			protocol.cancel();
		}
	}

	@Override
	protected void changeButtonStatusByInput(int FocusId, CharSequence s) {

		// An edit in either field hides the last error; only password edits change the clear icon.
		if (FocusId == edName.getId() || FocusId == edPwd.getId()) {
			tv_error_info.setVisibility(View.GONE);
		}

		if (FocusId == edPwd.getId()) {

			String pwd = edPwd.getText().toString();
			if (TextUtils.isEmpty(pwd)) {
				ivClearPwd.setVisibility(View.GONE);
			} else {
				ivClearPwd.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean isShowClose() {

		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// The view id is compared with R.id constants, and the matching field becomes the
			// current edit target.
			switch (v.getId()) {
			case R.id.ed_name:
				setCurrentEditText(edName);
				break;
			case R.id.ed_pwd:
				setCurrentEditText(edPwd);
				break;
			}
		}
	}

	@Override
	public int getLaunchMode() {
		return 1;
	}

	private final class UserInfoAdapter extends BaseAdapter {

		/**
		 * Same list reference as the page's userInfos, so removals made here are visible to the
		 * page.
		 */
		private List<UserInfo> userInfos;

		public UserInfoAdapter(List<UserInfo> userInfos) {
			this.userInfos = userInfos;
		}

		@Override
		public int getCount() {
			return userInfos.size();
		}

		@Override
		public UserInfo getItem(int position) {
			return userInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated once and reused later through the ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = inflate(R.layout.account_history_item);

				convertView.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal_no_end));

				holder = new ViewHolder();
				holder.mAccountNumber = (TextView)
						convertView.findViewWithTag("azplg_account_history_item_tv_user_account");
				holder.mAccountNumber.setTextColor(-5855578);
				holder.mIBDel = (ImageView)
						convertView.findViewWithTag("azplg_account_history_item_iv_account_delete");
				holder.mIBDel.setImageDrawable(getDrawable(R.drawable.bg_close_list));
				convertView.setTag(holder);
			} else if (convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			}

			// The last row gets the closing background. Row 0 is forced back to the open one only
			// when there are more rows, so a single row keeps the closing style.
			if (userInfos.size() - 1 == position) {

				convertView.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal_end));

			}

			if (position == 0 && getCount() > 1) {

				convertView.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal_no_end));
			}

			// The row shows getUserName, while selection and deletion use getLoginName.
			holder.mAccountNumber.setText(userInfos.get(position).getUserName());

			holder.mIBDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The position comes from when the row was bound, and the item is removed from
					// the shared list at once. With fewer than two accounts left, the arrow is
					// hidden and the popup closed.
					final String loginName = userInfos.remove(position)
							.getLoginName();

					String currentName = edName.getText().toString();
					// 如果账号的数量少于2个，就隐藏下拉图标,并隐藏listView
					if (userInfos.size() < 2) {
						iv_arrow.setVisibility(View.GONE);
						pw.dismiss();
					}

					// When the deleted account is the one in the name field, the first remaining
					// account takes its place, but only if its token yields a non-empty slice of 8
					// or more characters.
					if (loginName.equals(currentName)) {
						if (userInfos.get(0) != null) {
							// 从第一个账号中取出对应的字段
							String newName = userInfos
									.get(0)
									.getLoginName();
							String newPwd = getRandomPwd(userInfos.get(0)
									.getUserToken());

							if (!TextUtils.isEmpty(newPwd)) {
								edName.setText(newName);
								if (!TextUtils.isEmpty(newPwd)) {
									edPwd.setText(newPwd);
								}
							}
						} else {
							edName.setText("");
							edPwd.setText("");
						}
					}
					adapter.notifyDataSetChanged();

					// Both stores are updated on a background executor so the deletion does not
					// block the UI thread.
					CommonTaskExecutor.execute(new Runnable() {

						@Override
						public void run() {
							AnzhiExternalDB.getInstance(
									getApplicationContext()).removeUser(
									loginName);
							TableAccount.getInstance(
									getApplicationContext()).delUserInfo(
											loginName);
						}
					});
				}
			});
			return convertView;
		}

		private final class ViewHolder {
			TextView mAccountNumber;
			ImageView mIBDel;
		}
	}
}
