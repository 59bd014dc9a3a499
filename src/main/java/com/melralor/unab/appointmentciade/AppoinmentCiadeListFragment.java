/*
 * Shows the current user's appointments for the key given in the fragment arguments, backed by the
 * list that AppoinmentCiadeModel holds for that key. onCreateView fills an adapter from the model,
 * shows or hides the empty label and starts AppointmentCiadeTask, forcing a refresh when a
 * shared-preference flag asks for it; a pull on the SwipeRefreshLayout always forces one. Key,
 * adapter, refresh layout, action bar and empty label are static, so the static helpers
 * updateLastUpdate and setVisibilityEmptyList act on whichever instance set them last and need
 * onCreateView to have run first. Tapping a row opens AppointmentCiadeDetailFragment with that
 * appointment.
 */
package com.melralor.unab.appointmentciade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.appointmentciade.model.AppoinmentCiadeModel;
import com.melralor.unab.appointmentciade.model.AppoinmentCiadeVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;
import com.melralor.unab.utils.Role;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: Show the list of the appointments for the current user
 */
public class AppoinmentCiadeListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private static final String SCREEN_NAME = "MY APPOINMENTS LIST";
	/**
	 * Static, so they outlive this instance; key is overwritten whenever arguments are present and
	 * selects the model list, the task's list and the value passed to the detail screen.
	 */
	public static String key, type;
	/**
	 * When true, the next onResume reloads the adapter from the model and then resets it to false.
	 */
	public static boolean updateAdapter;
	public static AppoinmentCiadeAdapter mAdapter;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static ActionBar mActionBar;
	/**
	 * True from onCreateView or onResume until onPause.
	 */
	public static boolean isVisible;
	private static TextView mEmptyList;
	/**
	 * The same list object handed to the adapter; ArrayAdapter's clear and add edit it in place,
	 * so onItemClick can index it with the adapter position.
	 */
	private List<AppoinmentCiadeVO> mItems;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mRootView = inflater.inflate(R.layout.appoinmentciade_list_view_normal_p_style1, container, false);
		mRootView.setBackgroundColor(getResources().getColor(R.color.white));

		Bundle args = getArguments();
		if (args != null) {
			// Get the key
			key = args.getString("key");
			if (args.containsKey("type"))
				type = args.getString("type");
		}

		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.appoinment_list_title_text_view);

		mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.appoinmentciade_container);

		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
		// The spinner moves from 0 to 24dp, converted to pixels for the current density; at
		// density 2.0 that is 48px.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

		mEmptyList = (TextView)mRootView.findViewById(R.id.appoinmentciade_list_empty);

		// Cached rows are shown at once, before executeTask runs below.
		mItems = AppoinmentCiadeModel.getInstance().getAppoinmentCiadeList(key);
		mAdapter = new AppoinmentCiadeAdapter(getActivity(), mItems);

		// Needs mEmptyList assigned first, because the static helper reads that field.
		setVisibilityEmptyList(mItems.size());

		ListView list = (ListView) mRootView.findViewById(R.id.appoinmentciade_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);

		isVisible=true;
		updateAdapter=false;

		// get Shared Preferences
		SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		// Defaults to false when the preference was never written, giving a normal rather than
		// forced load.
		boolean forceRefresh = user.getBoolean(AppointmentCiadeConstants.KEY_APPOINTMENT_FORCE_REFRESH, false);
		if(forceRefresh)
		{
			executeTask(true);
		}else{
			executeTask(false);
		}

		return mRootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so it is already set when the base onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The position indexes mItems directly; it matches the adapter rows because both share one
		// list.
		AppoinmentCiadeVO app = mItems.get(position);

		//Call fragment
		AppointmentCiadeDetailFragment fragment = new AppointmentCiadeDetailFragment();

		//Add the Properties
		Bundle params = new Bundle();
		params.putSerializable(AppointmentCiadeConstants.KEY_APPOINTMENT, app);
		// Passes the current key on; a String is Serializable, so putSerializable accepts it.
		params.putSerializable("key", key);
		fragment.setArguments(params);

		//Replace fragment by other and execute the backstack
		ft.replace(R.id.main_container, fragment);
		// The back stack entry lets the back button return to this list.
		ft.addToBackStack("DETAIL");
		ft.commit();
		// Runs the replacement now rather than on a later main-loop pass.
		fm.executePendingTransactions();
	}

	@Override
	public void onRefresh()
	{
		// A pull always forces a refresh, unlike the first load, which follows the preference
		// flag.
		executeTask(true);
	}

	private HashMap<String, Object> getParameters()
	{
		HashMap<String, Object> request = new HashMap<>();

		//get data from shared preferences
		SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		String userId = user.getString("userId", null);
		// numMax stays a String and defaults to 20 when no size was saved; userId, userNC and
		// roleId go in as null when missing.
		String numMax = user.getString("numMaxList", "20");
		String userNC = user.getString("username", null);
		String roleId = user.getString("profile", null);

		request.put("userId", userId);
		request.put("userNC", userNC);
		request.put("roleId", roleId);
		// The language is fixed to es whatever the device locale.
		request.put("lang", "es");
		request.put("numMax", numMax);

		return request;
	}

	private void executeTask(boolean forceRefresh)
	{
		AppointmentCiadeTask appointmentCiadeTask = new AppointmentCiadeTask(getActivity());
		appointmentCiadeTask.setForceRefresh(forceRefresh);
		appointmentCiadeTask.setKey(key);

		final SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(),
				Context.MODE_PRIVATE);
		String userProfile = user.getString("profile", "");
		String userType = user.getString("userType", "");
		// Same resolution as in the adapter; only an exact coordinator value selects the
		// coordinator request, and every other value, including blank, selects the per-user
		// request.
		if (userType.isEmpty()) {
			if (Role.PROFILE_STUDENT.getRole().equals(userProfile)) {
				userType = user.getString("studentUserType", "");
			} else if (Role.PROFILE_PROFESSOR.getRole().equals(userProfile)) {
				userType = user.getString("professorUserType", "");
			}
		}

		if (userType.equals("coordinator")) {
			appointmentCiadeTask.executeTask(Action.GET_COORDINATOR_APPOINTMENT,
					AppointmentCiadeConstants.APPOINTMENT_GET_APPOINTMENT_LIST_BY_COORDINATOR_CLIENT, getParameters());
		} else {
			appointmentCiadeTask.executeTask(Action.GET_APPOINTMENT,
					AppointmentCiadeConstants.APPOINTMENT_GET_APPOINTMENT_LIST_BY_USER_CLIENT, getParameters());
		}
	}

	/**
	 * Refresh the date and time of the last update
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateLastUpdate(getActivity());
		if(updateAdapter)
		{
			// Reloads both the adapter rows and the empty label from the model's current list for
			// key.
			setVisibilityEmptyList(AppoinmentCiadeModel.getInstance().getAppoinmentCiadeList(key));
			updateAdapter=false;
		}
		isVisible=true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible=false;
	}

	/**
	 * Refresh the date and time of the last update
	 */
	public static void updateLastUpdate(Context context) {
		String lastUpdate = context.getString(R.string.never);

		// new Date(0) marks a list never updated. Date equality compares milliseconds, so any
		// other instant is shown as a relative time. getLastUpdate must not return null.
		if (!AppoinmentCiadeModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
			lastUpdate = MelralorDate.getTimeAgo(AppoinmentCiadeModel.getInstance().getLastUpdate(key).getTime());
		}

		// The action bar is null until some instance has run onCreateView.
		if (mActionBar != null) {
			mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + lastUpdate);
		}
	}

	/**
	 * Refresh the visibility of the list
	 */
	public static void setVisibilityEmptyList(int size)
	{
		// The label is set visible first and hidden only for a positive size, so 0 leaves the
		// empty label showing.
		mEmptyList.setVisibility(View.VISIBLE);
		if (size > 0) {
			mEmptyList.setVisibility(View.GONE);
		}
	}

	/**
	 * Refresh the visibility of the list
	 */
	public static void setVisibilityEmptyList(List<AppoinmentCiadeVO> response)
	{
		// The adapter's rows are emptied, so an empty response shows only the label.
		mEmptyList.setVisibility(View.VISIBLE);
		mAdapter.clear();
		if (response.size() > 0) {
			mEmptyList.setVisibility(View.GONE);
			// Rows are added one at a time; with ArrayAdapter's default settings each add notifies
			// the ListView.
			for (AppoinmentCiadeVO vo : response) {
				mAdapter.add(vo);
			}
		}
	}
}
