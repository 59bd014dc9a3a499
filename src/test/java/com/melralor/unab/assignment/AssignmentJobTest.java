/*
 * Opens AssignmentActivity with the same intent the course detail screen builds and checks the
 * assignment list, the detail screen and the calendar menu. A second test checks that a NOK answer
 * shows the server's message. The user signs in before every test, and the assignment model is
 * cleared then so that an earlier test's list cannot satisfy the count wait.
 */
package com.melralor.unab.assignment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.assignment.model.AssignmentModel;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AssignmentJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void signIn() throws Exception {
        AppDriver.signIn("a.perez", "clave123");
        // The singleton is cleared after sign-in, so the list count awaited below comes only from
        // this test's request.
        AssignmentModel.getInstance().removeModel();
    }

    /** The intent the course detail's task button builds (CourseDetailStudentFragment.loadTask). */
    private static Intent fromCourseDetail(String courseId, String courseIdMoodle) {
        // Only these fields are filled; for course 10501 the reference becomes "crs-10501" and the
        // Moodle id is 501, and the course id doubles as the intent's "key".
        CourseVO course = new CourseVO();
        course.setCourseId(courseId);
        course.setCourseIdMoodle(courseIdMoodle);
        course.setTypeId("MOODLE");
        course.setReference("crs-" + courseId);
        return new Intent(RuntimeEnvironment.getApplication(), AssignmentActivity.class)
                .putExtra("key", courseId).putExtra("course", course);
    }

    @Test
    public void courseAssignmentsOpenTheirDetailAndGoToTheCalendar() throws Exception {
        AssignmentActivity activity = (AssignmentActivity) AppDriver.show(fromCourseDetail("10501", "501"));
        ListView list = activity.findViewById(R.id.task_list);
        // Course 10501 has three assignments in the store; the wait polls until the asynchronous
        // answer fills the adapter.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        assertEquals("Guía 1: límites", ((TextView) list.getChildAt(0).findViewById(R.id.ann_title_list_text_view)).getText().toString());

        shadowOf(list).performItemClick(1);
        // The row click opens the detail, and idling the main looper lets it finish before row 1's
        // title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Guía 2: derivadas", ((TextView) activity.findViewById(R.id.task_title)).getText().toString());

        // The schedule menu item is expected to start an ACTION_EDIT calendar intent whose title
        // is the open assignment's title.
        shadowOf(activity).clickMenuItem(R.id.menu_task_schedule);
        Intent calendar = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Guía 2: derivadas", calendar.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void nokAnswerShowsTheServerMessage() throws Exception {
        // Course 10503 gets a NOK answer, so no list is checked: the test waits for any toast and
        // compares its text.
        AppDriver.show(fromCourseDetail("10503", "503"));
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No perteneces a este curso", ShadowToast.getTextOfLatestToast());
    }
}
