/*
 * Part of the backend stand-in (see BackendStandIn): the entrepreneurship agenda (news and events),
 * its subscriptions and views, and the categories its lists are filtered by.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AgendaHandlers {

    private static final List<String> PROFILES = Arrays.asList("public", "student", "professor", "coordinator");

    private AgendaHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("entrepreneurshipGetEntrepreneurshipClient", AgendaHandlers::list);
        handlers.put("newsSuscribeEvent", AgendaHandlers::subscribe);
        handlers.put("saveEnterpreneurshipDataClient", AgendaHandlers::saveView);
        handlers.put("filterList", AgendaHandlers::filters);
    }

    /**
     * The news (type "news") or events (type "agenda") whose audience holds the caller's profile
     * ("public" when not signed in: the app sends "minidash"); with "filters" (category ids,
     * comma-separated) only those in one of the categories. A userId not in the store gets NOK.
     */
    private static JSONObject list(JSONObject params, Store store) throws JSONException {
        String root = "entrepreneurshipResponse";
        String type = params.optString("type");
        if (!type.equals("news") && !type.equals("agenda")) {
            return Answers.nok(root, "Tipo no válido");
        }
        String userId = params.optString("userId", "minidash");
        String profile = "public";
        if (!"minidash".equals(userId)) {
            JSONObject user = store.user(params);
            if (user == null) {
                return Answers.nok(root, "Usuario no encontrado");
            }
            profile = user.optString("profile");
        }
        Set<String> filters = new HashSet<>();
        for (String id : params.optString("filters").split(",")) {
            if (!id.trim().isEmpty()) {
                filters.add(id.trim());
            }
        }

        JSONArray list = new JSONArray();
        JSONArray all = store.list("entrepreneurship");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (!item.optString("type").equals(type) || !holds(item.getJSONArray("audience"), profile)
                    || (!filters.isEmpty() && !inCategories(item, filters))) {
                continue;
            }
            JSONObject answer = new JSONObject(item.toString());
            answer.remove("type");
            answer.remove("audience");
            answer.remove("subscribers");
            if (type.equals("news")) {
                answer.put("subscribed", String.valueOf(holds(item.getJSONArray("subscribers"), userId)));
            }
            list.put(answer);
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    /**
     * Subscribes the user to the news item with that slug, when it takes subscriptions.
     */
    private static JSONObject subscribe(JSONObject params, Store store) throws JSONException {
        String root = "responseNews";
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok(root, "Inicia sesión para inscribirte");
        }
        JSONObject item = store.find("entrepreneurship", "slug", params.optString("slug"));
        if (item == null || !holds(item.getJSONArray("audience"), user.optString("profile"))) {
            return Answers.nok(root, "La actividad no existe");
        }
        if (!item.optString("registerable").equals("1")) {
            return Answers.nok(root, "Esta actividad no tiene inscripciones");
        }
        JSONArray subscribers = item.getJSONArray("subscribers");
        if (!holds(subscribers, user.optString("userId"))) {
            subscribers.put(user.optString("userId"));
        }
        return Answers.ok(root, new JSONObject().put("slug", item.optString("slug")));
    }

    /**
     * Records that the user opened a news item or event.
     */
    private static JSONObject saveView(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("response", "Usuario no encontrado");
        }
        if (store.find("entrepreneurship", "referenceId", params.optString("emprenderId")) == null) {
            return Answers.nok("response", "La actividad no existe");
        }
        store.list("entrepreneurshipViews").put(new JSONObject()
                .put("userId", user.optString("userId"))
                .put("emprenderId", params.optString("emprenderId"))
                .put("type", params.optString("type"))
                .put("date", LocalDateTime.now().toString()));
        return Answers.ok("response", new JSONObject());
    }

    /**
     * The categories the lists can be filtered by, for the caller's profile ("minidash" after a
     * logout counts as "public").
     */
    private static JSONObject filters(JSONObject params, Store store) throws JSONException {
        String profile = params.optString("roleId", "public");
        if (profile.equals("minidash")) {
            profile = "public";
        }
        if (!PROFILES.contains(profile)) {
            return Answers.nok("response", "Perfil no válido");
        }
        JSONArray filters = new JSONArray();
        JSONArray all = store.list("filters");
        for (int i = 0; i < all.length(); i++) {
            JSONObject filter = all.getJSONObject(i);
            if (holds(filter.getJSONArray("audience"), profile)) {
                filters.put(new JSONObject().put("id", filter.optString("id")).put("name", filter.optString("name"))
                        .put("type", filter.optString("type")));
            }
        }
        return Answers.ok("response", new JSONObject().put("filters", filters));
    }

    private static boolean inCategories(JSONObject item, Set<String> ids) throws JSONException {
        JSONArray categories = item.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (ids.contains(categories.getJSONObject(i).optString("id"))) {
                return true;
            }
        }
        return false;
    }

    static boolean holds(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
