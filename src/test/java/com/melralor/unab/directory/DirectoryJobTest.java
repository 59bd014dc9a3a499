/*
 * Exercises the directory screen opened with the dashStudent key: loading the list, filtering by
 * search text, opening a person's detail, the mail and dial actions, choosing among several
 * programs, and showing the server's message when the answer is refused. Each test signs in first
 * so the shared preferences hold a user, and some tests then overwrite those preferences to change
 * what the request sends. The @Before step empties the singleton model.
 */
package com.melralor.unab.directory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.directory.model.DirectoryModel;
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
public class DirectoryJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The model outlives a test in the JVM, as it outlives a session until logout clears it. */
    @Before
    public void clearModel() {
        DirectoryModel.getInstance().removeModel();
    }

    private static SharedPreferences prefs() {
        // This is the same preferences file the app reads. Values written here with commit are
        // already stored when the activity is opened afterwards.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.unab", Context.MODE_PRIVATE);
    }

    private static Activity open() {
        return AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), DirectoryActivity.class).putExtra("key", "dashStudent"));
    }

    private static String name(ListView list, int row) {
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(R.id.directory_result_name)).getText().toString();
    }

    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_classroom_search)).setText(text);
        // setText triggers the screen's text handling; idling the main looper runs any posted work
        // before the adapter count is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void directoryOfTheStudentsCampusSearchesOpensTheDetailMailsAndDials() throws Exception {
        AppDriver.signIn("a.perez", "clave123");
        Activity activity = open();
        ListView list = activity.findViewById(R.id.search_classroom_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);

        // Searches with different casing and different fields each narrow the three entries, and
        // the first row is checked against the expected person.
        search(activity, "SECRETARIO");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Rodrigo Fuentes", name(list, 0));
        search(activity, "bellavista");
        assertEquals("Carolina Vega", name(list, 0));
        search(activity, "muñoz");
        assertEquals("Javiera Muñoz", name(list, 0));
        search(activity, "nadie");
        assertEquals(0, list.getAdapter().getCount());
        // With no match the adapter is empty and the empty view is shown in its place.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.search_classroom_list_empty).getVisibility());
        activity.findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel restores the full list of three without a new search.
        assertEquals(3, list.getAdapter().getCount());

        search(activity, "muñoz");
        // Row 0 after this search is the filtered person, so the detail opens for that entry.
        shadowOf(list).performItemClick(0);
        TextView email = activity.findViewById(R.id.directory_result_email);
        assertEquals("Directora de carrera Ingeniería Civil Informática",
                ((TextView) activity.findViewById(R.id.directory_detail_position_textview)).getText().toString());
        email.performClick();
        // The mail action starts a chooser; the actual send intent, with its recipient array, is
        // the chooser's EXTRA_INTENT.
        Intent mail = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"j.munoz@unab.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        activity.findViewById(R.id.directory_result_phone1).performClick();
        assertEquals("tel:226618401", AppDriver.nextStarted().getDataString());
    }

    @Test
    public void withTwoProgramsThePickedProgramsCampusIsListed() throws Exception {
        AppDriver.signIn("a.perez", "clave123");
        // With two entries in programList the screen shows a program list first. Picking row 1
        // lists the people of that program's campus, two of them.
        prefs().edit().putString("programList", "[{\"programId\":\"ING-SIS\",\"campus_code\":\"SCL\",\"programName\":\"Ingeniería en Sistemas\"},"
                + "{\"programId\":\"MUS\",\"campus_code\":\"VINA\",\"programName\":\"Licenciatura en Música\"}]").commit();
        Activity activity = open();
        ListView programs = activity.findViewById(R.id.programsummary_list);
        shadowOf(programs).performItemClick(1);
        ListView list = activity.findViewById(R.id.search_classroom_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Pablo Herrera", name(list, 0));
    }

    @Test
    public void nokAnswerShowsTheServerMessage() throws Exception {
        AppDriver.signIn("a.perez", "clave123");
        // An unknown userId and userNC make the server refuse, and its text must reach the toast
        // unchanged.
        prefs().edit().putString("userId", "9999").putString("userNC", "nadie").commit();
        open();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Usuario no encontrado", ShadowToast.getTextOfLatestToast());
    }
}
