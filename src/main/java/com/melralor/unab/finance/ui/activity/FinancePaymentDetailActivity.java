/*
 * Shows the payment detail fragment, either from normal launch extras or after the payment flow
 * returns through a VIEW intent whose URI carries isCommingFromWeb, isError and token. A callback
 * with isError "YES" in any case broadcasts status NOK on the payment action and closes at once.
 * Any other value passes status OK and the token to the fragment. Back on a callback screen
 * broadcasts NOK or OK the same way before finishing, and the other-services list reads that
 * status.
 */
package com.melralor.unab.finance.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.finance.ui.fragment.FinancePaymentDetailFragment;

public class FinancePaymentDetailActivity extends FragmentActivityMelralor {

    private final String TAG = FinancePaymentDetailActivity.class.getSimpleName();

    /**
     * Defaults to "YES" but is only consulted when isPaymentCallback is true, by which point
     * parseCallbackUri has overwritten it with the URI value.
     */
    private String error = "YES";

    private String token = "";
    private String fromWeb = "";

    private boolean isPaymentCallback = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        parseCallbackUri();
        init();
    }

    private void parseCallbackUri() {
        // Only a VIEW intent that carries data counts as a callback; every query parameter is
        // logged before the three known ones are read.
        if (getIntent() != null && getIntent().getData() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {

            Uri uri = getIntent().getData();
            for (String key : uri.getQueryParameterNames()) {

                if (uri.getQueryParameter(key) != null) {
                    // the payment token is kept out of the log
                    String value = "token".equals(key) ? "***" : uri.getQueryParameter(key);
                    Log.i(FinancePaymentDetailActivity.class.getSimpleName(), "URI Name: " + key + " URI Value: " + value);
                } else {
                    Log.i(FinancePaymentDetailActivity.class.getSimpleName(),"URI Name: " + key + " URI Value: null");
                }
            }

            fromWeb = uri.getQueryParameter("isCommingFromWeb");
            error = uri.getQueryParameter("isError");
            token = uri.getQueryParameter("token");
            isPaymentCallback = true;
        }
    }

    private void init() {

        Bundle arguments = null;

        if (isPaymentCallback) {
            if (error.equalsIgnoreCase("YES")) {

                Intent i = new Intent("melralor.finance.payment.action");
                i.putExtra("status", "NOK");

                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(i);

                finish();
                return;

            } else {

                // The fragment receives a new bundle rather than the launch extras, marked as a
                // payment request and carrying the returned token.
                arguments = new Bundle();
                arguments.putString("status", "OK");
                arguments.putString("paidTransactionToken", token);

                arguments.putBoolean("isPaymentRequest", true);
            }

        } else {
            // Without a callback, the launch extras go to the fragment unchanged.
            arguments = getIntent().getExtras();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FinancePaymentDetailFragment frag = new FinancePaymentDetailFragment();
        frag.setArguments(arguments);

        ft.replace(R.id.main_container, frag);
        ft.commit();
    }

    @Override
    public void onBackPressed() {

        // On a callback screen, Back finishes the activity even when fragments are on the back
        // stack; otherwise it pops one fragment before leaving.
        if (isPaymentCallback) {

            Intent i = new Intent("melralor.finance.payment.action");
            if (error.equalsIgnoreCase("YES")) {
                i.putExtra("status", "NOK");
            } else {
                i.putExtra("status", "OK");
            }

            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(i);

            finish();
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void addToRemove() {
    }

    @Override
    public void removeModel() {
    }

}
