/*
 * Mutable holder filled field by field through setters; count is stored on its own and is never
 * derived from the list, so it need not equal the list's size.
 */
package com.priravan.usercenter.single.sdk.item;

import java.util.List;

/**
 * Result of GetCertifiInfoProtocol: one page of certificates, their total count and the
 * illustration page URL.
 */
public class CertificateBean {

    private int count;
    private List<CertificateInfo> certificateList;
    private String certificateIllustrateUrl;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the held reference itself, which is null until setCertificateList is called.
     */
    public List<CertificateInfo> getCertificateList() {
        return certificateList;
    }

    public void setCertificateList(List<CertificateInfo> certificateList) {
        this.certificateList = certificateList;
    }

    public String getCertificateIllustrateUrl() {
        return certificateIllustrateUrl;
    }

    public void setCertificateIllustrateUrl(String certificateIllustrateUrl) {
        this.certificateIllustrateUrl = certificateIllustrateUrl;
    }
}
