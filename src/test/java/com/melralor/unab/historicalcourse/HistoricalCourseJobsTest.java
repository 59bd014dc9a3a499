/*
 * Robolectric tests of the historical course screen. A student's past courses come back grouped
 * under period headings, newest period first. A screen recreated while its request is still
 * unanswered still fills its list and stops its refresh indicator.
 */
package com.melralor.unab.historicalcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.course.CourseScreens;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoricalCourseJobsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void freshLists() {
        CourseScreens.forgetCachedLists();
    }

    @Test
    public void studentsPastCoursesAreListedByPeriodNewestFirst() throws Exception {
        Activity historical = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_historical_btn);
        ListView list = historical.findViewById(R.id.historical_list);
        // Six rows: two period headings and four courses.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 6);

        assertEquals("Primer semestre 2026\nÁlgebra\nMAT100\n5.9\nAprobado\nInglés I\nING100\n6.3\nAprobado\n"
                + "Segundo semestre 2025\nComunicación Efectiva\nCOM100\n6.0\nAprobado\n"
                + "Introducción a la Ingeniería\nICI100\n3.6\nReprobado\n", CourseScreens.rows(list));
    }

    @Test
    public void aScreenRecreatedWhileLoadingShowsTheAnswer() throws Exception {
        AppDriver.show(AppDriver.signIn("a.perez", "clave123")).findViewById(R.id.dash_historical_btn).performClick();
        // The intent is taken rather than shown, so this test builds and recreates the screen
        // itself.
        Intent intent = AppDriver.nextStarted();
        ActivityController<HistoricalCourseActivity> screen;
        // The stand-in answers only once the screen was rotated (it holds its store while answering).
        synchronized (standIn.server.getStore()) {
            screen = Robolectric.buildActivity(HistoricalCourseActivity.class, intent).setup();
            // Recreated while the store's lock is held, so the first screen cannot have received
            // the answer yet.
            screen.recreate();
        }
        ListView list = screen.get().findViewById(R.id.historical_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 6);
        // The refresh indicator must have stopped on the recreated screen once the answer arrived.
        assertFalse(((SwipeRefreshLayout) screen.get().findViewById(R.id.historical_container)).isRefreshing());
    }
}
