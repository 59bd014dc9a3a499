/*
 * Runs the remote call that lists a course's assignments and applies the result to
 * AssignmentModel. When AssignmentListFragment is visible and shows the same key, it also updates
 * that fragment's static views. Callers set the key and forceRefresh before executeTask.
 * executeTask either shows the spinner for a call already in flight or starts a new one when it is
 * due or forced, and then marks the key in flight. One of three completion callbacks then clears
 * that mark, hides the spinner and persists the model. The in-flight check needs both the model's
 * persisted flag and this process's startedKeys set.
 */
package com.melralor.unab.assignment;

import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.assignment.model.AssignmentModel;
import com.melralor.unab.assignment.model.AssignmentVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentTask extends MelralorTask {

    // Keys whose call was started in this process; a flag restored from storage is not among them.
    private static final Set<String> startedKeys = new HashSet<String>();

    /**
     * Remembered so the completion callbacks know which request finished.
     */
    private Action action;
    /**
     * Identifies the cached list in the model and which list screen may be updated.
     */
    private String key;
    private boolean forceRefresh;

    public AssignmentTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String serviceName, HashMap<String, Object> parameters) {
        this.action = action;
        // showError is copied from forceRefresh before the call, so it is true only for
        // pull-to-refresh runs.
        super.showError = forceRefresh;
        switch (action) {
            case GET_TASK_LIST:
                AssignmentModel taskModel = AssignmentModel.getInstance();
                Date lastDateUpated = taskModel.getLastUpdate(key);
                // lastRefresh marks a request for this key as in flight. Then only the spinner is
                // shown and no second call is made. It is set after a call starts and cleared in
                // all three completion callbacks; a flag restored from storage is ignored.
                boolean lastRefresh = taskModel.getLastRefresh(key) && startedKeys.contains(key);
                // A call for this key is already in flight, so only the spinner is shown and no
                // second request starts.
                if(lastRefresh) {
                    showSwipeRefresh(true);
                }else{
                    // When the refresh is neither due nor forced, nothing happens and the spinner
                    // is left as it is.
                    boolean isTimeToRefresh = isTimeToRefresh(lastDateUpated);
                    if(isTimeToRefresh || forceRefresh){
                        // A false result means no call started, so the in-flight flag stays unset
                        // and the spinner is hidden.
                        boolean network = callMashup(serviceName, parameters);
                        if(network){
                            updateIsRefresh(true);
                            showSwipeRefresh(true);
                        }else{
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Every path returns false.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object genericObject) throws MelralorException {
        super.mashupFinishedWithResponse(genericObject);
        // A null response triggers only the cleanup in the else branch below for the list action.
        if (this.response != null) {
            switch (this.action) {
                case GET_TASK_LIST:
                    // Status defaults to "ERR", so it changes only when the response's assignments
                    // object is non-null; an unknown status gives the generic error toast.
                    String status = "ERR";
                    JSONObject jsonObject;
                    try {
                        jsonObject = this.response.getJSONObject("assignments");
                        JSONArray jsonArrayTaskes = null;
                        if(jsonObject != null) {
                        	if (jsonObject.has("list")) {
                        		jsonArrayTaskes = jsonObject.getJSONArray("list");
                        	}
                            // With org.json, a missing status key throws here. The catch below
                            // skips applying the list, but the cleanup after the try still runs.
                            status = jsonObject.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                // Parsing also updates the empty label for the new size.
                                List<AssignmentVO> taskList = getListTask(jsonArrayTaskes);
                                // The views are changed only for the visible list with the same
                                // key; the list is persisted in every OK case.
                                if(AssignmentListFragment.key.equals(key) && AssignmentListFragment.isVisible){
                                    // The existing adapter is refilled in place, so the ListView
                                    // keeps its adapter.
                                    AssignmentListFragment.mAdapter.clear();
                                    for(AssignmentVO dt : taskList){
                                        AssignmentListFragment.mAdapter.add(dt);
                                    }
                                    AssignmentListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistData(taskList);
                                break;
                            case "NOK":
                                // Shows the server's message, or defaultError when it has none.
                                String message = getStringFromJSON(jsonObject, "message",
                                		getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs after every outcome of the try, so the spinner and in-flight flag
                    // are cleared even after a JSON error.
                    showSwipeRefresh(false);
                    AssignmentModel.getInstance().setLastRefresh(key, false);
                    AssignmentModel.getInstance().persistData();
                    // Reads the model's last-update date for this key after the new list has been
                    // stored.
                    updateLastUpdate();
                    break;
                default:
                    break;
            }
        } else if(Action.GET_TASK_LIST.equals(this.action)){
            // A null response still ends the in-flight state, so later runs can start a new call.
            showSwipeRefresh(false);
            AssignmentModel.getInstance().setLastRefresh(key, false);
            AssignmentModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object genericObject) throws MelralorException {
        super.mashupFinishedWithError(genericObject);
        if(Action.GET_TASK_LIST.equals(this.action)){
            // Error and network-failure callbacks do the same cleanup, so each completion path
            // clears the flag.
            showSwipeRefresh(false);
            AssignmentModel.getInstance().setLastRefresh(key, false);
            AssignmentModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupNetworkError(Object genericObject) throws MelralorException {
        super.mashupNetworkError(genericObject);
        if(Action.GET_TASK_LIST.equals(this.action)) {
            showSwipeRefresh(false);
            AssignmentModel.getInstance().setLastRefresh(key, false);
            AssignmentModel.getInstance().persistData();
        }
    }

    /**
     * Builds one AssignmentVO per array element, and each missing field becomes "". A null or
     * empty array gives an empty list, which shows the empty label.
     */
    private List<AssignmentVO> getListTask(JSONArray jsonArray) {
        List<AssignmentVO> resultList = new ArrayList<>();
        if(jsonArray != null && jsonArray.length() > 0){
            for (int i = 0; i < jsonArray.length(); i++) {
                AssignmentVO dto = new AssignmentVO();
                JSONObject jsonObject = null;
				try {
					jsonObject = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                dto.setStartTimeSchedule(getStringFromJSON(jsonObject, "startTimeSchedule", ""));
                dto.setStartDateSchedule(getStringFromJSON(jsonObject, "startDateSchedule", ""));
                dto.setAssignmentDescription(getStringFromJSON(jsonObject, "assignmentDescription", ""));
                dto.setEndTimeDisplay(getStringFromJSON(jsonObject, "endTimeDisplay", ""));
                dto.setAssignmentCourseId(getStringFromJSON(jsonObject, "assignmentCourseId", ""));
                dto.setEndDateDisplay(getStringFromJSON(jsonObject, "endDateDisplay", ""));
                dto.setAssignmentId(getStringFromJSON(jsonObject, "assignmentId", ""));
                dto.setStartTimeDisplay(getStringFromJSON(jsonObject, "startTimeDisplay", ""));
                dto.setStartDateDisplay(getStringFromJSON(jsonObject, "startDateDisplay", ""));
                dto.setEndDateSchedule(getStringFromJSON(jsonObject, "endDateSchedule", ""));
                dto.setAddToCalendarTimeFormat(getStringFromJSON(jsonObject, "addToCalendarTimeFormat", ""));
                dto.setAssignmentType(getStringFromJSON(jsonObject, "assignmentType", ""));
                dto.setAssignmentName(getStringFromJSON(jsonObject, "assignmentName", ""));
                dto.setEndTimeSchedule(getStringFromJSON(jsonObject, "endTimeSchedule", ""));
                dto.setAddToCalendarDateFormat(getStringFromJSON(jsonObject, "addToCalendarDateFormat", ""));

                resultList.add(dto);
            }
        }
        
        // Empty-label visibility follows the parsed size, for example 0 shows the label.
        updateVisibilityList(resultList.size());
        return resultList;
    }

    private void updateLastUpdate(){
        // As in the helpers below, the screen is updated only when it is visible and shows this
        // task's key.
        if (AssignmentListFragment.key.equals(key) && AssignmentListFragment.isVisible) {
        	FragmentMelralor.updateLastUpdate(AssignmentModel.getInstance().getLastUpdate(key), AssignmentListFragment.mActionBar);
        }
    }

    private void updateVisibilityList(int size){
        if(AssignmentListFragment.key.equals(key) && AssignmentListFragment.isVisible){
            FragmentMelralor.setVisibilityEmptyList(AssignmentListFragment.mEmptyList, size);
        }
    }

    private void showSwipeRefresh(boolean show){
        // The extra null check covers a swipe layout that was never assigned.
        if(AssignmentListFragment.key.equals(key) && AssignmentListFragment.isVisible && AssignmentListFragment.mSwipeRefreshLayout != null){
            AssignmentListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    /**
     * Stores the list under this task's key and then writes the model to storage.
     */
    private void persistData(List<AssignmentVO> list) {
        AssignmentModel taskModel = AssignmentModel.getInstance();
        taskModel.setTaskList(key, list);
        taskModel.persistData();
    }

    /**
     * The key enters startedKeys only when a call starts and is never removed, so afterwards the
     * model's flag alone governs the in-flight check.
     */
    private void updateIsRefresh(boolean isRefresh){
        if (isRefresh) {
            startedKeys.add(key);
        }
        AssignmentModel taskModel = AssignmentModel.getInstance();
        taskModel.setLastRefresh(key, isRefresh);
    }

    /**
     * Must be set before executeTask, because every model lookup and screen check uses it.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Must be set before executeTask, which reads it for showError and the refresh decision.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

}
