/*
 * Shows a professor the students enrolled in one course and opens a student's grades when one is
 * tapped. onCreateView reads the course and cache key from the arguments. It binds a list to the
 * students already cached under that key in GradesProfessorStudentsModel and starts a GradesTask
 * fetch, and pull-to-refresh repeats that fetch as a forced refresh. onResume refreshes the
 * last-update label and the empty-list message from the same model entry. Several views, the
 * adapter and the key sit in static fields, so each new instance overwrites what the previous one
 * stored there.
 */
package com.melralor.unab.grades;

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
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.grades.model.GradesProfessorStudentsModel;
import com.melralor.unab.grades.model.StudentsVO;
import com.melralor.unab.utils.Action;

import java.util.HashMap;
import java.util.List;

public class GradesStudentsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Set true when the view is built or resumed and false on pause; it is public and static, so
	 * it can be read without a reference to the fragment.
	 */
	public static boolean isVisible;
	public static ActionBar mActionBar;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static GradesStudentsAdapter mAdapter;
	private List<StudentsVO> mItems;
	private CourseVO courseSelected;
	public static TextView mEmptyList;
	/**
	 * Cache key shared by the model lookups and the GradesTask; because it is static, a new
	 * instance created without arguments keeps the previous value.
	 */
	public static String key;
	private static final String SCREEN_NAME = "GRADES STUDENT";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int layout = R.layout.grades_professor_students_list_view_normal_p_style2;

		View rootView = inflater.inflate(layout, container, false);
		
		rootView.setBackgroundColor(getResources().getColor(R.color.white));
		
		Bundle args = getArguments();

		if (args != null) {
			// All inputs arrive in one serialized HashMap under this name, and onItemClick uses
			// the same name to pass data on to GradesListFragment.
			HashMap<?,?> content = (HashMap<?, ?>) args.getSerializable("com.melralor.unab.content");
			key = (String) content.get("key");
			// Without a course entry the header stays empty and courseSelected stays null, but
			// executeTask at the end of this method reads the period and course id from it, so a
			// course entry is required for the fetch to build its parameters.
			if (content.containsKey("course")) {
				courseSelected = (CourseVO) content.get("course");
				TextView courseNameTV = (TextView) rootView
						.findViewById(R.id.grades_professor_students_course_name_textview);
				TextView courseIdTV = (TextView) rootView
						.findViewById(R.id.grades_professor_students_course_id_textview);
				courseNameTV.setText(courseSelected.getCourseName());
				courseIdTV.setText(courseSelected.getCourseShortName());
			}
		}
		
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.grades_list_title_text_view);
		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.grades_list_title_text_view);
		

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.students_container);

		mSwipeRefreshLayout.setOnRefreshListener(this);

		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		
		// Moves the spinner's end position to 24 dp below the top, converted to pixels for this
		// screen; at a density of 2.0 that is 48 px.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0,
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

		mEmptyList = (TextView) rootView
				.findViewById(R.id.grades_students_empty_list_textview);
		// The list comes from the model's cache for this key, so earlier data shows at once; the
		// same list instance backs the adapter and onItemClick, which keeps click positions
		// aligned with rows.
		mItems = GradesProfessorStudentsModel.getInstance().getStudentsList(key);

		mAdapter = new GradesStudentsAdapter(getActivity(), mItems);
		ListView listView = (ListView) rootView
				.findViewById(R.id.grades_professor_students_listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		

		setHasOptionsMenu(true);

		isVisible = true;

		// Non-forced fetch on every view creation; onRefresh makes the same call with a forced
		// refresh.
		executeTask(false, courseSelected);
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the base class already sees this screen name when its
		// own onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRefresh() {
		executeTask(true, courseSelected);

	}
	
	/**
	 * Builds the request map from login values stored in the app's private preferences (named
	 * after the package) plus the course's period and id; missing preference entries go in as
	 * null.
	 */
	private HashMap<String, Object> getParameters(CourseVO course){
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		params.put("userNC", sharedPreferences.getString("userNC", null));
		params.put("roleId", sharedPreferences.getString("profile", null));
		params.put("userId", sharedPreferences.getString("userId", null));
		params.put("period", course.getPeriod());
		params.put("courseId", course.getCourseId());
		params.put("lang", "es");
		
		return params;
		
	}

	/**
	 * Starts a fetch of the course's student list; the task gets the same key, so its results line
	 * up with the model entry read in onCreateView and onResume.
	 */
	private void executeTask(boolean isForceRefresh, CourseVO course) {

		GradesTask task = new GradesTask(getActivity());
		task.setForceRefresh(isForceRefresh);
		task.setKey(key);
		String functionName = "gradesGetStudentListClientV2";
		task.executeTask(Action.GET_STUDENTS, functionName, getParameters(course));

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		
		StudentsVO student = mItems.get(position);
		GradesListFragment fragment = new GradesListFragment();
		
		HashMap<String, Object> content = new HashMap<String, Object>();
		
		// The next screen's cache key joins the course and student ids with a dash, e.g. course
		// "MAT1" and student "42" give "MAT1-42", so each student in each course is cached
		// separately.
		content.put("key", courseSelected.getCourseId() + "-" + student.getStudentId());
		
		content.put("course", courseSelected);
		
		content.put("studentId", student.getStudentId());
		
		content.put("student", student);
		
		content.put("screenName", "GRADES STUDENT BY PROFESSOR");
		
		Bundle args = new Bundle();
		args.putSerializable("com.melralor.unab.content", content);
		
		fragment.setArguments(args);
		
		// Replacing the main container and adding to the back stack lets Back return to this list;
		// executePendingTransactions then runs the swap immediately instead of later.
		fragmentTransaction.replace(R.id.main_container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();

	}


	@Override
	public void onResume() {
		super.onResume();

		// Reads the model rather than mItems, so the label and the empty message match what is
		// currently cached for this key.
		updateLastUpdate(GradesProfessorStudentsModel.getInstance().getLastUpdate(key), mActionBar);

		setVisibilityEmptyList(
				mEmptyList,
				GradesProfessorStudentsModel.getInstance().getStudentsList(key)
						.size());
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	

}
