/*
 * Holds the package-level facts of an app: package name, label, version code and name, size, APK
 * path and an SDK range. writeToParcel and CREATOR write and read the same six fields in the same
 * order, beginning with appName. The SDK bounds default to the widest range, 0 to
 * Integer.MAX_VALUE, and are not parceled, so a rebuilt copy always has that full range.
 */
package com.priravan.download.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AnzhiBaseAppInfo implements Parcelable {

    protected String packageName;
    protected String appName;
    protected int appVersionCode;
    protected String appVersionName;
    protected long appSize;
    protected String apkPath;
    /**
     * These defaults span every API level until setMinSdk or setMaxSdk narrow them. Nothing in
     * this class checks that min is at most max.
     */
    protected int mMinSdk = 0;
    protected int mMaxSdk = Integer.MAX_VALUE;

    /**
     * Never returns null: a missing package name reads as "". That lets callers use equals or
     * hashCode on the result without a null check.
     */
    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public long getAppSize() {
        return appSize;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * Same null-to-"" rule as getPackageName, so callers always get a string.
     */
    public String getApkPath() {
        return apkPath == null ? "" : apkPath;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersionName(String versionName) {
        this.appVersionName = versionName;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public int getMinSdk() {
        return mMinSdk;
    }

    public void setMinSdk(int mMinSdk) {
        this.mMinSdk = mMinSdk;
    }

    public int getMaxSdk() {
        return mMaxSdk;
    }

    public void setMaxSdk(int mMaxSdk) {
        this.mMaxSdk = mMaxSdk;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract for createFromParcel below. The subclass does not call this
     * method and writes its own order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
        dest.writeInt(this.appVersionCode);
        dest.writeString(this.appVersionName);
        dest.writeLong(this.appSize);
        dest.writeString(this.apkPath);
    }

    public static final Parcelable.Creator<AnzhiBaseAppInfo> CREATOR = new Parcelable.Creator<AnzhiBaseAppInfo>() {
        @Override
        public AnzhiBaseAppInfo createFromParcel(Parcel in) {
            AnzhiBaseAppInfo info = new AnzhiBaseAppInfo();
            info.setAppName(in.readString());
            info.setPackageName(in.readString());
            info.setAppVersionCode(in.readInt());
            info.setAppVersionName(in.readString());
            info.setAppSize(in.readLong());
            info.setApkPath(in.readString());
            return info;
        }

        @Override
        public AnzhiBaseAppInfo[] newArray(int size) {
            return new AnzhiBaseAppInfo[size];
        }
    };
}
