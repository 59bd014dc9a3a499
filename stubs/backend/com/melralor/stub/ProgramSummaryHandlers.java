/*
 * Part of the backend stand-in (see BackendStandIn): the student's program summary (program,
 * campus, school, status and averages), one per program. Seeded from stubs/seed/programsummary.json.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

final class ProgramSummaryHandlers {

    private ProgramSummaryHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("academicInfoClient", ProgramSummaryHandlers::summary);
    }

    /**
     * The summary of the caller's program programId, or of their first program when none is
     * named; NOK when the user has no such program.
     */
    private static JSONObject summary(JSONObject params, Store store) throws JSONException {
        String root = "academicInfoClientResponse";
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        String programId = params.optString("programId");
        JSONArray all = store.list("programSummaries");
        for (int i = 0; i < all.length(); i++) {
            JSONObject program = all.getJSONObject(i);
            if (program.optString("userId").equals(user.getString("userId"))
                    && (programId.isEmpty() || programId.equals(program.optString("programId")))) {
                JSONObject summary = new JSONObject();
                for (Iterator<String> it = program.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!key.equals("userId") && !key.equals("programId")) {
                        summary.put(key, program.get(key));
                    }
                }
                return Answers.ok(root, new JSONObject().put("summaryCarrer", summary));
            }
        }
        return Answers.nok(root, "No hay información académica del programa");
    }
}
