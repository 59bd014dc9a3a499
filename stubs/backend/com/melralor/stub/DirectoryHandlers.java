/*
 * Part of the backend stand-in (see BackendStandIn): the staff directory of each campus.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class DirectoryHandlers {

    private DirectoryHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("directoryGetListClient", DirectoryHandlers::directory);
    }

    /**
     * The people of the campus named by headquarterId (the campus code of the student's
     * program); every campus when it is not sent. The caller must be a user of the store, and
     * the campus one of the store's.
     */
    private static JSONObject directory(JSONObject params, Store store) throws JSONException {
        if (store.user(params) == null) {
            return Answers.nok("response", "Usuario no encontrado");
        }
        String campus = params.isNull("headquarterId") ? "" : params.optString("headquarterId");
        if (!campus.isEmpty() && store.find("campuses", "id", campus) == null) {
            return Answers.nok("response", "Sede no encontrada");
        }
        JSONArray list = new JSONArray();
        JSONArray all = store.list("directory");
        for (int i = 0; i < all.length(); i++) {
            JSONObject person = all.getJSONObject(i);
            if (campus.isEmpty() || campus.equals(person.optString("campusId"))) {
                JSONObject item = new JSONObject()
                        .put("name", person.optString("name"))
                        .put("position", person.optString("position"))
                        .put("location", person.optString("location"))
                        .put("phone1", person.optString("phone1"))
                        .put("officeHours", person.optString("officeHours"))
                        .put("image", person.optString("image"));
                // Without an address the app shows its "-".
                if (!person.optString("email").isEmpty()) {
                    item.put("email", person.optString("email"));
                }
                list.put(item);
            }
        }
        return Answers.ok("response", new JSONObject().put("list", list));
    }
}
