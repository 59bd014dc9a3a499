/*
 * Shows a form for creating an event for a selected course. onCreateView reads the optional "type"
 * and "course" arguments, fills the course labels and sets the default start and end to now plus
 * 10 and plus 20 minutes. Four picker dialogs rewrite the string fields dateStart, dateEnd,
 * timeStart and timeEnd, while their buttons show a friendlier format. The send menu item calls
 * sendEvent, which validates the input, merges getParameters with the event fields and hands them
 * to an EventTask. The static fields isVisible and isCreated are shared with other code, and
 * onResume uses isCreated to leave the screen once an event has been created.
 */
package com.melralor.unab.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.utils.Action;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EventNewFragment extends FragmentMelralor {

    private static final String TAG = EventNewFragment.class.getSimpleName();

    private static final String SCREEN_NAME = "EVENT NEW";

    /**
     * Null when the arguments carry no "type"; sendEvent uses it to choose between the
     * NEW_EVENT_COURSE and NEW_EVENT_DASH actions.
     */
    private EventConstants.TYPE type;

    /**
     * Set only when the arguments contain "course"; sendEvent and getParameters read from it.
     */
    private CourseVO courseSelected;

    private EditText mEventTitle;
    private EditText mEventDetail;
    /**
     * True from onCreateView or onResume until onPause, so code outside this class can tell
     * whether the form is on screen.
     */
    public static boolean isVisible;

    /**
     * Stored values in "MM-dd-yyyy" and "HH:mm" form; sendEvent parses them, so every writer must
     * keep these patterns.
     */
    private String dateStart;
    private String dateEnd;
    private String timeStart;
    private String timeEnd;
    /**
     * Static and rebuilt in each onCreateView against the current activity; showAlert reuses this
     * single builder and only swaps the message.
     */
    public static AlertDialog.Builder alert;
    public static ProgressDialog mProgressDialog;
    /**
     * Reset to "" in onCreateView; onResume acts only when it equals "COURSE" or "DASH".
     */
    public static String isCreated;
    private TextView mDateStartButton;
    private TextView mDateEndButton;
    private TextView mTimeStartButton;
    private TextView mTimeEndButton;
    private DatePickerDialog mDateStart;
    private DatePickerDialog mDateEnd;
    private TimePickerDialog mTimeStart;
    private TimePickerDialog mTimeEnd;

    /**
     * formatDate and formatTime give the stored string form, and the two display formats give the
     * button labels.
     */
    private SimpleDateFormat formatTime;
    private SimpleDateFormat formatDate;
    private SimpleDateFormat formatTimeDisplay;
    private SimpleDateFormat formatDateDisplay;

    /**
     * Root view is kept so onOptionsItemSelected can use its window token to hide the keyboard.
     */
    private View view;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Removing the new and add items leaves the send item, which onOptionsItemSelected
        // handles.
        inflater.inflate(R.menu.menu_event, menu);
        menu.removeItem(R.id.menu_event_new);
        menu.removeItem(R.id.menu_event_add);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.event_new_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // The host must be an AppCompatActivity with a support action bar, or the cast or the
        // setTitle call fails.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.event_new_title_text_view);
        actionBar.setSubtitle(null);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.event_new_title_text_view);

        String ok = getString(R.string.ok);
        String sending = getString(R.string.sending);

        TextView courseText = (TextView) view.findViewById(R.id.event_course_text_view);

        TextView courseCode = (TextView) view.findViewById(R.id.event_code_text_view);

        mEventTitle = (EditText) view.findViewById(R.id.event_new_title_edit_text);
        mEventDetail = (EditText) view.findViewById(R.id.event_new_detail_edit_text);
        Bundle arguments = getArguments();

        // With no arguments, both type and courseSelected stay null.
        if (arguments != null) {
            type = (EventConstants.TYPE) arguments.get("type");
            if (arguments.containsKey("course")) {
                courseSelected = (CourseVO) getArguments().get("course");
                courseText.setText(courseSelected.getCourseName());
                courseCode.setText(courseSelected.getCourseShortName());
            }
        }

        // Start defaults to now plus 10 minutes and end to now plus 20; for example, at 09:55
        // these give 10:05 and 10:15, and near midnight the dates move to the next day too.
        Date curDate = new Date();
        Date curDate2 = new Date();
        Calendar currentDate = Calendar.getInstance();
        Calendar currentDate2 = Calendar.getInstance();
        currentDate.setTime(curDate);
        currentDate2.setTime(curDate2);
        currentDate.add(Calendar.MINUTE, 10);
        currentDate2.add(Calendar.MINUTE, 20);

        formatDate = new SimpleDateFormat("MM-dd-yyyy");
        formatDateDisplay = new SimpleDateFormat("MMM d, yy");
        formatTime = new SimpleDateFormat("HH:mm");
        formatTimeDisplay = new SimpleDateFormat("hh:mm a");
        Date time = null;
        Date time2 = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // The string is built without zero padding, for example "10:5", which the "HH:mm"
            // parser still reads as 10:05.
            time = sdf.parse(currentDate.get(Calendar.HOUR_OF_DAY) + ":" + currentDate.get(Calendar.MINUTE));
            time2 = sdf.parse(currentDate2.get(Calendar.HOUR_OF_DAY) + ":" + currentDate2.get(Calendar.MINUTE));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateStart = formatDate.format(currentDate.getTime());
        dateEnd = formatDate.format(currentDate2.getTime());
        // Formatting the parsed time back pads it, so timeStart holds "10:05" rather than "10:5".
        timeStart = formatTime.format(time);
        timeEnd = formatTime.format(time2);

        // Both date pickers open on currentDate's day, even when the default end from currentDate2
        // has moved to the next day.
        mDateStart = new DatePickerDialog(getActivity(), setDateStart, currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

        mDateEnd = new DatePickerDialog(getActivity(), setDateEnd, currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

        // The false argument selects a 12-hour clock, matching the "hh:mm a" labels.
        mTimeStart = new TimePickerDialog(getActivity(), setTimeStart, currentDate.get(Calendar.HOUR_OF_DAY),
                currentDate.get(Calendar.MINUTE), false);

        mTimeEnd = new TimePickerDialog(getActivity(), setTimeEnd, currentDate2.get(Calendar.HOUR_OF_DAY),
                currentDate2.get(Calendar.MINUTE), false);

        mDateStartButton = (TextView) view.findViewById(R.id.event_date_start);
        mDateStartButton.setOnClickListener(getDateStart);

        mTimeStartButton = (TextView) view.findViewById(R.id.event_time_start);
        mTimeStartButton.setOnClickListener(getTimeStart);

        mDateEndButton = (TextView) view.findViewById(R.id.event_date_end);
        mDateEndButton.setOnClickListener(getDateEnd);

        mTimeEndButton = (TextView) view.findViewById(R.id.event_time_end);
        mTimeEndButton.setOnClickListener(getTimeEnd);

        // Labels use the display formats, for example "Mar 7, 24" and "10:05 AM", while the fields
        // keep the stored format.
        String dateS = formatDateDisplay.format(currentDate.getTime());
        mDateStartButton.setText(dateS);

        String dateE = formatDateDisplay.format(currentDate2.getTime());
        mDateEndButton.setText(dateE);

        String timeS = formatTimeDisplay.format(currentDate.getTime());
        mTimeStartButton.setText(timeS);

        String timeE = formatTimeDisplay.format(currentDate2.getTime());
        mTimeEndButton.setText(timeE);

        // Set up as indeterminate and not cancelable, with the "sending" text.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sending);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(ok, null);
        alert.setCancelable(false);

        // Without this call, onCreateOptionsMenu is not invoked and the send item never appears.
        setHasOptionsMenu(true);
        isVisible = true;
        // Clearing the flag stops a value left from an earlier form from closing this one in
        // onResume.
        isCreated = "";

        return view;
    }

    /**
     * Each click listener only shows its pre-built dialog, so a dialog keeps the last value picked
     * in it.
     */
    private View.OnClickListener getDateStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDateStart.show();
        }
    };

    private View.OnClickListener getTimeStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTimeStart.show();

        }
    };

    private View.OnClickListener getDateEnd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDateEnd.show();
        }
    };

    private View.OnClickListener getTimeEnd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTimeEnd.show();
        }
    };

    private DatePickerDialog.OnDateSetListener setDateStart = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, hence the +1; month 2 and day 7 give "3-7-" plus
            // the year, unpadded, which formatDate still parses before the label is redrawn.
            dateStart = (month + 1) + "-" + day + "-" + year;
            Date date = null;
            try {
                date = formatDate.parse(dateStart);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String d = formatDateDisplay.format(date);
            mDateStartButton.setText(d);
        }
    };

    private TimePickerDialog.OnTimeSetListener setTimeStart = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Hour 9 and minute 5 give "9:5"; parsing and reformatting store "09:05", and the
            // label shows "09:05 AM".
            timeStart = hour + ":" + minute;
            Date time = null;
            try {
                time = formatTime.parse(timeStart);
                timeStart = formatTime.format(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String t = formatTimeDisplay.format(time);
            mTimeStartButton.setText(t);
        }
    };

    private DatePickerDialog.OnDateSetListener setDateEnd = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Works like setDateStart but writes dateEnd and the end label.
            dateEnd = (month + 1) + "-" + day + "-" + year;
            Date date = null;
            try {
                date  = formatDate.parse(dateEnd);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String d = formatDateDisplay.format(date);
            mDateEndButton.setText(d);
        }
    };

    private TimePickerDialog.OnTimeSetListener setTimeEnd = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Works like setTimeStart but writes timeEnd and the end label, padded the same way.
            timeEnd = hour + ":" + minute;
            Date time = null;
            try {
                time = formatTime.parse(timeEnd);
                timeEnd  = formatTime.format(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String t = formatTimeDisplay.format(time);
            mTimeEndButton.setText(t);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_event_send:

                // The keyboard is hidden before validation, so any alert from sendEvent is not
                // covered by it.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                sendEvent();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sendEvent() {
        // Only the title is trimmed, so a title of spaces fails the check but a detail of spaces
        // passes.
        String title = mEventTitle.getText().toString().trim();
        String detail = mEventDetail.getText().toString();

        if (title.length() > 0) {
            if (detail.length() > 0) {
                Date today = new Date();
                SimpleDateFormat sdfdmy = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                SimpleDateFormat sdfmdy = new SimpleDateFormat("MM-dd-yyyy");
                SimpleDateFormat sdfhm = new SimpleDateFormat("HH:mm");
                Date timeS = null;
                Date timeE = null;
                Date timeCurrent = null;
                Date dateStartD = null;
                Date dateEndD = null;
                Date dateCurrentD = null;
                try {
                    timeS = sdfhm.parse(timeStart);
                    timeE = sdfhm.parse(timeEnd);
                    // Today is formatted and parsed again to keep only its time or only its date,
                    // so it can be compared with the picked values on equal terms.
                    timeCurrent = sdfhm.parse(sdfhm.format(today));
                    dateCurrentD = sdfmdy.parse(sdfmdy.format(today));
                    dateStartD = sdfmdy.parse(dateStart);
                    dateEndD = sdfmdy.parse(dateEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Joining the stored date and time gives full timestamps; for example, "03-07-"
                // plus the year and " 10:05" parses into date1.
                String parseDateS = dateStart + " " + timeStart;
                String parseDateE = dateEnd + " " + timeEnd;
                Date date1 = null;
                Date date2 = null;
                try {
                    date1 = new SimpleDateFormat("MM-dd-yyyy HH:mm").parse(parseDateS);
                    date2 = new SimpleDateFormat("MM-dd-yyyy HH:mm").parse(parseDateE);
                } catch (ParseException e) {
                    Log.e(TAG, "Cannot parse the date");
                    e.printStackTrace();
                }
                // The checks run in order: a start time before now on today's date, then an end
                // time before the start on the same day, then a full start before now, which also
                // catches earlier days, then a full end before the start across days. At 10:00
                // today, a start of 09:30 today hits the first check.
                if (timeS.before(timeCurrent) && timeS != null && timeCurrent != null && dateStartD.equals(dateCurrentD)) {
                    showAlert(getString(R.string.event_error_time_start));
                } else if (timeE.before(timeS) && timeE != null && timeS != null && dateEndD.equals(dateStartD)) {
                    showAlert(getString(R.string.event_error_time_less));
                } else if (today.compareTo(date1) > 0) {
                    showAlert(getString(R.string.event_error_date_start));
                } else if (date2.compareTo(date1) < 0) {
                    showAlert(getString(R.string.event_error_date_less));
                } else {
                    // The first set of keys holds the values reformatted with zero padding, for
                    // example "dateStart" as "MM-dd-yyyy".
                    HashMap<String, Object> parameters = getParameters();
                    parameters.put("name", title);
                    parameters.put("description", detail);
                    parameters.put("dateStart", sdfmdy.format(date1));
                    parameters.put("dateEnd", sdfmdy.format(date2));
                    parameters.put("timeStart", sdfhm.format(timeS));
                    parameters.put("timeEnd", sdfhm.format(timeE));

                    EventTask eventTask = new EventTask(getActivity());
                    eventTask.setFragment(this);

                    // The second set of keys repeats the event in "dd/MM/yyyy HH:mm" form and
                    // names that pattern in "dateFormat"; "roleId" is written again from the same
                    // preference.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    parameters.put("title", title);
                    parameters.put("content", detail);
                    parameters.put("startDate", sdfdmy.format(date1));
                    parameters.put("endDate", sdfdmy.format(date2));
                    parameters.put("dateFormat", "dd/MM/yyyy HH:mm");
                    parameters.put("roleId", sharedPreferences.getString("profile", null));
                    parameters.put("userData", sharedPreferences.getString("username", ""));
                    parameters.put("courseData", courseSelected.getPlatformId());
                    // A null type, meaning no "type" argument was given, sends the course action;
                    // any other value sends the dash action.
                    if (type == null) {
                        eventTask.executeTask(Action.NEW_EVENT_COURSE, "eventBBNewEventClientV5", parameters);
                    } else {
                        eventTask.executeTask(Action.NEW_EVENT_DASH, "eventBBNewEventClientV5", parameters);
                    }
                }
            } else {
                showAlert(getString(R.string.event_error_empty_detail));
            }
        } else {
            showAlert(getString(R.string.event_error_empty_title));
        }
    }

    /**
     * Builds the common request map from the preferences file named after the package (session and
     * user values) plus fields of courseSelected, with "lang" fixed to "es".
     */
    private HashMap<String, Object> getParameters() {

        HashMap<String, Object> hashMap = new HashMap<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        hashMap.put("lang", "es");
        hashMap.put("userId", sharedPreferences.getString("userId", ""));
        hashMap.put("userNC", sharedPreferences.getString("userNC", null));
        hashMap.put("roleId", sharedPreferences.getString("profile", null));
        hashMap.put("userTokens", sharedPreferences.getString("userTokens", null));


        hashMap.put("period", courseSelected.getPeriod());

        if (courseSelected != null) {
            // A course whose Moodle id is "0" gets the literal source "MOOCOM"; any other course
            // uses its type id.
            if (courseSelected.getCourseIdMoodle().equals("0")) {
                hashMap.put("source", "MOOCOM");
            } else {
                hashMap.put("source", courseSelected.getTypeId());
            }

            hashMap.put("courseName", courseSelected.getCourseName());
            hashMap.put("courseIdWS", courseSelected.getCourseId());
            hashMap.put("courseIdMelralor", courseSelected.getCourseShortName());
            hashMap.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
            hashMap.put("reference", courseSelected.getReference());
        }
        return hashMap;
    }

    /**
     * Each show builds a new dialog from the shared builder; its OK button has no listener, so it
     * only closes the dialog.
     */
    public void showAlert(String message) {
        alert.setMessage(message);
        alert.show();
    }

    @Override
    public void onResume(){
        super.onResume();
        isVisible = true;
        // "COURSE" clears the flag and pops the whole back stack, since a null name with the
        // inclusive flag removes every entry.
        if(isCreated.equals("COURSE")){
            isCreated = "";
            getActivity().getSupportFragmentManager().popBackStack (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (isCreated.equals("DASH")){
            Intent intent = new Intent();
            getActivity().setResult(200, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Cleared on pause so other code sees the form as hidden while another screen is in front.
        isVisible = false;
    }

}
