/*
 * Part of the backend stand-in (see BackendStandIn): push registration of a user, the user's
 * notifications by category, their read marks, and which categories the user chose to receive
 * (the settings' preferences).
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class NotificationHandlers {

    private NotificationHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("notificationGetCategories", NotificationHandlers::categories);
        handlers.put("notifSaveUserPreference", NotificationHandlers::savePreferences);
        handlers.put("notificationSyncCategoriesClient", NotificationHandlers::sync);
        handlers.put("notificationMarkReadClient", NotificationHandlers::markRead);
        handlers.put("utilRegisterUser", (params, store) -> {
            if (store.find("users", "userNC", params.optString("username")) == null) {
                return Answers.nok("melralorStatus", "Usuario no encontrado");
            }
            // One entry a device: a later registration of the device replaces it.
            JSONObject entry = store.find("pushUsers", "deviceId", params.optString("deviceId"));
            if (entry == null) {
                entry = new JSONObject();
                store.list("pushUsers").put(entry);
            }
            entry.put("username", params.optString("username"))
                    .put("deviceId", params.optString("deviceId")).put("project", params.optString("project"));
            return new JSONObject().put("melralorStatus", new JSONObject().put("status", "success"));
        });
        handlers.put("utilDeregisterPushToken", (params, store) -> {
            JSONArray users = store.list("pushUsers");
            for (int i = users.length() - 1; i >= 0; i--) {
                if (users.getJSONObject(i).optString("deviceId").equals(params.optString("deviceId"))) {
                    users.remove(i);
                }
            }
            return new JSONObject().put("melralorStatus", new JSONObject().put("status", "success"));
        });
    }

    /**
     * The categories of the user's profile, each "checked" "1" when the user receives it (all of
     * them until the user saves a choice).
     */
    private static JSONObject categories(JSONObject params, Store store) throws JSONException {
        String root = "catNotification";
        JSONObject user = store.find("users", "userNC", params.optString("userNC"));
        if (user == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        List<String> chosen = chosen(user, store);
        JSONArray list = new JSONArray();
        for (JSONObject category : categoriesOf(user, store)) {
            list.put(new JSONObject().put("id", category.optString("id")).put("name", category.optString("name"))
                    .put("checked", chosen.contains(category.optString("id")) ? "1" : "0"));
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    /**
     * Saves the categories the user receives (itemsSel: {"categories": [{"id": ...}]}); an id that
     * is not one of the profile's categories gets NOK and nothing is saved.
     */
    private static JSONObject savePreferences(JSONObject params, Store store) throws JSONException {
        String root = "response";
        JSONObject user = store.find("users", "userNC", params.optString("userNC"));
        JSONObject itemsSel = params.optJSONObject("itemsSel");
        if (user == null || itemsSel == null) {
            return Answers.nok(root, "No se pudieron guardar las preferencias");
        }
        List<String> allowed = new ArrayList<>();
        for (JSONObject category : categoriesOf(user, store)) {
            allowed.add(category.optString("id"));
        }
        JSONArray ids = new JSONArray();
        JSONArray selected = itemsSel.optJSONArray("categories");
        for (int i = 0; selected != null && i < selected.length(); i++) {
            String id = selected.getJSONObject(i).optString("id");
            if (!allowed.contains(id)) {
                return Answers.nok(root, "Categoría no válida: " + id);
            }
            ids.put(id);
        }
        JSONObject preferences = store.find("notificationPreferences", "userNC", user.optString("userNC"));
        if (preferences == null) {
            preferences = new JSONObject().put("userNC", user.optString("userNC"));
            store.list("notificationPreferences").put(preferences);
        }
        preferences.put("categories", ids);
        return Answers.ok(root, new JSONObject());
    }

    /**
     * The user's notifications of the categories the user receives, grouped by category, with the
     * time of this sync as the new timestampLastView.
     */
    private static JSONObject sync(JSONObject params, Store store) throws JSONException {
        String root = "notificationSyncCategoriesResponse";
        JSONObject user = store.find("users", "userNC", params.optString("userNC"));
        if (user == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        List<String> chosen = chosen(user, store);
        JSONArray categories = new JSONArray();
        for (JSONObject category : categoriesOf(user, store)) {
            String id = category.optString("id");
            if (!chosen.contains(id)) {
                continue;
            }
            JSONArray notifications = new JSONArray();
            JSONArray all = store.list("notifications");
            for (int i = 0; i < all.length(); i++) {
                JSONObject notification = all.getJSONObject(i);
                if (notification.optString("userNC").equals(user.optString("userNC"))
                        && notification.optString("categoryId").equals(id)) {
                    JSONObject answer = new JSONObject(notification.toString());
                    answer.remove("userNC");
                    answer.remove("categoryId");
                    notifications.put(answer);
                }
            }
            categories.put(new JSONObject().put("categoryId", id).put("name", category.optString("name"))
                    .put("notifications", notifications));
        }
        return Answers.ok(root, new JSONObject().put("categories", categories)
                .put("timestampLastView", String.valueOf(System.currentTimeMillis())));
    }

    /**
     * Marks read the user's unread notifications of a category that match the reference and
     * subreference (an empty one matches any).
     */
    private static JSONObject markRead(JSONObject params, Store store) throws JSONException {
        String root = "response";
        JSONObject user = store.find("users", "userNC", params.optString("userNC"));
        if (user == null || params.optString("categoryId").isEmpty()) {
            return Answers.nok(root, "No se pudo marcar como leída");
        }
        String reference = params.optString("reference");
        String subreference = params.optString("subreference");
        int marked = 0;
        JSONArray all = store.list("notifications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject notification = all.getJSONObject(i);
            if (notification.optString("userNC").equals(user.optString("userNC"))
                    && notification.optString("categoryId").equals(params.optString("categoryId"))
                    && notification.optString("status").equals("unread")
                    && (reference.isEmpty() || reference.equals(notification.optString("reference")))
                    && (subreference.isEmpty() || subreference.equals(notification.optString("subreference")))) {
                notification.put("status", "read");
                marked++;
            }
        }
        return Answers.ok(root, new JSONObject().put("marked", marked));
    }

    /**
     * The notification categories of the user's profile.
     */
    private static List<JSONObject> categoriesOf(JSONObject user, Store store) throws JSONException {
        List<JSONObject> categories = new ArrayList<>();
        JSONArray all = store.list("notificationCategories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject category = all.getJSONObject(i);
            if (AgendaHandlers.holds(category.getJSONArray("audience"), user.optString("profile"))) {
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * The ids of the categories the user receives: the saved choice, else all of the profile's.
     */
    private static List<String> chosen(JSONObject user, Store store) throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONObject preferences = store.find("notificationPreferences", "userNC", user.optString("userNC"));
        if (preferences != null) {
            JSONArray saved = preferences.getJSONArray("categories");
            for (int i = 0; i < saved.length(); i++) {
                ids.add(saved.getString(i));
            }
            return ids;
        }
        for (JSONObject category : categoriesOf(user, store)) {
            ids.add(category.optString("id"));
        }
        return ids;
    }
}
