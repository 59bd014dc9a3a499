/*
 * Carries one other-payment row as a serializable bean. It uses the same raw-plus-Display string
 * pairs and default-false selection flag as InstalmentVO, but without its start date, status,
 * totals, penalty or transaction fields. Accessors only store and return values.
 */
package com.melralor.unab.finance.model;

import java.io.Serializable;

public class OtherPaymentVO implements Serializable {

    private static final long serialVersionUID = 2198207109853292135L;

    private String dueDateDisplay;
    private String amountDisplay;
    private String feeName;
    private String amount;
    private String chargeCode;
    private String dueDate;
    /**
     * Starts false on each new instance; it is exposed through isChecked and setChecked, which
     * bean tools read as a property named checked.
     */
    private boolean isChecked = false;
    /**
     * String kept beside the row fields with no parsing here, so it stays consistent with amount
     * and dueDate only if the caller sets them together.
     */
    private String otherServicesJson;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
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

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getOtherServicesJson() {
        return otherServicesJson;
    }

    public void setOtherServicesJson(String otherServicesJson) {
        this.otherServicesJson = otherServicesJson;
    }
}
