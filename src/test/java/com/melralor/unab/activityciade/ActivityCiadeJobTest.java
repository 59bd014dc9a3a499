/*
 * Drives the CIADE activity screens for a student, a coordinator and a professor. hub signs in and
 * opens CiadeActivity with a "key" extra that selects the dashboard variant. loaded waits until a
 * list's adapter holds the expected count and then populates the rows, because ListView children
 * exist under Robolectric only after population. text reads a field of one populated row, yes
 * accepts the latest confirmation dialog, and started intents are taken from
 * AppDriver.nextStarted. After each test, the app's models are cleared so one user's session does
 * not leak into the next test.
 */
package com.melralor.unab.activityciade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.ciade.CiadeActivity;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityCiadeJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void signOut() {
        // Model data would otherwise carry over from this test's sign-in into the next test run in
        // the same process.
        FragmentActivityMelralor.removeAllModels();
    }

    /**
     * Signs in and opens the CIADE hub as the dashboard does.
     */
    private static Activity hub(String username, String password, String key) throws InterruptedException {
        AppDriver.signIn(username, password);
        // The "key" extra selects the hub variant; these tests pass dashStudent, dashCoordinator
        // or dashProfessor.
        return AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), CiadeActivity.class).putExtra("key", key));
    }

    private static ListView loaded(Activity activity, int id, int count) throws InterruptedException {
        ListView list = activity.findViewById(id);
        // The count is waited on first because populating a partly loaded adapter would create too
        // few children, and getChildAt would then return null.
        StandIn.waitFor(() -> list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(ListView list, int row, int id) {
        // The row is a child index, so it is valid only after loaded has populated the list.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void yes() {
        // Idling after the click runs the work the button posted before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens "my activities" from the hub and picks the program in that row of the program list.
     */
    private static Activity myActivities(int program) throws InterruptedException {
        // j.diaz has two programs, so the program list is shown and must hold two rows before one
        // is picked.
        Activity hub = hub("j.diaz", "clave222", "dashStudent");
        hub.findViewById(R.id.ciade_activity).performClick();
        Activity activities = AppDriver.follow();
        ListView programs = loaded(activities, R.id.programsummary_list, 2);
        shadowOf(programs).performItemClick(program);
        return activities;
    }

    @Test
    public void myActivitiesListOpensTheDetailTheCalendarAndTheTutor() throws Exception {
        Activity screen = myActivities(0);
        ListView list = loaded(screen, R.id.activityciade_list, 3);
        assertEquals("Taller de técnicas de estudio", text(list, 0, R.id.activityciade_title));

        // Clicking row 1 opens the detail within the same activity, so its title is looked up on
        // screen.
        shadowOf(list).performItemClick(1);
        assertEquals("Tutoría de Cálculo I", ((TextView) screen.findViewById(R.id.activityciade_title_text_view)).getText().toString());

        screen.findViewById(R.id.activity_calendar_button).performClick();
        // The calendar button asks for confirmation first, and the calendar intent is started only
        // after yes.
        yes();
        Intent event = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Tutoría de Cálculo I", event.getStringExtra(CalendarContract.Events.TITLE));
        // The expected span is 90 × 60 × 1000 = 5,400,000 ms, so the event lasts 90 minutes from
        // begin to end.
        assertTrue(event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) == 90 * 60 * 1000L);

        screen.findViewById(R.id.activityciade_tutor_container).performClick();
        assertEquals("Carlos Rojas", ((TextView) screen.findViewById(R.id.tutor_name)).getText().toString());
    }

    @Test
    public void anotherProgramListsTheActivitiesOfItsCampusOnly() throws Exception {
        // Program 1 lists one activity, not the three of program 0, so the list is limited to that
        // program's campus.
        ListView list = loaded(myActivities(1), R.id.activityciade_list, 1);
        assertEquals("Taller de escritura académica", text(list, 0, R.id.activityciade_title));
    }

    @Test
    public void withOneProgramTheListOpensAtOnceAndMarksAttendanceOfFinishedActivities() throws Exception {
        // v.mora has one program, so the list opens without the program picker and loaded is
        // applied to the followed activity directly.
        Activity hub = hub("v.mora", "clave333", "dashStudent");
        hub.findViewById(R.id.ciade_activity).performClick();
        ListView list = loaded(AppDriver.follow(), R.id.activityciade_list, 3);
        // A finished, attended activity shows its mark as VISIBLE. Row 1 is INVISIBLE rather than
        // GONE, so its space is kept.
        assertEquals(android.view.View.VISIBLE, list.getChildAt(0).findViewById(R.id.activityciade_attended_view).getVisibility());
        assertEquals(android.view.View.INVISIBLE, list.getChildAt(1).findViewById(R.id.activityciade_attended_view).getVisibility());
    }

    @Test
    public void coordinatorTakesAttendanceAndFindsItSavedWhenReopened() throws Exception {
        Activity hub = hub("m.soto", "clave789", "dashCoordinator");
        hub.findViewById(R.id.ciade_attendance_activity_coordinator).performClick();
        // In the coordinator's hub, the same list id holds the three campuses.
        ListView campuses = loaded(hub, R.id.activityciade_list, 3);
        assertEquals("Sede Santiago", ((TextView) campuses.getChildAt(0).findViewById(R.id.activity_campus_name)).getText().toString());
        shadowOf(campuses).performItemClick(0);

        Activity headquarters = AppDriver.follow();
        ListView activities = loaded(headquarters, R.id.activityciade_list, 3);
        // An activity whose attendance has not been taken shows "-" as its attended count.
        assertEquals("-", text(activities, 1, R.id.activityciade_attended_count));
        shadowOf(activities).performItemClick(1);

        ListView people = loaded(headquarters, R.id.activityciade_attendance_list, 3);
        // Edit mode must be on before item clicks toggle attendance. Ticking rows 0 and 2 marks
        // two of the three people.
        shadowOf(headquarters).clickMenuItem(R.id.menu_activity_edit);
        shadowOf(people).performItemClick(0);
        shadowOf(people).performItemClick(2);
        shadowOf(headquarters).clickMenuItem(R.id.menu_activity_save);
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Asistencia guardada", ShadowToast.getTextOfLatestToast());
        // After the save, the header count equals the two ticked rows.
        assertEquals("2", ((TextView) headquarters.findViewById(R.id.activity_attended_count)).getText().toString());

        // Going back returns to the activity list in the same activity, and that row's count now
        // reads 2.
        headquarters.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activities = loaded(headquarters, R.id.activityciade_list, 3);
        assertEquals("2", text(activities, 1, R.id.activityciade_attended_count));
        shadowOf(activities).performItemClick(1);
        people = loaded(headquarters, R.id.activityciade_attendance_list, 3);
        // A forced reload reads what the server stored.
        ((ActivityCiadeAttendanceListFragment) ((androidx.fragment.app.FragmentActivity) headquarters).getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        // mSwipeRefreshLayout is read statically; once it stops refreshing, the forced reload has
        // finished and the rows can be populated again.
        StandIn.waitFor(() -> !ActivityCiadeAttendanceListFragment.mSwipeRefreshLayout.isRefreshing());
        shadowOf(people).populateItems();
        // Each check's tag holds its state: rows 0 and 2 read "ON" as saved, and row 1 reads
        // "OFF".
        assertEquals("ON", people.getChildAt(0).findViewById(R.id.student_attendance_check).getTag());
        assertEquals("OFF", people.getChildAt(1).findViewById(R.id.student_attendance_check).getTag());
        assertEquals("ON", people.getChildAt(2).findViewById(R.id.student_attendance_check).getTag());
    }

    @Test
    public void editingTakenAttendanceAsksFirst() throws Exception {
        Activity hub = hub("m.soto", "clave789", "dashCoordinator");
        hub.findViewById(R.id.ciade_attendance_activity_coordinator).performClick();
        shadowOf(loaded(hub, R.id.activityciade_list, 3)).performItemClick(0);
        Activity headquarters = AppDriver.follow();
        // Row 0 is an activity whose attendance is already taken, with two people attended.
        shadowOf(loaded(headquarters, R.id.activityciade_list, 3)).performItemClick(0);
        ListView people = loaded(headquarters, R.id.activityciade_attendance_list, 3);
        assertEquals("2", ((TextView) headquarters.findViewById(R.id.activity_attended_count)).getText().toString());

        // Editing attendance that is already taken opens a dialog with the activity_edit_attendace
        // message, and rows are editable only after yes.
        shadowOf(headquarters).clickMenuItem(R.id.menu_activity_edit);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(headquarters.getString(R.string.activity_edit_attendace), shadowOf(ask).getMessage().toString());
        yes();
        // Ticking the remaining row 1 raises the count from 2 to 3.
        shadowOf(people).performItemClick(1);
        shadowOf(headquarters).clickMenuItem(R.id.menu_activity_save);
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("3", ((TextView) headquarters.findViewById(R.id.activity_attended_count)).getText().toString());
    }

    @Test
    public void tutorSeesTheCampusesAndActivitiesHeTutors() throws Exception {
        Activity hub = hub("p.lagos", "clave246", "dashProfessor");
        hub.findViewById(R.id.ciade_attendance_activity_coordinator).performClick();
        // The professor sees only two campuses, and Viña del Mar is the second row.
        ListView campuses = loaded(hub, R.id.activityciade_list, 2);
        assertEquals("Sede Viña del Mar", ((TextView) campuses.getChildAt(1).findViewById(R.id.activity_campus_name)).getText().toString());
        shadowOf(campuses).performItemClick(1);

        // Only the two activities he tutors at that campus are listed.
        ListView activities = loaded(AppDriver.follow(), R.id.activityciade_list, 2);
        assertEquals("Taller de escritura académica", text(activities, 0, R.id.activityciade_title));
        assertEquals("Charla de bienestar estudiantil", text(activities, 1, R.id.activityciade_title));
    }
}
