package com.priravan.common.net;

/**
 * Description of the current connection, made by {@link Connectivity#getCurrentApnInfo()}.
 * Strings are never null: an unknown APN, proxy or MCC is "". The proxy is set only on mobile
 * connections whose system settings name one; without a proxy the port is -1.
 */
public class ApnInfo {

    private final Connectivity.NetType mNetType;
    private final String mApn;
    private final String mProxy;
    private final int mPort;
    private final String mMcc;

    ApnInfo(Connectivity.NetType netType, String apn, String proxy, int port, String mcc) {
        mNetType = netType;
        mApn = apn == null ? "" : apn;
        mProxy = proxy == null ? "" : proxy;
        mPort = mProxy.length() == 0 ? -1 : port;
        mMcc = mcc == null ? "" : mcc;
    }

    public Connectivity.NetType getNetType() {
        return mNetType;
    }

    /**
     * Lower-case APN name of a mobile connection, e.g. "cmwap"; "" otherwise.
     */
    public String getApn() {
        return mApn;
    }

    public String getProxy() {
        return mProxy;
    }

    public int getPort() {
        return mPort;
    }

    /**
     * Mobile country code of the registered network, e.g. "460"; "" when unknown.
     */
    public String getMcc() {
        return mMcc;
    }

    @Override
    public String toString() {
        return "ApnInfo[" + mNetType + ", apn=" + mApn + ", proxy=" + mProxy + ":" + mPort
                + ", mcc=" + mMcc + "]";
    }
}
