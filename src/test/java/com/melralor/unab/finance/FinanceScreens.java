package com.melralor.unab.finance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.melralor.unab.R;
import com.melralor.unab.finance.model.FinanceModel;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The student's finance screens as the system runs them: signs in as a.perez, opens finance from
 * the dashboard button, and pauses a screen when the next one shows (the finance screens act only
 * on the one showing). The stand-in's day is fixed, so interest is computed on a known date.
 */
class FinanceScreens extends ExternalResource {

    private static final String TODAY = "2026-12-17";

    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    @Override
    protected void before() throws ReflectiveOperationException {
        System.setProperty("stub.today", TODAY);
        FinanceModel.getInstance().removeModel();
        // The local broadcasts of the payment's end go through a singleton bound to the first
        // test's application; each test's app gets its own, as each run of the app would.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Override
    protected void after() {
        pauseTop();
        System.clearProperty("stub.today");
    }

    /**
     * Signs in, shows the student's dashboard and taps its finance button: the finance home.
     */
    Activity openFromDashboard() throws InterruptedException {
        Activity home = show(AppDriver.signIn("a.perez", "clave123"));
        home.findViewById(R.id.dash_finance_btn).performClick();
        return follow();
    }

    /**
     * The finance home, then its instalments card.
     */
    Activity openInstalments() throws InterruptedException {
        Activity home = openFromDashboard();
        View card = home.findViewById(R.id.finance_installment_container);
        StandIn.waitFor(() -> card.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.finance_payment_mode_installments).performClick();
        return follow();
    }

    /**
     * The instalments, ticked down to the given row, and the payment summary the pay button opens.
     */
    Activity instalmentSummary(int lastRow) throws InterruptedException {
        Activity list = openInstalments();
        ListView rows = list.findViewById(R.id.finance_due_list_view);
        StandIn.waitFor(() -> rows.getAdapter().getCount() > lastRow);
        shadowOf(rows).populateItems();
        rows.getChildAt(lastRow).findViewById(R.id.finance_cell_due_payment_cb).performClick();
        list.findViewById(R.id.finance_list_installment_pay_for_selection).performClick();
        return follow();
    }

    /**
     * The paid instalments of the default year, and the detail of the given row.
     */
    Activity paidInstalmentDetail(int row) throws InterruptedException {
        Activity list = openInstalments();
        selectTab(list, 1);
        ListView rows = list.findViewById(R.id.finance_paid_list_view);
        StandIn.waitFor(() -> rows.getAdapter().getCount() > row);
        shadowOf(rows).populateItems();
        rows.getChildAt(row).performClick();
        return follow();
    }

    @SuppressWarnings("unchecked")
    Activity show(Intent intent) {
        pauseTop();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            shown.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    Activity follow() throws InterruptedException {
        return show(AppDriver.nextStarted());
    }

    /**
     * Goes back to the screen below the top one, as Back after the top one finished.
     */
    Activity back() {
        return backTo(shown.size() - 2);
    }

    /**
     * Goes back to the screen shown at the given place (0 the first one shown), closing those above.
     */
    Activity backTo(int place) {
        pauseTop();
        while (shown.size() > place + 1) {
            shown.remove(shown.size() - 1).destroy();
        }
        ActivityController<? extends Activity> top = shown.get(place);
        top.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return top.get();
    }

    /**
     * The texts of the dialog fragment shown under the tag, one a line; the dialog is then closed.
     */
    static String dialogTexts(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        StringBuilder texts = new StringBuilder();
        collect(fragment.getDialog().getWindow().getDecorView(), texts);
        fragment.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Shows the list screen's tab (0 due, 1 paid).
     */
    static void selectTab(Activity list, int tab) {
        ((TabLayout) list.findViewById(R.id.finance_tab_layout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps an item of the list dialog shown under the tag.
     */
    static void pickListItem(Activity activity, String tag, int item) {
        AlertDialog dialog = (AlertDialog) dialog(activity, tag);
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the dialog shown under the tag.
     */
    static void pressPositive(Activity activity, String tag) {
        ((AlertDialog) dialog(activity, tag)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * The link the payment service's page opens when it ends, as the browser hands it to the
     * system: the activity is the one the manifest's filters pick.
     */
    static Intent returnLink(String isError, String token) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("unab://payment?isCommingFromWeb=YES&isError=" + isError + "&token=" + token));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        if (info == null) {
            throw new AssertionError("no activity for " + link);
        }
        return link.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /**
     * What the payment service would do with a payment the student completes: the stand-in's
     * store marks it paid (the stand-in itself never takes a payment).
     */
    static void markPaid(StandIn standIn, String token) throws JSONException {
        JSONArray payments = standIn.server.getStore().list("financePayments");
        for (int i = 0; i < payments.length(); i++) {
            if (payments.getJSONObject(i).getString("token").equals(token)) {
                payments.getJSONObject(i).put("status", "PAID").put("authorizationCode", "T00001");
                return;
            }
        }
        throw new AssertionError("no payment " + token);
    }

    private void pauseTop() {
        if (!shown.isEmpty() && !shown.get(shown.size() - 1).get().isFinishing()) {
            shown.get(shown.size() - 1).pause().stop();
        }
    }
}
