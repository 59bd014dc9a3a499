/*
 * Drives the program summary screen end to end under Robolectric. Each test signs in through the
 * real login against the in-process backend that the StandIn rule starts. It then opens the
 * summary with the student dashboard's key and idles the main looper until the backend's answer
 * reaches the screen. Finally it checks the texts and visibilities shown. signOut runs after every
 * test so that this account's models do not carry into the next test's sign-in.
 */
package com.melralor.unab.programsummary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgramSummaryJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void signOut() {
        FragmentActivityMelralor.removeAllModels();
    }

    /**
     * Signs in and opens the program summary as the student dashboard does.
     */
    private static Activity open(String username, String password) throws InterruptedException {
        AppDriver.signIn(username, password);
        // Passes the same key extra the student dashboard uses when it opens this screen. show
        // idles once, but the answer may come later, so the tests still wait.
        return AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), ProgramSummaryActivity.class).putExtra("key", "dashStudent"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryOfTheStudentsProgram() throws Exception {
        Activity summary = open("a.perez", "clave123");
        // Waits until the answer has reached the screen. The other fields are then read without
        // waiting, because they are expected to be filled in the same pass.
        StandIn.waitFor(() -> text(summary, R.id.programsummary_program_name).equals("Ingeniería en Sistemas"));
        assertEquals("Sede: Santiago", text(summary, R.id.programsummary_campus));
        assertEquals("Estado: Regular", text(summary, R.id.programsummary_status));
        assertEquals("PPA: 5,6", text(summary, R.id.programsummary_ppa));
        assertEquals("PGA: 5,4", text(summary, R.id.programsummary_pga));
    }

    @Test
    public void withSeveralProgramsTheChosenOneIsSummarizedWithTheAveragesItAllows() throws Exception {
        Activity summary = open("j.diaz", "clave222");
        ListView programs = summary.findViewById(R.id.programsummary_list);
        // This account has two programs. populateItems lays their rows out so that
        // performItemClick on position 1, the second program, has a view to click.
        assertEquals(2, programs.getAdapter().getCount());
        shadowOf(programs).populateItems();
        shadowOf(programs).performItemClick(1);

        StandIn.waitFor(() -> text(summary, R.id.programsummary_program_name).equals("Licenciatura en Música"));
        assertEquals("Sede: Viña del Mar", text(summary, R.id.programsummary_campus));
        // For the chosen program only the PPA is shown. The PGA view is GONE, so it takes no
        // space, rather than being blank.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.programsummary_ppa).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.programsummary_pga).getVisibility());
    }
}
