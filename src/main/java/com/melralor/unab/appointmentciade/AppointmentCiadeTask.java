/*
 * Fetches a user's or a coordinator's appointment list through a mashup call and keeps three
 * things in step: the list fragment, a per-key cache that is saved to storage, and the swipe
 * spinner. A caller sets key and forceRefresh, then calls executeTask. executeTask starts the call
 * only when no call for that key is running in this process and either the cached timestamp is due
 * or a refresh is forced. The mashup callbacks then parse the JSON or handle the failure. For both
 * appointment actions, each callback clears the spinner and the model's isRefresh flag for the
 * key, then writes the model to storage. Results reach the screen through the fragment's static
 * fields, which serve as shared state.
 */
package com.melralor.unab.appointmentciade;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.unab.R;
import com.melralor.unab.appointmentciade.model.AppoinmentCiadeModel;
import com.melralor.unab.appointmentciade.model.AppoinmentCiadeVO;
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

public class AppointmentCiadeTask extends MelralorTask {

    // Keys whose call was started in this process; a flag restored from storage is not among them.
    private static final Set<String> startedKeys = new HashSet<String>();

    /**
     * Selects both the model entry and the fragment view this task works on. Set it with setKey
     * before executeTask, because every model access and every visibility check uses it.
     */
    private String key;
    /**
     * When true, executeTask skips the time check and starts the call whatever the stored
     * timestamp is.
     */
    private boolean forceRefresh;
    /**
     * Saved in executeTask so the callbacks, which get only the result, know which response
     * wrapper to parse and whether to clean up at all.
     */
    private Action action;

    public AppointmentCiadeTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> params) {
        this.action = action;

        showError = forceRefresh;
        switch (action) {

            case GET_APPOINTMENT:
            case GET_COORDINATOR_APPOINTMENT:
                // For a key not seen before, getLastUpdate first creates a default entry stamped
                // Date(0), the epoch, so there is always a timestamp to pass to isTimeToRefresh.
                Date lastUpdate = AppoinmentCiadeModel.getInstance().getLastUpdate(key);
                // Both conditions must hold. A true flag on its own may be left over from an
                // earlier process whose call never finished, and in that case the request goes
                // ahead as if idle. Keys are only ever added to startedKeys, so the model flag,
                // which the callbacks reset, is what lifts the block.
                if (AppoinmentCiadeModel.getInstance().getLastRefresh(key) && startedKeys.contains(key)) {
                    // ya hay un llamado en curso, no lo hago de nuevo.
                    showSwipeRefresh(true);
                } else {
                    // Example: if forceRefresh is false and isTimeToRefresh does not report the
                    // timestamp as due, no call is made and the spinner is left as it is.
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (callMashup(mashupName, params)) {
                            showSwipeRefresh(true);
                            // The key is marked in flight only after the call has actually
                            // started. A second executeTask for the same key then only shows the
                            // spinner instead of issuing a duplicate call.
                            updateIsRefresh(true);

                        } else {
                            // el llamado no se pudo iniciar.
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
        }
        // Returns false on every path. Whether a call started can be seen only through the spinner
        // and the isRefresh flag.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        // When this.response is null, only the spinner and the in-flight flag are cleared.
        if(this.response!=null){
            switch (action){
                case GET_APPOINTMENT:
                    JSONArray appoinmentArr = null;
                    JSONObject appoinmentObj = null;
                    String statusApp = "ERR";
                    try {
                        // getJSONObject throws JSONException when the wrapper key is missing. That
                        // jumps to the outer catch and skips the status switch, but the cleanup
                        // after the try still runs.
                        appoinmentObj = this.response.getJSONObject("appointmentGetAppointmentsListByUserResponse");
                        if (appoinmentObj != null) {
                            try {
                                // A missing or non-array list is caught here so the status can
                                // still be read. The null array then gives an empty list in the OK
                                // branch.
                                appoinmentArr = appoinmentObj.getJSONArray("list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            statusApp = appoinmentObj.getString("status");
                        }

                        // Any status other than OK or NOK falls to the default branch and shows
                        // the generic error string.
                        switch (statusApp) {

                            case "OK":
                                //Busco los datos recibidos
                                List<AppoinmentCiadeVO> listAppointment = getListAppointmentCiade(appoinmentArr);

                                // Only a visible fragment showing this same key is redrawn in
                                // place. Otherwise updateAdapter is raised instead, so data for a
                                // hidden or different key is never drawn into the wrong list.
                                if (AppoinmentCiadeListFragment.key.equals(key) && AppoinmentCiadeListFragment.isVisible) {
                                    AppoinmentCiadeListFragment.mAdapter.clear();
                                    for (AppoinmentCiadeVO vo : listAppointment) {
                                        AppoinmentCiadeListFragment.mAdapter.add(vo);
                                    }
                                    // Receives the item count, which is zero when the list was
                                    // missing or empty.
                                    AppoinmentCiadeListFragment.setVisibilityEmptyList(listAppointment.size());

                                } else {
                                    AppoinmentCiadeListFragment.updateAdapter = true;
                                }
                                //persistencia datos
                                persistData(listAppointment);

                                //Modifico el preference si el status es OK
                                SharedPreferences sharedPref = getContext().getSharedPreferences( getContext().getPackageName(), Context.MODE_PRIVATE);
                                // The preferences file is named after the package. This flag is
                                // cleared only after a user-list OK; the coordinator branch leaves
                                // it as it is.
                                SharedPreferences.Editor editor = sharedPref.edit();
                                //seteo el flag
                                editor.putBoolean("com.melralor.unab.appointmentciade.appointmentForceRefresh",false);
                                // commit writes synchronously, so the flag is stored before the
                                // method goes on.
                                editor.commit();


                                break;

                            // getString throws if the server sent no message. Control then falls
                            // to the outer catch: no toast is shown, but cleanup still runs.
                            case "NOK":
                                // muestro en barra el mensaje de error
                                showToast(appoinmentObj.getString("message"));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every parse outcome, including a thrown JSONException. On OK,
                    // persistData has already stamped the current time and cleared isRefresh. On
                    // any other outcome lastUpdate is left unchanged, so the old timestamp keeps
                    // the key due for refresh.
                    showSwipeRefresh(false);
                    AppoinmentCiadeModel.getInstance().setLastRefresh(key,false);
                    AppoinmentCiadeModel.getInstance().persistData();
                    // actualizar lastUpdate
                    updateLastUpdate();
                    break;

                // Same parsing and display as the user branch, using the coordinator wrapper,
                // except that the appointmentForceRefresh preference is not reset.
                case GET_COORDINATOR_APPOINTMENT:

                    JSONArray appoinmentCoordinatorArr = null;
                    JSONObject appoinmentCoordinatorObj = null;
                    String statusAppCoordinator = "ERR";
                    try {
                        appoinmentCoordinatorObj = this.response.getJSONObject("appointmentGetAppointmentsListByCoordinatorResponse");
                        if (appoinmentCoordinatorObj != null) {
                            try {
                                appoinmentCoordinatorArr = appoinmentCoordinatorObj.getJSONArray("list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            statusAppCoordinator = appoinmentCoordinatorObj.getString("status");
                        }

                        switch (statusAppCoordinator) {

                            case "OK":

                                //Busco los datos recibidos
                                List<AppoinmentCiadeVO> listAppointment = getListAppointmentCiade(appoinmentCoordinatorArr);

                                if (AppoinmentCiadeListFragment.key.equals(key) && AppoinmentCiadeListFragment.isVisible) {
                                    AppoinmentCiadeListFragment.mAdapter.clear();
                                    for (AppoinmentCiadeVO vo : listAppointment) {
                                        AppoinmentCiadeListFragment.mAdapter.add(vo);
                                    }
                                    AppoinmentCiadeListFragment.setVisibilityEmptyList(listAppointment.size());

                                } else {
                                    AppoinmentCiadeListFragment.updateAdapter = true;
                                }
                                //persistencia datos
                                persistData(listAppointment);

                                break;
                            case "NOK":
                                // muestro en barra el mensaje de error
                                showToast(appoinmentCoordinatorObj.getString("message"));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    AppoinmentCiadeModel.getInstance().setLastRefresh(key,false);
                    AppoinmentCiadeModel.getInstance().persistData();
                    // actualizar lastUpdate
                    updateLastUpdate();
                    break;
            }
        }else{
            // No JSON was parsed, so the stored timestamp and the fragment's last-update display
            // are left unchanged, and the key stays due.
            showSwipeRefresh(false);
            AppoinmentCiadeModel.getInstance().setLastRefresh(key,false);
            AppoinmentCiadeModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        // Both appointment actions get the same cleanup. For any other action, the spinner and the
        // flag are left untouched.
        if(Action.GET_APPOINTMENT.equals(action)){
            showSwipeRefresh(false);
            AppoinmentCiadeModel.getInstance().setLastRefresh(key,false);
            AppoinmentCiadeModel.getInstance().persistData();

        }else if(Action.GET_COORDINATOR_APPOINTMENT.equals(action)){
            showSwipeRefresh(false);
            AppoinmentCiadeModel.getInstance().setLastRefresh(key,false);
            AppoinmentCiadeModel.getInstance().persistData();

        }
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        // Same cleanup as mashupFinishedWithError. Neither failure path changes lastUpdate or the
        // fragment's last-update display.
        if(Action.GET_APPOINTMENT.equals(action)){
            showSwipeRefresh(false);
            AppoinmentCiadeModel.getInstance().setLastRefresh(key,false);
            AppoinmentCiadeModel.getInstance().persistData();

        }else if(Action.GET_COORDINATOR_APPOINTMENT.equals(action)){
            showSwipeRefresh(false);
            AppoinmentCiadeModel.getInstance().setLastRefresh(key,false);
            AppoinmentCiadeModel.getInstance().persistData();

        }
    }


    /**
     * Builds one VO per array index, in order, so the result has as many items as the array. A
     * null or empty array gives an empty, non-null list.
     */
    private List<AppoinmentCiadeVO> getListAppointmentCiade(JSONArray arrayAppoinment){
        List<AppoinmentCiadeVO> appoinmentCiadeVOList = new ArrayList<>();
        if(arrayAppoinment!=null && arrayAppoinment.length()>0){
            for (int i = 0;i<arrayAppoinment.length() ; i++){
                AppoinmentCiadeVO appoinmentCiadeVO = new AppoinmentCiadeVO();
                JSONObject jsonObj = null;
                try {
                    // If an element is not a JSON object, the exception is only printed and
                    // jsonObj stays null. The null is still passed to every getStringFromJSON call
                    // below.
                    jsonObj = arrayAppoinment.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                appoinmentCiadeVO.setCoordinatorName(getStringFromJSON(jsonObj,"coordinator_name",""));
                appoinmentCiadeVO.setCoordinatorImage(getStringFromJSON(jsonObj,"coordinator_img",""));
                appoinmentCiadeVO.setStartTime(getStringFromJSON(jsonObj,"startTime",""));
                appoinmentCiadeVO.setEndTime(getStringFromJSON(jsonObj,"endTime",""));
                appoinmentCiadeVO.setStartDate(getStringFromJSON(jsonObj,"startDate",""));
                appoinmentCiadeVO.setEndDate(getStringFromJSON(jsonObj,"endDate",""));
                appoinmentCiadeVO.setStudentName(getStringFromJSON(jsonObj,"student_name",""));
                appoinmentCiadeVO.setDayName(getStringFromJSON(jsonObj,"dayName",""));
                appoinmentCiadeVO.setDescription(getStringFromJSON(jsonObj,"description",""));
                appoinmentCiadeVO.setTitle(getStringFromJSON(jsonObj,"title",""));
                appoinmentCiadeVO.setStartDateTime(getStringFromJSON(jsonObj,"startDateTime",""));
                appoinmentCiadeVO.setEndDateTime(getStringFromJSON(jsonObj,"endDateTime",""));

                appoinmentCiadeVOList.add(appoinmentCiadeVO);
            }
        }

        return appoinmentCiadeVOList;
    }

    /**
     * Replaces the key's whole entry, which sets lastUpdate to the current time and isRefresh to
     * false, then writes the entire model file.
     */
    private void persistData(List<AppoinmentCiadeVO> appoinmentCiadeList) {
        AppoinmentCiadeModel.getInstance().setAppoinmentCiadeList(key, appoinmentCiadeList);
        AppoinmentCiadeModel.getInstance().persistData();
    }

    /**
     * Only a visible fragment showing this same key is told to refresh its last-update display.
     */
    private void updateLastUpdate() {
        if(Action.GET_APPOINTMENT.equals(action) || Action.GET_COORDINATOR_APPOINTMENT.equals(action)) {
            if (AppoinmentCiadeListFragment.key.equals(key) && AppoinmentCiadeListFragment.isVisible) {
                AppoinmentCiadeListFragment.updateLastUpdate(getContext());
            }
        }
    }

    /**
     * Only true adds the key to startedKeys. Passing false clears the model flag but leaves the
     * key in the set.
     */
    private void updateIsRefresh(boolean value) {
        if(Action.GET_APPOINTMENT.equals(action) || Action.GET_COORDINATOR_APPOINTMENT.equals(action)) {
            if (value) {
                startedKeys.add(key);
            }
            AppoinmentCiadeModel.getInstance().setLastRefresh(key,value);
        }
    }

    /**
     * Does nothing unless the fragment is visible, shows this key and has a swipe layout. A task
     * for another key therefore never moves this list's spinner.
     */
    private void showSwipeRefresh(boolean show) {
        if(Action.GET_APPOINTMENT.equals(action) || Action.GET_COORDINATOR_APPOINTMENT.equals(action)) {
            if (AppoinmentCiadeListFragment.isVisible && AppoinmentCiadeListFragment.key.equals(key)) {
                if (AppoinmentCiadeListFragment.mSwipeRefreshLayout != null) {
                    AppoinmentCiadeListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
