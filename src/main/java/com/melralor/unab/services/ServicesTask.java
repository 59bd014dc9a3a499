/*
 * Decides on each call whether to ask the server for a key's services list, turns an OK answer
 * into ServicesVO items cached in ServicesModel, and mirrors progress on the list screen. setKey
 * and setForceRefresh must be called before executeTask, since both are read there. A stored
 * per-key refresh flag is set when a request starts and cleared in each of the three callbacks
 * before persisting, so a second request for the same key does not start while one is outstanding.
 * The screen is reached through static fields of ServicesListFragment, so results for a key not on
 * screen only reach the cache.
 */
package com.melralor.unab.services;

import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.services.model.ServicesModel;
import com.melralor.unab.services.model.ServicesVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the list a ServicesActivity names (its MASHUP_NAME; answer "response", status OK with
 * list, or NOK with message) and caches it in ServicesModel under the screen's key. The list
 * screen is updated only while it is visible and shows the same key.
 */
public class ServicesTask extends MelralorTask {

    private boolean forceRefresh;
    private String key;

    public ServicesTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String functionName, HashMap<String, Object> parameters) {
        // A true flag means an earlier request for this key has not yet reached a callback; unless
        // forced, only the spinner is shown and no second call is made.
        boolean isRefresh = ServicesModel.getInstance().getLastRefresh(key);
        showError = forceRefresh;

        if (isRefresh && !forceRefresh) {
            showSwipeRefresh(true);
        } else if (isTimeToRefresh(ServicesModel.getInstance().getLastUpdate(key)) || forceRefresh) {
            if (callMashup(functionName, parameters)) {
                showSwipeRefresh(true);
                // Set only when the call actually started, so a failed start leaves later calls
                // free to retry.
                ServicesModel.getInstance().setLastRefresh(key, true);
            } else {
                showSwipeRefresh(false);
            }
        } else {
            showSwipeRefresh(false);
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        showSwipeRefresh(false);

        if (response != null) {
            try {
                // A missing "response" or "status" throws JSONException and ends in the catch with
                // the default error toast.
                JSONObject resp = response.getJSONObject("response");
                switch (resp.getString("status")) {
                    case "OK":
                        // A missing "list" gives an empty list, which still replaces the cache and
                        // sets lastUpdate to now; e.g. {"status":"OK"} empties the screen.
                        List<ServicesVO> items = getServicesList(resp.optJSONArray("list"));
                        ServicesModel.getInstance().setServicesList(key, items);
                        if (isShown()) {
                            ServicesListFragment.mAdapter.clear();
                            ServicesListFragment.mAdapter.addAll(items);
                            ServicesListFragment.mAdapter.notifyDataSetChanged();
                            FragmentMelralor.setVisibilityEmptyList(ServicesListFragment.mEmptyList, items.size());
                        }
                        break;
                    case "NOK":
                        // NOK shows the server's "message", or the default error text when it is
                        // absent.
                        showToast(getStringFromJSON(resp, "message", getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getContext().getString(R.string.defaultError));
            }
        }
        // Reached after OK, NOK, an unknown status or a parse error alike; lastUpdate changes only
        // on OK, so the label updated below otherwise keeps the old time.
        ServicesModel.getInstance().setLastRefresh(key, false);
        ServicesModel.getInstance().persistData();
        if (isShown()) {
            FragmentMelralor.updateLastUpdate(ServicesModel.getInstance().getLastUpdate(key), ServicesListFragment.mActionBar);
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        showSwipeRefresh(false);
        // Cleared so the next executeTask may start a new request; lastUpdate keeps its old value.
        ServicesModel.getInstance().setLastRefresh(key, false);
        ServicesModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        showSwipeRefresh(false);
        ServicesModel.getInstance().setLastRefresh(key, false);
        ServicesModel.getInstance().persistData();
    }

    private List<ServicesVO> getServicesList(JSONArray array) {
        List<ServicesVO> list = new ArrayList<>();
        // A null array yields an empty list; each missing field becomes "".
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            ServicesVO item = new ServicesVO();
            item.setTitle(getStringFromJSON(object, "title", ""));
            item.setDate(getStringFromJSON(object, "date", ""));
            item.setPlace(getStringFromJSON(object, "place", ""));
            item.setDescription(getStringFromJSON(object, "description", ""));
            list.add(item);
        }
        return list;
    }

    private boolean isShown() {
        // A null key never matches, so a task without a key never touches the screen.
        return ServicesListFragment.isVisible && key != null && key.equals(ServicesListFragment.key);
    }

    private void showSwipeRefresh(boolean show) {
        // A null layout is skipped.
        if (isShown() && ServicesListFragment.mSwipeRefreshLayout != null) {
            ServicesListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
