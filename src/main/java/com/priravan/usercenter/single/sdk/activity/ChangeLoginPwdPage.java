/*
 * A change-password form with old, new and confirm fields. Save trims the input, checks it with
 * checkPwd, then sends ModifyPasswordProtocol on CommonTaskExecutor. On a 200 result it shows the
 * server message, deletes the stored password for the current user from TableAccount, logs out and
 * opens LoginPage. On any other result it shows the server's description.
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
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.db.TableAccount;
import com.priravan.usercenter.single.sdk.javaprotocol.ModifyPasswordProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;

public class ChangeLoginPwdPage extends ActionBarPage {
	private EditText edOldPwd;
	private EditText edNewPwd;
	private EditText edSurePwd;
	private Button btnSave;

	@Override
	public View getContentView() {
		View view = inflate(R.layout.change_login_pwd);
		view.findViewWithTag("azplg_change_login_pwd_ll_oldpwd")
				.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal));
		view.findViewWithTag("azplg_change_login_pwd_ll_newpwd")
				.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal));
		view.findViewWithTag("azplg_change_login_pwd_ll_surepwd")
				.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal));
		edOldPwd = (EditText) view
				.findViewWithTag("azplg_change_login_pwd_ed_oldpwd");
		edNewPwd = (EditText) view
				.findViewWithTag("azplg_change_login_pwd_ed_newpwd");
		edSurePwd = (EditText) view
				.findViewWithTag("azplg_change_login_pwd_ed_surepwd");
		btnSave = (Button) view
				.findViewWithTag("azplg_change_login_pwd_btn_save");
		DrawableUtil.setBtn_Blue(btnSave, this);
		btnSave.setOnClickListener(this);
		// Focus moves to the old-password field and the keyboard opens only on API 14 or higher.
		// Older versions leave focus to the user.
		if (Build.VERSION.SDK_INT >= 14) {
			edOldPwd.setFocusable(true);
			edOldPwd.setFocusableInTouchMode(true);
			edOldPwd.requestFocus();
			openInput(edOldPwd);
		}

		return view;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	public void onPageNewIntent(Intent bundle) {

	}

	@Override
	public String getTitle() {
		return "修改密码";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnSave) {
			// Blocks repeat taps while a request is pending. Each outcome re-enables the button; a
			// -1 code shows no toast.
			btnSave.setClickable(false);
			// Leading and trailing spaces are removed before both validation and the request, so "
			// abc123 " is sent as "abc123".
			final String oldPwd = edOldPwd.getText().toString().trim();
			final String newPwd = edNewPwd.getText().toString().trim();
			final String surePwd = edSurePwd.getText().toString().trim();
			if (checkPwd(oldPwd, newPwd, surePwd)) {
				final ModifyPasswordProtocol protocol = new ModifyPasswordProtocol(
						getMainActivityProxy(), newPwd, oldPwd);
				CommonTaskExecutor.execute(new Runnable() {

					@Override
					public void run() {
						int code;
						if ((code = protocol.request()) == 200) {
							// run() executes on the executor thread, so re-enabling goes through
							// btnSave.post() to reach the view's UI thread.
							btnSave.post(new Runnable() {
								@Override
								public void run() {
									btnSave.setClickable(true);
								}
							});
							showToastSafe(protocol.getCodeDesc(), 0);
							// The stored password is removed before logout, and LoginPage is
							// opened last.
							TableAccount.getInstance(getApplicationContext())
									.delPwd(DataControl.getInstance(getApplicationContext()).getUserInfo());
							// 登出当前账号
							getMainActivityProxy().logout(
									true, true);
							// 跳转登录界面
							startPage(LoginPage.class, true);
						} else {
							btnSave.post(new Runnable() {
								@Override
								public void run() {
									btnSave.setClickable(true);
								}
							});
							if (code != -1) {
								showToastSafe(protocol.getCodeDesc(), 0);
							}
						}
					}
				});

			} else {
				btnSave.setClickable(true);
			}
		}
	}

	/**
	 * Checks run in order, and the first failure shows its toast and returns false. The new
	 * password is length-checked in bytes, not characters. With Android's default UTF-8 charset,
	 * two Chinese characters make 6 bytes and pass, while 17 ASCII characters fail. The match
	 * against the confirmation is tested only after the length passes.
	 */
	public boolean checkPwd(String oldPassword, String newPassword,
			String confirmPassword) {
		boolean flag = false;
		if (TextUtils.isEmpty(oldPassword)) {
			showToastSafe("请输入原密码");
		} else if (TextUtils.isEmpty(newPassword)) {
			showToastSafe("请输入6-16位新密码");
		} else if (TextUtils.isEmpty(confirmPassword)) {
			showToastSafe("请确认新密码");
		} else if (newPassword.getBytes().length >= 6
				&& newPassword.getBytes().length <= 16) {
			if (!newPassword.equals(confirmPassword)) {
				showToastSafe("两次新密码输入不一致");
			} else {
				flag = true;
			}
		} else {
			showToastSafe("请输入6-16位新密码");
		}
		return flag;
	}
}
