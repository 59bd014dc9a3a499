/*
 * Runs the agenda requests and applies their replies to the model and to the list screen.
 * executeTask records the action and, for a news fetch, skips the call when a fetch for the same
 * key is already in progress or the data is not yet due, unless the fetch is forced. The reply
 * callbacks turn off the spinner. A news reply refills AgendaNewsListFragment's static adapter
 * when it shows the same key, then saves the list. Each news outcome clears the model's
 * in-progress flag for the key and persists. A subscribe reply marks the item set through
 * setNewsVO and refreshes the detail fragment set through setDetailFragment.
 */
package com.melralor.unab.agenda;

import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.agenda.model.AgendaNewsModel;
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

public class AgendaNewsTask extends MelralorTask {

    /**
     * Set in executeTask. The reply callbacks switch on it to decide how to read the response.
     */
    private Action action;
    /**
     * Copied into showError and lets a news fetch run before its refresh time.
     */
    private boolean forceRefresh;
    /**
     * The model key whose list, refresh flag and last-update time this task reads and writes. It
     * must be set before executeTask.
     */
    private String key;
    /**
     * Required for a subscribe request, because a successful reply writes to it.
     */
    private AgendaNewsVO newsVO;
    private AgendaNewsDetailFragment detailFragment;


    public AgendaNewsTask(Context context) {
        super(context);
    }

    public AgendaNewsTask(Context context, ProgressDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);

        // The spinner is turned off for every reply, whatever the action or status.
        showSwipeRefresh(false);

        if (response != null) {

            JSONObject message = null;

            switch (action) {
                case ACTION_GET_NEWS:

                    try {
                        // Expected shape: an "entrepreneurshipResponse" object with "status" and,
                        // when OK, an optional "list" array. A missing object or status goes to
                        // the JSONException handler.
                        JSONObject resp = response.getJSONObject("entrepreneurshipResponse");
                        if (resp != null) {
                            String status = resp.getString("status");
                            switch (status) {
                                case "OK":
                                    JSONArray newsList = null;
                                    if (resp.has("list")) {
                                        newsList = resp.getJSONArray("list");
                                    }
                                    // A missing "list" gives an empty list, which also shows the
                                    // empty-list text.
                                    List<AgendaNewsVO> news = getListNews(newsList);
                                    // Refills the shared adapter in place when it shows this key,
                                    // then stores the same parsed list in the model.
                                    if (AgendaNewsListFragment.mAdapter != null && AgendaNewsListFragment.key.equals(key)) {
                                        AgendaNewsListFragment.mAdapter.clear();
                                        for (AgendaNewsVO vo : news) {
                                            AgendaNewsListFragment.mAdapter.add(vo);
                                        }
                                        AgendaNewsListFragment.mAdapter.notifyDataSetChanged();
                                    }
                                    AgendaNewsModel.getInstance().setNewsList(key, news);
                                    break;
                                case "NOK":
                                    message = resp;
                                    showToast(getStringFromJSON(message, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }

                    // Runs after every OK, NOK or parse failure, so the next fetch for this key is
                    // not blocked by a stale in-progress flag.
                    AgendaNewsModel.getInstance().setLastRefresh(key, false);
                    AgendaNewsModel.getInstance().persistData();
                    updateLastUpdate();
                    break;

                case ACTION_SUBSCRIBE_TO_EVENT:
                    try {
                        message = response.getJSONObject("responseNews");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A missing "responseNews" leaves message null, and the status then falls back
                    // to "NOK".
                    String status = getStringFromJSON(message, "status", "NOK");

                    switch (status) {
                        case "OK":
                            newsVO.setSubscribed("true");
                            AgendaNewsModel.getInstance().persistData();
                            // The detail view is refreshed only when it is visible and shows the
                            // same item, matched by slug against getNewsId.
                            if (AgendaNewsDetailFragment.isVisible && newsVO.getSlug().equals(detailFragment.getNewsId())) {
                                detailFragment.checkEventStatus();
                            }
                            break;
                        case "ACTION_SAVE_DATA":
                            try {
                                message = new JSONObject("responseNews");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "NOK":
                            showToast(getStringFromJSON(message, "message", getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }

                    break;
            }
        } else if (action == Action.ACTION_GET_NEWS) {
            AgendaNewsModel.getInstance().setLastRefresh(key, false);
            AgendaNewsModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        // On errors, whatever the action, the flag for key is cleared and persisted, the same as
        // for a news reply.
        super.mashupFinishedWithError(result);
        showSwipeRefresh(false);
        AgendaNewsModel.getInstance().setLastRefresh(key, false);
        AgendaNewsModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        showSwipeRefresh(false);
        AgendaNewsModel.getInstance().setLastRefresh(key, false);
        AgendaNewsModel.getInstance().persistData();
    }

    @Override
    public boolean executeTask(Action accion, String metodo, HashMap<String, Object> datos) {

        // True while an earlier fetch for this key is still waiting for its reply.
        boolean lastRefresh = AgendaNewsModel.getInstance().getLastRefresh(key);
        showError = forceRefresh;
        forceToResponse = true;
        action = accion;

        switch (accion) {
            case ACTION_GET_NEWS:
                // A fetch is already running, so this call only shows the spinner and leaves the
                // server call to the earlier task.
                if (lastRefresh) {
                    showSwipeRefresh(true);
                    break;
                }

                // Calls the server only when the last update is old enough or the fetch is forced.
                // The in-progress flag is set only if the call started.
                if (isTimeToRefresh(AgendaNewsModel.getInstance().getLastUpdate(key)) || forceRefresh) {
                    if (callMashup(metodo, datos)) {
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
                // Subscribe and save requests ignore the refresh timer and the in-progress flag.
                callMashup(metodo, datos);
                break;
            case ACTION_SAVE_DATA:
                callMashup(metodo, datos);
                break;
        }
        // Returns false for every action, whether or not a call was made.
        return false;
    }

    /**
     * Turns each array element into an AgendaNewsVO with a default for each missing field. A null
     * array gives an empty list.
     */
    private ArrayList<AgendaNewsVO> getListNews(JSONArray newsListJSON) {

        ArrayList<AgendaNewsVO> newsList = new ArrayList<AgendaNewsVO>();

        if (newsListJSON != null) {

            for (int i = 0; i < newsListJSON.length(); i++) {
                JSONObject object = null;
                try {
                    object = newsListJSON.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AgendaNewsVO news = new AgendaNewsVO();
                news.setTitle(getStringFromJSON(object, "title", ""));
                news.setDetail(getStringFromJSON(object, "description", ""));
                news.setDetailNoHtml(getStringFromJSON(object, "descriptionNoHtml", ""));
                // "date_without_time" fills both the date, which defaults to "-", and
                // dateWithoutTime, which defaults to an empty string.
                news.setDate(getStringFromJSON(object, "date_without_time", "-"));
                news.setImg(getStringFromJSON(object, "img", ""));
                news.setUrl(getStringFromJSON(object, "url", ""));
                news.setCategories(getStringFromJSON(object, "category", ""));
                news.setDateWithoutTime(getStringFromJSON(object, "date_without_time", ""));
                news.setEndDate(getStringFromJSON(object, "endDate", ""));
                news.setEndDateWithoutTime(getStringFromJSON(object, "end_date_without_time", ""));
                news.setRegisterable(getStringFromJSON(object, "registerable", ""));
                news.setRegUrl(getStringFromJSON(object, "regUrl", ""));
                news.setSlug(getStringFromJSON(object, "slug", ""));
                news.setSubscribed(getStringFromJSON(object, "subscribed", "false"));
                news.setStarred(getStringFromJSON(object, "starred", "0"));
                news.setReference(getStringFromJSON(object, "referenceId", ""));
                // Stores the "categories" array as its JSON text. An element without that array is
                // still added, with no category list set.
                try {
                    String jsonString = object.getJSONArray("categories").toString();
                    news.setCategoryList(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                newsList.add(news);

            }
        }
        // Updates the empty-list view with the parsed count, for example 0 for a null or empty
        // array.
        updateVisibilityList(newsList.size());
        return newsList;
    }


    /**
     * The label is updated only when the visible list screen shows this task's key.
     */
    private void updateLastUpdate() {
        if (AgendaNewsListFragment.key.equals(key) && AgendaNewsListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(AgendaNewsModel.getInstance().getLastUpdate(key), AgendaNewsListFragment.mActionBar);
        }
    }

    private void updateVisibilityList(int size) {
        if (AgendaNewsListFragment.key.equals(key) && AgendaNewsListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(AgendaNewsListFragment.mEmptyList, size);
        }
    }

    /**
     * Also needs the static refresh layout, which onDestroyView clears.
     */
    private void showSwipeRefresh(boolean showIt) {
        if (AgendaNewsListFragment.isVisible && AgendaNewsListFragment.key.equals(key) && AgendaNewsListFragment.mSwipeRefreshLayout != null) {
            AgendaNewsListFragment.mSwipeRefreshLayout.setRefreshing(showIt);
        }
    }

    /**
     * Stored per key in the model and read back by the next executeTask.
     */
    private void updateIsRefresh(boolean isRefreshing) {
        AgendaNewsModel.getInstance().setLastRefresh(key, isRefreshing);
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

    /**
     * Required for a subscribe request, because the reply compares its news id with newsVO's slug.
     */
    public void setDetailFragment(AgendaNewsDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    private void persistData(List<AgendaNewsVO> news) {
        AgendaNewsModel.getInstance().setNewsList(key, news);
        AgendaNewsModel.getInstance().persistData();
    }
}
