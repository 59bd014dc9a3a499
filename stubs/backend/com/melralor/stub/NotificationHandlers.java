/*
 * Part of the backend stand-in (see BackendStandIn): push registration of a user and the
 * notification categories (sync and mark read).
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class NotificationHandlers {

    private NotificationHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("utilRegisterUser", (params, store) -> {
            store.list("pushUsers").put(new JSONObject().put("username", params.optString("username"))
                    .put("deviceId", params.optString("deviceId")).put("project", params.optString("project")));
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
        // The user's notifications grouped by category.
        handlers.put("notificationSyncCategoriesClient", (params, store) -> {
            JSONObject byCategory = new JSONObject();
            JSONArray all = store.list("notifications");
            for (int i = 0; i < all.length(); i++) {
                JSONObject n = all.getJSONObject(i);
                if (n.optString("userNC").equals(params.optString("userNC"))) {
                    if (!byCategory.has(n.getString("categoryId"))) {
                        byCategory.put(n.getString("categoryId"), new JSONObject().put("categoryId", n.getString("categoryId"))
                                .put("notifications", new JSONArray()));
                    }
                    byCategory.getJSONObject(n.getString("categoryId")).getJSONArray("notifications").put(new JSONObject(n.toString()));
                }
            }
            JSONArray categories = new JSONArray();
            for (java.util.Iterator<String> it = byCategory.keys(); it.hasNext(); ) {
                categories.put(byCategory.get(it.next()));
            }
            return Answers.ok("notificationSyncCategoriesResponse", new JSONObject().put("categories", categories)
                    .put("timestampLastView", String.valueOf(System.currentTimeMillis())));
        });
        // Marks read the user's notifications of a category matching reference and subreference
        // (an empty one matches any).
        handlers.put("notificationMarkReadClient", (params, store) -> {
            JSONArray all = store.list("notifications");
            for (int i = 0; i < all.length(); i++) {
                JSONObject n = all.getJSONObject(i);
                if (n.optString("userNC").equals(params.optString("userNC"))
                        && n.optString("categoryId").equals(params.optString("categoryId"))
                        && matches(params.optString("reference"), n.optString("reference"))
                        && matches(params.optString("subreference"), n.optString("subreference"))) {
                    n.put("status", "read");
                }
            }
            return Answers.ok("notificationMarkReadResponse", new JSONObject());
        });
    }

    private static boolean matches(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals(value);
    }
}
