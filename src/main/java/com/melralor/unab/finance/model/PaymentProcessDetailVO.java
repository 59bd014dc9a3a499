/*
 * Serializable bean holding two strings, a token and a sequence, that are stored and returned
 * unchanged; both stay null until set.
 */
package com.melralor.unab.finance.model;

import java.io.Serializable;

public class PaymentProcessDetailVO implements Serializable {

    private static final long serialVersionUID = 3252700784591967671L;

    private String bannerToken;
    /**
     * Shares its name with PaymentDetailVO.sequence, but nothing here links the two.
     */
    private String sequence;

    public String getBannerToken() {
        return bannerToken;
    }

    public void setBannerToken(String bannerToken) {
        this.bannerToken = bannerToken;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
