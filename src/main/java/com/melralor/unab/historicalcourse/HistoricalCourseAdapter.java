/*
 * Turns a list of HistoricalCourseVO items into list rows of two kinds, chosen per item by
 * isHeader. A header row is inflated from the section layout and shows the period's display name.
 * A course row shows the course name, short code, grade and status. getViewTypeCount and
 * getItemViewType tell the list there are two kinds, so a recycled view handed to getView always
 * comes from a row of the same kind and holds the text views that branch looks up.
 */
package com.melralor.unab.historicalcourse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.historicalcourse.model.HistoricalCourseVO;

import java.util.List;

/**
 * Rows of the past courses: period headers (type 0) and courses with their grade (type 1).
 */
public class HistoricalCourseAdapter extends ArrayAdapter<HistoricalCourseVO> {

    public HistoricalCourseAdapter(Context context, List<HistoricalCourseVO> list) {
        super(context, R.layout.historical_course_list_cell_item_normal_p_style1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoricalCourseVO course = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it; the ListView adds the row itself.
            convertView = inflater.inflate(course.isHeader()
                    ? R.layout.historical_course_list_cell_section_normal_p_style1
                    : R.layout.historical_course_list_cell_item_normal_p_style1, parent, false);
        }
        if (course.isHeader()) {
            ((TextView) convertView.findViewById(R.id.historical_period_name)).setText(course.getPeriodDisplay());
        } else {
            ((TextView) convertView.findViewById(R.id.historical_course_name)).setText(course.getCourseName());
            ((TextView) convertView.findViewById(R.id.historical_course_code)).setText(course.getCourseShortName());
            ((TextView) convertView.findViewById(R.id.historical_course_grade)).setText(course.getGrade());
            ((TextView) convertView.findViewById(R.id.historical_course_status)).setText(course.getStatus());
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row reacts to taps or shows as selectable, headers and courses alike.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Values must stay within 0 to getViewTypeCount() - 1, here 0 for headers and 1 for
        // courses, or recycled views could be handed to the wrong branch.
        return getItem(position).isHeader() ? 0 : 1;
    }
}
