/*
 * Robolectric tests of the grades screens against the StandIn server, reached through
 * CourseScreens from the dashboard's grades button. A student picks a course and sees only her own
 * grades. A professor goes from a course's students to one student's grades and then to every
 * student's grade for one activity, all in one activity by swapping the fragment in the main
 * container. A student removed from a course's roster gets the server's refusal as a toast. Before
 * each test, answered evaluation rows for a.perez are added to the store.
 */
package com.melralor.unab.grades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melralor.unab.R;
import com.melralor.unab.course.CourseScreens;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GradesJobsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void freshLists() throws Exception {
        CourseScreens.forgetCachedLists();
        // Ana has sent her professor evaluations, which would otherwise block her grades.
        for (String subjectId : new String[] {"MAT101", "FIS110"}) {
            // One row per subject, MAT101 and FIS110, each marked answered for survey S10 and
            // professor 2001 with an empty answers object.
            standIn.server.getStore().list("surveyResponses").put(new JSONObject().put("userNC", "a.perez").put("surveyId", "S10")
                    .put("subjectId", subjectId).put("professorId", "2001").put("programCode", "ING").put("status", "answered")
                    .put("answers", new JSONObject()));
        }
    }

    @Test
    public void studentPicksACourseAndSeesOwnGrades() throws Exception {
        Activity courses = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_grades_btn);
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Cálculo I");
        Activity grades = AppDriver.follow();
        ListView list = grades.findViewById(R.id.grades_list_listview);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);

        assertEquals("Cálculo I", ((TextView) grades.findViewById(R.id.grades_course_name_text_view)).getText().toString());
        // Rows read one text a line, as name, weight and grade; an activity without a grade shows
        // a dash.
        assertEquals("Certamen 1\n30%\n5.8\nCertamen 2\n30%\n6.2\nTareas\n40%\n-\n", CourseScreens.rows(list));

        // A student's own list opens nothing more.
        CourseScreens.tap(list, "Certamen 1");
        // After the tap the main container still holds the student's list, so nothing new was
        // opened.
        assertTrue(current(grades) instanceof GradesListFragment);
    }

    @Test
    public void professorGoesFromTheStudentsToOneStudentsGradesToAnActivitysGrades() throws Exception {
        Activity courses = CourseScreens.fromDashboard("c.rojas", "clave456", R.id.dash_grades_btn);
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Cálculo I");
        Activity grades = AppDriver.follow();
        ListView students = grades.findViewById(R.id.grades_professor_students_listview);
        // The course has three enrolled students, listed by name.
        StandIn.waitFor(() -> students.getAdapter().getCount() == 3);
        assertEquals("Ana Pérez\nJavier Silva\nLucía Muñoz\n", CourseScreens.rows(students));

        CourseScreens.tap(students, "Lucía Muñoz");
        ListView studentGrades = grades.findViewById(R.id.grades_list_listview);
        StandIn.waitFor(() -> studentGrades.getAdapter().getCount() == 3);
        assertEquals("Lucía Muñoz", ((TextView) grades.findViewById(R.id.grades_student_name_text_view)).getText().toString());
        assertEquals("Certamen 1\n30%\n4.5\nCertamen 2\n30%\n5.1\nTareas\n40%\n-\n", CourseScreens.rows(studentGrades));

        CourseScreens.tap(studentGrades, "Certamen 1");
        // A grade row in the professor's view swaps in the activity's fragment, which reuses the
        // list id grades_list_listview, so the list is looked up again.
        assertTrue(current(grades) instanceof GradesStudentsWithGradesFragment);
        ListView activityGrades = grades.findViewById(R.id.grades_list_listview);
        StandIn.waitFor(() -> activityGrades.getAdapter().getCount() == 3);
        assertEquals("Certamen 1", ((TextView) grades.findViewById(R.id.grades_concept_name)).getText().toString());
        // Lucía's 4.5 here matches her own list above.
        assertEquals("Ana Pérez\n5.8\nJavier Silva\n6.7\nLucía Muñoz\n4.5\n", CourseScreens.rows(activityGrades));
    }

    @Test
    public void refusedGradesShowTheServersMessage() throws Exception {
        Activity courses = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_grades_btn);
        ListView list = courses.findViewById(R.id.course_list);
        // The course list is loaded before the roster changes, so the change only reaches the
        // grades request.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 5);
        synchronized (standIn.server.getStore()) {
            // Drops the first student id of course 10502 under the store's lock, which the server
            // holds while answering.
            JSONArray students = standIn.server.getStore().find("courses", "courseId", "10502").getJSONArray("studentIds");
            students.remove(0);
        }

        CourseScreens.tap(list, "Física General");
        AppDriver.follow();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No puedes ver estas notas", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The fragment the main container shows now.
     */
    private static Object current(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
