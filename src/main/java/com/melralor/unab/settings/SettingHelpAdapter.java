/*
 * Binds each SettingsHelpVO to a row that shows its icon drawable, name and description, and
 * reuses recycled rows through a ViewHolder kept in the view's tag.
 */
package com.melralor.unab.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.settings.model.SettingsHelpVO;

import java.util.List;

/**
 * Rows of the help list: the feature's icon, name and description.
 */
public class SettingHelpAdapter extends ArrayAdapter<SettingsHelpVO> {

    public SettingHelpAdapter(Context context, List<SettingsHelpVO> items) {
        // The layout id given here is the same one getView inflates.
        super(context, R.layout.settings_help_list_cell_item_normal_p_style1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Child views are looked up only when a row is first inflated; a recycled row already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.settings_help_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.settings_help_icon);
            holder.name = (TextView) convertView.findViewById(R.id.settings_help_name_text_view);
            holder.desc = (TextView) convertView.findViewById(R.id.settings_help_desc_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SettingsHelpVO item = getItem(position);
        // The icon field holds a drawable resource id, which is passed straight to
        // setImageResource.
        holder.icon.setImageResource(item.getIconName());
        holder.name.setText(item.getName());
        holder.desc.setText(item.getDesc());

        return convertView;
    }

    /**
     * Caches the three child views so that rebinding a row skips findViewById.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;
    }
}
