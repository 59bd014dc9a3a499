/*
 * Fetches, posts and applies a challenge's comments through the base task's remote call, keeping
 * the shared ChallengeModel cache and the static detail and timeline screens in step. executeTask
 * starts a call for the chosen action, and the response, error and network-error callbacks then
 * update the cache, the screens and the per-key refresh flag. setKey and setForceRefresh must be
 * called before executeTask, since both values are read there and the key selects every model
 * entry. The in-progress flag set when a comment-list call starts is cleared again in the
 * response, error and network-error callbacks, so a later call can start. Screen updates happen
 * only while the detail screen is visible and shows the same key.
 */
package com.melralor.unab.challenge;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.R;
import com.melralor.unab.challenge.model.ChallengeCommentVO;
import com.melralor.unab.challenge.model.ChallengeModel;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeTask extends MelralorTask {

    // Keys whose call was started in this process; a flag restored from storage is not among them.
    private static final Set<String> startedKeys = new HashSet<String>();

    /**
     * The action of the latest executeTask call. The callbacks branch on it, so a second
     * executeTask on this instance before the reply arrives changes how that reply is handled.
     */
    private Action action;
    /**
     * Selects the ChallengeModel entry and is compared with ChallengeDetailsFragment.key to decide
     * whether the screen is touched.
     */
    private String key;
    /**
     * When true, a comment-list fetch runs even if isTimeToRefresh reports the cache as fresh.
     */
    private boolean forceRefresh;

    public ChallengeTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String functionName, HashMap<String, Object> params) {
        this.action = action;
        // The base class's showError is set from forceRefresh on every call, so only forced calls
        // get it set to true.
        showError = forceRefresh;
        Date lastUpdate;
        switch (action) {
            case ACTION_COMMENT:
                callMashup(functionName, params);
                break;
            case ACTION_GET_COMMENT_LIST:
                // This is the epoch (new Date(0)) for a key never fetched, because ChallengeModel
                // creates missing entries with that value.
                lastUpdate = ChallengeModel.getInstance().getLastUpdate(key);

                // A fetch already marked in progress for this key by a call started in this
                // process only shows the spinner and issues no second request.
                if (ChallengeModel.getInstance().getLastRefresh(key) && startedKeys.contains(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // Only a true result from callMashup keeps the spinner and marks the key in
                    // progress; false stops the spinner at once.
                    boolean show = callMashup(functionName, params);
                    if (show) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }

                break;
            case ACTION_POST_ANALYTICS:
                callMashup(functionName, params);
                break;
            default:
                break;
        }
        // The return value is false on every path.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response)
            throws MelralorException {
        super.mashupFinishedWithResponse(response);
        // Nothing is parsed unless the base class left a parsed response; without one, a
        // comment-list fetch only stops its spinner and clears its refresh flag.
        if (this.response != null) {
            switch (action) {
                case ACTION_COMMENT:
                    try {
                        JSONObject comment = this.response.getJSONObject("response");
                        // A failure status shows the server message. A missing field only ends in the catch below.
                        String status = comment.getString("status");
                        comment.getString("message");
                        if (!"OK".equals(status)) {
                            showToast(getStringFromJSON(comment, "message", getContext().getString(R.string.defaultError)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTION_GET_COMMENT_LIST:
                    try {
                        JSONObject commentList = this.response.getJSONObject("commentResponse");
                        String status;
                        if (commentList != null) {
                            status = commentList.getString("status");
                        } else {
                            status = "ERR";
                        }

                        switch (status) {
                            case "OK":
                                // count is compared as a string, so only the literal "0" takes the
                                // empty branch. For example, count "3" with three list entries
                                // yields three comments in list order.
                                if (!commentList.getString("count").equals("0")) {
                                    List<ChallengeCommentVO> commentsList = getCommentsList(commentList.getJSONArray("list"));
                                    persistData(commentsList);

                                    // The shared adapter is refilled only when the visible detail
                                    // screen shows this key; a reply for another challenge only
                                    // updates the cache.
                                    if (ChallengeDetailsFragment.key.equals(key) && ChallengeDetailsFragment.isVisible) {
                                        ChallengeDetailsFragment.adapter.clear();

                                        for (ChallengeCommentVO commentVO : commentsList) {
                                            ChallengeDetailsFragment.adapter.add(commentVO);
                                        }
                                    }
                                    // The count label is updated whether or not the screen shows
                                    // this key.
                                    ChallengeDetailsFragment.showCommentCount(commentsList.size());
                                    ChallengeModel.getInstance().persistData();

                                    // Copies the new count onto the timeline entry whose id
                                    // matches the detail screen's timelineId, saves the timeline
                                    // model and redraws just that row. The loop stops at the first
                                    // match.
                                    List<TimelineVO> timelineModelList = TimelineModel.getInstance().getTimelineList(TimelineListFragment.key);
                                    for (int i = 0; i < timelineModelList.size(); i++) {
                                        if (ChallengeDetailsFragment.timelineId != null && timelineModelList.get(i).getTimelineId().equals(ChallengeDetailsFragment.timelineId)) {
                                            timelineModelList.get(i).setCount(String.valueOf(commentsList.size()));
                                            TimelineModel.getInstance().persistData();
                                            TimelineListFragment.mAdapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                } else {
                                    // Empties the visible list for this key so stale comments no
                                    // longer show.
                                    if (ChallengeDetailsFragment.key.equals(key) && ChallengeDetailsFragment.isVisible) {
                                        ChallengeDetailsFragment.adapter.clear();
                                        ChallengeDetailsFragment.adapter.notifyDataSetChanged();
                                    }
                                    // Clears cached comments for this key only and writes the
                                    // model.
                                    persistData(new ArrayList<ChallengeCommentVO>());
                                }
                                break;
                            // NOK shows the server's message, or the default error text when it is
                            // absent; any other status shows the default error.
                            case "NOK":
                                showToast(getStringFromJSON(commentList, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after every parse outcome, including a JSONException, so the spinner
                    // stops and a later executeTask is not blocked by the in-progress flag.
                    showSwipeRefresh(false);
                    ChallengeModel.getInstance().setLastRefresh(key, false);
                    break;
                case ACTION_POST_ANALYTICS:
                    try {
                        JSONObject object = this.response.getJSONObject("response");
                        if (object != null) {
                            String status = object.getString("status");
                            // A reply without a message field throws here and ends in the catch
                            // with no toast, whatever its status.
                            object.getString("message");
                            switch (status) {
                                case "OK":
                                    Log.e("STATUS--", "OK");
                                    break;
                                case "NOK":
                                    showToast(getStringFromJSON(object, "message", getContext().getString(R.string.defaultError)));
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
                default:
                    break;
            }
        } else if (action == Action.ACTION_GET_COMMENT_LIST) {
            // Clears the in-progress flag and writes the file, so the key is not left marked as
            // fetching.
            showSwipeRefresh(false);
            ChallengeModel.getInstance().setLastRefresh(key, false);
            ChallengeModel.getInstance().persistData();
        }
    }

    /**
     * Builds one ChallengeCommentVO per array element, in order, reading username, comments, date
     * and imgUrl with an empty-string default for each missing field. It then lets the detail
     * screen toggle its empty-list state for the size. An empty array gives an empty list.
     */
    public List<ChallengeCommentVO> getCommentsList(JSONArray jsonArray) {
        List<ChallengeCommentVO> commentList = new ArrayList<>();
        JSONObject commentObj = null;

        for (int i = 0; i < jsonArray.length(); i++) {
            ChallengeCommentVO commentVO = new ChallengeCommentVO();

            try {
                commentObj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            commentVO.setUserName(getStringFromJSON(commentObj, "username", ""));
            commentVO.setComments(getStringFromJSON(commentObj, "comments", ""));
            commentVO.setDate(getStringFromJSON(commentObj, "date", ""));
            commentVO.setImageUrl(getStringFromJSON(commentObj, "imgUrl", ""));

            commentList.add(commentVO);
        }

        updateVisibilityList(commentList.size());
        return commentList;
    }

    @Override
    public void mashupFinishedWithError(Object errorInfo)
            throws MelralorException {
        super.mashupFinishedWithError(errorInfo);

        // Both failure callbacks stop the spinner, clear the in-progress flag and write the file.
        // lastUpdate is left unchanged, so a non-forced call retries as soon as isTimeToRefresh
        // allows.
        showSwipeRefresh(false);
        ChallengeModel.getInstance().setLastRefresh(key, false);
        ChallengeModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object errorInfo)
            throws MelralorException {
        super.mashupNetworkError(errorInfo);

        // Same cleanup as mashupFinishedWithError.
        showSwipeRefresh(false);
        ChallengeModel.getInstance().setLastRefresh(key, false);
        ChallengeModel.getInstance().persistData();
    }

    /**
     * Replacing the entry also stamps lastUpdate with the current time and resets the refresh
     * flag. The next isTimeToRefresh check therefore measures from this reply.
     */
    private void persistData(List<ChallengeCommentVO> commentsList) {
        ChallengeModel.getInstance().setCommentList(key, commentsList);
        ChallengeModel.getInstance().persistData();
    }

    public void setKey(String key) {
        this.key = key;
    }

    private void updateLastUpdate() {
        if (ChallengeDetailsFragment.key.equals(key) && ChallengeDetailsFragment.isVisible) {
            String timeAgo = getContext().getString(R.string.never);
            if (!ChallengeModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
                timeAgo = MelralorDate.getTimeAgo(ChallengeModel.getInstance().getLastUpdate(key).getTime());
            }
            if (ChallengeDetailsFragment.mActionBar != null && ChallengeDetailsFragment.isVisible) {
                ChallengeDetailsFragment.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + timeAgo);
            }
        }
    }

    private void updateVisibilityList(int size) {
        if (ChallengeDetailsFragment.key.equals(key) && ChallengeDetailsFragment.isVisible) {
            ChallengeDetailsFragment.setVisibilityEmptyList(size);
        }
    }

    private void updateIsRefresh(boolean isRefresh) {
        if (isRefresh) {
            // Only starts are recorded; keys are never removed from startedKeys. A stored true
            // flag for a key started earlier in this process therefore counts as in progress.
            startedKeys.add(key);
        }
        ChallengeModel.getInstance().setLastRefresh(key, isRefresh);
    }

    private void showSwipeRefresh(boolean show) {
        // UI changes go through the fragment's static fields, and only while it is visible and
        // shows this key.
        if (ChallengeDetailsFragment.key.equals(key) && ChallengeDetailsFragment.isVisible) {
            ChallengeDetailsFragment.mSwipeRefreshList.setRefreshing(show);
        }
    }

    /**
     * Takes effect only for executeTask calls made after it.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }


}
