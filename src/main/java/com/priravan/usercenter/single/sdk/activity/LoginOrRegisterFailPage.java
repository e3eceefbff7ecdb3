/*
 * Shows a login or registration failure notice with a help link and a dismiss button, as a page
 * with no action bar and no title. The views are found by tag in the inflated layout, but onClick
 * dispatches on view id, so the layout must give them the ids R.id.tv_need_help and
 * R.id.btn_got_it. The help link opens the service web page and closes this one.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;

/**
 * Description:
 * <p>
 * 登录失败页面
 */
public class LoginOrRegisterFailPage extends ActionBarPage implements View.OnClickListener {

	private TextView tv_need_help;
	private Button btn_got_it;

	@Override
	public View getContentView() {
		View loginfail = inflate(R.layout.login_or_register_fail);
		tv_need_help = (TextView) loginfail.findViewWithTag("azplg_login_or_register_fail_tv_need_help");
		btn_got_it = (Button) loginfail.findViewWithTag("azplg_login_or_register_fail_btn_got_it");
		tv_need_help.setOnClickListener(this);
		btn_got_it.setOnClickListener(this);
		// 设置按钮样式
		DrawableUtil.setBtn_Blue(btn_got_it, this);
		DrawableUtil.setButtonStyle_3(btn_got_it);
		return loginfail;
	}

	@Override
	public int getBottomPadding() {
		return 0;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public boolean isShowBar() {
		return false;
	}

	@Override
	public void onPageNewIntent(Intent bundle) {

	}

	@Override
	public void onClick(View v) {
		// The base click handling runs first for every click, before the id switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_need_help:
			// The help page is started before this page finishes, so the user moves straight from
			// the notice to help.
			startPage(AanzhiServiceWebPage.class);
			finishPage();
			break;
		case R.id.btn_got_it:
			finishPage(); // 隐藏当前页面
			break;
		default:
			break;
		}
	}

	@Override
	public void setPageContentView(RelativeLayout rl, View content) {
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height: the content spans the full
		// width but is only as tall as it needs.
		rl.addView(content, -1, -2);
	}
}
