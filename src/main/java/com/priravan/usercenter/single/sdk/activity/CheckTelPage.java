/*
 * Checks the user's phone by requiring the login password and an SMS code of type "6" before
 * moving to setting a payment password. Pressing "get code" registers an SMS content observer and
 * a FormDataManager countdown observer, then requests the code. The countdown reaches
 * onHandleMessage as message 1 and re-posts itself every second. Pressing "next" validates the
 * inputs and runs TelCheckProtocol on an executor. On 200 it starts SetPayPasswordPage with the
 * validation token and the paypwdType taken from the starting intent. Destroying the page removes
 * both observers.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.SmsContent;
import com.priravan.usercenter.single.sdk.item.AuthCodeInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.TelCheckProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.FormDataManager;

public class CheckTelPage extends ActionBarPage implements
		FormDataManager.AuthCodeCountDownObserver {
	private Button btn_getCode, btn_next;
	private String title;
	private TextView tv_tel;
	private EditText ed_code, ed_pwd;
	private AuthCodeInfo mCodeInfo;
	private FormDataManager mFormDataManager;
	private SmsContent smsContent;
	@Override
	public View getContentView() {
		// The three input rows get the normal input background. Both buttons are wired to this
		// page's onClick.
		View v = inflate(R.layout.tel_check);
		v.findViewWithTag("azplg_tel_check_ll_tel").setBackgroundDrawable(
				getDrawable(R.drawable.bg_input_normal));
		v.findViewWithTag("azplg_tel_check_ll_code").setBackgroundDrawable(
				getDrawable(R.drawable.bg_input_normal));
		v.findViewWithTag("azplg_tel_check_ll_pwd").setBackgroundDrawable(
				getDrawable(R.drawable.bg_input_normal));
		ed_pwd = (EditText) v.findViewWithTag("azplg_tel_check_ed_pwd");
		tv_tel = (TextView) v.findViewWithTag("azplg_tel_check_tv_tel");
		ed_code = (EditText) v.findViewWithTag("azplg_tel_check_ed_code");
		btn_getCode = (Button) v.findViewWithTag("azplg_tel_check_btn_getcode");
		btn_next = (Button) v.findViewWithTag("azplg_tel_check_btn_next");
		btn_getCode.setOnClickListener(this);
		DrawableUtil.setBtn_Green(btn_getCode, this);
		btn_next.setOnClickListener(this);
		DrawableUtil.setBtn_Blue(btn_next, this);
		// On API 14 and above, the password field takes focus and the keyboard opens as soon as
		// the view is built.
		if(Build.VERSION.SDK_INT >= 14){
			ed_pwd.setFocusable(true);
			ed_pwd.setFocusableInTouchMode(true);
			ed_pwd.requestFocus();
			openInput(ed_pwd);
		}
		return v;
	}
	@Override
	protected int getOrientation() {
		int orientation = getMainActivityProxy().getManifestOrientation();
		// Returns 1 when the manifest orientation is 1, and 4 for any other value.
		return orientation != 1 ?
		4:1;
	}
	@Override
	public void onPageResume() {
		super.onPageResume();
		// Masks the middle of the stored number. For example, 13812345678 becomes 138*****678. The
		// number needs at least eight characters for substring(8).
		if(!TextUtils.isEmpty(DataControl.getInstance(getApplicationContext()).getUserInfo()
				.getTel())){
			StringBuffer sb = new StringBuffer();
			sb.append(DataControl.getInstance(getApplicationContext()).getUserInfo()
					.getTel().substring(0,3)).append("*****")
					.append(DataControl.getInstance(getApplicationContext()).getUserInfo()
							.getTel().substring(8));
			tv_tel.setText(sb);
		}
		
	}
	@Override
	public String getTitle() {
		return title;
	}

	private int paypwdType;

	@Override
	public void startCountDown(int what, int codeTimeOut) {
		sendMessage(what, codeTimeOut);
	}

	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		// Each tick shows the remaining seconds and posts time-1 one second later. Starting at 60,
		// the button stays disabled for about 60 seconds. At 0 it gets its original text back and
		// can be pressed again.
		case 1:
			final Integer time = (Integer) msg.obj;
			if (time == 0) {
				btn_getCode
						.setText(getString(R.string.anzhi_get_authcode_txt));
				btn_getCode.setEnabled(true);
				btn_getCode.setFocusable(true);
			} else {
				btn_getCode.setEnabled(false);
				btn_getCode.setFocusable(false);
				btn_getCode.setText(getString(
						R.string.anzhi_get_authcode_waiting_txt,
						time + ""));
				Integer temp = time - 1;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						sendMessage(1, temp);
					}
				}, 1000);
			}

			break;
		}

	}

	@Override
	public void onPageCreate(Intent bundle) {
		// Title and paypwdType are stored before the base onPageCreate runs. getTitle returns this
		// title, and paypwdType is passed on to SetPayPasswordPage.
		title = bundle.getStringExtra("TITLE");
		paypwdType = bundle.getIntExtra("paypwdType", 0);
		super.onPageCreate(bundle);
	}

	@Override
	public void onPageNewIntent(Intent bundle) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btn_getCode) {

			// mCodeInfo is reused across clicks so that a valid code obtained earlier is still on
			// hand when "next" is pressed.
			if (mCodeInfo == null) {
				mCodeInfo = new AuthCodeInfo();
			}
			mCodeInfo.setLoginName(DataControl.getInstance(getApplicationContext()).getUserInfo()
					.getLoginName());
			mCodeInfo.setType("6");

			if (smsContent != null) {
				getActivity().getContentResolver().unregisterContentObserver(smsContent);
			}
			smsContent = new SmsContent(getActivity(), new Handler(), ed_code);
			getActivity().getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"), true, smsContent);
			// Each press creates a new FormDataManager with this page registered as its countdown
			// observer.
			mFormDataManager = new FormDataManager();
			mFormDataManager.registerAuthCodeCountDownObserver(CheckTelPage.this);
			mFormDataManager.getTelAuthCode(getMainActivityProxy(), mCodeInfo);

		} else if (v == btn_next) {

			if (mCodeInfo == null) {
				mCodeInfo = new AuthCodeInfo();
			}
			final String pwd = ed_pwd.getText().toString();
			String code = ed_code.getText().toString();
			// Checks run in order: password, then a non-empty valid code on mCodeInfo, then
			// exactly six typed characters. The first failure shows its toast and stops.
			if (TextUtils.isEmpty(pwd)) {
				showToastSafe("请输入登录密码");
			} else if (TextUtils.isEmpty(mCodeInfo.getValidCode())) {
				showToastSafe("请获取验证码");
			} else if (TextUtils.isEmpty(code) || code.length() != 6) {
				showToastSafe("请输入6位验证码");
			} else {
				mCodeInfo.setLoginPwd(pwd);
				mCodeInfo.setCode(code);
				final TelCheckProtocol protocol = new TelCheckProtocol(
						getMainActivityProxy(), mCodeInfo);
				CommonTaskExecutor.execute(new Runnable() {
					public void run() {
						int code = protocol.request();

						// On 200 the button countdown is reset and the next page gets the token. A
						// result of -1 shows no toast, and any other code shows the protocol's
						// description.
						if (code == 200) {
							Intent bundle = new Intent();
							bundle.putExtra("paypwdType", paypwdType);
							bundle.putExtra("VALIDATETOKEN", mCodeInfo
									.getmValidateToken());
							sendMessage(1, 0);
							startPage(SetPayPasswordPage.class, bundle);
							closeInput();
						} else if (code != -1) {
							showToastSafe(protocol.getCodeDesc());
						}
					}
				});

			}

		}

	}
	
	
	@Override
	public void onPageDestory() {
		// An instance is created if none exists, so the unregister call always has a manager to
		// act on.
		if (mFormDataManager == null) {
			mFormDataManager = new FormDataManager();
		}
		mFormDataManager.unregisterAuthCodeCountDownObserver(this);
		if(smsContent!=null){
			getActivity().getContentResolver().unregisterContentObserver(smsContent);
		}
		super.onPageDestory();
	}

	@Override
	protected int getSoftInputMode() {
		// ADJUST_PAN makes the window pan instead of resizing when the keyboard opens.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
}
