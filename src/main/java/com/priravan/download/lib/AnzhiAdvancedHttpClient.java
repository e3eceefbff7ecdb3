package com.priravan.download.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.priravan.common.net.ApnInfo;
import com.priravan.common.util.LogUtils;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP client of the download library (and, through AdvancedHttpClient, of the market protocols).
 * It is a DefaultHttpClient on a ThreadSafeClientConnManager: the pooled connection adapters of
 * that manager are what NetUtils.extractServerAddr reads the server socket from. A proxy comes from
 * the ApnInfo when one is given (mobile APN with a proxy).
 */
public class AnzhiAdvancedHttpClient extends DefaultHttpClient {

    /**
     * Thrown by the factories when the device reports no active network.
     */
    public static class NetworkInfoUnavailableException extends Exception {
        public NetworkInfoUnavailableException(String message) {
            super(message);
        }
    }

    /** Attempts after the first one that executeWithRetry makes when an I/O error ends a request. */
    private static final int RETRY_TIMES = 2;

    private static final int SOCKET_BUFFER_SIZE = 8 * 1024;

    private final HttpHost mProxy;

    protected AnzhiAdvancedHttpClient(Context context, ApnInfo apnInfo, boolean handleRedirects,
                                      int timeoutSeconds, boolean ssl) throws NetworkInfoUnavailableException {
        this(createParams(context, handleRedirects, timeoutSeconds), ssl, getProxy(apnInfo));
    }

    private AnzhiAdvancedHttpClient(HttpParams params, boolean ssl, HttpHost proxy) {
        super(new ThreadSafeClientConnManager(params, createSchemeRegistry(ssl)), params);
        mProxy = proxy;
        if (proxy != null) {
            getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
    }

    /**
     * @param apnInfo         current APN (null on Wi-Fi); its proxy, if any, is used
     * @param handleRedirects whether the client follows redirects itself (the download thread
     *                        handles 3xx on its own and passes false)
     * @param timeoutSeconds  connect and read timeout in seconds
     */
    public static AnzhiAdvancedHttpClient createDefaultClient(Context context, ApnInfo apnInfo,
                                                              boolean handleRedirects, int timeoutSeconds)
            throws NetworkInfoUnavailableException {
        return new AnzhiAdvancedHttpClient(context, apnInfo, handleRedirects, timeoutSeconds, false);
    }

    /**
     * As createDefaultClient, and able to fetch https:// addresses.
     */
    public static AnzhiAdvancedHttpClient createSSLHttpClient(Context context, ApnInfo apnInfo,
                                                              boolean handleRedirects, int timeoutSeconds)
            throws NetworkInfoUnavailableException {
        return new AnzhiAdvancedHttpClient(context, apnInfo, handleRedirects, timeoutSeconds, true);
    }

    /**
     * Executes the request; when an I/O error ends it, it is sent again up to RETRY_TIMES times
     * (not after abort()). The last error is thrown.
     */
    public HttpResponse executeWithRetry(HttpUriRequest request) throws IOException {
        int attempt = 0;
        while (true) {
            try {
                return execute(request);
            } catch (IOException e) {
                if (attempt >= RETRY_TIMES || request.isAborted()) {
                    throw e;
                }
                attempt++;
                LogUtils.w("request " + request.getURI() + " failed (" + e + "), retry " + attempt);
            }
        }
    }

    /**
     * The proxy in use as "host:port", or "" without a proxy.
     */
    public String getProxyParam() {
        return mProxy == null ? "" : mProxy.toHostString();
    }

    private static HttpParams createParams(Context context, boolean handleRedirects, int timeoutSeconds)
            throws NetworkInfoUnavailableException {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            throw new NetworkInfoUnavailableException("no active network");
        }
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeoutSeconds * 1000);
        HttpConnectionParams.setSoTimeout(params, timeoutSeconds * 1000);
        HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
        HttpClientParams.setRedirecting(params, handleRedirects);
        return params;
    }

    private static SchemeRegistry createSchemeRegistry(boolean ssl) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        if (ssl) {
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        }
        return registry;
    }

    private static HttpHost getProxy(ApnInfo apnInfo) {
        if (apnInfo == null || TextUtils.isEmpty(apnInfo.getProxy())) {
            return null;
        }
        // A port below 0 leaves the scheme's default port.
        return new HttpHost(apnInfo.getProxy(), apnInfo.getPort());
    }
}
