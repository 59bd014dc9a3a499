/*
 * Checks the weekly schedule screen, opened both from the dashboard and from a course's detail,
 * and checks its caching. CourseScreens opens the screens and renders list rows as newline-joined
 * text, which the tests compare whole. freshLists clears its cached lists before each test, so a
 * week loaded in one test is never reused by the next. The adapter counts include one header row
 * per day, so a session on each of five days gives 10 rows.
 */
package com.melralor.unab.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.course.CourseScreens;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void freshLists() {
        CourseScreens.forgetCachedLists();
    }

    @Test
    public void dashboardWeekIsGroupedByDay() throws Exception {
        Activity schedule = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_schedule_btn);
        ListView list = schedule.findViewById(R.id.schedule_list);
        // Ten rows: a day header plus one session for each of the five weekdays.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 10);

        assertEquals("Lunes\n08:30\n10:00\nCálculo I\nMAT101\nA-201\n"
                + "Martes\n10:15\n11:45\nFísica General\nFIS110\nB-105\n"
                + "Miércoles\n08:30\n10:00\nCálculo I\nMAT101\nA-201\n"
                + "Jueves\n14:00\n15:30\nFísica General\nFIS110\nLAB-3\n"
                + "Viernes\n09:00\n10:30\nInglés II\nING200\nD-302\n", CourseScreens.rows(list));
    }

    @Test
    public void courseScheduleShowsOnlyThatCourse() throws Exception {
        Activity courses = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_course_btn);
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Física General");
        courses.findViewById(R.id.coursedetail_schedule_btn).performClick();
        Activity schedule = AppDriver.follow();
        ListView list = schedule.findViewById(R.id.schedule_list);
        // Four rows: the Tuesday and Thursday headers, each with its one session of this course.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 4);

        assertEquals("Martes\n10:15\n11:45\nFísica General\nFIS110\nB-105\n"
                + "Jueves\n14:00\n15:30\nFísica General\nFIS110\nLAB-3\n", CourseScreens.rows(list));
    }

    @Test
    public void reopeningWithinTheServersIntervalKeepsTheCachedWeekUntilPullToRefresh() throws Exception {
        Activity schedule = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_schedule_btn);
        // Kept so that the same screen can be shown again later with identical extras.
        Intent again = schedule.getIntent();
        StandIn.waitFor(() -> ((ListView) schedule.findViewById(R.id.schedule_list)).getAdapter().getCount() == 10);
        // Locks the store while the session is added, so the edit does not interleave with a
        // request the backend may be serving.
        synchronized (standIn.server.getStore()) {
            // This session belongs to the course that later shows as Inglés II. Weekday 6 is
            // rendered as Sábado.
            standIn.server.getStore().list("scheduleSessions").put(new JSONObject().put("courseId", "10640").put("weekday", 6)
                    .put("startTime", "09:00").put("endTime", "12:00").put("classroom", "D-100").put("classroomType", "Sala"));
        }

        // Reopened within the server's refresh interval, the screen keeps the cached week: no
        // refresh spinner, still 10 rows, and no Saturday.
        Activity reopened = AppDriver.show(again);
        ListView list = reopened.findViewById(R.id.schedule_list);
        assertFalse(((SwipeRefreshLayout) reopened.findViewById(R.id.schedule_container)).isRefreshing());
        assertEquals(10, list.getAdapter().getCount());
        assertFalse(CourseScreens.rows(list).contains("Sábado"));

        ((ScheduleListFragment) ((ScheduleActivity) reopened).getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        // Twelve rows: the Saturday header and its session are added at the end.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 12);
        assertTrue(CourseScreens.rows(list).endsWith("Sábado\n09:00\n12:00\nInglés II\nING200\nD-100\n"));
    }
}
