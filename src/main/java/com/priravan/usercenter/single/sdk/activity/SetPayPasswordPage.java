/*
 * Lets the user set a payment password using a validation token passed in the intent. The inflated
 * form has two password fields and a submit button. onClick checks the input locally in a fixed
 * order and shows the first failing check as a toast, then sends the change request on a
 * background thread. On success it records that the user now has a payment password and closes
 * pages according to the login state.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.CheckManage;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.javaprotocol.ChangePayPasswordProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;

public class SetPayPasswordPage extends ActionBarPage {

	
	private EditText et_pay_password;
	private EditText et_pay_password_again;
	
	private Button btn_change_pay_password;
	private String validateToken;
	private int paypwdType;
	
	@Override
	public void onPageCreate(Intent bundle) {
		// The open event is recorded, and the token and type are stored before super.onPageCreate
		// runs the base page setup.
		StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.OPEN_PAYPWD);
		validateToken = bundle.getStringExtra("VALIDATETOKEN");
		// paypwdType defaults to 0 and is passed unchanged to the request.
		paypwdType = bundle.getIntExtra("paypwdType", 0);
		super.onPageCreate(bundle);
	}
	
	@Override
	public View getContentView() {
		View view = inflate(R.layout.set_pay_password_layout);
		// Views are found by tag rather than by id, so each tag must match one in the inflated
		// layout, or the lookup returns null.
		RelativeLayout rl_password = (RelativeLayout) view.findViewWithTag("azplg_set_pay_password_layout_rl_password");
		et_pay_password = (EditText) view.findViewWithTag("azplg_set_pay_password_layout_et_pay_password");	
		
		RelativeLayout rl_password_again = (RelativeLayout) view.findViewWithTag("azplg_set_pay_password_layout_rl_password_again");
		et_pay_password_again = (EditText) view.findViewWithTag("azplg_set_pay_password_layout_et_pay_password_again");
		
		btn_change_pay_password = (Button) view.findViewWithTag("azplg_set_pay_password_layout_btn_change_pay_password");
		
		rl_password.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
		rl_password_again.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
		btn_change_pay_password.setOnClickListener(this);
		
		DrawableUtil.setBtn_Blue(btn_change_pay_password, this);
		
		// On Ice Cream Sandwich and later, the first field takes focus and the keyboard opens
		// straight away.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			et_pay_password.setFocusable(true);
			et_pay_password.setFocusableInTouchMode(true);
			et_pay_password.requestFocus();
			openInput(et_pay_password);
		}
		return view;
	}

	@Override
	public String getTitle() {
		return "设置支付密码";
	}

	@Override
	public void onPageNewIntent(Intent bundle) {
		
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(btn_change_pay_password == v){
			final String password = et_pay_password.getText().toString().trim();
			final String password_again = et_pay_password_again.getText().toString().trim();
			// Checks run in order and only the first failure is shown; an empty token blocks the
			// request entirely.
			if(TextUtils.isEmpty(validateToken)){
				showToastSafe("错误");
			}else if(TextUtils.isEmpty(password)){
				showToastSafe("请输入6-16位支付密码");
			}else if(password.getBytes().length < 6 || password.getBytes().length > 16){
				showToastSafe("支付密码为6-16位字符"); 
			}else if(TextUtils.isEmpty(password_again)){								
				showToastSafe("请再次确认支付密码");
			}else if(!password.equals(password_again)){					
				showToastSafe("两次输入的支付密码不一致");
			}else if(CheckManage.checkPwd(password, this) && CheckManage.checkPwd(password_again, this)
					&& password.equals(password_again)){
				// Reached only when both checkPwd calls return true; otherwise this method sends
				// no request.
				final ChangePayPasswordProtocol protocol = new ChangePayPasswordProtocol(getMainActivityProxy(),validateToken, password, paypwdType);
				
				// The request runs off the UI thread. Status 200 completes the change, and
				// any other result shows a failure message.
				CommonTaskExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						if(protocol.request() == 200){
							closeInput();
							DataControl.getInstance(getApplicationContext()).setUserHasPayPwd(true);
							// A logged-in user has the whole page stack closed; otherwise only
							// this page is finished.
							if(getMainActivityProxy().getLoginState()){
								finishAllPage();
							}else{
								finishPage();
							}
							// The server's description is shown as the success message.
							showToastSafe(protocol.getCodeDesc());
						}else{
							String desc = protocol.getCodeDesc();
							// Falls back to a fixed failure text when the server sends no
							// description.
							showToastSafe(TextUtils.isEmpty(desc) ? "设置支付密码失败" : desc);
						}
					}
				});
				
			}
		}
	}
	
	protected int getSoftInputMode(){
		return 32;
	}

}
