/*
 * Tests the app's start and session handling: the launcher's routing, the welcome wizard, sign-in
 * and login errors, the help text, the update offer, push registration, the foreground and
 * background hooks, nudge broadcasts and the empty-list helper. launch shows SplashScreen and
 * returns the intent it started, so routing is read from that intent's component. State is
 * observed through the "com.melralor.unab" shared preferences and the StandIn server's store.
 * Tests also write to both to steer the app.
 */
package com.melralor.unab.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.home.DashboardStudentFragment;
import com.melralor.unab.home.HomeActivity;
import com.melralor.unab.publicinfo.PublicInfoActivity;
import com.melralor.unab.publicinfo.WelcomeActivity;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static SharedPreferences prefs() {
        // This file holds the keys the tests read and set: firstTime, login, userId, profile,
        // isRegister, policyStatus and APP_BADGE_COUNT.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.unab", Context.MODE_PRIVATE);
    }

    private static Intent launch() throws InterruptedException {
        AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        // SplashScreen's choice is read from the next started activity rather than from what it
        // displays.
        return AppDriver.nextStarted();
    }

    @Test
    public void launchRoutesByFirstTimeAndSignIn() throws Exception {
        // With no keys set, launch routes to WelcomeActivity. With firstTime false it routes to
        // PublicInfoActivity, and with login also true it routes to HomeActivity. commit writes
        // synchronously, so each following launch reads the new value.
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());

        prefs().edit().putBoolean("firstTime", false).commit();
        assertEquals(PublicInfoActivity.class.getName(), launch().getComponent().getClassName());

        prefs().edit().putBoolean("login", true).commit();
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void welcomeWizardEndsOnThePublicScreenAndIsNotShownAgain() throws Exception {
        Activity welcome = AppDriver.show(launch());
        welcome.findViewById(R.id.welcome1_next).performClick();
        welcome.findViewById(R.id.welcome2_next).performClick();
        // Finishing the two wizard steps opens the public screen and clears the first-time state,
        // so the next launch skips the wizard.
        assertEquals(PublicInfoActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertEquals(PublicInfoActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void signInStoresTheSessionAndOpensTheStudentDashboard() throws Exception {
        Intent home = AppDriver.signIn("a.perez", "clave123");
        // Sign-in stores the userId and profile from the server's answer, and the "student"
        // profile leads to DashboardStudentFragment.
        assertEquals("1001", prefs().getString("userId", null));
        assertEquals("student", prefs().getString("profile", null));
        HomeActivity activity = (HomeActivity) AppDriver.show(home);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof DashboardStudentFragment);
        assertTrue(AppDriver.visibleTexts(activity).contains("Hola, Ana"));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndUntickedPrivacyIsRefused() throws Exception {
        Activity publicInfo = AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), PublicInfoActivity.class));
        publicInfo.findViewById(R.id.minidash_login_img).performClick();
        ((EditText) publicInfo.findViewById(R.id.username_edit_text)).setText("a.perez");
        ((EditText) publicInfo.findViewById(R.id.password_edit_text)).setText("otra");
        publicInfo.findViewById(R.id.login_btn).performClick();
        // The privacy box is still unticked, so login is refused locally with
        // login_disclaimer_alert before any request is made.
        assertEquals(publicInfo.getString(R.string.login_disclaimer_alert),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((CheckBox) publicInfo.findViewById(R.id.privacytoggle)).setChecked(true);
        publicInfo.findViewById(R.id.login_btn).performClick();
        // Once the box is ticked, the request goes out and the server's message arrives as a
        // toast, while the login flag stays false.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertTrue(!prefs().getBoolean("login", false));
    }

    @Test
    public void howToLogInShowsTheServersHelp() throws Exception {
        Activity publicInfo = AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), PublicInfoActivity.class));
        publicInfo.findViewById(R.id.minidash_login_img).performClick();
        publicInfo.findViewById(R.id.howtologin_btn).performClick();
        // The help text view appears only after the server's answer, so the test waits for it to
        // exist.
        StandIn.waitFor(() -> publicInfo.findViewById(R.id.howtologin_text_view) != null);
        assertTrue(((android.widget.TextView) publicInfo.findViewById(R.id.howtologin_text_view)).getText().toString()
                .startsWith("Ingresa con el usuario y la contraseña de tu correo institucional."));
    }

    @Test
    public void deviceConfigOffersANewerVersion() throws Exception {
        // A currentVersion of 2 in the stored deviceConfig is enough for the public screen to show
        // the new-version alert.
        standIn.server.getStore().object("deviceConfig").put("currentVersion", 2);
        AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), PublicInfoActivity.class));
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Hay una nueva versión disponible",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void signedInDeviceAndUserAreRegisteredForPush() throws Exception {
        AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        // isRegister becomes true once registration completes, and the store's pushUsers list then
        // holds the signed-in user.
        StandIn.waitFor(() -> prefs().getBoolean("isRegister", false));
        assertEquals("a.perez", standIn.server.getStore().list("pushUsers").getJSONObject(0).getString("username"));
    }

    @Test
    public void foregroundChecksThePolicyAndBackgroundSetsTheBadgeCount() throws Exception {
        Intent home = AppDriver.signIn("a.perez", "clave123");
        AppDriver.show(home);
        // The test waits for a nonzero unread count so the badge check compares a loaded value.
        // The policy is then changed on the server only.
        StandIn.waitFor(() -> com.melralor.unab.notificationcore.model.NotificationCoreModel.getInstance().getcountUnreadNotifications() > 0);
        standIn.server.getStore().find("users", "userNC", "a.perez").put("policyStatus", "REJECTED");

        // Leaving the app writes the unread count to APP_BADGE_COUNT. The default of -1 would
        // reveal a missing key.
        AppDriver.leave();
        assertEquals(com.melralor.unab.notificationcore.model.NotificationCoreModel.getInstance().getcountUnreadNotifications(),
                prefs().getInt("APP_BADGE_COUNT", -1));
        // Returning to the foreground checks the policy again and stores the server's REJECTED
        // status.
        AppDriver.show(home);
        StandIn.waitFor(() -> "REJECTED".equals(prefs().getString("policyStatus", null)));
    }

    @Test
    public void nudgeBroadcastShowsASnackbarThatOpensItsDialog() throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        // A local MELRALOR_NOTIFICATION broadcast with categoryId "nud" makes the home screen show
        // a snackbar reading "Por hacer: " followed by nudgeTitle.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("MELRALOR_NOTIFICATION")
                .putExtra("categoryId", "nud").putExtra("notificationId", "4").putExtra("nudgeId", "4").putExtra("nudgeTitle", "Completa tu perfil"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppDriver.visibleTexts(home).contains("Por hacer: Completa tu perfil"));
        // The snackbar's action adds the dialog fragment tagged NUDGE_DETAIL_POPUP.
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("NUDGE_DETAIL_POPUP") != null);
    }

    @Test
    public void anEmptyRefreshEmptiesTheListAndShowsItsMessage() {
        TextView empty = new TextView(RuntimeEnvironment.getApplication());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new ArrayList<>());
        // The first call fills the adapter with two items, and the second passes an empty list.
        // The count ends at 0 and the empty view is visible, so an empty refresh drops the old
        // rows.
        FragmentMelralor.setVisibilityEmptyList(empty, Arrays.asList("Uno", "Dos"), adapter);
        FragmentMelralor.setVisibilityEmptyList(empty, new ArrayList<>(), adapter);
        assertEquals(0, adapter.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
