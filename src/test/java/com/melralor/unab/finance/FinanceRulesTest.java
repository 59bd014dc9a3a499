/*
 * Robolectric tests of the finance payment rules, run through the FinanceScreens rule.
 * FinanceScreens signs in, moves from screen to screen by showing each activity the last one
 * started, and pauses the screen left below. Each test taps rows, buttons and dialog choices, then
 * waits on the list adapters or the latest toast and checks counters, visibility and started
 * intents. Payment tests take the token from the payment page's link and send it back through the
 * return link the manifest resolves, so the summary, list and detail screens all refer to the same
 * payment token.
 */
package com.melralor.unab.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melralor.unab.R;
import com.melralor.unab.finance.ui.activity.FinanceDetailActivity;
import com.melralor.unab.finance.ui.activity.FinanceModeSelectionActivity;
import com.melralor.unab.finance.ui.fragment.FinanceInstalmentDueListFragment;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.util.HashMap;

import org.json.JSONArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinanceRulesTest {

    /**
     * Order 0 makes StandIn the outer rule: it is set up before FinanceScreens fixes the day and
     * resets the shared singletons, and torn down only after FinanceScreens pauses the top screen.
     */
    @Rule(order = 0)
    public StandIn standIn = new StandIn();

    @Rule(order = 1)
    public FinanceScreens screens = new FinanceScreens();

    @Test
    public void nokAnswerShowsTheServerMessageAndNoCard() throws Exception {
        AppDriver.signIn("c.rojas", "clave456");
        HashMap<String, Object> content = new HashMap<>();
        // The screen is opened straight with the dashboard's extra instead of through
        // FinanceScreens, so the account behind the request is c.rojas rather than the student
        // a.perez the other tests use.
        content.put("key", "dashStudent");
        Activity home = screens.show(new Intent(RuntimeEnvironment.getApplication(), FinanceModeSelectionActivity.class)
                .putExtra("com.melralor.unab.content", content));

        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("La información de pagos es solo para alumnos.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.finance_empty_list_textview).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.finance_installment_container).getVisibility());
    }

    @Test
    public void uncheckingAnInstalmentClearsTheOnesBelowAndNoSelectionCannotPay() throws Exception {
        Activity list = screens.openInstalments();
        ListView rows = list.findViewById(R.id.finance_due_list_view);
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 4);
        // Lays the rows out again before each tick so getChildAt returns the views drawn after the
        // previous change.
        shadowOf(rows).populateItems();

        // Ticking the fourth row counts 4/4: every row above it is ticked along with it.
        rows.getChildAt(3).findViewById(R.id.finance_cell_due_payment_cb).performClick();
        assertEquals("4/4", text(list, R.id.finance_list_installment_total_item_selected_tv));
        shadowOf(rows).populateItems();
        // Unticking the second row leaves 1/4, so the rows below it are cleared too; the subtotal
        // $185.000 is then the first row's amount alone.
        rows.getChildAt(1).findViewById(R.id.finance_cell_due_payment_cb).performClick();
        assertEquals("1/4", text(list, R.id.finance_list_installment_total_item_selected_tv));
        assertEquals("$185.000", text(list, R.id.finance_list_installment_subtotal));

        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.finance_cell_due_payment_cb).performClick();
        assertEquals("0/4", text(list, R.id.finance_list_installment_total_item_selected_tv));
        assertEquals(View.GONE, list.findViewById(R.id.finance_list_installment_subtotal_container).getVisibility());
        // With no row ticked the pay button starts nothing, checked after the main looper has run
        // all posted work.
        list.findViewById(R.id.finance_list_installment_pay_for_selection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void switchingBackToALoadedYearShowsThatYearsPayments() throws Exception {
        Activity list = screens.openInstalments();
        // Tab 1 is the paid list; the default year has three payments.
        FinanceScreens.selectTab(list, 1);
        ListView rows = list.findViewById(R.id.finance_paid_list_view);
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 3);

        list.findViewById(R.id.finance_list_installment_year_selection_container).performClick();
        // Item 1 of the year picker is a year with one payment; item 0 is the default year.
        FinanceScreens.pickListItem(list, "YearPickerDialog", 1);
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 1);
        list.findViewById(R.id.finance_list_installment_year_selection_container).performClick();
        FinanceScreens.pickListItem(list, "YearPickerDialog", 0);

        // Checked without waiting: the default year's three rows must be back as soon as the
        // picker's choice has run on the main looper, with TRX-260902 as the first row.
        assertEquals(3, rows.getAdapter().getCount());
        shadowOf(rows).populateItems();
        assertEquals("TRX-260902", ((TextView) rows.getChildAt(0).findViewById(R.id.finance_paid_cell_transaction_id)).getText().toString());
    }

    @Test
    public void unpaidReturnClosesTheSummaryAndClearsTheSelection() throws Exception {
        // Ticks the first two instalments and opens their summary; the places shown are dashboard
        // 0, finance home 1, instalments 2, summary 3, and the return link's screen comes next.
        Activity summary = screens.instalmentSummary(1);
        String token = startPayment(summary);

        // isError YES is the return of a payment that did not go through; the activity the
        // manifest picks for it must ask FinanceDetailActivity to close.
        screens.show(FinanceScreens.returnLink("YES", token));
        Intent close = AppDriver.nextStarted();
        assertEquals(FinanceDetailActivity.class.getName(), close.getComponent().getClassName());
        assertTrue(close.getBooleanExtra("CLOSE_DETAIL_INTENT", false));

        // Place 2 is the instalments list; once restarted it must show no ticked row while the pay
        // button is still offered.
        Activity list = screens.backTo(2);
        assertEquals("0/4", text(list, R.id.finance_list_installment_total_item_selected_tv));
        assertEquals(View.VISIBLE, list.findViewById(R.id.finance_list_installment_pay_for_selection).getVisibility());
    }

    @Test
    public void unpaidReturnClearsTheOtherServicesSelection() throws Exception {
        Activity home = screens.openFromDashboard();
        View card = home.findViewById(R.id.finance_other_services_container);
        StandIn.waitFor(() -> card.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.finance_payment_mode_services).performClick();
        Activity list = screens.follow();
        ListView rows = list.findViewById(R.id.finance_due_list_view);
        // The services list has three rows; the places here are dashboard 0, finance home 1,
        // services list 2, summary 3.
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 3);
        shadowOf(rows).populateItems();
        rows.getChildAt(1).findViewById(R.id.finance_cell_due_payment_cb).performClick();
        list.findViewById(R.id.finance_list_installment_pay_for_selection).performClick();
        String token = startPayment(screens.follow());

        screens.show(FinanceScreens.returnLink("YES", token));
        // The close request is taken off the started queue unchecked;
        // unpaidReturnClosesTheSummaryAndClearsTheSelection checks it.
        AppDriver.nextStarted();
        list = screens.backTo(2);
        assertEquals("0/3", text(list, R.id.finance_list_installment_total_item_selected_tv));
    }

    @Test
    public void aRefreshWithNothingDueShowsTheEmptyText() throws Exception {
        Activity list = screens.openInstalments();
        ListView rows = list.findViewById(R.id.finance_due_list_view);
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 4);
        // The StandIn server holds its store's lock while answering, so the fees are emptied under
        // that lock and no answer sees a half-emptied list.
        synchronized (standIn.server.getStore()) {
            JSONArray fees = standIn.server.getStore().list("financeFees");
            // The JSONArray is emptied in place with remove(0) until its length is zero.
            while (fees.length() > 0) {
                fees.remove(0);
            }
        }
        FinanceInstalmentDueListFragment due = null;
        // The list screen keeps its tabs as fragments; the loop keeps the last
        // FinanceInstalmentDueListFragment it finds.
        for (Fragment page : ((FragmentActivity) list).getSupportFragmentManager().getFragments()) {
            due = page instanceof FinanceInstalmentDueListFragment ? (FinanceInstalmentDueListFragment) page : due;
        }
        // Calls the refresh a swipe would start; with no fees the adapter drops to zero rows and
        // the fragment's own empty text shows.
        due.onRefresh();
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, due.getView().findViewById(R.id.finance_empty_list_textview).getVisibility());
    }

    @Test
    public void aStartedPaymentIsListedAndHasNoReceiptUntilPaid() throws Exception {
        // Ticks only the first instalment and starts its payment without completing it.
        Activity summary = screens.instalmentSummary(0);
        startPayment(summary);

        Activity list = screens.backTo(2);
        FinanceScreens.selectTab(list, 1);
        ListView rows = list.findViewById(R.id.finance_paid_list_view);
        // The paid list grows from three to four rows: the started payment is listed, at the top
        // as TRX-200001.
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 4);
        shadowOf(rows).populateItems();
        assertEquals("TRX-200001", ((TextView) rows.getChildAt(0).findViewById(R.id.finance_paid_cell_transaction_id)).getText().toString());

        rows.getChildAt(0).performClick();
        Activity detail = screens.follow();
        // Waits until the detail has loaded the payment's id before asking for its receipt.
        StandIn.waitFor(() -> "TRX-200001".contentEquals(((TextView) detail.findViewById(R.id.finance_paid_payment_id_proof)).getText()));
        detail.findViewById(R.id.finance_paid_payment_recipt).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("El pago no se completó, no tiene comprobante.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSummaryCannotStartItsPaymentTwice() throws Exception {
        Activity summary = screens.instalmentSummary(0);
        // startPayment takes the page's intent without showing it, so the summary stays the
        // resumed screen and its continue button can be pressed again.
        startPayment(summary);

        summary.findViewById(R.id.finance_installment_detail_continue).performClick();
        FinanceScreens.pressPositive(summary, "FinanceExternalLinkPopup");
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The second try reuses the spent token, and the server's refusal comes back as a toast.
        assertEquals("El proceso de pago no existe o ya se usó.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Continues to the payment service's page; answers the payment's token.
     */
    private static String startPayment(Activity summary) throws InterruptedException {
        // Continue opens the FinanceExternalLinkPopup confirmation; its positive button starts the
        // intent for the payment page, whose last path segment is the token.
        summary.findViewById(R.id.finance_installment_detail_continue).performClick();
        FinanceScreens.pressPositive(summary, "FinanceExternalLinkPopup");
        return AppDriver.nextStarted().getData().getLastPathSegment();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
