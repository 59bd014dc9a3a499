/*
 * Drives the entrepreneur messages pages reached from the hub: the inbox, a thread with a reply, a
 * new message to a chosen recipient, and the refusal of a blank reply. inbox() signs in, opens the
 * hub, switches to its messages page and waits for rows. The other helpers read a row as title and
 * text, or find the inbox fragment so a test can call its refresh. After posting, tests read the
 * inbox again so the server's updated rows show through.
 */
package com.melralor.unab.entrepreneurmessagesnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melralor.unab.R;
import com.melralor.unab.entrepreneurprofile.Hub;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EntrepreneurMessagesJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Ana's inbox on the hub's messages page, loaded. */
    private static Activity inbox() throws InterruptedException {
        // Signs in through Hub.signInAna before the hub opens.
        Hub.signInAna();
        Activity hub = Hub.open();
        hub.findViewById(R.id.img_message).performClick();
        // Idling the main looper lets the page switch finish before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.waitFor(() -> inboxList(hub).getAdapter().getCount() > 0);
        return hub;
    }

    private static ListView inboxList(Activity hub) {
        // The lookup is scoped to message_container; the same id, messages_list, also names the
        // list on the thread screen.
        return hub.findViewById(R.id.message_container).findViewById(R.id.messages_list);
    }

    /** The inbox page, to pull it down for a refresh. */
    private static MessageListFragment inboxPage(Activity hub) {
        // Returns the first MessageListFragment the activity's fragment manager holds, and fails
        // the test when none is attached.
        for (Fragment fragment : ((FragmentActivity) hub).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageListFragment) {
                return (MessageListFragment) fragment;
            }
        }
        throw new AssertionError("no inbox");
    }

    private static String row(ListView list, int position) {
        shadowOf(list).populateItems();
        // Joins the row's title and text with a colon, so one string can be compared per row.
        return ((TextView) list.getChildAt(position).findViewById(R.id.message_title_list_text_view)).getText()
                + ": " + ((TextView) list.getChildAt(position).findViewById(R.id.message_code_list_text_view)).getText();
    }

    @Test
    public void aReplyShowsInTheThreadAndTheInbox() throws Exception {
        Activity hub = inbox();
        ListView list = inboxList(hub);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Carla Méndez: Ana, ¿vienes a la feria de emprendimiento del viernes?", row(list, 0));

        shadowOf(list).performItemClick(0);
        Activity thread = AppDriver.follow();
        ListView messages = thread.findViewById(R.id.messages_list);
        StandIn.waitFor(() -> messages.getAdapter().getCount() == 1);
        assertTrue(AppDriver.visibleTexts(thread).contains("Ana, ¿vienes a la feria de emprendimiento del viernes?"));
        ((EditText) thread.findViewById(R.id.message_reply_edit_text)).setText("¡Sí, nos vemos allí!");
        thread.findViewById(R.id.message_reply_button).performClick();
        StandIn.waitFor(() -> messages.getAdapter().getCount() == 2);
        // A successful send clears the reply field.
        assertEquals("", ((TextView) thread.findViewById(R.id.message_reply_edit_text)).getText().toString());
        assertTrue(AppDriver.visibleTexts(thread).contains("¡Sí, nos vemos allí!"));

        thread.finish();
        // The thread is finished first, then the inbox refresh is called directly, as a swipe
        // would call it.
        inboxPage(hub).onRefresh();
        // waitFor polls until row 0 shows the reply, so the inbox row carries the newest message
        // of its conversation.
        StandIn.waitFor(() -> row(list, 0).equals("Carla Méndez: ¡Sí, nos vemos allí!"));
    }

    @Test
    public void aNewMessageToAChosenEntrepreneurShowsInTheInbox() throws Exception {
        Activity hub = inbox();
        shadowOf(hub).clickMenuItem(R.id.menu_messages_new);
        ListView recipients = hub.findViewById(R.id.participant_list);
        StandIn.waitFor(() -> recipients.getAdapter().getCount() == 3);
        shadowOf(recipients).populateItems();
        // Checks the box of the wanted recipient on the populated rows; the selection menu item
        // then passes the checked names to the new-message page.
        for (int i = 0; i < recipients.getChildCount(); i++) {
            TextView name = recipients.getChildAt(i).findViewById(R.id.participant_list_name_text_view);
            if (name.getText().toString().equals("Pablo Navarro")) {
                ((CheckBox) recipients.getChildAt(i).findViewById(R.id.participant_check)).setChecked(true);
            }
        }
        shadowOf(hub).clickMenuItem(R.id.menu_participant_select);
        assertEquals("Pablo Navarro", ((TextView) hub.findViewById(R.id.message_new_participants)).getText().toString());
        ((EditText) hub.findViewById(R.id.message_new_edit_text)).setText("Pablo, ¿diseñarías el logo de mi proyecto?");
        shadowOf(hub).clickMenuItem(R.id.menu_messages_send);

        ListView list = inboxList(hub);
        // The inbox grows from two to three conversations, and the new one appears as row 0.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Pablo Navarro: Pablo, ¿diseñarías el logo de mi proyecto?", row(list, 0));
    }

    @Test
    public void aBlankReplyIsRefused() throws Exception {
        Activity hub = inbox();
        shadowOf(inboxList(hub)).performItemClick(1);
        Activity thread = AppDriver.follow();
        ListView messages = thread.findViewById(R.id.messages_list);
        StandIn.waitFor(() -> messages.getAdapter().getCount() == 2);
        ((EditText) thread.findViewById(R.id.message_reply_edit_text)).setText("   ");
        thread.findViewById(R.id.message_reply_button).performClick();
        assertEquals(thread.getString(R.string.message_error_empty_detail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
