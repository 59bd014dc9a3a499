/*
 * Sends screen views and events to Firebase Analytics behind the MelralorAnalytics interface,
 * using one FirebaseAnalytics handle that the constructor takes from the application.
 */
package com.melralor.unab.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsMelralor implements MelralorAnalytics{
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = AnalyticsMelralor.class.getSimpleName();

    public AnalyticsMelralor(MelralorApp app) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
    }

    @Override
    public void sendScreen(Activity activity,String screenName,String screenClass) {
        mFirebaseAnalytics.setCurrentScreen(activity,screenName,null);
        // The screenClass argument is stored as the user property "role", not as the screen class,
        // which is passed as null.
        mFirebaseAnalytics.setUserProperty("role",screenClass);
        Log.d(TAG,"TRACKER SCREEN: "+screenName+" - TRACKER PROFILE: "+screenClass);
    }

    @Override
    public void sendEvent(String category, String action, String label, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("category",category);
        bundle.putString("action",action);
        bundle.putString("label",label);
        bundle.putString("campaign",value);
        // Every event is logged under the single name "select_content", so only the bundle fields
        // tell events apart; value goes under the key "campaign".
        mFirebaseAnalytics.logEvent("select_content",bundle);
    }
}
