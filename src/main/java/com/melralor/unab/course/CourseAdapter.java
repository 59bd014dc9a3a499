/*
 * Feeds a flat list where group headers and courses sit side by side. Each row's level picks both
 * its layout and its view type, so ListView recycles header views only for headers and course
 * views only for courses. getView inflates once per recycled view, caches the text views in a
 * ViewHolder tag, then binds from the CourseVO at that position.
 */
package com.melralor.unab.course;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.course.model.CourseVO;

import java.util.List;

/**
 * Rows of the course list. A course row has level TOTAL_GROUPED - 1; lower levels are the group
 * headers CourseModel inserts in the student's list, which carry the group value in programName.
 */
public class CourseAdapter extends ArrayAdapter<CourseVO> {

    /**
     * Only the fields of the row's kind are filled; the rest stay null and are never read, since a
     * holder only comes back for rows of the same level.
     */
    private static class ViewHolder {
        TextView sectionName;
        TextView courseName;
        TextView courseCode;
        TextView period;
    }

    public CourseAdapter(Activity context, List<CourseVO> list) {
        super(context, R.layout.course_list_cell_item_normal_p_style1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isItem = isCourse(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();
            if (isItem) {
                convertView = inflater.inflate(R.layout.course_list_cell_item_normal_p_style1, parent, false);
                viewHolder.courseName = convertView.findViewById(R.id.course_name_list_text_view);
                viewHolder.courseCode = convertView.findViewById(R.id.course_code_list_text_view);
                viewHolder.period = convertView.findViewById(R.id.course_period_list_text_view);
            } else {
                convertView = inflater.inflate(R.layout.course_list_cell_section_normal_p_style1, parent, false);
                viewHolder.sectionName = convertView.findViewById(R.id.course_section_name);
            }
            convertView.setTag(viewHolder);
        } else {
            // Views are recycled by getItemViewType, so the holder matches the row's kind.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // With TOTAL_GROUPED 2, a level-1 row shows name, short name and period, and a level-0 row
        // shows its programName as the header text.
        CourseVO course = getItem(position);
        if (isItem) {
            viewHolder.courseName.setText(course.getCourseName());
            viewHolder.courseCode.setText(course.getCourseShortName());
            viewHolder.period.setText(course.getPeriodDisplay());
        } else {
            viewHolder.sectionName.setText(course.getProgramName());
        }
        return convertView;
    }

    /**
     * Headers are not selectable, so a tap reaches only course rows.
     */
    @Override
    public boolean isEnabled(int position) {
        return isCourse(position);
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns the level, so every level must lie in 0 to TOTAL_GROUPED - 1,
        // here 0 or 1, for ListView's recycling to accept it.
        return CourseConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    private boolean isCourse(int position) {
        return getItem(position).getLevel() == CourseConstants.TOTAL_GROUPED - 1;
    }
}
