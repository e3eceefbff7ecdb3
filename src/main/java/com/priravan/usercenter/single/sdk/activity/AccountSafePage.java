/*
 * Builds the account-security screen. It has rows for phone binding, email binding, payment
 * password and login password, and sends taps on those rows to other pages. The status labels come
 * from the user info held by DataControl. refreshUi fills them when the view is built. It fills
 * them again after onPageResume re-fetches user info on a background task and posts
 * REFRESH_UI_SUCCESS to onHandleMessage. Row taps and the buttons of the confirmation dialog all
 * reach the single onClick handler. Bind requests go through BindphoneWeb, which checks the
 * current login type before opening BindWebPage.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.widget.SDKdialog;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.javaprotocol.RefreshUserInfoProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;

public class AccountSafePage extends ActionBarPage
{
	private LinearLayout mLayoutBindTel;
	private LinearLayout mLayoutBindmail;
	private LinearLayout mLayoutPayPwd;
	private LinearLayout mLayoutLoginPwd;
	private Button mBtnOk;
	private Button mBtnCancle;
	private TextView mTxtTel;
	private TextView mTxtMail;
	private TextView mTxtPwd;
	private SDKdialog mPromptdialog;
	View dgView;

	@Override
	public View getContentView()
	{
		// Every child is found by tag, not by id; a tag missing from the layout makes
		// findViewWithTag return null, and the following calls would throw.
		View v = inflate(R.layout.account_saft);
		mLayoutBindTel = (LinearLayout) v
				.findViewWithTag("azplg_account_saft_ll_bindtel");
		mLayoutBindmail = (LinearLayout) v
				.findViewWithTag("azplg_account_saft_ll_bindmail");
		mLayoutPayPwd = (LinearLayout) v
				.findViewWithTag("azplg_account_saft_ll_paypwd");
		mLayoutLoginPwd = (LinearLayout) v
				.findViewWithTag("azplg_accsafe_ll_loginpwd");
		mLayoutBindTel.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
		mLayoutBindmail.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
		mLayoutPayPwd.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
		mLayoutLoginPwd.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
		mTxtTel = (TextView) v
				.findViewWithTag("azplg_account_saft_tv_st_tel");
		mTxtMail = (TextView) v
				.findViewWithTag("azplg_account_saft_tv_st_mail");
		mTxtPwd = (TextView) v
				.findViewWithTag("azplg_account_saft_tv_st_paypwd");
		((ImageView) v.findViewWithTag("azplg_account_saft_iv_tel"))
				.setImageDrawable(getDrawable(R.drawable.ic_bindphone));
		((ImageView) v.findViewWithTag("azplg_account_saft_iv_mail"))
				.setImageDrawable(getDrawable(R.drawable.ic_bindmail));
		((ImageView) v.findViewWithTag("azplg_account_saft_iv_paypwd"))
				.setImageDrawable(getDrawable(R.drawable.ic_psw_pay));
		((ImageView) v.findViewWithTag("azplg_safe_iv_loginpwd"))
				.setImageDrawable(getDrawable(R.drawable.ic_psw_rigister));
		((ImageView) v.findViewWithTag("azplg_account_saft_iv_telarrow"))
				.setImageDrawable(getDrawable(R.drawable.ic_arrow_right_grey));
		((ImageView) v.findViewWithTag("azplg_account_saft_iv_mailarrow"))
				.setImageDrawable(getDrawable(R.drawable.ic_arrow_right_grey));
		((ImageView) v.findViewWithTag("azplg_account_saft_iv_paypwdarrow"))
				.setImageDrawable(getDrawable(R.drawable.ic_arrow_right_grey));
		((ImageView) v.findViewWithTag("azplg_accsafe_iv_loginpwdarrow"))
				.setImageDrawable(getDrawable(R.drawable.ic_arrow_right_grey));
		// 登录类型不为0时，隐藏绑定手机号码、绑定邮箱和修改登录密码
		if ((DataControl.getInstance(getApplicationContext()).getUserInfo()
				.getLoginTpye() != 0))
		{
			mLayoutBindTel.setVisibility(View.GONE);
			mLayoutBindmail.setVisibility(View.GONE);
			mLayoutLoginPwd.setVisibility(View.GONE);
		}
		mLayoutBindTel.setOnClickListener(this);
		mLayoutBindmail.setOnClickListener(this);
		mLayoutPayPwd.setOnClickListener(this);
		mLayoutLoginPwd.setOnClickListener(this);
		// refreshUi must run after the three label views are assigned because it writes to them.
		// The payment-password row is then hidden whatever the login type, although its label is
		// still filled in.
		refreshUi();
		mLayoutPayPwd.setVisibility(View.GONE);
		return v;
	}

	@Override
	public void onPageResume()
	{
		super.onPageResume();
		// The request runs on a background task. Only a 200 status posts REFRESH_UI_SUCCESS, so
		// after a failed request the labels keep their previous text.
		CommonTaskExecutor.execute(new Runnable()
		{

			@Override
			public void run()
			{
				RefreshUserInfoProtocol protocol = new RefreshUserInfoProtocol(
						getMainActivityProxy());
				int status = protocol.request();
				if (status == 200)
				{
					sendMessage(REFRESH_UI_SUCCESS);
				}
			}
		});

	}

	/**
	 * Message code (0) that onHandleMessage turns into a refreshUi call back on the page's message
	 * handling.
	 */
	protected static final int REFRESH_UI_SUCCESS = 0;

	@Override
	public void onHandleMessage(Message msg)
	{
		super.onHandleMessage(msg);
		switch (msg.what)
		{
			case REFRESH_UI_SUCCESS:
				refreshUi();
				break;

			default:
				break;
		}
	}

	private void refreshUi()
	{
		// If user info is null, nothing is written and the labels keep their current text. Each
		// label reads user info from DataControl again, so it reflects any refresh: an empty tel
		// gives "未绑定" and a non-empty one gives "已绑定".
		if (DataControl.getInstance(getApplicationContext()).getUserInfo() != null)
		{
			if (TextUtils.isEmpty(DataControl
					.getInstance(getApplicationContext()).getUserInfo().getTel()))
				mTxtTel.setText("未绑定");
			else
				mTxtTel.setText("已绑定");
			if (TextUtils.isEmpty(DataControl
					.getInstance(getApplicationContext()).getUserInfo().getEmail()))
				mTxtMail.setText("未绑定");
			else
				mTxtMail.setText("已绑定");
			if (DataControl.getInstance(getApplicationContext()).getUserInfo()
					.hasPayPwd())
				mTxtPwd.setText("已设置");
			else
				mTxtPwd.setText("未设置");
		}
	}

	@Override
	public String getTitle()
	{
		return "账号安全";
	}

	@Override
	public void onPageCreate(Intent bundle)
	{
		super.onPageCreate(bundle);
	}

	@Override
	public void onPageNewIntent(Intent bundle)
	{

	}

	/**
	 * st names the item to bind ("tel" or "email") and source is passed unchanged to BindWebPage;
	 * row taps pass 4 and the payment-password flow passes 2. Login type 2 blocks the email change
	 * and 1 blocks the phone change, each with a toast and no navigation.
	 */
	private void BindphoneWeb(String st, int source)
	{
		// 当前登录方式与要修改的绑定项相同时，不允许修改
		if (st == "email"
				&& DataControl.getInstance(getApplicationContext()).getUserInfo()
						.getLoGinTpye() == 2)
		{
			showToastSafe("请使用手机号或用户名登录，进行邮箱修改");
			return;
		}
		else if (st == "tel"
				&& DataControl.getInstance(getApplicationContext()).getUserInfo()
						.getLoGinTpye() == 1)
		{
			showToastSafe("请使用邮箱或用户名登录，进行手机号修改");
			return;
		}
		else
		{
			Intent bundle = new Intent();
			bundle.putExtra(BindWebPage.EXTRA_DATA_NEXT, st);
			bundle.putExtra(BindWebPage.EXTRA_DATA_SOURCE, source);
			startPage(BindWebPage.class, bundle);

		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// This one handler serves the page rows and the dialog's OK and cancel buttons, because
		// those buttons also register this page as listener; mBtnOk and mBtnCancle stay null until
		// the dialog is first built.
		if (v == mLayoutBindmail)
		{// 绑定邮箱
			BindphoneWeb("email", 4);
		}
		else if (v == mLayoutBindTel)
		{// 绑定手机
			// The phone row has three paths. With no phone bound it goes straight to binding, and
			// with a phone but no payment password it does the same. With both a phone and a
			// payment password it requires a login type other than 1 and a confirmation dialog
			// first.
			if (TextUtils.isEmpty(DataControl
					.getInstance(getApplicationContext()).getUserInfo().getTel()))
			{
				BindphoneWeb("tel", 4);
			}
			else
			{
				if (DataControl.getInstance(getApplicationContext()).getUserInfo()
						.hasPayPwd())
				{
					// 如果用户登录类型为手机号，则屏蔽修改手机号码,只能用邮箱或者用户名登录后修改
					if (DataControl.getInstance(getApplicationContext())
							.getUserInfo().getLoGinTpye() == 1)
					{
						showToastSafe("请使用邮箱或用户名登录，进行手机号修改");
					}
					else
					{

						// The dialog layout is inflated again on every such tap, so mBtnOk,
						// mBtnCancle and mPromptdialog always refer to the most recently shown
						// dialog.
						dgView = inflate(R.layout.prompt_dlog);
						mBtnOk = (Button) dgView
								.findViewWithTag("azplg_prompt_dlog_btn_sure");
						mBtnCancle = (Button) dgView
								.findViewWithTag("azplg_prompt_dlog_btn_cancle");
						mBtnOk.setOnClickListener(this);
						mBtnCancle.setOnClickListener(this);
						DrawableUtil.setBtn_Grey(mBtnCancle, this);
						DrawableUtil.setBtn_Blue(mBtnOk, this);
						mPromptdialog = new SDKdialog(this, "温馨提示", dgView);
						mPromptdialog.show();
					}
				}
				else
				{
					BindphoneWeb("tel", 4);
				}
			}
		}
		else if (v == mBtnCancle)
		{// 修改绑定手机号码
			showAllClose();
			mPromptdialog.dismiss();
		}
		else if (v == mBtnOk)
		{
			// After the user confirms, the flow goes through BindphoneWeb with source 4, so the
			// login-type check runs once more before BindWebPage opens.
			mPromptdialog.dismiss();
			showAllClose();
			BindphoneWeb("tel", 4);
		}
		else if (v == mLayoutLoginPwd)
		{// 修改用户名密码
			// A CHANGE_PWD statistics event is submitted before the change-login-password page
			// opens.
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
					StatisticsManager.CHANGE_PWD);
			startPage(ChangeLoginPwdPage.class);
		}

		else if (v == mLayoutPayPwd)
		{
			// 管理支付密码
			if (!DataControl.getInstance(getApplicationContext()).getUserInfo()
					.hasPayPwd())
			{

				// Setting a payment password requires a bound phone. Without one, a toast is shown
				// and binding opens with source 2. Otherwise CheckTelPage opens with a title and
				// paypwdType 1.
				if (TextUtils.isEmpty(DataControl
						.getInstance(getApplicationContext()).getUserInfo().getTel()))
				{
					showToastSafe("请先绑定手机号，再进行支付密码设置");
					BindphoneWeb("tel", 2);

				}
				else
				{
					Intent intent = new Intent();
					intent.putExtra("TITLE", "设置支付密码");
					intent.putExtra("paypwdType", 1);
					startPage(CheckTelPage.class, intent);
				}
			}
			else
			{
				// When a payment password exists, ManagePayPassPage receives its current opened
				// state under the "ISONPAYPWS" extra.
				Intent intent = new Intent();
				intent.putExtra("ISONPAYPWS", DataControl
						.getInstance(getApplicationContext()).getUserInfo()
						.isPayPwdOpened());
				startPage(ManagePayPassPage.class, intent);
			}
		}
	}
}
