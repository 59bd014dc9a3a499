/*
 * Base activity that holds state shared by all its subclasses and runs two timed syncs on every
 * resume. Each resume makes the activity current in mContext, sets isVisible, and then asks
 * syncDeviceConfig and syncNotifications whether they are due. Both compare a stored millisecond
 * timestamp in the package-named preferences with a stored interval, and a one-shot flag can force
 * either run. SyncDeviceConfigTask writes the new intervals, links and update state back to those
 * preferences, and may show the update alert in the current activity. A list of activity classes
 * is persisted in its own preferences file, and removeAllModels uses it to clear models and finish
 * activities by reflection.
 */
package com.melralor.unab.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.melralor.unab.R;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.nudges.NudgeDetailDialogFragment;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.unab.utils.ObjectSerializer;
import com.melralor.unab.utils.Role;
import com.melralor.zubron.exception.MelralorException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common Class to share between Activities.
 */
public abstract class FragmentActivityMelralor extends AppCompatActivity {

    /**
     * Static, so it is shared by every subclass: true from onResume to onPause of whichever
     * activity is in front. showAlertUpdate builds no dialog while it is false.
     */
    public static boolean isVisible;
    /**
     * Package.toString() starts with "package ", so this key is "package
     * com.melralor.unab.appFragmentActivityMelralor", a preferences file separate from the one named
     * by getPackageName().
     */
    private static final String KEY_PREF = FragmentActivityMelralor.class.getPackage() + FragmentActivityMelralor.class.getSimpleName();
    /**
     * Static list of activity classes handled by removeAllModels. It is written to the KEY_PREF
     * file in onSaveInstanceState and read back in onCreate when it is empty.
     */
    protected static ArrayList<Class<?>> activities = new ArrayList<>();
    /**
     * Built once in onCreate as an indeterminate dialog that cannot be cancelled. Callers reach it
     * through getProgressDialog.
     */
    protected ProgressDialog mProgressDialog;
    protected String screenName;
    /**
     * Preferences file named by the package. It holds the login, profile, sync timestamps and
     * intervals read by this class and by SyncDeviceConfigTask.
     */
    private SharedPreferences user;
    /**
     * Static, so only one update alert exists across all activities. showAlertUpdate returns early
     * while this one is showing.
     */
    private static AlertDialog myAlertDialog;
    /**
     * The activity most recently created or resumed. SyncDeviceConfigTask shows the alert only
     * when its own context is still this one. removeAllModels uses it to reach the preferences.
     */
    private static Context mContext;
    /**
     * Set by SyncDeviceConfigTask before showAlertUpdate reads it, together with btnYes and btnNo.
     */
    private static String messageUpdate;
    private static String btnYes;
    private static String btnNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //inject de SharePreferences
        user = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        mContext = this;

        // The static list is empty on first launch or after the process was recreated, so it is
        // reloaded from the KEY_PREF file. A list that is already filled is kept.
        if (activities.size() == 0) {
            SharedPreferences settings = getSharedPreferences(KEY_PREF, MODE_PRIVATE);
            try {
                activities = (ArrayList<Class<?>>) ObjectSerializer.deserialize(settings.getString("activities", null));
                // Covers the case where no list was ever saved and the deserialized value is null.
                if (activities == null)
                    activities = new ArrayList<>();
            } catch (IOException e) {
                // On IOException the list keeps its current empty value.
                e.printStackTrace();
            }
        }

        //Loading Progress Dialog
        String message = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    /**
     * Synchronizes notifications when categories were updated or the sync interval has elapsed.
     */
    private void syncNotifications() {
        // "0" is the default profile here, while onStart uses "public"; neither matches the
        // student or professor roles.
        boolean isLogin = user.getBoolean("login", false);
        String profile = user.getString("profile", "0");
        boolean hasUpdated = user.getBoolean("com.melralor.app-updated-sync-categories", false);
        //reset flag
        SharedPreferences.Editor editor = user.edit();
        // The forced-sync flag is reset before the login and role check. A forced request made
        // while the user is not eligible is therefore used up with no sync.
        editor.putBoolean("com.melralor.app-updated-sync-categories", false);
        editor.commit();
        //only a logged in Student or Professor is synchronized
        if (isLogin && (Role.PROFILE_STUDENT.getRole().equals(profile) || Role.PROFILE_PROFESSOR.getRole().equals(profile))) {
            // The default of epoch 0 makes the elapsed time very large, so the first eligible
            // resume always syncs.
            long dateLastSync = user.getLong("dateSyncNotifications", new Date(0).getTime());
            long elapsedTime = new Date().getTime() - dateLastSync;
            // SyncDeviceConfigTask stores this interval in milliseconds. Example: a stored 300000
            // with a last sync 200000 ms ago skips the sync; once more than 300000 ms have passed
            // it syncs.
            long seconds = user.getLong("secondsToSyncNotifications", Constants.DEFAULT_SECONDS_TO_SYNC_NOTIFICATIONS);
            if (hasUpdated || elapsedTime > seconds) {
                NotificationCore.syncNotifications();
                SharedPreferences.Editor edit = user.edit();
                // The timestamp is taken after the sync call, so the next interval is counted from
                // this resume.
                edit.putLong("dateSyncNotifications", new Date().getTime());
                edit.commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so returning to an earlier activity makes it the current one for
        // update alerts.
        mContext = this;
        addToRemove();
        // Runs before isVisible is set to true. An alert that is due can still show because the
        // task checks isVisible only when it finishes.
        syncDeviceConfig(this);
        FragmentActivityMelralor.isVisible = true;
        syncNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FragmentActivityMelralor.isVisible = false;
    }

    @Override
    protected void onStart() {
        //screen name tracking
        if (screenName != null) {
            String profile = user.getString("profile", "public");
            // Tracking happens only when a subclass has set screenName.
            MelralorApp.getInstance().sendTracker(this, screenName, profile);
        }
        // Registered here and removed in onStop, so only started activities react to
        // "MELRALOR_NOTIFICATION" broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("MELRALOR_NOTIFICATION"));
        super.onStart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the class list so onCreate can restore it after the process is recreated.
        SharedPreferences settings = getSharedPreferences(KEY_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        try {
            editor.putString("activities", ObjectSerializer.serialize(activities));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("AcitivtyMelralor", intent.toString());
            // Intents without a categoryId are logged and otherwise ignored.
            if (intent.hasExtra("categoryId")) {
                String categoryId = intent.getStringExtra("categoryId");
                final String notificationId = intent.getStringExtra("notificationId");
                //only the "nud" category is for nudges
                if (categoryId.equalsIgnoreCase("nud")) {
                    String nudgeTitle = intent.getStringExtra("nudgeTitle");
                    final String nudgeId = intent.getStringExtra("nudgeId");
                    // The snackbar is attached to the activity's content view. Its action passes
                    // the captured notification and nudge ids to loadNudgesDetailDialog.
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Por hacer: " + nudgeTitle, Snackbar.LENGTH_LONG)
                            .setAction("Mostrar", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadNudgesDetailDialog(notificationId, nudgeId);
                                }
                            });

                    snackbar.show();
                }
            }
        }
    };

    //Used to remove all model core
    protected abstract void addToRemove();


    /**
     * For each stored class it creates an instance with the public no-arg constructor, calls
     * removeModel on it, and calls killActivity with the class's static "context" field. Each
     * reflective failure is printed and the loop moves on to the next class.
     */
    public static void removeAllModels() {

        // With an empty list nothing runs, and the preferences are not cleared either.
        if (activities.size() > 0) {
            for (Class activity : activities) {
                Constructor activityContructor = null;
                try {
                    activityContructor = activity.getConstructor();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                try {
                    Object newActivity = null;
                    if (activityContructor != null) {
                        newActivity = activityContructor.newInstance();
                    }

                    Method removeModelMethod;
                    try {
                        removeModelMethod = activity.getMethod("removeModel");
                        try {
                            removeModelMethod.invoke(newActivity);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }

                    Context activityContext = null;
                    Method killActivityMethod;
                    try {
                        try {
                            // get(null) reads a static field. If the field is missing the context
                            // stays null, and the base killActivity then does nothing.
                            activityContext = (Context) activity.getField("context").get(null);
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                        killActivityMethod = activity.getMethod("killActivity", Context.class);
                        try {
                            killActivityMethod.invoke(newActivity, activityContext);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            // The in-memory list and the KEY_PREF file are both cleared, so onCreate cannot
            // restore the old classes. mContext must already be set by an onCreate.
            activities.clear();
            mContext.getSharedPreferences(KEY_PREF, MODE_PRIVATE).edit().clear().commit();
        }
    }

    /**
     * Finishes the given activity.
     *
     * @param context
     */
    public void killActivity(Context context) {
        // A null context, such as a missing "context" field, makes this a no-op.
        if (context != null) {
            // The context must be a FragmentActivityMelralor, otherwise this throws
            // ClassCastException.
            FragmentActivityMelralor activity = (FragmentActivityMelralor) context;
            activity.finish();
        }
    }


    /**
     * Syncronizes Device Configuration Call to Mashup
     */
    class SyncDeviceConfigTask extends MelralorTask {

        /**
         * This JSON key is saved under the preference "secondsToSyncDeviceConfig", the name
         * syncDeviceConfig reads.
         */
        private static final String SECONDS_TO_CHECK_DEVICE_CONFIG = "secondsToCheckDeviceConfig";
        private static final String SECONDS_TO_CHECK_DAILY_LOGIN = "secondsToCheckDailyLogin";
        private static final String SECONDS_TO_CHANGE_BACKGROUND = "secondsToChangeBackground";
        private static final String SECONDS_TO_SYNC_NOTIFICATIONS = "secondsToSyncNotifications";
        private static final String DEVICE_CONFIG_RESPONSE = "deviceConfigResponse";
        private static final String HAS_UPDATE = "hasUpdate";
        private static final String UPDATE_MANDATORY = "updateMandatory";
        private static final String SECONDS_TO_CHECK_REFRESH_LIST = "secondsToRefreshList";
        private static final String BTN_YES = "btnYes";
        private static final String BTN_NO = "btnNo";

        public SyncDeviceConfigTask(Context c) {
            super(c);
        }

        @Override
        public boolean executeTask(Action act, final String procedure, final HashMap<String, Object> params) {
            // executeTask always returns false. The result is handled in
            // mashupFinishedWithResponse.
            forceToResponse = true;
            callMashup(procedure, params);
            return false;
        }

        @Override
        public void mashupFinishedWithResponse(Object result) throws MelralorException {
            super.mashupFinishedWithResponse(result);

            if (response != null) {
                try {
                    // Reads the inherited response after super has handled the result. A missing
                    // "deviceConfigResponse" throws JSONException, which the catch below prints.
                    JSONObject r = response.getJSONObject(DEVICE_CONFIG_RESPONSE);
                    String status = "ERR";
                    if (r != null) {
                        status = r.getString("status");
                    }

                    // Only "OK" is handled. Any other status leaves the preferences unchanged.
                    switch (status) {
                        case "OK":
                            Context ctx = getContext();

                            SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), MODE_PRIVATE);
                            // These stored intervals are in milliseconds. The defaults apply
                            // before the first successful sync.
                            long secondsToSyncDeviceConfig = sharedPreferences.getLong("secondsToSyncDeviceConfig", Constants.DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG);
                            long secondsToCheckDailyLogin = sharedPreferences.getLong("secondsToCheckDailyLogin", Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN);
                            long secondsToRefreshList = sharedPreferences.getLong("secondsToRefreshList", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST);
                            long secondsToChangeBackground = sharedPreferences.getLong("secondsToChangeBackground", Constants.DEFAULT_SECONDS_TO_CHANGE_BACKGROUND);
                            long secondsToSyncNotifications = sharedPreferences.getLong("secondsToSyncNotifications", Constants.DEFAULT_SECONDS_TO_SYNC_NOTIFICATIONS);

                            // The current values are turned back into seconds and used as JSON
                            // fallbacks, so a missing key keeps the interval as it is. Example: a
                            // stored 3600000 gives "3600", which is parsed and stored again as
                            // 3600000. A server "600" becomes 600000.
                            String aux1 = Long.toString(secondsToSyncDeviceConfig / 1000);
                            String aux2 = Long.toString(secondsToCheckDailyLogin / 1000);
                            String aux3 = Long.toString(secondsToRefreshList / 1000);
                            String aux4 = Long.toString(secondsToChangeBackground / 1000);
                            String aux5 = Long.toString(secondsToSyncNotifications / 1000);

                            secondsToSyncDeviceConfig = Long.parseLong(getStringFromJSON(r, SECONDS_TO_CHECK_DEVICE_CONFIG, aux1)) * 1000;
                            secondsToCheckDailyLogin = Long.parseLong(getStringFromJSON(r, SECONDS_TO_CHECK_DAILY_LOGIN, aux2)) * 1000;
                            secondsToRefreshList = Long.parseLong(getStringFromJSON(r, SECONDS_TO_CHECK_REFRESH_LIST, aux3)) * 1000;
                            secondsToChangeBackground = Long.parseLong(getStringFromJSON(r, SECONDS_TO_CHANGE_BACKGROUND, aux4)) * 1000;
                            secondsToSyncNotifications = Long.parseLong(getStringFromJSON(r, SECONDS_TO_SYNC_NOTIFICATIONS, aux5)) * 1000;

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putLong("secondsToSyncDeviceConfig", secondsToSyncDeviceConfig);
                            editor.putLong("secondsToCheckDailyLogin", secondsToCheckDailyLogin);
                            editor.putLong("secondsToRefreshList", secondsToRefreshList);
                            editor.putLong("secondsToChangeBackground", secondsToChangeBackground);
                            editor.putLong("secondsToSyncNotifications", secondsToSyncNotifications);
                            // When the key is missing, the value already stored is kept.
                            editor.putString(Constants.OFFICE365_CLIENT_ID, getStringFromJSON(r, Constants.OFFICE365_CLIENT_ID, sharedPreferences.getString(Constants.OFFICE365_CLIENT_ID, "YOUR_OFFICE365_CLIENT_ID")));

                            // Links are written only when a "urls" object is present. Otherwise
                            // the stored values stay.
                            if (r.has("urls")) {
                                editor.putString("privacy", getStringFromJSON(r.getJSONObject("urls"), "privacy", "http://www.university.example/"));
                                editor.putString("contactUs", getStringFromJSON(r.getJSONObject("urls"), "contactUs", "http://www.university.example/"));
                                editor.putString("portal", getStringFromJSON(r.getJSONObject("urls"), "portal", "http://www.university.example/"));
                                editor.putString(Constants.OFFICE365_URL, getStringFromJSON(r.getJSONObject("urls"), Constants.OFFICE365_URL, sharedPreferences.getString(Constants.OFFICE365_URL, "")));
                            }

                            //Check for Update
                            String hasUpdate = getStringFromJSON(r, HAS_UPDATE, "false");
                            String updateMandatory = getStringFromJSON(r, UPDATE_MANDATORY, "false");
                            String message = getStringFromJSON(r, "message", "");


                            // Only the exact string "true" counts. Any other value is treated as
                            // no update.
                            if (hasUpdate.equals("true")) {
                                messageUpdate = message;
                                btnYes = getStringFromJSON(r, BTN_YES, getContext().getString(R.string.ok));
                                btnNo = getStringFromJSON(r, BTN_NO, getContext().getString(R.string.cancel));
                                if (updateMandatory.equals("true")) {
                                    // For a mandatory update the sync timestamp is not written and
                                    // forceUpdateApp stays true, so syncDeviceConfig calls the
                                    // server again on every resume.
                                    editor.putBoolean("forceUpdateApp", true);
                                    // The alert is shown only if the activity that started the
                                    // task is still the current one.
                                    if (mContext == getContext())
                                        showAlertUpdate(true, mContext);
                                } else {
                                    editor.putBoolean("forceUpdateApp", false);
                                    if (mContext == getContext())
                                        showAlertUpdate(false, mContext);
                                    // For an optional update the timestamp is written, so the
                                    // alert returns only after the next interval.
                                    editor.putLong("timeToSyncDeviceConfig", new Date().getTime());
                                }
                            } else {
                                editor.putLong("timeToSyncDeviceConfig", new Date().getTime());
                            }

                            // All values, including the forceUpdateApp flag, are saved in one
                            // commit.
                            editor.commit();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Syncronize the Configuration of the Mobile device with the Mashup of Melralor
     *
     * @param activity
     */
    public void syncDeviceConfig(Context activity) {

        // This local name hides the static KEY_PREF, so the package-named preferences are read
        // here, not the class-list file.
        String KEY_PREF = activity.getPackageName();
        SharedPreferences preferences = activity.getSharedPreferences(KEY_PREF, MODE_PRIVATE);

        long lastSync = preferences.getLong("timeToSyncDeviceConfig", new Date(0).getTime());
        long elapsedTime = new Date().getTime() - lastSync;
        // The one-shot flag is read and then cleared, so it forces at most one sync.
        boolean hasToUpdate = preferences.getBoolean("com.melralor.app-updated-sync-device", false);
        SharedPreferences.Editor editor = preferences.edit();
        //Reset hasUpdate flag
        editor.putBoolean("com.melralor.app-updated-sync-device", false);
        editor.commit();

        long seconds = preferences.getLong("secondsToSyncDeviceConfig", Constants.DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG);
        boolean forceUpdate = preferences.getBoolean("forceUpdateApp", false);
        // Any one of these starts a call. Example: an interval of 3600000 and 4000000 ms since the
        // last sync means a call is made.
        if (hasToUpdate || elapsedTime > seconds || forceUpdate) {
            //configure variables to send
            PackageInfo pInfo;
            try {
                // The package info comes from Constants.CONTEXT, not from the given activity.
                pInfo = Constants.CONTEXT.getPackageManager().getPackageInfo(Constants.CONTEXT.getPackageName(), 0);
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("platform", "android");
                hashMap.put("version", pInfo.versionCode);
                // The language is fixed to "es" for every request.
                hashMap.put("lang", "es");

                SyncDeviceConfigTask task = new SyncDeviceConfigTask(activity);
                // The procedure "deviceConfigClient" is called with no Action. The result arrives
                // later in SyncDeviceConfigTask.
                task.executeTask(null, "deviceConfigClient", hashMap);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Start Android Market
     */
    private void startMarket() {
        try {
            // Opens the app page through the market scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + FragmentActivityMelralor.this.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            // Used when no installed app handles the market scheme. It opens the same page over
            // http instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + FragmentActivityMelralor.this.getPackageName())));
        }
    }

    /**
     * Show alert to Update application from market
     *
     * @param isMandatory     - Show or not the option to cancel the update
     * @param currentActivity - Current Activity where it is to be launched
     */
    private void showAlertUpdate(boolean isMandatory, Context currentActivity) {
        // A visible alert is reused, so repeated syncs do not stack dialogs.
        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            return;
        }
        // When no activity is resumed no alert is built. The next sync shows it again if the
        // update is still due.
        if (FragmentActivityMelralor.isVisible) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
            // The positive button closes the alert and opens the store page for this package.
            alertDialogBuilder.setPositiveButton(btnYes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //hide alert
                    dialog.cancel();
                    dialog.dismiss();
                    myAlertDialog.dismiss();
                    FragmentActivityMelralor.this.startMarket();
                }
            });
            // A mandatory update gets no negative button. With setCancelable(false), the positive
            // button is then the only way to close it.
            if (!isMandatory) {
                //show cancel button
                alertDialogBuilder.setNegativeButton(btnNo, null);
            }
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(messageUpdate);
            // Stored in the static field so later calls can see that an alert is showing.
            myAlertDialog = alertDialogBuilder.create();
            myAlertDialog.show();
        }
    }

    /**
     * Valid interface to core model
     */
    public abstract void removeModel();

    /**
     * Open NudgesDetail even outside the context of Fragment.
     * @param notificationId Id notification from nudge.
     * @param nudgeId Nudge Id from notification.
     */
    public void loadNudgesDetailDialog(String notificationId, String nudgeId) {
        //load the nudge detail when notification is touched.
        FragmentManager manager = FragmentActivityMelralor.this.getSupportFragmentManager();
        //open the NudgeDetailDialogFragment to perform answers.
        NudgeDetailDialogFragment dialog = new NudgeDetailDialogFragment();
        // Set to not cancellable, so touching outside or pressing back does not close the nudge
        // detail.
        dialog.setCancelable(false);
        //set parameters for fragment
        Bundle bundle = new Bundle();
        // The dialog fragment receives both ids through these argument keys.
        bundle.putString("notificationId", notificationId);
        bundle.putString("nudgeId", nudgeId);
        dialog.setArguments(bundle);

        // Shown with the tag "NUDGE_DETAIL_POPUP" in this activity's support fragment manager.
        dialog.show(manager, "NUDGE_DETAIL_POPUP");
    }

    /**
     * Returns the dialog built in onCreate, so it is null before onCreate runs.
     */
    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }
}
