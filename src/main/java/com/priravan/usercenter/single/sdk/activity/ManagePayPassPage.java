/*
 * Manages the pay password: a toggle opens a verification dialog that switches the pay password on
 * or off, and two buttons lead to changing it or resetting it by phone. The current state arrives
 * in the ISONPAYPWS extra and is kept in isPayPwdOpened. Confirming the dialog flips that field,
 * sends the password and the new state on a background task, and on a 200 result posts
 * VERIFY_SUCCESS; onHandleMessage then saves the state to DataControl and redraws the switch. The
 * dialog's views are only built in onCheckedChanged, so its fields stay null until the toggle has
 * been touched.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.widget.SDKdialog;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.javaprotocol.VerifyPayPasswordProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;

public class ManagePayPassPage extends ActionBarPage implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	public static final int VERIFY_SUCCESS = 0x100;
	private ToggleButton ivSwitch;
	private Button btnModifyPwd, btnFindPwd;
	private Button btncancle, btnok;
	private EditText mEpaypwd;
	private TextView fgPayPwd;
	private SDKdialog verifydialog;
	/**
	 * Drives the switch image; it is flipped before a verify request and flipped back when the
	 * request fails.
	 */
	private boolean isPayPwdOpened; // 是否开启支付密码

	@Override
	public void onPageCreate(Intent bundle) {
		// 导航到支付密码管理
		StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.OPEN_PAYPWD_MANAGE);
		// A missing extra counts as off.
		isPayPwdOpened = bundle.getBooleanExtra("ISONPAYPWS", false);
		super.onPageCreate(bundle);
	}

	@Override
	public View getContentView() {
		View v = inflate(R.layout.manage_paypwd);
		ivSwitch = (ToggleButton) v.findViewWithTag("azplg_manage_paypwd_on_off_paypwd");

		ivSwitch.setOnCheckedChangeListener(this);
		// The on/off look comes from this background drawable chosen from isPayPwdOpened, not from
		// the ToggleButton's checked state.
		ivSwitch.setBackgroundDrawable(isPayPwdOpened ? getDrawable(R.drawable.ic_paypsw_on) : getDrawable(R.drawable.ic_paypsw_off));
		btnModifyPwd = (Button) v.findViewWithTag("azplg_manage_paypwd_reset_paypwd");
		btnFindPwd = (Button) v.findViewWithTag("azplg_manage_paypwd_find_paypwd");
		btnModifyPwd.setOnClickListener(this);
		btnFindPwd.setOnClickListener(this);
		DrawableUtil.setBtn_Blue(btnFindPwd, this);
		DrawableUtil.setBtn_Green(btnModifyPwd, this);
		return v;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent bundle;
		// Clicks are matched by reference to the stored views, so the dialog branches match only
		// views of the most recently built dialog.
		if (v == btnModifyPwd) { // 修改支付密码
			// 导航到修改支付密码
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.CHANGE_PAYPWD);
			startPage(ModifyPayPwdPage.class);
		} else if (v == btnFindPwd) { // 找回/重置支付密码 从设置页面点击
			// 导航到 -找回/重置支付密码 从设置页面找回
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.FIND_PAYPWD);
			bundle = new Intent();
			bundle.putExtra("TITLE", "重置支付密码");
			// paypwdType 0 selects the reset flow; the dialog's forget link below sends the same
			// extras.
			bundle.putExtra("paypwdType", 0);
			startPage(CheckTelPage.class, bundle);
		} else if (v == fgPayPwd) { // 找回/重置支付密码 从弹出框点击
			bundle = new Intent();
			bundle.putExtra("TITLE", "重置支付密码");
			bundle.putExtra("paypwdType", 0);
			// The dialog is dismissed before the reset page starts, so it does not stay open
			// behind that page.
			verifydialog.dismiss();
			startPage(CheckTelPage.class, bundle);
		} else if (v == btncancle) {
			verifydialog.dismiss();
		} else if (v == btnok) { // 提交开关支付密码状态的一些数据
			// Empty input stops here, before the state is flipped.
			if (TextUtils.isEmpty(mEpaypwd.getText().toString())) {
				showToastSafe("请输入支付密码");
			} else {
				// The flip makes the request ask for the opposite of the current state, e.g.
				// opened true becomes false, which asks to turn the pay password off.
				isPayPwdOpened = isPayPwdOpened ? false : true;
				final VerifyPayPasswordProtocol protocol = new VerifyPayPasswordProtocol(getMainActivityProxy(), mEpaypwd.getText().toString(),
						isPayPwdOpened);
				CommonTaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						int result = protocol.request();
						if (result == 200) {
							verifydialog.dismiss();
							// Saving and redrawing happen in onHandleMessage through this message
							// rather than on the background thread.
							sendMessage(VERIFY_SUCCESS);
							showToastSafe(protocol.getCodeDesc());
						} else {
							// Any non-200 result undoes the flip, so the field again matches the
							// stored setting. -1 (no reply) shows no toast.
							isPayPwdOpened = isPayPwdOpened ? false : true;
							if (result != -1) {
								showToastSafe(protocol.getCodeDesc());
							}
						}
					}
				});
			}
		}
	}

	@Override
	public String getTitle() {
		return "支付密码";
	}

	@Override
	public void onPageNewIntent(Intent bundle) {

	}

	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case VERIFY_SUCCESS:
			// The state is stored only after the server accepts it, so DataControl and the switch
			// image change together.
			DataControl.getInstance(getApplicationContext()).setUserPayPwdOpened(isPayPwdOpened);
			ivSwitch.setBackgroundDrawable(isPayPwdOpened ? getDrawable(R.drawable.ic_paypsw_on) : getDrawable(R.drawable.ic_paypsw_off));
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 导航到开启/关闭支付密码
		StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.OPEN_CLOSE_PAYPWD);
		// A new dialog view is inflated on every toggle, and its views replace the dialog fields
		// used by onClick.
		View dgView = inflate(R.layout.verify_dialog);
		mEpaypwd = (EditText) dgView.findViewWithTag("azplg_verify_dialog_verify_edit");
		mEpaypwd.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal));

		// Only on API 14 and later is the field focused and the keyboard opened.
		if (Build.VERSION.SDK_INT >= 14) {
			mEpaypwd.setFocusable(true);
			mEpaypwd.setFocusableInTouchMode(true);
			mEpaypwd.requestFocus();
			openInput(mEpaypwd);
		}
		fgPayPwd = (TextView) dgView.findViewWithTag("azplg_verify_dialog_forget_pay_pwd");
		fgPayPwd.setOnClickListener(this);
		btncancle = (Button) dgView.findViewWithTag("azplg_verify_dialog_btn_cancle");
		btnok = (Button) dgView.findViewWithTag("azplg_verify_dialog_btn_sure");
		btnok.setOnClickListener(this);
		btncancle.setOnClickListener(this);
		DrawableUtil.setBtn_Grey(btncancle, this);
		DrawableUtil.setBtn_Blue(btnok, this);
		verifydialog = new SDKdialog(this, "安全验证", dgView, true);
		verifydialog.show();
		ivSwitch.setChecked(true);
	}
}
