/*
 * Part of the backend stand-in (see BackendStandIn): the news.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class NewsHandlers {

    private NewsHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("newsGetNewsClientV2", NewsHandlers::news);
    }

    /**
     * The news whose audience holds the caller's profile ("public" when not signed in, the app
     * sends "minidash"); a userId that is not in the store gets NOK.
     */
    private static JSONObject news(JSONObject params, Store store) throws JSONException {
        String userId = params.optString("userId", "minidash");
        String profile = "public";
        if (!"minidash".equals(userId)) {
            JSONObject user = store.user(params);
            if (user == null) {
                return Answers.nok("responseTidings", "Usuario no encontrado");
            }
            profile = user.optString("profile");
        }
        JSONArray news = new JSONArray();
        JSONArray all = store.list("news");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.getJSONArray("audience").toString().contains("\"" + profile + "\"")) {
                news.put(new JSONObject(item.toString()));
            }
        }
        return Answers.ok("responseTidings", new JSONObject().put("news", news));
    }
}
