/*
 * Opens the timeline hub, taps item "105", and checks that its details show the tip's text and its
 * one comment and that the server records the view. It then checks that a comment posted through
 * Hub appears as the adapter's second item.
 */
package com.melralor.unab.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melralor.unab.entrepreneurtimeline.Hub;
import com.melralor.unab.entrepreneurtimeline.TimelineActivity;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsDetailsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void tipShowsItsTextAndCommentsAndAPostedCommentJoinsThem() throws Exception {
        TimelineActivity hub = Hub.open("a.perez", "clave123");
        Hub.tap(hub, "105");
        // The adapter is reached through a static field of TipsDetailsFragment and fills in after
        // loading, so its count is polled.
        StandIn.waitFor(() -> TipsDetailsFragment.adapter.getCount() == 1);
        String texts = AppDriver.visibleTexts(hub);
        assertTrue(texts.contains("Habla con diez posibles clientes antes de construir nada."));
        assertTrue(texts.contains("Muy útil, gracias."));
        // Waits until Hub.viewed reports "105" with "1001" in the server's records.
        StandIn.waitFor(() -> Hub.viewed(standIn, "105", "1001"));

        Hub.comment(standIn, hub, "Lo probaré esta semana");
        StandIn.waitFor(() -> TipsDetailsFragment.adapter.getCount() == 2);
        assertEquals("Lo probaré esta semana", TipsDetailsFragment.adapter.getItem(1).getComments());
    }
}
