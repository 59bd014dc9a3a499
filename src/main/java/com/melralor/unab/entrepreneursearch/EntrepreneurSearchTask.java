/*
 * Runs the entrepreneur search requests and applies their results for two actions: fetching the
 * participant list and fetching the city and industry filter options. executeTask uses the cached
 * last-update time and a per-key refreshing flag to decide whether to send a request.
 * mashupFinishedWithResponse, mashupFinishedWithError or mashupNetworkError later parse the reply,
 * store it in the singleton models under key and reset the refreshing flag. With a SearchFragment
 * set, the participant list shows a progress dialog and starts the activity in intent once data is
 * ready; without one, it updates the visible participant list screen through its static fields and
 * swipe-refresh spinner. Callers must set key, forceRefresh, the dialog, the intent and, where
 * used, the fragment before executeTask, since these fields are read throughout.
 */
package com.melralor.unab.entrepreneursearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melralor.unab.R;
import com.melralor.unab.entrepreneursearch.model.EntrepreneurSearchModelNew;
import com.melralor.unab.entrepreneursearch.model.FilterModel;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntrepreneurSearchTask extends MelralorTask {

	/**
	 * Action of the last executeTask call; the completion callbacks branch on it, so it must be
	 * set before any reply arrives.
	 */
	private Action action;
	/**
	 * Cache key into the search models; every lookup, store and screen match in this task uses it.
	 */
	private String key;
	/**
	 * When true, a request is sent even if the cached data is still fresh; without a fragment it
	 * also overrides the participant list's running flag, and executeTask copies it into the
	 * inherited showError flag.
	 */
	private boolean forceRefresh;
	SearchFragment searchFragment;
	Bundle bundle;
	ProgressDialog mProgressDialog;
	Intent intent;
	/**
	 * Shared accumulator: the filter parsers append to this one list and return it, so successive
	 * calls add to the same entries instead of starting fresh.
	 */
	List<FilterModel> filterModelsList = new ArrayList<FilterModel>();
	public EntrepreneurSearchTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(Action action, String endpoint, HashMap<String, Object> urlParams) {
		this.action = action;
		this.showError = forceRefresh;
		switch (action) {

		case GET_SEARCH_PARTICIPANT_LIST:

			// A key never fetched reads back as Date(0), the model's placeholder entry.
			Date searchLastUpdate = EntreprenuerSearchModel.getInstance().getLastUpdate(key);
			if (getSearchFragment() != null) {
				Log.d("Searchtask", "getSearchFragment not null");
				if (isTimeToRefresh(searchLastUpdate) || forceRefresh) {
					// The result of callMashup decides the UI: the dialog is shown when the
					// request went out and dismissed otherwise.
					if (callMashup(endpoint, urlParams)) {
						mProgressDialog.show();
					} else {
						mProgressDialog.dismiss();
					}
				} else {
					loadJobPortalSearchListFragment();
				}
			} else {
				Log.d("Searchtask", "getSearchFragment null");
				// A refresh for this key is already marked as running, so only the spinner is
				// shown and no second request is sent, unless forced: a stored flag may outlive
				// a request that never ended.
				if (EntreprenuerSearchModel.getInstance().getLastRefresh(key) && !forceRefresh) {
					showSwipeRefresh(true);
				} else {
					if (isTimeToRefresh(searchLastUpdate) || forceRefresh) {
						if (callMashup(endpoint, urlParams)) {
							showSwipeRefresh(true);
							// Marks key as refreshing so that a second call while this request
							// runs only shows the spinner, through the check above.
							updateIsRefresh(true);
						} else {
							showSwipeRefresh(false);
						}
					}
				}
			}
			break;

		case GET_SEARCH_FILTER_LIST:

			Date filterLastUpdate = EntrepreneurSearchModelNew.getInstance().getLastUpdate(key);
			// A running flag only shows the dialog and sends nothing, with no forceRefresh
			// override; otherwise staleness or forceRefresh decides.
			if (EntrepreneurSearchModelNew.getInstance().getLastRefresh(key)) {
				showProgressBar();
			} else {
				if (isTimeToRefresh(filterLastUpdate) || forceRefresh) {
					if (callMashup(endpoint, urlParams)) {
						showProgressBar();
					} else {
						hideProgressBar();
					}
				}
			}
			break;
		}
		return false;
	}
	
	/**
	 * Starts the activity given through setIntent from the task's context, so setIntent must be
	 * called first.
	 */
	public void loadJobPortalSearchListFragment() {
		getContext().startActivity(getIntent());
	}
	private void navigateToSearchFragmet()
	{

	}
	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
	@Override
	public void mashupFinishedWithResponse(Object result) throws MelralorException {
		super.mashupFinishedWithResponse(result);
		if (response != null) {
			switch (action) {
			
			case GET_SEARCH_PARTICIPANT_LIST:
                // Starts as "ERR" so a reply without a recognised status falls through to the
                // default toast.
                String status = "ERR";
                JSONObject searchListResponse = null;
                JSONArray searchParticipantListArray = null;

                try {
					searchListResponse = response.getJSONObject("entreprenuerSearchresponse");
					if (searchListResponse != null) {
						searchParticipantListArray = searchListResponse.getJSONArray("list");
						status = searchListResponse.getString("status");
					}

					switch (status) {
					case "OK":
                        if (getSearchFragment() != null) {
							persistData(getSearchResults(searchParticipantListArray));
							mProgressDialog.dismiss();
							loadJobPortalSearchListFragment();
						} else {
							List<SearchVO> searchList = getSearchResults(searchParticipantListArray);
							persistData(searchList);
							// Only the list screen currently showing this key is refilled; results
							// for other keys are only stored.
							if (EntrepreneurSearchParticipantList.key.equals(key)
									&& EntrepreneurSearchParticipantList.isVisible) {
								EntrepreneurSearchParticipantList.adapter.clear();
								for (SearchVO searchVO : searchList) {
									EntrepreneurSearchParticipantList.adapter.add(searchVO);

								}
							}
						}
						break;
					case "NOK":
						if (getSearchFragment() != null) {
							mProgressDialog.dismiss();
						}
						showToast(getStringFromJSON(searchListResponse, "message", getContext().getString(R.string.defaultError)));
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
					}
				} catch (JSONException e1) {
					// On a parse failure only fragment mode closes its dialog and shows an error;
					// list mode relies on the spinner reset below.
					e1.printStackTrace();
					if (getSearchFragment() != null) {
						mProgressDialog.dismiss();
						showToast(getContext().getString(R.string.defaultError));
					}
				}
				showSwipeRefresh(false);
				// Cleared on every outcome, including NOK and parse errors, so the next
				// executeTask can send a new request; persisted so the cleared flag also survives
				// a restart.
				EntreprenuerSearchModel.getInstance().setLastRefresh(key, false);
				EntreprenuerSearchModel.getInstance().persistData();

				// The last-update subtitle belongs to list mode only.
				if (getSearchFragment() == null) {
					updateLastUpdate();
				}
				break;
			case GET_SEARCH_FILTER_LIST:
				// status is the variable declared in the previous case and is in scope through the
				// shared switch block, but it is not assigned on this path, so it is reset here.
				status = "ERR";
				List<FilterModel> industryList = new ArrayList<FilterModel>();
				JSONArray cityListArray = new JSONArray();
				// Dismissed before parsing, so the dialog closes whatever the outcome.
				mProgressDialog.dismiss();
				JSONObject industryCityResponse;
				try {
					industryCityResponse = response.getJSONObject("industrylistResponse");
					if (industryCityResponse != null) {
						status = industryCityResponse.getString("status");
					}

					switch (status) {
					case "OK":

						cityListArray = (industryCityResponse.getJSONArray("cityList"));
						JSONArray industryListArray = (industryCityResponse.getJSONArray("industryList"));
						// Both parsers append to filterModelsList and return it, so industryList
						// ends up as the same list object holding the city entries followed by the
						// industry entries, and that combined list is stored under key. For
						// example, on a fresh task two cities and three industries store five
						// entries, cities first.
						filterModelsList = getFilterCityResults(cityListArray);
						industryList = getFilterIndustryResults(industryListArray);
						persistFilterData(industryList);
						// The spinners are refilled only while the search screen reports itself
						// visible, and the fragment set on this task is then used directly.
						if(SearchFragment.isVisible){
						getSearchFragment().setDataToSpinner();}
						break;
					case "NOK":
						showToast(getStringFromJSON(industryCityResponse, "message", getContext().getString(R.string.defaultError)));
						break;

					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// Cleared even after NOK or a parse failure so later calls do not stay on the
				// dialog-only path.
				EntrepreneurSearchModelNew.getInstance().setLastRefresh(key, false);
				EntrepreneurSearchModelNew.getInstance().persistData();
				break;

			default:
				break;
			}
		} else if (Action.GET_SEARCH_PARTICIPANT_LIST.equals(action)) {
			if (getSearchFragment() != null) {
				mProgressDialog.dismiss();
			}
			showSwipeRefresh(false);
			EntreprenuerSearchModel.getInstance().setLastRefresh(key, false);
			EntreprenuerSearchModel.getInstance().persistData();
		}

	}

	/**
	 * Maps each array element to a SearchVO, reading every field through getStringFromJSON with ""
	 * as the default. Title and name both come from firstName, and the subzone comes from city. An
	 * element that cannot be read as an object leaves participantObject null, and an entry is
	 * still added. A null or empty array yields an empty list, and in list mode its size, 0
	 * included, is passed on so the screen can switch to its empty state.
	 */
	public List<SearchVO> getSearchResults(JSONArray jsonArray) {
		List<SearchVO> searchFragmentlist = new ArrayList<SearchVO>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int x = 0; x < jsonArray.length(); x++) {
                SearchVO searchFragmentData = new SearchVO();
				JSONObject participantObject = null;
				try {
					participantObject = jsonArray.getJSONObject(x);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				searchFragmentData.setTitle(getStringFromJSON(participantObject, "firstName", ""));
				searchFragmentData.setSubTitle(getStringFromJSON(participantObject, "startupName", ""));
				searchFragmentData.setMobileNumber(getStringFromJSON(participantObject, "mobilePhone", ""));
				searchFragmentData.setEmail(getStringFromJSON(participantObject, "email", ""));
				searchFragmentData.setFacebookUrl(getStringFromJSON(participantObject, "facebook", ""));
				searchFragmentData.setTwitterUrl(getStringFromJSON(participantObject, "twitter", ""));
				searchFragmentData.setWebPageUrl(getStringFromJSON(participantObject, "webPage", ""));

                searchFragmentData.setFirstName(getStringFromJSON(participantObject, "firstName", ""));
                searchFragmentData.setLastName(getStringFromJSON(participantObject, "lastName", ""));
                searchFragmentData.setId(getStringFromJSON(participantObject, "userId", ""));
                searchFragmentData.setUsername(getStringFromJSON(participantObject, "userName", ""));
                searchFragmentData.setName(getStringFromJSON(participantObject, "firstName", ""));
                searchFragmentData.setLastSeen(getStringFromJSON(participantObject, "lastSeen", ""));
                searchFragmentData.setDeltaSeconds(getStringFromJSON(participantObject, "deltaSeconds", ""));

                searchFragmentData.setStatusIcon(getStringFromJSON(participantObject, "statusIcon", ""));
                searchFragmentData.setIconImage(getStringFromJSON(participantObject, "imgUrl", ""));
                searchFragmentData.setProfileName(getStringFromJSON(participantObject, "profileName", ""));
                searchFragmentData.setIndustry(getStringFromJSON(participantObject, "industry", ""));
                searchFragmentData.setSubzone(getStringFromJSON(participantObject, "city", ""));
                String description = getStringFromJSON(participantObject, "description", "");
                searchFragmentData.setDescription(description);
                searchFragmentData.setProgramName(getStringFromJSON(participantObject, "programName", ""));

				searchFragmentlist.add(searchFragmentData);
			}
		}
		if (getSearchFragment() == null) {
			updateVisibilityList(searchFragmentlist.size());
		}
		return searchFragmentlist;
	}

	/**
	 * Appends one FilterModel per element to the shared filterModelsList, tagged "city" as
	 * separator name with its id and name, and returns that same list, so earlier entries stay.
	 */
	public List<FilterModel> getFilterCityResults(JSONArray jsonArray) {

		if (jsonArray != null && jsonArray.length() > 0) {
			for (int x = 0; x < jsonArray.length(); x++) {
				FilterModel entrepreneurSearchFilterData = new FilterModel();
				JSONObject jsonObject = null;
				try {
					jsonObject = jsonArray.getJSONObject(x);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				entrepreneurSearchFilterData.setSepratorName("city");
				entrepreneurSearchFilterData.setCityId(getStringFromJSON(jsonObject, "cityId", ""));
				entrepreneurSearchFilterData.setCityName(getStringFromJSON(jsonObject, "city", ""));

				filterModelsList.add(entrepreneurSearchFilterData);
			}
		}
		return filterModelsList;
	}

	/**
	 * Follows the same pattern as the city parser but tags entries "job" and reads jobTypeId and
	 * jobType.
	 */
	public List<FilterModel> getFilterJobResults(JSONArray jsonArray) {

		if (jsonArray != null && jsonArray.length() > 0) {
			for (int x = 0; x < jsonArray.length(); x++) {
				FilterModel entrepreneurSearchFilterData = new FilterModel();
				JSONObject jsonObject = null;
				try {
					jsonObject = jsonArray.getJSONObject(x);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				entrepreneurSearchFilterData.setSepratorName("job");
				entrepreneurSearchFilterData.setJobTypeId(getStringFromJSON(jsonObject, "jobTypeId", ""));
				entrepreneurSearchFilterData.setJobType(getStringFromJSON(jsonObject, "jobType", ""));

				filterModelsList.add(entrepreneurSearchFilterData);
			}
		}
		return filterModelsList;
	}

	/**
	 * Follows the same pattern with the tag "industry", reading industryId and industryName into
	 * the shared list.
	 */
	public List<FilterModel> getFilterIndustryResults(JSONArray jsonArray) {

		if (jsonArray != null && jsonArray.length() > 0) {
			for (int x = 0; x < jsonArray.length(); x++) {
				FilterModel entrepreneurSearchFilterData = new FilterModel();
				JSONObject jsonObject = null;
				try {
					jsonObject = jsonArray.getJSONObject(x);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				entrepreneurSearchFilterData.setSepratorName("industry");
				entrepreneurSearchFilterData.setIndustryId(getStringFromJSON(jsonObject, "industryId", ""));
				entrepreneurSearchFilterData.setIndustryName(getStringFromJSON(jsonObject, "industryName", ""));

				filterModelsList.add(entrepreneurSearchFilterData);
			}
		}
		return filterModelsList;
	}

	@Override
	public void mashupFinishedWithError(Object result) throws MelralorException {
		super.mashupFinishedWithError(result);
		if (Action.GET_SEARCH_PARTICIPANT_LIST.equals(action)) {
			if (getSearchFragment() != null) {
				mProgressDialog.dismiss();
			}
			showSwipeRefresh(false);
			EntreprenuerSearchModel.getInstance().setLastRefresh(key, false);
			EntreprenuerSearchModel.getInstance().persistData();
		} else if (Action.GET_SEARCH_FILTER_LIST.equals(action)) {
			hideProgressBar();
		}

	}

	@Override
	public void mashupNetworkError(Object result) throws MelralorException {
		super.mashupNetworkError(result);
		if (Action.GET_SEARCH_PARTICIPANT_LIST.equals(action)) {
			if (getSearchFragment() != null) {
				mProgressDialog.dismiss();
			}
			showSwipeRefresh(false);
			EntreprenuerSearchModel.getInstance().setLastRefresh(key, false);
			EntreprenuerSearchModel.getInstance().persistData();
		} else if (Action.GET_SEARCH_FILTER_LIST.equals(action)) {
			hideProgressBar();
		}
	}

	/**
	 * Storing the list under key also stamps lastUpdate with the current time and clears the
	 * running flag; the whole model is then written to disk.
	 */
	private void persistData(List<SearchVO> list) {
		EntreprenuerSearchModel.getInstance().setEntrepreneurList(key, list);
		EntreprenuerSearchModel.getInstance().persistData();
	}

	/**
	 * Stores the filter options in EntrepreneurSearchModelNew under key and saves that model.
	 */
	private void persistFilterData(List<FilterModel> list) {
		EntrepreneurSearchModelNew.getInstance().setEntrepreneurSearchFilterList(key, list);
		EntrepreneurSearchModelNew.getInstance().persistData();
	}

	/**
	 * Sets the list screen's action-bar subtitle to the never string while lastUpdate is still the
	 * Date(0) placeholder, and otherwise to a time-ago text. After an OK reply, persistData has
	 * just stamped the current time; after NOK or a parse error, the older time remains.
	 */
	private void updateLastUpdate() {
		if (EntrepreneurSearchParticipantList.key.equals(key) && EntrepreneurSearchParticipantList.isVisible) {
			String lastUpdate = getContext().getString(R.string.never);
			if (!EntreprenuerSearchModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
				lastUpdate = MelralorDate.getTimeAgo(EntreprenuerSearchModel.getInstance().getLastUpdate(key).getTime());
			}
			if (EntrepreneurSearchParticipantList.mActionBar != null && EntrepreneurSearchParticipantList.isVisible) {
				EntrepreneurSearchParticipantList.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + lastUpdate);
			}
		}
	}

	/**
	 * Forwarded only to the list screen that is showing this key.
	 */
	private void updateVisibilityList(int size) {
		if (EntrepreneurSearchParticipantList.key.equals(key) && EntrepreneurSearchParticipantList.isVisible) {
			EntrepreneurSearchParticipantList.setVisibilityEmptyList(size);
		}
	}

	private void updateIsRefresh(boolean isRefresh) {
		EntreprenuerSearchModel.getInstance().setLastRefresh(key, isRefresh);
	}

	/**
	 * Touches the spinner only in list mode and only when the visible list screen shows this key;
	 * in every other case it does nothing.
	 */
	private void showSwipeRefresh(boolean isRefreshing) {
		if ((getSearchFragment() == null) && EntrepreneurSearchParticipantList.key.equals(key) && EntrepreneurSearchParticipantList.isVisible) {

			EntrepreneurSearchParticipantList.mSwipeRefreshLayout.setRefreshing(isRefreshing);
		}
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public SearchFragment getSearchFragment() {
		return searchFragment;
	}

	public void setSearchFragment(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	/**
	 * mProgressDialog must be set through setmProgressDialog before the dialog is shown or hidden.
	 */
	private void showProgressBar() {
		mProgressDialog.show();
	}

	public void hideProgressBar() {
		mProgressDialog.dismiss();
	}

	public ProgressDialog getmProgressDialog() {
		return mProgressDialog;
	}

	public void setmProgressDialog(ProgressDialog mProgressDialog) {
		this.mProgressDialog = mProgressDialog;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

}
