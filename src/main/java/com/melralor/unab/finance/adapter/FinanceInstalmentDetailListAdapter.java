/*
 * Binds InstalmentVO items into finance_cell_detail_paid rows, showing fee name and total amount.
 * Rows are recycled through a ViewHolder kept in the view tag, and a tap on a row is forwarded,
 * with its position, to an optional AdapterView.OnItemClickListener.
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
import com.melralor.unab.finance.model.InstalmentVO;

import java.util.List;

public class FinanceInstalmentDetailListAdapter extends ArrayAdapter<InstalmentVO> {

    /**
     * May stay null; taps are then ignored.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public FinanceInstalmentDetailListAdapter(Context context, List<InstalmentVO> instalmentVOS) {
        super(context, R.layout.finance_cell_detail_paid, instalmentVOS);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Inflates only when the list offers no recycled row; the holder in the tag spares later
        // binds the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.finance_cell_detail_paid, parent, false);
            viewHolder = new ViewHolder(convertView,position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final InstalmentVO vo = getItem(position);
        // Both texts are set on every bind because a recycled row still shows the previous item's
        // values.
        viewHolder.mAmount.setText(vo.getTotalAmountDisplay());
        viewHolder.mFeeName.setText(vo.getFeeName());

        final View finalConvertView = convertView;
        // The listener is replaced on each bind so its captured position matches the item now
        // shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener!=null){
                    // The parent passed is null and the id is 0; receivers should rely on position
                    // and view only.
                    mOnItemClickListener.onItemClick(null, finalConvertView, position,0);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder{
        TextView mFeeName;
        TextView mAmount;
        public ViewHolder( View convertView, int position){
            mFeeName = (TextView) convertView.findViewById(R.id.finance_detail_fee_name);
            mAmount = (TextView) convertView.findViewById(R.id.finance_detail_fee_amount);
        }
    }
}
