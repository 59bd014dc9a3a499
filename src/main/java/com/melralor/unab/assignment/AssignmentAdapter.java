/*
 * Binds AssignmentVO items to list rows. Each row shows the title and the start and end dates and
 * times. A row is inflated once, and its five text views are looked up once and kept in a
 * ViewHolder stored as the view's tag. Recycled rows reuse that holder. Every call to getView then
 * rebinds the texts from the item at the requested position.
 */
package com.melralor.unab.assignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.assignment.model.AssignmentVO;

import java.util.List;

public class AssignmentAdapter extends ArrayAdapter<AssignmentVO>
{
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView title;
        TextView timeStart;
        TextView timeEnd;
        TextView dateStart;
        TextView dateEnd;
    }
    
    public AssignmentAdapter(Context context, List<AssignmentVO> items) 
    {
        // The layout id is passed to the superclass, but getView below inflates the same layout
        // itself.
        super(context, R.layout.assignment_list_cell_item_normal_p_style1, items);
    }
        
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so a new one is inflated and a
        // holder is attached to it.
        if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.assignment_list_cell_item_normal_p_style1, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.ann_title_list_text_view);
                viewHolder.dateStart = (TextView) convertView.findViewById(R.id.task_date_start);
                viewHolder.timeStart = (TextView) convertView.findViewById(R.id.task_time_start);
                viewHolder.dateEnd = (TextView) convertView.findViewById(R.id.task_date_end);
                viewHolder.timeEnd = (TextView) convertView.findViewById(R.id.task_time_end);
                convertView.setTag(viewHolder);
        }
        else {
                // Recycled rows were built by this method, so their tag always holds a ViewHolder.
                viewHolder = (ViewHolder) convertView.getTag();
        }

        // Read from the adapter's list, which AssignmentTask clears and refills when a fetch
        // succeeds.
        AssignmentVO task = getItem(position);

        viewHolder.title.setText(task.getAssignmentName());
        viewHolder.dateStart.setText(task.getStartDateDisplay());
        viewHolder.timeStart.setText(task.getStartTimeDisplay());
        viewHolder.dateEnd.setText(task.getEndDateDisplay());
        viewHolder.timeEnd.setText(task.getEndTimeDisplay());
        
        return convertView;
    }
}
