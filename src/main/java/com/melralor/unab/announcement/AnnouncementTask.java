/*
 * Runs announcement network requests, either fetching one of three announcement list variants or
 * creating an announcement from the dashboard or from a course. Results are applied to static
 * state on AnnouncementListFragment and AnnouncementNewFragment and to the AnnouncementModel
 * singleton. A caller sets key, fragment and forceRefresh through the setters and then calls
 * executeTask, which remembers the action and decides whether to call the mashup. The
 * mashupFinished and network-error callbacks then use that stored action to parse the reply or
 * clean up. For each key, the model's lastRefresh flag marks a list fetch in flight: it is set
 * when a request starts and cleared by every list callback.
 */
package com.melralor.unab.announcement;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.unab.R;
import com.melralor.unab.announcement.model.AnnouncementModel;
import com.melralor.unab.announcement.model.AnnouncementVO;
import com.melralor.unab.notificationcore.NotificationCore;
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

public class AnnouncementTask extends MelralorTask {
    /**
     * Selects which list entry in AnnouncementModel this task reads and writes, and is compared
     * with AnnouncementListFragment.key to decide whether the on-screen list is the one being
     * updated; set it before executeTask.
     */
    private String key;
    /**
     * Stored by executeTask because the callbacks receive only the response object and need it to
     * pick the parser and cleanup.
     */
    private Action action;
    /**
     * Used only after a successful creation to reach the hosting activity, so it must be set and
     * attached before a NEW_ANN_* reply arrives.
     */
    private Fragment fragment;
    /**
     * For list actions this bypasses the staleness check, and it also decides whether errors are
     * shown.
     */
    private boolean forceRefresh;

    public AnnouncementTask(Context context){
        super(context);
    }

    /**
     * Always returns false, whether or not a request started; the outcome shows up only through
     * the spinner, the progress dialog and the model's refresh flag.
     */
    @Override
    public boolean executeTask(Action action, String url, HashMap<String, Object> params) {
        this.action = action;

        // By default errors are reported only for refreshes the user forced; the creation branches
        // turn this on once their request has started.
        this.showError = this.forceRefresh;

        switch (action) {
            case GET_ANN_LIST:

                // If the model says a fetch for this key is already running, only the spinner is
                // re-shown and no second request is made. Otherwise a fetch starts when the data
                // is stale or the refresh is forced. Example: lastRefresh true with forceRefresh
                // true still makes no call.
                Date lastUpdate = AnnouncementModel.getInstance().getLastUpdate(this.key);
                if(AnnouncementModel.getInstance().getLastRefresh(this.key)){
                    this.showSwipeRefresh(true);

                } else if (this.isTimeToRefresh(lastUpdate)|| this.forceRefresh) {
                    // The flag is set only when callMashup reports the request started, so a call
                    // that fails to start leaves lastRefresh false and hides the spinner.
                    boolean inProgress = (this.doGetList(url, params));
                    if(inProgress){
                        this.showSwipeRefresh(true);
                        this.updateIsRefresh(true);
                    }else{
                        this.showSwipeRefresh(false);

                    }

                }

                break;
            // Same flow as GET_ANN_LIST; the three list actions differ only in the url and params
            // passed in and in the envelope keys parsed in the callbacks.
            case GET_ANN_LIST_BB:

                lastUpdate = AnnouncementModel.getInstance().getLastUpdate(this.key);
                if(AnnouncementModel.getInstance().getLastRefresh(this.key)){
                    this.showSwipeRefresh(true);

                } else if (this.isTimeToRefresh(lastUpdate)|| this.forceRefresh) {
                    boolean inProgress = (this.doGetList(url, params));
                    if(inProgress){
                        this.showSwipeRefresh(true);
                        this.updateIsRefresh(true);
                    }else{
                        this.showSwipeRefresh(false);

                    }

                }

                break;
            // Same flow again, for the dashboard list.
            case GET_ANN_LIST_DASH:

                lastUpdate = AnnouncementModel.getInstance().getLastUpdate(this.key);
                if(AnnouncementModel.getInstance().getLastRefresh(this.key)){
                    this.showSwipeRefresh(true);

                } else if (this.isTimeToRefresh(lastUpdate)|| this.forceRefresh) {
                    boolean inProgress = (this.doGetList(url, params));
                    if(inProgress){
                        this.showSwipeRefresh(true);
                        this.updateIsRefresh(true);
                    }else{
                        this.showSwipeRefresh(false);

                    }

                }

                break;

            // The progress dialog is shown only once the request has started; errors are forced on
            // so a failed creation is reported even without forceRefresh.
            case NEW_ANN_DASH:
                if(this.doCreateAnn(url, params)){
                    this.showError = true;
                    this.showProgressBar();
                }
                break;

            // Same as NEW_ANN_DASH for course creation; the two differ only in how a successful
            // reply closes the screen.
            case NEW_ANN_COURSE:
                if(this.doCreateAnn(url, params)){
                    this.showError = true;
                    this.showProgressBar();
                }
                break;

                // Any other action does nothing and still returns false.
                default:

        }
        return false;

    }

    /**
     * Returns callMashup's started flag unchanged.
     */
    private boolean doGetList(String url, HashMap<String, Object> params) {
        boolean inProgress = this.callMashup(url, params);
        return inProgress;
    }

    /**
     * Returns callMashup's started flag unchanged.
     */
    private boolean doCreateAnn(String url, HashMap<String, Object> params) {
        boolean inProgress = this.callMashup(url, params);
        return inProgress;
    }

    /**
     * Runs the superclass handler first, then reads this.response. When that is null, only the
     * list actions clean up their spinner and refresh flag.
     */
    @Override
    public void mashupFinishedWithResponse(Object obj) throws MelralorException {
        super.mashupFinishedWithResponse(obj);
        if (this.response != null) {

            List<AnnouncementVO> list;
            // Starts as ERR so that, if no status is read, the switch falls to the default branch.
            // The NOK branch therefore dereferences jsonResponse only after a status came from it.
            String status = "ERR";
            JSONArray jsonArray = null;
            switch (action) {

                case GET_ANN_LIST:
                    try{
                        JSONObject jsonResponse = this.response.getJSONObject("annListResponse");
                        if (jsonResponse != null) {
                            // A missing array is only logged and leaves jsonArray null, which
                            // getListAnnouncement turns into an empty list; an OK reply without an
                            // array therefore empties the list.
                            try {
                                jsonArray = jsonResponse.getJSONArray("annList");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            status = jsonResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                list = this.getListAnnouncement(jsonArray);
                                // When the visible list fragment shows this key, its adapter is
                                // refilled in place and the empty-state view is toggled by the
                                // list size. Otherwise only the static updateAdapter flag is
                                // raised.
                                if(AnnouncementListFragment.key.equals(this.key) && AnnouncementListFragment.isVisible) {
                                    AnnouncementListFragment.mAdapter.clear();
                                    for (AnnouncementVO vo : list) {
                                        AnnouncementListFragment.mAdapter.add(vo);
                                    }
                                    AnnouncementListFragment.setVisibilityEmptyList(list.size());
                                }else{
                                    AnnouncementListFragment.updateAdapter = true;
                                }
                                // Persisted in both branches, so the model holds the latest list
                                // for this key even when nothing is on screen.
                                this.persistData(list);
                                break;
                            case "NOK":
                                this.showToast(jsonResponse.getString("message"));
                                break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        // A JSON error is only logged; the spinner and refresh-flag cleanup below
                        // still runs.
                        e.printStackTrace();
                    }

                    //Clear dialog refresh

                    this.showSwipeRefresh(false);

                    //Clear model refresh
                    AnnouncementModel.getInstance().setLastRefresh(this.key, false);
                    AnnouncementModel.getInstance().persistData();

                    // Runs after every parsed reply, including NOK and JSON errors, and only
                    // affects the list when the visible fragment shows this key.
                    this.updateLastUpdate();
                    break;

                case GET_ANN_LIST_BB:
                    try{
                        JSONObject jsonResponse = this.response.getJSONObject("annListResponse");
                        if (jsonResponse != null) {
                            try {
                                // This variant reads its array from "list" rather than "annList";
                                // the keys must match the server reply exactly.
                                jsonArray = jsonResponse.getJSONArray("list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            status = jsonResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                list = this.getListAnnouncement(jsonArray);
                                if(AnnouncementListFragment.key.equals(this.key) && AnnouncementListFragment.isVisible) {
                                    AnnouncementListFragment.mAdapter.clear();
                                    for (AnnouncementVO vo : list) {
                                        AnnouncementListFragment.mAdapter.add(vo);
                                    }
                                    AnnouncementListFragment.setVisibilityEmptyList(list.size());
                                }else{
                                    AnnouncementListFragment.updateAdapter = true;
                                }
                                this.persistData(list);
                                break;
                            case "NOK":
                                this.showToast(jsonResponse.getString("message"));
                                break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Clear dialog refresh
                    this.showSwipeRefresh(false);

                    //Clear model refresh
                    AnnouncementModel.getInstance().setLastRefresh(this.key, false);
                    AnnouncementModel.getInstance().persistData();

                    this.updateLastUpdate();
                    break;

                case GET_ANN_LIST_DASH:
                    try{
                        // The dashboard reply uses its own envelope and array keys, which must
                        // match the server exactly, including case.
                        JSONObject jsonResponse = this.response.getJSONObject("Annoucementresponse");
                        if (jsonResponse != null) {
                            try {
                                jsonArray = jsonResponse.getJSONArray("AnnList");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            status = jsonResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                list = this.getListAnnouncement(jsonArray);
                                if(AnnouncementListFragment.key.equals(this.key) && AnnouncementListFragment.isVisible) {
                                    AnnouncementListFragment.mAdapter.clear();
                                    for (AnnouncementVO vo : list) {
                                        AnnouncementListFragment.mAdapter.add(vo);
                                    }
                                    AnnouncementListFragment.setVisibilityEmptyList(list.size());
                                }else{
                                    AnnouncementListFragment.updateAdapter = true;
                                }
                                this.persistData(list);
                                break;
                            case "NOK":
                                this.showToast(jsonResponse.getString("message"));
                                break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Clear dialog refresh
                    this.showSwipeRefresh(false);

                    //Clear model refresh
                    AnnouncementModel.getInstance().setLastRefresh(this.key, false);
                    AnnouncementModel.getInstance().persistData();

                    this.updateLastUpdate();
                    break;

                case NEW_ANN_DASH:
                    // Hidden before parsing, so the dialog closes on every outcome, including JSON
                    // errors.
                    this.hideProgressBar();

                    try{
                        JSONObject jsonResponse = this.response.getJSONObject("annResponse");
                        if (jsonResponse != null) {
                            status = jsonResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                //Refrescar Dashboard
                                NotificationCore.syncNotifications();
                                AnnouncementListFragment.forceToRefresh = true;
                                // On OK, a visible creation screen closes its activity with result
                                // code 200. If the screen is not visible, isCreated records that
                                // the dashboard flow succeeded.
                                if(AnnouncementNewFragment.isVisible) {
                                    Intent intent = new Intent();
                                    // Needs fragment to be set and attached to an activity.
                                    fragment.getActivity().setResult(200, intent);
                                    fragment.getActivity().finish();
                                }else{
                                    AnnouncementNewFragment.isCreated = "DASH";
                                }
                                break;
                            case "NOK":
                                this.showAlert(jsonResponse.getString("message"));
                                break;

                            default:
                                this.showAlert(this.getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case NEW_ANN_COURSE:
                    this.hideProgressBar();

                    try{
                        JSONObject jsonResponse = this.response.getJSONObject("annResponse");
                        if (jsonResponse != null) {
                            status = jsonResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                //Refrescar Dashboard
                                NotificationCore.syncNotifications();
                                AnnouncementListFragment.forceToRefresh = true;
                                if(AnnouncementNewFragment.isVisible) {
                                    // With a null name and POP_BACK_STACK_INCLUSIVE, this pops
                                    // every entry on the back stack instead of finishing the
                                    // activity.
                                    this.fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }else{
                                    AnnouncementNewFragment.isCreated = "COURSE";
                                }
                                break;
                            case "NOK":
                                // Unlike the dashboard branch, this passes the generic error text
                                // as the fallback for the message lookup.
                                this.showAlert(this.getStringFromJSON(jsonResponse, "message", this.getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                this.showAlert(this.getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }


        } else if (Action.GET_ANN_LIST.equals(this.action) ||
                Action.GET_ANN_LIST_DASH.equals(this.action) ||
                Action.GET_ANN_LIST_BB.equals(this.action)) {
            // With no response, list actions still hide the spinner and clear lastRefresh, so a
            // later executeTask can fetch again.
            this.showSwipeRefresh(false);
            AnnouncementModel.getInstance().setLastRefresh(this.key, false);
            AnnouncementModel.getInstance().persistData();
        }
    }

    /**
     * Clearing lastRefresh here matters: if it stayed true, later executeTask calls for this key
     * would only show the spinner and never fetch.
     */
    @Override
    public void mashupFinishedWithError(Object obj) throws MelralorException {
        super.mashupFinishedWithError(obj);

        if(
                Action.GET_ANN_LIST.equals(this.action) ||
                        Action.GET_ANN_LIST_DASH.equals(this.action) ||
                        Action.GET_ANN_LIST_BB.equals(this.action)
        ){
            this.showSwipeRefresh(false);
            //Clear model refresh
            AnnouncementModel.getInstance().setLastRefresh(this.key, false);
            AnnouncementModel.getInstance().persistData();

        }else if(Action.NEW_ANN_DASH.equals(this.action) ||
                Action.NEW_ANN_COURSE.equals(this.action)){
            this.hideProgressBar();
        }


    }

    /**
     * Same cleanup as a mashup error. A network failure must release the key's refresh flag and
     * close the creation dialog.
     */
    @Override
    public void mashupNetworkError(Object obj) throws MelralorException {
        super.mashupNetworkError(obj);

        if(
                Action.GET_ANN_LIST.equals(this.action) ||
                Action.GET_ANN_LIST_DASH.equals(this.action) ||
                Action.GET_ANN_LIST_BB.equals(this.action) ){

            this.showSwipeRefresh(false);

            //Clear model refresh
            AnnouncementModel.getInstance().setLastRefresh(this.key, false);
            AnnouncementModel.getInstance().persistData();
        }else if(Action.NEW_ANN_DASH.equals(this.action) ||
                Action.NEW_ANN_COURSE.equals(this.action)){
            this.hideProgressBar();
        }


    }

    /**
     * A null or empty array gives an empty list. An element that cannot be read as an object is
     * only logged and leaves json null, yet a VO is still appended from the lookups. The result
     * therefore has one entry per array element, with "" as the default for each field.
     */
    private List<AnnouncementVO> getListAnnouncement(JSONArray jsonArray) {
        List<AnnouncementVO> list = new ArrayList<>();

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                AnnouncementVO vo = new AnnouncementVO();
                JSONObject json = null;
                try {
                    json = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                vo.setCode(this.getStringFromJSON(json, "codeToDeploy", ""));
                vo.setDate(this.getStringFromJSON(json, "discussion_str_date", ""));
                vo.setDescription(this.getStringFromJSON(json, "discussion_message", ""));
                vo.setDescriptionNoHtml(this.getStringFromJSON(json, "descriptionNoHtml", ""));
                vo.setReference(this.getStringFromJSON(json, "course_name", ""));
                vo.setSubreference(this.getStringFromJSON(json, "discussion_id", ""));
                vo.setTitle(this.getStringFromJSON(json, "discussion_title", ""));

                list.add(vo);
            }
        }

        return list;
    }

    /**
     * Replaces the stored list for this key and then saves the model.
     */
    private void persistData(List<AnnouncementVO> list) {
        AnnouncementModel.getInstance().setAnnList(this.key, list);
        AnnouncementModel.getInstance().persistData();
    }

    /**
     * Touches the fragment only when it is visible and shows this key.
     */
    private void updateLastUpdate() {
        if (AnnouncementListFragment.key.equals(this.key) && AnnouncementListFragment.isVisible) {
            AnnouncementListFragment.updateLastUpdate(this.getContext());
        }
    }

    /**
     * Called only after a list request has started, marking this key's fetch as in flight in the
     * model.
     */
    private void updateIsRefresh(boolean inProgress){
        AnnouncementModel.getInstance().setLastRefresh(this.key,inProgress);
    }

    /**
     * While the list fragment is visible, the spinner changes only if it shows this key; for
     * example, visible key "A" and task key "B" leave it untouched. When it is not visible, any
     * existing spinner is set regardless of key.
     */
    private void showSwipeRefresh(boolean show){
        if(AnnouncementListFragment.isVisible){
            if(AnnouncementListFragment.key!=null && AnnouncementListFragment.key.equals(this.key) && AnnouncementListFragment.mSwipeRefreshLayout != null) {
                AnnouncementListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        }else{
            if(AnnouncementListFragment.mSwipeRefreshLayout != null) {
                AnnouncementListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        }
    }

    /**
     * Requires AnnouncementNewFragment.mProgressDialog to exist; unlike hideProgressBar, there is
     * no null check.
     */
    private void showProgressBar(){
        AnnouncementNewFragment.mProgressDialog.show();
    }

    private void hideProgressBar(){
        if (AnnouncementNewFragment.mProgressDialog != null)
            AnnouncementNewFragment.mProgressDialog.dismiss();
    }

    /**
     * Does nothing when the creation fragment has no alert.
     */
    private void showAlert(String message){
        if (AnnouncementNewFragment.alert == null)
            return;
        AnnouncementNewFragment.alert.setMessage(message);
        AnnouncementNewFragment.alert.show();
    }

    /**
     * Must be set before a creation reply arrives, because the OK branches use it to reach the
     * activity.
     */
    public void setFragment(Fragment fragment){
        this.fragment = fragment;
    }

    /**
     * Set this before executeTask; the list branches read the model and flags by this key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read at the start of executeTask, so it must be set before that call to take effect.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
