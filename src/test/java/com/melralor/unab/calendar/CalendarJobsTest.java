/*
 * Opens the academic calendar from the dashboard through CourseScreens and checks how events are
 * grouped. With two categories there is one tab for each, and each tab lists its events under term
 * headers. With one category the tabs are hidden and the category becomes the title. The cached
 * course lists are dropped before each test, so edits made to the store before opening are seen.
 */
package com.melralor.unab.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.melralor.unab.R;
import com.melralor.unab.course.CourseScreens;
import com.melralor.unab.support.StandIn;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void freshLists() {
        // Without this, a list cached by an earlier test could be shown instead of the one built
        // from this test's store.
        CourseScreens.forgetCachedLists();
    }

    @Test
    public void dashboardCalendarHasATabPerCategoryListingItsEventsByTerm() throws Exception {
        Activity calendar = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_calender_btn);
        TabLayout tabs = calendar.findViewById(R.id.calendar_tab_layout);
        // One tab is expected for each category, tagged with the category name, with PREGRADO
        // first.
        assertEquals(2, tabs.getTabCount());
        assertEquals("PREGRADO", tabs.getTabAt(0).getTag());
        assertEquals("POSTGRADO", tabs.getTabAt(1).getTag());
        // rows joins the list's row texts with newlines. A term header is followed by its events,
        // each event name comes with its date, and a span shows its start date, "al", then its end
        // date.
        assertEquals("Segundo semestre 2026\nInicio de clases\n03/08/2026\nSemana de receso\n14/09/2026\nal\n18/09/2026\n"
                + "Exámenes finales\n07/12/2026\nal\n18/12/2026\n"
                + "Primer semestre 2027\nInscripción de asignaturas\n22/02/2027\nal\n26/02/2027\nInicio de clases\n08/03/2027\n",
                CourseScreens.rows(calendar.findViewById(R.id.calendar_list_view)));

        // Selecting the second tab and idling the looper refills the same list view with the
        // POSTGRADO events.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Segundo semestre 2026\nEntrega de tesis\n30/11/2026\nPrimer semestre 2027\nInicio de clases\n15/03/2027\n",
                CourseScreens.rows(calendar.findViewById(R.id.calendar_list_view)));
    }

    @Test
    public void oneCategoryIsShownAsTheTitleWithoutTabs() throws Exception {
        // The loop walks backwards so that removing index i does not shift the items still to be
        // checked, and it holds the store lock while editing.
        synchronized (standIn.server.getStore()) {
            JSONArray events = standIn.server.getStore().list("academicCalendarEvents");
            for (int i = events.length() - 1; i >= 0; i--) {
                if ("POSTGRADO".equals(events.getJSONObject(i).getString("category"))) {
                    events.remove(i);
                }
            }
        }
        Activity calendar = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_calender_btn);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, calendar.findViewById(R.id.calendar_tab_layout).getVisibility());
        assertEquals("PREGRADO", ((TextView) calendar.findViewById(R.id.calendar_title)).getText().toString());
        // The seven rows are the two term headers plus the five PREGRADO events seen in the first
        // test.
        assertEquals(7, ((ListView) calendar.findViewById(R.id.calendar_list_view)).getAdapter().getCount());
    }
}
