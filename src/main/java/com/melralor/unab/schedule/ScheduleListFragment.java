/*
 * Shows the schedule for one key, either the weekly dashboard view or one course's schedule. It
 * first shows the cached list in ScheduleModel, then starts a ScheduleTask that fetches data using
 * the user's stored preferences. Pull-to-refresh repeats the fetch with forced refresh. Views, the
 * adapter, the key and the type sit in static fields, so the static helpers updateLastUpdate and
 * setVisibilityEmptyList can reach them without an instance. Those fields hold whatever the most
 * recently created view set.
 */
package com.melralor.unab.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.schedule.model.ScheduleModel;
import com.melralor.unab.schedule.model.ScheduleVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.GaEvent;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener{

	private static TextView mEmptyList;
	public static ScheduleAdapter mAdapter;
	public static String key;
	public static ActionBar mActionBar;

	public static SwipeRefreshLayout mSwipeRefreshLayout;

	private static ScheduleConstants.TYPE type;

	private static final String SCREEN_NAME = "SCHEDULE LIST";

	/**
	 * True from view creation or resume until pause.
	 */
	public static boolean isVisible;

	/**
	 * Present only when the arguments carry a course; it adds courseId and period to the request.
	 */
	private CourseVO courseSelected;

	public ScheduleListFragment() {
	}


	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.schedule_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));

		Bundle bundle = getArguments();

		if (bundle != null) {
			key = bundle.getString("key");
			type = (ScheduleConstants.TYPE) bundle.get("type");
			if (bundle.containsKey("course")) {
				courseSelected = (CourseVO) getArguments().get("course");
			}
		}


		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.schedule_list_title);
		mActionBar.show();


        mSwipeRefreshLayout = view.findViewById(R.id.schedule_container);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		// Offsets the refresh spinner 24 dp below the top, converted to pixels for the screen
		// density.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
						getResources().getDisplayMetrics()));
		mEmptyList = view.findViewById(R.id.schedule_empty);



		// Starts from the cached grouped list so rows show before the fetch finishes.
		List<ScheduleVO> list = ScheduleModel.getInstance().getScheduleGroupedList(key, null);
		mAdapter = new ScheduleAdapter(getActivity(), list);
		setVisibilityEmptyList(list.size());

		ListView listView = view.findViewById(R.id.schedule_list);
		listView.setAdapter(mAdapter);
		listView.setTextFilterEnabled(false);

		isVisible = true;

		// Runs a non-forced fetch on each view creation; onRefresh runs the forced one.
		executeTask(false);

		ScheduleActivity scheduleActivity = (ScheduleActivity) getActivity();
		// Only the dashboard flow sends the course-viewed analytics event, tagged with the course
		// id.
		if (scheduleActivity.fromStudentDashboard == true) {
			MelralorApp.sendEvent(new GaEvent("Course Interaction",
					"Course schedule viewed",
					courseSelected.getCourseId() + "||Course schedule viewed",
					null));
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so the name is already set during the base class's
		// creation.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRefresh() {
		executeTask(true);
	}

	private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameterList = new HashMap<>();

		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameterList.put("userId", prefs.getString("userId", null));
		parameterList.put("userNC", prefs.getString("userNC", null));
		parameterList.put("roleId", prefs.getString("profile", null));
        parameterList.put("lang", "es");

		/**
         * Agrega los cursos y elemntos de los cursos
         * al Hash de parametros cuando son necesarios.
         */
        if (courseSelected != null) {
        	parameterList.put("courseId", courseSelected.getCourseId());
        	parameterList.put("period", courseSelected.getPeriod());
		}

		try {
			// If the stored program list does not parse as a JSON array, the stack trace is
			// printed and the map is sent without programs.
			parameterList.put("programs", new JSONArray(prefs.getString("programList", "")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return  parameterList;
	}

	private void executeTask(boolean forced) {
		ScheduleTask task = new ScheduleTask(getActivity());
		task.setForceRefresh(forced);
		task.setKey(key);

		// DASH asks for the week schedule; any other type, null included, asks for the course
		// schedule.
		if (ScheduleConstants.TYPE.DASH == type) {
			task.executeTask(Action.GET_SCHEDULE_DASH, ScheduleConstants.SCHEDULE_GET_WEEK_CLIENT, getParameters());
		} else {
			task.executeTask(Action.GET_SCHEDULE_COURSE, ScheduleConstants.SCHEDULE_GET_COURSE_CLIENT, getParameters());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateLastUpdate(getActivity());
		// Rechecks the model's count on return, since a fetch may have changed the list while the
		// screen was paused.
		setVisibilityEmptyList(ScheduleModel.getInstance().getSizeList(key));

		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	public static void updateLastUpdate(Context context) {
		String time = context.getString(R.string.never);
		// Date(0) marks a key never fetched, which keeps the never label; otherwise the subtitle
		// reads the last-update label plus a relative time from getTimeAgo.
		if (!ScheduleModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
			time = MelralorDate.getTimeAgo(ScheduleModel.getInstance().getLastUpdate(key).getTime());
		}
		if (mActionBar != null) {
			mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + time);
		}
	}

	public static void setVisibilityEmptyList(int size) {
		// Shown by default and hidden when there is at least one row: size 0 shows it, size 3
		// hides it.
		mEmptyList.setVisibility(View.VISIBLE);
		if (size > 0) {
			mEmptyList.setVisibility(View.GONE);
		}
	}

}
