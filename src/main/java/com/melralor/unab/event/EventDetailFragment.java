/*
 * Shows one event passed in as an EventVO argument: its title, code, HTML description in a
 * WebView, an optional image, and start and end date and time converted from UTC to the device
 * zone. Registration and attendance buttons are set up from the event's string flags, and their
 * clicks check capacity (and for attendance, that the start time has passed) before sending a
 * request through EventTask with a QR code and user values from shared preferences. A menu action
 * opens the calendar editor prefilled with the event. The static visibility flag and progress
 * dialog are shared across instances and handed to each task.
 */
package com.melralor.unab.event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.event.model.EventVO;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.utils.Action;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class EventDetailFragment extends FragmentMelralor implements View.OnClickListener{

	/**
	 * Set true at the end of onCreateView and in onResume, false in onPause; being static, it
	 * reflects whichever instance changed it last.
	 */
	public static boolean isVisible;
	private final static String SCREEN_NAME = "EVENT DETAIL";
	private EventVO eventSelected;
	private Button mEventRegisterButton;
    private Button mEventAttendanceBtn;
	/**
	 * Created in each onCreateView, passed to every EventTask and dismissed and nulled in
	 * onDestroyView; being static, a newer instance replaces the older one's dialog.
	 */
	public static ProgressDialog mProgressDialog;
	public EventDetailFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set for anything the base class
		// does there.
		screenName= SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.event_detail_view_normal_p_style1, container, false);
		rootView.setBackgroundColor(getResources().getColor(R.color.white));

		// The host must be an AppCompatActivity with a support action bar, otherwise the cast or
		// the setTitle call fails.
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.event_detail_title_text_view);
		actionBar.setSubtitle(null);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.event_detail_title_text_view);

		TextView eventTitle = rootView.findViewById(R.id.event_title_text_view);
		TextView eventCode = rootView.findViewById(R.id.event_title_code);
		// onPause and onResume use this WebView, so they depend on onCreateView having run first.
		mEventDetail = rootView.findViewById(R.id.event_detail_text_view);
		TextView eventStartDateListTextView = rootView.findViewById(R.id.event_date_startdate_list_text_view);
		TextView eventStartTimeListTextView = rootView.findViewById(R.id.event_date_starthour_list_text_view);
		TextView eventEndDateListTextView = rootView.findViewById(R.id.event_date_enddate_list_text_view);
		TextView eventEndTimeListTextView = rootView.findViewById(R.id.event_date_endhour_list_text_view);
		ImageView eventImageView = rootView.findViewById(R.id.event_image);

		mEventRegisterButton = rootView.findViewById(R.id.event_detail_registration_btn);
        mEventAttendanceBtn = rootView.findViewById(R.id.event_detail_attendance_btn);
		String msg_sending;
		msg_sending = getString(R.string.sending);
		// Not cancelable and indeterminate, so the user cannot dismiss it while a request is
		// running.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(msg_sending);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat formatDisplay = new SimpleDateFormat("MMM d, yy");
		
		// Requires arguments holding an EventVO under KEY_EVENT; without them the following calls
		// throw.
		eventSelected = (EventVO)getArguments().get(EventConstants.KEY_EVENT);
		eventTitle.setText(eventSelected.getTitle());

		eventCode.setText(eventSelected.getCode());
		String mimeType = "text/html";
		String encoding = "utf-8";
		String html = eventSelected.getDescription();
		mEventDetail.getSettings().setDefaultTextEncodingName("utf-8");
		mEventDetail.loadDataWithBaseURL(null, html, mimeType, encoding, null);

		String start = eventSelected.getDateStart() + " " + eventSelected.getTimeStart();
		String end = eventSelected.getDateEnd() + " " + eventSelected.getTimeEnd();

		// Stored dates and times ("dd-MM-yyyy" and "HH:mm") are read as UTC and reformatted in the
		// device zone; at UTC-3, "14:00" becomes "11:00", and "01:00" becomes "22:00" on the
		// previous day, so the date part can change too.
		SimpleDateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		SimpleDateFormat deviceZoneFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		deviceZoneFormat.setTimeZone(TimeZone.getDefault());
		
		String[] startSplit = null;
		String[] endSplit = null;
		try {
			Date startDate = utcFormat.parse(start);
			Date endDate = utcFormat.parse(end);
			String deviceZoneStart = deviceZoneFormat.format(startDate);
			String deviceZoneEnd = deviceZoneFormat.format(endDate);
			startSplit = deviceZoneStart.split(" ");
			endSplit = deviceZoneEnd.split(" ");
		} catch (ParseException e1) {
			e1.printStackTrace();
			startSplit = new String[]{eventSelected.getDateStart(), eventSelected.getTimeStart()};
			endSplit = new String[]{eventSelected.getDateEnd(), eventSelected.getTimeEnd()};
		}
		
		// Index 1 is the time part; the converted strings always contain one space, so both parts
		// exist on that path.
		eventStartTimeListTextView.setText(startSplit[1]);
		eventEndTimeListTextView.setText(endSplit[1]);

		// These parses only validate the raw dates and their results are discarded; an invalid end
		// date skips both date views, while an invalid start date still leaves the end date set.
		try {
			format.parse(eventSelected.getDateEnd());
			eventEndDateListTextView.setText(endSplit[0]);

			format.parse(eventSelected.getDateStart());
			eventStartDateListTextView.setText(startSplit[0]);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// An empty image string hides the view; any other value is loaded with Picasso.
		if (!eventSelected.getImage().equals("")){
			eventImageView.setVisibility(View.VISIBLE);
			Picasso.with(getActivity())
					.load(eventSelected.getImage())
					.into(eventImageView);
		} else {
			eventImageView.setVisibility(View.GONE);
		}

        GradientDrawable shapeDrawableRegistration = new GradientDrawable();
        shapeDrawableRegistration.setShape(GradientDrawable.RECTANGLE);
        shapeDrawableRegistration.setCornerRadius(20);

        NotificationCore.markRead("evt" ,eventSelected.getSubreference(), null);

        // "1" means the event takes registrations; a registration date of the string "null" or "0"
        // means not yet registered, so the button is clickable, and any other value shows it as
        // registered with no listener.
        if(eventSelected.getHasRegistration().equals("1")) {
            if(eventSelected.getRegistrationDate().equals("null") || eventSelected.getRegistrationDate().equals("0")) {
                mEventRegisterButton.setOnClickListener(this);
                mEventRegisterButton.setText("INSCRIBIR");
                shapeDrawableRegistration.setColor(getResources().getColor(R.color.first_color));
            } else {
                mEventRegisterButton.setOnClickListener(null);
                mEventRegisterButton.setText("INSCRITO");
                shapeDrawableRegistration.setColor(getResources().getColor(R.color.gray));
            }
        } else {
            mEventRegisterButton.setVisibility(View.GONE);
        }

        // Applied even when the button is hidden.
        mEventRegisterButton.setBackground(shapeDrawableRegistration);

        // This full "dd-MM-yyyy HH:mm:ss" value is parsed in the device's default zone, unlike the
        // UTC conversion above; on failure currentDate stays null and the event counts as not
        // started.
        String currentStringDate = eventSelected.getTimestart();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        Date currentDate = null;
        try {
            currentDate = formatter.parse(currentStringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        GradientDrawable shapeDrawableAttendance = new GradientDrawable();
        shapeDrawableAttendance.setShape(GradientDrawable.RECTANGLE);
        shapeDrawableAttendance.setCornerRadius(20);
        Date dateToday = new Date();
        // Attendance is set up only for events with registration; otherwise the button keeps its
        // layout text and visibility and gets the uncolored shape below.
        if(eventSelected.getHasRegistration().equals("1")) {
            if(eventSelected.getHasAttended().equals("1")){
                mEventAttendanceBtn.setText("Asistí");
                mEventAttendanceBtn.setOnClickListener(null);
                shapeDrawableAttendance.setColor(getResources().getColor(R.color.gray));
            } else {
                // In both branches the listener is attached and only the color differs
                // (first_color once started, gray before); onClick checks the start time again and
                // shows a toast if the event has not begun.
                if(eventSelected.getHasAttended().equals("null") || eventSelected.getHasAttended().equals("0")){
                    mEventAttendanceBtn.setText("Asistencia");
                    if(currentDate != null && dateToday.after(currentDate)){
                        mEventAttendanceBtn.setOnClickListener(this);
                        shapeDrawableAttendance.setColor(getResources().getColor(R.color.first_color));
                    } else {
                        mEventAttendanceBtn.setOnClickListener(this);
                        shapeDrawableAttendance.setColor(getResources().getColor(R.color.gray));
                    }
                } else {
                    // Any attendance value other than "1", "0" or "null" hides the button.
                    mEventAttendanceBtn.setVisibility(View.GONE);

                }
            }
        }
        mEventAttendanceBtn.setBackground(shapeDrawableAttendance);

		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		setHasOptionsMenu(true);
		isVisible=true;
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.menu_event, menu);
	    // Leaves the add-to-calendar item from menu_event and drops the new and send items.
	    menu.removeItem(R.id.menu_event_new);
	    menu.removeItem(R.id.menu_event_send);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menu_event_add:
	        	// ACTION_EDIT with the event item type opens a calendar editor prefilled with the
	        	// extras below.
	        	Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				// Both times share one try, so if the start fails to parse, neither begin nor end
				// time is added; the times are read in the device's default zone.
				try{
                    String start = eventSelected.getTimestart();
                    SimpleDateFormat startFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                    Date startD = startFormat.parse(start);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startD.getTime());
                    String end = eventSelected.getStrTimeEnd();
                    SimpleDateFormat endFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                    Date endD = endFormat.parse(end);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endD.getTime());
                } catch (ParseException e) {
				    e.printStackTrace();
                }
				intent.putExtra(Events.ALL_DAY, false);
				intent.putExtra(Events.TITLE, eventSelected.getTitle());
				intent.putExtra(Events.DESCRIPTION, eventSelected.getDescription());
				startActivity(intent);

	            return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	WebView mEventDetail;
	
	@Override 
	public void onPause() {
	    super.onPause();
	    mEventDetail.onPause();
		isVisible = false;
	}

	@Override
	public void onResume(){
	    super.onResume();
	    mEventDetail.onResume();
		isVisible = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The static dialog may already have been dismissed and nulled by another instance.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.event_detail_attendance_btn: {
                // Repeats the start-time check from onCreateView so a click before the start is
                // refused.
                String currentStringDate = eventSelected.getTimestart();
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                Date currentDate = null;
                try {
                    currentDate = formatter.parse(currentStringDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date dateToday = new Date();
                if(currentDate != null && dateToday.after(currentDate)){
                    // A capacity of "0" skips the check; otherwise free places are capacity minus
                    // used, e.g. 30 and 12 give 18 and the request is sent, while 30 and 30 give 0
                    // and the toast is shown; a non-numeric value makes parseInt throw.
                    if(Integer.parseInt(eventSelected.getCapacity()) != 0 ){
                        int availableCapacity = Integer.parseInt(eventSelected.getCapacity()) - Integer.parseInt(eventSelected.getUsedCapacity());
                        if(availableCapacity > 0){
                            // Attendance sends the event's attendance QR code, registration sends
                            // its inscription code; both use the same action and client.
                            executeTask(true, eventSelected.getQrCodeAttendance());
                        } else {
                            Toast.makeText(getActivity(), "Capacidad completa", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        executeTask(true, eventSelected.getQrCodeAttendance());
                    }
                } else {
                    Toast.makeText(getActivity(), "El evento aún no ha comenzado.", Toast.LENGTH_LONG).show();
                }
                break;
            }

			case R.id.event_detail_registration_btn:
			    // Registration has no start-time check, only the same capacity rule as attendance.
			    if(Integer.parseInt(eventSelected.getCapacity()) != 0 ){
                    int availableCapacity = Integer.parseInt(eventSelected.getCapacity()) - Integer.parseInt(eventSelected.getUsedCapacity());
                    if(availableCapacity > 0){
                        executeTask(true, eventSelected.getQrCodeInscription());
                    } else {
                        Toast.makeText(getActivity(), "Capacidad completa", Toast.LENGTH_LONG).show();
                    }
                } else {
                    executeTask(true, eventSelected.getQrCodeInscription());
                }
				break;
		}
	}

	/**
	 * forceRefresh sets force-refresh. The fragment reference lets the task reach this screen.
	 */
	private void executeTask(boolean forceRefresh, String qrCode) {
		// A new task is created for each click and shares the static progress dialog; it gets this
		// fragment so it can reach the screen afterward.
		EventTask eventTask = new EventTask(getActivity(), mProgressDialog);
		eventTask.setForceRefresh(forceRefresh);
		eventTask.setFragment(this);
		eventTask.executeTask(Action.ACTION_REGISTER_EVENT, EventConstants.EVENT_REGISTER_CLIENT, getParameters(qrCode));
	}

	private HashMap<String, Object> getParameters(String qrCode) {
		HashMap<String, Object> params = new HashMap<>();
		SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		// "userId" and "userNC" both take the stored "userNC" value, and a missing key gives null.
		params.put("userId", preferences.getString("userNC", null));
		params.put("userNC", preferences.getString("userNC", null));
		params.put("roleId", preferences.getString("profile", null));
		// This "lang" entry is overwritten two lines below, so the request always carries "es".
		params.put("lang", preferences.getString("lang", null));
		// Defaults apply when a key is absent: "NOMOODLE" for tokens and "20" for numMax.
		params.put("userTokens", preferences.getString("userTokens", "NOMOODLE"));
		params.put("lang", "es");
		params.put("numMax", preferences.getString("numMaxList", "20"));
		params.put("SOURCE", "BOTH");
		params.put("TYPE", EventConstants.ACTUAL);
		params.put("FROM", EventConstants.USER);
		params.put("userName", preferences.getString("name", null));
		params.put("qrCode", qrCode);
		return params;
	}

	/**
	 * Formats the current time in the device zone with the same pattern as the event's timestart
	 * value.
	 */
	private String getCurrentDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}
}
