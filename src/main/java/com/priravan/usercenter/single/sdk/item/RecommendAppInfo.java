/*
 * Plain mutable record of one recommended app: nine fields, each with a matching getter and setter
 * and no checks, so ids and numbers read as zero and strings as null until set.
 */
package com.priravan.usercenter.single.sdk.item;

/**
 * App recommended on the exit screen (GetAdInfoProtocol, TableRecommendAppInfo, OutGameAdPage).
 */
public class RecommendAppInfo {

    /**
     * adId and appId are independent longs; setting one never touches the other.
     */
    private long adId;
    private long appId;
    private String appName;
    private String appPage; // package name
    /**
     * Size is held as text, not as a byte count, so comparing or summing sizes needs parsing
     * first.
     */
    private String appSize;
    private int appVersionCode;
    /**
     * Nothing here sorts by apporder; ordering entries by it is left to whoever holds the list.
     */
    private int apporder;
    private String downUrl;
    private String iconUrl;

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPage() {
        return appPage;
    }

    public void setAppPage(String appPage) {
        this.appPage = appPage;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public int getApporder() {
        return apporder;
    }

    public void setApporder(int apporder) {
        this.apporder = apporder;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
