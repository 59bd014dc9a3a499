/*
 * Shows OtherPaymentVO items in the same finance_cell_detail_paid layout the instalment detail
 * list uses, with fee name and amount, and hides the row's right-arrow container. Rows are
 * recycled through a ViewHolder in the view tag, and a tap on a row goes, with its position, to an
 * optional AdapterView.OnItemClickListener.
 */
package com.melralor.unab.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.finance.model.OtherPaymentVO;

import java.util.List;

public class FinanceOtherServicesDetailListAdapter extends ArrayAdapter<OtherPaymentVO> {

    /**
     * Optional; taps are ignored while it is null.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public FinanceOtherServicesDetailListAdapter(Context context, List<OtherPaymentVO> otherPaymentVOS) {
        super(context, R.layout.finance_cell_detail_paid, otherPaymentVOS);

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated only when no recycled one is supplied; otherwise the cached holder
        // is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.finance_cell_detail_paid, parent, false);
            viewHolder = new ViewHolder(convertView,position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        final OtherPaymentVO vo = getItem(position);
        viewHolder.mAmount.setText(vo.getAmountDisplay());
        viewHolder.mFeeName.setText(vo.getFeeName());
        // Hidden on every bind; the row still takes taps through the listener set below.
        viewHolder.mRightArrowContainer.setVisibility(View.GONE);


        final View finalConvertView = convertView;
        // Re-registered per bind so the position passed on matches the shown item; parent is null
        // and id is 0.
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

    private class ViewHolder{
        TextView mFeeName;
        TextView mAmount;
        LinearLayout mRightArrowContainer;
        public ViewHolder( View convertView, int position){
            mFeeName = (TextView) convertView.findViewById(R.id.finance_detail_fee_name);
            mAmount = (TextView) convertView.findViewById(R.id.finance_detail_fee_amount);
            // This id differs from the arrow container id the due-list adapter looks up, so the
            // two layouts name their arrow views separately.
            mRightArrowContainer = (LinearLayout) convertView.findViewById(R.id.finance_cell_right_arrow_container);
        }
    }
}
