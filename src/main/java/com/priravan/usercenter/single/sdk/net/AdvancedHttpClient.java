package com.priravan.usercenter.single.sdk.net;

import android.content.Context;

import com.priravan.common.net.ApnInfo;
import com.priravan.common.net.Connectivity;
import com.priravan.download.lib.AnzhiAdvancedHttpClient;

/**
 * HTTP client of MarketHttpEngine: the download library's client, set up for the market
 * requests (redirects followed, proxy of the current mobile APN, 30 s timeouts). executeWithRetry
 * is inherited.
 */
public class AdvancedHttpClient extends AnzhiAdvancedHttpClient {

    private static final int TIMEOUT_SECONDS = 30;

    private AdvancedHttpClient(Context context, boolean ssl) throws NetworkInfoUnavailableException {
        super(context, currentApn(context), true, TIMEOUT_SECONDS, ssl);
    }

    public static AdvancedHttpClient createDefaultClient(Context context)
            throws NetworkInfoUnavailableException {
        return new AdvancedHttpClient(context, false);
    }

    public static AdvancedHttpClient createSSLHttpClient(Context context)
            throws NetworkInfoUnavailableException {
        return new AdvancedHttpClient(context, true);
    }

    /**
     * The APN whose proxy applies, as AnzhiDownloadThread picks it: only on a mobile network.
     */
    private static ApnInfo currentApn(Context context) {
        Connectivity conn = Connectivity.getInstance(context);
        return conn.isMobileAvailable() ? conn.getCurrentApnInfo() : null;
    }
}
