/*
 * Loads the participant list for one model key from a mashup service, stores it in
 * ParticipantModel and pushes the result into whichever list fragment the action names.
 * executeTask decides whether to call the service from the key's in-flight flag and last update
 * time; the response callbacks parse, persist and clear the flag. UI updates go through the
 * fragments' static fields and happen only when that fragment is visible and shows the same key,
 * so a late response still updates the model but not a screen that has moved on. The key and
 * forceRefresh must be set before executeTask runs.
 */
package com.melralor.unab.participant;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.unab.R;
import com.melralor.unab.participant.model.ParticipantModel;
import com.melralor.unab.participant.model.ParticipantVO;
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
 * Encargado de realizar las operaciones con los servicios mashups
 * que atienden esta seccion.
 */
public class ParticipantTask extends MelralorTask {

    /**
     * Model slot read and written by every step, and matched against the fragments' static key
     * before any UI update.
     */
    private String key;
    private boolean forceRefresh;
    /**
     * Kept from executeTask so the later callbacks know which fragment to update.
     */
    private Action action;
    private HashMap<String, Object> itemChecked;

    public ParticipantTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String url, HashMap<String, Object> parameters) {
        // showError follows forceRefresh, so it is true only for runs started as a forced refresh.
        this.action = action;
        this.showError = forceRefresh;
        Date lasUpdate = ParticipantModel.getInstance().getLastUpdate(key);
        boolean isRefresh = ParticipantModel.getInstance().getLastRefresh(key);
        switch (action) {
            case GET_PARTICIPANT_LIST:
                // While a call for this key is already in flight only the spinner is shown, so no
                // second request starts. Otherwise a call is made when isTimeToRefresh reports the
                // last update as due or the refresh is forced; if callMashup reports the call as
                // started the key is marked in flight, else the spinner stops. When the data is
                // recent and not forced, nothing happens.
                if (isRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lasUpdate) || forceRefresh) {
                    if (doGetList(url, parameters)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            // Same steps as the participant list; only the fragment reached by showSwipeRefresh
            // and by the callbacks differs.
            case GET_PARTICIPANT_SELECT_LIST:
                if (isRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lasUpdate) || forceRefresh) {
                    if (doGetList(url, parameters)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            default:
                break;
        }
        // The result is false on every path, whether or not a call was started.
        return false;
    }

    private boolean doGetList(String url, HashMap<String, Object> parameters) {
        return callMashup(url, parameters);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        super.mashupFinishedWithResponse(object);
        // response is the inherited field read after the superclass has handled the reply; when it
        // is null only the spinner and the in-flight flag are reset.
        if (response != null) {
            try {
                JSONObject recipentResponse = response.getJSONObject("recipentResponse");
                // Any status other than OK and NOK, including this ERR default, ends in the
                // generic error toast.
                String status = "ERR";
                JSONArray listResponse = null;
                if(recipentResponse != null){
                    status = recipentResponse.getString("status");
                    listResponse = recipentResponse.getJSONArray("list");
                }
                switch (status) {
                    case "OK":
                        List<ParticipantVO> list = getListParticipant(listResponse);
                        // The list is saved under key before the screen check, so the model is
                        // updated even when no matching fragment is visible.
                        persistData(list);
                        if (Action.GET_PARTICIPANT_LIST == action) {
                            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible) {
                                ParticipantListFragment.mAdapter.clear();
                                for (ParticipantVO participant : list) {
                                    ParticipantListFragment.mAdapter.add(participant);
                                }
                                ParticipantListFragment.mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible) {
                                ParticipantSelectListFragment.mAdapter.clear();
                                for (ParticipantVO participant : list) {
                                    ParticipantSelectListFragment.mAdapter.add(participant);
                                }
                                ParticipantSelectListFragment.mAdapter.notifyDataSetChanged();
                                // Only the select list has a menu to update; an empty result hides
                                // its select action.
                                ParticipantSelectListFragment.showItemMenu(list.size() > 0);
                            }
                        }
                        break;
                    case "NOK":
                        // NOK shows the server's message, with the default error text passed to
                        // getStringFromJSON as the fallback.
                        showToast(getStringFromJSON(recipentResponse, "message", getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getContext().getString(R.string.defaultError));
            }
            // These steps run for every non-null response, parsed or not: the spinner stops, the
            // in-flight flag is cleared so the next executeTask can call again, the model is saved
            // and the subtitle is refreshed.
            showSwipeRefresh(false);
            ParticipantModel.getInstance().setLastRefresh(key, false);
            ParticipantModel.getInstance().persistData();
            updateLastUpdate();
        } else {
            showSwipeRefresh(false);
            ParticipantModel.getInstance().setLastRefresh(key, false);
        }

    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException {
        super.mashupFinishedWithError(object);
        // Without clearing the flag here, executeTask would keep seeing a call in flight for this
        // key and only show the spinner.
        showSwipeRefresh(false);
        ParticipantModel.getInstance().setLastRefresh(key, false);
    }

    @Override
    public void mashupNetworkError(Object object) throws MelralorException {
        super.mashupNetworkError(object);
        showSwipeRefresh(false);
        ParticipantModel.getInstance().setLastRefresh(key, false);
    }

    @SuppressWarnings("unchecked")
    private List<ParticipantVO> getListParticipant(JSONArray jsonArray){
        List<ParticipantVO> participants = new ArrayList<>();
        SharedPreferences shared = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        if(jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ParticipantVO participant = new ParticipantVO();
                JSONObject user = null;
                try {
                    user = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String id = getStringFromJSON(user, "userId", "-1");
                if(id.equals(shared.getString("userId", ""))){
                    id = "-1";
                }
                participant.setId(id);
                participant.setName(getStringFromJSON(user, "fullName", ""));
                participant.setUsername(getStringFromJSON(user, "userName", ""));
                participant.setEmail(getStringFromJSON(user, "email", "-"));
                participant.setFullImage(getStringFromJSON(user, "imageIconURL", ""));
                participant.setIconImage(getStringFromJSON(user, "imageIconURL", ""));
                participant.setLastSeen(getStringFromJSON(user, "lastSeen", "-"));
                participant.setProfileName(getStringFromJSON(user, "profileName", "-"));
                participant.setDeltaSeconds(getStringFromJSON(user, "deltaSeconds", "-1"));
                participant.setStatusIcon(getStringFromJSON(user, "statusIcon", ""));
                participant.setChecked(false);
                participants.add(participant);
            }
        }
        updateVisibilityList(participants.size());
        return participants;
    }

    /**
     * Each UI helper below touches a fragment only when the task's action picks it, the fragment's
     * static key equals this key, and the fragment is visible.
     */
    private void updateLastUpdate() {
        if (Action.GET_PARTICIPANT_LIST == action) {
            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible) {
                ParticipantListFragment.updateLastUpdate(getContext());
            }
        } else if (Action.GET_PARTICIPANT_SELECT_LIST == action) {
            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible) {
                ParticipantSelectListFragment.updateLastUpdate(getContext());
            }
        }
    }

    private void updateVisibilityList(int size) {
        if (Action.GET_PARTICIPANT_LIST == action) {
            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible) {
                ParticipantListFragment.setVisibilityEmptyList(size);
            }
        } else if (Action.GET_PARTICIPANT_SELECT_LIST == action) {
            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible) {
                ParticipantSelectListFragment.setVisibilityEmptyList(size);
            }
        }
    }

    /**
     * The layout is also checked for null, since the static field is set only when the fragment's
     * view is created.
     */
    private void showSwipeRefresh(boolean isRefreshing) {
        if (Action.GET_PARTICIPANT_LIST == action) {
            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible) {
                if(ParticipantListFragment.mSwipeRefreshLayout != null){
                    ParticipantListFragment.mSwipeRefreshLayout.setRefreshing(isRefreshing);
                }
            }
        } else if (Action.GET_PARTICIPANT_SELECT_LIST == action) {
            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible) {
                if(ParticipantSelectListFragment.mSwipeRefreshLayout != null){
                    ParticipantSelectListFragment.mSwipeRefreshLayout.setRefreshing(isRefreshing);
                }
            }
        }
    }

    /**
     * Replaces the cached list for key and saves the whole model.
     */
    private void persistData(List<ParticipantVO> list) {
        ParticipantModel.getInstance().setParticipantList(key, list);
        ParticipantModel.getInstance().persistData();
    }

    /**
     * Marks a call for key as in flight (true) or finished (false); executeTask reads it back
     * through getLastRefresh.
     */
    private void updateIsRefresh(boolean isRefresh) {
        ParticipantModel.getInstance().setLastRefresh(key, isRefresh);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh){
        this.forceRefresh = forceRefresh;
    }

    public void setItemChecked(HashMap<String, Object> itemChecked) {
        this.itemChecked = itemChecked;
    }
}
