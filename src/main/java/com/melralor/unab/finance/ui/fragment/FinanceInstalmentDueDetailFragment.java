/*
 * Shows the instalments a user picked for payment, with subtotal, penalties, discounts and total,
 * and starts the payment process. Arguments are read from a serialized extras map before the views
 * are built, so init and updateViews see the selected instalments and penalty data, and each total
 * is recomputed from those fields whenever it is asked for. Tapping a row opens a detail dialog
 * for that instalment. Continue shows an external-link warning, and confirming it builds a request
 * from stored profile preferences and the fee JSON and runs a FinanceTask. A URL given to
 * urlListener opens in a Chrome Custom Tab when Chrome is installed, and otherwise through a plain
 * view intent.
 */
package com.melralor.unab.finance.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.finance.FinanceTask;
import com.melralor.unab.finance.adapter.FinanceInstalmentDetailListAdapter;
import com.melralor.unab.finance.listener.FinanceExternalLinkClickListener;
import com.melralor.unab.finance.listener.FinanceLaunchUrlListener;
import com.melralor.unab.finance.model.GeneralPendingVO;
import com.melralor.unab.finance.model.InstalmentVO;
import com.melralor.unab.finance.model.PaymentProcessDetailVO;
import com.melralor.unab.finance.model.PenaltyVO;
import com.melralor.unab.finance.ui.activity.FinanceDetailActivity;
import com.melralor.unab.finance.ui.dialog.FinanceDetailDialog;
import com.melralor.unab.finance.ui.dialog.FinanceExternalLinkWarningDialog;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.FinanceUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceInstalmentDueDetailFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

    private final String TAG = FinanceInstalmentDueDetailFragment.class.getSimpleName();
    /**
     * Request key handed to FinanceTask, holding the passed "key" extra with "_Instalment_Detail"
     * appended (for example "abc" becomes "abc_Instalment_Detail"). It stays null when no key was
     * passed.
     */
    private String key;
    private ActionBar mActionBar;
    private ListView mListView;
    private FinanceInstalmentDetailListAdapter mAdapter;
    private ArrayList<InstalmentVO> selectedItems;
    private PenaltyVO penaltyVO;
    /**
     * Public static flag, set true in onCreateView and onResume and false in onPause, so it
     * reflects whether the most recent instance is in the resumed state.
     */
    public static boolean isVisible;
    private PaymentProcessDetailVO paymentProcessDetailVO;
    private GeneralPendingVO generalPendingVO;
    /**
     * Public static reference to the host activity, set in init and cleared in onDestroyView only
     * when it still points at this fragment's own activity.
     */
    public static FinanceDetailActivity mActivity;

    private TextView mSubtotal;
    private TextView mTotal;
    private Button mContinueBtn;
    private TextView mTax;
    private RelativeLayout mTaxContainer;
    private TextView mDiscount;
    private RelativeLayout mDiscountContainer;
    private TextView mPenaltyDiscount;
    private RelativeLayout mPenaltyDiscountContainer;

    /**
     * A dialog left over under the same tag is removed in the same transaction that shows the new
     * one, so only one warning is on screen at a time. The payment starts only from the warning's
     * continue callback, after the dialog is cancelled.
     */
    private View.OnClickListener onContinueClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("FinanceExternalLinkPopup");
            if (prev != null) {
                ft.remove(prev);
            }
            final FinanceExternalLinkWarningDialog dialog = new FinanceExternalLinkWarningDialog();
            dialog.setFinanceExternalLinkClickListener(new FinanceExternalLinkClickListener() {
                @Override
                public void onContinueClick() {
                    dialog.getDialog().cancel();
                    beginPaymentProcess();
                }
            });
            dialog.show(ft, "FinanceExternalLinkPopup");


        }
    };

    /**
     * Chrome's presence is checked through the package manager. If it is installed, the URL opens
     * in a Custom Tab whose toolbars use the app's second_color. NameNotFoundException means
     * Chrome is absent, so the URL goes to whatever app handles ACTION_VIEW.
     */
    private FinanceLaunchUrlListener urlListener = new FinanceLaunchUrlListener() {
        @Override
        public void urlReceived(String urlString) {
            Uri url = Uri.parse(urlString);
            PackageManager manager = getContext().getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo("com.android.chrome", 0);
                if (info!= null) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.second_color));
                    builder.setSecondaryToolbarColor(ContextCompat.getColor(getContext(), R.color.second_color));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(getContext(), url);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(url);
                getContext().startActivity(intent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.finance_due_payment_detail, container, false);
        isVisible = true;

        // The title is set and the extras are read before init, because init and updateViews
        // depend on selectedItems and penaltyVO being filled.
        setTitle();
        processExtras();
        init(rootView);

        return rootView;
    }

    /**
     * Reads the extras map passed under "com.melralor.unab.content". Each field stays unset when its
     * entry is absent.
     */
    private void processExtras() {

        Bundle bundle = getArguments();

        if (bundle != null) {
            HashMap<String, Object> extras = (HashMap<String, Object>) bundle.getSerializable("com.melralor.unab.content");

            if (extras.containsKey("key")) {
                key = (String) extras.get("key");
                key = key + "_Instalment_Detail";
            }

            if (extras.containsKey("pendingFeeItemsSelected")) {
                selectedItems = (ArrayList<InstalmentVO>) extras.get("pendingFeeItemsSelected");
            }

            if (extras.containsKey("penalties")) {
                penaltyVO = (PenaltyVO) extras.get("penalties");
            }

            if (extras.containsKey("generalInformation")) {
                generalPendingVO = (GeneralPendingVO) extras.get("generalInformation");
            }

            if (extras.containsKey("paymentProcessDetail")) {
                paymentProcessDetailVO = (PaymentProcessDetailVO) extras.get("paymentProcessDetail");
            }

        }
    }

    /**
     * Binds the summary views and fills the list only when instalments were passed. It then
     * computes every amount label and wires Continue, so it must run after processExtras.
     */
    private void init(View rootView) {
        mActivity = (FinanceDetailActivity) getActivity();

        mListView =  (ListView) rootView.findViewById(R.id.finance_installment_detail_list);
        mSubtotal =  (TextView) rootView.findViewById(R.id.finance_installment_detail_subtotal);
        mTax =  (TextView) rootView.findViewById(R.id.finance_installment_detail_tax);
        mDiscount =  (TextView) rootView.findViewById(R.id.finance_installment_detail_discount);
        mPenaltyDiscount =  (TextView) rootView.findViewById(R.id.finance_installment_detail_penalty_discount);
        mTotal =  (TextView) rootView.findViewById(R.id.finance_installment_detail_total);
        mContinueBtn =  (Button) rootView.findViewById(R.id.finance_installment_detail_continue);
        mTaxContainer =  (RelativeLayout) rootView.findViewById(R.id.finance_installment_detail_tax_container);
        mDiscountContainer =  (RelativeLayout) rootView.findViewById(R.id.finance_installment_detail_discount_container);
        mPenaltyDiscountContainer =  (RelativeLayout) rootView.findViewById(R.id.finance_installment_detail_penalty_discount_container);

        if (selectedItems != null) {
            mAdapter = new FinanceInstalmentDetailListAdapter(getContext(), selectedItems);
            mAdapter.setOnItemClickListener(this);
            mListView.setAdapter(mAdapter);
            
        }
        
        updateViews();

        mContinueBtn.setOnClickListener(onContinueClicked);
    }

    private void setTitle() {
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.finance_payment_mode_title);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Each setter works on its own. The subtotal and total are always written, while the tax,
     * discount and penalty-discount rows are hidden when penaltyVO is missing or its value is not
     * positive.
     */
    private void updateViews() {

        setSubtotal(calculateSubtotal());
        setTotal(calculateTotal());
        setTax(calculateTax());
        setDiscount(calculateDiscount());
        setPenaltyDiscount();
    }

    private void setSubtotal(long sum) {
        mSubtotal.setText(FinanceUtils.convertSumIntoAmount(sum));
    }

    private void setTotal(long sum) {
        mTotal.setText(FinanceUtils.convertSumIntoAmount(sum));
    }

    /**
     * Shows penaltyVO's preformatted penalties text rather than formatting a number. getPenalties
     * must be a decimal integer string, or parseLong throws NumberFormatException.
     */
    private void setTax(long sum) {
        if(penaltyVO != null && Long.parseLong(penaltyVO.getPenalties()) > 0) {
            mTax.setText(penaltyVO.getPenaltiesDisplay());
        } else {
            mTaxContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the condonation display text when the numeric condonation is above zero; otherwise the
     * whole row is hidden.
     */
    private void setDiscount(long sum) {
        if(penaltyVO != null && penaltyVO.getCondonation() > 0) {
            mDiscount.setText(penaltyVO.getCondonationDisplay());
        } else {
            mDiscountContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The penalty-condonation string must parse as a long. A value of zero or less, or no
     * penaltyVO at all, hides the row.
     */
    private void setPenaltyDiscount() {
        if(penaltyVO != null && Long.parseLong(penaltyVO.getPenaltiesCondonation()) > 0) {
            mPenaltyDiscount.setText(penaltyVO.getPenaltiesCondonationDisplay());
        } else {
            mPenaltyDiscountContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("FinanceDetailPopup");
        if (prev != null) {
            ft.remove(prev);
        }
        FinanceDetailDialog dialog = new FinanceDetailDialog();

        Bundle bundle = new Bundle();
        bundle.putString("payment_mode", "payment_mode_installment");
        bundle.putSerializable("pendingFeeItemsSelected", selectedItems.get(position));
        dialog.setArguments(bundle);

        dialog.show(ft, "FinanceDetailPopup");
    }

    private void beginPaymentProcess() {
        JSONObject fees = getFeesJson();

        // The fees must describe every selected instalment counted in the total.
        if (!fees.has("feesArray")) {
            return;
        }

        // Profile values come from the private preferences file named after the package, and any
        // missing entry is sent as null.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();

        params.put("roleId", prefs.getString("profile", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("userId", prefs.getString("userId", null));
        params.put("studentName", prefs.getString("username", null));
        params.put("fees", fees);
        params.put("condonations", getCondonations());
        params.put("typeOfFees", "1");
        // The total is sent as a decimal string from calculateTotal, the same value the total
        // label shows.
        params.put("totalAmount", String.valueOf(calculateTotal()));

        // Penalties, banner token and sequence are added only when their objects were passed in
        // the extras. Otherwise these keys are left out of params.
        if (penaltyVO != null) {
            params.put("penalties", getPenaltiesJsonObject(penaltyVO.getPenaltiesStr()));
        }

        if (paymentProcessDetailVO != null) {
            params.put("bannerToken", paymentProcessDetailVO.getBannerToken());
            params.put("sequence", paymentProcessDetailVO.getSequence());
        }

        params.put("lang", "es");

        String message = getString(R.string.loading);
        // The dialog cannot be cancelled and has no fixed progress; it is handed to FinanceTask
        // rather than shown here.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        FinanceTask financeTask = new FinanceTask(getContext());
        financeTask.setProgressDialog(progressDialog);
        financeTask.setKey(key);
        // The task gets urlListener, whose urlReceived opens the URL in a browser as described
        // above.
        financeTask.setUrlListener(urlListener);
        financeTask.executeTask(Action.FINANCE_PAYMENT_PROCESS, "financesStartPaymentProcess", params);

    }

    /**
     * Returns null when no general information was passed or when its condonations string is not a
     * valid JSON object.
     */
    private JSONObject getCondonations() {
        JSONObject jsonObject = null;
        try {

            if (generalPendingVO != null) {
                jsonObject = new JSONObject(generalPendingVO.getCondonations());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Parses each instalment's pending-fee string into a JSON object inside "feesArray". If any
     * one fails to parse, the exception skips the put, so the result is an empty object.
     */
    private JSONObject getFeesJson() {
        JSONObject jsonData = new JSONObject();
        JSONArray feesArray = new JSONArray();
        String feeJson;

        try {

            if (selectedItems != null) {
                for (InstalmentVO installmentVO: selectedItems) {
                    feeJson = installmentVO.getPendingFeeJson();
                    feesArray.put(new JSONObject(feeJson));
                }
            }

            jsonData.put("feesArray", feesArray);
        } catch (JSONException e) {
            Log.i(TAG, "Could not get the FeeArray.");
        }

        return jsonData;
    }

    /**
     * Parses the penalties string into a JSON object, returning null when parsing fails.
     */
    JSONObject getPenaltiesJsonObject(String penaltiesStr) {
        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject(penaltiesStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }

    /**
     * Total is the instalment amounts plus penalties, minus condonation, minus penalty
     * condonation. For example, instalments 10000 and 5000, penalties "300", condonation 100 and
     * penalty condonation "50" give 15000 + 300 - 100 - 50 = 15150. Every amount string must parse
     * as a long.
     */
    private long calculateTotal() {
        long totalSum = 0;

        if (selectedItems != null) {
            for (InstalmentVO instalmentVO: selectedItems) {
                totalSum += Long.parseLong(instalmentVO.getTotalAmount());
            }
        }

        if (penaltyVO != null) {
            totalSum += Long.parseLong(penaltyVO.getPenalties());
        }

        if (penaltyVO != null) {
            totalSum -= penaltyVO.getCondonation();
        }

        if (penaltyVO != null) {
            totalSum -= Long.parseLong(penaltyVO.getPenaltiesCondonation());
        }

        return totalSum;
    }

    /**
     * Sums only the instalment amounts, so in the example above the subtotal is 15000. With no
     * instalments it is 0.
     */
    private long calculateSubtotal() {
        long totalSum = 0;

        if (selectedItems != null) {
            for (InstalmentVO instalmentVO: selectedItems) {
                totalSum += Long.parseLong(instalmentVO.getTotalAmount());
            }
        }

        return totalSum;
    }

    /**
     * Returns the parsed penalties amount, or 0 when no penaltyVO was passed.
     */
    private long calculateTax() {
        long totalSum = 0;

        if (penaltyVO != null) {
            totalSum += Long.parseLong(penaltyVO.getPenalties());
        }

        return totalSum;
    }

    /**
     * Returns the numeric condonation, or 0 without a penaltyVO. It leaves out the penalty
     * condonation, which only calculateTotal subtracts.
     */
    private long calculateDiscount() {
        long totalSum = 0;

        if (penaltyVO != null) {
            totalSum += penaltyVO.getCondonation();
        }

        return totalSum;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        isVisible = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The static field is cleared only if it still holds this fragment's activity, so a
        // reference set by a newer instance stays in place.
        if (mActivity == getActivity()) {
            mActivity = null;
        }
        super.onDestroyView();
    }
}
