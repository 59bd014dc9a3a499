/*
 * Reuses rows through a ViewHolder kept in each row's tag. A new row is inflated and its three
 * TextViews are looked up once, while a recycled row gets them back from the tag. Values are shown
 * exactly as GradesTask parsed them.
 */
package com.melralor.unab.grades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.grades.model.GradesVO;

import java.util.List;

/**
 * Each row shows a graded activity, its weight and the student's grade.
 */
public class GradesListAdapter extends ArrayAdapter<GradesVO> {

    public GradesListAdapter(Context context, List<GradesVO> objects) {
        // The layout passed to super would only be used by ArrayAdapter's default getView, which
        // this class overrides with the same layout.
        super(context, R.layout.grades_list_cell_item_normal_p_style2, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GradesVO grade = getItem(position);
        ViewHolder viewHolder;
        // With no recycled view, a row is inflated and its TextViews are looked up and stored in
        // the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grades_list_cell_item_normal_p_style2, parent, false);
            viewHolder.name = convertView.findViewById(R.id.grades_name_text_view);
            viewHolder.weight = convertView.findViewById(R.id.grades_weight_text_view);
            viewHolder.grade = convertView.findViewById(R.id.grades_grade_text_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(grade.getName());
        // GradesTask supplies an empty string for a missing weight and "-" for a missing grade.
        viewHolder.weight.setText(grade.getWeight());
        viewHolder.grade.setText(grade.getGrade());
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView weight;
        TextView grade;
    }
}
