/*
 * Fetches one key's course list through the mashup name the caller passes, stores it in
 * CourseModel and pushes it into CourseListFragment's static adapter, spinner, empty label and
 * subtitle. executeTask checks a per-key refresh flag in CourseModel: while it is set, it only
 * shows the spinner. Otherwise it calls the server when the data is stale or a refresh is forced,
 * and sets the flag when the call starts. Every completion callback hides the spinner, clears the
 * flag and persists the model, so a failed call does not leave the key stuck as refreshing. setKey
 * and setForceRefresh must be called before executeTask.
 */
package com.melralor.unab.course;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.unab.R;
import com.melralor.unab.course.model.CourseModel;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.unab.utils.Role;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTask extends MelralorTask {

    private String key;
    private boolean forceRefresh;

    public CourseTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String nmMashup, HashMap<String, Object> parameters) {
        Date lastUpdate = CourseModel.getInstance().getLastUpdate(key);

        boolean isRefresh = CourseModel.getInstance().getLastRefresh(this.key);
        // The inherited showError flag follows forceRefresh, so it is on only for the fragment's
        // pull-to-refresh calls.
        showError = forceRefresh;
        // A refresh for this key is already in flight, so only the spinner is shown and no second
        // request is sent.
        if (isRefresh) {
            showSwipeRefresh();
        } else {
            if (isTimeToRefresh(lastUpdate) || isForceRefresh()) {
                // When callMashup reports the call started, the spinner shows and the key is
                // flagged as refreshing until a callback clears it. When the call does not start,
                // the spinner is hidden.
                if (doGetList(nmMashup, parameters)) {
                    showSwipeRefresh();
                    updateIsRefresh(true);
                } else {
                    hideSwipeRefresh();
                }
            }
        }
        // Always returns false, whatever path was taken.
        return false;
    }

    private boolean doGetList(String nmMashup, HashMap<String, Object> parameters) {
        return callMashup(nmMashup, parameters);
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        // Reads the inherited response field after the base handler has run.
        super.mashupFinishedWithResponse(result);
        // Parsing runs only for a non-null response; the spinner and the refresh flag are
        // cleared either way.
        if (response != null) {
            try {
                JSONObject responseList = response.getJSONObject("responseList");
                JSONArray list = null;
                // The status starts as "ERR", so anything other than "OK" or "NOK" reaches the
                // generic error toast. The list is read only for "OK".
                String status = "ERR";
                if (null != responseList) {
                    status = responseList.getString("status");
                    if ("OK".equals(status)) {
                        list = responseList.getJSONArray("list");
                    }
                }
                switch (status) {
                    case "OK":
                        List<CourseVO> mItems = getListCourse(list);

                        // Stores the raw flat list in the model and persists it before the student
                        // branch builds the grouped view from it.
                        persistData(mItems);

                        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        String role = sharedPreferences.getString("roleId", "");

                        if (Role.STUDENT.getRole().equals(role)) {
                            // Students get the grouping built from the fresh items. Other roles
                            // reread the flat list just stored.
                            mItems = CourseModel.getInstance().getCourseGroupedList(key, mItems);

                        } else {
                            mItems = CourseModel.getInstance().getCourseList(key);
                        }
                        // The adapter's contents are replaced. This requires that a
                        // CourseListFragment has already created mAdapter.
                        CourseListFragment.mAdapter.clear();
                        for (CourseVO item : mItems) {
                            CourseListFragment.mAdapter.add(item);
                        }
                        CourseListFragment.mAdapter.notifyDataSetChanged();
                        break;
                    case "NOK":
                        // A "NOK" response shows the server's message, or the default error text
                        // when the message is missing.
                        showToast(getStringFromJSON(responseList, "message", getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                    break;
                }
            } catch (JSONException e) {
                // A parse failure is only printed, and the cleanup below still runs.
                e.printStackTrace();
            }
            hideSwipeRefresh();
            CourseModel.getInstance().setLastRefresh(this.key, false);
            CourseModel.getInstance().persistData();
            // Only a non-null response refreshes the subtitle. The error callbacks below do the
            // same cleanup without it.
            updateLastUpdate();
        } else {
            hideSwipeRefresh();
            CourseModel.getInstance().setLastRefresh(this.key, false);
            CourseModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        // Clears the spinner and the refresh flag and persists, so the next executeTask is not
        // treated as still refreshing.
        super.mashupFinishedWithError(result);
        hideSwipeRefresh();
        CourseModel.getInstance().setLastRefresh(this.key, false);
        CourseModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        hideSwipeRefresh();
        CourseModel.getInstance().setLastRefresh(this.key, false);
        CourseModel.getInstance().persistData();
    }

    private void persistData(List<CourseVO> courseList) {
        CourseModel.getInstance().setCourseList(key, courseList);
        CourseModel.getInstance().persistData();
    }

    /**
     * Builds the same subtitle as CourseListFragment.onResume. It is applied only while the
     * fragment is visible and has an action bar.
     */
    private void updateLastUpdate() {
        String timeAgo = getContext().getString(R.string.never);
        if (!CourseModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            timeAgo = MelralorDate.getTimeAgo(CourseModel.getInstance().getLastUpdate(key).getTime());
        }
        if (CourseListFragment.mActionBar != null && CourseListFragment.isVisible) {
            CourseListFragment.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + timeAgo);
        }

    }

    /**
     * Maps each array element to a CourseVO, using "" for missing fields except courseIdMoodle
     * ("0") and programId ("-"). Every item gets level TOTAL_GROUPED - 1. A null or empty array
     * yields an empty list.
     */
    private List<CourseVO> getListCourse(JSONArray list) {
        List<CourseVO> mCourse = new ArrayList<>();
        if (null != list && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                CourseVO item = new CourseVO();
                JSONObject obj = null;
                try {
                    obj = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setTypeId(getStringFromJSON(obj, "typeId", ""));
                item.setCourseShortName(getStringFromJSON(obj, "course_shortname", ""));
                item.setPidm(getStringFromJSON(obj, "pidm", ""));
                item.setPlatform(getStringFromJSON(obj, "platform", ""));
                item.setPlatformId(getStringFromJSON(obj, "platformId", ""));
                item.setCourseIdMoodle(getStringFromJSON(obj, "courseIdMoodle", "0"));
                item.setReference(getStringFromJSON(obj, "reference", ""));
                item.setCourseType(getStringFromJSON(obj, "course_type", ""));
                item.setCourseId(getStringFromJSON(obj, "courseId", ""));
                item.setCourseName(getStringFromJSON(obj, "courseName", ""));
                item.setSectionDisplay(getStringFromJSON(obj, "sectionDisplay", ""));
                item.setPeriod(getStringFromJSON(obj, "period", ""));
                item.setSection(getStringFromJSON(obj, "section", ""));
                item.setNrc(getStringFromJSON(obj, "nrc", ""));
                item.setProgramId(getStringFromJSON(obj, "programId", "-"));
                item.setProgramName(getStringFromJSON(obj, "programName", ""));
                item.setPeriodDisplay(getStringFromJSON(obj, "periodDisplay", ""));
                item.setProfessorList(getListFromArray(obj, "professorList", new String[]{"professorEmail", "professorName"}));
                item.setLevel(CourseConstants.TOTAL_GROUPED - 1);
                mCourse.add(item);
            }
        }

        // The empty label follows the parsed count before any grouping, and changes only while the
        // fragment is visible.
        updateVisibilityList(mCourse.size());
        return mCourse;
    }

    /**
     * Builds one map per array element holding only the listed attributes. For example, a
     * professorList with two entries gives two maps, each with professorEmail and professorName. A
     * JSONException stops the loop and returns the maps built so far, so a missing array gives an
     * empty list. If the second element lacks an attribute, only the first map is returned.
     */
    private ArrayList<HashMap<String, String>> getListFromArray(JSONObject entity, String arrayString, String[] attributes) {
        ArrayList<HashMap<String, String>> mList = new ArrayList<>();
        try {
            for (int i = 0; i < entity.getJSONArray(arrayString).length(); i++) {
                JSONObject obj = entity.getJSONArray(arrayString).getJSONObject(i);
                HashMap<String, String> hs = new HashMap<>();
                for (String attribute : attributes) {
                    hs.put(attribute, obj.getString(attribute));
                }
                mList.add(hs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mList;
    }

    private void updateIsRefresh(boolean isRefresh) {
        // The flag stored here is what executeTask reads through getLastRefresh to avoid
        // overlapping requests.
        CourseModel.getInstance().setLastRefresh(key, isRefresh);
    }

    private void updateVisibilityList(int size) {
        if (CourseListFragment.isVisible) {
            CourseListFragment.setVisibilityEmptyList(size);
        }
    }

    private void hideSwipeRefresh() {
        // Works through the fragment's static layout, so a CourseListFragment must have been
        // created first.
        CourseListFragment.mSwipeRefreshLayout.setRefreshing(false);
    }

    private void showSwipeRefresh() {
        CourseListFragment.mSwipeRefreshLayout.setRefreshing(true);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
