/*
 * Exercises the category filter for agenda news. The agenda is opened through
 * AgendaJobTest.openFromNudge, and the filter screen is started from its menu. Categories are then
 * ticked and saved, and the result is handed back so the agenda list narrows. Saved ticks must
 * return when the screen is reopened and must survive the rows being bound again. The last test
 * runs a FilterTask directly for a key with nothing cached and expects FilterModel to hold the
 * fetched list.
 */
package com.melralor.unab.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.agenda.AgendaJobTest;
import com.melralor.unab.filter.model.FilterModel;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void savedCategoriesLimitTheAgendaListAndStayTicked() throws Exception {
        Activity agenda = AgendaJobTest.openFromNudge("a.perez", "clave123", "agenda.AgendaNews");
        ListView news = agenda.findViewById(R.id.news_list_view);
        // There are three news items before filtering, and the filter list offers two categories.
        StandIn.waitFor(() -> news.getAdapter().getCount() == 3);

        shadowOf(agenda).clickMenuItem(R.id.menu_news_filter);
        Intent filterIntent = AppDriver.nextStarted();
        Activity filter = AppDriver.show(filterIntent);
        ListView filters = filter.findViewById(R.id.filter_list_view);
        StandIn.waitFor(() -> filters.getAdapter().getCount() == 2);
        shadowOf(filters).populateItems();
        assertEquals("Innovación", ((TextView) filters.getChildAt(1).findViewById(R.id.filter_name)).getText().toString());
        ((CheckBox) filters.getChildAt(1).findViewById(R.id.filter_check)).setChecked(true);

        // Saving finishes the filter screen; the test passes its result code to the agenda itself
        // with receiveResult.
        shadowOf(filter).clickMenuItem(R.id.menu_filter_save);
        assertTrue(filter.isFinishing());
        shadowOf(agenda).receiveResult(filterIntent, shadowOf(filter).getResultCode(), null);
        // Looked up again after the result instead of reusing news; with only the second category
        // ticked, a single news item remains.
        ListView shown = agenda.findViewById(R.id.news_list_view);
        StandIn.waitFor(() -> shown.getAdapter().getCount() == 1);
        shadowOf(shown).populateItems();
        assertEquals("Abre el fondo de innovación 2026", ((TextView) shown.getChildAt(0).findViewById(R.id.news_title_list_text_view)).getText().toString());

        shadowOf(agenda).clickMenuItem(R.id.menu_news_filter);
        // Reopening reads the saved ticks, so the first row comes back unticked and the second
        // ticked.
        ListView reopened = AppDriver.follow().findViewById(R.id.filter_list_view);
        shadowOf(reopened).populateItems();
        assertFalse(((CheckBox) reopened.getChildAt(0).findViewById(R.id.filter_check)).isChecked());
        assertTrue(((CheckBox) reopened.getChildAt(1).findViewById(R.id.filter_check)).isChecked());
    }

    @Test
    public void anUntickedSavedCategoryStaysUntickedWhenItsRowIsShownAgain() throws Exception {
        Activity agenda = AgendaJobTest.openFromNudge("a.perez", "clave123", "agenda.AgendaNews");
        StandIn.waitFor(() -> ((ListView) agenda.findViewById(R.id.news_list_view)).getAdapter().getCount() == 3);
        // The first pass ticks and saves the second category, and the second pass unticks it. Each
        // pass checks that the tick survives a rebind, so a row's state must come from the
        // adapter's data, not from the reused view.
        for (boolean tick : new boolean[]{true, false}) {
            shadowOf(agenda).clickMenuItem(R.id.menu_news_filter);
            Activity filter = AppDriver.follow();
            ListView filters = filter.findViewById(R.id.filter_list_view);
            StandIn.waitFor(() -> filters.getAdapter().getCount() == 2);
            shadowOf(filters).populateItems();
            ((CheckBox) filters.getChildAt(1).findViewById(R.id.filter_check)).setChecked(tick);
            // The rows are bound again, as after a scroll.
            ((FilterAdapter) filters.getAdapter()).notifyDataSetChanged();
            shadowOf(filters).populateItems();
            // In the second pass the saved value is true, so this check catches a rebind that puts
            // the saved tick back over the user's untick.
            assertEquals(tick, ((CheckBox) filters.getChildAt(1).findViewById(R.id.filter_check)).isChecked());
            shadowOf(filter).clickMenuItem(R.id.menu_filter_save);
        }
    }

    @Test
    public void aKeyWithNoCachedListYetIsFetchedAndCached() throws Exception {
        // FilterActivity is started directly with a content map: key names the list, and
        // KEY_FILTER is public.
        HashMap<String, String> content = new HashMap<>();
        content.put("key", "agenda.AgendaNews");
        content.put("KEY_FILTER", "public");
        Activity filter = AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("com.melralor.unab.content", content));
        // The first key's list is loaded through the screen before a second key is fetched.
        StandIn.waitFor(() -> ((ListView) filter.findViewById(R.id.filter_list_view)).getAdapter().getCount() == 2);

        // A task bound to the open filter activity fetches the AREA_LIST filters for
        // agenda.AgendaEvents, which has no cached list yet, with a null first argument and an
        // empty parameter map.
        FilterTask task = new FilterTask(filter, FilterConstants.AREA_LIST);
        task.setKey("agenda.AgendaEvents");
        task.executeTask(null, FilterConstants.FILTER_LIST, new HashMap<>());
        // The wait ends once FilterModel holds two filters under that key and AREA_LIST, which
        // shows the answer was stored in the model.
        StandIn.waitFor(() -> FilterModel.getInstance().getFilterList("agenda.AgendaEvents", FilterConstants.AREA_LIST).size() == 2);
    }
}
