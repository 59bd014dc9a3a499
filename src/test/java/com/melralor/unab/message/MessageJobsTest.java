/*
 * Covers the message screens reached from the dashboard and from a course detail. It checks
 * conversation order, which layout each message in a thread uses, sending a reply, back
 * navigation, a new message to a picked participant, and the rejection of a blank reply. @Before
 * clears the lists CourseScreens keeps between tests, so each test loads its own.
 * CourseScreens.rows flattens each list row into lines for whole-text comparison, and waitFor
 * covers the background loads.
 */
package com.melralor.unab.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.course.CourseScreens;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void freshLists() {
        // Without this a list left by an earlier test could be reused, and the count waits below
        // could pass on stale data.
        CourseScreens.forgetCachedLists();
    }

    @Test
    public void dashboardConversationsAreNewestFirstAndAReplyJoinsTheThreadAndTheList() throws Exception {
        Activity messages = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_msg_btn);
        ListView list = messages.findViewById(R.id.messages_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        // Rows are ordered by their latest message date, newest first, each giving sender, date
        // and time, and last text.
        assertEquals("Paula Vega\n11/12/2026 08:20\nAna, please confirm your oral test slot.\n"
                + "Lucía Muñoz\n09/12/2026 18:45\n¿Estudiamos juntas para el certamen?\n"
                + "Carlos Rojas\n02/12/2026 12:10\nGracias profesor, la envío hoy.\n", CourseScreens.rows(list));

        CourseScreens.tap(list, "Carlos Rojas");
        // The thread opens in the same activity under the same list id, so the view is looked up
        // again.
        ListView thread = messages.findViewById(R.id.messages_list);
        StandIn.waitFor(() -> thread.getAdapter().getCount() == 2);
        // populateItems creates the child views, without which getChildAt returns null.
        shadowOf(thread).populateItems();
        // The first message uses the left-hand layout and the second the right-hand one.
        assertNotNull(thread.getChildAt(0).findViewById(R.id.message_detail_left_content_text_view));
        assertNotNull(thread.getChildAt(1).findViewById(R.id.message_detail_right_content_text_view));
        assertTrue(CourseScreens.rows(thread).startsWith("Hola Ana, recuerda entregar la tarea 3.\n"));

        EditText reply = messages.findViewById(R.id.message_reply_edit_text);
        reply.setText("Profesor, ¿puedo entregarla mañana?");
        messages.findViewById(R.id.message_reply_button).performClick();
        StandIn.waitFor(() -> thread.getAdapter().getCount() == 3);
        shadowOf(thread).populateItems();
        assertEquals("Profesor, ¿puedo entregarla mañana?",
                ((TextView) thread.getChildAt(2).findViewById(R.id.message_detail_right_content_text_view)).getText().toString());
        // The reply box is cleared once the message is sent.
        assertEquals("", reply.getText().toString());

        messages.onBackPressed();
        ListView back = messages.findViewById(R.id.messages_list);
        // After going back, the replied conversation moves to the top and shows the reply as its
        // latest text.
        StandIn.waitFor(() -> CourseScreens.rows(back).startsWith("Carlos Rojas\n"));
        assertTrue(CourseScreens.rows(back).contains("Profesor, ¿puedo entregarla mañana?"));
    }

    @Test
    public void courseConversationsKeepToItsMembersAndANewMessageGoesToThePickedParticipant() throws Exception {
        Activity courses = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_course_btn);
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Cálculo I");
        courses.findViewById(R.id.coursedetail_message_btn).performClick();
        Activity messages = AppDriver.follow();
        ListView list = messages.findViewById(R.id.messages_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        // The course path uses its own server function and lists only the course's two
        // conversations.
        assertEquals("msgListCourseClientV2", standIn.server.lastCall.get("function"));
        assertTrue(CourseScreens.rows(list).startsWith("Lucía Muñoz\n"));

        // New message opens the participant picker; its intent is kept so the picker's result can
        // be handed back to this screen later.
        shadowOf(messages).clickMenuItem(R.id.menu_messages_new);
        Intent pick = AppDriver.nextStarted();
        Activity participants = AppDriver.show(pick);
        ListView people = participants.findViewById(R.id.participant_list);
        StandIn.waitFor(() -> people.getAdapter().getCount() == 4);
        shadowOf(people).populateItems();
        ((CheckBox) people.getChildAt(shadowOf(people).findIndexOfItemContainingText("Javier Silva"))
                .findViewById(R.id.participant_check)).performClick();
        shadowOf(participants).clickMenuItem(R.id.menu_participant_select);

        Intent write = AppDriver.nextStarted();
        Activity newMessage = AppDriver.show(write);
        assertEquals("Javier Silva", ((TextView) newMessage.findViewById(R.id.message_new_participants)).getText().toString());
        ((EditText) newMessage.findViewById(R.id.message_new_edit_text)).setText("¿Me prestas tus apuntes?");
        shadowOf(newMessage).clickMenuItem(R.id.menu_messages_send);
        // Sending finishes the compose screen once the server call is done.
        StandIn.waitFor(newMessage::isFinishing);

        // Robolectric does not deliver activity results by itself, so each result is passed back
        // by hand, innermost screen first: compose to picker, which then finishes.
        shadowOf(participants).receiveResult(write, shadowOf(newMessage).getResultCode(), shadowOf(newMessage).getResultIntent());
        assertTrue(participants.isFinishing());
        // The picker's result reaches the message list, which reloads to three with the new
        // conversation first.
        shadowOf(messages).receiveResult(pick, shadowOf(participants).getResultCode(), shadowOf(participants).getResultIntent());
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(CourseScreens.rows(list).startsWith("Javier Silva\n"));
    }

    @Test
    public void anEmptyReplyIsNotSent() throws Exception {
        Activity messages = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_msg_btn);
        CourseScreens.tap(messages.findViewById(R.id.messages_list), "Carlos Rojas");

        // The stored message count is taken before sending so the check below shows nothing
        // reached the server.
        int stored = standIn.server.getStore().list("courseMessages").length();
        ((EditText) messages.findViewById(R.id.message_reply_edit_text)).setText("   ");
        messages.findViewById(R.id.message_reply_button).performClick();
        assertEquals(messages.getString(R.string.message_error_empty_detail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(stored, standIn.server.getStore().list("courseMessages").length());
    }
}
