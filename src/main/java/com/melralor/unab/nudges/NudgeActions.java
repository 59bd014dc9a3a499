/*
 * Opens the activity that a nudge link points to. load branches on the link's host, and every host
 * currently goes to loadRegularFunctionality. That method builds a class name from the package
 * name, the host and "Activity", then starts it with the nudge, when set, and a fixed dashboard
 * content map as extras. Example: package "com.x" and host "Profile" give "com.x.ProfileActivity".
 */
package com.melralor.unab.nudges;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.melralor.unab.event.EventConstants;
import com.melralor.unab.notification.model.NotificationVO;

import java.util.HashMap;

/**
 * Create a new activity for nudge actions
 */
public class NudgeActions  {
    private Context context;
    private Uri androidUrl;
    private ProgressDialog progressDialog;
    private NotificationVO nudge;

    public NudgeActions(Context context, Uri androidUrl) {
        this.context = context;
        this.androidUrl = androidUrl;
    }

    public NudgeActions(Context context, Uri androidUrl, ProgressDialog progressDialog) {
        this.context = context;
        this.androidUrl = androidUrl;
        this.progressDialog = progressDialog;
    }

    public void setNudge(NotificationVO nudge) {
        this.nudge = nudge;
    }

    public void load() {
        // Only a default case exists, so every host takes the same path. A null host throws
        // NullPointerException, as any switch on a null String does.
        switch (androidUrl.getHost()) {
            default:
                loadRegularFunctionality();
                break;
        }
    }

    private void loadRegularFunctionality() {
        String className = context.getPackageName() + "." + androidUrl.getHost() + "Activity";

        try {
            // The host is used as given, so its case must match the activity's class name exactly.
            Class cls = Class.forName(className);
            Intent intent = new Intent(context, cls);
            HashMap<String, Object> content = new HashMap<>();
            if (nudge != null) {
                content.put("com.melralor.unab.nudges", nudge);
                // The nudge is sent twice: inside the content map and as its own extra under the
                // same key.
                intent.putExtra("com.melralor.unab.nudges", nudge);
            }
            content.put("key", "dashStudent");
            content.put("type", EventConstants.TYPE.DASH);
            // HashMap is Serializable, so the whole map travels as a single extra.
            intent.putExtra("com.melralor.unab.content", content);
            intent.putExtra("key", "dashStudent");
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            // If no class matches, the error is only logged and no activity is started.
            Log.e(NudgeActions.class.getSimpleName(), "Cannot start activity " + className + ", " + e.getException());
        }
    }
}
