/*
 * Tests the hub's four-page pager and its timeline feed. Tests drive TimelineActivity through Hub
 * and read the static TimelineListFragment.mAdapter and the TimelineModel singleton. Feed data
 * comes from standIn.server's store, which tests edit under the store's lock, or from its answers.
 * changeTimelineAnswers rewrites those answers by swapping the handler for
 * timelineGetNewItemsClient in BackendStandIn's private map. A rewrite stays until null is passed,
 * so tests restore the usual answers before the feed must load normally.
 */
package com.melralor.unab.entrepreneurtimeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.stub.BackendStandIn;
import com.melralor.unab.R;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineModel;
import com.melralor.unab.entrepreneurmessagesnew.MessageListFragment;
import com.melralor.unab.entrepreneursearch.SearchFragment;
import com.melralor.unab.jobportal.EntrepreneurPortalFragment;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubJobsTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Returns the first fragment of the given type held by the hub's fragment manager, or null
     * when there is none.
     */
    private static Fragment page(TimelineActivity hub, Class<? extends Fragment> type) {
        for (Fragment fragment : hub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Edits a timeline answer in place; the wrapper then returns that same object.
     */
    private interface Change {
        void apply(JSONObject answer) throws JSONException;
    }

    /**
     * The handler that was in the map before any change; it is kept so wrappers can call it and
     * null can put it back.
     */
    private BackendStandIn.Handler usualTimeline;

    /**
     * From now on the stand-in's timeline answers (first page, pull and next page) go through the
     * change; null gives the usual answers back.
     */
    @SuppressWarnings("unchecked")
    private void changeTimelineAnswers(Change change) throws ReflectiveOperationException {
        Field field = BackendStandIn.class.getDeclaredField("handlers");
        field.setAccessible(true);
        Map<String, BackendStandIn.Handler> handlers = (Map<String, BackendStandIn.Handler>) field.get(standIn.server);
        // Captured only on the first call, so a second change wraps the original handler and not
        // the previous wrapper.
        if (usualTimeline == null) {
            usualTimeline = handlers.get("timelineGetNewItemsClient");
        }
        // The wrapper asks the original handler for its answer and then applies the change to it.
        handlers.put("timelineGetNewItemsClient", change == null ? usualTimeline : (params, store) -> {
            JSONObject answer = usualTimeline.handle(params, store);
            change.apply(answer);
            return answer;
        });
    }

    @Test
    public void hubShowsItsFourPagesAndEachIconOpensItsPage() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        // The pager has four pages and opens on the first, the timeline.
        assertEquals(4, TimelineActivity.mPager.getAdapter().getCount());
        assertEquals(0, TimelineActivity.mPager.getCurrentItem());
        assertEquals(hub.getString(R.string.entrepreneur_timeline_title), hub.getSupportActionBar().getTitle().toString());

        int[] icons = {R.id.img_portemployeee, R.id.img_message, R.id.img_buscar_entrepreneur, R.id.img_timeline};
        // Each icon's expected page, fragment type and title sit at the same index in these
        // arrays; the timeline icon comes last, so the loop ends back on page 0.
        int[] pages = {1, 2, 3, 0};
        Class<?>[] types = {EntrepreneurPortalFragment.class, MessageListFragment.class, SearchFragment.class, TimelineListFragment.class};
        int[] titles = {R.string.job_portal_title, R.string.entrepreneur_messages_title, R.string.entrepreneur_search_title, R.string.entrepreneur_timeline_title};
        for (int i = 0; i < icons.length; i++) {
            hub.findViewById(icons[i]).performClick();
            // Idling runs the page switch and attaches the fragment before the checks.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(pages[i], TimelineActivity.mPager.getCurrentItem());
            assertTrue(types[i].getSimpleName(), page(hub, (Class<? extends Fragment>) types[i]).isAdded());
            assertEquals(hub.getString(titles[i]), hub.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void feedShowsTheNewestPageThenNewItemsOnAPullAndOlderOnesAtTheEnd() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        TimelineAdapter feed = TimelineListFragment.mAdapter;
        // The first page holds five items, and the model records a page length of five for the
        // feed's key.
        assertEquals(5, feed.getItemCount());
        assertEquals(5, TimelineModel.getInstance().getPageLength(TimelineListFragment.key));
        assertEquals("Abren postulaciones al fondo semilla", feed.getList().get(0).getTitle());
        assertTrue(AppDriver.visibleTexts(hub).contains("Taller de modelo de negocios"));

        // The item is added while holding the store's lock, so a request being answered never sees
        // the list half-changed.
        synchronized (standIn.server.getStore()) {
            standIn.server.getStore().list("timeline").put(new JSONObject()
                    .put("timelineId", "190").put("type", "tips").put("title", "Arma tu pitch en tres minutos")
                    .put("pubDate", "2026-03-13 09:00:00").put("description", "<p>Problema, solución, equipo.</p>"));
        }
        // The pull brings in item 190, which must land first and raise the count to six.
        Hub.pull(hub.findViewById(R.id.timeline_list_container));
        StandIn.waitFor(() -> feed.getItemCount() == 6);
        assertEquals("190", feed.getList().get(0).getTimelineId());

        // Tapping 101 makes Hub.tap scroll and load further pages until 101 is in the list.
        Hub.tap(hub, "101");
        String sixth = feed.getList().get(5).getPubDate();
        assertTrue(feed.getItemCount() > 6);
        // The list size and the item count match, so no loading row is left.
        assertEquals(feed.getList().size(), feed.getItemCount());
        for (int i = 6; i < feed.getItemCount(); i++) {
            // pubDate strings in year-month-day hour:minute:second form compare in time order, so
            // every item loaded after the sixth must be older than it.
            assertTrue(feed.getList().get(i).getPubDate().compareTo(sixth) < 0);
        }
    }

    @Test
    public void aPullOnAnEmptyFeedShowsTheItemPublishedSince() throws Exception {
        // The first item is kept before the list is emptied, so it can be put back for the pull.
        JSONArray items = standIn.server.getStore().list("timeline");
        JSONObject first = items.getJSONObject(0);
        synchronized (standIn.server.getStore()) {
            while (items.length() > 0) {
                items.remove(0);
            }
        }
        // The hub is opened step by step because Hub.open waits for at least one item, which an
        // empty feed never shows.
        Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        home.findViewById(R.id.dash_entrepreneurship_btn).performClick();
        TimelineActivity hub = (TimelineActivity) AppDriver.follow();
        // The refresh flag turning false marks the first, empty load as done.
        StandIn.waitFor(() -> !TimelineModel.getInstance().getLastRefresh(TimelineListFragment.key));
        synchronized (standIn.server.getStore()) {
            items.put(first);
        }
        Hub.pull(hub.findViewById(R.id.timeline_list_container));
        StandIn.waitFor(() -> !TimelineModel.getInstance().getLastRefresh(TimelineListFragment.key));
        // The pull brings only the item put back, with no loading row after it.
        assertEquals(1, TimelineListFragment.mAdapter.getList().size());
        assertEquals(1, TimelineListFragment.mAdapter.getItemCount());
    }

    @Test
    public void aFirstPageOrPullAnsweredWithAFailureOrWithoutItsPageLengthLetsTheNextPullLoad() throws Exception {
        // One answer reports NOK and the other lacks pageLength; the loop runs the same steps for
        // each.
        Change[] failures = {
                answer -> answer.getJSONObject("timelineResponse").put("status", "NOK").put("message", "Servicio no disponible"),
                answer -> answer.getJSONObject("timelineResponse").remove("pageLength")};
        for (Change failure : failures) {
            changeTimelineAnswers(failure);
            Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
            home.findViewById(R.id.dash_entrepreneurship_btn).performClick();
            SwipeRefreshLayout feed = AppDriver.follow().findViewById(R.id.timeline_list_container);
            StandIn.waitFor(() -> !feed.isRefreshing());
            // This pull still gets a failing answer; waiting for it to end checks that the failure
            // does not leave the feed refreshing.
            Hub.pull(feed);
            StandIn.waitFor(() -> !feed.isRefreshing());
            changeTimelineAnswers(null);
            // With the usual answers back, a pull must load the first page of five.
            Hub.pull(feed);
            StandIn.waitFor(() -> TimelineListFragment.mAdapter.getItemCount() == 5);
        }
    }

    @Test
    public void aNextPageThatFailsDropsItsLoadingRowAndLetsAPullLoad() throws Exception {
        // Three ways a next-page answer fails: a NOK status, an error object beside the response,
        // or no timelineResponse at all.
        Change[] failures = {
                answer -> answer.getJSONObject("timelineResponse").put("status", "NOK").put("message", "Servicio no disponible"),
                answer -> answer.put("error", new JSONObject().put("message", "Error interno")),
                answer -> answer.remove("timelineResponse")};
        for (Change failure : failures) {
            TimelineActivity hub = Hub.open("a.perez", "clave123");
            TimelineAdapter feed = TimelineListFragment.mAdapter;
            RecyclerView list = hub.findViewById(R.id.list);
            changeTimelineAnswers(failure);
            // The stand-in answers only once the loading row is seen.
            synchronized (standIn.server.getStore()) {
                // Scrolling to the last item asks for the next page and adds the loading row,
                // which is asserted while the lock still holds back the answer.
                list.scrollToPosition(feed.getItemCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(feed.getIndexForId("loading") >= 0);
            }
            // The failed answer must remove the loading row.
            StandIn.waitFor(() -> feed.getIndexForId("loading") < 0);
            changeTimelineAnswers(null);
            SwipeRefreshLayout pull = hub.findViewById(R.id.timeline_list_container);
            Hub.pull(pull);
            // After the answers are restored, a pull still completes.
            StandIn.waitFor(() -> !pull.isRefreshing());
        }
    }

    @Test
    public void commentCountsSentAsNumbersReachTheFeed() throws Exception {
        // Rewrites each value of the comments object, keyed by item id, as the number getInt reads
        // from it.
        changeTimelineAnswers(answer -> {
            JSONObject comments = answer.getJSONObject("timelineResponse").getJSONObject("comments");
            JSONArray ids = comments.names();
            for (int i = 0; i < ids.length(); i++) {
                comments.put(ids.getString(i), comments.getInt(ids.getString(i)));
            }
        });
        Hub.open("a.perez", "clave123");
        TimelineAdapter feed = TimelineListFragment.mAdapter;
        // The count for item 107 still reaches the feed, as the string 2.
        assertEquals("2", feed.getList().get(feed.getIndexForId("107")).getCount());
    }

    @Test
    public void anItemOfAnUnknownKindLeavesTheRestOfTheFeedShown() throws Exception {
        synchronized (standIn.server.getStore()) {
            // Adds item 190 of type podcast; the test checks that it takes first place and that
            // known items still show.
            standIn.server.getStore().list("timeline").put(new JSONObject()
                    .put("timelineId", "190").put("type", "podcast").put("title", "Episodio 1: primeros clientes")
                    .put("pubDate", "2026-03-13 09:00:00"));
        }
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        assertEquals("190", TimelineListFragment.mAdapter.getList().get(0).getTimelineId());
        assertTrue(AppDriver.visibleTexts(hub).contains("Abren postulaciones al fondo semilla"));
    }

    @Test
    public void onlyStudentsSeeTheirEntrepreneurProfileAndPublishingNeedsARegisteredOne() throws Exception {
        // a.perez gets the profile item but not menu_tie.
        Menu menu = shadowOf(Hub.open("a.perez", "clave123")).getOptionsMenu();
        assertFalse(menu.findItem(R.id.menu_tie).isVisible());
        assertTrue(menu.findItem(R.id.menu_profile).isVisible());

        // c.rojas sees neither item.
        menu = shadowOf(Hub.open("c.rojas", "clave456")).getOptionsMenu();
        assertFalse(menu.findItem(R.id.menu_tie).isVisible());
        assertFalse(menu.findItem(R.id.menu_profile).isVisible());
    }

    @Test
    public void anEmptyListEmptiesTheFeedUnderItsMessage() throws Exception {
        Hub.open("a.perez", "clave123");
        // Calling the static method with an empty list clears the adapter and shows the empty-list
        // message.
        TimelineListFragment.setVisibilityEmptyList(new java.util.ArrayList<>());
        assertEquals(0, TimelineListFragment.mAdapter.getItemCount());
        assertEquals(android.view.View.VISIBLE, TimelineListFragment.mEmptyList.getVisibility());
    }
}
