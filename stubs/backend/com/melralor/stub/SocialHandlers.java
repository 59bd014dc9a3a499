/*
 * Part of the backend stand-in (see BackendStandIn): the university's social networks.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class SocialHandlers {

    private SocialHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("socialSimpleMiniDashClientV2", SocialHandlers::social);
    }

    /**
     * The networks whose audience holds the caller's profile ("public" when not signed in: the app
     * sends "public" or, after a logout, "minidash"); a userId not in the store gets NOK.
     */
    private static JSONObject social(JSONObject params, Store store) throws JSONException {
        String root = "socialResponse";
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
        JSONArray all = store.list("socialNetworks");
        for (int i = 0; i < all.length(); i++) {
            JSONObject network = all.getJSONObject(i);
            if (AgendaHandlers.holds(network.getJSONArray("audience"), profile)) {
                JSONObject answer = new JSONObject(network.toString());
                answer.remove("audience");
                list.put(answer);
            }
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }
}
