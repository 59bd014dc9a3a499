/*
 * Carries one instalment row as a serializable bean. Most values come in pairs: a raw string such
 * as amount or dueDate beside a matching Display string. The class keeps no link between the two,
 * so callers must set both when either changes. Every field except the selection flag is a String
 * that stays null until set. No accessor parses, validates or formats anything.
 */
package com.melralor.unab.finance.model;

import java.io.Serializable;

public class InstalmentVO implements Serializable {

    /**
     * Fixed serialization identifier; keep it unchanged while the field set stays compatible, or
     * previously serialized instances will fail to read back.
     */
    private static final long serialVersionUID = -8330598612389818448L;

    private String startDate;
    private String dueDateDisplay;
    private String amountDisplay;
    private String status;
    private String feeName;
    private String totalAmountDisplay;
    private String penaltyDisplay;
    /**
     * Raw amount, stored apart from amountDisplay. Nothing here checks that the two describe the
     * same value, so setting amount to a new value leaves the old display text in place.
     */
    private String amount;
    private String startDateDisplay;
    private String totalAmount;
    private String transactionNumber;
    private String chargeCode;
    private String penalty;
    private String dueDate;
    /**
     * Selection flag that starts false for every new instance. Its accessors are isChecked and
     * setChecked, so bean-based tools see a property named checked rather than isChecked.
     */
    private boolean isChecked = false;
    /**
     * String held alongside the other fields; nothing here builds or parses it, so its content
     * agrees with them only if whoever sets it keeps it in step.
     */
    private String pendingFeeJson;
    private String penaltyCondonationDisplay;
    private String penaltyCondonation;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getDueDateDisplay() {
        return dueDateDisplay;
    }

    public void setDueDateDisplay(String dueDateDisplay) {
        this.dueDateDisplay = dueDateDisplay;
    }

    public String getAmountDisplay() {
        return amountDisplay;
    }

    public void setAmountDisplay(String amountDisplay) {
        this.amountDisplay = amountDisplay;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getTotalAmountDisplay() {
        return totalAmountDisplay;
    }

    public void setTotalAmountDisplay(String totalAmountDisplay) {
        this.totalAmountDisplay = totalAmountDisplay;
    }

    public String getPenaltyDisplay() {
        return penaltyDisplay;
    }

    public void setPenaltyDisplay(String penaltyDisplay) {
        this.penaltyDisplay = penaltyDisplay;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStartDateDisplay() {
        return startDateDisplay;
    }

    public void setStartDateDisplay(String startDateDisplay) {
        this.startDateDisplay = startDateDisplay;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public String getPenalty() {
        return penalty;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Writes the isChecked field directly; the differing parameter name is why no this prefix is
     * needed.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getPendingFeeJson() {
        return pendingFeeJson;
    }

    public void setPendingFeeJson(String pendingFeeJson) {
        this.pendingFeeJson = pendingFeeJson;
    }

    public String getPenaltyCondonationDisplay() {
        return penaltyCondonationDisplay;
    }

    public void setPenaltyCondonationDisplay(String penaltyCondonationDisplay) {
        this.penaltyCondonationDisplay = penaltyCondonationDisplay;
    }

    public String getPenaltyCondonation() {
        return penaltyCondonation;
    }

    public void setPenaltyCondonation(String penaltyCondonation) {
        this.penaltyCondonation = penaltyCondonation;
    }
}
