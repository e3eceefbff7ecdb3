/*
 * Runs a card payment page: the user picks a face value from a dropdown, enters a card number and
 * password, and submits them on a background thread. The value list comes from PayControl and is
 * shown through CardAdapter inside a PopupWindow under the value row. Tapping a row writes the
 * chosen string back into tvValue. The pay type read in onPageCreate chooses between RgPayProtocol
 * for recharge and PayProtocol otherwise, and also sets how the close icon behaves. A successful
 * response starts PaySuccessPage; a failure returns through the page's message handler as an error
 * line.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.PayControl;
import com.priravan.usercenter.single.sdk.item.PaymentItem;
import com.priravan.usercenter.single.sdk.javaprotocol.PayProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.RgPayProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.TextUtil;

import java.util.List;

import org.json.JSONObject;

public class PayCardPage extends ActionBarPage {

	public static final String PAY_TYPE = "PAY_TYPE";

	public static final String PAY_ITEM = "PAY_ITEM";

	/**
	 * Both failure branches send PAY_CARD_SUCCESS with the error text as msg.obj, and
	 * onHandleMessage shows that text in tvError.
	 */
	private final int PAY_CARD_SUCCESS = 0;
	private final int PAY_CARD_FAIL = 1;

	/**
	 * CODE_CONSUME and CODE_RECHARGE are the expected values of the PAY_TYPE intent extra.
	 */
	public static final int CODE_CONSUME = 1;

	public static final int CODE_RECHARGE = 2;

	private TextView tvValue;

	private TextView tvError;

	private EditText ed_sn;

	private EditText ed_pwd;

	private Button btn_pay;

	private LinearLayout llValue;

	private PopupWindow pw;

	private ListView list_card;

	private CardAdapter adapter;

	private ImageView iv_sel;

	private List<String> listValue;

	/**
	 * Holds -1 when the extra is absent, which leads to the PayProtocol branch and the default
	 * close handling.
	 */
	private int payType;

	private PaymentItem payItem;

	private final String NUMBER = "number";

	private final String PWD = "pwd";

	private final String AMOUNT = "amount";

	@Override
	public View getContentView() {
		// When this is null, no adapter or popup list is built.
		listValue = PayControl.getDefaultCardValue();
		View v = inflate(R.layout.pay_rg_card);
		llValue = (LinearLayout) v
				.findViewWithTag("azplg_pay_rg_card_ll_value");
		llValue.setBackgroundDrawable(getDrawable(R.drawable.bg_input));

		View mSn = v
				.findViewWithTag("azplg_pay_rg_card_ll_sn");
		mSn.setBackgroundDrawable(getDrawable(R.drawable.bg_input));

		View mPwd = v
				.findViewWithTag("azplg_pay_rg_card_ll_pwd");
		mPwd.setBackgroundDrawable(getDrawable(R.drawable.bg_input));

		tvValue = (TextView) v.findViewWithTag("azplg_pay_rg_card_tv_value");
		// The same placeholder text is compared in onClick to detect that no value was chosen, so
		// both places must stay in step.
		tvValue.setText("请选择金额");

		iv_sel = (ImageView) v.findViewWithTag("azplg_pay_rg_card_iv_arrow");
		iv_sel.setOnClickListener(this);
		btn_pay = (Button) v.findViewWithTag("azplg_pay_rg_card_btn_pay");
		btn_pay.setOnClickListener(this);
		DrawableUtil.setBtn_Blue(btn_pay, this);

		iv_sel.setImageDrawable(getDrawable(R.drawable.anzhi_down_arrow));
		iv_sel.setOnClickListener(this);
		ed_sn = (EditText) v.findViewWithTag("azplg_pay_rg_card_tv_sn");
		tvError = (TextView) v.findViewWithTag("azplg_pay_rg_card_tv_error");

		ed_pwd = (EditText) v.findViewWithTag("azplg_pay_rg_card_tv_pwd");

		if (listValue != null) {
			adapter = new CardAdapter(listValue);
			list_card = (ListView) inflate(R.layout.history_account_popupwindow);
			list_card.setAdapter(adapter);
			list_card
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The position indexes listValue directly because the adapter wraps
							// that same list.
							tvValue.setText(listValue.get(position));
							tvValue.setTextColor(0xff494949);
							pw.dismiss();
						}
					});

		}
		return v;
	}

	@Override
	public void onPageCreate(Intent intent) {
		payType = intent.getIntExtra(PAY_TYPE, -1);
		payItem = intent.getParcelableExtra(PAY_ITEM);
		super.onPageCreate(intent);
	}

	@Override
	public boolean closeIv() {
		// In consume mode the close icon finishes this page itself instead of using the base
		// behaviour.
		if (payType == CODE_CONSUME) {
			this.finishPage();
			return true;
		} else {
			return super.closeIv();
		}
	}

	public String getTitle() {
		return "充值卡支付";
	}

	@Override
	public void onPageNewIntent(Intent newIntent) {

	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		// The error arrives from a worker thread, so it is shown here on the handler rather than
		// in the request runnable.
		case PAY_CARD_SUCCESS: {
			tvError.setText((String) msg.obj);
			tvError.setVisibility(View.VISIBLE);
		}
			break;
		default:
			break;
		}
		super.onHandleMessage(msg);
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);

		if (v == btn_pay) { // 充值

			String value = null;
			// 卡面额
			tvError.setVisibility(View.GONE);
			value = tvValue.getText().toString();
			// The placeholder becomes null so the first check rejects it; otherwise the unit is
			// stripped, so "50元" becomes "50".
			if ("请选择金额".equals(value)) {
				value = null;
			} else {
				value = tvValue.getText().toString().replace("元", "");
			}
			String sn = ed_sn.getText().toString();
			String pwd = ed_pwd.getText().toString();

			// Each check returns true when its field is empty, so only the first empty field shows
			// its message and the request is skipped.
			if (!check(value, "请选择充值卡面额")) {
				if (!check(sn, "请输入充值卡卡号")) {
					if (!check(pwd, "请输入充值卡密码")) {
						JSONObject jsonObj = new JSONObject();
						try {
							// The amount is sent as the face value times 100, so "50" becomes
							// 5000.
							jsonObj.put(AMOUNT,
									Integer.valueOf(value).intValue() * 100);
							jsonObj.put(NUMBER, sn);
							jsonObj.put(PWD, pwd);
						} catch (Exception e) {
						}

						if (payType == CODE_RECHARGE) {
							final RgPayProtocol protocol = new RgPayProtocol(
									getMainActivityProxy(), "CARD", Integer
											.valueOf(value).intValue() * 100,
									jsonObj);
							// The protocol request runs on the executor so the network call stays
							// off the UI thread; results are surfaced through showToastSafe and
							// sendMessage.
							CommonTaskExecutor.execute(new Runnable() {
								@Override
								public void run() {
									protocol.request();
									JSONObject jsonObj = (JSONObject) protocol
											.getData();
									try {
										// The recharge protocol compares against its
										// CODE_STATE_SUCCESS constant, while the game-pay branch
										// below compares against the literal 1.
										if (jsonObj.optInt("status") == RgPayProtocol.CODE_STATE_SUCCESS) {
											Intent intent = new Intent();
											// The order id from the response is passed as
											// order_info to the success page.
											intent.putExtra("order_info",
													jsonObj.optString("orderId"));
											intent.putExtra(
													PaySuccessPage.PAY_TYPE,
													"CARD");
											startPage(PaySuccessPage.class,
													intent);
										} else {
											String msg = jsonObj
													.optString("errMsg");
											if (TextUtil.isEmpty(msg)) {
												msg = "支付失败";
											}
											showToastSafe(msg);
											sendMessage(PAY_CARD_SUCCESS, msg);
										}
									} catch (Exception e) {
										LogUtils.e(e);
									}
								}
							});
						} else {

							final PayProtocol protocol = new PayProtocol(
									getMainActivityProxy(), payItem, "CARD",
									jsonObj);

							CommonTaskExecutor.execute(new Runnable() {
								@Override
								public void run() {
									protocol.request();
									JSONObject jsonObj = (JSONObject) protocol
											.getData();
									try {
										if (jsonObj.optInt("status") == 1) {
											Intent intent = new Intent();
											intent.putExtra("order_info", jsonObj.optString("orderId"));
											intent.putExtra(
													PaySuccessPage.PAY_TYPE,
													"CARD");
											// Only the game-pay path sets IS_GAMEPAY for the
											// success page.
											intent.putExtra(
													"IS_GAMEPAY", true);
											startPage(PaySuccessPage.class, intent);
										} else {
											String msg = jsonObj
													.optString("errMsg");
											// An empty errMsg falls back to the generic failure
											// text, so the toast and error line are never blank.
											if (TextUtil.isEmpty(msg)) {
												msg = "支付失败";
											}
											showToastSafe(msg);
											sendMessage(PAY_CARD_SUCCESS, msg);
										}
									} catch (Exception e) {
										LogUtils.e(e);
									}
								};
							});
						}
					}
				}
			}

		} else if (v == iv_sel) { // 选择充值卡面额
			// The popup is created before toggling; a second tap on the arrow while it is showing
			// dismisses it.
			cretaePopwin();
			if (!pw.isShowing()) {
				pw.showAsDropDown(llValue, -1, 0);
			} else {
				pw.dismiss();
			}
		}
	}

	/**
	 * Each call highlights the value row. The window itself is built only once, so its width is
	 * fixed at the row width plus 2 measured on first open.
	 */
	private void cretaePopwin() {
		llValue.setBackgroundDrawable(getDrawable(R.drawable.bg_input_name));
		if (pw == null) {
			pw = new PopupWindow(list_card, llValue.getWidth() + 2,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// Setting a background drawable lets outside touches dismiss the window on older
			// platform versions.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			// The dismiss listener restores the normal row background and the down arrow, undoing
			// the highlight applied on open.
			pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					llValue.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
					iv_sel.setImageDrawable(getDrawable(R.drawable.anzhi_down_arrow));
				}
			});
		}
	}

	/**
	 * Shows the message as both a toast and an inline error, and returns true when the field is
	 * empty.
	 */
	private boolean check(String st, String toast) {
		boolean isEmpty = false;
		if (TextUtil.isEmpty(st)) {
			showToastSafe(toast);
			tvError.setText(toast);
			tvError.setVisibility(View.VISIBLE);
			isEmpty = true;
		}
		return isEmpty;
	}

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	private final class CardAdapter extends BaseAdapter {

		private List<String> cardValues;

		public CardAdapter(List<String> cardValues) {
			this.cardValues = cardValues;
		}

		@Override
		public int getCount() {
			return cardValues.size();
		}

		@Override
		public String getItem(int position) {
			return cardValues.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the holder stored in the tag. With one item, position 0 is also the
		 * last row and gets the end background, because the first-row rule needs more than one
		 * item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflate(R.layout.account_history_item);
				convertView.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal_no_end));
				holder = new ViewHolder();
				holder.mAccountNumber = (TextView) convertView
						.findViewWithTag("azplg_account_history_item_tv_user_account");
				holder.mAccountNumber.setTextColor(0xffa6a6a6);
				holder.mIBDel = (ImageView) convertView
						.findViewWithTag("azplg_account_history_item_iv_account_delete");
				holder.mIBDel
						.setImageDrawable(getDrawable(R.drawable.bg_close_list));
				// The delete icon from the shared row layout is hidden because card values cannot
				// be removed.
				holder.mIBDel.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				if (convertView.getTag() instanceof ViewHolder) {
					holder = (ViewHolder) convertView.getTag();
				}
			}
			// The last row gets the end background to close off the list's frame.
			if (getCount() - 1 == position) {
				convertView.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal_end));
			}

			if (position == 0 && getCount() > 1) {
				convertView.setBackgroundDrawable(getDrawable(R.drawable.bg_input_normal_no_end));
			}

			holder.mAccountNumber.setText(cardValues.get(position));
			return convertView;
		}

		private final class ViewHolder {
			TextView mAccountNumber;
			ImageView mIBDel;
		};
	}
}
