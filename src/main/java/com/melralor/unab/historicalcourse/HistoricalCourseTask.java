/*
 * Fetches a student's past courses through a mashup and drives the screen's refresh state.
 * executeTask decides whether to call: if a call is already marked running for the key, it only
 * shows the spinner. Otherwise it calls when isTimeToRefresh finds the cached data old or
 * forceRefresh is set, and then marks the key running. Each response callback ends in finish,
 * which hides the spinner, clears the running mark and persists the model, so the mark is cleared
 * on success, server error and network error alike. setKey and setActivity must be called before
 * executeTask, which uses both directly.
 */
package com.melralor.unab.historicalcourse;

import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.historicalcourse.model.HistoricalCourseModel;
import com.melralor.unab.historicalcourse.model.HistoricalCourseVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the student's past courses into HistoricalCourseModel under the key (the userNC) and
 * refreshes HistoricalCourseActivity. Reads root "historicalCourseResponse": status "OK"/"NOK",
 * message, list[{period, periodDisplay, courseId, courseName, course_shortname, credits, grade,
 * status}], newest period first.
 */
public class HistoricalCourseTask extends MelralorTask {

    public static final String HISTORICAL_COURSE_CLIENT = "courseGetHistoricalListClient";

    private String key;
    private boolean forceRefresh;
    private HistoricalCourseActivity activity;
    /**
     * Static and weak: each setActivity replaces it, so a response arriving after the screen was
     * recreated updates the newest screen, while a closed screen is not kept alive by it.
     */
    private static WeakReference<HistoricalCourseActivity> latestActivity = new WeakReference<>(null);

    public HistoricalCourseTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashup, HashMap<String, Object> params) {
        // Errors are meant to reach the user only on refreshes the user forced.
        showError = forceRefresh;
        HistoricalCourseModel model = HistoricalCourseModel.getInstance();
        // A call already running for the key only shows the spinner.
        if (model.getLastRefresh(key)) {
            activity.showRefreshing(true);
        } else if (isTimeToRefresh(model.getLastUpdate(key)) || forceRefresh) {
            // If the call cannot be started, the spinner is hidden and the running mark stays
            // unset, so the next executeTask tries again.
            if (callMashup(mashup, params)) {
                activity.showRefreshing(true);
                model.setLastRefresh(key, true);
            } else {
                activity.showRefreshing(false);
            }
        }
        // Always false, whether a call was started or not.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        // A missing parsed response only resets the refresh state; the screen's last-update
        // display is not touched.
        if (response == null) {
            finish();
            return;
        }
        try {
            JSONObject root = response.getJSONObject("historicalCourseResponse");
            // A missing status falls to "ERR", which the default branch shows as the generic
            // error.
            String status = getStringFromJSON(root, "status", "ERR");
            switch (status) {
                case "OK":
                    // The cached list for key is replaced whole, even by an empty one, and the
                    // screen redraws before finish hides the spinner.
                    HistoricalCourseModel.getInstance().setHistoricalCourseList(key, getList(root.optJSONArray("list")));
                    currentActivity().updateList();
                    break;
                case "NOK":
                    // Shows the server's message when present, otherwise the generic error text.
                    showToast(getStringFromJSON(root, "message", getContext().getString(R.string.defaultError)));
                    break;
                default:
                    showToast(getContext().getString(R.string.defaultError));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getContext().getString(R.string.defaultError));
        }
        finish();
        // Runs after every parsed response, OK, NOK, unknown status or malformed JSON, so
        // updateLastUpdate runs even when the list was not replaced.
        currentActivity().updateLastUpdate();
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        finish();
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        finish();
    }

    private HistoricalCourseActivity currentActivity() {
        HistoricalCourseActivity current = latestActivity.get();
        // Falls back to the activity set on this task once the newest one has been collected; if
        // setActivity never ran, this returns null.
        return current != null ? current : activity;
    }

    /**
     * Undoes what executeTask set up: spinner off and running mark cleared for key, then the model
     * is saved with the mark already cleared.
     */
    private void finish() {
        currentActivity().showRefreshing(false);
        HistoricalCourseModel.getInstance().setLastRefresh(key, false);
        HistoricalCourseModel.getInstance().persistData();
    }

    /**
     * Builds one course row per array entry, in server order; a null array gives an empty list.
     * Rows built here leave header false, so the adapter shows each one as a course. Missing
     * fields become "", except grade, which becomes "-".
     */
    private List<HistoricalCourseVO> getList(JSONArray list) {
        List<HistoricalCourseVO> courses = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                HistoricalCourseVO course = new HistoricalCourseVO();
                course.setPeriod(getStringFromJSON(obj, "period", ""));
                course.setPeriodDisplay(getStringFromJSON(obj, "periodDisplay", ""));
                course.setCourseId(getStringFromJSON(obj, "courseId", ""));
                course.setCourseName(getStringFromJSON(obj, "courseName", ""));
                course.setCourseShortName(getStringFromJSON(obj, "course_shortname", ""));
                course.setCredits(getStringFromJSON(obj, "credits", ""));
                course.setGrade(getStringFromJSON(obj, "grade", "-"));
                course.setStatus(getStringFromJSON(obj, "status", ""));
                courses.add(course);
            }
        }
        return courses;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setActivity(HistoricalCourseActivity activity) {
        this.activity = activity;
        // The newest task's activity becomes the shared latest one for every task still waiting on
        // a response.
        latestActivity = new WeakReference<>(activity);
    }
}
