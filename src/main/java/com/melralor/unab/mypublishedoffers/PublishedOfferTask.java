/*
 * Runs the server calls behind the user's published offers and applies their answers to the cache
 * and to whichever screen is still showing. The caller sets the key, forceRefresh, the progress
 * dialog and the detail fragment through the setters, then calls executeTask, which stores the
 * action and starts the call through callMashup. When the call ends, the base class calls one of
 * the three mashup callbacks, and the action decides how the inherited response is parsed. For
 * each key, PublishOfferModel's running flag and last-update date are shared with later tasks for
 * the same key, so every path through a list call must clear that flag.
 */
package com.melralor.unab.mypublishedoffers;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.melralor.unab.R;
import com.melralor.unab.mypublishedoffers.model.PublishFilterOfferVO;
import com.melralor.unab.mypublishedoffers.model.PublishOfferModel;
import com.melralor.unab.mypublishedoffers.model.PublishedOfferVO;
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
 * Runs the calls of the user's published offers: the list ("publishOfferListResponse"), the
 * form's filter lists ("industrylistResponse") and publishing, editing or closing an offer
 * ("response"). Lists are cached per key in PublishOfferModel; the screens are reached through
 * their static fields while they are visible.
 */
public class PublishedOfferTask extends MelralorTask {

    /**
     * Remembered by executeTask so that the callbacks, which run later, know which answer shape to
     * parse and what to clean up.
     */
    private Action action;
    /**
     * Cache key in PublishOfferModel, and also compared with PublishedOffersListFragment.key so
     * that only a list showing this same key gets updated.
     */
    private String key;
    /**
     * Makes a list load run even when isTimeToRefresh says the cache is fresh, and sets showError
     * for the call.
     */
    private boolean forceRefresh;
    /**
     * Kept apart from the inherited dialog and used only by GET_SEARCH_FILTER_LIST, which shows
     * and dismisses it without a null check, so it must be set before that action runs.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Form that is refilled once the filter lists arrive; it is skipped if it is no longer added.
     */
    private PublishedOffersDetailFragment offersDetails;

    public PublishedOfferTask(Context context) {
        super(context);
    }

    /**
     * With showDialog, a non-cancelable dialog shows while the call runs.
     */
    public PublishedOfferTask(Context context, boolean showDialog) {
        super(context);
        if (showDialog) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.loading));
            dialog.setCancelable(false);
        }
    }

    @Override
    public boolean executeTask(Action action, String functionName, HashMap<String, Object> params) {
        this.action = action;
        // Only a user-forced call gets showError; the publish case below sets it to true whatever
        // forceRefresh is.
        showError = forceRefresh;
        switch (action) {
            case OFFER_GET_LIST_CLIENT:
                // A call already running for key only shows the spinner again.
                if (PublishOfferModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(PublishOfferModel.getInstance().getLastUpdate(key)) || forceRefresh) {
                    if (callMashup(functionName, params)) {
                        showSwipeRefresh(true);
                        // The running flag is set only after the call has actually started, so a
                        // call that fails to start never leaves the key marked busy.
                        PublishOfferModel.getInstance().setLastRefresh(key, true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case GET_SEARCH_FILTER_LIST:
                // The dialog is shown only if the call started; the response callback or endCall
                // dismisses it.
                if (callMashup(functionName, params)) {
                    mProgressDialog.show();
                }
                break;
            case ACTION_MY_OFFER_PUBLISHED_CLIENT:
                showError = true;
                // This is the only case that returns whether the call started; the other cases
                // return false even when a call is running.
                return callMashup(functionName, params);
            default:
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        // The super call runs first; every case below reads the inherited response field and does
        // nothing when it is null.
        super.mashupFinishedWithResponse(result);
        switch (action) {
            case OFFER_GET_LIST_CLIENT:
                if (response != null) {
                    try {
                        JSONObject body = response.getJSONObject("publishOfferListResponse");
                        String status = body.getString("status");
                        if (status.equals("OK")) {
                            List<PublishedOfferVO> offers = getOffers(body.getJSONArray("list"));
                            // The cache is replaced before the UI, so a list opened later for this
                            // key builds from these offers.
                            PublishOfferModel.getInstance().setPublishedOffer(key, offers);
                            // If the list has closed or switched keys, the answer is only cached.
                            if (isListShowingKey()) {
                                PublishedOffersListFragment.adapter.clear();
                                for (PublishedOfferVO offer : offers) {
                                    PublishedOffersListFragment.adapter.add(offer);
                                }
                                PublishedOffersListFragment.setVisibilityEmptyList(offers.size());
                            }
                        } else if (status.equals("NOK")) {
                            // NOK shows the server's message, or defaultError if it has none; any
                            // other status shows defaultError.
                            showToast(getStringFromJSON(body, "message", getContext().getString(R.string.defaultError)));
                        } else {
                            showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                }
                // These two run after every outcome, including a null response or bad JSON, so the
                // spinner stops, the running flag clears and the subtitle is redrawn.
                endListRefresh();
                updateLastUpdate();
                break;
            case GET_SEARCH_FILTER_LIST:
                // The dialog is dismissed before parsing, so no error path can leave it on screen.
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject body = response.getJSONObject("industrylistResponse");
                        String status = body.getString("status");
                        if (status.equals("OK")) {
                            // One flat list, in the order cities, industries, jobs; each entry's
                            // separator tells the form which spinner it belongs to.
                            List<PublishFilterOfferVO> filters = new ArrayList<>();
                            addFilters(filters, "city", body.getJSONArray("cityList"));
                            addFilters(filters, "industry", body.getJSONArray("industryList"));
                            addFilters(filters, "job", body.getJSONArray("jobList"));
                            PublishOfferModel.getInstance().setEntrepreneurFilterList(key, filters);
                            // The lists are stored and persisted before the form is refilled,
                            // because the form reads them from the model.
                            PublishOfferModel.getInstance().persistData();
                            // An offer being shown keeps its own values selected.
                            if (offersDetails != null && offersDetails.isAdded()) {
                                if (PublishedOffersDetailFragment.showOffer != null) {
                                    offersDetails.setSelectedDataOnSpinner();
                                } else {
                                    offersDetails.setDataToSpinner();
                                }
                            }
                        } else if (status.equals("NOK")) {
                            showToast(getStringFromJSON(body, "message", getContext().getString(R.string.defaultError)));
                        } else {
                            showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                }
                break;
            case ACTION_MY_OFFER_PUBLISHED_CLIENT:
                if (response != null) {
                    try {
                        JSONObject body = response.getJSONObject("response");
                        String status = body.getString("status");
                        if (status.equals("OK")) {
                            // The success toast uses the server's message, or publish_offer_saved
                            // if it has none.
                            showToast(getStringFromJSON(body, "message", getContext().getString(R.string.publish_offer_saved)));
                            // Back to the list, which loads the offers again when its view is
                            // rebuilt.
                            ((FragmentActivity) getContext()).getSupportFragmentManager().popBackStack();
                        } else if (status.equals("NOK")) {
                            showToast(getStringFromJSON(body, "message", getContext().getString(R.string.defaultError)));
                        } else {
                            showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        // An error answer is not parsed; it only goes through the same cleanup as a network
        // failure.
        super.mashupFinishedWithError(result);
        endCall();
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        endCall();
    }

    /**
     * Releases whatever the action holds: the list's spinner and running flag, or the filter
     * dialog. A publish call needs no cleanup here.
     */
    private void endCall() {
        if (Action.OFFER_GET_LIST_CLIENT == action) {
            endListRefresh();
        } else if (Action.GET_SEARCH_FILTER_LIST == action) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Stops the spinner and clears the running flag, whatever the answer.
     */
    private void endListRefresh() {
        showSwipeRefresh(false);
        PublishOfferModel.getInstance().setLastRefresh(key, false);
        // The model is saved after clearing the flag, so the stored copy does not keep the key
        // marked as running.
        PublishOfferModel.getInstance().persistData();
    }

    /**
     * Turns each element into an offer, passing "" as the fallback for every field. Several JSON
     * keys differ from the fields: pubDate goes to date, dateEnd to offerAvailableUpto, jobTypeId
     * to jobId, statusDescription to statusDesription, exceptation to expectation,
     * minAcademicExpectation to minAcExpectation and other to others.
     */
    private List<PublishedOfferVO> getOffers(JSONArray list) {
        List<PublishedOfferVO> offers = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            PublishedOfferVO offer = new PublishedOfferVO();
            offer.setJobOfferId(getStringFromJSON(item, "jobOfferId", ""));
            offer.setTitle(getStringFromJSON(item, "title", ""));
            offer.setStatus(getStringFromJSON(item, "status", ""));
            offer.setStatusColor(getStringFromJSON(item, "statusColor", ""));
            offer.setStatusDesription(getStringFromJSON(item, "statusDescription", ""));
            offer.setDate(getStringFromJSON(item, "pubDate", ""));
            offer.setOfferAvailableUpto(getStringFromJSON(item, "dateEnd", ""));
            offer.setJobType(getStringFromJSON(item, "jobType", ""));
            offer.setJobId(getStringFromJSON(item, "jobTypeId", ""));
            offer.setCity(getStringFromJSON(item, "city", ""));
            offer.setCityId(getStringFromJSON(item, "cityId", ""));
            offer.setStateId(getStringFromJSON(item, "stateId", ""));
            offer.setIndustry(getStringFromJSON(item, "industry", ""));
            offer.setIndustryId(getStringFromJSON(item, "industryId", ""));
            offer.setMinAcExpectation(getStringFromJSON(item, "minAcademicExpectation", ""));
            offer.setExpectation(getStringFromJSON(item, "exceptation", ""));
            offer.setSalary(getStringFromJSON(item, "salary", ""));
            offer.setDescription(getStringFromJSON(item, "description", ""));
            offer.setOthers(getStringFromJSON(item, "other", ""));
            offers.add(offer);
        }
        return offers;
    }

    /**
     * Appends one entry per element, tagged with separator; a city also carries its stateId.
     */
    private void addFilters(List<PublishFilterOfferVO> filters, String separator, JSONArray list) {
        // Example: a cityList with 2 items gives 2 entries tagged "city", each carrying cityId,
        // city name and stateId. Any separator other than "city" or "industry" is read with the
        // job keys.
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            PublishFilterOfferVO filter = new PublishFilterOfferVO();
            filter.setSepratorName(separator);
            if (separator.equals("city")) {
                filter.setCityId(getStringFromJSON(item, "cityId", ""));
                filter.setCityName(getStringFromJSON(item, "city", ""));
                filter.setStateId(getStringFromJSON(item, "stateId", ""));
            } else if (separator.equals("industry")) {
                filter.setIndustryId(getStringFromJSON(item, "industryId", ""));
                filter.setIndustryName(getStringFromJSON(item, "industryName", ""));
            } else {
                filter.setJobTypeId(getStringFromJSON(item, "jobTypeId", ""));
                filter.setJobType(getStringFromJSON(item, "jobType", ""));
            }
            filters.add(filter);
        }
    }

    private boolean isListShowingKey() {
        // The list's state is static, so all three checks are needed. Without them, a call that
        // ends late could touch a closed list, or fill a list showing another key with this key's
        // offers.
        return PublishedOffersListFragment.isVisible && key != null && key.equals(PublishedOffersListFragment.key);
    }

    private void showSwipeRefresh(boolean refreshing) {
        // The swipe view may not be built yet even while the list counts as visible.
        if (isListShowingKey() && PublishedOffersListFragment.mSwipeRefreshList != null) {
            PublishedOffersListFragment.mSwipeRefreshList.setRefreshing(refreshing);
        }
    }

    private void updateLastUpdate() {
        if (isListShowingKey() && PublishedOffersListFragment.mActionBar != null) {
            String lastUpdate = getContext().getString(R.string.never);
            Date date = PublishOfferModel.getInstance().getLastUpdate(key);
            // The epoch date marks a key that has never loaded, so the subtitle shows never
            // instead of a time ago.
            if (!date.equals(new Date(0))) {
                lastUpdate = MelralorDate.getTimeAgo(date.getTime());
            }
            // The subtitle has the form "<last_update> <value>", for example the last_update text
            // followed by a relative time from MelralorDate.getTimeAgo.
            PublishedOffersListFragment.mActionBar.setSubtitle(getContext().getText(R.string.last_update) + " " + lastUpdate);
        }
    }

    /**
     * Must be set before executeTask; with a null key, every UI update is skipped.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Required before a GET_SEARCH_FILTER_LIST call.
     */
    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    /**
     * Optional: when it is null, the filter lists are only cached.
     */
    public void setOffersDetails(PublishedOffersDetailFragment offersDetails) {
        this.offersDetails = offersDetails;
    }
}
