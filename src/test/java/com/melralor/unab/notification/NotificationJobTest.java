/*
 * Signs in through the app, opens notifications from the dashboard and checks that tapping one
 * does two things: it lowers the unread count in the action bar subtitle at once, and later it
 * sets that notification's status to read in the server's store.
 */
package com.melralor.unab.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.melralor.stub.Store;
import com.melralor.unab.R;
import com.melralor.unab.notification.model.NotificationVO;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void openingANotificationMarksItReadAndTheUnreadCountDrops() throws Exception {
        android.app.Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        home.findViewById(R.id.dash_notification_btn).performClick();
        NotificationActivity activity = (NotificationActivity) AppDriver.follow();
        ListView list = activity.findViewById(R.id.notification_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("4 sin leer", activity.getSupportActionBar().getSubtitle().toString());

        // The test does not fix the list order, so the position is found by title; the loop
        // assumes that title is among the items.
        int position = 0;
        while (!"Matrícula abierta".equals(((NotificationVO) list.getAdapter().getItem(position)).getTitle())) {
            position++;
        }
        shadowOf(list).performItemClick(position);
        // No wait comes before this check, so the subtitle must change on the main thread during
        // the click itself, ahead of any server reply.
        assertEquals("3 sin leer", activity.getSupportActionBar().getSubtitle().toString());
        Store store = standIn.server.getStore();
        // The store changes only when the server handles the request, so it is polled; a checked
        // exception from find is rethrown as an AssertionError so that it fails the test.
        StandIn.waitFor(() -> {
            try {
                return "read".equals(store.find("notifications", "id", "1").optString("status"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
