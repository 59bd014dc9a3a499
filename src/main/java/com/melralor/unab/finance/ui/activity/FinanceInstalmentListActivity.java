/*
 * Lists instalments in two tabs, due and paid, tracks which due items are checked, shows their
 * count and subtotal, and starts payment. onCreate reads "key" from the content map, binds views,
 * loads the years for key + "_ModeSelection", registers the payment receiver, then builds the tabs
 * and shows the due fragment. The due fragment's list reaches updateViews, which rebuilds
 * selectedItems, the subtotal and shouldAllowToPay. onPayClicked checks that flag before asking
 * the due fragment to calculate the penalty, and redirectToDetail opens FinanceDetailActivity in
 * instalment mode. The receiver only sets the payment flags; onResume acts on them by switching
 * tabs.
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
import com.melralor.unab.finance.model.InstalmentVO;
import com.melralor.unab.finance.model.PaymentProcessDetailVO;
import com.melralor.unab.finance.model.PenaltyVO;
import com.melralor.unab.finance.model.YearVO;
import com.melralor.unab.finance.ui.dialog.FinanceYearPickerDialog;
import com.melralor.unab.finance.ui.fragment.FinanceInstalmentDueListFragment;
import com.melralor.unab.finance.ui.fragment.FinanceInstalmentPaidListFragment;
import com.melralor.unab.utils.FinanceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FinanceInstalmentListActivity extends FragmentActivityMelralor implements TabLayout.OnTabSelectedListener {

    private String key;
    /**
     * One instance of each tab fragment is reused on every tab switch, and its arguments are set
     * again before each replace.
     */
    private FinanceInstalmentDueListFragment fragDue = new FinanceInstalmentDueListFragment();
    private FinanceInstalmentPaidListFragment fragPaid = new FinanceInstalmentPaidListFragment();
    private TabLayout mTabLayout;
    private String[] mTabNames;

    private LinearLayout mTotalSelectedItemContainer;
    private TextView mPaySelectionTV;
    private TextView mItemSelectedTV;
    private LinearLayout mSubtotalContainer;
    private TextView mSubtotal;
    private TextView mNoInterestDescTV;

    private RelativeLayout mYearSelectionContainer;
    private TextView mYearTV;
    /**
     * Rebuilt on each updateViews call and read by both sum methods and by redirectToDetail, which
     * puts this list into the content map.
     */
    private ArrayList<InstalmentVO> selectedItems = new ArrayList<>();
    /**
     * Loaded once in init; when it is null or empty, the year picker does nothing.
     */
    private ArrayList<YearVO> mYears;

    /**
     * Set by the payment receiver and read in onResume; public so that other code holding the
     * activity can reset them.
     */
    public boolean isFromPayment = false;
    public boolean isPaymentSuccess = false;


    /**
     * True only while at least one due item is checked; onPayClicked requires it.
     */
    public boolean shouldAllowToPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_list);
        // processExtras comes before init, because init builds the year lookup from key; if no key
        // is found, the lookup key becomes "null_ModeSelection" by string concatenation.
        processExtras();
        init();
        registerBroadcast();
        // Runs after init, because it needs mTabNames and the bound views.
        setupTabLayout();

    }

    private void processExtras() {
        Bundle args = getArguments();

        if(args != null){
            HashMap<String, Object> map = (HashMap<String, Object>) args.getSerializable("com.melralor.unab.content");

            if (map.containsKey("key")) {
                key = (String) map.get("key");
            }
        }
    }

    private void init() {
        mTabLayout = (TabLayout) findViewById(R.id.finance_tab_layout);
        mTotalSelectedItemContainer = (LinearLayout) findViewById(R.id.finance_list_installment_total_item_selected_container);
        mPaySelectionTV = (TextView) findViewById(R.id.finance_list_installment_pay_for_selection);
        mSubtotalContainer = (LinearLayout) findViewById(R.id.finance_list_installment_subtotal_container);
        mNoInterestDescTV = (TextView) findViewById(R.id.finance_list_installment_no_interest_desc);

        mYearSelectionContainer = (RelativeLayout) findViewById(R.id.finance_list_installment_year_selection_container);

        mSubtotal = (TextView) findViewById(R.id.finance_list_installment_subtotal);
        mItemSelectedTV = (TextView) findViewById(R.id.finance_list_installment_total_item_selected_tv);

        mYearTV = (TextView) findViewById(R.id.finance_list_installment_year_label);

        mYearSelectionContainer.setOnClickListener(OnYearSelectionClick);

        mTabNames   = new String[]{
                getResources().getString(R.string.finance_tab_header_due).toUpperCase(),
                getResources().getString(R.string.finance_tab_header_paid).toUpperCase()
        };

        mPaySelectionTV.setOnClickListener(onPayClicked);
        mYears = FinanceModel.getInstance().getYears(key+"_ModeSelection");
    }

    private void setupTabLayout() {

        for(String strTabName : mTabNames){
            // Each tab gets its own inflated custom view with its name, and the name doubles as
            // the tab tag that onTabSelected compares.
            View customTab = getLayoutInflater().inflate(R.layout.finance_custom_tab, null, false);
            customTab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            ((TextView) customTab.findViewById(R.id.finance_custom_tab_tv)).setText(strTabName);

            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setCustomView(customTab);
            tab.setTag(strTabName);
            mTabLayout.addTab(tab);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragDue.setArguments(getArguments());
        fragmentTransaction.replace(R.id.finance_tab_container, fragDue);
        fragmentTransaction.commit();
        setDueSelected();
        // Attaching the listener after the tabs are added keeps addTab's automatic selection of
        // the first tab from running onTabSelected, so the due fragment is committed only once
        // here.
        mTabLayout.setOnTabSelectedListener(this);
    }

    private Bundle getArguments(){

        // Every caller, including both fragments and redirectToDetail, works from the launch
        // intent's extras.
        return getIntent().getExtras();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Matches by tag against the tab names, so index 0 leads to the due list and index 1 to
        // the paid list.
        if(tab.getTag().equals(mTabNames[0])){
            fragDue.setArguments(getArguments());
            fragmentTransaction.replace(R.id.finance_tab_container, fragDue);
            fragmentTransaction.commit();
            setDueSelected();
        }else if(tab.getTag().equals(mTabNames[1])){
            fragPaid.setArguments(getArguments());
            fragmentTransaction.replace(R.id.finance_tab_container, fragPaid);
            fragmentTransaction.commit();
            setPaidSelected();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The due tab shows the selection counter and pay button; the subtotal's visibility is left to
     * updateViews.
     */
    private void setDueSelected() {
        mTotalSelectedItemContainer.setVisibility(View.VISIBLE);
        mPaySelectionTV.setVisibility(View.VISIBLE);
        mYearSelectionContainer.setVisibility(View.GONE);
    }

    /**
     * The paid tab hides all selection UI, shows the year picker, and labels it with the default
     * year; if several years are default the last one wins, and if none is, the label keeps its
     * previous text.
     */
    private void setPaidSelected() {
        mTotalSelectedItemContainer.setVisibility(View.GONE);
        mPaySelectionTV.setVisibility(View.GONE);
        mSubtotalContainer.setVisibility(View.GONE);
        mNoInterestDescTV.setVisibility(View.GONE);
        mYearSelectionContainer.setVisibility(View.VISIBLE);

        ArrayList<YearVO> years = FinanceModel.getInstance().getYears(key + "_ModeSelection");

        for(YearVO y : years){
            if(y.isDefault()){
                mYearTV.setText(y.getYear());
            }
        }

    }


    /**
     * Called with the result of the penalty step; "payment_mode_installment" makes
     * FinanceDetailActivity pick the instalment fragment. The selected items, the general pendings
     * for the due list's key, the penalty and the process detail are added only when the content
     * map is present. CLEAR_TOP with SINGLE_TOP reuses a detail screen already in the task instead
     * of stacking another.
     */
    public void redirectToDetail(PenaltyVO penalty, PaymentProcessDetailVO paymentProcessDetail) {

        Intent i = new Intent(this, FinanceDetailActivity.class);
        Bundle args = getArguments();
        args.putString("payment_mode", "payment_mode_installment");

        if (args.containsKey("com.melralor.unab.content")) {

            HashMap<String, Object> map = (HashMap<String, Object>) args.getSerializable("com.melralor.unab.content");

            map.put("pendingFeeItemsSelected", selectedItems);

            ((HashMap<String, Object>) args.getSerializable("com.melralor.unab.content")).put("generalInformation", FinanceModel.getInstance().getGeneralPendings(FinanceInstalmentDueListFragment.key));
            ((HashMap<String, Object>) args.getSerializable("com.melralor.unab.content")).put("penalties", penalty);

            ((HashMap<String, Object>) args.getSerializable("com.melralor.unab.content")).put("paymentProcessDetail", paymentProcessDetail);
        }



        i.putExtras(args);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

    }

    public void updateViews(List<InstalmentVO> list)
    {
        // The total counts every item in the list, checked or not, so 2 checked out of 5 shows
        // "2/5"; a null list gives "0/0" and disables paying.
        int count = list != null ? list.size() :  0;

        boolean hasSelected = false;

        int selectedItemsCount = 0;

        selectedItems.clear();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                InstalmentVO instalment = list.get(i);
                if (instalment.isChecked()) {
                    hasSelected = true;
                    selectedItemsCount++;
                    selectedItems.add(instalment);
                }
            }
        }

        // Runs after selectedItems is rebuilt, so the subtotal covers only the items checked now.
        setSubtotal(calculateSubtotal());
        showSubtotalContainer(hasSelected);
        setItemSelected(String.format("%s/%s", selectedItemsCount, count));
        shouldAllowToPay(hasSelected);
    }

    private long calculateSubtotal(){

        long sum = 0;

        for(InstalmentVO quote : selectedItems){
            // Each amount must be a plain integer string or parsing throws; "15000" and "20000"
            // sum to 35000 before formatting.
            sum += Long.parseLong(quote.getAmount());
        }

        return sum;
    }

    private void setSubtotal(long sum){

        mSubtotal.setText(FinanceUtils.convertSumIntoAmount(sum));

    }

    private void setItemSelected(String counter){

        mItemSelectedTV.setText(counter);

    }

    private void showSubtotalContainer(boolean show){
        if(show){
            mSubtotalContainer.setVisibility(View.VISIBLE);
            mNoInterestDescTV.setVisibility(View.VISIBLE);
        }else{
            mSubtotalContainer.setVisibility(View.GONE);
            mNoInterestDescTV.setVisibility(View.GONE);
        }

    }

    private void shouldAllowToPay(boolean show){
        shouldAllowToPay = show;
        if(shouldAllowToPay){
            mPaySelectionTV.setBackgroundColor(getResources().getColor(R.color.second_color));
        }else{
            mPaySelectionTV.setBackgroundColor(getResources().getColor(R.color.gray_light));
        }

    }

    /**
     * A label of "-" counts as no year and yields an empty string.
     */
    public String getYear(){

        return mYearTV.getText().toString().equalsIgnoreCase("-") ? "" : mYearTV.getText().toString();

    }


    private View.OnClickListener OnYearSelectionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without years, the picker is never shown.
            if(mYears == null || mYears.isEmpty())
            {
                return;
            }
            Bundle args = new Bundle();
            args.putSerializable("years", mYears);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Any picker still attached under the same tag is removed in the same transaction, so
            // only one is shown, and the transaction goes on the back stack.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("YearPickerDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Create and show the dialog.
            FinanceYearPickerDialog dialog = new FinanceYearPickerDialog();
            dialog.setArguments(args);
            dialog.setOnDateSetListener(new FinanceYearSelectionListener() {
                @Override
                public void selectedYear(YearVO selectedYear) {

                    // A pick closes the dialog, updates the label that getYear reads, and reloads
                    // the paid list for that year.
                    dialog.getDialog().cancel();
                    mYearTV.setText(selectedYear.getYear());
                    fragPaid.refreshList(selectedYear);
                }
            });

            dialog.show(ft, "YearPickerDialog");

        }
    };


    private  View.OnClickListener onPayClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Paying needs a checked item, the due fragment on screen, and the due list not in the
            // middle of a refresh.
            if(shouldAllowToPay && fragDue.isVisible() && !FinanceInstalmentDueListFragment.mSwipeRefreshLayout.isRefreshing())
            {
                // The total to pay sums getTotalAmount, while the shown subtotal sums getAmount.
                long totalAmount = calculateTotalAmountToPay();

                fragDue.calculatePenalty(getProgressDialog(),selectedItems,(selectedItems != null) ?selectedItems.size(): 0, totalAmount,
                        FinanceModel.getInstance().getGeneralPendings(FinanceInstalmentDueListFragment.key));
            }

        }
    };

    private long calculateTotalAmountToPay(){

        long total = 0;

        for(InstalmentVO quote : selectedItems){
            total += Long.parseLong(quote.getTotalAmount());
        }

        return total;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reacts to flags set by the payment broadcast: failure returns to the due tab, success
        // shows the paid tab. The due list clears the flags after a failure; a success is handled
        // once here. Selecting the tab already shown fires only the empty onTabReselected.
        if(isFromPayment && !isPaymentSuccess)
        {
            if(mTabLayout != null) {
                // Index 0 is the due tab and index 1 is the paid tab, matching the order of
                // mTabNames.
                mTabLayout.getTabAt(0).select(); // Due Tab
            }
        }else if(isFromPayment && isPaymentSuccess){
            if(mTabLayout != null)
            {
                // Cleared before the switch, so a later resume does not select the paid tab again.
                isFromPayment = false;
                mTabLayout.getTabAt(1).select(); // Paid Tab
            }
        }
    }

    private void registerBroadcast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReciver, new IntentFilter("melralor.finance.payment.action"));
    }

    private BroadcastReceiver mBroadcastReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without "status" are ignored. "ok", compared ignoring case, is success
            // and forces every model list to refresh; any other status is a failure.
            if(intent.getAction().equalsIgnoreCase("melralor.finance.payment.action") &&  intent.hasExtra("status")){
                isFromPayment = true;
                String strStatus = intent.getStringExtra("status");

                if(strStatus.equalsIgnoreCase("ok"))
                {
                    isPaymentSuccess = true;
                    FinanceModel.getInstance().setForceRefreshForAll(true);
                }else
                {
                    isPaymentSuccess = false;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReciver);
        super.onDestroy();
    }


    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }
}
