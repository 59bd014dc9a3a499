/*
 * Turns the YearVO list into an array of labels in the same order, so the row index the dialog
 * reports selects the matching YearVO. Cancel closes the dialog without calling the listener.
 */
package com.melralor.unab.finance.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melralor.unab.R;
import com.melralor.unab.finance.listener.FinanceYearSelectionListener;
import com.melralor.unab.finance.model.YearVO;

import java.util.ArrayList;

/**
 * Lists the years of the argument "years" (an ArrayList of YearVO); tapping one hands it to the
 * listener.
 */
public class FinanceYearPickerDialog extends DialogFragment {

    private FinanceYearSelectionListener listener;

    public void setOnDateSetListener(FinanceYearSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold an ArrayList of YearVO under "years". Its order sets the order
        // of the rows.
        final ArrayList<YearVO> years = (ArrayList<YearVO>) requireArguments().getSerializable("years");
        String[] labels = new String[years.size()];
        // labels[i] mirrors years[i], which keeps a tap index valid as a list index.
        for (int i = 0; i < years.size(); i++) {
            labels[i] = years.get(i).getYear();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.finance_year_picker_title)
                .setItems(labels, (dialog, which) -> {
                    if (listener != null) {
                        // "which" is the tapped row. For example, tapping the second row passes
                        // years.get(1).
                        listener.selectedYear(years.get(which));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
