/*
 * Renders CalendarEventVO items in a list as two row kinds: header rows showing a term code, and
 * event rows showing a date range and a title. getItemViewType maps each item's isHeader flag to
 * type 0 or 1, and getViewTypeCount declares both types. As a result, a recycled row is reused
 * only for an item of its own type, matching the ViewHolder it carries.
 */
package com.melralor.unab.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.calendar.model.CalendarEventVO;

import java.util.List;

public class CalendarListAdapter extends ArrayAdapter<CalendarEventVO> {

    /**
     * Adapter to show a list of {@link CalendarEventVO}
     * @param context
     * @param data
     */
    public CalendarListAdapter(Context context, List<CalendarEventVO> data) {
        super(context, R.layout.calendar_cell_item, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder mHolder;
        if (row == null) {
            if (getItemViewType(position) == 0){
                row = LayoutInflater.from(getContext()).inflate(R.layout.calendar_cell_header, parent, false);
            }else if (getItemViewType(position) == 1){
                row = LayoutInflater.from(getContext()).inflate(R.layout.calendar_cell_item, parent, false);
                // Setting even a null listener marks the row as clickable and long-clickable, so
                // the row takes its own touches.
                row.setOnClickListener(null);
                row.setOnLongClickListener(null);
            }
            mHolder = new ViewHolder(row, getItemViewType(position));
            row.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) row.getTag();
        }

        CalendarEventVO item = getItem(position);

        if (mHolder != null) {

            if(getItemViewType(position) == 0){
                mHolder.mTermCode.setText(item.getTermCode());
            }else {

                StringBuilder builder = new StringBuilder();
                builder.append(item.getStartDateDisplay());
                // Example: start "S" with end "E" gives "S\nal\nE" on three lines, while an empty
                // or null end leaves only "S".
                if(item.getEndDateDisplay() != null && !item.getEndDateDisplay().equalsIgnoreCase("")){
                    builder.append("\nal\n");
                    builder.append(item.getEndDateDisplay());
                }
                mHolder.mDate.setText(builder.toString());
                mHolder.mTitle.setText(item.getTitle());
            }
        }

        return row;
    }

    public class ViewHolder {
        TextView mDate;
        TextView mTitle;
        TextView mTermCode;

        /**
         * Only the views for the given type are looked up and the others stay null; getView reads
         * only the fields that belong to the row's type.
         */
        public ViewHolder(View view, int type) {

            if(type==0){
                mTermCode =  view.findViewById(R.id.calender_cell_header_year);
            }else{
                mDate =  view.findViewById(R.id.calendar_cell_date);
                mTitle =  view.findViewById(R.id.calendar_cell_title);
            }

        }
    }

    @Override
    public int getViewTypeCount() {
        return 2; // number of differents Layout
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? 0 : 1;
    }
}
