/*
 * Shows a flat list of ScheduleVO rows in which each row's level picks its layout. Level 0 rows
 * are day headers showing the day name. Level 1 rows show start and end time, course name, code
 * and classroom. Inflated views carry a ViewHolder in their tag, so recycled rows skip the
 * findViewById lookups. The view type count equals TOTAL_GROUPED, so every level must lie between
 * 0 and TOTAL_GROUPED - 1.
 */
package com.melralor.unab.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.schedule.model.ScheduleVO;

import java.util.List;

/**
 * Class for adapt the Schedule collection en la lista.
 *
 */
public class ScheduleAdapter extends ArrayAdapter<ScheduleVO> {

    /**
     * Class for hold any view resource in the adapter.
     *
     */
    private static class ViewHolder {
        /**
         * Set only on section rows; item rows leave it null and fill the five fields below
         * instead.
         */
        TextView dayName;
        TextView startTime;
        TextView endTime;
        TextView courseName;
        TextView courseCode;
        TextView room;
    }

    /**
     * Class constructor.
     *
     * @param context Any context necessary when create new instances.
     * @param list    A List of ScheduleVO collection.
     */
    public ScheduleAdapter(final Context context, List<ScheduleVO> list) {
        super(context, R.layout.schedule_list_cell_item_normal_p_style1, list);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int level = getItemViewType(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();
            if (level == 0) {  // A section
                convertView = inflater.inflate(R.layout.schedule_list_cell_section_normal_p_style1, parent, false);
                // Headers act as labels only, so no click or long-press handler is attached to
                // them.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                viewHolder.dayName = convertView.findViewById(R.id.schedule_day_name);
            } else {                // An item
                convertView = inflater.inflate(R.layout.schedule_list_cell_item_normal_p_style1, parent, false);
                viewHolder.startTime = convertView.findViewById(R.id.schedule_hour_start);
                viewHolder.endTime = convertView.findViewById(R.id.schedule_hour_end);
                viewHolder.courseName = convertView.findViewById(R.id.schedule_course_name);
                viewHolder.courseCode = convertView.findViewById(R.id.schedule_course_code);
                viewHolder.room = convertView.findViewById(R.id.schedule_classroom);
            }
            convertView.setTag(viewHolder);
        } else {
            // The list recycles views per view type, so a reused view already holds the holder for
            // the layout matching this level.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ScheduleVO vo = getItem(position);    // Get the data item for this position
        // With TOTAL_GROUPED at 2 this tests level 1, the item layout; level 0 falls to the
        // section branch, matching the inflate choice above.
        if (level == (ScheduleConstants.TOTAL_GROUPED - 1)) { // Item
            viewHolder.startTime.setText(vo.getStartTime());
            viewHolder.endTime.setText(vo.getEndTime());
            viewHolder.courseName.setText(vo.getCourseName());
            viewHolder.courseCode.setText(vo.getCourseCode());
            viewHolder.room.setText(vo.getClassroom());
        } else {                                            // Section
            viewHolder.dayName.setText(vo.getDay());
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ScheduleConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(final int position) {
        // The stored level is used directly as the view type, for example 0 for a day header and 1
        // for a class.
        return getItem(position).getLevel();
    }

    @Override
    public ScheduleVO getItem(final int position) {
        return super.getItem(position);
    }
}
