/*
 * Shows two cards with pending finance totals, one for instalments and one for other services.
 * Clicking a card opens the matching list activity. On creation it reads a key from the arguments,
 * shows data cached in FinanceModel for that key and starts a FinanceTask to fetch fresh
 * information. Pulling to refresh and resuming with the model's force-refresh flag set both rerun
 * that task with forceRefresh true. The views, the key and the action bar sit in static fields, so
 * the static setData, showEmptyText and updateSubtitle can update the screen without a fragment
 * reference.
 */
package com.melralor.unab.finance.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.finance.FinanceTask;
import com.melralor.unab.finance.model.FinanceModel;
import com.melralor.unab.finance.model.GeneralPendingVO;
import com.melralor.unab.finance.ui.activity.FinanceInstalmentListActivity;
import com.melralor.unab.finance.ui.activity.FinanceOtherServicesListActivity;
import com.melralor.unab.utils.Action;

import java.util.HashMap;

public class FinanceModeSelectionFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static so the static methods below can reach it; init reassigns it each time a view is
     * inflated, so it always points at the newest view.
     */
    private static CardView mInstallmentRootContainer;
    private static CardView mServicesRootContainer;
    private LinearLayout mInstallmentContainer;
    private LinearLayout mServicesContainer;
    private static TextView mEmptyText;
    private static TextView mInstallmentPaymentPending;
    private static TextView mOtherServicesPendings;

    /**
     * Set true in onCreateView and onResume, false in onPause.
     */
    public static boolean isVisible = false;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shared by every instance; processExtras replaces it only when the arguments carry a "key"
     * entry, otherwise the previous value stays.
     */
    public static String key = null;

    public static ActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finance_payment_mode_selection, container, false);

        // processExtras must run before init, because init looks up cached pendings by key.
        setTitle();

        processExtras();

        init(view);

        isVisible = true;

        // Runs after init so the views and listeners are in place first; forceRefresh is false on
        // first creation.
        executeTask(false, key);

        return view;
    }

    private void setTitle() {
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.finance_payment_mode_title);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private void processExtras() {
        Bundle b = getArguments();

        if (b != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) b.getSerializable("com.melralor.unab.content");

            // The suffix keeps this screen's cache entries apart from those of other screens using
            // the same base key, e.g. "abc" becomes "abc_ModeSelection".
            if (content.containsKey("key")) {
                key = (String) content.get("key");
                key += "_ModeSelection";
            }
        }
    }

    private void init(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.finance_container);
        mInstallmentContainer = (LinearLayout) view.findViewById(R.id.finance_payment_mode_installments);
        mInstallmentRootContainer = (CardView) view.findViewById(R.id.finance_installment_container);
        mServicesContainer = (LinearLayout) view.findViewById(R.id.finance_payment_mode_services);
        mServicesRootContainer = (CardView) view.findViewById(R.id.finance_other_services_container);
        mEmptyText = (TextView) view.findViewById(R.id.finance_empty_list_textview);
        mInstallmentPaymentPending = (TextView) view.findViewById(R.id.finance_payment_mode_installment_pending);
        mOtherServicesPendings = (TextView) view.findViewById(R.id.finance_payment_mode_other_services_pending);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Offset the refresh indicator 24dp down from the top.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyText.setVisibility(View.GONE);

        mInstallmentContainer.setOnClickListener(onInstallmentClick);
        mServicesContainer.setOnClickListener(onServicesClick);

        // Both cards start hidden, so a null result from the model leaves them hidden and setData
        // shows only the empty text.
        mInstallmentRootContainer.setVisibility(View.GONE);
        mServicesRootContainer.setVisibility(View.GONE);

        GeneralPendingVO generalPendingVO = FinanceModel.getInstance().getGeneralPendings(key);
        setData(generalPendingVO);
    }

    private void executeTask(boolean forceRefresh, String key) {
        // Preferences file named after the package; entries that are missing are put into the map
        // as null values.
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        FinanceTask task = new FinanceTask(getActivity());

        task.setKey(key);
        task.setForceRefresh(forceRefresh);

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("roleId", preferences.getString("profile", null));
        parameters.put("userNC", preferences.getString("userNC", null));
        parameters.put("userId", preferences.getString("userId", null));
        // The language is fixed to Spanish whatever the device locale.
        parameters.put("lang", "es");

        task.executeTask(Action.FINANCE_GET_INFORMATION, "financesGetInformation", parameters);
    }

    /**
     * Writes to the static views set by init, so it must not be called before a view has been
     * created. Each card is shown only when its total string is non-empty. For example, "$150.000"
     * and "" show the instalment card with that text and hide the services card.
     */
    public static void setData(GeneralPendingVO generalPendingVO) {
        if (generalPendingVO != null) {
            if (!generalPendingVO.getTotalPendingDisplay().equalsIgnoreCase("")) {

                showEmptyText(false);
                mInstallmentRootContainer.setVisibility(View.VISIBLE);

                mInstallmentPaymentPending.setText(generalPendingVO.getTotalPendingDisplay());
            } else {
                mInstallmentRootContainer.setVisibility(View.GONE);

            }

            if (!generalPendingVO.getTotalOtherPayments().equalsIgnoreCase("")) {

                showEmptyText(false);
                mServicesRootContainer.setVisibility(View.VISIBLE);

                mOtherServicesPendings.setText(generalPendingVO.getTotalOtherPayments());
            } else {
                mServicesRootContainer.setVisibility(View.GONE);
            }

            // The empty text appears only when both totals are empty, so hiding it in either
            // branch above is never undone.
            if (generalPendingVO.getTotalOtherPayments().equalsIgnoreCase("") && generalPendingVO.getTotalPendingDisplay().equalsIgnoreCase("")) {
                showEmptyText(true);
            }
        } else {
            // A null object hides nothing; the cards keep whatever visibility they had before.
            showEmptyText(true);
        }


    }

    public static void showEmptyText(boolean visible) {
        if (visible)
            mEmptyText.setVisibility(View.VISIBLE);
        else
            mEmptyText.setVisibility(View.GONE);
    }

    /**
     * This writes "payment_mode" into this fragment's own arguments bundle, then forwards all of
     * it. The list screen therefore also receives "com.melralor.unab.content".
     */
    private View.OnClickListener onInstallmentClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle args = getArguments();

            args.putString("payment_mode", "payment_mode_installment");

            Intent intent = new Intent(getActivity(), FinanceInstalmentListActivity.class);

            intent.putExtras(args);

            startActivity(intent);
        }
    };

    /**
     * Same flow as the instalment click, but marks "payment_mode_services" and opens the
     * other-services list; the value overwrites any mode left by an earlier click, because both
     * write to the same arguments bundle.
     */
    private View.OnClickListener onServicesClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle args = getArguments();

            args.putString("payment_mode", "payment_mode_services");

            Intent intent = new Intent(getActivity(), FinanceOtherServicesListActivity.class);

            intent.putExtras(args);

            startActivity(intent);
        }
    };

    @Override
    public void onRefresh() {
        // Pull-to-refresh always forces a fresh fetch for the current key.
        executeTask(true, key);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateSubtitle();

        isVisible = true;

        // The flag is cleared right after starting the task, so one request from the model causes
        // one forced fetch.
        if (FinanceModel.getInstance().getForceRefresh(key)) {
            executeTask(true, key);

            FinanceModel.getInstance().setForceRefresh(key, false);
        }
    }

    public static void updateSubtitle() {
        // Uses the static key and action bar, so the subtitle reflects whichever instance last ran
        // setTitle and processExtras.
        updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), mActionBar);
    }

    @Override
    public void onPause() {
        // Cleared before the superclass call so the flag is already false while pausing runs.
        isVisible = false;

        super.onPause();
    }
}
