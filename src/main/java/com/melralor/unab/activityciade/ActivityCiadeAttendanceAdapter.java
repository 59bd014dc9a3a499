/*
 * Shows one participant per row with a name, a photo and an attendance icon, reusing rows through
 * a ViewHolder kept in the view tag. Besides its image, the icon carries an "ON" or "OFF" tag. The
 * attendance list fragment reads that tag on each tap to decide which way to toggle.
 */
package com.melralor.unab.activityciade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.activityciade.model.ActivityCiadeAttendanceVO;

import java.util.List;

public class ActivityCiadeAttendanceAdapter extends ArrayAdapter<ActivityCiadeAttendanceVO> {
	
	/**
	 * Kept for Glide.with, which ties each image load to this context's lifecycle.
	 */
	private Context context;
	
	public ActivityCiadeAttendanceAdapter(Context context, List<ActivityCiadeAttendanceVO> list) {
		super(context, R.layout.activityciade_att_check_cell_item_normal_p_style1, list);
		this.context = context;
	}

	private static class ViewHolder {
		TextView name;
		ImageView attendance;
		ImageView userImage;
	}//ViewHolder

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.activityciade_att_check_cell_item_normal_p_style1, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name =  (TextView) convertView.findViewById(R.id.student_attendance_name);
			viewHolder.attendance = (ImageView) convertView.findViewById(R.id.student_attendance_check);
			viewHolder.userImage = (ImageView) convertView.findViewById(R.id.student_attendance_image);		
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ActivityCiadeAttendanceVO participant = getItem(position);

		viewHolder.name.setText(participant.getName());

		// A null or empty image URL loads the default user picture instead. Calling Glide in both
		// branches also replaces any request left on a recycled row, so that row does not keep the
		// previous participant's photo.
		if (participant.getImage() != null && !participant.getImage().equals("")) {
			Glide.with(this.context)
			.load(participant.getImage())
			.error(R.drawable.user_image)
			.placeholder(R.drawable.user_image)
			.into(viewHolder.userImage);
		} else {				
			Glide.with(this.context)
			.load(R.drawable.user_image)
			.error(R.drawable.user_image)
			.placeholder(R.drawable.user_image)
			.into(viewHolder.userImage);			
		}

		// The tag must stay in step with the icon, since onItemClick decides the toggle direction
		// from the tag alone.
		if (participant.isAttended())
		{
			viewHolder.attendance.setImageResource(R.drawable.atten_icon_list);
			viewHolder.attendance.setTag("ON");
		}
		else
		{
			viewHolder.attendance.setImageResource(R.drawable.atten_non_icon_list);
			viewHolder.attendance.setTag("OFF");
		}

		return convertView;
	}//getView
}
