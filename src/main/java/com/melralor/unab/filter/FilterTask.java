/*
 * Loads the filter list for one key through MelralorTask's callMashup and decides whether a call
 * is needed from a persisted pending flag and the age of the cached data. A successful response is
 * parsed into Filter objects whose selection is restored from FilterModel, then stored in the
 * model. The items are pushed into FilterListFragment's static views only when that screen is
 * visible and showing the same key. Every finishing callback hides the spinner and clears the
 * pending flag. setKey must be called before executeTask, because every model lookup uses the key.
 */
package com.melralor.unab.filter;

import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.filter.model.Filter;
import com.melralor.unab.filter.model.FilterModel;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterTask extends MelralorTask {

	private boolean forceRefresh;
	private String	key;
	private String	listKey;

	public FilterTask(Context context, String listKey) {

		super(context);
		this.listKey = listKey;
	}

	@Override
	protected boolean isTimeToRefresh(Date lastUpdate) {

		// True when the milliseconds since lastUpdate exceed the value returned by
		// getSecondsToRefresh(key). An epoch lastUpdate, as for a never-loaded list, makes this
		// true for any realistic threshold.
		return (((new Date().getTime() - lastUpdate.getTime()) > FilterModel.getInstance().getSecondsToRefresh(key)));
	}

	@Override
	public boolean executeTask(Action action, String method, HashMap<String, Object> parameters) {

		boolean islevelUpTask = false;

		// A persisted true flag means a request for this key is in flight, so only the spinner is
		// shown and no second call is made, unless the user forces a refresh.
		boolean isRefresh = FilterModel.getInstance().getIsRefresh(key);

		showError = forceRefresh;

		if (isRefresh && !forceRefresh) {

			showSwipeRefresh(true);

		} else if (isTimeToRefresh(FilterModel.getInstance().getLastUpdate(key, listKey)) || forceRefresh) {

			// The pending flag is set only when the call was actually issued. On false the spinner
			// is hidden and the flag is left as it was.
			if (callMashup(method, parameters)) {
				showSwipeRefresh(true);
				setIsRefresh(true);
			} else {
				showSwipeRefresh(false);
			}

		}
		// Always false, since nothing here changes it.
		return islevelUpTask;
	}

	@Override
	public void mashupFinishedWithResponse(Object result) throws MelralorException {

		super.mashupFinishedWithResponse(result);

		showSwipeRefresh(false);

		// A null response clears the pending flag without touching the list or the subtitle.
		if (this.response == null) {
			setIsRefresh(false);
			return;
		}

		// "ERR" is the fallback, so a response whose status cannot be read reaches the default
		// branch and a generic error toast. If the status reads but the array does not, status
		// stays "OK" and the null array becomes an empty list.
		String status = "ERR";

		JSONArray filterArray = null;
		JSONObject resp = new JSONObject();

		String seconds = Constants.DEFAULT_SECONDS_TO_REFRESH_LIST.toString();

		try {
			resp = this.response.getJSONObject("response");
			status = resp.getString("status");
			filterArray = resp.getJSONArray(listKey);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		switch (status) {
			case "OK":

				ArrayList<Filter> itemsList = getFilterList(filterArray);

				// The visible adapter is refreshed only for the same key, while the model below is
				// updated in every case.
				if (FilterListFragment.key.equals(key) && FilterListFragment.isVisible) {
					FilterListFragment.mAdapter.clear();
					for (Filter item : itemsList) {
						FilterListFragment.mAdapter.add(item);
					}
				}

				updateVisibilityList(itemsList.size());
				FilterModel.getInstance().setFilterList(key, listKey, itemsList, seconds);

				break;

			case "NOK":

				showToast(getStringFromJSON(resp, "message", getContext().getString(R.string.defaultError)));

				break;
			default:

				showToast(getContext().getString(R.string.defaultError));
		}

		// Runs after any status, including "NOK", so the flag is cleared and the subtitle reflects
		// the model's current last-update time.
		setIsRefresh(false);

		updateLastUpdate();
	}

	@Override
	public void mashupFinishedWithError(Object result) throws MelralorException {

		super.mashupFinishedWithError(result);
		showSwipeRefresh(false);
		// Without clearing the flag, the next non-forced executeTask would only show the spinner
		// and never call again.
		setIsRefresh(false);
	}

	@Override
	public void mashupNetworkError(Object result) throws MelralorException {

		super.mashupNetworkError(result);
		showSwipeRefresh(false);
		setIsRefresh(false);
	}

	private ArrayList<Filter> getFilterList(JSONArray serviceData) {

		ArrayList<Filter> items = new ArrayList<>();

		// The list may be missing from an otherwise successful response
		if (serviceData == null) {
			return items;
		}

		for (int i = 0; i < serviceData.length(); i++) {

			JSONObject filterData = null;
			try {
				// A row that cannot be read still yields a Filter, built from a null object.
				filterData = serviceData.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Filter filter = new Filter();

			filter.setId(getStringFromJSON(filterData, "id", ""));
			filter.setName(getStringFromJSON(filterData, "name", ""));
			filter.setType(getStringFromJSON(filterData, "type", ""));
			// Restores the saved choice, so a reload does not lose filters the user checked
			// earlier.
			filter.setSelected(FilterModel.getInstance().filterIsSelected(key, listKey, filter.getId()));

			items.add(filter);
		}

		return items;
	}

	private void updateLastUpdate() {

		// This guard, like the ones below, keeps a task for another key, or one finishing while
		// the screen is paused, from changing the shown views.
		if (FilterListFragment.key.equals(key) && FilterListFragment.isVisible) {
			FragmentMelralor.updateLastUpdate(FilterModel.getInstance().getLastUpdate(key, listKey), FilterListFragment.mActionBar);
		}
	}

	private void updateVisibilityList(int itemsSize) {

		if (FilterListFragment.key.equals(key) && FilterListFragment.isVisible) {
			FragmentMelralor.setVisibilityEmptyList(FilterListFragment.mEmptyList, itemsSize);
		}
	}

	private void showSwipeRefresh(boolean show) {

		if (FilterListFragment.key.equals(key) && FilterListFragment.isVisible) {
			FilterListFragment.mSwipeRefreshLayout.setRefreshing(show);
		}
	}

	/**
	 * The flag is written to storage at once, so a later task instance sees whether a request is
	 * still pending.
	 */
	private void setIsRefresh(boolean isRefresh) {

		FilterModel.getInstance().setIsRefresh(key, isRefresh);
		FilterModel.getInstance().persistData();
	}

	public void setForceRefresh(boolean forceRefresh) {

		this.forceRefresh = forceRefresh;
	}

	public void setKey(String key) {

		this.key = key;
	}
}
