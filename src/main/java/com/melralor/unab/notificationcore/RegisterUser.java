/*
 * Static helpers that register and deregister this device and user with the notification backend.
 * registerForPushNotification saves the context in a static field and, when needed, starts device
 * registration. registerUser and deregisterUser both read that field, so calling either one before
 * it in the process throws NullPointerException. Each call builds its payload from the shared
 * preferences and hands it to a new NotificationCoreTask.
 */
package com.melralor.unab.notificationcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.melralor.unab.app.Constants;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.utils.Action;

import java.util.HashMap;

public class RegisterUser {

    private static final String TAG = RegisterUser.class.getSimpleName();
    /**
     * The only assignment to this field is in registerForPushNotification.
     */
    private static Context context;
    private static String regid;

    public static void registerForPushNotification(Context context) {
        RegisterUser.context = context;
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A signed-in user whose device is not registered yet registers it; the answer then
        // registers the user (NotificationCoreTask.registrationResponse).
        if (!prefs.getBoolean("isRegister", false) && prefs.getBoolean("login", false)) {
            NotificationCoreTask task = new NotificationCoreTask(context);
            task.setIsFcm(true);
            // Constants.SENDER_ID is passed in the service slot, with no payload.
            task.executeTask(Action.REGISTER_DEVICE, Constants.SENDER_ID, null);
        }
    }

    public static void registerUser() {
        HashMap<String, Object> map = new HashMap<>();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The same UUID call is used in deregisterUser, so both requests identify the device the
        // same way.
        String deviceId = MelralorApp.getUUID(context);

        map.put("deviceId", deviceId);
        // On Android this property gives the kernel version, not the platform release.
        map.put("os_version", System.getProperty("os.version"));
        map.put("model", Build.MODEL);
        // Missing preferences are sent as null values.
        map.put("role", prefs.getString("roleId", null));
        map.put("username", prefs.getString("userNC", null));
        map.put("project", "clUNABmooestro");


        NotificationCoreTask task = new NotificationCoreTask(RegisterUser.context);
        // A "success" answer sets "isRegister" through
        // NotificationCoreTask.mashupFinishedWithResponse.
        task.executeTask(Action.REGISTER_USER, "utilRegisterUser", map);
    }

    public static void deregisterUser() {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        NotificationCoreTask task = new NotificationCoreTask(context);
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", prefs.getString("userNC", null));
        map.put("deviceId", MelralorApp.getUUID(context));
        task.executeTask(Action.DEREGISTER_USER, "utilDeregisterPushToken", map);
    }
}
