/*
 * Checks the emergency telephone list for the dashStudent key. The tests cover loading the rows,
 * starting the dial and mail intents, showing a refused answer's server text as a toast, and
 * getting a pull refresh to load even when the stored in-progress flag was left set. The model
 * singleton is emptied before each test.
 */
package com.melralor.unab.emergencytelephone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.emergencytelephone.model.EmergencyTelephoneModel;
import com.melralor.unab.entrepreneurtimeline.Hub;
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
public class EmergencyTelephoneJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The model outlives a test in the JVM, as it outlives a session until logout clears it. */
    @Before
    public void clearModel() {
        EmergencyTelephoneModel.getInstance().removeModel();
    }

    private static ListView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmergencyTelephoneActivity.class).putExtra("key", "dashStudent");
        // Returns the list as soon as the activity is shown. Rows arrive later, so callers wait on
        // the adapter count.
        return AppDriver.show(intent).findViewById(R.id.emergency_tele_list_view);
    }

    @Test
    public void phonesListDialsAndMails() throws Exception {
        AppDriver.signIn("a.perez", "clave123");
        ListView list = open();
        StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
        shadowOf(list).populateItems();
        // Row 3 is the last of the four loaded entries.
        assertEquals("Apoyo psicológico estudiantil", ((TextView) list.getChildAt(3).findViewById(R.id.emergency_name)).getText().toString());
        // Bomberos has no address: its mail row is hidden.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.emergency_email_img).getVisibility());

        View first = list.getChildAt(0);
        first.findViewById(R.id.emergency_phone1_img).performClick();
        Intent dial = AppDriver.nextStarted();
        // ACTION_DIAL only fills the dialer with the number; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:226618000", dial.getDataString());

        first.findViewById(R.id.emergency_email_img).performClick();
        // The mail action is wrapped in a chooser, so the send intent is read from its
        // EXTRA_INTENT.
        Intent chooser = AppDriver.nextStarted();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"emergencias@unab.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void nokAnswerShowsTheServerMessage() throws Exception {
        AppDriver.signIn("a.perez", "clave123");
        // Replacing the signed-in ids with unknown ones makes the server answer with a refusal.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.unab", Context.MODE_PRIVATE)
                .edit().putString("userId", "9999").putString("userNC", "nadie").commit();
        open();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Usuario no encontrado", ShadowToast.getTextOfLatestToast());
    }

    /** The in-progress flag restored as set, as when the app was killed while the list loaded. */
    @Test
    public void aPullLoadsTheListThoughAStoredLoadNeverEnded() throws Exception {
        AppDriver.signIn("a.perez", "clave123");
        EmergencyTelephoneModel.getInstance().getLastRefresh("dashStudent");
        // Marks the key's load as still in progress before the screen opens, as the restored state
        // would have it.
        EmergencyTelephoneModel.getInstance().setLastRefresh("dashStudent", true);
        ListView list = open();
        // Pulls the fragment's static swipe layout. Reaching four rows shows the set flag did not
        // stop this refresh.
        Hub.pull(EmergencyTelephoneListFragment.mSwipeRefreshLayout);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
    }
}
