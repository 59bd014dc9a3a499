/*
 * Shows the student's course history from the local cache at once, then asks HistoricalCourseTask
 * for fresh data. onCreate reads userNC from the app's shared preferences, builds the adapter,
 * draws the cached list and starts a non-forced request. A pull gesture starts a forced one.
 * updateList, updateLastUpdate and showRefreshing are public so callers outside this class can
 * redraw the list, the subtitle or the spinner. The static context holds the live instance until
 * that instance is destroyed.
 */
package com.melralor.unab.historicalcourse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.historicalcourse.model.HistoricalCourseModel;
import com.melralor.unab.historicalcourse.model.HistoricalCourseVO;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The student's past courses, grouped by period, with pull to refresh. The list is cached in
 * HistoricalCourseModel under the user's userNC.
 */
public class HistoricalCourseActivity extends FragmentActivityMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "HISTORICAL COURSES";
    /**
     * Points to the newest instance and is cleared in onDestroy only by that same instance.
     */
    public static Context context;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyList;
    private HistoricalCourseAdapter mAdapter;
    /**
     * Read once in onCreate, with "" when missing. It is used both as the cache key and as a
     * request parameter.
     */
    private String userNC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the superclass runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historical_course_list_view_normal_p_style1);
        context = this;

        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        userNC = prefs.getString("userNC", "");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.historical_course_list_title);
        }
        FragmentMelralor.accessibilityFragmentNameScreen(this, R.string.historical_course_list_title);

        mSwipeRefreshLayout = findViewById(R.id.historical_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Converts 24 dp to pixels for this display, so the spinner's end offset matches across
        // screen densities.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = findViewById(R.id.historical_list_empty);
        // Starts empty; updateList fills it from the cache right after.
        mAdapter = new HistoricalCourseAdapter(this, new ArrayList<HistoricalCourseVO>());
        ListView listView = findViewById(R.id.historical_list);
        listView.setAdapter(mAdapter);

        // Cached data is shown first, then a request is started that is not forced.
        updateList();
        executeTask(false);
    }

    @Override
    public void onRefresh() {
        // A pull gesture always forces the request.
        executeTask(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns, so the last-update subtitle reflects any refresh
        // made meanwhile.
        updateLastUpdate();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static, so only the matching instance
        // clears it.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    private void executeTask(boolean forceRefresh) {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        // Missing preference values are sent as null.
        params.put("userId", prefs.getString("userId", null));
        params.put("userNC", userNC);
        params.put("roleId", prefs.getString("profile", null));
        params.put("lang", "es");
        try {
            // When programList is missing, the empty string makes the JSONArray constructor throw,
            // and "programs" is left out of the request.
            params.put("programs", new JSONArray(prefs.getString("programList", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HistoricalCourseTask task = new HistoricalCourseTask(this);
        task.setKey(userNC);
        task.setForceRefresh(forceRefresh);
        task.setActivity(this);
        // No action is passed; the task is told which client call to make by the URL constant.
        task.executeTask(null, HistoricalCourseTask.HISTORICAL_COURSE_CLIENT, params);
    }

    /**
     * Refills the list from the model, with a header row before each period.
     */
    public void updateList() {
        // For example, courses with periods A, A and B give five rows: header A, course, course,
        // header B, course. The empty-list check then gets 3, the course count, not the row count.
        List<HistoricalCourseVO> courses = HistoricalCourseModel.getInstance().getHistoricalCourseList(userNC);
        mAdapter.clear();
        String period = null;
        for (HistoricalCourseVO course : courses) {
            // A header is added at each change of period, so the cached list must keep each
            // period's courses together, or a period gets a second header.
            if (period == null || !period.equals(course.getPeriod())) {
                period = course.getPeriod();
                HistoricalCourseVO header = new HistoricalCourseVO();
                header.setHeader(true);
                header.setPeriod(course.getPeriod());
                header.setPeriodDisplay(course.getPeriodDisplay());
                mAdapter.add(header);
            }
            mAdapter.add(course);
        }
        mAdapter.notifyDataSetChanged();
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, courses.size());
    }

    public void updateLastUpdate() {
        FragmentMelralor.updateLastUpdate(HistoricalCourseModel.getInstance().getLastUpdate(userNC), getSupportActionBar());
    }

    public void showRefreshing(boolean show) {
        mSwipeRefreshLayout.setRefreshing(show);
    }

    @Override
    protected void addToRemove() {
        // Each activity class is added only once.
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        // Clears the cached course history for every user.
        HistoricalCourseModel.getInstance().removeModel();
    }
}
