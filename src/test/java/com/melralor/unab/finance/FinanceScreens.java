package com.melralor.unab.finance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melralor.unab.R;
import com.melralor.unab.finance.model.FinanceModel;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The student's finance screens as the system runs them: signs in as a.perez, opens finance from
 * the dashboard button, and pauses a screen when the next one shows (the finance screens act only
 * on the one showing). The stand-in's day is fixed, so interest is computed on a known date.
 */
class FinanceScreens extends ExternalResource {

    static final String TODAY = "2026-12-17";

    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    @Override
    protected void before() {
        System.setProperty("stub.today", TODAY);
        FinanceModel.getInstance().removeModel();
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
        shown.remove(shown.size() - 1).pause().stop().destroy();
        ActivityController<? extends Activity> top = shown.get(shown.size() - 1);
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

    private void pauseTop() {
        if (!shown.isEmpty() && !shown.get(shown.size() - 1).get().isFinishing()) {
            shown.get(shown.size() - 1).pause().stop();
        }
    }
}
