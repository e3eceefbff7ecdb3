/*
 * Stand-in for the maker's back end (the user-centre sign-in, billing and market service), which is
 * not rebuilt and not reachable. A plain HTTP server on the loopback address, seeded from
 * stubs/server-data.json, answering the plug-in's wire formats:
 *   channel A  POST <base>{user,login,pay,message,ual}/<token>  body = envelope JSON (UTF-8; gzip and a
 *              single form field holding the JSON are also read); reply {code,msg,timestamp,data}
 *   channel B  POST <base>market/ucsdk.php  body = gzip(JSON); reply gzip(JSON) with CODE/MSG/TIMESTAMP
 *   channel C  GET  <base>dl/<aid>.apk  with Range: bytes=a-b -> 206 and exactly those bytes
 *   channel D  POST <base>upload  multipart/form-data -> {"code":200,"msg":..,"url":..}
 *   channel E  <base>web/..., <base>weblogin/..., <base>user/interfaceName=... -> a tiny HTML page
 *   images     <base>img/<name> (a tiny PNG) and <base>files/<n> (uploaded pictures)
 * Billing is never performed: orders stay unpaid unless a test calls markPaid.
 */
package com.priravan.stubserver;

import com.priravan.usercenter.single.sdk.util.Des3Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StubServer {

    /** A 1x1 PNG, served for every image the data names. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final HttpServer mServer;
    private final ExecutorService mPool;
    private final StubState mState;
    private final String mBase;
    /** What each request asked, in arrival order; see requests(). */
    private final java.util.List<String> mRequests = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    private StubServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mServer = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        mBase = "http://" + loopback.getHostAddress() + ":" + mServer.getAddress().getPort() + "/";
        String dataPath = System.getProperty("uc.stub.data", "stubs/server-data.json");
        mState = new StubState(mBase, new File(dataPath).getAbsoluteFile());
        mPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "uc-stub-server");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mPool);
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts the server on the loopback address (port 0 = a free port) and points the client at it
     * through the system properties uc.base and uc.market.url. The data file is stubs/server-data.json
     * relative to the working directory, or the path in the system property uc.stub.data.
     */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.mServer.start();
            System.setProperty("uc.base", s.mBase);
            System.setProperty("uc.market.url", s.mBase + "market");
            System.out.println("[StubServer] listening at " + s.mBase);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    public void stop() {
        mServer.stop(0);
        mPool.shutdownNow();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return mBase;
    }

    /** The verification code last issued by getcode/getemailcode for this phone or email, or null. */
    public String lastCode(String target) {
        return mState.lastCode(target);
    }

    /**
     * Marks the user's Alipay password-free agreement signed (as the Alipay app would); only a
     * test's own call does this. Throws for an unknown user.
     */
    public void markSigned(String loginName) {
        mState.markSigned(loginName);
    }

    /** Marks an order paid; only a test's own call does this. Throws for an unknown order id. */
    public void markPaid(String orderId) {
        mState.markPaid(orderId);
    }

    /**
     * Every request received so far, oldest first, one line each: "A <path> <envelope with its data
     * block decrypted>" (channel A), "B <request JSON>" (channel B), "C <path> <Range header>" (channel C).
     */
    public java.util.List<String> requests() {
        synchronized (mRequests) {
            return new java.util.ArrayList<String>(mRequests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            String first = path.indexOf('/') < 0 ? path : path.substring(0, path.indexOf('/'));
            String rest = path.substring(first.length()).replaceFirst("^/", "");
            if (first.equals("market")) {
                JSONObject req = new JSONObject(new String(gunzip(body), StandardCharsets.UTF_8));
                mRequests.add("B " + req);
                send(ex, 200, "application/octet-stream", gzip(mState.channelB(req).toString()
                        .getBytes(StandardCharsets.UTF_8)));
            } else if (first.equals("upload")) {
                Map<String, String> fields = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), fields, files);
                sendJson(ex, mState.upload(fields, files));
            } else if (first.equals("dl")) {
                download(ex, rest);
            } else if (first.equals("img")) {
                send(ex, 200, "image/png", PNG);
            } else if (first.equals("files")) {
                byte[] pic = mState.file(path);
                if (pic == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, pic.length > 1 && pic[0] == (byte) 0xFF ? "image/jpeg" : "image/png", pic);
                }
            } else if (first.equals("web") || first.equals("weblogin")
                    || (first.equals("user") && rest.startsWith("interfaceName="))) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户中心</title></head>"
                        + "<body><p>stand-in page: /" + path.replace("<", "&lt;") + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (Arrays.asList("user", "login", "pay", "message", "ual").contains(first)) {
                channelA(ex, path, body);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Channel-A envelope: the data block is Des3 text under the app secret of header.appkey. */
    private void channelA(HttpExchange ex, String path, byte[] body) throws Exception {
        String text = new String(body.length > 1 && body[0] == 0x1f && body[1] == (byte) 0x8b
                ? gunzip(body) : body, StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{") && text.indexOf('=') > 0) {
            text = URLDecoder.decode(text.substring(text.indexOf('=') + 1), "UTF-8");
        }
        JSONObject env = new JSONObject(text);
        JSONObject header = env.optJSONObject("header");
        String secret = mState.secret(header == null ? null : header.optString("appkey"));
        JSONObject reply = new JSONObject();
        StubState.Reply r;
        if (secret == null) {
            r = new StubState.Reply(400, "未知的appkey", null);
        } else {
            String plain = Des3Util.decrypt(env.optString("data"), secret);
            mRequests.add("A " + path + " " + new JSONObject(env.toString()).put("data", String.valueOf(plain)));
            r = mState.channelA(path, plain == null || plain.isEmpty() ? new JSONObject() : new JSONObject(plain));
        }
        reply.put("code", r.code);
        reply.put("msg", r.msg);
        reply.put("timestamp", r.ts);
        if (r.data != null) {
            reply.put("data", Des3Util.encrypt(r.data.toString(), secret));
        }
        sendJson(ex, reply);
    }

    /** Channel C: only the Range form gives 206; a request without Range gets the whole file (200). */
    private void download(HttpExchange ex, String name) throws Exception {
        mRequests.add("C " + name + " " + ex.getRequestHeaders().getFirst("Range"));
        byte[] file = mState.download(name);
        if (file == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, "application/vnd.android.package-archive", file);
            return;
        }
        long from, to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, file.length - Long.parseLong(m.group(2)));
            to = file.length - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? file.length - 1 : Math.min(Long.parseLong(m.group(2)), file.length - 1);
        }
        if (from >= file.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        send(ex, 206, "application/vnd.android.package-archive",
                Arrays.copyOfRange(file, (int) from, (int) to + 1));
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    /** multipart/form-data: parts with a filename go to files, the others to fields (UTF-8). */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields,
                                       Map<String, byte[]> files) {
        Matcher bm = contentType == null ? null
                : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (bm == null || !bm.find()) {
            return;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
