/*
 * Follows a path from a nudge into the agenda, on to the services list that its open days tab
 * starts, and back again. The agenda is built with its own ActivityController rather than
 * AppDriver.show. That lets the test pause, stop, restart and resume it by hand, then check which
 * tab it comes back on.
 */
package com.melralor.unab.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.melralor.unab.R;
import com.melralor.unab.agenda.AgendaEventActivity;
import com.melralor.unab.nudges.NudgeActions;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ServicesJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void agendasOpenDaysTabOpensTheListAndComesBackOnTheTabBefore() throws Exception {
        // The agenda a nudge opens, with its open days tab.
        Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        // Loading the nudge's deep link starts the agenda event screen, which nextStarted then
        // picks up.
        new NudgeActions(home, Uri.parse("unab://agenda.AgendaEvent")).load();
        ActivityController<AgendaEventActivity> agenda = Robolectric.buildActivity(AgendaEventActivity.class, AppDriver.nextStarted()).setup();
        TabLayout tabs = agenda.get().findViewById(R.id.tabs);
        // Tab 1 is selected first, then tab 2 opens the list. On return the agenda must be on tab
        // 1, not on the tab that left it.
        tabs.getTabAt(1).view.performClick();
        tabs.getTabAt(2).view.performClick();
        // Stops the agenda, as Android does when the list covers it.
        agenda.pause().stop();
        Activity services = AppDriver.follow();
        ListView list = services.findViewById(R.id.services_list);
        // Two services are listed. Position 1 is the open day whose detail is checked below.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);

        shadowOf(list).performItemClick(1);
        // Idles so that the detail the click shows is in place before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Puertas abiertas: Salud", ((TextView) services.findViewById(R.id.services_detail_title_text_view)).getText().toString());
        assertEquals("Sede Viña del Mar", ((TextView) services.findViewById(R.id.services_detail_place_text_view)).getText().toString());

        services.finish();
        agenda.restart().resume();
        assertEquals(1, tabs.getSelectedTabPosition());
    }
}
