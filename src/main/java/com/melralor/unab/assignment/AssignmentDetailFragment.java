/*
 * Shows one assignment taken from the fragment arguments under KEY_TASK. It fills the title, the
 * start and end times and dates, and renders the description as HTML in a WebView. The dates are
 * then reformatted from their schedule strings. Its options menu opens the device calendar's event
 * editor, prefilled from the task's schedule fields. The WebView is paused and resumed together
 * with the fragment.
 */
package com.melralor.unab.assignment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.assignment.model.AssignmentVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Construct the detail for a task
 */
public class AssignmentDetailFragment extends FragmentMelralor
{
    private static final String SCREEN_NAME = "ASSIGNMENT DETAIL";
	private AssignmentVO task;

	/**
	 * Kept as a field so onPause and onResume can forward to the WebView.
	 */
	WebView mTaskDescription;

	public AssignmentDetailFragment()
    {
    	super();        
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, so it is already in place while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.assignment_detail_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        
		AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.task_detail_title);
        actionBar.setSubtitle(null);
        accessibilityFragmentNameScreen(activity, R.string.task_detail_title);
        
        Bundle bundle = getArguments();
		// The arguments must be present and must hold a Serializable AssignmentVO under KEY_TASK,
		// as AssignmentListFragment.onItemClick puts it.
		task = (AssignmentVO) bundle.get(AssignmentConstants.KEY_TASK);
		
		TextView mTaskName = (TextView)rootView.findViewById(R.id.task_title);
		TextView mTaskTimeStart = (TextView)rootView.findViewById(R.id.task_time_start);
		TextView mTaskTimeEnd = (TextView)rootView.findViewById(R.id.task_time_end);
		TextView mTaskDateStart = (TextView)rootView.findViewById(R.id.task_date_start);
		TextView mTaskDateEnd = (TextView)rootView.findViewById(R.id.task_date_end);
		mTaskDescription = (WebView)rootView.findViewById(R.id.task_description);
        
		mTaskName.setText(task.getAssignmentName());
		mTaskTimeStart.setText(task.getStartTimeDisplay());
		mTaskTimeEnd.setText(task.getEndTimeDisplay());
		String data = task.getAssignmentDescription();        
        WebSettings settings = mTaskDescription.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        // A null base URL and a text/html MIME type make the description render as HTML markup
        // rather than plain text.
        mTaskDescription.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		// These display values are set first so they remain whenever the reformatting below fails.
		mTaskDateStart.setText(task.getStartDateDisplay());
		mTaskDateEnd.setText(task.getEndDateDisplay());
		
        // Schedule dates are parsed as dd-MM-yyyy, as for the calendar below, and shown as
        // "MMM d, yy" in the device locale. For example, "05-03-2024" becomes "Mar 5, 24" in
        // English, then capitalized. On a parse failure, the display strings set above stay. If
        // only the end date fails, the start date is still reformatted.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d, yy");
        try {
            String date = sdf2.format(sdf1.parse(task.getStartDateSchedule()));
            mTaskDateStart.setText(MelralorApp.capitalize(date));
            date = sdf2.format(sdf1.parse(task.getEndDateSchedule()));
            mTaskDateEnd.setText(MelralorApp.capitalize(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        // Enables onCreateOptionsMenu, which adds the schedule item.
        setHasOptionsMenu(true);
		
		return rootView;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_task, menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Only the schedule item is handled here; every other id goes to the superclass.
		switch (item.getItemId()) {
        case R.id.menu_task_schedule:
        	// ACTION_EDIT with the event item MIME type asks a calendar app to open a new event
        	// editor.
        	Intent intent = new Intent(Intent.ACTION_EDIT);
    		intent.setType("vnd.android.cursor.item/event");
    		try {
    		    // Date and time are joined and parsed in the device time zone. For example,
    		    // "05-03-2024" and "14:30" give "05-03-2024 14:30", which becomes epoch
    		    // milliseconds. Locale.ENGLISH fixes how the pattern is read on any device.
    		    String mDateTime = task.getStartDateSchedule() + " " + task.getStartTimeSchedule();
                SimpleDateFormat mSdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                Date mDate = mSdf.parse(mDateTime);
                long timeMilli = mDate.getTime();
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, timeMilli);
                
                // If the start fails to parse, control jumps to the catch and the end time is not
                // set either. If only the end fails, the begin time is kept.
                mDateTime = task.getEndDateSchedule() + " " + task.getEndTimeSchedule();
                mSdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                mDate = mSdf.parse(mDateTime);
                timeMilli = mDate.getTime();
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, timeMilli);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        	// Title and description are sent whatever the outcome of parsing, so the editor always
        	// opens, with or without times.
        	intent.putExtra(Events.ALL_DAY, false);
        	intent.putExtra(Events.TITLE, task.getAssignmentName());
        	intent.putExtra(Events.DESCRIPTION, task.getAssignmentDescription());
        	startActivity(intent);
        	
            // Returning true marks the menu item as consumed.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView along with the fragment.
		mTaskDescription.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the WebView that onPause paused.
		mTaskDescription.onResume();
	}
	
}
