/*
 * Checks the profile screen reached from the dashboard, for a student and for a professor. The
 * student's name, username, email, role, program and campus fields are asserted one by one. The
 * professor's screen is checked through all its visible text, which must leave out the program and
 * campus and show no literal "null".
 */
package com.melralor.unab.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Assumes the id belongs to a TextView in that activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheSignedInUsersData() throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        home.findViewById(R.id.dash_profile_btn).performClick();
        Activity profile = AppDriver.follow();

        assertEquals("Ana Pérez", text(profile, R.id.profile_name_text_view));
        assertEquals("a.perez", text(profile, R.id.profile_username_text_view));
        assertEquals("a.perez@unab.example", text(profile, R.id.profile_email_text_view));
        // The role is compared with the app's own string resource, so the check holds whatever
        // locale the resources resolve to.
        assertEquals(profile.getString(R.string.profile_student), text(profile, R.id.profile_role_text_view));
        assertEquals("Ingeniería en Sistemas", text(profile, R.id.profile_program_text_view));
        assertEquals("Santiago", text(profile, R.id.profile_campus_text_view));
    }

    @Test
    public void aProfessorsProfileHasNoProgramNorCampus() throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn("c.rojas", "clave456"));
        home.findViewById(R.id.dash_profile_btn).performClick();
        String shown = AppDriver.visibleTexts(AppDriver.follow());

        // The whole visible text is the failure message, so a failing run shows what the screen
        // held.
        assertTrue(shown, shown.contains("Carlos Rojas") && !shown.contains("Programa") && !shown.contains("Sede") && !shown.contains("null"));
    }
}
