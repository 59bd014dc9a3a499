/*
 * Shows the course list stored in CourseModel under one key and starts a CourseTask to fetch a
 * fresh copy. CourseTask writes its results back through this class's public static fields
 * (adapter, swipe layout, action bar, empty label, isVisible), so onCreateView must set them
 * before executeTask runs. Students get a grouped list and everyone else a flat one. A pull-down
 * forces a new fetch. A tap either pushes a detail fragment (DASH) or opens the activity class
 * passed in the arguments (NO_DASH), where a pending survey can block opening grades.
 */
package com.melralor.unab.course;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.course.model.CourseModel;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.grades.GradesActivity;
import com.melralor.unab.survey.SurveyActivity;
import com.melralor.unab.survey.SurveyConstants;
import com.melralor.unab.survey.model.SurveyModel;
import com.melralor.unab.utils.GaEvent;
import com.melralor.unab.utils.MelralorDate;
import com.melralor.unab.utils.Role;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CourseListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "COURSE LIST";
    /**
     * These statics are shared with CourseTask. Each onCreateView overwrites them, so they always
     * point at the views of the most recently created list.
     */
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static CourseAdapter mAdapter;
    /**
     * Set true in onCreateView and onResume and false in onPause. CourseTask only touches the
     * subtitle and the empty label while it is true.
     */
    public static boolean isVisible = false;
    public static boolean isRefresh = false;
    private static TextView mEmptyList;
    /**
     * Selects the list in CourseModel and is passed to CourseTask, so the fragment and the task
     * read and write the same entry.
     */
    private String key;
    private CourseConstants.TYPE type;
    /**
     * Starts as an empty map and is replaced by the argument map in NO_DASH mode. loadActivity
     * adds to this same map on every tap, so earlier entries stay in it.
     */
    private HashMap<String, Object> contentToLoad = new HashMap<>();
    private Class<?> classToLoad;
    /**
     * onItemClick indexes into this list by the tapped row position.
     */
    private List<CourseVO> mItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.course_list_view_normal_p_style1, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments come as one map under "com.melralor.unab.content". "key" picks the
            // CourseModel list, and "type" decides what a tap on a row opens.
            HashMap<String, Object> hash = (HashMap<String, Object>) bundle.getSerializable("com.melralor.unab.content");
            if (hash.containsKey("key"))
                key = (String) hash.get("key");
            if (hash.containsKey("type")) {
                type = (CourseConstants.TYPE) hash.get("type");
                // Only NO_DASH mode reads the target activity class and the nested content map. In
                // other modes classToLoad stays null.
                if (CourseConstants.TYPE.NO_DASH == hash.get("type")) {
                    classToLoad = (Class<?>) hash.get("class");
                    contentToLoad = (HashMap<String, Object>) hash.get("com.melralor.unab.content");
                }
            }
        }
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // This preferences file, named after the package, is the same one CourseTask reads the
        // role from.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // A missing role defaults to "", which fails the student check and falls to the professor
        // branch.
        String role = sharedPreferences.getString("roleId", "");

        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.course_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // The spinner's end offset is 24dp converted to pixels. For example, at a density of 2.0
        // it becomes 48 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        mEmptyList = (TextView) mView.findViewById(R.id.course_list_empty);

        if (Role.STUDENT.getRole().equals(role)) {
            mActionBar.setTitle(R.string.course_list_title_text_view_student);
            accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.course_list_title_text_view_student);
            // Passes null for the items, while CourseTask passes the freshly parsed list to the
            // same call.
            mItems = CourseModel.getInstance().getCourseGroupedList(key, null);
        } else {
            mItems = CourseModel.getInstance().getCourseList(key);
            mActionBar.setTitle(R.string.course_list_title_text_view_professor);
            accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.course_list_title_text_view_professor);
        }

        mAdapter = new CourseAdapter(getActivity(), mItems);

        // The empty label stays visible until the cached list has at least one entry.
        setVisibilityEmptyList(mItems.size());

        ListView listView = (ListView) mView.findViewById(R.id.course_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Set before executeTask so the task's callbacks may update the label and subtitle for
        // this fragment.
        isVisible = true;

        // Not forced, so CourseTask only calls the server when its staleness check passes and no
        // refresh for this key is already running.
        executeTask(false);
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);

        CourseActivity courseActivity = (CourseActivity) getActivity();
        // The analytics event is sent only when CourseActivity's static flag says the list was
        // opened from the student dashboard.
        if (CourseActivity.fromStudentDashboard) {
            MelralorApp.sendEvent(new GaEvent("Course Interaction", "Courselist clicked", "Course List", null, "Application"));
        }

    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

        CourseVO item = mItems.get(position);

        CourseActivity courseActivity = (CourseActivity) getActivity();
        if (CourseActivity.fromStudentDashboard) {
            MelralorApp.sendEvent(new GaEvent("Course Interaction", "Course selected", item.getCourseId() + "||selected", null));
        }

        // DASH mode stays inside this activity by swapping in a detail fragment instead of
        // starting an activity.
        if (CourseConstants.TYPE.DASH == this.type) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            //crea el bundle
            Bundle bundle = new Bundle();
            bundle.putSerializable("course", item);

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            // Here the default is null, which also fails the student check and gives the professor
            // detail.
            String role = sharedPreferences.getString("roleId", null);

            Fragment fragment;
            if (Role.STUDENT.getRole().equals(role)) {
                fragment = new CourseDetailStudentFragment();
            } else {
                fragment = new CourseDetailProfessorFragment();
            }

            //agregamos el bundle al fragmento
            fragment.setArguments(bundle);

            fragmentTransaction.replace(R.id.main_container, fragment);
            // The back stack entry lets Back return to this list. executePendingTransactions then
            // applies the swap at once instead of on a later frame.
            fragmentTransaction.addToBackStack("DETAIL");
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();

        } else {

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            // The profile preference, defaulting to "0", is separate from roleId and must equal
            // "student" for the survey block to apply.
            String profile = sharedPreferences.getString("profile", "0");

            // classToLoad is set only in NO_DASH mode. Students opening grades first ask
            // SurveyModel for the unread count under the survey key also used in
            // showAlertToBlockGrades; a pending survey shows that alert instead of the grades.
            if (classToLoad.equals(GradesActivity.class) && profile.equals("student")
                    && SurveyModel.getInstance().getTotalUnread("dashStudent-professor") > 0) {
                // The message and button labels come from preferences, each falling back to a
                // string resource when absent.
                showAlertToBlockGrades(sharedPreferences.getString("alertMsg", getString(R.string.survey_message_alert)),
                        sharedPreferences.getString("btnYes", getString(R.string.ok)), sharedPreferences.getString("btnNo", getString(R.string.cancel)));
            } else {
                loadActivity(item);
            }
        }
    }

    /**
     * Adds the tapped course to the shared content map. If the map has "noKey", the course id is
     * written under "key", replacing any earlier value. Request code 200 is the value
     * onActivityResult compares against.
     */
    private void loadActivity(CourseVO course) {
        Intent intent = new Intent(getActivity(), classToLoad);
        contentToLoad.put("course", course);
        if (contentToLoad.containsKey("noKey")) {
            contentToLoad.put("key", course.getCourseId());
        }
        intent.putExtra("com.melralor.unab.content", contentToLoad);
        startActivityForResult(intent, 200);
    }

    /**
     * The dialog cannot be dismissed by Back or by an outside touch. The positive button opens
     * SurveyActivity for the professor survey under the same key checked in onItemClick. The
     * negative button only closes the dialog.
     */
    public void showAlertToBlockGrades(String msg, String positiveText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), SurveyActivity.class);
                HashMap<String, Object> contentExtra = new HashMap<>();
                contentExtra.put("type", SurveyConstants.TYPE.SURVEY_PROFESSOR);
                contentExtra.put("key", "dashStudent-professor");
                intent.putExtra("com.melralor.unab.content", contentExtra);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(negativeText, null);

        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The only request code used here is 200, so this fires when the started activity returns
        // result code 200. In that case this activity passes 200 to its own caller and closes.
        if (requestCode == resultCode) {
            Intent refreshDashboard = new Intent();
            getActivity().setResult(200, refreshDashboard);
            getActivity().finish();
        }

    }

    private void executeTask(boolean isForcedRefresh) {
        CourseTask courseTask = new CourseTask(getActivity());
        courseTask.setKey(key);
        courseTask.setForceRefresh(isForcedRefresh);
        courseTask.executeTask(null, "courseGetUniqueListClient", getParameters());
    }

    /**
     * Builds the request from preferences. userTokens defaults to "NOMOODLE", lang is fixed to
     * "es", and roleId is filled from the "profile" preference, not from "roleId". If programList
     * is absent, parsing "" throws JSONException and "programs" is left out of the map.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", sharedPreferences.getString("userId", null));
        parameters.put("userNC", sharedPreferences.getString("userNC", null));
        parameters.put("userTokens", sharedPreferences.getString("userTokens", "NOMOODLE"));
        parameters.put("lang", "es");
        parameters.put("roleId", sharedPreferences.getString("profile", null));
        try {
            parameters.put("programs", new JSONArray(sharedPreferences.getString("programList", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parameters;
    }

    @Override
    public void onRefresh() {
        // Forced, so the task fetches even when the data is not stale, unless a refresh for this
        // key is already running.
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        String timeAgo = getString(R.string.never);
        // A last-update time equal to Date(0) means the list was never fetched, so the subtitle
        // shows the "never" text.
        if (!CourseModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            timeAgo = MelralorDate.getTimeAgo(CourseModel.getInstance().getLastUpdate(key).getTime());
        }
        if (mActionBar != null) {
            mActionBar.setSubtitle(getText(R.string.last_update) + " " + timeAgo);
        }

        // Uses the stored list size, not the adapter's count.
        setVisibilityEmptyList(CourseModel.getInstance().getSizeList(key));

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Shows the label, then hides it for any positive size: 0 leaves it visible and 3 hides it.
     * mEmptyList must already be set by onCreateView.
     */
    public static void setVisibilityEmptyList(int size) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }
}
