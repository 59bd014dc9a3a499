/*
 * Shows one appointment passed in the fragment arguments: day, date, start time, description and
 * the other party's name and picture. As in the list adapter, the user's type from shared
 * preferences decides whether the student or the coordinator is named, and which label and
 * fallback picture are used. A calendar button opens a confirmation dialog. A yes answer launches
 * a calendar event editor filled in with the appointment's start and end times, title and
 * description.
 */
package com.melralor.unab.appointmentciade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.appointmentciade.model.AppoinmentCiadeVO;
import com.melralor.unab.utils.Role;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppointmentCiadeDetailFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "MY APPOINTMENT DETAIL";

	// Data
	private AppoinmentCiadeVO appointmentSelected;
	private SharedPreferences user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(
				R.layout.appointmentciade_detail_view_normal_p_style1,
				container, false);
		mRootView.setBackgroundColor(getResources().getColor(R.color.white));

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.appoinment_detail_title_text_view);
		// Clears the last-update subtitle that the list screen sets on the shared action bar.
		actionBar.setSubtitle(null);
		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.appoinment_detail_title_text_view);

		// Get Controls
		TextView day = (TextView) mRootView.findViewById(R.id.appointment_day);
		TextView date = (TextView) mRootView.findViewById(R.id.appointment_date);
		TextView time = (TextView) mRootView.findViewById(R.id.appointment_time);
		TextView coordinatorName = (TextView) mRootView
				.findViewById(R.id.appointment_coordiantor_name);
		TextView label = (TextView) mRootView.findViewById(R.id.user_label);
		CircleImageView coordinatorImage = (CircleImageView) mRootView
				.findViewById(R.id.appointment_coordiantor_image);
		TextView description = (TextView) mRootView
				.findViewById(R.id.appointment_description);

		// Add data
		Bundle args = getArguments();
		// Requires arguments holding an AppoinmentCiadeVO under KEY_APPOINTMENT, which the list
		// fragment's onItemClick supplies.
		appointmentSelected = (AppoinmentCiadeVO) args
				.get(AppointmentCiadeConstants.KEY_APPOINTMENT);
		day.setText(appointmentSelected.getDayName());
		date.setText(appointmentSelected.getStartDate());
		time.setText(appointmentSelected.getStartTime() + " hrs.");
		description.setText(appointmentSelected.getDescription());

		((ImageView) mRootView.findViewById(R.id.appointment_calendar_button))
				.setOnClickListener(alertCalendar);

		user = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		String userProfile = user.getString("profile", "");
		String userType = user.getString("userType", "");
		// A blank userType falls back to the student or professor key by profile; only an exact
		// coordinator value takes the first branch.
		if (userType.isEmpty()) {
			if (Role.PROFILE_STUDENT.getRole().equals(userProfile)) {
				userType = user.getString("studentUserType", "");
			} else if (Role.PROFILE_PROFESSOR.getRole().equals(userProfile)) {
				userType = user.getString("professorUserType", "");
			}
		}
		if (userType.equals("coordinator")) {
			// A coordinator is shown the student's side, so both label and name switch. The
			// picture still loads the same getCoordinatorImage URL as the other branch, with a
			// different fallback drawable.
			label.setText("Estudiante");
			coordinatorName.setText(appointmentSelected.getStudentName());
			if (appointmentSelected.getCoordinatorImage() != null
					&& !appointmentSelected.getCoordinatorImage().equals("")) {
				Glide.with(getContext())
						.load(appointmentSelected.getCoordinatorImage())
						.error(R.drawable.coursedetail_professor)
						.placeholder(R.drawable.coursedetail_professor)
						.into(coordinatorImage);
			} else {
				Glide.with(getContext())
						.load(R.drawable.coursedetail_professor)
						.error(R.drawable.coursedetail_professor)
						.placeholder(R.drawable.coursedetail_professor)
						.into(coordinatorImage);
			}
		} else {
			label.setText("Coordinador(a)");
			coordinatorName.setText(appointmentSelected.getCoordinatorName());
			if (appointmentSelected.getCoordinatorImage() != null
					&& !appointmentSelected.getCoordinatorImage().equals("")) {
				Glide.with(getContext())
						.load(appointmentSelected.getCoordinatorImage())
						.error(R.drawable.user_image)
						.placeholder(R.drawable.user_image)
						.into(coordinatorImage);
			} else {
				Glide.with(getContext()).load(R.drawable.user_image)
						.error(R.drawable.user_image)
						.placeholder(R.drawable.user_image)
						.into(coordinatorImage);
			}
		}

		return mRootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so it is already set when the base onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Control the selection of Alert calendar
	 */
	private View.OnClickListener alertCalendar = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setMessage(R.string.appointment_add_calendar_alert);
			// Not cancelable, so the dialog closes only through its buttons; the no button has a
			// null listener and simply dismisses it.
			alert.setCancelable(false);

			// Set buttons
			alert.setNegativeButton(getString(R.string.btn_no), null);
			alert.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// addToCalendar runs only after the user confirms.
					addToCalendar();
				}
			});

			alert.show();
		}
	};

	private void addToCalendar() {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		// ACTION_EDIT with the event item type opens a calendar app's event editor instead of
		// writing the event directly.
		intent.setType("vnd.android.cursor.item/event");

		// Start and end strings must be day/month/year then hours:minutes in 24-hour form.
		// Locale.ENGLISH keeps parsing independent of the device language, and the device's
		// default time zone applies.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm",
				Locale.ENGLISH);
		Date date;
		try {
			String dateString = appointmentSelected.getStartDateTime();
			date = sdf.parse(dateString);

			// Milliseconds since the epoch, the unit the calendar begin and end extras expect.
			long millisStartTime = date.getTime();
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
					millisStartTime);

			dateString = appointmentSelected.getEndDateTime();
			date = sdf.parse(dateString);
			long millisEndTime = date.getTime();
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
					millisEndTime);

		} catch (ParseException e) {
			// A parse failure is only logged. If the start fails, neither time is set; if only the
			// end fails, the begin time is kept. The editor still opens with title and
			// description.
			e.printStackTrace();
		}

		// Marks the event as timed rather than all-day.
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
		intent.putExtra(CalendarContract.Events.TITLE, appointmentSelected.getTitle());
		intent.putExtra(CalendarContract.Events.DESCRIPTION, appointmentSelected.getDescription());

		startActivity(intent);

	}
}
