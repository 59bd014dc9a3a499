/*
 * Builds one list row for each event. Row views are cached in a ViewHolder stored as the row's
 * tag, so recycled rows skip the lookups. Start and end are read as UTC "dd-MM-yyyy HH:mm" text,
 * changed to the device's time zone, and split into separate date and time labels. All four labels
 * fall back to "-" when this fails. A marker image is shown when NotificationCoreModel reports an
 * unread notification for the event's subreference.
 */
package com.melralor.unab.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.event.model.EventVO;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * This adapter allows to load events in a custom view to each one.
 */
public class EventAdapter extends ArrayAdapter<EventVO> {

    /**
     * Holder for the views of a list item.
     *
     */
    private static class ViewHolder {
		
		/**
		 * Holds the row's text views so findViewById runs only when a row is first inflated.
		 */
		TextView title;
		TextView dateStart;
        TextView dateEnd;
        TextView timeStart;
        TextView timeEnd;
        TextView code;

	}

	public EventAdapter(Context context, List<EventVO> events) {
        super(context, R.layout.event_list_cell_item_normal_p_style1, events);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

    	// A row is inflated only when there is none to recycle; recycled rows reuse the holder
    	// stored in their tag.
    	if (convertView == null) {

    		convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_list_cell_item_normal_p_style1, parent, false);

    		viewHolder = new ViewHolder();

    		viewHolder.title = (TextView) convertView.findViewById(R.id.event_title);
            viewHolder.code = (TextView) convertView.findViewById(R.id.event_code);
			viewHolder.dateStart = (TextView) convertView.findViewById(R.id.event_date_start);
            viewHolder.dateEnd = (TextView) convertView.findViewById(R.id.event_date_end);
            viewHolder.timeStart = (TextView) convertView.findViewById(R.id.event_time_start);
            viewHolder.timeEnd = (TextView) convertView.findViewById(R.id.event_time_end);

    		convertView.setTag(viewHolder);

    	} else {
    		
    		viewHolder = (ViewHolder) convertView.getTag();

    	}
    	
		EventVO item = getItem(position);

		viewHolder.title.setText(item.getTitle());
		viewHolder.code.setText(item.getCode());

        String dateStartAux = item.getDateStart() + " " +item.getTimeStart();
        String dateEndAux = item.getDateEnd() + " " + item.getTimeEnd();

        // Both formats use the same pattern and differ only in time zone, so parsing with one and
        // formatting with the other shifts the time. For example, 02:00 UTC on a device at UTC-5
        // shows as 21:00 on the previous day.
        SimpleDateFormat sdfUTC = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat sdfLocal = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        sdfLocal.setTimeZone(TimeZone.getDefault());

        String [] outStartDateT = null;
        String [] outEndDateT = null;

        try {

            Date dateUTC = sdfUTC.parse(dateStartAux);
            Date dateEndUTC = sdfUTC.parse(dateEndAux);

            // Splitting at the space gives the date at index 0 and the time at index 1.
            outStartDateT = sdfLocal.format(dateUTC).split(" ");
            outEndDateT = sdfLocal.format(dateEndUTC).split(" ");

        } catch  (ParseException e) {

            e.printStackTrace();

        }

        // If parsing failed, the arrays are still null and the first setText throws; the catch
        // then sets all four labels to "-".
        try {

            viewHolder.dateStart.setText(outStartDateT[0]);
            viewHolder.dateEnd.setText(outEndDateT[0]);
            viewHolder.timeStart.setText(outStartDateT[1]);
            viewHolder.timeEnd.setText(outEndDateT[1]);

        }catch(Exception e){

            viewHolder.dateStart.setText("-");
            viewHolder.dateEnd.setText("-");
            viewHolder.timeStart.setText("-");
            viewHolder.timeEnd.setText("-");

            e.printStackTrace();

        }

        // Show the marker only for unread notifications
        if (NotificationCoreModel.getInstance().isNotificationUnread("evt", null, item.getSubreference())) {

            // Visibility is set both ways because recycled rows may still show the previous
            // event's marker.
            convertView.findViewById(R.id.event_notif_image).setVisibility(View.VISIBLE);

        } else {

            convertView.findViewById(R.id.event_notif_image).setVisibility(View.GONE);

        }

		return convertView;
    }
}
