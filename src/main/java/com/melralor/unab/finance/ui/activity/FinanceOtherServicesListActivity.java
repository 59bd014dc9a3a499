/*
 * Hosts two tabs of other-service charges, one for due items and one for paid items, and swaps the
 * matching fragment into a shared container when a tab is selected. The due fragment reports its
 * checked items through updateViews, which rebuilds the selected list, subtotal, counter and pay
 * button colour. The pay click passes that list to the due fragment's penalty calculation. A local
 * payment broadcast sets isFromPayment and isPaymentSuccess, and onResume reads them to choose a
 * tab. The paid tab shows a year label and a picker that reloads the paid list for the chosen
 * year.
 */
package com.melralor.unab.finance.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.finance.listener.FinanceYearSelectionListener;
import com.melralor.unab.finance.model.FinanceModel;
import com.melralor.unab.finance.model.OtherPaymentVO;
import com.melralor.unab.finance.model.PaymentProcessDetailVO;
import com.melralor.unab.finance.model.PenaltyVO;
import com.melralor.unab.finance.model.YearVO;
import com.melralor.unab.finance.ui.dialog.FinanceYearPickerDialog;
import com.melralor.unab.finance.ui.fragment.FinanceOtherServicesDueListFragment;
import com.melralor.unab.finance.ui.fragment.FinanceOtherServicesPaidListFragment;
import com.melralor.unab.utils.FinanceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own tab listener so onTabSelected can swap fragments; only selection matters, and
 * reselect and unselect do nothing.
 */
public class FinanceOtherServicesListActivity extends FragmentActivityMelralor implements TabLayout.OnTabSelectedListener {

    private TabLayout mTabLayout;

    /**
     * Both fragments are created once with the activity, and the same instances are reused on
     * every tab switch.
     */
    private FinanceOtherServicesDueListFragment fragDue = new FinanceOtherServicesDueListFragment();
    private FinanceOtherServicesPaidListFragment fragPaid = new FinanceOtherServicesPaidListFragment();

    /**
     * Upper-cased tab labels; each label is also its tab's tag, so onTabSelected tells tabs apart
     * by comparing the tag with index 0 (due) or 1 (paid).
     */
    private String mTabNames[];

    private TextView mSubtotal;
    private TextView mItemSelectedTV;
    private TextView mYearTV;
    private LinearLayout mTotalSelectedItemContainer;
    private LinearLayout mSubtotalContainer;
    private RelativeLayout mYearSelectionContainer;
    /**
     * Read once in init; the year picker does nothing while this is null or empty.
     */
    private ArrayList<YearVO> mYears;

    private TextView mPaySelectionTV;

    private TextView mTitle;

    /**
     * Checked due items from the last updateViews call; cleared and refilled there, then used by
     * the pay click and sent to the detail screen.
     */
    private ArrayList<OtherPaymentVO> selectedItems = new ArrayList<>();

    private TextView mNoInterestDescTV;

    /**
     * Taken from the content map in the launch extras; when absent it stays null, and the year
     * lookups concatenate it as "null_ModeSelection".
     */
    private String key;

    /**
     * Set by the payment broadcast and read in onResume; shouldAllowToPay is instead set through
     * shouldAllowToPay(boolean) and checked by the pay click.
     */
    public boolean isFromPayment = false;
    public boolean isPaymentSuccess = false;
    public boolean shouldAllowToPay = false;

    /**
     * Acts only on the payment action and only when a status extra is present; "ok" in any case
     * marks success and asks the model to force a refresh of all data, and any other status marks
     * failure. Nothing changes on screen here; the flags take effect in onResume.
     */
    private BroadcastReceiver mBroadcastReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("melralor.finance.payment.action")) {

                if (intent.hasExtra("status")) {
                    isFromPayment = true;

                    if (intent.getStringExtra("status").equalsIgnoreCase("ok")) {
                        isPaymentSuccess = true;
                        FinanceModel.getInstance().setForceRefreshForAll(true);
                    } else {
                        isPaymentSuccess = false;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: processExtras supplies key for init's year lookup, init binds the views
        // that setupTabLayout and the tab callbacks use, and the receiver is registered before the
        // tabs exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_list);
        processExtras();
        init();
        registerBroadcast();
        setupTabLayout();
    }

    private void processExtras() {

        // The launch extras hold a serializable map under the content key; only its "key" entry is
        // read here.
        Bundle extras = getArguments();
        if (extras != null) {
            HashMap<String, Object> mapExtras = (HashMap<String, Object>) extras.getSerializable("com.melralor.unab.content");

            if (mapExtras.containsKey("key")) {
                key = (String) mapExtras.get("key");
            }
        }
    }

    private void init() {
        mTitle = (TextView) findViewById(R.id.finance_tab_title);

        mTabLayout = (TabLayout) findViewById(R.id.finance_tab_layout);
        mTotalSelectedItemContainer = (LinearLayout) findViewById(R.id.finance_list_installment_total_item_selected_container);
        mPaySelectionTV = (TextView) findViewById(R.id.finance_list_installment_pay_for_selection);
        mSubtotalContainer = (LinearLayout) findViewById(R.id.finance_list_installment_subtotal_container);
        mNoInterestDescTV = (TextView) findViewById(R.id.finance_list_installment_no_interest_desc);

        mYearSelectionContainer = (RelativeLayout) findViewById(R.id.finance_list_installment_year_selection_container);
        mSubtotal = (TextView) findViewById(R.id.finance_list_installment_subtotal);
        mItemSelectedTV = (TextView) findViewById(R.id.finance_list_installment_total_item_selected_tv);
        mYearTV = (TextView) findViewById(R.id.finance_list_installment_year_label);

        mTitle.setText("PAGO DE OTROS SERVICIOS");
        mNoInterestDescTV.setVisibility(View.GONE);
        mYearSelectionContainer.setOnClickListener(OnYearSelectionClick);
        mTabNames = new String[]{getResources().getString(R.string.finance_tab_header_due_other_services).toUpperCase(), getResources().getString(R.string.finance_tab_header_paid).toUpperCase()};
        mPaySelectionTV.setOnClickListener(onPayClicked);
        // Loaded once for the picker; setPaidSelected reads the same key again each time the paid
        // tab is shown.
        mYears = FinanceModel.getInstance().getYears(key + "_ModeSelection");
    }


    /**
     * Builds one custom tab view per label, shows the due fragment first and only then attaches
     * the listener, so no tab callback fires while tabs are being added.
     */
    private void setupTabLayout() {

        for (String label : mTabNames) {
            View view = getLayoutInflater().inflate(R.layout.finance_custom_tab, null, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView tv = (TextView) view.findViewById(R.id.finance_custom_tab_tv);
            tv.setText(label);

            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setCustomView(view);
            tab.setTag(label);

            mTabLayout.addTab(tab);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragDue.setArguments(getArguments());
        ft.replace(R.id.finance_tab_container, fragDue);
        ft.commit();

        setDueSelected();

        mTabLayout.setOnTabSelectedListener(this);
    }

    /**
     * Returns the launching intent's extras, which are handed to both fragments and to the detail
     * screen; null when the intent carried none.
     */
    private Bundle getArguments() {
        return getIntent().getExtras();
    }

    /**
     * Replaces the container content with the fragment whose label matches the tab tag, then
     * switches the footer: due shows the counter and pay button, and paid shows the year selector.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (tab.getTag().equals(mTabNames[0])) {
            fragDue.setArguments(getArguments());
            ft.replace(R.id.finance_tab_container, fragDue);
            ft.commit();
            setDueSelected();

        } else if (tab.getTag().equals(mTabNames[1])) {
            fragPaid.setArguments(getArguments());
            ft.replace(R.id.finance_tab_container, fragPaid);
            ft.commit();
            setPaidSelected();
        }
    }
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    private void registerBroadcast() {

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReciver, new IntentFilter("melralor.finance.payment.action"));
    }

    /**
     * Leaves the subtotal container alone because updateViews decides its visibility from whether
     * anything is checked.
     */
    private void setDueSelected() {
        mTotalSelectedItemContainer.setVisibility(View.VISIBLE);
        mPaySelectionTV.setVisibility(View.VISIBLE);
        mYearSelectionContainer.setVisibility(View.GONE);
    }

    /**
     * Hides every due footer part and fills the year label with the model's default year. If
     * several years are marked default, the last one wins; if none is, the label keeps its
     * previous text.
     */
    private void setPaidSelected() {
        mTotalSelectedItemContainer.setVisibility(View.GONE);
        mPaySelectionTV.setVisibility(View.GONE);
        mSubtotalContainer.setVisibility(View.GONE);
        mNoInterestDescTV.setVisibility(View.GONE);
        mYearSelectionContainer.setVisibility(View.VISIBLE);

        ArrayList<YearVO> paidYears = FinanceModel.getInstance().getYears(key + "_ModeSelection");

        for (YearVO year : paidYears) {

            if (year.isDefault()) {
                mYearTV.setText(year.getYear());
            }
        }
    }


    /**
     * Opens the detail screen with the launch extras plus the payment mode. CLEAR_TOP with
     * SINGLE_TOP brings an existing detail activity in the task to the top, clears those above it
     * and delivers the intent to it instead of creating another.
     */
    public void redirectToDetail(PenaltyVO penaltyVO, PaymentProcessDetailVO paymentProcessDetailVO) {

        Intent intent = new Intent(this, FinanceDetailActivity.class);

        Bundle b = getArguments();
        b.putString("payment_mode", "payment_mode_services");

        // The selected items, general pendings for the due fragment's key, penalties and process
        // detail are added only when the content map exists; otherwise only the payment mode is
        // added.
        if (b.containsKey("com.melralor.unab.content")) {

            ((HashMap<String, Object>) b.getSerializable("com.melralor.unab.content")).put("otherServicesItemsSelected", selectedItems);
            ((HashMap<String, Object>) b.getSerializable("com.melralor.unab.content")).put("generalInformation", FinanceModel.getInstance().getGeneralPendings(FinanceOtherServicesDueListFragment.key));
            ((HashMap<String, Object>) b.getSerializable("com.melralor.unab.content")).put("penalties", penaltyVO);
            ((HashMap<String, Object>) b.getSerializable("com.melralor.unab.content")).put("paymentProcessDetail", paymentProcessDetailVO);
        }

        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Recomputes everything from the list passed in. For example, three items of 1000, 2500 and
     * 400 with the first two checked give a sum of 3500, the counter "2/3", a visible subtotal and
     * payment allowed. A null list gives "0/0", no subtotal and payment blocked.
     */
    public void updateViews(List<OtherPaymentVO> items) {

        int totalSize = items != null ? items.size() : 0;
        int count = 0;
        long sum = 0;
        boolean hasSelection = false;
        // This local flag shadows the field; the field changes only through shouldAllowToPay at
        // the end.
        boolean shouldAllowToPay = false;
        selectedItems.clear();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {

                OtherPaymentVO item = items.get(i);
                if (item.isChecked()) {
                    // Amounts are parsed as numeric strings; a non-numeric one makes parseLong
                    // throw mid-loop, leaving selectedItems partly refilled and the views not
                    // updated.
                    sum += Long.parseLong(item.getAmount());
                    count++;
                    hasSelection = true;
                    shouldAllowToPay = true;
                    selectedItems.add(item);
                }
            }
        }

        setSubtotal(sum);
        showSubtotalContainer(hasSelection);
        setItemSelected(count + "/" + totalSize);
        shouldAllowToPay(shouldAllowToPay);
    }

    private void setSubtotal(long subtotal) {
        mSubtotal.setText(FinanceUtils.convertSumIntoAmount(subtotal));
    }

    private void setItemSelected(String counter) {
        mItemSelectedTV.setText(counter);
    }

    private void showSubtotalContainer(boolean show) {

        if (show) {
            mSubtotalContainer.setVisibility(View.VISIBLE);
        } else {
            mSubtotalContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the flag the pay click checks and colours the pay button as active or grey; the
     * button stays clickable either way.
     */
    private void shouldAllowToPay(boolean show) {

        this.shouldAllowToPay = show;

        if (show) {
            mPaySelectionTV.setBackgroundColor(getResources().getColor(R.color.second_color));
        } else {
            mPaySelectionTV.setBackgroundColor(getResources().getColor(R.color.gray_light));
        }
    }

    public String getYear() {
        // A "-" label means no year has been chosen and yields an empty string; otherwise the
        // shown year is returned.
        return mYearTV.getText().toString().equalsIgnoreCase("-") ? "" : mYearTV.getText().toString();
    }

    private View.OnClickListener OnYearSelectionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With no years loaded, the picker is never opened.
            if (mYears == null || mYears.isEmpty()) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("years", mYears);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // Any picker still registered under the same tag is removed in the same transaction,
            // which is added to the back stack.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("YearPickerDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            final FinanceYearPickerDialog dialog = new FinanceYearPickerDialog();
            dialog.setArguments(bundle);

            // Choosing a year closes the dialog, updates the label and reloads the paid list for
            // that item.
            dialog.setOnDateSetListener(new FinanceYearSelectionListener() {
                @Override
                public void selectedYear(YearVO item) {
                    dialog.getDialog().cancel();
                    mYearTV.setText(item.getYear());
                    fragPaid.refreshList(item);
                }
            });

            dialog.show(ft, "YearPickerDialog");
        }
    };

    private View.OnClickListener onPayClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Paying needs a selection and a visible due fragment, so a click while the paid tab
            // is shown does nothing.
            if (!shouldAllowToPay || !fragDue.isVisible()) {
                return;
            }

            // No payment starts while the due list is refreshing, because its items may be about
            // to change.
            if (FinanceOtherServicesDueListFragment.mSwipeRefreshLayout.isRefreshing()) {
                return;
            }

            long sum = 0;

            // The sum is computed again from selectedItems instead of being read from the subtotal
            // label.
            for (OtherPaymentVO item : selectedItems) {
                sum += Long.parseLong(item.getAmount());
            }

            fragDue.calculatePenalty(getProgressDialog(), selectedItems, selectedItems != null ? selectedItems.size() : 0, sum, FinanceModel.getInstance().getGeneralPendings(FinanceOtherServicesDueListFragment.key));
        }
    };

    @Override
    protected void addToRemove() {
    }

    @Override
    public void removeModel() {
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate and happens before super.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReciver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a payment round trip, a failure reselects the due tab and leaves isFromPayment
        // set. Selecting a tab that is already selected reaches only onTabReselected, which does
        // nothing, so no fragment swap happens then.
        if (isFromPayment) {
            if (!isPaymentSuccess && mTabLayout != null) {
                mTabLayout.getTabAt(0).select();
            } else if (isPaymentSuccess && mTabLayout != null) {
                // The due list clears the flag after a failed payment; a success is handled once here.
                isFromPayment = false;
                mTabLayout.getTabAt(1).select();
            }
        }
    }
}
