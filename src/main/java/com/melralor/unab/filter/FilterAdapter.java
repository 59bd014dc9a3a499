package com.melralor.unab.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.filter.model.Filter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * One checkbox row per filter. Checked rows are kept in itemSelected, keyed by row position. The
 * fragment reads this same map when saving.
 */
public class FilterAdapter extends ArrayAdapter<Filter> {
	private int[] colors;
	public HashMap<Integer, String> itemSelected;
	private HashSet<Integer> itemUnchecked = new HashSet<Integer>();

	public FilterAdapter(Context context, List<Filter> items, int[] colors, HashMap<Integer, String> itemSelected) {

		super(context, R.layout.filter_cell, items);
		this.colors = colors;
		this.itemSelected = itemSelected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Recycled rows reuse their ViewHolder, so findViewById runs once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.filter_cell, parent, false);

			holder.name = (TextView) convertView.findViewById(R.id.filter_name);

			holder.check = (CheckBox) convertView.findViewById(R.id.filter_check);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Filter item = getItem(position);

		holder.name.setText(item.getName());

		// Track checked rows by position; set before setChecked so the new listener sees the update
		holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					itemSelected.put(position, item.getId());
					itemUnchecked.remove(position);
				} else {
					itemSelected.remove(position);
					itemUnchecked.add(position);
				}
			}
		});

		// A row starts checked if it is in the map or flagged in the model and not unchecked since.
		// Because the listener is already attached, a flagged row is added to the map the first time it is shown.
		holder.check.setChecked(itemSelected.containsKey(position)
				|| (item.isSelected() && !itemUnchecked.contains(position)));

		return convertView;
	}

	private static class ViewHolder {
		TextView	name;
		CheckBox	check;
	}
}
