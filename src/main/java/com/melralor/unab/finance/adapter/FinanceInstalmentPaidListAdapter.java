/*
 * Binds InstalmentPaidVO items into finance_cell_paid_payment rows showing transaction id,
 * creation date and total. A ViewHolder stored in the view tag does the binding, and a row tap is
 * forwarded with its position to an optional AdapterView.OnItemClickListener.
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

public class FinanceInstalmentPaidListAdapter extends ArrayAdapter<InstalmentPaidVO> {


    /**
     * Optional; with none set, row taps do nothing.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public FinanceInstalmentPaidListAdapter(Context context, List<InstalmentPaidVO> instalmentPaidVOS) {
        super(context, R.layout.finance_cell_paid_payment, instalmentPaidVOS);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // Inflates and builds the holder only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.finance_cell_paid_payment, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Rebinds every time, since a recycled row still shows its previous item.
        viewHolder.bindItem(getItem(position));

        final View finalConvertView = convertView;
        // Replaced on each bind so the captured position belongs to the current item; receivers
        // get a null parent and id 0.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(null, finalConvertView, position,0);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView mTransactionId;
        private TextView mDate;
        private TextView mTotal;

        public ViewHolder(View view) {
            mTransactionId = (TextView) view.findViewById(R.id.finance_paid_cell_transaction_id);
            mDate = (TextView) view.findViewById(R.id.finance_paid_cell_date);
            mTotal = (TextView) view.findViewById(R.id.finance_paid_cell_total_amount);
        }

        /**
         * Sets all three fields together so no value from an earlier item is left in a reused row.
         */
        public void bindItem(InstalmentPaidVO vo) {
            mTransactionId.setText(vo.getTransactionId());
            mDate.setText(vo.getCreationDateDisplay());
            mTotal.setText(vo.getTotalDisplay());
        }
    }

}
