/*
 * Part of the backend stand-in (see BackendStandIn): the student's privacy-policy status.
 */
package com.melralor.stub;

import org.json.JSONObject;

import java.util.Map;

final class PolicyHandlers {

    private PolicyHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("userPreferencesClient", (params, store) -> {
            JSONObject user = store.user(params);
            if (user == null) {
                return Answers.nok("userPreferencesResponse", "Usuario no encontrado");
            }
            return Answers.ok("userPreferencesResponse", new JSONObject()
                    .put("policyStatus", user.optString("policyStatus", "PENDING"))
                    .put("policyHtml", user.optString("policyHtml")));
        });
        // Saves ACCEPTED or REJECTED as the user's status.
        handlers.put("policySaveStatusClient", (params, store) -> {
            JSONObject user = store.user(params);
            String status = params.optString("status");
            if (user == null || !(status.equals("ACCEPTED") || status.equals("REJECTED"))) {
                return Answers.nok("policySaveStatusResponse", "No se pudo guardar");
            }
            user.put("policyStatus", status);
            return Answers.ok("policySaveStatusResponse", new JSONObject().put("policyStatus", status));
        });
    }
}
