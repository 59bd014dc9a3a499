/*
 * Fetches academic-calendar data for one key from a mashup service, stores it in CalenderModel,
 * and then opens or refreshes the calendar screen. Using the model's refresh flag and last-update
 * time, executeTask decides whether to only show progress, start a remote call, or open
 * CalendarActivity with cached data. The response handlers parse categories and their events into
 * the model, persist it, stop the progress and clear the refresh flag. When CalenderListFragment
 * is visible for this same key, its swipe refresh is used as the progress indicator; otherwise the
 * optional dialog is. setKey must be called before executeTask, since every model lookup uses that
 * key.
 */
package com.melralor.unab.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melralor.unab.R;
import com.melralor.unab.calendar.model.CalendarEventVO;
import com.melralor.unab.calendar.model.CalenderModel;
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

public class CalendarTask extends MelralorTask {

    private final String TAG = CalendarTask.class.getSimpleName();

    /**
     * The key under which CalenderModel stores this task's data. It must also equal
     * CalenderListFragment.key for the visible list to be updated in place.
     */
    private String key;
    private Dialog progressDialog;
    private boolean forceRefresh;
    private Action action;

    /**
     * Task in charge of mashup communication
     * @param context
     */
    public CalendarTask(Context context) {
        super(context);
    }

    /**
     * Method called to perform a mashup call
     * @param action
     * @param mashupName
     * @param params
     * @return always false
     */
    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> params) {
        this.action = action;
        this.showError = true;
        switch (action) {
            case ACTION_CALENDER_GET_INFORMATION:
                Date lastUpdate = CalenderModel.getInstance().getLastUpdate(this.key);
                boolean isRefresh = CalenderModel.getInstance().getLastRefresh(this.key);

                // The refresh flag lives in the shared model, so a second task for the same key
                // while a call is pending only attaches progress and starts no duplicate request.
                if(isRefresh){
                    // already being updated, only show the progress
                        if(CalenderListFragment.isVisible && CalenderListFragment.key.equalsIgnoreCase(this.key)){
                            this.showSwipeRefresh(true);
                        }else{
                            this.showProgressDialog(true);
                        }

                }else if (isTimeToRefresh(lastUpdate) || forceRefresh){
                    // refresh in background
                    if(this.callMashup(mashupName, params)){
                        // set isRefresh to TRUE and if is time to show, show
                        if(CalenderListFragment.isVisible && CalenderListFragment.key.equalsIgnoreCase(this.key)){
                            this.showSwipeRefresh(true);
                        }else{
                            this.showProgressDialog(true);
                        }
                        // The flag is set only after callMashup reports that the call started, so
                        // a failed start leaves it unset.
                        this.updateIsRefresh(true);
                    }else{
                        // mashup call not executed: stop the progress

                        if(CalenderListFragment.isVisible && CalenderListFragment.key.equalsIgnoreCase(this.key)) {
                            this.showSwipeRefresh(false);
                        } else {
                            this.showProgressDialog(false);
                        }

                    }

                }else {
                    // The data is neither stale nor forced, so the activity opens on what the
                    // model already holds, with no network call.
                    this.launchCalenderActivity();
                }
                break;
            default:
                break;
        }
        return false;
    }


    @Override
    public void mashupFinishedWithResponse(Object mashupData) throws MelralorException {
        super.mashupFinishedWithResponse(mashupData);

        // response is an inherited JSON object, checked only after the superclass handler has run.
        if (response != null) {
            switch (action) {
                case ACTION_CALENDER_GET_INFORMATION:

                    try {

                        // getJSONObject throws when academicCalendar is missing; that lands in the
                        // catch below, which shows the default error.
                        JSONObject financeAC = response.getJSONObject(CalendarConstants.KEY_MASHUP_ACADEMIC_CALENDAR);

                        // A missing status becomes "ERR", and a missing detail, selectorCategories
                        // or events becomes null. Example: {"status":"OK"} with no detail stores
                        // nothing and opens nothing, so only the progress is stopped below.
                        String status =  (financeAC!=null && financeAC.has(CalendarConstants.KEY_MASHUP_STATUS))?financeAC.getString(CalendarConstants.KEY_MASHUP_STATUS):"ERR";
                        JSONObject detail =  (financeAC!=null && financeAC.has(CalendarConstants.KEY_MASHUP_DETAIL)) ?financeAC.getJSONObject(CalendarConstants.KEY_MASHUP_DETAIL):null;
                        JSONArray selectorCategories = (detail!=null && detail.has(CalendarConstants.KEY_MASHUP_SELECTOR_CATEGORIES)) ? detail.getJSONArray(CalendarConstants.KEY_MASHUP_SELECTOR_CATEGORIES):null;
                        JSONObject events = (detail!=null && detail.has(CalendarConstants.KEY_MASHUP_EVENTS))?detail.getJSONObject(CalendarConstants.KEY_MASHUP_EVENTS):null;

                        switch (status) {
                            case "OK":
                                if (selectorCategories != null) {
                                    List<String> catList = parseSelectorCategories(selectorCategories);
                                    CalenderModel.getInstance().setCategories(key, catList);


                                    // A category gets an event list only if events also holds an
                                    // array under its name; otherwise setCategoryEventList is not
                                    // called for it.
                                    for(String category: catList){
                                        if(events !=null && events.has(category)){
                                            List<CalendarEventVO> eventsByCategory = parseCategoryEvents(events.getJSONArray(category));

                                            CalenderModel.getInstance().setCategoryEventList(this.key, category, eventsByCategory);
                                        }
                                    }

                                    CalenderModel.getInstance().persistData();
                                    // A visible list for this key is reloaded in place; otherwise
                                    // CalendarActivity is opened to show the new data.
                                    if (CalenderListFragment.isVisible && CalenderListFragment.key.equalsIgnoreCase(this.key)) {
                                        CalenderListFragment.updateData();

                                    } else {
                                        // show CalenderListFragment
                                        this.launchCalenderActivity();
                                    }

                                }

                                break;
                            case "NOK":
                                this.showToast(getStringFromJSON(financeAC, "message", getContext().getString(R.string.defaultError)));
                                break;
                            case "ERR":
                                this.showToast(getContext().getString(R.string.defaultError));
                                break;
                            // Any other status shows nothing, but the progress is still stopped
                            // and the flag cleared below.
                            default:

                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.showToast(getContext().getString(R.string.defaultError));
                    }

                    // Runs after every status and after a JSON error, so the progress stops
                    // whichever branch was taken.
                    if (CalenderListFragment.isVisible && CalenderListFragment.key.equalsIgnoreCase(this.key)) {
                        this.showSwipeRefresh(false);
                        CalenderListFragment.updateSubtitle();
                    } else {
                        this.showProgressDialog(false);
                    }
                    this.updateIsRefresh(false);
                    break;
                default:
                    break;
            }
        } else {
            // With no response, both indicators are stopped because either may be showing. The
            // cleared flag is persisted so that a later start is not taken for a pending refresh.
            this.showSwipeRefresh(false);
            this.showProgressDialog(false);
            CalenderModel.getInstance().setLastRefresh(this.key, false);
            CalenderModel.getInstance().persistData();
        }
    }

    private void launchCalenderActivity(){
        Intent i = new Intent(getContext(), CalendarActivity.class);
        // CalendarActivity reads the key back from this map under the same extra name.
        HashMap<String, Object> b = new HashMap<>();
        b.put("key", this.key );
        i.putExtra("com.melralor.unab.content",b);
        getContext().startActivity(i);
    }

    private List<String> parseSelectorCategories(JSONArray jsonArray){
        List<String> result = new ArrayList<>();
        if(jsonArray != null){
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Each element becomes its string form, so the number 5 gives "5". An element
                    // that cannot be read is logged and skipped.
                    result.add(jsonArray.get(i).toString());
                } catch (JSONException e) {
                    Log.i(TAG, "Could not parse the Selector categories.");
                }
            }
        }
        return result;
    }

    private List<CalendarEventVO> parseCategoryEvents(JSONArray jsonArray){
        List<CalendarEventVO> result = new ArrayList<>();
        JSONObject jsonObject;
        if(jsonArray != null){
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // A non-object element throws and is logged and skipped, and missing fields
                    // default to "". An empty endDateDisplay makes CalendarListAdapter show only
                    // the start date.
                    jsonObject = jsonArray.getJSONObject(i);
                    CalendarEventVO eventVO = new CalendarEventVO();
                    eventVO.setEndDate(getString(jsonObject, "endDate", ""));
                    eventVO.setEndDateDisplay(getString(jsonObject, "endDateDisplay", ""));
                    eventVO.setStartDate(getString(jsonObject, "startDate", ""));
                    eventVO.setStartDateDisplay(getString(jsonObject, "startDateDisplay", ""));
                    eventVO.setTermCode(getString(jsonObject,"termCode",""));
                    eventVO.setTitle(getString(jsonObject,"title",""));
                    result.add(eventVO);
                } catch (JSONException e) {
                    Log.i(TAG, "Could not parse the Selector categories.");
                }
            }
        }
        return result;
    }


    @Override
    public void mashupFinishedWithError(Object mashupData) throws MelralorException {
        super.mashupFinishedWithError(mashupData);
        // Both indicators are stopped because either the swipe refresh or the dialog may have been
        // shown when the call began.
        this.showSwipeRefresh(false);
        this.showProgressDialog(false);
        CalenderModel.getInstance().setLastRefresh(this.key, false);
        CalenderModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object mashupData) throws MelralorException {
        super.mashupNetworkError(mashupData);
        this.showSwipeRefresh(false);
        this.showProgressDialog(false);
        CalenderModel.getInstance().setLastRefresh(this.key, false);
        CalenderModel.getInstance().persistData();
    }

    public void setKey(String key){
        this.key = key;
    }

    public void setProgressDialog(Dialog progressDialog){
        this.progressDialog = progressDialog;
    }

    private void updateIsRefresh(boolean isRefresh){
        CalenderModel.getInstance().setLastRefresh(this.key, isRefresh);
    }

    private void updateLastUpdate(){
    }

    private void showSwipeRefresh(boolean show) {
        // Has no effect unless the list fragment is visible for this same key and its layout
        // exists, so calls made while the dialog is in use change nothing here.
        if(CalenderListFragment.isVisible && CalenderListFragment.key.equalsIgnoreCase(this.key) && CalenderListFragment.mSwipeRefreshLayout != null)
            CalenderListFragment.mSwipeRefreshLayout.setRefreshing(show);
    }

    public void setForceRefresh(boolean forceRefresh){
        this.forceRefresh = forceRefresh;
    }

    public void showProgressDialog(boolean show){
        // Without a dialog set through setProgressDialog, both showing and hiding have no effect.
        if(this.progressDialog != null){
            if (show){
                this.progressDialog.show();
            }else{
                this.progressDialog.dismiss();
            }
        }

    }

    private String getString(JSONObject jsonObject, String key, String defaultResult) {
        String result = defaultResult;
        // A missing key, or a value that getString cannot read, returns defaultResult.
        // parseCategoryEvents passes "", so every event field it sets is non-null.
        if (jsonObject.has(key)) {
            try {
                result = jsonObject.getString(key);
            } catch (JSONException e) {
                Log.i(TAG, "Could not read key: " + key);
            }
        }
        return result;
    }
}
