/*
 * Loads an entrepreneur's timeline through a mashup call and keeps a per-key cache in the
 * TimelineModel singleton in step with the list shown by TimelineListFragment. A caller sets the
 * key and the force flag. For a reset, refresh or next-page action, executeTask then decides
 * whether to call the service, show the cached list or do nothing, and marks the key as having a
 * pending request when it calls. The response callback parses the timelineResponse object into
 * TimelineVO items, replaces or merges them in the fragment's static adapter when that fragment
 * shows the same key, stores the list, page length, refresh interval and timestamp, and clears the
 * pending flag. The error and network callbacks only undo the spinner, the loading row and the
 * pending flag.
 */
package com.melralor.unab.entrepreneurtimeline;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineModel;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The finish callbacks read the action and key stored by the latest executeTask, so they parse the
 * answer for whichever request was made last.
 */
public class TimelineTask extends MelralorTask {

    /**
     * Saved by executeTask so the finish callbacks parse the answer in the branch that matches the
     * request.
     */
    private Action action;

    /**
     * Cache key for TimelineModel; it must be set through setKey before executeTask, since every
     * model read and write and every fragment check compares against it.
     */
    private String key;

    /**
     * When true, the service is called even if the refresh interval has not passed; it does not
     * override a pending request, which is checked first.
     */
    private boolean forceRefresh;

    public TimelineTask(Context c) {
        super(c);
    }

    /**
     * Always returns false. Each action first reads the key's pending flag: while a request is
     * pending, reset and refresh only show the spinner and next does nothing. Otherwise the
     * service is called once the interval has passed or the refresh is forced, and a successful
     * call marks the key pending until a finish callback clears it.
     */
    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> param) {
        this.action = action;
        // Copies the force flag into the inherited showError flag before any call is made.
        showError = forceRefresh;
        Date lastUpdate;
        switch (action){
            case GET_ENTREPRENEUR_TIMELINE_RESET:
                // For a reset the interval is the secondsToRefresh stored for this key. With 90
                // seconds since the last update and 60 stored, the call goes out; with 30 seconds,
                // the cached list is loaded instead.
                lastUpdate = TimelineModel.getInstance().getLastUpdate(key);
                boolean lastIsRefresh = TimelineModel.getInstance().getLastRefresh(key);
                int secondsToRefresh = TimelineModel.getInstance().getSecondsToRefresh(key);
                if (lastIsRefresh) {
                    showSwipeRefresh(true);
                } else if(isTimeToRefresh(lastUpdate, secondsToRefresh) || forceRefresh){
                    // When callMashup reports false no request is pending, so the spinner is
                    // hidden and the pending flag is left unset.
                    if(callMashup(mashupName, param)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                } else
                    TimelineListFragment.loadList();
                break;
            case GET_ENTREPRENEUR_TIMELINE_REFRESH:
                // Refresh uses the one-argument isTimeToRefresh rather than the stored interval,
                // and when that check fails it leaves the list as it is.
                lastUpdate = TimelineModel.getInstance().getLastUpdate(key);
                lastIsRefresh = TimelineModel.getInstance().getLastRefresh(key);
                if (lastIsRefresh) {
                    showSwipeRefresh(true);
                } else if(isTimeToRefresh(lastUpdate) || forceRefresh){
                    if(callMashup(mashupName, param)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case GET_ENTREPRENEUR_TIMELINE_NEXT:
                lastUpdate = TimelineModel.getInstance().getLastUpdate(key);
                lastIsRefresh = TimelineModel.getInstance().getLastRefresh(key);
                // The conditions short-circuit left to right, so callMashup runs only when nothing
                // is pending and the interval has passed or is forced; the loading row is added
                // only after the call has started.
                if (!lastIsRefresh  && (isTimeToRefresh(lastUpdate) || forceRefresh) && callMashup(mashupName, param)) {
                    TimelineListFragment.mAdapter.addLoading();
                    updateIsRefresh(true);
                }
                break;
        }
        return false;
    }

    /**
     * Runs after the service answers; the inherited handler runs first and the inherited response
     * field is read afterwards. With a null response only the pending flag is cleared and
     * persisted.
     */
    @Override
    public void mashupFinishedWithResponse(Object payload) throws MelralorException {
        super.mashupFinishedWithResponse(payload);
        // Hides the spinner at once; each branch hides it again after parsing.
        showSwipeRefresh(false);
        if(response!=null) {
            JSONObject timelineResponse;
            String status;
            ArrayList<TimelineVO> list;
            List<TimelineVO> listTimelines;
            HashMap<String, String> map;
            switch (action){
                case GET_ENTREPRENEUR_TIMELINE_RESET:
                    try {
                        timelineResponse = response.getJSONObject("timelineResponse");
                        // A missing status throws JSONException, which is caught below, so control
                        // falls through to the flag reset.
                        status = timelineResponse != null ? timelineResponse.getString("status") : "ERR";
                        switch (status) {
                            case "OK":
                                JSONArray array = timelineResponse.getJSONArray("list");
                                // news and comments are optional, while list, pageLength,
                                // secondsToReset and actualTimestamp are required; a missing one
                                // skips the rest of the OK branch.
                                JSONArray newsArray = timelineResponse.has("news") ? timelineResponse.getJSONArray("news") : new JSONArray();
                                JSONObject comments = timelineResponse.has("comments") ? timelineResponse.getJSONObject("comments") : null;
                                int pageLength = timelineResponse.getInt("pageLength");
                                int secondsToRefresh = timelineResponse.getInt("secondsToReset");
                                String actualTimestamp = timelineResponse.getString("actualTimestamp");

                                // News items come first, then the timeline items, each in the
                                // order the service sent them.
                                list = new ArrayList<>();
                                list.addAll(getListTimelines(newsArray));
                                list.addAll(getListTimelines(array));
                                // Maps timeline ids to comment counts; with no comments object the
                                // map is empty and the loop below does nothing.
                                map = getListComments(comments);

                                TimelineModel.getInstance().setTimelineList(key, list);
                                // Stores the count that is shown below for this list.
                                TimelineModel.getInstance().setPageLength(key, Math.min(list.size(), pageLength));
                                TimelineModel.getInstance().setSecondsToRefresh(key, secondsToRefresh);
                                TimelineModel.getInstance().setActualTimestamp(key, actualTimestamp);
                                TimelineModel.getInstance().persistData();

                                // The adapter is static and shared, so it is replaced only when
                                // the fragment shows this key and is visible; otherwise only the
                                // model is updated.
                                if (TimelineListFragment.key.equals(key) && TimelineListFragment.isVisible) {
                                    TimelineListFragment.mAdapter.clear();
                                    for (TimelineVO item : list) {
                                        TimelineListFragment.mAdapter.add(item);
                                    }

                                    // Counts are applied only where getIndexForId returns zero or
                                    // more, so ids without a matching row are skipped.
                                    for (Map.Entry<String, String> entry : map.entrySet()) {
                                        int index = TimelineListFragment.mAdapter.getIndexForId(entry.getKey());
                                        if (index >= 0) {
                                            (TimelineListFragment.mAdapter.getList().get(index)).setCount(entry.getValue());
                                        }
                                    }

                                    // Exposes at most one page: with 25 rows and pageLength 10 the
                                    // count is 10; with 6 rows it is 6.
                                    if (TimelineListFragment.mAdapter.getList().size() < pageLength) {
                                        TimelineListFragment.mAdapter.setItemCount(TimelineListFragment.mAdapter.getList().size(), false);
                                    } else {
                                        TimelineListFragment.mAdapter.setItemCount(pageLength, false);
                                    }
                                }

                                // Passes the adapter's count even when the adapter holds another
                                // key; updateVisibilityList does nothing in that case.
                                updateVisibilityList(TimelineListFragment.mAdapter.getItemCount());
                                TimelineModel.getInstance().setLastRefresh(key, false);
                                updateLastUpdate();
                                break;
                            case "NOK":
                                // Shows the service's message, with the default error text passed
                                // as the fallback.
                                showToast(getStringFromJSON(timelineResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                // Any other status, including the ERR chosen when timelineResponse
                                // is null, shows the default error.
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    // Whatever the status, and for an answer missing a required field, the pending
                    // flag set in executeTask is cleared, so later actions for this key still run.
                    TimelineModel.getInstance().setLastRefresh(key, false);
                    TimelineModel.getInstance().persistData();
                    break;
                case GET_ENTREPRENEUR_TIMELINE_REFRESH:
                    try {
                        timelineResponse = response.getJSONObject("timelineResponse");
                        status = timelineResponse != null ? timelineResponse.getString("status") : "ERR";
                        switch (status) {
                            case "OK":
                                JSONArray array = timelineResponse.getJSONArray("list");
                                int pageLength = timelineResponse.getInt("pageLength");
                                int secondsToRefresh = timelineResponse.getInt("secondsToReset");
                                String actualTimestamp = timelineResponse.getString("actualTimestamp");

                                // New items do not go into the model directly; only the adapter's
                                // merged list is stored below.
                                listTimelines = getListTimelines(array);
                                int insert = 0;
                                // Items are merged by publication date only when the fragment
                                // shows this key. Otherwise insert stays 0, and the adapter's list
                                // is stored below only if it is this key's.
                                if (TimelineListFragment.key.equals(key) && TimelineListFragment.isVisible)
                                    for (TimelineVO item : listTimelines) {
                                        // The values returned by updateByPubDate are summed into
                                        // insert, which is then passed to setItemCount.
                                        insert += TimelineListFragment.mAdapter.updateByPubDate(item);
                                    }

                                // Runs even when the fragment shows another key, with insert still
                                // 0.
                                TimelineListFragment.mAdapter.setItemCount(insert, true);
                                if (TimelineListFragment.key.equals(key)) {
                                    TimelineModel.getInstance().setTimelineList(key, TimelineListFragment.mAdapter.getList());
                                    // The page length stored is the adapter's item count after the
                                    // merge.
                                    TimelineModel.getInstance().setPageLength(key, TimelineListFragment.mAdapter.getItemCount());
                                }
                                TimelineModel.getInstance().setSecondsToRefresh(key, secondsToRefresh);
                                TimelineModel.getInstance().setActualTimestamp(key, actualTimestamp);
                                TimelineModel.getInstance().persistData();
                                TimelineModel.getInstance().setLastRefresh(key, false);
                                updateLastUpdate();
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(timelineResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    // As after a reset, the pending flag is cleared whatever the answer.
                    TimelineModel.getInstance().setLastRefresh(key, false);
                    TimelineModel.getInstance().persistData();
                    break;
                case GET_ENTREPRENEUR_TIMELINE_NEXT:
                    try {
                        timelineResponse = response.getJSONObject("timelineResponse");
                        status = timelineResponse != null ? timelineResponse.getString("status") : "ERR";
                        switch (status) {
                            case "OK":
                                // Removes the loading row added in executeTask before merging.
                                // Every status branch, and an answer that can't be read, removes it.
                                TimelineListFragment.mAdapter.removeLoading();
                                // Unlike a reset, actualTimestamp is not read here, so a next-page
                                // answer without it is still accepted.
                                JSONArray array = timelineResponse.getJSONArray("list");
                                int pageLength = timelineResponse.getInt("pageLength");
                                int secondsToRefresh = timelineResponse.getInt("secondsToReset");

                                listTimelines = getListTimelines(array);
                                int insert = 0;
                                if (TimelineListFragment.key.equals(key) && TimelineListFragment.isVisible)
                                    for (TimelineVO item : listTimelines) {
                                        insert += TimelineListFragment.mAdapter.updateByPubDate(item);
                                    }

                                // Debug log of the merge total, the adapter's row count and the
                                // exposed count before the adjustment.
                                Log.d("Timeline","insert: " + insert + "; list.size: " + TimelineListFragment.mAdapter.getList().size() + "; getItemCount: " + TimelineListFragment.mAdapter.getItemCount());

                                // menos elementos que una página: se muestran los restantes de la lista
                                if (insert < pageLength && TimelineListFragment.key.equals(key)) {
                                    // When fewer than a page were merged into the adapter holding
                                    // this key, insert becomes every row not yet exposed. With 30
                                    // rows, 20 counted, 4 merged and pageLength 10, insert becomes 10.
                                    insert = TimelineListFragment.mAdapter.getList().size() - TimelineListFragment.mAdapter.getItemCount();
                                    // Signals a change for insert rows, starting one past the
                                    // current exposed count.
                                    TimelineListFragment.mAdapter.notifyItemRangeChanged(TimelineListFragment.mAdapter.getItemCount() + 1, insert);
                                }

                                // When insert reaches pageLength, or the fragment shows another
                                // key, the merge total is passed unchanged.
                                TimelineListFragment.mAdapter.setItemCount(insert, true);

                                // Logs the same three values after setItemCount.
                                Log.d("Timeline","insert: " + insert + "; list.size: " + TimelineListFragment.mAdapter.getList().size() + "; getItemCount: " + TimelineListFragment.mAdapter.getItemCount());

                                // A next-page load stores neither actualTimestamp nor the
                                // last-update label, and stores the adapter's list only if it is
                                // this key's.
                                if (TimelineListFragment.key.equals(key)) {
                                    TimelineModel.getInstance().setTimelineList(key, TimelineListFragment.mAdapter.getList());
                                    TimelineModel.getInstance().setPageLength(key, TimelineListFragment.mAdapter.getItemCount());
                                }
                                // The refresh interval is stored for this key whatever the
                                // fragment shows.
                                TimelineModel.getInstance().setSecondsToRefresh(key, secondsToRefresh);
                                TimelineModel.getInstance().persistData();
                                TimelineModel.getInstance().setLastRefresh(key, false);
                                break;
                            case "NOK":
                                TimelineListFragment.mAdapter.removeLoading();
                                showToast(getStringFromJSON(timelineResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                TimelineListFragment.mAdapter.removeLoading();
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        TimelineListFragment.mAdapter.removeLoading();
                        e.printStackTrace();
                    }
                    // As after a reset, the pending flag is cleared whatever the answer.
                    TimelineModel.getInstance().setLastRefresh(key, false);
                    TimelineModel.getInstance().persistData();
                    break;
            }
        } else {
            // With no response body the pending flag is still cleared, so the key is not left
            // blocked.
            TimelineModel.getInstance().setLastRefresh(key, false);
            TimelineModel.getInstance().persistData();
        }
    }

    /**
     * Runs for any action, so removeLoading is also called for a reset or refresh that added no
     * loading row.
     */
    @Override
    public void mashupFinishedWithError(Object objectError) throws MelralorException {
        super.mashupFinishedWithError(objectError);
        showSwipeRefresh(false);
        // Drops the loading row of a next-page request, and clears the pending flag and persists
        // it, so the next action for this key is not blocked.
        TimelineListFragment.mAdapter.removeLoading();
        TimelineModel.getInstance().setLastRefresh(key, false);
        TimelineModel.getInstance().persistData();
    }

    /**
     * Mirrors the error callback for a network failure, after the inherited handler runs.
     */
    @Override
    public void mashupNetworkError(Object objectError) throws MelralorException {
        super.mashupNetworkError(objectError);
        showSwipeRefresh(false);
        // Same as the error path: a network failure must also drop the loading row and release
        // the pending flag.
        TimelineListFragment.mAdapter.removeLoading();
        TimelineModel.getInstance().setLastRefresh(key, false);
        TimelineModel.getInstance().persistData();
    }

    /**
     * Builds one TimelineVO per array element, in array order; a null array gives an empty list.
     * Every field is read through getStringFromJSON with a default, the empty string except for
     * count, which defaults to "0".
     */
    private ArrayList<TimelineVO> getListTimelines(JSONArray jsonArray) {
        ArrayList<TimelineVO> list = new ArrayList<>();
        JSONObject obj;

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Reset on each pass so a failed read does not reuse the previous element.
                obj = null;
                try {
                    obj = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TimelineVO timeline = new TimelineVO();

                // The type, compared ignoring case, sets the level: agenda 0, news 1, jobOffers 2,
                // challenges 3, guide 4, tips 5. Any other type leaves the level unset here.
                if(getStringFromJSON(obj, "type", "").equalsIgnoreCase("guide")){
                    timeline.setLevel(4);
                }
                else if(getStringFromJSON(obj, "type", "").equalsIgnoreCase("challenges")){
                    timeline.setLevel(3);
                }
                else if(getStringFromJSON(obj, "type", "").equalsIgnoreCase("jobOffers")){
                    timeline.setLevel(2);
                }
                else if(getStringFromJSON(obj, "type", "").equalsIgnoreCase("tips")){
                    timeline.setLevel(5);
                }
                else if(getStringFromJSON(obj, "type", "").equalsIgnoreCase("agenda")){
                    timeline.setLevel(0);
                }
                else if(getStringFromJSON(obj, "type", "").equalsIgnoreCase("news")){
                    timeline.setLevel(1);
                }
                // Where a setter is called for two keys, the later call decides: pubDate over
                // pub_Date, time over title for setTime, startDate over start_Date, and endDate
                // over date_End.
                timeline.setPubDate(getStringFromJSON(obj, "pub_Date", ""));
                timeline.setTime(getStringFromJSON(obj, "title", ""));
                timeline.setStatus(getStringFromJSON(obj, "status", ""));
                timeline.setDescription(getStringFromJSON(obj, "description", ""));
                timeline.setLastUpdate(getStringFromJSON(obj, "lastUpdate", ""));
                timeline.setImage(getStringFromJSON(obj, "img", ""));
                timeline.setTimelineId(getStringFromJSON(obj, "timelineId", ""));
                timeline.setType(getStringFromJSON(obj, "type", ""));
                timeline.setPubDate(getStringFromJSON(obj, "pubDate", ""));
                timeline.setJobType(getStringFromJSON(obj, "jobType", ""));
                timeline.setOther(getStringFromJSON(obj, "other", ""));
                timeline.setCityId(getStringFromJSON(obj, "cityId", ""));
                timeline.setStatus(getStringFromJSON(obj, "status", ""));
                timeline.setDate_End(getStringFromJSON(obj, "date_End", ""));
                timeline.setDate_Start(getStringFromJSON(obj, "start_Date", ""));
                timeline.setDate_Start(getStringFromJSON(obj, "startDate", ""));
                timeline.setDate_End(getStringFromJSON(obj, "endDate", ""));
                timeline.setJobTypeId(getStringFromJSON(obj, "jobTypeId", ""));
                timeline.setDateEnd(getStringFromJSON(obj, "dateEnd", ""));
                timeline.setEndTime(getStringFromJSON(obj, "endTime", ""));
                timeline.setCity(getStringFromJSON(obj, "city", ""));
                timeline.setMinAcademicExpectation(getStringFromJSON(obj, "minAcademicExpectation", ""));
                timeline.setTitle(getStringFromJSON(obj, "title", ""));
                timeline.setTime(getStringFromJSON(obj, "time", ""));
                timeline.setDescription(getStringFromJSON(obj, "description", ""));
                timeline.setStateId(getStringFromJSON(obj, "stateId", ""));
                timeline.setUserId(getStringFromJSON(obj, "userId", ""));
                timeline.setTimelineId(getStringFromJSON(obj, "timelineId", ""));
                timeline.setDescriptionNoHtml(getStringFromJSON(obj, "descriptionNoHtml", ""));
                timeline.setSalary(getStringFromJSON(obj, "salary", ""));
                timeline.setExceptation(getStringFromJSON(obj, "exceptation", ""));
                timeline.setIndustryId(getStringFromJSON(obj, "industryId", ""));
                timeline.setIndustry(getStringFromJSON(obj, "industry", ""));
                timeline.setType(getStringFromJSON(obj, "type", ""));
                timeline.setCount(getStringFromJSON(obj, "count", "0"));
                timeline.setAgendaDay(getStringFromJSON(obj, "day", ""));
                timeline.setAgendaMonth(getStringFromJSON(obj, "month", ""));
                timeline.setStartDate(getStringFromJSON(obj, "startDate", ""));
                timeline.setEndDate(getStringFromJSON(obj, "endDate", ""));
                timeline.setLocation(getStringFromJSON(obj, "location", ""));

                timeline.setImage(getStringFromJSON(obj, "img", ""));
                timeline.setUrl(getStringFromJSON(obj, "url", ""));
                // setId takes the userId value, the same key that setUserId reads.
                timeline.setId(getStringFromJSON(obj, "userId", ""));
                timeline.setUsername(getStringFromJSON(obj, "username", ""));
                timeline.setName(getStringFromJSON(obj, "fullname", ""));
                timeline.setLastSeen(getStringFromJSON(obj, "lastSeen", ""));
                timeline.setDeltaSeconds(getStringFromJSON(obj, "deltaSeconds", ""));
                timeline.setStatusIcon(getStringFromJSON(obj, "statusIcon", ""));
                timeline.setIconImage(getStringFromJSON(obj, "imgUrl", ""));
                timeline.setProfileName(getStringFromJSON(obj, "profileName", ""));
                timeline.setPubDateTime(getStringFromJSON(obj, "pubDateTime", ""));

                // The img value is stored both as the image and as the news image.
                timeline.setNewsImg(getStringFromJSON(obj, "img", ""));

                timeline.setTypeSpa(getStringFromJSON(obj, "typeSpa", ""));

                // Parses the start date set above with a yyyy-MM-dd HH:mm:ss pattern in the
                // default locale; a blank or differently shaped value throws ParseException.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d;
                try {
                    d = format.parse(timeline.getDate_Start());
                    // Either branch replaces the day and month read from the JSON: on success with
                    // the two-digit day and the upper-cased full month name in the default locale,
                    // on failure with empty strings.
                    timeline.setAgendaDay(new SimpleDateFormat("dd").format(d.getTime()));
                    timeline.setAgendaMonth(new SimpleDateFormat("MMMM").format(d.getTime()).toUpperCase());
                } catch (ParseException e) {
                    timeline.setAgendaDay("");
                    timeline.setAgendaMonth("");
                }

                list.add(timeline);
            }
        }

        return list;
    }

    /**
     * Copies each key of the comments object to its string value. A null object gives an empty
     * map, and a key whose getString fails is logged and left out.
     */
    public HashMap<String, String> getListComments(JSONObject jsonObject){
        HashMap<String, String> map = new HashMap<>();
        if (jsonObject != null){
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                try {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    map.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * Refreshes the fragment's last-update label only when it shows this key and is visible.
     */
    private void updateLastUpdate() {
        if (TimelineListFragment.key.equals(key) && TimelineListFragment.isVisible)
            TimelineListFragment.updateLastUpdate(getContext());
    }

    /**
     * Uses the same guard, then passes the row count to the shared empty-list helper.
     */
    private void updateVisibilityList(int size) {
        if (TimelineListFragment.key.equals(key) && TimelineListFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(TimelineListFragment.mEmptyList, size);
    }

    /**
     * Acts only for the visible fragment of this key, and only when its swipe layout exists.
     */
    private void showSwipeRefresh(boolean visibility) {
        if (TimelineListFragment.key.equals(key) && TimelineListFragment.isVisible)
            if (TimelineListFragment.mSwipeRefreshLayout != null)
                TimelineListFragment.mSwipeRefreshLayout.setRefreshing(visibility);
    }

    /**
     * Sets the pending flag without persisting it; the finish callbacks persist it when they clear
     * it.
     */
    private void updateIsRefresh(boolean isRefresh) {
        TimelineModel.getInstance().setLastRefresh(key, isRefresh);
    }

    /**
     * Read by the next executeTask, which also copies it into showError.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Must be called before executeTask; the finish callbacks use the same key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * True when more than secondsToRefresh has passed since lastUpdated, which must not be null.
     * With lastUpdated 90 seconds ago and an interval of 60, 90000 > 60000 gives true; at exactly
     * 60 seconds it gives false. The product is computed in int, so intervals above 2147483
     * seconds wrap.
     */
    protected boolean isTimeToRefresh(Date lastUpdated, int secondsToRefresh){
        Date actualDate = new Date();
        return actualDate.getTime() - lastUpdated.getTime() > (secondsToRefresh * 1000);
    }

}
