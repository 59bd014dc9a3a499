/*
 * Binds announcement items to recycled list rows, reusing views through a ViewHolder kept in each
 * row's tag. It also shows an unread marker for announcements that have unread notifications.
 */
package com.melralor.unab.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.announcement.model.AnnouncementVO;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;

import java.util.List;

public class AnnouncementAdapter extends ArrayAdapter<AnnouncementVO> {

    public AnnouncementAdapter(
            Context context, List<AnnouncementVO> announcementList) {
        super(context, R.layout.ann_list_cell_item_normal_p_style1, announcementList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its text views cached only when no recycled view is offered;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.ann_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.ann_title_list_text_view);
            holder.date = convertView.findViewById(R.id.ann_date_list_text_view);
            holder.code = convertView.findViewById(R.id.ann_code_list_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AnnouncementVO announcementVO = getItem(position);

        holder.title.setText(announcementVO.getTitle());
        // Only a plain-text description that is exactly empty falls back to the code. A null
        // description takes the else branch and is passed to setText as null instead of falling
        // back.
        if (announcementVO.getDescriptionNoHtml() != null && announcementVO.getDescriptionNoHtml().equals(""))
            holder.code.setText(announcementVO.getCode());
        else
            holder.code.setText(announcementVO.getDescriptionNoHtml());
        holder.date.setText(announcementVO.getDate());

        // Check announcement notification
        boolean isNotificationUnread = NotificationCoreModel.getInstance().isNotificationUnread("ann", null, announcementVO.getSubreference());
        // Both branches set visibility because a recycled row keeps the marker state of the item
        // it showed before.
        if (isNotificationUnread) {
            convertView.findViewById(R.id.ann_notif_image).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.ann_notif_image).setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView code;
        TextView date;
    }
}
