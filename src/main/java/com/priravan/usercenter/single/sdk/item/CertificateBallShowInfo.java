/*
 * Plain holder for one record of whether a certificate message's gift ball was shown for a user;
 * fields are filled through the constructor or setters and read back by getters, and no value is
 * checked.
 */
package com.priravan.usercenter.single.sdk.item;

/**
 * Row of TableCertificateBallShow: whether the gift ball of a certificate message was shown
 * for a user (pid).
 */
public class CertificateBallShowInfo {

    private String messageID;
    private String pID;
    private boolean showOff;

    public CertificateBallShowInfo() {
    }

    /**
     * Copies the three arguments as given, so a null id stays null in the object.
     */
    public CertificateBallShowInfo(String messageId, String pid, boolean showOff) {
        this.messageID = messageId;
        this.pID = pid;
        this.showOff = showOff;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getpID() {
        return pID;
    }

    public void setpID(String pID) {
        this.pID = pID;
    }

    public boolean isShowOff() {
        return showOff;
    }

    public void setShowOff(boolean showOff) {
        this.showOff = showOff;
    }
}
