/*
 * Drives the events screens end to end under Robolectric. Each test signs in through AppDriver,
 * then opens EventActivity either from the dashboard button or with the extras a course detail
 * sends. It then clicks rows, dialogs and menu items as a user would. Results that depend on a
 * server answer are checked through StandIn.waitFor conditions. idle() runs the main looper's
 * queued work, such as fragment transactions, after a click. Some tests edit the rule server's
 * store before or during the run.
 */
package com.melralor.unab.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.event.model.EventModel;
import com.melralor.unab.event.model.EventVO;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.util.Calendar;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class EventJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void clearModel() {
        // Drops whatever EventModel.getInstance() holds before each test, so a list's count
        // depends only on this test's server answers.
        EventModel.getInstance().removeModel();
    }

    /** Signs in and opens the events from the dashboard's button. */
    private static EventActivity fromDashboard(String username, String password) throws Exception {
        // show displays the activity that signIn returns, and follow() is expected to give the
        // activity the button started; the cast throws if that is not an EventActivity.
        Activity home = AppDriver.show(AppDriver.signIn(username, password));
        home.findViewById(R.id.dash_events_btn).performClick();
        return (EventActivity) AppDriver.follow();
    }

    /**
     * Looked up on each call instead of being cached, because going to a detail and back can leave
     * a different list view attached; findViewById gives null while no list is shown.
     */
    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.event_list);
    }

    /**
     * Reads the row's EventVO straight from the adapter, so it works for rows that have not been
     * laid out.
     */
    private static String title(ListView list, int position) {
        return ((EventVO) list.getAdapter().getItem(position)).getTitle();
    }

    /**
     * Runs every task queued on the main looper, such as a fragment transaction posted by a click,
     * so the views asserted next exist.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardEventsOpenTheDetailAndRegister() throws Exception {
        EventActivity activity = fromDashboard("a.perez", "clave123");
        ListView list = list(activity);
        // For this account the dashboard list holds five events, and the welcome talk is at
        // position 1; the later checks rely on both.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("Charla de bienvenida", title(list, 1));

        // The row click opens the detail fragment, and idle() is needed before its views can be
        // found.
        shadowOf(list).performItemClick(1);
        idle();
        assertEquals("Charla de bienvenida", ((TextView) activity.findViewById(R.id.event_title_text_view)).getText().toString());
        Button register = activity.findViewById(R.id.event_detail_registration_btn);
        // INSCRIBIR marks an event the account has not registered for; after registering, the same
        // button reads INSCRITO.
        assertEquals("INSCRIBIR", register.getText().toString());
        register.performClick();

        // Registered: back to the list, which reloads; the detail then shows the registration.
        StandIn.waitFor(() -> list(activity) != null && list(activity).getAdapter().getCount() == 5
                && !"null".equals(((EventVO) list(activity).getAdapter().getItem(1)).getRegistrationDate()));
        // The wait above also required row 1's registration date to stop being the text "null",
        // which is how an unregistered row reads, so the detail reopened here reflects the new
        // registration.
        shadowOf(list(activity)).performItemClick(1);
        idle();
        assertEquals("INSCRITO", ((Button) activity.findViewById(R.id.event_detail_registration_btn)).getText().toString());
    }

    /** The intent the course detail's events button builds (CourseDetailProfessorFragment). */
    private static Intent fromCourseDetail(String courseId, String platformId) {
        // Only courseId and platformId come from the caller; the course name set here is what the
        // new-event form is later expected to show.
        CourseVO course = new CourseVO();
        course.setCourseId(courseId);
        course.setCourseName("Cálculo I");
        course.setCourseShortName("MAT101");
        course.setCourseIdMoodle("501");
        course.setTypeId("MOODLE");
        course.setPlatformId(platformId);
        course.setPeriod("202620");
        course.setReference("crs-" + courseId);
        // The extras travel as one HashMap under the content key: type COURSE, the course id as
        // key, and the CourseVO itself.
        HashMap<String, Object> content = new HashMap<>();
        content.put("type", EventConstants.TYPE.COURSE);
        content.put("key", courseId);
        content.put("course", course);
        return new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("com.melralor.unab.content", content);
    }

    /** Fills the new-event form for a day next year, 10:00 to 12:00, and sends it. */
    private static void sendNewEvent(Activity activity, String title, String detail) {
        // Next year keeps both dates in the future; the overload below with last year's date makes
        // the form refuse the start date.
        sendNewEvent(activity, title, detail, Calendar.getInstance().get(Calendar.YEAR) + 1);
    }

    private static void sendNewEvent(Activity activity, String title, String detail, int year) {
        ((EditText) activity.findViewById(R.id.event_new_title_edit_text)).setText(title);
        ((EditText) activity.findViewById(R.id.event_new_detail_edit_text)).setText(detail);
        // Both date pickers get the same day, so start and end differ only by the times set below.
        for (int id : new int[]{R.id.event_date_start, R.id.event_date_end}) {
            activity.findViewById(id).performClick();
            // Each click opens a new dialog, and getLatestDialog returns the one just opened; its
            // positive button commits the date, and idle() lets the form update before the next
            // picker opens.
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            date.updateDate(year, Calendar.MARCH, 10);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // hour is 10 for the start picker and 12 for the end picker, which gives a two-hour event
        // on one day.
        int hour = 10;
        for (int id : new int[]{R.id.event_time_start, R.id.event_time_end}) {
            activity.findViewById(id).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(hour, 0);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            hour += 2;
        }
        // Sending goes through the options menu; field errors come back as an alert dialog, which
        // alertMessage reads.
        shadowOf(activity).clickMenuItem(R.id.menu_event_send);
    }

    /**
     * Returns false instead of throwing while no list is attached, for example while the form or a
     * detail is shown, so it can sit inside a wait condition.
     */
    private static boolean listHas(Activity activity, String title) {
        ListView list = list(activity);
        if (list == null) {
            return false;
        }
        // Compares titles through the adapter, so rows outside the visible area count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(title(list, i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newCourseEventShowsInTheCourseList() throws Exception {
        // This account teaches course 10501, whose list holds two events before the new one is
        // sent.
        AppDriver.signIn("c.rojas", "clave456");
        EventActivity activity = (EventActivity) AppDriver.show(fromCourseDetail("10501", "_501_1"));
        StandIn.waitFor(() -> list(activity).getAdapter().getCount() == 2);

        // On a course list the new-event item opens the form inside the same activity, so idle()
        // is enough and no started intent has to be followed.
        shadowOf(activity).clickMenuItem(R.id.menu_event_new);
        idle();
        // The course field is filled from the CourseVO in the extras; the user does not choose it
        // here.
        assertEquals("Cálculo I", ((TextView) activity.findViewById(R.id.event_course_text_view)).getText().toString());
        sendNewEvent(activity, "Consulta antes de la prueba", "Sala A-101");

        StandIn.waitFor(() -> listHas(activity, "Consulta antes de la prueba"));
        // Two events before the send plus the new one make three.
        assertEquals(3, list(activity).getAdapter().getCount());
    }

    @Test
    public void newEventFromTheDashboardPicksACourseAndShowsInTheList() throws Exception {
        EventActivity events = fromDashboard("c.rojas", "clave456");
        // The count is read once the first answer is in, so the final check is relative to it and
        // needs no fixed number.
        StandIn.waitFor(() -> list(events).getAdapter().getCount() > 0);
        int before = list(events).getAdapter().getCount();

        shadowOf(events).clickMenuItem(R.id.menu_event_new);
        // From the dashboard no course is known, so the menu item starts a course picker first;
        // its intent is kept so that its result can be delivered later.
        Intent pickCourse = AppDriver.nextStarted();
        Activity courses = AppDriver.show(pickCourse);
        ListView courseList = courses.findViewById(R.id.course_list);
        StandIn.waitFor(() -> courseList.getAdapter().getCount() > 0);
        shadowOf(courseList).populateItems();
        int calculo = -1;
        // The position is found by name because this test does not fix the picker's order; calculo
        // keeps the last match.
        for (int i = 0; i < courseList.getCount(); i++) {
            if ("Cálculo I".equals(((CourseVO) courseList.getItemAtPosition(i)).getCourseName())) {
                calculo = i;
            }
        }
        shadowOf(courseList).performItemClick(calculo);
        // Choosing a course starts the form as a separate EventActivity; its intent is kept so
        // that its result can be handed to the picker.
        Intent newEvent = AppDriver.nextStarted();
        EventActivity form = (EventActivity) AppDriver.show(newEvent);
        sendNewEvent(form, "Charla de seguridad", "Laboratorio central");

        StandIn.waitFor(form::isFinishing);
        assertEquals(200, shadowOf(form).getResultCode());
        // Results are handed back by hand in the order a back stack would deliver them: first the
        // form's result to the picker, which then finishes, then the picker's result to the events
        // list, which reloads.
        shadowOf(courses).receiveResult(newEvent, 200, new Intent());
        assertTrue(courses.isFinishing());
        shadowOf(events).receiveResult(pickCourse, 200, new Intent());
        StandIn.waitFor(() -> listHas(events, "Charla de seguridad"));
        // One more row than before shows that the reload added exactly the new event.
        assertEquals(before + 1, list(events).getAdapter().getCount());
    }

    @Test
    public void attendanceOnlyOnceTheEventHasStarted() throws Exception {
        EventActivity activity = fromDashboard("a.perez", "clave123");
        StandIn.waitFor(() -> list(activity).getAdapter().getCount() == 5);

        // The welcome talk is in 2030: refused on the phone, with no call.
        shadowOf(list(activity)).performItemClick(1);
        idle();
        activity.findViewById(R.id.event_detail_attendance_btn).performClick();
        assertEquals("El evento aún no ha comenzado.", ShadowToast.getTextOfLatestToast());
        // popBackStackImmediate returns from the detail to the list at once, so list(activity)
        // finds the list for the next click.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The job fair is on: attendance is registered and the detail then shows it.
        shadowOf(list(activity)).performItemClick(0);
        idle();
        Button attendance = activity.findViewById(R.id.event_detail_attendance_btn);
        // Asistencia is the label before attending; once the server records attendance it reads
        // Asistí.
        assertEquals("Asistencia", attendance.getText().toString());
        attendance.performClick();
        StandIn.waitFor(() -> list(activity) != null && list(activity).getAdapter().getCount() == 5
                && "1".equals(((EventVO) list(activity).getAdapter().getItem(0)).getHasAttended()));
        shadowOf(list(activity)).performItemClick(0);
        idle();
        // The wait above required row 0's hasAttended to be the text "1" after the reload, so the
        // reopened detail shows the server's new state.
        assertEquals("Asistí", ((Button) activity.findViewById(R.id.event_detail_attendance_btn)).getText().toString());
    }

    @Test
    public void fullEventRefusesRegistration() throws Exception {
        // One extra registration for EV101, from user 1101, is stored before the events load; with
        // it, the event at position 1 is expected to be full.
        standIn.server.getStore().list("eventRegistrations").put(new JSONObject()
                .put("eventId", "EV101").put("userId", "1101").put("registrationDate", "05-03-2026 10:15:00").put("assist", "0"));
        EventActivity activity = fromDashboard("a.perez", "clave123");
        StandIn.waitFor(() -> list(activity).getAdapter().getCount() == 5);
        shadowOf(list(activity)).performItemClick(1);
        idle();
        activity.findViewById(R.id.event_detail_registration_btn).performClick();
        // Here the refusal is a toast, and unlike a successful registration the screen stays on
        // the detail, as the title check confirms.
        assertEquals("Capacidad completa", ShadowToast.getTextOfLatestToast());
        assertEquals("Charla de bienvenida", ((TextView) activity.findViewById(R.id.event_title_text_view)).getText().toString());
    }

    @Test
    public void newEventFormChecksItsFieldsAndShowsTheServerRefusal() throws Exception {
        AppDriver.signIn("c.rojas", "clave456");
        // The form is opened on a course this account teaches, so only the field checks can refuse
        // the first two sends.
        EventActivity activity = (EventActivity) AppDriver.show(fromCourseDetail("10501", "_501_1"));
        shadowOf(activity).clickMenuItem(R.id.menu_event_new);
        idle();

        // A title of a single space is refused as empty, so the title check must ignore
        // whitespace.
        sendNewEvent(activity, " ", "Sala A-101");
        assertEquals(activity.getString(R.string.event_error_empty_title), alertMessage());
        // Last year's date puts the start in the past while the title is valid, so only the date
        // rule can refuse it.
        sendNewEvent(activity, "Consulta", "Sala A-101", Calendar.getInstance().get(Calendar.YEAR) - 1);
        assertEquals(activity.getString(R.string.event_error_date_start), alertMessage());

        // A course the professor does not teach: the server's message is shown.
        EventActivity other = (EventActivity) AppDriver.show(fromCourseDetail("10640", "_640_1"));
        shadowOf(other).clickMenuItem(R.id.menu_event_new);
        idle();
        sendNewEvent(other, "Consulta", "Sala A-101");
        // The server's refusal arrives later, and earlier field-error alerts are still the latest
        // until it does, so the wait ends only when the latest alert carries the server's text.
        StandIn.waitFor(() -> "Curso no encontrado".equals(alertMessage()));
    }

    /** Pulls the shown list, leaves the screen before the answer comes, and comes back once it has. */
    private static void refreshWhileAway(ActivityController<EventActivity> events, BooleanSupplier answered) throws InterruptedException {
        ((SwipeRefreshLayout.OnRefreshListener) events.get().getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        // Pausing right after onRefresh makes the answer land while the activity is paused;
        // resuming shows what the list fragment did with an answer that came in meanwhile.
        events.pause();
        StandIn.waitFor(answered);
        events.resume();
    }

    @Test
    public void anEmptyAnswerWhileAwayEmptiesTheCurrentAndPastLists() throws Exception {
        AppDriver.show(AppDriver.signIn("a.perez", "clave123")).findViewById(R.id.dash_events_btn).performClick();
        // Built through a controller instead of AppDriver.show so that the test can pause and
        // resume it; the intent is the one the dashboard button started.
        ActivityController<EventActivity> events = Robolectric.buildActivity(EventActivity.class, AppDriver.nextStarted()).setup();
        EventActivity activity = events.get();
        StandIn.waitFor(() -> list(activity).getAdapter().getCount() == 5);
        // Tabs are switched by calling onTabSelected with a tab tagged PAST; for this account the
        // past list holds one event.
        activity.onTabSelected(activity.getSupportActionBar().newTab().setTag("PAST"), null);
        StandIn.waitFor(() -> list(activity).getAdapter().getCount() == 1);
        // The store is emptied while holding its lock, by removing index 0 until the length is
        // zero, so the next answer for calendar events is empty.
        synchronized (standIn.server.getStore()) {
            JSONArray stored = standIn.server.getStore().list("calendarEvents");
            while (stored.length() > 0) {
                stored.remove(0);
            }
        }

        // The wait ends when the past list fragment's static updateAdapter is true; the empty
        // answer must still clear the row shown before.
        refreshWhileAway(events, () -> EventPastListFragment.updateAdapter);
        assertEquals(0, list(activity).getAdapter().getCount());
        // Back on the ACTUAL tab, the same paused refresh must clear the five current events and
        // show the empty-list view.
        activity.onTabSelected(activity.getSupportActionBar().newTab().setTag("ACTUAL"), null);
        idle();
        refreshWhileAway(events, () -> EventActualListFragment.updateAdapter);
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.event_list_empty).getVisibility());
    }

    /**
     * Returns null while no alert has been shown, so it can be polled inside a wait before the
     * first alert appears.
     */
    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }
}
