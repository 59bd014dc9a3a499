/*
 * Turns Volley's success and error callbacks for a registration request into calls on a
 * ZubronPushResponse. A Volley error forwards its message, or "Unknown error" when the message is
 * null. A MelralorException thrown by the callback is printed and is not passed on.
 */
package com.melralor.zubron.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melralor.zubron.exception.MelralorException;

final class RegistrationListener implements Response.ErrorListener, Response.Listener<String> {

    private ZubronPushResponse responseCallback;

    RegistrationListener(ZubronPushResponse listener) {
        this.responseCallback = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        try {
            if (error.getMessage() == null) {
                responseCallback.registrationError("Unknown error");
            } else {
                responseCallback.registrationError(error.getMessage());
            }
        } catch (MelralorException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResponse(String response) {
        try {
            // A body counts as a failure when it is null, does not parse as a JSON object, or has
            // an "error" key, and then only "Unknown error" is reported.
            if (response == null || ApiHelper.isErrorResponse(response)) {
                responseCallback.registrationError("Unknown error");
            } else {
                responseCallback.registrationResponse(response);
            }
        } catch (MelralorException e) {
            e.printStackTrace();
        }
    }
}
