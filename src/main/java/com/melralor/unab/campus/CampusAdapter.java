/*
 * Adapts a list of CampusVO into rows that show each campus name, reusing recycled row views.
 */
package com.melralor.unab.campus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.campus.model.CampusVO;

import java.util.List;

public class CampusAdapter  extends ArrayAdapter<CampusVO>{


	/**
	 * Adapter for the campus list.
	 * @param context
	 * @param listMaps
	 */
	public CampusAdapter(Context context, List<CampusVO> listMaps) {
		super(context, R.layout.campus_list_cell_item_normal_p_style1, listMaps);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and its name view looked up only when no recycled view is offered; the
		// holder is stored as the tag so later reuse skips findViewById.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.campus_list_cell_item_normal_p_style1, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.campusName = (TextView) convertView.findViewById(R.id.campus_name);
			convertView.setTag(viewHolder);			
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The item comes from the list passed to the constructor, at the row's position.
		CampusVO campus = getItem(position);
		holder.campusName.setText(campus.getCampusName());
		
		return convertView;
	}

	private static class ViewHolder {
		TextView campusName;
	}
}
