package com.melralor.unab.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.nudges.NudgeActions;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgendaJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Signs in and opens the agenda screen a nudge with that host names, as the nudge's action
     * (NudgeActions, from the home screen) does.
     */
    public static Activity openFromNudge(String user, String password, String host) throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn(user, password));
        // The host, for example "agenda.AgendaNews" or "agenda.AgendaEvent", selects the screen.
        // load starts it, and follow then picks up that started activity.
        new NudgeActions(home, Uri.parse("unab://" + host)).load();
        return AppDriver.follow();
    }

    private static void click(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        // Idling runs the work posted by the item click, so the detail views exist when the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListOpensTheDetailAndSubscribes() throws Exception {
        Activity activity = openFromNudge("a.perez", "clave123", "agenda.AgendaNews");
        ListView list = activity.findViewById(R.id.news_list_view);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);

        click(list, 0);
        assertEquals("Taller: tu modelo de negocio", text(activity, R.id.news_detail_title_list_text_view));
        assertEquals("Emprendimiento", text(activity, R.id.news_detail_category_list_text_view));

        Button subscribe = activity.findViewById(R.id.news_subscribe);
        subscribe.performClick();
        // Subscribing goes through the server, so the test waits until the button is disabled.
        // Only then is its text expected to be news_subscribe_success.
        StandIn.waitFor(() -> !subscribe.isEnabled());
        assertEquals(activity.getString(R.string.news_subscribe_success), subscribe.getText().toString());
    }

    @Test
    public void newsDetailShowsTheStartAndEndDates() throws Exception {
        Activity activity = openFromNudge("a.perez", "clave123", "agenda.AgendaNews");
        ListView list = activity.findViewById(R.id.news_list_view);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);

        click(list, 0);
        String date = text(activity, R.id.news_detail_date_list_text_view);
        // Hours and minutes match any two digits, so only the dates and the "start - end" layout
        // are fixed. For example, "10/03/2026 18:00 - 10/03/2026 20:00" passes.
        assertTrue(date, date.matches("10/03/2026 \\d\\d:\\d\\d - 10/03/2026 \\d\\d:\\d\\d"));
    }

    @Test
    public void eventListShowsTheEventsOfTheUsersProfileAndOpensOne() throws Exception {
        // c.rojas gets the event list of his own profile, which holds three events, and row 2 is
        // opened.
        Activity activity = openFromNudge("c.rojas", "clave456", "agenda.AgendaEvent");
        ListView list = activity.findViewById(R.id.news_list_view);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);

        click(list, 2);
        assertEquals("Jornada de investigación aplicada", text(activity, R.id.event_title_text_view));
        assertEquals("Auditorio principal", text(activity, R.id.agenda_place));
        // Topics are shown joined with " , ".
        assertEquals("Investigación , Innovación", text(activity, R.id.agenda_topic));
    }

    @Test
    public void subscribeOpensTheItemsLinkOrShowsTheServersRefusal() throws Exception {
        Activity activity = openFromNudge("a.perez", "clave123", "agenda.AgendaNews");
        ListView list = activity.findViewById(R.id.news_list_view);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);

        click(list, 1);
        activity.findViewById(R.id.news_subscribe).performClick();
        // For item 1, subscribe opens the item's link at once with ACTION_VIEW, so the intent is
        // read without waiting.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/emprendimiento/fondo-innovacion", browser.getDataString());

        // After going back, the list view is looked up again rather than reusing the earlier
        // reference.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.findViewById(R.id.news_list_view), 2);
        activity.findViewById(R.id.news_subscribe).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        // Item 2 has no link, so subscribe reaches the server, and its refusal text is shown as a
        // toast.
        assertEquals("Esta actividad no tiene inscripciones", ShadowToast.getTextOfLatestToast());
    }
}
