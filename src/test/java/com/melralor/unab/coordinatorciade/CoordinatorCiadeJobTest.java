/*
 * Walks a student through the CIADE coordinators flow in one screen activity: pick a program, list
 * its coordinators, message them, page through weekly appointment slots and request a slot. Setup
 * signs in as j.diaz and opens the coordinators from the hub. It then picks the first of two
 * programs and waits for two coordinators, leaving hub, screen and the coordinator list in fields
 * for every test. Because fragments replace one another in that activity, each list is looked up
 * again by id and awaited before use. Two tests also book or contend for a slot through the server
 * store.
 */
package com.melralor.unab.coordinatorciade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.ciade.CiadeActivity;
import com.melralor.unab.coordinatorciade.model.AppointmentDatesVO;
import com.melralor.unab.message.MessageActivity;
import com.melralor.unab.message.MessageConstants;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoordinatorCiadeJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The hub is kept so a test can return to its tiles; screen is the activity whose fragments
     * the tests swap through.
     */
    private Activity hub;
    private Activity screen;
    private ListView coordinators;

    /**
     * The student opens the CIADE coordinators from the hub and picks the Santiago program.
     */
    @Before
    public void openCoordinators() throws InterruptedException {
        AppDriver.signIn("j.diaz", "clave222");
        hub = AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), CiadeActivity.class).putExtra("key", "dashStudent"));
        hub.findViewById(R.id.ciade_coordinator).performClick();
        screen = AppDriver.follow();
        // The program list holds two entries and row 0 is the Santiago program; choosing it loads
        // two coordinators.
        shadowOf(loaded(R.id.programsummary_list, 2)).performItemClick(0);
        coordinators = loaded(R.id.coordinatorciade_list, 2);
    }

    @After
    public void signOut() {
        FragmentActivityMelralor.removeAllModels();
    }

    private ListView loaded(int id, int count) throws InterruptedException {
        // The view is found afresh on every call because the fragment holding this id may have
        // been replaced since the last lookup.
        ListView list = screen.findViewById(id);
        StandIn.waitFor(() -> list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void yes() {
        // The positive button confirms the latest dialog, and idling runs whatever the
        // confirmation queued on the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the first coordinator's slots and goes to next week, whose slots are all ahead.
     */
    private ListView nextWeekOfSlots() throws InterruptedException {
        // Each week shows 15 slot rows. The header change is awaited first, because the old list
        // already has 15 rows and would satisfy the count wait at once.
        coordinators.getChildAt(0).findViewById(R.id.coordinator_solicitor_btn).performClick();
        loaded(R.id.appointmentdates_list, 15);
        TextView week = screen.findViewById(R.id.week_header);
        String current = week.getText().toString();
        screen.findViewById(R.id.next_btn).performClick();
        StandIn.waitFor(() -> !week.getText().toString().equals(current));
        return loaded(R.id.appointmentdates_list, 15);
    }

    private static AppointmentDatesVO slot(ListView slots, int row) {
        // Rows are read as AppointmentDatesVO from the adapter, so the test can see fields such as
        // availability and start time.
        return (AppointmentDatesVO) slots.getAdapter().getItem(row);
    }

    @Test
    public void listMarksUnreadMessagesAndOpensTheDetail() throws Exception {
        assertEquals("María Soto", text(coordinators.getChildAt(0), R.id.coordinator_name));
        // Unread messages show the mark only for row 0; row 1 hides it as INVISIBLE, so the row
        // keeps its space.
        assertEquals(View.VISIBLE, coordinators.getChildAt(0).findViewById(R.id.msg_notif_image).getVisibility());
        assertEquals(View.INVISIBLE, coordinators.getChildAt(1).findViewById(R.id.msg_notif_image).getVisibility());

        shadowOf(coordinators).performItemClick(1);
        assertEquals("Rosa Vidal", text(screen.findViewById(R.id.main_container), R.id.coordinator_name));
        assertEquals("Martes y jueves de 15:00 a 16:00", text(screen.findViewById(R.id.main_container), R.id.coordinator_office_hours));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void messagingOpensTheConversationOrWritesANewOne() throws Exception {
        // Row 0 already has conversation 3001, so it opens a DETAIL view; row 1 has none, so its
        // button starts a NEW message.
        coordinators.getChildAt(0).findViewById(R.id.coordinator_messages_btn).performClick();
        Intent conversation = AppDriver.nextStarted();
        assertEquals(MessageActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("3001", conversation.getStringExtra("key"));
        assertEquals(MessageConstants.TYPE.DETAIL, ((Map<String, Object>) conversation.getSerializableExtra("com.melralor.unab.content")).get("type"));

        coordinators.getChildAt(1).findViewById(R.id.coordinator_messages_btn).performClick();
        Intent newMessage = AppDriver.nextStarted();
        assertEquals(MessageConstants.TYPE.NEW, ((Map<String, Object>) newMessage.getSerializableExtra("com.melralor.unab.content")).get("type"));

        Activity compose = AppDriver.show(newMessage);
        ((EditText) compose.findViewById(R.id.message_new_edit_text)).setText("Hola, quisiera conversar sobre mi beca.");
        shadowOf(compose).clickMenuItem(R.id.menu_messages_send);
        // After the composer finishes, receiveResult hands its result code and intent to the
        // screen as an activity result. The screen then opens the conversation just created, 3002.
        StandIn.waitFor(compose::isFinishing);
        shadowOf(screen).receiveResult(newMessage, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        Intent opened = AppDriver.nextStarted();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3002", opened.getStringExtra("key"));
    }

    @Test
    public void weeksMoveForwardAndBackFromTheCurrentOne() throws Exception {
        coordinators.getChildAt(0).findViewById(R.id.coordinator_solicitor_btn).performClick();
        loaded(R.id.appointmentdates_list, 15);
        TextView week = screen.findViewById(R.id.week_header);
        String current = week.getText().toString();
        // On the current week the previous button is INVISIBLE, so the user cannot page back
        // before it; it shows only after moving forward.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.previous_btn).getVisibility());

        screen.findViewById(R.id.next_btn).performClick();
        StandIn.waitFor(() -> !week.getText().toString().equals(current));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.previous_btn).getVisibility());

        screen.findViewById(R.id.previous_btn).performClick();
        StandIn.waitFor(() -> week.getText().toString().equals(current));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.previous_btn).getVisibility());
    }

    @Test
    public void bookingAFreeSlotTakesItAndShowsItInMyAppointments() throws Exception {
        // My appointments, seen once before booking, holds the two earlier ones.
        hub.findViewById(R.id.ciade_appointment).performClick();
        Activity mine = AppDriver.follow();
        ListView before = mine.findViewById(R.id.appoinmentciade_list);
        // The two earlier appointments must load here before booking, so the later count of 3
        // shows the new booking.
        StandIn.waitFor(() -> before.getAdapter().getCount() == 2);

        ListView slots = nextWeekOfSlots();
        // The slot is captured before booking so its start date can be compared with the new
        // appointment later.
        AppointmentDatesVO monday = slot(slots, 1);
        shadowOf(slots).performItemClick(1);
        assertEquals("Lunes", text(screen.findViewById(R.id.main_container), R.id.appointment_day));
        ((EditText) screen.findViewById(R.id.appointment_description)).setText("Revisar mi avance del semestre");
        screen.findViewById(R.id.appointment_request_button).performClick();
        yes();

        // While the detail is showing, the slot list id is absent, so the null check comes first.
        // Availability is compared as the string "false".
        StandIn.waitFor(() -> screen.findViewById(R.id.appointmentdates_list) != null
                && "false".equals(slot(screen.findViewById(R.id.appointmentdates_list), 1).getAvailable()));
        // Toasts are reset so the assertion reads the toast raised by clicking the now-taken slot.
        ShadowToast.reset();
        shadowOf(loaded(R.id.appointmentdates_list, 15)).performItemClick(1);
        assertEquals("Hora no disponible", ShadowToast.getTextOfLatestToast());

        hub.findViewById(R.id.ciade_appointment).performClick();
        Activity again = AppDriver.follow();
        ListView after = again.findViewById(R.id.appoinmentciade_list);
        StandIn.waitFor(() -> after.getAdapter().getCount() == 3);
        shadowOf(after).populateItems();
        // The new booking is expected as row 0 of the three, showing the booked slot's start date.
        assertEquals(monday.getStartDate(), text(after.getChildAt(0), R.id.appoinmentciade_date_list_text_view));
    }

    @Test
    public void requestNeedsAReasonAndASlotTakenMeanwhileIsRefused() throws Exception {
        ListView slots = nextWeekOfSlots();
        AppointmentDatesVO monday = slot(slots, 1);
        shadowOf(slots).performItemClick(1);
        screen.findViewById(R.id.appointment_request_button).performClick();
        // With an empty reason, the request stops at an alert and sends nothing.
        assertEquals("Debe ingresar el motivo de la solicitud", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Another student takes the slot while this one writes the reason.
        standIn.server.getStore().list("ciadeAppointments").put(new JSONObject().put("coordinatorUserNC", "m.soto")
                .put("studentUserId", "1001").put("dayName", "Lunes").put("description", "Otra solicitud")
                .put("startDateTime", monday.getStartDateTime()).put("endDateTime", monday.getEndDateTime()));
        ((EditText) screen.findViewById(R.id.appointment_description)).setText("Revisar mi avance del semestre");
        // The slot was stored as taken after the detail opened, so confirming this request is
        // expected to be refused with a toast.
        screen.findViewById(R.id.appointment_request_button).performClick();
        yes();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("La hora ya no está disponible", ShadowToast.getTextOfLatestToast());
    }
}
