/*
 * Exercises an entrepreneur's published offers, opened from the hub menu: listing, publishing,
 * editing, closing, the city ids sent, an expired offer the server rejects, a missing industry and
 * the detail fragment's static fields. myOffers() signs in, opens the screen and waits for the
 * three seeded offers. open() taps a row and waits until the form's city spinner is loaded. The
 * list and the form share main_container, so count() returns -1 while the form covers the list.
 * That keeps the waits from passing before the list returns.
 */
package com.melralor.unab.mypublishedoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melralor.unab.R;
import com.melralor.unab.entrepreneurprofile.Hub;
import com.melralor.unab.mypublishedoffers.model.PublishedOfferVO;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishedOffersJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Diego's published offers, opened from the hub's menu and loaded. */
    private static Activity myOffers() throws InterruptedException {
        Hub.signInDiego();
        // The menu item starts a new activity, which AppDriver.follow then shows.
        shadowOf(Hub.open()).clickMenuItem(R.id.menu_tie);
        Activity offers = AppDriver.follow();
        StandIn.waitFor(() -> count(offers) == 3);
        return offers;
    }

    private static View screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
    }

    private static void select(View form, int spinnerId, String value) {
        Spinner spinner = form.findViewById(spinnerId);
        // The unchecked cast assumes a string adapter; a missing label gives position -1.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value));
    }

    /** The number of offers the list shows, -1 while another screen covers it. */
    private static int count(Activity offers) {
        ListView list = offers.findViewById(R.id.published_offers_list);
        // The list id is absent while the detail form is shown, hence -1 rather than a count.
        return list == null ? -1 : list.getAdapter().getCount();
    }

    private static PublishedOfferVO offer(Activity offers, int position) {
        return (PublishedOfferVO) ((ListView) offers.findViewById(R.id.published_offers_list)).getAdapter().getItem(position);
    }

    @Test
    public void aNewOfferIsPublishedAndShowsInTheList() throws Exception {
        Activity offers = myOffers();
        assertEquals("Desarrollador Android", offer(offers, 0).getTitle());
        // The second seeded offer is expired, so its status description differs from the first.
        assertEquals("OFERTA VENCIDA", offer(offers, 1).getStatusDesription());

        // The next menu item opens an empty form for a new offer.
        shadowOf(offers).clickMenuItem(R.id.next);
        View form = screen(offers);
        Spinner cities = form.findViewById(R.id.city);
        // Cities load in the background; the form is filled only after the spinner holds more than
        // a single entry.
        StandIn.waitFor(() -> cities.getAdapter().getCount() > 1);
        ((EditText) form.findViewById(R.id.title)).setText("Analista de datos");
        select(form, R.id.industry, "Tecnología");
        select(form, R.id.city, "Valparaíso");
        select(form, R.id.modality, "Jornada completa");
        form.findViewById(R.id.publish_btn).performClick();

        // Publishing returns to the list, which must grow to four with the new offer first.
        StandIn.waitFor(() -> count(offers) == 4);
        assertEquals("Oferta publicada", ShadowToast.getTextOfLatestToast());
        assertEquals("Analista de datos", offer(offers, 0).getTitle());
        assertEquals("Valparaíso", offer(offers, 0).getCity());
        assertEquals("published", offer(offers, 0).getStatus());
    }

    /** Opens the offer at position, with its form's lists loaded. */
    private static View open(Activity offers, int position) throws InterruptedException {
        shadowOf((ListView) offers.findViewById(R.id.published_offers_list)).performItemClick(position);
        View form = screen(offers);
        Spinner cities = form.findViewById(R.id.city);
        StandIn.waitFor(() -> cities.getAdapter().getCount() > 1);
        return form;
    }

    @Test
    public void anEditedAndThenClosedOfferShowsSoInTheList() throws Exception {
        Activity offers = myOffers();
        View form = open(offers, 0);
        // An existing offer's form starts with its stored city selected.
        assertEquals("Santiago", ((Spinner) form.findViewById(R.id.city)).getSelectedItem());
        ((EditText) form.findViewById(R.id.title)).setText("Desarrollador Android senior");
        select(form, R.id.city, "Concepción");
        form.findViewById(R.id.apply_btn).performClick();
        // The title is checked too, because a count of 3 alone also fits a list shown before it
        // reloads.
        StandIn.waitFor(() -> count(offers) == 3 && offer(offers, 0).getTitle().equals("Desarrollador Android senior"));
        assertEquals("Oferta actualizada", ShadowToast.getTextOfLatestToast());
        assertEquals("Concepción", offer(offers, 0).getCity());

        // Closing the reopened offer keeps three rows but marks the first as closed.
        open(offers, 0).findViewById(R.id.finalize).performClick();
        StandIn.waitFor(() -> count(offers) == 3 && offer(offers, 0).getStatus().equals("closed"));
        assertEquals("OFERTA FINALIZADA", offer(offers, 0).getStatusDesription());
        shadowOf((ListView) offers.findViewById(R.id.published_offers_list)).performItemClick(0);
        // A closed offer opens read-only, so its title field is disabled.
        assertFalse(screen(offers).findViewById(R.id.title).isEnabled());
    }

    @Test
    public void anEditedOfferIsSentWithTheChosenCitysIds() throws Exception {
        View form = open(myOffers(), 0);
        select(form, R.id.city, "Concepción");
        form.findViewById(R.id.apply_btn).performClick();
        // The main looper is not run, so the list it goes back to does not call the server yet.
        for (int i = 0; i < 500 && !"myOfferPublishedClient".equals(standIn.server.lastCall.get("function")); i++) {
            Thread.sleep(20);
        }
        // The ids checked here are the ones the form sends for the chosen city.
        JSONObject sent = new JSONObject(standIn.server.lastCall.get("params"));
        assertEquals("4", sent.getString("cityId"));
        assertEquals("8", sent.getString("stateId"));
    }

    @Test
    public void savingAnExpiredOfferWithItsPastDateShowsTheServersMessage() throws Exception {
        Activity offers = myOffers();
        View form = open(offers, 1);
        assertEquals("OFERTA VENCIDA", ((TextView) form.findViewById(R.id.status)).getText().toString());
        // Saving the expired offer unchanged keeps its past end date, which the server rejects.
        form.findViewById(R.id.apply_btn).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("La fecha de término ya pasó", ShadowToast.getTextOfLatestToast());
        // The form stays on screen after the error instead of returning to the list.
        assertEquals(form, screen(offers));
    }

    @Test
    public void aNewOfferNeedsAnIndustry() throws Exception {
        Activity offers = myOffers();
        shadowOf(offers).clickMenuItem(R.id.next);
        View form = screen(offers);
        Spinner cities = form.findViewById(R.id.city);
        StandIn.waitFor(() -> cities.getAdapter().getCount() > 1);
        ((EditText) form.findViewById(R.id.title)).setText("Analista de datos");
        select(form, R.id.city, "Valparaíso");
        form.findViewById(R.id.publish_btn).performClick();
        // Without an industry, publishing stops at an alert with this message.
        assertEquals("Debe seleccionar industria", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aClosedOfferScreenKeepsNoViewsOfItsActivity() throws Exception {
        Activity offers = myOffers();
        open(offers, 0);
        offers.onBackPressed();
        // Idling lets the back navigation finish, so the detail fragment has been torn down before
        // its fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        // After leaving the form, the detail fragment's static fields must all be null, so none of
        // them keeps the closed screen's views.
        assertNull(PublishedOffersDetailFragment.cities);
        assertNull(PublishedOffersDetailFragment.jobType);
        assertNull(PublishedOffersDetailFragment.industries);
        assertNull(PublishedOffersDetailFragment.mActionBar);
    }
}
