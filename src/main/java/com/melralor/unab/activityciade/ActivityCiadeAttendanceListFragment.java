/*
 * Shows the participant attendance list for the one activity passed in the arguments, lets the
 * user edit who attended, and submits the result. onCreateView fills the header and the list from
 * ActivityCiadeAttendanceModel and starts a fetch, and a pull to refresh fetches again with
 * forceRefresh set. Editing is unlocked from the menu; after that, each tap toggles a row's icon,
 * the participant's attended flag, the studentsList entry at that position and attendanceSelected.
 * Saving rebuilds studentsList from the adapter rows and submits it. Most state is static, and the
 * static helpers such as setVisibilityEmptyList and updateLastUpdate depend on onCreateView having
 * run first.
 */
package com.melralor.unab.activityciade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.activityciade.model.ActivityCiadeAttendanceModel;
import com.melralor.unab.activityciade.model.ActivityCiadeAttendanceVO;
import com.melralor.unab.activityciade.model.ActivityCiadeVO;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCiadeAttendanceListFragment extends FragmentMelralor 
	implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	
	private static final String SCREEN_NAME = "ACTIVITIES ATTENDANCE LIST";
	
	private List<ActivityCiadeAttendanceVO> mItems;
	/**
	 * Mirror of the rows as JSON objects of the form {attended: "1" or "0", userId}, indexed by
	 * list position; this array is what the save request sends.
	 */
	private JSONArray studentsList = new JSONArray();
	public static ActivityCiadeAttendanceAdapter mAdapter;
	public static ListView mList;
	public static Menu mOptionsMenu;
	/**
	 * True between onResume and onPause.
	 */
	public static boolean isVisible;
	/**
	 * When set before onResume, the list is reloaded from the model for the current key and the
	 * flag is cleared.
	 */
	public static boolean updateAdapter;
	/**
	 * Activity id of the activity on screen; it is also the key for the model's cached list and
	 * its last-update time.
	 */
	public static String key;	
	
	private static TextView mEmptyList;
	public static ActionBar mActionBar;
	public static TextView attendance;
	/**
	 * Running count of ticked participants: it starts from the activity's attendance count when
	 * the activity is not published and moves by one on each tap.
	 */
	public static int attendanceSelected = 0;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static ProgressDialog mProgressDialog;
	public static ActivityCiadeVO activityCiadeVO;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.activityciade_participant_attendance_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		
		// Everything below reads activityCiadeVO, which comes from the "activity" argument, and
		// key is set to its activity id.
		if (getArguments() != null) {
			activityCiadeVO = (ActivityCiadeVO) getArguments().get("activity");
			key = activityCiadeVO.getActivityId();
		}
				
		TextView title = (TextView) view.findViewById(R.id.activity_att_title_text_view);
		TextView location = (TextView) view.findViewById(R.id.activity_location_text_view);
		TextView startDate = (TextView) view.findViewById(R.id.activity_start_date);
		TextView startTime = (TextView) view.findViewById(R.id.activity_start_time);
		TextView endDate = (TextView) view.findViewById(R.id.activity_end_date);
		TextView endTime = (TextView) view.findViewById(R.id.activity_end_time);
		ActivityCiadeAttendanceListFragment.attendance = (TextView) view.findViewById(R.id.activity_attended_count);
		TextView attendanceCount = (TextView) view.findViewById(R.id.activity_totalattended_count);
		
		title.setText(activityCiadeVO.getTitle());
		location.setText(activityCiadeVO.getLocation() + " / " + activityCiadeVO.getCampus());
		
		// A single-day activity hides the end date and shows only the start date along with both
		// times.
		if (activityCiadeVO.getStartDate().equals(activityCiadeVO.getEndDate())) {
			endDate.setVisibility(View.GONE);
			startDate.setText(activityCiadeVO.getStartDate());
			startTime.setText(activityCiadeVO.getStartTime());
			endTime.setText(activityCiadeVO.getEndTime());
		} else {
			endDate.setVisibility(View.VISIBLE);
			endTime.setVisibility(View.VISIBLE);
			startDate.setText(activityCiadeVO.getStartDate());
			startTime.setText(activityCiadeVO.getStartTime());
			endDate.setText(activityCiadeVO.getEndDate());
			endTime.setText(activityCiadeVO.getEndTime());
		}
		
		ActivityCiadeAttendanceListFragment.mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.activity_participant_list_title_text_view);
		
		ActivityCiadeAttendanceListFragment.mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activityciade_container);
		ActivityCiadeAttendanceListFragment.mSwipeRefreshLayout.setOnRefreshListener(this);
		ActivityCiadeAttendanceListFragment.mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
			android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        
        // Sets a spinner offset. The spinner is displayed in the on screen position.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
        	TypedValue.COMPLEX_UNIT_DIP, 24, this.getResources().getDisplayMetrics()));
        
        ActivityCiadeAttendanceListFragment.mEmptyList = (TextView) view.findViewById(R.id.activityciade_attendance_list_empty);
		mItems = ActivityCiadeAttendanceModel.getInstance().getActivityCiadeAttendanceList(key);
		
		// A published activity shows "-". Otherwise the count is shown and also seeds
		// attendanceSelected, so it must parse as an integer: "7" gives 7.
		if (activityCiadeVO.getStatus().equalsIgnoreCase("published")) {
			ActivityCiadeAttendanceListFragment.attendance.setText("-");
		} else {
			ActivityCiadeAttendanceListFragment.attendance.setText(activityCiadeVO.getAttendanceCount());
			attendanceSelected = Integer.parseInt(activityCiadeVO.getAttendanceCount());
		}
		
		// Fills studentsList from the cached rows before any edit, so a later tap's put at its
		// position replaces an existing entry.
		createStudentList(mItems);
		attendanceCount.setText(activityCiadeVO.getAttendanceTotalCount());
		
		// The adapter is built over mItems itself, so later add and clear calls on the adapter
		// change that same list.
		ActivityCiadeAttendanceListFragment.mAdapter = new ActivityCiadeAttendanceAdapter(getActivity(), mItems);
		setVisibilityEmptyList(mItems.size());

		ActivityCiadeAttendanceListFragment.mList = (ListView) view.findViewById(R.id.activityciade_attendance_list);
		ActivityCiadeAttendanceListFragment.mList.setAdapter(mAdapter);
		ActivityCiadeAttendanceListFragment.isVisible = true;
		ActivityCiadeAttendanceListFragment.updateAdapter = false;
		
		setHasOptionsMenu(true);	
		// Runs a fetch on open without forcing a refresh; a pull to refresh calls the same method
		// with forceRefresh set to true.
		executeTask(false);
		
		String message = getString(R.string.loading);

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		
		return view;
	}
	
	/**
	 * Writes one JSON entry per row at that row's index, "1" for attended and "0" otherwise.
	 * Because put(i, ...) overwrites an existing index, calling it again over the same rows
	 * replaces entries rather than appending. A JSONException stops the loop and leaves the
	 * entries already written.
	 */
	public void createStudentList(List<ActivityCiadeAttendanceVO> pList) {
		try {
			for (int i = 0; i < pList.size(); i++) {
				JSONObject userJson = new JSONObject();
				if (pList.get(i).isAttended()) {
					userJson.put("attended", "1");
				} else {
					userJson.put("attended", "0");
				}
				userJson.put("userId", pList.get(i).getUserId());
					
				studentsList.put(i, userJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		ActivityCiadeAttendanceListFragment.mOptionsMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
		
    	// The save item starts hidden and disabled; only enableEditAttendance reveals it.
    	inflater.inflate(R.menu.menu_activity, menu);
    	MenuItem item = menu.findItem(R.id.menu_activity_save);
    	item.setEnabled(false);
    	item.setVisible(false);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_activity_edit:
			{
				// A published activity goes straight into edit mode, while any other status asks
				// for confirmation through showAlert first.
				if (activityCiadeVO.getStatus().equalsIgnoreCase("published")) {
					enableEditAttendance();
				} else {
					showAlert();
				}
				
				return true;
			}
			case R.id.menu_activity_save:
			{
				executeTaskSaveAttendance(true);
				return true;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}//onOptionsItemSelected
    
    /**
     * Swaps the edit item for the save item and attaches the tap listener; until this runs, no
     * item click listener is set on the list.
     */
    private void enableEditAttendance() {

    	mOptionsMenu.findItem(R.id.menu_activity_edit).setVisible(false);
		MenuItem item = mOptionsMenu.findItem(R.id.menu_activity_save);
		item.setEnabled(true);
		item.setVisible(true);
		
		ActivityCiadeAttendanceListFragment.mList.setOnItemClickListener(this);
    }
    
	private void showAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.activity_edit_attendace);
		
		builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				enableEditAttendance();
			}
		});
		// A null listener lets "No" simply close the dialog, leaving edit mode off.
		builder.setNegativeButton(R.string.btn_no, null);	
		builder.show();
	}
	
	private void executeTaskSaveAttendance(boolean forceRefresh) {
		// Rebuilt from the adapter's current rows, which a completed fetch may have replaced.
		studentsList = new JSONArray();
		List<ActivityCiadeAttendanceVO> currentItems = new ArrayList<ActivityCiadeAttendanceVO>();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			currentItems.add(mAdapter.getItem(i));
		}
		createStudentList(currentItems);
		// With no rows there is nothing to send, so the menu goes back to showing edit instead of
		// save.
		if ( studentsList.length() > 0 ) {
			ActivityCiadeTask activityTask = new ActivityCiadeTask(getActivity());
			activityTask.setKey(ActivityCiadeAttendanceListFragment.key);
			activityTask.setForceRefresh(forceRefresh);
			
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			
			// Identity values come from shared preferences; a missing profile or userId is sent as
			// null.
			parameters.put("roleId",sp.getString("profile", null));
			parameters.put("userId",sp.getString("userId", null));
			parameters.put("userTokens",sp.getString("userTokens", "NOMOODLE"));
			parameters.put("lang", "es");
			parameters.put("users", studentsList);
			parameters.put("activityId", activityCiadeVO.getActivityId());
			
			activityTask.executeTask(Action.SAVE_ACTIVITY_ATTENDANCE, 
				"saveAttendanceByActivityClient", parameters);
		} else {
			mOptionsMenu.findItem(R.id.menu_activity_save).setVisible(false);
			mOptionsMenu.findItem(R.id.menu_activity_edit).setVisible(true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onRefresh() {
		executeTask(true);
	}
	
	/**
	 * Builds the request body for the attendance fetch; numMax falls back to "20" when no
	 * numMaxList is stored.
	 */
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        
		parameters.put("userId",sp.getString("userId", null));
		parameters.put("userNC",sp.getString("username", null));
		parameters.put("roleId",sp.getString("profile", null));
		parameters.put("lang","es");
		parameters.put("numMax", sp.getString("numMaxList", "20"));
		parameters.put("activityId", activityCiadeVO.getActivityId());
		
		return parameters;
	}
	
	private void executeTask(boolean forceRefresh) {
		ActivityCiadeTask activityTask = new ActivityCiadeTask(getActivity());
		activityTask.setForceRefresh(forceRefresh);
		// Unlike the save task, the fetch task is given this fragment.
		activityTask.setFragment(this);
		activityTask.setKey(key);
		
		activityTask.executeTask(Action.GET_ACTIVITY_ATTENDANCE, 
			"attendanceByActivityDetailClient", getParameters());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		updateLastUpdate(getActivity());
		
		// Reloads through setVisibilityEmptyList(List), which clears the adapter and re-adds the
		// model's rows for key.
		if(updateAdapter){
			List<ActivityCiadeAttendanceVO> list = ActivityCiadeAttendanceModel.getInstance().getActivityCiadeAttendanceList(key);
			setVisibilityEmptyList(list);
			
			ActivityCiadeAttendanceListFragment.updateAdapter = false;
		}
		
		ActivityCiadeAttendanceListFragment.isVisible = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityCiadeAttendanceListFragment.isVisible = false;
	}
	
	public static void updateLastUpdate(Context context){
		String format = context.getString(R.string.never);
		
		// A last update equal to new Date(0) is treated as never updated and shows the "never"
		// string; any other date is shown as a time-ago text.
		if ( !ActivityCiadeAttendanceModel.getInstance().getLastUpdate(key).equals(new Date(0)) ) {
			format = MelralorDate.getTimeAgo( ActivityCiadeAttendanceModel.getInstance().getLastUpdate(key).getTime() );
		}
		
		// Skipped until onCreateView has stored the action bar.
		if ( ActivityCiadeAttendanceListFragment.mActionBar != null ) {
			ActivityCiadeAttendanceListFragment.mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + format);
		}
	}
	
	/**
	 * Shows the empty label first and hides it only when size is positive, so a size of 0 leaves
	 * the label visible.
	 */
	public static void setVisibilityEmptyList(int size) {
		ActivityCiadeAttendanceListFragment.mEmptyList.setVisibility(View.VISIBLE);
		
		if ( size > 0 ) {
			ActivityCiadeAttendanceListFragment.mEmptyList.setVisibility(View.GONE);
		}
	}
	
	public static void setVisibilityEmptyList(List<ActivityCiadeAttendanceVO> lista) {
		ActivityCiadeAttendanceListFragment.mEmptyList.setVisibility(View.VISIBLE);
		// Clearing first means an empty list leaves no stale rows behind the empty label.
		ActivityCiadeAttendanceListFragment.mAdapter.clear();
		
		if ( lista.size() > 0 ) {
			ActivityCiadeAttendanceListFragment.mEmptyList.setVisibility(View.GONE);
			
			for ( ActivityCiadeAttendanceVO vo : lista ) {
				ActivityCiadeAttendanceListFragment.mAdapter.add(vo);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		
		// position indexes the adapter's current rows; the save path rebuilds studentsList from
		// them in the same order.
		ActivityCiadeAttendanceVO participant = (ActivityCiadeAttendanceVO) adapter.getItemAtPosition(position);
		JSONObject userJson = new JSONObject();
		
		ImageView attendance = (ImageView) view.findViewById(R.id.student_attendance_check);
		// The tag set by ActivityCiadeAttendanceAdapter decides the direction: "ON" unticks and
		// anything else ticks. The icon, the tag and the participant flag change together so that
		// a redrawn row matches.
		if(attendance.getTag().equals("ON")){
			attendance.setImageResource(R.drawable.atten_non_icon_list);
			attendance.setTag("OFF");
			participant.setAttended(false);
			
			try {
				userJson.put("attended", "0");
				userJson.put("userId", participant.getUserId());

				// Replaces the entry at this row's index; with attendanceSelected at 5, unticking
				// a row makes it 4.
				studentsList.put(position, userJson);
				attendanceSelected -= 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			attendance.setImageResource(R.drawable.atten_icon_list);
			attendance.setTag("ON");
			participant.setAttended(true);

			try {
				userJson.put("attended", "1");
				userJson.put("userId", participant.getUserId());
				
				studentsList.put(position,  userJson);
				// Ticking adds one, for example taking the count from 4 back to 5.
				attendanceSelected += 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
