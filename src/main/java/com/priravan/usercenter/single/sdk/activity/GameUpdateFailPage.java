/*
 * Shows a page after a saved-traffic update fails, offering to cancel or download the full
 * package. onPageCreate reads the app info and force flag from the intent before the base page is
 * created, and both getContentView and the click handler rely on them. Continue starts the
 * download and reopens the update screen through a host activity by class name; cancel reopens
 * that screen when the update is forced and otherwise closes all pages.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

/**
 * 更新失败跳转的页面
 * 
 */
public class GameUpdateFailPage extends ActionBarPage {

	/**
	 * Read from ISFORCEUPDATE, false when the extra is missing.
	 */
	private boolean isForceUpdate;
	private TextView tv_update_fail_info;
	private Button btn_update_game_cancle, btn_update_game_continue;
	private AnzhiAppInfo gameInfo;

	@Override
	public void onPageNewIntent(Intent bundle) {
	}

	@Override
	public void onPageCreate(Intent bundle) {
		// gameInfo supplies the size shown in the message and is passed on to the download and the
		// update screen.
		gameInfo = bundle.getParcelableExtra("ANZHIAPPINFO");
		isForceUpdate = bundle
				.getBooleanExtra("ISFORCEUPDATE", false);
		super.onPageCreate(bundle);
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public View getContentView() {
		View view = inflate(R.layout.delta_update_fail_layout);
		// Views are located by tag rather than id in the inflated layout.
		tv_update_fail_info = (TextView) view
				.findViewWithTag("azplg_delta_update_fail_layout_tv_update_fail_info");
		btn_update_game_cancle = (Button) view
				.findViewWithTag("azplg_delta_update_fail_layout_btn_update_game_cancle");
		btn_update_game_continue = (Button) view
				.findViewWithTag("azplg_delta_update_fail_layout_btn_update_game_continue");
		tv_update_fail_info
				.setText("抱歉，省流量更新失败，请重新下载完整更新包("
						+ (SysUtils.formatFileSize(gameInfo.getDeltaSize()))
						+ ")");
		DrawableUtil.setBtn_Blue(btn_update_game_cancle, this);
		DrawableUtil.setBtn_Green(btn_update_game_continue, this);
		btn_update_game_cancle.setText("取消");
		btn_update_game_continue.setText("继续下载");
		// Both buttons share this page's onClick.
		btn_update_game_cancle.setOnClickListener(this);
		btn_update_game_continue.setOnClickListener(this);
		return view;

	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the button is picked by id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_update_game_cancle:
			// On a forced update, cancel returns to the update screen with the same info and
			// closes only this page; otherwise every page is closed.
			if (isForceUpdate) {
				Intent intent = new Intent();
				intent.setClassName(getActivity().getPackageName(),
						"com.priravan.sdk.middle.single.manage.AgencyActivity");
				intent.putExtra("EXTRA_SWITCH", true);
				intent.putExtra("EXTRA_SWITCH_ACTIVITY",
						"UPDATE_GAME_ACTIVITY");
				intent.putExtra("UPDATEINFO", gameInfo);
				getActivity().startActivity(intent);
				finishPage();
			} else {
				finishAllPage();
			}
			break;
		case R.id.btn_update_game_continue:
			// The download starts before the update screen opens, and this page then closes.
			startDownload(gameInfo);
			Intent intent = new Intent();
			intent.setClassName(getActivity().getPackageName(),
					"com.priravan.sdk.middle.single.manage.AgencyActivity");
			intent.putExtra("EXTRA_SWITCH", true);
			intent.putExtra("EXTRA_SWITCH_ACTIVITY",
					"UPDATE_GAME_ACTIVITY");
			intent.putExtra("UPDATEINFO", gameInfo);
			getActivity().startActivity(intent);
			finishPage();
			break;

		default:
			break;
		}
	}
	

	@Override
	public boolean isShowBar() {
		return false;
	}

	@Override
	public void setPageContentView(RelativeLayout rl, View content) {
		// The content spans the full width and takes only the height it needs.
		rl.addView(content, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}
}
