/*
 * Adapts a list of AgendaEventVO to rows of the agenda event list, reusing row views through a
 * ViewHolder kept in each row's tag. Each getView call rebinds every text field, the image and the
 * unread marker for the event at that position.
 */
package com.melralor.unab.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.agenda.model.AgendaEventVO;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;

import java.util.List;

public class AgendaEventListAdapter extends ArrayAdapter<AgendaEventVO> {

    public AgendaEventListAdapter(final Context context, final List<AgendaEventVO> eventList) {
        super(context, R.layout.agenda_list_cell_item_normal_p_style1, eventList);
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View row = convertView;

        ViewHolder vh;

        // Only a fresh row is inflated and has its subviews looked up; a recycled row reuses the
        // holder stored in its tag.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.agenda_list_cell_item_normal_p_style1, parent, false);

            vh = new ViewHolder();

            vh.title = (TextView) row.findViewById(R.id.event_title);
            vh.code = (TextView) row.findViewById(R.id.event_code);
            vh.dateStart = (TextView) row.findViewById(R.id.event_date_start);
            vh.dateEnd = (TextView) row.findViewById(R.id.event_date_end);
            vh.timeStart = (TextView) row.findViewById(R.id.event_time_start);
            vh.timeEnd = (TextView) row.findViewById(R.id.event_time_end);
            vh.categories = (TextView) row.findViewById(R.id.categories_text_view);
            vh.imageView = (ImageView) row.findViewById(R.id.event_img_list_view);

            row.setTag(vh);
        } else {
            vh = (ViewHolder) row.getTag();
        }

        AgendaEventVO event = getItem(position);

        vh.title.setText(event.getTitle());
        // The view named code is filled with the event description.
        vh.code.setText(event.getDescription());
        // Dates and times are shown as stored in the VO, without the reformatting done on the
        // detail screen.
        vh.dateStart.setText(event.getDateStart());
        vh.dateEnd.setText(event.getDateEnd());
        vh.timeStart.setText(event.getTimeStart());
        vh.timeEnd.setText(event.getTimeEnd());
        vh.categories.setText(event.getCategory());

        // Made visible again on every bind because rows are recycled; a null or empty image URL
        // loads the no_img_holder drawable instead.
        vh.imageView.setVisibility(View.VISIBLE);
        if (event.getImage() != null && !event.getImage().equals("")) {
            Glide.with(getContext()).load(event.getImage()).error(R.drawable.no_img_holder).placeholder(R.drawable.no_img_holder).into(vh.imageView);
        } else {
            Glide.with(getContext()).load(R.drawable.no_img_holder).error(R.drawable.no_img_holder).placeholder(R.drawable.no_img_holder).into(vh.imageView);
        }

        // Both branches set visibility so a recycled row never keeps the marker of the event it
        // showed before. The test asks NotificationCoreModel whether the "emp" notification for
        // this event's reference is unread.
        if (NotificationCoreModel.getInstance().isNotificationUnread("emp", event.getReference(), null))
            row.findViewById(R.id.event_notif_image).setVisibility(View.VISIBLE);

        else
            row.findViewById(R.id.event_notif_image).setVisibility(View.GONE);

        return row;
    }

    /**
     * Caches a row's subviews so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private static class ViewHolder {
        TextView title, dateStart, dateEnd, timeStart, timeEnd, categories, code;
        ImageView imageView;
    }
}
