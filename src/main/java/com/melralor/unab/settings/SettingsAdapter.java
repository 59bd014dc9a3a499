package com.melralor.unab.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.settings.model.SettingsVO;
import com.melralor.unab.utils.CustomSwitch;

import java.util.List;

/**
 * Rows of the settings list: headers in bold on a tinted background, items as plain text; an item
 * of type SWITCH also shows a switch set from its checked state, whose changes go to the listener
 * with the row's position. The row data is not changed by the switch: the listener decides.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsVO> {

    /**
     * Told when the user flips the switch of the row at position.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(int position, CompoundButton buttonView, boolean isChecked);
    }

    private OnCheckedChangeListener onCheckedChangeListener;

    public SettingsAdapter(Context context, List<SettingsVO> items, OnCheckedChangeListener onCheckedChangeListener) {
        super(context, R.layout.settings_list_cell_item_normal_p_style1, items);
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.settings_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.settings_list_name_text_view);
            holder.check = (CustomSwitch) convertView.findViewById(R.id.settings_list_switch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SettingsVO item = getItem(position);
        holder.name.setText(item.getName());

        if (item.isHeader()) {
            holder.name.setTypeface(null, Typeface.BOLD);
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.settings_header));
        } else {
            holder.name.setTypeface(null, Typeface.NORMAL);
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }

        // The old listener is dropped before the state is set, so binding a recycled row tells
        // nobody.
        holder.check.setOnCheckedChangeListener(null);
        if (item.getType() == SettingsVO.TYPE.SWITCH) {
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setChecked(item.isChecked(), false);
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onCheckedChangeListener.onCheckedChanged(position, buttonView, isChecked);
                }
            });
        } else {
            holder.check.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        CustomSwitch check;
    }
}
