package com.melralor.unab.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;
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

    @Rule(order = 0)
    public StandIn standIn = new StandIn();

    @Rule(order = 1)
    public FinanceScreens screens = new FinanceScreens();

    @Test
    public void financeHomeShowsTheTotalsAndOpensTheInstalments() throws Exception {
        Activity home = screens.openFromDashboard();
        assertTrue(home instanceof FinanceModeSelectionActivity);
        View instalments = home.findViewById(R.id.finance_installment_container);
        StandIn.waitFor(() -> instalments.getVisibility() == View.VISIBLE);

        // 555.000 + 210.000 and the interest of three late instalments (6.753 + 3.885 + 1.110)
        assertEquals("$776.748", text(home, R.id.finance_payment_mode_installment_pending));
        assertEquals("$105.500", text(home, R.id.finance_payment_mode_other_services_pending));

        home.findViewById(R.id.finance_payment_mode_installments).performClick();
        Intent list = AppDriver.nextStarted();
        assertEquals(FinanceInstalmentListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("dashStudent", ((HashMap<?, ?>) list.getSerializableExtra("com.melralor.unab.content")).get("key"));
    }

    @Test
    public void dueInstalmentsSelectFromTheTopAndPayLeadsToTheSummary() throws Exception {
        Activity list = screens.openInstalments();
        ListView rows = list.findViewById(R.id.finance_due_list_view);
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 4);
        shadowOf(rows).populateItems();

        rows.getChildAt(2).findViewById(R.id.finance_cell_due_payment_cb).performClick();
        assertEquals("3/4", text(list, R.id.finance_list_installment_total_item_selected_tv));
        assertEquals("$555.000", text(list, R.id.finance_list_installment_subtotal));

        rows.getChildAt(0).findViewById(R.id.finance_right_arrow_container).performClick();
        String detail = FinanceScreens.dialogTexts(list, "FinanceDetailPopup");
        assertTrue(detail, detail.startsWith("Arancel 2026, cuota 8 de 10\nVencimiento: 05/10/2026\nEstado: VENCIDA"));

        list.findViewById(R.id.finance_list_installment_pay_for_selection).performClick();
        Activity summary = screens.follow();
        assertTrue(summary instanceof FinanceDetailActivity);
        // 566.748 (amounts and interest) + 33.300 collection charges - 2.350 - 16.650 condonations
        assertEquals("$566.748", text(summary, R.id.finance_installment_detail_subtotal));
        assertEquals("$581.048", text(summary, R.id.finance_installment_detail_total));
        assertEquals(3, ((ListView) summary.findViewById(R.id.finance_installment_detail_list)).getAdapter().getCount());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
