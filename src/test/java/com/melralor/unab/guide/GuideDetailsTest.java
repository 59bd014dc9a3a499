package com.melralor.unab.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melralor.unab.R;
import com.melralor.unab.entrepreneurtimeline.Hub;
import com.melralor.unab.entrepreneurtimeline.TimelineActivity;
import com.melralor.unab.guide.model.GuideModel;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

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
        StandIn.waitFor(() -> Hub.viewed(standIn, "103", "1001") && !GuideModel.getInstance().getLastRefresh("103"));
        String texts = AppDriver.visibleTexts(hub);
        assertTrue(texts.contains("Paso a paso: constitución, inicio de actividades y patentes."));
        assertTrue(texts.contains(hub.getString(R.string.timeline_comments_empty)));

        Hub.comment(standIn, hub, "¿Sirve para una sociedad por acciones?");
        StandIn.waitFor(() -> GuideDetailsFragment.adapter.getCount() == 1);
        assertEquals("¿Sirve para una sociedad por acciones?", GuideDetailsFragment.adapter.getItem(0).getComments());
        assertTrue(!AppDriver.visibleTexts(hub).contains(hub.getString(R.string.timeline_comments_empty)));
    }
}
