/*
 * Covers the hub's search page as Ana. searchPage opens it and waits for the filters; a search
 * then starts the results activity, typing in its box narrows the list, and tapping a result shows
 * that entrepreneur's startup in the same activity. The message icon reaches an existing
 * conversation through two started activities, or a compose screen when there is none. The last
 * test sends a first message and then finds it in the new conversation.
 */
package com.melralor.unab.entrepreneursearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.entrepreneurprofile.Hub;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntrepreneurSearchJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The hub's search page with its filters loaded. */
    private static Activity searchPage() throws InterruptedException {
        Hub.signInAna();
        Activity hub = Hub.open();
        // The search icon switches the hub's pager, and idling runs that switch before the filters
        // are looked up.
        hub.findViewById(R.id.img_buscar_entrepreneur).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner industries = hub.findViewById(R.id.industries);
        // More than one entry means the industries have loaded past the spinner's first entry.
        StandIn.waitFor(() -> industries.getCount() > 1);
        return hub;
    }

    @Test
    public void searchFiltersOpensAPersonAndTheirConversation() throws Exception {
        Activity hub = searchPage();
        hub.findViewById(R.id.emp_search_button).performClick();
        Activity results = AppDriver.follow();
        ListView list = results.findViewById(R.id.search_list);
        // With no filter chosen, the search returns 3 entrepreneurs.
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) results.findViewById(R.id.search_edit_text)).setText("Eco");
        // The box filters on each change, so the count is asserted without waiting: Eco leaves
        // only EcoRuta.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EcoRuta", ((TextView) results.findViewById(R.id.startup_name)).getText().toString());

        shadowOf(results).clickMenuItem(R.id.message_icon);
        // The icon starts two activities in turn, and the second is the conversation thread.
        AppDriver.follow();
        Activity thread = AppDriver.follow();
        // The thread's messages load from the backend, so one line is awaited before both are
        // asserted.
        StandIn.waitFor(() -> AppDriver.visibleTexts(thread).contains("¿Te gustaría sumarte como voluntaria?"));
        assertTrue(AppDriver.visibleTexts(thread).contains("Hola Diego, me interesa tu proyecto EcoRuta."));
    }

    @Test
    public void theIndustryAndCityFiltersExcludeOtherEntrepreneurs() throws Exception {
        Activity hub = searchPage();
        Spinner industries = hub.findViewById(R.id.industries);
        Spinner cities = hub.findViewById(R.id.cities);
        industries.setSelection(((ArrayAdapter<String>) industries.getAdapter()).getPosition("Alimentos"));
        hub.findViewById(R.id.emp_search_button).performClick();
        Activity results = AppDriver.follow();
        ListView list = results.findViewById(R.id.search_list);
        // Alimentos alone leaves one result, Sabores del Sur.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sabores del Sur", ((SearchVO) list.getAdapter().getItem(0)).getSubTitle());

        // The industry stays selected, so this search combines both filters and finds no one in
        // Santiago.
        cities.setSelection(((ArrayAdapter<String>) cities.getAdapter()).getPosition("Santiago"));
        hub.findViewById(R.id.emp_search_button).performClick();
        Activity none = AppDriver.follow();
        ListView noneList = none.findViewById(R.id.search_list);
        StandIn.waitFor(() -> noneList.getAdapter().getCount() == 0);
        // An empty result shows the empty-list view.
        assertEquals(View.VISIBLE, none.findViewById(R.id.participant_list_empty).getVisibility());
    }

    @Test
    public void writingToAnEntrepreneurWithoutAConversationStartsOne() throws Exception {
        Activity hub = searchPage();
        hub.findViewById(R.id.emp_search_button).performClick();
        Activity results = AppDriver.follow();
        ((EditText) results.findViewById(R.id.search_edit_text)).setText("Diseña");
        shadowOf((ListView) results.findViewById(R.id.search_list)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(results).clickMenuItem(R.id.message_icon);

        // With no conversation yet, the icon opens the compose screen directly, addressed to the
        // chosen entrepreneur.
        Activity compose = AppDriver.follow();
        assertEquals("Pablo Navarro", ((TextView) compose.findViewById(R.id.message_new_participants)).getText().toString());
        ((EditText) compose.findViewById(R.id.message_new_edit_text)).setText("Hola Pablo, me gusta tu estudio.");
        shadowOf(compose).clickMenuItem(R.id.menu_messages_send);
        // The compose screen finishes once the message is sent.
        StandIn.waitFor(compose::isFinishing);

        // The same icon now goes through two activities to the thread, as it does for a person
        // with a conversation.
        shadowOf(results).clickMenuItem(R.id.message_icon);
        AppDriver.follow();
        Activity thread = AppDriver.follow();
        ListView messages = thread.findViewById(R.id.messages_list);
        // The new thread holds exactly the one message just sent.
        StandIn.waitFor(() -> messages.getAdapter().getCount() == 1);
        assertTrue(AppDriver.visibleTexts(thread).contains("Hola Pablo, me gusta tu estudio."));
    }
}
