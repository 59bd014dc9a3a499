/*
 * Shows each InstalmentPaidVO as a row with its transaction id, creation date and total, and
 * forwards row taps to an AdapterView.OnItemClickListener. Views are recycled through a ViewHolder
 * kept in the view's tag, and the holder's bindItem fills the texts on each getView.
 */
package com.melralor.unab.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.finance.model.InstalmentPaidVO;

import java.util.List;

/**
 * Adapter for the lists of other services paid.
 */
public class FinanceOtherServicesPaidListAdapter extends ArrayAdapter<InstalmentPaidVO> {

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public FinanceOtherServicesPaidListAdapter(Context context, List<InstalmentPaidVO> values) {
        super(context, R.layout.finance_cell_paid_other_services, values);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Rows are inflated from finance_cell_paid_payment, not the layout passed to super, so
            // the holder's ids must exist in this layout.
            convertView = inflater.inflate(R.layout.finance_cell_paid_payment, parent, false);

            viewHolder = new ViewHolder(convertView);

            // Store the holder with the view.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.bindItem(getItem(position));

        // A final copy is needed because the anonymous listener cannot capture the reassigned
        // convertView parameter.
        final View fConvertView = convertView;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mOnItemClickListener != null) {
                    // The parent is passed as null and the id as 0, so listeners can rely only on
                    // the view and the position.
                    mOnItemClickListener.onItemClick(null, fConvertView, position, 0);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {

        private TextView mTransactionId;
        private TextView mDate;
        private TextView mTotal;

        ViewHolder(View v) {

            mTransactionId = v.findViewById(R.id.finance_paid_cell_transaction_id);
            mDate = v.findViewById(R.id.finance_paid_cell_date);
            mTotal = v.findViewById(R.id.finance_paid_cell_total_amount);
        }

        /**
         * Runs on every getView, overwriting whatever a recycled view showed before.
         */
        public void bindItem(InstalmentPaidVO item) {
            // Fill the data.
            mTransactionId.setText(item.getTransactionId());
            mDate.setText(item.getCreationDateDisplay());
            mTotal.setText(item.getTotalDisplay());
        }
    }
}
