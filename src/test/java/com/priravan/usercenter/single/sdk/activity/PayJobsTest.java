/*
 * Drives the pay flow end to end. A logged-in user, or no user for stand-alone pay, opens a pay
 * page for an order amount in fen and picks a method or a coin part. The tests then check the
 * shown amounts, the toasts, the messages the host receives and the pages that follow. Server
 * state is switched mid-test with markPaid and markSigned. The host activity is paused and
 * resumed, or handed a new intent, as happens on return from WeChat or Alipay. orderId from the
 * base class is matched against what reaches the host, and AgencyActivity.RECEIVED is cleared
 * between the two payments of one test.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.sdk.middle.single.manage.AgencyActivity;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.PayControl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Pay a game order, the pay result page, stand-alone pay. */
public class PayJobsTest extends PayTestBase {

    /** The order from order/enter/consume, a method chosen, the channel handed to the host, which answers unpaid; the user gives up: callback 6. */
    @Test
    public void payGameOrderHandsTheChannelToTheHostThenCancel() throws Exception {
        logIn("demo_user", "demo123456");
        // 600 fen shows as 6.00元. With 50 coins available but none applied, the remainder stays
        // the full 6.0元.
        openPayPage("PayPage", 600);
        assertEquals("60钻石", text("azplg_azuc_pay_tv_name"));
        assertEquals("6.00元", text("azplg_pay_tv_price"));
        assertEquals("可用50安智币", text("azplg_pay_tv_azb_num"));
        assertEquals("6.0元", text("azplg_pay_pay_remain_price"));

        // With a third-party method chosen, the pay button hands the order to the host as invoke
        // pay 1 instead of paying with coins.
        choose("支付宝");
        click("azplg_pay_btn_pay");
        JSONObject msg = sent("invoke pay 1");
        assertEquals(orderId, msg.getString("orderId"));
        assertEquals(600, msg.getInt("amount"));
        // the host's channel answers as a user who cancelled: reported (3), the button usable again
        waitUntil("the channel's answer", () -> (int) ReflectionHelpers.getField(top(), "subPayResult") == 3);
        assertTrue(view("azplg_pay_btn_pay").isClickable());
        assertTrue(top() instanceof PayPage);

        // Giving up after the cancel reports callbackSdk 6 with payStatus -1, and the game's
        // cpOrderId and cpCustomInfo come back unchanged.
        giveUp();
        JSONObject cb = sent("callbackSdk 6");
        assertEquals(orderId, cb.getString("orderId"));
        assertEquals("CP-1", cb.getString("cpOrderId"));
        assertEquals("role=7", cb.getString("cpCustomInfo"));
        assertEquals(-1, cb.getInt("payStatus"));
    }

    /** Amount rules: the coin part is capped by the order and by the balance (×10 fen), refused on pay; no leading 0. */
    @Test
    public void coinPartIsCappedByOrderAndBalance() {
        logIn("demo_user", "demo123456");
        // The order is 1000 fen (10元). Ticking coins fills in the whole balance: 50 coins at 10
        // fen are 500 fen, so the offset is 5.0元 and 1000 − 500 leaves 5.0元.
        openPayPage("PayPage", 1000);
        click("azplg_pay_chk_cion");
        assertEquals("50", text("azplg_pay_ed_coin_num"));
        assertEquals("5.0元", text("azplg_pay_tv_coin_offset"));
        assertEquals("5.0元", text("azplg_pay_pay_remain_price"));

        ShadowToast.reset();
        // 101 coins are 1010 fen, above the 1000-fen order, so the order-cap toast shows. 60 coins
        // (600 fen) fit the order but exceed the 50-coin balance, so the balance-cap toast shows
        // instead.
        typeFocused("azplg_pay_ed_coin_num", "101");
        assertTrue(ShadowToast.showedToast("安智币金额大于订单金额，请重新输入"));
        typeFocused("azplg_pay_ed_coin_num", "60");
        assertEquals("您本次最多可使用50安智币", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        choose("支付宝");
        // Paying while 60 is still typed is refused with the same balance toast, and nothing
        // reaches the host.
        click("azplg_pay_btn_pay");
        assertEquals("您本次最多可使用50安智币", ShadowToast.getTextOfLatestToast());
        assertNull(lastReceived("invoke pay"));

        // A leading zero is not accepted: the field clears and, with no coin part left, the full
        // 10.0元 remains.
        typeFocused("azplg_pay_ed_coin_num", "05");
        assertEquals("", text("azplg_pay_ed_coin_num"));
        assertEquals("10.0元", text("azplg_pay_pay_remain_price"));
    }

    /**
     * Method rules: a method is needed while money is left; odd fen forbid the card and warn on coins;
     * WeChat must be installed, then the outside WeChat library (channel 9) reports the order unpaid.
     */
    @Test
    public void payMethodRules() throws Exception {
        logIn("demo_user", "demo123456");
        // 405 fen ends in 5 fen, which whole 10-fen coins cannot cover. The card method is
        // disabled, and ticking coins warns and leaves 0.05元 after 40 coins take 400 fen.
        openPayPage("PayPage", 405);
        // While money is still owed and no method is chosen, the pay button only toasts.
        click("azplg_pay_btn_pay");
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(method("充值卡").isClickable());
        click("azplg_pay_chk_cion");
        assertTrue(ShadowToast.showedToast("安智币与礼券支付金额必须大于0.1元，小于0.1元请使用第三方支付"));
        assertEquals("0.05元", text("azplg_pay_pay_remain_price"));

        click("azplg_pay_rl_morepay");
        choose("微信支付");
        click("azplg_pay_btn_pay");
        assertEquals("您尚未安装微信，请安装后重试", ShadowToast.getTextOfLatestToast());
        assertNull(lastReceived("invoke pay"));

        // Once com.tencent.mm is installed, the order goes out as invoke pay 9 with prepay_id "WX"
        // plus the order id, and the same value is kept in PayControl.WX_PREPAY_ID.
        install("com.tencent.mm");
        click("azplg_pay_btn_pay");
        assertEquals("WX" + orderId, sent("invoke pay 9").getString("prepay_id"));
        assertEquals("WX" + orderId, PayControl.WX_PREPAY_ID);
        // Pausing and resuming the host is the return from WeChat. Afterwards WX_PREPAY_ID is
        // cleared, PayPage stays on top and subPayResult holds 2.
        host.pause().resume();
        idle();
        assertNull(PayControl.WX_PREPAY_ID);
        assertTrue(top() instanceof PayPage);
        assertEquals(2, (int) ReflectionHelpers.getField(top(), "subPayResult"));
    }

    /** With the pay password on, a coin part asks for it; empty and wrong ones are refused; "forgot" leads to the reset. */
    @Test
    public void payPasswordDialogGuardsTheCoinPart() {
        // With the pay password on for this user, a coin part on a 300-fen order opens the
        // password dialog before anything is paid.
        logIn("safe_user", "safe123456");
        openPayPage("PayPage", 300);
        click("azplg_pay_chk_cion");
        click("azplg_pay_btn_pay");
        // An empty field is refused at once with a toast. A wrong password is refused only after
        // an asynchronous check, hence waitForToast, and PayPage stays on top.
        clickInDialog("azplg_pay_pwd_dialog_btn_pwd_pay");
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
        ((TextView) dialogView("azplg_pay_pwd_dialog_ed_pwd")).setText("wrong999");
        clickInDialog("azplg_pay_pwd_dialog_btn_pwd_pay");
        waitForToast("支付密码错误");
        assertTrue(top() instanceof PayPage);

        click("azplg_pay_btn_pay");
        // The forgot link opens CheckTelPage titled for a pay password reset, and back returns to
        // the same PayPage.
        clickInDialog("azplg_pay_pwd_dialog_forget_paypwd");
        assertTrue(top() instanceof CheckTelPage);
        assertEquals("重置支付密码", top().getIntent().getStringExtra("TITLE"));
        host.get().onBackPressed();
        idle();
        assertTrue(top() instanceof PayPage);

        click("azplg_pay_btn_pay");
        ((TextView) dialogView("azplg_pay_pwd_dialog_ed_pwd")).setText("pay12345");
        // The right password lets the coin payment through to PaySuccessPage.
        clickInDialog("azplg_pay_pwd_dialog_btn_pwd_pay");
        waitForPage(PaySuccessPage.class);
    }

    /**
     * The card method with a coin part asks the pay password (validatepaypwd) before the card page;
     * the card pay (PAY_TYPE 1) goes to order/pay/consume and is refused (unpaid).
     */
    @Test
    public void cardPayAfterThePayPassword() {
        logIn("safe_user", "safe123456");
        // The coins cut 1000 fen to 7.0元, so the coin part is 3.0元, or 30 coins. With the card
        // chosen, the password is still asked before the card page opens.
        openPayPage("PayPage", 1000);
        click("azplg_pay_chk_cion");
        assertEquals("7.0元", text("azplg_pay_pay_remain_price"));
        choose("充值卡");
        click("azplg_pay_btn_pay");
        ((TextView) dialogView("azplg_pay_pwd_dialog_ed_pwd")).setText("wrong999");
        clickInDialog("azplg_pay_pwd_dialog_btn_pwd_pay");
        waitForToast("支付密码错误");
        assertTrue(top() instanceof PayPage);

        click("azplg_pay_btn_pay");
        ((TextView) dialogView("azplg_pay_pwd_dialog_ed_pwd")).setText("pay12345");
        clickInDialog("azplg_pay_pwd_dialog_btn_pwd_pay");
        waitForPage(PayCardPage.class);
        // PAY_TYPE 1 marks the card pay handed to PayCardPage.
        assertEquals(1, top().getIntent().getIntExtra("PAY_TYPE", 0));
        click("azplg_pay_rg_card_iv_arrow");
        // The card value picker is the latest popup window, and its first item is chosen by
        // position 0.
        ListView values = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        values.performItemClick(null, 0, 0);
        type("azplg_pay_rg_card_tv_sn", "1234567890");
        type("azplg_pay_rg_card_tv_pwd", "987654");
        click("azplg_pay_rg_card_btn_pay");
        // The card pay is refused with a service-unavailable toast. The card page stays on top
        // until back returns to PayPage.
        waitForToast("支付服务暂不可用");
        assertTrue(top() instanceof PayCardPage);
        host.get().onBackPressed();
        idle();
        assertTrue(top() instanceof PayPage);
    }

    /** Coins cover the order; the result says unpaid, then (marked paid by the test) paid; return sends callback 2. */
    @Test
    public void payResultPageShowsTheOrderStateAndReportsIt() throws Exception {
        logIn("demo_user", "demo123456");
        // 500 fen is exactly 50 coins of 10 fen, so paying with coins alone leaves 0元 and goes
        // straight to the result page.
        openPayPage("PayPage", 500);
        payWithCoinsOnly();
        assertEquals("未支付", text("azplg_paysuc_tv_success"));
        assertEquals(orderId, text("azplg_paysuc_tv_order"));
        assertEquals("demo_user", text("azplg_paysuc_tv_loginname"));
        assertEquals("60钻石", text("azplg_paysuc_tv_goodname"));
        // Returning from an unpaid result reports callbackSdk 2 with payStatus 0 and empties the
        // page stack.
        click("azplg_paysuc_btn_return");
        assertEquals(0, sent("callbackSdk 2").getInt("payStatus"));
        assertTrue(proxy().getPageStack().isEmpty());

        // Clearing what the host received keeps the first round's callbackSdk 2 from answering the
        // second round's check.
        AgencyActivity.RECEIVED.clear();
        openPayPage("PayPage", 500);
        // The order is marked paid before the coin payment, so the result page reads it as paid
        // and the callback carries payStatus 1 along with the game's order fields.
        server.markPaid(orderId);
        payWithCoinsOnly();
        assertEquals("支付成功", text("azplg_paysuc_tv_success"));
        click("azplg_paysuc_btn_return");
        JSONObject cb = sent("callbackSdk 2");
        assertEquals(orderId, cb.getString("orderId"));
        assertEquals("CP-1", cb.getString("cpOrderId"));
        assertEquals("role=7", cb.getString("cpCustomInfo"));
        assertEquals(1, cb.getInt("payStatus"));
    }

    /** Stand-alone pay takes a token first, then the same order, method rule, hand-off and cancel. */
    @Test
    public void standAlonePayHandsTheChannelToTheHostThenCancel() throws Exception {
        // There is no login here: the stand-alone page takes a token first, checked to be
        // non-empty through PayControl.getToKen.
        openPayPage("StandAlonePayPage", 600);
        assertFalse(PayControl.getToKen().isEmpty());
        assertEquals("60钻石", text("azplg_azuc_pay_tv_name"));
        assertEquals("6.00元", text("azplg_pay_tv_price"));

        // The same method rule holds: without a chosen method, the pay button only toasts.
        click("azplg_pay_btn_pay");
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        choose("支付宝");
        click("azplg_pay_btn_pay");
        assertEquals(orderId, sent("invoke pay 1").getString("orderId"));

        giveUp();
        JSONObject cb = sent("callbackSdk 6");
        assertEquals(orderId, cb.getString("orderId"));
        assertEquals("CP-1", cb.getString("cpOrderId"));
        assertEquals(-1, cb.getInt("payStatus"));
    }

    /** Back from the Alipay app (a new intent with data): unpaid says so; paid opens the result page, callback 2. */
    @Test
    public void standAloneReturnFromAlipayReportsTheOrder() throws Exception {
        openPayPage("StandAlonePayPage", 600);
        // The return from Alipay arrives as a VIEW intent whose out_trade_no carries the order id.
        // The same intent is delivered twice, before and after the order is marked paid.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://return?out_trade_no=" + orderId));
        host.newIntent(back);
        // Unpaid: a failure toast shows and StandAlonePayPage stays on top.
        waitForToast("支付失败");
        assertTrue(top() instanceof StandAlonePayPage);

        server.markPaid(orderId);
        host.newIntent(back);
        // Paid: the stand-alone result view uses its own single_-prefixed tags, and its return
        // button sends callbackSdk 2 with payStatus 1.
        waitForView("single_azplg_paysuc_btn_return");
        assertEquals("支付成功", text("single_azplg_paysuc_tv_success"));
        assertEquals("60钻石", text("single_azplg_paysuc_tv_goodname"));
        click("single_azplg_paysuc_btn_return");
        JSONObject cb = sent("callbackSdk 2");
        assertEquals(orderId, cb.getString("orderId"));
        assertEquals("CP-1", cb.getString("cpOrderId"));
        assertEquals(1, cb.getInt("payStatus"));
    }

    /**
     * The pay page's settings icon opens the password-free agreement page (state from agreement/query);
     * signing needs the Alipay app and goes there; once signed (in Alipay; marked by the test) it can be ended.
     */
    @Test
    public void passwordFreeAgreementSignAndTerminate() {
        logIn("demo_user", "demo123456");
        openPayPage("PayPage", 600);
        // The action bar's function icon on the pay page opens MmChangePage, whose switch starts
        // off.
        click("azplg_azuc_actionbar_ad_iv_function");
        assertTrue(top() instanceof MmChangePage);
        waitForView("azplg_mm_change_mm_change");
        assertEquals(R.drawable.ic_paypsw_off, switchIcon());

        click("azplg_mm_change_mm_change");
        assertEquals("未检测到支付宝app，请安装后开启", ShadowToast.getTextOfLatestToast());
        install(PayControl.Ali_PAGENAME);
        click("azplg_mm_change_mm_change");
        waitUntil("Alipay opened", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // Peeking leaves the intent queued, so getNextStartedActivity below still returns
                // it for the scheme check.
                Intent next = shadowOf(host.get()).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        assertTrue(shadowOf(host.get()).getNextStartedActivity().getDataString().startsWith("alipays://"));

        // Once demo_user is marked signed, a pause and resume brings the switch to on. Pressing it
        // then ends the agreement and turns the switch off.
        server.markSigned("demo_user");
        host.pause().resume();
        waitUntil("switch on", () -> switchIcon() == R.drawable.ic_paypsw_on);
        click("azplg_mm_change_mm_change");
        waitForToast("已关闭免密支付");
        assertEquals(R.drawable.ic_paypsw_off, switchIcon());

        // Closing the agreement page returns to the PayPage it came from.
        click("azplg_azuc_actionbar_ad_iv_close");
        assertTrue(top() instanceof PayPage);
    }

    /**
     * Returns the resource id the switch's drawable was created from, or 0 when the view is not on
     * the top page. A missing switch therefore fails the on/off comparisons instead of throwing.
     */
    private int switchIcon() {
        View v = top().getRootView().findViewWithTag("azplg_mm_change_mm_change");
        return v == null ? 0 : shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * Use this only for orders the coins fully cover: the remainder must read 0元 before paying,
     * and the result page's return button appearing marks its arrival.
     */
    private void payWithCoinsOnly() {
        click("azplg_pay_chk_cion");
        assertEquals("0元", text("azplg_pay_pay_remain_price"));
        click("azplg_pay_btn_pay");
        waitForView("azplg_paysuc_btn_return");
    }
}
