/*
 * Part of the backend stand-in (see BackendStandIn): the device configuration every screen syncs.
 */
package com.melralor.stub;

import org.json.JSONObject;

import java.util.Map;

final class AppHandlers {

    private AppHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        // The configuration of the store, plus whether the app's version is older than the
        // current one.
        handlers.put("deviceConfigClient", (params, store) -> {
            JSONObject config = new JSONObject(store.object("deviceConfig").toString());
            int current = config.optInt("currentVersion", 0);
            boolean hasUpdate = params.optInt("version", current) < current;
            config.remove("currentVersion");
            config.put("hasUpdate", String.valueOf(hasUpdate));
            if (!hasUpdate) {
                config.put("updateMandatory", "false");
            }
            return Answers.ok("deviceConfigResponse", config);
        });
    }
}
