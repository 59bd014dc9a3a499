/*
 * Exercises the settings screen the way a user would: sign in, open settings from a dashboard
 * button and click rows of its list. Each test then checks what changed on screen, in shared
 * preferences and in the backend's store. home and settingsIntent outlive the helper call so that
 * a result from settings can be handed back to the home screen that started it. Rows are found by
 * their displayed name, so the tests do not depend on row order.
 */
package com.melralor.unab.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.SplashScreen;
import com.melralor.unab.home.DashboardProfessorFragment;
import com.melralor.unab.home.HomeActivity;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;
import com.melralor.unab.settings.model.SettingsNotificationVO;
import com.melralor.unab.settings.model.SettingsVO;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;
import com.melralor.unab.utils.CustomSwitch;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The home screen shown last. openSettings(int) clicks on it, so it must be set before that
     * overload is called.
     */
    private Activity home;
    /**
     * The intent settings was started with. receiveResult needs it to route the settings result
     * back to home.
     */
    private Intent settingsIntent;

    private static SharedPreferences prefs() {
        // The preferences file in which the tests read login, userId, profile and policyStatus.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.unab", Context.MODE_PRIVATE);
    }

    /** Signs in and opens the settings from the dashboard's settings button. */
    private Activity openSettings(String user, String password, int button) throws Exception {
        home = AppDriver.show(AppDriver.signIn(user, password));
        return openSettings(button);
    }

    private Activity openSettings(int button) throws Exception {
        home.findViewById(button).performClick();
        settingsIntent = AppDriver.nextStarted();
        return AppDriver.show(settingsIntent);
    }

    /** The settings row with that name, laid out. */
    private static int row(Activity settings, int name) {
        ListView list = settings.findViewById(R.id.settings_list);
        // Lays the rows out first, so callers can reach the row view at the returned index with
        // getChildAt.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the row's name against the resolved string resource. If no row matches, -1
            // is returned and passed on as is.
            if (((SettingsVO) list.getAdapter().getItem(i)).getName().equals(settings.getString(name))) {
                return i;
            }
        }
        return -1;
    }

    private static void click(Activity settings, int name) {
        ListView list = settings.findViewById(R.id.settings_list);
        shadowOf(list).performItemClick(row(settings, name));
        // Idles so that whatever the click shows is in place before the caller looks for its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView openNotificationPreferences(Activity settings) throws InterruptedException {
        click(settings, R.string.settings_notifications);
        // The category list exists only once the notification preferences are shown, which can
        // wait on the backend.
        StandIn.waitFor(() -> settings.findViewById(R.id.settings_notif_list) != null);
        ListView categories = settings.findViewById(R.id.settings_notif_list);
        shadowOf(categories).populateItems();
        return categories;
    }

    @Test
    public void notificationPreferencesAreSavedAndKeptWhenReopened() throws Exception {
        Activity settings = openSettings("a.perez", "clave123", R.id.dash_adjustments_btn);
        ListView categories = openNotificationPreferences(settings);
        // Eight categories. Position 6 is Finanzas, which is checked for this account at first.
        assertEquals(8, categories.getAdapter().getCount());
        assertEquals("Finanzas", ((SettingsNotificationVO) categories.getAdapter().getItem(6)).getNotificationCategory());
        CheckBox finance = categories.getChildAt(6).findViewById(R.id.settings_notification_check);
        assertTrue(finance.isChecked());
        finance.setChecked(false);

        // The menu's select item saves the choices to the backend, and its toast confirms the
        // save.
        shadowOf(settings).clickMenuItem(R.id.menu_settings_select);
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(settings.getString(R.string.settings_notif_save_changes), ShadowToast.getTextOfLatestToast());

        // Goes back to the main list, so reopening shows what was saved rather than the checkbox
        // just changed.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ListView reopened = openNotificationPreferences(settings);
        assertFalse(((CheckBox) reopened.getChildAt(6).findViewById(R.id.settings_notification_check)).isChecked());
        // Position 5 is still checked, which shows that only the unchecked category changed.
        assertTrue(((CheckBox) reopened.getChildAt(5).findViewById(R.id.settings_notification_check)).isChecked());
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheStart() throws Exception {
        // This account's dashboard opens settings through a different button id.
        Activity settings = openSettings("c.rojas", "clave456", R.id.dash_settings_btn);
        JSONArray pushUsers = standIn.server.getStore().list("pushUsers");
        // Waits until sign-in has registered one push user on the backend and the one unread
        // notification has loaded. Logout then has both to undo.
        StandIn.waitFor(() -> pushUsers.length() == 1 && NotificationCoreModel.getInstance().getcountUnreadNotifications() == 1);
        settings.findViewById(R.id.settings_logout_button).performClick();
        // The confirmation is a platform AlertDialog, reached through Robolectric's latest dialog.
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        // After logout the login flag is false, userId no longer holds the account's id, and the
        // unread count is zero.
        assertFalse(prefs().getBoolean("login", true));
        assertEquals("minidash", prefs().getString("userId", null));
        assertEquals(0, NotificationCoreModel.getInstance().getcountUnreadNotifications());
        // The push registration is removed on the backend asynchronously, hence the wait.
        StandIn.waitFor(() -> pushUsers.length() == 0);

        // Robolectric does not pass results between activities, so the settings result is
        // delivered to home here. Home then finishes and starts the splash screen.
        shadowOf(home).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(home.isFinishing());
        assertEquals(SplashScreen.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        AppDriver.show(new Intent(home, SplashScreen.class));
        // Starting the splash again must not lead straight to home, which shows the session is
        // gone.
        assertFalse(HomeActivity.class.getName().equals(AppDriver.nextStarted().getComponent().getClassName()));
    }

    @Test
    public void informationRowsShowPerformanceAboutTheRolesHelpAndThePrivacyNotice() throws Exception {
        Activity settings = openSettings("a.perez", "clave123", R.id.dash_adjustments_btn);
        click(settings, R.string.settings_performance);
        // The performance row shows the refresh text formatted with the value 30.
        assertEquals(settings.getString(R.string.settings_performance_refresh, 30),
                ((TextView) settings.findViewById(R.id.settings_performance_refresh_text_view)).getText().toString());
        settings.onBackPressed();
        click(settings, R.string.settings_about_us);
        assertTrue(AppDriver.visibleTexts(settings).contains(settings.getString(R.string.settings_about_us_text)));
        settings.onBackPressed();
        click(settings, R.string.settings_help);
        ListView help = settings.findViewById(R.id.settings_help_list);
        // The help list has 25 entries.
        assertEquals(25, help.getAdapter().getCount());
        settings.onBackPressed();
        // Idles after the last back press so the main list is back before its privacy row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        click(settings, R.string.settings_privacy);
        // The privacy notice opens outside the app through an ACTION_VIEW intent, not through the
        // in-app web view.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/privacidad", browser.getDataString());
    }

    @Test
    public void privacyPolicyIsAcceptedThroughTheDialogAndRejectedAfterConfirming() throws Exception {
        Activity settings = openSettings("a.perez", "clave123", R.id.dash_adjustments_btn);
        ListView list = settings.findViewById(R.id.settings_list);
        // row() has already laid the list out, so this index also picks the row's child view.
        int policy = row(settings, R.string.settings_privacy_policy);
        CustomSwitch policySwitch = list.getChildAt(policy).findViewById(R.id.settings_list_switch);
        assertFalse(policySwitch.isChecked());

        // Switching on does not accept by itself. It shows the PRIVACY_POLICY dialog, and only
        // that dialog's positive button accepts.
        policySwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The accepted status is stored both in prefs and on the backend record of user 1001.
        StandIn.waitFor(() -> "ACCEPTED".equals(prefs().getString("policyStatus", null)));
        assertEquals("ACCEPTED", standIn.server.getStore().find("users", "userId", "1001").optString("policyStatus"));

        // Lays the rows out again so the switch read next shows the accepted state.
        shadowOf(list).populateItems();
        CustomSwitch accepted = list.getChildAt(policy).findViewById(R.id.settings_list_switch);
        assertTrue(accepted.isChecked());
        // Switching off asks for confirmation first; the positive button then rejects.
        accepted.performClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> "REJECTED".equals(prefs().getString("policyStatus", null)));
        assertEquals("REJECTED", standIn.server.getStore().find("users", "userId", "1001").optString("policyStatus"));
    }

    @Test
    public void selectProfileSwitchesAMultiprofileUserToTheOtherDashboard() throws Exception {
        // This account has two profiles. Its home first offers a chooser, and the student button
        // leads on to the student dashboard.
        home = AppDriver.show(AppDriver.signIn("l.diaz", "clave000"));
        home.findViewById(R.id.multiprofile_student_btn).performClick();
        home = AppDriver.follow();
        Activity settings = openSettings(R.id.dash_adjustments_btn);

        // The select profile row starts the chooser again.
        click(settings, R.string.settings_select_profile);
        Intent choice = AppDriver.nextStarted();
        Activity chooser = AppDriver.show(choice);
        chooser.findViewById(R.id.multiprofile_professor_btn).performClick();
        StandIn.waitFor(chooser::isFinishing);
        // The chooser's result is handed to settings here. Settings then stores the profile and
        // starts a new home.
        shadowOf(settings).receiveResult(choice, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        assertEquals("professor", prefs().getString("profile", null));
        HomeActivity professorHome = (HomeActivity) AppDriver.follow();
        // The new home holds the professor dashboard in its main container.
        assertTrue(professorHome.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof DashboardProfessorFragment);
    }
}
