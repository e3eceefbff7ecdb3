/*
 * A page for editing one profile field, chosen by the integer type in the launching Intent: 0
 * edits the nickname and 5 edits a QQ number. onPageCreate stores the type and the current value,
 * and getContentView shows the matching tagged input and prefills it. onClick validates the entry
 * and passes it to updateParams, which sends the update on a background task. On a 200 result, it
 * returns the type and new value to the caller and closes the page.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.CheckManage;
import com.priravan.usercenter.single.sdk.javaprotocol.UpdateUserInfoProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;

public class UpdateNickPage extends ActionBarPage {

	private EditText mEditNick;
	private Button mBtnOk;
	
	private int type = -1;
	private String Nick;
	
	public static final String KEY_TYPE = "KEY_TYPE";
	public static final String KEY_PARAMS = "KEY_PARAMS";//要修改的参数
	public static final String EXTRA_NICK = "EXTRA_NICK";
	
	@Override
	public void onPageCreate(Intent bundle) {
		// A missing extra defaults to 0, so the page edits the nickname.
		type = bundle.getIntExtra(KEY_TYPE, 0);
		Nick = bundle.getStringExtra("Nick");
		// Only a negative type supplied by the caller skips the base page setup.
		if(type < 0) {
			return;
		}
		super.onPageCreate(bundle);
	}

	@Override
	public View getContentView() {
		View v = inflate(R.layout.azuc_update_nick);
		// type 5: QQ number, type 0: nickname
		if(type == 5) {
			mEditNick = (EditText) v.findViewWithTag("azplg_nickqq_edit_qq");
		} else {
			mEditNick = (EditText) v.findViewWithTag("azplg_nickqq_edit_nick");
		}
		mEditNick.setVisibility(View.VISIBLE);
		// Focus and the soft keyboard are requested only on API 14 and above.
		if(Build.VERSION.SDK_INT >= 14) {
			mEditNick.setFocusable(true);
			mEditNick.setFocusableInTouchMode(true);
			mEditNick.requestFocus();
			openInput(mEditNick);
		}
		if(!TextUtils.isEmpty(Nick)) {
			mEditNick.setText(Nick);
			mEditNick.setSelection(Nick.length());
		}
		mEditNick.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
		mBtnOk = (Button) v.findViewWithTag("azplg_nickqq_btn_ok");
		DrawableUtil.setBtn_Blue(mBtnOk, this);
		mBtnOk.setOnClickListener(this);
		return v;
	}	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		final int id = v.getId();
		if (id == R.id.btn_ok) {
			closeInput();
			
			// Types other than 0 and 5 return here without any toast.
			if (TextUtils.isEmpty(mEditNick.getText().toString())) {
				if(type == 0) {
					showToastSafe("请输入昵称");
				} else if(type == 5) {
					showToastSafe("请输入QQ号");
				}
				return;
			}
			
			try {
				// The length is counted in GB2312 bytes, so a Chinese character counts as 2. Eight
				// Chinese characters give 16 bytes and pass, while nine give 18 and fail. The
				// limit applies only to type 0, and an encoding failure is only logged.
				byte[] temp = mEditNick.getText().toString().getBytes("GB2312");
				if(temp.length > 16 || temp.length < 1){
					if(type == 0){
						showToastSafe("昵称为1-16位字符");
						return;
					}
				}
			} catch (Exception e) {
				LogUtils.e(e);
			}
			
			// The nickname check uses the trimmed text, but the untrimmed text is sent. A failed
			// check, or any other type, clears the field.
			if(type == 5 || (type == 0 && CheckManage.checkNickName(mEditNick.getText().toString().trim(), UpdateNickPage.this))) {
				updateParams(type, mEditNick.getText().toString());
			} else {
				mEditNick.setText("");
			}
		
		} 
	}
	
	private void updateParams(final int type, String params) {
		final String paramss = params;
		// The request runs off the UI thread, which is why toasts go through showToastSafe.
		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol(getMainActivityProxy(), type, paramss);
				int code = protocol.request();
				if(code == 200) {
					showToastSafe(protocol.getCodeDesc());
					Intent bundle = new Intent();
					bundle.putExtra(KEY_TYPE, type);
					bundle.putExtra(KEY_PARAMS, paramss);
					setResultCode(Activity.RESULT_OK);
					setResultData(bundle);
					closeInput();
					finishPage();
				} else {
					if(TextUtils.isEmpty(protocol.getCodeDesc())) {
						showToastSafe("个人资料修改失败", Toast.LENGTH_SHORT);
					} else if (code != -1){
						showToastSafe(protocol.getCodeDesc(), Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}
	
	
	@Override
	public void onPageNewIntent(Intent bundle) {

	}
	
	@Override
	public String getTitle() {
		return type == 0 ? "昵称" : (type == 5 ? "QQ" : "");
	}

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

}
