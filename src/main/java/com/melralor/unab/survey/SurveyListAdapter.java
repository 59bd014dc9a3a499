/*
 * Binds SurveyVO items to list rows, choosing the row layout from the survey type fixed at
 * construction. General surveys show the survey name; every other type shows subject, professor
 * and subject type. All rows show the validity date, the status text and an icon chosen from the
 * user status. A ViewHolder stored in each row's tag keeps the row's child views so recycled rows
 * skip the view lookups.
 */
package com.melralor.unab.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.survey.model.SurveyVO;

import java.util.List;

public class SurveyListAdapter extends ArrayAdapter<SurveyVO> {

	/**
	 * Fixed for the adapter's lifetime; it chooses both the inflated layout and which holder
	 * fields are bound.
	 */
	SurveyConstants.TYPE type;

	public SurveyListAdapter(Context context, List<SurveyVO> items, SurveyConstants.TYPE type) {
		super(context, R.layout.survey_list_cell_item_normal_p_style1, items);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Reusing a recycled row is sound because every row from this adapter uses the same
		// layout, since type never changes.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			if(SurveyConstants.TYPE.SURVEY_GENERAL.equals(type)){
				convertView = inflater.inflate(R.layout.survey_list_cell_item_normal_p_style1, parent, false);
				viewHolder 					= new ViewHolder();
				viewHolder.userStatus 		= (ImageView)convertView.findViewById(R.id.survey_list_status_icon);
				viewHolder.surveyName 		= (TextView) convertView.findViewById(R.id.survey_list_title);
				viewHolder.validatyDate 	= (TextView) convertView.findViewById(R.id.survey_list_validity);
				viewHolder.status 			= (TextView) convertView.findViewById(R.id.survey_list_status);

			}else{
				convertView = inflater.inflate(R.layout.survey_professor_list_cell_item_normal_p_style1, parent, false);
				viewHolder 					= new ViewHolder();
				viewHolder.userStatus 		= (ImageView)convertView.findViewById(R.id.survey_list_status_icon);
				viewHolder.subjectName  	= (TextView) convertView.findViewById(R.id.survey_list_course);
				viewHolder.professorName	= (TextView) convertView.findViewById(R.id.survey_list_professor);
				viewHolder.subjectType  	= (TextView) convertView.findViewById(R.id.survey_list_type);
				viewHolder.validatyDate 	= (TextView) convertView.findViewById(R.id.survey_list_validity);
				viewHolder.status 			= (TextView) convertView.findViewById(R.id.survey_list_status);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SurveyVO survey = getItem(position);

		// Only the fields looked up for this type are set; the holder fields of the other layout
		// stay null and are never read.
		if(SurveyConstants.TYPE.SURVEY_GENERAL.equals(type)){
			viewHolder.surveyName.setText(survey.getSurveyName());
		}else{
			viewHolder.subjectName.setText(survey.getSubjectName());
			viewHolder.professorName.setText(survey.getProfessorName());
			viewHolder.subjectType.setText(survey.getSubjectType());
		}
		viewHolder.validatyDate.setText(survey.getValidatyDate());
		viewHolder.status.setText(survey.getStatusDisplay());

		// "answered" shows the finished icon, "answering" the in-progress icon, and any other
		// status, including null, the active icon.
		if ("answered".equals(survey.getUserStatus())) {
			viewHolder.userStatus.setImageResource(R.drawable.surveys_finished_icon);
		}else if("answering".equals(survey.getUserStatus())){
			viewHolder.userStatus.setImageResource(R.drawable.surveys_on_course_icon);
		}else{
			viewHolder.userStatus.setImageResource(R.drawable.surveys_active_icon);
		}

		return convertView;
	}

	/**
	 * Holds the union of both layouts' views; each row fills only the fields of its own layout.
	 */
	private static class ViewHolder {
		ImageView userStatus;
		TextView surveyName;
		TextView subjectName;
		TextView professorName;
		TextView subjectType;
		TextView validatyDate;
		TextView status;
	}
}
