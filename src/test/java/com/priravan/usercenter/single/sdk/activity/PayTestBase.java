package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.sdk.middle.single.manage.AgencyActivity;
import com.priravan.usercenter.single.sdk.ProgramTest;
import com.priravan.usercenter.single.sdk.adapter.PluginBaseAdapter;
import com.priravan.usercenter.single.sdk.control.PayControl;
import com.priravan.usercenter.single.sdk.item.CertificateInfo;
import com.priravan.usercenter.single.sdk.item.PaymentItem;
import com.priravan.usercenter.single.sdk.javaprotocol.PayJsonProtocol;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Helpers of the payment, wallet and coupon job tests. */
public abstract class PayTestBase extends ProgramTest {

    /** The user-centre order id of the pay page last opened. */
    protected String orderId;

    @Before
    public void resetPayState() {
        PayControl.setToKen("");
        PayControl.WX_PREPAY_ID = "";
        PayControl.mmpaied = false;
        PayJsonProtocol.cSourceType = 0;
    }

    /** Logs in on the program's own LoginPage as a user does (first start: no stored account). */
    protected void logIn(String name, String pwd) {
        openLoginPage();
        type("azplg_azuc_login_ed_name", name);
        type("azplg_azuc_login_ed_pwd", pwd);
        click("azplg_azuc_login_btn_login");
        waitUntil("logged in", new Callable<Boolean>() {
            public Boolean call() {
                return proxy().getLoginState() && lastReceived("callbackSdk 0") != null;
            }
        });
        AgencyActivity.RECEIVED.clear();
    }

    /** What the game hands to the pay pages: its order (JSON, amount in fen) and its sign. */
    protected static Intent payIntent(String page, int fen) {
        Intent i = page(page);
        i.putExtra("PAY_DATA", "{\"cpOrderId\":\"CP-1\",\"cpCustomInfo\":\"role=7\",\"productName\":\"60钻石\","
                + "\"orderAmount\":" + fen + "}");
        i.putExtra("PAY_KEY", "sign");
        return i;
    }

    /** The host opens PayPage or StandAlonePayPage; waits for the loaded order. */
    protected void openPayPage(String page, int fen) {
        start(payIntent(page, fen));
        waitForView("azplg_pay_btn_pay");
        orderId = ((PaymentItem) ReflectionHelpers.getField(top(), "payItem")).getOrderId();
    }

    /** The row of a pay method (pay and recharge pages), by its shown name. */
    protected View method(String name) {
        for (String tag : new String[]{"azplg_azuc_pay_pay_type_1", "azplg_azuc_pay_pay_type_2",
                "azplg_recharge_layout_pay_type_1", "azplg_recharge_layout_pay_type_2"}) {
            ViewGroup group = top().getRootView().findViewWithTag(tag);
            for (int i = 0; group != null && i < group.getChildCount(); i++) {
                TextView label = group.getChildAt(i).findViewWithTag("azplg_paytype_tv_paytype");
                if (label != null && name.equals(label.getText().toString())) {
                    return group.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no pay method " + name);
    }

    protected void choose(String methodName) {
        method(methodName).performClick();
        idle();
    }

    /** The JSON the plug-in last sent to the host with the given prefix ("callbackSdk 6", "invoke pay 1"). */
    protected JSONObject sent(String prefix) throws Exception {
        waitForHost(prefix + " ");
        return new JSONObject(lastReceived(prefix + " ").substring(prefix.length() + 1));
    }

    protected View dialogView(String tag) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog showing", d != null && d.isShowing());
        View v = d.getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull("no " + tag + " in the dialog", v);
        return v;
    }

    protected void clickInDialog(String tag) {
        dialogView(tag).performClick();
        idle();
    }

    /** The user gives up the payment: back, then "sure" in the page's own dialog. */
    protected void giveUp() {
        host.get().onBackPressed();
        idle();
        clickInDialog("azplg_logout_dlog_btn_sure");
    }

    /** Types as a user does: the field gets focus first (the pages route typing by the focused view). */
    protected void typeFocused(String tag, String text) {
        View v = view(tag);
        v.requestFocus();
        // Robolectric's activity keeps its own "current focus", which the pages read.
        shadowOf(host.get()).setCurrentFocus(v);
        type(tag, text);
        idle();
    }

    protected void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        shadowOf(host.get().getPackageManager()).installPackage(info);
    }

    /** The first list on the current page whose adapter is of the given class (waits for it). */
    protected ListView list(Class<?> adapter) {
        return list(adapter, -1);
    }

    /**
     * The list on the current page whose adapter is of the given class and, when source is not -1, whose
     * first item is a coupon of that search type (the two coupon tabs share one adapter class).
     */
    protected ListView list(final Class<?> adapter, final int source) {
        final ListView[] found = new ListView[1];
        waitUntil("list of " + adapter.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                found[0] = find(top().getRootView(), adapter, source);
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static ListView find(View v, Class<?> adapter, int source) {
        if (v instanceof ListView && adapter.isInstance(((ListView) v).getAdapter())) {
            ListView l = (ListView) v;
            java.util.List<?> items = ((PluginBaseAdapter<?>) l.getAdapter()).getInfos();
            if (source == -1 || !items.isEmpty() && ((CertificateInfo) items.get(0)).getSource() == source) {
                return l;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i), adapter, source);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The text of a tagged view in row i of a list, as the adapter draws it. */
    protected static String rowText(ListView list, int i, String tag) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewWithTag(tag)).getText().toString();
    }
}
