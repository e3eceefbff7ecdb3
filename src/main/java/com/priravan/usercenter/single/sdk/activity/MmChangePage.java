/*
 * Shows an on/off switch for a payment binding whose state is asked from the server. The
 * LoadingFrame runs MmQueryState in load(), which returns true only on a 200 result, and
 * createLoadedView draws the switch from isBind. Tapping the switch unbinds through
 * MmUnSignProtocol when bound. When unbound, and only if the app named by PayControl.Ali_PAGENAME
 * is installed, it gets a sign URI through MmSignProtocol and opens it with ACTION_VIEW. An unbind
 * is shown through UNBIND_SUCCESS; there is no message for a bind, so the switch only turns on
 * after onPageResume resets and reloads the frame.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.PayControl;
import com.priravan.usercenter.single.sdk.javaprotocol.MmQueryState;
import com.priravan.usercenter.single.sdk.javaprotocol.MmSignProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.MmUnSignProtocol;
import com.priravan.usercenter.single.sdk.util.AppManager;
import com.priravan.usercenter.single.sdk.util.TextUtil;

import org.json.JSONObject;

/**
 * Description: 支付宝设置页面
 *
 */
public class MmChangePage extends ActionBarPage {
	private ImageView ivChange;
	private final int UNBIND_SUCCESS = 0xff;
	private final int UNBIND_FAIL = 0x100;
	private LoadingFrame loadingFrame;
	private Intent bundle;
	private boolean isBind;
	public static final String FINISHALL = "FINISHALL";

	@Override
	public void onPageCreate(Intent bundle) {
		super.onPageCreate(bundle);
		// Kept for closeIv, which reads the FINISHALL extra from it.
		this.bundle = bundle;
	}

	@Override
	public View getContentView() {
		loadingFrame = new LoadingFrame(getMainActivityProxy()) {
			@Override
			public View createLoadedView() {
				View v = MmChangePage.this.inflate(R.layout.mm_change);
				ivChange = (ImageView) v.findViewWithTag("azplg_mm_change_mm_change");
				ivChange.setOnClickListener(MmChangePage.this);
				if (isBind) {
					ivChange.setImageDrawable(MmChangePage.this.getDrawable(R.drawable.ic_paypsw_on));
				} else {
					ivChange.setImageDrawable(MmChangePage.this.getDrawable(R.drawable.ic_paypsw_off));
				}
				return v;
			}

			@Override
			public boolean load(View loadingView) {
				MmQueryState queryState = new MmQueryState(MmChangePage.this.getMainActivityProxy());
				boolean dataGet = false;
				// Any other status leaves isBind unchanged and makes load report failure.
				if (queryState.request() == 200) {
					isBind = (Boolean) queryState.getData();
					dataGet = true;
				}
				return dataGet;
			}
		};
		loadingFrame.show();
		return loadingFrame;
	}

	/**
	 * 获得屏幕方向
	 **/
	protected int getOrientation() {
		int orientation = getMainActivityProxy().getManifestOrientation();

		// A portrait manifest gives SCREEN_ORIENTATION_PORTRAIT; any other manifest value lets the
		// sensor choose.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == ivChange) {
			if (isBind) {// 解绑
				UnBindAli();
			} else {
				bindAli();

			}
		}

	}

	@Override
	public String getTitle() {
		return "安智支付中心";
	}

	@Override
	public boolean closeIv() {
		if (bundle != null) {
			// FINISHALL defaults to true; only an explicit false closes just this page and returns
			// true, and otherwise the base close handling runs.
			if (!bundle.getBooleanExtra(FINISHALL, true)) {
				finishPage();
				return true;
			}
		}
		return super.closeIv();
	}

	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case UNBIND_SUCCESS:
			isBind = false;
			ivChange.setImageDrawable(getDrawable(R.drawable.ic_paypsw_off));
			break;
		}
	}

	@Override
	public void onPageResume() {
		// The frame is reset and shown again on each resume, so the binding state is reloaded
		// whenever the user returns to the page, including from the signing app.
		loadingFrame.reset();
		loadingFrame.show();
		super.onPageResume();
	}

	private void UnBindAli() {
		showLoadingDialogSafe(false);
		final MmUnSignProtocol protocol = new MmUnSignProtocol(getMainActivityProxy());
		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (protocol.request() == 200) {
					JSONObject object = (JSONObject) protocol.getData();
					// A status of 1 in the response JSON means the unbind worked; any other value
					// counts as a failure.
					if (object.optInt("status") == 1) {// 解绑成功
						sendMessage(UNBIND_SUCCESS);
					} else {
						sendMessage(UNBIND_FAIL);
					}
					String msg = protocol.getCodeDesc();
					// When the server gives no description, a local success or failure text is
					// chosen from the same status.
					if (TextUtil.isEmpty(msg)) {
						msg = object.optInt("status") == 1 ? "解绑成功" : "解绑失败";
					}
					showToastSafe(msg);
					dismissLoadingDialogSafe();
				} else {
					// When the request itself is not 200, no toast is shown and only the loading
					// dialog is closed.
					sendMessage(UNBIND_FAIL);
					dismissLoadingDialogSafe();
				}
			}
		});

	}

	/**
	 * 绑定支付宝
	 */
	private void bindAli() {
		// The package is checked first, so no sign request is made when the app is missing.
		if (!AppManager.getInstance(getApplicationContext()).isInstalled(PayControl.Ali_PAGENAME)) {
			showToastSafe("未检测到支付宝app，请安装后开启");
		} else {
			showLoadingDialogSafe(true);
			final MmSignProtocol protocol = new MmSignProtocol(getMainActivityProxy());
			CommonTaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					if (protocol.request() == 200) {
						// On a 200 result the data is the URI string to open, and ACTION_VIEW
						// passes it to whichever app handles it.
						Uri uri = Uri.parse((String) protocol.getData());
						// 定义Intent对象，动作为Action.View,数据为uri
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						getActivity().startActivity(intent);
						dismissLoadingDialogSafe();
					} else {
						String msg = protocol.getCodeDesc();
						if (TextUtil.isEmpty(msg)) {
							// This fallback text is used only when the server sends no
							// description.
							msg = "签约失败";
						}
						showToastSafe(msg);
						dismissLoadingDialogSafe();
					}
				}
			});
		}

	}


}
