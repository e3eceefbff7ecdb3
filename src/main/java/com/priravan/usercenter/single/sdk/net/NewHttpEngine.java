package com.priravan.usercenter.single.sdk.net;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.javaprotocol.ConfigProtocol;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Transport of the user-centre JSON protocols (JsonProtocol): one HTTP POST of the envelope text,
 * UTF-8, content type application/json, answered by the reply text. One instance serves one
 * protocol object; cancel() stops it for good.
 */
public class NewHttpEngine {

    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private Context mContext;
    private volatile boolean isCanceled = false;
    private volatile HttpURLConnection mConnection;

    public NewHttpEngine(Context context) {
        mContext = context;
    }

    /**
     * Posts body to url and returns the reply text, or null when there is no usable reply
     * (network failure, HTTP status other than 200, or canceled). appKey and appSecret are not
     * sent here: the envelope already carries the app key in its header and its data block is
     * encrypted with the secret.
     */
    public String executePost(String body, String appKey, String appSecret, String url) {
        if (isCanceled()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            LogUtils.v("request ==================>> " + url);
            LogUtils.v(body);
            byte[] data = body.getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            mConnection = conn;
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }

            int httpCode = conn.getResponseCode();
            LogUtils.v("httpCode = " + httpCode + ", url = " + url);
            if (httpCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String response = readText(conn.getInputStream());
            LogUtils.v("response =================>> " + url);
            LogUtils.v(response);
            return isCanceled() ? null : response;
        } catch (Exception e) {
            if (!isCanceled()) {
                LogUtils.e(e);
            }
            return null;
        } finally {
            mConnection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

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

    /**
     * Fetches the back-end settings that the bind-phone windows depend on: the global config
     * (getsdkglobalconfig) stores the daily limits of the login and pay bind prompts and the VIP
     * growth value the VIP bind-phone window is measured against (see ConfigProtocol and
     * ActionBarPage.startBindWindow). Blocking; the caller runs it off the UI thread.
     */
    public void getTel(MainActivityProxy frame) {
        if (isCanceled() || frame == null) {
            return;
        }
        int code = new ConfigProtocol(frame).request();
        LogUtils.i("getsdkglobalconfig code = " + code);
    }

    /**
     * Cancels the request: a running post is disconnected and returns null, later posts are not
     * sent.
     */
    public void cancel() {
        isCanceled = true;
        HttpURLConnection conn = mConnection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public boolean isCanceled() {
        return isCanceled;
    }
}
