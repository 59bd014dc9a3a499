/*
 * Part of the backend stand-in (see BackendStandIn): the lists a services screen shows, e.g. the
 * open days.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class ServicesHandlers {

    private ServicesHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("openDaysClient", ServicesHandlers::services);
    }

    /**
     * The items of the requested type whose audience holds the caller's profile ("public" when not
     * signed in); a missing type or a userId not in the store gets NOK.
     */
    private static JSONObject services(JSONObject params, Store store) throws JSONException {
        String root = "response";
        String type = params.optString("type");
        if (type.isEmpty()) {
            return Answers.nok(root, "Tipo no válido");
        }
        String userId = params.optString("userId", "public");
        String profile = "public";
        if (!userId.equals("public") && !userId.equals("minidash")) {
            JSONObject user = store.user(params);
            if (user == null) {
                return Answers.nok(root, "Usuario no encontrado");
            }
            profile = user.optString("profile");
        }
        JSONArray list = new JSONArray();
        JSONArray all = store.list("services");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.optString("type").equals(type) && AgendaHandlers.holds(item.getJSONArray("audience"), profile)) {
                JSONObject answer = new JSONObject(item.toString());
                answer.remove("type");
                answer.remove("audience");
                list.put(answer);
            }
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }
}
