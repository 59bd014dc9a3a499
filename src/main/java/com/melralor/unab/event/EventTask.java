/*
 * Fetches, caches and shows event lists, and sends event creation and event registration requests,
 * as one task driven by an Action value. The caller sets the key, the fragment and the force flag,
 * then calls executeTask. That method stores the action and starts the request through the
 * inherited callMashup. The base class later calls one of three callbacks:
 * mashupFinishedWithResponse, mashupFinishedWithError or mashupNetworkError. Each callback
 * branches on the stored action. The list actions share state with EventModel (cached list,
 * last-update time, in-flight flag per key) and write straight into the static fields of
 * EventActualListFragment, EventPastListFragment, EventNewFragment and EventDetailFragment.
 */
package com.melralor.unab.event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.unab.R;
import com.melralor.unab.event.model.EventModel;
import com.melralor.unab.event.model.EventVO;
import com.melralor.unab.notificationcore.NotificationCore;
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

/**
 * One instance handles one request: action, key and fragment are instance fields that the later
 * callbacks read, so they must not change between executeTask and the callback that follows it.
 */
public class EventTask extends MelralorTask {
    /**
     * When true, the list actions skip both the in-flight check and the isTimeToRefresh check. It
     * also sets the inherited showError flag at the start of executeTask.
     */
    private boolean forceRefresh;

    /**
     * Key into EventModel for the cached list, last-update time and in-flight flag. It is also
     * compared with the key field of the list fragments to decide whether the visible list belongs
     * to this request, so setKey must run before executeTask.
     */
    private String key;
    /**
     * Host fragment whose activity is finished or whose back stack is popped after a successful
     * create or registration. Those branches call fragment.getActivity() without a null check, so
     * setFragment is needed before such a response arrives.
     */
    private Fragment fragment;
    /**
     * Set by executeTask and read by every callback and helper to pick the JSON layout, the target
     * fragment and the cleanup steps.
     */
    private Action action;
    /**
     * Dialog used only by ACTION_REGISTER_EVENT. Creation requests use
     * EventNewFragment.mProgressDialog instead.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Use this constructor for registration, so the dialog can be shown while the request runs and
     * dismissed in whichever callback ends it.
     */
    public EventTask(Context pContext, ProgressDialog mProgressDialog) {
        super(pContext);
        this.mProgressDialog = mProgressDialog;
    }

    /**
     * Leaves mProgressDialog null, so a registration started from this instance shows and
     * dismisses no dialog.
     */
    public EventTask(Context pContext) {
        super(pContext);
    }

    /**
     * Starts the request for pAction and returns false on every path. The six list actions share
     * one rule. If the key is in flight and the refresh is not forced, only the spinner is shown.
     * Otherwise the request is sent when isTimeToRefresh accepts lastUpdate or the refresh is
     * forced. For example, a forced pull-to-refresh sends a second request even while one for the
     * same key is still running. The create and register actions always try to send.
     */
    @Override
    public boolean executeTask(Action pAction, String pUrl, HashMap<String, Object> args) {
        action = pAction;
        // Runs before the switch, so the flag holds for whichever callback the request ends in.
        showError = forceRefresh;
        switch (pAction) {
            case GET_EVENT_LIST_NEW:
                Date lastUpdate = EventModel.getInstance().getLastUpdate(key);
                // getLastRefresh(key) is true while a list request for this key is in flight. It
                // is set by updateIsRefresh(true) once callMashup accepts the call, and cleared in
                // the response and both error callbacks. While it is true, the spinner is shown
                // again but no second request is sent, unless the refresh is forced.
                if (EventModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(pUrl, args)) {
                        showSwipeRefresh(true);
                        // The in-flight flag is set only after callMashup accepts the call. A
                        // rejected call never leaves the key marked busy and clears the spinner
                        // instead.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            // Same rule as GET_EVENT_LIST_NEW. The branches differ only in the action stored,
            // which later selects the JSON layout and the fragment updated.
            case GET_EVENT_LIST_NEW_COURSE:
                lastUpdate = EventModel.getInstance().getLastUpdate(key);
                if (EventModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(pUrl, args)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            case GET_EVENT_LIST_NEW_BB:
                lastUpdate = EventModel.getInstance().getLastUpdate(key);
                if (EventModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(pUrl, args)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            case GET_EVENT_LIST_OLD:
                lastUpdate = EventModel.getInstance().getLastUpdate(key);
                if (EventModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(pUrl, args)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            case GET_EVENT_LIST_OLD_COURSE:
                lastUpdate = EventModel.getInstance().getLastUpdate(key);
                if (EventModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(pUrl, args)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            case GET_EVENT_LIST_OLD_BB:
                lastUpdate = EventModel.getInstance().getLastUpdate(key);
                if (EventModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(pUrl, args)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            // Spinner handling does not apply here. The progress dialog owned by EventNewFragment
            // is shown only when the call is accepted and is dismissed in the response or error
            // callbacks.
            case NEW_EVENT_DASH:
                if (callMashup(pUrl, args)) {
                    showProgressBar();
                }
                break;

            case NEW_EVENT_COURSE:
                if (callMashup(pUrl, args)) {
                    showProgressBar();
                }
                break;

            // A null mProgressDialog (second constructor) sends the request without any dialog.
            case ACTION_REGISTER_EVENT:
                if (callMashup(pUrl, args)) {
                    if (mProgressDialog != null) {
                        mProgressDialog.show();
                    }
                }
                break;
        }
        // The return value carries no outcome. Results arrive only through the mashup callbacks.
        return false;
    }

    /**
     * Parses the inherited response field for the stored action. Each list action saves the list
     * to EventModel, then either fills the visible adapter or sets the fragment's updateAdapter
     * flag. On every list branch it then clears the spinner and the in-flight flag. Create and
     * register actions close their progress UI first and then act on the status.
     */
    @Override
    public void mashupFinishedWithResponse(Object pObject) throws MelralorException {
        super.mashupFinishedWithResponse(pObject);
        // With a null response only a list action's spinner and in-flight flag are reset. Any
        // progress dialog stays as it was.
        if (response != null) {
            JSONObject json = null;
            JSONArray jsonArray = null;
            // Fallback status. If it is never replaced, the switch takes its default branch and
            // shows the generic error.
            String status = "ERR";
            switch (action) {
                // This action and GET_EVENT_LIST_OLD read the "output"/"calendarList" layout and
                // treat "success" as the good status. The four COURSE and BB actions read
                // "eventListResponse"/"eventList" with "OK".
                case GET_EVENT_LIST_NEW:
                    try {
                        json = response.getJSONObject("output");
                        if (json != null) {
                            // The array is read before the status, so a response lacking
                            // "calendarList" throws here. The status is then never read and the
                            // catch shows the generic error.
                            jsonArray = json.getJSONArray("calendarList");
                            status = json.getString("status");
                        }

                        switch (status) {
                            case "success":
                                List<EventVO> listEvent = getListEvent(jsonArray);
                                // Saved to EventModel under this key before the UI is touched, so
                                // the cache is up to date even when no list fragment is showing
                                // this key.
                                persistData(listEvent);
                                // The adapter is replaced only when the visible Actual list shows
                                // this same key. Otherwise updateAdapter is set so the fragment
                                // can reload from EventModel later.
                                if (EventActualListFragment.key.equals(key) && EventActualListFragment.isVisible) {
                                    EventActualListFragment.mAdapter.clear();
                                    for (EventVO eventVO : listEvent) {
                                        EventActualListFragment.mAdapter.add(eventVO);
                                    }
                                    // Gets the item count, so 0 events after a successful reply
                                    // lets the fragment switch to its empty-list state.
                                    EventActualListFragment.setVisibilityEmptyList(listEvent.size());
                                } else {
                                    EventActualListFragment.updateAdapter = true;
                                }
                                break;

                            case "NOK":
                                // The server's "message" is shown when present, else the default
                                // error text through getStringFromJSON's fallback.
                                showToast(getStringFromJSON(json, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // These steps follow the try block, so the spinner and the in-flight flag are
                    // reset after success, "NOK", unknown status or a parse failure alike.
                    showSwipeRefresh(false);
                    EventModel.getInstance().setLastRefresh(key, false);
                    EventModel.getInstance().persistData();
                    // The last-update label is refreshed on every outcome of this branch,
                    // including errors, since this call sits outside the status switch.
                    updateLastUpdate();
                    break;

                // Same flow as GET_EVENT_LIST_NEW but with the eventListResponse layout and "OK"
                // as the success status.
                case GET_EVENT_LIST_NEW_COURSE:
                    try {
                        json = response.getJSONObject("eventListResponse");
                        if (json != null) {
                            jsonArray = json.getJSONArray("eventList");
                            status = json.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<EventVO> listEvent = getListEvent(jsonArray);
                                persistData(listEvent);
                                if (EventActualListFragment.key.equals(key) && EventActualListFragment.isVisible) {
                                    EventActualListFragment.mAdapter.clear();
                                    for (EventVO eventVO : listEvent) {
                                        EventActualListFragment.mAdapter.add(eventVO);
                                    }
                                    EventActualListFragment.setVisibilityEmptyList(listEvent.size());
                                } else {
                                    EventActualListFragment.updateAdapter = true;
                                }
                                break;

                            case "NOK":
                                showToast(getStringFromJSON(json, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    showSwipeRefresh(false);
                    EventModel.getInstance().setLastRefresh(key, false);
                    EventModel.getInstance().persistData();
                    updateLastUpdate();
                    break;

                case GET_EVENT_LIST_NEW_BB:
                    try {
                        json = response.getJSONObject("eventListResponse");
                        if (json != null) {
                            jsonArray = json.getJSONArray("eventList");
                            status = json.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<EventVO> listEvent = getListEvent(jsonArray);
                                persistData(listEvent);
                                if (EventActualListFragment.key.equals(key) && EventActualListFragment.isVisible) {
                                    EventActualListFragment.mAdapter.clear();
                                    for (EventVO eventVO : listEvent) {
                                        EventActualListFragment.mAdapter.add(eventVO);
                                    }
                                    EventActualListFragment.setVisibilityEmptyList(listEvent.size());
                                } else {
                                    EventActualListFragment.updateAdapter = true;
                                }
                                break;

                            case "NOK":
                                showToast(getStringFromJSON(json, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    showSwipeRefresh(false);
                    EventModel.getInstance().setLastRefresh(key, false);
                    EventModel.getInstance().persistData();
                    updateLastUpdate();
                    break;

                // The Past list counterpart of GET_EVENT_LIST_NEW. Updates go to
                // EventPastListFragment instead of EventActualListFragment.
                case GET_EVENT_LIST_OLD:
                    try {
                        json = response.getJSONObject("output");
                        if (json != null) {
                            jsonArray = json.getJSONArray("calendarList");
                            status = json.getString("status");
                        }

                        switch (status) {
                            case "success":
                                List<EventVO> listEvent = getListEvent(jsonArray);
                                persistData(listEvent);
                                if (EventPastListFragment.key.equals(key) && EventPastListFragment.isVisible) {
                                    EventPastListFragment.mAdapter.clear();
                                    for (EventVO eventVO : listEvent) {
                                        EventPastListFragment.mAdapter.add(eventVO);
                                    }
                                    EventPastListFragment.setVisibilityEmptyList(listEvent.size());
                                } else {
                                    EventPastListFragment.updateAdapter = true;
                                }
                                break;

                            case "NOK":
                                // Unlike the NEW branches, this reads "message" with getString. If
                                // the key is missing, a JSONException is thrown and the catch
                                // shows the default error instead.
                                showToast(json.getString("message"));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    showSwipeRefresh(false);
                    EventModel.getInstance().setLastRefresh(key, false);
                    EventModel.getInstance().persistData();
                    updateLastUpdate();
                    break;

                case GET_EVENT_LIST_OLD_COURSE:
                    try {
                        json = response.getJSONObject("eventListResponse");
                        if (json != null) {
                            jsonArray = json.getJSONArray("eventList");
                            status = json.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<EventVO> listEvent = getListEvent(jsonArray);
                                persistData(listEvent);
                                if (EventPastListFragment.key.equals(key) && EventPastListFragment.isVisible) {
                                    EventPastListFragment.mAdapter.clear();
                                    for (EventVO eventVO : listEvent) {
                                        EventPastListFragment.mAdapter.add(eventVO);
                                    }
                                    EventPastListFragment.setVisibilityEmptyList(listEvent.size());
                                } else {
                                    EventPastListFragment.updateAdapter = true;
                                }
                                break;

                            case "NOK":
                                showToast(json.getString("message"));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    showSwipeRefresh(false);
                    EventModel.getInstance().setLastRefresh(key, false);
                    EventModel.getInstance().persistData();
                    updateLastUpdate();
                    break;

                case GET_EVENT_LIST_OLD_BB:
                    try {
                        json = response.getJSONObject("eventListResponse");
                        if (json != null) {
                            jsonArray = json.getJSONArray("eventList");
                            status = json.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // Only this action maps items with getListEventBB, which fills a
                                // smaller set of fields. The other COURSE and BB actions use
                                // getListEvent.
                                List<EventVO> listEvent = getListEventBB(jsonArray);
                                persistData(listEvent);
                                if (EventPastListFragment.key.equals(key) && EventPastListFragment.isVisible) {
                                    EventPastListFragment.mAdapter.clear();
                                    for (EventVO eventVO : listEvent) {
                                        EventPastListFragment.mAdapter.add(eventVO);
                                    }
                                    EventPastListFragment.setVisibilityEmptyList(listEvent.size());
                                } else {
                                    EventPastListFragment.updateAdapter = true;
                                }
                                break;

                            case "NOK":
                                showToast(json.getString("message"));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    showSwipeRefresh(false);
                    EventModel.getInstance().setLastRefresh(key, false);
                    EventModel.getInstance().persistData();
                    updateLastUpdate();
                    break;

                // Creates an event from the dashboard. The progress dialog is closed before
                // parsing, so it closes even when the JSON is malformed.
                case NEW_EVENT_DASH:
                    hideProgressBar();
                    try {
                        json = response.getJSONObject("eventResponse");
                        if (json != null) {
                            status = json.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // After a successful creation, notifications are synced and
                                // forceToRefresh is set on the Actual list, so that list has a
                                // flag telling it to reload.
                                NotificationCore.syncNotifications();
                                EventActualListFragment.forceToRefresh = true;
                                if (EventNewFragment.isVisible) {
                                    Intent returnIntent = new Intent();
                                    // When the creation screen is still visible, the host activity
                                    // returns result code 200 with an empty intent and finishes.
                                    // Otherwise "DASH" is stored in EventNewFragment.isCreated, so
                                    // that fragment has a record of the result after the event.
                                    fragment.getActivity().setResult(200, returnIntent);
                                    fragment.getActivity().finish();
                                } else {
                                    EventNewFragment.isCreated = "DASH";
                                }
                                break;

                            case "NOK":
                                showAlert(json.getString("message"));
                                break;

                            default:
                                showAlert(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlert(getContext().getString(R.string.defaultError));
                    }
                    break;

                case NEW_EVENT_COURSE:
                    hideProgressBar();
                    try {
                        json = response.getJSONObject("eventResponse");
                        if (json != null) {
                            status = json.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                NotificationCore.syncNotifications();
                                EventActualListFragment.forceToRefresh = true;
                                if (EventNewFragment.isVisible) {
                                    // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears
                                    // the whole back stack of the activity, returning from the
                                    // course creation flow in one step.
                                    fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                } else {
                                    // "COURSE" marks the course flow, where the dashboard branch
                                    // stores "DASH".
                                    EventNewFragment.isCreated = "COURSE";
                                }
                                break;

                            case "NOK":
                                showAlert(json.getString("message"));
                                break;

                            default:
                                showAlert(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlert(getContext().getString(R.string.defaultError));
                    }
                    break;

                // Registration dismisses its own dialog first. On success it asks the Actual list
                // to refresh and leaves EventDetailFragment by clearing the back stack, but only
                // when that fragment is visible.
                case ACTION_REGISTER_EVENT:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    try {
                        json = response.getJSONObject("eventsPortalRegistrationResponse");
                        if (json != null) {
                            status = json.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                EventActualListFragment.forceToRefresh = true;
                                if (EventDetailFragment.isVisible) {
                                    fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                                break;

                            case "NOK":
                                // Both "NOK" and unknown statuses show the same default error
                                // toast. The server's message is not read here.
                                Toast.makeText(context, getContext().getString(R.string.defaultError), Toast.LENGTH_LONG).show();
                                break;

                            default:
                                Toast.makeText(context, getContext().getString(R.string.defaultError), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure here only logs the stack trace and shows no message. The
                        // dialog was already dismissed above.
                        e.printStackTrace();
                    }
                    break;
            }
        } else if (Action.GET_EVENT_LIST_NEW.equals(action) || Action.GET_EVENT_LIST_OLD.equals(action) ||
                Action.GET_EVENT_LIST_NEW_BB.equals(action) || Action.GET_EVENT_LIST_OLD_BB.equals(action)
                || Action.GET_EVENT_LIST_NEW_COURSE.equals(action) || Action.GET_EVENT_LIST_OLD_COURSE.equals(action)) {
            // A null response leaves the list state alone but still clears the busy flag.
            // Otherwise the key would stay marked in flight and later non-forced refreshes would
            // only show the spinner.
            showSwipeRefresh(false);
            EventModel.getInstance().setLastRefresh(key, false);
            EventModel.getInstance().persistData();
        }
    }

    /**
     * Applies the same per-action cleanup as a null response, plus closing the create or register
     * dialogs. The in-flight flag is saved through persistData, so it does not stay true in
     * storage.
     */
    @Override
    public void mashupFinishedWithError(Object pObject) throws MelralorException {
        super.mashupFinishedWithError(pObject);
        if (Action.GET_EVENT_LIST_NEW.equals(action) || Action.GET_EVENT_LIST_OLD.equals(action) ||
                Action.GET_EVENT_LIST_NEW_BB.equals(action) || Action.GET_EVENT_LIST_OLD_BB.equals(action)
                || Action.GET_EVENT_LIST_NEW_COURSE.equals(action) || Action.GET_EVENT_LIST_OLD_COURSE.equals(action)) {
            showSwipeRefresh(false);
            EventModel.getInstance().setLastRefresh(key, false);
            EventModel.getInstance().persistData();
        } else if (Action.NEW_EVENT_DASH.equals(action) || Action.NEW_EVENT_COURSE.equals(action)) {
            hideProgressBar();
        } else if (Action.ACTION_REGISTER_EVENT.equals(action) && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Same cleanup as mashupFinishedWithError, after the base class handles the network failure.
     */
    @Override
    public void mashupNetworkError(Object pObject) throws MelralorException {
        super.mashupNetworkError(pObject);
        if (Action.GET_EVENT_LIST_NEW.equals(action) || Action.GET_EVENT_LIST_OLD.equals(action) ||
                Action.GET_EVENT_LIST_NEW_BB.equals(action) || Action.GET_EVENT_LIST_OLD_BB.equals(action)
                || Action.GET_EVENT_LIST_NEW_COURSE.equals(action) || Action.GET_EVENT_LIST_OLD_COURSE.equals(action)) {
            showSwipeRefresh(false);
            EventModel.getInstance().setLastRefresh(key, false);
            EventModel.getInstance().persistData();
        } else if (Action.NEW_EVENT_DASH.equals(action) || Action.NEW_EVENT_COURSE.equals(action)) {
            hideProgressBar();
        } else if (Action.ACTION_REGISTER_EVENT.equals(action) && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Builds one EventVO per array element, in order. Every field is read as a string with "" as
     * the fallback. "codeToDeploy" fills both code and reference, and "timestart" and "timeStart"
     * are read separately. A null array gives an empty list. For example, three elements give
     * three events, even if one of them cannot be read as an object.
     */
    private List<EventVO> getListEvent(JSONArray jsonArray) {
        List<EventVO> listEvent = new ArrayList<EventVO>();
        EventVO eventVO = null;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                eventVO = new EventVO();
                JSONObject jsonObject = null;
                try {
                    // On failure jsonObject stays null, and the event is still built from
                    // getStringFromJSON's results for a null object and added, so list size always
                    // equals the array length.
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                eventVO.setSubreference(getStringFromJSON(jsonObject, "id", ""));
                eventVO.setDescription(getStringFromJSON(jsonObject, "description", ""));
                eventVO.setCode(getStringFromJSON(jsonObject, "codeToDeploy", ""));
                eventVO.setTimestart(getStringFromJSON(jsonObject, "timestart", ""));
                eventVO.setTimeStart(getStringFromJSON(jsonObject, "timeStart", ""));
                eventVO.setTimeEnd(getStringFromJSON(jsonObject, "timeEnd", ""));
                eventVO.setStrTimeEnd(getStringFromJSON(jsonObject, "str_timeEnd", ""));
                eventVO.setReference(getStringFromJSON(jsonObject, "codeToDeploy", ""));
                eventVO.setTitle(getStringFromJSON(jsonObject, "name", ""));
                eventVO.setDateStart(getStringFromJSON(jsonObject, "dateStart", ""));
                eventVO.setDateEnd(getStringFromJSON(jsonObject, "dateEnd", ""));
                eventVO.setHasRegistration(getStringFromJSON(jsonObject, "hasRegistration", ""));
                eventVO.setCapacity(getStringFromJSON(jsonObject, "capacity", ""));
                eventVO.setQrCodeInscription(getStringFromJSON(jsonObject, "qrCodeInscription", ""));
                eventVO.setRegistrationDate(getStringFromJSON(jsonObject, "registrationDate", ""));
                eventVO.setHasAttended(getStringFromJSON(jsonObject, "assist", ""));
                eventVO.setQrCodeAttendance(getStringFromJSON(jsonObject, "qrCodeAttendance", ""));
                eventVO.setImage(getStringFromJSON(jsonObject, "img", ""));
                eventVO.setUsedCapacity(getStringFromJSON(jsonObject, "usedCapacity", ""));
                listEvent.add(eventVO);
            }
        }
        return listEvent;
    }

    /**
     * A shorter mapping than getListEvent. Registration, capacity, QR code, attendance, image and
     * used-capacity fields are never set here and keep whatever EventVO starts with.
     */
    private List<EventVO> getListEventBB(JSONArray jsonArray) {
        List<EventVO> listEvent = new ArrayList<EventVO>();
        EventVO eventVO = null;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                eventVO = new EventVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                eventVO.setSubreference(getStringFromJSON(jsonObject, "id", ""));
                eventVO.setReference(getStringFromJSON(jsonObject, "codeToDeploy", ""));
                eventVO.setTitle(getStringFromJSON(jsonObject, "name", ""));
                eventVO.setDateStart(getStringFromJSON(jsonObject, "dateStart", ""));
                eventVO.setDateEnd(getStringFromJSON(jsonObject, "dateEnd", ""));
                eventVO.setTimeStart(getStringFromJSON(jsonObject, "timeStart", ""));
                eventVO.setTimeEnd(getStringFromJSON(jsonObject, "timeEnd", ""));
                eventVO.setCode(getStringFromJSON(jsonObject, "codeToDeploy", ""));
                eventVO.setDescription(getStringFromJSON(jsonObject, "description", ""));
                eventVO.setTimestart(getStringFromJSON(jsonObject, "timestart", ""));
                eventVO.setStrTimeEnd(getStringFromJSON(jsonObject, "str_timeEnd", ""));
                listEvent.add(eventVO);
            }
        }
        return listEvent;
    }

    /**
     * Refreshes the last-update label only for GET_EVENT_LIST_NEW and GET_EVENT_LIST_OLD, and only
     * when the matching list fragment is visible and shows this key. The COURSE and BB actions
     * never update it.
     */
    private void updateLastUpdate() {
        if (Action.GET_EVENT_LIST_NEW == action) {
            if (EventActualListFragment.key.equals(key) && EventActualListFragment.isVisible) {
                EventActualListFragment.updateLastUpdate(getContext());
            }
        } else if (Action.GET_EVENT_LIST_OLD == action) {
            if (EventPastListFragment.key.equals(key) && EventPastListFragment.isVisible) {
                EventPastListFragment.updateLastUpdate(getContext());
            }
        }
    }

    /**
     * Maps the action to the Actual list (NEW actions) or the Past list (OLD actions). When that
     * fragment is visible, the spinner is changed only if its key matches this task's key, so a
     * reply for another key cannot stop the current spinner. When the fragment is not visible, the
     * key is not checked and only a null layout is skipped.
     */
    private void showSwipeRefresh(boolean value) {
        if (Action.GET_EVENT_LIST_NEW == action || Action.GET_EVENT_LIST_NEW_BB == action ||
                Action.GET_EVENT_LIST_NEW_BB == action || Action.GET_EVENT_LIST_NEW_COURSE.equals(action)) {
            if (EventActualListFragment.isVisible) {
                if (EventActualListFragment.key != null && EventActualListFragment.key.equals(key) && EventActualListFragment.mSwipeRefreshLayout != null) {
                    EventActualListFragment.mSwipeRefreshLayout.setRefreshing(value);
                }
            } else {
                if (EventActualListFragment.mSwipeRefreshLayout != null) {
                    EventActualListFragment.mSwipeRefreshLayout.setRefreshing(value);
                }
            }
        } else if (Action.GET_EVENT_LIST_OLD == action || Action.GET_EVENT_LIST_OLD_BB == action ||
                Action.GET_EVENT_LIST_OLD_BB == action || Action.GET_EVENT_LIST_OLD_COURSE.equals(action)) {
            if (EventPastListFragment.isVisible) {
                if (EventPastListFragment.key != null && EventPastListFragment.key.equals(key) && EventPastListFragment.mSwipeRefreshLayout != null) {
                    EventPastListFragment.mSwipeRefreshLayout.setRefreshing(value);
                }
            } else {
                if (EventPastListFragment.mSwipeRefreshLayout != null) {
                    EventPastListFragment.mSwipeRefreshLayout.setRefreshing(value);
                }
            }
        }
    }

    /**
     * Replaces the cached list for this key, then writes the whole model out. The in-flight flag
     * is cleared later in the caller and written again by a second persistData.
     */
    private void persistData(List<EventVO> listEvent) {
        EventModel.getInstance().setEventList(key, listEvent);
        EventModel.getInstance().persistData();
    }

    /**
     * Changes only the in-memory flag. It is written to storage by the next EventModel.persistData
     * call.
     */
    private void updateIsRefresh(boolean isRefresh) {
        EventModel.getInstance().setLastRefresh(key, isRefresh);
    }

    /**
     * Relies on EventNewFragment having created its static dialog. Used only by the NEW_EVENT_DASH
     * and NEW_EVENT_COURSE paths.
     */
    private void showProgressBar() {
        EventNewFragment.mProgressDialog.show();
    }

    private void hideProgressBar() {
        EventNewFragment.mProgressDialog.dismiss();
    }

    /**
     * Messages for the create actions go to EventNewFragment's shared alert, not to a toast, so
     * the text replaces any earlier message before the alert is shown.
     */
    private void showAlert(String message) {
        EventNewFragment.alert.setMessage(message);
        EventNewFragment.alert.show();
    }

    /**
     * Needed by the create and register success branches, which use this fragment's activity to
     * finish or pop the back stack.
     */
    public void setFragment(Fragment pFragment) {
        fragment = pFragment;
    }

    /**
     * Set before executeTask. Both the request decision and every later cache and UI update use
     * this key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read once at the start of executeTask. Changing it afterwards has no effect on the request
     * already started.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
