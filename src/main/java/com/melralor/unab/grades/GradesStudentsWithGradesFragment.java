/*
 * Shows each student's grade for one graded activity of a course. onCreateView reads the cache
 * key, course and grade item from separate argument entries and fills the header with the course
 * name and the activity's name and weight. It then binds the list to the students cached under the
 * key in GradesActivityModel and starts a GradesTask fetch, and pull-to-refresh repeats that fetch
 * as a forced refresh. onResume refreshes the last-update label and the empty-list message from
 * the same model entry. Views, the adapter and the key live in static fields shared by every
 * instance.
 */
package com.melralor.unab.grades;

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
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.grades.model.GradesActivityModel;
import com.melralor.unab.grades.model.GradesVO;
import com.melralor.unab.grades.model.StudentsVO;
import com.melralor.unab.utils.Action;

import java.util.HashMap;
import java.util.List;

public class GradesStudentsWithGradesFragment extends FragmentMelralor
		implements
			SwipeRefreshLayout.OnRefreshListener {
	/**
	 * True from view creation or resume until pause; public and static, so it is readable without
	 * a reference to the fragment.
	 */
	public static boolean isVisible;
	public static ActionBar mActionBar;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static GradesStudentsWithGradesAdapter mAdapter;
	
	public static TextView mEmptyList;
	/**
	 * Cache key used for both the model reads and the task; because it is static, a new instance
	 * without arguments keeps the previous value.
	 */
	public static String key;
	private CourseVO courseSelected;
	private List<StudentsVO> mItems;
	/**
	 * The activity whose grades are listed; it supplies the header's name and weight and the
	 * activityId sent with each request.
	 */
	private GradesVO gradesVO;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int layout = R.layout.grades_students_list_view_normal_p_style2;

		View rootView = inflater.inflate(layout, container, false);

		rootView.setBackgroundColor(getResources().getColor(R.color.white));

		Bundle args = getArguments();

		if (args != null) {
			
			// Unlike GradesStudentsListFragment, the inputs arrive as individual Bundle entries
			// rather than one serialized map.
			key = args.getString("key");
			courseSelected = (CourseVO) args.get("course");
			gradesVO = (GradesVO) args.getSerializable("grade");
		}

		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.grades_list_title_text_view);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.grades_list_title_text_view);

		TextView courseName = (TextView) rootView
				.findViewById(R.id.grades_course_name_text_view);
		TextView courseCode = (TextView) rootView
				.findViewById(R.id.grades_course_code_text_view);
		
		
		TextView conceptName = (TextView) rootView
				.findViewById(R.id.grades_concept_name);
		TextView conceptValue = (TextView) rootView
				.findViewById(R.id.grades_concept_percent);
		
		// courseSelected and gradesVO are dereferenced here with no null check, so the arguments
		// must include both "course" and "grade".
		courseName.setText(courseSelected.getCourseName());
		conceptName.setText(gradesVO.getName());
		conceptValue.setText(gradesVO.getWeight());

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.grades_container);

		mSwipeRefreshLayout.setOnRefreshListener(this);

		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		
		// Spinner end offset of 24 dp converted to pixels, e.g. 72 px at a density of 3.0.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0,
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

		mEmptyList = (TextView) rootView
				.findViewById(R.id.grades_empty_list_textview);
		// The cached list for this key is shown straight away while the fetch started below runs,
		// and it is the same list the adapter wraps.
		mItems = GradesActivityModel.getInstance().getStudentList(key);
		
		mAdapter = new GradesStudentsWithGradesAdapter(getActivity(),mItems);

		ListView listView = (ListView) rootView
				.findViewById(R.id.grades_list_listview);
		
		listView.setAdapter(mAdapter);

		isVisible = true;

		executeTask(false, courseSelected);

		
		return rootView;
	}

	@Override
	public void onRefresh() {
		executeTask(true, courseSelected);

	}

	/**
	 * The request map mixes stored login values with the activity and course ids. The period comes
	 * from preferences rather than from the course object, as it does in the students list screen,
	 * and missing preference entries are sent as null.
	 */
	private HashMap<String, Object> getParameters(CourseVO course){
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		params.put("userNC", sharedPreferences.getString("userNC", null));
		params.put("roleId", sharedPreferences.getString("profile", null));
		params.put("activityId", gradesVO.getActivityId());
		params.put("courseId", course.getCourseId());
		params.put("period", sharedPreferences.getString("period", null));
		params.put("lang", "es");
		
		return params;
		
	}
	
	
	/**
	 * Every call builds a new GradesTask with the shared key; only the force flag differs between
	 * the first load (false) and a swipe refresh (true).
	 */
	private void executeTask(boolean isForceRefresh, CourseVO course) {

		GradesTask task = new GradesTask(getActivity());
		
		task.setForceRefresh(isForceRefresh);
		task.setKey(key);

		String functionName = "gradesGetGradeByActivityClientV2";
		task.executeTask(Action.GET_STUDENTS_GRADES, functionName, getParameters(course));

	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Reads the model again instead of mItems, so the label and the empty message reflect
		// whatever is currently cached under the key.
		updateLastUpdate(GradesActivityModel.getInstance().getLastUpdate(key), mActionBar);

		setVisibilityEmptyList(
				mEmptyList,
				GradesActivityModel.getInstance().getStudentList(key)
						.size());
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

}
