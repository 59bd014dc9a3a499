/*
 * Records one payment as a serializable bean. It holds payer identification, the transaction and
 * authorization references, a total amount, a list of line items and several penalty and
 * condonation totals. As in the other beans here, most figures appear twice, once raw and once as
 * Display text. The class neither derives one from the other nor checks that they agree. All
 * values except items are Strings that stay null until set, and no method does more than store or
 * return a field.
 */
package com.melralor.unab.finance.model;

import java.io.Serializable;
import java.util.List;

public class PaymentDetailVO implements Serializable {

    /**
     * Fixed serialization identifier; keep it unchanged while the field set stays compatible, or
     * previously serialized instances will fail to read back.
     */
    private static final long serialVersionUID = -5073002254672055128L;

    private String studentId;
    private String sequence;
    private String clientEmail;
    private String clientName;
    private String creationDate;
    private String clientCode;
    /**
     * Overall amount as text. It is not recomputed from items or the penalty fields, so a caller
     * that changes those must update this and amountDisplay itself.
     */
    private String amount;
    private String amountDisplay;
    private String paymentTypeId;
    private String voucher;
    private String paymentType;
    private String transactionId;
    private String authorizationCode;
    /**
     * Line items of type PaymentDetailItemVO. The field is null until setItems is called, so
     * readers must handle both null and an empty list.
     */
    private List<PaymentDetailItemVO> items;
    /**
     * Penalty figures come in four raw/Display pairs (penalties, penaltiesCondonation,
     * feesPenalties, feesPenaltiesCondonation), declared out of pair order. Each pair is set
     * independently, so a caller that changes a raw value has to set its Display partner too.
     */
    private String feesPenaltiesDisplay;
    private String penaltiesCondonationDisplay;
    private String penaltiesCondonation;
    private String feesPenalties;
    private String feesPenaltiesCondonationDisplay;
    private String penaltiesDisplay;
    private String feesPenaltiesCondonation;
    private String penalties;
    /**
     * A second transaction string kept apart from transactionId; nothing here links or compares
     * the two.
     */
    private String transactionStr;
    private String creationDateDisplay;

    /**
     * Display text for creationDate; like the other pairs, it matches the raw value only if the
     * caller keeps them in step.
     */
    public String getCreationDateDisplay() {
        return creationDateDisplay;
    }

    public void setCreationDateDisplay(String creationDateDisplay) {
        this.creationDateDisplay = creationDateDisplay;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmountDisplay() {
        return amountDisplay;
    }

    public void setAmountDisplay(String amountDisplay) {
        this.amountDisplay = amountDisplay;
    }

    public String getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(String paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    /**
     * Returns the stored list itself, so changes made through the result alter this object's
     * items.
     */
    public List<PaymentDetailItemVO> getItems() {
        return items;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list are visible
     * through getItems, and the reverse.
     */
    public void setItems(List<PaymentDetailItemVO> items) {
        this.items = items;
    }

    public String getFeesPenaltiesDisplay() {
        return feesPenaltiesDisplay;
    }

    public void setFeesPenaltiesDisplay(String feesPenaltiesDisplay) {
        this.feesPenaltiesDisplay = feesPenaltiesDisplay;
    }

    public String getPenaltiesCondonationDisplay() {
        return penaltiesCondonationDisplay;
    }

    public void setPenaltiesCondonationDisplay(String penaltiesCondonationDisplay) {
        this.penaltiesCondonationDisplay = penaltiesCondonationDisplay;
    }

    public String getPenaltiesCondonation() {
        return penaltiesCondonation;
    }

    public void setPenaltiesCondonation(String penaltiesCondonation) {
        this.penaltiesCondonation = penaltiesCondonation;
    }

    public String getFeesPenalties() {
        return feesPenalties;
    }

    public void setFeesPenalties(String feesPenalties) {
        this.feesPenalties = feesPenalties;
    }

    public String getFeesPenaltiesCondonationDisplay() {
        return feesPenaltiesCondonationDisplay;
    }

    public void setFeesPenaltiesCondonationDisplay(String feesPenaltiesCondonationDisplay) {
        this.feesPenaltiesCondonationDisplay = feesPenaltiesCondonationDisplay;
    }

    public String getPenaltiesDisplay() {
        return penaltiesDisplay;
    }

    public void setPenaltiesDisplay(String penaltiesDisplay) {
        this.penaltiesDisplay = penaltiesDisplay;
    }

    public String getFeesPenaltiesCondonation() {
        return feesPenaltiesCondonation;
    }

    public void setFeesPenaltiesCondonation(String feesPenaltiesCondonation) {
        this.feesPenaltiesCondonation = feesPenaltiesCondonation;
    }

    public String getPenalties() {
        return penalties;
    }

    public void setPenalties(String penalties) {
        this.penalties = penalties;
    }

    public String getTransactionStr() {
        return transactionStr;
    }

    public void setTransactionStr(String transactionStr) {
        this.transactionStr = transactionStr;
    }
}
