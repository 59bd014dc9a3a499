/*
 * Shows each OtherPaymentVO as a row with fee name, amount and due date next to a checkbox, and
 * reports each toggle to a FinanceCheckBoxSelectionListener as a position and a new state. Rows
 * are recycled: a ViewHolder is built once per inflated view and kept in its tag. Taps on the
 * checkbox, its container, the data area or the arrow container all end in the same callback. The
 * adapter reads the item's checked flag when binding but never writes it, so the listener has to
 * update the item or a re-bound row shows the old state again.
 */
package com.melralor.unab.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;

import com.melralor.unab.R;
import com.melralor.unab.finance.listener.FinanceCheckBoxSelectionListener;
import com.melralor.unab.finance.model.OtherPaymentVO;

import java.util.List;

/**
 * Adapter for the payment lists. It contains a checkbox to select items.
 */
public class FinanceOtherServicesDueListAdapter extends ArrayAdapter<OtherPaymentVO> {

    /**
     * When this is null, taps on the containers change nothing and no callback fires, though the
     * checkbox still toggles its own look.
     */
    private FinanceCheckBoxSelectionListener mCheckboxSelectionListener;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public FinanceOtherServicesDueListAdapter(Context context, List<OtherPaymentVO> values) {
        super(context, R.layout.finance_cell_due_payment, values);
    }

    public void setCheckboxSelectionListener(FinanceCheckBoxSelectionListener listener) {
        mCheckboxSelectionListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // Only a fresh row gets a new holder; reused rows skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.finance_cell_due_payment, parent, false);

            viewHolder = new ViewHolder(convertView, position);

            // Store the holder with the view.
            convertView.setTag(viewHolder);
        } else {
            // The tag always holds the ViewHolder set when the view was first inflated.
            viewHolder = (FinanceOtherServicesDueListAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.mDateLabel.setText(R.string.finance_cell_other_services_date_label);
        OtherPaymentVO item = getItem(position);
        viewHolder.mAmount.setText(item.getAmountDisplay());
        viewHolder.mFeeName.setText(item.getFeeName());
        viewHolder.mDueDate.setText(item.getDueDateDisplay());

        // Hidden on every bind because this list shows neither a status nor an arrow.
        viewHolder.mStatusContainer.setVisibility(View.GONE);
        viewHolder.mRightArrow.setVisibility(View.GONE);

        // Set from the item each time, since a recycled view still carries the previous row's
        // checkbox state.
        if (item.isChecked()) {
            viewHolder.mCheckBox.setChecked(true);
        } else {
            viewHolder.mCheckBox.setChecked(false);
        }
        // Listeners are replaced on every bind so they capture this row's position, not a recycled
        // view's old one; the box has already toggled itself when onClick runs, so an unchecked
        // box tapped reports onCheckChanged(position, true).
        viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mCheckboxSelectionListener != null) {
                    mCheckboxSelectionListener.onCheckChanged(position, viewHolder.mCheckBox.isChecked());
                }
            }
        });

        // A container does not toggle the box, so the state is flipped here first and the new
        // value is reported.
        viewHolder.mCBContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mCheckboxSelectionListener != null) {
                    if (viewHolder.mCheckBox.isChecked()) {
                        viewHolder.mCheckBox.setChecked(false);
                    } else {
                        viewHolder.mCheckBox.setChecked(true);
                    }
                    mCheckboxSelectionListener.onCheckChanged(position, viewHolder.mCheckBox.isChecked());
                }
            }
        });

        // The data area and the arrow container repeat the same flip-and-report, so tapping
        // anywhere on the row acts as a checkbox tap.
        viewHolder.mDataContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mCheckboxSelectionListener != null) {
                    if (viewHolder.mCheckBox.isChecked()) {
                        viewHolder.mCheckBox.setChecked(false);
                    } else {
                        viewHolder.mCheckBox.setChecked(true);
                    }
                    mCheckboxSelectionListener.onCheckChanged(position, viewHolder.mCheckBox.isChecked());
                }
            }
        });

        viewHolder.mRightArrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mCheckboxSelectionListener != null) {
                    if (viewHolder.mCheckBox.isChecked()) {
                        viewHolder.mCheckBox.setChecked(false);
                    } else {
                        viewHolder.mCheckBox.setChecked(true);
                    }
                    mCheckboxSelectionListener.onCheckChanged(position, viewHolder.mCheckBox.isChecked());
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's subviews so that binding a recycled view needs no lookups.
     */
    private class ViewHolder {

        TextView mFeeName;
        TextView mDueDate;
        TextView mAmount;
        TextView mStatus;
        TextView mDateLabel;
        LinearLayout mRightArrowContainer;
        LinearLayout mCBContainer;
        LinearLayout mDataContainer;
        AppCompatCheckBox mCheckBox;

        CardView mStatusContainer;
        LinearLayout mRoot;
        ImageView mRightArrow;

        ViewHolder(View v, int position) {

            mCheckBox = v.findViewById(R.id.finance_cell_due_payment_cb);
            mFeeName = v.findViewById(R.id.finance_cell_due_payment_name);
            mDueDate = v.findViewById(R.id.finance_cell_due_payment_due_date);
            mDateLabel = v.findViewById(R.id.finance_cell_due_date_label);
            mAmount = v.findViewById(R.id.finance_cell_due_payment_amount);

            mStatusContainer = v.findViewById(R.id.finance_cell_due_payment_status_container);
            mStatus = v.findViewById(R.id.finance_cell_due_payment_status);
            mRoot = v.findViewById(R.id.finance_cell_due_payment_root);
            mRightArrowContainer = v.findViewById(R.id.finance_right_arrow_container);
            mCBContainer = v.findViewById(R.id.finance_cell_due_payment_cb_container);
            mDataContainer = v.findViewById(R.id.finance_cell_due_payment_data_container);
            mRightArrow = v.findViewById(R.id.finance_right_arrow);

        }
    }
}
