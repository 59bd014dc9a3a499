/*
 * Renders survey answer options as rows with the option name and a check icon that reflects
 * isOptionSelected. A single enable flag, given at construction, makes every row clickable or none
 * of them. getViewByPosition returns the on-screen row for a position, or builds a fresh
 * unattached row when that position is scrolled out of view.
 */
package com.melralor.unab.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.survey.model.SurveyOptionVO;

import java.util.List;

public class SurveyQuestionAdapter extends ArrayAdapter<SurveyOptionVO> {

	/**
	 * One flag applies to every row; there is no per-option setting.
	 */
	private boolean enable;

	public SurveyQuestionAdapter(Context context, List<SurveyOptionVO> items, boolean enable) {
		super(context, R.layout.survey_option_list_item_cell_normal_p_style1, items);
		this.enable = enable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.survey_option_list_item_cell_normal_p_style1, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.option 		= (TextView) convertView.findViewById(R.id.survey_question_option);
			viewHolder.check 		= (ImageView) convertView.findViewById(R.id.survey_question_check);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SurveyOptionVO option = getItem(position);

		viewHolder.option.setText(option.getOptionName());
		// The unchecked icon is set first, because a recycled row may still show a check from
		// another option.
		viewHolder.check.setImageResource(R.drawable.surveys_uncheck_icon);

		if(option.isOptionSelected()){
			viewHolder.check.setImageResource(R.drawable.surveys_check_icon);
		}
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Returns the same value for every position, so false disables clicks on the whole list.
		return enable;
	}
	
	/**
	 * Example: first visible position 10 with 5 children gives last 14; position 12 returns child
	 * 2, while position 20 calls getView with a null convertView and returns a new view not
	 * attached to the list.
	 */
	public View getViewByPosition(int position, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition 	= firstListItemPosition + listView.getChildCount() - 1;

		if (position < firstListItemPosition || position > lastListItemPosition ) {
			return listView.getAdapter().getView(position, null, listView);
		} else {
			final int childIndex = position - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	/**
	 * Only delegates to ArrayAdapter and adds no behavior.
	 */
	@Override
	public SurveyOptionVO getItem(int position) {
		return super.getItem(position);
	}

	private static class ViewHolder {
		TextView option;
		ImageView check;
	}
}
