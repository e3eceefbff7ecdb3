/*
 * Shows the result of a payment order. onPageCreate reads the order id and payment details from
 * the intent, and a LoadingFrame then asks the server for the order: card payments are polled, and
 * every other type sends one submit-result request. The reply fills shared fields such as state,
 * payResult and goodName. createLoadedView renders those fields with a success or failure icon,
 * and createOfflineView offers a re-query button and a return button. isPayCompleted gates the
 * return, close and back actions, which report the result to the caller through callCp and then
 * close all pages.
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

import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.ActionNoticeView;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.PayControl;
import com.priravan.usercenter.single.sdk.javaprotocol.StandAloneQueryOrderProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.StandAloneSubOrderResultProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.JsonUtils;

import org.json.JSONObject;

/**
 * 支付结果页面
 * 
 */
public class StandAlonePaySuccessPage extends ActionBarPage {

	/** 显示结果 **/
	public static final String PAYRESULT = "display";
	/**
	 * CPORDERID, CPCUSTOMINFO, GOODNAME, GOODPRICE, NOTICE, PAYMENTMETHODNUM and STATUSDESC name
	 * fields read from the order response JSON, while PAY_CHANNEL is an intent extra key.
	 */
	public static final String ORDERID = "orderId";
	public static final String CPORDERID = "cpOrderId";
	public static final String CPCUSTOMINFO = "cpCustomInfo";
	public static final String ACCOUNT = "account";
	public static final String GOODNAME = "productName";
	public static final String GOODPRICE = "price";
	public static final String NOTICE = "remark";
	public static final String PAY_CHANNEL = "channelNum";
	public static final String PAYMENTMETHODNUM = "paymentMethodNum";
	public static final String STATUSDESC = "statusDesc";

	/**
	 * Intent extra flag: when true, the return, close and back actions report the result through
	 * callCp and close every page instead of only leaving this one.
	 */
	public static final String IS_GAMEPAY = "IS_GAMEPAY";

	/**
	 * Intent extra holding the order id; if it is missing or empty, onPageCreate finishes the page
	 * at once.
	 */
	public static final String ORDER_INFO = "order_info";

	// 支付方式
	public static String PAY_TYPE = "paytype";

	private ActionNoticeView tvAction;
	private TextView tvpayResult;
	private TextView tvOrderId;
	private TextView tvGoodName;
	private TextView tvGoodPrice;
	private Button btnReturn;

	// 查询订单
	private TextView tvTip;

	private LinearLayout llNotice;
	private Button btnResQuery;
	private Button btnReturnGame;

	private LinearLayout llButton;

	// 整体加载
	private LoadingFrame loadingFrame;

	private boolean isGamePay;
	// 支付结果状态
	private int state = -1;

	private String orderId;

	public static int GET_INFO_CODE = 0;

	private String payResult;
	private String goodName;
	private String goodPrice;
	private String account;
	private String notice;
	private String cpOrderId;
	private String cpCustomInfo;
	private String toast;
	// 支付宝，银联，安智 充值卡，n沃，金采，易等...
	private String paychannel;
	/**
	 * Read from the PAYRESULT extra, defaulting to -1 when absent, and forwarded unchanged to the
	 * submit-result request.
	 */
	private int subResult;
	private String payType;

	private boolean isShowCer = false;

	/**
	 * False while a query is running; the return, close and back actions refuse to act until a
	 * load finishes and sets it to true.
	 */
	private boolean isPayCompleted = false;

	@Override
	public View getContentView() {
		LinearLayout ll = new LinearLayout(getActivity());

		// loadingFrame is built in getOrderInfo, so onPageCreate must have run getOrderInfo before
		// this view is requested.
		ll.addView(loadingFrame, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		return ll;
	}

	@Override
	public void onHandleMessage(Message msg) {

	}

	@Override
	public void onPageCreate(Intent intentFromSDKUIControl) {

		orderId = intentFromSDKUIControl.getStringExtra(ORDER_INFO);
		isGamePay = intentFromSDKUIControl.getBooleanExtra(IS_GAMEPAY, false);
		paychannel = intentFromSDKUIControl.getStringExtra(PAY_CHANNEL);
		payType = intentFromSDKUIControl.getStringExtra(PAY_TYPE);

		subResult = intentFromSDKUIControl.getIntExtra(PAYRESULT, -1);
		// An empty order id finishes the page and skips super.onPageCreate, so no query is ever
		// started.
		if (TextUtils.isEmpty(orderId)) {
			finishPage();
			return;
		} else {
			getOrderInfo(orderId);

			super.onPageCreate(intentFromSDKUIControl);
		}

	}

	/**
	 * 该页面结果查询失败，弹出提示
	 */
	private void getOrderInfo(final String orderId) {
		// Builds and shows the frame whose load step fills the result fields; load returning true
		// means the order details were received, and false means the query failed or is still
		// pending.
		loadingFrame = new LoadingFrame(getMainActivityProxy()) {

			@Override
			public boolean load(View loadingView) {

				if ("CARD".equals(payType)) {
					StandAloneQueryOrderProtocol getInfo = new StandAloneQueryOrderProtocol(
							getMainActivityProxy(), orderId);
					int code = 0;
					// At most six polls with a 5000 ms wait before each, so a card payment is
					// watched for about 30 seconds.
					for (int i = 0; i < 6; i++) {
						try {
							// 询问6次（30秒）
							Thread.sleep(5000);
						} catch (InterruptedException e1) {

						}
						// An interruption only cuts the wait short; the request is still sent.
						code = getInfo.request();

						if (code == 200) {
							// 检查返回
							try {
								JSONObject object = (JSONObject) getInfo.getData();
								payResult = object.optString(STATUSDESC);
								goodName = object.optString(GOODNAME);
								goodPrice = object.optString(GOODPRICE);

								notice = PayControl.getNotice(object.optString(NOTICE));
								state = object.optInt("status");
								cpOrderId = object.optString(CPORDERID);
								cpCustomInfo = object.optString(CPCUSTOMINFO);

								if (isShowCer) {
									showToastSafe("礼券超出金额已返还至您的账户中");
								}

								int paycode = PayControl.getPayType(object
										.optString(PAYMENTMETHODNUM));

								// 记录上一次充值方式
								DataControl.getInstance(getApplicationContext())
										.putLastPayWay(paycode);

								// Status 2 means polling goes on; any other status ends the loop
								// with true, after showing the server's code description if there
								// is one.
								if (state == 2) {
									continue;
								} else {
									if (!TextUtils.isEmpty(getInfo.getCodeDesc())) {
										showToastSafe(getInfo.getCodeDesc());
									}
									isPayCompleted = true;
									return true;
								}
							} catch (Exception e) {
								// A malformed response still counts as finished, so the return
								// actions are unlocked.
								LogUtils.e(e);
								isPayCompleted = true;
								return false;
							}
						} else {
							// A non-200 reply stops polling at once instead of retrying.
							isPayCompleted = true;
							return false;
						}
					}

					// Only reached after all six replies reported status 2; the toast falls back
					// to a fixed text when the server gives no code description.
					if (state == 2) {
						isPayCompleted = true;
						toast = getInfo.getCodeDesc();
						if (TextUtils.isEmpty(toast)) {
							toast = "由于网络原因支付结果未显示，请稍候查询";
						}
						showToastSafe(toast);

					}
					return false;
				} else {

					// 目前只有卡充值需要查询，主动查询
					StandAloneSubOrderResultProtocol getResult = new StandAloneSubOrderResultProtocol(
							getMainActivityProxy(), orderId, subResult, payType, paychannel, null);

					// A 200 reply returns true even if parsing throws, in which case the fields
					// keep their earlier values (state stays -1 on a first load).
					if (getResult.request() == 200) 
					{
						try 
						{
							JSONObject object = (JSONObject) getResult.getData();
							payResult = object.optString(STATUSDESC);
							goodName = object.optString(GOODNAME);
							goodPrice = object.optString(GOODPRICE);

							state = object.optInt("status");
							notice = PayControl.getNotice(object.optString(NOTICE));
							cpOrderId = object.optString(CPORDERID);
							cpCustomInfo = object.optString(CPCUSTOMINFO);

							if (isShowCer) {
								showToastSafe("礼券超出金额已返还至您的账户中");
							}

							int paycode = PayControl.getPayType(object
									.optString(PAYMENTMETHODNUM));

							DataControl.getInstance(getApplicationContext())
									.putLastPayWay(paycode);

							if (!TextUtils.isEmpty(getResult.getCodeDesc())) {
								showToastSafe(getResult.getCodeDesc());
							}
							
						} catch (Exception e) 
						{
							LogUtils.e(e);
						}
						
						isPayCompleted = true;
						return true;
					}
					
					
					// Any other status code also unlocks the return actions, so the user is not
					// stuck on this page.
					isPayCompleted = true;
					return false;
				}
			}

			@Override
			public View createLoadedView() {
				isPayCompleted = true;
				// Only status 1 gets the success icon; -1, 2 or any other value shows the failed
				// icon.
				View view = inflate(R.layout.single_pay_success_ly);

				// 设置支付结果
				if (state == 1) {
					((ImageView) view.findViewWithTag("single_azplg_paysuc_iv_success"))
							.setImageDrawable(getDrawable(R.drawable.ic_success));
				} else {
					((ImageView) view.findViewWithTag("single_azplg_paysuc_iv_success"))
							.setImageDrawable(getDrawable(R.drawable.ic_failed));
				}

				tvpayResult = (TextView) view.findViewWithTag("single_azplg_paysuc_tv_success");
				llNotice = (LinearLayout) view.findViewWithTag("single_azplg_paysuc_ll_action");

				tvOrderId = (TextView) view.findViewWithTag("single_azplg_paysuc_tv_order");

				tvGoodName = (TextView) view.findViewWithTag("single_azplg_paysuc_tv_goodname");

				tvGoodPrice = (TextView) view.findViewWithTag("single_azplg_paysuc_tv_price");

				btnReturn = (Button) view.findViewWithTag("single_azplg_paysuc_btn_return");

				tvAction = new ActionNoticeView(getApplicationContext());

				tvpayResult.setText(payResult);

				tvOrderId.setText(orderId);
				tvGoodName.setText(goodName);
				tvGoodPrice.setText(goodPrice);

				// The notice panel is only added and made visible when the server sent a non-empty
				// remark.
				if (!TextUtils.isEmpty(notice)) {
					llNotice.addView(tvAction);
					tvAction.setText(notice);
					llNotice.setVisibility(View.VISIBLE);
				}

				DrawableUtil.setBtn_Blue(btnReturn, StandAlonePaySuccessPage.this);

				btnReturn.setOnClickListener(StandAlonePaySuccessPage.this);

				return view;
			}

			@Override
			public View createOfflineView() {
				// Offers a re-query button and a return-to-game button, both handled in onClick.
				View view = inflate(R.layout.no_content_layout);

				((ImageView) view.findViewWithTag("azplg_no_content_layout_img_icon"))
						.setImageDrawable(getDrawable(R.drawable.img_expression_sad));

				tvTip = (TextView) view
						.findViewWithTag("azplg_no_content_layout_txt_no_content");
				tvTip.setText("正在支付，请稍候...");

				llButton = (LinearLayout) view
						.findViewWithTag("azplg_no_content_layout_ll_botton");
				llButton.setVisibility(View.VISIBLE);

				btnResQuery = (Button) view
						.findViewWithTag("azplg_no_content_layout_btn_feedback");
				btnReturnGame = (Button) view
						.findViewWithTag("azplg_no_content_layout_btn_myfeedback");

				btnReturnGame.setText("返回游戏");
				btnResQuery.setText("查询支付结果");

				DrawableUtil.setBtn_Green(btnResQuery, StandAlonePaySuccessPage.this);
				DrawableUtil.setBtn_Blue(btnReturnGame, StandAlonePaySuccessPage.this);

				btnResQuery.setOnClickListener(StandAlonePaySuccessPage.this);
				btnReturnGame.setOnClickListener(StandAlonePaySuccessPage.this);

				return view;
			}

		};

		loadingFrame.show();

	}

	@Override
	public void onClick(View v) {
		// Return clicks are refused with a toast while a query is pending; once it has finished,
		// the result is sent to the caller and all pages close.
		if (btnReturn == v || btnReturnGame == v) {

			if (!isPayCompleted) {
				showToastSafe("请等待支付完成");
				return;
			}

			callCp();
			finishAllPage(true);
		} else if (btnResQuery == v) {
			// Clearing the flag before reloading keeps the return actions blocked until the new
			// query finishes.
			isPayCompleted = false;
			loadingFrame.reset();
			loadingFrame.show();
		} else if (mImgClose == v) {

			// The close button only reports and closes everything for game payments; otherwise the
			// click falls through to super.onClick.
			if (!isPayCompleted) {
				showToastSafe("请等待支付完成");
				return;
			}

			if (isGamePay) {
				callCp();
				finishAllPage(true);
			}
		}

		// Every click reaches this line except those stopped by the pending-payment check.
		super.onClick(v);
	}


	@Override
	protected boolean onBackKeyPress() {
		// Returning true consumes the key, so back does nothing but toast while a query runs, and
		// for game payments it reports before closing.
		if (!isPayCompleted) {
			showToastSafe("请等待支付完成");
		} else {
			if (isGamePay) {
				callCp();
				finishAllPage(true);
			} else {
				return super.onBackKeyPress();
			}
		}
		return true;
	}

	private void callCp() {
		// Passes the order ids, the custom info and the last status (for example -1 if no reply
		// was parsed) to the caller as JSON.
		callBack(2,
				JsonUtils.creatCallJsonforPay(orderId, cpOrderId, cpCustomInfo, state));
	}

	@Override
	public void onPageNewIntent(Intent intent) {

	}

	@Override
	public String getTitle() {
		return "安智支付中心";
	}

}
