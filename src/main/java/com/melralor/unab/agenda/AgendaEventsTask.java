/*
 * Sends agenda requests through MelralorTask and applies the replies. For event lists, executeTask
 * checks the in-flight flag kept in AgendaEventModel. A set flag only shows the spinner; otherwise
 * the call goes out when the last update is old enough or a refresh was forced, and the flag is
 * then set. The reply callback parses the list, refills the list fragment's static adapter when
 * that fragment shows the same key, stores the list in the model and clears the flag; the error
 * and network callbacks clear it too. Subscription replies mark the news item subscribed and
 * refresh its detail screen.
 */
package com.melralor.unab.agenda;

import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.agenda.model.AgendaEventModel;
import com.melralor.unab.agenda.model.AgendaEventVO;
import com.melralor.unab.agenda.model.AgendaNewsVO;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaEventsTask extends MelralorTask {

	/**
	 * Also copied into showError in executeTask.
	 */
	private boolean forceRefresh;
	private String key;
	/**
	 * Read only for an "OK" subscription reply, so setNewsVO and setDetailFragment must be called
	 * before such a request.
	 */
	private AgendaNewsVO newsVO;
	private AgendaNewsDetailFragment detailFragment;
	/**
	 * Remembered by executeTask so the reply callback knows which payload to parse.
	 */
	private Action action;

	public AgendaEventsTask(Context context) {
		super(context);
	}

	public AgendaEventsTask(Context context, ProgressDialog dialog) {
		super(context);
		this.dialog = dialog;
	}

	@Override
	public void mashupFinishedWithResponse(Object result) throws MelralorException {
		super.mashupFinishedWithResponse(result);

		// The spinner is stopped first, whatever the reply holds.
		showSwipeRefresh(false);
		if(response != null){
			JSONObject json = null; JSONArray array = null;
			switch (action) {
				case ACTION_GET_EVENT:

					try {

						// getJSONObject throws when "entrepreneurshipResponse" is missing. That
						// case lands in the catch below, which shows the default error.
						json = this.response.getJSONObject("entrepreneurshipResponse");

						String status;
						if (response.getJSONObject("entrepreneurshipResponse") != null) {
							status = response.getJSONObject("entrepreneurshipResponse").getString("status");
						} else {
							status = "ERR";
						}

						// "OK" loads the list, "NOK" shows the server message or the default
						// error, and any other status shows the default error.
						switch (status) {
							case "OK":
								// A reply without "list" gives a null array and so an empty event
								// list, which empties the adapter and the cached list.
								array = json.has("list") ? json.getJSONArray("list") : null;
								List<AgendaEventVO> eventList = this.getListEvent(array);
								// The shared adapter is refilled only when it shows this key.
								if (AgendaEventListFragment.mAdapter != null && AgendaEventListFragment.key.equals(key)) {
									AgendaEventListFragment.mAdapter.clear();
									for (AgendaEventVO event : eventList) {
										AgendaEventListFragment.mAdapter.add(event);
									}
									AgendaEventListFragment.mAdapter.notifyDataSetChanged();
								}
								// The model is updated even when the visible screen shows another
								// key, so that list is current when it opens.
								AgendaEventModel.getInstance().setEventList(key, eventList);
								break;

							case "NOK":
								showToast(getStringFromJSON(json, "message", getContext().getString(R.string.defaultError)));
								break;

							default:
								showToast(getContext().getString(R.string.defaultError));
								break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}

					// Runs after every status and after parse failures, clearing the in-flight
					// flag so a later executeTask may call again, then saves and updates the
					// subtitle.
					AgendaEventModel.getInstance().setLastRefresh(key, false);
					AgendaEventModel.getInstance().persistData();
					updateLastUpdate();
					break;

				case ACTION_SUBSCRIBE_TO_EVENT:
					json = null;
					try {
						json = this.response.getJSONObject("responseNews");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					switch (getStringFromJSON(json, "status", "NOK")) {
						case "ACTION_SAVE_DATA":
							try {
								json = new JSONObject("responseNews");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						case "OK":
							newsVO.setSubscribed("true");
							AgendaEventModel.getInstance().persistData();
							if (AgendaNewsDetailFragment.isVisible && newsVO.getSlug().equals(detailFragment.getNewsId())) {
								detailFragment.checkEventStatus();
							}
							break;
						case "NOK":
							showToast(getStringFromJSON(json, "message", getContext().getString(R.string.defaultError)));
							break;
						default:
							showToast(getContext().getString(R.string.defaultError));
							break;
					}

					break;
			}
		} else if (action == Action.ACTION_GET_EVENT) {
			AgendaEventModel.getInstance().setLastRefresh(key, false);
			AgendaEventModel.getInstance().persistData();
		}
	}

	@Override
	public void mashupFinishedWithError(Object result) throws MelralorException {
		super.mashupFinishedWithError(result);
		showSwipeRefresh(false);
		AgendaEventModel.getInstance().setLastRefresh(key, false);
		AgendaEventModel.getInstance().persistData();
	}
	
	@Override
	public void mashupNetworkError(Object result) throws MelralorException {
		super.mashupNetworkError(result);
		showSwipeRefresh(false);
		AgendaEventModel.getInstance().setLastRefresh(key, false);
		AgendaEventModel.getInstance().persistData();
	}

	@Override
	public boolean executeTask(Action action, String service, HashMap<String, Object> parameters) {
		
		boolean lastRefresh = AgendaEventModel.getInstance().getLastRefresh(key);
		showError			= this.forceRefresh;
		forceToResponse		= true;
		this.action = action;

		switch (action) {
			case ACTION_GET_EVENT:
				// A request for this key is already in flight, so no second call is made.
				if (lastRefresh) {
					showSwipeRefresh(true);
				} else if (isTimeToRefresh(AgendaEventModel.getInstance().getLastUpdate(key)) || this.forceRefresh) {
					// If callMashup returns false, the flag stays clear and the spinner is hidden.
					if (callMashup(service, parameters)) {
						showSwipeRefresh(true);
						updateIsRefresh(true);
					} else {
						showSwipeRefresh(false);
					}
				} else {
					showSwipeRefresh(false);
				}
				break;

			case ACTION_SUBSCRIBE_TO_EVENT:

				callMashup(service, parameters);

				break;
			case ACTION_SAVE_DATA:
				callMashup(service, parameters);
				break;
		}

		return false;
	}
	
	/**
	 * Turns each array element into an AgendaEventVO, with missing string fields set to "" and the
	 * categories array kept as JSON text; e.g. two elements give two events. It also updates the
	 * empty view with the count.
	 */
	private List<AgendaEventVO> getListEvent(JSONArray array) {

		JSONObject json = null;
		ArrayList<AgendaEventVO> eventList = new ArrayList<AgendaEventVO>();
		
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				AgendaEventVO event = new AgendaEventVO();

				json = null;
				try {
					json = array.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				event.setReference(getStringFromJSON(json, "referenceId", ""));
				event.setTitle(getStringFromJSON(json, "title", ""));
				event.setUrl(getStringFromJSON(json, "url", ""));
				event.setDateStart(getStringFromJSON(json, "date_without_time", ""));
				event.setDateEnd(getStringFromJSON(json, "end_date_without_time", ""));
				event.setCategory(getStringFromJSON(json, "category", ""));
				event.setTimeStart(getStringFromJSON(json, "timeStart", ""));
				event.setTimeEnd(getStringFromJSON(json, "timeEnd", ""));
				event.setCode(getStringFromJSON(json, "codeToDeploy", ""));
				event.setDescription(getStringFromJSON(json, "descriptionNoHtml", ""));
				event.setTimestart(getStringFromJSON(json, "timestart", ""));
				event.setStrTimeEnd(getStringFromJSON(json, "str_timeEnd", ""));
				event.setImage(getStringFromJSON(json, "img", ""));
				event.setTopic(getStringFromJSON(json, "topic", ""));
				event.setPlace(getStringFromJSON(json, "place", ""));
				event.setOriented(getStringFromJSON(json, "oriented", ""));
				try {
					// An element without "categories" is still added, with its category list left
					// unset.
					event.setCategoryList(json.getJSONArray("categories").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				eventList.add(event);
				
			}
		}
		
		updateVisibilityList(eventList.size());
		
		return eventList;
	}
	
	private void updateLastUpdate() {
		// The subtitle is touched only while the list fragment is visible and shows this task's
		// key.
		if (AgendaEventListFragment.key.equals(key) && AgendaEventListFragment.isVisible) {
			FragmentMelralor.updateLastUpdate(AgendaEventModel.getInstance().getLastUpdate(key), AgendaEventListFragment.mActionBar);
		}
	}
	
	private void updateVisibilityList(int size) {
		if (AgendaEventListFragment.key.equals(key) && AgendaEventListFragment.isVisible) {
			FragmentMelralor.setVisibilityEmptyList(AgendaEventListFragment.mEmptyList, size);
		}
	}
	
	private void showSwipeRefresh(boolean refresh) {
		// The swipe layout is null after the list view is destroyed, so it is checked along with
		// visibility and key.
		if (AgendaEventListFragment.isVisible && AgendaEventListFragment.key.equals(key) && AgendaEventListFragment.mSwipeRefreshLayout != null){
			AgendaEventListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
		}
	}
	
	/**
	 * This is the model flag that executeTask reads as lastRefresh.
	 */
	private void updateIsRefresh(boolean isRefresh) {
		AgendaEventModel.getInstance().setLastRefresh(key, isRefresh);
	}
	
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setNewsVO(AgendaNewsVO newsVO) {
		this.newsVO = newsVO;
	}
	
	public void setDetailFragment(AgendaNewsDetailFragment detailFragment) {
		this.detailFragment = detailFragment;
	}
	
	private void persistData(List<AgendaEventVO> list) {
		AgendaEventModel.getInstance().setEventList(key, list);
		AgendaEventModel.getInstance().persistData();
	}
}
