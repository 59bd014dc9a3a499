/*
 * Loads the campus list for one key through the mashup call and stores it in the CampusModel
 * singleton. executeTask decides whether to call: it does not start a call while one is marked as
 * running, and otherwise calls only when the data is stale or a refresh is forced. The response
 * callbacks parse the JSON, refresh CampusListFragment's shared adapter and views, persist the
 * list, and clear the running flag. setKey and setForceRefresh must be called before executeTask,
 * because every model lookup and UI check uses the key.
 */
package com.melralor.unab.campus;

import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.campus.model.CampusModel;
import com.melralor.unab.campus.model.CampusVO;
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

public class CampusTask extends MelralorTask {

    /**
     * Action of the current run; the callbacks and showSwipeRefresh branch on it.
     */
    private Action action;

    /**
     * True when the user asked for a refresh; it skips the staleness check and turns on error
     * display.
     */
    private boolean forceRefresh;

    /**
     * Identifies which cached campus list this task reads and writes in CampusModel.
     */
    private String key;

    public CampusTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String functionName, HashMap<String, Object> params) {
        this.action = action;
        // Error display follows forceRefresh, so only user-forced refreshes show errors.
        showError = forceRefresh;
        forceToResponse = true;
        switch (this.action) {
            case GET_CAMPUS_LIST:

                Date lastUpdate =  CampusModel.getInstance().getLastUpdate(key);
                // The refresh flag marks a call already in flight for this key; in that case only
                // the spinner is shown and no second call is made.
                boolean isRefresh =  CampusModel.getInstance().getLastRefresh(key);
                if (isRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // When callMashup reports false the spinner is turned off at once, and the
                    // running flag is not set.
                    boolean mash = callMashup(functionName, params);
                    if (mash) {
                        showSwipeRefresh(true);
                        // Marks the call as in flight so a later executeTask for the same key does
                        // not start another one.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            default:
                break;
        }
        // Returns false on every path.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException{
        super.mashupFinishedWithResponse(response);

        // A null parsed response stops the spinner, clears the in-flight flag and shows the
        // generic error.
        if (this.response != null) {
            switch (action) {
                case GET_CAMPUS_LIST:
                    try {
                        JSONArray array = null;
                        // Defaults to "ERR" so a missing client object falls through to the
                        // generic error toast.
                        String status ="ERR";
                        JSONObject jsonObject = this.response.getJSONObject("mapsResponseClient");

                        if (jsonObject != null) {
                            if (jsonObject.has("maps")){
                                // Without a "maps" array, array stays null and an empty list is
                                // parsed and persisted.
                                array = jsonObject.getJSONArray("maps");
                            }
                            status = jsonObject.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                List<CampusVO> campusList = getListCampus(array);

                                // The shared adapter is only touched when the list fragment
                                // showing this same key is visible.
                                if (CampusListFragment.key.equals(key) && CampusListFragment.isVisible) {
                                    CampusListFragment.mAdapter.clear();
                                    for (CampusVO item : campusList) {
                                        CampusListFragment.mAdapter.add(item);
                                    }
                                    CampusListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistData(campusList);
                                break;
                            case "NOK":

                                // Shows the server's message when present, else the default error
                                // text.
                                showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    // Runs after every status, including JSON failures, so the spinner stops and
                    // the in-flight flag is cleared and saved.
                    showSwipeRefresh(false);
                    CampusModel.getInstance().setLastRefresh(key, false);
                    CampusModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
            }
        } else {
            showSwipeRefresh(false);
            updateIsRefresh(false);
            showToast(getContext().getString(R.string.defaultError));
        }
    }

    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException{
        super.mashupFinishedWithError(response);
        showSwipeRefresh(false);
        CampusModel.getInstance().setLastRefresh(key, false);
        CampusModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);
        showSwipeRefresh(false);
        CampusModel.getInstance().setLastRefresh(key, false);
        CampusModel.getInstance().persistData();
    }

    /**
     * Builds one CampusVO per array element, with name, latitude and longitude as strings
     * defaulting to "".
     */
    private List<CampusVO> getListCampus(JSONArray array) {
        List<CampusVO> campusVOArrayList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {

                // Fresh per element, so each campus gets its own point list.
                ArrayList<HashMap<String, String>> mappoints = new ArrayList<>();
                HashMap<String, String> mappointsItem;
                CampusVO itemVO = new CampusVO();
                // Starts as an empty array so an element without "mappoints" gets an empty point
                // list.
                JSONArray tempMappoints = new JSONArray();
                JSONObject jsonObject = null;

                try {
                    jsonObject = array.getJSONObject(i);

                    if (jsonObject.has("mappoints")){
                        tempMappoints = jsonObject.getJSONArray("mappoints");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                itemVO.setCampusName(getStringFromJSON(jsonObject, "description", ""));
                itemVO.setLatitude(getStringFromJSON(jsonObject, "lat", ""));
                itemVO.setLongitude(getStringFromJSON(jsonObject, "long", ""));

                if (tempMappoints.length()>0){

                    for (int j = 0; j < tempMappoints.length(); j++){

                        mappointsItem = new HashMap<>();
                        JSONObject jsonObjectPoints = null;

                        try {
                            jsonObjectPoints = tempMappoints.getJSONObject(j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Each point becomes a map with the keys "long", "lat", "description" and
                        // "name", with "" for any missing value.
                        mappointsItem.put("long",getStringFromJSON(jsonObjectPoints, "long", ""));
                        mappointsItem.put("lat", getStringFromJSON(jsonObjectPoints, "lat", ""));
                        mappointsItem.put("description", getStringFromJSON(jsonObjectPoints, "description", ""));
                        mappointsItem.put("name", getStringFromJSON(jsonObjectPoints, "name", ""));

                        mappoints.add(mappointsItem);
                    }

                }

                itemVO.setMappoints(mappoints);
                campusVOArrayList.add(itemVO);
            }
        }

        // Updates the empty-list view from the parsed count; a null array counts as 0.
        updateVisibilityList(campusVOArrayList.size());
        return campusVOArrayList;
    }

    private void updateLastUpdate() {
        // Refreshes the last-update label only when the visible list fragment shows this key.
        if (CampusListFragment.key.equals(key) && CampusListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(CampusModel.getInstance().getLastUpdate(key), CampusListFragment.mActionBar);
        }
    }

    private void updateVisibilityList(int size) {
        if (CampusListFragment.key.equals(key) && CampusListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(CampusListFragment.mEmptyList, size);
        }
    }

    /**
     * Limited to the campus-list action, and skipped when the list fragment is hidden, shows
     * another key or has no swipe layout.
     */
    private void showSwipeRefresh(boolean visible) {
        if (Action.GET_CAMPUS_LIST == action) {
            if (CampusListFragment.key.equals(key) && CampusListFragment.isVisible && CampusListFragment.mSwipeRefreshLayout != null) {
                CampusListFragment.mSwipeRefreshLayout.setRefreshing(visible);
            }
        }
    }

    /**
     * Stores the list under this key and then writes the model out.
     */
    private void persistData(List<CampusVO> campusList) {
        CampusModel.getInstance().setCampusList(key, campusList);
        CampusModel.getInstance().persistData();
    }

    /**
     * Sets the in-flight flag in memory only; callers that need it saved call persistData
     * themselves.
     */
    private void updateIsRefresh(boolean value) {
        CampusModel.getInstance().setLastRefresh(key, value);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
