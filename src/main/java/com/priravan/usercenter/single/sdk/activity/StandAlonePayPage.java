/*
 * Runs a standalone payment screen: it reads request data and a key from the starting intent,
 * fetches a token and the order's pay info, then lists the offered payment methods for the user to
 * pick. Tapping pay sends the order to the server through StandAlonePayProtocol on a background
 * executor, then either jumps straight to the success page or posts the response to the handler so
 * PayControl.pay can start the chosen payment. Outcomes come back through onPageResult,
 * onPageNewIntent, payResult, onHandleMessage and onPageResume. Each one turns the outcome into a
 * numeric result in subPayResult, reports it through StandAloneSubOrderResultProtocol, or opens
 * StandAlonePaySuccessPage. The methods share currentPayWay, payItem and subPayResult, so a
 * selection or order id set by one step is what later steps report.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Message;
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
import com.priravan.usercenter.single.sdk.javaprotocol.StandAloneGetPayInfoProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.StandAlonePayProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.StandAloneSubOrderResultProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.getTokenProtocol;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.JsonUtils;
import com.priravan.usercenter.single.sdk.util.PayResult;
import com.zwxpay.android.h5_library.manager.CheckOderManager;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page hooks inherited from ActionBarPage (creation, content view, clicks, page results,
 * handler messages, resume, back key) are the only entry points used here.
 */
public class StandAlonePayPage extends ActionBarPage {

    /**
     * Handler message code for onHandleMessage; payResult sends payment types 1 and 8 through it,
     * and the string payload is parsed with PayResult.
     */
    private static final int KEY_PAY_ALI = 1;

    /**
     * Scrolled to the bottom when pay is tapped with money due but no method chosen, so the method
     * list comes into view.
     */
    private ScrollView mSlide;

    /**
     * Holds the notice view, shown only when the pay info carried a non-empty notice.
     */
    private LinearLayout llAction;

    private ActionNoticeView tvAction;

    /**
     * The first container gets up to three rows, or only the last-used method's row; the second
     * gets the rest and may start hidden behind the more-methods row.
     */
    private LinearLayout ll_payWay_1, ll_payWay_2;

    /**
     * btn_pay is made unclickable while a payment is in flight and made clickable again by the
     * failure and cancel paths and by onPageResume; btnOk and btnCancle belong to the cancel
     * dialog.
     */
    private Button btn_pay, btnOk, btnCancle, btnPwdPay;

    private String goodName;

    private String goodPrice;

    /**
     * Whole units from the pay info; the remaining amount is shown after dividing by 100, so 1999
     * displays as 19.99.
     */
    private int orderAmount;

    private Intent intent;

    public static final String REQDATA = "REQDATA";

    public static final String REQMD5 = "REQMD5";

    /**
     * Taken from the PAY_DATA extra and sent with reqMd5 (from PAY_KEY) to
     * StandAloneGetPayInfoProtocol in load().
     */
    private String reqdata;

    private String reqMd5;

    /**
     * This and the following key constants name fields read from the pay-info JSON in load();
     * TOKEN is read from the token response instead.
     */
    public static final String GOODNAME = "productName";

    public static final String TOKEN = "token";

    public static final String VIP = "vip";

    public static final String DISPLAYAMOUNT = "displayAmount";

    public static final String ORDERAMOUNT = "orderAmount";

    public static final String AZOREDRID = "oredrId";

    public static final String PAYMETHOD = "paymentMethod";

    public static final String NOTICE = "activities";

    public static final String PAYPWDSTATUS = "payPwdStatus";

    private TextView tvGoodname, tvGoodprice;

    private TextView tvRemainNum;

    private LinearLayout llRemainNum;

    private RelativeLayout rlMorePayType, mRlCoin;

    /**
     * Parsed from the PAYMETHOD string. createPaytype attaches each entry's row, icon, name, radio
     * and benefit views, and onClick later finds the clicked entry by comparing against them.
     */
    private List<PayMayInfo> listPayWay;

    /**
     * Set to the row whose type matches the last-used pay id while rows are built, then
     * preselected; if several match, the last one wins.
     */
    private PayMayInfo tempInfo;

    /**
     * Only the most recently inflated password-free row's layout is kept, and only when showZfbMM
     * is on and a ZFB entry exists; otherwise it stays null and showMMPay does nothing.
     */
    private LinearLayout layoutIsNeedPassword;

    /**
     * The selected method, or null when none is selected; it is cleared when closeSinglePay
     * disables it and when pay is tapped while its isAble flag is false.
     */
    private PayMayInfo currentPayWay;

    /**
     * A "::"-separated id list turned into a JSON array by creatPayItem; an empty value makes the
     * payment item's array an empty string.
     */
    private String cerIdArray = "", action;

    private LinearLayout llTicket;

    private EditText edPayPwd;

    private TextView tvCertitle;

    private ImageView mIvTicket;

    private SDKdialog cancleDialog;

    /**
     * point is orderAmount % 10 and residueNum starts equal to orderAmount; for 1005, point is 5,
     * and any non-zero point disables CARD rows in createPaytype.
     */
    private int point, residueNum;

    /**
     * showZfbMM chooses the password-free layout for ZFB rows, showConfig shows the function icon,
     * and isExitPay stops doPay from starting a payment once the user has confirmed leaving.
     */
    private boolean showZfbMM, showConfig, isExitPay;

    private PaymentItem payItem;

    /**
     * -1 until an outcome arrives. The inline notes give 1 success, 2 failed, 3 cancelled, 4
     * unpaid and 5 user exit. The value is both reported to the server and sent to the success
     * page as the display extra.
     */
    private int subPayResult = -1;

    private SDKdialog payUcdialog;

    /**
     * orderAmount with its last digit removed, so 1005 gives 1000.
     */
    private int residNoPoint;

    public static final String CPORDERID = "cpOrderId";

    public String cpOrderId;

    public static final String CPCUSTOMINFO = "cpCustomInfo";

    public String cpCustomInfo;

    /**
     * Set from the token response and handed to PayControl.setToKen.
     */
    private String toKen;

    private LoadingFrame loadingFrame;

    /**
     * Both the handler message for a created order and the request code that onPageResult checks
     * together with resultCode 1.
     */
    private static final int CODE_PAY = 0;

    private static final int CODE_GET_TOKEN = 1120;

    @Override
    public void onPageCreate(Intent intent) {
        // Stored before the null check so the field mirrors what the page was started with.
        this.intent = intent;
        // A fresh PaymentItem per page creation, so an order id from an earlier page is not
        // carried over.
        payItem = new PaymentItem();
        if (intent == null) {
            LogUtils.i("intent=" + intent);
            finishPage();
        }
        // These two extras are the only inputs forwarded to the pay-info request.
        reqdata = intent.getStringExtra("PAY_DATA");
        reqMd5 = intent.getStringExtra("PAY_KEY");
        // Reset here so a new page starts able to hand a created order on to the payment step.
        isExitPay = false;
        super.onPageCreate(intent);
    }

    /**
     * Builds a 16-character hex string: the dashless UUID has 32 hex characters and the start
     * offset is 0 to 15. An offset of 15 takes characters 15 to 30. The result is passed to
     * getTokenProtocol.
     */
    private String onceStr() {
        UUID uuid = UUID.randomUUID();
        int lenght = new Random().nextInt(16);
        return uuid.toString().replaceAll("-", "").substring(lenght, lenght + 16);
    }

    @Override
    protected int getOrientation() {
        // Any manifest orientation other than portrait becomes sensor-driven rotation; portrait
        // stays fixed.
        int orientation = (getMainActivityProxy().getManifestOrientation());
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public View getContentView() {
        // load() makes the token and pay-info requests one after the other and sets the fields
        // that createLoadedView then reads to fill the views.
        loadingFrame = new LoadingFrame(getMainActivityProxy()) {

            @Override
            public boolean load(View loadingView) {
                getTokenProtocol tokenProtocol = new getTokenProtocol(getMainActivityProxy(),
                        onceStr());
                // A failed token request does not stop loading; an empty token is stored instead,
                // replacing any earlier value in PayControl.
                int tokenCode = tokenProtocol.request();// 获取token
                if (tokenCode == 200) {
                    JSONObject jsontoKen = (JSONObject) tokenProtocol.getData();
                    toKen = jsontoKen.optString(TOKEN);
                    PayControl.setToKen(toKen);
                }else{
                    PayControl.setToKen("");
                }
                
                StandAloneGetPayInfoProtocol protocol = new StandAloneGetPayInfoProtocol(
                        getMainActivityProxy(), reqdata, reqMd5);
                // Only code 200 with data castable to JSONObject yields true; any exception while
                // parsing is logged and load() falls through to false.
                int code = protocol.request();
                if (code == 200) {
                    try {
                        JSONObject jsonPayInfo = (JSONObject) protocol.getData();

                        DataControl.getInstance(getApplicationContext()).setUserVIP(
                                jsonPayInfo.optInt(VIP));
                        // A pay-password status of 0 marks the password as off; any other value
                        // marks it on.
                        if (jsonPayInfo.optInt(PAYPWDSTATUS) == 0) {
                            DataControl.getInstance(getApplicationContext()).setUserPayPwdOpened(
                                    false);
                        } else {
                            DataControl.getInstance(getApplicationContext()).setUserPayPwdOpened(
                                    true);
                        }
                        showZfbMM = jsonPayInfo.optBoolean("showZfbMM");
                        showConfig = jsonPayInfo.optBoolean("showConfig");
                        cpOrderId = jsonPayInfo.optString(CPORDERID);
                        cpCustomInfo = jsonPayInfo.optString(CPCUSTOMINFO);

                        goodName = jsonPayInfo.optString(GOODNAME);
                        goodPrice = jsonPayInfo.optString(DISPLAYAMOUNT);
                        orderAmount = jsonPayInfo.optInt(ORDERAMOUNT);
                        // Example: orderAmount 1234 gives residueNum 1234, point 4 and
                        // residNoPoint 1230.
                        residueNum = orderAmount;
                        point = orderAmount % 10;
                        residNoPoint = orderAmount - point;
                        // The order id set here is the one btn_pay checks; if it is empty, pay
                        // stops with a toast.
                        payItem.setOrderId(jsonPayInfo.optString(AZOREDRID));
                        listPayWay = JsonUtils.getPayTypeList(jsonPayInfo.optString(PAYMETHOD));
                        // action stays null when the notice is empty, which later hides llAction.
                        if (!TextUtils.isEmpty(jsonPayInfo.optString(NOTICE))) {
                            action = PayControl.getNotice(jsonPayInfo.optString(NOTICE));
                        }
                        return true;
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
                return false;
            }

            @SuppressLint("NewApi")
            @Override
            public View createLoadedView() {
                // 初始化view
                View conteView = StandAlonePayPage.this.inflate(R.layout.azuc_pay);
                // Clicks on empty areas reach onClick's default branch, which hides the keyboard
                // and selects nothing, because the root matches no row.
                conteView.setOnClickListener(StandAlonePayPage.this);

                // mImgFunction comes from the action bar; its visibility is set again below from
                // showConfig.
                mImgFunction.setImageDrawable(getDrawable(R.drawable.ic_more));
                mImgFunction.setVisibility(View.VISIBLE);
                mImgFunction.setOnClickListener(StandAlonePayPage.this);

                mSlide = (ScrollView) conteView.findViewWithTag("azplg_azuc_pay_sv_slide");
                llAction = (LinearLayout) conteView.findViewWithTag("azplg_azuc_pay_ll_action");
                llAction.setBackgroundDrawable(getDrawable(R.drawable.bg_service_grey));
                tvAction = new ActionNoticeView(getContext());
                llAction.addView(tvAction);
                conteView.findViewWithTag("azplg_azuc_pay_ll_btn").setOnClickListener(
                        StandAlonePayPage.this);
                tvCertitle = (TextView) conteView.findViewWithTag("azplg_azuc_pay_cer_title");
                ((ImageView) conteView.findViewWithTag("azplg_azuc_pay_more_pay"))
                        .setImageDrawable(getDrawable(R.drawable.anzhi_down_arrow_blue));
                mIvTicket = (ImageView) conteView.findViewWithTag("azplg_azuc_pay_iv_ticket");
                mIvTicket.setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));

                conteView.findViewWithTag("azplg_pay_line_view_1").setBackgroundDrawable(
                        getDrawable(R.drawable.bg_service_grey));

                tvGoodname = (TextView) conteView.findViewWithTag("azplg_azuc_pay_tv_name");// 商品名称

                tvGoodname = (TextView) conteView.findViewWithTag("azplg_azuc_pay_tv_name");// 商品名称
                tvGoodprice = (TextView) conteView.findViewWithTag("azplg_pay_tv_price");// 商品价格
                tvRemainNum = (TextView) conteView.findViewWithTag("azplg_pay_pay_remain_price");
                llRemainNum = (LinearLayout) conteView.findViewWithTag("azplg_pay_pay_remain");
                // The separator lines, the remaining-amount, coin and ticket sections are hidden,
                // though the remaining-amount text is still filled below.
                conteView.findViewWithTag("azplg_pay_pay_remain_line_1").setVisibility(View.GONE);
                conteView.findViewWithTag("azplg_pay_pay_remain_line_2").setVisibility(View.GONE);
                conteView.findViewWithTag("azplg_pay_pay_remain_line_3").setVisibility(View.GONE);
                mRlCoin = (RelativeLayout) conteView.findViewWithTag("azplg_pay_rl_cion");
                llTicket = (LinearLayout) conteView.findViewWithTag("azplg_azuc_pay_ll_cer");
                llRemainNum.setVisibility(View.GONE);
                mRlCoin.setVisibility(View.GONE);
                llTicket.setVisibility(View.GONE);

                rlMorePayType = (RelativeLayout) conteView
                        .findViewWithTag("azplg_pay_rl_morepay");// 更多支付方式
                btn_pay = (Button) conteView.findViewWithTag("azplg_pay_btn_pay");// 支付

                tvGoodname.setText(goodName);
                tvGoodprice.setText(goodPrice);

                Drawable drawable = getDrawable(R.drawable.bg_check_sel);
                drawable.setBounds(0, 0, dip2px(13), dip2px(13));
                Drawable drawable2 = getDrawable(R.drawable.bg_check_sel);
                drawable2.setBounds(0, 0, dip2px(13), dip2px(13));
                rlMorePayType.setOnClickListener(StandAlonePayPage.this);

                ll_payWay_1 = (LinearLayout) conteView
                        .findViewWithTag("azplg_azuc_pay_pay_type_1");
                ll_payWay_2 = (LinearLayout) conteView
                        .findViewWithTag("azplg_azuc_pay_pay_type_2");

                btn_pay.setOnClickListener(StandAlonePayPage.this);
                DrawableUtil.setBtn_Blue(btn_pay, getMainActivityProxy());
                // The notice appears only when load() produced non-empty text.
                if (!TextUtils.isEmpty(action)) {
                    llAction.setVisibility(View.VISIBLE);
                    tvAction.setText(action);
                } else {
                    llAction.setVisibility(View.GONE);
                }

                if (showConfig) {
                    mImgFunction.setVisibility(View.VISIBLE);
                } else {
                    mImgFunction.setVisibility(View.GONE);
                }

                // The amount is shown as a float division by 100, e.g. 1999 becomes "19.99" plus
                // the currency unit; zero or negative shows 0.
                if (residueNum > 0) {
                    tvRemainNum.setText((residueNum / 100f) + "元");
                } else {
                    tvRemainNum.setText(0 + "元");
                }
                // Must run after the containers, the more-methods row and listPayWay are in place,
                // since createPaytype fills and hides them.
                createPaytype();
                return conteView;
            }
        };
        // The loading frame is shown at once and returned as the page content; it swaps to the
        // loaded view itself.
        loadingFrame.show();
        return loadingFrame;
    }

    @Override
    public boolean canFinish() {
        // Returns false, so the page does not allow a plain finish; leaving goes through the
        // cancel dialog.
        return false;
    }

    /**
     * The dialog is built lazily and reused until either of its buttons dismisses it and nulls the
     * field, so the next call builds a new one.
     */
    public void showCancleDialog() {
        if (cancleDialog == null) {
            View dgView = inflate(R.layout.logout_dlog);
            ((TextView) dgView.findViewWithTag("azplg_logout_dlog_tv_content")).setText("您是否确认放弃本次支付？");

            btnOk = (Button) dgView.findViewWithTag("azplg_logout_dlog_btn_sure");
            btnCancle = (Button) dgView.findViewWithTag("azplg_logout_dlog_btn_cancle");

            btnOk.setOnClickListener(this);
            btnCancle.setOnClickListener(this);
            DrawableUtil.setBtn_Grey(btnCancle, this);
            DrawableUtil.setBtn_Blue(btnOk, this);
            cancleDialog = new SDKdialog(this, "温馨提示", dgView);
        }
        showDialogSafe(cancleDialog);
    }

    /**
     * Handles a payment app returning through a new intent: the intent's data string is forwarded
     * as paramExt to the result protocol with result 6, together with the current method's type
     * and channel when one is selected.
     */
    @Override
    public void onPageNewIntent(Intent intent) {
        String paramExt = intent.getDataString();
        if (!TextUtils.isEmpty(paramExt)) {
            String payType = null;
            String paychannel = null;
            if (currentPayWay != null) {
                payType = currentPayWay.getPay_type();
                paychannel = currentPayWay.getPayChannel();
            }
            final StandAloneSubOrderResultProtocol subProtocol = new StandAloneSubOrderResultProtocol(
                    getMainActivityProxy(), payItem.getOrderId(), 6, payType, paychannel,
                    paramExt);
            // The report runs on the executor; only a 200 reply with JSON acts, and any other
            // reply shows nothing.
            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    int code = subProtocol.request();
                    JSONObject json = (JSONObject) subProtocol.getData();
                    if (code == 200 && json != null) {
                        int mmPayResult = json.optInt("mmPayResult");
                        // mmPayResult 1 opens the success page; any other value shows a failure
                        // toast. PayControl.mmpaied is cleared in both cases.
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
     * Reads the intent from a returning payment activity. A null intent does nothing, and btn_pay
     * then stays unclickable until onPageResume.
     */
    @Override
    public void onPageResult(int requestCode, int resultCode, Intent intent) {

        if (intent != null) {
            
            // For resultCode 4128, respCode "01" means success, "00" reports 4 and "-1" reports 2,
            // each returning early; a missing or other respCode falls through to the checks below.
            if(resultCode == 4128){
                String respCode = intent.getExtras().getString("respCode");
                String respMessage = intent.getExtras().getString("respMessage");
                if(!TextUtils.isEmpty(respCode)){
                    if("01".equals(respCode)){//成功
                        subPayResult = 1;
                        toSuccessPage();
                        return;
                    }
                    if("00".equals(respCode)){
                        subPayResult(4, respMessage);
                        btn_pay.setClickable(true);
                        return;
                    }
                    if("-1".equals(respCode)){//失败
                        subPayResult(2, respMessage);// 支付失败
                        btn_pay.setClickable(true);
                        return;
                    }
                }
              
           
            }
            
            
            // The pay_result string is checked next: success, cancel and fail are matched ignoring
            // case. Any other value, null included, reports 2, except for a CODE_PAY request with
            // resultCode 1, which the block below handles.
            String str = intent.getStringExtra("pay_result");
            if (str != null && str.equalsIgnoreCase("success")) {
                subPayResult = 1;
                toSuccessPage();
            } else if (str != null && str.equalsIgnoreCase("cancel")) {
                subPayResult(3, str);// 取消支付
                btn_pay.setClickable(true);
            } else if (str != null && str.equalsIgnoreCase("fail")) {
                btn_pay.setClickable(true);
                subPayResult(2, str);// 支付失败
            } else if (!(requestCode == CODE_PAY && resultCode == 1)) {
                btn_pay.setClickable(true);
                subPayResult(2, str);// 未支付
            }

            // CODE_PAY with resultCode 1 reads its own respCode, where "00" is success, "02"
            // reports 3, "01" reports 2 with a toast and "03" reports 4; these codes do not mean
            // what they mean in the 4128 branch.
            if (requestCode == CODE_PAY && resultCode == 1) {
                String respCode = intent.getExtras().getString("respCode");
                String respMsg = intent.getExtras().getString("respMsg");
                if (respCode.equals("00")) {
                    subPayResult = 1;
                    toSuccessPage();
                } else {
                    if (respCode.equals("02")) {
                        subPayResult(3, str);// 取消支付
                    }
                    if (respCode.equals("01")) {
                        subPayResult(2, str);// 支付失败
                        if (!TextUtils.isEmpty(respMsg)) {
                            // A message containing the single-payment-limit text is replaced by a
                            // friendlier toast; other non-empty messages are shown as they are.
                            if (respMsg.contains("超出单笔限额")) {
                                showToastSafe("很抱歉，单笔支付金额已达上限");
                            } else {
                                showToastSafe("" + respMsg);
                            }
                        }
                    }
                    if (respCode.equals("03")) {
                        subPayResult(4, str);// 未支付
                    }

                    btn_pay.setClickable(true);
                }
            }
        }
    }

    /**
     * Records the outcome in the field, then reports it to the server in the background with the
     * current method's type and channel, or nulls if none is selected. The reply is not read, so a
     * failed report changes nothing on screen.
     */
    private void subPayResult(int result, String memo) {
        subPayResult = result;
        String payType = null;
        String paychannel = null;
        if (currentPayWay != null) {
            payType = currentPayWay.getPay_type();
            paychannel = currentPayWay.getPayChannel();
        }
        final StandAloneSubOrderResultProtocol subProtocol = new StandAloneSubOrderResultProtocol(
                getMainActivityProxy(), payItem.getOrderId(), subPayResult, payType, paychannel, 0,
                memo);
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                subProtocol.request();
            }
        });
    }

    /**
     * Opens the success page with the order id, a game-pay flag and subPayResult as "display";
     * callers set subPayResult first. The type and channel are added only when a method is
     * selected.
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
        startPage(StandAlonePaySuccessPage.class, bundle);
    }

    /**
     * When the amount has a non-zero last digit and money is still due, every row is made usable.
     * Otherwise the selection is cleared and every row is unchecked and disabled, and the password
     * option is hidden if any row has that checkbox.
     */
    private void closePay() {

        if (point != 0 && residueNum > 0) {
            openPay();
        } else {
            if (listPayWay == null || listPayWay.size() == 0) {
                return;
            }
            currentPayWay = null;
            for (PayMayInfo info : listPayWay) {
                info.getRb_pay().setChecked(false);
                info.getContenView().setClickable(false);
                info.getTv_name().setEnabled(false);
                info.getIv_icon().setEnabled(false);

                if (info.getMmAli() != null && layoutIsNeedPassword != null) {
                    layoutIsNeedPassword.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Re-enables every row without checking any radio button or touching isAble.
     */
    private void openPay() {
        if (listPayWay == null || listPayWay.size() == 0) {
            return;
        }
        for (PayMayInfo info : listPayWay) {
            info.getContenView().setClickable(true);
            info.getIv_icon().setEnabled(true);
            info.getTv_name().setEnabled(true);
        }
    }

    private void canMsgPay() {
        if (listPayWay == null || listPayWay.size() == 0) {
            return;
        }

    }

    /**
     * The benefit label shows only when the method has benefit text.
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
     * Two layouts. If a last-used pay id is stored (not -1) and PayControl.checklastPay accepts it
     * for this list, only the matching row goes into the first container and is preselected, with
     * every other row in the second. Otherwise the first three rows go into the first container,
     * the rest into the second, and none is selected.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected void createPaytype() {
        ll_payWay_1.setVisibility(View.VISIBLE);
        int lastPayID = DataControl.getInstance(getApplicationContext()).getLastPayWay();
        if (lastPayID != -1 && PayControl.checklastPay(lastPayID, listPayWay)) {
            if (listPayWay != null && listPayWay.size() != 0) {
                for (PayMayInfo info : listPayWay) {
                    View payView = null;
                    // A ZFB row with showZfbMM on uses the layout with a password-free checkbox.
                    // The checkbox's state is saved through DataControl on every change and starts
                    // from the saved value.
                    if (showZfbMM && info.getPay_type().equals("ZFB")) {// 显示

                        payView = inflate(R.layout.mmpaytype);
                        layoutIsNeedPassword = (LinearLayout) payView
                                .findViewWithTag("azplg_paytype_ll_is_need_password");
                        layoutIsNeedPassword.setVisibility(View.VISIBLE);
                        layoutIsNeedPassword.setOnClickListener(StandAlonePayPage.this);
                        info.setMmAli((CheckBox) payView
                                .findViewWithTag("azplg_paytype_rb_is_need_password"));// 免密支付
                        info.getMmAli().setButtonDrawable(getDrawable(R.drawable.checkboxmul_bg));
                        info.getMmAli().setOnCheckedChangeListener(
                                new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView,
                                            boolean isChecked) {
                                        DataControl.getInstance(getApplicationContext())
                                                .setMmCloose(isChecked);
                                    }
                                });
                        info.getMmAli().setChecked(
                                DataControl.getInstance(getApplicationContext()).getMmIsCloose());// 设置免密是否选中

                        // With no method selected yet, this hides the password-free option until
                        // selectPayWay picks a ZFB row.
                        showMMPay();
                    } else {
                        payView = inflate(R.layout.paytype);
                    }

                    /** </=== 添加条目 ===/> **/
                    payView.setOnClickListener(this);
                    // Keeps the row from copying its parent's pressed state, so only the row
                    // itself shows as pressed.
                    payView.setDuplicateParentStateEnabled(false);
                    info.setmBenefit((TextView) payView
                            .findViewWithTag("azplg_paytype_tv_benefit"));
                    info.setIv_icon((ImageView) payView.findViewWithTag("azplg_paytype_pay_icon"));
                    info.getIv_icon().setImageDrawable(
                            PayControl.getIcon(info.getPay_type(), StandAlonePayPage.this));
                    info.setTv_name((TextView) payView.findViewWithTag("azplg_paytype_tv_paytype"));
                    info.getTv_name().setText(info.getPayName());
                    info.getTv_name().setTextColor(getColorStateList(R.drawable.color_c6));

                    info.setRb_pay((RadioButton) payView
                            .findViewWithTag("azplg_paytype_rb_paytype"));
                    info.getRb_pay().setButtonDrawable(getDrawable(R.drawable.bg_check));
                    // The radio button is disabled and cannot take focus, so taps land on the row
                    // view, and onClick's default branch turns them into selectPayWay.
                    info.getRb_pay().setEnabled(false);
                    info.getRb_pay().setFocusable(false);
                    info.getRb_pay().setFocusableInTouchMode(false);

                    info.getmBenefit().setBackgroundDrawable(
                            getDrawable(R.drawable.ic_pay_red));
                    info.setView(payView.findViewWithTag("azplg_paytype_line"));

                    info.setContenView(payView);
                    puBlicity(info);

                    /** <===/ 按钮操作 /===> **/
                    if (point > 0) {
                        if ("CARD".equals(info.getPay_type())) {
                            info.getRb_pay().setChecked(false);
                            info.getContenView().setClickable(false);
                            info.getTv_name().setEnabled(false);
                            info.getIv_icon().setEnabled(false);
                        }
                    }

                    // PayControl.getPayType maps the type string to the id kept by DataControl,
                    // and only the matching row goes into the first container.
                    if (PayControl.getPayType(info.getPay_type()) == lastPayID) {
                        ll_payWay_1.addView(payView);
                        tempInfo = info;
                    } else {
                        ll_payWay_2.addView(payView);
                    }
                }
                selectPayWay(tempInfo);
            }
        } else {
            // Up to three methods need no more-methods row. A longer list shows that row and hides
            // the second container until it is tapped; a null list also lands in this else branch
            // before the return below.
            if (listPayWay != null && listPayWay.size() <= 3) {
                rlMorePayType.setVisibility(View.GONE);
            } else {
                rlMorePayType.setVisibility(View.VISIBLE);
                ll_payWay_2.setVisibility(View.GONE);
            }
            if (listPayWay == null || listPayWay.size() == 0) {
                return;
            }
            // Counts rows so that the first three go into the first container.
            int i = 0;
            for (PayMayInfo info : listPayWay) {
                View payView = null;
                if (showZfbMM && info.getPay_type().equals("ZFB")) {// 显示

                    payView = inflate(R.layout.mmpaytype);
                    layoutIsNeedPassword = (LinearLayout) payView
                            .findViewWithTag("azplg_paytype_ll_is_need_password");
                    layoutIsNeedPassword.setVisibility(View.VISIBLE);
                    layoutIsNeedPassword.setOnClickListener(StandAlonePayPage.this);
                    info.setMmAli((CheckBox) payView
                            .findViewWithTag("azplg_paytype_rb_is_need_password"));// 免密支付
                    info.getMmAli().setButtonDrawable(getDrawable(R.drawable.checkboxmul_bg));
                    info.getMmAli().setOnCheckedChangeListener(
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView,
                                        boolean isChecked) {
                                    DataControl.getInstance(getApplicationContext()).setMmCloose(
                                            isChecked);
                                }
                            });
                    info.getMmAli().setChecked(
                            DataControl.getInstance(getApplicationContext()).getMmIsCloose());// 设置免密是否选中

                } else {
                    payView = inflate(R.layout.paytype);
                }

                // Called for every row here; it only changes the layout kept from the last
                // password-free row.
                showMMPay();
                /** </=== 添加条目 ===/> **/
                payView.setOnClickListener(this);
                payView.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
                payView.setDuplicateParentStateEnabled(false);
                info.setContenView(payView);
                info.setmBenefit((TextView) payView.findViewWithTag("azplg_paytype_tv_benefit"));
                info.setIv_icon((ImageView) payView.findViewWithTag("azplg_paytype_pay_icon"));
                info.getIv_icon().setImageDrawable(
                        PayControl.getIcon(info.getPay_type(), StandAlonePayPage.this));
                info.setTv_name((TextView) payView.findViewWithTag("azplg_paytype_tv_paytype"));
                info.getTv_name().setText(info.getPayName());
                info.getTv_name().setTextColor(getColorStateList(R.drawable.color_c6));

                info.setRb_pay((RadioButton) payView.findViewWithTag("azplg_paytype_rb_paytype"));
                info.getRb_pay().setButtonDrawable(getDrawable(R.drawable.bg_check));
                info.getRb_pay().setEnabled(false);
                info.getRb_pay().setFocusable(false);
                info.getRb_pay().setFocusableInTouchMode(false);

                info.getmBenefit().setBackgroundDrawable(getDrawable(R.drawable.ic_pay_red));

                info.setContenView(payView);
                info.setView(payView.findViewWithTag("azplg_paytype_line"));
                puBlicity(info);
                /** <===/ 按钮操作 /===> **/
                if (point > 0) {
                    if ("CARD".equals(info.getPay_type())) {
                        // Unlike the first layout, this path uses closeSinglePay, which also
                        // clears isAble so a later pay tap drops the method.
                        closeSinglePay(info);
                    }
                }
                if (i < 3) {
                    ll_payWay_1.addView(payView);
                } else {
                    ll_payWay_2.addView(payView);
                }
                i += 1;
            }
        }
    }

    /**
     * Null-safe check for the ZFB type; it decides whether the password-free option is shown.
     */
    private boolean isAlipay(PayMayInfo info) {
        return info == null ? false : info.getPay_type().equals("ZFB");
    }

    /**
     * Disables the row and clears isAble; if it was the selected method, the selection is cleared
     * too, so pay then asks for a method when money is due.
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
     * Re-enables the row, marks it able and refreshes the benefit label; the radio button stays
     * unchecked.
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
    public void onHandleMessage(Message msg) {
        // CODE_PAY carries the order JSON from doPay. It updates the order id and, for a selected
        // method, the channel that later reports and the success page use, then hands the JSON and
        // this page to PayControl.pay.
        switch (msg.what) {
            case CODE_PAY:
                JSONObject json = (JSONObject) msg.obj;
                payItem.setOrderId(json.optString("orderId"));
                if (currentPayWay != null) {
                    currentPayWay.setPayChannel(json.optString("channelNum"));
                }
                PayControl.pay(json, StandAlonePayPage.this);
                break;
            // KEY_PAY_ALI parses the returned string with PayResult. Every status other than the
            // success one makes btn_pay clickable again and reports an outcome: "6001" reports 3,
            // "4000" toasts the result text and reports 2, and "8000" and any unknown status
            // report 4.
            case KEY_PAY_ALI:
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();

                String resultStatus = payResult.getResultStatus();

                // resultStatus 为“9000”代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    subPayResult = 1;
                    toSuccessPage();
                } else {
                    btn_pay.setClickable(true);
                    // "8000"代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                        subPayResult(4, resultStatus);// 未支付

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        subPayResult(3, resultStatus);// 取消支付
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        showToastSafe(resultInfo);
                        subPayResult(2, resultStatus);// 支付失败
                    } else {
                        subPayResult(4, resultStatus);// 未支付
                    }
                }
                break;
        }
    }

    @Override
    public String getTitle() {
        return "安智支付中心";
    }

    @Override
    public void onPageResume() {
        // btn_pay is made clickable on every resume, since returning from an external payment app
        // may bring no result callback.
        super.onPageResume();
        if (btn_pay != null) {
            btn_pay.setClickable(true);
        }

        // When PayControl holds a prepay id, its order state is queried. The id is cleared as soon
        // as an answer arrives, so later resumes do not query it again.
        if (!TextUtils.isEmpty(PayControl.WX_PREPAY_ID)) {
            CheckOderManager orderManager = new CheckOderManager();
            orderManager.checkState(getActivity(), PayControl.WX_PREPAY_ID,
                    new CheckOderManager.QueryPayListener() {
                        @Override
                        public void getPayState(String payState) {
                            PayControl.WX_PREPAY_ID = null;
                            // SUCCESS opens the success page; NOTPAY, CLOSED and PAYERROR report
                            // 2; any other state reports 4. Case is ignored.
                            if ("SUCCESS".equalsIgnoreCase(payState)) {
                                subPayResult = 1;
                                toSuccessPage();
                            } else {
                                if ("NOTPAY".equalsIgnoreCase(payState)) {
                                    subPayResult = 2;
                                } else if ("CLOSED".equalsIgnoreCase(payState)) {
                                    subPayResult = 2;
                                } else if ("PAYERROR".equalsIgnoreCase(payState)) {
                                    subPayResult = 2;
                                } else {
                                    subPayResult = 4;
                                }
                                subPayResult(subPayResult, payState);
                            }

                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own views first; the cases below then switch on the clicked
        // view's id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_function:
            {
                Intent intent = new Intent();
                intent.putExtra("FINISHALL", false);
                startPage(MmChangePage.class, intent);

            }
                break;

            // Shows the hidden second container and hides the more-methods row, so it can only be
            // expanded once per build.
            case R.id.rl_morepay:// 更多支付方式
                StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
                        StatisticsManager.PAY_MORE_PAY);
                rlMorePayType.setVisibility(View.GONE);
                ll_payWay_2.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_pay:// 确认支付
                StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
                        StatisticsManager.PAY_NOW_PAY);
                // A selected method that closeSinglePay disabled is dropped here, so it cannot be
                // paid with.
                if (currentPayWay != null && !currentPayWay.isAble()) {
                    currentPayWay = null;
                }
                // btn_pay is made unclickable before any check so repeated taps cannot submit
                // twice; each early return below makes it clickable again.
                btn_pay.setClickable(false);
                // The payment item is built first so the amount, coupon ids and channel hint are
                // current for doPay.
                creatPayItem();
                if (TextUtils.isEmpty(payItem.getOrderId())) {
                    showToastSafe("支付异常");
                    btn_pay.setClickable(true);
                    return;
                }
                if (currentPayWay != null) {
                    // WXPAY and MQPAY need their apps; only the MQPAY check shows its own toast
                    // here.
                    if ("WXPAY".equals(currentPayWay.getPay_type())) {
                        if (!CheckManage.checkWeixin(this)) {
                            btn_pay.setClickable(true);
                            return;
                        }
                    }
                    if ("MQPAY".equals(currentPayWay.getPay_type())) {
                        if (!CheckManage.checkQQ(this)) {
                            showToastSafe("您尚未安装QQ，请安装后重试");
                            btn_pay.setClickable(true);
                            return;
                        }
                    }
                }
                // A method is required only while money is due; with residueNum 0 or less, doPay
                // runs with no method and goes straight to the success page.
                if (residueNum > 0 && currentPayWay == null) {
                    showToastSafe("请选择支付方式");
                    mSlide.fullScroll(ScrollView.FOCUS_DOWN);
                    btn_pay.setClickable(true);
                    return;
                }

                doPay();

                break;

            case R.id.btn_cancle:
                // Nulling the dialog makes showCancleDialog build a new one next time.
                if (cancleDialog != null) {
                    cancleDialog.dismiss();
                    cancleDialog = null;
                }
                break;
            case R.id.btn_sure:
                if (cancleDialog != null) {
                    cancleDialog.dismiss();
                    cancleDialog = null;
                }
                // Set before the report so a doPay response still pending is dropped instead of
                // starting a payment.
                isExitPay = true;
                subPayResult(5/* CANCLEPAY */, null);
                String orderID = null;
                if (payItem != null) {
                    orderID = payItem.getOrderId();
                }
                // Tells the caller the user left, with the order id (null if there is no payment
                // item), the cp ids and -1, then closes the page.
                callBack(6, JsonUtils.creatCallJsonforPay(orderID,
                        cpOrderId, cpCustomInfo, -1));
                LogUtils.i("退出支付");
                finishPage();
                break;
            case R.id.ll_is_need_password:
                if (currentPayWay != null) {
                    // Flips the password-free checkbox only when the selected method has one; its
                    // listener saves the new state.
                    if (currentPayWay.getMmAli() != null) {
                        currentPayWay.getMmAli().setChecked(
                                !currentPayWay.getMmAli().isChecked() ? true : false);
                    }
                }
                break;
            default:
                // Any other click is matched against each method's row and radio button. Clicks
                // that match nothing, such as the root view, only hide the keyboard.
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

    @Override
    public boolean closeIv() {
        // Always asks for confirmation and reports the close as handled; the back key goes through
        // the same path.
        showCancleDialog();
        return true;
    }

    @Override
    protected boolean onBackKeyPress() {
        return closeIv();
    }

    /**
     * The password is read when the protocol is built, so clearing the field and dismissing the
     * dialog right after does not change what is sent.
     */
    private void toPayCard() {
        final CheckPaypwdProtocol paypwdProtocol = new CheckPaypwdProtocol(getMainActivityProxy(),
                edPayPwd.getText().toString());
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                int code = paypwdProtocol.request();
                // 200 opens PayCardPage with PAY_TYPE 1 and the payment item. Any code other than
                // -1 shows the server message or a default wrong-password text; -1 shows nothing.
                if (code == 200) {
                    Intent intent = new Intent();
                    intent.putExtra("PAY_TYPE", 1);
                    intent.putExtra("PAY_ITEM", payItem);
                    startPage(PayCardPage.class, intent);
                } else if (code != -1) {
                    String msg = paypwdProtocol.getCodeDesc();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "支付密码错误";
                    }
                    showToastSafe(msg);
                }
            }
        });
        closeInput();
        payUcdialog.dismiss();
        edPayPwd.setText("");
    }

    /**
     * Unchecks every row whose pay id differs from the chosen one, then records and checks the
     * chosen one. An empty or null list returns without selecting anything.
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
        // Refreshes the password-free option for the new selection.
        showMMPay();
    }

    private void showMMPay() {
        // Shows the stored password-free layout only while the selected method is ZFB; with no
        // stored layout it does nothing.
        if (layoutIsNeedPassword != null) {
            if (isAlipay(currentPayWay)) {
                layoutIsNeedPassword.setVisibility(View.VISIBLE);
            } else {
                layoutIsNeedPassword.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the request fields before each pay: money is the remaining amount, and cerIdArray
     * "a::b" becomes ["a","b"], while an empty list gives an empty string.
     */
    private void creatPayItem() {
        payItem.setArray(null);
        payItem.setMoney(residueNum);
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
        // The channel hint is set only for a ZFB selection: "ZFB_MM" when the password-free box is
        // checked, otherwise empty. Other methods keep whatever hint the item already had.
        if (currentPayWay != null && currentPayWay.getPay_type().equals("ZFB")) {
            if (currentPayWay.getMmAli() != null && currentPayWay.getMmAli().isChecked()) {
                payItem.setChannelHint("ZFB_MM");
            } else {
                payItem.setChannelHint("");
            }
        }
    }

    private void doPay() {
        // A loading dialog covers the request and is dismissed on both outcomes below.
        showLoadingDialogSafe(true);
        String payType = null;
        if (currentPayWay != null) {
            payType = currentPayWay.getPay_type();
        }
        final StandAlonePayProtocol protocol = new StandAlonePayProtocol(getMainActivityProxy(),
                payItem, payType);
        // The request runs on the executor, so UI work from here goes through sendMessage, the
        // safe helpers or a post to btn_pay.
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (protocol.request() == 200) {
                    dismissLoadingDialogSafe();
                    try {
                        JSONObject payJson = (JSONObject) protocol.getData();
                        // With no method selected (nothing due), the order id from the reply is
                        // taken and the success page opens directly.
                        if (currentPayWay != null) {
                            // After the user confirms leaving, the reply is dropped and no payment
                            // starts.
                            if (!isExitPay) {
                                int paytype = payJson.optInt("pluginType");
                                // A ZFB reply with pluginType 3 is treated as already paid: the
                                // channel and order id are stored and the success page opens
                                // without starting an external payment.
                                if (currentPayWay.getPay_type().equals("ZFB") &&
                                        paytype == 3) {
                                    if (currentPayWay != null) {
                                        currentPayWay.setPayChannel(payJson
                                                .optString("channelNum"));
                                    }
                                    payItem.setOrderId(payJson.optString("orderId"));
                                    subPayResult = 1;
                                    toSuccessPage();
                                } else {
                                    // Other replies go to onHandleMessage, which starts the
                                    // payment through PayControl.pay.
                                    sendMessage(CODE_PAY, payJson);
                                }
                            }

                        } else {
                            payItem.setOrderId(payJson.optString("orderId"));
                            subPayResult = 1;
                            toSuccessPage();
                        }

                    } catch (Exception e) {
                    }

                } else {
                    dismissLoadingDialogSafe();
                    // On failure, btn_pay is made clickable again through post, which runs on its
                    // UI thread; the toast uses the server message or a default failure text.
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
     * Receives payment outcomes by type: 1 and 8 go through the KEY_PAY_ALI message, 6 carries
     * JSON and other types are ignored.
     */
    @Override
    public void payResult(int paytype, String data) {
        switch (paytype) {
            case 1:
                sendMessage(KEY_PAY_ALI, data);
                break;
            case 6:
                try {
                    JSONObject json = new JSONObject(data);
                    // RESULT_CODE becomes subPayResult. 1 and 4 open the success page, with
                    // display set to that value. 2 reports, makes btn_pay clickable again and
                    // toasts the description; 3 reports and makes it clickable again. Other codes
                    // only store the value.
                    int result = json.optInt("RESULT_CODE");
                    String resultDesc = json.optString("RESULT_DESC");
                    subPayResult = result;
                    switch (result) {
                        case 1:
                            toSuccessPage();
                            break;
                        case 2:
                            btn_pay.setClickable(true);
                            subPayResult(result, null);// 支付失败
                            showToastSafe(resultDesc);
                            break;

                        case 3:
                            subPayResult(result, null);// 取消支付
                            btn_pay.setClickable(true);
                            break;
                        case 4:
                            toSuccessPage();
                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only printed, so the page stays as it was.
                    e.printStackTrace();
                }

                break;
            case 8:
                sendMessage(KEY_PAY_ALI, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getSoftInputMode() {
        // The window pans instead of resizing when the keyboard opens.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

}
