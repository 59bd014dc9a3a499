/*
 * Shows one past payment: its transaction id, date, subtotal, fees, discounts, total and a list of
 * paid items, and can fetch its receipt as a PDF. onCreateView reads the arguments into the static
 * key, token and mode fields, builds the views from whatever detail FinanceModel already holds
 * under key, then starts a FinanceTask for the payment detail. The static setData, setList and
 * setReceipt update the screen from outside the instance. They write into the static view fields
 * set by init, so they need init to have run, and those fields hold only the most recently created
 * screen.
 */
package com.melralor.unab.finance.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.finance.FinanceTask;
import com.melralor.unab.finance.adapter.FinancePaymentDetailListAdapter;
import com.melralor.unab.finance.model.FinanceModel;
import com.melralor.unab.finance.model.PaymentDetailItemVO;
import com.melralor.unab.finance.model.PaymentDetailVO;
import com.melralor.unab.finance.ui.activity.FinancePaymentDetailActivity;
import com.melralor.unab.finance.ui.dialog.FinanceDetailDialog;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.FinanceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FinancePaymentDetailFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {
    private static FinancePaymentDetailListAdapter mAdapter;
    /**
     * Static, so a mode set by one screen's arguments stays in force for later screens until
     * arguments with payment_mode change it; true shows the fee row and fills the fee text.
     */
    private static boolean isInstalmentMode = true;
    /**
     * Public flag: true from view creation and between onResume and onPause, false after onPause.
     */
    public static boolean isVisible = false;

    private static TextView mTransactionIdTV;
    private static TextView mDateTV;
    private static TextView mSubtotalTV;
    private static TextView mTaxTV;
    private static TextView mTotalTV;
    private static RelativeLayout mTaxContainer;
    private static RelativeLayout mDiscountContainer;
    private static RelativeLayout mPenaltyDiscountContainer;
    private static TextView mDiscount;
    private static TextView mPenaltyDiscount;
    private Button mFinalBtn;
    private Button mReceiptBtn;
    private static TextView mEmptyText;
    private static List<PaymentDetailItemVO> mList;
    public static ActionBar mActionBar;

    /**
     * token and key are static: when the arguments lack an entry, the value left by an earlier
     * screen is reused.
     */
    public static String token;
    public static String key;

    private ListView mListView;
    /**
     * Set only when the arguments mark this screen as the return from a payment; it decides
     * whether the final button broadcasts a status.
     */
    private boolean isPaymentCallback = false;
    /**
     * Status sent in that broadcast; stays "NOK" unless the arguments supply one.
     */
    private String status = "NOK";
    private static PaymentDetailVO paymentDetailVO;

    private static FinancePaymentDetailActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.finance_paid_payment_detail, container, false);
        // Marked visible here as well as in onResume, before the task below starts.
        isVisible = true;
        setTitle();
        // Order matters: processExtras sets key, token and mode, which init and executeTask both
        // read.
        processExtras();
        init(layout);

        // false: the task is not told to force a refresh.
        executeTask(false);

        return layout;
    }

    private void processExtras() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Two argument shapes are handled: a payment-return bundle with plain entries, or a
            // serialized map under the content key.
            if (bundle.containsKey("isPaymentRequest") && bundle.getBoolean("isPaymentRequest")) {
                isPaymentCallback = true;
                if (bundle.containsKey("status")) {
                    this.status = bundle.getString("status");
                }
                if (bundle.containsKey("paidTransactionToken")) {
                    token = (String) bundle.get("paidTransactionToken");
                }

                // For example, token "abc" gives key "abc_PaymentDetail"; the mode flag is left
                // unchanged on this path.
                key = token + "_PaymentDetail";
            } else {
                HashMap<String, Object> map = (HashMap<String, Object>) bundle.getSerializable("com.melralor.unab.content");
                if (map.containsKey("key")) {
                    key = (String) map.get("key") + "_PaymentDetail";
                }

                if (map.containsKey("paidTransactionToken")) {
                    token = (String) map.get("paidTransactionToken");
                    // Here the token goes after the suffix: key "k1" and token "abc" give
                    // "k1_PaymentDetailabc".
                    key += token;
                }

                if (map.containsKey("payment_mode")) {
                    // Only "payment_mode_services" turns instalment mode off; any other value
                    // turns it on, and no entry leaves it as it was.
                    if (((String)map.get("payment_mode")).equals("payment_mode_services")) {
                        isInstalmentMode = false;
                    } else {
                        isInstalmentMode = true;
                    }
                }
            }
        }
    }

    private void init(View layout) {
        // Kept statically so the static setReceipt can reach the fragment manager.
        mActivity = (FinancePaymentDetailActivity) getActivity();
        mTransactionIdTV = (TextView) layout.findViewById(R.id.finance_paid_payment_id_proof);
        mDateTV = (TextView) layout.findViewById(R.id.finance_paid_payment_date);
        mSubtotalTV = (TextView) layout.findViewById(R.id.finance_paid_payment_subtotal);
        mTaxTV = (TextView) layout.findViewById(R.id.finance_paid_payment_tax);
        mTotalTV = (TextView) layout.findViewById(R.id.finance_paid_payment_total);
        mFinalBtn = (Button) layout.findViewById(R.id.finance_paid_payment_final);
        mListView = (ListView) layout.findViewById(R.id.finance_paid_payment_list_view);
        mEmptyText = (TextView) layout.findViewById(R.id.finance_empty_list_textview);
        mTaxContainer = layout.findViewById(R.id.finance_paid_payment_tax_container);
        mReceiptBtn = (Button) layout.findViewById(R.id.finance_paid_payment_recipt);
        mDiscount = (TextView) layout.findViewById(R.id.finance_installment_detail_discount);
        mPenaltyDiscount = (TextView) layout.findViewById(R.id.finance_installment_detail_penalty_discount);
        mDiscountContainer = (RelativeLayout) layout.findViewById(R.id.finance_installment_detail_discount_container);
        mPenaltyDiscountContainer = (RelativeLayout) layout.findViewById(R.id.finance_installment_detail_penalty_discount_container);

        // Seeds the list from the detail already cached under key, or uses an empty list if there
        // is no detail or it has no items.
        mList = (FinanceModel.getInstance().getPaymentDetail(key) != null
                && FinanceModel.getInstance().getPaymentDetail(key).getItems() != null)
                ? FinanceModel.getInstance().getPaymentDetail(key).getItems() : new ArrayList<PaymentDetailItemVO>();

        if (mList == null || mList.isEmpty()) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.GONE);
        }

        // The adapter wraps mList itself, which is why setList refills that same list in place and
        // then notifies the adapter.
        mAdapter = new FinancePaymentDetailListAdapter(getContext(), mList);

        mListView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);
        // Shows the cached detail right away; setData ignores null, leaving the text views as laid
        // out.
        setData(FinanceModel.getInstance().getPaymentDetail(key));

        // Matches setData, which fills the fee text only in instalment mode.
        if (isInstalmentMode) {
            mTaxContainer.setVisibility(View.VISIBLE);
        } else {
            mTaxContainer.setVisibility(View.GONE);
        }

        mFinalBtn.setOnClickListener(finalButtonClicked);
        mReceiptBtn.setOnClickListener(receiptBtnClicked);
    }

    private void executeTask(boolean forceRefresh) {
        // User values come from the preferences file named after the package; missing entries are
        // sent as null.
        SharedPreferences prefs = mActivity.getSharedPreferences(mActivity.getPackageName(), Activity.MODE_PRIVATE);
        FinanceTask financeTask = new FinanceTask(mActivity);

        // The task key is the same key under which init looked up the cached detail.
        financeTask.setKey(key);
        financeTask.setForceRefresh(forceRefresh);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("roleId", prefs.getString("profile", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("userId", prefs.getString("userId", null));
        params.put("lang", "es");
        params.put("token", token);


        String loadingMessage = this.getString(R.string.loading);
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(loadingMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        financeTask.setProgressDialog(progressDialog);
        financeTask.executeTask(Action.FINANCE_GET_PAYMENT_DETAIL, "financesGetHistoricalPaymentDetail", params);
    }

    private View.OnClickListener finalButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The payment-return path reports its status through a local broadcast on
            // "melralor.finance.payment.action" before closing. Otherwise the screen just closes.
            if (isPaymentCallback) {
                Intent intent = new Intent("melralor.finance.payment.action");
                intent.putExtra("status", status);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                getActivity().finish();
            } else {
                getActivity().finish();
            }
        }
    };

    private View.OnClickListener receiptBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing happens until setData has stored a detail, since the receipt request needs
            // its transaction string.
            if (paymentDetailVO != null) {
                SharedPreferences prefs = mActivity.getSharedPreferences(mActivity.getPackageName(), Activity.MODE_PRIVATE);
                FinanceTask financeTask = new FinanceTask(mActivity);

                // For example, key "abc_PaymentDetail" gives the task key
                // "abc_PaymentDetail_pdfPreview".
                String urlKey = key + "_pdfPreview";

                financeTask.setKey(urlKey);
                financeTask.setForceRefresh(false);

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("roleId", prefs.getString("profile", null));
                params.put("userNC", prefs.getString("userNC", null));
                params.put("userId", prefs.getString("userId", null));
                params.put("lang", "es");
                params.put("transaction", paymentDetailVO.getTransactionStr());


                String loadingMessage = getString(R.string.loading);
                ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(loadingMessage);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);

                financeTask.setProgressDialog(progressDialog);
                financeTask.executeTask(Action.FINANCE_GET_RECEIPT, "financesGetVoucher", params);
            }
        }
    };

    private void setTitle() {
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.finance_payment_mode_title);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // An open detail popup is removed in the same transaction that shows the new one, so at
        // most one is shown under this tag.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("FinanceDetailPopup");
        if (prev != null) {
            ft.remove(prev);
        }

        DialogFragment financeDialogFragment = new FinanceDetailDialog();
        Bundle bundle = new Bundle();
        // The popup gets the mode as a string, the paid flag and the tapped item; position indexes
        // mList, the list the adapter shows.
        if (isInstalmentMode) {
            bundle.putString("payment_mode", "payment_mode_installment");
        } else {
            bundle.putString("payment_mode", "payment_mode_services");
        }

        bundle.putBoolean("payment_mode_paid", true);
        bundle.putSerializable("paidItemVO", mList.get(position));
        financeDialogFragment.setArguments(bundle);
        financeDialogFragment.show(ft, "FinanceDetailPopup");
    }

    public static void setData(PaymentDetailVO paymentDetailVO) {
        if (paymentDetailVO != null) {
            // Stored statically so the receipt button can later send its transaction string.
            FinancePaymentDetailFragment.paymentDetailVO = paymentDetailVO;
            mTransactionIdTV.setText(paymentDetailVO.getTransactionId());
            mDateTV.setText(paymentDetailVO.getCreationDateDisplay());
            // The subtotal is worked out from the parts rather than read from the detail; see
            // calculateSubtotal.
            mSubtotalTV.setText(FinanceUtils.convertSumIntoAmount(calculateSubtotal(paymentDetailVO)));
            if (isInstalmentMode) {
                mTaxTV.setText(paymentDetailVO.getFeesPenaltiesDisplay());
            }
            mTotalTV.setText(paymentDetailVO.getAmountDisplay());

            // A null condonation value counts as zero. Otherwise it must be a whole-number string,
            // since Long.parseLong rejects decimals and blanks.
            if (paymentDetailVO.getFeesPenaltiesCondonation() != null
                    && Long.parseLong(paymentDetailVO.getFeesPenaltiesCondonation()) > 0) {
                mDiscountContainer.setVisibility(View.VISIBLE);
                mDiscount.setText(FinanceUtils.convertSumIntoAmount(Long.parseLong(paymentDetailVO.getFeesPenaltiesCondonation())));
            } else {
                mDiscountContainer.setVisibility(View.GONE);
            }

            // Same rule as above, for the penalty condonation.
            if (paymentDetailVO.getPenaltiesCondonation() != null
                    && Long.parseLong(paymentDetailVO.getPenaltiesCondonation()) > 0) {
                mPenaltyDiscountContainer.setVisibility(View.VISIBLE);
                mPenaltyDiscount.setText(FinanceUtils.convertSumIntoAmount(Long.parseLong(paymentDetailVO.getPenaltiesCondonation())));
            } else {
                mPenaltyDiscountContainer.setVisibility(View.GONE);
            }
        }
    }

    // Subtotal = integer part of the amount plus both condonations, minus penalties
    private static long calculateSubtotal(PaymentDetailVO paymentDetailVO) {
        long value = 0;
        // Each part counts only when the detail and that value are non-null, and each must parse
        // as a whole number.
        value -= paymentDetailVO != null && paymentDetailVO.getPenalties() != null ? Long.parseLong(paymentDetailVO.getPenalties()) : 0;
        value += paymentDetailVO != null && paymentDetailVO.getFeesPenaltiesCondonation() != null ? Long.parseLong(paymentDetailVO.getFeesPenaltiesCondonation()) : 0;
        value += paymentDetailVO != null && paymentDetailVO.getPenaltiesCondonation() != null ? Long.parseLong(paymentDetailVO.getPenaltiesCondonation()) : 0;
        // The amount keeps only the text before its first dot, so decimals are dropped, not
        // rounded. With amount "1500.75", penalties "200" and condonations "100" and "50", the
        // result is -200 + 100 + 50 + 1500 = 1450.
        value += paymentDetailVO != null && paymentDetailVO.getAmount() != null ?
                Long.parseLong(paymentDetailVO.getAmount()
                        .substring(0, paymentDetailVO.getAmount()
                                .indexOf(".") != -1 ? paymentDetailVO.getAmount()
                                .indexOf(".") : paymentDetailVO.getAmount().length())) : 0;
        return value;
    }

    public static void setReceipt(String pdf) {
        FinancePaymentReceiptPreview financePaymentReceiptPreview = new FinancePaymentReceiptPreview();
        // Uses the mActivity set in init; if init has not run, this call meets a null activity.
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        try {
            // Invalid Base64 throws IllegalArgumentException; then only a log line is written and
            // no preview is shown.
            byte[] pdfBytes = Base64.decode(pdf, Base64.DEFAULT);
            bundle.putByteArray("pdf", pdfBytes);
        } catch (IllegalArgumentException e) {
            Log.e(FinancePaymentDetailFragment.class.getSimpleName(), "Could not decode the pdf");
            return;
        }
        financePaymentReceiptPreview.setArguments(bundle);
        // add, not replace, puts the preview over the detail view, and the back-stack entry lets
        // Back remove it and return to the detail.
        ft.add(R.id.main_container, financePaymentReceiptPreview);
        ft.addToBackStack("PaymentDetail");
        ft.commit();
    }

    public static void setList(List<PaymentDetailItemVO> list) {
        // A null or empty list only shows the empty text and leaves the current items in place.
        if (list != null && !list.isEmpty()) {
            mEmptyText.setVisibility(View.GONE);
            // Refills the list the adapter holds instead of replacing it, so the adapter sees the
            // new items.
            mList.clear();
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
        } else {
            mEmptyText.setVisibility(View.VISIBLE);
        }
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
}
