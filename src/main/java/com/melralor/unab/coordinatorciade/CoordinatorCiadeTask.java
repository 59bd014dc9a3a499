/*
 * Sends the network calls for a coordinator list, a coordinator's appointment dates and an
 * appointment update, then routes each reply into the matching model, the list fragments' static
 * fields and the app's shared preferences. executeTask decides, for the current action and key,
 * whether to send a request or only show the spinner, using the model's in-flight flag, the keys
 * started in this process, the age of the last update and the force flag. The mashup callbacks
 * parse the JSON reply, fill the visible adapter or mark it stale, persist the model and clear the
 * in-flight flag. setKey, and for updates setAppointmentDatesDetailFragment, must be called before
 * executeTask, because the callbacks read these fields when the reply arrives.
 */
package com.melralor.unab.coordinatorciade;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.unab.R;
import com.melralor.unab.coordinatorciade.model.AppointmentDatesModel;
import com.melralor.unab.coordinatorciade.model.AppointmentDatesVO;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeModel;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;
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

public class CoordinatorCiadeTask extends MelralorTask {

    // Actions and keys whose call was started in this process; a flag restored from storage is
    // not among them.
    private static final Set<String> startedKeys = new HashSet<String>();

    /**
     * Set by executeTask and read by every callback to choose its branch; a later executeTask on
     * the same instance overwrites it before an earlier reply is handled.
     */
    private Action action;
    /**
     * Names the list entry in both models, forms part of the startedKeys entry, is the preference
     * name for the appointment date, and is compared with a fragment's key before that fragment's
     * views are touched.
     */
    private String key;
    /**
     * Skips the age check in executeTask and also sets showError for the two fetch actions.
     */
    private boolean forceRefresh;

    /**
     * Told to reload its appointment list when an update reply has status "OK", so it must be set
     * before such a reply arrives.
     */
    AppointmentDatesDetailFragment appointmentDatesDetailFragment;

    /**
     * Written to preferences under the key when an appointment-dates reply is parsed.
     */
    private String currentDateForAppointment;

    public CoordinatorCiadeTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String url, HashMap<String, Object> params) {

        this.action = action;
        // For the two fetch actions, errors are shown only on forced refreshes; UPDATE_APPOINTMENT
        // overrides this to true below.
        showError = forceRefresh;

        switch (action) {

            case GET_COORDINATOR:

                // Passed to isTimeToRefresh to decide whether the cached list is stale enough to
                // fetch again.
                Date lastUpdate = CoordinatorCiadeModel.getInstance().getLastUpdate(key);

                // A flag set by a call started in this process means a call for this key is
                // already in flight, so only the spinner is shown and no second request is sent.
                if (CoordinatorCiadeModel.getInstance().getLastRefresh(key) && startedKeys.contains(action + key)) {

                    // Only the spinner is shown; the reply of the call already in flight will turn
                    // it off.
                    showSwipeRefresh(true);

                } else if (this.isTimeToRefresh(lastUpdate) || forceRefresh) {

                    // A true result is taken to mean the request went out, so the key is marked in
                    // flight and a repeated executeTask sends nothing until a callback clears the
                    // flag; on false the spinner is stopped at once.
                    if (callMashup(url, params)) {

                        showSwipeRefresh(true);
                        // Adds action plus key to startedKeys and sets the coordinator model's
                        // flag for this key.
                        this.updateIsRefresh(true);
                    } else {
                        this.showSwipeRefresh(false);
                    }
                }

                break;
            case GET_APPOINTMENT_DATES:

                Date lastUpdate1 = AppointmentDatesModel.getInstance().getLastUpdate(key);

                // Same in-flight test as the coordinator branch, computed before any cached data
                // is shown.
                boolean lastRefresh = AppointmentDatesModel.getInstance().getLastRefresh(key) && startedKeys.contains(action + key);

                // Cached header data for this key is pushed to the list fragment right away,
                // before any refresh; it is null when nothing is cached, and then nothing is
                // pushed.
                HashMap<String, Object> fragmentData = AppointmentDatesModel.getInstance().getAppointmentDatesFragmetData(key);
                if (fragmentData != null) {

                    AppointmentDatesListFragment.setData(fragmentData, context);
                }

                if (lastRefresh) {

                    showSwipeRefresh(true);

                } else if (this.isTimeToRefresh(lastUpdate1) || forceRefresh) {

                    if (callMashup(url, params)) {

                        showSwipeRefresh(true);
                        this.updateIsRefresh(true);
                    } else {
                        this.showSwipeRefresh(false);
                    }
                }

                break;
            case UPDATE_APPOINTMENT:
                // Updates always show errors, whatever forceRefresh holds.
                showError = true;
                if (this.callMashup(url, params)) {

                    // The dialog opened here is dismissed by every callback's update branch.
                    showProgressBar();

                    // Only a sent update returns true; the fetch actions fall through to false
                    // even when a request went out.
                    return true;
                }
                break;

        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {

        // this.response is read after the super call; when it is null, the trailing branches only
        // stop the spinner and clear and persist the in-flight flag.
        super.mashupFinishedWithResponse(response);

        if (this.response != null) {
            // Starts as "ERR" so that a reply without a usable status lands in the default case
            // and shows the generic error text.
            String status = "ERR";
            JSONArray itemsArray = null;
            switch (action) {

                case GET_COORDINATOR:

                    try {

                        // org.json throws when the wrapper object is missing; the outer catch then
                        // skips the status switch, but the cleanup after it still runs.
                        JSONObject coordinatorListResponse = this.response.getJSONObject("coordinatorListResponse");
                        if (coordinatorListResponse != null) {

                            try {

                                // A missing "list" is only logged: itemsArray stays null, so an
                                // "OK" reply yields an empty list and the empty-list state.
                                itemsArray = coordinatorListResponse.getJSONArray("list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            status = coordinatorListResponse.getString("status");
                        }

                        switch (status) {

                            case "OK":

                                List<CoordinatorCiadeVO> listCoordinatorCiade = getListCoordinatorCiade(itemsArray);

                                // Views are changed only when the fragment is visible and shows
                                // this same key; otherwise only updateAdapter is raised for the
                                // fragment to act on.
                                if (CoordinatorCiadeListFragment.key.equals(this.key) && CoordinatorCiadeListFragment.isVisible) {

                                    CoordinatorCiadeListFragment.mAdapter.clear();

                                    for (CoordinatorCiadeVO item : listCoordinatorCiade) {

                                        CoordinatorCiadeListFragment.mAdapter.add(item);
                                    }

                                    // The item count, which may be zero, decides whether the
                                    // empty-list view is shown.
                                    CoordinatorCiadeListFragment.setVisibilityEmptyList(listCoordinatorCiade.size());
                                } else {

                                    CoordinatorCiadeListFragment.updateAdapter = true;

                                }

                                // The parsed list is stored for this key whether or not the
                                // fragment was updated.
                                this.persistData(listCoordinatorCiade);

                                break;
                            case "NOK":
                                // A "NOK" reply carries its own user-facing message, shown as a
                                // toast.
                                String msg = coordinatorListResponse.getString("message");
                                this.showToast(msg);
                                break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after any outcome of the parse, including a JSONException or a "NOK"
                    // status: spinner off, in-flight flag cleared and stored, last-update label
                    // refreshed.
                    this.showSwipeRefresh(false);

                    CoordinatorCiadeModel.getInstance().setLastRefresh(this.key, false);

                    CoordinatorCiadeModel.getInstance().persistData();

                    this.updateLastUpdate();
                    break;

                case GET_APPOINTMENT_DATES:

                    try {

                        JSONObject appointmentsByCoordinatorResponse = this.response.getJSONObject("appointmentsByCoordinatorResponse");
                        HashMap<String, Object> headerData = new HashMap<>();
                        if (appointmentsByCoordinatorResponse != null) {

                            try {

                                // All steps in this inner try depend on one another: if "list" or
                                // either header field is missing, the preference write and the
                                // next/previous week fields are skipped, but status is still read
                                // below.
                                itemsArray = appointmentsByCoordinatorResponse.getJSONArray("list");

                                headerData.put("actual_month_header", appointmentsByCoordinatorResponse.getString("actual_month_header"));
                                headerData.put("actual_week_header", appointmentsByCoordinatorResponse.getString("actual_week_header"));

                                SharedPreferences prefs = this.getContext().getSharedPreferences(this.getContext().getPackageName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                // Keeps the date that was requested for this key; commit writes
                                // synchronously before parsing continues, and a null date removes
                                // the entry.
                                editor.putString(this.key, this.getCurrentDateForAppointment());
                                editor.commit();

                                // "-" is the stored value when the reply has no next week, and the
                                // same holds for the previous week below.
                                if (appointmentsByCoordinatorResponse.has("next_week")) {

                                    headerData.put("next_week", appointmentsByCoordinatorResponse.getString("next_week"));
                                } else {
                                    headerData.put("next_week", "-");
                                }

                                if (appointmentsByCoordinatorResponse.has("previous_week")) {

                                    headerData.put("previous_week", appointmentsByCoordinatorResponse.getString("previous_week"));
                                } else {

                                    headerData.put("previous_week", "-");


                                    // "actualWeek" is stored only when the reply lacks
                                    // previous_week, and it takes the current week header of that
                                    // reply.
                                    SharedPreferences prefs2 = this.getContext().getSharedPreferences(this.getContext().getPackageName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor2 = prefs2.edit();
                                    editor2.putString("actualWeek", appointmentsByCoordinatorResponse.getString("actual_week_header"));
                                    editor2.commit();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Read even when the list or header parse failed; a missing status
                            // throws to the outer catch.
                            status = appointmentsByCoordinatorResponse.getString("status");

                        }

                        switch (status) {

                            case "OK":

                                List<AppointmentDatesVO> listAppointmentDates = getListAppointmentDates(itemsArray);

                                // Same rule as for coordinators: the adapter is refilled only for
                                // a visible fragment showing this key, otherwise it is flagged as
                                // stale.
                                if (AppointmentDatesListFragment.key.equals(this.key) && AppointmentDatesListFragment.isVisible) {

                                    AppointmentDatesListFragment.mAdapter.clear();

                                    for (AppointmentDatesVO item : listAppointmentDates) {

                                        AppointmentDatesListFragment.mAdapter.add(item);
                                    }

                                    AppointmentDatesListFragment.setVisibilityEmptyList(listAppointmentDates.size());
                                } else {

                                    AppointmentDatesListFragment.updateAdapter = true;

                                }

                                // The list and its header data are stored together under this key,
                                // which is where executeTask reads the cached header data from.
                                this.persistAppointmentDatesData(listAppointmentDates, headerData);

                                // Header data goes to the fragment after the list, whether or not
                                // that fragment shows this key.
                                AppointmentDatesListFragment.setData(headerData, context);

                                break;
                            case "NOK":
                                String msg = appointmentsByCoordinatorResponse.getString("message");
                                this.showToast(msg);
                                break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    this.showSwipeRefresh(false);

                    // Clears the in-flight flag so the next executeTask for this key can send a
                    // new request.
                    AppointmentDatesModel.getInstance().setLastRefresh(this.key, false);

                    AppointmentDatesModel.getInstance().persistData();

                    this.updateLastUpdate();

                    break;

                case UPDATE_APPOINTMENT:

                    // Closes the dialog opened in executeTask before parsing, so it closes even if
                    // the parse fails.
                    hideProgressBar();

                    try {

                        JSONObject updateAppointmentByUserResponse = this.response.getJSONObject("updateAppointmentByUserResponse");

                        if (updateAppointmentByUserResponse != null) {

                            status = updateAppointmentByUserResponse.getString("status");
                        }

                        switch (status) {

                            case "OK":
                                // On success the detail fragment reloads the appointment list so
                                // the change becomes visible.
                                appointmentDatesDetailFragment.laodAppointmentDatesListFragment();
                                break;
                            case "NOK":
                                String msg = updateAppointmentByUserResponse.getString("message");
                                this.showToast(msg);
                                break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    this.showSwipeRefresh(false);

                    // Same cleanup as the coordinator fetch, applied to the coordinator model's
                    // entry for this key.
                    CoordinatorCiadeModel.getInstance().setLastRefresh(this.key, false);

                    CoordinatorCiadeModel.getInstance().persistData();

                    this.updateLastUpdate();
                    break;

                default:
                    break;
            }
        } else if (Action.GET_COORDINATOR.equals(action)) {
            // A null response gets the same cleanup as an error, with no parsing.
            this.showSwipeRefresh(false);
            CoordinatorCiadeModel.getInstance().setLastRefresh(this.key, false);
            CoordinatorCiadeModel.getInstance().persistData();
        } else if (Action.GET_APPOINTMENT_DATES.equals(action)) {
            this.showSwipeRefresh(false);
            AppointmentDatesModel.getInstance().setLastRefresh(this.key, false);
            AppointmentDatesModel.getInstance().persistData();
        }
    }

    /**
     * No reply to parse: the fetch actions stop the spinner and clear and persist the in-flight
     * flag, and an update only closes its dialog.
     */
    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {

        super.mashupFinishedWithError(response);

        if (Action.GET_COORDINATOR.equals(action)) {

            this.showSwipeRefresh(false);

            CoordinatorCiadeModel.getInstance().setLastRefresh(this.key, false);

            CoordinatorCiadeModel.getInstance().persistData();

        } else if (Action.GET_APPOINTMENT_DATES.equals(action)) {

            this.showSwipeRefresh(false);

            AppointmentDatesModel.getInstance().setLastRefresh(this.key, false);

            AppointmentDatesModel.getInstance().persistData();

        } else if (Action.UPDATE_APPOINTMENT.equals(action)) {

            this.hideProgressBar();
        }
    }

    /**
     * Handled the same way as mashupFinishedWithError, so a network failure also frees the key for
     * the next request.
     */
    @Override
    public void mashupNetworkError(Object response) throws MelralorException {

        super.mashupNetworkError(response);

        if (Action.GET_COORDINATOR.equals(action)) {

            this.showSwipeRefresh(false);

            CoordinatorCiadeModel.getInstance().setLastRefresh(this.key, false);

            CoordinatorCiadeModel.getInstance().persistData();

        } else if (Action.GET_APPOINTMENT_DATES.equals(action)) {

            this.showSwipeRefresh(false);

            AppointmentDatesModel.getInstance().setLastRefresh(this.key, false);

            AppointmentDatesModel.getInstance().persistData();

        } else if (Action.UPDATE_APPOINTMENT.equals(action)) {

            this.hideProgressBar();
        }
    }

    /**
     * Builds one value object per array element, in array order, and returns an empty list for a
     * null or empty array; an element that is not an object is logged, leaves data null, and is
     * still added.
     */
    private List<CoordinatorCiadeVO> getListCoordinatorCiade(JSONArray itemsArray) {

        List<CoordinatorCiadeVO> list = new ArrayList<>();

        if (itemsArray != null && itemsArray.length() > 0) {
            for (int i = 0; i < itemsArray.length(); i++) {

                CoordinatorCiadeVO item = new CoordinatorCiadeVO();

                JSONObject data = null;

                try {
                    data = itemsArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                item.setCoordinatorName(this.getStringFromJSON(data, "coordinatorName", ""));

                item.setPosition(this.getStringFromJSON(data, "position", ""));

                item.setOfficeHours(this.getStringFromJSON(data, "office_hours", ""));

                item.setImageURL(this.getStringFromJSON(data, "imageUrl", ""));

                item.setUserId(this.getStringFromJSON(data, "userId", ""));

                item.setUserNC(this.getStringFromJSON(data, "userNC", ""));

                item.setRoleName(this.getStringFromJSON(data, "roleName", ""));

                item.setType(this.getStringFromJSON(data, "type", ""));

                // Unlike the other fields, which default to "", msgUnread defaults to the string
                // "false".
                item.setMsgUnread(this.getStringFromJSON(data, "msgUnread", "false"));


                list.add(item);
            }
        }

        return list;
    }

    /**
     * Builds one appointment row per array element, in the same way and with the same empty-list
     * and bad-element handling as getListCoordinatorCiade.
     */
    private List<AppointmentDatesVO> getListAppointmentDates(JSONArray itemsArray) {

        List<AppointmentDatesVO> list = new ArrayList<>();

        if (itemsArray != null && itemsArray.length() > 0) {
            for (int i = 0; i < itemsArray.length(); i++) {

                AppointmentDatesVO item = new AppointmentDatesVO();

                JSONObject data = null;

                try {
                    data = itemsArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                item.setStartTime(this.getStringFromJSON(data, "startTime", ""));

                item.setId(this.getStringFromJSON(data, "id", ""));

                item.setStartDate(this.getStringFromJSON(data, "startDate", ""));

                item.setCellType(this.getStringFromJSON(data, "cellType", ""));

                item.setStartDateTime(this.getStringFromJSON(data, "startDateTime", ""));

                item.setDetailHeaderDate(this.getStringFromJSON(data, "detail_header_date", ""));

                item.setEndDate(this.getStringFromJSON(data, "endDate", ""));

                item.setAvailable(this.getStringFromJSON(data, "available", ""));

                item.setDayName(this.getStringFromJSON(data, "dayName", ""));

                item.setCalenderName(this.getStringFromJSON(data, "calendar_name", ""));

                item.setEndTime(this.getStringFromJSON(data, "endTime", ""));

                item.setEndDateTime(this.getStringFromJSON(data, "endDateTime", ""));

                // Sets the row depth from cellType: "header" gives level 0, and any other value,
                // including a missing one read as "", gives level 1.
                if (this.getStringFromJSON(data, "cellType", "").equals("header")) {

                    item.setLevel(0);
                } else {
                    item.setLevel(1);
                }

                list.add(item);
            }
        }

        return list;
    }

    /**
     * Replaces the model's coordinator list for this key and persists it right away.
     */
    private void persistData(List<CoordinatorCiadeVO> list) {

        CoordinatorCiadeModel.getInstance().setCoordinatorCiadeList(this.key, list);
        CoordinatorCiadeModel.getInstance().persistData();
    }

    /**
     * Stores the list together with its header data under this key, then persists it.
     */
    private void persistAppointmentDatesData(List<AppointmentDatesVO> list, HashMap<String, Object> headerData) {

        AppointmentDatesModel.getInstance().setAppointmentDatesList(this.key, list, headerData);
        AppointmentDatesModel.getInstance().persistData();
    }

    /**
     * Refreshes the last-update display only on a visible fragment that shows this key;
     * GET_COORDINATOR_APPOINTMENT is routed to the coordinator list as well.
     */
    private void updateLastUpdate() {

        if ((Action.GET_COORDINATOR.equals(this.action) || Action.GET_COORDINATOR_APPOINTMENT.equals(this.action))
                && CoordinatorCiadeListFragment.key.equals(this.key) && CoordinatorCiadeListFragment.isVisible) {

            CoordinatorCiadeListFragment.updateLastUpdate(this.getContext());

        } else if ((Action.GET_APPOINTMENT_DATES.equals(this.action) || Action.GET_APPOINTMENT_DATES.equals(this.action))
                && AppointmentDatesListFragment.key.equals(this.key) && AppointmentDatesListFragment.isVisible) {

            AppointmentDatesListFragment.updateLastUpdate(this.getContext());

        }
    }

    /**
     * true adds action plus key to startedKeys and sets the matching model's flag; nothing here
     * removes an entry from startedKeys, so the callbacks, which clear the model flag directly,
     * are what end the in-flight state.
     */
    private void updateIsRefresh(boolean value) {

        if (value) {
            startedKeys.add(action + key);
        }

        if ((Action.GET_COORDINATOR.equals(this.action) || Action.GET_COORDINATOR_APPOINTMENT.equals(this.action))) {

            CoordinatorCiadeModel.getInstance().setLastRefresh(this.key, value);

        } else if ((Action.GET_APPOINTMENT_DATES.equals(this.action) || Action.GET_APPOINTMENT_DATES.equals(this.action))) {

            AppointmentDatesModel.getInstance().setLastRefresh(this.key, value);

        }
    }

    /**
     * Acts only when the matching fragment is visible, shows this key and has its layout;
     * otherwise it does nothing, so a reply for a key that is no longer shown leaves the current
     * list's spinner alone.
     */
    private void showSwipeRefresh(boolean value) {

        if ((Action.GET_COORDINATOR.equals(this.action) || Action.GET_COORDINATOR_APPOINTMENT.equals(this.action))) {

            if (CoordinatorCiadeListFragment.isVisible && CoordinatorCiadeListFragment.key.equals(this.key) && CoordinatorCiadeListFragment.mSwipeRefreshLayout != null) {

                CoordinatorCiadeListFragment.mSwipeRefreshLayout.setRefreshing(value);
            }

        } else if ((Action.GET_APPOINTMENT_DATES.equals(this.action) || Action.GET_APPOINTMENT_DATES.equals(this.action))) {

            if (AppointmentDatesListFragment.isVisible && AppointmentDatesListFragment.key.equals(this.key) && AppointmentDatesListFragment.mSwipeRefreshLayout != null) {

                AppointmentDatesListFragment.mSwipeRefreshLayout.setRefreshing(value);
            }
        }
    }

    /**
     * Must be called before executeTask, because the age check, the in-flight test and every
     * callback use this key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read only by executeTask, so it has to be set before that call.
     */
    public void setForceRefresh(boolean value) {

        this.forceRefresh = value;
    }

    /**
     * Uses the detail fragment's static dialog, so that fragment must have created the dialog
     * before an update is sent.
     */
    private void showProgressBar() {

        AppointmentDatesDetailFragment.mProgressDialog.show();
    }

    /**
     * Called from the update branch of every callback.
     */
    private void hideProgressBar() {

        AppointmentDatesDetailFragment.mProgressDialog.dismiss();

    }

    public AppointmentDatesDetailFragment getAppointmentDatesDetailFragment() {
        return appointmentDatesDetailFragment;
    }

    public void setAppointmentDatesDetailFragment(AppointmentDatesDetailFragment appointmentDatesDetailFragment) {
        this.appointmentDatesDetailFragment = appointmentDatesDetailFragment;
    }

    public String getCurrentDateForAppointment() {
        return currentDateForAppointment;
    }

    /**
     * Must be set before a GET_APPOINTMENT_DATES reply is parsed, because the parse writes this
     * value to preferences.
     */
    public void setCurrentDateForAppointment(String currentDateForAppointment) {
        this.currentDateForAppointment = currentDateForAppointment;
    }
}
