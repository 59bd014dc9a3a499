package com.melralor.unab.finance.listener;

/**
 * Listener to get notified when an URL can be received from one of the requests.
 */
public interface FinanceLaunchUrlListener {

    /**
     * Callback for a url being received.
     *
     * @param url The url
     */
    void urlReceived(String url);
}
