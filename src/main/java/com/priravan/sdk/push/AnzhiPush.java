package com.priravan.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.priravan.common.util.MD5;

import java.util.UUID;

/**
 * Device registration data for the push service. Its serial number (getSN) identifies this
 * device: it is made once from the device data plus a random part and kept in the app's
 * preferences, so it stays the same for every later call and run.
 */
public class AnzhiPush {

    private static final String PREFS_NAME = "anzhi_push";
    private static final String KEY_SN = "device_sn";

    private static final Object sLock = new Object();

    private final String mImei;
    private final String mImsi;
    private final String mMac;
    private final int mOsSdk;
    private final String mPhoneModel;
    private final int mAbi;
    private final String mRomVersion;
    private final String mScreenSize;
    private final String mSimId;
    private final String mPackageName;
    private final int mVersion;

    /**
     * uid (session) and pid (user) belong to the logged-in user, not to the device, so they take
     * no part in the serial number.
     */
    public AnzhiPush(String uid, String pid, String imei, String imsi, String mac, int osSdk,
            String phoneModel, int abi, String romVersion, String screenSize, String simId,
            String packageName, int version) {
        mImei = imei;
        mImsi = imsi;
        mMac = mac;
        mOsSdk = osSdk;
        mPhoneModel = phoneModel;
        mAbi = abi;
        mRomVersion = romVersion;
        mScreenSize = screenSize;
        mSimId = simId;
        mPackageName = packageName;
        mVersion = version;
    }

    /**
     * The device serial number: the stored one, or a new one that is stored, when there is none
     * yet or renew is true.
     */
    public String getSN(Context context, boolean renew) {
        synchronized (sLock) {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String sn = sp.getString(KEY_SN, null);
            if (sn == null || sn.length() == 0 || renew) {
                sn = makeSN();
                sp.edit().putString(KEY_SN, sn).commit();
            }
            return sn;
        }
    }

    /**
     * 32 hex digits: the MD5 of the device data and a random UUID, so two devices with the same
     * (or unreadable) data still get different numbers.
     */
    private String makeSN() {
        StringBuilder sb = new StringBuilder();
        sb.append(mImei).append('|').append(mImsi).append('|').append(mMac).append('|')
                .append(mSimId).append('|').append(mPhoneModel).append('|').append(mOsSdk)
                .append('|').append(mAbi).append('|').append(mRomVersion).append('|')
                .append(mScreenSize).append('|').append(mPackageName).append('|')
                .append(mVersion).append('|').append(UUID.randomUUID());
        return MD5.encodeToString(sb.toString());
    }
}
