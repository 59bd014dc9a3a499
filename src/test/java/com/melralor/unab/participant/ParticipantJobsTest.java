/*
 * Tests the participant screens reached from a course: the course roster and the recipient picker
 * for a new message. CourseScreens opens the course list from the dashboard and taps rows by their
 * text. forgetCachedLists runs first so each test loads its lists from the server. Each test also
 * checks, through the server's lastCall, which function the list requested before it drives the
 * list.
 */
package com.melralor.unab.participant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.course.CourseScreens;
import com.melralor.unab.message.MessageActivity;
import com.melralor.unab.participant.model.ParticipantVO;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticipantJobsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void freshLists() {
        // Clears cached lists so the counts and lastCall checks see a fresh load from the server.
        CourseScreens.forgetCachedLists();
    }

    @Test
    public void courseParticipantsListProfessorsFirstAndAProfileWritesToThatPerson() throws Exception {
        Activity courses = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_course_btn);
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Física General");
        courses.findViewById(R.id.coursedetail_participant_btn).performClick();
        Activity participants = AppDriver.follow();
        ListView list = participants.findViewById(R.id.participant_list);
        // Three participants come back; lastCall holds the function of the most recent request,
        // the roster's.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("participantsBBGetListClient", standIn.server.lastCall.get("function"));
        // The expected string fixes the order, professor first and then students; people joins
        // name, profile name and id for each item.
        assertEquals("Carlos Rojas Profesor 2001|Ana Pérez Estudiante -1|Lucía Muñoz Estudiante 1101|", people(list.getAdapter()));

        CourseScreens.tap(list, "Lucía Muñoz");
        assertEquals("Lucía Muñoz", ((TextView) participants.findViewById(R.id.participant_name)).getText().toString());
        assertEquals("l.munoz@unab.example", ((TextView) participants.findViewById(R.id.participant_email)).getText().toString());

        // Writing from a profile opens a new message with that person as its only recipient.
        participants.findViewById(R.id.participant_send_message_btn).performClick();
        Activity newMessage = AppDriver.follow();
        assertEquals(MessageActivity.class, newMessage.getClass());
        TextView recipients = newMessage.findViewById(R.id.message_new_participants);
        assertEquals("Lucía Muñoz", recipients.getText().toString());

        // Tapping the recipients opens the picker, which must list only the person already chosen.
        recipients.performClick();
        Activity chosen = AppDriver.follow();
        assertEquals("Lucía Muñoz Estudiante 1101|", people(((ListView) chosen.findViewById(R.id.participant_list)).getAdapter()));
    }

    @Test
    public void oneselfCannotBePickedAndConfirmingWaitsForAPick() throws Exception {
        Activity courses = CourseScreens.fromDashboard("a.perez", "clave123", R.id.dash_course_btn);
        CourseScreens.tap(courses.findViewById(R.id.course_list), "Cálculo I");
        courses.findViewById(R.id.coursedetail_message_btn).performClick();
        Activity messages = AppDriver.follow();
        shadowOf(messages).clickMenuItem(R.id.menu_messages_new);
        Activity select = AppDriver.follow();
        ListView list = select.findViewById(R.id.participant_list);
        // The picker lists four people and loads them with a different function than the roster.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("msgRecipentListClientV2", standIn.server.lastCall.get("function"));
        // mOptionsMenu is a static field of the fragment, which gives the test the confirm item
        // directly.
        MenuItem confirm = ParticipantSelectListFragment.mOptionsMenu.findItem(R.id.menu_participant_select);

        shadowOf(list).populateItems();
        CheckBox own = list.getChildAt(shadowOf(list).findIndexOfItemContainingText("Ana Pérez")).findViewById(R.id.participant_check);
        // The signed-in user's own box stays unchecked when clicked, and with nothing picked the
        // confirm item stays disabled.
        own.performClick();
        assertFalse(own.isChecked());
        assertFalse(confirm.isEnabled());

        ((CheckBox) list.getChildAt(shadowOf(list).findIndexOfItemContainingText("Carlos Rojas")).findViewById(R.id.participant_check)).performClick();
        // Picking another person enables confirm.
        assertTrue(confirm.isEnabled());
    }

    /**
     * Joins each item as "name profile id|" so that a whole list compares as one string; the cast
     * assumes the adapter holds ParticipantVO items.
     */
    private static String people(ListAdapter adapter) {
        StringBuilder people = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ParticipantVO participant = (ParticipantVO) adapter.getItem(i);
            people.append(participant.getName()).append(' ').append(participant.getProfileName()).append(' ')
                    .append(participant.getId()).append('|');
        }
        return people.toString();
    }
}
