/*
 * ArrayAdapter that draws each ServicesVO as a row with a title, date and place. getView inflates
 * a row only when no recycled view is offered, and it caches the row's three TextViews in a
 * ViewHolder stored as the view's tag. A reused row therefore skips the findViewById lookups and
 * only has its texts replaced.
 */
package com.melralor.unab.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.services.model.ServicesVO;

import java.util.List;

/**
 * Rows of a services list: title, date and place.
 */
public class ServicesAdapter extends ArrayAdapter<ServicesVO> {

    public ServicesAdapter(Context context, List<ServicesVO> items) {
        super(context, R.layout.services_list_cell_item_normal_p_style1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // attachToRoot is false because the ListView attaches the returned row itself; parent is
        // still passed so the row's layout params apply.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.services_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.services_title_text_view);
            holder.date = (TextView) convertView.findViewById(R.id.services_date_text_view);
            holder.place = (TextView) convertView.findViewById(R.id.services_place_text_view);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was set as its tag when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // ArrayAdapter reads the list given to the constructor, so changes to that list appear
        // after notifyDataSetChanged.
        ServicesVO item = getItem(position);
        holder.title.setText(item.getTitle());
        holder.date.setText(item.getDate());
        holder.place.setText(item.getPlace());

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        TextView title;
        TextView date;
        TextView place;
    }
}
