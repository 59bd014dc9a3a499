/*
 * Robolectric tests of a guide's detail opened from the timeline hub. Guide 103 first shows its
 * text and the no-comments message; a comment posted to it then appears in the static detail
 * adapter and the message goes away. A second test fetches the comments of timeline item 105 with
 * its own GuideTask while guide 103 is open, and checks that neither the events badge nor 103's
 * comment count in the timeline list changes.
 */
package com.melralor.unab.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melralor.unab.R;
import com.melralor.unab.entrepreneurtimeline.Hub;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineModel;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;
import com.melralor.unab.entrepreneurtimeline.TimelineActivity;
import com.melralor.unab.entrepreneurtimeline.TimelineListFragment;
import com.melralor.unab.guide.model.GuideModel;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;
import com.melralor.unab.utils.Action;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideDetailsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void guideWithoutCommentsSaysSoAndAPostedCommentShows() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "103");
        // Waits until the view of guide 103 by user 1001 is recorded and the model's refresh flag
        // for 103 is cleared, so the detail has its answer before its texts are read.
        StandIn.waitFor(() -> Hub.viewed(standIn, "103", "1001") && !GuideModel.getInstance().getLastRefresh("103"));
        String texts = AppDriver.visibleTexts(hub);
        assertTrue(texts.contains("Paso a paso: constitución, inicio de actividades y patentes."));
        assertTrue(texts.contains(hub.getString(R.string.timeline_comments_empty)));

        Hub.comment(standIn, hub, "¿Sirve para una sociedad por acciones?");
        StandIn.waitFor(() -> GuideDetailsFragment.adapter.getCount() == 1);
        assertEquals("¿Sirve para una sociedad por acciones?", GuideDetailsFragment.adapter.getItem(0).getComments());
        assertTrue(!AppDriver.visibleTexts(hub).contains(hub.getString(R.string.timeline_comments_empty)));
    }

    @Test
    public void anotherItemsCommentsLeaveTheOpenGuidesCountAlone() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "103");
        StandIn.waitFor(() -> !GuideModel.getInstance().getLastRefresh("103"));
        // The count is kept as the string the timeline row holds, to compare after the other
        // item's comments arrive.
        String rowCount = row("103").getCount();

        // The comments of another timeline item (105 has one) arrive while guide 103 is open.
        HashMap<String, Object> params = new HashMap<>();
        params.put("timelineId", "105");
        // A task keyed 105 sends the comment request for that item from outside the open guide's
        // screen.
        GuideTask other = new GuideTask(hub);
        other.setKey("105");
        other.executeTask(Action.ACTION_GET_COMMENT_LIST, "commentListGetClient", params);
        StandIn.waitFor(() -> GuideModel.getInstance().getCommentList("105").size() == 1);
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.dashp_badge_events).getVisibility());
        assertEquals(rowCount, row("103").getCount());
    }

    /**
     * Finds the timeline list row with the given id, failing the test if none matches.
     */
    private static TimelineVO row(String timelineId) {
        for (TimelineVO item : TimelineModel.getInstance().getTimelineList(TimelineListFragment.key)) {
            if (item.getTimelineId().equals(timelineId)) {
                return item;
            }
        }
        throw new AssertionError("no row " + timelineId);
    }
}
