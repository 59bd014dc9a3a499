/*
 * Renders each activity as a list row, reusing inflated rows through a ViewHolder kept in the view
 * tag. The type given to the constructor selects the mode. "HQ" uses the attendance layout and
 * shows the attended and total counts on a colored field. A null type uses the normal layout, with
 * an attended icon for finished activities and an unread-notification marker. An empty campus
 * falls back to the campusName stored in shared preferences.
 */
package com.melralor.unab.activityciade;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.activityciade.model.ActivityCiadeVO;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;

import java.util.List;

public class ActivityCiadeAdapter extends ArrayAdapter<ActivityCiadeVO> {

	private Context context;
	/**
	 * Compared case-insensitively against "HQ"; null selects the normal row mode.
	 */
	private String type;
	
	public ActivityCiadeAdapter(Context context, List<ActivityCiadeVO> list, String type) {
		super(context, R.layout.activityciade_list_cell_item_normal_p_style1, list);
		this.type = type;
		this.context = context;
	}
	
	/**
	 * Holds the row's child views, looked up once at inflation and reused whenever ListView hands
	 * back a recycled row.
	 */
	private static class ViewHolder {
		ImageView attended;
		TextView title;
		TextView location;
		TextView campus;
		TextView dateStart;
		TextView dateEnd;
		TextView timeStart;
		TextView timeEnd;
		TextView attendanceCount;
		TextView attendanceTotalCount;
		LinearLayout attendanceField;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			
			// The layout chosen here must match the mode used further down, because the same type
			// value decides which views getView writes.
			if (this.type != null) {
				if (this.type.equalsIgnoreCase("HQ")) {
					convertView = inflater.inflate(R.layout.activityciade_attendance_list_cell_item_normal_p_style1, parent, false);
				}
			} else {
				convertView = inflater.inflate(R.layout.activityciade_list_cell_item_normal_p_style1, parent, false);
			}
						
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.activityciade_title);
			viewHolder.location = (TextView) convertView.findViewById(R.id.activityciade_location);
			viewHolder.campus =  (TextView) convertView.findViewById(R.id.activityciade_campus);
			viewHolder.dateStart =  (TextView) convertView.findViewById(R.id.activityciade_date_start);
			viewHolder.dateEnd =  (TextView) convertView.findViewById(R.id.activityciade_date_end);
			viewHolder.timeStart =  (TextView) convertView.findViewById(R.id.activityciade_time_start);
			viewHolder.timeEnd =  (TextView) convertView.findViewById(R.id.activityciade_time_end);
			viewHolder.attended = (ImageView) convertView.findViewById(R.id.activityciade_attended_view);
			viewHolder.attendanceCount =  (TextView) convertView.findViewById(R.id.activityciade_attended_count);
			viewHolder.attendanceTotalCount =  (TextView) convertView.findViewById(R.id.activityciade_totalattended_count);
			viewHolder.attendanceField = (LinearLayout) convertView.findViewById(R.id.linearlayout_attendance_field);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ActivityCiadeVO activity = getItem(position);
		viewHolder.title.setText(activity.getTitle());
		viewHolder.location.setText(activity.getLocation());
		
		// An activity with no campus of its own shows the user's stored campus name, or an empty
		// string if none was saved.
		if (activity.getCampus().equalsIgnoreCase("")) {				
			SharedPreferences sp = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
			viewHolder.campus.setText(sp.getString("campusName", ""));
		} else {
			viewHolder.campus.setText(activity.getCampus());	
		}
		
		viewHolder.dateStart.setText(activity.getStartDate());
		viewHolder.dateEnd.setText(activity.getEndDate());
		// Times carry an " hrs" suffix, so a start time of 09:00 is shown as "09:00 hrs".
		viewHolder.timeStart.setText(activity.getStartTime() + " hrs");
		viewHolder.timeEnd.setText(activity.getEndTime() + " hrs");
		
		if (this.type != null) {
			if (this.type.equalsIgnoreCase("HQ")) {
				// A published activity shows "-" on a gray field instead of a count; any other
				// status shows the stored attendance count on red, for example "12" next to a
				// total of "30".
				if (activity.getStatus().equalsIgnoreCase("published")) {
					viewHolder.attendanceField.setBackgroundColor(getContext().getResources().getColor(R.color.gray_ciade));
					viewHolder.attendanceCount.setText("-");
				} else {
					viewHolder.attendanceField.setBackgroundColor(getContext().getResources().getColor(R.color.red_ciade));
					viewHolder.attendanceCount.setText(activity.getAttendanceCount());
				}
				
				viewHolder.attendanceTotalCount.setText(activity.getAttendanceTotalCount());
			}
		} else {
			// Only finished activities reveal the attended marker; INVISIBLE rather than GONE
			// keeps the marker's space in the row either way.
			if (activity.getStatusActivity().equalsIgnoreCase("finished")) {
				viewHolder.attended.setVisibility(View.VISIBLE);
				
				// Checked icon if the user attended, empty icon otherwise; both branches set it
				// because the row may be recycled from another activity.
				if (activity.getAttended()) {
					viewHolder.attended.setImageResource(R.drawable.atten_icon_list);
				} else {
					viewHolder.attended.setImageResource(R.drawable.atten_non_icon_list);
				}
			} else {
				viewHolder.attended.setVisibility(View.INVISIBLE);
			}

			// Both branches must set the marker because
			// the row may be recycled from another activity.
			if (NotificationCoreModel.getInstance().isNotificationUnread("act", activity.getId(), null)) {
				convertView.findViewById(R.id.activity_notif_image).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.activity_notif_image).setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}//getView
}
