/*
 * Binds NotificationVO rows into a recycled cell layout for the notification list. A ViewHolder
 * stored in each cell's tag keeps the looked-up child views, so findViewById runs only when a cell
 * is first inflated.
 */
package com.melralor.unab.notification;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.notification.model.NotificationVO;

import java.util.List;

/**
 * Rows of the notification list: category, title, date and description; unread ones in bold with
 * a marker.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationVO> {

    public NotificationAdapter(Context context, List<NotificationVO> items) {
        super(context, R.layout.notification_list_cell_item_normal_p_style1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without attaching to parent; the ListView adds the returned view itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.notification_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.category = (TextView) convertView.findViewById(R.id.notification_category_text_view);
            holder.title = (TextView) convertView.findViewById(R.id.notification_title_text_view);
            holder.date = (TextView) convertView.findViewById(R.id.notification_date_text_view);
            holder.description = (TextView) convertView.findViewById(R.id.notification_description_text_view);
            holder.unread = convertView.findViewById(R.id.notification_notif_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NotificationVO item = getItem(position);
        holder.category.setText(item.getCategoryName());
        holder.title.setText(item.getTitle());
        holder.date.setText(item.getDate());
        holder.description.setText(item.getDescription());
        // The typeface and the marker are both set on every bind, read or unread, because a
        // recycled cell would otherwise keep the look of the row it showed before. A null typeface
        // with a style keeps the default family in bold or normal.
        holder.title.setTypeface(null, item.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
        holder.unread.setVisibility(item.isUnread() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Child views of one cell, found once and reused for as long as that cell is recycled.
     */
    private static class ViewHolder {
        TextView category;
        TextView title;
        TextView date;
        TextView description;
        View unread;
    }
}
