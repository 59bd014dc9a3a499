/*
 * Drives the news detail screen reached from the hub's feed. Hub.open signs in and shows the hub,
 * and Hub.tap opens an item; each test then waits on the static EntrepreneurNewsFragment.adapter,
 * whose items are the comments shown. Posting goes through Hub.comment, which waits until the
 * comment reaches the backend store. The last test checks that the EntrepreneurNewsModel singleton
 * keeps each item's comments under that item's own id.
 */
package com.melralor.unab.entrepreneurnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melralor.unab.R;

import com.melralor.unab.entrepreneurnews.model.EntrepreneurNewsModel;
import com.melralor.unab.entrepreneurtimeline.Hub;
import com.melralor.unab.entrepreneurtimeline.TimelineActivity;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntrepreneurNewsDetailsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void newsShowsItsTitleAndAPostedCommentShows() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "102");
        StandIn.waitFor(() -> EntrepreneurNewsFragment.adapter.getCount() == 1);
        assertTrue(AppDriver.visibleTexts(hub).contains("Estudiantes UNAB ganan concurso de startups"));
        assertTrue(AppDriver.visibleTexts(hub).contains("¡Felicitaciones al equipo!"));
        // The visit reaches the store after the screen has shown, so it is polled with waitFor
        // rather than asserted once.
        StandIn.waitFor(() -> Hub.viewed(standIn, "102", "1001"));

        Hub.comment(standIn, hub, "¡Bien hecho!");
        StandIn.waitFor(() -> EntrepreneurNewsFragment.adapter.getCount() == 2);
        // The new comment is added after the one already there, so it is read at index 1.
        assertEquals("¡Bien hecho!", EntrepreneurNewsFragment.adapter.getItem(1).getComments());
    }

    @Test
    public void aCommentTheServerRejectsSaysWhy() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "102");
        StandIn.waitFor(() -> EntrepreneurNewsFragment.adapter.getCount() == 1);

        // Blank to the server, which trims it: it answers NOK with its reason.
        ((EditText) hub.findViewById(R.id.edt_message)).setText("   ");
        // Hub.comment is not used here because, for this non-empty text, it would wait for the
        // text to be stored, and a refused comment never is.
        hub.findViewById(R.id.img_message_send).performClick();
        StandIn.waitFor(() -> "El comentario está vacío".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newsWithoutCommentsKeepsTheCommentsOfOtherNews() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "102");
        StandIn.waitFor(() -> EntrepreneurNewsFragment.adapter.getCount() == 1);
        hub.onBackPressed();
        Hub.tap(hub, "108");
        // Item 108 has no comments, so there is no count to wait for; its refresh flag turning
        // false marks its load as done.
        StandIn.waitFor(() -> !EntrepreneurNewsModel.getInstance().getLastRefresh("108"));
        // Loading 108 must not clear the list held under 102, which still has its one comment.
        assertEquals(1, EntrepreneurNewsModel.getInstance().getCommentList("102").size());
    }
}
