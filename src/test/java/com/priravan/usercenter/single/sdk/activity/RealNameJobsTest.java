/*
 * Drives the real-name page opened by the IDENTITY_VERIFICATION_PAGE token through three cases:
 * registration by a logged-in user, a game request, and leaving the page with or without a forced
 * check. Each case starts the page, waits for ReadNameWebPage and its WebView, then acts the way
 * the page's script would by calling the "Android" bridge through js(). After each action the test
 * checks what reached the host (the last "callbackSdk 8"), the page stack and the stored user
 * flags. Before each new start, AgencyActivity.RECEIVED is cleared so that lastReceived only sees
 * that run's callback.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.priravan.sdk.middle.single.manage.AgencyActivity;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.util.Des3Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The real-name page the host opens with IDENTITY_VERIFICATION_PAGE (after a login): its
 * address, its JS interface, and what leaving it tells the host.
 */
public class RealNameJobsTest extends SecurityJobsTestBase {

    /**
     * The strings are compared whole, so key order, spacing and both flags in the callback must
     * match exactly: state 1 with both flags true after a registration.
     */
    private static final String RESULT_OK = "callbackSdk 8 {\"state\":1,\"isRealName\":true,\"isAdult\":true}";
    /**
     * Sent when the user leaves without registering: state 3 with both flags false.
     */
    private static final String RESULT_LEFT = "callbackSdk 8 {\"state\":3,\"isRealName\":false,\"isAdult\":false}";

    /** The page's script reads the request and reports the registration; the host gets callback 8 and the flags are stored. */
    @Test
    public void registerRealName() throws Exception {
        // Logs in first, so the page has a session to read and user() reflects the flags stored
        // later.
        logIn("demo_user", "demo123456");
        start(token("IDENTITY_VERIFICATION_PAGE"));
        waitForPage(ReadNameWebPage.class);
        WebView web = waitForWebView();
        // The expected address is the fake server's base URL plus the interface name and the app
        // key query, compared as a whole string.
        assertEquals(server.baseUrl() + "user/interfaceName=openRealNameAuth?appKey=uc_demo_key&appKey=uc_demo_key",
                ((ReadNameWebPage) top()).getURL());
        // A null argument makes js() call the no-argument getRealNameReq; the JSON string it
        // returns names the app key under "appkey".
        assertEquals("uc_demo_key", new JSONObject((String) js(web, "getRealNameReq", null)).getString("appkey"));

        // Passes the payload exactly as the test's script would, key spelling included; idle() is
        // needed because the bridge's posted work only runs then.
        js(web, "closePage", "{\"isAdulth\":true}");
        idle();
        assertEquals(RESULT_OK, lastReceived("callbackSdk 8"));
        assertTrue(proxy().getPageStack().isEmpty());
        assertTrue(user().isRealNameAuth());
        assertTrue(DataControl.getInstance(host.get()).getSharedPreference().getBoolean("KEY_IS_ADULT", false));
    }

    /** For a game (SOURCE 2): the request the page's script reads holds the user's session and the game's token. */
    @Test
    public void gameRequestCarriesTheSessionAndTheToken() throws Exception {
        logIn("demo_user", "demo123456");
        Intent cp = token("IDENTITY_VERIFICATION_PAGE");
        // SOURCE_CP marks the request as a game's, and VALIDATETOKEN supplies the token that must
        // come back inside it.
        cp.putExtra(ReadNameWebPage.SOURCE, ReadNameWebPage.SOURCE_CP);
        cp.putExtra(ReadNameWebPage.VALIDATETOKEN, "cp-token-42");
        start(cp);
        waitForPage(ReadNameWebPage.class);
        JSONObject req = new JSONObject((String) js(waitForWebView(), "getRealNameReq", null));
        // The request is nested: the outer JSON's "data" is itself JSON, whose own "data" field is
        // Des3-encrypted with AgencyActivity.APP_SECRET and decrypts to JSON holding cSid and
        // params.validateToken.
        JSONObject envelope = new JSONObject(req.getString("data"));
        JSONObject data = new JSONObject(Des3Util.decrypt(envelope.getString("data"), AgencyActivity.APP_SECRET));
        assertEquals(user().getSid(), data.getString("cSid"));
        assertEquals("cp-token-42", data.getJSONObject("params").getString("validateToken"));
    }

    /** Rules: leaving by back or close sends (3, false, false); a forced check refuses back and offers no close; the CP form. */
    @Test
    public void leavingAndForcedCheck() throws Exception {
        // No login here; leaving the page is checked without one.
        start(token("IDENTITY_VERIFICATION_PAGE"));
        waitForPage(ReadNameWebPage.class);
        // Back on an unforced page closes it, sends RESULT_LEFT and empties the page stack.
        host.get().onBackPressed();
        idle();
        assertEquals(RESULT_LEFT, lastReceived("callbackSdk 8"));
        assertTrue(proxy().getPageStack().isEmpty());

        com.priravan.sdk.middle.single.manage.AgencyActivity.RECEIVED.clear();
        start(token("IDENTITY_VERIFICATION_PAGE"));
        waitForPage(ReadNameWebPage.class);
        // The close icon ends the same way as back.
        click("azplg_azuc_actionbar_ad_iv_close");
        assertEquals(RESULT_LEFT, lastReceived("callbackSdk 8"));
        assertTrue(proxy().getPageStack().isEmpty());

        com.priravan.sdk.middle.single.manage.AgencyActivity.RECEIVED.clear();
        Intent forced = token("IDENTITY_VERIFICATION_PAGE");
        // IS_FORCE together with SOURCE_CP switches the address to openRealNameAuthCp, hides close
        // (GONE) and blanks back (INVISIBLE).
        forced.putExtra(ReadNameWebPage.IS_FORCE, true);
        forced.putExtra(ReadNameWebPage.SOURCE, ReadNameWebPage.SOURCE_CP);
        start(forced);
        waitForPage(ReadNameWebPage.class);
        assertTrue(((ReadNameWebPage) top()).getURL().contains("interfaceName=openRealNameAuthCp?appKey=uc_demo_key"));
        assertEquals(View.GONE, view("azplg_azuc_actionbar_ad_iv_close").getVisibility());
        assertEquals(View.INVISIBLE, view("azplg_azuc_actionbar_ad_iv_back").getVisibility());
        // Back is still refused: a toast asks for the ID details, the page stays on top and no
        // callback 8 is sent.
        host.get().onBackPressed();
        idle();
        assertEquals("请输入身份证信息", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof ReadNameWebPage);
        assertNull(lastReceived("callbackSdk 8"));
    }
}
