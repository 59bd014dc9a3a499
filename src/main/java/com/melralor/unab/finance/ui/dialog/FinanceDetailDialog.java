/*
 * Builds everything from the arguments each time onCreateDialog runs, so a recreated dialog shows
 * the same content without holding fields of its own. The title is the item's name. The message is
 * a series of label/value lines, added in a fixed order through addLine, which skips empty values.
 * The paid and pending branches differ only in the item class they read and in the due-date and
 * status lines, which only the pending branch adds.
 */
package com.melralor.unab.finance.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melralor.unab.R;
import com.melralor.unab.finance.model.InstalmentVO;
import com.melralor.unab.finance.model.PaymentDetailItemVO;

/**
 * The detail of one charge: a due instalment (argument "pendingFeeItemsSelected") or, with
 * "payment_mode_paid" true, an item of a paid payment ("paidItemVO"). Interest and its
 * condonation are shown for instalments ("payment_mode" other than "payment_mode_services").
 */
public class FinanceDetailDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // A missing "payment_mode" counts as an instalment as well, because null never equals the
        // services string.
        boolean isInstalment = !"payment_mode_services".equals(args.getString("payment_mode"));
        String title;
        StringBuilder message = new StringBuilder();

        // The flag defaults to false, so when it is absent the pending instalment is read.
        if (args.getBoolean("payment_mode_paid", false)) {
            // The caller must store a PaymentDetailItemVO under this key, or the cast fails.
            PaymentDetailItemVO item = (PaymentDetailItemVO) args.getSerializable("paidItemVO");
            title = item.getName();
            addLine(message, R.string.finance_detail_amount, item.getAmountDisplay());
            if (isInstalment) {
                addLine(message, R.string.finance_detail_penalty, item.getPenaltyDisplay());
                addLine(message, R.string.finance_detail_penalty_condonation, item.getPenaltyCondonationDisplay());
            }
            addLine(message, R.string.finance_detail_total, item.getTotalDisplay());
        } else {
            InstalmentVO item = (InstalmentVO) args.getSerializable("pendingFeeItemsSelected");
            title = item.getFeeName();
            addLine(message, R.string.finance_detail_due_date, item.getDueDateDisplay());
            addLine(message, R.string.finance_detail_status, item.getStatus());
            addLine(message, R.string.finance_detail_amount, item.getAmountDisplay());
            if (isInstalment) {
                addLine(message, R.string.finance_detail_penalty, item.getPenaltyDisplay());
                addLine(message, R.string.finance_detail_penalty_condonation, item.getPenaltyCondonationDisplay());
            }
            // The pending instalment's total comes from getTotalAmountDisplay, unlike the paid
            // item's getTotalDisplay.
            addLine(message, R.string.finance_detail_total, item.getTotalAmountDisplay());
        }

        // A null listener on OK makes the button simply close the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message.toString())
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * A label with its value, one a line; an empty value leaves the line out.
     */
    private void addLine(StringBuilder message, int label, String value) {
        // For example, amount "10" followed by an empty penalty produces a single line. The
        // newline goes only before lines after the first, so the message never starts with a blank
        // line.
        if (value != null && !value.isEmpty()) {
            if (message.length() > 0) {
                message.append('\n');
            }
            // Formats the label resource with the value as its format argument.
            message.append(getString(label, value));
        }
    }
}
