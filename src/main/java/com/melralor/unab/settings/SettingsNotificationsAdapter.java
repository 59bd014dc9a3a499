/*
 * Shows notification categories as rows with a checkbox and records which ones are checked. Each
 * checkbox change updates the item's own flag and the itemSelected map, which holds the
 * notification id by row position only while checked. getItems exposes that live map to the
 * caller.
 */
package com.melralor.unab.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.settings.model.SettingsNotificationVO;

import java.util.HashMap;
import java.util.List;

public class SettingsNotificationsAdapter extends ArrayAdapter<SettingsNotificationVO> {
	
	private int layout;
	/**
	 * Holds position to notification id, present only while that row is checked.
	 */
	private HashMap<Integer, Object> itemSelected = new HashMap<Integer, Object>();

	public HashMap<Integer, Object> getItems() {
		return itemSelected;
	}

	public SettingsNotificationsAdapter(Context context, int resource, List<SettingsNotificationVO> objects) {
		super(context, resource, objects);
		this.layout = resource;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mainViewHolder = null;
	    
		
		// Recycled rows reuse the holder stored in the tag; new rows inflate the layout and cache
		// the category view.
		if (convertView == null) {
	        LayoutInflater inflater = LayoutInflater.from(getContext());
	        convertView = inflater.inflate(layout, parent, false);
	        
	        mainViewHolder = new ViewHolder();
	        
	        mainViewHolder.category = (TextView)convertView.findViewById(R.id.settings_notification_category_list_text_view);
	        
	        convertView.setTag(mainViewHolder);
	    } else {
	    	mainViewHolder = (ViewHolder) convertView.getTag();
	    }
	    
	    final SettingsNotificationVO currentSettings = getItem(position);
	    
		mainViewHolder.category.setText(currentSettings.getNotificationCategory());
		
		// The checkbox is looked up on every call instead of being kept in the holder.
		CheckBox check = (CheckBox) convertView.findViewById(R.id.settings_notification_check);
		
		// The listener is replaced before setChecked runs, so a recycled checkbox fires this row's
		// listener. For example, reusing a row's unchecked box for a checked item adds that item's
		// id to itemSelected.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					itemSelected.put(position, currentSettings.getNotificationId());
					currentSettings.setIsChecked(true);
				}else{
					itemSelected.remove(position);
					currentSettings.setIsChecked(false);
				}
				
			}
		});
		check.setTag(position);
		check.setChecked(currentSettings.getIsChecked());
		
				
		return convertView;
		
	};

	private static class ViewHolder {
		TextView category;
	}	
	
}
