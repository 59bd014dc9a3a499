/*
 * Covers the announcement lists and posting, reached from the dashboard or from a course detail
 * through the CourseScreens helpers. Before each test, freshLists forgets cached lists so the
 * counts come from the server store. Students only read, and their options menu has no
 * menu_ann_new. Professors post through send, which fills the title and detail, clicks
 * menu_ann_send and idles the looper. Checks read the rows as text, the server function that
 * served the last request, and the number of announcements stored.
 */
package com.melralor.unab.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.melralor.unab.R;
import com.melralor.unab.course.CourseActivity;
import com.melralor.unab.course.CourseScreens;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void freshLists() {
        // Without this step, lists loaded in an earlier test could be shown again, and the waits
        // on adapter counts would see stale rows.
        CourseScreens.forgetCachedLists();
    }

    @Test
    public void dashboardListsAllCoursesAnnouncementsNewestFirstAndOpensOne() throws Exception {
        Activity announcements = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_ann_btn);
        ListView list = announcements.findViewById(R.id.ann_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
        // rows gives each announcement's title, date and text on separate lines. The four appear
        // newest first, from 12/12 down to 01/12.
        assertEquals("Oral test schedule\n12/12/2026 12:00\nRevisa tu horario para el oral test.\n"
                + "Notas publicadas\n10/12/2026 15:30\nYa están las notas del certamen 2.\n"
                + "Laboratorio suspendido\n05/12/2026 09:00\nEl laboratorio del jueves se suspende.\n"
                + "Certamen 2\n01/12/2026 10:00\nEl certamen 2 será el lunes 7 en la sala A-201.\n", CourseScreens.rows(list));
        // menu builds the options menu fresh; for a student it contains no new-announcement item.
        assertNull(menu(announcements).findItem(R.id.menu_ann_new));

        CourseScreens.tap(list, "Laboratorio suspendido");
        assertEquals("Laboratorio suspendido", ((TextView) announcements.findViewById(R.id.ann_title_text_view)).getText().toString());
        // The detail shows the course code of the tapped announcement, FIS110.
        assertEquals("FIS110", ((TextView) announcements.findViewById(R.id.ann_code_text_view)).getText().toString());
    }

    @Test
    public void courseListsTakeTheTraditionalOrTheBlackboardService() throws Exception {
        Activity courses = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_course_btn);
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Cálculo I");
        courses.findViewById(R.id.coursedetail_announcement_btn).performClick();
        ListView list = AppDriver.follow().findViewById(R.id.ann_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("annGetListBothSourcesForCourseClientV2", standIn.server.lastCall.get("function"));
        assertTrue(CourseScreens.rows(list).startsWith("Notas publicadas\n"));

        // Going back returns to the course list in the same activity, so the next course can be
        // tapped.
        courses.onBackPressed();
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Física General");
        courses.findViewById(R.id.coursedetail_announcement_btn).performClick();
        ListView blackboard = AppDriver.follow().findViewById(R.id.ann_list);
        StandIn.waitFor(() -> blackboard.getAdapter().getCount() == 1);
        assertEquals("annBBGetListByUserAndCourseClientV5", standIn.server.lastCall.get("function"));
        assertTrue(CourseScreens.rows(blackboard).startsWith("Laboratorio suspendido\n"));
    }

    @Test
    public void professorPostsToACourseAndTheListShowsIt() throws Exception {
        Activity courses = CourseScreens.fromDashboard("c.rojas", "clave456", R.id.dash_course_btn);
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Física General");
        courses.findViewById(R.id.coursedetail_announcement_btn).performClick();
        Activity announcements = AppDriver.follow();
        StandIn.waitFor(() -> ((ListView) announcements.findViewById(R.id.ann_list)).getAdapter().getCount() == 1);

        // Inside a course, the new-announcement form opens in the same activity with the course
        // already filled in.
        shadowOf(announcements).clickMenuItem(R.id.menu_ann_new);
        assertEquals("Física General", ((TextView) announcements.findViewById(R.id.ann_course_text_view)).getText().toString());
        send(announcements, "Cambio de sala", "El laboratorio pasa a LAB-4.");

        // The null check is needed because the list view is gone while the form is shown and
        // returns only after the post.
        StandIn.waitFor(() -> announcements.findViewById(R.id.ann_list) != null
                && ((ListView) announcements.findViewById(R.id.ann_list)).getAdapter().getCount() == 2);
        assertTrue(CourseScreens.rows(announcements.findViewById(R.id.ann_list)).startsWith("Cambio de sala\n"));
    }

    @Test
    public void professorPostsFromTheDashboardAfterPickingTheCourse() throws Exception {
        Activity announcements = CourseScreens.fromDashboard("c.rojas", "clave456", R.id.dash_ann_btn);
        ListView list = announcements.findViewById(R.id.ann_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);

        // From the dashboard, a professor must pick a course first. menu_ann_new starts the course
        // list, and tapping a course starts the write screen.
        assertNotNull(menu(announcements).findItem(R.id.menu_ann_new));
        shadowOf(announcements).clickMenuItem(R.id.menu_ann_new);
        Intent pick = AppDriver.nextStarted();
        Activity courses = AppDriver.show(pick);
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Química General");
        Intent write = AppDriver.nextStarted();
        Activity newAnnouncement = AppDriver.show(write);
        assertEquals("QUI120", ((TextView) newAnnouncement.findViewById(R.id.ann_code_text_view)).getText().toString());
        send(newAnnouncement, "Bienvenida", "Bienvenidos a Química General.");

        // Each result is passed back by hand along the chain: the write screen's result goes to
        // the course list, which then finishes, and the course list's result goes to the
        // announcements screen, which reloads to four rows.
        StandIn.waitFor(newAnnouncement::isFinishing);
        shadowOf(courses).receiveResult(write, shadowOf(newAnnouncement).getResultCode(), shadowOf(newAnnouncement).getResultIntent());
        assertTrue(courses.isFinishing());
        shadowOf(announcements).receiveResult(pick, shadowOf(courses).getResultCode(), shadowOf(courses).getResultIntent());
        StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
        assertTrue(CourseScreens.rows(list).startsWith("Bienvenida\n"));
    }

    @Test
    public void anAnnouncementWithoutTitleIsNotSent() throws Exception {
        Activity courses = CourseScreens.fromDashboard("c.rojas", "clave456", R.id.dash_course_btn);
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Física General");
        courses.findViewById(R.id.coursedetail_announcement_btn).performClick();
        Activity announcements = AppDriver.follow();
        shadowOf(announcements).clickMenuItem(R.id.menu_ann_new);
        // The stored count is taken first, so the final equality proves that nothing was posted.
        int stored = standIn.server.getStore().list("announcements").length();

        // A title of two spaces counts as empty. The app shows ann_error_empty_title in an alert
        // instead of sending.
        send(announcements, "  ", "Sin título.");
        assertEquals(announcements.getString(R.string.ann_error_empty_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(stored, standIn.server.getStore().list("announcements").length());
    }

    private static void send(Activity screen, String title, String detail) {
        ((EditText) screen.findViewById(R.id.ann_new_title_edit_text)).setText(title);
        ((EditText) screen.findViewById(R.id.ann_new_detail_edit_text)).setText(detail);
        shadowOf(screen).clickMenuItem(R.id.menu_ann_send);
        // Idling runs the work posted by the send click before the caller checks dialogs or waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MenuBuilder menu(Activity activity) {
        // Passing a fresh MenuBuilder to onCreatePanelMenu builds the options menu the activity
        // would offer, so findItem shows whether an item is present.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }
}
