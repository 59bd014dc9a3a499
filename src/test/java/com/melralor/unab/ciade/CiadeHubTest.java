/*
 * Checks which panels and tiles the CIADE hub shows for each kind of user, reached from the
 * dashboard's CIADE button. The users are a focalized student, a first-year student, a coordinator
 * and a tutor. Two tests also check the intents that the hub's tiles start. Models are cleared
 * after each test.
 */
package com.melralor.unab.ciade;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Map;

import com.melralor.unab.R;
import com.melralor.unab.activityciade.ActivityCiadeActivity;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.message.MessageActivity;
import com.melralor.unab.message.MessageConstants;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CiadeHubTest {

    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void signOut() {
        FragmentActivityMelralor.removeAllModels();
    }

    /**
     * Signs in, opens the dashboard and taps its CIADE button.
     */
    private static Activity openCiade(String username, String password) throws InterruptedException {
        // signIn returns the intent that opens the dashboard, which show then launches.
        Activity home = AppDriver.show(AppDriver.signIn(username, password));
        home.findViewById(R.id.dash_ciade_btn).performClick();
        return AppDriver.follow();
    }

    @Test
    public void focalizedStudentGetsTheStudentTilesFromTheDashboard() throws Exception {
        Activity ciade = openCiade("j.diaz", "clave222");
        assertEquals(View.VISIBLE, ciade.findViewById(R.id.ciade_view_student).getVisibility());
        assertEquals(View.GONE, ciade.findViewById(R.id.ciade_view_coordinator).getVisibility());
        // For j.diaz the student view shows while the coordinator view is gone, and the
        // coordinators row still shows.
        assertEquals(View.VISIBLE, ciade.findViewById(R.id.rl_ciade_coordinator).getVisibility());

        ciade.findViewById(R.id.ciade_activity).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(ActivityCiadeActivity.class.getName(), next.getComponent().getClassName());
        // The activities tile passes the same "dashStudent" key on to ActivityCiadeActivity.
        assertEquals("dashStudent", next.getStringExtra("key"));
    }

    @Test
    public void firstYearStudentSeesOnlyHerActivities() throws Exception {
        Activity ciade = openCiade("v.mora", "clave333");
        assertEquals(View.VISIBLE, ciade.findViewById(R.id.ciade_view_student).getVisibility());
        // For v.mora only the student view remains; the coordinators and appointments rows are
        // gone.
        assertEquals(View.GONE, ciade.findViewById(R.id.rl_ciade_coordinator).getVisibility());
        assertEquals(View.GONE, ciade.findViewById(R.id.rl_ciade_appoinment).getVisibility());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void coordinatorGetsHerPanelWithTheCiadeMessages() throws Exception {
        Activity ciade = openCiade("m.soto", "clave789");
        assertEquals(View.GONE, ciade.findViewById(R.id.ciade_view_student).getVisibility());
        assertEquals(View.VISIBLE, ciade.findViewById(R.id.ciade_view_coordinator).getVisibility());
        assertEquals(View.VISIBLE, ciade.findViewById(R.id.top_container_coordinator).getVisibility());

        ciade.findViewById(R.id.ciade_msg_coordinator).performClick();
        Intent messages = AppDriver.nextStarted();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        // The coordinator's messages tile opens MessageActivity with a content map whose "type" is
        // CIADE.
        assertEquals(MessageConstants.TYPE.CIADE, ((Map<String, Object>) messages.getSerializableExtra("com.melralor.unab.content")).get("type"));
    }

    @Test
    public void tutorGetsTheAttendanceTileOnly() throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn("p.lagos", "clave246"));
        // For the tutor, rl_ciade_hide is visible on the dashboard itself, before the CIADE button
        // is pressed.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_ciade_hide).getVisibility());
        home.findViewById(R.id.dash_ciade_btn).performClick();
        Activity ciade = AppDriver.follow();
        assertEquals(View.VISIBLE, ciade.findViewById(R.id.ciade_view_coordinator).getVisibility());
        // The tutor gets the coordinator view without its top container, which leaves only the
        // attendance tile.
        assertEquals(View.GONE, ciade.findViewById(R.id.top_container_coordinator).getVisibility());
    }
}
