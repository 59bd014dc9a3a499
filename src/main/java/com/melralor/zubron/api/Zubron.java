/*
 * Builds form posts to the backend, queues them through RequestManager and hands each answer to a
 * callback. Both calls start from baseParameters (appKey, project, deviceId). callMashup adds the
 * function name, its parameters as JSON and a signed token, then sorts Volley's success and error
 * replies into the three ZubronMashupResponse outcomes that MelralorTask handles. callRegister
 * adds the push service and platform and lets RegistrationListener route the reply.
 */
package com.melralor.zubron.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melralor.zubron.exception.MelralorException;
import com.melralor.zubron.exception.MooSecurityException;
import com.melralor.zubron.network.MelralorRequest;
import com.melralor.zubron.network.RequestManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Client of the backend: a mashup call POSTs the server function's name and its parameters to
 * {server}/mashup, a registration POSTs the device to {server}/register. The server address can
 * be changed with the system property "zubron.server".
 */
public class Zubron {

    public static final String SERVER_PROPERTY = "zubron.server";

    private final Context context;
    private final String server;
    private final String appKey;
    private final String secretKey;
    private final String project;

    public Zubron(Context context, String server, String appKey, String secretKey, String project) {
        this.context = context;
        // The system property, when set, wins over the passed address; it is read once here, so
        // setting it later does not affect this instance.
        this.server = System.getProperty(SERVER_PROPERTY, server);
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.project = project;
    }

    /**
     * Sends the call; the callback gets the body, an error body (one with an "error" key, or an
     * HTTP error) or a network error. Returns false when the token cannot be signed.
     */
    public boolean callMashup(String function, HashMap<String, Object> params, final ZubronMashupResponse callback) {
        Map<String, String> form = baseParameters();
        form.put("function", function);
        // Null parameters are sent as an empty JSON object.
        form.put("params", ApiHelper.encodeJsonValues(new JSONObject(params == null ? new HashMap<>() : params)).toString());
        try {
            form.put("token", ApiHelper.createSignedToken(function, secretKey));
        } catch (MooSecurityException e) {
            Log.e(Zubron.class.getSimpleName(), "Cannot sign the call " + function, e);
            return false;
        }
        MelralorRequest request = new MelralorRequest(server + "/mashup", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (ApiHelper.isErrorResponse(response)) {
                        callback.mashupFinishedWithError(response);
                    } else {
                        callback.mashupFinishedWithResponse(response);
                    }
                } catch (MelralorException e) {
                    // Exceptions thrown by the callback are printed here, so they do not propagate
                    // into Volley's listener.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // No HTTP reply at all (no connection, timeout) goes to mashupNetworkError. An
                    // HTTP error status passes its body, decoded as UTF-8, to
                    // mashupFinishedWithError, which in MelralorTask reads the message from the
                    // "error" object.
                    if (error.networkResponse == null) {
                        callback.mashupNetworkError(error);
                    } else {
                        callback.mashupFinishedWithError(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                    }
                } catch (MelralorException e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParameters(form);
        RequestManager.getInstance(context).addToRequestQueue(request);
        // True means queued, not answered; the outcome arrives later through the callback.
        return true;
    }

    /**
     * Registers this device for push notifications with the given service.
     */
    public void callRegister(Boolean isFcm, String service, ZubronPushResponse callback) {
        Map<String, String> form = baseParameters();
        // Form values must be text, so a null service is sent as an empty string and a null isFcm
        // as "false".
        form.put("service", service == null ? "" : service);
        form.put("isFcm", String.valueOf(Boolean.TRUE.equals(isFcm)));
        form.put("platform", "android");
        RegistrationListener listener = new RegistrationListener(callback);
        MelralorRequest request = new MelralorRequest(server + "/register", listener, listener);
        request.setParameters(form);
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    private Map<String, String> baseParameters() {
        Map<String, String> form = new HashMap<>();
        form.put("appKey", appKey);
        form.put("project", project);
        form.put("deviceId", String.valueOf(ApiHelper.getDeviceId(context)));
        return form;
    }
}
