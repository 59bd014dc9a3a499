/*
 * Runs the job portal's server requests and applies their JSON replies. executeTask stores the
 * action and checks the cached models' last-update time and refresh flag. From that it either
 * calls the server or reuses cached data. The base task then calls back into
 * mashupFinishedWithResponse, mashupFinishedWithError or mashupNetworkError, which branch on the
 * same stored action. Parsed replies are stored in singleton models under key, then pushed into
 * the static adapters, swipe-refresh layouts and action bars of any screen whose static key
 * matches key and which is visible. Callers set key, forceRefresh, the bundle, the filter or
 * fragment reference and mProgressDialog before executeTask, because the branches read them.
 */
package com.melralor.unab.jobportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineModel;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineVO;
import com.melralor.unab.entrepreneurtimeline.TimelineListFragment;
import com.melralor.unab.jobportal.Model.JobPortalCommentModel;
import com.melralor.unab.jobportal.Model.JobPortalCommentsVO;
import com.melralor.unab.jobportal.Model.JobPortalListModel;
import com.melralor.unab.jobportal.Model.JobPortalListVO;
import com.melralor.unab.jobportal.Model.JobPortalSearchModelNew;
import com.melralor.unab.jobportal.Model.JobPortalSearchVO;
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

/**
 * callMashup, the parsed response field, showToast, getStringFromJSON, isTimeToRefresh, context
 * and the callbacks overridden below come from the base task class, since none are declared here.
 */
public class JobPortalTask extends MelralorTask {
    /**
     * Every getFilter*Results call appends to this one list and returns it, so the list keeps
     * growing across parses made by the same task instance.
     */
    List<JobPortalSearchVO> filterModelsList = new ArrayList<>();
    /**
     * Chooses the search-list mode. When set, a list request opens the list screen behind the
     * progress dialog. When null, the list screen is refreshed in place with its swipe-refresh
     * spinner.
     */
    EntrepreneurPortalFilter entrepreneurPortalFilter;
    /**
     * Selects the cached entry in each model, and is compared with the screens' static keys so
     * that only a screen showing the same data is touched.
     */
    private String key;
    /**
     * Set by executeTask and read by every callback and helper, so one task instance serves one
     * action at a time.
     */
    private Action action;
    /**
     * When true, a request is sent even if isTimeToRefresh reports the cache as fresh.
     */
    private boolean forceRefresh;
    /**
     * Written by the count reply before its status is checked, then shown on the filter screen
     * when the status is OK.
     */
    private String count;
    /**
     * Passed as the arguments of the list screen that loadJobPortalSearchListFragment opens.
     */
    Bundle bundle;
    /**
     * Used only to reach the activity's fragment manager and intent extras when the filter screen
     * is opened.
     */
    EntrepreneurPortalFragment entrepreneurPortalFragment;

    public JobPortalTask(Context context) {
        super(context);
    }

    /**
     * The non-cancelable dialog goes into the inherited dialog field. The search branches show and
     * dismiss mProgressDialog, which this constructor does not set.
     */
    public JobPortalTask(Context context, boolean showDialog) {
        super(context);
        if (showDialog) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }
    }

    /**
     * Returns true only for ACTION_JOB_PORTAL_COUNT, and only when callMashup reports that the
     * request started. Every other action returns false, even when a request was sent.
     */
    public boolean executeTask(Action action, String URL, HashMap<String, Object> param) {

        boolean requestOK = false;
        this.action = action;

        // Every action starts from the forceRefresh value; the count branch then overrides it to
        // true.
        showError = forceRefresh;

        switch (action) {
            case ACTION_POST_ANALYTICS:
                callMashup(URL, param);
                break;

            // A fresh cache opens the filter screen straight from stored data with no request.
            // Otherwise the request runs and mProgressDialog is shown, or dismissed when
            // callMashup returns false. Both request paths need mProgressDialog set first.
            case ACTION_JOB_PORTAL_SEARCH:
                Date updateDate = JobPortalSearchModelNew.getInstance().getLastUpdate(key);
                if (isTimeToRefresh(updateDate) || forceRefresh) {
                    if (callMashup(URL, param)) {
                        mProgressDialog.show();
                    } else {
                        mProgressDialog.dismiss();
                    }
                } else {
                    loadJobPortalSearchFragment();
                }
                break;

            // The filter reference picks the mode. With a filter, this works like the search
            // branch but opens the list screen. Without one, it refreshes in place.
            case ACTION_JOB_PORTAL_SEARCH_LIST:
                Date updateDateList = JobPortalListModel.getInstance().getLastUpdate(key);
                if (getEntrepreneurPortalFilter() != null) {
                    if (isTimeToRefresh(updateDateList) || forceRefresh) {
                        if (callMashup(URL, param)) {
                            mProgressDialog.show();
                        } else {
                            mProgressDialog.dismiss();
                        }
                    } else {
                        loadJobPortalSearchListFragment();
                    }
                } else {
                    // While the refreshing flag for this key is set, only the spinner is shown and
                    // no second request is sent. The response and error callbacks clear the flag.
                    if (JobPortalListModel.getInstance().getLastRefresh(key)) {
                        showSwipeRefresh(true);
                    } else if (isTimeToRefresh(updateDateList) || forceRefresh) {
                        if (callMashup(URL, param)) {
                            showSwipeRefresh(true);
                            // Marks this key as refreshing in JobPortalListModel, so the check
                            // above holds off repeat requests until a callback clears it.
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;

            // The count is always requested, with no cache check.
            case ACTION_JOB_PORTAL_COUNT:
                showError = true;
                if (callMashup(URL, param)) {
                    requestOK = true;
                }
                break;

            // Posting a comment always sends the request; its reply only gives feedback.
            case ACTION_COMMENT:
                callMashup(URL, param);
                break;

            // Same in-place pattern as the list refresh, but with JobPortalCommentModel. When the
            // cache is fresh and forceRefresh is false, nothing happens: no request and no spinner
            // change.
            case ACTION_GET_COMMENT_LIST:
                Date updateTime = JobPortalCommentModel.getInstance().getLastUpdate(key);
                if (JobPortalCommentModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(updateTime) || forceRefresh) {
                    if (callMashup(URL, param)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }
        return requestOK;
    }

    /**
     * Opens a new filter screen in main_container, passing the activity intent's extras as its
     * arguments, and pushes it on the back stack. executePendingTransactions applies the swap
     * before the method returns. Needs entrepreneurPortalFragment to be set and attached to an
     * activity.
     */
    private void loadJobPortalSearchFragment() {
        FragmentManager fragmentManager = getEntrepreneurPortalFragment().getActivity().getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        EntrepreneurPortalFilter entrepreneurPortalFilter = new EntrepreneurPortalFilter();
        entrepreneurPortalFilter.setArguments(getEntrepreneurPortalFragment().getActivity().getIntent().getExtras());
        transaction.replace(R.id.main_container, entrepreneurPortalFilter);
        transaction.addToBackStack("EntrepreneurPortalFragment");

        transaction.commit();
        // Execute pending transactions immediately
        fragmentManager.executePendingTransactions();
    }

    /**
     * Same as the filter-screen swap, but takes the fragment manager from the filter screen's
     * activity and passes the bundle from setBundle as the list screen's arguments.
     */
    private void loadJobPortalSearchListFragment() {
        FragmentManager fragmentManager = getEntrepreneurPortalFilter().getActivity().getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        EntrepreneurPortalListFragment entrepreneurPortalListFragment = new EntrepreneurPortalListFragment();
        entrepreneurPortalListFragment.setArguments(getBundle());
        transaction.replace(R.id.main_container, entrepreneurPortalListFragment);
        transaction.addToBackStack("EntrepreneurPortalListFragment");
        transaction.commit();
        // Execute pending transactions immediately
        fragmentManager.executePendingTransactions();
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Replaces whatever mProgressDialog held with a new dialog showing a fixed "Loading" message.
     */
    private void showProgressBar() {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Loading");
        mProgressDialog.show();

    }

    /**
     * Dismisses only when a dialog has been set.
     */
    public void hideProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The base handler runs first, then the response field is read. Each action unwraps its own
     * wrapper object and acts on its status: "OK" applies the data, "NOK" toasts the server
     * message with the default error as fallback, and any other value toasts the default error. A
     * null response goes to the fallbacks at the end.
     */
    public void mashupFinishedWithResponse(Object result) throws MelralorException {

        super.mashupFinishedWithResponse(result);
        if (response != null) {
            switch (action) {
                case ACTION_POST_ANALYTICS: {
                    try {
                        JSONObject getResponse = response.getJSONObject("response");
                        if (getResponse != null) {
                            String status = getResponse.getString("status");
                            String message = getResponse.getString("message");

                            switch (status) {
                                case "OK":
                                    // An OK analytics reply is only logged; nothing is stored or
                                    // shown.
                                    Log.e("STATUS--", "OK");
                                    break;
                                case "NOK":
                                    showToast(getStringFromJSON(getResponse, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

                case ACTION_JOB_PORTAL_SEARCH: {
                    JSONArray industryList = new JSONArray();
                    try {
                        JSONObject jsonObject = response.getJSONObject("industrylistResponse");
                        // Status starts as "ERR", so a missing wrapper object falls through to the
                        // default error branch.
                        String status = "ERR";
                        String count = "";
                        if (jsonObject != null) {
                            status = jsonObject.getString("status");
                            count = jsonObject.getString("count");
                        }
                        switch (status) {

                            case "OK":
                                // All three parsers append to the same filterModelsList, so
                                // reassigning it keeps one list. For example, 2 states, 3
                                // industries and 1 job give 6 entries, tagged "state", "state",
                                // "industry", "industry", "industry", "job". This list is stored
                                // with count under key before the filter screen opens.
                                filterModelsList = getFilterStateResults(jsonObject.getJSONArray("stateList"));
                                filterModelsList = getFilterIndustryResults(jsonObject.getJSONArray("industryList"));
                                filterModelsList = getFilterJobResults(jsonObject.getJSONArray("jobList"));
                                persistFilterData(filterModelsList, count);
                                mProgressDialog.dismiss();
                                loadJobPortalSearchFragment();
                                break;
                            case "NOK":
                                hideProgressBar();
                                showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                hideProgressBar();
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    break;
                }

                case ACTION_JOB_PORTAL_SEARCH_LIST: {

                    try {
                        JSONObject jsonObject = response.getJSONObject("publishSearchList");
                        JSONArray jsonArray = null;
                        String status = "ERR";
                        if (jsonObject != null) {
                            // The list is read only for an OK status; an OK response without
                            // "list" ends in the catch block.
                            status = jsonObject.getString("status");
                            if ("OK".equals(status)) {
                                jsonArray = jsonObject.getJSONArray("list");
                            }
                        }
                        switch (status) {
                            case "OK": {

                                // Both modes store the parsed list under key. Only the filter mode
                                // dismisses the dialog and opens the list screen. The in-place
                                // mode refills the visible list screen's adapter and notifies it
                                // once at the end.
                                if (getEntrepreneurPortalFilter() != null) {
                                    List<JobPortalListVO> jobPortalListVOList = getPortalResults(jsonArray);
                                    persistPortalListData(jobPortalListVOList);
                                    mProgressDialog.dismiss();
                                    loadJobPortalSearchListFragment();
                                } else {
                                    List<JobPortalListVO> jobPortalListVOList = getPortalResults(jsonArray);
                                    persistPortalListData(jobPortalListVOList);
                                    if (EntrepreneurPortalListFragment.key.equals(key) && EntrepreneurPortalListFragment.isVisible) {
                                        EntrepreneurPortalListFragment.adapter.clear();
                                        for (JobPortalListVO jobPortalListVO : jobPortalListVOList) {
                                            EntrepreneurPortalListFragment.adapter.add(jobPortalListVO);
                                        }
                                        EntrepreneurPortalListFragment.adapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            }

                            case "NOK":
                                hideProgressBar();
                                showToast(getStringFromJSON(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                hideProgressBar();
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // Runs after every parsed outcome, including NOK and the catch block. It stops
                    // the spinner, clears and persists the refreshing flag so the next request can
                    // go out, and refreshes the list screen's last-update subtitle.
                    showSwipeRefresh(false);
                    JobPortalListModel.getInstance().setLastRefresh(key, false);
                    JobPortalListModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                }

                case ACTION_JOB_PORTAL_COUNT: {
                    try {
                        JSONObject getResponse = response.getJSONObject("response");
                        String status = "ERR";
                        if (getResponse != null) {
                            status = getResponse.getString("status");
                            count = getResponse.getString("count");
                        }
                        switch (status) {
                            case "OK": {
                                // Writes the count into the filter screen's static count view,
                                // which must exist when the reply arrives.
                                EntrepreneurPortalFilter.count.setText(count);
                                break;
                            }
                            case "NOK":
                                showToast(getStringFromJSON(getResponse, "message", getContext().getString(R.string.defaultError)));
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
                }

                // The reply is read for its status only; a posted comment does not refresh the
                // comment list here.
                case ACTION_COMMENT: {
                    try {
                        JSONObject getResponse = response.getJSONObject("response");
                        String status = getResponse.getString("status");
                        String message = getResponse.getString("message");

                        switch (status) {
                            case "OK":
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(getResponse, "message", getContext().getString(R.string.defaultError)));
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
                }

                case ACTION_GET_COMMENT_LIST: {
                    try {

                        JSONObject getResponse = response.getJSONObject("commentResponse");
                        String status = "ERR";
                        if (getResponse != null) {
                            status = getResponse.getString("status");
                        }
                        switch (status) {
                            case "OK":

                                String count = getResponse.getString("count");
                                // A count of "0" clears the adapter only when the details screen
                                // for this key is visible, and stores an empty list for this key.
                                if (count.equals("0")) {
                                    if (EntrepreneurJobPortalDetails.key.equals(key) && EntrepreneurJobPortalDetails.isVisible) {
                                        EntrepreneurJobPortalDetails.adapter.clear();
                                        EntrepreneurJobPortalDetails.adapter.notifyDataSetChanged();
                                    }
                                    persistCommentData(new ArrayList<JobPortalCommentsVO>());
                                } else {
                                    // Otherwise the list is parsed and stored under key, and the
                                    // details adapter is refilled only when that screen is
                                    // visible. The comment-count display is updated whenever the
                                    // key matches, visible or not.
                                    JSONArray jsonArray = getResponse.getJSONArray("list");
                                    List<JobPortalCommentsVO> jobPortalCommentsVOList = getCommentsList(jsonArray);
                                    persistCommentData(jobPortalCommentsVOList);
                                    if (EntrepreneurJobPortalDetails.key.equals(key) && EntrepreneurJobPortalDetails.isVisible) {
                                        EntrepreneurJobPortalDetails.adapter.clear();
                                        for (JobPortalCommentsVO jobPortalCommentsVO : jobPortalCommentsVOList) {
                                            EntrepreneurJobPortalDetails.adapter.add(jobPortalCommentsVO);
                                        }
                                    }
                                    if (EntrepreneurJobPortalDetails.key.equals(key)) {
                                        EntrepreneurJobPortalDetails.showCommentCount(jobPortalCommentsVOList.size());
                                    }
                                    JobPortalCommentModel.getInstance().persistData();
                                    // This copies the new comment count onto the first timeline
                                    // entry whose id matches this key, then redraws only that row.
                                    List<TimelineVO> timelinies = TimelineModel.getInstance().getTimelineList(TimelineListFragment.key);
                                    // For example, if the timeline list holds ids "a", "b" and
                                    // key, and 4 comments were parsed, entry 2 gets count "4" and
                                    // only row 2 is redrawn; the loop stops at the first match.
                                    for (int i = 0; i < timelinies.size(); i++) {
                                        if (timelinies.get(i).getTimelineId().equals(key)) {
                                            timelinies.get(i).setCount(String.valueOf(jobPortalCommentsVOList.size()));
                                            TimelineModel.getInstance().persistData();
                                            TimelineListFragment.mAdapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                }
                                break;

                            case "NOK":
                                showToast(getStringFromJSON(getResponse, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // Runs after every parsed outcome. Clearing the refreshing flag lets the next
                    // executeTask for this key send a request again.
                    showSwipeRefresh(false);
                    JobPortalCommentModel.getInstance().setLastRefresh(key, false);
                    break;
                }

            }
        } else if (Action.ACTION_JOB_PORTAL_SEARCH_LIST.equals(action)) {
            hideProgressBar();
            showSwipeRefresh(false);
            JobPortalListModel.getInstance().setLastRefresh(key, false);
            JobPortalListModel.getInstance().persistData();
        } else if (Action.ACTION_GET_COMMENT_LIST.equals(action)) {
            showSwipeRefresh(false);
            JobPortalCommentModel.getInstance().setLastRefresh(key, false);
            JobPortalCommentModel.getInstance().persistData();
        }
    }

    /**
     * Builds one value object per array element, reading each field with an empty-string default.
     * The reply keys "userId", "fullname" and "imgUrl" feed setId, setName and setIconImage. A
     * null or empty array gives an empty list.
     */
    public List<JobPortalListVO> getPortalResults(JSONArray jsonArray) {
        List<JobPortalListVO> jobPortalListVOList = new ArrayList<>();

        if (jsonArray != null) {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JobPortalListVO jobPortalListVO = new JobPortalListVO();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    jobPortalListVO.setPubDate(getStringFromJSON(jsonObject, "pubDate", ""));
                    jobPortalListVO.setMinAcademicExpectation(getStringFromJSON(jsonObject, "minAcademicExpectation", ""));
                    jobPortalListVO.setJobType(getStringFromJSON(jsonObject, "jobType", ""));
                    jobPortalListVO.setOther(getStringFromJSON(jsonObject, "other", ""));
                    jobPortalListVO.setCityId(getStringFromJSON(jsonObject, "cityId", ""));
                    jobPortalListVO.setStatus(getStringFromJSON(jsonObject, "status", ""));
                    jobPortalListVO.setDescription(getStringFromJSON(jsonObject, "description", ""));
                    jobPortalListVO.setDateEnd(getStringFromJSON(jsonObject, "dateEnd", ""));
                    jobPortalListVO.setSalary(getStringFromJSON(jsonObject, "salary", ""));
                    jobPortalListVO.setExceptation(getStringFromJSON(jsonObject, "exceptation", ""));
                    jobPortalListVO.setIndustry(getStringFromJSON(jsonObject, "industry", ""));
                    jobPortalListVO.setType(getStringFromJSON(jsonObject, "type", ""));
                    jobPortalListVO.setCity(getStringFromJSON(jsonObject, "city", ""));
                    jobPortalListVO.setTitle(getStringFromJSON(jsonObject, "title", ""));
                    jobPortalListVO.setId(getStringFromJSON(jsonObject, "userId", ""));
                    jobPortalListVO.setUsername(getStringFromJSON(jsonObject, "username", ""));
                    jobPortalListVO.setName(getStringFromJSON(jsonObject, "fullname", ""));
                    jobPortalListVO.setLastSeen(getStringFromJSON(jsonObject, "lastSeen", ""));
                    jobPortalListVO.setDeltaSeconds(getStringFromJSON(jsonObject, "deltaSeconds", ""));
                    jobPortalListVO.setStatusIcon(getStringFromJSON(jsonObject, "statusIcon", ""));
                    jobPortalListVO.setIconImage(getStringFromJSON(jsonObject, "imgUrl", ""));
                    jobPortalListVO.setProfileName(getStringFromJSON(jsonObject, "profileName", ""));
                    jobPortalListVO.setTimelineId(getStringFromJSON(jsonObject, "timelineId", ""));
                    jobPortalListVOList.add(jobPortalListVO);
                }

            }
        }
        // Only the in-place mode, with no filter screen, passes the item count to the list
        // screen's empty-list handling. For example, an empty reply passes 0.
        if (getEntrepreneurPortalFilter() == null) {
            updateVisibilityList(jobPortalListVOList.size());
        }
        return jobPortalListVOList;
    }

    /**
     * Appends one "state" entry per element to the shared list and returns that same list. A null
     * or empty array returns it unchanged.
     */
    public List<JobPortalSearchVO> getFilterStateResults(JSONArray jsonArray) {

        if (jsonArray != null) {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JobPortalSearchVO filterModel = new JobPortalSearchVO();
                    filterModel.setSepratorName("state");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    filterModel.setStateId(getStringFromJSON(jsonObject, "stateId", ""));
                    filterModel.setStateName(getStringFromJSON(jsonObject, "state", ""));
                    filterModelsList.add(filterModel);
                }
            }
        }
        return filterModelsList;
    }

    /**
     * Appends one "job" entry per element, holding the job type id and name, to the shared list
     * and returns it.
     */
    public List<JobPortalSearchVO> getFilterJobResults(JSONArray jsonArray) {

        if (jsonArray != null) {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JobPortalSearchVO filterModel = new JobPortalSearchVO();
                    filterModel.setSepratorName("job");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    filterModel.setJobTypeId(getStringFromJSON(jsonObject, "jobTypeId", ""));
                    filterModel.setJobType(getStringFromJSON(jsonObject, "jobType", ""));
                    filterModelsList.add(filterModel);
                }
            }
        }
        return filterModelsList;
    }

    /**
     * Appends one "industry" entry per element, holding the industry id and name, to the shared
     * list and returns it.
     */
    public List<JobPortalSearchVO> getFilterIndustryResults(JSONArray jsonArray) {

        if (jsonArray != null) {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JobPortalSearchVO filterModel = new JobPortalSearchVO();
                    filterModel.setSepratorName("industry");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    filterModel.setIndustryId(getStringFromJSON(jsonObject, "industryId", ""));
                    filterModel.setIndustryName(getStringFromJSON(jsonObject, "industryName", ""));
                    filterModelsList.add(filterModel);
                }
            }
        }
        return filterModelsList;
    }

    /**
     * Must be set before executeTask, because the cache checks, model writes and screen matching
     * all use it.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * After the base handler runs, the dialog is dismissed. The list and comment-list actions also
     * clear and persist their refreshing flag, or later refreshes for this key would keep showing
     * only the spinner. For search and count, the showSwipeRefresh call has no effect.
     */
    public void mashupFinishedWithError(Object result) throws MelralorException {

        super.mashupFinishedWithError(result);
        hideProgressBar();

        if (Action.ACTION_JOB_PORTAL_SEARCH_LIST.equals(action)) {
            showSwipeRefresh(false);
            JobPortalListModel.getInstance().setLastRefresh(key, false);
            JobPortalListModel.getInstance().persistData();
        } else if (Action.ACTION_JOB_PORTAL_SEARCH.equals(action)) {
            showSwipeRefresh(false);
        } else if (Action.ACTION_JOB_PORTAL_COUNT.equals(action)) {
            showSwipeRefresh(false);
        } else if (Action.ACTION_GET_COMMENT_LIST.equals(action)) {
            showSwipeRefresh(false);
            JobPortalCommentModel.getInstance().setLastRefresh(key, false);
            JobPortalCommentModel.getInstance().persistData();
        }
    }

    /**
     * Network failures get the same cleanup as server errors: dismiss the dialog, stop the
     * spinner, and clear and persist the refreshing flag for the list and comment-list actions.
     */
    public void mashupNetworkError(Object result) throws MelralorException {

        super.mashupNetworkError(result);
        hideProgressBar();

        if (Action.ACTION_JOB_PORTAL_SEARCH_LIST.equals(action)) {
            showSwipeRefresh(false);
            JobPortalListModel.getInstance().setLastRefresh(key, false);
            JobPortalListModel.getInstance().persistData();
        } else if (Action.ACTION_JOB_PORTAL_SEARCH.equals(action)) {
            showSwipeRefresh(false);
        } else if (Action.ACTION_JOB_PORTAL_COUNT.equals(action)) {
            showSwipeRefresh(false);
        } else if (Action.ACTION_GET_COMMENT_LIST.equals(action)) {
            showSwipeRefresh(false);
            JobPortalCommentModel.getInstance().setLastRefresh(key, false);
            JobPortalCommentModel.getInstance().persistData();
        }
    }

    /**
     * Expects a non-null array; the caller takes it from getJSONArray. Each element becomes one
     * comment with an empty-string default per field, and the final size goes to the details
     * screen's empty-list handling.
     */
    public List<JobPortalCommentsVO> getCommentsList(JSONArray jsonArray) {
        List<JobPortalCommentsVO> jobPortalCommentsVOList = new ArrayList<>();
        JSONObject jsonObject = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            JobPortalCommentsVO jobPortalCommentsVO = new JobPortalCommentsVO();
            try {
                jsonObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jobPortalCommentsVO.setUserName(getStringFromJSON(jsonObject, "username", ""));
            jobPortalCommentsVO.setComments(getStringFromJSON(jsonObject, "comments", ""));
            jobPortalCommentsVO.setDate(getStringFromJSON(jsonObject, "date", ""));
            jobPortalCommentsVO.setImageUrl(getStringFromJSON(jsonObject, "imgUrl", ""));
            jobPortalCommentsVOList.add(jobPortalCommentsVO);
        }
        updateVisibilityList(jobPortalCommentsVOList.size());
        return jobPortalCommentsVOList;
    }

    /**
     * Replaces the stored comments for key and persists the whole comment model at once.
     */
    private void persistCommentData(List<JobPortalCommentsVO> jobPortalCommentsVOList) {
        JobPortalCommentModel.getInstance().setCommentList(key, jobPortalCommentsVOList);
        JobPortalCommentModel.getInstance().persistData();
    }

    /**
     * Stores the filter entries together with the reply's count under key, then persists.
     */
    private void persistFilterData(List<JobPortalSearchVO> filterModelList, String count) {
        JobPortalSearchModelNew.getInstance().setJobSearchFilterList(key, filterModelList, count);
        JobPortalSearchModelNew.getInstance().persistData();
    }

    /**
     * Replaces the stored list for key and persists, which also writes any refreshing flag set
     * earlier.
     */
    private void persistPortalListData(List<JobPortalListVO> jobPortalListVOList) {
        JobPortalListModel.getInstance().setJobPortalList(key, jobPortalListVOList);
        JobPortalListModel.getInstance().persistData();
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Sets the subtitle to the last-update label plus a time-ago text from the model's last update
     * for key. A stored Date(0) shows the "never" string instead. Only the screen matching the
     * action, with a matching key and visible, is changed. The action-bar null check comes before
     * setSubtitle.
     */
    private void updateLastUpdate() {
        if (Action.ACTION_GET_COMMENT_LIST.equals(action)) {
            if (EntrepreneurJobPortalDetails.key.equals(key) && EntrepreneurJobPortalDetails.isVisible) {
                String lastUpdateText = getContext().getString(R.string.never);
                if (!JobPortalCommentModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
                    lastUpdateText = MelralorDate.getTimeAgo(JobPortalCommentModel.getInstance().getLastUpdate(key).getTime());
                }
                if (EntrepreneurJobPortalDetails.mActionBar != null && EntrepreneurJobPortalDetails.isVisible) {
                    EntrepreneurJobPortalDetails.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + lastUpdateText);
                }
            }
        } else {
            if (EntrepreneurPortalListFragment.key.equals(key) && EntrepreneurPortalListFragment.isVisible) {
                String lastUpdateText = getContext().getString(R.string.never);
                if (!JobPortalListModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
                    lastUpdateText = MelralorDate.getTimeAgo(JobPortalListModel.getInstance().getLastUpdate(key).getTime());
                }
                if (EntrepreneurPortalListFragment.mActionBar != null && EntrepreneurPortalListFragment.isVisible) {
                    EntrepreneurPortalListFragment.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + lastUpdateText);
                }
            }
        }
    }

    /**
     * Routes the count to the details screen for the comment-list action and to the list screen
     * for every other action, in both cases only when the key matches and the screen is visible.
     */
    private void updateVisibilityList(int count) {
        if (Action.ACTION_GET_COMMENT_LIST.equals(action)) {
            if (EntrepreneurJobPortalDetails.key.equals(key) && EntrepreneurJobPortalDetails.isVisible) {
                EntrepreneurJobPortalDetails.setVisibilityEmptyList(count);
            }
        } else {
            if (EntrepreneurPortalListFragment.key.equals(key) && EntrepreneurPortalListFragment.isVisible) {
                EntrepreneurPortalListFragment.setVisibilityEmptyList(count);
            }
        }
    }

    /**
     * Writes the refreshing flag to the comment model for the comment-list action and to the list
     * model for all others. It is not persisted here.
     */
    private void updateIsRefresh(boolean refresh) {
        if (Action.ACTION_GET_COMMENT_LIST.equals(action)) {
            JobPortalCommentModel.getInstance().setLastRefresh(key, refresh);
        } else {
            JobPortalListModel.getInstance().setLastRefresh(key, refresh);
        }
    }

    /**
     * Acts only for the comment-list and search-list actions. For any other action it does
     * nothing, so the search and count calls in the error callbacks change no spinner.
     */
    private void showSwipeRefresh(boolean refresh) {
        if (Action.ACTION_GET_COMMENT_LIST.equals(action)) {
            if (EntrepreneurJobPortalDetails.key.equals(key) && EntrepreneurJobPortalDetails.isVisible) {
                EntrepreneurJobPortalDetails.mSwipeRefreshLayout.setRefreshing(refresh);
            }
        } else if (Action.ACTION_JOB_PORTAL_SEARCH_LIST.equals(action)) {
            if (EntrepreneurPortalListFragment.key.equals(key) && EntrepreneurPortalListFragment.isVisible) {
                EntrepreneurPortalListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
            }
        }
    }

    public EntrepreneurPortalFilter getEntrepreneurPortalFilter() {
        return entrepreneurPortalFilter;
    }

    public void setEntrepreneurPortalFilter(EntrepreneurPortalFilter entrepreneurPortalFilter) {
        this.entrepreneurPortalFilter = entrepreneurPortalFilter;
    }

    /**
     * Must be supplied through setmProgressDialog before a search request, because those branches
     * call show and dismiss on it directly.
     */
    ProgressDialog mProgressDialog;

    public ProgressDialog getmProgressDialog() {
        return mProgressDialog;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public EntrepreneurPortalFragment getEntrepreneurPortalFragment() {
        return entrepreneurPortalFragment;
    }

    public void setEntrepreneurPortalFragment(EntrepreneurPortalFragment entrepreneurPortalFragment) {
        this.entrepreneurPortalFragment = entrepreneurPortalFragment;
    }
}
