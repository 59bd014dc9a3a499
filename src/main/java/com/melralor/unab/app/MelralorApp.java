/*
 * Application subclass that sets up process-wide state once per process start. onCreate stores the
 * instance and application context in static fields and passes itself to RegisterUser. It then
 * creates the analytics sender, raises several sync flags in the package-named SharedPreferences
 * when the installed version code is new or unseen, seeds default sync intervals, updates the
 * security provider, overrides fonts and attaches a process lifecycle observer. The observer asks
 * for privacy policy status each time the app comes to the foreground and sets the launcher badge
 * each time it goes to the background. The static getters and analytics helpers read statics that
 * are set in onCreate, so they return null or do nothing before it runs.
 */
package com.melralor.unab.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.melralor.unab.notificationcore.RegisterUser;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;
import com.melralor.unab.policy.PolicyTask;
import com.melralor.unab.publicinfo.model.HowToLoginVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.FontsOverride;
import com.melralor.unab.utils.GaEvent;
import com.melralor.unab.utils.Role;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MelralorApp extends MultiDexApplication {

    /**
     * Set in onCreate, so getInstance and getAppContext return null if they are called before the
     * Application is created.
     */
    private static MelralorApp instance;
    private static Context context;
    /**
     * Read by the background observer: when false, the badge is reset to 0 instead of showing the
     * unread count.
     */
    public static boolean hasAppBadge = true;

    public static MelralorApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return MelralorApp.context;
    }

    /**
     * Flag to indicate Google Analytics is active
     */
    private static final boolean ACTIVE_TRACKER = true;

    /**
     * Stays null if ACTIVE_TRACKER is false, and each send method checks it for null before use.
     */
    protected static MelralorAnalytics melralorAnalytics;
    /**
     * One shared instance, created when the class loads and returned by getHowtologinvo.
     */
    private static final HowToLoginVO howToLoginVO = new HowToLoginVO();

    @Override
    public void onCreate() {
        super.onCreate();

        MelralorApp.instance = this;
        MelralorApp.context = getApplicationContext();

        RegisterUser.registerForPushNotification(this);

        // All app settings live in the preferences file named after the package, and
        // setDefaultConfig, the observer and getPrivacyStatus reopen the same file.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // ACTIVE_TRACKER is a compile-time constant. If it were false, melralorAnalytics would stay
        // null and every send method below would do nothing.
        if (ACTIVE_TRACKER) {
            melralorAnalytics = new AnalyticsMelralor(this);
        }

        String userGa = prefs.getString("userGA", "");
        String policiesGa = prefs.getString("policyStatus", "");

        /*Check app update*/
        int versionApp = prefs.getInt("version", -1);
        // A stored version of -1 means none has been saved yet, which also counts as an update.
        // For example, stored 41 with installed 42 sets the flags, while stored 42 with installed
        // 42 does not.
        boolean updated = false;
        try {
            SharedPreferences.Editor editor = prefs.edit();
            int ownVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // The current version code is written whether or not it changed, so the next start
            // compares against it.
            editor.putInt("version", ownVersion);
            if (versionApp == -1) {
                updated = true;
            } else if (ownVersion > versionApp) {
                updated = true;
            }
            // This class only ever sets these flags to true; nothing here clears them.
            if (updated) {
                editor.putBoolean("com.melralor.app-updated-sync-device", true);
                editor.putBoolean("com.melralor.app-updated-sync-login", true);
                editor.putBoolean("com.melralor.app-updated-sync-categories", true);
                editor.putBoolean("com.melralor.app-updated-sync-user", true);
                editor.putBoolean("com.melralor.app-updated-load_notif", true);//Load Notification
                Log.d(MelralorApp.class.getSimpleName(), "App updated");
            }
            // commit writes synchronously, so the version and flags are on disk before the rest of
            // startup runs.
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            // The commit sits inside the try, so on this failure neither the version nor any flag
            // is written.
            Log.e(MelralorApp.class.getSimpleName(), "Error getting version app. Error: " + e.getMessage());
        }

        try {
            // Updates the security provider through Google Play services; both failures are only
            // printed, and startup goes on.
            ProviderInstaller.installIfNeeded(this);
        }
        catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        setDefaultConfig();


        try {
            // Any failure in font setup, Errors included, is logged and swallowed, so fonts never
            // stop startup.
            FontsOverride.setDefaultFonts(MelralorApp.context);
        }
        catch (NoSuchFieldException e) {
            FontsOverride.logFontError(e);
        }
        catch (IllegalAccessException e) {
            FontsOverride.logFontError(e);
        }
        catch (Throwable e) {
            FontsOverride.logFontError(e);
        }

        setupLifecycleListener();

    }

    /**
     * Logs, at error level, a colon-separated hex digest of each signing certificate of the fixed
     * package, using the algorithm named by type. Each byte gives two lowercase hex digits, so
     * bytes 0x0A and 0xFF give "0a:ff". All failures are logged, and none are rethrown.
     */
    private void getFingerprints(final Context context, final String type) {
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo("com.melralor.unab", PackageManager.GET_SIGNATURES);
            for (final Signature signature : info.signatures) {
                final MessageDigest md = MessageDigest.getInstance(type);
                md.update(signature.toByteArray());
                final byte[] digest = md.digest();
                final StringBuilder hexString = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    if (i != 0) {
                        hexString.append(":");
                    }
                    // Masking with 0xFF maps a negative byte into 0–255, and a single digit is
                    // padded with a leading 0.
                    String hex = Integer.toHexString(0xFF & digest[i]);
                    if (hex.length() == 1) {
                        hexString.append("0");
                    }
                    hexString.append(hex);
                }
                Log.e("Signature", type + " " + hexString.toString());
            }
        }
        catch (final PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        }
        catch (final NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        }
        catch (final Exception e) {
            Log.e("exception", e.toString());
        }
    }


    /**
     * Digests only the first signature of packageName and returns null when the package is missing
     * or has no signature.
     */
    public static String getSignature(PackageManager pm, String packageName) {
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null
                    || packageInfo.signatures == null
                    || packageInfo.signatures.length == 0
                    || packageInfo.signatures[0] == null) {
                return null;
            }
            return signatureDigest(packageInfo.signatures[0]);
        }
        catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String signatureDigest(Signature sig) {
        byte[] signature = sig.toByteArray();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(signature);
            // Base64.DEFAULT adds a trailing line break, so the returned string ends with a
            // newline; the method returns null if SHA1 is unavailable.
            return Base64.encodeToString(digest, Base64.DEFAULT);
        }
        catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Returns "md5:" followed by the hex MD5 of the first signature, or an empty string on any
     * failure, including a package with an empty signature array.
     */
    public String getSingInfo(String pkgname) {
        String signInfo_md5 = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(pkgname, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            Signature signature = signatures[0];
            Log.i("Signature: ", signature.toCharsString());
            String singInfo;
            singInfo = getMd5(signature);
            signInfo_md5 = "md5:" + singInfo;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return signInfo_md5;
    }

    private String getMd5(Signature signature) {
        return encryptionMD5(signature.toByteArray());
    }

    /**
     * Hex-encodes the 16-byte MD5 of byteStr as 32 lowercase characters, two per byte. It returns
     * an empty string if MD5 is unavailable.
     */
    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(byteStr);

            byte[] byteArray = messageDigest.digest();

            Log.i("Signature: ", Arrays.toString(byteArray));

            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Each interval is written back as its stored value, or as the Constants default when the key
     * is absent. A stored 600 stays 600, so user values survive while missing keys get defaults.
     */
    private void setDefaultConfig() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("secondsToSyncDeviceConfig",
                prefs.getLong("secondsToSyncDeviceConfig", Constants.DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG));
        editor.putLong("secondsToCheckDailyLogin",
                prefs.getLong("secondsToCheckDailyLogin", Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN));
        editor.putLong("secondsToRefreshList",
                prefs.getLong("secondsToRefreshList", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST));

        editor.commit();
    }

    public static HowToLoginVO getHowtologinvo() {
        return MelralorApp.howToLoginVO;
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, and falls back to the Wi-Fi MAC address from WifiManager
     * only when that is null.
     */
    public static String getUUID(Context context) {
        //generate id
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID == null)
            androidID = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                    .getMacAddress();
        return androidID;
    }


    /**
     * Upper-cases the first character and lower-cases the rest, so "hELLO" gives "Hello". An empty
     * string comes back unchanged, and null throws.
     */
    public static String capitalize(String s) {
        if (s.length() == 0) {
            return s;
        }

        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    /**
     * True whenever Double.parseDouble accepts str, so "1e3", " 42 " and "NaN" all count as
     * numeric. A null str throws NullPointerException instead of returning false.
     */
    public static boolean isNumeric(String str) {
        try {
            double d = Double.parseDouble(str);
        }
        catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Skipped silently when analytics is off or name is null; activity and userId are passed on
     * without checks.
     */
    public void sendTracker(Activity activity, String name, String userId) {
        if (melralorAnalytics != null && name != null) {
            melralorAnalytics.sendScreen(activity, name, userId);
        }
    }

    /**
     * Sent only when every argument is non-null, and a single null drops the event without notice.
     */
    public static void sendEvent(String category, String action, String label, String campaignUrl) {
        if (melralorAnalytics != null && category != null && action != null && label != null && campaignUrl != null) {
            melralorAnalytics.sendEvent(category, action, label, campaignUrl);
        }
    }

    /**
     * Unlike the four-argument form, this one does not null-check the fields of gaEvent.
     */
    public static void sendEvent(final GaEvent gaEvent) {
        if (melralorAnalytics != null && gaEvent != null) {
            melralorAnalytics.sendEvent(gaEvent.getCategory(), gaEvent.getAction(), gaEvent.getLabel(),
                    gaEvent.getCampaignUrl());
        }
    }

    /**
     * Created with the instance but only attached in setupLifecycleListener. ProcessLifecycleOwner
     * sends ON_START when the first activity starts and ON_STOP shortly after the last one stops,
     * not once per activity.
     */
    LifecycleObserver lifecycleObserver = new LifecycleObserver() {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            /**
             * Get privacy policy status when app comes to foreground
             */
            getPrivacyStatus();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground() {
            /**
             * Sets App icon notification count when app goes to background
             */
            SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            boolean login = prefs.getBoolean("login", false);

            // Only a logged-in user with badges enabled gets the unread count, which is saved
            // under APP_BADGE_COUNT and applied to the launcher icon. Every other case resets the
            // badge to 0.
            if (hasAppBadge && login) {
                int countUnreadNotifications = NotificationCoreModel.getInstance().getcountUnreadNotifications();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("APP_BADGE_COUNT", countUnreadNotifications);
                editor.commit();
                ShortcutBadger.applyCount(getApplicationContext(), countUnreadNotifications);
            } else {
                try
                {
                    // If the badge library classes are missing, the error is caught here and only
                    // logged.
                    ShortcutBadger.applyCount(getApplicationContext(), 0);
                }
                catch (NoClassDefFoundError e)
                {
                    Log.d("ActivityMelralor", "Cannot clear the app badge because the library is not loaded in build.gradle of your app");
                }
            }

        }
    };

    /**
     * Listens to Lifecycle events of the app and performs operations
     * in {@link Lifecycle.Event.ON_START ON_STOP etc} states
     */
    private void setupLifecycleListener() {
        // The observer is registered on the whole process, so it sees foreground and background
        // changes of the app rather than of one activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    /**
     * Requests the privacy policy status
     */
    private void getPrivacyStatus() {
        // Runs only for a logged-in user whose stored profile matches the student role, and a
        // missing profile defaults to "0". The stored userId and userNC, which may be null, go to
        // PolicyTask as parameters.
        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        boolean isUserLoggedIn = preferences.getBoolean("login", false);
        String profileId = preferences.getString("profile", "0");
        /** Check for user logged in and have STUDENT profile to show privacy policy */
        if (isUserLoggedIn && Role.PROFILE_STUDENT.getRole().equals(profileId)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", preferences.getString("userId", null));
            params.put("userNC", preferences.getString("userNC", null));

            PolicyTask privacyPolicyTask = new PolicyTask(getApplicationContext());
            privacyPolicyTask.executeTask(Action.GET_PRIVACY_POLICY_STATUS,
                    "userPreferencesClient", params);
        }
    }

}
