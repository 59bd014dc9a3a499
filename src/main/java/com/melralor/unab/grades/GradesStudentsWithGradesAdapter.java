package com.melralor.unab.grades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.grades.model.StudentsVO;

import java.util.List;

/**
 * Each row shows a student's name and that student's grade for one activity.
 */
public class GradesStudentsWithGradesAdapter extends ArrayAdapter<StudentsVO> {

	public GradesStudentsWithGradesAdapter(Context context,
			List<StudentsVO> objects) {
		super(context,
				R.layout.grades_students_cell_item_normal_p_style2,
				objects);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		StudentsVO student = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		ViewHolder viewHolder; // view lookup cache stored in tag

		// A recycled row already carries its ViewHolder in its tag, so findViewById only runs when
		// a row is first inflated.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());

			int rowItem = R.layout.grades_students_cell_item_normal_p_style2;

			convertView = inflater.inflate(rowItem, parent, false);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.grades_students_name);
			viewHolder.grade = (TextView) convertView.findViewById(R.id.grades_students_grade);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Populate the data into the template view using the data object

		viewHolder.name.setText(student.getStudentName());
		// Both texts are set on every call, because a recycled row still shows the previous
		// student's values.
		viewHolder.grade.setText(student.getGrade());

		// Return the completed view to render on screen
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView grade;
		
	}

}
