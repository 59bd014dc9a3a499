/*
 * Renders due InstalmentVO items with fee name, amount, due date, an optional status badge and a
 * checkbox. Three tap targets change selection: the checkbox itself, its container and the data
 * container, each reporting the new checked state and position to a
 * FinanceCheckBoxSelectionListener. The arrow container instead forwards the position to an
 * AdapterView.OnItemClickListener. The adapter never writes the new state back to the item; each
 * bind redraws the checkbox from vo.isChecked(), so the selection listener has to update the item
 * for a choice to survive row recycling.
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

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;

import com.melralor.unab.R;
import com.melralor.unab.finance.listener.FinanceCheckBoxSelectionListener;
import com.melralor.unab.finance.model.InstalmentVO;

import java.util.List;

public class FinanceInstalmentDueListAdapter extends ArrayAdapter<InstalmentVO> {
    /**
     * When null, container taps do not toggle the checkbox, though a direct tap still flips it
     * visually because a CheckBox toggles itself.
     */
    private FinanceCheckBoxSelectionListener mCheckboxSelectionListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public FinanceInstalmentDueListAdapter(Context context, List<InstalmentVO> instalmentVOS) {
        super(context, R.layout.finance_cell_due_payment, instalmentVOS);
    }

    public void setCheckboxSelectionListener(FinanceCheckBoxSelectionListener listener){
        mCheckboxSelectionListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Recycled rows reuse the holder from their tag instead of repeating the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.finance_cell_due_payment, parent, false);
            viewHolder = new ViewHolder(convertView,position);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        final InstalmentVO vo = getItem(position);
        viewHolder.mAmount.setText(vo.getAmountDisplay());
        viewHolder.mFeeName.setText(vo.getFeeName());
        viewHolder.mDueDate.setText(vo.getDueDateDisplay());
        // A non-empty status shows the badge and an empty one hides it, so a recycled row never
        // keeps an earlier badge; getStatus() must not return null.
        if(!vo.getStatus().equalsIgnoreCase("")) {
            viewHolder.mStatusContainer.setVisibility(View.VISIBLE);
            viewHolder.mStatus.setText(vo.getStatus());
        }else {
            viewHolder.mStatusContainer.setVisibility(View.GONE);
        }

        // Both branches are needed because a recycled checkbox keeps the check state of the row it
        // showed before.
        if(vo.isChecked()){
            viewHolder.mCheckBox.setChecked(true);
        }else{
            viewHolder.mCheckBox.setChecked(false);
        }

        // A CheckBox has toggled itself before its click listener runs, so isChecked() here is
        // already the new state.
        viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCheckboxSelectionListener !=null){
                    mCheckboxSelectionListener.onCheckChanged(position, viewHolder.mCheckBox.isChecked());
                }
            }
        });

        // The container is not a checkbox, so the state is flipped by hand first; a checked box
        // becomes unchecked and the listener receives false.
        viewHolder.mCBContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCheckboxSelectionListener !=null){
                    if(viewHolder.mCheckBox.isChecked()){
                        viewHolder.mCheckBox.setChecked(false);
                    }else{
                        viewHolder.mCheckBox.setChecked(true);
                    }
                    mCheckboxSelectionListener.onCheckChanged(position, viewHolder.mCheckBox.isChecked());
                }
            }
        });

        // Same toggle-then-report as the checkbox container, making the whole text area a
        // selection target.
        viewHolder.mDataContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCheckboxSelectionListener !=null){
                    if(viewHolder.mCheckBox.isChecked()){
                        viewHolder.mCheckBox.setChecked(false);
                    }else{
                        viewHolder.mCheckBox.setChecked(true);
                    }
                    mCheckboxSelectionListener.onCheckChanged(position, viewHolder.mCheckBox.isChecked());
                }
            }
        });

        viewHolder.mRightArrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener!=null){
                    // Only position is meaningful: parent and view are null and id is 0.
                    mOnItemClickListener.onItemClick(null, null, position,0);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder{
        LinearLayout mRoot;
        AppCompatCheckBox mCheckBox;
        TextView mFeeName;
        TextView mDueDate;
        TextView mAmount;
        CardView mStatusContainer;
        TextView mStatus;
        LinearLayout mCBContainer;
        LinearLayout mDataContainer;
        LinearLayout mRightArrowContainer;
        public ViewHolder( View convertView, int position){
            mCheckBox = (AppCompatCheckBox) convertView.findViewById(R.id.finance_cell_due_payment_cb);
            mFeeName = (TextView) convertView.findViewById(R.id.finance_cell_due_payment_name);
            mDueDate = (TextView) convertView.findViewById(R.id.finance_cell_due_payment_due_date);
            mAmount = (TextView) convertView.findViewById(R.id.finance_cell_due_payment_amount);
            mStatusContainer = (CardView) convertView.findViewById(R.id.finance_cell_due_payment_status_container);
            mStatus = (TextView) convertView.findViewById(R.id.finance_cell_due_payment_status);
            mRoot = (LinearLayout) convertView.findViewById(R.id.finance_cell_due_payment_root);
            mCBContainer = (LinearLayout) convertView.findViewById(R.id.finance_cell_due_payment_cb_container);
            mDataContainer = (LinearLayout) convertView.findViewById(R.id.finance_cell_due_payment_data_container);
            mRightArrowContainer = (LinearLayout) convertView.findViewById(R.id.finance_right_arrow_container);

        }
    }
}
