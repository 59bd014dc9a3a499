/*
 * Runs the comment requests for one timeline agenda item, identified by key: posting a comment,
 * fetching its comment list and posting analytics. executeTask saves the action and starts the
 * call, and the response, error and network-error callbacks then branch on that saved action.
 * Fetched comments are cached per key in TimelineAgendaModel and written to disk. The details
 * screen is refilled only when it is visible for the same key, and the matching timeline item's
 * count is updated. An isRefresh flag in the model marks a fetch in flight, and every callback
 * path of a fetch clears it. setKey and setForceRefresh must be called before executeTask, which
 * reads both.
 */
package com.melralor.unab.TimelineAgenda;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.R;
import com.melralor.unab.TimelineAgenda.model.TimelineAgendaCommentsVO;
import com.melralor.unab.TimelineAgenda.model.TimelineAgendaModel;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineModel;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;
import com.melralor.unab.entrepreneurtimeline.TimelineListFragment;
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

public class TimelineTask extends MelralorTask {
	/**
	 * Identifier of the agenda item: the cache key in TimelineAgendaModel, and the value matched
	 * against the details screen key and the timeline item ids.
	 */
	private String key;
	/**
	 * When true, a comment-list fetch runs even if the staleness check says it is not yet time; it
	 * is also copied into showError for the call.
	 */
	private boolean forceRefresh;
	/**
	 * Kept from executeTask because the callbacks receive only the response object and need to
	 * know which request finished.
	 */
	private Action action;

	public TimelineTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(Action action, String subdomain, HashMap<String, Object> params) {

		this.action = action;
		showError = forceRefresh;

		switch (action) {
			case ACTION_COMMENT:
				callMashup(subdomain, params);
				break;

			case ACTION_GET_COMMENT_LIST:
				Date lastUpdate = TimelineAgendaModel.getInstance().getLastUpdate(key);
				boolean isRefresh = TimelineAgendaModel.getInstance().getLastRefresh(key);

				// A fetch already flagged as running only shows the spinner again, so reopening
				// the screen does not start a second request for the same key.
				if (isRefresh) {
					showSwipeRefresh(true);
				} else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
					// callMashup reports whether the call was started, and the isRefresh flag is
					// set only in that case, since only a started call reaches a callback that
					// clears it again.
					if (callMashup(subdomain, params)) {
						showSwipeRefresh(true);
						updateIsRefresh(true);
					} else {
						showSwipeRefresh(false);
					}
				}
				break;

			case ACTION_POST_ANALYTICS:
				callMashup(subdomain, params);
				break;

		}

		// Returns false whichever action ran.
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object obj) throws MelralorException {
		super.mashupFinishedWithResponse(obj);

		if (response != null) {
			String status;
			String message;
			JSONArray arrayComments;


			switch (action) {
				case ACTION_COMMENT:
					JSONObject responseObj;
					try {
						// getJSONObject throws JSONException when the key is absent; the catch
						// only logs, so a malformed reply shows no toast.
						responseObj = response.getJSONObject("response");
						status = responseObj.getString("status");
						message = responseObj.getString("message");
						if (!"OK".equals(status)) {
							showToast(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;

				case ACTION_GET_COMMENT_LIST:
					try {
						// A missing commentResponse throws instead of returning null and goes to
						// the catch; the spinner reset placed after the catch still runs.
						responseObj = response.getJSONObject("commentResponse");

						if (responseObj != null) {
							status = responseObj.getString("status");
						} else {
							status = "ERR";
						}

						switch (status) {
							case "OK":
								// The count arrives as a string and is compared with "0". A zero
								// count takes the else branch, which empties the cached list for
								// this key.
								if(!responseObj.getString("count").equals("0")) {
									arrayComments = responseObj.getJSONArray("list");
									List<TimelineAgendaCommentsVO> listComments = getCommentsList(arrayComments);
									// With count "3" and three list items, the three comments
									// replace the cached list for this key. setCommentList also
									// stamps lastUpdate with the current time and clears
									// isRefresh.
									persistData(listComments);

									// The adapter and the count are refilled only if the details
									// screen is showing this key. The timeline cache below is updated
									// for this key either way.
									if(TimelineAgendaDetails.key.equals(key) && TimelineAgendaDetails.isVisible) {
										TimelineAgendaDetails.adapter.clear();
										for(TimelineAgendaCommentsVO commentsVO:listComments){
											TimelineAgendaDetails.adapter.add(commentsVO);
										}
										TimelineAgendaDetails.showCommentCount(listComments.size());
									}

									TimelineAgendaModel.getInstance().persistData();

									// Copies the new comment count onto the timeline item whose id
									// matches this key, then stops at the first match. A null key
									// leaves the timeline untouched.
									List<TimelineVO> timeLineList = TimelineModel.getInstance().getTimelineList(TimelineListFragment.key);
									for (int i = 0; i < timeLineList.size(); i++) {
										if (key == null) {
											break;
										} else if (timeLineList.get(i).getTimelineId().equals(key)) {
											// For example, three parsed comments set this item's
											// count to "3", and the timeline adapter redraws only
											// row i.
											timeLineList.get(i).setCount(String.valueOf(listComments.size()));
											TimelineModel.getInstance().persistData();
											TimelineListFragment.mAdapter.notifyItemChanged(i);
											break;
										}
									}
								} else {
									// Like the branch above, the adapter is cleared only when the
									// screen shows this key and is visible.
									if(TimelineAgendaDetails.key.equals(key) && TimelineAgendaDetails.isVisible) {
										TimelineAgendaDetails.adapter.clear();
										TimelineAgendaDetails.adapter.notifyDataSetChanged();
									}
									// An empty list, not null, is stored so that lastUpdate is
									// also reset to now and a key with zero comments does not look
									// like one that was never fetched.
									persistData(new ArrayList<TimelineAgendaCommentsVO>());
								}
								break;
							case "NOK":
								// Set the text showed with msg from responseObj
								showToast(getStringFromJSON(responseObj, "message", getContext().getString(R.string.defaultError)));
								break;
							default:
								// Set the text showed with the default error
								showToast(getContext().getString(R.string.defaultError));
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Placed after the try so the spinner stops and the flag clears whether
					// parsing worked or threw.
					showSwipeRefresh(false);
					TimelineAgendaModel.getInstance().setLastRefresh(key, false);
					break;

				case ACTION_POST_ANALYTICS:
					try {
						responseObj = response.getJSONObject("response");
						if (responseObj != null) {
							status = responseObj.getString("status");
							message = responseObj.getString("message");
							switch (status) {
								case "OK":
									Log.e("STATUS--","OK");
									break;
								case "NOK":
									// Set the text showed with msg from responseObj
									showToast(getStringFromJSON(responseObj, "message", getContext().getString(R.string.defaultError)));
									break;
								default:
									// Set the text showed with the default error
									showToast(getContext().getString(R.string.defaultError));
									break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}

		} else if (action == Action.ACTION_GET_COMMENT_LIST) {
			// With no response body a fetch must still stop the spinner and clear isRefresh.
			// Otherwise the next executeTask would see the flag, only show the spinner and never
			// fetch again.
			showSwipeRefresh(false);
			TimelineAgendaModel.getInstance().setLastRefresh(key, false);
			TimelineAgendaModel.getInstance().persistData();
		}
	}

	/**
	 * Builds one value object per array index from username, comments, date and imgUrl, with ""
	 * passed as each default, so the list length equals the array length. As a side effect it
	 * updates the details screen's empty-list view before the caller saves the list.
	 */
	public List<TimelineAgendaCommentsVO> getCommentsList(JSONArray array) {
		List<TimelineAgendaCommentsVO> commentsList = new ArrayList<>();
		JSONObject dateObj = null;
		for (int i = 0; i < array.length(); i++) {
			TimelineAgendaCommentsVO timelineAgendaCommentsVO = new TimelineAgendaCommentsVO();
			try {
				dateObj = array.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			timelineAgendaCommentsVO.setUserName(getStringFromJSON(dateObj, "username", ""));
			timelineAgendaCommentsVO.setComments(getStringFromJSON(dateObj, "comments", ""));
			timelineAgendaCommentsVO.setDate(getStringFromJSON(dateObj, "date", ""));
			timelineAgendaCommentsVO.setImageUrl(getStringFromJSON(dateObj, "imgUrl", ""));
			commentsList.add(timelineAgendaCommentsVO);
		}
		updateVisibilityList(commentsList.size());
		return commentsList;
	}

	@Override
	public void mashupFinishedWithError(Object obj) throws MelralorException {
		super.mashupFinishedWithError(obj);
		showSwipeRefresh(false);
		TimelineAgendaModel.getInstance().setLastRefresh(key, false);
		TimelineAgendaModel.getInstance().persistData();
	}

	@Override
	public void mashupNetworkError(Object obj) throws MelralorException {
		// Same cleanup as mashupFinishedWithError, here for a network failure.
		super.mashupNetworkError(obj);
		showSwipeRefresh(false);
		TimelineAgendaModel.getInstance().setLastRefresh(key, false);
		TimelineAgendaModel.getInstance().persistData();
	}

	/**
	 * Replaces the cached entry for this key and writes the whole model to disk. Any other keys'
	 * pending changes are saved along with it.
	 */
	private void persistData(List<TimelineAgendaCommentsVO> list) {

		TimelineAgendaModel.getInstance().setCommentList(this.key, list);
		TimelineAgendaModel.getInstance().persistData();
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Builds the details screen's action bar subtitle. It shows the "never" string while
	 * lastUpdate is still the Date(0) placeholder from checkIfKeyExists, and otherwise the
	 * time-ago text for lastUpdate.
	 */
	private void updateLastUpdate() {
		if (TimelineAgendaDetails.key.equals(key) && TimelineAgendaDetails.isVisible) {
			String lastUpdate = getContext().getString(R.string.never);

			if (!TimelineAgendaModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
				lastUpdate = MelralorDate.getTimeAgo(TimelineAgendaModel.getInstance().getLastUpdate(key).getTime());
			}

			if (TimelineAgendaDetails.mActionBar != null && TimelineAgendaDetails.isVisible) {
				TimelineAgendaDetails.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + lastUpdate);
			}
		}
	}

	/**
	 * Passes the comment count to the details screen only when that screen shows this key and is
	 * visible.
	 */
	private void updateVisibilityList(int size) {
		if (TimelineAgendaDetails.key.equals(key) && TimelineAgendaDetails.isVisible) {
			TimelineAgendaDetails.setVisibilityEmptyList(size);
		}
	}

	private void updateIsRefresh(boolean isRefresh) {
		TimelineAgendaModel.getInstance().setLastRefresh(key, isRefresh);
	}

	private void showSwipeRefresh(boolean show) {
		// A null key skips the screen check, so no spinner is touched.
		if (key != null) {
			if ((TimelineAgendaDetails.key.equals(key)) && TimelineAgendaDetails.isVisible) {
				TimelineAgendaDetails.mSwipeRefreshList.setRefreshing(show);
			}
		}
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

}
