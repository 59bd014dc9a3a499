/*
 * Fetches, caches and shows the comments for one guide key, and sends new comments and analytics
 * events. executeTask records the action and sends the request; one of three callbacks (finished,
 * error, network error) then handles the reply. For the comment list, GuideModel's per-key entry
 * decides whether a fetch is needed, and it also holds the in-flight flag that every callback
 * clears. A successful list reply is stored in GuideModel and pushed into GuideDetailsFragment's
 * static adapter, spinner and count, and into the matching TimelineListFragment row. Each of these
 * steps is tied to the key field, so one task instance serves one key.
 */
package com.melralor.unab.guide;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.R;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineModel;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;
import com.melralor.unab.entrepreneurtimeline.TimelineListFragment;
import com.melralor.unab.guide.model.GuideCommentsVO;
import com.melralor.unab.guide.model.GuideModel;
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
 * Loads guide comments, posts comments and analytics, and pushes results into the static state of
 * GuideDetailsFragment and TimelineListFragment. Call setKey and setForceRefresh before
 * executeTask, because both are read there.
 */
public class GuideTask extends MelralorTask {

    /**
     * Stored by executeTask because the callbacks switch on it to choose how to parse the reply.
     */
    private Action action;
    /**
     * Used as the GuideModel cache key, compared with GuideDetailsFragment.key, and matched
     * against each timeline row's timelineId.
     */
    private String key;
    /**
     * Decides whether errors are shown, and lets a comment-list fetch skip the staleness check.
     */
    private boolean forceRefresh;

    public GuideTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String url, HashMap<String, Object> parameters) {
        // Must be set before callMashup, since any reply path reads it.
        this.action = action;
        // Errors are surfaced only when the user forced the refresh.
        this.showError = forceRefresh;
        // Stays false when no request is sent: for unknown actions, when a fetch is already in
        // flight, or when the cache is still fresh and the refresh is not forced.
        boolean success = false;

        switch (action) {
            case ACTION_COMMENT:
                // Only sends the request; the reply's status is checked in
                // mashupFinishedWithResponse.
                success = callMashup(url, parameters);
                break;
            case ACTION_POST_ANALYTICS:
                success = callMashup(url, parameters);
                break;
            case ACTION_GET_COMMENT_LIST:
                // For a key never stored, GuideModel first creates a default entry with an epoch-0
                // date and isRefresh false, so these reads never fail on a new key.
                Date dateLastUpdate = GuideModel.getInstance().getLastUpdate(key);
                boolean isRefresh = GuideModel.getInstance().getLastRefresh(key);
                // A fetch for this key is already in flight, so only the spinner is shown and no
                // second call is made.
                if (isRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(dateLastUpdate) || forceRefresh) {
                    // Sent only when isTimeToRefresh accepts the stored date or the user forced
                    // the refresh; otherwise nothing happens and false is returned.
                    success = callMashup(url, parameters);
                    if (success) {
                        this.showSwipeRefresh(true);
                        // Marks the key as in flight. Every finish, error and network-error path
                        // clears this flag again.
                        this.updateIsRefresh(true);
                    } else {
                        // The request did not start, so the spinner is stopped and the in-flight
                        // flag is left clear.
                        this.showSwipeRefresh(false);
                    }
                }
                break;
            default:
                break;
        }

        // True only when a request was actually handed to callMashup and it reported success.
        return success;
    }


    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        // The superclass is called first, and only then is the inherited response field checked.
        super.mashupFinishedWithResponse(result);
        if (response != null) {
            switch (action) {
                case ACTION_COMMENT:
                    try {
                        JSONObject commentResponse = response.getJSONObject("response");
                        String status = commentResponse.getString("status");
                        String message = commentResponse.getString("message");

                        // "OK" needs no action. "NOK" shows the server's message, read with
                        // defaultError as the fallback. Any other status shows the generic error.
                        switch (status) {
                            case "OK":
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(commentResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    break;
                case ACTION_POST_ANALYTICS:
                    try {
                        // A JSONException here is only logged, with no toast, unlike the comment
                        // case.
                        JSONObject analyticsResponse = response.getJSONObject("response");
                        if (analyticsResponse != null) {
                            String statusAnalytics = analyticsResponse.getString("status");
                            String messageAnalytics = analyticsResponse.getString("message");

                            switch (statusAnalytics) {
                                case "OK":
                                    Log.e("STATUS--", "OK");
                                    break;
                                case "NOK":
                                    showToast(getStringFromJSON(analyticsResponse, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTION_GET_COMMENT_LIST:
                    try {
                        // The list reply sits under "commentResponse", not under "response" as in
                        // the other two actions.
                        JSONObject commentResponse = response.getJSONObject("commentResponse");
                        String strStatus = "ERR";
                        // A missing body falls through as "ERR" to the generic error toast.
                        if (commentResponse != null) {
                            strStatus = commentResponse.getString("status");
                        }

                        List<GuideCommentsVO> listComments;
                        switch (strStatus) {
                            case "OK":
                                // Read as text, so a numeric "count" still parses; getString
                                // converts it.
                                String countList = commentResponse.getString("count");

                                // count is compared as text, so only the exact string "0" counts
                                // as empty.
                                if (!countList.equals("0")) {
                                    JSONArray listJson = commentResponse.getJSONArray("list");
                                    // Parsing also updates the empty-list view for the returned
                                    // size.
                                    listComments = getCommentsList(listJson);
                                    // Saving replaces this key's entry, which also resets
                                    // lastUpdate to now and isRefresh to false.
                                    persistData(listComments);

                                    // Touches the adapter only when the detail screen is showing
                                    // this same key.
                                    if (GuideDetailsFragment.key.equals(key) && GuideDetailsFragment.isVisible) {
                                        // The visible adapter is cleared and then refilled item by
                                        // item with the new list.
                                        GuideDetailsFragment.adapter.clear();
                                        for (GuideCommentsVO guideCommentsVO : listComments) {
                                            GuideDetailsFragment.adapter.add(guideCommentsVO);
                                        }
                                    }
                                    // The count label is updated whenever the key matches, even if
                                    // the screen is not visible.
                                    if (GuideDetailsFragment.key.equals(key)) {
                                        GuideDetailsFragment.showCommentCount(listComments.size());
                                    }
                                    GuideModel.getInstance().persistData();
                                    // This list belongs to whichever timeline the timeline screen
                                    // holds. For example, with key "g1", a row at position 3 whose
                                    // timelineId is "g1" gets count "5" for five comments, and
                                    // only row 3 is redrawn.
                                    List<TimelineVO> list = TimelineModel.getInstance().getTimelineList(TimelineListFragment.key);
                                    // Copies the new comment count into the matching timeline row,
                                    // saves it and redraws only that row. It stops at the first
                                    // match.
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).getTimelineId().equals(key)) {
                                            list.get(i).setCount(String.valueOf(listComments.size()));
                                            TimelineModel.getInstance().persistData();
                                            TimelineListFragment.mAdapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                } else {
                                    // An empty list clears the adapter only when the detail
                                    // screen shows this key, and stores an empty list for this
                                    // key only.
                                    updateVisibilityList(0);
                                    if (GuideDetailsFragment.key.equals(key) && GuideDetailsFragment.isVisible) {
                                        GuideDetailsFragment.adapter.clear();
                                        GuideDetailsFragment.adapter.notifyDataSetChanged();
                                    }
                                    if (GuideDetailsFragment.key.equals(key)) {
                                        GuideDetailsFragment.showCommentCount(0);
                                    }
                                    List<TimelineVO> list = TimelineModel.getInstance().getTimelineList(TimelineListFragment.key);
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).getTimelineId().equals(key)) {
                                            list.get(i).setCount("0");
                                            TimelineModel.getInstance().persistData();
                                            TimelineListFragment.mAdapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                    // Storing an empty list also stamps lastUpdate with now, so
                                    // the next non-forced open sees a fresh cache.
                                    persistData(new ArrayList<GuideCommentsVO>());
                                }
                                break;
                            case "NOK":
                                // The cache is not touched on "NOK", so lastUpdate keeps its old
                                // value.
                                showToast(getStringFromJSON(commentResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // Runs after the parse even when a JSONException was caught, so the in-flight
                    // flag never stays set.
                    showSwipeRefresh(false);
                    GuideModel.getInstance().setLastRefresh(key, false);
                    break;
                default:
                    break;
            }
        } else if (action == Action.ACTION_GET_COMMENT_LIST) {
            // A null response for the list gets the same cleanup as the error callbacks: the
            // spinner stops and the cleared flag is saved.
            showSwipeRefresh(false);
            GuideModel.getInstance().setLastRefresh(key, false);
            GuideModel.getInstance().persistData();
        }
    }

    /**
     * Turns the JSON array into comment objects. Missing fields become "". The empty-list view
     * follows the resulting size.
     */
    public List<GuideCommentsVO> getCommentsList(JSONArray list) {
        // One object per array element, in array order.
        List<GuideCommentsVO> guideCommentsList = new ArrayList<>();
        JSONObject jsonComment = null;
        for (int i = 0; i < list.length(); i++) {
            GuideCommentsVO guideCommentsVO = new GuideCommentsVO();
            try {
                jsonComment = list.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON field names differ from the setters: "username" and "imgUrl" feed userName
            // and imageUrl.
            guideCommentsVO.setUserName(getStringFromJSON(jsonComment, "username", ""));
            guideCommentsVO.setComments(getStringFromJSON(jsonComment, "comments", ""));
            guideCommentsVO.setDate(getStringFromJSON(jsonComment, "date", ""));
            guideCommentsVO.setImageUrl(getStringFromJSON(jsonComment, "imgUrl", ""));
            guideCommentsList.add(guideCommentsVO);
        }
        // For example, three comments pass 3, which switches the detail screen out of its empty
        // state when it shows this key.
        updateVisibilityList(guideCommentsList.size());
        return guideCommentsList;
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        // Runs the superclass handling before the guide-specific cleanup.
        super.mashupFinishedWithError(result);
        showSwipeRefresh(false);
        GuideModel.getInstance().setLastRefresh(key, false);
        // isRefresh is serialized, so a stored true would block fetching this key after restart.
        // Saving after the flag is cleared prevents that.
        GuideModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        // Same cleanup as mashupFinishedWithError.
        super.mashupNetworkError(result);
        showSwipeRefresh(false);
        GuideModel.getInstance().setLastRefresh(key, false);
        GuideModel.getInstance().persistData();
    }

    /**
     * setCommentList replaces the whole entry, so the list, lastUpdate and isRefresh are all
     * written together, then saved to the file.
     */
    private void persistData(List<GuideCommentsVO> listComments) {
        GuideModel.getInstance().setCommentList(key, listComments);
        GuideModel.getInstance().persistData();
    }

    /**
     * Must be called before executeTask and before any reply arrives.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Changes only the in-memory entry; the next GuideModel.persistData call writes it.
     */
    private void updateIsRefresh(boolean isRefresh) {
        GuideModel.getInstance().setLastRefresh(key, isRefresh);
    }

    /**
     * The spinner only changes while the detail screen shows this key.
     */
    private void showSwipeRefresh(boolean refreshing) {
        // GuideDetailsFragment.key must be non-null here, since equals is called on it.
        if (GuideDetailsFragment.key.equals(key) && GuideDetailsFragment.isVisible) {
            GuideDetailsFragment.mSwipeRefreshList.setRefreshing(refreshing);
        }
    }

    /**
     * Uses the same guard as the spinner, so a hidden screen or another key's screen is left
     * alone.
     */
    private void updateVisibilityList(int size) {
        if (GuideDetailsFragment.key.equals(key) && GuideDetailsFragment.isVisible) {
            GuideDetailsFragment.setVisibilityEmptyList(size);
        }
    }

    /**
     * Must be set before executeTask, which reads it for showError and the fetch decision.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
