/*
 * Walks the job portal from the entrepreneur hub and checks that the filter count and the search
 * list agree. It also covers an offer's detail and comments, reaching the same detail from a
 * timeline entry, and two units checked on their own. filters() signs in, opens the hub's portal
 * page and waits for the filter fragment. screen() returns the view of whatever fragment is in
 * main_container at that moment, so each call after a navigation sees the new screen. Most steps
 * load in the background, so the tests poll with StandIn.waitFor before reading lists or counts.
 */
package com.melralor.unab.jobportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melralor.unab.R;
import com.melralor.unab.entrepreneurprofile.Hub;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineModel;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;
import com.melralor.unab.entrepreneurtimeline.TimelineListFragment;
import com.melralor.unab.jobportal.Model.JobPortalListVO;
import com.melralor.unab.jobportal.Model.JobPortalSearchModel;
import com.melralor.unab.support.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobPortalJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** What the hub shows over its pager: the screen a portal step put in main_container. */
    private static View screen(Activity hub) {
        // Throws NullPointerException while main_container holds no fragment.
        return ((FragmentActivity) hub).getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
    }

    private static String text(View screen, int id) {
        // The cast fails with ClassCastException if the id names a view that is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The portal's filter screen, opened from the hub's job portal page. */
    private static Activity filters() throws InterruptedException {
        Hub.signInAna();
        Activity hub = Hub.open();
        hub.findViewById(R.id.img_portemployeee).performClick();
        // Idling the main looper lets the pager show the portal page before its button is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup is scoped to the pager because the filter screen reuses job_search_button, as
        // the tests below show.
        hub.findViewById(R.id.pager).findViewById(R.id.job_search_button).performClick();
        // Opening the filters replaces the main_container fragment asynchronously, so the helper
        // returns only once it is an EntrepreneurPortalFilter.
        StandIn.waitFor(() -> ((FragmentActivity) hub).getSupportFragmentManager()
                .findFragmentById(R.id.main_container) instanceof EntrepreneurPortalFilter);
        return hub;
    }

    @Test
    public void searchShowsTheOpenOffersAndAnOffersCommentsTakeANewOne() throws Exception {
        Activity hub = filters();
        // With no filter chosen, the count covers every open offer, three here.
        assertEquals("3", text(screen(hub), R.id.count));
        screen(hub).findViewById(R.id.job_search_button).performClick();
        // The search swaps the filter screen for the list screen; the list id only exists once
        // that has happened.
        StandIn.waitFor(() -> screen(hub).findViewById(R.id.portal_list) != null);
        ListView offers = screen(hub).findViewById(R.id.portal_list);
        assertEquals(3, offers.getAdapter().getCount());
        assertEquals("Práctica en ventas", ((JobPortalListVO) offers.getAdapter().getItem(0)).getTitle());

        // The tapped offer's detail replaces the list in main_container, so screen() now returns
        // the detail view.
        shadowOf(offers).performItemClick(2);
        View details = screen(hub);
        assertEquals("Desarrollador Android", text(details, R.id.title));
        ListView comments = details.findViewById(R.id.comments_list);
        // The two seeded comments load after the detail is shown.
        StandIn.waitFor(() -> comments.getAdapter().getCount() == 2);
        ((EditText) details.findViewById(R.id.edt_comment)).setText("¿Cuándo empieza el trabajo?");
        details.findViewById(R.id.img_comment_send).performClick();
        // The sent comment brings the list to three and the count label to match, showing both are
        // refreshed after sending.
        StandIn.waitFor(() -> comments.getAdapter().getCount() == 3);
        assertEquals("3", text(details, R.id.comment_count));
        JSONArray views = standIn.server.getStore().list("timelineViews");
        // Opening an offer records a view on the server; the last entry must carry the opened
        // offer's timeline id.
        assertEquals("jo-1", views.getJSONObject(views.length() - 1).getString("timelineId"));
    }

    @Test
    public void theCountAndTheListFollowTheFilters() throws Exception {
        Activity hub = filters();
        View filters = screen(hub);
        Spinner industries = filters.findViewById(R.id.industries);
        Spinner jobTypes = filters.findViewById(R.id.job_type);
        // Spinners are set by label; a label missing from the adapter gives position -1.
        industries.setSelection(((ArrayAdapter<String>) industries.getAdapter()).getPosition("Alimentos"));
        // Each filter change recomputes the count in the background: the industry alone leaves 2,
        // adding full time leaves 0, and switching to internships leaves 1.
        StandIn.waitFor(() -> text(filters, R.id.count).equals("2"));
        jobTypes.setSelection(((ArrayAdapter<String>) jobTypes.getAdapter()).getPosition("Jornada completa"));
        StandIn.waitFor(() -> text(filters, R.id.count).equals("0"));
        jobTypes.setSelection(((ArrayAdapter<String>) jobTypes.getAdapter()).getPosition("Práctica profesional"));
        StandIn.waitFor(() -> text(filters, R.id.count).equals("1"));

        filters.findViewById(R.id.job_search_button).performClick();
        StandIn.waitFor(() -> screen(hub).findViewById(R.id.portal_list) != null);
        ListView offers = screen(hub).findViewById(R.id.portal_list);
        // The search list must hold exactly the one offer the count announced.
        assertEquals(1, offers.getAdapter().getCount());
        assertEquals("Práctica en ventas", ((JobPortalListVO) offers.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void aJobOfferOpenedFromTheTimelineShowsTheSameDetail() throws Exception {
        Hub.signInAna();
        Activity hub = Hub.open();
        RecyclerView timeline = hub.findViewById(R.id.pager).findViewById(R.id.list);
        StandIn.waitFor(() -> timeline.getAdapter().getItemCount() > 0);
        List<TimelineVO> items = TimelineModel.getInstance().getTimelineList(TimelineListFragment.key);
        int position = 0;
        // Finds the row of timeline id 104, assuming the model list is in adapter order; if the id
        // is missing, get() throws IndexOutOfBoundsException.
        while (!items.get(position).getTimelineId().equals("104")) {
            position++;
        }
        timeline.scrollToPosition(position);
        // A row's view holder exists only once it has been laid out, so the test scrolls and idles
        // before fetching it.
        shadowOf(Looper.getMainLooper()).idle();
        timeline.findViewHolderForAdapterPosition(position).itemView.performClick();

        View details = screen(hub);
        assertEquals("Practicante de marketing digital", text(details, R.id.title));
        assertEquals("Santiago", text(details, R.id.city));
        assertEquals("Alimentos", text(details, R.id.industry));
        ListView comments = details.findViewById(R.id.comments_list);
        // This offer has no comments, so the empty view must be visible and the list empty.
        StandIn.waitFor(() -> details.findViewById(R.id.comments_list_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, comments.getAdapter().getCount());

        details.findViewById(R.id.img_comment_send).performClick();
        // Sending with no text shows the default comment prompt as a toast instead of posting.
        assertEquals(hub.getString(R.string.comment_default_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowShowsNoDateForAnOfferWithoutOne() {
        JobPortalListVO dated = new JobPortalListVO();
        dated.setPubDate("2026-03-02 09:00:00");
        JobPortalListVO undated = new JobPortalListVO();
        undated.setPubDate("");
        // Two offers, one with a publish date and one with an empty date, so the second row can
        // reuse the first row's view.
        JobPortalListAdapter adapter = new JobPortalListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(dated, undated));
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, list);
        // The publish date is shown reordered as day, month and year with slashes.
        assertEquals("02/03/2026", text(row, R.id.date));
        // Recycling the dated row for the undated offer must clear the date rather than keep the
        // previous one.
        assertEquals("", text(adapter.getView(1, row, list), R.id.date));
    }

    @Test
    public void aSavedSearchFilterListIsUpdatedNowAndNotRefreshing() {
        // Saving any list, even an empty one, counts as a fresh update: the key is marked as not
        // refreshing and gets a last-update value.
        JobPortalSearchModel.getInstance().setJobSearchFilterList("portal", new ArrayList<>());
        assertFalse(JobPortalSearchModel.getInstance().getLastRefresh("portal"));
        assertNotNull(JobPortalSearchModel.getInstance().getLastUpdate("portal"));
    }
}
