/*
 * Runs the news comment requests (posting a comment, fetching one key's comment list, posting
 * analytics) through the inherited mashup call, then handles the reply according to the action
 * stored by executeTask. Callers set the key and the force flag before executeTask, since both are
 * read there and again in each callback. A comment-list fetch keeps a per-key in-flight flag in
 * EntrepreneurNewsModel: it is set when a call starts and cleared, with the model saved, on the
 * response, error and network-failure paths. Parsed comments go to the model cache, to the
 * fragment's adapter when that fragment shows the same key, and to the matching timeline row's
 * count.
 */
package com.melralor.unab.entrepreneurnews;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.R;
import com.melralor.unab.entrepreneurnews.model.EntrepreneurNewsCommentVO;
import com.melralor.unab.entrepreneurnews.model.EntrepreneurNewsModel;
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

public class EntrepreneurNewsTask extends MelralorTask{

    /**
     * Cache key for the comment list; it is also compared with EntrepreneurNewsFragment.key so the
     * UI is touched only when that screen shows the same list.
     */
    private String key;
    /**
     * Action of the latest executeTask call; the response handler branches on it, so a second
     * executeTask before a reply arrives changes how that reply is parsed.
     */
    private Action action;
    /**
     * When true, skips both the in-flight check and the refresh-time check, and also turns on the
     * inherited showError flag.
     */
    private boolean forceRefresh;


    /**
     * Constructor
     */
    public EntrepreneurNewsTask(Context context) {
        super(context);
    }

    /**
     * Always returns false. Comments and analytics are sent on each call; a comment-list fetch is
     * sent only when isTimeToRefresh accepts the last update time or a refresh is forced, and when
     * neither holds nothing happens, not even the spinner.
     */
    @Override
    public boolean executeTask(Action action, String method, HashMap<String, Object> parameters) {
        this.action = action;
        // Error display follows the force flag, so setForceRefresh must be called before this
        // method.
        this.showError = forceRefresh;
        switch (action) {

            case ACTION_COMMENT:
                callMashup(method, parameters);
                break;

            case ACTION_GET_COMMENT_LIST:

                // For a key never seen before, the model creates a default entry, so this is the
                // epoch Date(0) and the in-flight flag is false.
                Date lastUpdate = EntrepreneurNewsModel.getInstance().getLastUpdate(key);
                // A request for this key is already in flight, so only the spinner is shown and no
                // second call is made, unless forced: a stored flag may outlive a call that never
                // ended. The flag is cleared in every response and error handler below.
                if (EntrepreneurNewsModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true); //Show SwipeRefresh
                    break;
                }
                if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // The flag is set only when callMashup reports that the call started; a false
                    // result hides the spinner and leaves the flag off, so the next attempt is not
                    // blocked.
                    if (callMashup(method, parameters)) {
                        showSwipeRefresh(true); //Show SwipeRefresh
                        updateIsRefresh(true);  //Indicates that EntrepreneurNewsModel data is being updated
                    } else {
                        showSwipeRefresh(false); //hide SwipeRefresh
                    }
                }
                break;

            case ACTION_POST_ANALYTICS:

                callMashup(method, parameters);
                break;
        }

        return false;
    }


    @SuppressWarnings("deprecation")
    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        // Reads the inherited response field after super has handled the result. Null means there
        // is nothing to parse; a comment-list fetch then only clears its spinner and flag.
        super.mashupFinishedWithResponse(result);
        if (response != null) {
            JSONObject mashupResponse = null;
            switch (action) {
                case ACTION_COMMENT:
                    try {
                        // A non-OK status shows the server's message as sent; OK shows nothing.
                        mashupResponse = response.getJSONObject("response");
                        String status = mashupResponse.getString("status");
                        String message = mashupResponse.getString("message");
                        if (!"OK".equals(status)) {
                            showToast(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case ACTION_POST_ANALYTICS:
                    try {
                        mashupResponse = response.getJSONObject("response");
                        if (mashupResponse != null) {
                            String status = mashupResponse.getString("status");
                            String message = mashupResponse.getString("message");
                            // NOK shows the server message, with the default error text passed as
                            // fallback; any other status shows only the default error; OK is only
                            // logged.
                            switch (status) {
                                case "OK":
                                    Log.e("STATUS--", "OK");
                                    break;
                                case "NOK":
                                    showToast(getStringFromJSON(mashupResponse, "message", getContext()
                                            .getString(R.string.defaultError)));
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
                        // If commentResponse is missing, org.json throws here, the catch logs it,
                        // and the spinner and flag are still cleared after the switch.
                        mashupResponse = response.getJSONObject("commentResponse");
                        // ERR is a placeholder that reaches the default branch and its generic
                        // error toast.
                        String status = "ERR";
                        if (mashupResponse != null) {
                            status = mashupResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // count is compared as text, so only the exact string "0" takes
                                // the empty path; the stored comments come from list, not from
                                // count.
                                if (!mashupResponse.getString("count").equals("0")) {
                                    JSONArray JSONCommentsList = mashupResponse.getJSONArray("list");
                                    List<EntrepreneurNewsCommentVO> entrepreneurNewsCommentList = getCommentsList(JSONCommentsList);
                                    // setCommentList replaces the key's whole entry, which also
                                    // stamps lastUpdate with the current time and resets the
                                    // in-flight flag.
                                    persistData(entrepreneurNewsCommentList);
                                    //if you're looking at the same list
                                    if (EntrepreneurNewsFragment.key.equals(key) && EntrepreneurNewsFragment.isVisible) {
                                        // The adapter is rebuilt from scratch rather than merged,
                                        // so it mirrors the cached list exactly.
                                        EntrepreneurNewsFragment.adapter.clear();
                                        for (EntrepreneurNewsCommentVO entrepreneurNewsCommentVO : entrepreneurNewsCommentList) {
                                            EntrepreneurNewsFragment.adapter.add(entrepreneurNewsCommentVO);
                                        }
                                        EntrepreneurNewsFragment.showCommentCount(entrepreneurNewsCommentList.size());
                                    }
                                    EntrepreneurNewsModel.getInstance().persistData();
                                    // Copies the new comment count into this key's timeline row,
                                    // saves the timeline and redraws only that row. It stops at
                                    // the first match.
                                    List<TimelineVO> timelineVOList = TimelineModel.getInstance().getTimelineList(TimelineListFragment.key);
                                    for (int i = 0; i < timelineVOList.size(); i++) {
                                        if (EntrepreneurNewsFragment.timelineId != null) {
                                            if (timelineVOList.get(i).getTimelineId().equals(key)) {
                                                timelineVOList.get(i).setCount(String.valueOf(entrepreneurNewsCommentList.size()));
                                                TimelineModel.getInstance().persistData();
                                                TimelineListFragment.mAdapter.notifyItemChanged(i);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    if (EntrepreneurNewsFragment.key.equals(key) && EntrepreneurNewsFragment.isVisible) {
                                        EntrepreneurNewsFragment.adapter.clear();
                                        EntrepreneurNewsFragment.adapter.notifyDataSetChanged();
                                    }
                                    // Stores an empty list for this key only; other keys keep
                                    // their cached comments.
                                    persistData(new ArrayList<EntrepreneurNewsCommentVO>());
                                }
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(mashupResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every OK, NOK, other or unparsable reply, so the flag set in
                    // executeTask does not stay on once a response arrives.
                    showSwipeRefresh(false); //hide SwipeRefresh
                    EntrepreneurNewsModel.getInstance().setLastRefresh(key, false);
                    EntrepreneurNewsModel.getInstance().persistData(); //update EntrepreneurNewsModel persist data
                    break;
            }
        } else if (action == Action.ACTION_GET_COMMENT_LIST) {
            showSwipeRefresh(false);
            EntrepreneurNewsModel.getInstance().setLastRefresh(key, false);
            EntrepreneurNewsModel.getInstance().persistData();
        }
    }

    /**
     * Builds one VO per array slot, reading username, comments, date and imgUrl with an empty
     * string passed as each field's default. As a side effect it updates the fragment's empty-list
     * view with the resulting size, e.g. an empty array gives size 0.
     */
    public List<EntrepreneurNewsCommentVO> getCommentsList(JSONArray arrayNews) {
        List<EntrepreneurNewsCommentVO> newsList = new ArrayList<EntrepreneurNewsCommentVO>();
        JSONObject jsonObjectNews = null;

        for (int i = 0; i < arrayNews.length(); i++) {
            EntrepreneurNewsCommentVO entrepreneurNewsCommentVO = new EntrepreneurNewsCommentVO();
            try {
                jsonObjectNews = arrayNews.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            entrepreneurNewsCommentVO.setUserName(getStringFromJSON(jsonObjectNews, "username", ""));
            entrepreneurNewsCommentVO.setComments(getStringFromJSON(jsonObjectNews, "comments", ""));
            entrepreneurNewsCommentVO.setDate(getStringFromJSON(jsonObjectNews, "date", ""));
            entrepreneurNewsCommentVO.setImageUrl(getStringFromJSON(jsonObjectNews, "imgUrl", ""));
            newsList.add(entrepreneurNewsCommentVO);
        }
        updateVisibilityList(newsList.size());
        return newsList;
    }


    /**
     * Unlike the response handler, this and the network handler clear the spinner and the
     * in-flight flag for every action, not only comment-list fetches.
     */
    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);

        //hide SwipeRefresh
        showSwipeRefresh(false);
        EntrepreneurNewsModel.getInstance().setLastRefresh(key, false);
        EntrepreneurNewsModel.getInstance().persistData(); //update EntrepreneurNewsModel persist data

    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        //hide SwipeRefresh
        showSwipeRefresh(false);
        EntrepreneurNewsModel.getInstance().setLastRefresh(key, false);
        EntrepreneurNewsModel.getInstance().persistData(); //update EntrepreneurNewsModel persist data
    }

    /**
     * Stores the list under the current key, then writes the whole model to disk.
     */
    private void persistData(List<EntrepreneurNewsCommentVO> entrepreneurNewsCommentList) {
        EntrepreneurNewsModel.getInstance().setCommentList(key, entrepreneurNewsCommentList);
        EntrepreneurNewsModel.getInstance().persistData();
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Update last update time in subTitle ActionBar
     */
    private void updateLastUpdate() {
        if (EntrepreneurNewsFragment.key.equals(key) && EntrepreneurNewsFragment.isVisible) {
            String lastUpdatedText = getContext().getString(R.string.never);
            if (!EntrepreneurNewsModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
                lastUpdatedText = MelralorDate.getTimeAgo(EntrepreneurNewsModel.getInstance().getLastUpdate(key).getTime());

            }
            if (EntrepreneurNewsFragment.mActionBar != null && EntrepreneurNewsFragment.isVisible) {
                EntrepreneurNewsFragment.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + lastUpdatedText);
            }
        }
    }

    private void updateVisibilityList(int size) {
        if (EntrepreneurNewsFragment.key.equals(key) && EntrepreneurNewsFragment.isVisible) {
            EntrepreneurNewsFragment.setVisibilityEmptyList(size);
        }
    }

    private void updateIsRefresh(boolean isRefresh) {
        EntrepreneurNewsModel.getInstance().setLastRefresh(key, isRefresh);
    }

    /**
     * Spinner changes are dropped when the fragment shows another key or is hidden; the in-flight
     * flag is tracked separately in the model.
     */
    private void showSwipeRefresh(boolean isVisible) {
        if (EntrepreneurNewsFragment.key.equals(key) && EntrepreneurNewsFragment.isVisible) {
            EntrepreneurNewsFragment.mSwipeRefreshList.setRefreshing(isVisible);
        }
    }

    /**
     * Must be set before executeTask, which reads it for both refresh gating and error display.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
