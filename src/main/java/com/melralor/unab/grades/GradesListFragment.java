/*
 * onCreateView reads the arguments, fills the header, and publishes its action bar, swipe layout,
 * adapter, empty text and key through static fields that GradesTask writes to. It binds the
 * adapter to the model's cached list for the key, marks itself visible, and starts a load that is
 * not forced. Pull to refresh starts a forced load. onResume and onPause switch isVisible so the
 * task touches views only while the screen is shown. Because these fields are static, GradesTask
 * can only reach the most recently created instance.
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
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.grades.model.GradesModel;
import com.melralor.unab.grades.model.GradesVO;
import com.melralor.unab.grades.model.StudentsVO;
import com.melralor.unab.utils.GaEvent;

import java.util.HashMap;
import java.util.List;

/**
 * One student's grades in a course: the student's own, or, when a professor picked the student,
 * that student's. The content map carries key, course, studentId and, from the professor's list,
 * student and screenName. A professor's tap on a grade opens every student's grade in that
 * activity.
 */
public class GradesListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned to screenName in onCreate, before the superclass call.
     */
    private static final String SCREEN_NAME = "GRADES STUDENT";
    /**
     * Static, so GradesTask reaches the screen that shows its key.
     */
    public static boolean isVisible;
    /**
     * All these static fields are overwritten on every onCreateView. GradesTask checks key and
     * isVisible before using them.
     */
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static GradesListAdapter mAdapter;
    public static TextView mEmptyList;
    /**
     * The model entry, the in-flight flag and the match with a running task are all looked up by
     * this key.
     */
    public static String key;
    private CourseVO courseSelected;
    /**
     * Set when the content map carries one; otherwise getParameters falls back to the student's
     * id.
     */
    private String studentId;
    /**
     * Present only when a professor opened the list. Its presence is what enables onItemClick.
     */
    private StudentsVO student;
    private List<GradesVO> mItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.grades_list_view_normal_p_style2, container, false);
        // Resolves the color resource against the fragment's resources and paints the whole root
        // view.
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle args = getArguments();
        if (args != null) {
            HashMap<?, ?> content = (HashMap<?, ?>) args.getSerializable("com.melralor.unab.content");
            // The content map must exist in the arguments and hold key and course, or the casts
            // and the header lines below fail.
            key = (String) content.get("key");
            courseSelected = (CourseVO) content.get("course");
            studentId = (String) content.get("studentId");
            if (content.containsKey("student")) {
                student = (StudentsVO) content.get("student");
            }
        }

        TextView courseName = rootView.findViewById(R.id.grades_course_name_text_view);
        TextView courseCode = rootView.findViewById(R.id.grades_course_code_text_view);
        TextView studentName = rootView.findViewById(R.id.grades_student_name_text_view);
        courseName.setText(courseSelected.getCourseName());
        courseCode.setText(courseSelected.getCourseShortName());
        if (student != null) {
            studentName.setText(student.getStudentName());
        } else {
            // For the user's own grades there is no student, so the name row is removed from the
            // layout.
            studentName.setVisibility(View.GONE);
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.grades_list_title_text_view);
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.grades_list_title_text_view);

        mSwipeRefreshLayout = rootView.findViewById(R.id.grades_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Places the spinner 24 dp from the top, converted to pixels for the screen. At density
        // 2.0 that is 48 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = rootView.findViewById(R.id.grades_empty_list_textview);
        // The adapter holds the model's list, so a row position indexes mItems.
        mItems = GradesModel.getInstance().getGradesList(key);
        mAdapter = new GradesListAdapter(getActivity(), mItems);
        // Shows or hides the empty-list text using the cached count, before any network answer
        // arrives.
        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView listView = rootView.findViewById(R.id.grades_list_listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Must be true before executeTask runs, because the task updates the spinner only for a
        // visible screen with a matching key.
        isVisible = true;
        // Not forced: the server is called only when the model's last update is due according to
        // isTimeToRefresh. Otherwise the cached list stays as it is.
        executeTask(false);

        if (GradesActivity.fromStudentDashboard) {
            // Sent only when the activity was opened from the student dashboard flow.
            MelralorApp.sendEvent(new GaEvent("Course Interaction", "Grades viewed",
                    courseSelected.getCourseId() + "||Grades viewed", null));
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already in place while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Forced: it calls the server even when the cache is fresh, and shows errors.
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        // Reads the preferences file named after the app package.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userNC", sharedPreferences.getString("userNC", null));
        params.put("roleId", sharedPreferences.getString("profile", null));
        params.put("userId", sharedPreferences.getString("userId", null));
        // studentId takes precedence, then the picked student's id. A professor's pick that has a
        // student but no studentId sends that student's id.
        params.put("studentId", studentId != null ? studentId : student != null ? student.getStudentId() : null);
        params.put("courseId", courseSelected.getCourseId());
        params.put("period", courseSelected.getPeriod());
        // The language parameter is always "es".
        params.put("lang", "es");
        return params;
    }

    /**
     * GradesTask reads a null action as this list.
     */
    private void executeTask(boolean isForceRefresh) {
        GradesTask task = new GradesTask(getActivity());
        task.setForceRefresh(isForceRefresh);
        // The key ties the answer to its model entry and to the screen showing it.
        task.setKey(key);
        task.executeTask(null, GradesConstants.GRADES_GET_LIST_CLIENT, getParameters());
    }

    /**
     * Only a professor's list (it carries the student) opens the activity's grades of the whole
     * course.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (student == null) {
            return;
        }
        // The position indexes mItems directly, because the adapter shows that same list.
        GradesVO grade = mItems.get(position);
        Bundle args = new Bundle();
        // The key joins course and activity ids, for example course "C1" and activity "7" give
        // "C1-7". Each activity gets its own entry.
        args.putString("key", courseSelected.getCourseId() + "-" + grade.getActivityId());
        args.putSerializable("course", courseSelected);
        args.putSerializable("grade", grade);

        GradesStudentsWithGradesFragment fragment = new GradesStudentsWithGradesFragment();
        fragment.setArguments(args);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, fragment);
        // Added to the back stack, so Back returns to this list.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Runs the transaction at once instead of waiting for the next main-thread pass.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the shown time from the model, since a task may have finished while the screen
        // was paused.
        updateLastUpdate(GradesModel.getInstance().getLastUpdate(key), mActionBar);
        // Recounts from the model's current list, which may have changed while the screen was
        // away.
        setVisibilityEmptyList(mEmptyList, GradesModel.getInstance().getGradesList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A task that finishes while the screen is paused still stores its result in the model but
        // leaves the views alone.
        isVisible = false;
    }
}
