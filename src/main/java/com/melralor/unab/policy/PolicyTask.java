/*
 * Sends one of two mashup calls and stores the reply in the app's shared preferences. executeTask
 * records the action, turns error toasts on only for the save action, and starts the call. The
 * base class then hands the reply to mashupFinishedWithResponse, which reads the response object
 * named for that action. On an OK status it writes the policy status and whichever of the HTML and
 * URL fields arrived. setStatus has to be called before the reply comes back, since status serves
 * as the fallback there.
 */
package com.melralor.unab.policy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the student's privacy-policy status ("userPreferencesClient") and saves the student's
 * answer ("policySaveStatusClient"); both keep prefs policyStatus, policyHtml, policyUrl and
 * policyFullUrl up to date.
 */
public class PolicyTask extends MelralorTask {

    public static final String USER_PREFERENCES_RESPONSE = "userPreferencesResponse";
    public static final String POLICY_SAVE_STATUS_RESPONSE = "policySaveStatusResponse";

    private Action action;
    private String key;
    private String status;
    private int item;

    public PolicyTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String functionName, HashMap<String, Object> parameters) {
        this.action = action;
        // Reading the status stays silent on failure; only the student's own save shows errors.
        this.showError = action == Action.PRIVACY_POLICY_UPDATE;
        return callMashup(functionName, parameters);
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        // The base class sets response; when it is null there is nothing to read, and no pref is
        // written.
        super.mashupFinishedWithResponse(result);
        if (response == null) {
            return;
        }
        try {
            // The action picks the key: a save reads policySaveStatusResponse, anything else reads
            // userPreferencesResponse.
            JSONObject body = response.getJSONObject(action == Action.PRIVACY_POLICY_UPDATE
                    ? POLICY_SAVE_STATUS_RESPONSE : USER_PREFERENCES_RESPONSE);
            if (Constants.OK.equals(body.getString(Constants.STATUS))) {
                SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
                // status is passed as the fallback, so a save whose reply lacks a status still
                // records the answer that was sent, e.g. ACCEPTED.
                editor.putString(Constants.POLICY_STATUS, getStringFromJSON(body, Constants.POLICY_STATUS, status));
                for (String field : new String[]{Constants.POLICY_HTML, Constants.POLICY_URL, Constants.POLICY_FULL_URL}) {
                    // Fields missing from the reply keep their earlier pref values rather than
                    // being cleared.
                    if (body.has(field)) {
                        editor.putString(field, body.getString(field));
                    }
                }
                // commit writes at once and does not return until it is done, so the prefs are in
                // place when this method returns.
                editor.commit();
            } else if (showError) {
                // Shows the server's message when the body has one, otherwise the default error
                // text.
                showToast(getStringFromJSON(body, Constants.MESSAGE, context.getString(R.string.defaultError)));
            }
        } catch (JSONException e) {
            // A missing response object or a non-string status ends here; the editor is never
            // committed, so prefs stay as they were.
            e.printStackTrace();
            if (showError) {
                showToast(context.getString(R.string.defaultError));
            }
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.dialog = progressDialog;
    }
}
