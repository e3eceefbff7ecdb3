/*
 * Drives the coupon pages through the host activity against the stub server, checking visible text
 * and view state rather than internal objects. The first test walks the wallet's coupon list: a
 * locked coupon's countdown, unlocking it through a dialog, the detail page and the web
 * explanation page. The second opens the pay page at two order amounts, checks how the list splits
 * and limits picks, then pays and scans every request the server recorded. The two private helpers
 * read views inside list rows by tag.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.priravan.usercenter.single.sdk.adapter.CertificateAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Coupons (gift certificates): the list, unlocking, detail and explanation pages, picking one for a payment. */
public class CouponJobsTest extends PayTestBase {

    /** Wallet → my coupons; the locked one shows its countdown and is unlocked; detail page; explanation page. */
    @Test
    public void myCouponsUnlockDetailAndExplanation() {
        logIn("demo_user", "demo123456");
        start(page("AnzhiWalletPage"));
        click("azplg_wallet_ll_mycertificate");
        assertTrue(top() instanceof CertificateListPage);
        // The list is captured once and reused. Rows are read by child index, so the checks rely
        // on all three rows being laid out as children.
        final ListView list = list(CertificateAdapter.class, 3);
        assertEquals("可用(3)", text("azplg_viewpager_indecator_layout_tv_left_tab"));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, item(list, 0, "azplg_certificateitem_rl_lock").getVisibility());
        assertEquals(View.VISIBLE, item(list, 1, "azplg_certificateitem_rl_lock").getVisibility());
        // The countdown text is filled in later, so the check polls until row 1 shows the
        // auto-unlock prefix instead of asserting at once.
        waitUntil("countdown", () -> itemText(list, 1, "azplg_certificateitem_tv_count_down").startsWith("距自动解锁"));

        // Tapping the open-lock view raises a dialog. The idle() call lets the dialog appear
        // before its continue button is clicked.
        item(list, 1, "azplg_certificateitem_tv_open_lock").performClick();
        idle();
        clickInDialog("azplg_unlock_certificate_layout_btn_unlock_continue");
        // The unlock finishes after a server round-trip, so the test polls until row 1's lock
        // overlay is gone.
        waitUntil("unlocked", () -> item(list, 1, "azplg_certificateitem_rl_lock").getVisibility() == View.GONE);

        // Row 0 is the coupon that was never locked. Its detail page shows the title, value,
        // threshold and scope the server gave for it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(top() instanceof CertificatePage);
        assertEquals("5元礼券", text("azplg_azuc_actionbar_ad_tv_title"));
        assertEquals("5.0元", text("azplg_certificate_details_tv_value"));
        assertEquals("满10元可用", text("azplg_certificate_details_tv_explain"));
        assertEquals("适用范围：全部游戏可用", text("azplg_certificate_details_tv_rang"));
        host.get().onBackPressed();
        idle();
        assertTrue(top() instanceof CertificateListPage);

        // The action-bar function button opens the explanation in a web view. The test waits for
        // the WebView before comparing its last loaded URL with the server's base URL.
        click("azplg_azuc_actionbar_ad_tv_function");
        assertTrue(top() instanceof WebCertificateDetailPage);
        assertEquals(server.baseUrl() + "web/coupon",
                shadowOf(waitForWebView()).getLastLoadedUrl());
    }

    /**
     * Pay mode: coupons are split by the order's amount (usable / not usable); a locked one cannot be
     * picked, nor more once the picked ones cover the order; the pick comes back to the pay page.
     */
    @Test
    public void pickCouponsForAPaymentWithinTheirLimits() {
        logIn("demo_user", "demo123456");
        // At an amount of 600, the usable list holds two coupons and the unusable tab counts one.
        // The tab label is updated later than the list, hence the poll.
        openPayPage("PayPage", 600);
        click("azplg_azuc_pay_ll_cer");
        assertTrue(top() instanceof CertificateListPage);
        assertEquals(2, list(CertificateAdapter.class, 1).getAdapter().getCount());
        waitUntil("right tab", () -> "不可用(1)".equals(text("azplg_viewpager_indecator_layout_tv_right_tab")));

        // At 1000, all three coupons are usable, and the pay page first shows how many are
        // available.
        openPayPage("PayPage", 1000);
        assertTrue(text("azplg_pay_tv_ticketmun").startsWith("3张"));
        click("azplg_azuc_pay_ll_cer");
        assertEquals("使用优惠券", text("azplg_azuc_actionbar_ad_tv_title"));
        ListView list = list(CertificateAdapter.class, 1);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the locked coupon. Picking it only raises a toast and leaves the confirm button
        // disabled.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("请先解锁该礼券，再进行选择", ShadowToast.getTextOfLatestToast());
        assertTrue(!view("azplg_certificatelist_cer_sure").isEnabled());
        // Row 2 can be picked and enables confirm. After it, row 0 is refused because the picked
        // value already exceeds the order amount.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(view("azplg_certificatelist_cer_sure").isEnabled());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("抵用金额已经大于订单金额", ShadowToast.getTextOfLatestToast());

        // Confirming returns the pick to the pay page: 10.0 deducted and 0 remaining, so paying
        // leads straight to the success page.
        click("azplg_certificatelist_cer_sure");
        assertTrue(top() instanceof PayPage);
        assertEquals("已抵用 10.0元", text("azplg_pay_tv_ticketmun"));
        assertEquals("0元", text("azplg_pay_pay_remain_price"));
        click("azplg_pay_btn_pay");
        waitForPage(PaySuccessPage.class);
        // coming back from the coupon list reported nothing about the order
        for (String r : server.requests()) {
            // The pattern has backslash-escaped quotes, so it matches a JSON result field nested
            // as a string inside the request body. The request itself is the failure message.
            assertTrue(r, !r.contains("report/sdk/result") || !r.contains("\\\"result\\\":2"));
        }
    }

    /**
     * Looks up a tagged view inside the i-th laid-out row. It yields null when the row lacks that
     * tag; getChildAt gives null for a row that is not laid out.
     */
    private static View item(ListView list, int i, String tag) {
        return list.getChildAt(i).findViewWithTag(tag);
    }

    /**
     * The tagged view must be a TextView, or the cast throws.
     */
    private static String itemText(ListView list, int i, String tag) {
        return ((android.widget.TextView) item(list, i, tag)).getText().toString();
    }
}
