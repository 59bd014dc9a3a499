package com.melralor.unab.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.zubron.api.Zubron;
import com.melralor.zubron.api.ZubronMashupResponse;
import com.melralor.zubron.api.ZubronPushResponse;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every backend task: executeTask calls callMashup with the server function's name, and
 * the answer arrives, on the main thread, in mashupFinishedWithResponse (which leaves the parsed
 * body in response), mashupFinishedWithError or mashupNetworkError.
 */
public abstract class MelralorTask implements ZubronMashupResponse, ZubronPushResponse {

    protected Context context;
    protected Zubron zubron;
    /**
     * The answer's body; null when it is not a JSON object.
     */
    protected JSONObject response;
    /**
     * Errors are shown to the user only when this is true.
     */
    protected boolean showError;
    /**
     * When false, an answer that arrives after the calling activity finished is dropped.
     */
    protected boolean forceToResponse;
    /**
     * Shown while the call runs, when set.
     */
    protected ProgressDialog dialog;

    public MelralorTask(Context context) {
        this.context = context;
        this.zubron = new Zubron(context, Constants.SERVER, Constants.APP_KEY, Constants.SECRET_KEY, Constants.PROJECT_NAME);
    }

    public abstract boolean executeTask(Action action, String functionName, HashMap<String, Object> parameters);

    /**
     * Returns true when the request was sent; false when there is no connection.
     */
    protected boolean callMashup(String functionName, HashMap<String, Object> parameters) {
        if (!isConnectedToInternet()) {
            if (showError) {
                showToast(getContext().getString(R.string.networkError));
            }
            return false;
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        return zubron.callMashup(functionName, parameters, this);
    }

    public Context getContext() {
        return context;
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the list was never loaded or pref secondsToRefreshList (in ms) has passed since.
     */
    protected boolean isTimeToRefresh(Date lastUpdate) {
        if (lastUpdate == null) {
            return true;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        long interval = prefs.getLong(Constants.SECONDS_TO_REFRESH_LIST, Constants.DEFAULT_SECONDS_TO_REFRESH_LIST);
        return new Date().getTime() - lastUpdate.getTime() > interval;
    }

    public String getStringFromJSON(JSONObject object, String key, String defaultValue) {
        if (object == null || !object.has(key) || object.isNull(key)) {
            return defaultValue;
        }
        return object.optString(key, defaultValue);
    }

    public boolean getBooleanFromJSON(JSONObject object, String key, boolean defaultValue) {
        if (object == null || !object.has(key) || object.isNull(key)) {
            return defaultValue;
        }
        return object.optBoolean(key, defaultValue);
    }

    /**
     * The object under key as JSON text.
     */
    public String getJSONObjectFromJSON(JSONObject object, String key, String defaultValue) {
        JSONObject value = object == null ? null : object.optJSONObject(key);
        return value == null ? defaultValue : value.toString();
    }

    /**
     * The array under key as JSON text.
     */
    public String getJSONArrayFromJSON(JSONObject object, String key, String defaultValue) {
        return object == null || object.optJSONArray(key) == null ? defaultValue : object.optJSONArray(key).toString();
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        hideDialog();
        response = parse(result);
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        hideDialog();
        response = null;
        if (showError && isDelivered()) {
            showToast(getStringFromJSON(parseError(result), Constants.MESSAGE, context.getString(R.string.defaultError)));
        }
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        hideDialog();
        response = null;
        if (showError && isDelivered()) {
            showToast(context.getString(R.string.networkError));
        }
    }

    @Override
    public void registrationResponse(Object result) throws MelralorException {
        response = parse(result);
    }

    @Override
    public void registrationError(Object error) throws MelralorException {
        response = null;
    }

    private JSONObject parse(Object result) {
        if (result == null || !isDelivered()) {
            return null;
        }
        try {
            return new JSONObject(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private JSONObject parseError(Object result) {
        JSONObject body = parse(result);
        return body == null ? null : body.optJSONObject("error");
    }

    private boolean isDelivered() {
        return forceToResponse || !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
