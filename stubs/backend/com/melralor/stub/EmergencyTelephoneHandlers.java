/*
 * Part of the backend stand-in (see BackendStandIn): the emergency telephones.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class EmergencyTelephoneHandlers {

    private EmergencyTelephoneHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("headquarterGetListClient", EmergencyTelephoneHandlers::telephones);
    }

    /**
     * The telephones whose audience holds the caller's profile ("public" when not signed in); a
     * userId that is not in the store gets NOK.
     */
    private static JSONObject telephones(JSONObject params, Store store) throws JSONException {
        String userId = params.optString("userId", "public");
        String profile = "public";
        if (!"public".equals(userId)) {
            JSONObject user = store.user(params);
            if (user == null) {
                return Answers.nok("response", "Usuario no encontrado");
            }
            profile = user.optString("profile");
        }
        JSONArray list = new JSONArray();
        JSONArray all = store.list("emergencyTelephones");
        for (int i = 0; i < all.length(); i++) {
            JSONObject phone = all.getJSONObject(i);
            if (phone.getJSONArray("audience").toString().contains("\"" + profile + "\"")) {
                list.put(new JSONObject()
                        .put("name", phone.optString("name"))
                        .put("email", phone.optString("email"))
                        .put("phone1", phone.optString("phone1"))
                        .put("phone2", phone.optString("phone2")));
            }
        }
        return Answers.ok("response", new JSONObject().put("list", list));
    }
}
