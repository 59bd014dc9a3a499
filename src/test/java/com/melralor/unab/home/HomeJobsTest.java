/*
 * Drives the home and public screens end to end and checks their effects on two pieces of shared
 * state: the app's SharedPreferences file and the rule server's data store. Tests seed or change
 * one of these, show a screen built with AppDriver, then poll with StandIn.waitFor until
 * background work has written the expected value. The cases cover the public screen's links,
 * choosing the dashboard by profile, a daily re-login after a password change, accepting the
 * privacy policy and opening a synced nudge.
 */
package com.melralor.unab.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.news.NewsActivity;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;
import com.melralor.unab.profile.ProfileActivity;
import com.melralor.unab.publicinfo.PublicInfoActivity;
import com.melralor.unab.social.SocialActivity;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;
import com.melralor.unab.utils.MelralorWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The same preferences file the app reads and writes, used both to seed state before a screen
     * is shown and to observe what the screen stored.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.unab", Context.MODE_PRIVATE);
    }

    private static String started() throws InterruptedException {
        // Full class name, unlike the short name in DashboardButtonsTest, so callers compare
        // against Class.getName().
        return AppDriver.nextStarted().getComponent().getClassName();
    }

    private static Fragment dashboard(Activity home) {
        // The cast fails with ClassCastException if the intent did not open HomeActivity; the
        // result is whatever fragment currently fills main_container.
        return ((HomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void publicScreenOpensPortalNewsSocialAndContactFromTheDeviceConfig() throws Exception {
        Activity publicInfo = AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), PublicInfoActivity.class));
        // The portal key appears once the device config has been stored; the clicks below read
        // their URLs from it, so they must wait.
        StandIn.waitFor(() -> prefs().contains("portal"));

        publicInfo.findViewById(R.id.minidash_portal_img).performClick();
        Intent portal = AppDriver.nextStarted();
        assertEquals(MelralorWebView.class.getName(), portal.getComponent().getClassName());
        // The web view gets its address through the melralor.KEY_URL extra, checked for the portal
        // here and for the contact page next.
        assertEquals("http://127.0.0.1/portal", portal.getStringExtra("melralor.KEY_URL"));
        publicInfo.findViewById(R.id.minidash_contact_img).performClick();
        assertEquals("http://127.0.0.1/contacto", AppDriver.nextStarted().getStringExtra("melralor.KEY_URL"));
        publicInfo.findViewById(R.id.minidash_news_img).performClick();
        assertEquals(NewsActivity.class.getName(), started());
        publicInfo.findViewById(R.id.minidash_social_img).performClick();
        assertEquals(SocialActivity.class.getName(), started());
    }

    @Test
    public void eachProfileGetsItsDashboardAndAMultiprofileUserChoosesOne() throws Exception {
        // These two accounts have a single profile each and go straight to their own dashboard.
        assertTrue(dashboard(AppDriver.show(AppDriver.signIn("c.rojas", "clave456"))) instanceof DashboardProfessorFragment);
        assertTrue(dashboard(AppDriver.show(AppDriver.signIn("m.soto", "clave789"))) instanceof DashboardCoordinatorFragment);

        Activity home = AppDriver.show(AppDriver.signIn("l.diaz", "clave000"));
        assertTrue(dashboard(home) instanceof LoginMultiprofileFragment);
        home.findViewById(R.id.multiprofile_professor_btn).performClick();
        // The choice is saved in the background, so the test waits for the profile key and only
        // then reads the role id saved with it.
        StandIn.waitFor(() -> "professor".equals(prefs().getString("profile", null)));
        assertEquals("2", prefs().getString("roleId", null));
    }

    @Test
    public void dailyReloginWithAChangedPasswordSignsOut() throws Exception {
        Intent home = AppDriver.signIn("c.rojas", "clave456");
        // The password changes on the server after sign-in, so the credentials the app kept no
        // longer match when it logs in again.
        standIn.server.getStore().find("users", "userNC", "c.rojas").put("password", "nueva");
        // Resetting dailyLogin to 0 makes the daily re-login due when the home screen is shown
        // next.
        prefs().edit().putLong("dailyLogin", 0).commit();

        AppDriver.show(home);
        // The default of true keeps a missing key from ending the wait early.
        StandIn.waitFor(() -> !prefs().getBoolean("login", true));
        assertTrue(prefs().getBoolean("showAlertDaily", false));
        assertEquals(PublicInfoActivity.class.getName(), started());
    }

    @Test
    public void studentAcceptsThePendingPrivacyPolicy() throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        DialogFragment policy = (DialogFragment) ((FragmentActivityMelralor) home).getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY");
        ((AlertDialog) policy.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting writes the status both to preferences and to the server's user record; the
        // store check below covers the second.
        StandIn.waitFor(() -> "ACCEPTED".equals(prefs().getString("policyStatus", null)));
        assertEquals("ACCEPTED", standIn.server.getStore().find("users", "userNC", "a.perez").getString("policyStatus"));
    }

    @Test
    public void syncedNudgeOpensTheScreenItNamesAndIsMarkedRead() throws Exception {
        // Marks the policy accepted first, so the pending-policy dialog from the previous test
        // does not open over the nudge.
        prefs().edit().putString("policyStatus", "ACCEPTED").commit();
        FragmentActivityMelralor home = (FragmentActivityMelralor) AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        StandIn.waitFor(() -> NotificationCoreModel.getInstance().isNotificationUnread("nud", null, null));

        // The nudge id 4 matches the seeded notification looked up below.
        home.loadNudgesDetailDialog("4", "4");
        // Running the main looper lets the dialog actually be built before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog nudge = (AlertDialog) ShadowDialog.getLatestDialog();
        nudge.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(ProfileActivity.class.getName(), started());
        assertFalse(NotificationCoreModel.getInstance().isNotificationUnread("nud", null, null));
        org.json.JSONObject seeded = standIn.server.getStore().find("notifications", "id", "4");
        // The seeded object is read again on each poll, since the server marks it read after the
        // click returns.
        StandIn.waitFor(() -> "read".equals(seeded.optString("status")));
    }
}
