/*
 * Part of the backend stand-in (see BackendStandIn): the campuses and the points of their maps.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class CampusHandlers {

    private CampusHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        // The app sends the name with a trailing space (CampusConstants.MAPS_CLIENT).
        handlers.put("mapsCampusListClient ", CampusHandlers::campuses);
    }

    /**
     * Every campus with its centre and its map points; open to anyone ("public" when not signed
     * in), a userId that is not in the store gets NOK.
     */
    private static JSONObject campuses(JSONObject params, Store store) throws JSONException {
        String userId = params.optString("userId", "public");
        if (!"public".equals(userId) && store.user(params) == null) {
            return Answers.nok("mapsResponseClient", "Usuario no encontrado");
        }
        JSONArray maps = new JSONArray();
        JSONArray all = store.list("campuses");
        for (int i = 0; i < all.length(); i++) {
            JSONObject campus = all.getJSONObject(i);
            JSONArray points = new JSONArray();
            JSONArray mappoints = campus.optJSONArray("mappoints");
            for (int j = 0; mappoints != null && j < mappoints.length(); j++) {
                JSONObject point = mappoints.getJSONObject(j);
                points.put(new JSONObject()
                        .put("name", point.optString("name"))
                        .put("description", point.optString("description"))
                        .put("lat", point.optString("lat"))
                        .put("long", point.optString("long")));
            }
            maps.put(new JSONObject()
                    .put("description", campus.optString("name"))
                    .put("lat", campus.optString("lat"))
                    .put("long", campus.optString("long"))
                    .put("mappoints", points));
        }
        return Answers.ok("mapsResponseClient", new JSONObject().put("maps", maps));
    }
}
