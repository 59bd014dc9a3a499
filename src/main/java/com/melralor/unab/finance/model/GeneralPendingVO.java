/*
 * Holds four text totals as a serializable bean with no logic of its own. Each value is stored and
 * returned exactly as set, so any formatting or arithmetic happens in the code that fills it.
 */
package com.melralor.unab.finance.model;

import java.io.Serializable;

public class GeneralPendingVO implements Serializable {

    /**
     * Fixed serialization identifier: serialized instances read back only while this value
     * matches, so change it only when the field layout is meant to break compatibility.
     */
    private static final long serialVersionUID = 6168509024271673015L;

    private String totalPendingDisplay;
    private String totalOtherPayments;
    private String totalPendingFees;
    private String condonations;



    public String getTotalPendingDisplay() {
        return totalPendingDisplay;
    }

    public void setTotalPendingDisplay(String totalPendingDisplay) {
        this.totalPendingDisplay = totalPendingDisplay;
    }

    public String getTotalOtherPayments() {
        return totalOtherPayments;
    }

    public void setTotalOtherPayments(String totalOtherPayments) {
        this.totalOtherPayments = totalOtherPayments;
    }

    public String getTotalPendingFees() {
        return totalPendingFees;
    }

    public void setTotalPendingFees(String totalPendingFees) {
        this.totalPendingFees = totalPendingFees;
    }

    public String getCondonations() {
        return condonations;
    }

    public void setCondonations(String condonations) {
        this.condonations = condonations;
    }

}
