/*
 * Downloads one byte range of an APK over HTTP on its own thread, writing the bytes into a temp
 * file at the range's start offset and reporting start, progress, suspension, cancellation,
 * failure and completion to the owning multi-thread task. Each pass of run builds a client through
 * initNetwork, then executeDownload sends a ranged GET, follows redirects according to
 * AnzhiDownloadConfig and returns the body stream of a 206 response. run copies that stream in
 * chunks through fetchData, which throttles progress callbacks. Timeouts, bad status codes and
 * other exceptions each have their own retry counters and end by setting an error type on
 * mDownloadInfo. The finally block tears down the request, stream, client and temp file after
 * every pass, so each pass starts fresh.
 */
package com.priravan.download.lib;

import android.content.Context;
import android.os.Process;

import com.priravan.common.net.ApnInfo;
import com.priravan.common.net.Connectivity;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.NetUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.download.lib.model.AnzhiDownloadThreadInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class AnzhiDownloadThread extends Thread {

    private Context mContext;
    private AnzhiDownloadInfo mDownloadInfo;
    private AnzhiDownloadThreadInfo mThreadInfo;
    private AnzhiMutiThreadDownloadTask mDownloadTask;
    private AnzhiMutiThreadDownloadTask.BackUpUrl mBackupUrl;
    /**
     * Time of the last progress callback. It starts at 0, so the first chunk written always passes
     * the 1500 ms throttle in reachRefresh.
     */
    private long notifyTime;
    /**
     * Retry budget of 10, shared by the HTTP 200, zero-byte, bad-status and general-exception
     * paths. It is reset only when a timeout shows that bytes arrived since the previous timeout.
     */
    private int retryCnt = 0;
    /**
     * Counts consecutive timeouts with no new bytes; after 1000 the thread fails with error type
     * 1.
     */
    private int timeoutRetryCnt = 0;
    private AnzhiAdvancedHttpClient mHttpClient = null;
    /**
     * Shared by every thread. For a NoHttpResponseException it retries, and for any other
     * IOException it retries only when the request carries no entity, such as the HttpGet used
     * here; both stop after 9 executions.
     */
    private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            boolean retry = false;

            LogUtils.w("current retry time:" + executionCount + "and exception:" + exception);
            if (executionCount < 10) {
                if (exception instanceof NoHttpResponseException) {// 如果服务器丢掉了连接,那么就重试
                    retry = true;
                } else {
                    // The request under retry is read from the HttpContext that HttpClient fills
                    // in during execution.
                    HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
                    boolean idempotent = (request instanceof HttpEntityEnclosingRequest);
                    if (!idempotent) {// 如果请求是幂等的，就再次尝试
                        LogUtils.w("current request is HttpEntityEnclosingRequest!");
                        retry = true;
                    }
                }
            }

            return retry;
        }
    };
    /**
     * Tells the next initNetwork call to advance to the next backup URL. initNetwork clears it
     * once it has been used.
     */
    private boolean isRetryReq = false;
    private boolean isSilentDownload = false;
    /**
     * Set by raiseError, which has already reported the failure, so the general catch in run
     * returns without a second callback.
     */
    private boolean isInterrupt = false;
    /**
     * Kept as a field so that each pass, and the finally block, can abort the previous request
     * before a new one replaces it.
     */
    private HttpGet request = null;
    private boolean splitDownload = false;
    /**
     * Bytes downloaded at the last timeout; -1 means no timeout has happened yet.
     */
    private long bytesWhenTimeout = -1;
    /**
     * Status of the most recent response, including ones reached through redirects; run reads it
     * after executeDownload returns or throws.
     */
    private int httpCode;

    public AnzhiDownloadThread(Context context, AnzhiDownloadThreadInfo threadInfo,
                               AnzhiDownloadInfo dInfo, AnzhiMutiThreadDownloadTask downloadTask) {
        this(context, threadInfo, dInfo, downloadTask, false);
    }

    public AnzhiDownloadThread(Context context, AnzhiDownloadThreadInfo threadInfo,
                               AnzhiDownloadInfo dInfo, AnzhiMutiThreadDownloadTask downloadTask, boolean isSilent) {
        this.mContext = context;
        this.mThreadInfo = threadInfo;
        this.mDownloadInfo = dInfo;
        this.mDownloadTask = downloadTask;
        // Each thread has its own backup-URL source, so rotating URLs on retry does not affect
        // other threads.
        this.mBackupUrl = new AnzhiMutiThreadDownloadTask.BackUpUrl(context);
        this.isSilentDownload = isSilent;
        LogUtils.d("Download thread " + this + " created, appId=" + dInfo.getAid()
                + ", isSilent=" + isSilent);
    }

    public long getAppId() {
        return mDownloadInfo.getAid();
    }

    public long getDownloadSize() {
        // The size of this thread's share, not of the whole APK.
        return this.mThreadInfo.getThreadSize();
    }

    /**
     * run reads mThreadInfo afresh at each step, so later steps of a running download use the
     * replaced object.
     */
    public void updateThreadInfo(AnzhiDownloadThreadInfo info) {
        mThreadInfo = info;
    }

    public void run() {
        // Returns without any task callback, so the task never learns that this thread ran.
        if (mDownloadInfo == null || mContext == null || mDownloadTask == null) {
            return;
        }
        InputStream is = null;
        AnzhiMutiThreadDownloadTask.NewTempFile tgFile = null;
        // 6 KB read buffer (6144 bytes), reused for every read on every pass.
        byte buffer[] = new byte[6 * 1024];
        boolean isRequestSent = false;
        // Wi-Fi state is captured once at start. Only a download that began on Wi-Fi is suspended
        // when Wi-Fi drops; one that began on mobile is not.
        boolean wifiConnected = Connectivity.getInstance(mContext).isWifiConnected();
        // 10 is Android's background thread priority.
        Process.setThreadPriority(10);
        mDownloadTask.onDownloadStart(mThreadInfo);
        retryCnt = 0;

        // break retry is the only way to reach didComplete; every return leaves after a failure,
        // cancel or suspend callback.
        retry:
        do {
            // cancel by client
            if (mDownloadTask.shouldCancel()) {
                LogUtils.w(Process.myTid() + " shut down ![1]" + " pkgName=" + mDownloadInfo.getPackageName());
                mDownloadTask.onCanceled(mThreadInfo);
                return;
            }

            // paused when wifi is lost
            if (wifiConnected && !Connectivity.getInstance(mContext).isWifiConnected()) {
                mDownloadTask.onDownloadSuspended(mThreadInfo);
                LogUtils.w("network is form wifi to net, is paused!");
                return;
            }

            try {
                // Aborts any request left over from a previous pass before a new HttpGet replaces
                // it.
                if (request != null) {
                    request.abort();
                }
                request = new HttpGet();

                // init http client
                if (!isRequestSent) {
                    mHttpClient = initNetwork(null);
                    isRequestSent = true;
                }

                // handle the complete thread
                if (mThreadInfo.isDownloadCompleted()) {
                    LogUtils.e("CurrentBytes = " + mThreadInfo.getCurrentBytes() + ", TotalBytes = " + getDownloadSize() + ", RangeFrom = "
                            + mThreadInfo.getRangeFrom() + ". The download should be finished now!");
                    mDownloadInfo.setErrorInfo("Suspicious currentBytes/rangeFrom!", Connectivity.getInstance(mContext).getCurrentApnInfo());
                    break retry;
                }

                final String rangeStr = getRangeParam();

                // The request always starts from the integrate URL. The URL that initNetwork picks
                // only decides which kind of client is built, and redirects inside executeDownload
                // may move the request elsewhere.
                int redirectCnt = 0;
                String reqUrl = mDownloadInfo.getIntegrateUrl();
                is = executeDownload(mHttpClient, reqUrl, rangeStr, redirectCnt);
                // no stream to read, finish this thread
                if (is == null) {
                    mDownloadInfo.setErrorType(2);
                    mDownloadTask.onDownloadFailed(mThreadInfo, true);
                    return;
                }

                // begin to write
                if (tgFile != null) {
                    try {
                        tgFile.writeDone();
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
                // The temp file is opened at the range's start offset, so the bytes of this pass
                // land at their place in the APK file.
                tgFile = new AnzhiMutiThreadDownloadTask.NewTempFile();
                tgFile.openTemp(mThreadInfo.getRangeFrom(), mDownloadInfo.getApkPath());

                if (httpCode == HttpStatus.SC_OK) {
                    LogUtils.e("Request fail, http code is " + httpCode);
                    // check retry
                    if (retryCnt < 10) {
                        retryCnt++;
                        isRetryReq = true;
                        isRequestSent = false;
                        LogUtils.e("retry download with count:" + retryCnt);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ie) {
                            LogUtils.e(ie);
                        }
                        continue;
                    } else {
                        if (!mDownloadInfo.hasErrorInfo()) {
                            mDownloadInfo.setErrorInfo(HttpStatus.SC_OK, "reached retry times(5)", rangeStr, Connectivity
                                    .getInstance(mContext).getCurrentApnInfo());
                        }
                        mDownloadTask.onDownloadFailed(mThreadInfo, true);
                        return;
                    }
                }

                // begin to read data
                int totalRead = 0;
                if (mDownloadTask.shouldCancel()) {
                    LogUtils.w(Process.myTid() + " shut down ![2]" + " pkgName=" + mDownloadInfo.getPackageName());
                    mDownloadTask.onCanceled(mThreadInfo);
                    return;
                }
                while (true) {
                    int bytesRead = is.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    // A silent download must stay on Wi-Fi; losing Wi-Fi mid-stream fails it
                    // instead of suspending it.
                    if (isSilentDownload && !Connectivity.getInstance(mContext).isWifiConnected()) {
                        mDownloadTask.onDownloadFailed(mThreadInfo, true);
                        LogUtils.w("silent down is canceled, cur is no wifi!! " + mDownloadInfo.getPackageName());
                        return;
                    }

                    // A non-positive read is recorded as error info but does not stop the loop or
                    // add to totalRead.
                    if (bytesRead <= 0) {
                        mDownloadInfo.setErrorInfo(-1, "Read " + bytesRead + " bytes?", rangeStr, Connectivity
                                .getInstance(mContext).getCurrentApnInfo());
                    } else {
                        totalRead += bytesRead;
                    }

                    if (mDownloadTask.shouldCancel()) {
                        LogUtils.w(Process.myTid() + " shut down ![3]" + " pkgName=" + mDownloadInfo.getPackageName());
                        mDownloadTask.onCanceled(mThreadInfo);
                        return;
                    }

                    // Writes the chunk and updates the counters before the next cancel check, so a
                    // cancel never loses a chunk that was already read.
                    fetchData(tgFile, buffer, bytesRead);
                    if (mDownloadTask.shouldCancel()) {
                        LogUtils.w(Process.myTid() + " shut down ![4]" + " pkgName=" + mDownloadInfo.getPackageName());
                        mDownloadTask.onCanceled(mThreadInfo);
                        return;
                    } else if (mThreadInfo.isRangeToChanged()) {
                        LogUtils.e(" isRangeToChanged and Completed!");
                        mThreadInfo.setRangeToChanged(false);
                        break;
                    }
                }

                // A stream that ended early leaves the thread incomplete, and the loop sends a new
                // request for the current range.
                if (mThreadInfo.isDownloadCompleted()) {
                    break retry;
                }
                long expectLen = mThreadInfo.getThreadSize();
                LogUtils.i("range " + rangeStr + " read " + totalRead + " bytes, expected " + expectLen);
                // Only a pass that read nothing uses up a retry; a pass that read some bytes loops
                // without counting.
                if (totalRead == 0) {
                    if (retryCnt >= 10) {
                        mDownloadInfo.setErrorType(2);
                        mDownloadTask.onDownloadFailed(mThreadInfo, true);
                        return;
                    }
                    retryCnt++;
                    isRetryReq = true;
                    isRequestSent = false;
                    LogUtils.e("retry download with count:" + retryCnt);
                }
                // continue in a do-while jumps to the always-true condition, but the finally block
                // runs first and tears the pass down.
                continue;
            } catch (SocketTimeoutException se) {
                LogUtils.e(mThreadInfo.getThreadId() + "time out!");
                if (bytesWhenTimeout == -1) {
                    bytesWhenTimeout = mThreadInfo.getCurrentBytes();
                } else if (bytesWhenTimeout != mThreadInfo.getCurrentBytes()) {
                    bytesWhenTimeout = mThreadInfo.getCurrentBytes();
                    isRetryReq = true;
                    isRequestSent = false;
                    retryCnt = 0;
                    timeoutRetryCnt = 0;
                } else {
                    // With networking disabled by the manager, the thread suspends instead of
                    // spending its timeout budget.
                    if (AnzhiDownloadManager.getInstance(mContext).isNetworkDisabled()) {
                        mDownloadTask.onDownloadSuspended(mThreadInfo);
                        return;
                    }

                    if (timeoutRetryCnt < 1000) {
                        timeoutRetryCnt++;
                        isRetryReq = true;
                        isRequestSent = false;
                        LogUtils.e("Timeout retry download with count:" + timeoutRetryCnt);
                    } else {
                        mDownloadInfo.setErrorType(1);
                        mDownloadTask.onDownloadFailed(mThreadInfo, false);
                        return;
                    }
                }
            } catch (AnzhiMutiThreadDownloadTask.BadStatusCodeException bs) {
                LogUtils.e("download thread time out err with thread:", bs);
                if (retryCnt < 10) {
                    retryCnt++;
                    isRetryReq = true;
                    isRequestSent = false;
                    LogUtils.w("retry download with count:" + retryCnt);
                } else {
                    int errorType;
                    // httpCode still holds the status that caused the throw, so a final 404 is
                    // reported as error type 8 and every other status as type 2.
                    if (httpCode == HttpStatus.SC_NOT_FOUND) {
                        errorType = 8;
                    } else {
                        errorType = 2;
                    }
                    mDownloadInfo.setErrorType(errorType);
                    mDownloadTask.onDownloadFailed(mThreadInfo, true);
                    return;
                }
            } catch (Exception e) {
                LogUtils.e("download thread network err with thread:", e);
                mDownloadInfo.setErrorInfo(e.getClass().getName() + ":" + e.getMessage(), Connectivity.getInstance(
                        mContext).getCurrentApnInfo());
                if (isInterrupt) {
                    return;
                }
                // An IOException after the APK file has vanished is a local storage failure (type
                // 12), not a network one, so it is not retried.
                if (e instanceof IOException && !FileUtils.exists(mDownloadInfo.getApkPath())) {
                    mDownloadInfo.setErrorType(12);
                    mDownloadTask.onDownloadFailed(mThreadInfo, true);
                    return;
                }
                // less than 2MB of free space left
                if (SystemUtils.getAvailableSpace(mDownloadInfo.getApkPath()) < 2 * 1024 * 1024L) {
                    mDownloadInfo.setErrorType(9);
                    mDownloadTask.onDownloadFailed(mThreadInfo, true);
                    return;
                }
                // Retries wait 2 seconds, so 10 retries add at least 20 seconds before giving up.
                if (retryCnt < 10) {
                    retryCnt++;
                    isRetryReq = true;
                    isRequestSent = false;
                    LogUtils.e("retry download with count:" + retryCnt);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ie) {
                        LogUtils.e(ie);
                    }
                    continue;
                }
                if (AnzhiDownloadManager.getInstance(mContext).isNetworkDisabled()) {
                    mDownloadTask.onDownloadSuspended(mThreadInfo);
                    return;
                }
                mDownloadInfo.setErrorType(2);
                mDownloadTask.onDownloadFailed(mThreadInfo, true);
                return;
            } finally {
                try {
                    if (request != null) {
                        request.abort();
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            LogUtils.w(e);
                        }
                        is = null;
                    }
                    // Dropping the client and clearing isRequestSent makes the next pass build a
                    // new client through initNetwork.
                    if (mHttpClient != null) {
                        mHttpClient.getConnectionManager().closeExpiredConnections();
                        mHttpClient = null;
                        isRequestSent = false;
                    }
                    // writeDone closes the pass's temp file; tgFile is nulled, so the check before
                    // openTemp finds nothing left to finish.
                    if (tgFile != null) {
                        tgFile.writeDone();
                        tgFile = null;
                    }
                } catch (IOException e1) {
                    LogUtils.w(e1);
                }
            }
        } while (true);

        didComplete();
    }

    /**
     * Sends one final progress update so the task sees the last bytes even when fetchData's 1500
     * ms throttle skipped them, then reports completion.
     */
    private void didComplete() {
        if (mDownloadTask != null) {
            mDownloadTask.onDownloadProgressed(mThreadInfo);
            mDownloadTask.onDownloadComplete(mThreadInfo, this);
        }
    }

    /**
     * Builds an HTTP Range header with both ends inclusive. Example: rangeFrom 1000 and rangeTo
     * 1999 give "bytes=1000-1999", which asks for 1000 bytes.
     */
    private String getRangeParam() {
        StringBuilder builder = new StringBuilder();
        builder.append("bytes=");
        builder.append(mThreadInfo.getRangeFrom()).append('-').append(mThreadInfo.getRangeTo());

        return builder.toString();
    }

    /**
     * Builds a client for the current network. On mobile it passes the APN info (with its proxy)
     * and asks the task whether this APN needs split downloads; otherwise it passes a null APN.
     */
    private AnzhiAdvancedHttpClient initNetwork(String retryUrl) throws AnzhiAdvancedHttpClient.NetworkInfoUnavailableException {
        LogUtils.e("initNetwork");
        Connectivity conn = Connectivity.getInstance(mContext);
        ApnInfo apnInfo = null;
        if (conn.isMobileAvailable()) {
            apnInfo = conn.getCurrentApnInfo();
            String proxy = apnInfo.getProxy();
            String port = String.valueOf(apnInfo.getPort());
            LogUtils.i("apn=" + apnInfo.getApn() + ", mcc=" + apnInfo.getMcc() + ", proxy=" + proxy + ",port=" + port);
            this.splitDownload = mDownloadTask.isSplitPkg(apnInfo);
        } else {
            this.splitDownload = false;
        }
        String curUrl;
        // A null retryUrl means a fresh pass, so the integrate URL is used; redirects pass their
        // target instead.
        if (retryUrl == null) {
            curUrl = mDownloadInfo.getIntegrateUrl();
        } else {
            curUrl = retryUrl;
        }
        // On a retry the URL is swapped for the next backup URL; this choice only affects the
        // https check below.
        if (isRetryReq) {
            curUrl = mBackupUrl.nextUrl(curUrl);
            isRetryReq = false;
        }
        AnzhiAdvancedHttpClient httpClient;
        // An https URL gets the SSL client with argument 30 and any other URL the default client
        // with 3.
        if (curUrl.startsWith("https://")) {
            httpClient = AnzhiAdvancedHttpClient.createSSLHttpClient(mContext, apnInfo, false, 30);
        } else {
            httpClient = AnzhiAdvancedHttpClient.createDefaultClient(mContext, apnInfo, false, 3);
        }

        // Installs the shared handler, so the client retries dropped connections on its own before
        // run's counters get involved.
        httpClient.setHttpRequestRetryHandler(requestRetryHandler);
        return httpClient;
    }

    /**
     * Returns true when the host matches any configured download domain by wildcard. An empty host
     * or a missing list returns false, which sends the redirect to the configured option type.
     */
    private boolean matchDomain(String host) {
        if (!StringUtils.isEmpty(host)) {
            String[] domains = AnzhiDownloadConfig.getAllowedDownloadDomains();
            if (domains != null) {
                for (String domain : domains) {
                    LogUtils.e("match domain " + host + " by wildcard " + domain);
                    if (StringUtils.matchByWildcard(host, domain)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Linear search; a null code list matches nothing.
     */
    private boolean matchCode(int code, int[] targetCodes) {
        if (targetCodes != null) {
            for (int target : targetCodes) {
                if (code == target) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Writes the chunk, then adds it to both the whole-download total and this thread's count, and
     * sends progress at most once every 1500 ms.
     */
    private void fetchData(AnzhiMutiThreadDownloadTask.NewTempFile newTP, byte[] stream, int readSize) throws IOException {

        newTP.write2Tmp(stream, readSize);
        mDownloadInfo.addDownloadBytes(readSize);
        mThreadInfo.addDownloadedBytes(readSize);
        if (reachRefresh(mDownloadInfo, readSize)) {
            notifyTime = System.currentTimeMillis();
            LogUtils.v(Process.myTid() + ", " + mDownloadInfo.getPackageName() + " downloaded " + mThreadInfo.getCurrentBytes()
                    + " bytes");
            mDownloadTask.onDownloadProgressed(mThreadInfo);
        }
    }

    private boolean reachRefresh(AnzhiDownloadInfo dInfo, int downCnt) {
        // Only elapsed time matters; both parameters are ignored. Example: last notice at t=10000
        // and now t=11600 gives 1600 > 1500, so progress is sent.
        long timeCost = System.currentTimeMillis() - notifyTime;
        return timeCost > 1500;
    }

    /**
     * Requests the given range and follows redirects up to two levels deep.
     * Returns null when the redirect limit is reached or the response has no entity.
     */
    private InputStream executeDownload(AnzhiAdvancedHttpClient client, String reqUrl, String rangeStr, int redirectCnt) throws Exception {
        // The first call uses count 0, so at most three requests are sent: the original and two
        // redirects. A third redirect returns null, which run reports as error type 2.
        if (redirectCnt > 2) {
            return null;
        }

        // The task adds its query parameters to each URL, including redirect targets.
        final String newUrl = mDownloadTask.appendHttpGetParam(reqUrl);
        LogUtils.v("download url:" + newUrl);
        URI getIntegrateUrl = URI.create(newUrl);
        // The same HttpGet field is reused for each hop, so run's finally aborts whichever hop ran
        // last.
        request.setURI(getIntegrateUrl);
        request.setHeader("Range", rangeStr);
        LogUtils.v("range:" + rangeStr);

        // Cleared first so a failed request does not leave the server address of an earlier one.
        mDownloadInfo.setDestIp("");
        Long startConnectTime = System.currentTimeMillis();
        LogUtils.i("Download APK with proxy " + client.getProxyParam());
        HttpResponse httpResponse = client.executeWithRetry(request);
        if (httpResponse == null || httpResponse.getStatusLine() == null) {
            throw new Exception("response/response.getStatusLine() is null! ");
        }
        httpCode = httpResponse.getStatusLine().getStatusCode();
        boolean isRedirect = (httpCode >= 300 && httpCode < 400);
        LogUtils.i("Download APK httpCode = " + httpCode);

        Header[] headers = httpResponse.getAllHeaders();
        // The label lets the https branch skip the redirect handling and go straight to status
        // handling.
        checkHeaders:
        if (headers != null) {
            final int[] redirectCodes = AnzhiDownloadConfig.getRedirectCodes();
            final int[] reportHeaderCodes = AnzhiDownloadConfig.getReportHeaderCodes();
            URI redirectURI = null;
            // Headers are saved for any 3xx and for configured codes; Location is parsed only
            // here. A code in redirectCodes that is not 3xx and not a report code therefore never
            // has a redirect URI.
            if (isRedirect || matchCode(httpCode, reportHeaderCodes)) {
                StringBuilder builder = new StringBuilder();
                for (Header header : headers) {
                    builder.append(header.getName()).append('=').append(header.getValue()).append('\n');
                    if ("Location".equals(header.getName()) && !StringUtils.isEmpty(header.getValue())) {
                        // A relative Location such as "/z.apk" is resolved against the request
                        // URI's scheme and host.
                        redirectURI = getIntegrateUrl.resolve(header.getValue());
                        LogUtils.e("Find the redirect url " + header.getValue());
                    }
                }
                mDownloadInfo.setHeaderInfo(httpCode, builder.toString());
                LogUtils.e("save header " + builder.toString());
            }

            if (matchCode(httpCode, redirectCodes)) {
                if (redirectURI != null) {
                    // Allowed domains always follow the redirect (type 0); other hosts use the
                    // configured option.
                    int type = matchDomain(redirectURI.getHost()) ? 0 : AnzhiDownloadConfig.getRedirectOptType();
                    switch (type) {
                        // raiseError always throws, so this break is never reached.
                        case 2:
                            raiseError("raise error for redirect");
                            break;
                        case 1:
                            String httpsUrl = mBackupUrl.getHttpsUrl(mDownloadInfo.getIntegrateUrl());
                            if (!StringUtils.isEmpty(httpsUrl)) {
                                // already on the https url, keep this response
                                if (httpsUrl.equals(mDownloadInfo.getIntegrateUrl())) {
                                    break checkHeaders;
                                }

                                // Records why the request moved to https, then retries the same
                                // range there on a new client.
                                mDownloadInfo.setErrorType(10);
                                mDownloadInfo.setErrorInfo(-2, "redirect to https " + httpsUrl,
                                        getRangeParam(), Connectivity.getInstance(mContext).getCurrentApnInfo());
                                if (mHttpClient != null) {
                                    mHttpClient.getConnectionManager().closeExpiredConnections();
                                }
                                mHttpClient = initNetwork(httpsUrl);
                                return executeDownload(mHttpClient, httpsUrl, rangeStr, redirectCnt + 1);
                            }
                            // With no https URL available, case 1 falls through to following the
                            // Location below.
                            break;
                        default:
                            break;
                    }

                    // Expired connections of the old client are closed before a new client is
                    // built for the redirect target.
                    if (mHttpClient != null) {
                        mHttpClient.getConnectionManager().closeExpiredConnections();
                    }
                    final String absoluteUrl = redirectURI.toString();
                    mHttpClient = initNetwork(absoluteUrl);
                    return executeDownload(mHttpClient, absoluteUrl, rangeStr, redirectCnt + 1);
                }
            } else if (isRedirect && redirectURI != null) {
                // not match redirect code, normal redirect
                if (mHttpClient != null) {
                    mHttpClient.getConnectionManager().closeExpiredConnections();
                }

                final String absoluteUrl = redirectURI.toString();
                mHttpClient = initNetwork(absoluteUrl);
                return executeDownload(mHttpClient, absoluteUrl, rangeStr, redirectCnt + 1);
            }
        }

        // Only 206 Partial Content is accepted, since the request always carries a Range header.
        if (httpCode == HttpStatus.SC_PARTIAL_CONTENT) {
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                mDownloadInfo.setDestIp(NetUtils.extractServerAddr(entity).getHostAddress());
                InputStream is = entity.getContent();
                String contentEncoding = entity.getContentType() == null ? "null" : entity.getContentType().getValue();
                LogUtils.i(rangeStr + " returned " + httpCode + ", " + HTTP.CONTENT_TYPE + ":" + contentEncoding + " " + HTTP.CONTENT_LEN + ":"
                        + entity.getContentLength());
                LogUtils.i("Use check content...");

                // The create time stored is the connect time in milliseconds, from just before the
                // request to the 206 response.
                mDownloadInfo.setCreateTime(System.currentTimeMillis() - startConnectTime);
                mDownloadTask.startTrackingSpeed();

                return is;
            }
        } else {
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                mDownloadInfo.setDestIp(NetUtils.extractServerAddr(entity).getHostAddress());
                InputStream entityStream = entity.getContent();
                mDownloadInfo.setErrorInfo(httpCode, getContent(entityStream, 1024), rangeStr, Connectivity
                        .getInstance(mContext).getCurrentApnInfo());
            }
            LogUtils.e("get apk stream fault!");
            throw new AnzhiMutiThreadDownloadTask.BadStatusCodeException("http status code " + httpCode, httpCode);
        }

        // Reached only for a 206 response without an entity.
        return null;
    }

    /**
     * Reports the failure itself (type 11) and marks the thread interrupted, then throws so that
     * run's general catch returns without reporting again.
     */
    private void raiseError(String message) throws Exception {
        if (mDownloadTask != null) {
            mDownloadInfo.setErrorType(11);
            mDownloadInfo.setErrorInfo(-3, "raise error for redirect", getRangeParam(), Connectivity
                    .getInstance(mContext).getCurrentApnInfo());
            mDownloadTask.onDownloadFailed(mThreadInfo, true);
        }

        isInterrupt = true;
        throw new Exception("Interrupt for raise error!");
    }

    /**
     * Makes a single read of at most len bytes, so a body split across packets may be cut short.
     * It returns "no content!" for len <= 0 and null when the read fails, and always closes the
     * stream.
     */
    private String getContent(InputStream is, int len) throws IOException {
        String content = null;
        if (len <= 0) {
            content = "no content!";
        } else {
            try {
                if (is != null) {
                    byte[] buffer = new byte[len];
                    int bytesRead = is.read(buffer);
                    // A read result of -1 becomes 0, giving an empty string; the bytes are decoded
                    // with the platform default charset.
                    content = new String(buffer, 0, Math.max(bytesRead, 0));
                }
            } catch (Exception e) {
                LogUtils.w(e.getClass().getName() + ":" + e.getMessage());
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }

        return content;
    }

}
