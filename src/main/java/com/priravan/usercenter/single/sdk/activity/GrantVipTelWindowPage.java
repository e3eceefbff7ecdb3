/*
 * Runs a dialog-style page that binds a phone number to the logged-in account. "Get code"
 * validates the number and watches the SMS provider through SmsContent so the code can be filled
 * into mEdtTelCode. It then fills mCodeInfo and asks FormDataManager to send the code.
 * FormDataManager starts a countdown through startCountDown, and onHandleMessage re-sends itself
 * each second to lock and later unlock the inputs. "Bind now" sends the typed number and code with
 * mCodeInfo's valid code on a background executor and closes the page on success.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.ui.widget.ViewPager;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.CheckManage;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.SmsContent;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.item.AuthCodeInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.UpdateBindTelProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.FormDataManager;
import com.priravan.usercenter.single.sdk.util.SysUtils;

public class GrantVipTelWindowPage extends ActionBarPage implements View.OnClickListener, ViewPager.OnPageChangeListener,
		 FormDataManager.AuthCodeCountDownObserver {
	private LinearLayout mLayoutTel;
	private TextView mTxtTelContent;
	private EditText mEdtTel;
	private EditText mEdtTelCode;
	private Button mBtnTelGetCode;
	private Button mBtnTelBind;
	private FormDataManager mFormDataManager;
	private View tel_main;
	private SmsContent smsContent;
	private AuthCodeInfo mCodeInfo;
	private int measuredHeight;
	
	@Override
	public void onPageCreate(Intent bundle) {
		StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.OPEN_BIND_TEL);
		// The static source is set before super.onPageCreate, so any bind request from this page
		// reports the VIP-bind source.
		UpdateBindTelProtocol.source = UpdateBindTelProtocol.VIPBIND;
		super.onPageCreate(bundle);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 立即绑定事件
		if (v.getId() == mBtnTelBind.getId()) {
			final String code = mEdtTelCode.getText().toString().trim();
			final String tel = mEdtTel.getText().toString().trim();
			if (CheckManage.bindTelCheck(tel, code, this)) {
				// 调用绑定接口
				CommonTaskExecutor.execute(new Runnable() {

					@Override
					public void run() {
						// The captured String code is used here; the int code declared on the next
						// line shadows it only from that point onward.
						UpdateBindTelProtocol protocol = new UpdateBindTelProtocol(getMainActivityProxy(), tel, code,mCodeInfo.getValidCode(), "0");

						int code = protocol.request();
						// Status 200 shows the server message, stores the number locally and
						// closes the page. -1 shows nothing, and any other status only shows the
						// server message.
						if (code == 200) {
							showToastSafe(protocol.getCodeDesc(), Toast.LENGTH_SHORT);
							DataControl.getInstance(getApplicationContext()).setUserTel(tel);
							finishPage();
						}else if (code != -1) {
							showToastSafe(protocol.getCodeDesc(),
									Toast.LENGTH_SHORT);
						}

					}
				});

			}
			// 获取验证码事件
		} else if (v.getId() == mBtnTelGetCode.getId()) {
			closeInput();
			String telNum = mEdtTel.getText().toString().trim();
			if (CheckManage.checkTel(telNum, this)) {
				if (smsContent != null) {
					getActivity().getContentResolver().unregisterContentObserver(smsContent);
				}
				smsContent = new SmsContent(getActivity(), new Handler(),
						mEdtTelCode);
				getActivity().getContentResolver().registerContentObserver(
						Uri.parse("content://sms/"), true, smsContent);
				mCodeInfo.setLoginName(DataControl.getInstance(getApplicationContext()).getUserInfo().getLoginName());
				mCodeInfo.setTel(telNum);
				// mCodeInfo carries the login name, number and type "2" into getTelAuthCode. The
				// same object later supplies the valid code to the bind request.
				mCodeInfo.setType("2");
				mFormDataManager.registerAuthCodeCountDownObserver(this);
				mFormDataManager.getTelAuthCode(getMainActivityProxy(), mCodeInfo);

			}

		} else if (v.getId() == mImgClose.getId()) {
			finishPage();
		}
	}

	@Override
	public boolean canFinish() {
		return false;
	}
	
	
	
	@Override
	public boolean closeIv() {
		finishPage();
		// Unlike the close-button path in onClick, this path also records a close statistic and
		// returns true to mark the event handled.
		StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.BTN_CLOSE_BIND_TEL);
		return true;
	}

	@Override
	public View getContentView() {
		mCodeInfo = new AuthCodeInfo();
		mFormDataManager = new FormDataManager();
		mFormDataManager.registerAuthCodeCountDownObserver(this);
		tel_main = inflate(R.layout.azuc_grantvip_bind_window_tel);
		mLayoutTel = (LinearLayout) tel_main.findViewWithTag("azplg_azuc_grantvip_bind_window_ll_tel");
		mTxtTelContent = (TextView) tel_main.findViewWithTag("azplg_azuc_grantvip_bind_window_tel_content");
		mEdtTel = (EditText) tel_main.findViewWithTag("azplg_azuc_grantvip_bind_window_anzhi_tel");
		mEdtTelCode = (EditText) tel_main.findViewWithTag("azplg_azuc_grantvip_bind_window_anzhi_code");
		mBtnTelGetCode = (Button) tel_main.findViewWithTag("azplg_azuc_grantvip_bind_window_anzhi_tel_getcode");
		DrawableUtil.setBtn_Green(mBtnTelGetCode,this);
		mBtnTelBind = (Button) tel_main.findViewWithTag("azplg_azuc_grantvip_bind_window_anzhi_now_bind");
		DrawableUtil.setBtn_Blue(mBtnTelBind,this);
		RelativeLayout rl_tel = (RelativeLayout) tel_main.findViewWithTag("azplg_azuc_grantvip_bind_window_rl_tel");
		rl_tel.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
		RelativeLayout rl_tel_code = (RelativeLayout) tel_main.findViewWithTag("azplg_azuc_grantvip_bind_window_rl_tel_code");
		rl_tel_code.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
		String str = "完善如下资料，即可享有<font color=#ff903f >VIP福利特权</font>，专属返利、1对1客服期待您的光临！";
		mTxtTelContent.setText(Html.fromHtml(str));
		mBtnTelGetCode.setOnClickListener(this);
		mBtnTelBind.setOnClickListener(this);
		// Measuring with a zero (unspecified) spec gives the layout its natural height. That
		// height plus 15.5dp is then fixed as the container's height.
		mLayoutTel.measure(0, 0);
		measuredHeight = mLayoutTel.getMeasuredHeight()+SysUtils.dip2px(getActivity(),15.5f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, measuredHeight);
		mLayoutTel.setLayoutParams(params);
		// On API 14 and later the number field gets focus and the soft keyboard opens as soon as
		// the view is built.
		if (Build.VERSION.SDK_INT >= 14) {
			mEdtTel.setFocusable(true);
			mEdtTel.setFocusableInTouchMode(true);
			mEdtTel.requestFocus();
			openInput(mEdtTel);
		}
		return tel_main;
	}

	@Override
	protected int getOrientation() {
		int manifestOrientation = getMainActivityProxy()
				.getManifestOrientation();
		// Portrait is kept only when the host's manifest asks for portrait; any other manifest
		// orientation lets the sensor decide.
		if (manifestOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageDocked(int position, boolean isDragging) {

	}

	@Override
	public String getTitle() {
		return "温馨提示";
	}

	@Override
	public void onPageNewIntent(Intent bundle) {

	}


	@Override
	public void onPageDestory() {
		// Creating a manager here lets the unregister call go ahead even if the page is destroyed
		// before getContentView ran.
		if (mFormDataManager == null)
			mFormDataManager = new FormDataManager();
		mFormDataManager.unregisterAuthCodeCountDownObserver(this);
		if (smsContent != null) {
			getActivity().getContentResolver().unregisterContentObserver(smsContent);
		}
		super.onPageDestory();
	}
	
	@Override
	public boolean isShowBar() {
		return false;
	}
	
	
	@Override
	public void setPageContentView(RelativeLayout rl,View content) {
		// Height is WRAP_CONTENT so the dialog takes the fixed height set on mLayoutTel rather
		// than filling the container.
		rl.addView(content, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void startCountDown(int what, int codeTimeOut) {
		sendMessage(what, codeTimeOut);
	}
	
	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				final Integer time = (Integer) msg.obj;
				// Each non-zero value disables the button and number field, shows the remaining
				// seconds and schedules the next value one second later. For example, a start of 3
				// shows 3, 2 and 1, and at 0 the default text returns and both controls are
				// enabled again.
				if (time.intValue() == 0) {
						mBtnTelGetCode.setText(getString(R.string.anzhi_get_authcode_txt));
					mBtnTelGetCode.setEnabled(true);
					mBtnTelGetCode.setFocusable(true);
					mEdtTel.setEnabled(true);
					mEdtTel.setFocusable(true);
					mEdtTel.setFocusableInTouchMode(true);
				} else {
					mBtnTelGetCode.setEnabled(false);
					mBtnTelGetCode.setFocusable(false);
					mEdtTel.setEnabled(false);
					mEdtTel.setFocusable(false);
					mBtnTelGetCode.setText(getString(R.string.anzhi_get_authcode_waiting_txt,String.valueOf(time)));
					final Integer temp = time.intValue() - 1;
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
	protected Drawable getContentViewBackground() {
		return getDrawable(R.drawable.bg);
	}
	
}
