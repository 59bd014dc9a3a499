/*
 * Shows the other-service payments chosen on the previous screen and adds up their amounts into
 * the subtotal and the total. The list, the penalties, the payment-process detail and the general
 * information all come from the serialized "com.melralor.unab.content" map in the arguments, so
 * processExtras must run before init. The Continue button shows an external-link warning dialog.
 * Confirming it builds the payment parameters and starts a FinanceTask. The URL that task returns
 * through urlListener is opened in a Chrome custom tab, or in the default browser when Chrome is
 * absent.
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
import android.widget.LinearLayout;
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
import com.melralor.unab.finance.adapter.FinanceOtherServicesDetailListAdapter;
import com.melralor.unab.finance.listener.FinanceExternalLinkClickListener;
import com.melralor.unab.finance.listener.FinanceLaunchUrlListener;
import com.melralor.unab.finance.model.GeneralPendingVO;
import com.melralor.unab.finance.model.OtherPaymentVO;
import com.melralor.unab.finance.model.PaymentProcessDetailVO;
import com.melralor.unab.finance.model.PenaltyVO;
import com.melralor.unab.finance.ui.activity.FinanceDetailActivity;
import com.melralor.unab.finance.ui.dialog.FinanceExternalLinkWarningDialog;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.FinanceUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceOtherServicesDueDetailFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private TextView mSubtotal;
    private TextView mTax;
    private TextView mTotal;

    private Button mContinueBtn;

    private RelativeLayout mTaxContainer;
    private RelativeLayout mDiscountContainer;
    private RelativeLayout mPenaltyDiscountContainer;

    private LinearLayout mHeaderDesc;

    private View mDividerView;

    private FinanceOtherServicesDetailListAdapter mAdapter;

    /*List of other service payments which were selected on finances.*/
    private ArrayList<OtherPaymentVO> selectedItems;


    private String key;

    private ActionBar mActionBar;

    /**
     * Set true in onCreateView and onResume, false in onPause.
     */
    public static boolean isVisible = false;

    /*Log tag.*/
    private final String TAG = getClass().getSimpleName();

    private PenaltyVO penaltyVO;
    private PaymentProcessDetailVO paymentProcessDetailVO;
    private GeneralPendingVO generalPendingVO;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finance_due_payment_detail, container, false);

        isVisible = true;

        setTitle();

        processExtras();

        init(view);

        return view;
    }

    private void processExtras() {
        Bundle b = getArguments();

        if (b != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) b.getSerializable("com.melralor.unab.content");

            // Unlike the mode-selection screen, the key is used as given, with no suffix.
            if (content.containsKey("key"))
                key = (String) content.get("key");

            if (content.containsKey("otherServicesItemsSelected")) {
                selectedItems = (ArrayList<OtherPaymentVO>) content.get("otherServicesItemsSelected");
            }

            if (content.containsKey("penalties")) {
                penaltyVO = (PenaltyVO) content.get("penalties");
            }

            if (content.containsKey("paymentProcessDetail")) {
                paymentProcessDetailVO = (PaymentProcessDetailVO) content.get("paymentProcessDetail");
            }

            if (content.containsKey("generalInformation")) {
                generalPendingVO = (GeneralPendingVO) content.get("generalInformation");

            }
        }
    }

    private void init(View view) {
        // The host must be a FinanceDetailActivity, or this cast throws ClassCastException.
        mActivity = (FinanceDetailActivity) getActivity();

        mListView = (ListView) view.findViewById(R.id.finance_installment_detail_list);

        mSubtotal = (TextView) view.findViewById(R.id.finance_installment_detail_subtotal);
        mTax = (TextView) view.findViewById(R.id.finance_installment_detail_tax);
        mTotal = (TextView) view.findViewById(R.id.finance_installment_detail_total);

        mContinueBtn = (Button) view.findViewById(R.id.finance_installment_detail_continue);

        mTaxContainer = (RelativeLayout) view.findViewById(R.id.finance_installment_detail_tax_container);
        mDiscountContainer = (RelativeLayout) view.findViewById(R.id.finance_installment_detail_discount_container);
        mPenaltyDiscountContainer = (RelativeLayout) view.findViewById(R.id.finance_installment_detail_penalty_discount_container);
        mHeaderDesc = (LinearLayout) view.findViewById(R.id.finance_installment_detail_header_desc);

        mDividerView = (View) view.findViewById(R.id.finance_installment_header_divider);

        // Without selected items no adapter is attached, and the list stays empty.
        if (selectedItems != null) {
            mAdapter = new FinanceOtherServicesDetailListAdapter(getContext(), selectedItems);
            mAdapter.setOnItemClickListener(this);
            mListView.setAdapter(mAdapter);
        }

        // This screen applies no tax or discount, so those rows are hidden and only the subtotal
        // and the total are shown.
        mTaxContainer.setVisibility(View.GONE);
        mDiscountContainer.setVisibility(View.GONE);
        mPenaltyDiscountContainer.setVisibility(View.GONE);
        mHeaderDesc.setVisibility(View.GONE);
        mDividerView.setVisibility(View.VISIBLE);

        updateViews();

        mContinueBtn.setOnClickListener(onContinueClicked);
    }

    private void setTitle() {
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.finance_payment_mode_title);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Each amount must be a plain integer string for Long.parseLong, or a NumberFormatException is
     * thrown. For example, "15000" and "2500" give 17500 for both the subtotal and the total,
     * since nothing is added or subtracted between them.
     */
    private void updateViews() {
        long subTotal = 0l;

        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                long installment = Long.parseLong(selectedItems.get(i).getAmount());

                subTotal += installment;
            }
        }

        setSubtotal(subTotal);
        setTotal(subTotal);
    }

    private void setSubtotal(long subTotal) {
        String subTotalText = FinanceUtils.convertSumIntoAmount(subTotal);

        mSubtotal.setText(subTotalText);
    }

    private void setTotal(long total) {
        String totalText = FinanceUtils.convertSumIntoAmount(total);

        mTotal.setText(totalText);
    }

    private void setTax(long tax) {
        String taxText = FinanceUtils.convertSumIntoAmount(tax);

        mTax.setText(taxText);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Do nothing.
    }

    /**
     * Receives the payment URL from the FinanceTask started in beginPaymentProcess.
     */
    private FinanceLaunchUrlListener urlListener = new FinanceLaunchUrlListener() {
        @Override
        public void urlReceived(String url) {
            Uri uri = Uri.parse(url);

            // check if Chrome is installed
            try {
                // getPackageInfo throws NameNotFoundException when Chrome is absent, which sends
                // control to the catch block below.
                PackageInfo info = getContext().getPackageManager()
                        .getPackageInfo("com.android.chrome", 0 );

                if (info != null) {
                    // create and initialize custom tabs intent
                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

                    intentBuilder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.second_color));
                    intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(getContext(), R.color.second_color));

                    // load the url
                    intentBuilder.build().launchUrl(getContext(), uri);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // if Chrome is not installed, open the url in the default browser
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                getContext().startActivity(intent);
            }

        }
    };

    private View.OnClickListener onContinueClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            final FragmentTransaction ft = getActivity()
                    .getSupportFragmentManager().beginTransaction();

            Fragment prev = getActivity()
                    .getSupportFragmentManager()
                    .findFragmentByTag("FinanceExternalLinkPopup");

            // Removing any earlier dialog with the same tag in the same transaction keeps more
            // than one warning dialog from stacking up.
            if (prev != null) {
                ft.remove(prev);
            }

            final FinanceExternalLinkWarningDialog dialog = new FinanceExternalLinkWarningDialog();

            dialog.setFinanceExternalLinkClickListener(new FinanceExternalLinkClickListener() {
                @Override
                public void onContinueClick() {
                    // The dialog is cancelled before the payment starts, so its own progress
                    // dialog can take the screen.
                    dialog.getDialog().cancel();

                    beginPaymentProcess();
                }
            });

            dialog.show(ft, "FinanceExternalLinkPopup");
        }
    };

    private void beginPaymentProcess() {
        // getFeesJson leaves out "feesArray" only when an item's JSON fails to parse. In that case
        // no request is sent at all, rather than one that pays for fewer items than the total.
        JSONObject fees = getFeesJson();

        // The fees must describe every selected item counted in the total.
        if (!fees.has("feesArray"))
            return;

        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("roleId", preferences.getString("profile", null));
        parameters.put("userNC", preferences.getString("userNC", null));
        parameters.put("userId", preferences.getString("userId", null));
        parameters.put("studentName", preferences.getString("username", null));
        parameters.put("fees", fees);
        parameters.put("condonations", getCondonations());
        // Both the fee type code and the language are sent as fixed strings.
        parameters.put("typeOfFees", "2");
        // Sums the same amounts as updateViews, so the amount sent matches the total on screen.
        parameters.put("totalAmount", String.valueOf(calculateTotal()));
        parameters.put("lang", "es");

        // Penalties and the token and sequence are sent only when the arguments supplied them.
        if (penaltyVO != null)
            parameters.put("penalties", penaltyVO.getPenaltiesStr());

        if (paymentProcessDetailVO != null) {
            parameters.put("bannerToken", paymentProcessDetailVO.getBannerToken());
            parameters.put("sequence", paymentProcessDetailVO.getSequence());
        }

        String loadingMessage = getString(R.string.loading);

        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(loadingMessage);
        progressDialog.setIndeterminate(true);
        // Not cancelable and indeterminate, so the user waits on the screen until the task handles
        // the dialog.
        progressDialog.setCancelable(false);

        FinanceTask task = new FinanceTask(getContext());
        task.setProgressDialog(progressDialog);
        task.setKey(key);
        task.setUrlListener(urlListener);
        task.executeTask(Action.FINANCE_PAYMENT_PROCESS, "financesStartPaymentProcess", parameters);
    }

    /**
     * Returns null when there is no general information or when its condonations string is not
     * valid JSON; either way the null is still put into the parameters.
     */
    private JSONObject getCondonations() {
        JSONObject jsonObject = null;

        try {
            if (generalPendingVO != null)
                jsonObject = new JSONObject(generalPendingVO.getCondonations());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Parses each item's stored JSON string into one element of "feesArray". A null list gives an
     * empty array. One bad item drops the whole array, not just that item.
     */
    private JSONObject getFeesJson() {
        JSONObject jsonObject = new JSONObject();
        JSONArray feesArray = new JSONArray();

        try{
            if (selectedItems != null) {
                for (OtherPaymentVO selectedItem : selectedItems){
                    feesArray.put(new JSONObject(selectedItem.getOtherServicesJson()));
                }
            }

            jsonObject.put("feesArray", feesArray);
        } catch (JSONException e) {
            Log.i(TAG, "Could not get the FeeArray.");
        }

        return jsonObject;
    }

    private long calculateTotal() {
        long subtotal = 0;

        if (selectedItems != null) {
            for (OtherPaymentVO selectedItem : selectedItems) {
                long installment = Long.parseLong(selectedItem.getAmount());

                subtotal += installment;
            }
        }

        return subtotal;
    }

    /**
     * Calculate the Subtotal as the sum of the selected items' amounts.
     * @return Subtotal in long format.
     */
    private long calculateSubtotal() {
        long subtotal = 0;

        if (selectedItems != null) {
            for (OtherPaymentVO selectedItem : selectedItems) {
                long installment = Long.parseLong(selectedItem.getAmount());

                subtotal += installment;
            }
        }

        return subtotal;
    }

    /**
     * Static, so it outlives the fragment instance. It is set in init and cleared in
     * onDestroyView.
     */
    public static FinanceDetailActivity mActivity;

    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared only if it still points at this fragment's own activity, so a newer instance
        // that has already stored its activity is not wiped.
        if (mActivity == getActivity())
            mActivity = null;
    }
}
