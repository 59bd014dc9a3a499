/*
 * Renders appointment entries as two kinds of rows: section headers that show a start date, and
 * time-slot rows that show a start-to-end range shaded by availability. Each entry's level picks
 * its row type. A holder kept in the view tag caches the text views, so recycled rows skip the
 * lookups.
 */
package com.melralor.unab.coordinatorciade;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.coordinatorciade.model.AppointmentDatesVO;
import com.melralor.unab.schedule.ScheduleConstants;

import java.util.List;

/**
 * Adapter for appointmentDates list
 *
 */
public class AppointmentDatesAdapter extends ArrayAdapter<AppointmentDatesVO> {

    public AppointmentDatesAdapter(Context context, List<AppointmentDatesVO> items) {
        super(context, R.layout.appointment_dates_list_cell_item_normal_p_style1, items);
    }

    /**
     * ListView only passes back a recycled convertView of the same type as the row at this
     * position, so a header view never comes back for a slot row. The holder in its tag therefore
     * always has the field that branch uses.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        ViewHolder holder;
        // holder pattern
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();

            // 0 = section header, otherwise time slot item
            if (viewType == 0) {
                convertView = inflater.inflate(R.layout.appointment_dates_list_cell_section_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                holder.startDate = (TextView) convertView.findViewById(R.id.start_date);
            } else {
                convertView = inflater.inflate(R.layout.appointment_dates_list_cell_item_normal_p_style1, parent, false);
                holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
            
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Populate view
        AppointmentDatesVO appointmentDatesVO = getItem(position);

        // Slot rows join both times with " hrs." suffixes, e.g. start "10:00" and end "10:30" give
        // "10:00 hrs. - 10:30 hrs.". Only the exact string "true" paints white; any other value
        // paints grey.
        if (viewType == 1) {
            holder.startTime.setText(appointmentDatesVO.getStartTime() + " hrs. - " + appointmentDatesVO.getEndTime() + " hrs.");

            if (appointmentDatesVO.getAvailable().equals("true")) {
                holder.startTime.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.startTime.setBackgroundColor(Color.parseColor("#999999"));
            }
        } else {
            // Concatenating with an empty string turns the date into text, so a null date shows as
            // the word null.
            holder.startDate.setText("" + appointmentDatesVO.getStartDate());
        }


        return convertView;

    }

    /**
     * Holds the views found once at inflation and stored as the row's tag for reuse.
     */
    private static class ViewHolder {
        TextView startDate;
        TextView startTime;
        TextView endTime;
    }

    /**
     * ListView keeps one recycling pool per type, so every level returned below must be at least 0
     * and less than this count.
     */
    @Override
    public int getViewTypeCount() {
        return ScheduleConstants.TOTAL_GROUPED;
    }

    /**
     * The entry's level doubles as its row type: 0 gives a header row, 1 gives a slot row.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }
}
