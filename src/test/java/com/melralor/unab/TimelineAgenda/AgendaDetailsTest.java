/*
 * Checks the agenda-item detail screen reached from the timeline hub. Each test signs in with
 * Hub.open, taps a timeline row by its id, and then waits on the static adapter of
 * TimelineAgendaDetails or on the latest toast, because comments load and post asynchronously. The
 * StandIn rule's server store is read to see what was sent, and in one test it is edited to remove
 * an item. The tests cover the item's text and comments, a posted comment joining the list, the
 * per-item comment cache, and refusals from the client and from the server.
 */
package com.melralor.unab.TimelineAgenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.TimelineAgenda.model.TimelineAgendaModel;
import com.melralor.unab.entrepreneurtimeline.Hub;
import com.melralor.unab.entrepreneurtimeline.TimelineActivity;
import com.melralor.unab.entrepreneurtimeline.TimelineListFragment;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgendaDetailsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void agendaItemShowsItsEventAndCommentsAndAPostedCommentJoinsThem() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "107");
        // The test waits instead of asserting at once because the comments arrive asynchronously.
        // Item 107 starts with two comments, which is why the count reaches 3 after one post.
        StandIn.waitFor(() -> TimelineAgendaDetails.adapter.getCount() == 2);
        String texts = AppDriver.visibleTexts(hub);
        assertTrue(texts.contains("Taller de modelo de negocios"));
        assertTrue(texts.contains("Campus Casona, sala 201"));
        assertTrue(texts.contains("¿Hay que inscribirse antes?"));
        // Opening the item must also record a view of 107 by user 1001, the userId that sign-in
        // stores for a.perez.
        StandIn.waitFor(() -> Hub.viewed(standIn, "107", "1001"));

        Hub.comment(standIn, hub, "Me inscribo");
        // One post takes the adapter from 2 to 3 entries. The new comment is appended at index 2,
        // after the existing ones, and carries the signed-in user's name.
        StandIn.waitFor(() -> TimelineAgendaDetails.adapter.getCount() == 3);
        assertEquals("Me inscribo", TimelineAgendaDetails.adapter.getItem(2).getComments());
        assertEquals("Ana Pérez", TimelineAgendaDetails.adapter.getItem(2).getUserName());
        // After the post, both the hub's events badge and the timeline row for 107 are checked, so
        // a comment must update views outside the detail screen too.
        assertEquals("3", ((TextView) hub.findViewById(R.id.dashp_badge_events)).getText().toString());
        int row = TimelineListFragment.mAdapter.getIndexForId("107");
        assertEquals("3", TimelineListFragment.mAdapter.getList().get(row).getCount());
    }

    @Test
    public void anItemWithoutCommentsKeepsTheCachedCommentsOfAnother() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "107");
        StandIn.waitFor(() -> TimelineAgendaDetails.adapter.getCount() == 2);
        // Going back and idling the main looper lets the detail fragment close before the next row
        // is tapped.
        hub.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Hub.tap(hub, "101");
        // When getLastRefresh("101") turns false, the load of item 101, which has no comments, has
        // finished. The next check proves that this empty answer did not wipe the comments cached
        // under 107.
        StandIn.waitFor(() -> !TimelineAgendaModel.getInstance().getLastRefresh("101"));
        assertEquals(2, TimelineAgendaModel.getInstance().getCommentList("107").size());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "107");
        // The stored comment count is taken first, so the final equality proves that no request
        // added a row.
        int stored = standIn.server.getStore().list("timelineComments").length();
        Hub.comment(standIn, hub, "");
        // No wait is needed because the client refuses the blank text itself and shows its own
        // comment_default_text string.
        assertEquals(hub.getString(R.string.comment_default_text), ShadowToast.getTextOfLatestToast());
        assertEquals(stored, standIn.server.getStore().list("timelineComments").length());
    }

    @Test
    public void aCommentTheServerRejectsSaysWhy() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "107");
        StandIn.waitFor(() -> TimelineAgendaDetails.adapter.getCount() == 2);
        // Blank to the server, which trims it: it answers NOK with its reason.
        ((EditText) hub.findViewById(R.id.edt_message)).setText("   ");
        hub.findViewById(R.id.img_message_send).performClick();
        StandIn.waitFor(() -> "El comentario está vacío".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentsOfAnItemTheServerNoLongerHasShowItsMessage() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "107");
        // The test waits for both the comments and the recorded view, so the first load is
        // complete before the store is changed.
        StandIn.waitFor(() -> TimelineAgendaDetails.adapter.getCount() == 2 && Hub.viewed(standIn, "107", "1001"));
        // The store is edited under its own monitor so the removal does not interleave with
        // requests the server handles meanwhile.
        synchronized (standIn.server.getStore()) {
            JSONArray timeline = standIn.server.getStore().list("timeline");
            // Iterating from the end keeps the indexes still to be checked valid. For example,
            // with matches at 3 and 5, removing 5 first leaves 3 where it was.
            for (int i = timeline.length() - 1; i >= 0; i--) {
                if (timeline.getJSONObject(i).optString("timelineId").equals("107")) {
                    timeline.remove(i);
                }
            }
        }
        // A pull on the comments container makes the app request item 107 again, which the server
        // no longer has.
        Hub.pull(hub.findViewById(R.id.comments_conatainer));
        StandIn.waitFor(() -> "Publicación no encontrada".equals(ShadowToast.getTextOfLatestToast()));
        // The failed refresh keeps the two comments already shown instead of clearing the list.
        assertEquals(2, TimelineAgendaDetails.adapter.getCount());
    }
}
