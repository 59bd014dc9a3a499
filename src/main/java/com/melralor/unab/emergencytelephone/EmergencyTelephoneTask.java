/*
 * Fetches the emergency-phone list for one key through the inherited callMashup and stores it in
 * EmergencyTelephoneModel. executeTask uses the model's refresh flag, its last-update date and
 * forceRefresh to decide whether to call, and sets the flag when a call starts. Each of the three
 * callbacks hides the spinner, clears the flag and persists the model. setKey and setForceRefresh
 * must be called before executeTask.
 */
package com.melralor.unab.emergencytelephone;

import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.emergencytelephone.model.EmergencyTelephoneModel;
import com.melralor.unab.emergencytelephone.model.EmergencyTelephoneVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyTelephoneTask extends MelralorTask {
	private boolean forceRefresh = Boolean.FALSE;
	private String key;

	public EmergencyTelephoneTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(Action action, String client, HashMap<String, Object> params) {
		    boolean lastRefresh = EmergencyTelephoneModel.getInstance().getLastRefresh(key);
			// Errors are shown only for a forced refresh, that is, a user swipe.
			this.showError = this.forceRefresh;
			this.forceToResponse = true;
			// If a call is already flagged and this one is not forced, only the spinner is shown.
			// For example, lastRefresh true with forceRefresh false starts nothing, while a swipe
			// falls through and calls again.
			if (lastRefresh && !forceRefresh){
				showSwipeRefresh(true);
			} else if (isTimeToRefresh(EmergencyTelephoneModel.getInstance().getLastUpdate(key)) || forceRefresh) {
				if(callMashup(client, params)){
					showSwipeRefresh(true);
					// Flags the key as in progress so a later unforced executeTask does not start a
					// second call. Every callback clears the flag.
					updateIsRefresh(true);
				}else{
					// callMashup returned false, so no call runs, the spinner is hidden and the
					// flag stays unset.
					showSwipeRefresh(false);
				}
			}
		return false;
	}

	@SuppressWarnings("unused")
	@Override
	public void mashupFinishedWithResponse(Object entity) throws MelralorException {
		super.mashupFinishedWithResponse(entity);
		showSwipeRefresh(false);
		// A null parsed response skips all handling but still clears the flag, so later unforced
		// calls are not blocked.
		if (this.response != null) {
			String status;
			try {
				JSONObject jsonObject = this.response.getJSONObject(EmergencyTelephoneConstants.RESPONSE_TIDINGS);
				if (jsonObject != null) {
					status = jsonObject.getString("status");					
					switch (status) {
					case "OK":
						// A reply without "list" passes null, which getListTelephones turns into
						// an empty list. That empty list still replaces the stored one.
						JSONArray jsonArray = jsonObject.has("list") ? jsonObject.getJSONArray("list") : null;
						final List<EmergencyTelephoneVO> newTelephones = getListTelephones(jsonArray);
						// The adapter is changed only for the same key on a visible screen; the
						// model below is updated either way.
						if(EmergencyTelephoneListFragment.key.equals( this.key ) && EmergencyTelephoneListFragment.isVisible) {
							EmergencyTelephoneListFragment.mAdapter.clear();
							for (EmergencyTelephoneVO telephone : newTelephones) {
								EmergencyTelephoneListFragment.mAdapter.add(telephone);
							}
							EmergencyTelephoneListFragment.mAdapter.notifyDataSetChanged();
						}
						EmergencyTelephoneModel.getInstance().setTeleList(key, newTelephones);
						EmergencyTelephoneModel.getInstance().persistData();
						break;
					case "NOK":
						String informationMessage = this.getStringFromJSON(
								jsonObject, "message",
								this.getContext().getString(R.string.defaultError));
						this.showToast(informationMessage);
						break;

					default:
						this.showToast( this.getContext().getString(R.string.defaultError) );
						break;
					}
				}
			} catch (JSONException e) {				
				e.printStackTrace();
			}
			// Reached after OK, NOK, any other status and a JSON error alike, so the in-progress
			// flag never outlives the reply.
			EmergencyTelephoneModel.getInstance().setLastRefresh(key, false);
			EmergencyTelephoneModel.getInstance().persistData();
			this.updateLastUpdate();
		} else {
			EmergencyTelephoneModel.getInstance().setLastRefresh(key, false);
			EmergencyTelephoneModel.getInstance().persistData();
		}
	}

	@Override
	public void mashupFinishedWithError(Object entity) throws MelralorException {
		super.mashupFinishedWithError(entity);
		showSwipeRefresh(false);		
		EmergencyTelephoneModel.getInstance().setLastRefresh(key, false);
		EmergencyTelephoneModel.getInstance().persistData();

	}

	@Override
	public void mashupNetworkError(Object entity) throws MelralorException {
		super.mashupNetworkError(entity);
		showSwipeRefresh(false);
		EmergencyTelephoneModel.getInstance().setLastRefresh(key, false);
		EmergencyTelephoneModel.getInstance().persistData();
	}

	private ArrayList<EmergencyTelephoneVO> getListTelephones(JSONArray jsonArray){

		ArrayList<EmergencyTelephoneVO> telephoneList = new ArrayList<>();

		if (jsonArray != null) {
			JSONObject jsonTelephone = null;
			for (int index = 0; index < jsonArray.length(); index++) {
				try {
					jsonTelephone = jsonArray.getJSONObject(index);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EmergencyTelephoneVO emergencyTele = new EmergencyTelephoneVO();
				emergencyTele.setName(getStringFromJSON(jsonTelephone, "name", ""));
				emergencyTele.setEmail(getStringFromJSON(jsonTelephone, "email", ""));
				emergencyTele.setPhone1(getStringFromJSON(jsonTelephone, "phone1", ""));
				emergencyTele.setPhone2(getStringFromJSON(jsonTelephone, "phone2", ""));

				telephoneList.add(emergencyTele);
			}
		}
		// Updates the empty-list view as a side effect, before the adapter is refilled.
		updateVisibilityList(telephoneList.size());
		return telephoneList;
	}
	
	private void updateLastUpdate() {
		// Each UI helper here acts only while the fragment shows this task's key and is visible. A
		// reply for another key updates the model but not the screen.
		if (EmergencyTelephoneListFragment.key.equals( this.key ) && EmergencyTelephoneListFragment.isVisible) {
			FragmentMelralor.updateLastUpdate(EmergencyTelephoneModel.getInstance().getLastUpdate(key), EmergencyTelephoneListFragment.mActionBar);
		}
	}
	
	private void updateVisibilityList(int size) {
		if (EmergencyTelephoneListFragment.key.equals( this.key ) && EmergencyTelephoneListFragment.isVisible) {
			FragmentMelralor.setVisibilityEmptyList(EmergencyTelephoneListFragment.mEmptyList, size);
		}
	}
	
	private void showSwipeRefresh(boolean show) {
		if (EmergencyTelephoneListFragment.key.equals( this.key ) && EmergencyTelephoneListFragment.isVisible) {
			if (EmergencyTelephoneListFragment.mSwipeRefreshLayout != null) {
				EmergencyTelephoneListFragment.mSwipeRefreshLayout.setRefreshing(show);
			}
		}
	}

	private void updateIsRefresh(boolean b) {
		EmergencyTelephoneModel.getInstance().setLastRefresh(key, b);	
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public void setKey(String key) {
		this.key = key;
	}	
}
