/*
 * Part of the backend stand-in (see BackendStandIn): the campus QR codes that are not event
 * codes. Each code (serviceId) opens a page for the profiles in its audience (qrServices).
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class QrHandlers {

    private QrHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        // The page of the scanned code: {"qrResponse": {"status": "OK", "url": ...}}, or NOK with
        // a message for an unknown code or one not meant for the caller's profile.
        handlers.put("QRgetURLClient", (params, store) -> {
            JSONObject user = store.user(params);
            if (user == null) {
                return Answers.nok("qrResponse", "Usuario no encontrado");
            }
            JSONObject service = store.find("qrServices", "serviceId", params.optString("serviceId"));
            if (service == null) {
                return Answers.nok("qrResponse", "Código QR no reconocido");
            }
            JSONArray audience = service.optJSONArray("audience");
            if (audience == null || !audience.toString().contains("\"" + user.optString("profile") + "\"")) {
                return Answers.nok("qrResponse", "Este código no está disponible para tu perfil");
            }
            return Answers.ok("qrResponse", new JSONObject()
                    .put("url", service.getString("url"))
                    .put("title", service.optString("title")));
        });
    }
}
