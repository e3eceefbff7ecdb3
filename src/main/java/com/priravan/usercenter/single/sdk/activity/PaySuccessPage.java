/*
 * Shows the result of a payment order. onPageCreate reads the order id and payment details from
 * the intent, then a LoadingFrame asks the server about the order and stores the status, account,
 * product, price and remark in fields. For the CARD pay type the query repeats until the status
 * leaves 2 or six tries run out; other pay types submit the result once. A good load builds the
 * result view, and a failed load builds a retry view. The isPayCompleted flag is set when loading
 * ends and gates the return, close and back actions, which report the order through callCp before
 * every page is closed.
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
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;
import com.priravan.usercenter.single.sdk.control.PayControl;
import com.priravan.usercenter.single.sdk.javaprotocol.QueryOrderProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.SubOrderResultProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.IdentityVerificationUtils;
import com.priravan.usercenter.single.sdk.util.JsonUtils;

import org.json.JSONObject;

public class PaySuccessPage extends ActionBarPage{

	/**
	 * Intent extra key that holds the order id. onPageCreate finishes the page at once if this
	 * extra is missing or empty.
	 */
	public final static String ORDER_INFO="order_info";
	
	/**
	 * Field names read from the order JSON returned by both query protocols. PAYRESULT is used
	 * only as the key of the int intent extra stored in subResult.
	 */
	public final static String ACCOUNT = "account";
	public final static String GOODNAME = "productName";
	public final static String GOODPRICE = "price";
	public final static String PAYRESULT = "display";
	public final static String NOTICE = "remark";
	public final static String IS_GAMEPAY = "IS_GAMEPAY";
	public final static String PAYMENTMETHODNUM = "paymentMethodNum";
	public static int GET_INFO_CODE = 0;
	private String orderId;
	private boolean isShowCer = false;
	public final static String ORDERID = "orderId";
	public final static String CPORDERID = "cpOrderId";
	public final static String CPCUSTOMINFO = "cpCustomInfo";
	public final static String PAY_CHANNEL = "channelNum";

	public static String PAY_TYPE = "paytype";

	public static final String STATUSDESC = "statusDesc";

	private LoadingFrame loadingFrame;
	private ActionNoticeView tvAction;
	private String payType;
	private String paychannel;
	/**
	 * Result code from the PAYRESULT extra, or -1 when the extra is absent. It is passed unchanged
	 * to SubOrderResultProtocol.
	 */
	private int subResult;
	private String payResult;
	private String account;
	private String goodName;
	private String goodPrice;
	private String notice;
	/**
	 * Order status from the server, -1 until a reply is parsed. createLoadedView shows the success
	 * icon only for 1, and the CARD loop keeps polling while the status is 2.
	 */
	private int state = -1;
	private TextView tvpayResult;
	private TextView tvOrderId;
	private TextView tvLoginName;
	private TextView tvGoodName;
	private TextView tvGoodPrice;
	private LinearLayout llNotice;
	private Button btnReturn;
	private Button btnReturnGame;
	private Button btnResQuery;
	private LinearLayout llButton;
	private TextView tvTip;
	private String cpOrderId;
	private String cpCustomInfo;
	private boolean isGamePay;
	/**
	 * Set to true whenever a load attempt ends, in any way. While it is false, the return, close
	 * and back actions only show a wait toast.
	 */
	private boolean isPayCompleted = false;
	private String toast;
	@Override
	public View getContentView() {
		LinearLayout root = new LinearLayout(getActivity());
		// loadingFrame must already have been built by getOrderInfo, which onPageCreate runs
		// first. If it were still null, addView would throw.
		root.addView(loadingFrame, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		return root;
	}

	@Override
	public void onPageCreate(Intent intent) {
		orderId = intent.getStringExtra(ORDER_INFO);
		isGamePay = intent.getBooleanExtra(IS_GAMEPAY, false);
		paychannel = intent.getStringExtra(PAY_CHANNEL);
		payType = intent.getStringExtra(PAY_TYPE);
		subResult = intent.getIntExtra(PAYRESULT, -1);
		if(TextUtils.isEmpty(orderId)){
			//没有订单号，直接退出
			finishPage();
		}else{
			// The frame is created and started before super.onPageCreate, so loadingFrame exists
			// before the base page carries on.
			getOrderInfo(orderId);
			super.onPageCreate(intent);
		}
	}

	/**
	 * Builds the LoadingFrame and starts it with show. Its load method fetches the order into the
	 * page fields, and its two view factories render the result screen or the retry screen from
	 * those fields.
	 */
	private void getOrderInfo(final String orderId) {
		loadingFrame = new LoadingFrame(getMainActivityProxy()) {

			@Override
			public boolean load(final View view) {
				if ("CARD".equals(payType)) {
					QueryOrderProtocol protocol = new QueryOrderProtocol(
							getMainActivityProxy(), orderId);
					// Poll the order up to 6 times while its status stays 2
					for (int i = 0; i < 6; i++) {
						try {
							// Each attempt sleeps first, so even the first query waits 5 seconds.
							// Six replies that all stay pending take about 30 seconds in total.
							Thread.sleep(5000);
						} catch (InterruptedException e) {
						}
						// A non-200 reply ends polling at once with false and is not retried.
						if (protocol.request() != 200) {
							isPayCompleted = true;
							return false;
						}
						try {
							JSONObject obj = (JSONObject) protocol.getData();
							payResult = obj.optString(STATUSDESC);
							account = obj.optString(ACCOUNT);
							goodName = obj.optString(GOODNAME);
							goodPrice = obj.optString(GOODPRICE);
							notice = PayControl
									.getNotice(obj.optString(NOTICE));
							// All fields are overwritten on every pass, so the view shows the
							// values from the last reply.
							state = obj.optInt("status");
							isShowCer = obj.optBoolean("couponShow");
							cpOrderId = obj.optString(CPORDERID);
							cpCustomInfo = obj.optString(CPCUSTOMINFO);
							if (isShowCer) {
								showToastSafe("\u793c\u5238\u8d85\u51fa\u91d1\u989d\u5df2\u8fd4\u8fd8\u81f3\u60a8\u7684\u8d26\u6237\u4e2d");
							}

							int paycode = PayControl
									.getPayType(obj.optString(PAYMENTMETHODNUM));
							// Saves the method code from the reply as the last pay way in
							// DataControl.
							DataControl.getInstance(getApplicationContext())
									.putLastPayWay(paycode);
							// Any status other than 2 counts as final. For example, status 1 or 3
							// stops the loop and returns true, while 2 goes round again.
							if (state != 2) {
								if (!TextUtils.isEmpty(protocol.getCodeDesc())) {
									showToastSafe(protocol.getCodeDesc());
								}
								isPayCompleted = true;
								// Waits 5 seconds on its own thread and then calls
								// LoginSuccessManage.reqMessageIDS, so load returns without
								// waiting for that call.
								new Thread() {
									@Override
									public void run() {
										try {
											Thread.sleep(5000);
										} catch (InterruptedException e) {
										}
										LoginSuccessManage
												.reqMessageIDS(getMainActivityProxy());
									};
								}.start();
								return true;
							}
						} catch (Exception e) {
							// A malformed reply, such as getData not returning a JSONObject, stops
							// polling and returns false.
							LogUtils.e(e);
							isPayCompleted = true;
							return false;
						}
					}
					// Reached only when all six replies still had status 2. It shows the last code
					// description, or a fixed message if that is empty, and returns false.
					isPayCompleted = true;
					toast = protocol.getCodeDesc();
					if (TextUtils.isEmpty(toast)) {
						toast="由于网络原因支付结果未显示，请稍候查询";
						
					}
					showToastSafe(toast);
					return false;
				} else {
					// Other pay types send the client's result code once instead of polling.
					SubOrderResultProtocol protocol = new SubOrderResultProtocol(
							getMainActivityProxy(), orderId, subResult,
							payType, paychannel, null);
					if (protocol.request() == 200) {
						try {
							JSONObject obj = (JSONObject) protocol.getData();
							payResult = obj.optString(STATUSDESC);
							account = obj.optString(ACCOUNT);
							goodName = obj.optString(GOODNAME);
							goodPrice = obj.optString(GOODPRICE);
							state = obj.optInt("status");
							notice = PayControl
									.getNotice(obj.optString(NOTICE));
							isShowCer = obj.optBoolean("couponShow");
							cpOrderId = obj.optString(CPORDERID);
							cpCustomInfo = obj.optString(CPCUSTOMINFO);
							if (isShowCer) {
								showToastSafe("\u793c\u5238\u8d85\u51fa\u91d1\u989d\u5df2\u8fd4\u8fd8\u81f3\u60a8\u7684\u8d26\u6237\u4e2d");
							}
							int paycode = PayControl
									.getPayType(obj.optString(PAYMENTMETHODNUM));
							DataControl.getInstance(getApplicationContext())
									.putLastPayWay(paycode);
							
							if (!TextUtils.isEmpty(protocol.getCodeDesc())) {
								showToastSafe(protocol.getCodeDesc());
							}
							new Thread() {
								@Override
								public void run() {
									try {
										Thread.sleep(5000);
									} catch (InterruptedException e) {
									}
									LoginSuccessManage
											.reqMessageIDS(getMainActivityProxy());
								};
							}.start();
						} catch (Exception e) {
							// Unlike the CARD branch, a parse failure here is only logged and load
							// still returns true. The view then shows whatever fields were set
							// before the exception.
							LogUtils.e(e);
						}
						isPayCompleted = true;
						return true;
					} else {
						isPayCompleted = true;
						return false;
					}
				}
			}

			@Override
			public View createLoadedView() {
				isPayCompleted = true;
				View v = PaySuccessPage.this.inflate(R.layout.pay_success_ly);
				// Only status 1 gets the success icon. A status of -1 (nothing parsed) or any
				// other value shows the failed icon.
				if (state == 1) {
					((ImageView) v
							.findViewWithTag("azplg_paysuc_iv_success"))
							.setImageDrawable(getDrawable(R.drawable.ic_success));
				} else {
					((ImageView) v
							.findViewWithTag("azplg_paysuc_iv_success"))
							.setImageDrawable(getDrawable(R.drawable.ic_failed));
				}
				tvpayResult = (TextView) v
						.findViewWithTag("azplg_paysuc_tv_success");
				llNotice = (LinearLayout) v
						.findViewWithTag("azplg_paysuc_ll_action");
				tvOrderId = (TextView) v
						.findViewWithTag("azplg_paysuc_tv_order");
				tvLoginName = (TextView) v
						.findViewWithTag("azplg_paysuc_tv_loginname");
				tvGoodName = (TextView) v
						.findViewWithTag("azplg_paysuc_tv_goodname");
				tvGoodPrice = (TextView) v
						.findViewWithTag("azplg_paysuc_tv_price");
				btnReturn = (Button) v
						.findViewWithTag("azplg_paysuc_btn_return");

				tvAction = new ActionNoticeView(getApplicationContext());
				tvpayResult.setText(payResult);

				tvOrderId.setText(orderId);
				tvLoginName.setText(account);
				tvGoodName.setText(goodName);
				tvGoodPrice.setText(goodPrice);

				// The notice view is added only when the server sent a remark. Otherwise llNotice
				// keeps the visibility set in the layout.
				if (!TextUtils.isEmpty(notice)) {
					llNotice.addView(tvAction);
					tvAction.setText(notice);
					llNotice.setVisibility(View.VISIBLE);
				}
				
				DrawableUtil.setBtn_Blue(btnReturn,PaySuccessPage.this);
				btnReturn.setOnClickListener(PaySuccessPage.this);
				return v;
			}

			@Override
			public View createOfflineView() {
				// Retry screen with a re-query button and a return button, both handled in
				// onClick.
				View v = PaySuccessPage.this.inflate(R.layout.no_content_layout);
				((ImageView) v
						.findViewWithTag("azplg_no_content_layout_img_icon"))
						.setImageDrawable(getDrawable(R.drawable.img_expression_sad));
				tvTip = (TextView) v
						.findViewWithTag("azplg_no_content_layout_txt_no_content");
				tvTip.setText("正在支付，请稍候...");
				llButton = (LinearLayout) v
						.findViewWithTag("azplg_no_content_layout_ll_botton");
				llButton.setVisibility(View.VISIBLE);

				btnResQuery = (Button) v
						.findViewWithTag("azplg_no_content_layout_btn_feedback");
				btnReturnGame = (Button) v
						.findViewWithTag("azplg_no_content_layout_btn_myfeedback");
				btnReturnGame.setText("返回游戏");
				btnResQuery.setText("查询支付结果");
				DrawableUtil.setBtn_Green(btnResQuery, PaySuccessPage.this);
				DrawableUtil.setBtn_Blue(btnReturnGame ,PaySuccessPage.this);
				btnResQuery.setOnClickListener(PaySuccessPage.this);
				btnReturnGame.setOnClickListener(PaySuccessPage.this);
				return v;
			}

		};
		loadingFrame.show();
	}

	@Override
	public void onClick(View v) {
		// Both return buttons need a finished load. They then report the order and close every
		// page.
		if (btnReturn == v || btnReturnGame == v) {
			if (!isPayCompleted) {
				showToastSafe("请等待支付完成");
				return;
			}
			callCp();
			finishAllPage(true);
		} else if (btnResQuery == v) {
			// Clearing the flag blocks returning while the new query runs. The frame is reset
			// before show so that load runs again.
			isPayCompleted = false;
			loadingFrame.reset();
			loadingFrame.show();
		} else if(mImgClose == v){
			if(!isPayCompleted){
				showToastSafe("请等待支付完成");
				return;
			}else{
				if(isGamePay){
					callCp();
					finishAllPage(true);
				}
			}
		}
		// Also reached after callCp and finishAllPage. Only the early returns above skip it.
		super.onClick(v);
	}

	@Override
	protected boolean onBackKeyPress() {
		// Returns true, meaning the key is consumed, while the load is still running or after a
		// game pay has been reported and closed. Otherwise the base page decides.
		boolean isDispath = true;
		if(!isPayCompleted){
			showToastSafe("请等待支付完成");
		}else{
			if(isGamePay){
				callCp();
				finishAllPage(true);
			}else{
				isDispath = super.onBackKeyPress();
			}
		}
		return isDispath;
	}
	private boolean getNeedShowAuth(ActionBarPage activity) {
		boolean isShow = false;
		int scope = DataControl.getInstance(activity.getApplicationContext())
				.getScope();
		int type = DataControl.getInstance(activity.getApplicationContext())
				.getPopTimeType();
		boolean needRealNameAuth = DataControl.getInstance(
				activity.getApplicationContext()).getNeedRealNameAuth();
		if (needRealNameAuth) {
			if (scope == 0) {
				if (type == 0) {
					LogUtils.e("需要弹实名认证1");
					int totalNum = IdentityVerificationUtils.getTotalShowNum();
					int totalPop = IdentityVerificationUtils
							.getTotalPopTimes(DataControl.getInstance(
									getApplicationContext()).getUserInfo()
									.getAccount());
					if (totalNum > totalPop
							&& DataControl.getInstance(
									activity.getApplicationContext())
									.getCurrentSystemTime() > IdentityVerificationUtils
									.getShowStartTime()
							&& DataControl.getInstance(
									activity.getApplicationContext())
									.getCurrentSystemTime() < IdentityVerificationUtils
									.getShowEndTime()) {
						isShow = true;
					}
				} else if (type == 1) {
					LogUtils.e("需要弹实名认证2");
					int perDayNum = IdentityVerificationUtils
							.getPayDayShowNum();
					int perDayNumPop = IdentityVerificationUtils
							.getPayDayShowTimes(DataControl.getInstance(
									getApplicationContext()).getUserInfo()
									.getAccount());

					if (perDayNum > perDayNumPop) {
						isShow = true;
					}

				} else {
					int totalNum = IdentityVerificationUtils.getTotalShowNum();
					int totalPop = IdentityVerificationUtils
							.getTotalPopTimes(DataControl.getInstance(
									getApplicationContext()).getUserInfo()
									.getAccount());
					if (totalNum > totalPop) {
						isShow = true;
					}
				}
			} else {
				if (type == 0) {
					LogUtils.e("需要弹实名认证3");
					int totalNum = DataControl.getInstance(
							activity.getApplicationContext()).getTotalPopNum();
					int totalPop = DataControl.getInstance(
							activity.getApplicationContext())
							.getTotalPopTimes(
									DataControl
											.getInstance(getApplicationContext())
											.getUserInfo().getAccount());
					if (totalNum > totalPop
							&& DataControl
									.getInstance(
											activity.getApplicationContext())
									.getPopStartTime() < DataControl
									.getInstance(
											activity.getApplicationContext())
									.getCurrentSystemTime()
							&& DataControl
									.getInstance(
											activity.getApplicationContext())
									.getCurrentSystemTime() < DataControl
									.getInstance(
											activity.getApplicationContext())
									.getPopEndTime()) {
						isShow = true;
					}
				} else if (type == 1) {
					LogUtils.e("需要弹实名认证4");
					int perDayNum = DataControl.getInstance(
							activity.getApplicationContext()).getPayDayShowNum();
					int perDayNumPop = DataControl
							.getInstance(activity.getApplicationContext())
							.getPayDayShowTimes(
									DataControl
											.getInstance(getApplicationContext())
											.getUserInfo().getAccount());
					if (perDayNum > perDayNumPop) {
						isShow = true;
					}
				} else {
					int totalNum = DataControl.getInstance(
							activity.getApplicationContext()).getTotalPopNum();
					int totalPop = DataControl
							.getInstance(activity.getApplicationContext())
							.getTotalPopTimes(
									DataControl
											.getInstance(getApplicationContext())
											.getUserInfo().getAccount());
					if (totalNum > totalPop) {
						isShow = true;
					}
				}
			}
		}else{
			LogUtils.e("配置接口返回空");
			isShow=false;
		}
		return isShow;
	}

	/**
	 * Reports the order through callBack code 2 with JSON built from the order id, CP order id,
	 * custom info and last status. The status is still -1 if no reply was parsed.
	 */
	private void callCp(){
		callBack(2,
		JsonUtils.creatCallJsonforPay(orderId, cpOrderId, cpCustomInfo, state));
	}

	@Override
	public void onHandleMessage(Message msg) {

	}
	@Override
	public String getTitle() {
	
		return "安智支付中心";
	}

    @Override
    public void onPageNewIntent(Intent intent) {

    }
}
