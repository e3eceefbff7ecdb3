/*
 * Tests of the wallet's recharge paths and its records page, each driven through the UI from a
 * logged-in session that the host opens on the wallet page. The shared openRecharge step checks
 * the starting balance and leaves the recharge form on screen. The pay button either produces an
 * "invoke pay" message to the host, read through sent, or a toast from a rule check. Payments are
 * then marked paid on the server so the records page has rows. The amounts sent to the host are in
 * fen, 100 times the yuan shown.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.priravan.sdk.middle.single.manage.AgencyActivity;
import com.priravan.usercenter.single.sdk.adapter.ConsumptionRecordAdapter;
import com.priravan.usercenter.single.sdk.adapter.RechargeRecordAdapter;
import com.priravan.usercenter.single.sdk.javaprotocol.PayJsonProtocol;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recharge coins, prepaid card, wallet and records. */
public class WalletJobsTest extends PayTestBase {

    /** Wallet → recharge, a fixed tile and a method; order/pay/recharge hands the channel to the host. */
    @Test
    public void rechargeFromTheWallet() throws Exception {
        logIn("demo_user", "demo123456");
        openRecharge();
        // The 50 tile is expected to produce amount 5000 below, 50 yuan × 100 fen.
        click("azplg_recharge_layout_iv_50");
        choose("支付宝");
        click("azplg_recharge_layout_btn_pay");
        JSONObject msg = sent("invoke pay 1");
        assertEquals(5000, msg.getInt("amount"));
        assertTrue(msg.getString("orderId").startsWith("UC"));
        // The static cSourceType is left at 2 by this pay path; the assertion pins that value.
        assertEquals(2, PayJsonProtocol.cSourceType);
        assertTrue(top() instanceof PayRechargePage);
    }

    /** Rules: method required, amount required, no leading 0; a typed amount is sent in fen. */
    @Test
    public void rechargeAmountAndMethodRules() throws Exception {
        logIn("demo_user", "demo123456");
        openRecharge();
        // The checks run in order: the method first, then an empty amount, then the format of a
        // typed amount.
        click("azplg_recharge_layout_btn_pay");
        assertEquals("请选择充值方式", ShadowToast.getTextOfLatestToast());
        choose("网银支付");
        click("azplg_recharge_layout_btn_pay");
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // "05" is refused while it is typed, before any click, because of its leading zero.
        typeFocused("azplg_recharge_layout_ed_intput", "05");
        assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Clicking pay with the refused amount still in the field shows the same toast and sends
        // nothing to the host.
        click("azplg_recharge_layout_btn_pay");
        assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
        assertNull(lastReceived("invoke pay"));

        // "30" becomes 3000 fen; it is the second pay message because the earlier clicks sent
        // none.
        typeFocused("azplg_recharge_layout_ed_intput", "30");
        click("azplg_recharge_layout_btn_pay");
        assertEquals(3000, sent("invoke pay 2").getInt("amount"));
    }

    /** Recharge by prepaid card: face value, number and password required in turn; the card is refused (unpaid). */
    @Test
    public void prepaidCardRecharge() {
        logIn("demo_user", "demo123456");
        openRecharge();
        // Picking the card method turns the pay button into a jump to the card page instead of
        // sending an order.
        choose("充值卡");
        click("azplg_recharge_layout_btn_pay");
        assertTrue(top() instanceof PayCardPage);

        click("azplg_pay_rg_card_btn_pay");
        assertEquals("请选择充值卡面额", ShadowToast.getTextOfLatestToast());
        click("azplg_pay_rg_card_iv_arrow");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView values = (ListView) popup.getContentView();
        // Position 3 is the fourth face value in the popup list, shown below as "50元".
        values.performItemClick(null, 3, 3);
        idle();
        assertEquals("50元", text("azplg_pay_rg_card_tv_value"));
        click("azplg_pay_rg_card_btn_pay");
        assertEquals("请输入充值卡卡号", ShadowToast.getTextOfLatestToast());
        type("azplg_pay_rg_card_tv_sn", "1234567890");
        click("azplg_pay_rg_card_btn_pay");
        assertEquals("请输入充值卡密码", ShadowToast.getTextOfLatestToast());
        // The card page shows the missing-field message in its error line as well as in a toast.
        assertEquals("请输入充值卡密码", text("azplg_pay_rg_card_tv_error"));
        type("azplg_pay_rg_card_tv_pwd", "987654");
        click("azplg_pay_rg_card_btn_pay");
        // The server refuses the card, so the error reaches both the toast and the error line and
        // the card page stays on top.
        waitForToast("支付服务暂不可用");
        waitForText("azplg_pay_rg_card_tv_error", "支付服务暂不可用");
        assertTrue(top() instanceof PayCardPage);
    }

    /** The records page lists paid consumption and recharge orders in two tabs, 20 a page, more on scrolling. */
    @Test
    public void walletRecordsInTwoPagedTabs() throws Exception {
        logIn("demo_user", "demo123456");
        // One 600-fen purchase gives the single consumption row, shown as 6.00 yuan and 60
        // diamonds.
        openPayPage("PayPage", 600);
        choose("支付宝");
        click("azplg_pay_btn_pay");
        server.markPaid(sent("invoke pay 1").getString("orderId"));
        openRecharge();
        click("azplg_recharge_layout_iv_20");
        choose("支付宝");
        // Twenty-one paid recharges are one more than a 20-row page, so the recharge tab needs a
        // second page.
        for (int n = 1; n <= 21; n++) {
            // Clearing RECEIVED before each click lets every order be read back as "invoke pay 1".
            AgencyActivity.RECEIVED.clear();
            click("azplg_recharge_layout_btn_pay");
            server.markPaid(sent("invoke pay 1").getString("orderId"));
            // The host is paused and resumed after each payment before the next click.
            host.pause().resume();
        }

        host.get().onBackPressed();
        idle();
        assertTrue(top() instanceof AnzhiWalletPage);
        click("azplg_wallet_ll_record");
        assertTrue(top() instanceof RechargeRecordPage);
        ListView consumed = list(ConsumptionRecordAdapter.class);
        assertEquals(1, consumed.getAdapter().getCount());
        assertEquals("60钻石", rowText(consumed, 0, "azplg_cousume_record_item_record_name"));
        assertEquals("6.00元", rowText(consumed, 0, "azplg_cousume_record_item_record_num"));

        ListView recharged = list(RechargeRecordAdapter.class);
        final RechargeRecordAdapter records = (RechargeRecordAdapter) recharged.getAdapter();
        assertEquals(20, records.getItemCount());
        // getCount is one above getItemCount while more rows remain, so position 20 is the extra
        // row past the 20 loaded records.
        assertEquals(21, records.getCount());
        assertEquals("充值20.00元", rowText(recharged, 0, "azplg_pay_record_item_record_name"));
        assertEquals("200", rowText(recharged, 0, "azplg_pay_record_item_record_num"));
        // Asking for the view at position 20, the extra row, starts the fetch of the second page,
        // and the wait then sees 21 records.
        records.getView(20, null, recharged);
        waitUntil("second page", () -> records.getItemCount() == 21);
        assertEquals(21, records.getCount());
    }

    /** The host opens the wallet page (no entry of the user-centre grid leads to it); its recharge item. */
    private void openRecharge() {
        start(page("AnzhiWalletPage"));
        // The wallet starts with a balance of 50 before any recharge in these tests.
        assertEquals("50", text("azplg_wallet_tv_yue"));
        click("azplg_wallet_ll_recharge");
        waitForView("azplg_recharge_layout_btn_pay");
    }
}
