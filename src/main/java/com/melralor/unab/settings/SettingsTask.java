/*
 * Runs the two notification-preference server calls, saving the checked categories and fetching
 * the category list, through the MelralorTask base class and handles their results. executeTask
 * stores the action and starts the call only when online, otherwise it shows the network error
 * toast. The response callback switches on that stored action, so each instance serves one
 * request. A save shows and later hides the static loading dialog of
 * SettingsNotificationsFragment; a fetch parses the "catNotification" object into value objects
 * and hands them to the fragment given by setFragment.
 */
package com.melralor.unab.settings;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melralor.unab.R;
import com.melralor.unab.settings.model.SettingsNotificationVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings task class, manages the services to get and save the notification preferences.
 *
 */
public class SettingsTask extends MelralorTask {

    /**
     * Action of the latest executeTask call; mashupFinishedWithResponse reads it to pick how to
     * handle the reply.
     */
    private Action action;
    private SettingsNotificationsAdapter mAdapter;
    /**
     * Receives the fetched list; it must be set before a fetch reply arrives and must be a
     * SettingsListFragment, or the cast fails.
     */
    private Fragment fragment;
    /**
     * Dialog given through setmProgressDialog and placed in the inherited dialog field for fetch
     * requests.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Constructor class.
     * @param context
     */
    public SettingsTask(Context context) {
        super(context);
    }

    /**
     * Method to execute the actions requested by the UI.
     * @param action
     * @param method
     * @param entrada
     * @return boolean
     */
    @Override
    public boolean executeTask(final Action action, String method, HashMap<String, Object> entrada) {
        this.action = action;
        // Inherited flag, set to true on every call.
        showError = true;
        switch(action) {
            case SAVE_NOTIFICATION_PREFERENCES:
                if(isConnectedToInternet()) {
                    // The loading dialog is shown only when callMashup reports the request was
                    // started.
                    if(callMashup(method, entrada)) {
                        showProgressBar();
                    }
                }else {
                    showToast(getContext().getString(R.string.networkError));
                }
                break;
            case GET_NOTIFICATION_PREFERENCES:
                // For fetches the caller's dialog goes into the inherited dialog field instead of
                // calling showProgressBar.
                this.dialog = mProgressDialog;
                if(isConnectedToInternet()) {
                    callMashup(method, entrada);
                }else {
                    showToast(getContext().getString(R.string.networkError));
                }
                break;
            default:
                break;
        }
        // Returns false whichever branch ran.
        return false;
    }

    /**
     * Response completed.
     * @param response
     * @throws MelralorException
     */
    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);

        // this.response is an inherited field read after the base handling; a null value is
        // treated as a failed reply and gets the default error toast.
        if(this.response != null) {
            switch(action) {
                case SAVE_NOTIFICATION_PREFERENCES:
                    hideProgressBar();
                    showToast(getContext().getString(R.string.settings_notif_save_changes));
                    break;
                case GET_NOTIFICATION_PREFERENCES:
                    try {
                        JSONObject jsonCategories = this.response.getJSONObject("catNotification");
                        // getJSONObject throws instead of returning null when a key is missing, so
                        // a missing key ends in the catch below with the default error toast.
                        if (jsonCategories != null) {
                            String jsonStatus = jsonCategories.getString("status");
                            JSONArray notifications = jsonCategories.getJSONArray("list");
                            // The list is delivered only when status is exactly "OK"; any other
                            // status leaves the fragment untouched and shows no toast.
                            if ("OK".equals(jsonStatus)) {
                                List<SettingsNotificationVO> notificationList = getListNotificationCategories(notifications);
                                ((SettingsListFragment)fragment).notificationSettings(notificationList);
                            }
                        }
                    }catch(JSONException ex){
                        ex.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // Reached both after a successful parse and after a caught parse error.
                    hideProgressBar();
                    break;
                default:
                    break;
            }
        }
        else {
            hideProgressBar();
            showToast(getContext().getString(R.string.defaultError));
        }
    }

    /**
     * Response with error.
     * @param response
     * @throws MelralorException
     */
    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
        hideProgressBar();
    }

    /**
     * Response with network error.
     * @param response
     * @throws MelralorException
     */
    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);
        hideProgressBar();
    }

    /**
     * Build the notification list.
     *
     * @return List<SettingsNotificationVO>
     */
    private List<SettingsNotificationVO> getListNotificationCategories(JSONArray notifications) {
        // A null array gives an empty list. Example entry {"id":"7","name":"News","checked":"1"}
        // becomes id "7", category "News", checked true; any other checked value, or a missing one
        // (default "0"), gives unchecked.
        List<SettingsNotificationVO> items = new ArrayList<SettingsNotificationVO>();
        if(notifications != null) {
        for(int i=0; i < notifications.length(); i++) {
            // An entry that is not an object leaves notification null and the loop still adds an
            // item built from it, so the list keeps one item per array entry.
            JSONObject notification = null;
            try {
                notification = notifications.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SettingsNotificationVO item = new SettingsNotificationVO();
            item.setIsChecked(getStringFromJSON(notification, "checked", "0").equals("1") ? true : false);
            item.setNotificationCategory(getStringFromJSON(notification, "name", ""));
            item.setNotificationId(getStringFromJSON(notification, "id", ""));
            items.add(item);
        }
    }
        return items;
    }

    public void setmAdapter(SettingsNotificationsAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    /**
     * Uses the static dialog of SettingsNotificationsFragment rather than mProgressDialog, so that
     * fragment's view must exist when a save starts.
     */
    private void showProgressBar() {
        SettingsNotificationsFragment.mProgressDialog.show();
        SettingsNotificationsFragment.mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void hideProgressBar() {
        // The null check lets hiding run after the fragment's view has been destroyed.
        if(SettingsNotificationsFragment.mProgressDialog != null) {
            SettingsNotificationsFragment.mProgressDialog.dismiss();
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }
}
