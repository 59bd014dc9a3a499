/*
 * Drives the course screens end to end under Robolectric. Each test signs in a seed user, goes
 * from the dashboard into the course list, taps a row and checks the detail pane, its badges and
 * the activities its buttons start. The StandIn rule supplies the server, and the @Before step
 * empties the cached singleton lists so data from one test never shows in the next. Every
 * row-count check goes through StandIn.waitFor before the adapter is read. assertOpens and content
 * read each started intent, where the course sits either in a serialized content map or as a plain
 * extra.
 */
package com.melralor.unab.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.announcement.AnnouncementActivity;
import com.melralor.unab.assignment.AssignmentActivity;
import com.melralor.unab.event.EventActivity;
import com.melralor.unab.file.FileActivity;
import com.melralor.unab.grades.GradesActivity;
import com.melralor.unab.message.MessageActivity;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.participant.ParticipantActivity;
import com.melralor.unab.schedule.ScheduleActivity;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;
import com.melralor.unab.survey.SurveyActivity;
import com.melralor.unab.survey.model.SurveyModel;
import com.melralor.unab.utils.ObservableObject;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    /**
     * JUnit needs the rule to be public. The refresh test also edits the store of the server this
     * rule holds.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void freshLists() {
        // The model singletons keep their lists across tests in one JVM. Emptying them here means
        // the counts asserted below come from the server's data alone.
        CourseScreens.forgetCachedLists();
    }

    @Test
    public void studentListIsGroupedByProgramAndHidesFilesAndTasksOfACourseWithoutMoodle() throws Exception {
        Activity courses = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_course_btn);
        ListView list = courses.findViewById(R.id.course_list);
        // Five adapter rows for three courses: the expected text below has two program names, each
        // heading its courses, so two header rows plus three course rows.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 5);

        assertEquals("Ingeniería Civil\nCálculo I\nMAT101\nSegundo semestre 2026\nFísica General\nFIS110\nSegundo semestre 2026\n"
                + "Programa de Inglés\nInglés II\nING200\nSegundo semestre 2026\n", CourseScreens.rows(list));
        // Position 0 is a program header, so the adapter reports it as disabled and the ListView
        // does not treat it as a clickable item.
        assertFalse(list.getAdapter().isEnabled(0));

        CourseScreens.tap(list, "Inglés II");
        assertEquals("Inglés II", ((TextView) courses.findViewById(R.id.coursedetail_coursename)).getText().toString());
        // GONE rather than INVISIBLE, so the hidden files and tasks containers take no space in
        // the detail layout.
        assertEquals(View.GONE, courses.findViewById(R.id.coursedetail_container_files).getVisibility());
        assertEquals(View.GONE, courses.findViewById(R.id.coursedetail_container_task).getVisibility());
    }

    @Test
    public void studentDetailShowsProfessorAndUnreadBadgeAndOpensTheCourseScreens() throws Exception {
        Activity courses = CourseScreens.fromDashboard("l.munoz", "clave321", R.id.dash_course_btn);
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Cálculo I");

        String texts = AppDriver.visibleTexts(courses);
        // visibleTexts joins the visible texts in screen order, one per line. startsWith therefore
        // pins the header order: name, code, then each label followed by its value.
        assertTrue(texts, texts.startsWith("Cálculo I\nMAT101\nNRC\n10501\nSección\n1\nPeriodo\n202620\nPrograma\nICI\n"));
        // The professor block comes later in the pane, so only containment is checked, not
        // position.
        assertTrue(texts, texts.contains("Carlos Rojas\nc.rojas@unab.example\n"));
        // The announcement badge carries an unread count of 1 and is shown, while the message
        // badge stays GONE.
        assertEquals("1", ((TextView) courses.findViewById(R.id.courses_badge_ann)).getText().toString());
        assertEquals(View.VISIBLE, courses.findViewById(R.id.courses_badge_ann).getVisibility());
        assertEquals(View.GONE, courses.findViewById(R.id.courses_badge_msg).getVisibility());
        // A notification sync while the detail shows repaints the same course's badges.
        ((ObservableObject) NotificationCore.getObservableObject()).modelNotificationUpdated("com.melralor.unab.notification");
        // After the sync the badge must still be shown; the repaint keeps the count of the course
        // on display instead of clearing it.
        assertEquals(View.VISIBLE, courses.findViewById(R.id.courses_badge_ann).getVisibility());

        // Each call clicks one button on the same detail screen and consumes the next started
        // intent, so the order of these calls matches the order of the clicks.
        assertOpens(courses, R.id.coursedetail_message_btn, MessageActivity.class);
        assertOpens(courses, R.id.coursedetail_announcement_btn, AnnouncementActivity.class);
        assertOpens(courses, R.id.coursedetail_event_btn, EventActivity.class);
        assertOpens(courses, R.id.coursedetail_participant_btn, ParticipantActivity.class);
        assertOpens(courses, R.id.coursedetail_files_btn, FileActivity.class);
        assertOpens(courses, R.id.coursedetail_task_btn, AssignmentActivity.class);
        // The grades intent is also returned so that its content map can be checked for the
        // student id.
        Intent grades = assertOpens(courses, R.id.coursedetail_grade_btn, GradesActivity.class);
        // The student id travels inside the serialized content map, not as a plain extra on the
        // intent.
        assertEquals("1101", content(grades).get("studentId"));
        assertOpens(courses, R.id.coursedetail_schedule_btn, ScheduleActivity.class);
    }

    @Test
    public void pendingProfessorSurveyAlertOpensTheSurveyInsteadOfTheGrades() throws Exception {
        // Signs in directly instead of through fromDashboard, so the home screen stays in hand for
        // the second entry point further down.
        Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        // Waits until the survey model counts two unread entries for this key. Without this, the
        // grade tap could run before the pending surveys are known.
        StandIn.waitFor(() -> SurveyModel.getInstance().getTotalUnread("dashStudent-professor") == 2);
        home.findViewById(R.id.dash_course_btn).performClick();
        Activity courses = AppDriver.follow();
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Cálculo I");

        // With surveys pending, the grades button shows the survey alert instead of starting the
        // grades screen.
        courses.findViewById(R.id.coursedetail_grade_btn).performClick();
        assertSurveyAlertOpensTheSurvey();

        // The same alert must also block the route through the dashboard's own grades button and
        // that screen's course list.
        home.findViewById(R.id.dash_grades_btn).performClick();
        CourseScreens.tap(AppDriver.follow().findViewById(R.id.course_list), "Cálculo I");
        assertSurveyAlertOpensTheSurvey();
    }

    @Test
    public void studentOfACourseSeesItsEventsFilesAndAssignments() throws Exception {
        Activity courses = CourseScreens.fromDashboard("l.munoz", "clave321", R.id.dash_course_btn);
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Cálculo I");

        courses.findViewById(R.id.coursedetail_event_btn).performClick();
        // show brings up the started activity so its list loads. The waited counts 2, 3 and 3 are
        // this course's seeded events, files and assignments.
        Activity events = AppDriver.show(AppDriver.nextStarted());
        StandIn.waitFor(() -> ((ListView) events.findViewById(R.id.event_list)).getAdapter().getCount() == 2);
        courses.findViewById(R.id.coursedetail_files_btn).performClick();
        ListView files = AppDriver.show(AppDriver.nextStarted()).findViewById(R.id.file_list);
        StandIn.waitFor(() -> files.getAdapter().getCount() == 3);
        courses.findViewById(R.id.coursedetail_task_btn).performClick();
        ListView tasks = AppDriver.show(AppDriver.nextStarted()).findViewById(R.id.task_list);
        StandIn.waitFor(() -> tasks.getAdapter().getCount() == 3);
    }

    @Test
    public void professorListIsFlatAndDetailOpensTheCourseScreens() throws Exception {
        Activity courses = CourseScreens.fromDashboard("c.rojas", "clave456", R.id.dash_course_btn);
        ListView list = courses.findViewById(R.id.course_list);
        // The professor's list has no header rows: three adapter rows for three courses, as the
        // flat rows text confirms.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Cálculo I\nMAT101\nSegundo semestre 2026\nFísica General\nFIS110\nSegundo semestre 2026\n"
                + "Química General\nQUI120\nSegundo semestre 2026\n", CourseScreens.rows(list));

        CourseScreens.tap(list, "Química General");
        assertEquals("QUI120", ((TextView) courses.findViewById(R.id.coursedetail_coursecode)).getText().toString());
        assertOpens(courses, R.id.coursedetail_message_btn, MessageActivity.class);
        assertOpens(courses, R.id.coursedetail_announcement_btn, AnnouncementActivity.class);
        assertOpens(courses, R.id.coursedetail_event_btn, EventActivity.class);
        assertOpens(courses, R.id.coursedetail_participant_btn, ParticipantActivity.class);
        assertOpens(courses, R.id.coursedetail_files_btn, FileActivity.class);
        assertOpens(courses, R.id.coursedetail_task_btn, AssignmentActivity.class);
        // Unlike the student test, the grades intent is not inspected beyond its target and its
        // course.
        assertOpens(courses, R.id.coursedetail_grade_btn, GradesActivity.class);
        assertOpens(courses, R.id.coursedetail_schedule_btn, ScheduleActivity.class);
    }

    @Test
    public void pullToRefreshShowsACourseAddedOnTheServer() throws Exception {
        Activity courses = CourseScreens.fromDashboard("c.rojas", "clave456", R.id.dash_course_btn);
        ListView list = courses.findViewById(R.id.course_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        JSONArray stored = standIn.server.getStore().list("courses");
        // The append holds the store's monitor, so it cannot interleave with other code that
        // synchronizes on the same store.
        synchronized (standIn.server.getStore()) {
            // The new entry is a copy of the first course's JSON with only the id and name
            // replaced, so every other field keeps a valid value.
            stored.put(new org.json.JSONObject(stored.getJSONObject(0).toString()).put("courseId", "10599").put("courseName", "Cálculo II"));
        }

        ((CourseListFragment) ((CourseActivity) courses).getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        // The count going from 3 to 4 shows the refresh fetched from the server instead of reusing
        // the cached list.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
        assertTrue(CourseScreens.rows(list).contains("Cálculo II"));
    }

    private static void assertSurveyAlertOpensTheSurvey() throws InterruptedException {
        // The latest alert is the one the grade tap just raised.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tienes encuestas pendientes por responder.", shadowOf(alert).getMessage().toString());
        // The positive button is the one that must lead to the survey screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SurveyActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    /**
     * Clicks the button, takes the next started intent and checks its target class. The course may
     * sit in the content map or be a plain extra, so either form passes. Returns the intent for
     * further checks.
     */
    private static Intent assertOpens(Activity screen, int button, Class<?> target) throws InterruptedException {
        screen.findViewById(button).performClick();
        Intent started = AppDriver.nextStarted();
        assertEquals(target.getName(), started.getComponent().getClassName());
        HashMap<String, Object> content = content(started);
        assertTrue(content != null ? content.containsKey("course") : started.hasExtra("course"));
        return started;
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> content(Intent intent) {
        return (HashMap<String, Object>) intent.getSerializableExtra("com.melralor.unab.content");
    }
}
