package com.melralor.unab.finance.listener;

/**
 * Listener to get notified when a checkbox in a list is changed.
 */
public interface FinanceCheckBoxSelectionListener {

    /**
     * Callback for a checkbox being toggled
     *
     * @param position Position in the list in which the checkbox has changed.
     * @param isChecked True if checked, false otherwise.
     */
    void onCheckChanged(int position, boolean isChecked);
}
