/*
 * Sends one multipart form upload and reports its result in two ways: through the static fields
 * codeSC and codeDesc, overwritten by every post, and through a one-shot callback taken from
 * shared static state. setCallback must run before post, because post clears the stored callback
 * as its first step. post then writes the text parts, the file parts and the closing boundary, and
 * reads the reply whether the HTTP status is a success or an error. It falls back to -1 and the
 * network error text when no parsable JSON reply arrives.
 */
package com.priravan.usercenter.single.sdk.net;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Picture upload: one multipart/form-data POST of text parts and file parts to the upload address
 * (RequestAddressUtil). The reply is JSON {"code": int, "msg": text}; code and msg end up in
 * codeSC/codeDesc (200 = success, 403 = the session must log in again), -1 when there is no
 * usable reply.
 */
public class NewPostFile {

    /**
     * Receives every outcome, -1 failures included, not only successes.
     */
    public interface UploadCallback {
        void uploadSuccess(int codeSC, String codeDesc);
    }

    /**
     * Fixed separator, also sent in the Content-Type header; each part opens with "--" plus it,
     * and the body ends with "--" plus it plus "--".
     */
    private static final String BOUNDARY = "----UcUploadBoundary7d4a6d158c9";
    private static final String LINE_END = "\r\n";
    private static final String NET_ERROR = "网络连接异常，请稍后重试";
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    /**
     * Shared by every post and overwritten at the end of each one, so they reflect only the latest
     * finished upload.
     */
    public static int codeSC;
    public static String codeDesc;

    private static UploadCallback sCallback;

    /**
     * The callback answers the next post only; a post without one set reports to nobody.
     */
    public static synchronized void setCallback(UploadCallback callback) {
        sCallback = callback;
    }

    /**
     * Uploads and blocks until the reply is in (call it off the UI thread). codeSC/codeDesc are set
     * before it returns; the callback, if any, then runs on the page's UI thread.
     */
    public static void post(Map<String, String> params, Map<String, ByteArrayOutputStream> files,
                            ActionBarPage page) {
        // The callback is taken and cleared under the class lock, so two concurrent posts can't
        // both receive the same callback; it is consumed even if this post then fails.
        final UploadCallback callback;
        synchronized (NewPostFile.class) {
            callback = sCallback;
            sCallback = null;
        }

        int code = -1;
        String desc = NET_ERROR;
        HttpURLConnection conn = null;
        try {
            String url = RequestAddressUtil.getUploadUrl(page.getApplicationContext());
            LogUtils.v("upload ==================>> " + url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            OutputStream out = conn.getOutputStream();
            try {
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        out.write(("--" + BOUNDARY + LINE_END
                                + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                                + "Content-Type: text/plain; charset=UTF-8" + LINE_END
                                + LINE_END).getBytes("UTF-8"));
                        // A null value is sent as an empty part rather than skipped.
                        out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
                        out.write(LINE_END.getBytes("UTF-8"));
                    }
                }
                if (files != null) {
                    for (Map.Entry<String, ByteArrayOutputStream> entry : files.entrySet()) {
                        // The map key serves as both the form field name and the file name.
                        out.write(("--" + BOUNDARY + LINE_END
                                + "Content-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"; filename=\"" + entry.getKey() + "\"" + LINE_END
                                + "Content-Type: application/octet-stream" + LINE_END
                                + LINE_END).getBytes("UTF-8"));
                        // writeTo copies the buffer's bytes into the request without emptying the
                        // caller's stream.
                        entry.getValue().writeTo(out);
                        out.write(LINE_END.getBytes("UTF-8"));
                    }
                }
                out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
                out.flush();
            } finally {
                out.close();
            }

            int httpCode = conn.getResponseCode();
            LogUtils.v("upload httpCode = " + httpCode);
            // Below 400 the body is read from the input stream; from 400 up it comes from the
            // error stream, which can be null, and then the -1 defaults stand. For example, a 403
            // with the body {"code":403,"msg":"x"} yields codeSC 403.
            InputStream in = httpCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                String response = readText(in);
                LogUtils.v("upload response: " + response);
                JSONObject json = new JSONObject(response);
                // A reply without "code" gives -1, and a reply without "msg" gives the empty
                // string; a body that is not JSON throws and lands in the catch.
                code = json.optInt("code", -1);
                desc = json.optString("msg");
            }
        } catch (Exception e) {
            LogUtils.e(e);
            code = -1;
            desc = NET_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Both fields are written before the callback is queued, so the callback sees the same
        // values it is passed.
        codeSC = code;
        codeDesc = desc;
        if (callback != null) {
            // Final copies are needed because the anonymous Runnable can only capture effectively
            // final locals.
            final int resultCode = code;
            final String resultDesc = desc;
            page.post(new Runnable() {
                @Override
                public void run() {
                    callback.uploadSuccess(resultCode, resultDesc);
                }
            });
        }
    }

    /**
     * Collects all bytes first and decodes them as UTF-8 once, so a multibyte character split
     * across two 1024-byte reads still decodes correctly; the stream is closed even if a read
     * fails.
     */
    private static String readText(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
