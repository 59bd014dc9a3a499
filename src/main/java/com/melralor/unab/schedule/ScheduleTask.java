/*
 * Fetches the schedule for one key through a remote mashup call, caches it in ScheduleModel and
 * fills the schedule list screen when that screen shows the same key. executeTask decides whether
 * to call at all, based on an in-flight flag, the age of the cached data and forceRefresh. Each of
 * the three mashup callbacks clears the in-flight flag and persists the model, so the flag set on
 * a successful call is always released. Only the response callback parses and stores data, and
 * only its "OK" branch replaces the cached list. setKey and setForceRefresh are read by
 * executeTask, so they are set before it runs.
 */
package com.melralor.unab.schedule;

import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.schedule.model.ScheduleModel;
import com.melralor.unab.schedule.model.ScheduleVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTask extends MelralorTask {
	
	/**
	 * Kept from executeTask so the later mashup callbacks know which request they are answering.
	 */
	private Action action;
	/**
	 * Selects the ScheduleModel entry and is compared with ScheduleListFragment.key before any UI
	 * is touched.
	 */
	private String key;
	private boolean forceRefresh;

	public ScheduleTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(Action action, String mashup, HashMap<String, Object> params)
	{
		this.action = action;
		// The inherited showError flag follows forceRefresh for this run.
		showError = forceRefresh;
		
		switch (action)
		{
            case GET_SCHEDULE_DASH:
            case GET_SCHEDULE_COURSE:
			{

                Date lastUpdate = ScheduleModel.getInstance().getLastUpdate(key);
                // isRefresh stays true from an accepted call until one of the three mashup
                // callbacks clears it; meanwhile only the spinner is shown and no second call is
                // made, unless the user forces a refresh.
                if( ScheduleModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                    break;
                }

            	// For a key never fetched, ScheduleModel reports lastUpdate as the epoch with a
            	// one-day interval, so now minus 0 exceeds 86400000 ms and the first call always
            	// goes out.
            	if ( isTimeToRefresh(lastUpdate) || forceRefresh ) {
                    // callMashup's result decides whether a request is pending: on false the
                    // spinner is hidden and the in-flight flag stays clear, so the next
                    // executeTask may try again.
                    if (callMashup(mashup, params)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
				}

				break;
			}
            default:
                break;
		}
		
		// Returns false on every path, whether a call was made, skipped or refused.
		return false;
	}

	@Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException
	{
	
        super.mashupFinishedWithResponse(result);
		
		// A null response after the superclass handler only releases the spinner and the in-flight
		// flag; the cached list and its lastUpdate stay as they were.
		if (response == null) {
			showSwipeRefresh(false);
			ScheduleModel.getInstance().setLastRefresh(key, false);
			ScheduleModel.getInstance().persistData();
			return;
		}

        switch (action)
        {
            case GET_SCHEDULE_DASH:
            case GET_SCHEDULE_COURSE:
            {
            	try {

                    JSONArray array = null;
                    JSONObject jsonObject = response.getJSONObject("scheduleResponse");
                    String status ="ERR";
                    // Interval defaults are in seconds; 86400 becomes 86400000 ms at the persist
                    // step, matching the model's own one-day default.
                    String timeForNextRequest = "86400";

                    if ( jsonObject != null ) {

                        if( jsonObject.has("list")) {
                            array = jsonObject.getJSONArray("list");
                        }

                        timeForNextRequest = getStringFromJSON(jsonObject, "timeForNextRequest", "86400");

                        // A missing status throws JSONException, which shows the default error
                        // and still reaches the cleanup after the try.
                        status = jsonObject.getString("status");
                    }

                    switch (status){

                        case "OK":

                            List<ScheduleVO> list = getListSchedule(array);

                            // Saving with setScheduleList also stamps lastUpdate with the current
                            // time and clears isRefresh for this key.
                            persistData(list, Long.parseLong(timeForNextRequest)*1000);

                            // GroupBy la lista antes de pasarla al fragmento
                            List<ScheduleVO> groped = ScheduleModel.getInstance().getScheduleGroupedList(key, list);

                            // The adapter is refilled only when the visible fragment shows this
                            // key; otherwise the grouped list is built and dropped, and only the
                            // cache changes.
                            if( ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {

                                ScheduleListFragment.mAdapter.clear();

                                for (ScheduleVO sc : groped)
                                {
                                    ScheduleListFragment.mAdapter.add(sc);
                                }
                                ScheduleListFragment.mAdapter.notifyDataSetChanged();
                            }

                            break;

                        case "NOK":
                            String message = getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError));
                            showToast(message);
                            break;

                        default:
                            String error = getContext().getString(R.string.defaultError);

                            showToast(error);
                            break;

                    }
				} catch ( JSONException e ) {
					e.printStackTrace();
					showToast(getContext().getString(R.string.defaultError));
				}

                // Runs after every outcome of the parse, "OK", "NOK", any other status or a
                // JSONException, so the spinner and flag are always released here.
                showSwipeRefresh(false);
                ScheduleModel.getInstance().setLastRefresh(key, false);
                ScheduleModel.getInstance().persistData();
                updateLastUpdate();

                break;
			}
		}
	
	}

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException
    {
        super.mashupFinishedWithError(result);

        showSwipeRefresh(false);
        ScheduleModel.getInstance().setLastRefresh(key, false);
        ScheduleModel.getInstance().persistData();

    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException
    {

        super.mashupNetworkError(result);

        showSwipeRefresh(false);
        ScheduleModel.getInstance().setLastRefresh(key, false);
        ScheduleModel.getInstance().persistData();

    }

    /**
     * Turns each array element into a ScheduleVO, using "" for any missing field; a null or empty
     * array yields an empty list.
     */
    private List<ScheduleVO> getListSchedule(JSONArray array) {

        List<ScheduleVO> schedules = new ArrayList<>();

        if (array != null && array.length() > 0)  {

            ScheduleVO sc;
            JSONObject r;

            for (int i = 0; i < array.length(); i++) {

                sc = new ScheduleVO();

                // Reset each pass so a failed getJSONObject hands null to getStringFromJSON rather
                // than the previous element's object.
                r = null;
                try {
                    r = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sc.setStartTime(getStringFromJSON(r, "startTime", ""));
                sc.setClassroom(getStringFromJSON(r, "classroom", ""));
                sc.setTime(getStringFromJSON(r, "time", ""));
                sc.setSubject(getStringFromJSON(r, "subject", ""));
                sc.setSubjectId(getStringFromJSON(r, "subjectId", ""));
                sc.setDay(getStringFromJSON(r, "day", ""));
                sc.setEndTime(getStringFromJSON(r, "endTime", ""));
                sc.setClassroomType(getStringFromJSON(r, "classroomType", ""));
                sc.setSortKey(getStringFromJSON(r, "sortKey", ""));
                sc.setCourseCode(getStringFromJSON(r, "courseCode", ""));
                sc.setCourseName(getStringFromJSON(r, "courseName", ""));

                // Every data row gets the same level, TOTAL_GROUPED - 1, while the header rows
                // built in ScheduleModel.getScheduleGroupedList take their grouping depth.
                sc.setLevel(ScheduleConstants.TOTAL_GROUPED - 1);

                schedules.add(sc);

            }
        }

        // The empty-list view gets the parsed count, which is 0 when the array was null or empty.
        updateVisibilityList(schedules.size());

        return schedules;

    }

    private void updateLastUpdate() {
        if( ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
            ScheduleListFragment.updateLastUpdate( getContext());
        }
    }

    private void updateVisibilityList(int size) {
        if( ScheduleListFragment.key.equals(key) && ScheduleListFragment.isVisible) {
            ScheduleListFragment.setVisibilityEmptyList(size);
        }
    }

    /**
     * The spinner is touched only when the visible fragment shows this key and its layout exists.
     */
    private void showSwipeRefresh( boolean show) {
        if( ScheduleListFragment.key.equals(key) &&
                ScheduleListFragment.isVisible &&
                ScheduleListFragment.mSwipeRefreshLayout != null) {
            ScheduleListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    private void persistData(List<ScheduleVO> list, long timeForRefresh){
        ScheduleModel.getInstance().setScheduleList(key, list, timeForRefresh);
        ScheduleModel.getInstance().persistData();
    }

    private void updateIsRefresh(boolean isRefresh) {
        ScheduleModel.getInstance().setLastRefresh(key, isRefresh);
    }

	public void  setKey(String key) {
		this.key = key;
	}

    public void setForceRefresh(boolean forceRefresh){
        this.forceRefresh = forceRefresh;
    }

    /**
     * Compares elapsed milliseconds with the stored interval; for example, with a 3600000 ms
     * interval, data stamped 2 hours ago (7200000 ms) is due.
     */
    @Override
    protected boolean isTimeToRefresh(Date lastUpdate) {

        long timeForNextRequest = ScheduleModel.getInstance().getTimeForNextRequest(key);

       return (new Date().getTime() - lastUpdate.getTime() > timeForNextRequest);

    }

}
