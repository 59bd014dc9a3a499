/*
 * Shows a calendar category's events in a list inside a swipe-to-refresh layout. onCreateView sets
 * the action bar title, reads key, category and launch mode from the arguments, then loads the
 * matching list from the CalenderModel singleton into a CalendarListAdapter. A swipe builds
 * request parameters from the package-name SharedPreferences and hands them to a CalendarTask. The
 * list, adapter, action bar, key and category are static, so the static updateData and
 * updateSubtitle act on the most recently created view and need onCreateView to have run first.
 */
package com.melralor.unab.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.calendar.model.CalendarEventVO;
import com.melralor.unab.calendar.model.CalenderModel;
import com.melralor.unab.utils.Action;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CalenderListFragment extends FragmentMelralor implements
		SwipeRefreshLayout.OnRefreshListener {

	private boolean launchModeTab = false;
	private static List<CalendarEventVO> mList;
	public static String key;
	private static String category;
	private static ActionBar mActionBar;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListView;
	private static CalendarListAdapter mAdapter;
	/**
	 * Tracks whether the fragment is between onResume and onPause; it is also set true when the
	 * view is created.
	 */
	public static boolean isVisible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.calendar_list_view, container,
				false);
		isVisible = true;
		setTitle();		
		// processExtras must run before init, because init looks up the list by the key and
		// category it stores; without arguments both keep their previous static values.
		processExtras();		
		init(view);		
		return view;
	}

	private void setTitle() {
		mActionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();

		mActionBar
				.setTitle(R.string.calendar_list_title);
		mActionBar
		.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	private void processExtras() {
		Bundle args = getArguments();
		if (args != null) {
			HashMap<String, String> extras = (HashMap<String, String>) args
					.getSerializable("com.melralor.unab.content");

			if (extras.containsKey("key")) {
				key = extras.get("key");
			}
			if (args.containsKey("calendarEventType")) {
				category = args
						.getString("calendarEventType");
			}

			// launchModeTab is true only when the flag is present and true; otherwise it is reset
			// to false.
			if (args.containsKey("launchModeTabs")
					&& args.getBoolean("launchModeTabs")) {
				launchModeTab = true;
			} else {
				launchModeTab = false;
			}

		}
	}

	private void init(View view) {
		// The model creates an empty entry for an unknown key and returns a fresh empty list when
		// the category has no stored list.
		mList =  CalenderModel.getInstance().getCategoryEventList(key, category);
		mListView = (ListView) view.findViewById(R.id.calendar_list_view);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.calendar_swipe_refresh_layout);

		// set up the adapter for the list
		mAdapter = new CalendarListAdapter(getContext(),
				mList);
		mListView.setAdapter(mAdapter);

		// OnRefreshListener instance must be implemented.
		mSwipeRefreshLayout.setOnRefreshListener(this);

		// Configure the refreshing colors
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		// Define offset for loading spinner
		mSwipeRefreshLayout.setProgressViewOffset(false, 0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						24, getResources().getDisplayMetrics()));
	}

	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;		
		updateSubtitle();
	}
	
	@Override
	public void onPause() {		
		isVisible = false;		
		super.onPause();
	}

	@Override
	public void onRefresh() {
		executeTask(true);
	}
	
	private void executeTask(boolean isForceRefresh){
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		// With no stored program list the default is an empty string, which JSONArray rejects; the
		// exception is caught below and no programs entry is added.
		String programs = prefs.getString("programList", "");

		HashMap<String, Object> parameters = new HashMap<>();
		// Missing preferences put null values, which HashMap accepts.
		parameters.put("roleId", prefs.getString("profile", null));//$NON-NLS-1$

		parameters.put("userNC", prefs.getString("userNC", null));//$NON-NLS-1$

		parameters.put("userId", prefs.getString("userId", null));//$NON-NLS-1$


		parameters.put("lang", "es"); //$NON-NLS-1$

		try {
			parameters.put("programs", new JSONArray(programs));//$NON-NLS-1$
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CalendarTask task = new CalendarTask(getContext());
		task.setKey("dashStudent");
		task.setForceRefresh(isForceRefresh);
		task.executeTask(Action.ACTION_CALENDER_GET_INFORMATION, "academicCalendar", parameters);
	}
	
	/**
	 * Reloads the list from the model and refreshes the adapter.
	 */
	public static void updateData() {
		// Empties and refills the list object mAdapter was built on, then notifies it so the rows
		// redraw.
		mList.clear();
		mList.addAll(CalenderModel.getInstance().getCategoryEventList(key, category));
		mAdapter.notifyDataSetChanged();

	}
	
	/**
	 * This method updates the subtitle with last update date.
	 */
	public static void updateSubtitle(){
		// getLastUpdate creates an entry for key first if there is none, so an unknown key still
		// yields a Date.
		updateLastUpdate(CalenderModel.getInstance().getLastUpdate(key),
				mActionBar);
	}
}
