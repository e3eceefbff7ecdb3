/*
 * Shows a top-up screen where a LoadingFrame first fetches the available payment methods and an
 * optional notice, then builds five fixed-amount tiles, a free-amount field and one row per
 * payment method. Tapping the pay button checks the amount and chosen method, multiplies the
 * amount by 100 and requests an order on a CommonTaskExecutor thread. The response comes back
 * through sendMessage to onHandleMessage, which hands it to PayControl.pay. Outcomes arrive
 * through onPageResult, payResult, onPageResume or the KEY_PAY_ALI message, and each one sets
 * subPayResult and then either opens PaySuccessPage or re-enables the pay button. Click handling,
 * result handling and view building all share fixedPrice, currentPayWay and listPayWay.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.widget.ActionNoticeView;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.CheckManage;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.PayControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.item.PayMayInfo;
import com.priravan.usercenter.single.sdk.item.PaymentItem;
import com.priravan.usercenter.single.sdk.javaprotocol.RgGetPayTypeProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.RgPayProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.JsonUtils;
import com.priravan.usercenter.single.sdk.util.PayResult;
import com.zwxpay.android.h5_library.manager.CheckOderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the click listener to every tile, row and button, so onClick tells them apart by view
 * id or, for payment rows, by reference.
 */
public class PayRechargePage extends ActionBarPage implements View.OnFocusChangeListener {

	/**
	 * 钱包充值
	 */
	public static final int SOURCE_WALLET = 2;
	/**
	 * vip充值
	 */
	public static final int SOURCE_VIP = 1;
	public final String SOURCETYPE = "SOURCETYPE";
	private Button btnPay;
	/**
	 * Message what codes for onHandleMessage: KEY_PAY carries the order JSON from the server,
	 * KEY_PAY_ALI carries the raw result string forwarded by payResult.
	 */
	private final int KEY_PAY = 1;
	private final int KEY_PAY_ALI = 2;
	private LinearLayout mLayoutReaction;
	/**
	 * Key in the pay-type response whose string value JsonUtils parses into listPayWay.
	 */
	private final String PAYMENTMETHOD = "paymentMethod";
	private EditText edIntput;
	private ImageView iv_20, iv_50, iv_100, iv_200, iv_500;
	/**
	 * Amount of the selected tile (20, 50, 100, 200 or 500), or 0 when no tile is selected and the
	 * typed amount is used; setPayIvBg(null) sets it back to 0 when the field gains focus.
	 */
	private int fixedPrice = 0;
	private LinearLayout ll_payWay_1, ll_payWay_2;
	private RelativeLayout rl_morePay;
	private ImageView more_pay;
	/**
	 * Stays null until load succeeds; createPayView and onClick both iterate it.
	 */
	private List<PayMayInfo> listPayWay;
	/**
	 * Set by selectPayWay, cleared by closeSinglePay or when found disabled at pay time; the
	 * worker thread, the result handlers and toSuccessPage all read it.
	 */
	private PayMayInfo currentPayWay;
	private int requestCode = 0;
	/**
	 * Outcome code sent to the success page as the "display" extra: 1 on success, 2, 3 or 4 on the
	 * other paths, and the raw RESULT_CODE for payResult type 6.
	 */
	private int subPayResult;

	private String actionTip;
	private ActionNoticeView tvAction;

	private ScrollView mSlide;

	@Override
	public void onPageCreate(Intent bundle) {
		super.onPageCreate(bundle);
		requestCode = getRequestCode();
		// When opened as SOURCE_VIP the result is set to OK as soon as the page is created, so the
		// caller gets OK whatever happens here.
		if (requestCode == SOURCE_VIP) {
			setResultCode(Activity.RESULT_OK);
		}
	}

	private LoadingFrame loadingFrame;

	@Override
	public View getContentView() {

		// load fills listPayWay and actionTip, and createLoadedView then reads both to build the
		// layout.
		loadingFrame = new LoadingFrame(getMainActivityProxy()) {

			@Override
			public boolean load(View loadingView) {

				boolean loaded = false;
				RgGetPayTypeProtocol protocol = new RgGetPayTypeProtocol(
						getMainActivityProxy());

				// Only a 200 code counts; any other code, or an exception while reading the data,
				// leaves loaded false.
				if (protocol.request() == 200) {

					try {
						JSONObject json = (JSONObject) protocol.getData();

						String paydata = json.optString(PAYMENTMETHOD);

						actionTip = PayControl.getNotice(json
								.optString("activities"));

						listPayWay = JsonUtils.getPayTypeList(paydata);

						loaded = true;
					} catch (Exception e) {
					}

				}

				return loaded;
			}

			@Override
			public View createLoadedView() {

				// Views are looked up by tag, but onClick and onFocusChange switch on R.id values,
				// so the layout has to give these views both a tag and an id.
				View view = PayRechargePage.this.inflate(R.layout.recharge_layout);

				view.findViewWithTag("azplg_recharge_layout_line_1")
						.setBackgroundDrawable(getDrawable(R.drawable.bg_service_grey));

				mLayoutReaction = (LinearLayout) view
						.findViewWithTag("azplg_recharge_layout_ll_reaction");
				mSlide = (ScrollView) view
						.findViewWithTag("azplg_recharge_layout_sv_slide");

				mLayoutReaction.setBackgroundDrawable(getDrawable(R.drawable.bg_service_grey));

				tvAction = new ActionNoticeView(getApplicationContext());

				mLayoutReaction.addView(tvAction);

				iv_20 = (ImageView) view
						.findViewWithTag("azplg_recharge_layout_iv_20");
				iv_50 = (ImageView) view
						.findViewWithTag("azplg_recharge_layout_iv_50");
				iv_100 = (ImageView) view
						.findViewWithTag("azplg_recharge_layout_iv_100");
				iv_200 = (ImageView) view
						.findViewWithTag("azplg_recharge_layout_iv_200");
				iv_500 = (ImageView) view
						.findViewWithTag("azplg_recharge_layout_iv_500");

				edIntput = (EditText) view
						.findViewWithTag("azplg_recharge_layout_ed_intput");

				View ll_btn = view
						.findViewWithTag("azplg_recharge_layout_ll_btn");

				ll_btn.setOnClickListener(PayRechargePage.this);

				// Must run after the five tiles and edIntput are found, since it sets all their
				// backgrounds.
				changeUI();

				rl_morePay = (RelativeLayout) view
						.findViewWithTag("azplg_recharge_layout_rl_morepay");

				rl_morePay.setOnClickListener(PayRechargePage.this);

				iv_20.setOnClickListener(PayRechargePage.this);
				iv_50.setOnClickListener(PayRechargePage.this);
				iv_100.setOnClickListener(PayRechargePage.this);
				iv_200.setOnClickListener(PayRechargePage.this);
				iv_500.setOnClickListener(PayRechargePage.this);
				edIntput.setOnFocusChangeListener(PayRechargePage.this);
				// mWatcher is not declared in this class and comes from the parent page.
				edIntput.addTextChangedListener(mWatcher);
			
				more_pay = (ImageView) view
						.findViewWithTag("azplg_recharge_layout_more_pay");

				more_pay.setImageDrawable(getDrawable(R.drawable.anzhi_down_arrow_blue));

				btnPay = (Button) view
						.findViewWithTag("azplg_recharge_layout_btn_pay");
				btnPay.setOnClickListener(PayRechargePage.this);
				DrawableUtil.setBtn_Blue(btnPay, PayRechargePage.this);

				ll_payWay_1 = (LinearLayout) view
						.findViewWithTag("azplg_recharge_layout_pay_type_1");
				ll_payWay_2 = (LinearLayout) view
						.findViewWithTag("azplg_recharge_layout_pay_type_2");
				// Hidden here and made visible again by createPayView once the rows are added.
				ll_payWay_1.setVisibility(View.GONE);

				// The five tiles in ascending amount order.
				listView = new ArrayList<ImageView>();
				listView.add(iv_20);
				listView.add(iv_50);
				listView.add(iv_100);
				listView.add(iv_200);
				listView.add(iv_500);

				// Needs listPayWay, actionTip and all the views found above.
				createPayView();

				return view;
			}

		};

		loadingFrame.show();
		return loadingFrame;
	}

	@Override
	protected int getOrientation() {
		// Fixed to portrait.
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	public String getTitle() {
		return "安智支付中心";
	}

	/**
	 * Resets all five tiles to their normal drawable, then marks only the one whose id matches v
	 * as pressed; a null v leaves every tile unpressed, which is how setPayIvBg(null) clears the
	 * selection.
	 */
	public void changeUIBackground(View v) {
		iv_20.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_20));
		iv_50.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_50));
		iv_100.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_100));
		iv_200.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_200));
		iv_500.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_500));
		if (v != null) {
			switch (v.getId()) {
			case R.id.iv_20:
				iv_20.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_20_pressed));
				break;
			case R.id.iv_50:
				iv_50.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_50_pressed));
				break;
			case R.id.iv_100:
				iv_100.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_100_pressed));
				break;
			case R.id.iv_200:
				iv_200.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_200_pressed));
				break;
			case R.id.iv_500:
				iv_500.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_500_pressed));
				break;
			}
		}

	}

	/**
	 * Same reset as changeUIBackground with no tile marked, plus the amount field's default
	 * background.
	 */
	public void changeUI() {
		iv_20.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_20));
		iv_50.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_50));
		iv_100.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_100));
		iv_200.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_200));
		iv_500.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi_500));

		edIntput.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_txt));
	}

	@Override
	protected void changeButtonStatusByInput(int FocusId, CharSequence s) {
		if (FocusId == edIntput.getId()) {
			String edPrice = edIntput.getText().toString().trim();
			if (!TextUtils.isEmpty(edPrice)) {
				if (edPrice.startsWith("0")) {
					showToastSafe("请输入正确金额");
					// Keeps the pay button usable so the user can correct the amount and retry.
					btnPay.setClickable(true);
				} else {
					int price = Integer.valueOf(edPrice);
					canMsgPay(price * 100);
				}
			}

		}
	}

	/**
	 * Receives an amount that has already been multiplied by 100.
	 */
	private void canMsgPay(int price) {
		if (listPayWay != null && listPayWay.size() == 0) {
			return;
		}
	}

	/**
	 * Disables a payment row and unchecks its radio; if that row is the current selection, the
	 * selection is dropped so the pay button will ask for a method again.
	 */
	private void closeSinglePay(PayMayInfo info) {
		if (info != null) {
			info.getRb_pay().setChecked(false);
			info.getContenView().setClickable(false);
			info.getTv_name().setEnabled(false);
			info.getIv_icon().setEnabled(false);
			info.setAble(false);
			if (info == currentPayWay) {
				currentPayWay = null;
			}
		}
	}

	/**
	 * Re-enables a row and refreshes its benefit label, but does not check its radio or restore
	 * currentPayWay.
	 */
	private void openSinglePay(PayMayInfo info) {
		if (info != null) {
			info.getContenView().setClickable(true);
			info.getTv_name().setEnabled(true);
			info.getIv_icon().setEnabled(true);
			info.setAble(true);
			puBlicity(info);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Payment rows are inflated without a fixed id, so their clicks reach the default branch.
		switch (v.getId()) {

		case R.id.rl_morepay:
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
					StatisticsManager.BTN_REG_MORETYPE_PAY);
			rl_morePay.setVisibility(View.GONE);
			ll_payWay_2.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_pay:
			StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
					StatisticsManager.BTN_REG_PAY);
			// A selection disabled by closeSinglePay counts as no selection.
			if (currentPayWay != null && !currentPayWay.isAble()) {
				currentPayWay = null;
			}
			// Disabled before validating to block double taps; each early break below turns it
			// back on, and onPageResume or a result handler turns it back on otherwise.
			btnPay.setClickable(false);
			String edPrice = edIntput.getText().toString();
			if (currentPayWay == null) {
				showToastSafe("请选择充值方式");
				btnPay.setClickable(true);
				mSlide.fullScroll(View.FOCUS_DOWN);
				break;
			}
			// Prepaid-card payment ignores the amount and opens PayCardPage with PAY_TYPE 2.
			if ("CARD".equals(currentPayWay.getPay_type())) {
				// 跳转充值卡充值界面
				Intent intent = new Intent();
				intent.putExtra("PAY_TYPE", 2);
				startPage(PayCardPage.class, intent);

				break;
			}
			// A tile amount takes precedence, so typed text is required only when no tile is
			// selected.
			if (fixedPrice == 0 && TextUtils.isEmpty(edPrice)) {
				showToastSafe("请输入充值金额");
				btnPay.setClickable(true);
				break;
			}
			// Rejects text such as "05"; selecting a tile clears the text, so this mainly guards
			// typed amounts.
			if (!TextUtils.isEmpty(edPrice) && edPrice.startsWith("0")) {
				showToastSafe("请输入正确金额");
				btnPay.setClickable(true);
				break;

			}

			// Example: tile 50 gives price 50 and payPrice 5000; no tile with "30" typed gives
			// 3000. payPrice is final so the Runnable below can capture it.
			int price = fixedPrice;
			if (price == 0) {

				price = Integer.valueOf(edPrice);
			}
			final int payPrice = price * 100;
			if (currentPayWay != null) {
				// The WXPAY branch shows no toast of its own, while the MQPAY branch does.
				if ("WXPAY".equals(currentPayWay.getPay_type())
						&& !CheckManage.checkWeixin(this)) {
					btnPay.setClickable(true);
					break;
				} else if ("MQPAY".equals(currentPayWay.getPay_type())
						&& !CheckManage.checkQQ(this)) {
					showToastSafe("您尚未安装QQ，请安装后重试");
					btnPay.setClickable(true);
					break;
				}

			}
			// Only types PayControl.IsPayBuySDK accepts request an order; any other type falls
			// through with the button still disabled until onPageResume.
			if (PayControl.IsPayBuySDK(currentPayWay.getPay_type())) {

				// On success the JSON goes to onHandleMessage through sendMessage; on failure the
				// button is re-enabled through btnPay.post because views must be changed on the UI
				// thread.
				CommonTaskExecutor.execute(new Runnable() {

					@Override
					public void run() {

						RgPayProtocol protocol = new RgPayProtocol(
								getMainActivityProxy(),
								currentPayWay.getPay_type(), payPrice, null);
						if (protocol.request() == 200) {
							JSONObject json = (JSONObject) protocol.getData();
							sendMessage(KEY_PAY, json);
						} else {
							// Uses the server's description when present, otherwise a fixed
							// message.
							String msg = protocol.getCodeDesc();
							if (TextUtils.isEmpty(msg)) {
								msg = "支付失败请稍候重试";
							}
							showToastSafe(msg);
							btnPay.post(new Runnable() {

								@Override
								public void run() {
									btnPay.setClickable(true);
								}
							});
						}
					}
				});

			}

			break;

		case R.id.iv_20:
			// Each tile stores its amount and then setPayIvBg highlights it and clears the text
			// field.
			fixedPrice = 20;
			setPayIvBg(v);
			break;
		case R.id.iv_50:
			fixedPrice = 50;
			setPayIvBg(v);
			break;
		case R.id.iv_100:
			fixedPrice = 100;
			setPayIvBg(v);
			break;
		case R.id.iv_200:
			fixedPrice = 200;
			setPayIvBg(v);
			break;
		case R.id.iv_500:
			fixedPrice = 500;
			setPayIvBg(v);
			break;
		default:
			// Clicks are ignored until methods are loaded; the keyboard is closed and the field
			// unfocused before the selection changes.
			if (listPayWay == null || listPayWay.size() == 0) {
				return;
			}
			closeInput();
			if (edIntput != null && edIntput.isFocused()) {
				edIntput.clearFocus();
			}
			for (PayMayInfo info : listPayWay) {
				// Matches by reference against the row view or its radio; every row is checked, so
				// the last match is the one left selected.
				if (v == info.getContenView() || v == info.getRb_pay()) {
					selectPayWay(info);
				}
			}
		}
	}

	/**
	 * 跳转到成功页面
	 */
	private void toSuccessPage() {

		// Does nothing when no method is selected; otherwise saves the method's pay id, which
		// createPayView reads back on a later visit.
		if (currentPayWay != null) {

			DataControl.getInstance(getApplicationContext()).putLastPayWay(
					currentPayWay.getPay_id());

			Intent bundle = new Intent();

			// The order id comes from the PaymentItem that onHandleMessage fills in for KEY_PAY.
			bundle.putExtra("order_info", currentPayWay.getPayItem()
					.getOrderId());
			bundle.putExtra("IS_GAMEPAY", false);
			bundle.putExtra("display", subPayResult);
			bundle.putExtra(PaySuccessPage.PAY_TYPE, currentPayWay.getPay_type());
			bundle.putExtra("channelNum", currentPayWay.getPayChannel());

			startPage(PaySuccessPage.class, bundle);
		}
	}

	@Override
	public void onPageResult(int requestCode, int resultCode, Intent data) {
		// Runs two separate checks on the same intent: a "pay_result" string extra, then a
		// respCode extra when requestCode is 0 and resultCode is 1. The requestCode parameter
		// hides the field of the same name.
		if (data != null) {
			String str = data.getStringExtra("pay_result");
			if (str != null && str.equalsIgnoreCase("success")) {// 支付成功
				subPayResult = 1;
				toSuccessPage();
			} else if (str != null
					&& (str.equalsIgnoreCase("fail") || str
							.equalsIgnoreCase("cancel"))) {// 支付失败
				subPayResult = 4;
				btnPay.setClickable(true);
			}

			if (requestCode == 0 && resultCode == 1) {
				// With resultCode 1 the intent must carry respCode in its extras: 00 gives 1, 02
				// gives 3, 01 gives 2 and 03 gives 4.
				String respCode = data.getExtras().getString("respCode");
				String respMsg = data.getExtras().getString("respMsg");
				// 支付成功
				if (respCode.equals("00")) {
					subPayResult = 1;
					toSuccessPage();
				}
				// 取消
				else if (respCode.equals("02")) {
					subPayResult = 3;
					btnPay.setClickable(true);
				}
				// 支付失败
				else if (respCode.equals("01")) {
					subPayResult = 2;
					btnPay.setClickable(true);
					if (!TextUtils.isEmpty(respMsg)) {
						// The single-payment limit message is replaced by a fixed toast; any other
						// message is shown as given.
						if (respMsg.contains("超出单笔限额")) {
							showToastSafe("很抱歉，单笔支付金额已达上限");
						} else {
							showToastSafe("" + respMsg);
						}
					}
				}
				// 网络异常
				else if (respCode.equals("03")) {
					subPayResult = 4;
					btnPay.setClickable(true);
				}
			}
		}
	}

	@Override
	public void onPageResume() {
		// Re-enabled on every resume, so returning from an external payment app always allows
		// another try.
		if (btnPay != null) {
			btnPay.setClickable(true);
		}
		// If a prepay id is pending, its state is queried; the id is cleared inside the callback
		// so one completed query consumes it.
		if (!TextUtils.isEmpty(PayControl.WX_PREPAY_ID)) {
			new CheckOderManager().checkState(getActivity(),
					PayControl.WX_PREPAY_ID,
					new CheckOderManager.QueryPayListener() {

						@Override
						public void getPayState(String payState) {
							PayControl.WX_PREPAY_ID = null;
							// SUCCESS gives 1 and opens the success page; NOTPAY, CLOSED and
							// PAYERROR give 2; anything else gives 4.
							if ("SUCCESS".equalsIgnoreCase(payState)) {
								subPayResult = 1;
								toSuccessPage();
							} else if ("NOTPAY".equalsIgnoreCase(payState)) {
								// 未支付
								subPayResult = 2;
							} else if ("CLOSED".equalsIgnoreCase(payState)) {
								subPayResult = 2;
							} else if ("PAYERROR".equalsIgnoreCase(payState)) {
								subPayResult = 2;
							} else {
								subPayResult = 4;
							}
						}
					});
		}

		super.onPageResume();
	}

	@Override
	public void payResult(int paytype, String data) {
		// Types 1 and 8 forward the raw string as KEY_PAY_ALI so it is handled in onHandleMessage;
		// type 6 is handled here.
		switch (paytype) {
		case 1:
			sendMessage(KEY_PAY_ALI, data);
			break;

		case 6:
			try {
				JSONObject json = new JSONObject(data);
				// RESULT_CODE becomes subPayResult as is: 1 and 4 open the success page, 2
				// re-enables the button and shows RESULT_DESC, 3 only re-enables it, and other
				// codes change nothing on screen.
				int result = json.optInt("RESULT_CODE");
				String description = json.optString("RESULT_DESC");
				subPayResult = result;
				switch (result) {
				case 1:
					toSuccessPage();
					break;
				case 2:
					btnPay.setClickable(true);
					showToastSafe(description);
					break;
				case 3:
					btnPay.setClickable(true);
					break;
				case 4:
					toSuccessPage();
					break;
				}
				// Leaves the outer switch; malformed JSON is printed and otherwise ignored.
				break;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 8:
			sendMessage(KEY_PAY_ALI, data);
			break;
		}
	}

	/**
	 * Unchecks every row whose pay_id differs from info's, then checks info and makes it current;
	 * info must be non-null.
	 */
	private void selectPayWay(PayMayInfo info) {
		for (PayMayInfo pInfo : listPayWay) {
			if (pInfo.getPay_id() != info.getPay_id()) {
				pInfo.getRb_pay().setChecked(false);
			}
		}
		currentPayWay = info;
		info.getRb_pay().setChecked(true);
	}

	/**
	 * The row whose type matches the saved last pay id, chosen in createPayView and then
	 * preselected.
	 */
	private PayMayInfo tempInfo;

	/**
	 * Builds one row per method in two layouts. If a saved method is confirmed by
	 * PayControl.checklastPay, its row goes alone into ll_payWay_1, all others go into
	 * ll_payWay_2, and it is preselected. Otherwise the first three go into ll_payWay_1 and the
	 * rest into ll_payWay_2.
	 */
	private void createPayView() {
		if (!TextUtils.isEmpty(actionTip)) {
			tvAction.setText(actionTip);
			mLayoutReaction.setVisibility(View.VISIBLE);
		} else {
			mLayoutReaction.setVisibility(View.GONE);
		}
		// 创建支付方式布局
		ll_payWay_1.setVisibility(View.VISIBLE);
		int lastPayID = DataControl.getInstance(getApplicationContext())
				.getLastPayWay();
		if (lastPayID != -1 && PayControl.checklastPay(lastPayID, listPayWay)) {
			for (PayMayInfo info : listPayWay) {
				View payView = inflate(R.layout.paytype);
				payView.setOnClickListener(this);

				info.setIv_icon((ImageView) payView
						.findViewWithTag("azplg_paytype_pay_icon"));

				info.getIv_icon().setImageDrawable(
						PayControl.getIcon(info.getPay_type(), this));
				info.setmBenefit((TextView) payView
						.findViewWithTag("azplg_paytype_tv_benefit"));

				info.setTv_name((TextView) payView
						.findViewWithTag("azplg_paytype_tv_paytype"));
				info.getTv_name().setText(info.getPayName());
				info.getTv_name().setTextColor(getColorStateList(R.drawable.color_c6));

				info.setRb_pay((RadioButton) payView
						.findViewWithTag("azplg_paytype_rb_paytype"));

				info.getRb_pay().setButtonDrawable(getDrawable(R.drawable.bg_check));
				// The radio is disabled and not focusable, so taps reach the row view and select
				// the method through onClick.
				info.getRb_pay().setEnabled(false);
				info.getRb_pay().setFocusable(false);
				info.getRb_pay().setFocusableInTouchMode(false);

				info.getmBenefit().setBackgroundDrawable(getDrawable(R.drawable.ic_pay_red));

				info.setView(payView.findViewWithTag("azplg_paytype_line"));

				info.setContenView(payView);
				puBlicity(info);
				if (PayControl.getPayType(info.getPay_type()) == lastPayID) {
					tempInfo = info;
					ll_payWay_1.addView(payView);
				} else {
					ll_payWay_2.addView(payView);
				}

			}
			selectPayWay(tempInfo);
			return;
		}

		// Example: five methods with no saved choice show three rows, while the other two stay
		// hidden until the "more" row is tapped.
		if (listPayWay.size() <= 3) {
			rl_morePay.setVisibility(View.GONE);
			ll_payWay_1.setVisibility(View.VISIBLE);
		} else {
			rl_morePay.setVisibility(View.VISIBLE);
			ll_payWay_2.setVisibility(View.GONE);
		}

		int index = 0;

		for (PayMayInfo info : listPayWay) {
			View payView = inflate(R.layout.paytype);
			payView.setOnClickListener(this);
			payView.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
			info.setContenView(payView);

			info.setIv_icon((ImageView) payView
					.findViewWithTag("azplg_paytype_pay_icon"));
			info.setmBenefit((TextView) payView
					.findViewWithTag("azplg_paytype_tv_benefit"));

			info.getIv_icon().setImageDrawable(
					PayControl.getIcon(info.getPay_type(), this));

			info.setTv_name((TextView) payView
					.findViewWithTag("azplg_paytype_tv_paytype"));
			info.getTv_name().setText(info.getPayName());
			info.getTv_name().setTextColor(getColorStateList(R.drawable.color_c6));

			info.setRb_pay((RadioButton) payView
					.findViewWithTag("azplg_paytype_rb_paytype"));

			info.getRb_pay().setButtonDrawable(getDrawable(R.drawable.bg_check));
			info.getRb_pay().setEnabled(false);
			info.getRb_pay().setFocusable(false);
			info.getRb_pay().setFocusableInTouchMode(false);

			info.getmBenefit().setBackgroundDrawable(getDrawable(R.drawable.ic_pay_red));

			info.setContenView(payView);

			info.setView((View) payView.findViewWithTag("azplg_paytype_line"));
			puBlicity(info);
			// The first three rows by list order go into the visible group.
			if (index < 3) {
				ll_payWay_1.addView(payView);

			} else {
				ll_payWay_2.addView(payView);
			}
			index++;
		}
	}

	/**
	 * Shows the benefit label only when the method has benefit text.
	 */
	private void puBlicity(PayMayInfo info) {
		if (StringUtils.isEmpty(info.getPayBenefit())) {
			info.getmBenefit().setVisibility(View.GONE);
		} else {
			info.getmBenefit().setVisibility(View.VISIBLE);
			info.getmBenefit().setText(info.getPayBenefit());
		}
	}

	List<ImageView> listView;

	/**
	 * Runs on the page's handler after sendMessage.
	 */
	@Override
	public void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case KEY_PAY:

			JSONObject json = (JSONObject) msg.obj;
			try {

				String orderId = json.optString("orderId");
				// The order id is stored before PayControl.pay starts so toSuccessPage can read it
				// later; a PaymentItem is created if the method has none.
				if (currentPayWay.getPayItem() == null) {
					currentPayWay.setPayItem(new PaymentItem());
				}
				currentPayWay.getPayItem().setOrderId(orderId);

				PayControl.pay(json, this);

			} catch (Exception e) {
				LogUtils.e(e);
			}

			break;
		case KEY_PAY_ALI:
			String resultInfo = (String) msg.obj;
			PayResult payResult = new PayResult(resultInfo);
			payResult.getResult();
			String resultStatus = payResult.getResultStatus();
			// Only "9000" counts as success; "8000" and every other status give 4 and re-enable
			// the button.
			if (TextUtils.equals(resultStatus, "9000")) {
				subPayResult = 1;
				toSuccessPage();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				subPayResult = 4;
				btnPay.setClickable(true);
			} else {
				subPayResult = 4;
				btnPay.setClickable(true);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * With a tile, it highlights the tile, clears and unfocuses the field and restores the hint at
	 * size 14. With null (the field was focused), it enlarges the text to 21, sets fixedPrice to 0
	 * and unhighlights every tile.
	 */
	private void setPayIvBg(View v) {
		if (v != null) {
			canMsgPay(fixedPrice * 100);
			changeUIBackground(v);
			edIntput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			// Clearing focus runs onFocusChange with hasFocus false, which closes the keyboard
			// before the text is emptied.
			edIntput.clearFocus();
			edIntput.setText("");
			edIntput.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_txt));
			edIntput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			edIntput.setHint("请输入金额");
		} else {
			edIntput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
			fixedPrice = 0;
			changeUIBackground(v);
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.ed_intput:
			if (!hasFocus) {
				closeInput();
			} else {
				edIntput.setBackgroundDrawable(getDrawable(R.drawable.ic_pay_anzhibi));
				setPayIvBg(null);
				edIntput.setHint("          ");
				openInput(edIntput);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected int getSoftInputMode() {
		// Pans the window so the focused amount field stays visible above the soft keyboard.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
}
