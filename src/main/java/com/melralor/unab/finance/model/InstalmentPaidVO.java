/*
 * Holds one payment record as eleven text fields, with matching getters and setters and no parsing
 * or validation. Several values come in pairs: creationDate with creationDateDisplay, total with
 * totalDisplay, and status with statusDisplay. Code that needs to compare dates or add totals must
 * therefore parse the raw field itself. Serializable lets a record be stored or passed inside a
 * Bundle.
 */
package com.melralor.unab.finance.model;

import java.io.Serializable;

/**
 * One payment of the history ("paymentList"), of instalments or of other services. Every field is
 * kept as the server's text; the token opens the payment's detail.
 */
public class InstalmentPaidVO implements Serializable {

    /**
     * Fixed stream version. Changing it makes records that were already serialized fail to
     * deserialize.
     */
    private static final long serialVersionUID = -3521689013450212846L;

    private String creationDateDisplay;
    private String token;
    private String totalDisplay;
    private String clientName;
    /**
     * Raw date text. Any sorting by date must parse it, because comparing the strings only orders
     * them alphabetically.
     */
    private String creationDate;
    private String clientCode;
    private String paymentMethod;
    /**
     * Kept as text, so the value is never rounded or reformatted for a locale here. Any sum of
     * payments has to parse it first.
     */
    private String total;
    private String transactionId;
    /**
     * Raw status text. statusDisplay carries the version meant for showing, and the two are set
     * independently, so nothing keeps them in step.
     */
    private String status;
    private String statusDisplay;

    public String getCreationDateDisplay() {
        return creationDateDisplay;
    }

    public void setCreationDateDisplay(String creationDateDisplay) {
        this.creationDateDisplay = creationDateDisplay;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTotalDisplay() {
        return totalDisplay;
    }

    public void setTotalDisplay(String totalDisplay) {
        this.totalDisplay = totalDisplay;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public void setStatusDisplay(String statusDisplay) {
        this.statusDisplay = statusDisplay;
    }
}
