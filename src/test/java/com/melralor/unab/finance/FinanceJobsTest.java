/*
 * Walks the finance screens through the FinanceScreens rule, which opens them from the dashboard
 * and follows the screens that clicks start. The tests check the pending totals on the home screen
 * and how due instalments and other services are selected. They also check the summary's added
 * charges, the paid lists by year with their payment details, and the trip to the external payment
 * page and back through a return link. Amounts use a dot as thousands separator, and the comments
 * trace how the expected sums add up.
 */
package com.melralor.unab.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.melralor.unab.R;
import com.melralor.unab.finance.ui.activity.FinanceDetailActivity;
import com.melralor.unab.finance.ui.activity.FinanceInstalmentListActivity;
import com.melralor.unab.finance.ui.activity.FinanceModeSelectionActivity;
import com.melralor.unab.finance.ui.activity.FinanceOtherServicesListActivity;
import com.melralor.unab.finance.ui.activity.FinancePaymentDetailActivity;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {

    /**
     * Order 0 makes StandIn the outer rule, so its server is in place before FinanceScreens starts
     * and stays in place while FinanceScreens is torn down.
     */
    @Rule(order = 0)
    public StandIn standIn = new StandIn();

    @Rule(order = 1)
    public FinanceScreens screens = new FinanceScreens();

    @Test
    public void financeHomeShowsTheTotalsAndOpensTheInstalments() throws Exception {
        Activity home = screens.openFromDashboard();
        assertTrue(home instanceof FinanceModeSelectionActivity);
        View instalments = home.findViewById(R.id.finance_installment_container);
        // The totals are filled only after the server answers, and the instalments card becoming
        // visible marks that point.
        StandIn.waitFor(() -> instalments.getVisibility() == View.VISIBLE);

        // 555.000 + 210.000 and the interest of three late instalments (6.753 + 3.885 + 1.110)
        assertEquals("$776.748", text(home, R.id.finance_payment_mode_installment_pending));
        assertEquals("$105.500", text(home, R.id.finance_payment_mode_other_services_pending));

        home.findViewById(R.id.finance_payment_mode_installments).performClick();
        Intent list = AppDriver.nextStarted();
        assertEquals(FinanceInstalmentListActivity.class.getName(), list.getComponent().getClassName());
        // The instalment list is started with a content map whose key must be dashStudent.
        assertEquals("dashStudent", ((HashMap<?, ?>) list.getSerializableExtra("com.melralor.unab.content")).get("key"));
    }

    @Test
    public void dueInstalmentsSelectFromTheTopAndPayLeadsToTheSummary() throws Exception {
        Activity list = screens.openInstalments();
        ListView rows = list.findViewById(R.id.finance_due_list_view);
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 4);
        shadowOf(rows).populateItems();

        // Ticking the third row also ticks the two above it, because selection runs from the top,
        // so 3 of 4 rows are selected.
        rows.getChildAt(2).findViewById(R.id.finance_cell_due_payment_cb).performClick();
        assertEquals("3/4", text(list, R.id.finance_list_installment_total_item_selected_tv));
        // The list subtotal holds amounts only; the summary adds the 11.748 of interest, which
        // gives the 566.748 checked later.
        assertEquals("$555.000", text(list, R.id.finance_list_installment_subtotal));

        rows.getChildAt(0).findViewById(R.id.finance_right_arrow_container).performClick();
        // The arrow of the first row, the earliest and overdue instalment, opens the popup whose
        // texts dialogTexts returns, separated by line breaks.
        String detail = FinanceScreens.dialogTexts(list, "FinanceDetailPopup");
        assertTrue(detail, detail.startsWith("Arancel 2026, cuota 8 de 10\nVencimiento: 05/10/2026\nEstado: VENCIDA"));

        list.findViewById(R.id.finance_list_installment_pay_for_selection).performClick();
        Activity summary = screens.follow();
        assertTrue(summary instanceof FinanceDetailActivity);
        // 566.748 (amounts and interest) + 33.300 collection charges - 2.350 - 16.650 condonations
        assertEquals("$566.748", text(summary, R.id.finance_installment_detail_subtotal));
        // Adding 33.300 to 566.748 gives 600.048; taking away 2.350 and 16.650 leaves 581.048.
        assertEquals("$581.048", text(summary, R.id.finance_installment_detail_total));
        // The summary has one row per selected instalment.
        assertEquals(3, ((ListView) summary.findViewById(R.id.finance_installment_detail_list)).getAdapter().getCount());
    }

    @Test
    public void paidInstalmentsByYearOpenAPaymentsDetail() throws Exception {
        Activity list = screens.openInstalments();
        // Tab 1 is the paid tab; it opens on the year in the label, with three payments.
        FinanceScreens.selectTab(list, 1);
        ListView rows = list.findViewById(R.id.finance_paid_list_view);
        assertEquals("2026", text(list, R.id.finance_list_installment_year_label));
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 3);

        list.findViewById(R.id.finance_list_installment_year_selection_container).performClick();
        // The picker's second entry is the year before, which holds a single payment.
        FinanceScreens.pickListItem(list, "YearPickerDialog", 1);
        assertEquals("2025", text(list, R.id.finance_list_installment_year_label));
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).populateItems();
        assertEquals("TRX-251203", ((TextView) rows.getChildAt(0).findViewById(R.id.finance_paid_cell_transaction_id)).getText().toString());

        // Clicking a paid row starts its payment detail, which loads the proof id from the server,
        // hence the wait.
        rows.getChildAt(0).performClick();
        Activity detail = screens.follow();
        assertTrue(detail instanceof FinancePaymentDetailActivity);
        StandIn.waitFor(() -> "TRX-251203".contentEquals(((TextView) detail.findViewById(R.id.finance_paid_payment_id_proof)).getText()));
        assertEquals("03/12/2025 11:00", text(detail, R.id.finance_paid_payment_date));
        assertEquals("$178.000", text(detail, R.id.finance_paid_payment_total));
        assertEquals(1, ((ListView) detail.findViewById(R.id.finance_paid_payment_list_view)).getAdapter().getCount());
    }

    @Test
    public void otherServicesAreTickedOneByOnePaidAndListedByYear() throws Exception {
        Activity home = screens.openFromDashboard();
        View card = home.findViewById(R.id.finance_other_services_container);
        StandIn.waitFor(() -> card.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.finance_payment_mode_services).performClick();
        Activity list = screens.follow();
        assertTrue(list instanceof FinanceOtherServicesListActivity);
        ListView rows = list.findViewById(R.id.finance_due_list_view);
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 3);
        shadowOf(rows).populateItems();

        // by due date: certificate (30/12), summer course (05/01), credential (10/01)
        rows.getChildAt(1).findViewById(R.id.finance_cell_due_payment_cb).performClick();
        // Unlike instalments, ticking row 2 here does not pull in the rows above it, so two of
        // three rows are selected, for 101.000.
        rows.getChildAt(2).findViewById(R.id.finance_cell_due_payment_cb).performClick();
        assertEquals("2/3", text(list, R.id.finance_list_installment_total_item_selected_tv));
        assertEquals("$101.000", text(list, R.id.finance_list_installment_subtotal));

        list.findViewById(R.id.finance_list_installment_pay_for_selection).performClick();
        Activity summary = screens.follow();
        assertTrue(summary instanceof FinanceDetailActivity);
        // For these services the total equals the list subtotal of 101.000, and there are two
        // summary rows.
        assertEquals("$101.000", text(summary, R.id.finance_installment_detail_total));
        assertEquals(2, ((ListView) summary.findViewById(R.id.finance_installment_detail_list)).getAdapter().getCount());

        // back() returns to the services list; its paid tab holds two payments, and the year
        // before holds one of them.
        list = screens.back();
        FinanceScreens.selectTab(list, 1);
        ListView paid = list.findViewById(R.id.finance_paid_list_view);
        StandIn.waitFor(() -> paid.getAdapter().getCount() == 2);
        list.findViewById(R.id.finance_list_installment_year_selection_container).performClick();
        FinanceScreens.pickListItem(list, "YearPickerDialog", 1);
        StandIn.waitFor(() -> paid.getAdapter().getCount() == 1);
        shadowOf(paid).populateItems();
        assertEquals("TRX-250315", ((TextView) paid.getChildAt(0).findViewById(R.id.finance_paid_cell_transaction_id)).getText().toString());
        paid.getChildAt(0).performClick();
        Activity detail = screens.follow();
        StandIn.waitFor(() -> "TRX-250315".contentEquals(((TextView) detail.findViewById(R.id.finance_paid_payment_id_proof)).getText()));
        assertEquals("$6.000", text(detail, R.id.finance_paid_payment_total));
        // This service payment shows no tax section.
        assertEquals(View.GONE, detail.findViewById(R.id.finance_paid_payment_tax_container).getVisibility());
    }

    @Test
    public void paymentOpensTheServicePageAndTheReturnLinkShowsThePayment() throws Exception {
        Activity summary = screens.instalmentSummary(0);
        summary.findViewById(R.id.finance_installment_detail_continue).performClick();
        // Continuing from the summary raises FinanceExternalLinkPopup, and its positive button
        // starts the view intent checked below.
        FinanceScreens.pressPositive(summary, "FinanceExternalLinkPopup");

        Intent page = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address is built on the server address from the zubron.server system property,
        // followed by /pago/ and a token.
        assertTrue(page.getDataString(), page.getDataString().startsWith(System.getProperty("zubron.server") + "/pago/pt-"));

        // The payment service takes no payment here; the test pays it and returns as its page would.
        String token = page.getData().getLastPathSegment();
        // The last path segment is the payment token; markPaid gets the rule and the token, and
        // returnLink builds the intent the page would send back.
        FinanceScreens.markPaid(standIn, token);
        Activity detail = screens.show(FinanceScreens.returnLink("NO", token));
        assertTrue(detail instanceof FinancePaymentDetailActivity);
        // ARA26-08: 185.000 + 6.753 interest + 16.650 collection - 1.351 - 8.325 condonations
        StandIn.waitFor(() -> "$198.727".contentEquals(((TextView) detail.findViewById(R.id.finance_paid_payment_total)).getText()));
        assertEquals("TRX-200001", text(detail, R.id.finance_paid_payment_id_proof));
    }

    @Test
    public void receiptOfAPaidPaymentOpensInThePdfViewer() throws Exception {
        // Opens the detail of the first paid instalment; its proof id arrives from the server.
        Activity detail = screens.paidInstalmentDetail(0);
        StandIn.waitFor(() -> "TRX-260902".contentEquals(((TextView) detail.findViewById(R.id.finance_paid_payment_id_proof)).getText()));
        detail.findViewById(R.id.finance_paid_payment_recipt).performClick();
        // The wait lasts until a view with id pdfView exists; its text must then describe a
        // one-page PDF.
        StandIn.waitFor(() -> detail.findViewById(R.id.pdfView) != null);
        assertTrue(text(detail, R.id.pdfView), text(detail, R.id.pdfView).startsWith("PDF · 1 página · "));
    }

    /**
     * Throws a NullPointerException when the id is not on screen, and a ClassCastException when
     * the view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
