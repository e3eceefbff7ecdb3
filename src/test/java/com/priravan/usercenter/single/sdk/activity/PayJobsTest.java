package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.usercenter.single.sdk.CleanProgramTest;
import com.priravan.usercenter.single.sdk.control.PayControl;
import com.priravan.usercenter.single.sdk.item.PaymentItem;
import com.priravan.usercenter.single.sdk.javaprotocol.PayJsonProtocol;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** J23 pay a game order, J24 the pay result page. */
public class PayJobsTest extends CleanProgramTest {

    @Before
    public void resetPayState() {
        PayControl.setToKen("");
        PayControl.WX_PREPAY_ID = "";
        PayJsonProtocol.cSourceType = 0;
    }

    /** J23: the order from order/enter/consume, a method chosen, the channel handed to the host; the user gives up: callback 6. */
    @Test
    public void payGameOrderHandsTheChannelToTheHostThenCancel() throws Exception {
        logIn("demo_user", "demo123456");
        openPayPage(600);
        assertEquals("60钻石", text("azplg_azuc_pay_tv_name"));
        assertEquals("6.00元", text("azplg_pay_tv_price"));
        assertEquals("可用50安智币", text("azplg_pay_tv_azb_num"));
        assertEquals("6.0元", text("azplg_pay_pay_remain_price"));

        method("支付宝").performClick();
        click("azplg_pay_btn_pay");
        waitForHost("invoke pay 1 ");
        JSONObject msg = new JSONObject(lastReceived("invoke pay 1 ").substring("invoke pay 1 ".length()));
        assertEquals(orderId(), msg.getString("orderId"));
        assertEquals(600, msg.getInt("amount"));
        assertTrue(top() instanceof PayPage);

        host.get().onBackPressed();
        idle();
        dialogButton("azplg_logout_dlog_btn_sure").performClick();
        idle();
        JSONObject cb = callback(6);
        assertEquals(orderId(), cb.getString("orderId"));
        assertEquals("CP-1", cb.getString("cpOrderId"));
        assertEquals("role=7", cb.getString("cpCustomInfo"));
        assertEquals(-1, cb.getInt("payStatus"));
    }

    /** J24: coins cover the order; order/query says unpaid, then (marked paid by the test) paid; return sends callback 2. */
    @Test
    public void payResultPageShowsTheOrderStateAndReportsIt() throws Exception {
        logIn("demo_user", "demo123456");
        openPayPage(500);
        payWithCoinsOnly();
        waitForView("azplg_paysuc_btn_return");
        assertEquals("未支付", text("azplg_paysuc_tv_success"));
        assertEquals(orderId(), text("azplg_paysuc_tv_order"));
        assertEquals("demo_user", text("azplg_paysuc_tv_loginname"));
        click("azplg_paysuc_btn_return");
        assertEquals(0, callback(2).getInt("payStatus"));
        assertTrue(proxy().getPageStack().isEmpty());

        com.priravan.sdk.middle.single.manage.AgencyActivity.RECEIVED.clear();
        openPayPage(500);
        server.markPaid(orderId());
        payWithCoinsOnly();
        waitForView("azplg_paysuc_btn_return");
        assertEquals("支付成功", text("azplg_paysuc_tv_success"));
        click("azplg_paysuc_btn_return");
        JSONObject cb = callback(2);
        assertEquals(orderId(), cb.getString("orderId"));
        assertEquals("CP-1", cb.getString("cpOrderId"));
        assertEquals("role=7", cb.getString("cpCustomInfo"));
        assertEquals(1, cb.getInt("payStatus"));
    }

    /** J23 amount rules: the coin part is capped by the order and by the balance (×10 fen), refused on pay; no leading 0. */
    @Test
    public void coinPartIsCappedByOrderAndBalance() {
        logIn("demo_user", "demo123456");
        openPayPage(1000);
        click("azplg_pay_chk_cion");
        assertEquals("50", text("azplg_pay_ed_coin_num"));
        assertEquals("5.0元", text("azplg_pay_tv_coin_offset"));
        assertEquals("5.0元", text("azplg_pay_pay_remain_price"));

        ShadowToast.reset();
        typeFocused("azplg_pay_ed_coin_num", "101");
        assertTrue(ShadowToast.showedToast("安智币金额大于订单金额，请重新输入"));
        typeFocused("azplg_pay_ed_coin_num", "60");
        assertEquals("您本次最多可使用50安智币", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        method("支付宝").performClick();
        click("azplg_pay_btn_pay");
        assertEquals("您本次最多可使用50安智币", ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastReceived("invoke pay"));

        typeFocused("azplg_pay_ed_coin_num", "05");
        assertEquals("", text("azplg_pay_ed_coin_num"));
        assertEquals("10.0元", text("azplg_pay_pay_remain_price"));
    }

    /** J23 method rules: a method is needed while money is left; WeChat must be installed; odd fen forbid card and coins. */
    @Test
    public void payMethodRules() throws Exception {
        logIn("demo_user", "demo123456");
        openPayPage(405);
        click("azplg_pay_btn_pay");
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(method("充值卡").isClickable());
        click("azplg_pay_chk_cion");
        assertTrue(ShadowToast.showedToast("安智币与礼券支付金额必须大于0.1元，小于0.1元请使用第三方支付"));
        assertEquals("0.05元", text("azplg_pay_pay_remain_price"));

        click("azplg_pay_rl_morepay");
        method("微信支付").performClick();
        click("azplg_pay_btn_pay");
        assertEquals("您尚未安装微信，请安装后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastReceived("invoke pay"));

        // With WeChat there, the order goes to the outside WeChat library (channel 9), which reports it unpaid.
        install("com.tencent.mm");
        click("azplg_pay_btn_pay");
        waitForHost("invoke pay 9 ");
        assertEquals("WX" + orderId(), new JSONObject(lastReceived("invoke pay 9 ").substring(13)).getString("prepay_id"));
        assertEquals("WX" + orderId(), PayControl.WX_PREPAY_ID);
        host.pause().resume();
        idle();
        assertEquals(null, PayControl.WX_PREPAY_ID);
        assertTrue(top() instanceof PayPage);
        assertEquals(2, (int) ReflectionHelpers.getField(top(), "subPayResult"));
    }

    // ---------------------------------------------------------------- helpers

    private void typeFocused(String tag, String text) {
        View v = view(tag);
        v.requestFocus();
        // Robolectric's activity keeps its own "current focus"; the page reads it to route typing.
        org.robolectric.Shadows.shadowOf(host.get()).setCurrentFocus(v);
        type(tag, text);
        idle();
    }

    private void install(String pkg) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        org.robolectric.Shadows.shadowOf(host.get().getPackageManager()).installPackage(info);
    }

    private void payWithCoinsOnly() {
        click("azplg_pay_chk_cion");
        assertEquals("0元", text("azplg_pay_pay_remain_price"));
        click("azplg_pay_btn_pay");
        waitForPage(PaySuccessPage.class);
    }

    private String orderId;

    private String orderId() {
        return orderId;
    }

    private static Intent payIntent(String page, int fen) {
        Intent i = page(page);
        i.putExtra("PAY_DATA", "{\"cpOrderId\":\"CP-1\",\"cpCustomInfo\":\"role=7\",\"productName\":\"60钻石\",\"orderAmount\":" + fen + "}");
        i.putExtra("PAY_KEY", "sign");
        return i;
    }

    private void openPayPage(int fen) {
        start(payIntent("PayPage", fen));
        waitForView("azplg_pay_btn_pay");
        PaymentItem item = ReflectionHelpers.getField(top(), "payItem");
        orderId = item.getOrderId();
    }

    /** The row of a pay method, by its shown name. */
    private View method(String name) {
        for (String tag : new String[]{"azplg_azuc_pay_pay_type_1", "azplg_azuc_pay_pay_type_2"}) {
            ViewGroup group = view(tag);
            for (int i = 0; i < group.getChildCount(); i++) {
                View row = group.getChildAt(i);
                TextView label = row.findViewWithTag("azplg_paytype_tv_paytype");
                if (label != null && name.equals(label.getText().toString())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no pay method " + name);
    }

    private JSONObject callback(int code) throws Exception {
        String prefix = "callbackSdk " + code + " ";
        waitForHost(prefix);
        return new JSONObject(lastReceived(prefix).substring(prefix.length()));
    }

    private View dialogButton(String tag) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog showing", d != null && d.isShowing());
        View v = d.getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull("no " + tag + " in the dialog", v);
        return v;
    }

    private void logIn(String name, String pwd) {
        start(new Intent());
        if (!(top() instanceof LoginPage)) {
            waitForPage(RegisterPage.class);
            click("azplg_azuc_register_window_iv_register_back");
        }
        waitForPage(LoginPage.class);
        type("azplg_azuc_login_ed_name", name);
        type("azplg_azuc_login_ed_pwd", pwd);
        click("azplg_azuc_login_btn_login");
        waitUntil("logged in", new Callable<Boolean>() {
            public Boolean call() {
                return proxy().getLoginState() && lastReceived("callbackSdk 0") != null;
            }
        });
        com.priravan.sdk.middle.single.manage.AgencyActivity.RECEIVED.clear();
    }

    private String text(String tag) {
        return ((TextView) view(tag)).getText().toString();
    }

    private void waitForView(final String tag) {
        waitUntil("view " + tag, new Callable<Boolean>() {
            public Boolean call() {
                return top() != null && top().getRootView() != null
                        && top().getRootView().findViewWithTag(tag) != null;
            }
        });
    }
}
