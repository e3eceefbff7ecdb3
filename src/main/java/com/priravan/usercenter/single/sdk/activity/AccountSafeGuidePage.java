/*
 * Lets the user bind a phone number or an email address to the current account, from two forms
 * shown as pages of a horizontal pager under two tabs. getContentView builds both forms, wraps
 * each in a ScrollViewExtend and hands them to the pager; tab clicks and page swipes both set
 * TEL_MAIL_TAG and call switchTabHost to restyle the tabs. Asking for a code fills the shared
 * mCodeInfo and calls FormDataManager, which calls back startCountDown; onHandleMessage then ticks
 * once per second, keeping the button and input disabled until zero. Binding sends the update
 * protocol on CommonTaskExecutor, and on 200 stores the value in DataControl and closes the page.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.widget.HorizontalInnerViewPager;
import com.priravan.common.widget.ScrollViewExtend;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.CheckManage;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.SmsContent;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.item.AuthCodeInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.UpdateBindEmailProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.UpdateBindTelProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.FormDataManager;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定手机 或者 安智邮箱 账户安全向导页面
 */
public class AccountSafeGuidePage extends ActionBarPage implements
		View.OnClickListener, ViewPager.OnPageChangeListener,
		FormDataManager.AuthCodeCountDownObserver {

	/**
	 * Values of TEL_MAIL_TAG; the phone tab matches pager page 0 and the mail tab matches page 1.
	 */
	private static final int TAG_TEL_BIND = 0;
	private static final int TAG_MAIL_BIND = 1;
	/**
	 * Shared by the get-code and bind steps: get-code fills it before the request, and binding
	 * later reads getValidCode from it; created anew in getContentView.
	 */
	private AuthCodeInfo mCodeInfo;
	private FormDataManager mFormDataManager;
	private EditText mEdtTel, mEdtTelCode, mEdtMail, mEdtMailCode;
	private Button mBtnTelGetCode, mBtnMailGetCode, mBtnTelBind, mBtnMailBind;
	private TextView mTxtTelContent, mTxtMailContent;
	private View mViewMailMain;
	/**
	 * Watches the SMS provider with mEdtTelCode as its target; replaced on each phone code request
	 * and unregistered in onPageDestory.
	 */
	private SmsContent smsContent;
	private HorizontalInnerViewPager mPager;
	private View tel_main;
	private int TEL_MAIL_TAG = 0;
	private LinearLayout mLayoutMail, mLayoutTel;
	/**
	 * Natural height of the mail form plus 15.5 dp, set in initMailView and used as the pager
	 * height in portrait.
	 */
	private int measuredHeight;
	private PagerAdapter mAdapter;
	private RelativeLayout mReBindTel;
	private RelativeLayout mReBindEmail;
	private TextView mTxtTitle_tel;
	private TextView mTxtTitle_mail;
	private View v_tab;
	private View mDividerLeftUp;
	private View mDividerRightUp;
	private View mDividerLeftDown;
	private View mDividerRightDown;
	/**
	 * Values of FROM_ACTIVITY_TAG that select which explanatory texts initBindPresent shows.
	 */
	private static final int TAG_FROM_START = 0;
	private static final int TAG_FROM_CONSUME = 1;
	private int FROM_ACTIVITY_TAG = 0;
	private RelativeLayout rl_content;
	private ScrollViewExtend sVtel;
	private ScrollViewExtend sVMail;

	@Override
	public void onPageCreate(Intent bundle) {
		// Missing extra defaults to TAG_FROM_START; a value other than 0 or 1 leaves both texts as
		// inflated.
		FROM_ACTIVITY_TAG = bundle.getIntExtra("FROMTAG", TAG_FROM_START);
		StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
				StatisticsManager.OPEN_BIND_TELANDEMAIL);
		// This is a static field, so every later UpdateBindTelProtocol in the process sees this
		// source until something changes it.
		UpdateBindTelProtocol.source = UpdateBindTelProtocol.NOVIPBIND;
		super.onPageCreate(bundle);
	}

	// 初始化绑定手机的View
	private void initTelView() {
		tel_main = inflate(R.layout.azuc_account_saft_window_tel);
		sVtel = new ScrollViewExtend(getApplicationContext());
		// -1, -1 means MATCH_PARENT for both width and height inside the scroll wrapper.
		sVtel.addView(tel_main, -1, -1);
		mLayoutTel = (LinearLayout) tel_main
				.findViewWithTag("azplg_accgui_ll_tel");
		mTxtTelContent = (TextView) tel_main
				.findViewWithTag("azplg_accgui_tel_content");
		mEdtTel = (EditText) tel_main.findViewWithTag("azplg_accgui_anzhi_tel");
		mEdtTelCode = (EditText) tel_main
				.findViewWithTag("azplg_accgui_anzhi_code");
		mBtnTelGetCode = (Button) tel_main
				.findViewWithTag("azplg_accgui_anzhi_tel_getcode");
		mBtnTelBind = (Button) tel_main
				.findViewWithTag("azplg_accgui_anzhi_now_bind");

		DrawableUtil.setBtn_Green(mBtnTelGetCode, this);
		DrawableUtil.setBtn_Blue(mBtnTelBind, this);

		RelativeLayout rl_tel = (RelativeLayout) tel_main
				.findViewWithTag("azplg_accgui_rl_tel");
		rl_tel.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
		RelativeLayout rl_tel_code = (RelativeLayout) tel_main
				.findViewWithTag("azplg_accgui_rl_tel_code");
		rl_tel_code.setBackgroundDrawable(getDrawable(R.drawable.bg_input));

		// Posted 10 ms later instead of run now, so focus and the soft keyboard are requested
		// after this setup pass; below API 14 nothing is focused.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					mEdtTel.setFocusable(true);
					mEdtTel.setFocusableInTouchMode(true);
					mEdtTel.requestFocus();
					openInput(mEdtTel);
				}
			}
		}, 10);
		mBtnTelGetCode.setOnClickListener(this);
		mBtnTelBind.setOnClickListener(this);
	}

	@Override
	protected Drawable getContentViewBackground() {
		return getDrawable(R.drawable.bg);
	}

	// 初始化绑定邮箱的View
	private void initMailView() {
		mViewMailMain = inflate(R.layout.azuc_account_saft_window_mail);
		sVMail = new ScrollViewExtend(getApplicationContext());
		sVMail.addView(mViewMailMain, -1, -1);
		mLayoutMail = (LinearLayout) mViewMailMain
				.findViewWithTag("azplg_acgui_ll_mail");
		mTxtMailContent = (TextView) mViewMailMain
				.findViewWithTag("azplg_accgui_bind_present");
		mEdtMail = (EditText) mViewMailMain
				.findViewWithTag("azplg_accgui_anzhi_tel_mail");
		mEdtMailCode = (EditText) mViewMailMain
				.findViewWithTag("azplg_accgui_mail_anzhi_code");
		mBtnMailGetCode = (Button) mViewMailMain
				.findViewWithTag("azplg_accgui_mail_btn_mail_getcode");
		mBtnMailBind = (Button) mViewMailMain
				.findViewWithTag("azplg_accgui_mail_anzhi_mail_bind");

		RelativeLayout rl_email = (RelativeLayout) mViewMailMain
				.findViewWithTag("azplg_accgui_mail_rl_email");
		RelativeLayout rl_email_code = (RelativeLayout) mViewMailMain
				.findViewWithTag("azplg_accgui_mail_rl_email_code");

		DrawableUtil.setBtn_Green(mBtnMailGetCode, this);
		DrawableUtil.setBtn_Blue(mBtnMailBind, this);

		rl_email.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
		rl_email_code.setBackgroundDrawable(getDrawable(R.drawable.bg_input));

		// Spec 0 is UNSPECIFIED, so this yields the form's natural height; e.g. 300 px of content
		// plus 31 px from dip2px gives a 331 px pager.
		mLayoutMail.measure(0, 0);
		measuredHeight = mLayoutMail.getMeasuredHeight()
				+ SysUtils.dip2px(getActivity(), 15.5F);
		mBtnMailGetCode.setOnClickListener(this);
		mBtnMailBind.setOnClickListener(this);
	}

	@Override
	public boolean hideLastPage() {
		return false;
	}

	private void initBindPresent() {
		// No default branch, so an unknown tag sets neither text.
		switch (FROM_ACTIVITY_TAG) {
		case TAG_FROM_START:
			mTxtTelContent.setText(getString(R.string.anzhi_bind_tel_present_1));
			mTxtMailContent
					.setText(getString(R.string.anzhi_bind_mail_present_1));
			break;
		case TAG_FROM_CONSUME:
			mTxtTelContent.setText(getString(R.string.anzhi_bind_tel_present_2));
			mTxtMailContent
					.setText(getString(R.string.anzhi_bind_mail_present_2));
			break;
		}
	}

	@Override
	public boolean canFinish() {
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 绑定手机
		if (v.getId() == mBtnTelBind.getId()) {
			final String code = mEdtTelCode.getText().toString().trim();
			final String tel = mEdtTel.getText().toString().trim();

			boolean legalParams = CheckManage
					.bindTelCheck(tel, code, AccountSafeGuidePage.this);
			if (legalParams) {
				// 异步去请求协议
				CommonTaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						// 请求服务器去绑定手机
						UpdateBindTelProtocol protocol = new UpdateBindTelProtocol(
								getMainActivityProxy(), tel, code, mCodeInfo
										.getValidCode(), "0");
						int result = protocol.request();
						// 说明绑定成功
						if (result == 200) {
							showToastSafe(protocol.getCodeDesc(), 0);
							DataControl.getInstance(getApplicationContext())
									.setUserTel(tel);
							finishPage();
						} else if (result != -1) {
							showToastSafe(protocol.getCodeDesc(), 0);
						}
					}
				});
			}
		}
		// 绑定邮箱
		else if (v.getId() == mBtnMailBind.getId()) {
			final String mail = mEdtMail.getText().toString().trim();
			final String mCode = mEdtMailCode.getText().toString().trim();
			boolean legal = CheckManage.bindEmailCheck(mail, mCode,
					AccountSafeGuidePage.this);
			if (legal) {
				// 异步去请求绑定邮箱的协议
				CommonTaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						UpdateBindEmailProtocol emailProtocol = new UpdateBindEmailProtocol(
								getMainActivityProxy(), mail, mCode, mCodeInfo
										.getValidCode(), "0");
						int result = emailProtocol.request();
						if (result == 200) {
							showToastSafe(emailProtocol.getCodeDesc());
							DataControl.getInstance(getApplicationContext())
									.setUserEmail(mail);
							finishPage();
						} else if (result != -1) {
							showToastSafe(emailProtocol.getCodeDesc());
						}
					}
				});
			}
		}
		// 绑定手机tab
		else if (v.getId() == mReBindTel.getId()) {
			// The tab is restyled at once; the animated page change then fires onPageSelected,
			// which sets the same tag again.
			TEL_MAIL_TAG = TAG_TEL_BIND;
			switchTabHost();
			mPager.setCurrentItem(0, true);
		}
		// 绑定邮箱tab
		else if (v.getId() == mReBindEmail.getId()) {
			TEL_MAIL_TAG = TAG_MAIL_BIND;
			switchTabHost();
			mPager.setCurrentItem(1, true);
		}
		// 获取手机验证码
		else if (v.getId() == mBtnTelGetCode.getId()) {
			closeInput();
			String telNum = mEdtTel.getText().toString().trim();
			boolean checkTel = CheckManage.checkTel(telNum,
					AccountSafeGuidePage.this);
			if (checkTel) {
				// The previous observer is removed first so at most one SMS observer from this
				// page stays registered.
				if (smsContent != null) {
					getActivity().getContentResolver().unregisterContentObserver(
							smsContent);
				}
				smsContent = new SmsContent(getActivity(), new Handler(),
						mEdtTelCode);
				// true also delivers changes on descendant URIs under the SMS content root.
				getActivity().getContentResolver().registerContentObserver(
						Uri.parse("content://sms/"), true, smsContent);
				// Phone codes are requested with type "2" and the current login name; email codes
				// use type "0" and set no login name.
				mCodeInfo.setLoginName(DataControl.getInstance(
						getApplicationContext()).getUserInfo().getLoginName());
				mCodeInfo.setTel(telNum);
				mCodeInfo.setType("2");
				// Registers again although getContentView already did; what a duplicate
				// registration does depends on FormDataManager.
				mFormDataManager.registerAuthCodeCountDownObserver(this);
				mFormDataManager.getTelAuthCode(getMainActivityProxy(),
						mCodeInfo);
			}
		}
		// 获取邮箱验证码
		else if (v.getId() == mBtnMailGetCode.getId()) {
			closeInput();
			String mail = mEdtMail.getText().toString().trim();
			boolean checkEmail = CheckManage.checkEmail(mail,
					AccountSafeGuidePage.this);
			if (checkEmail) {
				// The countdown observer for this path is the one registered in getContentView.
				mCodeInfo.setEmail(mail);
				mCodeInfo.setType("0");
				mFormDataManager.getEmailAuthCode(getMainActivityProxy(),
						mCodeInfo);
			}
		} else if (v.getId() == mImgClose.getId()) {
			finishPage();
		}
	}

	/**
	 * tab的转化时改变显示的颜色与列表
	 */
	public void switchTabHost() {
		// The active tab gets rgb(30, 186, 255) for its title and upper divider; the inactive one
		// gets the packed ARGB ints below. The active side shows its upper divider while the
		// opposite side shows its lower one.
		if (TEL_MAIL_TAG == TAG_TEL_BIND) {
			mTxtTitle_tel.setTextColor(Color.rgb(30, 186, 255));
			mDividerLeftUp.setBackgroundColor(Color.rgb(30, 186, 255));
			mTxtTitle_mail.setTextColor(-5855578);
			mDividerRightUp.setBackgroundColor(-1250068);

			mDividerLeftUp.setVisibility(View.VISIBLE);
			mDividerRightUp.setVisibility(View.GONE);

			mDividerRightDown.setVisibility(View.VISIBLE);
			mDividerLeftDown.setVisibility(View.GONE);
		} else {
			mTxtTitle_tel.setTextColor(-5855578);
			mDividerLeftUp.setBackgroundColor(-1250068);

			mTxtTitle_mail.setTextColor(Color.rgb(30, 186, 255));
			mDividerRightUp.setBackgroundColor(Color.rgb(30, 186, 255));

			mDividerLeftUp.setVisibility(View.GONE);
			mDividerRightUp.setVisibility(View.VISIBLE);

			mDividerRightDown.setVisibility(View.GONE);
			mDividerLeftDown.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean closeIv() {
		// Closes the page, records the close event, and returns true to report the close as
		// handled.
		finishPage();
		StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
				StatisticsManager.BTN_CLOSE_BIND_TELANDEMAIL);
		return true;
	}

	@Override
	public View getContentView() {
		// Code info and form manager are created here, so any method using them needs
		// getContentView to have run first; onPageDestory guards against a null manager.
		mCodeInfo = new AuthCodeInfo();
		mFormDataManager = new FormDataManager();
		mFormDataManager.registerAuthCodeCountDownObserver(this);

		v_tab = inflate(R.layout.azuc_account_saft_window);
		mReBindTel = (RelativeLayout) v_tab
				.findViewWithTag("azplg_azuc_account_saft_window_re_bind_tel");
		mReBindEmail = (RelativeLayout) v_tab
				.findViewWithTag("azplg_azuc_account_saft_window_re_bind_email");
		mTxtTitle_tel = (TextView) v_tab
				.findViewWithTag("azplg_azuc_account_saft_window_bind_tel");
		mTxtTitle_mail = (TextView) v_tab
				.findViewWithTag("azplg_azuc_account_saft_window_bind_email");
		mDividerLeftUp = v_tab.findViewWithTag("azplg_safe_divider_left_up");
		mDividerRightUp = v_tab
				.findViewWithTag("azplg_azuc_account_saft_window_divider_right_up");
		mDividerLeftDown = v_tab
				.findViewWithTag("azplg_safeguide_divider_left_down");
		mDividerRightDown = v_tab
				.findViewWithTag("azplg_azuc_account_saft_window_divider_right_down");

		rl_content = (RelativeLayout) v_tab
				.findViewWithTag("azplg_azuc_account_saft_window_rl_content");

		mReBindTel.setOnClickListener(this);
		mReBindEmail.setOnClickListener(this);

		// Both init calls must come before the list below, since they set sVtel, sVMail and
		// measuredHeight.
		initTelView();
		initMailView();

		final List<View> list = new ArrayList<View>();
		list.add(sVtel);
		list.add(sVMail);

		mPager = new HorizontalInnerViewPager(getActivity());
		mPager.setOnPageChangeListener(this);

		// Fixed two-item adapter: each position adds and removes the same wrapper view, and that
		// view is its own key, so isViewFromObject checks identity.
		mAdapter = new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(list.get(position));
				return list.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(list.get(position));
			}
		};

		mPager.setAdapter(mAdapter);

		// Portrait fits the pager to the mail form's height; landscape uses a fixed 200 dp.
		if (isPortrait()) {
			rl_content.addView(mPager, -1, measuredHeight);
		} else {
			rl_content.addView(mPager, -1, SysUtils.dip2px(getActivity(), 200));
		}

		// TEL_MAIL_TAG is still 0 here, so the phone tab starts selected.
		switchTabHost();

		initBindPresent();

		return v_tab;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Both forms are made visible as soon as a drag begins, so the neighbouring page shows
		// while swiping.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			tel_main.setVisibility(View.VISIBLE);
			mViewMailMain.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 selects the phone tab; any other page selects mail.
		if (position == 0) {
			TEL_MAIL_TAG = TAG_TEL_BIND;
		} else {
			TEL_MAIL_TAG = TAG_MAIL_BIND;
		}
		switchTabHost();
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void onPageNewIntent(Intent bundle) {

	}

	@Override
	public void onPageDestory() {
		// 注销注册验证码倒计时的监听器
		if (mFormDataManager == null) {
			mFormDataManager = new FormDataManager();
		}
		mFormDataManager.unregisterAuthCodeCountDownObserver(this);
		// The field keeps its reference after unregistering.
		if (smsContent != null) {
			getActivity().getContentResolver().unregisterContentObserver(
					smsContent);
		}
		super.onPageDestory();
	}

	@Override
	public boolean isShowBar() {
		return false;
	}

	@Override
	public void setPageContentView(RelativeLayout rl, View content) {
		// Width MATCH_PARENT (-1), height WRAP_CONTENT (-2).
		rl.addView(content, -1, -2);
	}

	@Override
	public void startCountDown(int what, int codeTimeOut) {
		// Forwards the timeout as the message object; what is 1 for the phone countdown and 10 for
		// email, matching onHandleMessage.
		sendMessage(what, codeTimeOut);

	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		// 手机验证码倒计时
		case 1: {
			// msg.obj must be an Integer and is unboxed here. Starting at 60, the button shows 60,
			// then 59 one second later, and so on; at 0 the button and field are enabled again.
			final Integer time = (Integer) msg.obj;
			if (time == 0) {
				mBtnTelGetCode
						.setText(getString(R.string.anzhi_get_authcode_txt));
				mBtnTelGetCode.setEnabled(true);
				mEdtTel.setEnabled(true);
				mBtnTelGetCode.setFocusable(true);
				mEdtTel.setFocusable(true);
				mEdtTel.setFocusableInTouchMode(true);
			} else {
				mBtnTelGetCode.setEnabled(false);
				mBtnTelGetCode.setFocusable(false);
				mEdtTel.setEnabled(false);
				mEdtTel.setFocusable(false);
				mBtnTelGetCode.setText(getString(
						R.string.anzhi_get_authcode_waiting_txt,
						String.valueOf(time)));
				// Each tick posts the next one 1000 ms later; the chain stops only when 0 is
				// reached.
				final Integer temp = time - 1;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						sendMessage(1, temp);
					}
				}, 1000);
			}
		}
			break;
		// 邮箱验证码倒计时
		case 10: {
			// Same countdown as the phone case, applied to the mail button and mail field.
			final Integer time = (Integer) msg.obj;
			if (time == 0) {
				mBtnMailGetCode
						.setText(getString(R.string.anzhi_get_authcode_txt));
				mBtnMailGetCode.setEnabled(true);
				mEdtMail.setEnabled(true);
				mBtnMailGetCode.setFocusable(true);
				mEdtMail.setFocusable(true);
				mEdtMail.setFocusableInTouchMode(true);
			} else {
				mBtnMailGetCode.setEnabled(false);
				mBtnMailGetCode.setFocusable(false);
				mEdtMail.setEnabled(false);
				mEdtMail.setFocusable(false);
				mBtnMailGetCode.setText(getString(
						R.string.anzhi_get_authcode_waiting_txt,
						String.valueOf(time)));
				// Same one-second chain as the phone countdown, re-posting message 10 until the
				// time reaches 0.
				final Integer temp = time - 1;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						sendMessage(10, temp);
					}
				}, 1000);
			}
		}
			break;
		}
	}

    @Override
    protected int getOrientation() {
        // Any manifest orientation other than portrait lets the sensor rotate the page; portrait
        // stays locked.
        int defaultOrientation = getMainActivityProxy().getManifestOrientation();
        if (defaultOrientation != Configuration.ORIENTATION_PORTRAIT) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        } else {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The pager is re-added with the height for the new orientation; the check reads the
		// activity's current configuration, not newConfig.
		rl_content.removeView(mPager);
		// 判断当前横竖屏
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rl_content.addView(mPager, -1, SysUtils.dip2px(getActivity(), 200));
		} else {
			rl_content.addView(mPager, -1, measuredHeight);
		}
	}
}
