/*
 * The listener is kept only in a field set from outside, not in the arguments. After the system
 * recreates the fragment, the field is null and Continue just closes the dialog.
 */
package com.melralor.unab.finance.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melralor.unab.R;
import com.melralor.unab.finance.listener.FinanceExternalLinkClickListener;

/**
 * Warns that the payment goes on in the payment service's web page; continuing calls the
 * listener.
 */
public class FinanceExternalLinkWarningDialog extends DialogFragment {

    /**
     * Stays null unless the setter is called before the user taps Continue.
     */
    private FinanceExternalLinkClickListener listener;

    public void setFinanceExternalLinkClickListener(FinanceExternalLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.finance_external_link_title)
                .setMessage(R.string.finance_external_link_message)
                .setPositiveButton(R.string.finance_external_link_continue, (dialog, which) -> {
                    // Without a listener, Continue only closes the dialog.
                    if (listener != null) {
                        listener.onContinueClick();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
