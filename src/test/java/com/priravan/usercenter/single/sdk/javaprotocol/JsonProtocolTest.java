/*
 * Covers the account protocols end to end. The first test points the uc.base system property at a
 * local HttpServer, sends a LoginProtocol and checks both directions. Going out, it checks the
 * envelope's service id, app key and device fields and the params encrypted with Des3Util. Coming
 * back, it checks the decrypted user, the timestamp and the message, and that the user is stored
 * in DataControl. The other tests use the shared server: registration and login with a duplicate
 * name and a wrong password, then a session the server no longer knows, which sends the user back
 * to LoginPage only when the protocol checks the session on a resumed page.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.priravan.plugin.framework.PluginPage;
import com.priravan.sdk.middle.single.manage.AgencyActivity;
import com.priravan.stubserver.StubServer;
import com.priravan.usercenter.single.sdk.ProgramTest;
import com.priravan.usercenter.single.sdk.activity.LoginOrRegisterFailPage;
import com.priravan.usercenter.single.sdk.activity.LoginPage;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.util.Des3Util;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The JsonProtocol envelope on the wire (a local socket), and the account protocols against the
 * stand-in back end: register then log in, a refused password, and the re-login path of an
 * unknown session.
 */
public class JsonProtocolTest extends ProgramTest {

    /**
     * The host's application context, on which DataControl's singleton is looked up.
     */
    private Context app() {
        return host.get().getApplicationContext();
    }

    /**
     * Reads until read returns -1 and decodes the bytes as UTF-8 only when complete, so multibyte
     * characters are never split across buffers.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void envelopeRoundTripThroughALocalSocket() throws Exception {
        start(page("LoginOrRegisterFailPage"));
        // The handler runs on the server's own thread, where a failure cannot fail the test.
        // seen[0] keeps the login request body, and seen[1] keeps any exception from building the
        // reply.
        final String[] seen = new String[2];
        // A fixed timestamp lets getSysTime be compared with the exact value in the reply.
        final long timestamp = 1767225600000L;
        // Port 0 lets the system choose a free loopback port, which is read back from the server's
        // address once it has started.
        HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        local.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            // Any path other than /login/login is answered with an empty JSON object.
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            if (path.equals("/login/login")) {
                seen[0] = body;
                try {
                    JSONObject user = new JSONObject().put("loginName", "wire_user").put("sessiontoken", "sid-wire")
                            .put("usertoken", "token-wire-0001").put("nickname", "线上").put("sessionId", "sess-wire");
                    // The user object is encrypted with the app secret and sent as the data
                    // string, the same scheme used below to decrypt the request.
                    reply = new JSONObject().put("code", 200).put("msg", "登录成功").put("timestamp", timestamp)
                            .put("data", Des3Util.encrypt(user.toString(), AgencyActivity.APP_SECRET))
                            .toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    seen[1] = String.valueOf(e);
                }
            }
            // The length is the byte count of the UTF-8 reply, which differs from its character
            // count because the message contains Chinese text.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        local.start();
        // The previous uc.base is kept and restored in finally, so the later tests still reach the
        // shared server.
        String standIn = System.getProperty("uc.base");
        System.setProperty("uc.base", "http://127.0.0.1:" + local.getAddress().getPort() + "/");
        try {
            LoginProtocol protocol = new LoginProtocol(proxy(), "wire_user", "pw-on-the-wire", 0);
            assertEquals(200, protocol.request());

            JSONObject envelope = new JSONObject(seen[0]);
            assertEquals("043", envelope.getString("serviceId"));
            assertEquals(1, envelope.getInt("serviceType"));
            assertEquals(AgencyActivity.APP_KEY, envelope.getJSONObject("header").getString("appkey"));
            assertTrue(envelope.getJSONObject("device").has("deviceid"));
            // Only the data field is encrypted; decrypted with the same secret, it holds the
            // params with the login name and password.
            JSONObject data = new JSONObject(Des3Util.decrypt(envelope.getString("data"), AgencyActivity.APP_SECRET));
            JSONObject params = data.getJSONObject("params");
            assertEquals("wire_user", params.getString("loginName"));
            assertEquals("pw-on-the-wire", params.getString("password"));
            // A first login carries no session: neither params.sessionId nor data.cSid is present.
            assertFalse(params.has("sessionId"));
            assertFalse(data.has("cSid"));

            // Null here means the reply was built without an exception, so the assertions below
            // test a real parsed reply.
            assertNull(seen[1]);
            UserInfo user = protocol.getData();
            assertEquals("wire_user", user.getLoginName());
            assertEquals("sid-wire", user.getSid());
            assertEquals("线上", user.getNickname());
            assertEquals(timestamp, protocol.getSysTime());
            assertEquals("登录成功", protocol.getCodeDesc());
            // request() also stores the returned user, so DataControl's sid is the one from the
            // reply.
            assertEquals("sid-wire", DataControl.getInstance(app()).getUserInfo().getSid());
        } finally {
            System.setProperty("uc.base", standIn);
            local.stop(0);
        }
    }

    @Test
    public void registerThenLogInAndAWrongPasswordRefused() {
        start(page("LoginOrRegisterFailPage"));
        RegisterProtocol register = new RegisterProtocol(proxy(), "fresh123", "0", "fresh_user", "", "", "", 0);
        assertEquals(200, register.request());
        assertEquals("fresh_user", register.getData().getLoginName());
        // A second registration with the same name is refused with 400 and the server's message,
        // even with a different password.
        RegisterProtocol again = new RegisterProtocol(proxy(), "other123", "0", "fresh_user", "", "", "", 0);
        assertEquals(400, again.request());
        assertEquals("用户名已存在", again.getCodeDesc());

        LoginProtocol login = new LoginProtocol(proxy(), "fresh_user", "fresh123", 0);
        assertEquals(200, login.request());
        assertEquals("fresh_user", login.getData().getLoginName());
        assertFalse(login.getData().getSid().isEmpty());

        // The password differs by one digit; the refused login leaves getData null and the stored
        // sid empty.
        LoginProtocol wrong = new LoginProtocol(proxy(), "fresh_user", "fresh124", 0);
        assertEquals(400, wrong.request());
        assertEquals("用户名或密码错误", wrong.getCodeDesc());
        assertNull(wrong.getData());
        assertEquals("", DataControl.getInstance(app()).getUserInfo().getSid());
    }

    @Test
    public void unknownSessionGetsTheReLoginPath() {
        start(page("LoginOrRegisterFailPage"));
        PluginPage page = top();
        assertEquals(200, new LoginProtocol(proxy(), "demo_user", "demo123456", 0).request());
        // The proxy is marked as logged in, because the failure path below is expected to clear
        // exactly this flag.
        proxy().setLoginState(true);
        // the back end restarts and knows no session any more
        server.stop();
        server = StubServer.start(0);

        // a protocol that does not check the session only returns the code
        assertEquals(JsonProtocol.CODE_SID_FAIL, new GetCerNumProtocol(proxy()).request());
        idle();
        assertTrue(top() instanceof LoginOrRegisterFailPage);

        // one that checks it, while the page is paused, leaves the page alone
        host.pause();
        assertEquals(JsonProtocol.CODE_SID_FAIL, new GetUserDetailProtocol(proxy()).request());
        idle();
        assertTrue(top() instanceof LoginOrRegisterFailPage);
        host.resume();

        GetUserDetailProtocol detail = new GetUserDetailProtocol(proxy());
        // On a resumed page the same protocol returns no data, shows the toast and replaces the
        // first page of the stack.
        assertEquals(JsonProtocol.CODE_SID_FAIL, detail.request());
        assertNull(detail.getData());
        idle();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // the failing page is replaced by LoginPage (which, with no stored account, opens RegisterPage)
        assertTrue(proxy().getPageStack().get(0) instanceof LoginPage);
        // The original page is gone from the stack, and both the login flag and the stored sid are
        // cleared.
        assertFalse(proxy().getPageStack().contains(page));
        assertFalse(proxy().getLoginState());
        assertEquals("", DataControl.getInstance(app()).getUserInfo().getSid());
    }
}
