/*
 * Runs a checkout screen that loads an order from the server, lets the user offset part of its
 * price with coins and certificates, and sends the rest to a chosen third-party pay type. The
 * loading frame fetches the order, fills the amount fields, then builds the screen and one row per
 * pay type. Every change to coins or certificates goes through countCerPrice and refreshBalance,
 * which recompute residueNum and enable or disable the matching controls. The pay button checks
 * the inputs, builds payItem, may ask for a pay password, and calls doPay. Results come back
 * through onPageResult, onPageNewIntent, onPageResume, payResult or the handler, and are reported
 * with subPayResult or lead to toSuccessPage.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.priravan.common.widget.SDKdialog;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.CheckManage;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.PayControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.item.PayMayInfo;
import com.priravan.usercenter.single.sdk.item.PaymentItem;
import com.priravan.usercenter.single.sdk.javaprotocol.CheckPaypwdProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.GetPayInfoProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.PayProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.SubOrderResultProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.JsonUtils;
import com.priravan.usercenter.single.sdk.util.PayResult;
import com.zwxpay.android.h5_library.manager.CheckOderManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPage extends ActionBarPage {
    /**
     * Request code for the certificate list page; onPageResult uses it to tell a certificate
     * choice apart from a payment result.
     */
    public static final int REQUEST_CODE = 4096;

    /**
     * REQDATA and REQMD5 are not read in this class; onPageCreate reads the request from the
     * "PAY_DATA" and "PAY_KEY" extras instead.
     */
    public static final String REQDATA = "REQDATA";
    public static final String REQMD5 = "REQMD5";
    private static final int KEY_PAY_ALI = 1;
    /**
     * Extra keys the certificate list page sets in its result: the total value of the chosen
     * certificates and their ids joined by "::".
     */
    public static final String CER_PRICE = "CER_PRICE";
    public static final String CER_ID = "CER_ID";
    /**
     * The constants from here down to NOTICE are keys read from the JSON object returned by
     * GetPayInfoProtocol in load.
     */
    public static final String VIP = "vip";
    public static final String PAYPWDSTATUS = "payPwdStatus";
    public static final String CPCUSTOMINFO = "cpCustomInfo";
    public static final String CPORDERID = "cpOrderId";
    public static final String GOODNAME = "productName";
    public static final String DISPLAYAMOUNT = "displayAmount";
    public static final String ORDERAMOUNT = "orderAmount";
    public static final String CERTIFICATENUM = "couponCount";
    public static final String PAYMETHOD = "paymentMethod";
    public static final String AZBNUM = "azb";
    public static final String AZOREDRID = "oredrId";
    public static final String NOTICE = "activities";

    /**
     * Frame that runs load and, when load returns true, shows the view built by createLoadedView.
     */
    private LoadingFrame loadingFrame;
    /**
     * Request body and its key from the starting intent, passed unchanged to GetPayInfoProtocol.
     */
    private String reqdata;
    private String reqMd5;
    /**
     * Selected third-party pay type. It stays null when nothing is selected, and also when
     * closePay or closeSinglePay drops the selection because coins and certificates cover the
     * order.
     */
    private PayMayInfo currentPayWay;
    /**
     * Pay types parsed from the order JSON; createPaytype attaches each one's row views, which
     * openPay, closePay and selectPayWay then use.
     */
    private List<PayMayInfo> listPayWay;
    public String cpOrderId;
    public String cpCustomInfo;
    private String goodName;
    private String goodPrice;
    /**
     * Order amount in hundredths of a yuan, since the labels show amounts divided by 100 with the
     * 元 suffix.
     */
    private int orderAmount;

    /**
     * Set by showPaydialog so that the password dialog's pay button continues on the CARD path
     * (toPayCard) or the normal path (doPay).
     */
    private boolean isPayCard = false;

    private TextView tvForget_payPwd;

    private EditText edPayPwd;

    private Button btnPwdPay;

    /**
     * Number of certificates the user can choose from, as given by the server.
     */
    private int cerNum;
    /**
     * Coin balance from the server, counted in coins; one coin is 10 units of orderAmount (see
     * azbPrice).
     */
    private int azbNum;
    /**
     * When true, the ZFB row is built from the mmpaytype layout, which adds a checkbox that
     * creatPayItem turns into the "ZFB_MM" channel hint.
     */
    private boolean showZfbMM;
    /**
     * The checkbox row of the ZFB layout; showMMPay shows it only while ZFB is the selected pay
     * type.
     */
    private LinearLayout layoutIsNeedPassword;
    /**
     * Coin amount applied to the order, in orderAmount units: the number of coins entered times
     * 10.
     */
    private int azbPrice;
    private LinearLayout ll_payWay_1;
    /**
     * Row that matches the last pay type used, found in createPaytype and selected once all rows
     * are built.
     */
    private PayMayInfo tempInfo;
    private LinearLayout ll_payWay_2;
    /**
     * Certificate value applied, limited by countCerPrice so that coins plus certificates never
     * pass residNoPoint.
     */
    private int certificatePrice = 0;
    /**
     * Remainder of orderAmount below 10 units. Coins and certificates cannot cover it, and while
     * it is non-zero CARD rows stay disabled.
     */
    private int point;
    /**
     * orderAmount with its remainder removed, the most coins and certificates together may cover;
     * for example 1234 gives point 4 and residNoPoint 1230.
     */
    private int residNoPoint;
    /**
     * Server flag that shows or hides the function icon in the action bar, which opens
     * MmChangePage.
     */
    private boolean showConfig;
    /**
     * Amount still left for the third-party pay type, which refreshBalance sets to orderAmount
     * minus azbPrice minus certificatePrice.
     */
    private int residueNum;
    private TextView tvAzbNum, tvGoodname, tvRemainNum, tvTicketNum,
            tv_offset, tvCertitle, tvGoodprice;
    private LinearLayout llTicket, llCoin;
    private CheckBox chTicket;
    private EditText edCoinNum;
    private CheckBox chkCoin;
    private RelativeLayout rlMorePayType;
    private Button btn_pay;
    private RelativeLayout mRlCoin;
    /**
     * Order being built for PayProtocol: the order id from load or doPay, plus the amounts and ids
     * set by creatPayItem and the password.
     */
    private PaymentItem payItem;
    /**
     * Set once the user confirms leaving the page, so a PayProtocol reply that arrives afterwards
     * starts no payment.
     */
    private boolean isExitPay;
    private SDKdialog cancleDialog, payUcdialog;
    private Button btnOk, btnCancle;
    private ImageView mIvTicket;
    private ScrollView mSlide;
    private String action;
    private LinearLayout llAction;
    private ActionNoticeView tvAction;

    /**
     * Last result code: 1 on success, and from the codes below, 2 for fail, 3 for cancel, 4 for
     * processing; toSuccessPage passes it on as "display".
     */
    private int subPayResult = -1;

    /**
     * Sets up payItem and reads the request before super.onPageCreate, which may build the content
     * view that reads reqdata and reqMd5.
     */
    @Override
    public void onPageCreate(Intent intent) {
        payItem = new PaymentItem();
        reqdata = intent.getStringExtra("PAY_DATA");
        reqMd5 = intent.getStringExtra("PAY_KEY");
        isExitPay = false;
        super.onPageCreate(intent);
    }

    /**
     * Keeps the manifest orientation when it is 1 and returns 4 for any other value.
     */
    @Override
    protected int getOrientation() {
        int orientation = getMainActivityProxy().getManifestOrientation();
        if (orientation != 1) {
            return 4;
        }
        return 1;
    }

    /**
     * Wraps the page in a LoadingFrame and starts it with show; the frame itself is returned as
     * the content view.
     */
    @Override
    public View getContentView() {
        loadingFrame = new LoadingFrame(getMainActivityProxy()) {
            @Override
            public boolean load(View loadingView) {
                // Becomes false when the request fails or the order data is out of range; load
                // then reports failure instead of building the view.
                boolean blInit = true;
                GetPayInfoProtocol protocol = new GetPayInfoProtocol(
                        getMainActivityProxy(), reqdata, reqMd5);
                // The request is made in load itself, so the amount fields below are set before
                // createLoadedView reads them.
                int code = protocol.request();
                try {

                    if (code == 200) {
                        // 加载报文成功之后的操作
                        JSONObject jsonPayInfo = (JSONObject) protocol.getData();

                        // Stores the VIP level and whether a pay password is set in the shared
                        // DataControl; showPaydialog later reads the pay password flag from there.
                        DataControl.getInstance(getApplicationContext())
                                .setUserVIP(jsonPayInfo.optInt(VIP));
                        if (jsonPayInfo.optInt(PAYPWDSTATUS) == 0) {
                            DataControl.getInstance(getApplicationContext())
                                    .setUserPayPwdOpened(false);
                        } else {
                            DataControl.getInstance(getApplicationContext())
                                    .setUserPayPwdOpened(true);
                        }

                        // optBoolean gives false when a key is missing, so the ZFB password-free
                        // row and the function icon stay hidden unless the server sends true.
                        showZfbMM = jsonPayInfo.optBoolean("showZfbMM");
                        showConfig = jsonPayInfo.optBoolean("showConfig");

                        cpOrderId = jsonPayInfo.optString(CPORDERID);
                        cpCustomInfo = jsonPayInfo.optString(CPCUSTOMINFO);
                        goodName = jsonPayInfo.optString(GOODNAME);
                        goodPrice = jsonPayInfo.optString(DISPLAYAMOUNT);
                        orderAmount = jsonPayInfo.optInt(ORDERAMOUNT);
                        // Before any coins or certificates are applied, the whole amount is still
                        // due.
                        residueNum = orderAmount;
                        // Worked example: orderAmount 1005 gives point 5 and residNoPoint 1000, so
                        // at most 1000 can be covered and at least 5 goes to a pay type.
                        point = orderAmount % 10;
                        residNoPoint = orderAmount - point;
                        cerNum = jsonPayInfo.optInt(CERTIFICATENUM);
                        azbNum = jsonPayInfo.optInt(AZBNUM);
                        // The server's order id is the first value of payItem's id; the pay button
                        // checks that it is not empty, and doPay may replace it.
                        payItem.setOrderId(jsonPayInfo.optString(AZOREDRID));
                        listPayWay = JsonUtils.getPayTypeList(jsonPayInfo
                                .optString(PAYMETHOD));
                        action = PayControl.getNotice(jsonPayInfo
                                .optString(NOTICE));
                        // A negative coin or certificate count, or a zero or negative amount,
                        // makes load fail.
                        if (azbNum < 0 || cerNum < 0 || orderAmount <= 0) {
                            blInit = false;
                        }
                    } else {
                        blInit = false;
                    }
                } catch (Exception e) {
                    // The loop logs the exception and returns false on its first pass, so any
                    // exception while parsing makes load fail.
                    do {
                        LogUtils.e(e);
                        try {
                            return false;
                        } catch (Exception e2) {
                            e = e2;
                        }
                    } while (true);
                }
                return blInit;
            }

            @Override
            public View createLoadedView() {
                // Builds the loaded view. Views are found by tag, and the page itself handles
                // clicks for the root, the action-bar icon, the pay button, the certificate row,
                // the coin label and the "more" row.
                View conteView = PayPage.this.inflate(R.layout.azuc_pay);
                conteView.setOnClickListener(PayPage.this);
                mImgFunction.setImageDrawable(getDrawable(R.drawable.ic_more));
                mImgFunction.setVisibility(View.VISIBLE);
                mImgFunction.setOnClickListener(PayPage.this);
                // ScrollView that the pay button scrolls to the bottom when no pay type is chosen.
                mSlide = (ScrollView) conteView
                        .findViewWithTag("azplg_azuc_pay_sv_slide");

                llAction = (LinearLayout) conteView
                        .findViewWithTag("azplg_azuc_pay_ll_action");
                llAction.setBackgroundDrawable(getDrawable(R.drawable.bg_service_grey));
                tvAction = new ActionNoticeView(getContext());
                llAction.addView(tvAction);

                conteView.findViewWithTag("azplg_azuc_pay_ll_btn")
                        .setOnClickListener(PayPage.this);

                tvCertitle = (TextView) conteView
                        .findViewWithTag("azplg_azuc_pay_cer_title");

                ImageView mIvMorePay = (ImageView) conteView
                        .findViewWithTag("azplg_azuc_pay_more_pay");

                mIvMorePay
                        .setImageDrawable(getDrawable(R.drawable.anzhi_down_arrow_blue));
                mIvTicket = (ImageView) conteView
                        .findViewWithTag("azplg_azuc_pay_iv_ticket");
                mIvTicket
                        .setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));

                conteView.findViewWithTag("azplg_pay_line_view_1")
                        .setBackgroundDrawable(
                                getDrawable(R.drawable.bg_service_grey));

                tvGoodname = (TextView) conteView
                        .findViewWithTag("azplg_azuc_pay_tv_name");
                tvGoodname = (TextView) conteView
                        .findViewWithTag("azplg_azuc_pay_tv_name");
                tvGoodprice = (TextView) conteView
                        .findViewWithTag("azplg_pay_tv_price");

                chTicket = (CheckBox) conteView
                        .findViewWithTag("azplg_pay_cb_anzhi_ticket");
                tvTicketNum = (TextView) conteView
                        .findViewWithTag("azplg_pay_tv_ticketmun");

                chkCoin = (CheckBox) conteView
                        .findViewWithTag("azplg_pay_chk_cion");
                edCoinNum = (EditText) conteView
                        .findViewWithTag("azplg_pay_ed_coin_num");
                tv_offset = (TextView) conteView
                        .findViewWithTag("azplg_pay_tv_coin_offset");
                tvRemainNum = (TextView) conteView
                        .findViewWithTag("azplg_pay_pay_remain_price");
                rlMorePayType = (RelativeLayout) conteView
                        .findViewWithTag("azplg_pay_rl_morepay");
                tvAzbNum = (TextView) conteView
                        .findViewWithTag("azplg_pay_tv_azb_num");
                llCoin = (LinearLayout) conteView
                        .findViewWithTag("azplg_pay_ll_cercoin");
                btn_pay = (Button) conteView
                        .findViewWithTag("azplg_pay_btn_pay");
                mRlCoin = (RelativeLayout) conteView
                        .findViewWithTag("azplg_pay_rl_cion");

                tvGoodname.setText(goodName);
                tvGoodprice.setText(goodPrice);

                // The default check mark is replaced by a 13dp selector drawn on the right; the
                // coin checkbox below is set up the same way.
                chTicket.setButtonDrawable(null);
                Drawable drawable = getDrawable(R.drawable.bg_check_sel);
                drawable.setBounds(0, 0, dip2px(13), dip2px(13));

                chTicket.setCompoundDrawables(null, null, drawable, null);
                chTicket.setBackgroundDrawable(new ColorDrawable(0xffffff));

                // Checking this box, which countCerPrice does once a certificate value is applied,
                // refreshes the certificate row through openCertificate.
                chTicket.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {

                        if (isChecked)
                            openCertificate();

                    }
                });
                // The user cannot toggle this box; only countCerPrice checks or clears it. Tapping
                // the row opens the certificate list instead.
                chTicket.setEnabled(false);
                tvTicketNum.setText(Html.fromHtml(getCerNum(cerNum)));
                tvAzbNum.setTextColor(getColorStateList(R.drawable.color_c6));

                chkCoin.setButtonDrawable(null);
                Drawable drawable1 = getDrawable(R.drawable.bg_check_sel);
                drawable1.setBounds(0, 0, dip2px(13), dip2px(13));
                chkCoin.setCompoundDrawables(null, null, drawable1, null);
                chkCoin.setBackgroundDrawable(new ColorDrawable(0xffffff));

                // 安智币输入框内容改变监听器
                edCoinNum.addTextChangedListener(mWatcher);
                // The mWatcher listener is added above this line; this call only sets the input
                // background.
                edCoinNum.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
                rlMorePayType.setOnClickListener(PayPage.this);
                ll_payWay_1 = (LinearLayout) conteView
                        .findViewWithTag("azplg_azuc_pay_pay_type_1");
                ll_payWay_2 = (LinearLayout) conteView
                        .findViewWithTag("azplg_azuc_pay_pay_type_2");
                btn_pay.setOnClickListener(PayPage.this);
                llTicket = (LinearLayout) conteView
                        .findViewWithTag("azplg_azuc_pay_ll_cer");
                llTicket.setOnClickListener(PayPage.this);
                llTicket.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
                llTicket.setDuplicateParentStateEnabled(false);
                tvAzbNum.setOnClickListener(PayPage.this);
                // Label showing the coin balance; tapping it toggles chkCoin through onClick.
                tvAzbNum.setText("可用" + azbNum + "安智币");
                DrawableUtil.setBtn_Blue(btn_pay, getMainActivityProxy());

                // With no coins or no certificates, the matching row is hidden.
                if (azbNum == 0) {
                    mRlCoin.setVisibility(View.GONE);
                }

                if (cerNum == 0) {
                    llTicket.setVisibility(View.GONE);
                }

                // The notice row shows only when PayControl.getNotice gave a non-empty text.
                if (!TextUtils.isEmpty(action)) {
                    llAction.setVisibility(View.VISIBLE);
                    tvAction.setText(action);
                } else {
                    llAction.setVisibility(View.GONE);
                }

                // An order below 10 units is all remainder, so coins and certificates cannot cover
                // any of it and both are disabled.
                if (orderAmount < 10) {
                    closeAzPay();
                    closeCertificate();

                }
                if (showConfig) {
                    mImgFunction.setVisibility(View.VISIBLE);
                } else {
                    mImgFunction.setVisibility(View.GONE);
                }
                // Checking the coin box fills in the largest allowed coin amount (selabz);
                // clearing it removes the coins (unSelazb).
                chkCoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            selabz();
                        } else {
                            unSelazb();
                        }
                    }
                });

                // The pay type rows must exist before refreshBalance, because openPay and closePay
                // use each row's views.
                createPaytype();

                refreshBalance();

                return conteView;
            }
        };
        // Shows the frame, which runs load and then builds the loaded view.
        loadingFrame.show();
        return loadingFrame;
    }

    /**
     * Returns false, so the page does not close on its own; leaving goes through closeIv and the
     * confirm dialog.
     */
    @Override
    public boolean canFinish() {
        return false;
    }

    /**
     * Builds the confirm dialog once and reuses it. The cancel and confirm clicks in onClick
     * dismiss it and set it to null, so the next call builds it again.
     */
    public void showCancleDialog() {
        if (cancleDialog == null) {

            View dgView = inflate(R.layout.logout_dlog);
            ((TextView) dgView.findViewWithTag("azplg_logout_dlog_tv_content"))
                    .setText("您是否确认放弃本次支付？");
            btnOk = (Button) dgView.findViewWithTag("azplg_logout_dlog_btn_sure");
            btnCancle = (Button) dgView
                    .findViewWithTag("azplg_logout_dlog_btn_cancle");
            btnOk.setOnClickListener(this);
            btnCancle.setOnClickListener(this);
            DrawableUtil.setBtn_Grey(btnCancle, this);
            DrawableUtil.setBtn_Blue(btnOk, this);
            cancleDialog = new SDKdialog(this, "温馨提示", dgView);
        }
        showDialogSafe(cancleDialog);
    }

    /**
     * Handles a return to this page through an intent that carries a data URI, as after the
     * password-free ZFB flow.
     */
    @Override
    public void onPageNewIntent(Intent intent) {
        // Without a data string nothing happens, and no result is reported.
        String paramExt = intent.getDataString();
        if (!TextUtils.isEmpty(paramExt)) {

            String payType = null;
            String paychannel = null;
            if (currentPayWay != null) {
                payType = currentPayWay.getPay_type();
                paychannel = currentPayWay.getPayChannel();
            }
            // This overload passes 6 and the raw data string, so the server can judge the outcome
            // itself; the reply is read on a background thread.
            final SubOrderResultProtocol subProtocol = new SubOrderResultProtocol(
                    getMainActivityProxy(), payItem.getOrderId(),
                    6, payType, paychannel,
                    paramExt);
            CommonTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    int code = subProtocol.request();
                    JSONObject json = (JSONObject) subProtocol.getData();
                    // If the request fails or returns no JSON nothing happens: the page stays open
                    // and the pay button keeps its state.
                    if (code == 200 && json != null) {
                        int mmPayResult = json.optInt("mmPayResult");
                        // An mmPayResult of 1 leads to the success page; any other value shows a
                        // failure toast. Both paths clear PayControl.mmpaied.
                        if (mmPayResult == 1) {
                            PayControl.mmpaied = false;
                            subPayResult = 1;
                            toSuccessPage();
                        } else {
                            PayControl.mmpaied = false;
                            showToastSafe("支付失败");
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes results from the certificate list (REQUEST_CODE) and from payment screens. Payment
     * results come either as a "pay_result" extra or, for requestCode 0 with resultCode 1, as
     * respCode and respMsg extras.
     */
    @Override
    public void onPageResult(int requestCode, int resultCode, Intent intent) {

        // A null intent, for example when the certificate page is closed without a choice, resets
        // the selection to none.
        if (requestCode == REQUEST_CODE) {
            if (intent != null) {
                cerMaxPrice = intent.getIntExtra(CER_PRICE, 0);
                cerIdArray = intent.getStringExtra(CER_ID);
            } else {
                cerMaxPrice = 0;
                cerIdArray = "";
            }

            // If the chosen certificates reach the full amount, coin input and pay types are
            // turned off; closePay still leaves pay types open when a remainder is left.
            if (cerMaxPrice >= orderAmount) {
                closeAzPay();
                closePay();
            } else {
                openAzPay();
                openPay();
            }
            // The chosen value is then limited to what is still coverable, and the labels and
            // controls are updated.
            countCerPrice();
            refreshBalance();
        }

        // Any other request code is a payment result and is read only when the intent is not null.
        if (intent != null && requestCode != REQUEST_CODE) {
            String str = intent.getStringExtra("pay_result");

            // success, cancel and fail are matched without regard to case; other values are
            // reported as failure unless this is the respCode result handled below.
            if (str != null && str.equalsIgnoreCase("success")) {
                subPayResult = 1;
                toSuccessPage();
            } else if (str != null && str.equalsIgnoreCase("cancel")) {
                subPayResult(3, str);
                btn_pay.setClickable(true);
            } else if (str != null && str.equalsIgnoreCase("fail")) {
                btn_pay.setClickable(true);
                subPayResult(2, str);
            } else if (!(requestCode == 0 && resultCode == 1)) {
                btn_pay.setClickable(true);
                subPayResult(2, str);
            }
            // For requestCode 0 with resultCode 1, respCode decides the outcome; an empty extras
            // bundle or missing respCode would throw here.
            if (requestCode == 0 && resultCode == 1) {
                String respCode = intent.getExtras().getString("respCode");
                String respMsg = intent.getExtras().getString("respMsg");

                // The codes follow the comments next to them: 00 leads to the success page, 02 is
                // reported as 3, 01 as 2 with the message shown, 03 as 4.
                if (respCode.equals("00")) {// 支付成功
                    subPayResult = 1;
                    toSuccessPage();
                } else {
                    if (respCode.equals("02")) {// 支付取消
                        subPayResult(3, str);
                    }
                    if (respCode.equals("01")) {// 支付失败
                        subPayResult(2, str);
                        if (!TextUtils.isEmpty(respMsg)) {
                            if (respMsg.contains("超出单笔限额")) {
                                showToastSafe("很抱歉，单笔支付金额已达上限");
                            } else
                                showToastSafe("" + respMsg);
                        }
                    }
                    if (respCode.equals("03")) { // 处理中
                        subPayResult(4, str);
                    }
                    // For every respCode except 00 the pay button is turned back on so the user
                    // can try again.
                    btn_pay.setClickable(true);
                }
            }
        }
    }

    /**
     * Records the result in subPayResult and reports it to the server on a background thread
     * together with the order id and the selected pay type and channel. The reply is ignored.
     */
    private void subPayResult(int result, String memo) {
        subPayResult = result;
        String payType = null;
        String paychannel = null;
        if (currentPayWay != null) {
            payType = currentPayWay.getPay_type();
            paychannel = currentPayWay.getPayChannel();
        }

        // payType and paychannel stay null when no pay type was selected; the 0 is passed
        // unchanged to the protocol.
        final SubOrderResultProtocol subProtocol = new SubOrderResultProtocol(
                getMainActivityProxy(), payItem.getOrderId(), subPayResult,
                payType, paychannel, 0, memo);
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                subProtocol.request();
            }
        });
    }

    /**
     * Total value of the chosen certificates from the certificate list; countCerPrice may apply
     * less than this.
     */
    private int cerMaxPrice;
    /**
     * Chosen certificate ids joined by "::"; creatPayItem turns them into a JSON array and onClick
     * sends them back to the list to keep the selection.
     */
    private String cerIdArray = "";

    /**
     * Sets certificatePrice so that coins and certificates together reach at most residNoPoint.
     * Example: residNoPoint 1000, azbPrice 300 and cerMaxPrice 800 give certificatePrice 700. With
     * azbPrice 1000 the certificates get 0 and the row is closed.
     */
    private void countCerPrice() {

        if (azbPrice >= residNoPoint) {
            certificatePrice = 0;
            closeCertificate();
        } else if (azbPrice + cerMaxPrice >= residNoPoint) {
            certificatePrice = residNoPoint - azbPrice;
        } else {
            certificatePrice = cerMaxPrice;
        }
        // Checking the box triggers its listener, which refreshes the certificate row through
        // openCertificate.
        if (certificatePrice > 0) {
            chTicket.setChecked(true);
        } else {
            chTicket.setChecked(false);
        }
    }

    /**
     * Returns HTML for the certificate label: the count followed by 张, then 可用, each in its own
     * colour.
     */
    private String getCerNum(int num) {
        String st = String.format(
                "<font color=\"#1ebaff\">%s</font>  <font color=\"#494949\">可用</font>",
                num + "张");
        return st;
    }

    /**
     * Opens PaySuccessPage with the order id, the result code as "display", and the pay type and
     * channel when one was selected.
     */
    private void toSuccessPage() {
        Intent bundle = new Intent();
        bundle.putExtra("order_info", payItem.getOrderId());
        bundle.putExtra("IS_GAMEPAY", true);
        bundle.putExtra("display", subPayResult);
        if (currentPayWay != null) {
            bundle.putExtra(PaySuccessPage.PAY_TYPE, currentPayWay.getPay_type());
            bundle.putExtra("channelNum", currentPayWay.getPayChannel());
        }
        startPage(PaySuccessPage.class, bundle);
    }

    /**
     * Reads the coin input only while the coin box is checked and returns it times 10. An empty
     * input or one that starts with "0" gives 0. When the box is clear, azbPrice keeps its value
     * and 0 is returned.
     */
    private int getazPrice() {
        int i = 0;
        if (chkCoin.isChecked()) {
            azbPrice = 0;
            String azbNumSt = edCoinNum.getText().toString();
            if (TextUtils.isEmpty(azbNumSt) || azbNumSt.startsWith("0"))
                i = azbPrice;
            else {
                // For example, an input of "25" gives azbPrice 250. Integer.valueOf throws on text
                // that does not fit in an int.
                azbPrice = Integer.valueOf(azbNumSt) * 10;
                i = azbPrice;
            }
        }
        return i;
    }

    /**
     * 安智币输入变化时重新计算金额并校验输入
     */
    @Override
    protected void changeButtonStatusByInput(int FocusId, CharSequence s) {
        // For the coin input the amounts are recomputed before the checks, so the labels and pay
        // types already show the new value when a warning is raised.
        switch (FocusId) {
            case R.id.ed_coin_num:
                getazPrice();
                countCerPrice();
                refreshBalance();

                // Both limits are compared in orderAmount units. For example azbNum 20 allows at
                // most 200, so an input of 25 (250) shows the limit toast and the warning
                // background.
                try {
                    if (azbPrice > orderAmount) {
                        showToastSafe("安智币金额大于订单金额，请重新输入");
                        closePay();
                        edCoinNum.setBackgroundDrawable(getDrawable(R.drawable.ic_prompt));
                    }

                    if (azbPrice > azbNum * 10) {
                        showToastSafe("您本次最多可使用" + azbNum + "安智币");
                        edCoinNum.setBackgroundDrawable(getDrawable(R.drawable.ic_prompt));
                    }
                    // The normal background comes back only when the value is within both the
                    // order amount and the balance.
                    if (azbPrice <= orderAmount && azbPrice <= azbNum * 10) {
                        edCoinNum.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
                    }
                } catch (Exception e) {
                    showToastSafe("请输入正确金额");
                }
                break;
            default:
                super.changeButtonStatusByInput(FocusId, s);
                break;
        }
    }

    /**
     * Clears the coin input whenever it starts with "0", so leading zeros and a lone 0 cannot
     * stay; getazPrice treats such text as 0.
     */
    @Override
    public void afterChanged(Editable s) {
        if (edCoinNum.getText().toString().startsWith("0"))
            edCoinNum.setText("");
    }

    /**
     * Disables the coin controls only while the box is clear, so coins already applied can still
     * be edited.
     */
    private void closeAzPay() {
        if (!chkCoin.isChecked()) {
            chkCoin.setEnabled(false);
            tvAzbNum.setEnabled(false);
            tvAzbNum.setTextColor(0xffcccaca);
        }
    }

    /**
     * Coin controls are turned on only when the user has a coin balance.
     */
    private void openAzPay() {
        if (azbNum > 0) {
            tvAzbNum.setEnabled(true);
            tvAzbNum.setClickable(true);
            tvAzbNum.setTextColor(0xff494949);
            chkCoin.setEnabled(true);
        }
    }

    /**
     * Deselects and disables every pay type row when the order is a whole number of coin units or
     * nothing is left to pay; otherwise it calls openPay, since a remainder always needs a pay
     * type.
     */
    private void closePay() {
        if (point == 0 || residueNum <= 0) {
            if (listPayWay == null || listPayWay.size() == 0) {
                return;
            }
            // Clearing currentPayWay tells the pay button that coins and certificates alone cover
            // the order.
            currentPayWay = null;
            for (PayMayInfo info : listPayWay) {
                info.getRb_pay().setChecked(false);
                info.getContenView().setClickable(false);
                info.getTv_name().setEnabled(false);
                info.getIv_icon().setEnabled(false);

                // The ZFB password-free row is hidden together with the rows; only a ZFB row built
                // from mmpaytype has a checkbox here.
                if (info.getMmAli() != null) {
                    if (layoutIsNeedPassword != null)
                        layoutIsNeedPassword.setVisibility(View.GONE);
                }
            }
        } else {
            openPay();
        }
    }

    /**
     * Enables every row except CARD while the order has a remainder. It does not select or clear
     * any radio button.
     */
    private void openPay() {
        if (listPayWay == null || listPayWay.size() == 0) {
            return;
        }
        for (PayMayInfo info : listPayWay) {
            if (point > 0 && "CARD".equals(info.getPay_type())) {// 金额有零头时不可使用充值卡支付

                info.getContenView().setClickable(false);
                info.getTv_name().setEnabled(false);
                info.getIv_icon().setEnabled(false);
                continue;
            } else {
                info.getContenView().setClickable(true);
                info.getIv_icon().setEnabled(true);
                info.getTv_name().setEnabled(true);
            }

        }
    }

    /**
     * Enables the certificate row and shows either the applied value in yuan or the count
     * available; it does nothing when there are no certificates.
     */
    private void openCertificate() {
        if (cerNum > 0) {
            llTicket.setClickable(true);
            tvCertitle.setTextColor(0xff494949);
            tvCertitle.setEnabled(true);
            tvCertitle.setClickable(true);
            // certificatePrice is in hundredths of a yuan, so 700 shows as 7.0元.
            if (certificatePrice > 0) {
                String st = String.format(
                        "<font color=\"#494949\">已抵用</font> <font color=\"#1ebaff\">%s</font>",
                        certificatePrice / 100f + "元");
                tvTicketNum.setText(Html.fromHtml(st));
            } else {
                tvTicketNum.setText(Html.fromHtml(getCerNum(cerNum)));
            }
            mIvTicket.setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));
        }
    }

    /**
     * Greys out the certificate row only while no certificate value is applied, so an applied
     * value stays visible and can be changed.
     */
    private void closeCertificate() {
        if (!chTicket.isChecked()) {
            llTicket.setClickable(false);
            tvCertitle.setTextColor(0xffcccaca);
            tvCertitle.setEnabled(false);
            tvTicketNum.setText("可用" + cerNum + "张");
            tvTicketNum.setTextColor(0xffcccaca);
            mIvTicket.setImageDrawable(getDrawable(R.drawable.ic_arrow_right));
        }
    }

    /**
     * Recomputes what is still due and updates the offset label, the remaining label, the pay type
     * rows and the coin and certificate controls, so callers must set azbPrice and
     * certificatePrice first.
     */
    private void refreshBalance() {
        residueNum = orderAmount - azbPrice - certificatePrice;
        String stprice = edCoinNum.getText().toString();

        // The offset label shows the coin value in yuan. For azbPrice up to 10000 it divides by
        // 100; above that it builds the text from the input, so "1234" becomes "12340" and then
        // "123.4元".
        if (TextUtils.isEmpty(stprice) == false)
            if (azbPrice <= 10000) {
                stprice = azbPrice / 100f + "元";
            } else {
                String temp = stprice + "0";
                stprice = temp.substring(0, temp.length() - 2) + "."
                        + temp.substring(temp.length() - 2, temp.length() - 1)
                        + "元";
            }
        else {
            stprice = "0元";
        }
        tv_offset.setText(stprice);

        // A negative remainder shows as 0元 instead of a negative amount.
        if (residueNum > 0) {
            tvRemainNum.setText(residueNum / 100f + "元");
        } else {
            tvRemainNum.setText("0元");
        }
        // Less than one coin unit left (residueNum below 10) disables coin and certificate input
        // unless they are already checked.
        if (residueNum <= 0) {
            closePay();
        } else {
            openPay();
        }

        if (residueNum >= 10) {
            openAzPay();
            openCertificate();
        } else {
            closeAzPay();
            closeCertificate();
        }
        // When no certificate value is applied, the row falls back to the count and greys out if
        // there are none or less than 10 units are left.
        if (certificatePrice > 0) {
            String st = String.format(
                    "<font color=\"#494949\">已抵用</font> <font color=\"#1ebaff\">%s</font>",
                    certificatePrice / 100f + "元");
            tvTicketNum.setText(Html.fromHtml(st));
        } else {
            tvTicketNum.setText(Html.fromHtml(getCerNum(cerNum)));
            if (cerNum == 0 || residueNum < 10) {
                closeCertificate();
            }
        }
    }

    /**
     * 选中安智币框时调用
     */
    private void selabz() {
        // Shows the coin input in place of the balance label and fills it with the largest allowed
        // amount: what remains coverable after certificates, up to the balance. Example:
        // residNoPoint 1000, certificatePrice 0 and azbNum 50 give azbPrice 500 and an input of
        // "50".
        tvAzbNum.setVisibility(View.GONE);
        llCoin.setVisibility(View.VISIBLE);
        int azbMax = residNoPoint - certificatePrice;
        if (azbMax == 0) {
            azbPrice = 0;
        }
        if (azbMax >= azbNum * 10) {
            azbPrice = azbNum * 10;
        } else {
            azbPrice = azbMax;
        }

        // When the order has a remainder, the toast tells the user that part below one coin unit
        // must go through a third-party pay type.
        if (point > 0) {
            showToastSafe("安智币与礼券支付金额必须大于0.1元，小于0.1元请使用第三方支付");
        }
        // The input holds whole coins, so azbPrice is divided by 10 before it is written.
        edCoinNum.setText(azbPrice / 10 + "");
        countCerPrice();
        refreshBalance();
    }

    /**
     * 取消选中安智币框时调用
     */
    private void unSelazb() {
        // Hides the keyboard and the coin input, then removes the coins so certificates may grow
        // back toward residNoPoint.
        closeInput();
        tvAzbNum.setVisibility(View.VISIBLE);
        llCoin.setVisibility(View.GONE);

        azbPrice = 0;
        countCerPrice();
        refreshBalance();
    }

    /**
     * Shows a pay type's benefit text in its red badge, or hides the badge when there is no text.
     */
    private void puBlicity(PayMayInfo info) {

        if (StringUtils.isEmpty(info.getPayBenefit())) {
            info.getmBenefit().setVisibility(View.GONE);
        } else {
            info.getmBenefit().setVisibility(View.VISIBLE);
            info.getmBenefit().setText(info.getPayBenefit());
        }
    }

    /**
     * Builds one row per pay type in one of two layouts. If a last-used pay type is stored and
     * found in the list, that row goes into the first group and is selected, and the others go
     * into the second group. Otherwise the first three rows go into the first group and the rest
     * into the second, which stays hidden behind the "more" row when there are more than three.
     */
    protected void createPaytype() {
        ll_payWay_1.setVisibility(View.VISIBLE);
        int lastPayID = DataControl.getInstance(getApplicationContext())
                .getLastPayWay();
        View payView = null;
        // The list is checked for null or empty only after checklastPay has already received it.
        if (lastPayID != -1
                && PayControl.checklastPay(lastPayID, listPayWay) == true) {

            if (listPayWay == null || listPayWay.size() == 0) {
                return;
            }
            for (PayMayInfo info : listPayWay) {
                // The ZFB row uses the password-free layout, and its checkbox stores its state
                // through setMmCloose and starts from getMmIsCloose.
                if (showZfbMM
                        && info.getPay_type().equals("ZFB")) {
                    payView = inflate(R.layout.mmpaytype);
                    layoutIsNeedPassword = ((LinearLayout) payView
                            .findViewWithTag("azplg_paytype_ll_is_need_password"));
                    layoutIsNeedPassword.setVisibility(View.VISIBLE);
                    layoutIsNeedPassword.setOnClickListener(this);
                    info.setMmAli(((CheckBox) payView
                            .findViewWithTag("azplg_paytype_rb_is_need_password")));
                    info.getMmAli().setButtonDrawable(
                            getDrawable(R.drawable.checkboxmul_bg));
                    info.getMmAli().setOnCheckedChangeListener(
                            new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    DataControl.getInstance(
                                                    getApplicationContext())
                                            .setMmCloose(isChecked);
                                }
                            });
                    info.getMmAli().setChecked(
                            DataControl.getInstance(getApplicationContext())
                                    .getMmIsCloose());
                    showMMPay();
                } else {
                    payView = inflate(R.layout.paytype);
                }
                // Row clicks reach onClick, whose default branch matches the clicked row in
                // listPayWay and selects it.
                payView.setOnClickListener(this);
                payView.setDuplicateParentStateEnabled(false);
                info.setmBenefit(((TextView) payView
                        .findViewWithTag("azplg_paytype_tv_benefit")));

                info.setIv_icon((ImageView) payView
                        .findViewWithTag("azplg_paytype_pay_icon"));
                info.getIv_icon().setImageDrawable(
                        PayControl.getIcon(info.getPay_type(), this));

                info.setTv_name(((TextView) payView
                        .findViewWithTag("azplg_paytype_tv_paytype")));
                info.getTv_name().setText(info.getPayName());
                info.getTv_name().setTextColor(
                        getColorStateList(R.drawable.color_c6));

                info.setRb_pay(((RadioButton) payView
                        .findViewWithTag("azplg_paytype_rb_paytype")));
                info.getRb_pay()
                        .setButtonDrawable(getDrawable(R.drawable.bg_check));
                // The radio button is disabled and not focusable, so a selection happens only by
                // clicking the row and selectPayWay sets the check.
                info.getRb_pay().setEnabled(false);
                info.getRb_pay().setFocusable(false);
                info.getRb_pay().setFocusableInTouchMode(false);

                info.getmBenefit().setBackgroundDrawable(
                        getDrawable(R.drawable.ic_pay_red));
                info.setView(((View) payView
                        .findViewWithTag("azplg_paytype_line")));

                info.setContenView(payView);

                puBlicity(info);
                if (point > 0 && "CARD".equals(info.getPay_type())) {// 金额有零头时不可使用充值卡支付
                    info.getRb_pay().setChecked(false);
                    info.getContenView().setClickable(false);
                    info.getTv_name().setEnabled(false);
                    info.getIv_icon().setEnabled(false);
                }

                // Rows whose mapped pay type id matches the stored last pay type go into the first
                // group; all others go into the second group.
                if (PayControl.getPayType(info.getPay_type()) == lastPayID) {
                    ll_payWay_1.addView(payView);
                    tempInfo = info;
                } else {
                    ll_payWay_2.addView(payView);
                }
            }
            // Selects the last-used row, which also shows or hides the ZFB password-free row.
            selectPayWay(tempInfo);
        } else {
            int i = 0;
            // With three types or fewer, no "more" row is needed; with more, the second group is
            // hidden until rl_morepay is clicked.
            if (listPayWay != null && listPayWay.size() <= 3) {

                rlMorePayType.setVisibility(View.GONE);
            } else {
                rlMorePayType.setVisibility(View.VISIBLE);
                ll_payWay_2.setVisibility(View.GONE);
            }

            if (listPayWay == null || listPayWay.size() == 0) {
                return;
            }

            for (PayMayInfo info : listPayWay) {

                if (showZfbMM
                        && info.getPay_type().equals("ZFB")) {
                    payView = inflate(R.layout.mmpaytype);
                    layoutIsNeedPassword = ((LinearLayout) payView
                            .findViewWithTag("azplg_paytype_ll_is_need_password"));
                    layoutIsNeedPassword.setVisibility(View.VISIBLE);
                    layoutIsNeedPassword.setOnClickListener(this);
                    info.setMmAli(((CheckBox) payView
                            .findViewWithTag("azplg_paytype_rb_is_need_password")));

                    info.getMmAli().setButtonDrawable(
                            getDrawable(R.drawable.checkboxmul_bg));
                    info.getMmAli().setOnCheckedChangeListener(
                            new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    DataControl.getInstance(
                                                    getApplicationContext())
                                            .setMmCloose(isChecked);
                                }
                            });
                    info.getMmAli().setChecked(
                            DataControl.getInstance(getApplicationContext())
                                    .getMmIsCloose());

                } else {
                    payView = inflate(R.layout.paytype);
                }
                // Here showMMPay runs for every row; no pay type is selected yet, so it hides the
                // password-free row once that row exists.
                showMMPay();
                payView.setOnClickListener(this);
                payView.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
                payView.setDuplicateParentStateEnabled(false);
                info.setContenView(payView);

                info.setmBenefit((TextView) payView
                        .findViewWithTag("azplg_paytype_tv_benefit"));

                info.setIv_icon(((ImageView) payView
                        .findViewWithTag("azplg_paytype_pay_icon")));
                info.getIv_icon().setImageDrawable(
                        PayControl.getIcon(info.getPay_type(), this));

                info.setTv_name((TextView) payView
                        .findViewWithTag("azplg_paytype_tv_paytype"));
                info.getTv_name().setText(info.getPayName());
                info.getTv_name().setTextColor(
                        getColorStateList(R.drawable.color_c6));

                info.setRb_pay(((RadioButton) payView
                        .findViewWithTag("azplg_paytype_rb_paytype")));
                info.getRb_pay()
                        .setButtonDrawable(getDrawable(R.drawable.bg_check));
                info.getRb_pay().setEnabled(false);
                info.getRb_pay().setFocusable(false);
                info.getRb_pay().setFocusableInTouchMode(false);

                info.getmBenefit().setBackgroundDrawable(
                        getDrawable(R.drawable.ic_pay_red));
                info.setContenView(payView);
                info.setView((View) payView
                        .findViewWithTag("azplg_paytype_line"));

                puBlicity(info);

                // In this layout a CARD row is disabled through closeSinglePay, which also marks
                // it as not selectable.
                if (point > 0 && "CARD".equals(info.getPay_type())) {
                    closeSinglePay(info);
                }

                // i counts rows, so rows 0 to 2 go into the first group and the rest into the
                // second.
                if (i++ < 3) {
                    ll_payWay_1.addView(payView);
                } else {
                    ll_payWay_2.addView(payView);
                }
            }
        }

    }

    /**
     * Returns true only for a non-null pay type whose type is "ZFB".
     */
    private boolean isAlipay(PayMayInfo info) {
        if (info == null) {
            return false;
        }
        if (info.getPay_type().equals("ZFB")) {
            return true;
        }
        return false;
    }

    /**
     * Disables one row and marks it not selectable; the pay button checks isAble and drops a
     * selection that was disabled this way.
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
     * Enables one row again, marks it selectable and refreshes its benefit badge; it does not
     * select it.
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

    /**
     * Message code that doPay sends so that PayControl.pay runs through the page's handler with
     * the PayProtocol reply.
     */
    private static final int CODE_PAY = 0;

    /**
     * Handles messages sent with sendMessage: CODE_PAY starts the third-party payment, and code 1
     * reads a ZFB result string.
     */
    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case CODE_PAY:
                JSONObject json = (JSONObject) msg.obj;
                // The order id and channel from the PayProtocol reply replace the earlier values,
                // so later result reports use them.
                payItem.setOrderId(json.optString("orderId"));
                if (currentPayWay != null) {
                    currentPayWay.setPayChannel(json.optString("channelNum"));
                }
                PayControl.pay(json, this);
                break;

            // The result string comes from payResult types 1 and 8 and is parsed by PayResult.
            case 1:// 支付宝 Alipay
                PayResult payResult = new PayResult((String) msg.obj);

                String resultInfo = payResult.getResult();

                String resultStatus = payResult.getResultStatus();
                // Status 9000 leads to the success page. 8000 and any unknown status are reported
                // as 4, 6001 as 3, and 4000 as 2 with the result text shown. The pay button is
                // turned back on for every status other than 9000.
                if (TextUtils.equals(resultStatus, "9000")) {
                    subPayResult = 1;
                    toSuccessPage();
                } else {
                    btn_pay.setClickable(true);
                    if (TextUtils.equals(resultStatus, "8000")) {
                        subPayResult(4,
                                resultStatus);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        subPayResult(3, resultStatus);
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        showToastSafe(resultInfo);
                        subPayResult(2,
                                resultStatus);
                    } else {
                        subPayResult(4,
                                resultStatus);
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public String getTitle() {
        return "安智支付中心";
    }

    /**
     * Turns the pay button back on when returning to the page and, if a WX prepay id is still
     * pending, asks for its state.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();
        if (btn_pay != null) {
            btn_pay.setClickable(true);
        }
        // The prepay id is set elsewhere (in PayControl) and cleared in the listener, so each
        // pending payment is checked at most once.
        if (!TextUtils.isEmpty(PayControl.WX_PREPAY_ID)) {
            CheckOderManager checkOder = new CheckOderManager();

            checkOder.checkState(getActivity(), PayControl.WX_PREPAY_ID,
                    new CheckOderManager.QueryPayListener() {

                        @Override
                        public void getPayState(String payState) {
                            PayControl.WX_PREPAY_ID = null;
                            if ("SUCCESS".equalsIgnoreCase(payState)) {
                                subPayResult = 1;
                                toSuccessPage();
                            } else {
                                // NOTPAY, CLOSED and PAYERROR are reported as failure (2); any
                                // other state that is not SUCCESS is reported as 4.
                                if ("NOTPAY".equalsIgnoreCase(payState))
                                    subPayResult = 2;
                                else if ("CLOSED".equalsIgnoreCase(payState))
                                    subPayResult = 2;
                                else if ("PAYERROR".equalsIgnoreCase(payState))
                                    subPayResult = 2;
                                else
                                    subPayResult = 4;
                                subPayResult(subPayResult, payState);
                            }
                        }
                    });
        }

    }

    /**
     * Handles clicks on every control on this page and on both dialogs, then falls back to
     * matching pay type rows.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The function icon opens MmChangePage with FINISHALL set to false.
            case R.id.iv_function:
                Intent intent1 = new Intent();
                intent1.putExtra("FINISHALL", false);
                startPage(MmChangePage.class, intent1);
                break;
            // Opens the certificate list with the coverable amount and the current selection, so
            // the list can limit and mark the choice; the result comes back through onPageResult.
            case R.id.ll_cer:
                closeInput();
                Intent bundle = new Intent();
                bundle.putExtra("TYPE_CODE", 1);
                bundle.putExtra("TYPE_PRICE", residNoPoint);
                bundle.putExtra("TYPE_CER_PRICE", cerMaxPrice);
                bundle.putExtra("TYPE_SELED_ID", cerIdArray);
                startPageForResult(CertificateListPage.class, bundle,
                        REQUEST_CODE);
                break;
            // Tapping the coin label toggles the coin box, which calls selabz or unSelazb.
            case R.id.tv_azb_num:

                chkCoin.setChecked(chkCoin.isChecked() ? false : true);
                break;
            // Shows the hidden second group of pay types and hides the "more" row.
            case R.id.rl_morepay:
                StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
                        StatisticsManager.PAY_MORE_PAY);
                rlMorePayType.setVisibility(View.GONE);
                ll_payWay_2.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_pay:
                StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
                        StatisticsManager.PAY_NOW_PAY);
                // A selected row that was later disabled by closeSinglePay no longer counts as
                // selected.
                if (currentPayWay != null && !currentPayWay.isAble()) {
                    currentPayWay = null;
                }
                // The button is disabled to stop a second tap; each early exit below turns it back
                // on.
                btn_pay.setClickable(false);
                // payItem is filled with the current amounts before the checks, so the order id
                // test and later steps see the latest values.
                creatPayItem();

                // No order id means load did not return one, so payment cannot start.
                if (TextUtils.isEmpty(payItem.getOrderId())) {
                    showToastSafe("支付异常");
                    btn_pay.setClickable(true);
                    break;
                }

                // WXPAY and MQPAY need their apps installed; for WXPAY, checkWeixin reports the
                // problem itself, while for MQPAY a toast is shown here.
                if (currentPayWay != null) {
                    if ("WXPAY".equals(currentPayWay.getPay_type())
                            && CheckManage.checkWeixin(this) == false) {
                        btn_pay.setClickable(true);
                        break;
                    }
                    if ("MQPAY".equals(currentPayWay.getPay_type())
                            && CheckManage.checkQQ(this) == false) {
                        showToastSafe("您尚未安装QQ，请安装后重试");
                        btn_pay.setClickable(true);
                        break;
                    }
                }

                // These checks repeat the input checks because the user can still tap pay while
                // the coin input shows a warning.
                if (azbPrice > orderAmount) {

                    showToastSafe("安智币金额大于订单金额，请重新输入");
                    btn_pay.setClickable(true);
                    break;
                }
                if (azbPrice > azbNum * 10) {
                    showToastSafe("您本次最多可使用" + azbNum + "安智币");
                    btn_pay.setClickable(true);
                    break;
                }

                // A third-party type is required only while money remains after coins and
                // certificates.
                if (residueNum > 0 && currentPayWay == null) {
                    showToastSafe("请选择支付方式");
                    mSlide.fullScroll(ScrollView.FOCUS_DOWN);
                    btn_pay.setClickable(true);
                    break;
                }
                // CARD goes to PayCardPage instead of doPay. If a pay password is needed, the
                // dialog opens first and toPayCard continues the flow.
                if (currentPayWay != null) {
                    if (currentPayWay.getPay_type().equals(
                            "CARD")) {

                        if (!showPaydialog(true)) {
                            Intent intent = new Intent();
                            intent.putExtra("PAY_TYPE", 1);
                            intent.putExtra("PAY_ITEM", payItem);
                            startPage(PayCardPage.class, intent);
                        }
                        btn_pay.setClickable(true);
                        break;
                    }
                }
                // Other pay types, or none when fully covered, go to doPay, unless the password
                // dialog opens, in which case its button calls doPay.
                if (!showPaydialog(false)) {
                    doPay();
                }
                break;
            // Cancel only closes the confirm dialog; setting it to null makes showCancleDialog
            // build it again next time.
            case R.id.btn_cancle:
                if (cancleDialog != null) {
                    cancleDialog.dismiss();
                    cancleDialog = null;
                }
                break;
            // Confirming exit reports result 5, returns callback 6 with -1 and the order ids to
            // the caller, then closes the page.
            case R.id.btn_sure:
                if (cancleDialog != null) {
                    cancleDialog.dismiss();
                    cancleDialog = null;
                }
                // Set before the page closes, so an ongoing doPay reply starts no payment.
                isExitPay = true;
                subPayResult(5, null);
                String orderID = null;
                if (payItem != null) {
                    orderID = payItem.getOrderId();
                }
                callBack(6,
                        JsonUtils.creatCallJsonforPay(orderID, cpOrderId,
                                cpCustomInfo, -1));
                finishPage();
                break;
            // Tapping the ZFB password-free row toggles its checkbox only while the selected type
            // has one.
            case R.id.ll_is_need_password:
                if (currentPayWay != null
                        && currentPayWay.getMmAli() != null) {
                    currentPayWay.getMmAli().setChecked(
                            currentPayWay.getMmAli().isChecked() ? false : true);
                }
                break;
            // Closes the password dialog and opens the pay password reset flow with paypwdType 0.
            case R.id.forget_paypwd:

                closeInput();
                payUcdialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("TITLE", "重置支付密码");
                intent.putExtra("paypwdType", 0);
                startPage(CheckTelPage.class, intent);
                break;
            // An empty password stops here and keeps the dialog open.
            case R.id.btn_pwd_pay:
                String payPwd = edPayPwd.getText().toString().trim();
                if (TextUtils.isEmpty(payPwd)) {
                    showToastSafe("请输入支付密码");
                    break;
                }
                payItem.setPayPwd(payPwd);
                closeInput();
                // On the CARD path the password is checked on the server first; the dialog is
                // closed inside toPayCard.
                if (isPayCard == true) {
                    toPayCard();
                    btn_pay.setClickable(true);
                    break;
                }
                // Clears the password field after doPay has been started; payItem still holds the
                // password for PayProtocol.
                payUcdialog.dismiss();
                btn_pay.setClickable(true);
                doPay();
                edPayPwd.setText("");

                break;
            // Any other click may come from a pay type row, found by comparing the view with each
            // row's content view or radio button.
            default:
                if (listPayWay == null || listPayWay.size() == 0) {
                    return;
                }
                closeInput();
                for (PayMayInfo info : listPayWay) {
                    if (v == info.getContenView() || v == info.getRb_pay()) {
                        selectPayWay(info);
                    }
                }
                break;
        }
    }

    /**
     * The close icon and the back key both show the confirm dialog and return true, so the page is
     * left only through its confirm button.
     */
    @Override
    public boolean closeIv() {
        showCancleDialog();
        return true;
    }

    @Override
    protected boolean onBackKeyPress() {
        return closeIv();
    }

    /**
     * Checks the entered pay password on a background thread and opens PayCardPage only when the
     * check returns 200. The dialog is closed and the field cleared right away, before the reply
     * arrives.
     */
    private void toPayCard() {

        CheckPaypwdProtocol paypwdProtocol = new CheckPaypwdProtocol(
                getMainActivityProxy(), edPayPwd.getText().toString());
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                int code = paypwdProtocol.request();
                if (code != 200) {
                    // Code -1 shows no toast; other failures show the server message or a default
                    // password error text.
                    if (code != -1) {
                        String msg = paypwdProtocol.getCodeDesc();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "支付密码错误";
                        }
                        showToastSafe(msg);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("PAY_TYPE", 1);
                    intent.putExtra("PAY_ITEM", payItem);
                    startPage(PayCardPage.class, intent);
                }
            }
        });

        closeInput();
        payUcdialog.dismiss();
        edPayPwd.setText("");
    }

    /**
     * Shows the pay password dialog and returns true only when the user has a pay password, the
     * coin box is checked and coins are applied; otherwise callers pay at once.
     */
    private boolean showPaydialog(boolean b) {
        if (DataControl.getInstance(getApplicationContext()).getUserInfo()
                .isPayPwdOpened() && chkCoin.isChecked() && azbPrice > 0) {
            isPayCard = b;

            // The dialog is built once and is not cancelable, so it closes only through the pay or
            // forget buttons.
            if (payUcdialog == null) {
                View v = inflate(R.layout.pay_pwd_dialog);

                tvForget_payPwd = ((TextView) v
                        .findViewWithTag("azplg_pay_pwd_dialog_forget_paypwd"));
                edPayPwd = ((EditText) v
                        .findViewWithTag("azplg_pay_pwd_dialog_ed_pwd"));
                edPayPwd.setBackgroundDrawable(getDrawable(R.drawable.bg_input));
                btnPwdPay = ((Button) v
                        .findViewWithTag("azplg_pay_pwd_dialog_btn_pwd_pay"));

                tvForget_payPwd.setOnClickListener(this);
                btnPwdPay.setOnClickListener(this);
                DrawableUtil.setBtn_Blue(btnPwdPay, this);
                payUcdialog = new SDKdialog(this, "安全验证", v, true);
                payUcdialog.setCancelable(false);
            }
            btn_pay.setClickable(true);
            payUcdialog.show();
            // On SDK 14 and later the password field takes focus and the keyboard opens.
            if (Build.VERSION.SDK_INT >= 14) {
                edPayPwd.setFocusable(true);
                edPayPwd.setFocusableInTouchMode(true);
                edPayPwd.requestFocus();
                openInput(edPayPwd);
            }
            return true;
        }
        return false;

    }

    /**
     * Makes one pay type the only one checked and remembers it as currentPayWay. Rows are told
     * apart by pay id, and the ZFB password-free row follows the new choice.
     */
    private void selectPayWay(PayMayInfo info) {
        if (listPayWay == null || listPayWay.size() == 0) {
            return;
        }
        for (PayMayInfo pInfo : listPayWay) {
            if (pInfo.getPay_id() != info.getPay_id()) {
                pInfo.getRb_pay().setChecked(false);
            }
        }
        currentPayWay = info;
        info.getRb_pay().setChecked(true);
        showMMPay();
    }

    /**
     * Does nothing until a ZFB row with the password-free layout has been built.
     */
    private void showMMPay() {
        if (layoutIsNeedPassword != null) {
            if (isAlipay(currentPayWay)) {

                layoutIsNeedPassword.setVisibility(View.VISIBLE);
            } else {
                layoutIsNeedPassword.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the current amounts into payItem for PayProtocol: the amount left for the pay type,
     * the coin count, and the certificate value.
     */
    private void creatPayItem() {
        payItem.setArray(null);
        payItem.setMoney(residueNum);
        // azbPrice is in orderAmount units, so it is divided by 10 to send whole coins; for
        // example 250 sends 25.
        payItem.setUseAzb(azbPrice / 10);
        // setCerNum receives the certificate value in hundredths of a yuan, not a count.
        payItem.setCerNum(certificatePrice);
        // Ids are split on "::", so "a::b" becomes ["a","b"]; with no certificates an empty string
        // is sent.
        if (!TextUtils.isEmpty(cerIdArray)) {
            String[] ids = cerIdArray.split("::");
            JSONArray idsArray = new JSONArray();
            for (String string : ids) {
                idsArray.put(string);
            }
            payItem.setArray(idsArray.toString());
        } else {
            payItem.setArray("");
        }

        // The hint is set only for ZFB; for other types it keeps whatever was set before.
        if (currentPayWay != null
                && currentPayWay.getPay_type().equals("ZFB")) {
            if (currentPayWay.getMmAli() != null
                    && currentPayWay.getMmAli().isChecked() == true) {// 需要手机免密支付
                payItem.setChannelHint("ZFB_MM");
            } else {
                payItem.setChannelHint("");
            }
        }

    }

    /**
     * Sends the order to PayProtocol on a background thread. On success it either finishes at once
     * or sends CODE_PAY so the handler starts the third-party payment; on failure it turns the pay
     * button back on and shows the server message.
     */
    private void doPay() {
        showLoadingDialogSafe(true);
        String payType = null;
        if (currentPayWay != null) {
            payType = currentPayWay.getPay_type();
        }
        final PayProtocol protocol = new PayProtocol(getMainActivityProxy(),
                payItem, payType);
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // The loading dialog is closed on both paths before anything else happens.
                if (protocol.request() == 200) {
                    dismissLoadingDialogSafe();
                    try {
                        JSONObject payJson = (JSONObject) protocol.getData();

                        if (currentPayWay != null) {
                            // After the user confirmed leaving, a successful reply is dropped and
                            // no payment starts.
                            if (!isExitPay) {
                                int paytype = payJson.optInt("pluginType");
                                // A ZFB reply with pluginType 3 needs no further step, so the page
                                // takes the new order id and channel and goes to the success page.
                                if (currentPayWay.getPay_type().equals(
                                        "ZFB")
                                        && paytype == 3) {
                                    if (currentPayWay != null) {
                                        currentPayWay.setPayChannel(payJson
                                                .optString("channelNum"));
                                    }

                                    payItem.setOrderId(payJson
                                            .optString("orderId"));
                                    subPayResult = 1;
                                    toSuccessPage();
                                } else {
                                    sendMessage(CODE_PAY, payJson);
                                }

                            }
                        } else {
                            // No pay type means coins and certificates covered the whole order, so
                            // a 200 reply leads straight to the success page.
                            payItem.setOrderId(payJson.optString("orderId"));
                            subPayResult = 1;
                            toSuccessPage();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    dismissLoadingDialogSafe();
                    // The button is turned on through post because this runs on the background
                    // thread.
                    btn_pay.post(new Runnable() {

                        @Override
                        public void run() {
                            btn_pay.setClickable(true);
                        }
                    });
                    String msg = protocol.getCodeDesc();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "支付失败";
                    }
                    showToastSafe(msg);
                }

            }
        });
    }

    /**
     * Receives outcomes from the payment flow started by PayControl. Types 1 and 8 go to the
     * handler to be read as ZFB results, and type 6 carries a JSON RESULT_CODE.
     */
    @Override
    public void payResult(int paytype, String data) {
        switch (paytype) {
            case 1:
                sendMessage(1, data);
                break;
            case 6: {
                try {
                    JSONObject json = new JSONObject(data);
                    int result = json.optInt("RESULT_CODE");
                    String resultDesc = json.optString("RESULT_DESC");
                    // RESULT_CODE is stored first, so the success page gets it as "display". 1 and
                    // 4 open the success page, 2 shows RESULT_DESC, 2 and 3 are reported and turn
                    // the pay button back on, and other codes are ignored.
                    subPayResult = result;
                    switch (result) {
                        case 2:
                            btn_pay.setClickable(true);
                            subPayResult(result, null);
                            showToastSafe(resultDesc);
                            break;
                        case 1:
                            toSuccessPage();
                            break;
                        case 3:
                            subPayResult(result, null);
                            btn_pay.setClickable(true);
                            break;
                        case 4:
                            toSuccessPage();
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 8: {
                sendMessage(1, data);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Pan mode keeps the coin and password inputs in view when the keyboard opens, without
     * resizing the layout.
     */
    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }
}
