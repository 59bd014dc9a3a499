/*
 * Prepares the start of the profile and search tests without going through the sign-in screen.
 * signInAna and signInDiego commit a student session to the app's shared prefs; they differ in id,
 * names, program and the entrepreneur status flag. open then starts TimelineActivity with the
 * extras that the dashboard's button passes.
 */
package com.melralor.unab.entrepreneurprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melralor.unab.entrepreneurtimeline.TimelineActivity;
import com.melralor.unab.event.EventConstants;
import com.melralor.unab.support.AppDriver;

import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;

/**
 * The entrepreneurship hub's tests' start: a seed student's session prefs, and the hub as the
 * student dashboard's "VidaU" button opens it.
 */
public final class Hub {

    private Hub() {
    }

    /** Ana Pérez (1001), not registered as an entrepreneur. */
    public static void signInAna() {
        // Status 0 marks a student without an entrepreneur profile, and Diego's 1 marks a
        // registered one.
        signIn("1001", "a.perez", "Ana Pérez", "Ingeniería en Sistemas", "0");
    }

    /** Diego Rivas (1701), the registered entrepreneur of EcoRuta. */
    public static void signInDiego() {
        signIn("1701", "d.rivas", "Diego Rivas", "Ingeniería Civil Informática", "1");
    }

    private static void signIn(String userId, String username, String name, String programName, String status) {
        // commit writes synchronously, so the prefs are in place before open starts the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.unab", Context.MODE_PRIVATE).edit()
                .putBoolean("login", true).putString("profile", "student").putString("roleId", "1")
                .putString("userId", userId).putString("userNC", username).putString("username", username)
                .putString("name", name).putString("programName", programName)
                .putString("entreprenuerStatus", status).commit();
    }

    public static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimelineActivity.class);
        HashMap<String, Object> content = new HashMap<>();
        content.put("key", "dashStudent");
        content.put("type", EventConstants.TYPE.DASH);
        intent.putExtra("com.melralor.unab.content", content);
        // The key is passed twice, once inside the content map and once as its own extra.
        intent.putExtra("key", "dashStudent");
        intent.putExtra("FROMTIMELINE", "FROMTIMELINE");
        return AppDriver.show(intent);
    }
}
