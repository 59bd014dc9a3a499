/*
 * Fetches CIADE activity lists, campus lists and attendance lists from a remote mashup, and saves
 * attendance. Each result is cached per key in a singleton model and pushed into the matching list
 * fragment's static adapter. Callers set the key, the force-refresh flag and the fragment, then
 * call executeTask. executeTask checks the model's in-flight flag and last-update time before
 * calling callMashup. mashupFinishedWithResponse parses the reply into value objects, fills the
 * adapter only when that fragment is visible with the same key, persists the model and clears the
 * in-flight flag; the two error callbacks share finishAfterError. The action saved by executeTask
 * selects every later branch, so it must stay unchanged until a callback runs.
 */
package com.melralor.unab.activityciade;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melralor.unab.R;
import com.melralor.unab.activityciade.model.ActivityCiadeAttendanceModel;
import com.melralor.unab.activityciade.model.ActivityCiadeAttendanceVO;
import com.melralor.unab.activityciade.model.ActivityCiadeCampusModel;
import com.melralor.unab.activityciade.model.ActivityCiadeCampusVO;
import com.melralor.unab.activityciade.model.ActivityCiadeModel;
import com.melralor.unab.activityciade.model.ActivityCiadeVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works mostly through static members of three list fragments, namely key, isVisible, mAdapter,
 * mSwipeRefreshLayout and updateAdapter, plus the progress dialog and menu of the attendance
 * fragment.
 */
public class ActivityCiadeTask extends MelralorTask {

    /**
     * Read only by GET_ACTIVITY_ATTENDANCE, where it is cast to
     * ActivityCiadeAttendanceListFragment to build its student list; it must be set with
     * setFragment before that reply is handled.
     */
    private Fragment fragment;
    /**
     * Cache key for every model read and write. It is also compared with each fragment's static
     * key to decide whether a reply belongs to the list on screen.
     */
    private String key;
    /**
     * Saved at the start of executeTask and read by every callback and helper, including
     * finishAfterError, showSwipeRefresh, updateIsRefresh and updateLastUpdate.
     */
    private Action action;
    /**
     * Makes a fetch run even when isTimeToRefresh says no, and is copied into the inherited
     * showError flag.
     */
    private boolean forceRefresh;

    public ActivityCiadeTask(Context context) {
        super(context);
    }

    /**
     * Read actions follow the same three steps against their own model. If a request is already in
     * flight for the key, only the spinner is shown. Otherwise, if the data is due or forced,
     * callMashup runs. Otherwise nothing happens. A save always calls the mashup.
     */
    @Override
    public boolean executeTask(Action action, String functionName, HashMap<String, Object> parameters) {
        boolean result = false;
        this.action = action;
        // Copied before any branch runs, so a forced refresh and an automatic refresh differ in
        // this inherited flag.
        this.showError = forceRefresh;

        switch (action) {
            case GET_ACTIVITY_CAMPUS_CIADE: {
                Date lastUpdate = ActivityCiadeCampusModel.getInstance().getLastUpdate(key);
                // The model's flag for this key is set by updateIsRefresh(true) and cleared when a
                // reply or an error arrives. While it is set, a repeat call only turns the spinner
                // on and never starts a second request.
                if(ActivityCiadeCampusModel.getInstance().getLastRefresh(key)){
                    showSwipeRefresh(true);
                }else if(isTimeToRefresh(lastUpdate) || forceRefresh){
                    if(callMashup(functionName, parameters)){
                        showSwipeRefresh(true);
                        // The in-flight flag is raised only after callMashup reports success. A
                        // call that fails to start turns the spinner off and leaves the flag
                        // clear.
                        updateIsRefresh(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
            }
            break;
            // The coordinator, tutor and plain list actions share ActivityCiadeModel for both the
            // cache check and the in-flight flag. They differ only in the JSON key their replies
            // are read from.
            case GET_ACTIVITY_CIADE_COORDINATOR:
            case GET_ACTIVITY_CIADE_TUTOR:
            case GET_ACTIVITY_CIADE: {
                Date lastUpdate = ActivityCiadeModel.getInstance().getLastUpdate(key);
                if(ActivityCiadeModel.getInstance().getLastRefresh(key)){
                    showSwipeRefresh(true);
                }else if(isTimeToRefresh(lastUpdate) || forceRefresh){
                    if(callMashup(functionName, parameters)){
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
            }
            break;
            // Attendance detail keeps its timestamps and in-flight flag in
            // ActivityCiadeAttendanceModel instead.
            case GET_ACTIVITY_ATTENDANCE: {
                Date lastUpdate = ActivityCiadeAttendanceModel.getInstance().getLastUpdate(key);
                if(ActivityCiadeAttendanceModel.getInstance().getLastRefresh(key)){
                    showSwipeRefresh(true);
                }else if(isTimeToRefresh(lastUpdate) || forceRefresh){
                    if(callMashup(functionName, parameters)){
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
            }
            break;
            // A save skips the freshness check. The progress dialog is shown only after callMashup
            // succeeds, with outside taps disabled. The response handler and finishAfterError both
            // dismiss it.
            case SAVE_ACTIVITY_ATTENDANCE:{
                if(callMashup(functionName, parameters)){
                    ActivityCiadeAttendanceListFragment.mProgressDialog.show();
                    ActivityCiadeAttendanceListFragment.mProgressDialog.setCanceledOnTouchOutside(false);
                }else{
                    if(ActivityCiadeAttendanceListFragment.mProgressDialog != null){
                        ActivityCiadeAttendanceListFragment.mProgressDialog.dismiss();
                    }
                }
            }
            break;
        }

        return result;
    }

    /**
     * Each read action takes its wrapper object, its "list" array and its "status" string. It then
     * branches on OK, NOK or anything else, and afterwards runs cleanup outside the try, so that
     * cleanup happens even after a JSONException.
     */
    @Override
    public void mashupFinishedWithResponse(Object data) throws MelralorException {
        super.mashupFinishedWithResponse(data);
        JSONObject activityCiadeResponse;
        JSONObject activityCiadeList;
        JSONArray listCiadeActivities = null;
        // Starts as "ERR", so unless a status string is actually read, the switch falls to the
        // default branch and shows the generic error toast.
        String status = "ERR";

        // response is the inherited reply object. When it is null, read actions get the same
        // cleanup as an error, while a save reaches no branch here.
        if (response != null) {
            switch (action) {
                case GET_ACTIVITY_CAMPUS_CIADE: {
                    try {
                        activityCiadeResponse = response.getJSONObject("attendanceGetHeadquartersResponse");
                        if (activityCiadeResponse != null) {
                            // A missing or non-array "list" is only logged and leaves
                            // listCiadeActivities null. The parser turns that into an empty list,
                            // which then overwrites the cached list for the key.
                            try {
                                listCiadeActivities = activityCiadeResponse.getJSONArray("list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            status = activityCiadeResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<ActivityCiadeCampusVO> listActivityCiadeCampus = this.getListActivityCiadeCampus(listCiadeActivities);
                                // The adapter is rebuilt only when the campus fragment is visible
                                // and showing this key. Otherwise the static updateAdapter flag is
                                // raised for the fragment to act on later.
                                if (ActivityCiadeCampusListFragment.key.equals(this.key) && ActivityCiadeCampusListFragment.isVisible) {
                                    ActivityCiadeCampusListFragment.mAdapter.clear();
                                    Iterator iterator = listActivityCiadeCampus.iterator();

                                    while (iterator.hasNext()) {
                                        ActivityCiadeCampusVO activityCiadeCampusVO = (ActivityCiadeCampusVO) iterator.next();
                                        ActivityCiadeCampusListFragment.mAdapter.add(activityCiadeCampusVO);
                                    }

                                    // Passes the item count, for example 0 when the reply had no
                                    // list, so the fragment can toggle its empty-list view.
                                    ActivityCiadeCampusListFragment.setVisibilityEmptyList(listActivityCiadeCampus.size());
                                } else {
                                    ActivityCiadeCampusListFragment.updateAdapter = true;
                                }

                                // Persisted whether or not the fragment was visible, so the cache
                                // for this key always reflects the last OK reply.
                                this.persistDataCampus(listActivityCiadeCampus);
                                break;
                            case "NOK":
                                // The server's own message is shown, and the cache and adapter
                                // stay untouched.
                                this.showToast(activityCiadeResponse.getString("message"));
                            break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after any outcome: the spinner is turned off, the in-flight flag is
                    // cleared, the model is written and the visible fragment's last-update label
                    // is refreshed.
                    this.showSwipeRefresh(false);
                    ActivityCiadeCampusModel.getInstance().setLastRefresh(this.key, false);
                    ActivityCiadeCampusModel.getInstance().persistData();
                    this.updateLastUpdate();
                }
                break;
                // The coordinator reply comes under attendanceByActivityListResponse and is
                // otherwise handled like the plain activity list below.
                case GET_ACTIVITY_CIADE_COORDINATOR: {
                    try {
                        activityCiadeResponse = response.getJSONObject("attendanceByActivityListResponse");
                        if (activityCiadeResponse != null) {
                            try {
                                listCiadeActivities = activityCiadeResponse.getJSONArray("list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            status = activityCiadeResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<ActivityCiadeVO> listActivityCiade = this.getListActivityCiade(listCiadeActivities);
                                if (ActivityCiadeListFragment.key.equals(this.key) && ActivityCiadeListFragment.isVisible) {
                                    ActivityCiadeListFragment.mAdapter.clear();
                                    Iterator iterator = listActivityCiade.iterator();

                                    while (iterator.hasNext()) {
                                        ActivityCiadeVO activityCiadeVO = (ActivityCiadeVO) iterator.next();
                                        ActivityCiadeListFragment.mAdapter.add(activityCiadeVO);
                                    }

                                    ActivityCiadeListFragment.setVisibilityEmptyList(listActivityCiade.size());
                                } else {
                                    ActivityCiadeListFragment.updateAdapter = true;
                                }

                                this.persistData(listActivityCiade);
                                break;
                            case "NOK":
                                this.showToast(activityCiadeResponse.getString("message"));
                            break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    this.showSwipeRefresh(false);
                    ActivityCiadeModel.getInstance().setLastRefresh(this.key, false);
                    ActivityCiadeModel.getInstance().persistData();
                    this.updateLastUpdate();
                }
                break;
                // The tutor reply comes under attendanceByActivityListTutorResponse. Like the
                // coordinator and plain lists, it writes ActivityCiadeModel under the same key, so
                // these actions replace each other's cached list for that key.
                case GET_ACTIVITY_CIADE_TUTOR: {
                    try {
                        activityCiadeResponse = response.getJSONObject("attendanceByActivityListTutorResponse");
                        if (activityCiadeResponse != null) {
                            try {
                                listCiadeActivities = activityCiadeResponse.getJSONArray("list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            status = activityCiadeResponse.getString("status");
                    }

                    switch (status) {
                        case "OK":
                            List<ActivityCiadeVO> listActivityCiade = this.getListActivityCiade(listCiadeActivities);
                            if (ActivityCiadeListFragment.key.equals(this.key) && ActivityCiadeListFragment.isVisible) {
                                ActivityCiadeListFragment.mAdapter.clear();
                                Iterator iterator = listActivityCiade.iterator();

                                while (iterator.hasNext()) {
                                    ActivityCiadeVO activityCiadeVO = (ActivityCiadeVO) iterator.next();
                                    ActivityCiadeListFragment.mAdapter.add(activityCiadeVO);
                                }

                                ActivityCiadeListFragment.setVisibilityEmptyList(listActivityCiade.size());
                            } else {
                                ActivityCiadeListFragment.updateAdapter = true;
                            }

                            this.persistData(listActivityCiade);
                            break;
                            case "NOK":
                                this.showToast(activityCiadeResponse.getString("message"));
                                break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    this.showSwipeRefresh(false);
                    ActivityCiadeModel.getInstance().setLastRefresh(this.key, false);
                    ActivityCiadeModel.getInstance().persistData();
                    this.updateLastUpdate();
                }
                break;

                // The plain activity list is read from activityListResponse and fills
                // ActivityCiadeListFragment.
                case GET_ACTIVITY_CIADE: {
                    try {
                        activityCiadeList = response.getJSONObject("activityListResponse");
                        if (activityCiadeList != null) {
                            try {
                                listCiadeActivities = activityCiadeList.getJSONArray("list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            status = activityCiadeList.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<ActivityCiadeVO> listActivityCiade = this.getListActivityCiade(listCiadeActivities);
                                if (ActivityCiadeListFragment.key.equals(this.key) && ActivityCiadeListFragment.isVisible) {
                                    ActivityCiadeListFragment.mAdapter.clear();
                                    Iterator iterator = listActivityCiade.iterator();

                                    while (iterator.hasNext()) {
                                        ActivityCiadeVO activityCiadeVO = (ActivityCiadeVO) iterator.next();
                                        ActivityCiadeListFragment.mAdapter.add(activityCiadeVO);
                                    }

                                    ActivityCiadeListFragment.setVisibilityEmptyList(listActivityCiade.size());
                                } else {
                                    ActivityCiadeListFragment.updateAdapter = true;
                                }

                                this.persistData(listActivityCiade);
                                break;
                            case "NOK":
                                this.showToast(activityCiadeList.getString("message"));
                            break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    this.showSwipeRefresh(false);
                    ActivityCiadeModel.getInstance().setLastRefresh(this.key, false);
                    ActivityCiadeModel.getInstance().persistData();
                    this.updateLastUpdate();
                }
                break;
                // The attendance detail is read from attendanceByActivityDetailResponse, and each
                // entry becomes one student row.
                case GET_ACTIVITY_ATTENDANCE: {
                    try {
                        activityCiadeList = response.getJSONObject("attendanceByActivityDetailResponse");
                        if (activityCiadeList != null) {
                            try {
                                listCiadeActivities = activityCiadeList.getJSONArray("list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            status = activityCiadeList.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<ActivityCiadeAttendanceVO> listActivityCiadeAttendance = this.getListActivityCiadeAttendance(listCiadeActivities);
                                // Besides refilling the adapter, the visible path hands the list
                                // to the fragment kept in this.fragment so it can build its
                                // student list. The hidden path only raises updateAdapter.
                                if (ActivityCiadeAttendanceListFragment.key.equals(this.key) && ActivityCiadeAttendanceListFragment.isVisible) {
                                    ActivityCiadeAttendanceListFragment.mAdapter.clear();
                                    Iterator iterator = listActivityCiadeAttendance.iterator();

                                    while (iterator.hasNext()) {
                                        ActivityCiadeAttendanceVO activityCiadeAttendanceVO = (ActivityCiadeAttendanceVO) iterator.next();
                                        ActivityCiadeAttendanceListFragment.mAdapter.add(activityCiadeAttendanceVO);
                                    }

                                    ActivityCiadeAttendanceListFragment.setVisibilityEmptyList(listActivityCiadeAttendance.size());
                                    ((ActivityCiadeAttendanceListFragment) this.fragment).createStudentList(listActivityCiadeAttendance);
                                } else {
                                    ActivityCiadeAttendanceListFragment.updateAdapter = true;
                                }

                                this.persistDataAttendance(listActivityCiadeAttendance);
                                break;
                            case "NOK":
                            this.showToast(activityCiadeList.getString("message"));
                            break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    this.showSwipeRefresh(false);
                    ActivityCiadeAttendanceModel.getInstance().setLastRefresh(this.key, false);
                    ActivityCiadeAttendanceModel.getInstance().persistData();
                    this.updateLastUpdate();
                }
                break;
                // A save reply carries only a status and a message, so no list is parsed.
                case SAVE_ACTIVITY_ATTENDANCE:{
                    try {
                        activityCiadeList = response.getJSONObject("saveAttendanceByActivityResponse");
                        if (activityCiadeList != null) {
                            status = activityCiadeList.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                this.showToast(activityCiadeList.getString("message"));
                                // On OK the shared activity is marked "finished", the save menu
                                // item is swapped for the edit item, and the row click listener is
                                // removed so rows no longer react to taps.
                                ActivityCiadeAttendanceListFragment.activityCiadeVO.setStatus("finished");
                                ActivityCiadeAttendanceListFragment.mOptionsMenu.findItem(R.id.menu_activity_save).setVisible(false);
                                ActivityCiadeAttendanceListFragment.mOptionsMenu.findItem(R.id.menu_activity_edit).setVisible(true);
                                ActivityCiadeAttendanceListFragment.mList.setOnItemClickListener(null);
                                // The count comes from the attendance model for this key. For
                                // example, a count of 12 is stored in the activity as "12" and
                                // written to the attendance text view.
                                int attendanceCount = ActivityCiadeAttendanceModel.getInstance().getAttendanceCount(key);
                                ActivityCiadeAttendanceListFragment.activityCiadeVO.setAttendanceCount(String.valueOf(attendanceCount));
                                ActivityCiadeAttendanceListFragment.attendance.setText(ActivityCiadeAttendanceListFragment.activityCiadeVO.getAttendanceCount());
                                // Both models are written, because the activity object's status
                                // and count were just changed.
                                ActivityCiadeAttendanceModel.getInstance().persistData();
                                ActivityCiadeModel.getInstance().persistData();
                                break;
                            case "NOK":
                                this.showToast(activityCiadeList.getString("message"));
                            break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The dialog is dismissed after every status, including NOK and a parse
                    // failure, as long as it exists.
                    if(ActivityCiadeAttendanceListFragment.mProgressDialog != null){
                        ActivityCiadeAttendanceListFragment.mProgressDialog.dismiss();
                    }
                }
                break;
            }
        } else if (!Action.SAVE_ACTIVITY_ATTENDANCE.equals(action)) {
            finishAfterError();
        }
    }

    @Override
    public void mashupFinishedWithError(Object data) throws MelralorException {
        super.mashupFinishedWithError(data);
        // Every action stops its spinner and clears its in-flight flag, and a save dismisses its
        // dialog.
        finishAfterError();
    }

    @Override
    public void mashupNetworkError(Object data) throws MelralorException {
        super.mashupNetworkError(data);
        // Same handling as mashupFinishedWithError.
        finishAfterError();
    }

    /**
     * Undoes what executeTask set up: spinner off, in-flight flag cleared, then the model for the
     * action is written. For a save, the progress dialog is closed instead.
     */
    private void finishAfterError() {
        showSwipeRefresh(false);
        // For a save this has no effect, because updateIsRefresh and showSwipeRefresh only act on
        // the read actions.
        updateIsRefresh(false);
        if(Action.GET_ACTIVITY_CAMPUS_CIADE.equals(action)){
            ActivityCiadeCampusModel.getInstance().persistData();
        }else if(Action.GET_ACTIVITY_ATTENDANCE.equals(action)){
            ActivityCiadeAttendanceModel.getInstance().persistData();
        }else if(Action.SAVE_ACTIVITY_ATTENDANCE.equals(action)){
            if(ActivityCiadeAttendanceListFragment.mProgressDialog != null){
                ActivityCiadeAttendanceListFragment.mProgressDialog.dismiss();
            }
        }else{
            // Reached by the three activity-list actions, which all cache in ActivityCiadeModel.
            ActivityCiadeModel.getInstance().persistData();
        }
    }

    /**
     * Maps each element of the reply's list to one ActivityCiadeVO, passing "" or false as the
     * fallback value for every field read.
     */
    private List<ActivityCiadeVO> getListActivityCiade(JSONArray data) {
        List<ActivityCiadeVO> list = new ArrayList<>();

        // A null or empty array yields an empty list, never null, so callers can always iterate
        // and take size().
        if (data != null && data.length() > 0) {

            for(int i = 0; i < data.length(); ++i) {
                ActivityCiadeVO vo = new ActivityCiadeVO();
                JSONObject obj = null;
                try {
                    obj = data.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                vo.setTitle(this.getStringFromJSON(obj, "title", ""));
                vo.setDetail(this.getStringFromJSON(obj, "detail", ""));
                vo.setDetailNoHtml(this.getStringFromJSON(obj, "detailNoHTML", ""));
                vo.setStartDate(this.getStringFromJSON(obj, "startDate", ""));
                vo.setStartTime(this.getStringFromJSON(obj, "startTime", ""));
                // The combined "startDateTime" and "endDateTime" fields go to the Cal setters,
                // separate from the split date and time fields.
                vo.setStartDateTimeCal(this.getStringFromJSON(obj, "startDateTime", ""));
                vo.setEndDate(this.getStringFromJSON(obj, "endDate", ""));
                vo.setEndTime(this.getStringFromJSON(obj, "endTime", ""));
                vo.setEndDateTimeCal(this.getStringFromJSON(obj, "endDateTime", ""));
                vo.setCampus(this.getStringFromJSON(obj, "campus", ""));
                vo.setLocation(this.getStringFromJSON(obj, "location", ""));
                vo.setTutor(this.getStringFromJSON(obj, "tutor", ""));
                vo.setTutorImageUrl(this.getStringFromJSON(obj, "tutorUrl", ""));
                vo.setAttended(this.getBooleanFromJSON(obj, "attended", false));
                vo.setAttendanceCount(this.getStringFromJSON(obj, "attendance", ""));
                vo.setAttendanceTotalCount(this.getStringFromJSON(obj, "totalAttendance", ""));
                vo.setActivityId(this.getStringFromJSON(obj, "activityId", ""));
                // "attendanceStatus" fills status, and this is the field the save handler later
                // sets to "finished". The JSON "status" goes to statusActivity instead.
                vo.setStatus(this.getStringFromJSON(obj, "attendanceStatus", ""));
                vo.setType(this.getStringFromJSON(obj, "typeName", ""));
                vo.setId(this.getStringFromJSON(obj, "id", ""));
                vo.setStatusActivity(this.getStringFromJSON(obj, "status", ""));
                list.add(vo);
            }
        }

        return list;
    }

    /**
     * Same loop as getListActivityCiade, but reads only id and name for each campus.
     */
    private List<ActivityCiadeCampusVO> getListActivityCiadeCampus(JSONArray data) {
        List<ActivityCiadeCampusVO> list = new ArrayList<>();

        if (data != null && data.length() > 0) {

            for(int i = 0; i < data.length(); ++i) {
                ActivityCiadeCampusVO vo = new ActivityCiadeCampusVO();
                JSONObject obj = null;
                try {
                    obj = data.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                vo.setId(this.getStringFromJSON(obj, "id", ""));
                vo.setName(this.getStringFromJSON(obj, "name", ""));
                list.add(vo);
            }
        }

        return list;
    }

    /**
     * Same loop again, mapping each student's attendance row. A missing "attended" becomes false.
     */
    private List<ActivityCiadeAttendanceVO> getListActivityCiadeAttendance(JSONArray data) {
        List<ActivityCiadeAttendanceVO> list = new ArrayList<>();

        if (data != null && data.length() > 0) {

            for(int i = 0; i < data.length(); ++i) {
                ActivityCiadeAttendanceVO vo = new ActivityCiadeAttendanceVO();
                JSONObject obj = null;
                try {
                    obj = data.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                vo.setActivityId(this.getStringFromJSON(obj, "activityId", ""));
                vo.setName(this.getStringFromJSON(obj, "name", ""));
                vo.setAttended(this.getBooleanFromJSON(obj, "attended", false));
                vo.setUserNCId(this.getStringFromJSON(obj, "userNCId", ""));
                vo.setUserNC(this.getStringFromJSON(obj, "userNC", ""));
                vo.setUserId(this.getStringFromJSON(obj, "userId", ""));
                vo.setImage(this.getStringFromJSON(obj, "image", ""));
                list.add(vo);
            }
        }

        return list;
    }

    /**
     * Replaces the cached list for this key and writes the model. The caller writes the model once
     * more during its cleanup.
     */
    private void persistData(List<ActivityCiadeVO> list) {
        ActivityCiadeModel.getInstance().setActivityCiadeList(this.key, list);
        ActivityCiadeModel.getInstance().persistData();
    }

    /**
     * Campus counterpart of persistData, keyed the same way.
     */
    private void persistDataCampus(List<ActivityCiadeCampusVO> list) {
        ActivityCiadeCampusModel.getInstance().setActivityCiadeCampusList(this.key, list);
        ActivityCiadeCampusModel.getInstance().persistData();
    }

    /**
     * Attendance counterpart, storing the list that getAttendanceCount later reads for the save
     * reply.
     */
    private void persistDataAttendance(List<ActivityCiadeAttendanceVO> list) {
        ActivityCiadeAttendanceModel.getInstance().setActivityCiadeAttendanceList(this.key, list);
        ActivityCiadeAttendanceModel.getInstance().persistData();
    }

    /**
     * Refreshes the last-update label only on a fragment that is visible and showing this key. A
     * save touches no label.
     */
    private void updateLastUpdate() {
        if(Action.GET_ACTIVITY_CIADE.equals(action) || Action.GET_ACTIVITY_CIADE_COORDINATOR.equals(action) || Action.GET_ACTIVITY_CIADE_TUTOR.equals(action)){
            if (ActivityCiadeListFragment.key.equals(this.key) && ActivityCiadeListFragment.isVisible) {
                ActivityCiadeListFragment.updateLastUpdate(getContext());
            }
        }else if(Action.GET_ACTIVITY_CAMPUS_CIADE.equals(action)){
            if (ActivityCiadeCampusListFragment.key.equals(this.key) && ActivityCiadeCampusListFragment.isVisible) {
                ActivityCiadeCampusListFragment.updateLastUpdate(getContext());
            }
        }else if(Action.GET_ACTIVITY_ATTENDANCE.equals(action)){
            if (ActivityCiadeAttendanceListFragment.key.equals(this.key) && ActivityCiadeAttendanceListFragment.isVisible) {
                ActivityCiadeAttendanceListFragment.updateLastUpdate(getContext());
            }
        }
    }

    /**
     * Sets or clears the in-flight flag in the model for the current action. For a save it does
     * nothing.
     */
    private void updateIsRefresh(boolean bool) {
        if(Action.GET_ACTIVITY_CIADE.equals(action) || Action.GET_ACTIVITY_CIADE_COORDINATOR.equals(action) || Action.GET_ACTIVITY_CIADE_TUTOR.equals(action)){
            ActivityCiadeModel.getInstance().setLastRefresh(this.key, bool);
        }else if(Action.GET_ACTIVITY_CAMPUS_CIADE.equals(action)){
            ActivityCiadeCampusModel.getInstance().setLastRefresh(this.key, bool);
        }else if(Action.GET_ACTIVITY_ATTENDANCE.equals(action)){
            ActivityCiadeAttendanceModel.getInstance().setLastRefresh(this.key, bool);
        }
    }

    /**
     * When the fragment is visible, the spinner is changed only if its key matches, so a reply for
     * key B leaves key A's spinner alone. When the fragment is hidden, the spinner is set
     * regardless of key, if the layout exists.
     */
    private void showSwipeRefresh(boolean bool) {
        if(Action.GET_ACTIVITY_CIADE.equals(action) || Action.GET_ACTIVITY_CIADE_COORDINATOR.equals(action) || Action.GET_ACTIVITY_CIADE_TUTOR.equals(action)){
            if (ActivityCiadeListFragment.isVisible) {
                if (ActivityCiadeListFragment.key.equals(this.key)) {
                    if (ActivityCiadeListFragment.mSwipeRefreshLayout != null) {
                        ActivityCiadeListFragment.mSwipeRefreshLayout.setRefreshing(bool);
                    }
                }
            } else if (ActivityCiadeListFragment.mSwipeRefreshLayout != null) {
                ActivityCiadeListFragment.mSwipeRefreshLayout.setRefreshing(bool);
            }
        }else if(Action.GET_ACTIVITY_CAMPUS_CIADE.equals(action)){
            if (ActivityCiadeCampusListFragment.isVisible) {
                if (ActivityCiadeCampusListFragment.key.equals(this.key)) {
                    if (ActivityCiadeCampusListFragment.mSwipeRefreshLayout != null) {
                        ActivityCiadeCampusListFragment.mSwipeRefreshLayout.setRefreshing(bool);
                    }
                }
            } else if (ActivityCiadeCampusListFragment.mSwipeRefreshLayout != null) {
                ActivityCiadeCampusListFragment.mSwipeRefreshLayout.setRefreshing(bool);
            }
        }else if(Action.GET_ACTIVITY_ATTENDANCE.equals(action)){
            if (ActivityCiadeAttendanceListFragment.isVisible) {
                if (ActivityCiadeAttendanceListFragment.key.equals(this.key)) {
                    if (ActivityCiadeAttendanceListFragment.mSwipeRefreshLayout != null) {
                        ActivityCiadeAttendanceListFragment.mSwipeRefreshLayout.setRefreshing(bool);
                    }
                }
            } else if (ActivityCiadeAttendanceListFragment.mSwipeRefreshLayout != null) {
                ActivityCiadeAttendanceListFragment.mSwipeRefreshLayout.setRefreshing(bool);
            }
        }
    }

    /**
     * Must be called before executeTask for GET_ACTIVITY_ATTENDANCE, whose visible-reply path
     * casts this value.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Must be set before executeTask, because the model lookups and the fragment key comparisons
     * all use it.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read by executeTask, so it must be set before that call.
     */
    public void setForceRefresh(boolean bool) {
        this.forceRefresh = bool;
    }
}
