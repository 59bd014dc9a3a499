package com.melralor.unab.finance.listener;

/**
 * Listener to get notified when the warning information about going to an external link is
 *  displayed and the user clicks the continue button.
 */
public interface FinanceExternalLinkClickListener {

    /**
     * Callback for the user clicking the continue button.
     */
    void onContinueClick();
}
