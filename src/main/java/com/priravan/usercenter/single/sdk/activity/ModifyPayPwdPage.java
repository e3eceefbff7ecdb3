/*
 * Changes the pay password: the user enters the old password and the new one twice, the input is
 * checked locally, and UpdatePasswordProtocol sends the passwords on a background task. A 200
 * result closes the keyboard, shows the server message and finishes the page. Any other result
 * shows the server message, except -1, which shows nothing and leaves the page open.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.javaprotocol.UpdatePasswordProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;

/**
 * Description: 修改支付密码
 *
 */
public class ModifyPayPwdPage extends ActionBarPage {
	private EditText oldpaypwd, newpaypwd, confirmpaypwd;
	private Button btnSave;

	@Override
	public View getContentView() {
		View modifyView = inflate(R.layout.modify_paypwd);
		oldpaypwd = (EditText) modifyView.findViewWithTag("azplg_modify_paypwd_old_pwd");
		newpaypwd = (EditText) modifyView.findViewWithTag("azplg_modify_paypwd_new_pwd");
		confirmpaypwd = (EditText) modifyView.findViewWithTag("azplg_modify_paypwd_confirm_pwd");
		modifyView.findViewWithTag("azplg_modify_paypwd_ll_old_pwd")
				.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal));
		modifyView.findViewWithTag("azplg_modify_paypwd_ll_new_pwd")
				.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal));
		modifyView.findViewWithTag("azplg_modify_paypwd_ll_confirm_pwd")
				.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal));
		btnSave = (Button) modifyView.findViewWithTag("azplg_modify_paypwd_submit_btn");
		// Only on API 14 and later is the old-password field focused and the keyboard raised.
		if (Build.VERSION.SDK_INT >= 14) {
			oldpaypwd.setFocusable(true);
			oldpaypwd.setFocusableInTouchMode(true);
			oldpaypwd.requestFocus();
			openInput(oldpaypwd);// 弹出键盘
		}
		btnSave.setOnClickListener(this);
		DrawableUtil.setBtn_Blue(btnSave, this);
		return modifyView;
	}

	@Override
	public String getTitle() {
		return "修改支付密码";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnSave) {
			final String oldpwd = oldpaypwd.getText().toString();
			String newpwd = newpaypwd.getText().toString();
			String confirmpwd = confirmpaypwd.getText().toString();
			// The checks run in order: old or new empty, then new and confirm differing, then
			// length. An empty confirm field is caught by the mismatch check.
			if (TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(newpwd)) {
				showToastSafe("请输入支付密码");
			} else {
				if (!newpwd.equals(confirmpwd)) {
					showToastSafe("两次密码不一致");
				} else if (newpwd.getBytes().length < 6 || newpwd.getBytes().length > 16) {
					showToastSafe("支付密码为6-16位字符");
				} else {
					// The constructor takes the new password before the old one.
					final UpdatePasswordProtocol protocol = new UpdatePasswordProtocol(getMainActivityProxy(), newpwd, oldpwd);
					CommonTaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							int result = protocol.request();
							if (result == 200) {
								closeInput();
								showToastSafe(protocol.getCodeDesc());
								finishPage();
							} else if (result != -1) {
								showToastSafe(protocol.getCodeDesc());
							}
						}
					});
				}
			}
		}
	}

	@Override
	protected int getSoftInputMode() {
		// ADJUST_PAN shifts the window so the focused field stays above the keyboard instead of
		// resizing the layout.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	public void onPageNewIntent(Intent bundle) {
		
	}
}
