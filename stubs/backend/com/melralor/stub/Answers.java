/*
 * Part of the backend stand-in (see BackendStandIn): how answers are wrapped.
 */
package com.melralor.stub;

import org.json.JSONException;
import org.json.JSONObject;

final class Answers {

    private Answers() {
    }

    /**
     * {root: {"status": "OK", ...body}}
     */
    static JSONObject ok(String root, JSONObject body) throws JSONException {
        return new JSONObject().put(root, body.put("status", "OK"));
    }

    /**
     * {root: {"status": "NOK", "message": message}}
     */
    static JSONObject nok(String root, String message) throws JSONException {
        return new JSONObject().put(root, new JSONObject().put("status", "NOK").put("message", message));
    }
}
