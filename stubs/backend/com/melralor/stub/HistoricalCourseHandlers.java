/*
 * Part of the backend stand-in (see BackendStandIn): the courses a student took in past periods
 * (seed: stubs/seed/historicalcourses.json).
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class HistoricalCourseHandlers {

    private HistoricalCourseHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("courseGetHistoricalListClient", HistoricalCourseHandlers::historical);
    }

    /**
     * The caller's past courses, newest period first, by name within a period.
     */
    private static JSONObject historical(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("historicalCourseResponse", "Usuario no encontrado");
        }
        List<JSONObject> courses = new ArrayList<>();
        JSONArray all = store.list("historicalCourses");
        for (int i = 0; i < all.length(); i++) {
            JSONObject course = all.getJSONObject(i);
            if (course.optString("userId").equals(user.optString("userId"))) {
                JSONObject item = new JSONObject(course.toString());
                item.remove("userId");
                courses.add(item);
            }
        }
        courses.sort(Comparator.comparing((JSONObject c) -> c.optString("period")).reversed()
                .thenComparing(c -> c.optString("courseName"), Collator.getInstance(new Locale("es"))));
        JSONArray list = new JSONArray();
        courses.forEach(list::put);
        return Answers.ok("historicalCourseResponse", new JSONObject().put("list", list));
    }
}
