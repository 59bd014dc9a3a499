/*
 * Drives the student and coordinator "my appointments" screens of CIADE under Robolectric, against
 * the server store that the StandIn rule exposes. Each test signs in, opens CiadeActivity with a
 * dashboard key, taps a tile and waits until the list adapter reaches an expected count, because
 * loading is asynchronous. The student test goes on to the detail screen and the calendar intent,
 * and the coordinator test checks the other party shown in the detail. The last test empties the
 * store and pauses the screen around a refresh. Models are cleared after each test so that one
 * signed-in user's data does not carry into the next test.
 */
package com.melralor.unab.appointmentciade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.ciade.CiadeActivity;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppointmentCiadeJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void signOut() {
        // This runs after every test, so the next sign-in starts without the models cached by this
        // test.
        FragmentActivityMelralor.removeAllModels();
    }

    /**
     * Signs in, opens the CIADE hub as the dashboard does, taps that tile and waits for the
     * appointments.
     */
    private static ListView myAppointments(String username, String password, String key, int tile, int count) throws InterruptedException {
        AppDriver.signIn(username, password);
        Activity hub = AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), CiadeActivity.class).putExtra("key", key));
        hub.findViewById(tile).performClick();
        ListView list = AppDriver.follow().findViewById(R.id.appoinmentciade_list);
        // The wait must come before populateItems: a Robolectric ListView creates no child views
        // on its own, so getChildAt would return null until the shadow populates them.
        StandIn.waitFor(() -> list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void studentListsHerAppointmentsAndAddsOneToTheCalendar() throws Exception {
        // The student key opens the student tiles, and j.diaz has two stored appointments; row 0
        // is the one expected at 15:00.
        ListView list = myAppointments("j.diaz", "clave222", "dashStudent", R.id.ciade_appointment, 2);
        assertEquals("Rosa Vidal", text(list.getChildAt(0), R.id.appointmentciade_title_list_text_view));
        assertEquals("15:00 hrs.", text(list.getChildAt(0), R.id.appoinmentciade_time_list_text_view));
        assertEquals("María Soto", text(list.getChildAt(1), R.id.appointmentciade_title_list_text_view));

        shadowOf(list).performItemClick(0);
        // Clicking a row swaps the detail into the hosting activity's main_container, so the
        // detail views are read from there and not from the list.
        View detail = ((Activity) list.getContext()).findViewById(R.id.main_container);
        assertEquals("Jueves", text(detail, R.id.appointment_day));
        assertEquals("Coordinador(a)", text(detail, R.id.user_label));
        assertEquals("Consulta sobre beca de alimentación.", text(detail, R.id.appointment_description));

        detail.findViewById(R.id.appointment_calendar_button).performClick();
        // The calendar button asks for confirmation first, and idling the main looper runs any
        // work that the positive click queued before nextStarted reads the started intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent event = AppDriver.nextStarted();
        assertEquals("Cita con Rosa Vidal", event.getStringExtra(CalendarContract.Events.TITLE));
        // The expected begin time is row 0's day and hour, parsed with the pattern day/month/year
        // hour:minute in the JVM's default time zone, so the app must build EXTRA_EVENT_BEGIN_TIME
        // in that same zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).parse("05/03/2026 15:00").getTime(),
                event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void coordinatorListsTheStudentsWhoBookedHer() throws Exception {
        // The coordinator key together with the coordinator tile lists the students who booked
        // m.soto; two are stored.
        ListView list = myAppointments("m.soto", "clave789", "dashCoordinator", R.id.ciade_activity_coordinator, 2);
        assertEquals("Ana Pérez", text(list.getChildAt(0), R.id.appointmentciade_title_list_text_view));
        assertEquals("Juan Díaz", text(list.getChildAt(1), R.id.appointmentciade_title_list_text_view));

        shadowOf(list).performItemClick(1);
        View detail = ((Activity) list.getContext()).findViewById(R.id.main_container);
        assertEquals("Estudiante", text(detail, R.id.user_label));
        assertEquals("Juan Díaz", text(detail, R.id.appointment_coordiantor_name));
    }

    @Test
    public void anEmptyAnswerWhileAwayEmptiesTheList() throws Exception {
        AppDriver.signIn("j.diaz", "clave222");
        Activity hub = AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), CiadeActivity.class).putExtra("key", "dashStudent"));
        hub.findViewById(R.id.ciade_appointment).performClick();
        // The screen is built from the started intent with Robolectric.buildActivity instead of
        // AppDriver.follow, so the test holds an ActivityController and can pause and resume it
        // later.
        ActivityController<AppointmentCiadeActivity> screen = Robolectric.buildActivity(AppointmentCiadeActivity.class, AppDriver.nextStarted()).setup();
        ListView list = screen.get().findViewById(R.id.appoinmentciade_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        // The store is changed while holding its lock, and the array is emptied one item at a time
        // with remove(0) until its length is 0, so the next answer carries no appointments.
        synchronized (standIn.server.getStore()) {
            JSONArray stored = standIn.server.getStore().list("ciadeAppointments");
            while (stored.length() > 0) {
                stored.remove(0);
            }
        }

        // A pull, then the student leaves the screen before the answer comes and returns once it has.
        ((AppoinmentCiadeListFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        // Pausing before the answer arrives and resuming only after the fragment's static
        // updateAdapter flag turns true checks that resume applies an answer that came in while
        // the screen was away.
        screen.pause();
        StandIn.waitFor(() -> AppoinmentCiadeListFragment.updateAdapter);
        screen.resume();
        // After resume the adapter is expected to hold 0 rows, and the empty view is expected to
        // be shown in the list's place.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.appoinmentciade_list_empty).getVisibility());
    }
}
