/*
 * Builds an alert dialog around a WebView that shows the policy HTML saved in prefs, and sends the
 * accept button, the cancel button and a cancel all to answer. Accepting starts the save call,
 * using the user's ids from prefs. Rejecting by button or by cancelling sends nothing to the
 * server. Either way the target fragment, when there is one, gets the result directly through its
 * onActivityResult.
 */
package com.melralor.unab.policy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.utils.Action;

import java.util.HashMap;

/**
 * Shows the privacy policy (pref policyHtml) to a student, with arguments key (who opened it) and
 * item (the settings row). Accepting sends ACCEPTED to the server; a target fragment gets request
 * 1 back with extras item and status, as RESULT_OK when accepted, else RESULT_CANCELED.
 */
public class PrivacyPolicyDialogFragment extends DialogFragment {

    public static final String ACCEPTED = "ACCEPTED";
    public static final String REJECTED = "REJECTED";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE);
        WebView policy = new WebView(requireContext());
        // When no policy was stored the empty default gives a blank page.
        policy.loadDataWithBaseURL(null, prefs.getString(Constants.POLICY_HTML, ""), "text/html", "UTF-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.privacy_policy_title)
                .setView(policy)
                .setPositiveButton(R.string.privacy_policy_accept, (dialog, which) -> answer(ACCEPTED));
        // Without this button, a dialog that cannot be cancelled leaves accept as the only way
        // out.
        if (isCancelable()) {
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> answer(REJECTED));
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a touch outside counts as a rejection. A button click dismisses rather than
        // cancels, so it does not reach here and is not answered twice.
        answer(REJECTED);
    }

    private void answer(String status) {
        // Missing arguments fall back to an empty Bundle, so key reads as null and item as 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (ACCEPTED.equals(status)) {
            SharedPreferences prefs = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE);
            HashMap<String, Object> params = new HashMap<>();
            // Empty strings are sent for ids that were never saved.
            params.put("userId", prefs.getString("userId", ""));
            params.put("userNC", prefs.getString("userNC", ""));
            params.put("userEmail", prefs.getString("email", ""));
            params.put("status", status);
            // The activity is used as context because it outlives this dialog, which closes once a
            // button is clicked.
            PolicyTask task = new PolicyTask(requireActivity());
            task.setKey(args.getString("key"));
            task.setStatus(status);
            task.setItem(args.getInt("item"));
            task.executeTask(Action.PRIVACY_POLICY_UPDATE, "policySaveStatusClient", params);
        }
        // The target is told at once, before the server replies, so RESULT_OK means the student
        // accepted, not that the save succeeded.
        if (getTargetFragment() != null) {
            Intent data = new Intent().putExtra("item", args.getInt("item")).putExtra("status", status);
            // For example, accepting from row 2 delivers the target's request code, RESULT_OK and
            // the extras item=2 and status=ACCEPTED.
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    ACCEPTED.equals(status) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
    }
}
