/*
 * Declares a contract for reporting screen views with a profile, and labelled events.
 */
package com.melralor.unab.app;

import android.app.Activity;

public interface MelralorAnalytics {

    void sendScreen(Activity a, String screenName, String profile);

    void sendEvent(String category, String action, String label, String campaignUrl);

}
