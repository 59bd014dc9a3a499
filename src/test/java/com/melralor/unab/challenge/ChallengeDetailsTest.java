/*
 * Exercises a challenge in the entrepreneur timeline through the Hub helpers. Tapping item "106"
 * shows its text and its one comment and records a view for user 1001. A posted comment then joins
 * the adapter. A copy of that challenge stored as "109" checks that opening it leaves the comments
 * cached for "106" untouched.
 */
package com.melralor.unab.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melralor.unab.challenge.model.ChallengeModel;
import com.melralor.unab.entrepreneurtimeline.Hub;
import com.melralor.unab.entrepreneurtimeline.TimelineActivity;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChallengeDetailsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void challengeShowsItsTextAndCommentsAndAPostedCommentJoinsThem() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "106");
        // ChallengeDetailsFragment.adapter is static, so the test reads it directly; a count of 1
        // means the stored comment of 106 has loaded.
        StandIn.waitFor(() -> ChallengeDetailsFragment.adapter.getCount() == 1);
        String texts = AppDriver.visibleTexts(hub);
        assertTrue(texts.contains("Propón una solución para reducir el desperdicio de agua en el campus."));
        assertTrue(texts.contains("Los equipos pueden ser de hasta cuatro personas."));
        // Hub.viewed checks the server store, so the wait holds until the view by user 1001 is
        // recorded on challenge 106.
        StandIn.waitFor(() -> Hub.viewed(standIn, "106", "1001"));

        Hub.comment(standIn, hub, "¿Se puede participar en pareja?");
        // The new comment is expected after the existing one, at position 1.
        StandIn.waitFor(() -> ChallengeDetailsFragment.adapter.getCount() == 2);
        assertEquals("¿Se puede participar en pareja?", ChallengeDetailsFragment.adapter.getItem(1).getComments());
    }

    @Test
    public void aChallengeWithoutCommentsKeepsTheCommentsOfAnother() throws Exception {
        synchronized (standIn.server.getStore()) {
            JSONObject challenge = standIn.server.getStore().find("timeline", "timelineId", "106");
            // The challenge is copied through its JSON text, so changing timelineId on the copy
            // leaves 106 unchanged; the copy is appended to the timeline list as 109.
            standIn.server.getStore().list("timeline").put(new JSONObject(challenge.toString()).put("timelineId", "109"));
        }
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "106");
        StandIn.waitFor(() -> ChallengeDetailsFragment.adapter.getCount() == 1);
        hub.onBackPressed();
        Hub.tap(hub, "109");
        // The wait ends when getLastRefresh("109") turns false. After that, the comment list kept
        // for 106 must still hold its single comment.
        StandIn.waitFor(() -> !ChallengeModel.getInstance().getLastRefresh("109"));
        assertEquals(1, ChallengeModel.getInstance().getCommentList("106").size());
    }
}
