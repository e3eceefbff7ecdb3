/*
 * Carries an unlock outcome: an int status, coupon ids kept together in one string, and a tip that
 * this class stores but offers no getter for.
 */
package com.priravan.usercenter.single.sdk.item;

/**
 * Result of OpenLockCertificateProtocol (unlocking a certificate).
 */
public class UnlockSuccessBean {

    private int status;
    private String couponIds;
    private String tip;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCouponIds() {
        return couponIds;
    }

    public void setCouponIds(String couponIds) {
        this.couponIds = couponIds;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
