/*
 * Holds one paid item as text fields in raw/Display pairs, with no logic. FinanceDetailDialog
 * receives it serialized under "paidItemVO" and reads only name, amountDisplay, penaltyDisplay,
 * penaltyCondonationDisplay and totalDisplay. The raw amount, total, penalty and ids pass through
 * unused by that dialog.
 */
package com.melralor.unab.finance.model;

import java.io.Serializable;

/**
 * One item a payment paid ("paidItems"), with its amount, penalty and condonation as raw/Display
 * pairs, kept as the server's text.
 */
public class PaymentDetailItemVO implements Serializable {

    /**
     * Fixed stream version. Changing it breaks reading of items that were serialized before.
     */
    private static final long serialVersionUID = 7730412958816372019L;

    /**
     * Used as the title of FinanceDetailDialog.
     */
    private String name;
    private String transaction;
    private String productId;
    /**
     * Quantity is kept as text like every other field, so arithmetic needs parsing first.
     */
    private String quantity;
    /**
     * Forms the last line of the detail dialog.
     */
    private String totalDisplay;
    private String type;
    private String total;
    private String transactionId;
    private String productCode;
    /**
     * Forms the detail dialog's amount line. A null or empty value leaves that line out.
     */
    private String amountDisplay;
    private String amount;
    /**
     * Only the Display form of the penalty is shown, and only when the payment mode is not the
     * services mode.
     */
    private String penalty;
    /**
     * Raw condonation text. The dialog shows penaltyCondonationDisplay instead.
     */
    private String penaltyCondonation;
    private String penaltyCondonationDisplay;
    private String penaltyDisplay;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTotalDisplay() {
        return totalDisplay;
    }

    public void setTotalDisplay(String totalDisplay) {
        this.totalDisplay = totalDisplay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getAmountDisplay() {
        return amountDisplay;
    }

    public void setAmountDisplay(String amountDisplay) {
        this.amountDisplay = amountDisplay;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPenalty() {
        return penalty;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public String getPenaltyCondonation() {
        return penaltyCondonation;
    }

    public void setPenaltyCondonation(String penaltyCondonation) {
        this.penaltyCondonation = penaltyCondonation;
    }

    public String getPenaltyCondonationDisplay() {
        return penaltyCondonationDisplay;
    }

    public void setPenaltyCondonationDisplay(String penaltyCondonationDisplay) {
        this.penaltyCondonationDisplay = penaltyCondonationDisplay;
    }

    public String getPenaltyDisplay() {
        return penaltyDisplay;
    }

    public void setPenaltyDisplay(String penaltyDisplay) {
        this.penaltyDisplay = penaltyDisplay;
    }
}
