/*
 * Shows each PaymentDetailItemVO of a paid instalment as a row with its name and total, and
 * forwards row taps to an AdapterView.OnItemClickListener. Views are recycled through a ViewHolder
 * kept in the view's tag, which bindItem refreshes on each getView.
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
import com.melralor.unab.finance.model.PaymentDetailItemVO;

import java.util.List;

/**
 * Adapter for each of the components of an instalment paid in the details of the instalment.
 */
public class FinancePaymentDetailListAdapter extends ArrayAdapter<PaymentDetailItemVO> {

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public FinancePaymentDetailListAdapter(Context context, List<PaymentDetailItemVO> values) {
        super(context, R.layout.finance_cell_detail_paid, values);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Same layout as the one given to super, so ArrayAdapter's default view and this
            // inflated view share ids.
            convertView = inflater.inflate(R.layout.finance_cell_detail_paid, parent, false);

            viewHolder = new ViewHolder(convertView);

            // Store the holder with the view.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.bindItem(getItem(position));

        // Final copy so the anonymous listener can capture the reassigned convertView.
        final View fConvertView = convertView;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mOnItemClickListener != null) {
                    // Nothing happens until setOnItemClickListener has been called; the parent is
                    // null and the id 0, so only view and position are meaningful.
                    mOnItemClickListener.onItemClick(null, fConvertView, position, 0);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {

        private TextView mTitle;
        private TextView mTotal;

        ViewHolder(View v) {

            mTitle = v.findViewById(R.id.finance_detail_fee_name);
            mTotal = v.findViewById(R.id.finance_detail_fee_amount);

        }

        /**
         * Both texts are set on every bind, so a recycled row never keeps the previous item's
         * values.
         */
        public void bindItem(PaymentDetailItemVO item) {
            // Fill the data.
            mTitle.setText(item.getName());
            mTotal.setText(item.getTotalDisplay());
        }
    }
}
