/*
 * Checks the course files screen. After sign-in and an emptied file model, FileActivity is opened
 * with the extras a course detail sends, and its list loads from the server. A row click hands the
 * file's address to a view intent, and a course the account is not in shows the server's message
 * as a toast.
 */
package com.melralor.unab.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.file.model.FileModel;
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
public class FileJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void signIn() throws Exception {
        AppDriver.signIn("a.perez", "clave123");
        // The model is cleared after sign-in, so a file list cached by an earlier test cannot
        // affect the counts.
        FileModel.getInstance().removeModel();
    }

    /** The intent the course detail's files button builds (CourseDetailStudentFragment.loadFile). */
    private static Intent fromCourseDetail(String courseId, String courseIdMoodle) {
        // Only the ids, type and reference are set; unlike the events screen, the extras are plain
        // key and course entries, not one content map.
        CourseVO course = new CourseVO();
        course.setCourseId(courseId);
        course.setCourseIdMoodle(courseIdMoodle);
        course.setTypeId("MOODLE");
        course.setReference("crs-" + courseId);
        return new Intent(RuntimeEnvironment.getApplication(), FileActivity.class)
                .putExtra("key", courseId).putExtra("course", course);
    }

    @Test
    public void courseFilesListAndOpenInTheBrowser() throws Exception {
        FileActivity activity = (FileActivity) AppDriver.show(fromCourseDetail("10501", "501"));
        ListView list = activity.findViewById(R.id.file_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        // populateItems lays out the rows, so getChildAt can reach their title views.
        shadowOf(list).populateItems();
        assertEquals("Programa del curso", ((TextView) list.getChildAt(0).findViewById(R.id.file_title)).getText().toString());

        // The second file's address has no scheme: the list adds http://.
        shadowOf(list).performItemClick(1);
        // nextStarted gives the intent the row click started, which is checked instead of opening
        // a browser.
        Intent open = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/archivos/501/unidad1.pdf", open.getDataString());
    }

    @Test
    public void nokAnswerShowsTheServerMessage() throws Exception {
        // The account is not in course 10503, so the screen shows the server's message as a toast
        // instead of a list.
        AppDriver.show(fromCourseDetail("10503", "503"));
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No perteneces a este curso", ShadowToast.getTextOfLatestToast());
    }
}
